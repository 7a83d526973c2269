/*
 * Sends share and authorization requests to WeChat, Sina Weibo, QQ and Qzone through their SDKs,
 * and reports successful shares to the rest of the app as EventBus events. getInstance keeps one
 * process-wide instance. The static attachActivity, set by setActivity or the two-argument
 * constructor, is the Activity used by the WeChat, SSO and QQ calls and by the UI-thread hop after
 * a Weibo post, so it must be set before sharing. authorize dispatches by channel code: WeChat
 * goes straight to wxAuth, which builds and sends a web-page message, while Sina first runs SSO
 * authorization, whose result must come back through authorizeCallBack before weiboApiShare posts
 * the text with the static sinaAccessToken. Callers set the public shareType and isSpecialShare
 * fields beforehand, and the completion handlers read them to choose which events to post.
 */
package com.norletia.picqas.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.norletia.picqas.HomeActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.event.ShareCountEvent;
import com.norletia.picqas.event.SpecialListFresh;
import com.norletia.picqas.model.SinaReportError;
import com.norletia.picqas.util.photoview.AccessTokenKeeper;
import com.norletia.util.AppUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ShareCenter implements IWXAPIEventHandler {
	// 分享相关
	private static final String APP_ID = "YOUR_QQ_APP_ID";

	private static String SINA_WEIBO_REDIRECTURL;
	private static final String PKG_WEIBO_NAME = "com.sina.weibo";
	private static final int WEIBO_VERSION_CODE = 238;

	// 微信分享支持的最低版本号
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	/**
	 * Channel codes for authorize and authorizeCallBack; authorize acts only on 0, 1 and 4, and
	 * authorizeCallBack only on 4.
	 */
	public static final int INVITE_WEIXIN_TIMELINE = 0;
	public static final int INVITE_WEIXIN_SESSION = 1;

	public static final int INVITE_TYPE_TENCENT_WEIBO = 2;
	public static final int INVITE_TYPE_QQ = 3;
	public static final int INVITE_SINA_WEIBO = 4;
	public static final int INVITE_TYPE_CONTACTS = 5;


	/**
	 * Compared with shareType when a share completes; only SESSION (1) and TENCENT_WEIBO (2) lead
	 * to events.
	 */
	public static final int SHARE_TYPE_WEIXIN_TIMELINE = 0;
	public static final int SHARE_TYPE_WEIXIN_SESSION = 1;
	public static final int SHARE_TYPE_TENCENT_WEIBO = 2;
	public static final int SHARE_TYPE_QQ = 3;
	public static final int SHARE_TYPE_SINA_WEIBO = 4;
	public static final int SHARE_TYPE_CONTACTS = 5;

	/**
	 * For values 0 to 2 this group is ordered differently from the INVITE_ and SHARE_ groups
	 * (WeChat timeline is 1, session 2), so equal numbers there name different channels.
	 */
	public static final int SPECIAL_TYPE_TENCENT_WEIBO = 0;
	public static final int SPECIAL_WEIXIN_TIMELINE = 1;
	public static final int SPECIAL_WEIXIN_SESSION = 2;
	public static final int SPECIAL_TYPE_QQ = 3;
	public static final int SPECIAL_SINA_WEIBO = 4;
	public static final int SPECIAL_TYPE_CONTACTS = 5;

	private Context mContext;
	/**
	 * Static and shared by all callers; the two-argument getInstance does not update it once the
	 * instance exists, so setActivity is what switches it.
	 */
	private static Activity attachActivity;
	private static ShareCenter instance;
	private IWXAPI api;
	private static String SINA_WEIBO_APPKEY;
	private static String WX_APPID;

	public static void setWXAppId(String appId){
		WX_APPID = appId;
	}

	public static void setSINAAppKey(String appKey){
		SINA_WEIBO_APPKEY = appKey;
	}

	public static void setSINARedirectUrl(String url){
		SINA_WEIBO_REDIRECTURL = url;
	}

	public static void setActivity(Activity activty){
		attachActivity = activty;
	}

	/**
	 * Lazily creates the single instance; the context passed on later calls is ignored, so the
	 * first caller's context is kept for toasts and resources.
	 */
	public static synchronized ShareCenter getInstance(Context context) {
		if (instance == null) {
			instance = new ShareCenter(context);
		}
		return instance;
	}

	public static synchronized ShareCenter getInstance(Context context, Activity activity) {
		if (instance == null) {
			instance = new ShareCenter(context, activity);
		}
		return instance;
	}

	protected Tencent mTencent;
	private Drawable mIconDrawable;
	private AuthInfo mAuthInfo;
	private Oauth2AccessToken mAccessToken;
	private SsoHandler mSsoHandler;
	private IWXAPI mWXApi;

	// sina client and web client authorize
	private boolean onlyWeiboClient = true;
	private boolean bothWeiboClientAndWeb = false;
	// Tencent QQ 分享类
	private com.tencent.connect.share.a mQQShare = null;
	public String invite_code = null;

	public String tencent_weibo_content = null;
	public String tencent_weibo_imageurl = "https://webapi.example/public/images/startup.png";


	public com.sina.weibo.sdk.api.share.g mWeiboShareAPI;
	public int shareType;
	public boolean isSpecialShare;


	public ShareCenter(Context context) {
		mContext =   context;
	}

	public ShareCenter(Context context, Activity activity){
		mContext = context;
		attachActivity = activity;
	}

	/**
	 * 新浪授权
	 */

	public static Oauth2AccessToken sinaAccessToken;

	/**
	 * Looks up the installed Weibo client: if absent, the NameNotFoundException branch shows a
	 * not-installed toast and stops; if its versionCode is below WEIBO_VERSION_CODE, an upgrade
	 * toast replaces authorization.
	 */
	private void sinaWeiboAuth() {
		PackageInfo packageInfo = null;
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(
					PKG_WEIBO_NAME, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			AppUtils.showTextToast(mContext, "您尚未安装新浪微博客户端");
		}
		if (packageInfo != null) {
			if (packageInfo.versionCode >= WEIBO_VERSION_CODE) {
				mAuthInfo = new AuthInfo(
						mContext,
						"YOUR_SINA_APP_KEY",
						HomeActivity.sinaRedirectUrl,
						"email,direct_messages_read,direct_messages_write,"
								+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
								+ "follow_app_official_microblog," + "invitation_write");

				// SSO runs on attachActivity and reports to the AuthListener; the result is only
				// processed when the host forwards requestCode, resultCode and data through
				// authorizeCallBack.
				mSsoHandler = new SsoHandler(
						attachActivity, mAuthInfo);
				mSsoHandler.b(new AuthListener());

			} else {
				AppUtils.showTextToast(mContext,
						"您的新浪微博客户端低于v3.0.5,建议升级");
			}
		}
	}

	/**
	 * 微信分享回调
	 */

	@Override
	public void onReq(BaseReq baseReq) {
	}

	/**
	 * Both WeChat callbacks, onReq and onResp, are empty, so WeChat share results never reach this
	 * class and no events are posted for WeChat shares.
	 */
	@Override
	public void onResp(BaseResp baseResp) {
	}

	private void wxAuth(String title, String content, String url, int scene, final int type, String imgPath) {
		//新版微信需要判定版本
		if (api == null) {
			// Created and registered once, then reused for the checks on every later share.
			api = WXAPIFactory.createWXAPI(attachActivity, WX_APPID, false);
			api.registerApp(WX_APPID);
		}
		// When b() is false the not-installed toast is shown, and when d() is below
		// TIMELINE_SUPPORTED_VERSION the upgrade toast is shown; in both cases nothing is sent.
		if(!api.b()){
			AppUtils.showTextToast(mContext, "您尚未安装微信");
		}else if(api.d() < TIMELINE_SUPPORTED_VERSION){
			AppUtils.showTextToast(mContext, "当前微信版本不支持分享功能，建议升级");
		}else{
			final String newContent = content;
			final String newTitle = title;
			final String newUrl = url;
			// A new IWXAPI is made on each share and is the one that sends; api is only used for
			// the checks above and the a() call after sending.
			mWXApi =	WXAPIFactory.createWXAPI(attachActivity, WX_APPID);

			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = newUrl;
			final WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = webpage;

			// type picks the thumbnail: 2 and 3 use the launcher icon and send at once, 1
			// downloads imgPath, and any other value sends nothing. The icon is cast to
			// BitmapDrawable, so a non-bitmap resource would throw ClassCastException.
			if (type == 2) {
				mIconDrawable = mContext.getResources().getDrawable(R.drawable.ic_launcher);
				Bitmap bm = ((BitmapDrawable) mIconDrawable).getBitmap();
				msg.setThumbImage(bm);
				msg.title = newTitle;
				msg.description = newContent;
				SendMessageToWX.Req request = new SendMessageToWX.Req();
				request.transaction = buildTransaction("text");
				request.message = msg;
				request.scene = scene;
				mWXApi.sendReq(request);
				if (api != null) {
					api.a();
				}
			} else if (type == 3){
				mIconDrawable = mContext.getResources().getDrawable(R.drawable.ic_launcher);
				Bitmap bm = ((BitmapDrawable) mIconDrawable).getBitmap();
				msg.setThumbImage(bm);
				msg.title = newTitle;
				msg.description = newContent;
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("text");
				req.message = msg;
				req.scene = scene;

				mWXApi.sendReq(req);

				if (api != null) {
					api.a();
				}
				return;

			}else if (type == 1) {
				// With type 1 and an empty imgPath, nothing is sent.
				if (!StringUtils.isEmpty(imgPath)) {
					ImageSize targetSize = new ImageSize(100,
							100);
					// Sending happens only in onLoadingComplete, after the image is loaded at a
					// 100x100 target size; on failure or cancel the share is silently dropped. msg
					// and the final locals are captured for this later callback.
					ImageLoader.getInstance().loadImage(imgPath, targetSize, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							msg.setThumbImage(loadedImage);
							msg.title = newTitle;
							msg.description = newContent;
							SendMessageToWX.Req request = new SendMessageToWX.Req();
							request.transaction = buildTransaction("text");
							request.message = msg;
							request.scene = scene;
							mWXApi.sendReq(request);
							if (api != null) {
								api.a();
							}
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
					});
					return;
				}
			}
	
		}
	}

	/**
	 * Builds the transaction id by appending the current time in milliseconds to type, e.g. "text"
	 * followed by the millis; a null type yields just the millis.
	 */
	private String buildTransaction(final String type) {
		return type == null ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * 授权
	 */
	public void authorize(int type, String title, String content, String newsId, int scene, String imgPath) {
		// authorize's own scene argument is passed on as wxAuth's type (thumbnail mode), and the
		// WeChat scene is fixed per case: 1 for INVITE_WEIXIN_TIMELINE, 0 for
		// INVITE_WEIXIN_SESSION. For example, INVITE_WEIXIN_SESSION with scene 3 sends scene 0
		// with the launcher icon. Sina only starts authorization; other codes do nothing.
		switch (type) {
		case INVITE_WEIXIN_TIMELINE:
			wxAuth(title, content, newsId, 1, scene, imgPath);
			break;
		case INVITE_WEIXIN_SESSION:
			wxAuth(title, content, newsId, 0, scene, imgPath);
			break;
		case INVITE_SINA_WEIBO:
			sinaWeiboAuth();
			break;
		default:
			break;
		}
	}

	/**
	 * 授权回调
	 */
	public void authorizeCallBack(int type, int requestCode, int resultCode,
								  Intent data, String shareContent) {
		switch (type) {
			case INVITE_SINA_WEIBO:
				// Null when sinaWeiboAuth never built a handler (Weibo missing or too old); the
				// share below still runs.
				if (mSsoHandler != null) {
					mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
				}
				// Comes after the handler call because weiboApiShare reads the static
				// sinaAccessToken, which only AuthListener.onComplete assigns; the post is
				// attempted even if authorization was cancelled or failed.
				this.shareContent   = shareContent;
				shareNews(type, shareContent);
				break;
			default:
				break;
		}
	}

	private String shareContent;

	/**
	 * Receives the SSO outcome: a token for which a() is true becomes the static sinaAccessToken
	 * and is stored through AccessTokenKeeper; otherwise a failure toast is shown, with the
	 * returned code appended when present.
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle bundle) {
			 mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
            mAccessToken.g();

            if( mAccessToken.a()){
            	sinaAccessToken = mAccessToken;
            	AccessTokenKeeper.writeAccessToken(mContext, mAccessToken);
			}else{
				String code = bundle.getString("code");
				String message = "授权失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				// mContext is cast to Activity here and in the other callbacks, so the instance
				// must have been created with an Activity context or these toasts throw
				// ClassCastException.
				Utils.showToast((Activity) mContext, message);
			}

		}

		@Override
		public void onCancel() {
			Utils.showToast((Activity) mContext, "取消授权");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Utils.showToast((Activity) mContext, "Auth exception : " + e.getMessage());
		}
	}

	/**
	 * 新浪微博分享
	 */

	public  void weiboApiShare(String shareContent) {
		// Posts shareContent as a status with the static sinaAccessToken; success and failure come
		// back through the listener below.
		com.sina.weibo.sdk.openapi.e statusesAPI = new com.sina.weibo.sdk.openapi.e(mContext, "YOUR_SINA_APP_KEY", sinaAccessToken);
		statusesAPI.a(shareContent, null, null, new RequestListener() {
			@Override
			public void onComplete(String s) {
				// Events and the toast are sent on the UI thread through attachActivity, which
				// must still be set when the request completes.
				attachActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Events add up: with isSpecialShare true and shareType 2, two
						// ShareCountEvents are posted; shareType 1 posts a SpecialListFresh with
						// shareNum 1, p -1, loveState -1 and evaluateNum 0; other types post
						// nothing from the switch.
						if (isSpecialShare){
							EventBus.getDefault().post(new ShareCountEvent());
						}
						switch (shareType) {
							case SHARE_TYPE_WEIXIN_SESSION:
								SpecialListFresh shareModel = new SpecialListFresh();
								shareModel.p = -1;
								shareModel.shareNum = 1;
								shareModel.loveState = -1;
								shareModel.evaluateNum = 0;
								EventBus.getDefault().post(shareModel);
								break;
							case SHARE_TYPE_TENCENT_WEIBO:
								EventBus.getDefault().post(new ShareCountEvent());
								break;
						}
						AppUtils.showTextToast((Context)attachActivity, "已成功分享到新浪微博");
					}
				});
			}

			@Override
			public void onWeiboException(WeiboException e) {
				if (e == null) {
					return;
				}
				// The error message is parsed as a JSON SinaReportError, and only error_code 20019
				// produces a toast (duplicate content). Any exception, such as one from a message
				// that is not JSON, is swallowed and nothing is shown.
				try {
					SinaReportError error = new Gson().fromJson(
							e.getMessage(), SinaReportError.class);
					if ("20019".equals(error.error_code)) {
						AppUtils.showTextToast((Context)attachActivity, "与上次分享的内容重复啦，微博君不允许奥~~");
					}
					if (e != null && attachActivity != null) {
						Debug.e(attachActivity.getClass().getSimpleName(),
								e.getMessage() + " cause :" + e.getCause());
					}
				} catch (Throwable throwable) {
				}
			}
		});

	}

	/**
	 * Only INVITE_SINA_WEIBO is handled; any other type is ignored.
	 */
	public void shareNews(int type, String shareContent){
		switch (type){
			case INVITE_SINA_WEIBO:
				shareSinaWeibo(shareContent);
				break;
		}
	}

	private void shareSinaWeibo(String shareContent){
		weiboApiShare(shareContent);
	}


	// 提示信息，当前不显示
	public void showmsg(String msg) {
	}

	/**
	 * Creates a new Tencent instance on each call and sends a QQ share whose bundle holds the
	 * title, summary, app name, image URL and target URL; the result arrives in listener.
	 */
	public void share(String title, String desc, String imgUrl, String targetUrl) {
		mTencent = Tencent.createInstance(APP_ID, attachActivity);
		Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		bundle.putString("title", title);
		bundle.putString("summary", desc);
		bundle.putString("appName", "示例应用");
		bundle.putString("imageUrl", imgUrl);
		bundle.putString("targetUrl", targetUrl);

		mTencent.k(attachActivity, bundle, listener);

	}

	/**
	 * Like share, but the image URL goes in as a one-element string list and no appName is set.
	 */
	public void qzoneShare(String title, String desc, String imgUrl, String targetUrl) {
		mTencent = Tencent.createInstance(APP_ID, attachActivity);
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", desc);
		params.putString("targetUrl", targetUrl);
		ArrayList<String> list = new ArrayList<>();
		list.add(imgUrl);
		params.putStringArrayList("imageUrl", list);
		mTencent.l(attachActivity, params, listener);
	}

	/**
	 * Handles QQ and Qzone results. showmsg is empty, so cancel and error show nothing; onComplete
	 * posts the same shareType-driven events as the Weibo path but ignores isSpecialShare.
	 */
	public IUiListener listener = new IUiListener() {
		public void onCancel() {
			showmsg("cancel");
		}

		public void onComplete(Object response) {
			showmsg("success : "+ response.toString());
			switch (shareType) {
				case SHARE_TYPE_WEIXIN_SESSION:
					SpecialListFresh shareModel = new SpecialListFresh();
					shareModel.p = -1;
					shareModel.shareNum = 1;
					shareModel.loveState = -1;
					shareModel.evaluateNum = 0;
					EventBus.getDefault().post(shareModel);
					break;
				case SHARE_TYPE_TENCENT_WEIBO:
					EventBus.getDefault().post(new ShareCountEvent());
					break;
			}
		}

		public void onError(UiError e) {
			showmsg("尚未安装QQ，请选择其他方式");

		}
	};
}
