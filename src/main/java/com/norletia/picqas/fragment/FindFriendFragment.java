/*
 * Shows one of four friend lists in a pull-to-refresh list, chosen by fragmentType (0 who added
 * me, 1 who supported me, 2 nearby, 3 all friends), which must be set through setFragmentType
 * before loading starts. doAfterCreate starts the first load once the page is visible, and pull
 * gestures, the filter checkbox and add-friend events issue later requests. All requests go
 * through one lazily created RankListAPI whose replies arrive in onSuccess or onFailed, which
 * branch on the reply's model class. Types 0, 1 and 3 page by pageNo, while nearby pages by using
 * the last item's distance as the next minDistance.
 */
package com.norletia.picqas.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.FindFriendActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.activity.FriendDetailNewActivity;
import com.norletia.picqas.adapter.FindFriendListAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.RankListAPI;
import com.norletia.picqas.event.AddFriendSuccessEvent;
import com.norletia.picqas.model.JudegRelationModel;
import com.norletia.picqas.model.NearbyFriendAmountModel;
import com.norletia.picqas.model.RankList;
import com.norletia.picqas.model.SupportDetailV2;
import com.norletia.picqas.model.SupportMeAmountModel;
import com.norletia.picqas.model.WhoAddAmountModel;
import com.norletia.picqas.model.WhoAddItem;
import com.norletia.picqas.model.WhoAddModel;
import com.norletia.picqas.util.EmptyFindFriendUtil;
import com.norletia.picqas.util.EmptyUtil;
import com.norletia.picqas.util.PersonalBusinessCard;
import com.norletia.picqas.util.StringUtils;
import com.norletia.picqas.widget.FrameFragment;
import com.norletia.picqas.widget.SupportDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Serves as its own click, item-click, checkbox, API-reply and support-dialog listener, so each
 * callback must tell its case apart through fragmentType or the reply's class.
 */
public class FindFriendFragment extends FrameFragment implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, BaseApi.APIListener, SupportDialog.DialogListener {

	private View view;
	private PullToRefreshListView findFriendList;
	/**
	 * Chooses which requests, reply handling and header apply; only values 0 to 3 are handled, and
	 * any other value loads nothing.
	 */
	private int fragmentType;
	private FindFriendListAdapter findFriendListAdapter;
	private CheckBox filter;
	private RankListAPI rankListAPI;

	private RelativeLayout nearby_friend_top;
	private RelativeLayout top_layout;
	private TextView top_text;
	private TextView nearby_student_count;
	private View line;

	private RelativeLayout find_friend_top;
	private RelativeLayout student_top;
	private TextView myAllFriendsCount;

	private EmptyFindFriendUtil<PullToRefreshListView> mEmptyUtil;
	private PersonalBusinessCard personalBusinessCard;
	private SupportDetailV2 supportDetail;
	private SupportDialog supportDialog;

	/**
	 * Set true when the view is created and cleared by doAfterCreate, so a later visibility change
	 * loads data only once per view.
	 */
	private boolean isFirst;
	// A page added on its own (MyFriendListActivity) is never told its visibility, so it starts
	// visible; a pager tells each page false before adding it.
	private boolean isVisible = true;

	private String longitude = "";
	private String latitude = "";
	/**
	 * Lower bound of the nearby query; the value "0" tells onSuccess that a reply is a first page
	 * that replaces the list rather than extending it.
	 */
	private String minDistance = "0";
	private String maxDistance = "10000";
	private int filterFriend = 0;

	/**
	 * Static, so the count from the latest all-friends reply is shared with every instance and is
	 * also passed to LearnCircleDynamicFragment.
	 */
	public static int friendNum = 0;

	/**
	 * Next page to request for types 0, 1 and 3; it starts at 1 and advances only after a
	 * non-empty reply.
	 */
	private int pageNo;

	@Override
	protected View getFragmentResource(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.find_friend_fragment, null);
		initView(view);
		isFirst = true;

		// Registered here and unregistered in onDestroy, so AddFriendSuccessEvent reaches this
		// page only while it exists.
		EventBus.getDefault().register(this);
		return view;
	}

	/**
	 * After a friend is added, reloads the first page of the who-added or who-supported list;
	 * onSuccess sees pageNo 1 and replaces the list instead of appending.
	 */
	public void onEventMainThread(AddFriendSuccessEvent event) {
		pageNo = 1;
		switch (fragmentType) {
		case 0:// Who Add Me
			getWhoAddList(pageNo + "");
			break;
		case 1:// Who Support Me
			getSupportMeList(pageNo + "");
			break;
		}
		if (personalBusinessCard != null) {
			personalBusinessCard.dismissSupportDialog();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked sends is_self "1" and unchecked sends "0"; either way the nearby search restarts
		// from distance 0 to 10000, so the reply replaces the list.
		if (isChecked) {
			filterFriend = 1;
		} else {
			filterFriend = 0;
		}
		minDistance = "0";
		maxDistance = "10000";
		getNearbyFriendList(longitude, latitude, minDistance, maxDistance, filterFriend + "");
	}

	private void initView(View view) {
		findFriendList = (PullToRefreshListView) view.findViewById(R.id.find_friend_fragment);

		filter = (CheckBox) view.findViewById(R.id.checkbox_only_show_unfollowed);
		nearby_friend_top = (RelativeLayout) view.findViewById(R.id.nearby_student_top);
		find_friend_top = (RelativeLayout) view.findViewById(R.id.find_friend_top);
		top_layout = (RelativeLayout) view.findViewById(R.id.top_layout);
		top_text = (TextView) view.findViewById(R.id.top_text);
		nearby_student_count = (TextView) view.findViewById(R.id.nearby_student_count);
		line = view.findViewById(R.id.horizontal_line);

		// Shows empty-state views over the list; onSuccess and onFailed switch it to mode 2 for an
		// empty result and mode 1 for a failed request.
		mEmptyUtil = new EmptyFindFriendUtil<PullToRefreshListView>(findFriendList, getActivity(), 0);
		mEmptyUtil.setEmptyView(4, 0);
		findFriendList.setOnItemClickListener(this);

		student_top = (RelativeLayout) view.findViewById(R.id.student_top);
		student_top.setOnClickListener(this);

		// BOTH enables pull-down to reload from the start and pull-up to load more.
		findFriendList.setMode(PullToRefreshBase.Mode.BOTH);
		findFriendList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				switch (fragmentType) {
				case 0:
					// Pulling down resets the page to 1 so the reply replaces the list, where
					// pull-up sends the current pageNo and the reply is appended.
					pageNo = 1;
					getWhoAddList(pageNo + "");
					break;
				case 1:// Who Support Me
					pageNo = 1;
					getSupportMeList(pageNo + "");
					break;
				case 2:
					minDistance = "0";
					maxDistance = "10000";
					getNearbyFriendList(longitude, latitude, minDistance, maxDistance, filterFriend + "");
					break;
				case 3:
					pageNo = 1;
					getMyFriendsList(pageNo + "");
					break;
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				switch (fragmentType) {
				case 0:
					// pageNo already points past the last loaded page, so no increment happens
					// here; if the last reply was empty it was not advanced and the same page is
					// requested again.
					getWhoAddList(pageNo + "");
					break;
				case 1:// Who Support Me
					getSupportMeList(pageNo + "");
					break;
				case 2:
					// load the next page starting from the distance of the last loaded item
					if (findFriendListAdapter != null) {
						ArrayList<WhoAddItem> friendList = findFriendListAdapter.getFriendList();
						if (friendList != null && friendList.size() != 0) {
							int size = friendList.size();
							// For example, if the last loaded item has distance "350", the next
							// request covers 350 to 10000 and onSuccess appends it because
							// minDistance is no longer "0".
							minDistance = friendList.get(size - 1).distance;
							if (!StringUtils.isEmpty(maxDistance)) {
								getNearbyFriendList(longitude, latitude, minDistance, maxDistance, filterFriend + "");
							}
						}
					} else {
						// With no adapter there is nothing to extend, so the refresh spinner is
						// stopped here because no request will complete it.
						findFriendList.onRefreshComplete();
					}
					break;
				case 3:
					getMyFriendsList(pageNo + "");
				}
			}
		});
		filter.setOnCheckedChangeListener(this);
	}

	public void setFragmentType(int type) {
		fragmentType = type;
	}

	private void getNearbyFriendList(String longtitude, String latitude, String minDistance, String maxDistance, String is_self) {
		// The API object is created once and reused by every request helper, so the second
		// constructor argument is set by whichever helper runs first.
		if (rankListAPI == null) {
			rankListAPI = new RankListAPI(getActivity(), 0);
			rankListAPI.setAPIListener(this);
		}
		// Asks for pages of ten nearby users; the reply comes back as a WhoAddModel in onSuccess.
		rankListAPI.getNearbyFriendList(longtitude, latitude, minDistance, maxDistance, "10", "" + is_self);
	}

	private void getNearbyFriendAmount(String longtitude, String latitude, String minDistance, String maxDistance, String is_self) {
		if (rankListAPI == null) {
			rankListAPI = new RankListAPI(getActivity(), 0);
			rankListAPI.setAPIListener(this);
		}
		rankListAPI.getNearbyFriendAmount(longtitude, latitude, minDistance, maxDistance, "" + is_self);
	}

	// 获取通讯录好友
	private void getMyFriendsList(String pageNo) {
		if (rankListAPI == null) {
			// Unlike the other helpers this one passes 3 to the constructor, but that only takes
			// effect if no API object exists yet.
			rankListAPI = new RankListAPI(getActivity(), 3);
			rankListAPI.setAPIListener(this);
		}
		rankListAPI.getAddressListRank(pageNo);
	}

	private void getWhoAddList(String pageNo) {
		if (rankListAPI == null) {
			rankListAPI = new RankListAPI(getActivity(), 0);
			rankListAPI.setAPIListener(this);
		}
		// Requests pages of ten; the reply is a WhoAddModel handled by the types 0 and 1 branch of
		// onSuccess.
		rankListAPI.getWhoAddList(pageNo, "10");
	}

	private void getWhoAddAmount() {
		if (rankListAPI == null) {
			rankListAPI = new RankListAPI(getActivity(), 0);
			rankListAPI.setAPIListener(this);
		}
		// The reply is a WhoAddAmountModel, whose count decides whether the header is shown.
		rankListAPI.getWhoAddAmount();
	}

	private void getSupportMeList(String pageNo) {
		if (rankListAPI == null) {
			rankListAPI = new RankListAPI(getActivity(), 0);
			rankListAPI.setAPIListener(this);
		}
		// Returns a WhoAddModel as well, so onSuccess handles it the same way as the who-added
		// list.
		rankListAPI.getSupportMeList(pageNo, "10");
	}

	private void getSupportMeAmount() {
		if (rankListAPI == null) {
			rankListAPI = new RankListAPI(getActivity(), 0);
			rankListAPI.setAPIListener(this);
		}
		rankListAPI.getSupportMeAmount();
	}

	private void judgeRelation(String[] userIds) {
		if (rankListAPI == null) {
			rankListAPI = new RankListAPI(getActivity(), 0);
			rankListAPI.setAPIListener(this);
		}
		rankListAPI.judgeRelation(userIds);
	}

	@Override
	protected void doAfterCreate() {
		// Loads only while the page is visible; a page created while hidden waits for
		// setUserVisibleHint to call this method.
		if (isVisible) {
			isFirst = false;
			pageNo = 1;
			switch (fragmentType) {
			case 0:// Who Add Me
				student_top.setVisibility(View.GONE);
				top_layout.setVisibility(View.VISIBLE);

				// The count and list requests go out together; the adapter is created afterwards
				// on this thread, so it already exists when onSuccess handles the replies.
				getWhoAddAmount();
				getWhoAddList(pageNo + "");

				int who_add_tip_type = EmptyUtil.SECTION_FRIEND_WHO_ADD;

				findFriendListAdapter = new FindFriendListAdapter(getActivity(), fragmentType);
				break;
			case 1:// Who Support Me
				student_top.setVisibility(View.GONE);
				top_layout.setVisibility(View.VISIBLE);

				getSupportMeAmount();
				getSupportMeList("" + pageNo);

				int support_me_tip_type = EmptyUtil.SECTION_FRIEND_WHO_SUPPORT;

				findFriendListAdapter = new FindFriendListAdapter(getActivity(), fragmentType);
				break;
			case 2:// Nearby Friend
				student_top.setVisibility(View.GONE);
				top_layout.setVisibility(View.VISIBLE);

				// Without a known location, longitude and latitude keep their previous values,
				// which start as empty strings.
				if (EDUApplication.getInstance().getLocation() != null) {
					longitude = EDUApplication.getInstance().getLocation().getLongitude() + "";
					latitude = EDUApplication.getInstance().getLocation().getLatitude() + "";
				}

				// The nearby list has no adapter yet; onSuccess creates one when the first
				// non-empty page arrives.
				getNearbyFriendList(longitude, latitude, minDistance, maxDistance, filterFriend + "");
				getNearbyFriendAmount(longitude, latitude, minDistance, maxDistance, filterFriend + "");

				int type = EmptyUtil.SECTION_FRIEND_NEARBY_FRIEND;
				break;
			case 3:// My All Friends
				student_top.setVisibility(View.GONE);
				top_layout.setVisibility(View.GONE);
				pageNo = 1;
				getMyFriendsList(pageNo + "");
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Clearing findFriendList makes onSuccess and onFailed ignore replies that arrive after
		// the fragment is destroyed.
		view = null;
		findFriendList = null;
		nearby_friend_top = null;
		personalBusinessCard = null;
		mEmptyUtil = null;
		student_top = null;
	}

	@Override
	public void onResumeView() {

	}

	/**
	 * Always replaces the shared API object with a fresh one and routes the SupportDetailV2 reply
	 * to onSuccess, which opens the support dialog.
	 */
	public void getSupportDetailV2(String user_id) {
		rankListAPI = new RankListAPI(getActivity(), 0);
		rankListAPI.setAPIListener(this);
		rankListAPI.getSupportDetailV2(user_id);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String is_friend = "";
		String user_id_other = "";
		switch (fragmentType) {
		case 0:// Who Add Me
		case 1:// Who Support Me
		case 2:// Nearby Friend
			// Position 0 is skipped, and list index is position minus one, so tapping position 3
			// reads item 2.
			if (position < 1) {
				return;
			}
			if (null != findFriendListAdapter && null != findFriendListAdapter.getFriendList() && findFriendListAdapter.getFriendList().size() != 0 && findFriendListAdapter.getFriendList().get(position - 1).user_info != null) {
				is_friend = findFriendListAdapter.getFriendList().get(position - 1).user_info.is_friend;
				user_id_other = findFriendListAdapter.getFriendList().get(position - 1).user_info.user_id;
			}

			break;
		case 3:// My All Friends
			// Positions beyond the friend count, such as 11 with 10 friends, are ignored.
			if (position < 1 || position > findFriendListAdapter.getLearnCircleFriendList().size()) {
				return;
			}
			if (null != findFriendListAdapter && null != findFriendListAdapter.getLearnCircleFriendList() && findFriendListAdapter.getLearnCircleFriendList().size() != 0) {
				is_friend = findFriendListAdapter.getLearnCircleFriendList().get(position - 1).is_friend;
				user_id_other = findFriendListAdapter.getLearnCircleFriendList().get(position - 1).user_id;
			}

			break;
		}

		// A user marked friend opens the detail screen; "false" or an empty flag opens the
		// business card, and any other flag value does nothing.
		if (!StringUtils.isEmpty(user_id_other)) {
			if (!StringUtils.isEmpty(is_friend)) {
				if ("true".equals(is_friend)) {
					FriendDetailNewActivity.jumpToFriendDetailNewActivity(getActivity(), user_id_other, null, 0);
				} else if ("false".equals(is_friend)) {
					if (personalBusinessCard == null) {
						personalBusinessCard = new PersonalBusinessCard(getActivity(), 1);
					}
					personalBusinessCard.getSupportDetailV2(user_id_other);
				}
			} else {
				if (personalBusinessCard == null) {
					personalBusinessCard = new PersonalBusinessCard(getActivity(), 1);
				}
				personalBusinessCard.getSupportDetailV2(user_id_other);
			}
		}
	}

	/**
	 * Builds the dialog from the supportDetail just stored by onSuccess, with this fragment as its
	 * listener.
	 */
	private void displaySupportDialog() {
		supportDialog = new SupportDialog(getActivity(), null, supportDetail);
		supportDialog.setCanceledOnTouchOutside(true);
		supportDialog.setListener(this);
		supportDialog.show();
	}

	private String tempString;

	/**
	 * true hides the whole header when a count is zero or a first page is empty; false shows it
	 * and picks the header child that suits fragmentType.
	 */
	private void hideTopOrNot(boolean showOrNot) {
		if (showOrNot) {
			find_friend_top.setVisibility(View.GONE);
		} else {
			find_friend_top.setVisibility(View.VISIBLE);
			switch (fragmentType) {
			case 0:
			case 1:
				top_layout.setVisibility(View.VISIBLE);
				student_top.setVisibility(View.GONE);
				nearby_friend_top.setVisibility(View.GONE);
				break;
			case 2:
				top_layout.setVisibility(View.GONE);
				student_top.setVisibility(View.GONE);
				nearby_friend_top.setVisibility(View.VISIBLE);
				break;
			case 3:
				top_layout.setVisibility(View.GONE);
				student_top.setVisibility(View.VISIBLE);
				nearby_friend_top.setVisibility(View.GONE);
				break;
			}
		}
	}

	@Override
	public void onSuccess(Object obj) {
		// Null only after onDestroy, so late replies are dropped without touching views.
		if (findFriendList == null) {
			return;
		}
		// Runs before the type checks so the refresh spinner stops for every reply, even ones
		// ignored below.
		findFriendList.onRefreshComplete();

		if (obj instanceof WhoAddModel) {
			WhoAddModel whoAddModel = (WhoAddModel) obj;
			if (null == whoAddModel || whoAddModel.result == null) {
				return;
			}

			switch (fragmentType) {
			case 0:
			case 1:
				// pageNo is still 1 only when this reply is for the first page, because it
				// advances just after a non-empty reply.
				if (1 == pageNo) {
					if (whoAddModel.result.size() == 0) {
						if (findFriendListAdapter != null) {
							hideTopOrNot(true);
							// An empty first page, for example after a reload, clears the header
							// and shows the empty view.
							findFriendListAdapter.deleteLast();
							findFriendListAdapter.notifyDataSetChanged();

							mEmptyUtil.setEmptyView(2, fragmentType);
						}
					} else {
						if (findFriendListAdapter != null) {
							findFriendListAdapter.setFriendList(whoAddModel.result);
							findFriendList.setAdapter(findFriendListAdapter);
							findFriendListAdapter.notifyDataSetChanged();
							if (whoAddModel.result.size() != 0) {
								pageNo += 1;
							}
						}
					}

				} else {
					// Later pages append; with ten per page, receiving page 2 moves pageNo from 2
					// to 3.
					findFriendListAdapter.addFriendList(whoAddModel.result);
					findFriendListAdapter.notifyDataSetChanged();
					if (whoAddModel.result.size() != 0) {
						pageNo += 1;
					}
				}
				break;
			case 2:// Nearby Friend
				// A "0" lower bound marks a first nearby page, so a new adapter replaces the old
				// list instead of extending it.
				if ("0".equals(minDistance)) {
					if (whoAddModel.result.size() == 0) {
						// 暂无数据
						mEmptyUtil.setEmptyView(2, fragmentType);
					} else {
						findFriendListAdapter = new FindFriendListAdapter(getActivity(), fragmentType);
						findFriendListAdapter.setFriendList(whoAddModel.result);
						findFriendList.setAdapter(findFriendListAdapter);
					}
				} else {
					findFriendListAdapter.addFriendList(whoAddModel.result);
					findFriendListAdapter.notifyDataSetChanged();
				}
				break;
			}
		} else if (obj instanceof RankList) {
			RankList rankList = (RankList) obj;
			// All-friends replies page like types 0 and 1 but fill the adapter's separate friend
			// list used by onItemClick type 3.
			if (1 == pageNo) {
				if (rankList.result.size() == 0) {
					mEmptyUtil.setEmptyView(2, fragmentType);
				} else {
					findFriendListAdapter = new FindFriendListAdapter(getActivity(), fragmentType);
					findFriendListAdapter.setLearnCircleFriendList(rankList.result);
					findFriendList.setAdapter(findFriendListAdapter);
					if (rankList.result.size() != 0) {
						pageNo += 1;
					}
				}
			} else {
				findFriendListAdapter.addLearnCircleFriendList(rankList.result);
				findFriendListAdapter.notifyDataSetChanged();
				if (rankList.result.size() != 0) {
					pageNo += 1;
				}
			}
			// The count falls back to 0 when no adapter has been created, for example when the
			// first page is empty.
			friendNum = findFriendListAdapter == null ? 0 : findFriendListAdapter.getCount();
			LearnCircleDynamicFragment.setFriendNum(friendNum);
		} else if (obj instanceof WhoAddAmountModel) {
			WhoAddAmountModel whoAddAmountModel = (WhoAddAmountModel) obj;
			// A count of "0" hides the header; otherwise the count is put into an HTML string
			// resource and rendered in the header text.
			if ("0".equals(whoAddAmountModel.result.count)) {
				hideTopOrNot(true);
			} else {
				hideTopOrNot(false);
				tempString = getString(R.string.who_add_amount, String.valueOf(whoAddAmountModel.result.count));
				top_text.setText(Html.fromHtml(tempString));
			}
		} else if (obj instanceof JudegRelationModel) {
			// relation results are not used here
		} else if (obj instanceof SupportDetailV2) {
			supportDetail = (SupportDetailV2) obj;
			displaySupportDialog();
		} else if (obj instanceof SupportMeAmountModel) {
			SupportMeAmountModel supportMeAmountModel = (SupportMeAmountModel) obj;
			if ("0".equals(supportMeAmountModel.result.count)) {
				hideTopOrNot(true);
			} else {
				hideTopOrNot(false);
				tempString = getString(R.string.support_me_amount, String.valueOf(supportMeAmountModel.result.count));
				top_text.setText(Html.fromHtml(tempString));
			}
		} else if (obj instanceof NearbyFriendAmountModel) {
			NearbyFriendAmountModel nearbyFriendAmountModel = (NearbyFriendAmountModel) obj;
			// The nearby count fills its own header text view, which hideTopOrNot(false) shows for
			// type 2.
			if ("0".equals(nearbyFriendAmountModel.result.count)) {
				hideTopOrNot(true);
			} else {
				hideTopOrNot(false);
				tempString = getString(R.string.nearby_friend_amount, String.valueOf(nearbyFriendAmountModel.result.count));
				nearby_student_count.setText(Html.fromHtml(tempString));
			}
		}
	}

	@Override
	public void onFailed(Object obj) {
		if (findFriendList == null) {
			return;
		}
		findFriendList.onRefreshComplete();
		// A failure shows the error empty view and hides the count header whatever the page type.
		mEmptyUtil.setEmptyView(1, 0);
		top_layout.setVisibility(View.GONE);
	}

	@Override
	public void onSupport(String user_id_other) {

	}

	@Override
	public void onAddFriend(String user_id_other) {

	}

	@Override
	public void onCheckRankList() {

	}

	@Override
	public void onClick(View v) {
		FindFriendActivity.jumpToFindFriendActivity(getActivity());
	}

	/**
	 * A pager calls this with false before the page is shown and true when it is selected; true
	 * triggers the first load only while isFirst is still set.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			isVisible = true;
			if (isFirst) {
				doAfterCreate();
			}
		} else {
			isVisible = false;
		}
	}

}
