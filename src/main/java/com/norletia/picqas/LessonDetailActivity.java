/*
 * Shows a lesson passed in as the parcelable extra "hot_lesson_model": its photo, name, audience,
 * date range, description, teacher and reservation count. A long description is cut to three lines
 * with an ellipsis, and tapping the description or the "全文" label toggles between full and cut
 * text. The sign-up button asks to call the lesson's reservation number. Without a model, the
 * views keep their layout defaults with the hint "人已预约/300人", and the sign-up button does nothing.
 */
package com.norletia.picqas;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.model.HotLessonDbModel;
import com.norletia.picqas.util.DateFormat;
import com.norletia.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 课程详情
 */
public class LessonDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Stays null when the intent carries no lesson extra. onClick checks this before starting a
     * call.
     */
    private HotLessonDbModel model = null;
    private ImageView ivDetail, allIv;
    private TextView signUpHintTv, nameTv, suitPeopleTv,
            timeRangeTv, contentTv, allTv, teacherNameTv, teacherContentTv,
            signUpTv;
    private View bottomBar;
    private Button signUpBtn;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_detail);
        initView();
        // setUpView fills the views only when a model was actually passed in.
        if (getIntent() != null) {
            model = getIntent().getParcelableExtra("hot_lesson_model");
            if (model != null) setUpView(model);
        }

    }

    private void initView() {
        ivDetail = (ImageView) findViewById(R.id.iv_lesson_detail_photo);
        nameTv = (TextView) findViewById(R.id.tv_lesson_name);
        contentTv = (TextView) findViewById(R.id.tv_lesson_content);
        allTv = (TextView) findViewById(R.id.tv_all);
        allIv = (ImageView) findViewById(R.id.iv_all);
        //稍后执行，要等setTextView执行完
        contentTv.post(new Runnable() {
            @Override
            public void run() {
                // The line count is known only after layout, hence the post. By then setUpView has
                // set the description. For example, a five-line description is cut to three lines
                // with the toggle shown; three lines or fewer hide the toggle.
                if (contentTv.getLineCount() > 3 && allTv.getText() != null) {
                    contentTv.setMaxLines(3);
                    contentTv.setEllipsize(TextUtils.TruncateAt.END);
                    allTv.setText("全文");
                    allIv.setBackgroundResource(R.drawable.icon_expand_all);
                    allTv.setVisibility(View.VISIBLE);
                    allIv.setVisibility(View.VISIBLE);
                } else if (allTv.getText() != null) {
                    allTv.setVisibility(View.GONE);
                    allIv.setVisibility(View.GONE);
                }
            }
        });
        contentTv.setOnClickListener(this);
        allTv.setOnClickListener(this);
        suitPeopleTv = (TextView) findViewById(R.id.tv_lesson_suitable_people);
        timeRangeTv = (TextView) findViewById(R.id.tv_lesson_time_range);
        teacherNameTv = (TextView) findViewById(R.id.tv_teacher_summary);
        teacherContentTv = (TextView) findViewById(R.id.tv_teacher_summary_content);
        bottomBar = findViewById(R.id.layout_bottom_lesson_purchase);
        bottomBar.setBackgroundColor(getResources().getColor(R.color.gap));
        signUpTv = (TextView) bottomBar.findViewById(R.id.courseware_money);
        signUpHintTv = (TextView) bottomBar.findViewById(R.id.tv_gray_text);
        // A placeholder limit, replaced in setUpView by the model's own limit.
        signUpHintTv.setText("人已预约/300人");
        signUpBtn = (Button) bottomBar.findViewById(R.id.courseware_purchase);
        signUpBtn.setText("立即报名");
        signUpBtn.setOnClickListener(this);
        signUpBtn.setBackgroundResource(R.drawable.textview_style);
    }

    private void setUpView(HotLessonDbModel model) {
        // Loads the photo asynchronously with the application's shared display options, so the
        // image may appear after the text.
        ImageLoader.getInstance().displayImage(model.lessonPhoto, ivDetail, EDUApplication.options_Video, null);
        nameTv.setText(model.lessonName);
        suitPeopleTv.setText(model.suitablePeople);
        // Both ends are formatted with formatDateCn and joined with "--".
        timeRangeTv.setText(DateFormat.formatDateCn(model.startTime) + "--" + DateFormat.formatDateCn(model.endTime));
        contentTv.setText(model.lessonDesc);
        teacherNameTv.setText(model.teacherName);
        teacherContentTv.setText(model.teacherDesc);
        signUpTv.setText(model.reserveNum);
        signUpHintTv.setText("人已预约/" + model.limit + "人");

    }

    public String title() {
        return "课程详情";
    }

    @Override
    public void onClick(View v) {
        if (v == signUpBtn && model != null) {
            // Offers to call the lesson's reservation number. The model check keeps a screen
            // opened without a lesson from reaching this call.
            AppUtils.confirmCallPhone(this, model.reserveTelNum);
        }
        if (v == contentTv || v == allTv || v == allIv) {
            // Expands only while the label reads "全文". For example, a collapsed text showing three
            // lines switches to up to 1000 lines with the label "收起", and the next tap sees "收起"
            // and takes the else branch to collapse it again.
            if (contentTv.getLineCount() >= 3 && allTv.getText().toString().equals("全文")) {
                // 1000 lines is used as an effectively unlimited height for the expanded
                // description.
                contentTv.setMaxLines(1000);
                allTv.setText("收起");
                contentTv.setEllipsize(null);
                allIv.setBackgroundResource(R.drawable.icon_collapsed_all);
            } else {
                contentTv.setMaxLines(3);
                allTv.setText("全文");
                contentTv.setEllipsize(TextUtils.TruncateAt.END);
                allIv.setBackgroundResource(R.drawable.icon_expand_all);
            }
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
