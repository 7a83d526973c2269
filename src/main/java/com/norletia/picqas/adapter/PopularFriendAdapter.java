/*
 * Feeds a ranking list view in which row 0 is a header showing the first-ranked user's photo and
 * each later row shows one rank entry, shifted down by one. Tapping the header photo either opens
 * that user's friend detail screen or asks a PersonalBusinessCard to load their support details.
 * Requests sent through RankListAPI report back to onSuccess, which acts on the result type: a
 * SupportDetailV2 opens a SupportDialog, a SupportAction raises the first entry's support count,
 * and a SendAddFriendModel moves the dialog to its requested state. The dialog calls back into
 * onSupport, onAddFriend and onCheckRankList, so supportDetail and supportDialog must be set by a
 * finished detail request before those callbacks or the later results arrive.
 */
package com.norletia.picqas.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.activity.FriendDetailNewActivity;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.RankListAPI;
import com.norletia.picqas.model.RankListItem;
import com.norletia.picqas.model.ReceiveFriendRequestModel;
import com.norletia.picqas.model.SendAddFriendModel;
import com.norletia.picqas.model.SupportAction;
import com.norletia.picqas.model.SupportDetailV2;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.DisplayImageOptionsUtil;
import com.norletia.picqas.util.PersonalBusinessCard;
import com.norletia.picqas.widget.SupportDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PopularFriendAdapter extends BaseAdapter implements View.OnClickListener, BaseApi.APIListener, SupportDialog.DialogListener {

	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<RankListItem> rankList;
	/**
	 * getSupportDetailV2 and doSupportAction replace this with a new instance on each call, while
	 * the two friend-request methods reuse it and create one only when it is still null.
	 */
	private RankListAPI rankListAPI;
	/**
	 * Set by the last SupportDetailV2 result; onAddFriend reads its request flags.
	 */
	private SupportDetailV2 supportDetail;
	/**
	 * Built anew for each detail result; later results and callbacks act on the most recent
	 * dialog.
	 */
	private SupportDialog supportDialog;
	private PersonalBusinessCard personalBusinessCard;
	
	public PopularFriendAdapter(Context mContext, ArrayList<RankListItem> rankList) {
		super();
		
		this.mContext = mContext;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.rankList = rankList;
	}
	public ArrayList<RankListItem> getRankList() {
		return rankList;
	}
	public void setRankList(ArrayList<RankListItem> rankList) {
		this.rankList = rankList;
	}
	/**
	 * Adds one row for the header, so 5 entries give 6 rows and a null list gives only the header
	 * row.
	 */
	@Override
	public int getCount() {
		int count = 0;
		if(rankList != null){
			count = rankList.size();
		}
		return count+1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}
	
	public class ViewHolder{
		
		private TextView rank;
		private ImageView friend_photo;
		private ImageView friend_hat;
		private TextView friend_name;
		private TextView friend_count;
		private TextView praise_count;
		private ImageView champion_photo;
		private ImageView is_friend;
		private RelativeLayout popular_friend_body;
		private RelativeLayout rank_list_top;
	}
	
	/**
	 * Every row inflates both the header and body layouts, and bindView picks which one is
	 * visible, so one recycled view can serve either kind of row. Only the header photo gets this
	 * adapter as its click listener.
	 */
	public View newView(ViewGroup parent){
		View view = inflater.inflate(R.layout.popular_friend_item, null);
		ViewHolder holder = new ViewHolder();
		view.setTag(holder);
		holder.rank_list_top = (RelativeLayout) view.findViewById(R.id.rank_list_top);
		holder.popular_friend_body = (RelativeLayout) view.findViewById(R.id.popular_friend_body);
		holder.rank = (TextView) view.findViewById(R.id.rank);
		holder.friend_photo = (ImageView) view.findViewById(R.id.friend_photo);
		holder.friend_hat = (ImageView) view.findViewById(R.id.friend_hat);
		holder.friend_name = (TextView) view.findViewById(R.id.friend_name);
		holder.friend_count = (TextView) view.findViewById(R.id.friend_count);
		holder.praise_count = (TextView) view.findViewById(R.id.praise_count);
		holder.champion_photo = (ImageView) view.findViewById(R.id.champion_photo);
		holder.is_friend = (ImageView) view.findViewById(R.id.is_friend);
		holder.champion_photo.setOnClickListener(this);
		
		return view;
	}
	
	/**
	 * Here position is already an index into rankList, one less than the row. The text shown is
	 * that index plus one, so index 0 shows "1".
	 */
	private void displayBody(int position,View view){
		ViewHolder holder= (ViewHolder)view.getTag();
		String rankString = position+1+"";
		String profile_image_url = rankList.get(position).profile_image_url;
		String loginname = rankList.get(position).loginname;
		String friends_count = rankList.get(position).friends_count;
		String supports_count = rankList.get(position).supports_count;
		String is_friend = rankList.get(position).is_friend;
        String gender=rankList.get(position).gender;
		holder.rank.setText(rankString);
		holder.friend_name.setText(loginname);
		// Indices 0 to 2 (ranks 1 to 3) get Y3 and the rest get G3. Both branches are needed
		// because a recycled view may still carry the other color.
		if(position>=0&&position<3){
			holder.rank.setTextColor(mContext.getResources().getColor(R.color.Y3));
		}else{
			holder.rank.setTextColor(mContext.getResources().getColor(R.color.G3));
		}
		holder.friend_count.setText(friends_count);
		if(position>=0&&position<3){
			holder.friend_count.setTextColor(mContext.getResources().getColor(R.color.Y3));
		}else{
			holder.friend_count.setTextColor(mContext.getResources().getColor(R.color.G3));
		}
		holder.praise_count.setText(supports_count);
		if(position>=0&&position<3){
			holder.praise_count.setTextColor(mContext.getResources().getColor(R.color.Y3));
		}else{
			holder.praise_count.setTextColor(mContext.getResources().getColor(R.color.G3));
		}
		holder.popular_friend_body.setVisibility(View.VISIBLE);
		holder.rank_list_top.setVisibility(View.GONE);
        // The gender of the entry selects the image options used for the photo.
        DisplayImageOptions friendDisplayImageOptions = DisplayImageOptionsUtil.getFriendDisplayImageOptions(gender);
        ImageLoader.getInstance().displayImage(profile_image_url, holder.friend_photo, friendDisplayImageOptions, null);
	}
	/**
	 * Loads the first entry's photo only when the list has entries; the visibility switch below
	 * runs in every case.
	 */
	private void displayTop(View view){
		ViewHolder holder= (ViewHolder)view.getTag();
		if(rankList != null &&rankList.size()!=0){
			String profile_image_url = rankList.get(0).profile_image_url;
		    ImageLoader.getInstance().displayImage(profile_image_url, holder.champion_photo, DisplayImageOptionsUtil.getFriendDisplayImageOptions(rankList.get(0).gender), null);
		
		}
		holder.popular_friend_body.setVisibility(View.GONE);
		holder.rank_list_top.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Row 0 is the header, and row n shows rankList index n-1; for example, row 3 shows index 2
	 * with rank text "3".
	 */
	public void bindView(int position,View view){
		if(position==0){
			displayTop(view);
		}else{
			displayBody((position-1), view);
		}
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A null view is built by newView, which also sets the holder tag that bindView reads.
		if (view == null) {
			view = newView(parent);
		}
		bindView(position, view);
		return view;
	}

	/**
	 * The SupportDetailV2 result arrives in onSuccess and opens the support dialog.
	 */
	public void getSupportDetailV2(String desc_user_id) {
		
		rankListAPI = new RankListAPI(mContext, 0);
		rankListAPI.setAPIListener(this);
		rankListAPI.getSupportDetailV2(desc_user_id);
		
	}
	
	/**
	 * Only the header photo is wired to this listener, so a click always refers to rankList entry
	 * 0.
	 */
	@Override
	public void onClick(View v) {
		
		if(rankList != null &&rankList.size()!=0){
			if(rankList != null &&rankList.size()!=0){
				String is_friend = rankList.get(0).is_friend;
		        String user_id = rankList.get(0).user_id;
				// Only the exact string "true" opens the friend detail screen; null or any other
				// value takes the business card path.
				if("true".equals(is_friend)){
					
					FriendDetailNewActivity.jumpToFriendDetailNewActivity((Activity)mContext, user_id , null, 0);
				}else{
					
					personalBusinessCard = new PersonalBusinessCard(mContext, 0);
					personalBusinessCard.getSupportDetailV2(user_id);
				}
				
			}
		}

	}

	/**
	 * The SupportAction result arrives in onSuccess.
	 */
	public void doSupportAction(String desc_user_id){
		
		rankListAPI = new RankListAPI(mContext, 0);
		rankListAPI.setAPIListener(this);
		rankListAPI.doSupportAction(desc_user_id);
	}
	/**
	 * Called by SupportDialog when the user gives support.
	 */
	@Override
	public void onSupport(String desc_user_id) {
		
		doSupportAction(desc_user_id);
	}
	
	@Override
	public void onCheckRankList() {
		
        supportDialog.dismiss();
	}
	
	/**
	 * Built from the latest supportDetail. The dialog can be dismissed by touching outside it, and
	 * its button callbacks come back to this adapter.
	 */
	private void displaySupportDialog() {

		supportDialog = new SupportDialog(mContext, null, supportDetail);
		supportDialog.setCanceledOnTouchOutside(true);
		supportDialog.setListener(this);
		supportDialog.show();
	}

	@Override
	public void onSuccess(Object result){
		
		if(result instanceof SupportDetailV2){

			supportDetail = (SupportDetailV2)result;
			displaySupportDialog();
		}else if (result instanceof SupportAction) {
			
			// Raises the count of the first-ranked entry by one; for example, "12" becomes "13". A
			// value that is not numeric makes parseInt throw a NumberFormatException.
			supportDialog.setHeartState();
			if(rankList != null &&rankList.size()!=0){
				String supports_count = rankList.get(0).supports_count;
				rankList.get(0).supports_count = Integer.parseInt(supports_count) + 1 + "";
				notifyDataSetChanged();
			}
			
		} else if (result instanceof SendAddFriendModel) {

			Debug.e("", "");
			supportDialog.setToRequestState();
		} else if (result instanceof ReceiveFriendRequestModel) {
			
		}
		
	}

	/**
	 * No handling is done when a request fails.
	 */
	@Override
	public void onFailed(Object result) {

	}
	
	/**
	 * The existing API object is reused when present, since it already reports to this adapter.
	 */
	public void receiveFriendRequest(String from_user_id){
		if (rankListAPI == null) {
			rankListAPI = new RankListAPI(mContext, 0);
			rankListAPI.setAPIListener(this);
		}
		rankListAPI.receiveFriendRequest(from_user_id);	
	}
	public void sendAddFriendRequest(String desc_user_id){
		if (rankListAPI == null) {

			rankListAPI = new RankListAPI(mContext, 0);
			rankListAPI.setAPIListener(this);
		}
		rankListAPI.sendAddFriendRequest(desc_user_id);
	}
	
	/**
	 * A true from_request flag accepts the other user's pending request. A false one, while
	 * to_request is not "true", sends a new request. Any other mix, such as a request already
	 * sent, does nothing. supportDetail must already be loaded.
	 */
	@Override
	public void onAddFriend(String desc_user_id) {

		String has_quest = supportDetail.result.from_request.has_quest;
		String has_quest1 = supportDetail.result.to_request.has_quest;
		if ("true".equals(has_quest)) {
			
			receiveFriendRequest(desc_user_id);
		} else if ("false".equals(has_quest) && !("true".equals(has_quest1))) {
			
			sendAddFriendRequest(desc_user_id);
		}
		
	}
}
