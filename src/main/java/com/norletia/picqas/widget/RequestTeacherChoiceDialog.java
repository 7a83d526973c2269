/*
 * Dialog that offers three ways to get help with a question: a random teacher request, choosing
 * from followed teachers, or browsing other media answers. The constructor reads ids, a cleaned
 * json string, the problem and two flags from the intent. onCreate disables the random option when
 * media or an earlier request exists, then requests the first media page to show the count. Each
 * click dismisses the dialog and either calls IRequestTeacher or starts an activity for result.
 * Those activity starts cast mContext to Activity.
 */
package com.norletia.picqas.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norletia.picqas.MoreMediasActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.RequestTeacherActivity;
import com.norletia.picqas.api.AudioApi;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.EducationAPI;
import com.norletia.picqas.model.Problem;
import com.norletia.picqas.model.QuestionMoreMediasResult;
import com.norletia.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestTeacherChoiceDialog extends Dialog implements View.OnClickListener{

    private Context mContext;
    private String json;
    private String mImageId;
    private String mQuestionId;
    private LinearLayout mSelectRandomLl;
    private TextView mTotalTeacherCountTv;
    private TextView mSelectRandomTeacherTv;
    private TextView mSelectRandomRecommendTv;
    private TextView mMediaCountTv;
    private int mMediaCount;
    private IRequestTeacher mIRequestTeacher;
    private TextView mSelectRandomHintTv;
    private Problem mProblem;
    private boolean hasQuest;
    private boolean hasMedia;

    /**
     * Extras are read without a null check, so the intent must carry a bundle.
     */
    public RequestTeacherChoiceDialog(Context context, Intent intent, IRequestTeacher iRequestTeacher) {
        super(context, R.style.class_dialog);
        mContext = context;
        mIRequestTeacher = iRequestTeacher;
        Bundle extras = intent.getExtras();
        mImageId = extras.getString("image_id");
        mQuestionId = extras.getString("question_id");
        json = extras.getString("json");
        mProblem = (Problem) extras.getParcelable("problem");
        // Brackets are removed only when both are present, and quotes are removed in every case.
        // For example, ["a","b"] becomes a,b. The cleaned string is sent to the media API and
        // passed on to MoreMediasActivity.
        if(!TextUtils.isEmpty(json)) {
            if (json.contains("[")) {
                if (json.contains("]")) {
                    json = json.replace("[", "");
                    json = json.replace("]", "");
                }
            }

            //删除掉前后的"
            if (!TextUtils.isEmpty(json)) {
                json = json.replace("\"", "");
            }

        }
        // These flags come from the intent itself, not from the extras bundle read above.
        hasQuest = intent.getBooleanExtra("hasQuest", false);
        hasMedia  = intent.getBooleanExtra("hasMedia", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_request_teacher_choice);
        mTotalTeacherCountTv = (TextView)findViewById(R.id.tv_request_my_followed_teacher);
        mTotalTeacherCountTv.setOnClickListener(this);
        mTotalTeacherCountTv.setText("选择关注的名师");
        mSelectRandomLl = (LinearLayout)findViewById(R.id.ll_random_request_teacher);
        mSelectRandomTeacherTv = (TextView) findViewById(R.id.tv_select_random_teacher);
        mSelectRandomHintTv = (TextView) findViewById(R.id.tv_select_random_teacher_hint);
        mSelectRandomRecommendTv = (TextView)findViewById(R.id.tv_select_random_teacher_label);
        // Disabled state: grey text, a hint giving the reason (media takes priority over an
        // earlier request) and no click listener, so tapping the row does nothing.
        if(hasMedia || hasQuest) {
            mSelectRandomTeacherTv.setTextColor(mContext.getResources().getColor(R.color.G3));
            if(hasMedia) {
                mSelectRandomHintTv.setText(R.string.select_random_teacher_has_audio);
            } else if(hasQuest) {
                mSelectRandomHintTv.setText(R.string.select_random_teacher_has_requested);
            }
            mSelectRandomHintTv.setVisibility(View.VISIBLE);
            mSelectRandomLl.setBackgroundColor(mContext.getResources().getColor(R.color.W1));
            mSelectRandomRecommendTv.setVisibility(View.GONE);
        } else {
            mSelectRandomHintTv.setVisibility(View.GONE);
            mSelectRandomRecommendTv.setVisibility(View.VISIBLE);
            mSelectRandomLl.setOnClickListener(this);
        }

        mMediaCountTv = (TextView)findViewById(R.id.tv_teacher_media_count);
        // Requests page 1 with up to 10 items; only the returned total is used, to label
        // mMediaCountTv and decide whether it shows.
        getMoreMediasFirstPage(mQuestionId, json,10);
        mMediaCountTv.setOnClickListener(this);
    }

    /**
     * 获取当前所有老师总数
     */
    public void getTotalTeacherConut() {
        EducationAPI educationAPI = new EducationAPI(mContext);
        educationAPI.setAPIListener(new BaseApi.APIListener(){
            @Override
            public void onSuccess(Object data) {
                JSONObject jsonObject = (JSONObject)data;
                try {
                    int status = jsonObject.getInt("status");
                    if(!isShowing()) {
                        return;
                    }
                    if (status ==0) {
                        int count = jsonObject.getInt("result");
                        mTotalTeacherCountTv.setText("选择关注的名师("+ count+")");

                    } else {
                        String msg = jsonObject.getString("msg");
                        AppUtils.showTextToast(mContext, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(Object data) {

            }
        });
        educationAPI.getTotalTeacherCount();
    }

    @Override
    public void onClick(View view) {
        // Compares view identity; every branch dismisses the dialog before handing off.
        if(view == mSelectRandomLl) {
            mIRequestTeacher.randomRequestTeacherClicked(mContext, mQuestionId, mImageId);
            dismiss();
        } else if (view == mTotalTeacherCountTv) {
            dismiss();
            openMyFollowedTeacher();
        } else if(view == mMediaCountTv){
            dismiss();
            Intent intent = new Intent(mContext, MoreMediasActivity.class);
            intent.putExtra("hasQuest", hasQuest);
            intent.putExtra("hasMedia", hasMedia);
            intent.putExtra("json", json);
            intent.putExtra("image_id", mImageId);
            intent.putExtra("question_id", mQuestionId);
            // The result returns to the host Activity's onActivityResult with request code 21; the
            // count is sent under the key mediaoCount exactly as spelled.
            intent.putExtra("mediaoCount", mMediaCount);
            ((Activity)mContext).startActivityForResult(intent,21);
        }
    }

    /**
     * Passes the ids and problem to RequestTeacherActivity; the result comes back under
     * MoreMediasActivity.BUY_SUC.
     */
    private void openMyFollowedTeacher() {
            Intent intent = new Intent(mContext, RequestTeacherActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("image_id", mImageId);
            bundle.putString("question_id", mQuestionId);
            bundle.putParcelable("problem", mProblem);
            intent.putExtras(bundle);
            ((Activity)mContext).startActivityForResult(intent, MoreMediasActivity.BUY_SUC);

    }

    /**
     * Called when the random request row is tapped, before the dialog dismisses.
     */
    public interface IRequestTeacher{
        void randomRequestTeacherClicked(Context context, String question_id, String image_id);
    }

    //请求加载音频列表第一页
    private void getMoreMediasFirstPage(String question_id, String json, int limit) {

        // Only a QuestionMoreMediasResult with a non-null result is used, and nothing happens
        // after dismissal. A total of 0 hides the link and any positive total shows it. Failures
        // leave the view unchanged.
        AudioApi audioApi = new AudioApi(mContext);
        audioApi.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object data) {
                if (data instanceof QuestionMoreMediasResult) {
                    if (((QuestionMoreMediasResult) data).result != null) {
                        if(!isShowing()) {
                            return;
                        }
                        mMediaCount = ((QuestionMoreMediasResult) data).result.total;
                        mMediaCountTv.setText(mContext.getResources().getString(R.string.other_medias, mMediaCount));
                        if(mMediaCount > 0) {
                            mMediaCountTv.setVisibility(View.VISIBLE);
                        } else {
                            mMediaCountTv.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onFailed(Object data) {

            }

        });
        audioApi.getMoreMedias(question_id, json, 1, limit);
    }



}
