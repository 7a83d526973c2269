/*
 * Fragment that shows a text field with publish and cancel buttons. A publish tap sends a post to
 * the dynamic feed through LearnCircleAPI. The API object is created on the first publish tap and
 * reused for later taps. The listener callbacks and doAfterCreate leave the screen unchanged.
 */
package com.norletia.picqas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.LearnCircleAPI;
import com.norletia.picqas.widget.FrameFragment;
import com.umeng.analytics.MobclickAgent;

public class ExerciseBuySuccessFragment extends FrameFragment implements View.OnClickListener, BaseApi.APIListener {

    private TextView publish_cancel;
    private TextView publish;
    private EditText content;

    private LearnCircleAPI learnCircleAPI;


    private String dataId;
    private String contentString;
    private int type;

    @Override
    protected View getFragmentResource(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.exercise_buy_success_fragement, null);
        content = (EditText) rootView.findViewById(R.id.content);
        publish = (TextView) rootView.findViewById(R.id.publish);
        publish_cancel = (TextView) rootView.findViewById(R.id.publish_cancel);
        publish.setOnClickListener(this);
        // Cancel is registered here, but onClick acts only on the publish id, so a cancel tap
        // falls to default and does nothing.
        publish_cancel.setOnClickListener(this);
        return rootView;
    }

    @Override
    protected void doAfterCreate()
    {

    }

    @Override
    public void onResumeView() {

    }

    @Override
    public void onSuccess(Object object) {

    }

    @Override
    public void onFailed(Object object) {

    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
            case R.id.publish:
                // Created lazily with a second argument of 0 and reused on later publish taps.
                if (learnCircleAPI == null)
                {
                    learnCircleAPI = new LearnCircleAPI(getActivity(),0);
                }

                // fixed sample values for the post
                type = 51;
                dataId = "545219e108ca70f437ab694c";
                contentString = "test";


                // Concatenating with an empty string turns the int into text, so 51 is sent as
                // "51".
                learnCircleAPI.publishToDynamic(type+"", dataId, contentString);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(ExerciseBuySuccessFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ExerciseBuySuccessFragment.class.getName());
    }
}
