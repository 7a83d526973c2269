/*
 * A horizontally scrolling tab strip whose tabs come from a NewEducationFragment, which is used as
 * the IconPagerAdapter. setFragment or bindFragment must run first, because updateTabs reads the
 * page count and titles and setCurrentItem throws while no fragment is bound. Clicking or
 * selecting a tab calls setCurrentItem. That method records selectedIndex, tells the fragment,
 * restyles every tab and queues a scroll that centers the chosen tab. Pending scrolls are
 * re-posted or cancelled as the view attaches to or leaves a window.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.NewEducationFragment;
import com.norletia.picqas.R;

public class TabPageIndicator2 extends HorizontalScrollView {
	
	/**  
	 * Title text used when a page has no title.  
	 */  
	private static final CharSequence emptyTitle = "";  
	/**
	 * Interface for a callback when the selected tab has been reselected.
	 */
	public static interface OnTabReselectedListener {

		/**
		 * Callback when the selected tab has been reselected.
		 * 
		 * @param position
		 *            Position of the reselected tab.
		 */
		void onTabReselected(int position);
	}

	private OnTabReselectedListener tabListener;

	/**
	 * A click on the tab that is already the fragment's current item fires the reselect callback
	 * before the selection is applied again. The tab's Integer tag holds its position.
	 */
	private final OnClickListener tabClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			RelativeLayout clickedTabView = (RelativeLayout) v;
			int cfItem = fragment.getCurrentItem() ;
			Integer index = (Integer) clickedTabView.getTag();
			if ( cfItem == index.intValue() ){
				if (tabListener != null) {
					tabListener.onTabReselected(index);
				}
			}
			setCurrentItem( index );
		}
	};

	private final IcsLinearLayout tabContainer;
	private Runnable scrollRunnable;
	private int maxTabWidth;
	/**
	 * Kept so that a remeasure, or a rebuild of the tabs, can restore the current selection.
	 */
	private int selectedIndex = 0 ;
	private NewEducationFragment fragment ;

	public void setSelectedTabIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public TabPageIndicator2(Context context) {
		this(context, null);
	}

	public TabPageIndicator2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);

		tabContainer = new IcsLinearLayout(context,R.attr.vpiTabPageIndicatorStyle );
		tabContainer.setBackgroundResource(R.color.bottom_bar);
		addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setOnTabReselectedListener(OnTabReselectedListener tabListener) {
		this.tabListener = tabListener;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
		setFillViewport(lockedExpanded);

		final int childCount = tabContainer.getChildCount();
		// With a width of 1080 px, three or more tabs give maxTabWidth 432 and two tabs give 540.
		// An unbounded width, or a single tab, gives -1.
		if (childCount > 1
				&& (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
			if (childCount > 2) {
				maxTabWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
			} else {
				maxTabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
			}
		} else {
			maxTabWidth = -1;
		}

		final int oldWidth = getMeasuredWidth();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int newWidth = getMeasuredWidth();

		// The check only applies when the width is exact and has changed, and it recenters the
		// selected tab.
		if (lockedExpanded && oldWidth != newWidth) {
			// Recenter the tab display if we're at a new (scrolled) position.
			setCurrentItem(selectedIndex);
		}
	}

	private void scrollToChild(final int position) {
		final View child = tabContainer.getChildAt(position);
		// Only the latest scroll request survives; an earlier pending one is cancelled.
		if (scrollRunnable != null) {
			removeCallbacks(scrollRunnable);
		}
		scrollRunnable = new Runnable() {
			@Override
			public void run() {
				// Centers the tab: with left 600, view width 1080 and tab width 360, the scroll
				// target is 600 - 360 = 240.
				final int scrollPos = child.getLeft()
						- (getWidth() - child.getWidth()) / 2;
				smoothScrollTo(scrollPos, 0);
				scrollRunnable = null;
			}
		};
		// Posting defers the work until after layout, when the child's position and width are
		// known.
		post(scrollRunnable);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (scrollRunnable != null) {
			post(scrollRunnable);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (scrollRunnable != null) {
			removeCallbacks(scrollRunnable);
		}
	}

	private void addTab(int index, CharSequence text, int iconResId) {
		
		LayoutInflater rLayout = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		RelativeLayout rlayout = (RelativeLayout) rLayout.inflate(R.layout.ics_tabview, null);
		ImageView sImage = (ImageView)rlayout.findViewById(R.id.text_icon);
		TextView tv = (TextView)rlayout.findViewById(R.id.text);
		rlayout.setTag(index);
		rlayout.setFocusable(true);  
		rlayout.setOnClickListener(tabClickListener);
		tv.setText(text);
		// The first tab starts with the selected calendar icon and the others with the normal
		// camera icon. setCurrentItem sets the final icons.
		if (index == 0){
			sImage.setImageResource(R.drawable.perm_group_calendar_selected);
		}
		else{
			sImage.setImageResource(R.drawable.perm_group_camera_normal);
		}
		// A width of 0 with weight 1 gives each tab an equal share of the container.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		tabContainer.addView(rlayout,layoutParams);
	}

	public void setFragment(NewEducationFragment fragment) {
		this.fragment = fragment;
		updateTabs();
	}

	public void updateTabs(){
		tabContainer.removeAllViews();
		IconPagerAdapter adapter = fragment ;
		final int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = fragment.getPageTitle(i);
			if (title == null) {
				title = emptyTitle;
			}
			int iconResId = adapter != null ? adapter
					.getIconResId(i) : 0;
			addTab(i, title, iconResId);
		}
		// After a rebuild with fewer pages, the selection is clamped to the last tab. With no
		// pages it becomes -1.
		if (selectedIndex >= count) {
			selectedIndex = count - 1;
		}
		setCurrentItem(selectedIndex);
		requestLayout();
	}

	public void bindFragment(NewEducationFragment fragment, int initialPosition) {
		setFragment(fragment);
		setCurrentItem(initialPosition);
	}

	public void setCurrentItem(int item) {

		if (fragment == null) {
			throw new IllegalStateException("NewEducationFragment has not been bound.");
		}
		// The fragment is notified before the tabs are restyled.
		selectedIndex = item ;
		fragment.setTabSelection( item ) ;
		
		final int tabCount = tabContainer.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			final View child = tabContainer.getChildAt(i);
			final boolean isSelected = (i == item);  
			child.setSelected(isSelected);
			RelativeLayout rlayout = (RelativeLayout)child ;
			TextView sTextLable = (TextView)rlayout.findViewById(R.id.text);
			ImageView sImage = (ImageView)rlayout.findViewById(R.id.text_icon);
			View sDivider = child.findViewById(R.id.content_divider);
			View sLeftCenterDivider = child.findViewById(R.id.content_round);
			// Only the selected tab triggers a scroll, and its icon depends only on whether it is
			// the first tab.
			if (isSelected) {  
				scrollToChild(item);
				sTextLable.setTextColor(getContext().getResources().getColor(R.color.ics_tab_text));
				sDivider.setBackgroundResource(R.drawable.ics_divider_sel);
				sLeftCenterDivider.setBackgroundResource(R.drawable.ics_div_round_selected);
				if (i == 0){
					sImage.setImageResource(R.drawable.perm_group_calendar_selected);
				}
				else {
					sImage.setImageResource(R.drawable.perm_group_camera_selected);
				}
			}
			else{
				sTextLable.setTextColor(getContext().getResources().getColor(R.color.ics_tab_text_gray));
				sDivider.setBackgroundResource(R.drawable.ics_divider);
				sLeftCenterDivider.setBackgroundResource(R.drawable.ics_div_round_unselected);
				if (i == 0){
					sImage.setImageResource(R.drawable.perm_group_calendar_normal);
				}
				else {
					sImage.setImageResource(R.drawable.perm_group_camera_normal);
				}
			}
		}
	}

}
