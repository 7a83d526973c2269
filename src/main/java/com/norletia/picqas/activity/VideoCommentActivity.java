/*
 * Shows the comment list for one special id in a fragment, with a text input bar underneath, and
 * sends new comments through VideoCommentApi. The launch intent carries the special id, a list
 * position and a flag that says whether the launch came from the special list;
 * jumpToVideoCommentActivity builds that intent. The text watcher enables the send button only
 * while the trimmed text is non-empty. onClick sends the comment, and onSuccess counts each
 * accepted comment, posts EventBus events and clears the field. The running count is posted once,
 * from onDestroy.
 */
package com.norletia.picqas.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.VideoCommentApi;
import com.norletia.picqas.event.CommentSpecialListFresh;
import com.norletia.picqas.event.SpecialCommentCountEvent;
import com.norletia.picqas.event.SpecialCommentSuccessEvent;
import com.norletia.picqas.fragment.VideoCommentFragment;
import com.norletia.picqas.model.StudentSendMessageWhole;
import com.norletia.picqas.util.Utils;
import com.norletia.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * 视频评论
 */
public class VideoCommentActivity extends BaseFragmentActivity implements View.OnClickListener
        , BaseApi.APIListener {

    private EditText contentEt;
    private Button commentBtn;
    /**
     * Passed to the fragment and sent with every comment; null if the launcher gave no "specialId"
     * extra.
     */
    private String specialId;
    /**
     * -1 when the extra is missing; only used in the list-refresh event sent from onSuccess.
     */
    private int position;
    private boolean isFromSpecialList;
    private RelativeLayout inputBar;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_comment);
        Intent intent = getIntent();
        specialId = intent.getStringExtra("specialId");
        position = intent.getIntExtra("position",-1);
        isFromSpecialList = intent.getBooleanExtra("is_from_special_list",false);
        // On a fresh start the fragment is created and added. After recreation the framework has
        // already restored it, so it is only looked up, which avoids stacking a second copy in the
        // container.
        if (savedInstanceState == null) {
            mVideoCommentFragment = VideoCommentFragment.newInstance(specialId);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_video_comment,
                    mVideoCommentFragment).commitAllowingStateLoss();
        } else {
            mVideoCommentFragment = (VideoCommentFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_video_comment);
        }
        contentEt = (EditText) findViewById(R.id.et_comment_video);
        // The watcher field is an instance initializer, so it is already set when onCreate runs.
        contentEt.addTextChangedListener(watcher);
        commentBtn = (Button) findViewById(R.id.btn_comment_video);
        commentBtn.setOnClickListener(this);
        contentEt.requestFocus();
        inputBar = (RelativeLayout) findViewById(R.id.input_bar);
    }

    /**
     * context must be an Activity, because both casts below throw ClassCastException for any other
     * Context.
     */
    public static void jumpToVideoCommentActivity(Context context, String specialId,int position,boolean isFromSpecialList){
        Intent intent = new Intent((Activity) context, VideoCommentActivity.class);
        intent.putExtra("specialId",specialId);
        intent.putExtra("position",position);
        intent.putExtra("is_from_special_list",isFromSpecialList);
        ( (Activity) context).startActivity(intent);
    }
    @Override
    public void onClick(View v) {
        // Ignores views other than the send button, and repeat taps that Utils.isFastDoubleClick
        // reports as too fast.
        if(v!=commentBtn||Utils.isFastDoubleClick()){
            return;
        }

        // Emptiness is checked on the trimmed text, but the untrimmed text is what gets sent. For
        // example, "  hi " passes the check and goes out with its spaces.
        if(!TextUtils.isEmpty(contentEt.getText().toString().trim()))
        {
            // A new API object is made for each send. This activity is its listener, so the result
            // arrives in onSuccess or onFailed.
            VideoCommentApi api = new VideoCommentApi(VideoCommentActivity.this);
            api.setAPIListener(VideoCommentActivity.this);
            api.doComment(specialId,contentEt.getText().toString());
        } else {
            AppUtils.showTextToast(VideoCommentActivity.this,"\u8bf7\u8f93\u5165\u8bc4\u8bba\u5185\u5bb9\u518d\u8bc4\u8bba~~");
        }
    }

    private final String CACHE_TAG = "InputView";
    private final String uploadType = "videoComment";
    private String videoId = "";
    private String replyId = "";
    /**
     * Number of successful comments made while this activity lives; reported in onDestroy.
     */
    private int count = 0;
    private VideoCommentFragment mVideoCommentFragment;
    @Override
    public String title() {
        return "\u8bc4\u8bba";
    }

    private TextWatcher watcher = new TextWatcher() {

        /**
         * 这个函数在字符串改变之后被调用。
         */
        @Override
        public void afterTextChanged(Editable s) {
            // When the field becomes blank, the reply target is dropped and the default hint comes
            // back.
            if (s != null && TextUtils.isEmpty(s.toString().trim())) {
                replyId = "";
                contentEt.setHint("\u6211\u6765\u8bf4\u4e00\u4e0b...");
            }
            // "  " trims to length 0 and disables the button, while "a " trims to length 1 and
            // enables it.
            if(contentEt.getText().toString().trim().length() >= 1) {
                commentBtn.setClickable(true);
                commentBtn.setTextColor(getResources().getColorStateList(R.color.text_color_press));
                commentBtn.setBackgroundResource(R.drawable.textview_style);
            } else {
                commentBtn.setClickable(false);
                commentBtn.setBackgroundResource(R.drawable.textview_unpress);
                commentBtn.setTextColor(getResources().getColorStateList(R.color.text_color_unpress));
            }

        }

        /**
         * 这个函数在字符串改变前被调用
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

    };

    @Override
    public void onDestroy() {

        // The watcher is removed first so that setText(null) below does not run it against the
        // button.
        contentEt.removeTextChangedListener(watcher);
        contentEt.setText(null);
        watcher = null;

        // Posted even when count is 0, so listeners always get a final count.
        SpecialCommentCountEvent event = new SpecialCommentCountEvent();
        event.count = count;
        EventBus.getDefault().post(event);

        super.onDestroy();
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


    @Override
    public void onSuccess(Object obj) {
        // Only a StudentSendMessageWhole result counts as a success; other result types change
        // nothing.
        if(obj instanceof StudentSendMessageWhole) {
            count++;
            SpecialCommentSuccessEvent event = new SpecialCommentSuccessEvent();
            EventBus.getDefault().post(event);
            // The list-refresh event is sent only for launches from the special list. It carries
            // the launch position and the fixed values 1, 0 and -1.
            if(isFromSpecialList){
                MobclickAgent.onEvent(this,"The_Comment");
                CommentSpecialListFresh commentSpecialListFresh = new CommentSpecialListFresh();
                commentSpecialListFresh.p = position;
                commentSpecialListFresh.evaluateNum = 1;
                commentSpecialListFresh.shareNum = 0;
                commentSpecialListFresh.loveState = -1;
                EventBus.getDefault().post(commentSpecialListFresh);
            }

            // Clearing the text runs the watcher, which disables the button, resets replyId and
            // restores the hint.
            contentEt.setText("");
            AppUtils.hideSoftInput(this, inputBar);


        }
    }

    @Override
    public void onFailed(Object ex) {

    }
}
