/*
 * Shows one teacher dynamic, either an image post or a listed set, above its paged comment thread,
 * and lets the user comment, reply, delete comments, upvote and share. initViews builds a list
 * header for the dynamic and fires loadDynamic and listMessageForTeacher(0). Both report to
 * onSuccess, which branches on result type: a DynamicMode is mapped to a DynamicTeacherDetailMo
 * and bound by initDynamicView, a message Result is appended to the comment adapter, and
 * "AddSuccess" or "RemoveSuccess" reloads the page. Pull down reloads everything, while pull up
 * requests the page after the last shown message id.
 */
package com.norletia.picqas.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.ExerciseBookDetailActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.ShowImageActivity;
import com.norletia.picqas.SpotQuestionDetailActivity;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.LearnCircleAPI;
import com.norletia.picqas.data.DynamicData;
import com.norletia.picqas.data.DynamicHost;
import com.norletia.picqas.data.DynamicMode;
import com.norletia.picqas.model.DynamicTeacherDetailMo;
import com.norletia.picqas.model.DynamicTeacherMessageArrMo;
import com.norletia.picqas.model.DynamicTeacherMessageMo;
import com.norletia.picqas.model.UserInfo;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.AkBaseAdapter;
import com.norletia.picqas.util.Constants;
import com.norletia.picqas.util.DateUtils;
import com.norletia.picqas.util.ShareCenter;
import com.norletia.picqas.util.StringUtils;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.GridViewWithHeader;
import com.norletia.picqas.widget.SocialShareDialog;
import com.norletia.picqas.widget.YesNoDialog;
import com.norletia.util.AppUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Acts as its own click listener, as the API listener for the requests that register it, and as
 * the listener for both pull directions of the comment list.
 */
public class DynamicTeacherDetailActivity extends BaseFragmentActivity implements View.OnClickListener, BaseApi.APIListener, PullToRefreshBase.OnRefreshListener2 {

    /**
     * Intent extra key for the dynamic id. onCreate reads it and, when it is missing or empty,
     * shows a toast and calls finish.
     */
    public final static String DYNAMIC_ID = "dynamic_id";
    /**
     * Built when share is tapped: the description, a space, then the share URL. onActivityResult
     * reuses it for the Weibo callback and as the SMS body, so it is null until share has been
     * tapped.
     */
    private String shareContent;
    /**
     * 请求码
     */
    public final static int REQUEST_CODE_TAKE_PICTURE = 1;
    /**
     * 图片本地地址
     */
    public String FILE_PATH;

    private GridViewWithHeader gridViewWithHeader;
    private PullToRefreshListView lv_dynamic_detail;
    private TextView tv_dynamic_nickname, tv_dynamic_teach_courseyear, tv_dynamic_content;
    private TextView tv_dynamic_create_time;
    private TextView tv_dynamic_grade_title;
    private ImageView iv_dynamic_user_icon;
    private DynamicDetailAdapter dynamicDetailAdapter;
    private ImageView iv_dynamic_teacher_gender;
    private DynamicImgAdapter dynamicImgAdapter;
    private TextView tv_dynamic_set_price;
    private TextView tv_dynamic_set_title;
    private TextView tv_dynamic_set_haoping;
    private TextView tv_dynamic_up_vote;
    private TextView tv_dynamic_comment;
    private ImageView iv_up_vote_icon;

    private Button btn_comment_send;
    private EditText et_comment_input;
    private RelativeLayout rl_dynamic_problem_sets_item;
    private RelativeLayout rl_dynamic_image_item;
    private ImageView iv_dynamic_star;
    private ImageView iv_dynamic_share;

    /**
     * Set when the dynamic is bound. onActivityResult forwards the Weibo callback only once this
     * is non-null.
     */
    private String teacherNickName;
    /**
     * Teacher id taken from the loaded dynamic in onSuccess. The header avatar click passes it on,
     * so it is null until the first dynamic result arrives.
     */
    private String teacherId;

    //content 
    private String dynamicId;
    /**
     * Current user id from getStudentId, sent with every request. It is an empty string when no
     * user info is stored.
     */
    private String studentId = "";
    /**
     * Id of the comment being answered. It is set when a comment row is tapped and sent with the
     * next comment, and it stays null until a row is tapped.
     */
    private Long replyId;
    //分享 
    private String shareTargetUrl = "http://www.company.example";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleTv.setText("动态详情");
        setContentView(R.layout.ac_dynamic_detail);

        dynamicId = getIntent().getStringExtra(DYNAMIC_ID);
        if (TextUtils.isEmpty(dynamicId)) {
            Toast.makeText(this, "dynamicId为空", Toast.LENGTH_SHORT).show();
            finish();
        }

        // Resolved before initViews because initViews immediately fires requests that carry this
        // id.
        studentId = getStudentId();
        initViews();
    }

    /**
     * Casts ctx to Activity, so the caller must pass an Activity context; any other Context type
     * throws ClassCastException here.
     */
    public static void jumpToDynamicTeacherDetailActivity(Context ctx, String dynamicId) {
        Activity activity = (Activity) ctx;
        Intent intent = new Intent(activity, DynamicTeacherDetailActivity.class);
        intent.putExtra(DYNAMIC_ID, dynamicId);
        activity.startActivity(intent);
    }

    private String getStudentId() {
        // Prefers the user id in the stored UserInfo and falls back to PrefAppStore.getUserId when
        // that id is empty. With no UserInfo at all the fallback is skipped and "" is returned.
        String studentId = "";
        UserInfo userInfo = PrefAppStore.getCurrentUserInfo(this);
        if (userInfo != null) {
            studentId = userInfo.getUser_id();
            if (StringUtils.isEmpty(studentId)) {
                studentId = PrefAppStore.getUserId(this);
            }
        }
        return studentId;
    }

    private void initViews() {
        lv_dynamic_detail = (PullToRefreshListView) findViewById(R.id.lv_dynamic_detail);
        // The dynamic card becomes a list header, so it scrolls together with the comments. On
        // older Android versions a header must be added before setAdapter, which is why this step
        // comes first.
        View dynamicItemView = View.inflate(this, R.layout.item_dynamic, null);
        lv_dynamic_detail.getRefreshableView().addHeaderView(dynamicItemView);

        dynamicDetailAdapter = new DynamicDetailAdapter(this);
        lv_dynamic_detail.setOnRefreshListener(this);
        lv_dynamic_detail.setAdapter(dynamicDetailAdapter);
        // BOTH turns on pull-down, handled by onPullDownToRefresh, and pull-up, handled by
        // onPullUpToRefresh.
        lv_dynamic_detail.setMode(PullToRefreshBase.Mode.BOTH);
        lv_dynamic_detail.setOnClickListener(this);

        //动态详情item
        //图片
        gridViewWithHeader = (GridViewWithHeader) dynamicItemView.findViewById(R.id.gv_dynamic_image);
        //教师名字、教龄、性别、星级、信息、时间
        tv_dynamic_nickname = (TextView) dynamicItemView.findViewById(R.id.tv_dynamic_nickname);
        tv_dynamic_teach_courseyear = (TextView) dynamicItemView.findViewById(R.id.tv_dynamic_teach_courseyear);
        iv_dynamic_star = (ImageView) dynamicItemView.findViewById(R.id.iv_dynamic_star);
        iv_dynamic_teacher_gender = (ImageView) dynamicItemView.findViewById(R.id.iv_dynamic_teacher_gender);
        tv_dynamic_content = (TextView) dynamicItemView.findViewById(R.id.tv_dynamic_content);
        tv_dynamic_create_time = (TextView) dynamicItemView.findViewById(R.id.tv_dynamic_create_time);
        tv_dynamic_grade_title = (TextView) dynamicItemView.findViewById(R.id.tv_dynamic_grade_title);

        iv_dynamic_user_icon = (ImageView) dynamicItemView.findViewById(R.id.iv_dynamic_user_icon);
        iv_up_vote_icon = (ImageView) dynamicItemView.findViewById(R.id.iv_up_vote_icon);
        rl_dynamic_problem_sets_item = (RelativeLayout) dynamicItemView.findViewById(R.id.rl_dynamic_problem_sets_item);
        rl_dynamic_problem_sets_item.setVisibility(View.GONE);
        rl_dynamic_image_item = (RelativeLayout) dynamicItemView.findViewById(R.id.rl_dynamic_image_item);
        tv_dynamic_set_price = (TextView) dynamicItemView.findViewById(R.id.teacher_sell_exercises_price);
        tv_dynamic_set_title = (TextView) dynamicItemView.findViewById(R.id.teacher_sell_exercises_exercise_name);
        tv_dynamic_set_haoping = (TextView) dynamicItemView.findViewById(R.id.teacher_sell_exercises_excellent_amount);
        tv_dynamic_up_vote = (TextView) dynamicItemView.findViewById(R.id.tv_dynamic_up_vote);
        tv_dynamic_comment = (TextView) dynamicItemView.findViewById(R.id.tv_dynamic_comment);
        //隐藏第一个View 显示第二个
        findViewById(R.id.view_dynamic_bottom).setVisibility(View.GONE);
        findViewById(R.id.view_dynamic_bottom2).setVisibility(View.VISIBLE);
        btn_comment_send = (Button) findViewById(R.id.btn_comment_send);
        btn_comment_send.setOnClickListener(this);
        et_comment_input = (EditText) findViewById(R.id.et_comment_input);

        // Focus goes to the comment field so the user can type right away.
        et_comment_input.setFocusableInTouchMode(true);
        et_comment_input.requestFocus();

        iv_dynamic_user_icon.setOnClickListener(this);

        et_comment_input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluates the send button on every text change, so clearing the field by code
                // also disables it.
                verifyInput();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        iv_dynamic_share = (ImageView) dynamicItemView.findViewById(R.id.iv_dynamic_share);

        // Each result type updates its own views in onSuccess, so the two responses can be handled
        // in either order.
        loadDynamic(dynamicId);
        listMessageForTeacher(0);

    }

    /**
     * 验证输入框
     */
    private void verifyInput() {
        // Any text of one character or more, even a single space, enables sending with the active
        // background. An empty field disables it and shows the unpressed background.
        if (et_comment_input.getText().length() >= 1) {
            btn_comment_send.setEnabled(true);
            btn_comment_send.setBackgroundResource(R.drawable.textview_style);
        } else {
            btn_comment_send.setEnabled(false);
            btn_comment_send.setBackgroundResource(R.drawable.textview_unpress);
        }
    }

    private void addMessageForTeacher(String id, String content, Long replyId, String filePath) {
        // The outcome arrives in this activity as the string "AddSuccess" in onSuccess or
        // "AddFail" in onFailed. Both paths clear the in-flight tag on the send button. replyId is
        // null for a top-level comment.
        LearnCircleAPI task = new LearnCircleAPI(this, 1);
        task.setAPIListener(this);
        //文字
        task.teacherAddMessage(id, studentId, replyId, content);

    }


    private void listMessageForTeacher(long lastId) {
        LearnCircleAPI task = new LearnCircleAPI(this, 1);
        task.setAPIListener(this);
        // A lastId of 0 asks for the first page. Any other value is the id of the last message
        // already shown, used as the paging cursor by onPullUpToRefresh.
        task.teacherListMessage(dynamicId, studentId, String.valueOf(lastId));

        // A first-page load empties the adapter, because onSuccess appends pages with addItemList.
        // Without this, every pull-down or reload would duplicate the comments.
        if (lastId == 0) {
            dynamicDetailAdapter.clearItems();
        }
    }

    private void loadDynamic(String id) {
        LearnCircleAPI task = new LearnCircleAPI(this, 1);
        task.setAPIListener(this);
        // The response comes back to onSuccess as a DynamicMode.
        task.listDynamicByIds(id, studentId);
    }

    /**
     * Binds the header card from the mapped model. audioSet decides the layout: when it is
     * non-null the set card is shown; when it is null the image grid is shown, together with the
     * upvote and share handlers.
     */
    private void initDynamicView(final DynamicTeacherDetailMo dynamicMo) {

        teacherNickName = dynamicMo.teacherNickname;

        if (!TextUtils.isEmpty(dynamicMo.teacherAvatarUrl)) {
            // The suffix "v6" is appended to the avatar URL before loading. The gender branch
            // below sets a default drawable as the view's background behind the loaded image.
            ImageLoader.getInstance().displayImage(dynamicMo.teacherAvatarUrl + "v6", iv_dynamic_user_icon, EDUApplication.options_Teacher, null);
        }

        tv_dynamic_nickname.setText(dynamicMo.teacherNickname);
        // For example, a course year of 5 gives "5年教龄". An unparsable year was mapped to 0 in
        // onSuccess, giving "0年教龄".
        tv_dynamic_teach_courseyear.setText(dynamicMo.teacherCourseYear + "年教龄");

        //根据星级设置相应图片
        if (dynamicMo.teacherStar != null) {
            // The star drawable is replaced only when a star value is present; otherwise the
            // layout's default stays.
            iv_dynamic_star.setBackgroundResource(
                    Utils.getResourceFromStar(dynamicMo.teacherStar, true));
        }

        // Gender 1 shows the boy icon and avatar, and 2 shows the girl ones. Any other value hides
        // the gender icon and uses the boy avatar. onSuccess maps an unparsable gender to 1, so
        // the last branch is reached only by other numeric values.
        if (1 == dynamicMo.teacherGender) {
            iv_dynamic_teacher_gender.setBackgroundResource(R.drawable.boy);
            iv_dynamic_user_icon.setBackgroundResource(R.drawable.teacher_default_boy);
        } else if (2 == dynamicMo.teacherGender) {
            iv_dynamic_teacher_gender.setBackgroundResource(R.drawable.girl);
            iv_dynamic_user_icon.setBackgroundResource(R.drawable.teacher_default_girl);
        } else {

            iv_dynamic_teacher_gender.setVisibility(View.GONE);

            iv_dynamic_user_icon.setBackgroundResource(R.drawable.teacher_default_boy);
        }

        tv_dynamic_content.setText(dynamicMo.description);
        tv_dynamic_create_time.setText(dynamicMo.createTimeDetailStr);
        tv_dynamic_grade_title.setText(dynamicMo.gradeStr);

        // A set dynamic hides the image block and shows the set card with price, name and
        // good-review count.
        if (dynamicMo.audioSet != null) {
            rl_dynamic_image_item.setVisibility(View.GONE);
            rl_dynamic_problem_sets_item.setVisibility(View.VISIBLE);
            // The card routes by set type: type 2 opens SpotQuestionDetailActivity, and any other
            // type opens ExerciseBookDetailActivity. Both receive setId and true.
            rl_dynamic_problem_sets_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    //判断是习题本还是套装　
                    if (dynamicMo.audioSet.type == 2) {
                        // 习题详情
                        SpotQuestionDetailActivity.openSpotQuestionDetailActivity(DynamicTeacherDetailActivity.this, dynamicMo.setId, true);
                    } else {
                        ExerciseBookDetailActivity.openExerciseBookDetailActivity(DynamicTeacherDetailActivity.this, dynamicMo.setId, true);
                    }
                }
            });
            // The price is held in cents and formatted by convertMoney2Yuan, so 1999 is shown as
            // "19.99".
            tv_dynamic_set_price.setText(convertMoney2Yuan(dynamicMo.audioSet.price));
            tv_dynamic_set_title.setText(dynamicMo.audioSet.name);
            tv_dynamic_set_haoping.setText(dynamicMo.audioSet.goodCounts + "");
        } else {
            rl_dynamic_image_item.setVisibility(View.VISIBLE);
            rl_dynamic_problem_sets_item.setVisibility(View.GONE);
            // A new adapter is created on each bind, so a reload replaces the images instead of
            // adding to the previous list.
            dynamicImgAdapter = new DynamicImgAdapter(this);
            gridViewWithHeader.setAdapter(dynamicImgAdapter);
            // Up to four URLs are added in order, and empty ones are skipped. For example, URLs 1
            // and 3 present give a two-item grid.
            if (!(StringUtils.isEmpty(dynamicMo.imageUrl1))) {
                dynamicImgAdapter.addItem(dynamicMo.imageUrl1);
            }
            if (!(StringUtils.isEmpty(dynamicMo.imageUrl2))) {
                dynamicImgAdapter.addItem(dynamicMo.imageUrl2);
            }
            if (!(StringUtils.isEmpty(dynamicMo.imageUrl3))) {
                dynamicImgAdapter.addItem(dynamicMo.imageUrl3);
            }
            if (!(StringUtils.isEmpty(dynamicMo.imageUrl4))) {
                dynamicImgAdapter.addItem(dynamicMo.imageUrl4);
            }

            // Exactly one image gives one column, and the adapter then draws it in the large image
            // view. Zero or several images use four columns.
            if (dynamicImgAdapter.getCount() == 1) {
                gridViewWithHeader.setNumColumns(1);
                dynamicImgAdapter.notifyDataSetChanged();
            } else {
                gridViewWithHeader.setNumColumns(4);
                dynamicImgAdapter.notifyDataSetChanged();
            }
            // canUpVote true means the user has not voted yet and shows the gray heart; false
            // shows the red heart.
            if (dynamicMo.canUpVote) {
                iv_up_vote_icon.setImageResource(R.drawable.heart_gray);
            } else {
                iv_up_vote_icon.setImageResource(R.drawable.heart_red);
            }
            // A null or zero count shows empty text. Otherwise the number is shown with a leading
            // space, so 12 becomes " 12".
            tv_dynamic_up_vote.setText(dynamicMo.countUpVote == null || dynamicMo.countUpVote == 0 ? "" : " " + dynamicMo.countUpVote);
            tv_dynamic_comment.setText(dynamicMo.countComment == null || dynamicMo.countComment == 0 ? "" : " " + dynamicMo.countComment);

            // A tap toggles the vote: it adds one when canUpVote is true and removes one
            // otherwise. The helpers update this same dynamicMo on success, so the next tap goes
            // the other way.
            findViewById(R.id.ll_up_vote).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (dynamicMo.canUpVote) {
                        addDynamicUpvote(dynamicMo, tv_dynamic_up_vote, iv_up_vote_icon);
                    } else {
                        removeDynamicUpvote(dynamicMo, tv_dynamic_up_vote, iv_up_vote_icon);
                    }
                }
            });

            findViewById(R.id.ll_share).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // The share link is rebuilt on each tap from the current dynamicId.
                    shareTargetUrl = "http://teacher.company.example/teacher/m/dynamic.jsp?dynamicId=" + dynamicId;

                    String logUrl = "http://teacher.company.example/teacher/static/images/teacherIcon.png";

                    // The description, a space and the link are joined into one string, for
                    // example "Hello" plus the link. It is kept in shareContent for the later
                    // results in onActivityResult.
                    StringBuilder sb = new StringBuilder();
                    sb.append(dynamicMo.description);
                    sb.append(" ");
                    sb.append(shareTargetUrl);
                    shareContent = sb.toString();

                    SocialShareDialog shareDialog = new SocialShareDialog(DynamicTeacherDetailActivity.this, R.style.class_dialog, null, 3, shareContent, logUrl, shareTargetUrl);
                    shareDialog.show();
                    // The dialog title is set after show().
                    shareDialog.setShareTitle("好东西要分享，让更多学生认识你吧");
                }

            });
        }
        // The loading overlay is hidden only here, after the header is bound, so it stays visible
        // until a usable DynamicMode arrives.
        findViewById(R.id.loading_page).setVisibility(View.GONE);
    }

    /**
     * A buffer reused by convertMoney2Yuan and cleared on each call. unit is the decimal point it
     * inserts.
     */
    StringBuilder stringBuilder = new StringBuilder();
    private String unit = ".";

    /**
     * 把分转换成元
     */
    private String convertMoney2Yuan(int cent) {
        // Values under 100 are padded to three digits, and the point is then inserted two
        // characters from the end. For example, 5 becomes "005" and then "0.05", 42 becomes "042"
        // and then "0.42", and 1234 becomes "12.34".
        stringBuilder.delete(0, stringBuilder.length());
        if (cent < 100) {
            if (cent >= 10) {
                stringBuilder.append("0");
            } else {
                stringBuilder.append("00");

            }
        }
        // length() here is read after append, because Java evaluates the call's receiver, the
        // append result, before its arguments.
        stringBuilder.append(Integer.toString(cent)).insert(stringBuilder.length() - 2, unit);
        return stringBuilder.toString();
    }

    /**
     * Uses its own listener, so the result does not reach the activity's onSuccess. On success it
     * marks the dynamic voted, raises the count with null treated as 0, and shows the red heart;
     * for example, 4 becomes 5 and is shown as "5" without a leading space. On failure nothing
     * changes.
     */
    private void addDynamicUpvote(final DynamicTeacherDetailMo dynamicMo, final TextView tv_dynamic_up_vote, final ImageView iv_up_vote_icon) {
        LearnCircleAPI task = new LearnCircleAPI(this, 1);
        task.setAPIListener(new BaseApi.APIListener() {

            @Override
            public void onSuccess(Object obj) {
                dynamicMo.canUpVote = false;
                int upVoteCount = dynamicMo.countUpVote == null ? 0 : dynamicMo.countUpVote;
                upVoteCount++;
                dynamicMo.countUpVote = upVoteCount;
                tv_dynamic_up_vote.setText(upVoteCount + "");
                iv_up_vote_icon.setImageResource(R.drawable.heart_red);
            }

            @Override
            public void onFailed(Object obj) {
            }
        });
        task.teacherAddUpvote(dynamicId, studentId);
    }

    /**
     * Mirrors addDynamicUpvote. On success it re-enables voting, lowers the count with null
     * treated as 0 (for example, 5 becomes 4), and shows the gray heart.
     */
    private void removeDynamicUpvote(final DynamicTeacherDetailMo dynamicMo, final TextView tv_dynamic_up_vote, final ImageView iv_up_vote_icon) {
        LearnCircleAPI task = new LearnCircleAPI(this, 1);
        task.setAPIListener(new BaseApi.APIListener() {

            @Override
            public void onSuccess(Object obj) {
                dynamicMo.canUpVote = true;
                int upVoteCount = dynamicMo.countUpVote == null ? 0 : dynamicMo.countUpVote;
                upVoteCount--;
                dynamicMo.countUpVote = upVoteCount;
                tv_dynamic_up_vote.setText(upVoteCount + "");
                iv_up_vote_icon.setImageResource(R.drawable.heart_gray);
            }

            @Override
            public void onFailed(Object obj) {
            }
        });
        task.teacherRemoveUpvote(dynamicId, studentId);
    }

    //下拉刷新/上拉加载下一页
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Reloads the dynamic card and restarts the comments from the first page.
        loadDynamic(dynamicId);
        listMessageForTeacher(0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The id of the last adapter item is the cursor for the next page. When the list is empty
        // or that item is null, no request is sent, so the refresh indicator is stopped here
        // instead.
        if (dynamicDetailAdapter.getCount() > 0) {
            DynamicTeacherMessageMo message = dynamicDetailAdapter.getItem(dynamicDetailAdapter.getCount() - 1);
            if (message != null) {
                listMessageForTeacher(message.id);
            } else {
                lv_dynamic_detail.onRefreshComplete();
            }
        } else {
            lv_dynamic_detail.onRefreshComplete();
        }
    }

    @Override
    public void onClick(View v) {

        // Handles the header avatar and the send button.
        switch (v.getId()) {
            case R.id.iv_dynamic_user_icon:
                // teacherId comes from the loaded dynamic and is null before the first DynamicMode
                // result.
                TeacherDetailNewActivity.jumpToTeacherDetailNewActivity(DynamicTeacherDetailActivity.this, teacherId);
                break;

            //发送评论
            case R.id.btn_comment_send:
                // The tag holds Boolean true while a send is in flight, and a second tap shows a
                // toast and returns. A null tag, meaning nothing has been sent yet, counts as
                // idle.
                Object tag = btn_comment_send.getTag();
                if (tag != null) {
                    if ((boolean) tag) {
                        Toast.makeText(DynamicTeacherDetailActivity.this, "正在发送中...", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Set before the request is issued. It is cleared on "AddSuccess" in onSuccess and
                // on "AddFail" or "RemoveFail" in onFailed.
                btn_comment_send.setTag(true);
                onClickSend();
                break;
        }

    }

    /**
     * 发送评论
     */
    private void onClickSend() {
        //发表
        et_comment_input.getText().toString();
        // Sends the current text with the current replyId.
        addMessageForTeacher(dynamicId, et_comment_input.getText().toString(), replyId, FILE_PATH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //sina

        if (Constants.isWeibo && teacherNickName != null) {
            // Constants.isWeibo is read here: the result is passed to ShareCenter with
            // shareContent, and the flag is then cleared so later results are not forwarded again.
            String content = this.shareContent;
            ShareCenter.getInstance(this).authorizeCallBack(ShareCenter.INVITE_SINA_WEIBO, requestCode, resultCode, data, content);
            Constants.isWeibo = false;
        }

        // 照相
        if (requestCode == 1 || requestCode == 70 || 222 == requestCode) {
            // Request codes 1 (REQUEST_CODE_TAKE_PICTURE), 70 and 222 stop here without further
            // handling.
            return;
        }

        // Request code 90 is the SMS share path. It needs RESULT_OK and a contact URI in the
        // result data.
        if (requestCode == 90) {
            //短信
            if (resultCode == RESULT_OK) {
                String content = this.shareContent;
                Uri receivedUri = data == null ? null : data.getData();
                if (receivedUri == null) {
                    Toast.makeText(DynamicTeacherDetailActivity.this, "未获取到用户数据", Toast.LENGTH_LONG).show();
                    return;
                }
                // managedQuery lets the activity manage the cursor's lifecycle. Its first row is
                // the picked contact.
                Cursor receivedCursor = managedQuery(receivedUri, null, null, null, null);
                if (null != receivedCursor && receivedCursor.moveToFirst()) {
                    // A HAS_PHONE_NUMBER value of "1" maps to "true" and then to true; any other
                    // value gives false.
                    boolean isCanUseSms = Boolean.parseBoolean(receivedCursor.getString(receivedCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)).equalsIgnoreCase("1") ? "true" : "false");
                    if (isCanUseSms) {
                        String id = receivedCursor.getString(receivedCursor.getColumnIndex(ContactsContract.Contacts._ID));
                        String reciverPhone = null;
                        Cursor receivedPhone = null;
                        try {
                            // Reads the phone rows that belong to the picked contact id.
                            receivedPhone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                            if (receivedPhone != null) {
                                // Each pass overwrites reciverPhone, so a contact with several
                                // numbers ends up with the last one read.
                                while (receivedPhone.moveToNext()) {
                                    String phoneNumber = receivedPhone.getString(receivedPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    reciverPhone = phoneNumber;
                                }
                            }
                        } catch (Throwable e) {
                            // 查询失败时使用已读到的号码
                        } finally {
                            // The cursor is closed even after a thrown error, and a number read
                            // before the error is still used.
                            if (receivedPhone != null) {
                                receivedPhone.close();
                            }
                        }
                        // Without a number nothing is sent. Otherwise the system SMS app opens
                        // with shareContent as the body.
                        if (reciverPhone != null) {
                            Intent intent = new Intent();
                            //调用系统内置短信功能
                            intent.setData(Uri.parse("smsto:" + reciverPhone));
                            intent.putExtra("sms_body", "" + content);
                            startActivity(intent);
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onSuccess(Object obj) {

        //设置动态详情
        if (obj instanceof DynamicMode) {
            // The dynamic result is mapped into the view model before initDynamicView binds it.
            DynamicMode dynamicMode = (DynamicMode) obj;
            // Only the first entry of the list is used. A null or empty list leaves the screen
            // unchanged, with the loading overlay still shown.
            if (dynamicMode != null && dynamicMode.getDynamicList() != null && dynamicMode.getDynamicList().size() > 0) {
                DynamicTeacherDetailMo dynamicTeacherDetailMo = new DynamicTeacherDetailMo();
                DynamicHost dynamicHost = dynamicMode.getDynamicList().get(0).getDynamicHost();
                DynamicData dynamicData = dynamicMode.getDynamicList().get(0).getDynamicData();

                dynamicTeacherDetailMo.teacherNickname = dynamicHost.getDynamicTeacher().getNickname();
                dynamicTeacherDetailMo.teacherStar = dynamicHost.getDynamicTeacher().getStar();
                dynamicTeacherDetailMo.teacherAvatarUrl = dynamicHost.getDynamicTeacher().getAvatarUrl();
                // teacherId is stored here for the avatar click.
                teacherId = dynamicHost.getDynamicTeacher().getId();
                try {
                    // The course year arrives as a string; a parse failure, including null, gives
                    // 0.
                    dynamicTeacherDetailMo.teacherCourseYear = Integer.parseInt(dynamicHost.getDynamicTeacher().getCourseYear());
                } catch (Exception e) {
                    dynamicTeacherDetailMo.teacherCourseYear = 0;
                }

                try {
                    // An unparsable gender falls back to 1, so initDynamicView shows the boy icon.
                    dynamicTeacherDetailMo.teacherGender = Integer.parseInt(dynamicHost.getDynamicTeacher().getGender());
                } catch (Exception e) {
                    dynamicTeacherDetailMo.teacherGender = 1;
                }
                dynamicTeacherDetailMo.gradeStr = dynamicMode.getDynamicList().get(0).getDynamicItemCommon().getTitle();
                String type = dynamicMode.getDynamicList().get(0).getDynamicItemCommon().getType();

                // Type "1" is filled from the post, and type "2" is filled from the set. Any other
                // type leaves the text, time and images unset and audioSet null, so it binds as an
                // image post with no images.
                if ("1".equals(type)) {
                    dynamicTeacherDetailMo.description = dynamicData.getDynamicPost().getContent();

                    // Copies at most the first four URLs and ignores any beyond them; a null list
                    // leaves all four fields unset.
                    ArrayList<String> imageUrls = dynamicData.getDynamicPost().getImageUrls();
                    if (imageUrls != null && imageUrls.size() >= 1) {
                        dynamicTeacherDetailMo.imageUrl1 = imageUrls.get(0);
                    }
                    if (imageUrls != null && imageUrls.size() >= 2) {
                        dynamicTeacherDetailMo.imageUrl2 = imageUrls.get(1);
                    }
                    if (imageUrls != null && imageUrls.size() >= 3) {
                        dynamicTeacherDetailMo.imageUrl3 = imageUrls.get(2);
                    }
                    if (imageUrls != null && imageUrls.size() >= 4) {
                        dynamicTeacherDetailMo.imageUrl4 = imageUrls.get(3);
                    }

                    dynamicTeacherDetailMo.createTimeDetailStr = dynamicData.getDynamicPost().createTimeDetailStr;
                    dynamicTeacherDetailMo.countComment = dynamicData.getDynamicPost().countComment;
                    dynamicTeacherDetailMo.countUpVote = dynamicData.getDynamicPost().countUpVote;
                    dynamicTeacherDetailMo.canUpVote = dynamicData.getDynamicPost().canUpVote;
                } else if ("2".equals(type)) {
                    dynamicTeacherDetailMo.description = dynamicData.getAudioSet().description;
                    try {
                        // The time string is parsed as a long and formatted by
                        // DateUtils.formatList. Any failure, including a null string, gives an
                        // empty time.
                        String timeStr = dynamicMode.getDynamicList().get(0).getDynamicItemCommon().getTime();
                        dynamicTeacherDetailMo.createTimeDetailStr = DateUtils.formatList(Long.parseLong(timeStr));
                    } catch (Exception e) {
                        dynamicTeacherDetailMo.createTimeDetailStr = "";
                    }
                    dynamicTeacherDetailMo.setId = dynamicData.getAudioSet().getId();
                    // A non-null audioSet is what makes initDynamicView show the set card instead
                    // of the image grid.
                    dynamicTeacherDetailMo.audioSet = new DynamicTeacherDetailMo.AudioSet();
                    dynamicTeacherDetailMo.audioSet.id = dynamicData.getAudioSet().getId();
                    dynamicTeacherDetailMo.audioSet.type = dynamicData.getAudioSet().type;
                    dynamicTeacherDetailMo.audioSet.price = dynamicData.getAudioSet().getPrice();
                    dynamicTeacherDetailMo.audioSet.name = dynamicData.getAudioSet().getName();
                    // Each review count is parsed on its own, and a failed parse gives 0.
                    try {
                        dynamicTeacherDetailMo.audioSet.goodCounts = Integer.parseInt(dynamicData.getAudioSet().getGoodCounts());
                    } catch (Exception e) {
                        dynamicTeacherDetailMo.audioSet.goodCounts = 0;
                    }
                    try {
                        dynamicTeacherDetailMo.audioSet.midCounts = Integer.parseInt(dynamicData.getAudioSet().getMidCounts());
                    } catch (Exception e) {
                        dynamicTeacherDetailMo.audioSet.midCounts = 0;
                    }
                    try {
                        dynamicTeacherDetailMo.audioSet.badCounts = Integer.parseInt(dynamicData.getAudioSet().getBadCounts());
                    } catch (Exception e) {
                        dynamicTeacherDetailMo.audioSet.badCounts = 0;
                    }
                }


                initDynamicView(dynamicTeacherDetailMo);
            }
        }



        //设置评论
        else if (obj instanceof DynamicTeacherMessageArrMo.Result) {
            // A page of comments arrives after listMessageForTeacher.
            DynamicTeacherMessageArrMo.Result list = (DynamicTeacherMessageArrMo.Result) obj;
            // An empty page adds nothing, but the refresh indicator still completes below.
            if (list != null && list.size() > 0) {
                dynamicDetailAdapter.addItemList(list);
            }
            lv_dynamic_detail.onRefreshComplete();
        } else if (obj instanceof String) {
            // A successful delete reloads the whole page through onPullDownToRefresh, which does
            // not use its view argument.
            if ("RemoveSuccess".equals(obj)) {
                onPullDownToRefresh(null);
            } else if ("AddSuccess".equals(obj)) {
                // After a comment is added: clear the in-flight tag, hide the keyboard, empty the
                // field, let verifyInput disable the button, then reload so the new comment
                // appears.
                btn_comment_send.setTag(false);
                AppUtils.hideSoftInput(DynamicTeacherDetailActivity.this, getCurrentFocus());
                et_comment_input.setText("");
                verifyInput();
                onPullDownToRefresh(null);
            }
        }
    }

    @Override
    public void onFailed(Object obj) {
        // Every failure stops the refresh indicator. Add and remove failures also clear the send
        // tag and show a toast.
        lv_dynamic_detail.onRefreshComplete();
        if (obj instanceof String) {
            if ("AddFail".equals(obj)) {
                btn_comment_send.setTag(false);
                Toast.makeText(this, "发送失败", Toast.LENGTH_LONG).show();

            } else if ("RemoveFail".equals(obj)) {
                btn_comment_send.setTag(false);
                Toast.makeText(this, "删除失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Feeds the dynamic's image grid. The single-image layout and the multi-image layout share one
     * item view.
     */
    private class DynamicImgAdapter extends AkBaseAdapter<String> {

        public DynamicImgAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            if (view == null) {
                // Holder pattern: the item is inflated once and its views are cached in the tag
                // for recycled rows.
                view = mInflater.inflate(R.layout.item_dynamic_image, null);
                viewHolder = new ViewHolder();
                viewHolder.iv_dynamic_image = (ImageView) view.findViewById(R.id.iv_dynamic_image);
                viewHolder.iv_dynamic_image_big = (ImageView) view.findViewById(R.id.iv_dynamic_image_big);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            final String imageUrl = getItem(position);

            // getCount covers the whole list, so a one-image list uses the large view and any
            // larger list uses the small view for every cell.
            if (getCount() == 1) {
                viewHolder.iv_dynamic_image.setVisibility(View.GONE);
                viewHolder.iv_dynamic_image_big.setVisibility(View.VISIBLE);
                if (!(StringUtils.isEmpty(imageUrl))) {
                    // Clears whatever a recycled view showed before the new image loads.
                    viewHolder.iv_dynamic_image_big.setImageResource(0);
                    // The large view loads the URL with "v5" appended, while the small view uses
                    // "v1".
                    ImageLoader.getInstance().displayImage(imageUrl + "v5", viewHolder.iv_dynamic_image_big, EDUApplication.options2);
                }

            } else {
                viewHolder.iv_dynamic_image.setVisibility(View.VISIBLE);
                viewHolder.iv_dynamic_image_big.setVisibility(View.GONE);
                if (!(StringUtils.isEmpty(imageUrl))) {
                    ImageLoader.getInstance().displayImage(imageUrl + "v1", viewHolder.iv_dynamic_image, EDUApplication.options2);

                }

            }
            // A tap opens ShowImageActivity with the plain URL, without a suffix.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DynamicTeacherDetailActivity.this, ShowImageActivity.class);
                    intent.putExtra("bitmap_url", imageUrl);
                    intent.putExtra("zhaopian", "0");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            });
            return view;
        }

        class ViewHolder {
            ImageView iv_dynamic_image;
            ImageView iv_dynamic_image_big;
        }

    }

    /**
     * Feeds the comment list below the header. Rows also support replying and deleting.
     */
    private class DynamicDetailAdapter extends AkBaseAdapter<DynamicTeacherMessageMo> {

        public DynamicDetailAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            if (view == null) {
                // Inflated once per recycled row, with its views cached in a ViewHolder tag.
                view = mInflater.inflate(R.layout.item_dynamic_detail_comment, null);
                viewHolder = new ViewHolder();
                viewHolder.iv_dynamic_detail_user_icon = (ImageView) view.findViewById(R.id.iv_dynamic_detail_user_icon);
                viewHolder.tv_dynamic_detail_nickname = (TextView) view.findViewById(R.id.tv_dynamic_detail_nickname);
                viewHolder.tv_dynamic_detail_comment_content = (TextView) view.findViewById(R.id.tv_dynamic_detail_comment_content);
                viewHolder.tv_dynamic_detail_create_time = (TextView) view.findViewById(R.id.tv_dynamic_detail_create_time);
                viewHolder.iv_dynamic_detail_gender = (ImageView) view.findViewById(R.id.iv_dynamic_detail_gender);
                viewHolder.iv_dynamic_detail_comment_content = (ImageView) view.findViewById(R.id.iv_dynamic_detail_comment_content);
                viewHolder.ll_dynamic_detail_delete = (LinearLayout) view.findViewById(R.id.ll_dynamic_detail_delete);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Items come from the pages appended in onSuccess.
            final DynamicTeacherMessageMo dynamicMessageMo = getItem(position);

            viewHolder.tv_dynamic_detail_create_time.setText(dynamicMessageMo.data.createTimeDetailStr);
            // A reply is prefixed with the replied user's name. For example, repliedUserName "A"
            // and content "ok" give "回复A:ok".
            viewHolder.tv_dynamic_detail_comment_content.setText(dynamicMessageMo.data.repliedUserName != null ? "回复" + dynamicMessageMo.data.repliedUserName + ":" + dynamicMessageMo.data.content : dynamicMessageMo.data.content);

            // The row position is stored in the avatar's tag.
            viewHolder.iv_dynamic_detail_user_icon.setOnClickListener(DynamicTeacherDetailActivity.this);
            viewHolder.iv_dynamic_detail_user_icon.setTag(position);
            // Without an avatar URL the fallback depends on type. For type 1 it is the teacher
            // default, girl for gender 2 and boy otherwise; for other types it is ic_girl for
            // gender 2 and ic_gray otherwise.
            if (!StringUtils.isEmpty(dynamicMessageMo.author.avatarUrl)) {
                ImageLoader.getInstance().displayImage(dynamicMessageMo.author.avatarUrl + "v6", viewHolder.iv_dynamic_detail_user_icon, EDUApplication.options_Teacher, null);
            } else {
                if (dynamicMessageMo.type == 1) {
                    if (dynamicMessageMo.author.gender == 2) {
                        viewHolder.iv_dynamic_detail_user_icon.setImageResource(R.drawable.teacher_default_girl);
                    } else {
                        viewHolder.iv_dynamic_detail_user_icon.setImageResource(R.drawable.teacher_default_boy);
                    }
                } else {
                    if (dynamicMessageMo.author.gender == 2) {
                        viewHolder.iv_dynamic_detail_user_icon.setImageResource(R.drawable.ic_girl);
                    } else {
                        viewHolder.iv_dynamic_detail_user_icon.setImageResource(R.drawable.ic_gray);
                    }
                }
            }
            // A null nickname shows empty text.
            viewHolder.tv_dynamic_detail_nickname.setText(dynamicMessageMo.author.nickname == null ? "" : dynamicMessageMo.author.nickname);

            //根据性别设置相应图片
            if (1 == dynamicMessageMo.author.gender) {
                // Visibility is set in every gender branch, because recycled rows could otherwise
                // keep an icon from an earlier item.
                viewHolder.iv_dynamic_detail_gender.setVisibility(View.VISIBLE);
                viewHolder.iv_dynamic_detail_gender.setBackgroundResource(R.drawable.boy);
            } else if (2 == dynamicMessageMo.author.gender) {
                viewHolder.iv_dynamic_detail_gender.setVisibility(View.VISIBLE);
                viewHolder.iv_dynamic_detail_gender.setBackgroundResource(R.drawable.girl);
            } else {

                viewHolder.iv_dynamic_detail_gender.setVisibility(View.GONE);
            }

            // The comment image view stays hidden for every row.
            viewHolder.iv_dynamic_detail_comment_content.setVisibility(View.GONE);

            //如果是自己则能删除。
            if (dynamicMessageMo.data.canDelete) {
                //显示按钮
                viewHolder.ll_dynamic_detail_delete.setVisibility(View.VISIBLE);
                // The delete area appears when canDelete is true and opens a confirmation for this
                // message. Otherwise it is hidden, which again matters for recycled rows.
                viewHolder.ll_dynamic_detail_delete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        showDeleteDialog(dynamicMessageMo.id, position);
                    }
                });

            } else {
                //隐藏按钮
                viewHolder.ll_dynamic_detail_delete.setVisibility(View.GONE);
            }

            //设置评论view的相应事件
            view.setOnClickListener(new View.OnClickListener() {
                // Tapping a row turns the next send into a reply: it empties the field, stores the
                // message id in replyId, and sets the hint to "回复" plus the nickname.
                @Override
                public void onClick(View v) {

                    if (dynamicMessageMo != null) {
                        et_comment_input.setText("");
                        replyId = dynamicMessageMo.id;
                        if (dynamicMessageMo.type == 1) {
                            //回复文字信息
                            et_comment_input.setHint("回复" + dynamicMessageMo.author.nickname + ":");
                            // The cursor goes to the end of the trimmed text, which is 0 right
                            // after clearing.
                            et_comment_input.setSelection(et_comment_input.getText().toString().trim().length());
                        } else {
                            //回复文字信息
                            et_comment_input.setHint("回复" + dynamicMessageMo.author.nickname + ":");
                            et_comment_input.setSelection(et_comment_input.getText().toString().trim().length());
                        }
                    }
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {

                // Returning false leaves the long press unconsumed.
                @Override
                public boolean onLongClick(View v) {
                    //长按事件
                    return false;
                }
            });

            return view;
        }

        class ViewHolder {
            ImageView iv_dynamic_detail_user_icon;
            TextView tv_dynamic_detail_nickname;
            TextView tv_dynamic_detail_create_time;
            ImageView iv_dynamic_detail_gender;
            TextView tv_dynamic_detail_comment_content;
            ImageView iv_dynamic_detail_comment_content;
            LinearLayout ll_dynamic_detail_delete;
        }

    }

    private void showDeleteDialog(final long id, final int position) {

        // Asks for confirmation before deleting; cancel does nothing.
        new YesNoDialog(this, YesNoDialog.TYPE_YES_NO,
                "是否删除该条信息?",
                "取消",
                "删除",
                new YesNoDialog.DialogListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming sends the delete request. Its outcome arrives as
                        // "RemoveSuccess" or "RemoveFail".
                        removeDynamicMessage(id, position);
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();

    }

    private void removeDynamicMessage(long messageId, int position) {
        // Sends the message id and user id, and reports back to this activity's onSuccess or
        // onFailed.
        LearnCircleAPI task = new LearnCircleAPI(this, 1);
        task.setAPIListener(this);
        task.teacherRemoveMessage(String.valueOf(messageId), studentId);
    }

    /**
     * This overload puts no dynamic id in the intent, so onCreate shows its toast and calls
     * finish.
     */
    public static void jumpToDynamicTeacherDetailActivity(Context context) {
        Activity activity = (Activity) context;
        Intent intent = new Intent(activity, DynamicTeacherDetailActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics agent's onResume and onPause are called in pairs with the activity
        // lifecycle.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the onResume call above.
        MobclickAgent.onPause(this);
    }

}
