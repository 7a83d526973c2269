/*
 * Base fragment that inflates the layout the subclass names, lets the subclass bind its views, and
 * can optionally wire a TopBar whose click callbacks land in empty handlers that subclasses
 * override. It also registers itself with the hosting MyBaseActivity as the listener for
 * observable changes. The helper methods build left, middle and right bar views through
 * TopBar.TopBarUtils, tag them 1, 2 and 3 by position, and install them on the bar. They have
 * effect only after initTopBar has found the bar.
 */
package com.norletia.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.widget.TopBar;

import java.util.Observable;

public abstract class MyBaseFragment extends Fragment implements MyBaseActivity.OnObservableChangedListener, TopBar.BarClickListener {
	protected abstract boolean hasTopBar();

	protected abstract void setTopBar();

	protected abstract int setRes();

	protected abstract void initView(View v);

	private TopBar mTitleBar = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(setRes(), container, false);
		initView(v);
		if (hasTopBar()) {
			// Must run before setTopBar, whose implementations call the setTopBar helpers; until
			// mTitleBar is set, those helpers silently do nothing.
			initTopBar(v);
			setTopBar();
		}
		((MyBaseActivity) getActivity()).setOnObservableChangedListener(this);
		return v;
	}

	private void initTopBar(View v) {
        // When hasTopBar returns true, the inflated layout must contain a TopBar with id top_bar.
        mTitleBar = (TopBar) v.findViewById(R.id.top_bar);
        mTitleBar.setBarClickListener(this);
    }

	@Override
	public void onObservableChanged(Observable o, Object arg) {
	}

	@Override
	public void onClickLeft(View v) {

	}

	@Override
	public void onClickMiddle(View v) {

	}

	@Override
	public void onClickRight(View v) {
	}

	// 设置左边按钮（tag 1 表示左边）
	public void setTitleLeft(View left) {
		// Returns quietly when the fragment has no top bar or the view could not be built.
		if (left == null || mTitleBar == null) {
			return;
		}
		left.setTag(Integer.valueOf(1));
		mTitleBar.setLeft(left);
	}

	// 设置左边按钮
	public void setTopBarLeft(int flag, String title) {
		View left = TopBar.TopBarUtils.makeLeftView(getActivity(), flag);
		// The title is applied only when the built view is a TextView; other views are installed
		// unchanged.
		if (left instanceof TextView) {
			((TextView) left).setText(title);
		}
		setTitleLeft(left);
	}

	// 设置中间按钮（tag 2 表示中间）
	public void setTitleMiddle(View middle) {
		if (middle == null || mTitleBar == null) {
			return;
		}
		middle.setTag(Integer.valueOf(2));
		mTitleBar.setMiddle(middle);
	}

	// 设置中间按钮
	public View setTopBarMiddle(int flag, String title) {
		View middle = TopBar.TopBarUtils.makeMiddleView(getActivity(), flag);
		if (middle instanceof TextView) {
			((TextView) middle).setText(title);
		}
		setTitleMiddle(middle);
		return middle;
	}

	// 设置右边按钮（tag 3 表示右边）
	public void setTitleRight(View right) {
		if (right == null || mTitleBar == null) {
			return;
		}
		right.setTag(Integer.valueOf(3));
		mTitleBar.setRight(right);
	}

	// 设置右边按钮：1 隐藏右边，12/14/16 为文字按钮
	public View setTopBarRight(int flag, String title) {
		View right = TopBar.TopBarUtils.makeRightView(getActivity(), flag);
		// Flag 1 hides the right slot, flags 11, 13 and 17 install the view as built, and 12, 14
		// and 16 also set its text. Any other flag installs nothing but still returns the built
		// view.
		switch (flag) {
		case 1:
			// This branch uses mTitleBar directly, so it needs the top bar already initialized.
			mTitleBar.hideRight();
			break;
		case 11:
		case 13:
		case 17:
			setTitleRight(right);
			break;
		// These flags assume makeRightView returned a TextView, because the view is cast before
		// setting its text.
		case 12:
		case 14:
		case 16:
			((TextView) right).setText(title);
			setTitleRight(right);
			break;
		default:
			break;
		}
		return right;
	}
}
