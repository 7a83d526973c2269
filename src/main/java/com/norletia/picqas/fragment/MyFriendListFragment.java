/*
 * Loads the friend rank list from RankListAPI one page at a time and collects the pages in
 * rankListAll until a page with fewer than ten entries arrives, then shows them all in a ListView
 * with the rank update time. getFragmentResource finds the views and requests page 1. Each
 * onSuccess either appends the page and asks for the next one, or appends it and calls
 * displayList. onFailed swaps the loading animation for a static image and prompt. onDestroy nulls
 * the activity field, and onSuccess then ignores any later response.
 */
package com.norletia.picqas.fragment;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.FindFriendActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.activity.FriendDetailNewActivity;
import com.norletia.picqas.adapter.FriendListAdapterNew;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.RankListAPI;
import com.norletia.picqas.model.InteractionStudyListWhole;
import com.norletia.picqas.model.RankList;
import com.norletia.picqas.model.RankListItem;
import com.norletia.picqas.model.SupportDetailV2;
import com.norletia.picqas.util.DateFormat;
import com.norletia.picqas.util.StringUtils;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.FrameFragment;
import com.norletia.picqas.widget.SupportDialog;

import java.util.ArrayList;

public class MyFriendListFragment extends FrameFragment implements OnClickListener, AdapterView.OnItemClickListener, BaseApi.APIListener {

	private Activity activity;

	private ListView my_address_list;

	private FriendListAdapterNew myAddressListAdapter;

	InteractionStudyListWhole interactionStudyListWhole = null;

	private RankListAPI rankListAPI;

	private int choosePosition;

	private RankList rankList;

	private ArrayList<RankListItem> rankListAll;

	private int page;

	private AnimationDrawable animationDrawable;

	private ImageView greenBoy;

	private TextView firstPrompt;

	private RelativeLayout empty;

	private TextView friend_rank_update;

	private SupportDetailV2 supportDetail;
	private SupportDialog supportDialog;

	/**
	 * Target view ids, passed with the from column names to the adapter built in displayList.
	 */
	int[] toViews = {R.id.catalog, R.id.number, R.id.title, R.id.avatar, R.id.btn_invite, R.id.tv_invited};

	String[] from = {"_id",
			"status",
			"display_name",
			"number",
			"invite_type",
			"contact_id",
			"photo_thumbnail_uri",
			"account_name",
			"sort_letters",
			"simple_spell",
			"ch_name",
			"whole_spell",
			"sort_key",
			"invite_sms_time_stamp",
			"merge_type"};

	@Override
	protected View getFragmentResource(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_friend_list_fragment, null);
		my_address_list = (ListView) view.findViewById(R.id.lv_contacts);
		friend_rank_update = (TextView) view.findViewById(R.id.friend_rank_update);
		my_address_list.setOnItemClickListener(this);
		// The page counter is set to 1 every time the view is created, so the first request is
		// always page 1.
		page = 1;
		greenBoy = (ImageView) view.findViewById(R.id.green_boy);
		firstPrompt = (TextView) view.findViewById(R.id.first_prompt);
		empty = (RelativeLayout) view.findViewById(R.id.answer_earn_score_empty);
		activity = getActivity();
		getAddressListRank("" + page);
		return view;
	}

	/**
	 * Makes the loading panel visible and starts its animation on every page request. During
	 * chained page loads it stays up until displayList hides it. Each call builds a new
	 * RankListAPI with this fragment as listener, replacing the previous one.
	 */
	public void getAddressListRank(String pageNum) {
		empty.setVisibility(View.VISIBLE);
		greenBoy.setImageResource(R.anim.loading_anim);
		// The AnimationDrawable is taken from the image once and reused on later calls.
		if (animationDrawable == null) {
			animationDrawable = (AnimationDrawable) greenBoy.getDrawable();
		}
		animationDrawable.start();
		firstPrompt.setText("\u6b63\u5728\u52a0\u8f7d...");
		rankListAPI = new RankListAPI(getActivity(), 1);
		rankListAPI.setAPIListener(this);
		rankListAPI.getAddressListRank(pageNum);
	}

	@Override
	public void onResumeView() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activity = null;
		greenBoy.clearAnimation();
	}

	/**
	 * Reuses the current rankListAPI if there is one; otherwise it creates one with argument 0
	 * instead of the 1 used for rank pages.
	 */
	private void getWhoAddAmount() {
		if (rankListAPI == null) {
			rankListAPI = new RankListAPI(getActivity(), 0);
			rankListAPI.setAPIListener(this);
		}
		rankListAPI.getWhoAddAmount();
	}

	private void displayList() {
		empty.setVisibility(View.GONE);
		// Builds a new adapter over the whole accumulated list rather than updating the old one.
		myAddressListAdapter = new FriendListAdapterNew(activity, R.layout.my_friend_list_item, null, rankListAll, from, toViews);
		my_address_list.setAdapter(myAddressListAdapter);
		long time = 0;
		// An empty updateTime leaves time at 0, which is still formatted and shown.
		if (!StringUtils.isEmpty(rankList.updateTime)) {time = Long.parseLong(rankList.updateTime);}
		friend_rank_update.setVisibility(View.VISIBLE);
		String text = "\u699c\u5355\u66f4\u65b0\u4e8e" + DateFormat.getRankListDateFormat(time) + "\u70b9";
		friend_rank_update.setText(text);
	}

	@Override
	public void onSuccess(Object result) {
		// A null activity means onDestroy has run, so the response is dropped before any view is
		// touched.
		if (activity == null) return;
		if (result instanceof RankList) {
			rankList = (RankList) result;

			if (rankList != null && rankList.result != null && rankList.result.size() > 0) {
				// a full page means more entries may follow, so request the next page
				if (10 == rankList.result.size()) {
					if (rankListAll != null) {
						rankListAll.addAll(rankList.result);
					} else {
						// The first non-empty page's list becomes the accumulator, and later pages
						// are appended to that same list. Example: pages of 10, 10 and 3 request
						// pages 2 and 3, then display 23 entries.
						rankListAll = rankList.result;
					}
					page++;
					getAddressListRank("" + page);
				} else {
					if (rankListAll != null) {
						rankListAll.addAll(rankList.result);
					} else {
						rankListAll = rankList.result;
					}
					displayList();
				}
			} else if (rankList != null && rankList.result != null && rankList.result.size() == 0) {
				displayList();
			} else if (rankList != null && rankList.result == null) {
				displayList();
			}
		}
	}

	@Override
	public void onFailed(Object error) {
		// The loading panel stays visible here, but shows a static image and a retry prompt in
		// place of the animation.
		greenBoy.setImageResource(R.drawable.dog);
		firstPrompt.setText("\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u5237\u65b0\u8bd5\u8bd5...");
		friend_rank_update.setVisibility(View.GONE);
		if (myAddressListAdapter != null) {
			myAddressListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 opens nothing, and position p opens entry p-1; tapping position 3 opens
		// rankListAll.get(2). Utils.isFastDoubleClick blocks rapid repeat taps.
		if (position >= 0 && rankListAll != null && position <= rankListAll.size() && !Utils.isFastDoubleClick()) {
			choosePosition = position;
			if (position != 0) {
				FriendDetailNewActivity.jumpToFriendDetailNewActivity(getActivity(), rankListAll.get(position - 1).user_id, null, 0);
			}
		}
	}

	@Override
	protected void doAfterCreate() {

	}

	@Override
	public void onClick(View v) {
		FindFriendActivity.jumpToFindFriendActivity(getActivity());
	}
}
