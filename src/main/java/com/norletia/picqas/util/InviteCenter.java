/*
 * Keeps one shared InviteCenter plus a static Activity that share() uses. getInstance creates the
 * instance on its first call, while the constructor and setActivity both overwrite the static
 * Activity, so share() sees whichever was set last. share() builds a Tencent client from APP_ID
 * and that Activity, fills a Bundle with title, summary, app name, image and target URLs, and
 * passes it with listener to the client's k call.
 */
package com.norletia.picqas.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.share.a;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * 
 * 邀请相关的处理类
 */
public class InviteCenter
{
    protected Tencent mTencent;
    /**
     * 设置分享时使用的Activity
     * 
     * @param activity
     */
    public static void setActivity(Activity activity)
    {
    	attachActivity = activity;
    }
    private static InviteCenter instance;
    
    private static Activity attachActivity;
    private Context mContext;
    private a mQQShare = null;
    private final static String APP_ID = "222222";
    
    public synchronized static InviteCenter getInstance(Context context,Activity activity)
    {
        // Later calls return the existing instance and ignore both arguments.
        if (instance == null)
        {
            instance = new InviteCenter(context,activity);
        }
        return instance;
    }
    
    public InviteCenter(Context context ,Activity activity)
    {
        this.mContext = context;
        InviteCenter.attachActivity = activity ;
    }
    
    public void share(){
    	 // A new Tencent client is created on every call.
    	 mTencent = Tencent.createInstance(APP_ID, attachActivity);
    	 Bundle params = new Bundle();
         params.putInt("req_type", 1);
         //分享的标题
         params.putString("title", "要分享的标题");
         //分享的消息摘要
         params.putString("summary", "要分享的摘要");
         params.putString("appName", "应用名称222222");
         params.putString("imageUrl", "http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif");
         params.putString("targetUrl", "http://www.qq.com");

         mTencent.k(attachActivity, params, listener);
    }
    
    public void showmsg(String msg){
    }
    
    public IUiListener listener = new IUiListener() {

		@Override
		public void onComplete(Object response) {
		    showmsg("success : " + response.toString());
		}

		@Override
		public void onError(UiError error) {
			showmsg("error : " + error.b);
		}

		@Override
		public void onCancel() {
			showmsg("cancel");
			
		}
	};
}
