/*
 * Gives activities two start-up modes, chosen by useDefaultRes(). One uses a fixed container
 * layout and places the fragment from getFragment() in it. The other uses a subclass layout from
 * setRes(), an optional TopBar and initView(). Each instance is tracked in ActivityStackManager
 * from create to destroy, and Observer notifications go to a settable listener. The setTopBar
 * helpers build views through TopBar.TopBarUtils and place them in the bar's left, middle or right
 * slot.
 */
package com.norletia.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.widget.TopBar;

import java.util.Observable;
import java.util.Observer;

public abstract class MyBaseActivity extends FragmentActivity implements
        TopBar.BarClickListener, Observer {
    private OnObservableChangedListener mOnObservableChangedListener;
    /**
     * Stays null unless hasTopBar() is true in the setRes() branch, and while it is null the
     * setTitle methods do nothing.
     */
    private TopBar mTitleBar = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        if (useDefaultRes()) {
            setContentView(R.layout.base_container);
            // The container layout must be set first, because the transaction targets
            // R.id.fragment_container inside it.
            replaceFragment();
        } else {
            setContentView(setRes());

            if (hasTopBar()) {
                // initTopBar needs R.id.top_bar to exist in the setRes() layout.
                initTopBar();
            }

            initView();
        }

        ActivityStackManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackManager.getInstance().removeActivity(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // The listener must be set before any notification arrives.
        mOnObservableChangedListener.onObservableChanged(observable, data);
    }

    public void setOnObservableChangedListener(OnObservableChangedListener onObservableChangedListener) {
        mOnObservableChangedListener = onObservableChangedListener;
    }

    public interface OnObservableChangedListener {
        public void onObservableChanged(Observable observable, Object data);
    }

    /**
     * 将getFragment()返回的Fragment替换到fragment_container中
     */
    private void replaceFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, getFragment());
        // Commits even after state has been saved, at the risk of the change being lost if the
        // activity is restored.
        transaction.commitAllowingStateLoss();
    }

    protected abstract boolean useDefaultRes();

    protected abstract int setRes();

    protected abstract void initView();

    protected abstract Fragment getFragment();

    @Override
    public void onClickLeft(View view) {

    }

    @Override
    public void onClickMiddle(View view) {

    }

    @Override
    public void onClickRight(View view) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void setTitleLeft(View view) {
        if (null == view || null == mTitleBar) {
            return;
        }
        // Left, middle and right views are tagged 1, 2 and 3 before being placed.
        view.setTag(1);
        mTitleBar.setLeft(view);
    }

    public void setTopBarLeft(int type, String str) {
        View view = TopBar.TopBarUtils.makeLeftView(this, type);
        // Only a TextView gets the string; other view types are placed as built.
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setText(str);
        }
        setTitleLeft(view);

    }

    public void setTitleMiddle(View view) {
        if (null == view || null == mTitleBar) {
            return;
        }
        view.setTag(2);
        mTitleBar.setMiddle(view);
    }

    public View setTopBarMiddle(int type, String str) {
        View view = TopBar.TopBarUtils.makeMiddleView(this, type);
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setText(str);
        }
        setTitleMiddle(view);
        return view;
    }

    public void setTitleRight(View view) {
        if (null == view || null == mTitleBar) {
            return;
        }
        view.setTag(3);
        mTitleBar.setRight(view);

    }

    public View setTopBarRight(int type, String str) {
        View view = TopBar.TopBarUtils.makeRightView(this, type);
        // Type 1 hides the right slot. Types 11, 13 and 17 place the view as built. Types 12, 14
        // and 16 cast it to TextView and set the string first. Any other type only returns the
        // view without placing it.
        switch (type) {
            case 1:
                mTitleBar.hideRight();
                break;
            case 11:
                setTitleRight(view);
                break;
            case 12:
                TextView tv12 = (TextView) view;
                tv12.setText(str);
                setTitleRight(view);
                break;
            case 13:
                setTitleRight(view);
                break;
            case 14:
                TextView tv14 = (TextView) view;
                tv14.setText(str);
                setTitleRight(view);
                break;
            case 16:
                TextView tv16 = (TextView) view;
                tv16.setText(str);
                setTitleRight(view);
                break;
            case 17:
                setTitleRight(view);
                break;
            default:
                break;
        }
        return view;
    }

    private void initTopBar() {
        mTitleBar = (TopBar) findViewById(R.id.top_bar);
        mTitleBar.setBarClickListener(this);
    }

    /**
     * Defaults to false, so subclasses using setRes() must override it to get a working top bar.
     */
    public boolean hasTopBar() {
        return false;
    }
}
