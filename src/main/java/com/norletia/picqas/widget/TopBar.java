/*
 * A title bar with three slot containers (left, middle and right) inflated from ab_topbar.
 * setLeft, setMiddle and setRight replace a slot's content with the given view, make the slot
 * visible and register the bar as that view's click listener. onClick then dispatches to a
 * BarClickListener by the clicked view's tag. The nested TopBarUtils builds slot views from type
 * codes. The context and flag view are static, so they are shared by all instances.
 */
package com.norletia.picqas.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.R;

public class TopBar extends FrameLayout implements View.OnClickListener {
	public static final int TAG_LEFT = 1;
	public static final int TAG_MIDDLE = 2;
	public static final int TAG_RIGHT = 3;
	private BarClickListener mBarClickListener = null;
	private FrameLayout mLeft;
	private FrameLayout mMiddle;
	private FrameLayout mRight;
	private RelativeLayout mBackground;
	/**
	 * Overwritten by every constructor, so it holds the context of the most recently built bar.
	 */
	static Context mContext;
	private static View mFlagView;

	public TopBar(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public TopBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.ab_topbar, this);
		mLeft = (FrameLayout) findViewById(R.id.fl_title_left);
		mMiddle = (FrameLayout) findViewById(R.id.fl_title_middle);
		mRight = (FrameLayout) findViewById(R.id.fl_title_right);
		mBackground = (RelativeLayout) findViewById(R.id.rl_title);
	}

	@Override
	public void onClick(View v) {
		// The tag is read from the clicked child view and unboxed as an Integer, so callers must
		// tag each child with TAG_LEFT, TAG_MIDDLE or TAG_RIGHT. The Boolean tags from setClickTag
		// and the setters sit on the slot containers instead. setBarClickListener must have been
		// called before any click.
		switch ((Integer) v.getTag()) {
		case TAG_LEFT:
			mBarClickListener.onClickLeft(v);
			break;
		case TAG_MIDDLE:
			mBarClickListener.onClickMiddle(v);
			break;
		case TAG_RIGHT:
			mBarClickListener.onClickRight(v);
			break;
		}

	}

	public void setBarClickListener(BarClickListener barClickListener) {
		this.mBarClickListener = barClickListener;
	}

	/**
	 * Stores a Boolean tag on the slot container; positions other than the three TAG constants are
	 * ignored.
	 */
	public void setClickTag(int position, boolean isClick) {
		switch (position) {
		case TAG_LEFT:
			mLeft.setTag(Boolean.valueOf(isClick));
			break;
		case TAG_MIDDLE:
			mMiddle.setTag(Boolean.valueOf(isClick));
			break;
		case TAG_RIGHT:
			mRight.setTag(Boolean.valueOf(isClick));
			break;
		default:
			break;
		}
	}

	/**
	 * A null view leaves the slot unchanged; otherwise removeAllViews ensures the slot holds only
	 * the new view.
	 */
	public void setLeft(View v) {

		if (v != null) {
			if (mLeft.getVisibility() != View.VISIBLE) {
				mLeft.setVisibility(View.VISIBLE);
			}
			mLeft.removeAllViews();
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			v.setOnClickListener(this);
			mLeft.addView(v);
			mLeft.setTag(Boolean.valueOf(true));
		}
	}

	public void setMiddle(View v) {
		if (v != null) {
			if (mMiddle.getVisibility() != View.VISIBLE) {
				mMiddle.setVisibility(View.VISIBLE);
			}
			mMiddle.removeAllViews();

			v.setOnClickListener(this);
			mMiddle.addView(v);
			mMiddle.setTag(Boolean.valueOf(true));
		}
	}

	public void setRight(View v) {
		if (v != null) {
			if (mRight.getVisibility() != View.VISIBLE) {
				mRight.setVisibility(View.VISIBLE);
			}

			mRight.removeAllViews();
			v.setOnClickListener(this);
			mRight.addView(v);
			mRight.setTag(Boolean.valueOf(true));
		}
	}

	public void clearLeft() {
		mLeft.removeAllViews();
	}

	public void clearMiddle() {
		mMiddle.removeAllViews();
	}

	public void clearRight() {
		mRight.removeAllViews();
	}

	/**
	 * INVISIBLE keeps the slot's space in the bar, whereas the clear methods remove content but
	 * keep the current visibility.
	 */
	public void hideLeft() {

		mLeft.setVisibility(View.INVISIBLE);
	}

	public void hideMiddle() {
		mMiddle.setVisibility(View.INVISIBLE);
	}

	public void hideRight() {
		mRight.setVisibility(View.INVISIBLE);
	}

	/**
	 * Hides the whole bar background with GONE, removing its space; the slots inside are not
	 * touched.
	 */
	public void hideAll() {
		mBackground.setVisibility(View.GONE);
	}

	public interface BarClickListener {

		public void onClickLeft(View v);

		public void onClickMiddle(View v);

		public void onClickRight(View v);
	}

	/**
	 * 
	 * 利用View工厂生产控件
	 */
	public static class TopBarUtils {

		public static final int TYPE_CLEAR = 0;
		public static final int TYPE_HIDE = 1;

		public static final int TYPE_BACK_ARROW = 10;
		public static final int TYPE_REFRESH_CIRCLE = 11;

		public static final int TYPE_TEXT_TITLE = 12;

		public static final int TYPE_ADD_BUTTON = 13;
		public static final int TYPE_TEXT_BUTTON = 14;
		public static final int TYPE_SLIDER_BUTTON = 15;

		public static final int TYPE_AD_BUTTON = 16;
		public static final int TYPE_CONFIG = 17;
		public static final int TYPE_HELP_BUTTON = 18;
		public static final int BUY_PRO_BUTTON = 19;

		/**
		 * Unsupported types, for example TYPE_CLEAR or TYPE_HIDE, return null, which setLeft
		 * ignores, leaving the slot as it was.
		 */
		public static View makeLeftView(Context context, int leftType) {
			View v = null;
			switch (leftType) {
				case TYPE_BACK_ARROW:
					v = new TextView(context);
					v.setBackgroundResource(R.drawable.title_lback_button);
					((TextView) v).setGravity(Gravity.CENTER);
					break;
				case TYPE_TEXT_TITLE:
					v = LayoutInflater.from(context).inflate(R.layout.title_textview, null);
					((TextView) v).setGravity(Gravity.CENTER);
					break;
				case TYPE_TEXT_BUTTON:
					// 0xffffffff is opaque white in ARGB.
					v = new TextView(context);
					((TextView) v).setTextColor(0xffffffff);
					((TextView) v).setGravity(Gravity.CENTER);
					break;
			}
			return v;
		}

		/**
		 * 生产 View
		 */
		public static View makeRightView(Context context, int rightType) {
			View v = null;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			switch (rightType) {
				case TYPE_TEXT_BUTTON:
					v = new TextView(context);
					((TextView) v).setTextColor(0xffffffff);
					break;
			}

			if (v != null)
				v.setLayoutParams(params);
			return v;
		}

		/**
		 * 生产 View
		 */
		public static View makeMiddleView(Context context, int middleType) {
			View v = null;
			switch (middleType) {
				case TYPE_TEXT_TITLE:
					v = LayoutInflater.from(context).inflate(R.layout.title_textview, null);
					((TextView) v).setTextColor(0xffffffff);
					break;

			}
			return v;
		}

		/**
		 * 修改flag 内容
		 */
		public static void updateFlagView(boolean flag) {
			// Does nothing while mFlagView is null; the selected state is applied to the one
			// static flag view shared by every bar.
			if (mFlagView != null)
				mFlagView.setSelected(flag);
		}

	}

}
