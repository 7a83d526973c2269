/*
 * Shows a screen after a follow, a purchase or an added friend, chosen by the item type in the
 * starting intent (52, 53 or 54). The user can type optional text, with a live length counter
 * against 60, and publish it through LearnCircleAPI together with the type and item id. The API
 * result comes back through onSuccess or onFailed. Cancelling, or pressing back, posts an
 * AddFriendSuccessEvent on the default EventBus and closes the screen.
 */
package com.norletia.picqas.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.LearnCircleAPI;
import com.norletia.picqas.event.AddFriendSuccessEvent;
import com.norletia.picqas.util.Utils;
import com.norletia.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class PublishDynamicCommonActivity extends BaseFragmentActivity implements
        View.OnClickListener, BaseApi.APIListener {

    /**
     * These extra keys are shared by openPublishDynamicCommonActivity, which writes them, and
     * initViews, which reads them.
     */
    public static final String ITEM_ID = "item_id";
    public static final String ITEM_TYPE = "item_type";

    /**
     * 分享内容
     *
     * @param context
     */
    public static void openPublishDynamicCommonActivity(Context context, int dynamicType,
                                                        String itemId) {
        // The context must be an Activity, or the cast throws ClassCastException.
        Activity a = (Activity) context;
        Intent intent = new Intent(a, PublishDynamicCommonActivity.class);
        intent.putExtra(ITEM_ID, itemId);
        intent.putExtra(ITEM_TYPE, dynamicType);
        a.startActivity(intent);
    }

    /**
     * Both fields hold the values from this instance's own intent.
     */
    private String itemId;

    private int itemType;

    private EditText et_dynamic_content;
    private TextView dynamicContentSize;
    private Button btn_publish_cancel;
    private Button btn_publish;

    private TextView save_dynamic_hint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_dynamic_common);
        initViews();
    }

    private void initViews() {
        itemId = getIntent().getStringExtra(ITEM_ID);
        // Defaults to 1 when the extra is missing; 1 matches no case below, so the title, button
        // text and hint keep whatever the layout defines.
        itemType = getIntent().getIntExtra(ITEM_TYPE, 1);

        save_dynamic_hint = (TextView) findViewById(R.id.save_dynamic_hint);

        btn_publish = (Button) findViewById(R.id.btn_publish);
        btn_publish.setOnClickListener(this);
        btn_publish_cancel = (Button) findViewById(R.id.btn_publish_cancel);
        btn_publish_cancel.setOnClickListener(this);

        et_dynamic_content = (EditText) findViewById(R.id.et_dynamic_content);
        dynamicContentSize = (TextView) findViewById(R.id.dynamic_content_size);

        switch (itemType) {
            case 52:
                setTitleStr("关注成功");
                btn_publish.setText("发布动态，让小伙伴们认识他");
                save_dynamic_hint.setText("保存到“学习圈-我的老师”");
                break;
            case 53:
                setTitleStr("购买成功");
                btn_publish.setText("发布动态，炫耀一下你买了习题集");
                save_dynamic_hint.setText("保存到“讲解宝典”");
                break;
            case 54:
                setTitleStr("加好友成功");
                btn_publish.setText("发布动态，让小伙伴们认识他");
                save_dynamic_hint.setText("保存到“学习圈-好友”");
                break;
        }

        et_dynamic_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter uses the untrimmed length; for example, "hi " shows 3/60, while
                // publishDynamic sends the trimmed "hi".
                String content = et_dynamic_content.getText().toString();
                dynamicContentSize.setText(Html.fromHtml("<font color='#3689d5'>" + content.length()
                        + "</font>/60"));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Sets the initial "0/60", because the watcher only runs once the text changes.
        dynamicContentSize.setText(Html.fromHtml("<font color='#3689d5'>0</font>/60"));
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are ignored, which stops a double tap from publishing twice.
        if (!Utils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.btn_publish:
                    publishDynamic();
                    break;
                case R.id.btn_publish_cancel:
                    exitEditDynamic();
                    break;
            }
        }
    }

    private void publishDynamic() {
        // A new API object is made on each publish, with this activity as its listener, so the
        // result arrives in onSuccess or onFailed.
        LearnCircleAPI api = new LearnCircleAPI(this, 0);
        api.setAPIListener(this);
        String content = et_dynamic_content.getText().toString().trim();
        // The type is sent as its decimal string, for example 54 becomes "54".
        api.publishToDynamic(itemType + "", itemId, content);
    }

    @Override
    public int leftBtnRes() {
        return 0;
    }

    @Override
    public boolean isBackBtnShow() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and sent through the same exit path as the cancel button, so the event
        // is posted before the screen closes.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            exitEditDynamic();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 不发表动态保存到相应的区域

    public void exitEditDynamic() {
        // Posted for every item type, not only for an added friend.
        AddFriendSuccessEvent event = new AddFriendSuccessEvent();
        EventBus.getDefault().post(event);
        finish();
    }

    @Override
    public void onSuccess(Object itemData) {
        AppUtils.showTextToast((Context) this, "发布成功");
        // finish only schedules the close, so the event below is still posted, and only for type
        // 54.
        finish();
        switch (itemType) {
            case 54:
                AddFriendSuccessEvent event = new AddFriendSuccessEvent();
                EventBus.getDefault().post(event);
                break;
        }

    }

    @Override
    public void onFailed(Object msg) {
        // A null message shows no toast and leaves the screen open.
        if (msg != null) {
            AppUtils.showTextToast((Context) this, msg.toString());
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
