/*
 * Supplies the four pages of a find-friend pager: positions 0, 1 and 2 each create a new
 * FindFriendFragment with types 3, 0 and 1, and position 3 creates a MyAddressListFragment. As a
 * FragmentStatePagerAdapter, it builds a fresh fragment each time the pager asks for a page.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.norletia.picqas.fragment.FindFriendFragment;
import com.norletia.picqas.fragment.MyAddressListFragment;
import com.norletia.picqas.widget.FrameFragment;

public class FindFriendPageViewAdapter extends FragmentStatePagerAdapter {
	private Context mContext;

    public FindFriendPageViewAdapter(FragmentManager fm, Context context) {
		super(fm);
		mContext = context;
	}

	@Override
	public Fragment getItem(int position) {
		FrameFragment fragment = null;
		// Type 3 is the learn-circle list, type 0 the rows with an accept button, and type 1 the
		// rows timed by supportTime; FindFriendListAdapter reads these types.
		switch (position) {
		case 0:
            fragment = new FindFriendFragment();
            ((FindFriendFragment)fragment).setFragmentType(3);
			break;
		case 1:
            fragment = new FindFriendFragment();
            ((FindFriendFragment)fragment).setFragmentType(0);
			break;
		case 2:
            fragment = new FindFriendFragment();
            ((FindFriendFragment)fragment).setFragmentType(1);
            break;
        case 3:
            fragment = new MyAddressListFragment();
                break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return 4;
	}
}
