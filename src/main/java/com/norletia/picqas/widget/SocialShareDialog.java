/*
 * Shows a bottom share menu as a grid of six targets and hands the chosen one to the shared
 * ShareCenter singleton, or opens the contact picker for SMS. onCreate fills two parallel lists of
 * labels and icons, builds the grid through the inner BodyAdapter, and wires each tap back to
 * onItemClick. onItemClick copies this dialog's invite code and share type onto ShareCenter, picks
 * the title from type, and then branches on the grid position, so the list order in onCreate and
 * the position checks must change together. Grid taps also report analytics events and post
 * EventBus refresh events.
 */
package com.norletia.picqas.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.HomeActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.event.ShareCountEvent;
import com.norletia.picqas.event.SpecialListFresh;
import com.norletia.picqas.util.Constants;
import com.norletia.picqas.util.ShareCenter;
import com.norletia.util.AppUtils;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SocialShareDialog extends Dialog implements
		AdapterView.OnItemClickListener {

	/**
	 * Parallel lists: the label at index i belongs to the icon at index i, and that index is the
	 * position onItemClick receives.
	 */
	ArrayList<String> share_item_names_new = new ArrayList<String>();
	ArrayList<Integer> share_item_images_new = new ArrayList<Integer>();

	private Context mContext;
	private BodyAdapter mBodyAdapter;

	private TextView title;
	private TextView title1;
	private TextView title2;
	private GridView mBodyGv;
	private String mTitle;
	private int type;
	private String content;
	private String imgUrl_pic;
	private String targetUrl;
	private RelativeLayout mRelativeLayout;
	/**
	 * Set in onCreate and also used by BodyAdapter.getView, so the adapter only works once the
	 * dialog has been created.
	 */
	LayoutInflater inflater;
	/**
	 * Empty for the first constructor; copied onto ShareCenter on every tap.
	 */
	private String invite_code;
	/***
	 * 
	 * @param context
	 * @param themeResId
	 * @param type 分享类型
	 * @param title
	 * @param content
	 * @param imgUrl_pic
	 * @param targetUrl
	 */
	public SocialShareDialog(Context context, int themeResId, int type,
			String title, String content, String imgUrl_pic, String targetUrl) {
		super(context, themeResId);
		mContext = context;
		mTitle = title;
		invite_code = "";
		this.type = type;
		this.content = content;
		this.imgUrl_pic = imgUrl_pic;
		this.targetUrl = targetUrl;
	}

	/***
	 * 
	 * @param context
	 * @param themeResId
	 * @param invite_code
	 * @param type
	 * @param content
	 * @param imgUrl_pic
	 * @param targetUrl
	 */
	 public SocialShareDialog(Context context, int themeResId, String invite_code,int
	 type,String content, String imgUrl_pic, String targetUrl){
	 // Leaves mTitle null, so unless type is 1 to 3 or setTitle is called, the title passed on to
	 // sharing is null.
	 super(context, themeResId);
	 mContext = context;
	 this.invite_code = invite_code;
	 this.type = type;
	 this.content = content;
	 this.imgUrl_pic = imgUrl_pic;
	 this.targetUrl = targetUrl;
	 }

	/**
	 * Chooses which EventBus event the SMS branch posts (1 or 2), and is copied onto ShareCenter
	 * on every tap.
	 */
	private int shareType;

	public void setShareType(int type){
		this.shareType = type;
	}

	public void setTitle(String title){
		this.mTitle = title;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cleared first so that a second onCreate does not append a duplicate set of six items.
		share_item_names_new.clear();
		// Order fixes the tap positions: 0 QQ zone, 1 timeline, 2 WeChat, 3 QQ, 4 Weibo, 5 SMS.
		share_item_names_new.add("QQ空间");
		share_item_names_new.add("朋友圈");
		share_item_names_new.add("微信");
		share_item_names_new.add("QQ");
		share_item_names_new.add("新浪微博");
		share_item_names_new.add("短信");

		share_item_images_new.clear();
		share_item_images_new.add(R.drawable.ic_qzone);
		share_item_images_new.add(R.drawable.ic_friend);
		share_item_images_new.add(R.drawable.ic_weixin);
		share_item_images_new.add(R.drawable.ic_qq);
		share_item_images_new.add(R.drawable.ic_weibo);
		share_item_images_new.add(R.drawable.ic_message);

		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The inflated layout has no parent yet and becomes the dialog content at the end of
		// onCreate.
		mRelativeLayout = (RelativeLayout) inflater.inflate(
				R.layout.share_menu, null);

		title = (TextView) mRelativeLayout.findViewById(R.id.title);
		title1 = (TextView) mRelativeLayout.findViewById(R.id.title1);
		title2 = (TextView) mRelativeLayout.findViewById(R.id.title2);
		mBodyAdapter = new BodyAdapter(mContext, share_item_names_new,
				share_item_images_new);
		mBodyGv = (GridView) mRelativeLayout.findViewById(R.id.grid);
		mBodyGv.setAdapter(mBodyAdapter);
		mBodyGv.setOnItemClickListener(this);

		/** 取消按钮 **/
		Button cancel = (Button) mRelativeLayout.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setContentView(mRelativeLayout);

	}

	/**
	 * Needs onCreate to have run, because the three title views are looked up there. It hides the
	 * two secondary titles, and a null argument shows the default slogan instead.
	 */
	public void setShareTitle(String s){
		title1.setVisibility(View.GONE);
		title2.setVisibility(View.GONE);
		if(s == null){
			title.setTextColor(getContext().getResources().getColor(R.color.G1));
			title.setText("好东西要分享，好朋友更亲近");
		}
		else{
			title.setTextColor(getContext().getResources().getColor(R.color.G1));
			title.setText(s);
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		// Returning true for ACTION_MOVE consumes every drag before any child sees it, so the grid
		// never scrolls. Down and up events still reach the views, so taps keep working.
		switch (event.getAction()) {

		case MotionEvent.ACTION_MOVE:
			return true;

		default:
			return super.dispatchTouchEvent(event);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Reset on each tap; only the Weibo branch sets it back to true.
		Constants.isWeibo = false; //非微博分享
		ShareCenter shareCenter = ShareCenter.getInstance(mContext);
		// Casts the context, so the dialog must be built with an Activity context; a plain Context
		// throws ClassCastException here and in the SMS branch.
		ShareCenter.setActivity((Activity)mContext);
		shareCenter.invite_code = invite_code;
		shareCenter.shareType = shareType;
		// Types 1 to 3 replace any title given earlier; every other type keeps the constructor or
		// setTitle value.
		if(type == 1){
			mTitle = "超详细的难题解答";
		}
		else if(type == 2){
			mTitle = "好东西与你分享";
		}
		else if(type == 3){
			mTitle = "这个帖子超级赞，快来感受下！";
		}
		else if(type == 4){
		}
		if (position == 3) {
			shareCenter.share(mTitle, content, imgUrl_pic, targetUrl);
			dismiss();
		} else if (position == 2) {
			// Only the two WeChat branches record the type in Constants before calling authorize.
			Constants.SHARE_TYPE = type;
			ShareCenter.setWXAppId("YOUR_WX_APP_ID");
			// Session share passes scene 2 here, and the timeline branch below passes 1.
			shareCenter.authorize(
					ShareCenter.INVITE_WEIXIN_SESSION, mTitle,
					content, targetUrl, 2, imgUrl_pic);
			// Each social branch reports the same event name to both analytics agents.
			MobclickAgent.onEvent(mContext, "Sub_Share_WX");
			TCAgent.onEvent(mContext, "Sub_Share_WX");
			dismiss();
		} else if (position == 1) {
			Constants.SHARE_TYPE = type;
			ShareCenter.setWXAppId("YOUR_WX_APP_ID");
			shareCenter.authorize(
					ShareCenter.INVITE_WEIXIN_TIMELINE,
					mTitle, content, targetUrl, 1, imgUrl_pic);
			MobclickAgent.onEvent(mContext, "Sub_Share_PYQ");
			TCAgent.onEvent(mContext, "Sub_Share_PYQ");
			dismiss();
		} else if (position == 4) {
			Constants.isWeibo = true;
			ShareCenter.setSINAAppKey("YOUR_SINA_APP_KEY");
			ShareCenter.setSINARedirectUrl(HomeActivity.sinaRedirectUrl);
			// Weibo is authorized with empty text and no image, so none of this dialog's content
			// reaches this call.
			shareCenter.authorize(ShareCenter.INVITE_SINA_WEIBO, "", "", "",
					0, null);
			MobclickAgent.onEvent(mContext, "Sub_Share_WeiBo");
			TCAgent.onEvent(mContext, "Sub_Share_WeiBo");
			dismiss();
		} else if (position == 5) {
			try {
				Intent intent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				((Activity) mContext).startActivityForResult(intent, 90);
				// The events are posted as soon as the picker starts, before any contact is
				// chosen. Type 1 posts a list refresh that adds one share (p -1, love state -1,
				// evaluation 0); type 2 posts a share count event; other types post nothing.
				switch(shareType){
				case 1:
					SpecialListFresh mSpecialListFresh = new SpecialListFresh();
					mSpecialListFresh.p = -1;
					mSpecialListFresh.shareNum = 1;
					mSpecialListFresh.loveState = -1;
					mSpecialListFresh.evaluateNum = 0;
					EventBus.getDefault().post(mSpecialListFresh);
					break;
				case 2:
					EventBus.getDefault().post(new ShareCountEvent());
					break;
				}
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				AppUtils.showTextToast(mContext, "分享失败，设备不支持");
			}
			dismiss();
		}else if (position == 0) {
			shareCenter.qzoneShare(mTitle, content, imgUrl_pic, targetUrl);
			dismiss();
		}
	}

	/**
	 * Builds every cell by inflating a new class_item view each time, with label and icon taken
	 * from the same index.
	 */
	public class BodyAdapter extends BaseAdapter {

		private List<String> item_names;
		private List<Integer> item_images;

		public BodyAdapter(Context context, List<String> item_names,
				List<Integer> item_images) {
			this.item_names = item_names;
			this.item_images = item_images;
		}

		@Override
		public int getCount() {
			// The count follows the icon list, so the label list must be at least as long or
			// getView goes out of range.
			return item_images.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed position, not the label, so callers get an Integer index.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout mRelativeLayout = (RelativeLayout) inflater.inflate(
					R.layout.class_item, null);
			TextView item_text = (TextView) mRelativeLayout
					.findViewById(R.id.item_text);
			item_text.setText(item_names.get(position));
			ImageView img = (ImageView) mRelativeLayout
					.findViewById(R.id.item_icon);
			img.setImageResource(item_images.get(position));
			return mRelativeLayout;
		}

	}

	public static final int ITEMS_PER_LINE = 4;
	public static final int SOCIAL_COUNT = 4;

	public static final int SOCIAL_SHARE_SMS = 0;
	public static final int SOCIAL_SHARE_WEIXIN = 1;
	public static final int SOCIAL_SHARE_SINA = 2;
	public static final int SOCIAL_SHARE_BITBAO = 3;
}
