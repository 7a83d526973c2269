/*
 * Base ListFragment for screens with a single list. It inflates the subclass's layout in place of
 * ListFragment's default view and lets the subclass bind views. It can also wire a TopBar whose
 * left, middle and right clicks go to overridable empty handlers. The fragment registers itself
 * with the hosting MyBaseActivity for observable-change callbacks. The numbered helpers build bar
 * views through TopBar.TopBarUtils, tag them 1, 2 or 3 by slot, and install them. They take effect
 * only once initTopBar2 has located the bar.
 */
package com.norletia.base;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.widget.TopBar;

import java.util.Observable;

/**
 * 用于单个ListView的fragment，如果fragment里面有多个listview，请用MyBaseFragment 在其中添加ListView
 * 
 */
public abstract class MyBaseListFragment extends ListFragment implements MyBaseActivity.OnObservableChangedListener, TopBar.BarClickListener {
	protected abstract int setRes2();

	protected abstract void initView2(View v);

	protected abstract boolean hasTopBar2();

	protected abstract void setTopBar();

	private TopBar titleBar = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Because this replaces ListFragment's default view, the layout needs a ListView with id
		// android.R.id.list for ListFragment's list methods to find it.
		View v = inflater.inflate(setRes2(), container, false);
		initView2(v);
		if (hasTopBar2()) {
			// Runs before setTopBar so that titleBar is set when the subclass calls the helpers;
			// otherwise setTitleLeft2, setTitleMiddle2 and setTitleRight2 return without effect.
			initTopBar2(v);
			setTopBar();
		}
		((MyBaseActivity) getActivity()).setOnObservableChangedListener(this);
		return v;
	}

	private void initTopBar2(View v) {
		// Requires a TopBar with id top_bar in the layout whenever hasTopBar2 returns true.
		titleBar = (TopBar) v.findViewById(R.id.top_bar);
		titleBar.setBarClickListener(this);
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
	public void setTitleLeft2(View left) {
		// A missing view or an absent top bar makes this a no-op rather than an error.
		if (left == null || titleBar == null) {
			return;
		}
		left.setTag(Integer.valueOf(1));
		titleBar.setLeft(left);
	}

	// 设置左边按钮
	public void setTopBarLeft2(int flag, String title) {
		View left = TopBar.TopBarUtils.makeLeftView(getActivity(), flag);
		// Non-TextView views are installed without a title.
		if (left instanceof TextView) {
			((TextView) left).setText(title);
		}
		setTitleLeft2(left);
	}

	// 设置中间按钮（tag 2 表示中间）
	public void setTitleMiddle2(View middle) {
		if (middle == null || titleBar == null) {
			return;
		}
		middle.setTag(Integer.valueOf(2));
		titleBar.setMiddle(middle);
	}

	// 设置中间按钮
	public View setTopBarMiddle2(int flag, String title) {
		View middle = TopBar.TopBarUtils.makeMiddleView(getActivity(), flag);
		if (middle instanceof TextView) {
			((TextView) middle).setText(title);
		}
		setTitleMiddle2(middle);
		return middle;
	}

	// 设置右边按钮（tag 3 表示右边）
	public void setTitleRight2(View right) {
		if (right == null || titleBar == null) {
			return;
		}
		right.setTag(Integer.valueOf(3));
		titleBar.setRight(right);
	}

	// 设置右边按钮：1 隐藏右边，12/14/16 为文字按钮
	public View setTopBarRight2(int flag, String title) {
		View right = TopBar.TopBarUtils.makeRightView(getActivity(), flag);
		// For example, flag 14 sets the title on the returned TextView and installs it, while flag
		// 1 only hides the right slot. An unlisted flag such as 15 installs nothing.
		switch (flag) {
		case 1:
			// No null check on titleBar here, so flag 1 requires the top bar to exist.
			titleBar.hideRight();
			break;
		case 11:
		case 13:
		case 17:
			setTitleRight2(right);
			break;
		// The cast below means makeRightView must return a TextView for these flags.
		case 12:
		case 14:
		case 16:
			((TextView) right).setText(title);
			setTitleRight2(right);
			break;
		default:
			break;
		}
		// The built view is returned even when it was not installed, so callers can keep or
		// configure it.
		return right;
	}
}
