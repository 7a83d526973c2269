/*
 * A popup window that shows a category list inside a caller-supplied content view. Tapping the
 * title, the cancel text, or anywhere above the content block closes it. The caller gives the list
 * adapter through setAdapter and can reach the list through getListView.
 */
package com.norletia.picqas.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.adapter.ChargeCateAdapter;

public class ChargeCatePopupWindow extends PopupWindow implements View.OnClickListener {
    private TextView mChargeTitleTv = null;
    private TextView mChargeCancelTv = null;
    private LinearLayout mLayoutContent;
    private ListView mChargeCateLv;

    private Context mContext;

    /**
     * w and h go to PopupWindow unchanged. contentView must contain the list, title, cancel and
     * content-block ids looked up here.
     */
    public ChargeCatePopupWindow(View contentView, Context context, int w, int h) {
        super(contentView, w, h);
        mContext = context;
        mChargeCateLv = (ListView)contentView.findViewById(R.id.lv_charge_categories);
        mChargeTitleTv = (TextView) contentView.findViewById(R.id.tv_charge_categories_title);
        mChargeCancelTv = (TextView) contentView.findViewById(R.id.tv_charge_categories_cancel);
        // The title text is fixed here and overrides whatever the layout sets.
        mChargeTitleTv.setText("选择时长");
        mChargeTitleTv.setOnClickListener(this);
        mChargeCancelTv.setOnClickListener(this);

        mLayoutContent = (LinearLayout)contentView.findViewById(R.id.layout_charge_categories_content);

        //对父控件的监听
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // y is measured in contentView's coordinates. A touch above the content block's
                // top dismisses and is consumed; otherwise false lets the child views handle it.
                if ((int)event.getY() < mLayoutContent.getTop()){
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }




    /**
     * The list shows nothing until an adapter is set here.
     */
    public void setAdapter(ChargeCateAdapter adapter){
        mChargeCateLv.setAdapter(adapter);
    }

    public ListView getListView(){
        return mChargeCateLv;
    }

    @Override
    public void onClick(View v) {
        // Both the cancel text and the title dismiss the popup. Other views do nothing.
        if (v == mChargeCancelTv) {
            dismiss();
        } else if (v == mChargeTitleTv) {
            dismiss();
        }
    }
}
