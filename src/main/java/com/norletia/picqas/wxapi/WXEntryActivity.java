/*
 * Handles responses delivered to this activity and turns a successful one into an app event,
 * chosen by the static shareType that callers set before the response arrives. For shareType 0 the
 * response's code is sent to the Weixin OAuth endpoint, and the openid and access token that come
 * back are posted as a WeixinGrandSuccessEvent. For shareType 1 a list-refresh event is posted,
 * and for shareType 2 a share-count event. Every path through onResp finishes the activity, and
 * the isfirst/isok flags close it when it is resumed again without a new intent.
 */
package com.norletia.picqas.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.event.ShareCountEvent;
import com.norletia.picqas.event.SpecialListFresh;
import com.norletia.picqas.event.WeixinGrandSuccessEvent;
import com.norletia.picqas.util.Debug;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.sdk.openapi.b;
import com.tencent.mm.sdk.openapi.c;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends BaseFragmentActivity implements b {
    /**
     * Holds the most recently created instance, and onResp finishes the activity through it.
     */
    private static WXEntryActivity _activity;
    /**
     * Is read only when the response value is 0: 0 starts the token exchange, 1 refreshes the
     * list, 2 counts a share, and any other value just finishes.
     */
    public static int shareType;
    public static String lastOrderNo = "";
    public static Handler mHandler = null;

    private Boolean isok = false;
    private Boolean isfirst = true;
    private com.tencent.mm.sdk.openapi.a api;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _activity = this;
        setContentView(R.layout.activity_wxpay);
        api = c.a(this, null);
        api.a("YOUR_WX_APP_ID");
        api.a(getIntent(), this);

    }

    protected void onRestart() {
        super.onRestart();
    }

    public void onResume() {

        // The first resume skips this check and clears isfirst. A later resume with isok still
        // false means no new intent arrived, so the activity closes. For example, create, then
        // resume (isfirst becomes false), then return with no callback: the second onResume
        // finishes.
        if (!isfirst && !isok) {
            finish();
        }
        super.onResume();
        isfirst = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Both flags are set before dispatch so that the onResume following this intent does not
        // finish the activity.
        isfirst = false;
        isok = true;
        Bundle extras = intent.getExtras();
        com.tencent.mm.sdk.modelmsg.c.b req = new com.tencent.mm.sdk.modelmsg.c.b(extras);
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest intent.
        setIntent(intent);
        api.a(intent, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onReq(com.tencent.mm.sdk.modelbase.a req) {
    }


    /**
     * The request is asynchronous, so its result is reported only through EventBus. If the JSON
     * lacks "openid" or "access_token", the JSONException is printed and no event is posted;
     * onFailure posts nothing either.
     */
    public void getWeiXinInfo(String code) {
        String access_url = "https://api.weixin.qq.com/sns/oauth2/access_token" + "?appid=" +
                "YOUR_WX_APP_ID" + "&secret=" + "YOUR_WX_APP_SECRET" + "&code=" + code + "&grant_type=authorization_code";
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(access_url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                //获取到openId
                String result = new String(responseBody);
                try {
                    JSONObject json = new JSONObject(result);
                    String openId = json.getString("openid");
                    String accessToken = json.getString("access_token");
                    Debug.d("devlog", "WeiXinLogin,openId:" + openId);
                    de.greenrobot.event.EventBus.getDefault().post(new WeixinGrandSuccessEvent(openId,accessToken));
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    // 微信返回响应时回调该方法
    @Override
    public void onResp(com.tencent.mm.sdk.modelbase.b resp) {

        // Only the value 0 enters the shareType switch; any other value falls through to the
        // finish at the end.
        switch (resp.a_4) {
            case
                    0:

                //发送微信后的回调是0
                switch (shareType) {
                    case 0:
                        com.tencent.mm.sdk.modelmsg.c.b sendResp = (com.tencent.mm.sdk.modelmsg.c.b) resp;
                        // The activity finishes before the token arrives, which works because the
                        // HTTP callback posts to EventBus instead of touching this activity.
                        getWeiXinInfo(sendResp.e);
                        _activity.finish();
                        break;

                    case 1:
                        SpecialListFresh dataFresh = new SpecialListFresh();
                        dataFresh.p = -1;
                        dataFresh.shareNum = 1;//假设分享次数加1
                        dataFresh.loveState = -1;
                        dataFresh.evaluateNum = 0;
                        de.greenrobot.event.EventBus.getDefault().post(dataFresh);
                        _activity.finish();
                        break;

                    case 2:
                        de.greenrobot.event.EventBus.getDefault().post(new ShareCountEvent());
                        _activity.finish();
                        break;
                    default:
                        _activity.finish();
                        break;

                }

                // Returning here prevents the finish below from running a second time.
                return;
        }

        _activity.finish();

    }
}
