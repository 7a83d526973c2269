/*
 * Edits the user's existing evaluation of one exercise. The screen opens with the text and type
 * passed as extras, shows a live character counter, and on confirm sends the text through
 * ExerciseEvaluateApi.modifyEvaluate. A successful reply posts an ExerciseEvaluateEvent on the
 * default EventBus carrying the exercise id, the type and the sent text, then closes the screen. A
 * failed reply shows its message and lets the user try again, while isCommenting keeps one request
 * in flight at a time.
 */
package com.norletia.picqas;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.ExerciseEvaluateApi;
import com.norletia.picqas.event.ExerciseEvaluateEvent;
import com.norletia.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class ExerciseEvaluateModifyActivity extends BaseFragmentActivity implements View.OnClickListener, BaseApi.APIListener {

    private EditText userComment;
    private ImageView iv_evaluateIcon;
    private Button btnConfirm;
    private TextView evaluateContentSize;
    private TextView tv_evaluateLabel;
    private String comment = "";
    private String exercises_id = "";
    private int type;

    /**
     * Set when a request is sent and cleared in both callbacks, so repeated taps on confirm while
     * waiting send nothing.
     */
    private boolean isCommenting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exercise_evaluate_modify);

        Intent i = getIntent();

        // Each extra is optional; missing ones keep the empty strings and the type 0 set by the
        // field defaults.
        if (i != null) {
            Bundle mBundle = i.getExtras();
            if (mBundle != null) {
                if (mBundle.containsKey("exercises_id")) {
                    exercises_id = i.getStringExtra("exercises_id");
                }
                if (mBundle.containsKey("type")) {
                    type = i.getIntExtra("type", 0);
                }
                if (mBundle.containsKey("comment")) {
                    comment = i.getStringExtra("comment");
                }
            }
        }

        initView();
    }


    private void initView() {
        userComment = (EditText) findViewById(R.id.evaluate_content);
        // Set before the watcher is attached, so the counter for the prefilled text is written
        // separately below.
        userComment.setText(comment);
        iv_evaluateIcon = (ImageView) findViewById(R.id.iv_evaluate_icon);
        tv_evaluateLabel = (TextView) findViewById(R.id.evaluate_label);
        evaluateContentSize = (TextView) findViewById(R.id.tv_evaluate_content_size);

        // Only types 1 to 3 set a label; any other value keeps whatever text the layout defines.
        switch (type) {
            case 1:
                tv_evaluateLabel.setText("已好评！");
                break;
            case 2:
                tv_evaluateLabel.setText("已中评！");
                break;
            case 3:
                tv_evaluateLabel.setText("已差评！");
                break;
            default:
                break;
        }
        userComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the whole field rather than the changed span; for example, typing one
                // character into a 12-character comment shows 13/200.
                evaluateContentSize.setText(Html.fromHtml("<font color='#3689d5'>" + userComment.getText().toString().length() + "</font>/200"));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Initial count for the prefilled comment, since the watcher only fires on later edits.
        evaluateContentSize.setText(Html.fromHtml("<font color='#3689d5'>" + userComment.getText().toString().length() + "</font>/200"));
        btnConfirm = (Button) findViewById(R.id.evaluate_confirm);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view == btnConfirm) {
            if (isCommenting) {
                return;
            }
            isCommenting = true;
            ExerciseEvaluateApi api = new ExerciseEvaluateApi(ExerciseEvaluateModifyActivity.this);
            api.setAPIListener(this);
            // Stored in the field so the event posted on success carries exactly the text that was
            // sent. type is not sent with the request and only travels in the event.
            comment = userComment.getText().toString();
            api.modifyEvaluate(exercises_id, comment);
        }
    }

    @Override
    public void onSuccess(Object o) {
        isCommenting = false;
        String msg = (String) o;
        // Shows the reply as a toast only when it is non-empty; the event is posted and the screen
        // finished either way.
        if (!TextUtils.isEmpty(msg) && null != ExerciseEvaluateModifyActivity.this)
            AppUtils.showTextToast((Context) ExerciseEvaluateModifyActivity.this, msg);


        ExerciseEvaluateEvent event = new ExerciseEvaluateEvent();
        event.setExercise_id(exercises_id);
        event.setType(type);
        event.setComment(comment);
        EventBus.getDefault().post(event);
        finish();


    }

    @Override
    public void onFailed(Object msg) {
        isCommenting = false;
        // Non-string failures show no message, but isCommenting is already cleared, so confirm
        // works again.
        if (msg instanceof String)
            AppUtils.showTextToast((Context) ExerciseEvaluateModifyActivity.this, (String) msg);
    }

    @Override
    public int titleRes() {
        return R.string.evaluate_modify_title;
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
