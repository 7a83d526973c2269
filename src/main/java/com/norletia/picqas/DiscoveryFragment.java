/*
 * Shows the discovery screen: it inflates its layout, registers itself as the click listener on
 * four row views, and opens the activity that matches the tapped row, passing the hosting activity
 * to each static opener.
 */
package com.norletia.picqas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norletia.picqas.widget.FrameFragment;

public class DiscoveryFragment extends FrameFragment implements
		View.OnClickListener {

	@Override
	protected View getFragmentResource(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so layout params on the layout's root element are not
		// resolved against container.
		View v = inflater.inflate(R.layout.activity_discovery, null);
		v.findViewById(R.id.rl_important_special).setOnClickListener(this);
		v.findViewById(R.id.rl_young_age).setOnClickListener(this);
		v.findViewById(R.id.rl_teacher).setOnClickListener(this);
		v.findViewById(R.id.rl_rank).setOnClickListener(this);
		return v;
	}
	
	@Override
	protected void doAfterCreate() {
	}
	@Override
	public void onResumeView() {

	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view id match no case and do nothing; each branch passes
		// getActivity(), which is null while the fragment is detached.
		switch(v.getId()) {
		case R.id.rl_important_special:
			ImportantSpecialActivity.openImportantSpecialActivity(getActivity());
			break;
		case R.id.rl_young_age:
			YouthAgeActivity.openYouthAgeActivity(getActivity());
			break;
		case R.id.rl_teacher:
			TeacherDynamicActivity.openTeacherDynamicActivity(getActivity());
			break;
		case R.id.rl_rank:
			RankListActivity.jumpToRankListActivity(getActivity());
			break;
		}
	}
}
