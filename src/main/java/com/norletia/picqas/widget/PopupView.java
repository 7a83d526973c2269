/*
 * Shows a popup list of action labels anchored near the top-right of a target view. Each row can
 * have an icon, a number badge and a red dot. The static factory inflates the layout, builds the
 * window, makes it focusable and dismissible by outside touch, then shows it at offsets derived
 * from the target. The constructor connects the list to an inner adapter, which draws the rows and
 * passes item clicks on to the caller's listener. Badge maps are keyed by row position and read in
 * getView, so calling setTips and then notifyDataSetChanged updates the visible rows.
 */
package com.norletia.picqas.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class PopupView extends PopupWindow {
    /**
     * Caller's listener; the adapter forwards every item click to it, and clicks are dropped while
     * it is null.
     */
    private AdapterView.OnItemClickListener listener = null;
    private LinearLayout mPopupView;
    private Context mCtx;
    private ActionAdapter mAdapter;
    private ListView mLv;
    private ArrayList<String> mList;
    private ArrayList<Integer> mBgs;
    /**
     * Display mode; only the value 1 changes anything, turning the first row's text to the R1
     * color.
     */
    private int mType = 0;
    /**
     * Number badge per row position; getView shows a badge only for counts above zero.
     */
    private HashMap<Integer, Integer> numberTips = new HashMap<>();
    /**
     * Red-dot flags per row position; getView shows the dot when an entry is true.
     */
    private HashMap<Integer, Boolean> redDotTips = new HashMap<>();

    /**
     * The view must contain popup_view and action_lv; resId becomes the background of popup_view.
     * The adapter receives the same list references held in mList and mBgs.
     */
    public PopupView(View view, Context context, int width, int height, AdapterView.OnItemClickListener listener, ArrayList<String> dataList, ArrayList<Integer> bgs, int
            type, int resId) {
        super(view, width, height);
        mCtx = context;
        mList = dataList;
        mBgs = bgs;
        mType = type;
        mAdapter = new ActionAdapter(mList, mBgs);
        mPopupView = (LinearLayout) view.findViewById(R.id.popup_view);
        mPopupView.setBackgroundResource(resId);
        mLv = (ListView) view.findViewById(R.id.action_lv);
        mLv.setAdapter(mAdapter);
        // The adapter is the click listener so it can forward to listener, which is set a line
        // later but before any click can arrive.
        mLv.setOnItemClickListener(mAdapter);
        this.listener = listener;
    }

    /**
     * Returns the popup already showing, so callers can still add tips and call
     * notifyDataSetChanged on it.
     */
    public static PopupView getPopupViewAndShow(Context mContext, AdapterView.OnItemClickListener listener, ArrayList<String> dataList, ArrayList<Integer> bgs, int type, View
            target, int resId, boolean isSnsFragment) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.result_popup_list_education, null);
        final PopupView mPopupView = new PopupView(popupView, mContext, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                listener, dataList, bgs, type, resId);
        // 设置PopupWindow可获得焦点
        mPopupView.setFocusable(true);
        // 设置PopupWindow的背景
        mPopupView.setBackgroundDrawable(new BitmapDrawable());
        // 设置PopupWindow外部区域可触摸
        mPopupView.setOutsideTouchable(true);
        // With TOP|RIGHT gravity, x is measured inward from the right edge and y downward from the
        // top. isSnsFragment only moves x from 5dp to 8dp. y is 25dp plus target.getBottom(),
        // which is relative to the target's parent rather than the screen.
        int x;
        int y;
        if (!isSnsFragment) {
            x = AppUtils.dpToPx(mContext, 5.0F);
            y = AppUtils.dpToPx(mContext, 25.0F) + target.getBottom();
        } else {
            x = AppUtils.dpToPx(mContext, 8.0F);
            y = AppUtils.dpToPx(mContext, 25.0F) + target.getBottom();
        }
        mPopupView.showAtLocation(target, Gravity.TOP | Gravity.RIGHT, x, y);
        return mPopupView;
    }

    /**
     * Stores a number badge for a row; negative indexes are ignored, and a later call for the same
     * index replaces the count. Rows change only after notifyDataSetChanged or a redraw.
     */
    public void setTips(int index, int number) {
        if (numberTips == null) {
            numberTips = new HashMap<>();
        }
        if (index >= 0) {
            numberTips.put(index, number);
        }
    }

    /**
     * Marks the red dot on a row; this method only ever stores true, and negative indexes are
     * ignored.
     */
    public void setTips(int index) {
        if (redDotTips == null) {
            redDotTips = new HashMap<>();
        }
        if (index >= 0) {
            redDotTips.put(index, true);
        }
    }

    /**
     * Rebinds the same mList reference, so this only refreshes rows after the caller has changed
     * the list or the tips.
     */
    public void notifyDataSetChanged() {
        mAdapter.setData(mList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Caches row views; defaultTextColors keeps the inflated text colors so a recycled row can be
     * restored after the first-row highlight.
     */
    class ViewHolder {
        public TextView textView;
        public ImageView imageView; //显示图标
        public TextView textNumberTip;
        public ImageView imageRedDotTip;
        public ColorStateList defaultTextColors;
    }

    public class ActionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private ArrayList<String> mActions = new ArrayList<>();

        private ArrayList<Integer> mBgs = new ArrayList<>();

        ActionAdapter(ArrayList<String> dataList, ArrayList<Integer> bgs) {
            mActions = dataList;
            mBgs = bgs;
        }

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
            int[] numbers = new int[]{0xFF888888, 0xFF000000};
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = ((Activity) mCtx).getLayoutInflater().inflate(R.layout.result_popup, null);
                viewHolder.textView = (TextView) convertView
                        .findViewById(R.id.action_tv);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.action_iv); // 显示图标
                viewHolder.textNumberTip = (TextView) convertView.findViewById(R.id.tip_red_number);
                viewHolder.imageRedDotTip = (ImageView) convertView.findViewById(R.id.tip_red_dot);
                viewHolder.defaultTextColors = viewHolder.textView.getTextColors();
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.textView.setText(mActions.get(position));
            // Icons are drawn only for positions inside mBgs. For example, with 3 labels and 2
            // icons, row 2 hides its icon. A null entry leaves the icon visible without setting a
            // background.
            if (mBgs.size() >= position + 1) {
                viewHolder.imageView.setVisibility(View.VISIBLE);
                if (mBgs.get(position) != null) {
                    viewHolder.imageView.setBackgroundResource(mBgs.get(position));
                }
            } else {
                viewHolder.imageView.setVisibility(View.GONE);
            }
            //设置数字提示部分
            viewHolder.textNumberTip.setVisibility(View.GONE);
            if (numberTips != null && numberTips.containsKey(position)) {
                // For example, a count of 3 shows "3", while 0 or a negative count leaves the
                // badge hidden.
                int count = numberTips.get(position);
                if (count > 0) {
                    viewHolder.textNumberTip.setVisibility(View.VISIBLE);
                    viewHolder.textNumberTip.setText(count + "");
                }
            }
            //设置红点部分
            viewHolder.imageRedDotTip.setVisibility(View.GONE);
            // The dot is also reset first; only a true entry for this position shows it.
            if (redDotTips != null && redDotTips.containsKey(position) && redDotTips.get(position)) {
                viewHolder.imageRedDotTip.setVisibility(View.VISIBLE);
            }

            // The else branch restores the default colors, so a recycled row that was the
            // highlighted first row does not keep R1 at another position.
            if ((mType == 1) && (position == 0)) {
                // 第一项字体要加亮
                viewHolder.textView.setTextColor(mCtx.getResources().getColor(R.color.R1));
            } else {
                viewHolder.textView.setTextColor(viewHolder.defaultTextColors);
            }
            return convertView;
        }

        /**
         * Passes the same arguments on unchanged, so the position indexes mList.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (listener != null) {
                listener.onItemClick(parent, view, position, id);
            }
        }
    }

}
