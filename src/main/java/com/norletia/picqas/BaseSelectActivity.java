/*
 * Builds a screen around one drop-down selector whose labels and starting choice come from the
 * subclass. onCreate reads getSORT_TYPES and getDEFAULT_INDEX, shows the default label and wraps
 * each label in a GradeItem. Tapping the selector row opens a ListViewPopup over those items;
 * picking an entry dismisses it and passes the row index to changeTab. mAllKindPopup is non-null
 * only while a popup is open, so a second tap cannot stack another popup.
 */
package com.norletia.picqas;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.model.GradeItem;
import com.norletia.picqas.widget.ListViewPopup;
import com.norletia.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public abstract class BaseSelectActivity extends BaseFragmentActivity  {

    ListViewPopup mAllKindPopup = null;
    private RelativeLayout mSelectKindRl;
    private TextView mSortTv;
    private ImageView sortArrowIv;
    private ArrayList<GradeItem> youthKindList;
    private Context mContext;
    private String[] SORT_TYPES;
    private int DEFAULT_INDEX;

    /**
     * Restores the closed arrow and text colour and clears mAllKindPopup, so the next tap on the
     * selector builds a fresh popup.
     */
    private OnDismissListener onDismisslistener = new OnDismissListener() {

        @Override
        public void onDismiss() {
            sortArrowIv.setImageResource(R.drawable.arrow_down_gray);
            mSortTv.setTextColor(getResources().getColor(R.color.G2));
            mAllKindPopup = null;
        }
    };

    /**
     * 子类实现，得到排序的全部种类
     */
    public abstract String[] getSORT_TYPES();

    /**
     * 选中哪一种类
     */
    public abstract int getDEFAULT_INDEX();

    /**
     * 切换选择
     */
    public abstract void changeTab(int position);

    /**
     * position indexes youthKindList, which is built in the same order as SORT_TYPES. It must lie
     * between 0 and SORT_TYPES.length - 1, or get throws IndexOutOfBoundsException.
     */
    public void changeSelectString(int position) {
        mSortTv.setText(youthKindList.get(position).name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youth_age);
        // A missing connection only shows a toast; the screen is still built.
        if (!CheckHttpUtil.checkHttpState(this)) {
            AppUtils.showTextToast(this, "没有网络了，检查一下吧！");
        }
        mContext = this;
        // Both values are read before any use. DEFAULT_INDEX must be a valid index into
        // SORT_TYPES, or the setText below throws.
        SORT_TYPES = getSORT_TYPES();
        DEFAULT_INDEX      = getDEFAULT_INDEX();
        mSelectKindRl = (RelativeLayout) findViewById(R.id.rl_youth_kind);
        mSelectKindRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortPopup();
            }
        });
        mSortTv = (TextView) findViewById(R.id.tv_youth_kind);
        mSortTv.setText(SORT_TYPES[DEFAULT_INDEX]);
        sortArrowIv = (ImageView) findViewById(R.id.iv_show_all_choice);
        youthKindList = new ArrayList<GradeItem>();
        // Each GradeItem gets its position as a string id, so labels {A, B, C} become ids "0",
        // "1", "2".
        for (int i=0;i<SORT_TYPES.length;i++) {
            GradeItem item = new GradeItem();
            item._id = ""+i;
            item.name = SORT_TYPES[i];
           youthKindList.add(item);
        }
    }

    private void showSortPopup() {
        if (!CheckHttpUtil.checkHttpState(this)) {
            AppUtils.showTextToast(this, "没有网络了，检查一下吧！");
        }
        mSortTv.setTextColor(getResources().getColor(R.color.yellow_publish));
        // 将排序切换箭头变为向上的箭头
        sortArrowIv.setImageResource(R.drawable.arrow_up_yellow);
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // 根据选择的分类进行切换
                if (mAllKindPopup != null) {
                    mAllKindPopup.dismiss();
                }
                // The popup is dismissed first, so the dismiss listener resets the selector's look
                // before changeTab runs; i is passed through unchanged.
                changeTab(i);
            }
        };
        showPopup(this, mSelectKindRl, youthKindList, mSortTv.getText().toString(), itemClickListener, onDismisslistener);
    }

    private void showPopup(Activity activity, View v, ArrayList<GradeItem> typeList, String selectType,
                           AdapterView.OnItemClickListener itemClickListener, OnDismissListener dismissListener) {
        if (mAllKindPopup == null) {
            //用来创建view
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.list_popup_layout, null);
            // 得到自定义对象
            mAllKindPopup = new ListViewPopup(layout, activity, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, typeList,
                    selectType, itemClickListener);
            mAllKindPopup.setOnDismissListener(dismissListener);
            // 让里面的组件获取焦点
            mAllKindPopup.setFocusable(true);
            // PopupWindow relies on a background drawable to close on outside touches, so an empty
            // one is set before showing. After showing, it is replaced by a fully transparent
            // ColorDrawable.
            mAllKindPopup.setBackgroundDrawable(new BitmapDrawable());
            // 设置允许在外点击消失
            mAllKindPopup.setOutsideTouchable(true);
            mAllKindPopup.setAnimationStyle(R.style.PopupAnimation);
            // The int cast below truncates this float, so any offset under one pixel becomes 0.
            float yOffset = AppUtils.dpToPx(this, 0.5f);
            mAllKindPopup.showAsDropDown(v, 0, (int) yOffset);
            ColorDrawable dw = new ColorDrawable(0x00000000);
            mAllKindPopup.setBackgroundDrawable(dw);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent.onResume here and MobclickAgent.onPause below are paired, so the analytics
        // session covers only the time this screen is in the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
