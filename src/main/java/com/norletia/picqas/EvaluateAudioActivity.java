/*
 * Lets the user rate an audio answer or an exercise as good, middling or bad, with an optional
 * comment of up to 200 characters, and submit it through AudioApi. Intent extras read in onCreate
 * choose the target, and a from_type of "ExercisesListActivity" sends the exercise request instead
 * of the audio one. The selected rating lives in type and is changed only by chooseChoice, which
 * selected and the bad-rating dialog call. The isCommenting flag blocks a second submit until
 * onSuccess or onFailed clears it. On success the screen posts an EventBus event describing the
 * rating and then finishes.
 */
package com.norletia.picqas;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.api.AudioApi;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.data.AnswerData;
import com.norletia.picqas.event.EvaluateAudioSuccessEvent;
import com.norletia.picqas.event.ExerciseEvaluateEvent;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.YesNoDialog;
import com.norletia.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class EvaluateAudioActivity extends BaseFragmentActivity implements View.OnClickListener, BaseApi.APIListener {

    /**
     * The three rating codes equal the selected tile index plus one, so tile 0 gives 1, tile 1
     * gives 2 and tile 2 gives 3.
     */
    public final static int EVALUATE_GOOD_TYPE = 1;

    public final static int EVALUATE_MID_TYPE = 2;

    public final static int EVALUATE_BAD_TYPE = 3;

    /**
     * Indexed in parallel with imageIc: 0 is the good tile, 1 the middling tile and 2 the bad
     * tile; chooseChoice relies on this order.
     */
    private LinearLayout layout[] = new LinearLayout[3];

    private ImageView imageIc[] = new ImageView[3];

    private EditText userComment;

    private Button btnConfirm;

    private TextView evaluateContentLenth;

    /**
     * Defaults to an empty string so the submit and success paths still have a value when the
     * extra is missing.
     */
    private String audioId = "";

    private String imageId = "";

    /**
     * When from_type is not in the extras it stays empty, so the equals checks never hit null and
     * the audio path is taken.
     */
    private String exercises_id = "";
    private String from_type = "";
    private String teacherId = "";

    /**
     * Position handed to AnswerData.updateAudioHasComment on success; defaults to 0.
     */
    private int index = 0;

    /**
     * Current rating code, kept in step with the highlighted tile; it is sent to the API, copied
     * into the success event and used as the result code.
     */
    private int type;
    /**
     * Text actually submitted, kept so onSuccess can put the same comment into the exercise event.
     */
    private String comment;
    /**
     * True from a confirm tap until an API callback arrives; it stops repeated taps from sending
     * duplicate requests.
     */
    private boolean isCommenting = false;

    @Override
    public void onCreate(Bundle saved)
    {
        super.onCreate(saved);
        setContentView(R.layout.activity_evaluate_audio);
        Intent intent = getIntent();
        if(intent != null)
        {
            Bundle bundle = intent.getExtras();
            if(bundle != null)
            {
                if(bundle.containsKey("from_type"))
                {
                    from_type = intent.getStringExtra("from_type");
                }
                if(bundle.containsKey("audio_id"))
                {
                    audioId = intent.getStringExtra("audio_id");
                }
                if(bundle.containsKey("image_id"))
                {
                    imageId = intent.getStringExtra("image_id");
                }
                if(bundle.containsKey("index"))
                {
                    index = intent.getIntExtra("index",0);
                }
                if(bundle.containsKey("exercises_id"))
                {
                    exercises_id = intent.getStringExtra("exercises_id");
                }
                // Unlike the other extras this one has no containsKey check, so teacherId is null
                // when the extra is absent and is passed on as-is.
                teacherId = intent.getStringExtra("teacher_id");
            }
        }
        // Starts on the good rating; selected(0) below also highlights that tile and enables
        // confirm.
        type = EvaluateAudioActivity.EVALUATE_GOOD_TYPE;
        initWidget();
        userComment.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Redraws the counter as the current length in blue followed by "/200", for
                // example 12 characters shows "12/200".
                evaluateContentLenth.setText(Html.fromHtml("<font color='#0091ff'>"+userComment.getText().toString().length()+"</font>/200"));
                // Only a bad rating requires a comment, so only then does the text decide whether
                // confirm is enabled. Good and middling enable it in selected.
                if(type == EVALUATE_BAD_TYPE)
                {
                    if(userComment.getText().toString().length()>0)
                    {
                        btnConfirm.setClickable(true);
                        btnConfirm.setTextColor(getResources().getColorStateList(R.color.text_color_press));
                        btnConfirm.setBackgroundResource(R.drawable.textview_style);
                    }
                    else
                    {
                        btnConfirm.setClickable(false);
                        btnConfirm.setTextColor(getResources().getColorStateList(R.color.text_color_unpress));
                        btnConfirm.setBackgroundResource(R.drawable.textview_unpress);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Draws the counter once before any typing, because the watcher only fires on a change.
        evaluateContentLenth.setText(Html.fromHtml("<font color='#0091ff'>"+userComment.getText().toString().length()+"</font>/200"));
        selected(0);

    }

    /**
     * Looks up the views and sends the three tile clicks and the confirm click to onClick. It must
     * run before the watcher is attached, since the watcher uses these fields.
     */
    private void initWidget()
    {
        layout[0] = (LinearLayout) findViewById(R.id.evaluate_good_layout);
        layout[1] = (LinearLayout) findViewById(R.id.evaluate_soso_layout_1);
        layout[2] = (LinearLayout) findViewById(R.id.evaluate_bad_layout);

        // 初始化3个imageIc
        imageIc[0] = (ImageView) findViewById(R.id.ic_evluate_good_image);
        imageIc[1] = (ImageView) findViewById(R.id.ic_evluate_soso_image);
        imageIc[2] = (ImageView) findViewById(R.id.ic_evluate_bad_image);

        userComment = (EditText) findViewById(R.id.evaluate_content);

        btnConfirm = (Button) findViewById(R.id.evaluate_confirm);

        evaluateContentLenth = (TextView) findViewById(R.id.evaluate_content_lenth);

        layout[1].setOnClickListener(this);
        layout[2].setOnClickListener(this);
        layout[0].setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public int titleRes()
    {
        return R.string.evaluate_title;
    }

    /**
     * No back button and no left-button action; the right close button is the only way out in the
     * title bar.
     */
    @Override
    public boolean isBackBtnShow()
    {
        return false;
    }

    @Override
    public void onLeftClicked()
    {

    }

    @Override
    public int leftBtnRes()
    {
        return 0;
    }

    @Override
    public int rightBtnRes()
    {
        return R.drawable.close_click;
    }

    @Override
    public int rightBtnClickRes()
    {
        return R.drawable.close_click_yes;
    }

    /**
     * Closes without setting a result and without posting any event.
     */
    @Override
    public void onRightClicked()
    {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSuccess(Object object)
    {
        isCommenting = false;
        String message = (String) object;
        if(from_type.equals("ExercisesListActivity"))
        {
            AppUtils.showTextToast((Context) this, message);
            ExerciseEvaluateEvent exerciseEvaluateEvent = new ExerciseEvaluateEvent();
            exerciseEvaluateEvent.setExercise_id(exercises_id);
            exerciseEvaluateEvent.setType(type);
            exerciseEvaluateEvent.setComment(comment);
            EventBus.getDefault().post(exerciseEvaluateEvent);
            // Returns the rating code (1, 2 or 3) to the caller as the result code.
            setResult(type);
        }
        else
        {
            if (this != null && imageId != null)
            {
                // Records the audio at imageId and index as commented, passing 1, before the
                // success event is posted.
                AnswerData.updateAudioHasComment(this, imageId, index, 1);
            }
            EvaluateAudioSuccessEvent evaluateAudioSuccessEvent = new EvaluateAudioSuccessEvent();
            evaluateAudioSuccessEvent.isSuccess = true;
            evaluateAudioSuccessEvent.evaluateType = type;
            evaluateAudioSuccessEvent.audioId = audioId;
            EventBus.getDefault().post(evaluateAudioSuccessEvent);
            AppUtils.showTextToast((Context) this, message);
        }
        // Both paths finish the screen once the event is posted.
        finish();
    }

    @Override
    public void onFailed(Object object)
    {
        // Re-enables submitting so the user can try again after a failure.
        isCommenting = false;
        if(object!=null)
        {
            // For a bad rating no failure message is shown; for other ratings only a String
            // payload is shown as a toast.
            if((type == EVALUATE_BAD_TYPE))
            {

            }
            else
            {
                if(object instanceof String)
                {
                    String message = (String) object;
                    AppUtils.showTextToast((Context) this, message);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if(view == layout[0])
        {
            selected(0);
            // Clearing the text fires the watcher, but type has already changed to good or
            // middling, so the watcher leaves confirm enabled.
            userComment.setText("");
            userComment.setHint("你的认可是老师们最大的动力，快写下你的赞美吧~");
        }
        else if(view == layout[1])
        {
            selected(1);
            userComment.setText("");
            userComment.setHint("请如实输入中评原因，我们会尽快核实并做相应处理。");
        }
        else if(view == layout[2])
        {
            // The bad tile goes through a confirmation dialog, so neither the text nor the hint is
            // changed here.
            selected(2);
        }
        else if(view == btnConfirm)
        {
            if(isCommenting)
                return;
            // Set before the request is built, so any tap that arrives before a callback returns
            // at once.
            isCommenting = true;
            AudioApi audioApi = new AudioApi(this);
            audioApi.setAPIListener(this);
            comment = userComment.getText().toString();
            if (TextUtils.isEmpty(comment))
            {
                comment = "";
            }
            // For exercises an empty comment is replaced by the stock text for the rating, for
            // example a good rating with no text sends the evaluate_good string. The audio path
            // sends the comment even when it is empty.
            if(from_type.equals("ExercisesListActivity"))
            {
                if(TextUtils.isEmpty(comment))
                {
                    if(type == EVALUATE_GOOD_TYPE)
                    {
                        comment = getResources().getString(R.string.evaluate_good);
                    }
                    else if(type == EVALUATE_MID_TYPE)
                    {
                        comment = getResources().getString(R.string.evaluate_soso);
                    }
                    else if(type == EVALUATE_BAD_TYPE)
                    {
                        comment = getResources().getString(R.string.evaluate_bad);
                    }
                }
                audioApi.commentExercises(exercises_id, teacherId, type, comment);
            }
            else
            {
                audioApi.commentAudio(audioId, type, comment);
            }
        }
    }

    /**
     * Converts a tile index into the rating code and highlights the chosen tile. The selected
     * tile's icon gets a flat light grey background and the other two get the shape_evaluate_no
     * drawable.
     */
    private void chooseChoice(int item)
    {
        type = item + 1;

        for (int i = 0; i < 3; ++i) {
            if (item == i) {
                layout[i].setSelected(true);
            } else {
                layout[i].setSelected(false);
            }
            if(layout[i].isSelected())
            {
                imageIc[i].setBackgroundColor(Color.rgb(245, 245, 245));
            }
            else
            {
                imageIc[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_evaluate_no));
            }
        }

    }

    /**
     * Shows a yes/no dialog before a bad rating takes effect. The bad rating is applied only from
     * the onCancel callback; onConfirm leaves the current choice unchanged.
     */
    private void chooseBad(final int finalPostition)
    {
        YesNoDialog yesNoDialog = new YesNoDialog(EvaluateAudioActivity.this, YesNoDialog.TYPE_YES_NO, "你的差评会对老师的评级有一定影响", "确定差评", "我再想想",
                new YesNoDialog.DialogListener()
                {
                    @Override
                    public void onConfirm()
                    {

                    }

                    @Override
                    public void onCancel()
                    {
                        // The fast-double-click check keeps a quick second callback from applying
                        // the selection twice.
                        if (!Utils.isFastDoubleClick())
                        {
                            // Sets type to bad before clearing the text, so the watcher also sees
                            // an empty comment and keeps confirm disabled until text is entered.
                            chooseChoice(finalPostition);
                            userComment.setText("");
                            userComment.setHint("请如实输入差评原因，我们会尽快核实并做相应处理（必填）。");
                            btnConfirm.setClickable(false);
                            btnConfirm.setTextColor(getResources().getColorStateList(R.color.text_color_unpress));
                            btnConfirm.setBackgroundResource(R.drawable.textview_unpress);
                        }
                    }
                });
        yesNoDialog.show();
    }

    /**
     * Index 0 or 1 applies at once and enables confirm. Index 2 only opens the dialog. Any other
     * index does nothing.
     */
    private void selected(int item)
    {
        switch (item)
        {
            case 0:
            case 1:
                chooseChoice(item);
                btnConfirm.setClickable(true);
                btnConfirm.setTextColor(getResources().getColorStateList(R.color.text_color_press));
                btnConfirm.setBackgroundResource(R.drawable.textview_style);
                break;
            case 2:
                chooseBad(item);
                break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
