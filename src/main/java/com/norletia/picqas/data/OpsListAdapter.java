/*
 * Shows the OpsModel rows of a cursor as list items, each holding a ViewHolder. getView positions
 * the shared cursor, either inflates a new item through newView or reuses convertView, and then
 * lets bindView fill it. Rows whose prize_type is 1040 show only a loaded picture, which opens
 * OpsDetailActivity with that row's prize_url; all other rows show only text and time. bindView
 * peeks at the following row to decide whether the divider is shown.
 */
package com.norletia.picqas.data;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.OpsDetailActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.api.BaseApi;
import com.norletia.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class OpsListAdapter extends SimpleCursorAdapter implements BaseApi.APIListener {

    private LayoutInflater mInflater;
    private Context ctx;


    public OpsListAdapter(Context context, int layout, Cursor c, String[] from, int[] to,
                          int flags) {
        super(context, layout, c, from, to);
        ctx = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public OpsListAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
        ctx = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // mDataValid and mCursor come from the cursor adapter base class; getView fails fast
        // rather than binding from a null or invalidated cursor.
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        // A recycled convertView already carries the ViewHolder tag set by newView, so only fresh
        // views are inflated.
        View v;
        if (convertView == null) {
            v = newView(mContext, mCursor, parent);
        } else {
            v = convertView;
        }
        bindView(v, mContext, mCursor);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The tag must be the ViewHolder set in newView; a view built anywhere else would fail
        // this cast.
        final ViewHolder holder = (ViewHolder) view.getTag();

        String imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
        String msg = cursor.getString(cursor.getColumnIndex("prize_text"));
        int type = cursor.getInt(cursor.getColumnIndex("prize_type"));
        long time = cursor.getLong(cursor.getColumnIndex("timestamp"));
        final String ops_url = cursor.getString(cursor.getColumnIndex("prize_url"));

        // Stays 0 when this is the last row, so a 1040 row in last place shows its divider.
        int nextType = 0;

        // Peeks at the next row's type and then steps back, so the cursor stays on the row being
        // bound.
        if (cursor.moveToNext()) {
            nextType = cursor.getInt(cursor.getColumnIndex("prize_type"));
            cursor.moveToPrevious();
        }
        holder.msgTv.setText(msg);
        holder.timeTv.setText(AppUtils.formatDateSeconds(time));

        // Both branches set the visibility of all four views, so a recycled view never keeps the
        // state of the row it showed before.
        if (type == 1040) {
            holder.picIv.setVisibility(View.VISIBLE);
            // A failed load and a null bitmap both fall back to R.drawable.default_img.
            ImageLoader.getInstance().displayImage(imageUrl, holder.picIv, EDUApplication.options2, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    holder.picIv.setImageResource(R.drawable.default_img);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (bitmap != null) {
                        holder.picIv.setImageBitmap(bitmap);
                    } else {
                        holder.picIv.setImageResource(R.drawable.default_img);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });
            // ops_url is final so the click listener can capture this row's prize_url; a later
            // rebind of the view replaces the listener.
            holder.picIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(ctx, OpsDetailActivity.class);
                    intent.putExtra("url", ops_url);
                    ctx.startActivity(intent);
                }
            });

            // Consecutive 1040 rows share no divider: for types 1040, 1040, 7 the first row hides
            // its line, and the second shows it because the next type differs.
            holder.lineView.setVisibility(type == nextType ? View.GONE : View.VISIBLE);
            //改变隐藏
            holder.msgTv.setVisibility(View.GONE);
            holder.timeTv.setVisibility(View.GONE);

        } else {
            holder.lineView.setVisibility(View.VISIBLE);

            holder.picIv.setVisibility(View.GONE);
            holder.msgTv.setVisibility(View.VISIBLE);
            holder.timeTv.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated with no parent, then tagged with a ViewHolder holding its four child views, so
        // bindView avoids repeated findViewById calls.
        final View view = mInflater.inflate(R.layout.ops_list_item, null);
        ViewHolder holder = new ViewHolder();
        holder.picIv = (ImageView) view.findViewById(R.id.iv_prize);
        holder.msgTv = (TextView) view.findViewById(R.id.tv_msg_prize);
        holder.timeTv = (TextView) view.findViewById(R.id.tv_time_prize);
        holder.lineView = view.findViewById(R.id.line_ops);
        view.setTag(holder);
        return view;
    }

    @Override
    public void onSuccess(Object data) {
    }

    @Override
    public void onFailed(Object error) {
    }


    public class ViewHolder {
        public ImageView picIv;
        public TextView msgTv;
        public TextView timeTv;
        public View lineView;
    }

}
