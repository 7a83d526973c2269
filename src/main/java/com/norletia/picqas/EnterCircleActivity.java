package com.norletia.picqas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.MessageListApi;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Constants;
import com.norletia.picqas.util.ShareCenter;
import com.norletia.picqas.widget.PopupView;
import com.norletia.picqas.widget.TabPageView;
import com.norletia.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterCircleActivity extends BaseFragmentActivity implements View.OnClickListener,TabPageView.TabPageListener{
	private TabPageView tabPageView;
	private PopupView popup = null;

	protected static final int REQ_CIRCLE1 = 101;
	protected static final int REQ_CIRCLE2 = 102;
	protected static final int REQ_CIRCLE3 = 103;
	protected static final int REQ_CIRCLE4 = 104;
	protected static final int PICK_CONTACT = 90;
	private static final int REQ_POST = 105;
	private static final int REQ_NEW_POST = 222;
	private String tag_id;

	public static final int CIRCLE_TAB = 0;

	public static final int CIRCLE_MY_POST = 1;

	public static final int CIRCLE_MY_REPLY = 2;
	public static final int CIRCLE_MY_SURPPORT = 3;
	public static final int FRIEND_DETAIL_VISIT = 4;

	public static final int REQ_TO_CAMERA = 1001;

	private CircleFragment mHotTopicFragment;
	private CircleFragment mNewTopicFragment;
	public static EnterCircleActivity getInstance() {
		return mInstance;
	}

	public static void jumpToEnterCircleActivity(Context context, int request){
		Intent msgIntent = new Intent((Activity) context,
				EnterCircleActivity.class);
		((Activity) context).startActivityForResult(msgIntent, request);

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewGroup v = (ViewGroup) View.inflate(this, R.layout.activity_circle_tab, null);
		tabPageView = new TabPageView(this,"热门","新鲜", this);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		v.addView(tabPageView.getLayout(), 0, params);
		setContentView(v);

		mContext=this;
		if(!CheckHttpUtil.checkHttpState(this)){
			AppUtils.showTextToast(this, "没有网络了，检查一下吧！");
		}
		mInstance=this;
		isFirstShow=true;
		mPostIv=(ImageView) findViewById(R.id.post_iv);
		mPostIv.setOnClickListener(this);
		ShowMessagRedTip();

	}

	@Override
	public Fragment getFragmentPage(boolean onCheck) {
		Fragment fragmentPage = null;
		if (onCheck) {
			if (mHotTopicFragment == null) {
				mHotTopicFragment = new CircleFragment();
				mHotTopicFragment.setmTabType(1);
				mHotTopicFragment.setIsMine(0);
			}
			fragmentPage = mHotTopicFragment;
		} else {
			if (mNewTopicFragment == null) {
				mNewTopicFragment = new CircleFragment();	
				mNewTopicFragment.setmTabType(2);
				mNewTopicFragment.setIsMine(0);	
			}
			fragmentPage = mNewTopicFragment;

		}
		return fragmentPage;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if(!isFirstShow){
			numb_msg=PrefAppStore.getGGMsgCount(mContext);
			showMsgTip();
		}
		isFirstShow=false;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	@Override
	public void onRightClicked() {
		openPopList();
	}

	@Override
	public int titleRes() {
		return R.string.visit_title;
	}
	private int INDEX_HOT_ACT=0;
	private int INDEX_MY_MSG=4;
	private void openPopList() {
		ArrayList<String> titles = new ArrayList<String>();
		titles.add("热门活动");
		titles.add("我发布的帖子");
		titles.add("我评论的帖子");
		titles.add("我赞的帖子");
		titles.add("我的消息");
		java.util.ArrayList<Integer> resIds = new ArrayList<Integer>();
		resIds.add(R.drawable.ic_op);
		popup = PopupView.getPopupViewAndShow(this, itemListener, titles, resIds,
				1, mRightBtn, R.drawable.bg_pull, true);

		showMsgTip();
	}


	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int posi,
				long id) {
			if (popup != null) {
				popup.dismiss();
				popup = null;
			}

			switch (posi) {
			case 0://热门活动
				Intent intent = new Intent(EnterCircleActivity.this, OpsActivity.class);
				startActivity(intent);
				break;


			case 1://我发布的帖子
				if(PrefAppStore.getUserLogin(mContext)){
					Intent intent_post = new Intent(EnterCircleActivity.this, MyPostActivity.class);
					intent_post.putExtra("isMine", CIRCLE_MY_POST);
					startActivity(intent_post);
				}else{
					AppUtils.startLoginWithMode(EnterCircleActivity.this, false, REQ_CIRCLE1);
				}
				break;

			case 2://我评论的帖子
				if(PrefAppStore.getUserLogin(mContext)){
					Intent intent_post2 = new Intent(EnterCircleActivity.this, MyPostActivity.class);
					intent_post2.putExtra("isMine", CIRCLE_MY_REPLY);
					startActivity(intent_post2);
				}else{
					AppUtils.startLoginWithMode(EnterCircleActivity.this, false, REQ_CIRCLE2);
				}
				break;

			case 3://我赞的帖子
				if(PrefAppStore.getUserLogin(mContext)){
					Intent intent_post3 = new Intent(EnterCircleActivity.this, MyPostActivity.class);
					intent_post3.putExtra("isMine", CIRCLE_MY_SURPPORT);
					startActivity(intent_post3);
				}else{
					AppUtils.startLoginWithMode(EnterCircleActivity.this, false, REQ_CIRCLE3);
				}
				break;
			case 4://我的消息
				if(PrefAppStore.getUserLogin(mContext)){
					Intent intent_my_post = new Intent(EnterCircleActivity.this, MessageListActivity.class);
					intent_my_post.putExtra("section", 3);
					startActivity(intent_my_post);
				}else{
					AppUtils.startLoginWithMode(EnterCircleActivity.this,false,REQ_CIRCLE4);
				}
				break;

			default:
				break;
			}

		}
	};




	@Override
	public void onDestroy() {
		mInstance=null;
		super.onDestroy();
	}


	private static EnterCircleActivity mInstance;
	private boolean isFirstShow = false;

	@Override
	public int rightBtnRes() {
		return R.drawable.ic_msg_unpressed;
	}

	@Override
	public int rightBtnClickRes() {
		return R.drawable.ic_msg_pressed;
	}

	private Context mContext;
	private int numb_msg;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.post_iv:
			if(PrefAppStore.getUserLogin(mContext)){
				Intent pm = new Intent(this, NewPostActivity.class);
				pm.putExtra("tag_id", "2");
				startActivityForResult(pm, REQ_NEW_POST);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}else{
				AppUtils.startLoginWithMode(mInstance, false, REQ_POST);
			}
			break;

		default:
			break;
		}

	}
	private ImageView mPostIv;
	private ImageView ivOpsMsgTip;
	private TextView tvReplyMsgTip;
	@Override
	public void initCustom(View view) {
		ivOpsMsgTip = (ImageView) view
				.findViewById(R.id.right_btn_reddot_tip);
		tvReplyMsgTip = (TextView) view
				.findViewById(R.id.right_btn_number_tip);
	}

	public void ShowMessagRedTip() {
		getMsgCountAndSetTip();
	}

	private void showMsgTip() {
		final boolean showOpsTip = PrefAppStore.getHasHotActivity(this);
		final boolean showNumberTip = numb_msg > 0;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ivOpsMsgTip.setVisibility(View.GONE);
				tvReplyMsgTip.setVisibility(View.GONE);

				if (showNumberTip) {
					tvReplyMsgTip.setVisibility(View.VISIBLE);
					int numShow = numb_msg <= 99 ? numb_msg : 99;
					tvReplyMsgTip.setText(numShow + "");	
					if(popup!=null){
						popup.setTips( INDEX_MY_MSG, numb_msg);
					}
				}
				if (showOpsTip) {
					if (!showNumberTip) {
						ivOpsMsgTip.setVisibility(View.VISIBLE);
					}
					if(popup!=null){
						popup.setTips( INDEX_HOT_ACT);
					}
				}
				if(popup!=null){
					popup.notifyDataSetChanged();
				}
			}
		});
	}

	private void getMsgCountAndSetTip() {
		MessageListApi gmApi = new MessageListApi(this);
		gmApi.setAPIListener(new BaseApi.APIListener() {
			@Override
			public void onSuccess(Object result) {
				JSONObject jsonObj = (JSONObject) result;
				JSONObject jdata;
				try {
					jdata = jsonObj.getJSONObject("result");
					numb_msg = jdata.getInt("count");
					PrefAppStore.setGGMsgCount(mContext, numb_msg);
					showMsgTip();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(Object result) {
			}
		});

		gmApi.getUnreadMsgCount(3);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode==REQ_NEW_POST){
			if(resultCode==-1){
				if (mNewTopicFragment == null) {
					mNewTopicFragment=(CircleFragment) getFragmentPage(false);
				}
				mNewTopicFragment.reloadCircleTag(tag_id);
				mNewTopicFragment.setFirstPosition();
				tabPageView.selectTabPage(false);
			}
		}else{
			
		String msgStr="这个帖子超级赞，快来感受下！"+CircleFragment.targetUrl;
		if(Constants.isWeibo){
			ShareCenter mShareCenter = ShareCenter.getInstance(mContext);
			mShareCenter.authorizeCallBack(ShareCenter.INVITE_SINA_WEIBO, requestCode, resultCode, data,msgStr);
			Constants.isWeibo=false;
		}
		if (requestCode == PICK_CONTACT) {
			String phoneNumber = null;
			if (resultCode == Activity.RESULT_OK) {
				Uri contactData = data.getData();
				Cursor cursor = managedQuery(contactData, null, null, null, null);
				if (cursor.moveToFirst()) {
					String has_phone_number = cursor.getString(cursor
							.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					boolean hasName = Boolean.parseBoolean(has_phone_number
							.equalsIgnoreCase("1") ? "true" : "false");
					if (hasName) {
						String id = cursor.getString(cursor
								.getColumnIndex(ContactsContract.Contacts._ID));
						// the picked contact id is passed as a bound argument
						Cursor phones = getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id },
								null);
						while (phones.moveToNext()) {
							phoneNumber = phones
									.getString(phones
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						}
						phones.close();
					}
				}
			}
			if (phoneNumber != null) {
				try {
					Intent sendIntent = new Intent();
					sendIntent.setData(Uri.parse("smsto:"
							+ phoneNumber));
					sendIntent.putExtra("sms_body", msgStr);
					startActivity(sendIntent);
				} catch (Exception e) {
					AppUtils.showTextToast(mContext, "分享失败，请检查权限设置");			
				}
			}
		} else {
			if(requestCode==REQ_CIRCLE1){		
				if(PrefAppStore.getUserLogin(mContext)){
					Intent intent_post = new Intent(EnterCircleActivity.this, MyPostActivity.class);
					intent_post.putExtra("isMine", CIRCLE_MY_POST);
					startActivity(intent_post);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			}else if(requestCode==REQ_CIRCLE2){		
				if(PrefAppStore.getUserLogin(mContext)){
					Intent intent_post2 = new Intent(EnterCircleActivity.this, MyPostActivity.class);
					intent_post2.putExtra("isMine", CIRCLE_MY_REPLY);
					startActivity(intent_post2);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			}else if(requestCode==REQ_CIRCLE3){		
				if(PrefAppStore.getUserLogin(mContext)){
					Intent intent_post3 = new Intent(EnterCircleActivity.this, MyPostActivity.class);
					intent_post3.putExtra("isMine", CIRCLE_MY_SURPPORT);
					startActivity(intent_post3);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			}else if(requestCode==REQ_CIRCLE4){		
				if(PrefAppStore.getUserLogin(mContext)){
					Intent intent_my_post = new Intent(EnterCircleActivity.this, MessageListActivity.class);
					intent_my_post.putExtra("section", 3);
					startActivity(intent_my_post);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			}else if(requestCode==REQ_POST){
				if(PrefAppStore.getUserLogin(mContext)){
					Intent pm = new Intent(this, NewPostActivity.class);
					pm.putExtra("tag_id", "2");
					startActivityForResult(pm, REQ_NEW_POST);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		}
	}
}
