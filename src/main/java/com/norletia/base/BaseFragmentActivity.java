/*
 * Gives activities a shared frame. In onCreate it inflates the header layout from getLayout(),
 * sets up the title, buttons, search views and rank entry from overridable hooks, and then
 * installs that layout as the real content. Later setContentView calls from subclasses are
 * redirected into the fmContentView frame inside it, and calls made before that frame exists are
 * remembered in layoutRes or layoutView. Each instance registers with ActivityStackManager on
 * create and unregisters on destroy. Observer notifications are forwarded to a settable listener,
 * and getResources can pin the configuration to defaults.
 */
package com.norletia.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.net.HttpHelper;
import com.norletia.picqas.R;
import com.norletia.picqas.widget.SwipeBackLayout;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class BaseFragmentActivity extends FragmentActivity implements Observer {
    /**
     * Called from every update, so it must be set before any observed object notifies.
     */
    private OnObservableChangedListener mOnObservableChangedListener;

    public static final String TAG = "BaseFragmentActivity";

    protected ImageView mLeftBtn;
    public TextView mTitleTv;
    public TextView rank_entry;

    public RelativeLayout mActionBar;
    public ImageButton mRightInnerBtn;
    public ImageButton mRightBtn;
    public TextView rightTv, rightTvNew;
    public EditText etSearch;

    public ImageView ivSearchCancel;
    //包裹自定义layout的容器
    public FrameLayout fmContentView;
    public Handler mHandler;

    public View mCustomView;
    public FrameLayout searchLayout;
    public SwipeBackLayout swipeBackLayout;



    /**
     * -1 means no layout id is stored; a value is kept only when setContentView(int) runs before
     * fmContentView exists.
     */
    public int layoutRes = -1;
    public View layoutView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes ahead of
        // super.onCreate and initActionBar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getTheme() == null) {
            setTheme(R.style.AppBaseTheme);
        }
        // The header is built inside this onCreate, so in a subclass every hook runs during its
        // super.onCreate call and cannot rely on state the subclass sets up afterwards.
        super.onCreate(savedInstanceState);
        //创建title视图
        initActionBar();

        mHandler = new Handler();
        // Registered after the layout is built and removed again in onDestroy.
        ActivityStackManager.getInstance().addActivity(this);
    }

    /**
     * 共通头部初始化
     */
    private void initActionBar() {
        // The layout from getLayout() must contain every id looked up below, because each view
        // found is used without a null check except rightTv.
        mCustomView = getLayoutInflater().inflate(getLayout(), null);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        getWindow().getDecorView().setBackgroundDrawable(null);

        // The swipe layout comes from its own resource and is attached to the whole activity;
        // setSwipeBackEnable later switches its gesture on or off.
        swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.base, null);
        swipeBackLayout.attachToActivity(this);

        mActionBar = (RelativeLayout) mCustomView.findViewById(R.id.action_bar_layout);

        mLeftBtn = (ImageView) mCustomView.findViewById(R.id.nav_left_btn);
        mRightBtn = (ImageButton) mCustomView.findViewById(R.id.nav_right_btn);
        mRightInnerBtn = (ImageButton) mCustomView.findViewById(R.id.nav_right_inner_btn);
        mTitleTv = (TextView) mCustomView.findViewById(R.id.nav_title_tv);
        rightTv = (TextView) mCustomView.findViewById(R.id.right_text_view);
        rightTvNew = (TextView) mCustomView.findViewById(R.id.right_text_view_new);
        rank_entry = (TextView) mCustomView.findViewById(R.id.visit_rank_entry);

        etSearch = (EditText) mCustomView.findViewById(R.id.et_search);
        ivSearchCancel = (ImageView) mCustomView.findViewById(R.id.iv_search_cancel);
        searchLayout = (FrameLayout) mCustomView.findViewById(R.id.actionbar_searchlayout);

        fmContentView = (FrameLayout) mCustomView.findViewById(R.id.fm_content_view);

        // When the back button is shown the icon is set as the image; otherwise leftBtnRes()
        // becomes the background.
        if (isBackBtnShow()) {
            mLeftBtn.setImageResource(R.drawable.icon_back);
        } else {
            mLeftBtn.setBackgroundResource(leftBtnRes());
        }

        mRightInnerBtn.setBackgroundResource(rightInnerBtnRes());

        // A selector is built only when both drawables are given, and Android uses the first state
        // set that matches. Unpressed and unfocused shows rightBtnRes(), while focused or pressed
        // shows rightBtnClickRes(); for example, pressed but not selected falls through to the
        // last entry. Every combination of the three states matches one entry.
        if (rightBtnRes() != 0 && rightBtnClickRes() != 0) {
            StateListDrawable stateSelecter = new StateListDrawable();
            stateSelecter.addState(new int[]{-android.R.attr.state_focused,
                    -android.R.attr.state_selected, -android.R.attr.state_pressed},
                    getResources().getDrawable(rightBtnRes()));
            stateSelecter.addState(new int[]{-android.R.attr.state_focused,
                    android.R.attr.state_selected, -android.R.attr.state_pressed},
                    getResources().getDrawable(rightBtnRes()));
            stateSelecter.addState(new int[]{android.R.attr.state_focused,
                    -android.R.attr.state_selected, -android.R.attr.state_pressed},
                    getResources().getDrawable(rightBtnClickRes()));
            stateSelecter.addState(new int[]{android.R.attr.state_focused,
                    android.R.attr.state_selected, -android.R.attr.state_pressed},
                    getResources().getDrawable(rightBtnClickRes()));
            stateSelecter.addState(new int[]{android.R.attr.state_selected,
                            android.R.attr.state_pressed},
                    getResources().getDrawable(rightBtnClickRes()));
            stateSelecter.addState(new int[]{android.R.attr.state_pressed},
                    getResources().getDrawable(rightBtnClickRes()));

            mRightBtn.setBackgroundDrawable(stateSelecter);
        } else {
            // An id of 0 clears the background, which leaves the button without a click listener
            // below.
            mRightBtn.setBackgroundResource(rightBtnRes());
        }

        if (titleClickable()) {
        }

        mTitleTv.setText(title());
        rightTv.setText(rightTextView());

        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onLeftClicked();
            }
        });

        // Listeners are added only to buttons that ended up with a background, so a button with no
        // drawable does nothing when tapped.
        if (mRightInnerBtn.getBackground() != null) {
            mRightInnerBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onRightInnerClicked();
                }
            });
        }
        if (mRightBtn.getBackground() != null) {
            mRightBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onRightClicked();
                }
            });
        }

        if(rightTv!=null){
            // A style of 0 keeps the layout's own text appearance.
            if(getTextViewStyle()!=0){
                rightTv.setTextAppearance(this,getTextViewStyle());
            }
            rightTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rightTextViewClick();
                }
            });
        }
        // Runs after the header is wired but before visibility is set and any content is inflated,
        // so it can still change header views.
        initCustom(mCustomView);
        if (showActionBarLayout()) {
            // The action bar is shown only when a theme is present, and it is hidden when
            // showActionBarLayout() is false.
            if (getTheme() != null) {
                mActionBar.setVisibility(View.VISIBLE);
            }
        } else {
            mActionBar.setVisibility(View.GONE);
        }

        if(showRankEntry()){
            rank_entry.setVisibility(View.VISIBLE);
        }else
            rank_entry.setVisibility(View.GONE);
        //加载用户自定义layout
        if(layoutRes != -1){
            // Inflates a layout id that a subclass passed to setContentView before this frame
            // existed.
            getLayoutInflater().inflate(layoutRes,fmContentView, true);
        }else if(layoutView != null){
        }

        // Calls the superclass directly, because the overridden setContentView would put the shell
        // into its own frame.
        super.setContentView(mCustomView);
    }

    /**
     * 设置真正显示的内容视图
     */
    @Override
    public void setContentView(View view) {
        // Before initActionBar has found the frame, the view is only kept in layoutView.
        if(fmContentView != null){
            fmContentView.addView(view,new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        }else {
            layoutView = view;
        }
    }

    /**
     * 设置真正显示的内容视图
     */
    @Override
    public void setContentView(int layoutResID) {
        // Before the frame exists, the id is stored and later inflated into it at the end of
        // initActionBar.
        if(fmContentView != null){
            getLayoutInflater().inflate(layoutResID,fmContentView, true);
        }else {
            layoutRes = layoutResID;
        }
    }

    public void setSwipeBackEnable(boolean enable) {
        // onCreate must have run first, because swipeBackLayout is created there.
        swipeBackLayout.setEnableGesture(enable);
    }

    public void setTitleStr(String title) {
        if (mTitleTv != null)
            mTitleTv.setText(title);
    }


    public String rightTextView() {
        int res = rightTextViewRes();
        // A resource id of 0 gives an empty label instead of a string lookup.
        return res != 0 ? getString(res) : "";
    }
    public int getTextViewStyle() {
        return 0;
    }

    public boolean isBackBtnShow() {
        return true;
    }

    public int rightTextViewRes() {
        return 0;
    }

    public void rightTextViewClick(){

    }

    public String title() {
        int res = titleRes();
        return res != 0 ? getString(res) : "";
    }

    public boolean titleClickable() {
        return false;
    }

    public void openTitleDown() {
    }

    public int titleRes() {
        return 0;
    }

    public int getLayout() {
        return R.layout.geneal_actionbar;
    }

    public void initCustom(View view) {

    }

    public boolean showActionBarLayout() {
        return true;
    }
    public boolean showRankEntry(){
        return false;
    }

    public int leftBtnRes() {
        return R.drawable.selector_back;
    }

    public int rightBtnRes() {
        return 0;
    }

    public int rightInnerBtnRes() {
        return 0;
    }

    public int rightBtnClickRes() {
        return 0;
    }

    public void onLeftClicked() {
        // The default left button action closes the activity.
        finish();
    }

    public void onRightClicked() {

    }

    public void onRightInnerClicked() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpHelper.cancelRequests(this, true);
        ActivityStackManager.getInstance().removeActivity(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Passes each notification unchanged to the listener.
        mOnObservableChangedListener.onObservableChanged(observable, data);
    }

    public void setOnObservableChangedListener(OnObservableChangedListener onObservableChangedListener) {
        mOnObservableChangedListener = onObservableChangedListener;
    }

    public interface OnObservableChangedListener {
        public void onObservableChanged(Observable observable, Object data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // isActive becomes false in onStop only when the app has left the foreground, and true
        // again on the next resume.
        if (!isActive) {
            isActive = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    public Resources getResources() {
        Resources res;
        // Unless isNeedSystemResConfig() returns true, every call replaces the Resources
        // configuration with a fresh default one before returning it, so the system's current
        // configuration values are not used for lookups.
        if (isNeedSystemResConfig()) {
            res = super.getResources();
        } else {
            res = super.getResources();
            Configuration config = new Configuration();
            config.setToDefaults();
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    protected boolean isNeedSystemResConfig() {
        return false;
    }

    private boolean isActive = true;

    @Override
    protected void onStop() {
        super.onStop();
        if (!isAppOnForeground()) {
            isActive = false;
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        // Unchecked cast: the type declared at the call site decides T, and a mismatch fails with
        // ClassCastException where the result is assigned.
        return (T) (super.findViewById(id));
    }

    public boolean isAppOnForeground() {
        // Looks for this app's process among the running processes with foreground importance; a
        // null list counts as not in the foreground.
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }


}
