/*
 * Hosts a header with a single-tab indicator and a camera icon, and a content area holding an
 * AllHistoryFragment. The indicator reads the tab count, icon and title back from this fragment
 * through getCount, getIconResId and getPageTitle, which index the static ICONS and TITLES tables
 * modulo MAX_ITEMS. setTabSelection records the index and, in the activity's fragment manager,
 * adds the history fragment on first use and shows it again on later calls. onResume and onPause
 * report page start and end to the analytics agent, and onDestroy unregisters recoObserver when it
 * is set.
 */
package com.norletia.picqas;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.norletia.picqas.data.RecognizeObserver;
import com.norletia.picqas.widget.FrameFragment;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator2;
import com.viewpagerindicator.a;

public class NewEducationFragment extends FrameFragment implements View.OnClickListener,
        a {
	/**
	 * Tab count and the modulus for icon and title lookups; ICONS and TITLES need at least this
	 * many entries.
	 */
	public static final int MAX_ITEMS     = 1;
    protected static final int[] ICONS = new int[] {
            R.drawable.perm_group_calendar          
    };
    protected static final int[] TITLES = new int[] {
    	R.string.resolved    
    };
    /**
     * Tab selected when the view is inflated; it must lie between 0 and getCount() - 1, so 0 is
     * the only valid value with one tab.
     */
    private static int initValue = 0;
	public FrameFragment historyFragment;
	private ImageView mCameraImageView;
    // 头部切换首页
    protected TabPageIndicator2 mIndicator;
    /**
     * Set only by setTabSelection and returned by getCurrentItem and getCurrentIndex.
     */
    private int mIndex=0;
    private RecognizeObserver recoObserver = null;
    private int lastCount = 0;
    private int nCount = 0;
    /**
     * Holds NETWORK_ERROR_STATE (0) or UPLOAD_ERROR_STATE (1); the initializer may read a constant
     * declared below because it is a compile-time static constant.
     */
    private int mUploadErrorState = NETWORK_ERROR_STATE;
    public static final int NETWORK_ERROR_STATE 		= 0;
    public static final int UPLOAD_ERROR_STATE 			= 1;
    Animation mRecoAnimation = null;

    public int getCurrentItem(){
    	return mIndex;
    }
    @Override
    public int getIconResId(int index) {
        // The modulo wraps any non-negative index into the table: with MAX_ITEMS 1, index 3 gives
        // 3 % 1 = 0, so every tab uses ICONS[0].
        return ICONS[index % MAX_ITEMS];
    }

    public CharSequence getPageTitle(int position) {
        return getResources().getString(TITLES[position % MAX_ITEMS]);
    }
    @Override
   	public int getCount() {
           return MAX_ITEMS;
    }
    @Override
    protected View getFragmentResource(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the XML root's layout params are not resolved against the
        // container.
        View v = inflater.inflate(R.layout.education2, null);
        mCameraImageView = (ImageView)v.findViewById(R.id.camera_ib);
        mCameraImageView.setOnClickListener(this);//给相机的图片加点击的事件监听
        mIndicator = (TabPageIndicator2) v.findViewById(R.id.indicator);
        mIndicator.setSelectedTabIndex(initValue);//设置默认选中条目
        mIndicator.setFragment(this);//指定fragment操作
        initTopBarType();
        return v;
    }
    
    private void initTopBarType(){
    }
    @Override
    protected void doAfterCreate() {
    }

    public void refreshData(){
    }
    	   
	@Override
	public int getCurrentIndex() {
		return getCurrentItem();
	}
	
	@Override
	public void onResumeView(){
	}
	
	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(NewEducationFragment.class.getName());
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(NewEducationFragment.class.getName());
	}
	@Override
	public void onDestroy() {
		if(getActivity() != null && recoObserver != null)
			getActivity().getApplicationContext().getContentResolver().unregisterContentObserver(recoObserver);
		super.onDestroy();
	}
    public void setTabSelection(int index){
    	mIndex = index;
    	if(getActivity() != null){
    		// The activity's fragment manager is used, so content_education_2 is looked up in the
    		// activity's view hierarchy.
    		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
    		// Hiding first and then showing the requested fragment leaves only that one visible
    		// once the transaction runs.
    		hideFragments(transaction);
        	// The fragment is added only on the first call; later calls reuse the same instance
        	// instead of adding duplicates.
        	if(historyFragment == null ){
        		// 如果All_History为空，则创建一个并添加到界面上
        		historyFragment = new AllHistoryFragment();
        		transaction.add(R.id.content_education_2, historyFragment);
        	}
        	else{
        		// 如果All_History不为空，则直接将它显示出来
        		transaction.show(historyFragment);
        	}
        	// Without an activity nothing is committed, although mIndex has already been updated.
        	transaction.commitAllowingStateLoss();
    	}
    	
    }
    
	public void hideFragments(FragmentTransaction transaction){
    	if(historyFragment != null)
    		transaction.hide(historyFragment);

    }
    
	final Animation.AnimationListener mAnimationListener = new Animation.AnimationListener(){
		@Override
		public void onAnimationRepeat(Animation a) {
		}
		@Override
		public void onAnimationStart(Animation a) {

		}
		@Override
		public void onAnimationEnd(Animation a) {

		}
	};
	
	public int getUploadErrorState(){
		return mUploadErrorState;
	}
}
