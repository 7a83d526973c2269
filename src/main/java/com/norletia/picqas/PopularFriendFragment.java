/*
 * Shows a ranked friend list and lets the user support or befriend a listed user. Creating the
 * view shows a loading placeholder, then doAfterCreate requests the rank list through a lazily
 * built RankListAPI that reports replies to onSuccess or onFailed, and onSuccess dispatches on the
 * reply's type. Tapping a row records choosePosition and chooseUserId, then either opens a friend
 * detail screen or looks the user up through a business card. SupportDialog callbacks send support
 * or friend requests; their replies update the dialog and raise the chosen row's support count.
 */
package com.norletia.picqas;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norletia.picqas.activity.FriendDetailNewActivity;
import com.norletia.picqas.adapter.PopularFriendAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.RankListAPI;
import com.norletia.picqas.model.RankList;
import com.norletia.picqas.model.RankListItem;
import com.norletia.picqas.model.ReceiveFriendRequestModel;
import com.norletia.picqas.model.SendAddFriendModel;
import com.norletia.picqas.model.SupportAction;
import com.norletia.picqas.model.SupportDetailV2;
import com.norletia.picqas.util.DateFormat;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.EmptyUtil;
import com.norletia.picqas.util.PersonalBusinessCard;
import com.norletia.picqas.util.StringUtils;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.FrameFragment;
import com.norletia.picqas.widget.SupportDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class PopularFriendFragment extends FrameFragment implements
        AdapterView.OnItemClickListener, BaseApi.APIListener, SupportDialog.DialogListener {

    private PullToRefreshListView popular_friend_list;

    private PopularFriendAdapter popularFriendAdapter;
    private RankList rankList = null;
    private TextView popular_rank_update;
    private Activity activity;
    private EmptyUtil<PullToRefreshListView> mEmptyUtil;
    private RankListAPI rankListAPI;

    /**
     * Row position from the last tap; the SupportAction branch of onSuccess uses it to pick the
     * item whose count to raise.
     */
    private int choosePosition;
    /**
     * Empty until a row is tapped; while empty, a RankList reply builds a new adapter and update
     * label, otherwise it only swaps the adapter's data.
     */
    private String chooseUserId;
    /**
     * Set from a SupportDetailV2 reply; onAddFriend reads its request flags and onCheckRankList
     * checks it before dismissing.
     */
    private SupportDetailV2 supportDetail;
    private PersonalBusinessCard personalBusinessCard;
    private SupportDialog supportDialog;

    @Override
    protected View getFragmentResource(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.popular_friend_fragment, null);
        popular_friend_list = (PullToRefreshListView) view
                .findViewById(R.id.popular_friend_fragment);
        popular_rank_update = (TextView) view
                .findViewById(R.id.popular_rank_update);

        mEmptyUtil = new EmptyUtil<PullToRefreshListView>(
                popular_friend_list, getActivity(),
                EmptyUtil.SECTION_STUDY_LIST);
        // Shows the loading placeholder until a reply arrives; onFailed replaces it.
        mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_LOADING);

        popular_friend_list.setOnItemClickListener(this);
        // Pull gestures are off, so the list is fetched through explicit calls rather than by
        // pulling.
        popular_friend_list.setMode(PullToRefreshBase.Mode.DISABLED);
        // Cached so onSuccess can build the adapter with it.
        activity = getActivity();
        return view;
    }

    /**
     * Every request method lazily builds the one shared RankListAPI with this fragment as
     * listener, so all their replies arrive in onSuccess or onFailed.
     */
    public void getPopularFriendRank(String group) {
        if (rankListAPI == null) {
            rankListAPI = new RankListAPI(getActivity(), 2);
            rankListAPI.setAPIListener(this);

        }
        rankListAPI.getAddressListRank(group);
    }

    public void getSupportDetailV2(String user_id) {
        if (rankListAPI == null) {
            rankListAPI = new RankListAPI(getActivity(), 0);
            rankListAPI.setAPIListener(this);

        }
        rankListAPI.getSupportDetailV2(user_id);
    }

    public void doSupportAction(String user_id) {
        if (rankListAPI == null) {
            rankListAPI = new RankListAPI(getActivity(), 0);
            rankListAPI.setAPIListener(this);

        }
        rankListAPI.doSupportAction(user_id);
    }

    public void sendAddFriendRequest(String user_id) {
        if (rankListAPI == null) {
            rankListAPI = new RankListAPI(getActivity(), 0);
            rankListAPI.setAPIListener(this);

        }
        rankListAPI.sendAddFriendRequest(user_id);
    }

    public void receiveFriendRequest(String user_id){
        if (rankListAPI == null) {
            rankListAPI = new RankListAPI(getActivity(), 0);
            rankListAPI.setAPIListener(this);

        }
        rankListAPI.receiveFriendRequest(user_id);
    }

    @Override
    protected void doAfterCreate() {
        // No row has been chosen yet at this point, so the reply takes the adapter-building branch
        // of onSuccess.
        getPopularFriendRank("");
    }

    @Override
    public void onResumeView() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onSuccess(Object obj) {
        if (obj instanceof RankList) {
            rankList = (RankList) obj;
            if (StringUtils.isEmpty(chooseUserId)) {
                popularFriendAdapter = new PopularFriendAdapter(activity,
                        rankList.result);
                popular_friend_list.setAdapter(popularFriendAdapter);
                // A missing timestamp passes 0 to the formatter; a non-numeric one makes
                // Long.parseLong throw.
                long updateTime = 0;
                if (!StringUtils.isEmpty(rankList.updateTime)) {
                    updateTime = Long.parseLong(rankList.updateTime);
                }

                popular_rank_update.setVisibility(View.VISIBLE);
                String update = "榜单更新于"
                        + DateFormat.getRankListDateFormat(updateTime) + "点";
                popular_rank_update.setText(update);
            } else {
                // Later rank replies keep the existing adapter and only replace its data.
                if (popularFriendAdapter != null) {
                    popularFriendAdapter.setRankList(rankList.result);
                    popularFriendAdapter.notifyDataSetChanged();
                }
            }

        } else if (obj instanceof SupportDetailV2) {
            supportDetail = (SupportDetailV2) obj;
            displaySupportDialog();
        } else if (obj instanceof SupportAction) {
            // Marks the open dialog's heart state, then raises the chosen row's count locally
            // instead of fetching the list again.
            supportDialog.setHeartState();
            
            if (popularFriendAdapter != null) {
                ArrayList<RankListItem> rankList = popularFriendAdapter
                        .getRankList();
                if (rankList != null && rankList.size() != 0) {
                    // Same row mapping as onItemClick: positions 1 and 2 both point to item 0,
                    // position 5 to item 3. The count passes through int, so "12" becomes 13 and
                    // then "13"; a non-numeric count makes parseInt throw.
                    if (1 == choosePosition) {
                        String support_count = rankList.get(choosePosition - 1).supports_count;
                        int count = Integer.parseInt(support_count);
                        rankList.get(choosePosition - 1).supports_count = count
                                + 1 + "";
                    } else if (choosePosition >= 2) {
                        String support_count = rankList.get(choosePosition - 2).supports_count;
                        int count = Integer.parseInt(support_count);
                        rankList.get(choosePosition - 2).supports_count = count
                                + 1 + "";
                    }

                    popularFriendAdapter.notifyDataSetChanged();
                }
            }

        } else if (obj instanceof SendAddFriendModel) {
        	Debug.e("", "");
            // Moves the dialog to its requested state once the friend request has been sent.
            supportDialog.setToRequestState();
            
            
        } else if (obj instanceof ReceiveFriendRequestModel) {
        	
        } 
    }

    public RankList getRankList() {
        return rankList;
    }

    @Override
    public void onFailed(Object result) {

        mEmptyUtil.setEmptyView(1);
    }

    private void displaySupportDialog() {

        // A new dialog is built for each detail reply, with this fragment as listener so its
        // callbacks reach onSupport, onCheckRankList and onAddFriend; the field keeps it for later
        // replies to update.
        supportDialog = new SupportDialog(getActivity(), null, supportDetail);
        supportDialog.setCanceledOnTouchOutside(true);
        supportDialog.setListener(this);
        supportDialog.show();
        

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position,
            long id) {
        if (rankList != null) {
            if (rankList.result != null && rankList.result.size() != 0) {
                // Position 0 is ignored, and Utils.isFastDoubleClick filters rapid repeat taps.
                if (position >= 1 && !Utils.isFastDoubleClick()) {

                    String is_friend;
                    // Saved for the support-count update in onSuccess.
                    choosePosition = position;
                    if (1 == position) {
                        chooseUserId = rankList.result.get(position - 1).user_id;
                        is_friend = rankList.result.get(position - 1).is_friend;
                    } else {
                        chooseUserId = rankList.result.get(position - 2).user_id;
                        is_friend = rankList.result.get(position - 2).is_friend;
                    }

                    // is_friend is a string, so only the exact text "true" counts as a friend.
                    if ("true".equals(is_friend)) {

                        FriendDetailNewActivity.jumpToFriendDetailNewActivity(
                                getActivity(), chooseUserId, null,
                                0);

                    } else {

                        // Non-friends are looked up through a new PersonalBusinessCard with the
                        // chosen id.
                        personalBusinessCard = new PersonalBusinessCard(
                                getActivity(),
                                0);
                        personalBusinessCard.getSupportDetailV2(chooseUserId);
                    }

                }
            }

        }

    }

    @Override
    public void onSupport(String user_id) {
        // The reply comes back to onSuccess as a SupportAction.
        doSupportAction(user_id);

    }

    @Override
    public void onCheckRankList() {
        // Dismisses the dialog only once a support detail has loaded.
        if (supportDetail != null)
            supportDialog.dismiss();

    }

    @Override
    public void onAddFriend(String user_id) {
        // Both flags are strings; if from_quest is neither "true" nor "false", or to_quest is
        // "true", neither request is made.
        String from_quest = supportDetail.result.from_request.has_quest;
        String to_quest = supportDetail.result.to_request.has_quest;
        if ("true".equals(from_quest)) {
            // the other user already sent a request: accept it
            this.receiveFriendRequest(user_id);

        } else if ("false".equals(from_quest) && !"true".equals(to_quest)) {
            // no request either way yet: send one
        	this.sendAddFriendRequest(user_id);
        	 

        } 

    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking: onPageStart here pairs with onPageEnd in onPause under the same
        // class-name key.
        MobclickAgent.onPageStart(PopularFriendFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(PopularFriendFragment.class.getName());
    }

}
