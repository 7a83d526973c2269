/*
 * Drives a user's card dialog: getSupportDetailV2 shows a SupportDialog at once, then asks
 * RankListAPI for that user's details. Results come back through onSuccess, which picks its action
 * by the result's type: fill in the details, update the heart state, or finish a friend request.
 * The dialog calls back through the DialogListener methods. Those send support or friend requests
 * on the same lazily created RankListAPI, whose listener is this object.
 */
package com.norletia.picqas.util;

import android.content.Context;

import com.norletia.picqas.RankListActivity;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.RankListAPI;
import com.norletia.picqas.model.ReceiveFriendRequestModel;
import com.norletia.picqas.model.SendAddFriendModel;
import com.norletia.picqas.model.SupportAction;
import com.norletia.picqas.model.SupportDetailV2;
import com.norletia.picqas.widget.PubllishDynamicDialog;
import com.norletia.picqas.widget.SupportDialog;

public class PersonalBusinessCard implements BaseApi.APIListener,SupportDialog.DialogListener{
    IPersonalBusiness onAddSuccessListener;
	 private SupportDetailV2 supportDetail;
	 private Context mContext;
	 private RankListAPI rankListAPI;
	 private SupportDialog supportDialog;
	 private String userId;
	private String studentId;
	/**
	 * Passed to every dialog created here and checked in onCheckRankList.
	 */
	private int from;

	/**取消 名片*/
	public void dismissSupportDialog() {
		if(supportDialog!=null){
			supportDialog.dismiss();
		}
	}

	/**1 表示来源排行榜 */
	 public PersonalBusinessCard(Context mContext ,int from) {
		 this.mContext = mContext;
		 this. from = from;
	 }

	 public void getSupportDetailV2(String userId) {
		 this.userId = userId;
		 initSupportDialog();
		 // Created only once and shared with doSupportAction, sendAddFriendRequest and
		 // receiveFriendRequest, so the listener is set just once.
		 if(rankListAPI == null) {
			 rankListAPI = new RankListAPI(mContext, 0);
			 rankListAPI.setAPIListener(this);
		 }
		 rankListAPI.getSupportDetailV2(userId);
	 }
	 private void displaySupportDialog() {
		 supportDialog = new SupportDialog(mContext, null ,supportDetail ,PersonalBusinessCard.this);

		 supportDialog.setCanceledOnTouchOutside(true);
		 supportDialog.setListener(this);
		 supportDialog.setFrom(from);
		 supportDialog.show();
	 }
	/**     加载的时候 先加载实体 */
	 private void initSupportDialog() {
		 // The dialog is reused across calls. It is shown and reset before the details arrive, so
		 // the user sees it while the request is in flight.
		 if(supportDialog==null){
			 supportDialog = new SupportDialog(mContext, null ,null ,PersonalBusinessCard.this);
			 supportDialog.setCanceledOnTouchOutside(true);
			 supportDialog.setListener(this);
			 supportDialog.setFrom(from);

		 }
		 supportDialog.show();

		 supportDialog.init();
		supportDialog.setUserId(userId);
	 }
	 @Override
	 public void onSuccess(Object obj) {
		 if(obj instanceof  SupportDetailV2){
			 supportDetail = (SupportDetailV2)obj;
			 // studentId is kept for the friend-request callbacks that follow.
			 studentId = supportDetail.result.user_info.user_id;
			 supportDialog.displayPersonalDetail(supportDetail);
		 }else if(obj instanceof  SupportAction){
			 supportDialog.setHeartState();
		 }else if(obj instanceof ReceiveFriendRequestModel){
			 // Accepting a request shows a confirmation dialog and then closes the card.
			 new PubllishDynamicDialog(mContext, 54, studentId, "加好友成功", "保存到“学习圈-好友”", new PubllishDynamicDialog.PubllishDynamicDialogListener() {
				 @Override
				 public void confirm() {
				 }
			 }).show();
				 dismissSupportDialog();

		 }else if(obj instanceof  SendAddFriendModel){

				// Sending a request notifies the optional listener with the stored studentId, then
				// switches the dialog to its requested state.
				if(onAddSuccessListener != null){
					onAddSuccessListener.onAddSuccess(studentId);
				}
			 supportDialog.setToRequestState();
		 }
	 }

	 @Override
	 public void onFailed(Object obj) {
		if(supportDialog!=null){
			// Only String failures are reported to the dialog; other failure objects are ignored.
			if(obj instanceof String){
				supportDialog.netError();
			}
		}
	 }

	 public void doSupportAction(String actionId) {
		 if(rankListAPI == null) {
			 rankListAPI = new RankListAPI(mContext, 0);
			 rankListAPI.setAPIListener(this);
		 }
		 rankListAPI.doSupportAction(actionId);
	 }
	@Override
	public void onSupport(String actionId) {
		doSupportAction(actionId);
	}

	public void sendAddFriendRequest(String studentId) {
		if(rankListAPI == null) {
			rankListAPI = new RankListAPI(mContext, 0);
			rankListAPI.setAPIListener(this);
		}
		rankListAPI.sendAddFriendRequest(studentId);
	}

	public void receiveFriendRequest(String studentId) {
		if(rankListAPI == null) {
			rankListAPI = new RankListAPI(mContext, 0);
			rankListAPI.setAPIListener(this);
		}
		rankListAPI.receiveFriendRequest(studentId);
	}

	@Override
	public void onAddFriend(String studentId) {
		// 加好友 1.  别人向我发送加好友请求
		// 2. 对方不是我的好友，并且我没有向对方的请求
        String has_quest = supportDetail.result.from_request.has_quest;//别人向我发送好友请求状态
        String has_quest1 = supportDetail.result.to_request.has_quest;//我向别人发送请求
        if("true".equals(has_quest)){
		    receiveFriendRequest(studentId);
        }else if("false".equals(has_quest) &&!"true".equals(has_quest1)) {
            sendAddFriendRequest(studentId);
        }
	}

	@Override
	public void onCheckRankList() {

		// When opened from the ranking list, this opens the ranking page. Otherwise it only closes
		// the card, and only once the details have loaded.
		if (1 ==from){
			RankListActivity.jumpToRankListActivity(mContext);
		} else {
			if(this.supportDetail != null){

				supportDialog.dismiss();
			}
		}
	}

	public  interface  IPersonalBusiness{
		void  onAddSuccess(String user_id);
	}

	public  void setOnAddSuccessListener(PersonalBusinessCard.IPersonalBusiness onAddSuccessListener){
		this.onAddSuccessListener = onAddSuccessListener;
	}
 }
