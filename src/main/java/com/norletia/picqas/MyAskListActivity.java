package com.norletia.picqas;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.MessageListApi;
import com.norletia.picqas.fragment.AnswerEarnScoreFragment;
import com.norletia.picqas.prefs.PrefAppStore;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAskListActivity extends BaseFragmentActivity
{
    public RelativeLayout my_ask_list;
    public RelativeLayout my_ask_empty;

    private static MyAskListActivity _instance;

    private AnswerEarnScoreFragment answerEarnScoreFragment;

    public static MyAskListActivity getInstance() {
        return _instance;
    }

    private TextView mRightViewTail;

    private boolean isVisible = false;
    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
        isVisible = true;


    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        _instance = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        _instance = this;
        initFragments();
        initView();
        initParams();
    }

    private void updateView()
    {
        int askRedCount = PrefAppStore.getAskMsgCount(this);
        if (askRedCount == 0)
        {
            mRightViewTail.setVisibility(View.GONE);
        }
        else
        {
            mRightViewTail.setVisibility(View.VISIBLE);
            String askRedCountStr = "";
            if (askRedCount > 99)
                    askRedCountStr = "99";
            else
                    askRedCountStr = askRedCount+"";

            mRightViewTail.setText(askRedCountStr);
        }
    }

    public void updateUnreadMessageCount() {
        if (isVisible) {
            MessageListApi messageListApi = new MessageListApi(this);
            messageListApi.setAPIListener(new BaseApi.APIListener() {
                @Override
                public void onSuccess(Object result) {
                    JSONObject jsonObj = (JSONObject) result;
                    try {
                        JSONObject pagerJson = jsonObj.getJSONObject("result");
                        final int unreadMsgCount = pagerJson.getInt("count");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (unreadMsgCount == 0) {
                                    mRightViewTail.setVisibility(View.GONE);
                                } else {
                                    mRightViewTail.setVisibility(View.VISIBLE);
                                    mRightViewTail.setText(unreadMsgCount
                                            + "");
                                }
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(Object error) {
                }
            });
            messageListApi.getUnreadMsgCount(1);
        }

    }

    private void initParams()
    {

    }

    private void initView()
    {

    }

    private void initFragments()
    {
        setContentView(R.layout.myask);

        my_ask_list = (RelativeLayout)findViewById(R.id.my_ask_list);
        my_ask_empty = (RelativeLayout)findViewById(R.id.my_ask_empty_new);

        answerEarnScoreFragment = new AnswerEarnScoreFragment();
        answerEarnScoreFragment.setType(3);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.my_ask_list, answerEarnScoreFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public int titleRes()
    {
        return R.string.my_ask_list;
    }

    @Override
    public int rightBtnRes() {
        return 0;
    }

    @Override
    public int rightBtnClickRes() {
        return 0;
    }

    @Override
    public void onRightClicked() {
        MessageListActivity.isFromEnterCircle = false;
        Intent intent = new Intent(this, MessageListActivity.class);
        intent.putExtra("section", 1);
        startActivity(intent);
    }

    @Override
    public void initCustom(View customTitleView) {
        if(customTitleView!=null){
            mRightViewTail = (TextView) customTitleView.findViewById(R.id.right_btn_number_tip);
        }
    }

    @Override
    public void onLeftClicked()
    {
        this.onReturnBack();

    }

    @Override
    public void onBackPressed()
    {
        this.onReturnBack();
    }

    private void onReturnBack()
    {
        this.setResult(103);
        this.finish();
    }
}
