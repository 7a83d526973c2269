/*
 * Popup list of action labels, each with an icon, in a window of the size the caller gives. The
 * caller's click listener is attached directly to the ListView. The inner adapter inflates or
 * recycles rows through a ViewHolder.
 */
package com.norletia.picqas.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norletia.picqas.R;

import java.util.ArrayList;

public class ResultPopup extends PopupWindow {
    public final static int TYPE_LIST = 0;
    public final static int TYPE_DETAIL = 1;

    private Context mCtx;
    private ActionAdapter mAdapter;
    private ListView mLv;

    /**
     * The view must contain action_lv, and bgs needs an entry for every label in dataList.
     */
    public ResultPopup(View view, Context context, int width, int height,
                       ArrayList<String> dataList, ArrayList<Integer> bgs,
                       AdapterView.OnItemClickListener listener) {
        super(view, width, height);
        mCtx = context;

        mAdapter = new ActionAdapter(dataList, bgs);
        mLv = (ListView) view.findViewById(R.id.action_lv);
        mLv.setAdapter(mAdapter);
        // The listener gets the row position, which indexes dataList.
        mLv.setOnItemClickListener(listener);
    }

    /**
     * Caches a row's text and icon views on convertView so recycled rows skip findViewById.
     */
    class ViewHolder {
        public TextView textView;
        public ImageView imageView; //显示图标
    }

    public class ActionAdapter extends BaseAdapter {

        private ArrayList<String> mActions;

        private ArrayList<Integer> mBgs;

        ActionAdapter(ArrayList<String> dataList, ArrayList<Integer> bgs) {
            mActions = dataList;
            mBgs = bgs;
        }

        /**
         * Only swaps the list reference; call notifyDataSetChanged on the adapter to redraw.
         */
        public void setData(ArrayList<String> actions) {
            mActions = actions;
        }

        @Override
        public int getCount() {
            return mActions.size();
        }

        @Override
        public Object getItem(int position) {
            return mActions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // mCtx must be an Activity; rows are inflated without a parent.
                convertView = ((Activity) mCtx).getLayoutInflater().inflate(R.layout.result_popup, null);
                viewHolder.textView = (TextView) convertView
                        .findViewById(R.id.action_tv);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.action_iv); // 显示图标

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.textView.setText(mActions.get(position));
            // Each position needs an icon entry; a shorter bgs list or a null element makes this
            // call throw.
            viewHolder.imageView.setBackgroundResource(mBgs.get(position));
            return convertView;
        }
    }

}
