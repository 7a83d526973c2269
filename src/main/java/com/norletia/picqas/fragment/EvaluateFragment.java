/*
 * Collects a star rating and text for a courseware evaluation and sends them when the confirm
 * button is tapped. The fragment is the listener for each request, but its success and failure
 * callbacks are empty, so the user sees no response either way.
 */
package com.norletia.picqas.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.norletia.picqas.R;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.FamousTeacherCoursewareAPI;
import com.norletia.picqas.widget.FrameFragment;

public class EvaluateFragment  extends FrameFragment implements BaseApi.APIListener{
    private RatingBar evaluateScore;
    private EditText evaluateContent;
    private Button evaluateConfirm;
    private FamousTeacherCoursewareAPI famousTeacherCoursewareAPI;
    @Override
    protected View getFragmentResource(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.evaluate_fragment, null);
        initView(view);
        return view;
    }

    /**
     * A new API object is built on each call, so repeated taps send repeated requests.
     */
    public void coursewareComent(String courseId,String score,String content){
        famousTeacherCoursewareAPI = new FamousTeacherCoursewareAPI(getActivity());
        famousTeacherCoursewareAPI.setAPIListener(this);
        famousTeacherCoursewareAPI.coursewareComent(courseId,score,content);
    }
    public void initView(View view){
        evaluateScore = (RatingBar) view.findViewById(R.id.evaluate_score);
        evaluateContent = (EditText) view.findViewById(R.id.evaluate_content);
        evaluateConfirm = (Button) view.findViewById(R.id.evaluate_confirm);
        evaluateConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The course id is the fixed string "1", and the rating is truncated to an int, so
                // 3.5 stars is sent as "3". Empty text is sent as an empty string.
                coursewareComent("1",String.valueOf((int) evaluateScore.getRating()),evaluateContent.getText().toString());
            }
        });


    }

    @Override
    public void onResumeView() {

    }

    @Override
    protected void doAfterCreate() {

    }

    @Override
    public void onSuccess(Object object) {

    }

    @Override
    public void onFailed(Object object) {

    }
}
