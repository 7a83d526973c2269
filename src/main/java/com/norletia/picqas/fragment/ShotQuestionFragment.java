/*
 * Home tab for asking a question by photo: buttons open the camera or the question history, and a
 * row shows whether the user can still check in today. On view creation it asks the auth API for
 * check-in status, and tapping the sign logo sends a check-in. The fragment is the API listener
 * for both requests, so onSuccess tells them apart by result type and shows or hides the check-in
 * row. setUserVisibleHint keeps an isVisible flag in step with the hint.
 */
package com.norletia.picqas.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norletia.picqas.HistoryActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.api.AuthAPI;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.model.CheckInModel;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.FrameFragment;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ShotQuestionFragment extends FrameFragment implements BaseApi.APIListener, View.OnClickListener {

    private View view;
    private ImageView ivCamera;
    private TextView tvQuestionRecord;
    private View viSignLine;
    private ImageView ivSignLogo;
    private LinearLayout checkInLayout;
    private boolean isVisible;
    private boolean isFirst;
    private Activity activity;

    @Override
    protected View getFragmentResource(LayoutInflater inflater,
                                       ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragement_shot_question, null);
        initView(view);
        activity = getActivity();
        makeSureWhetherCheckIn();
        return view;
    }

    private void signLogoAnimation() {
        float y = ivSignLogo.getTranslationY();
        // Moves the logo from its current offset to twice that offset and back over 1000 ms; for
        // example y = 10 goes 10, 20, 10, while y = 0 gives no movement.
        ObjectAnimator animator = ObjectAnimator.ofFloat(ivSignLogo, "translationY", y, y * 2, y);
        animator.setDuration(1000);
        animator.start();
    }

    private void initView(View view) {
        ivCamera = (ImageView) view.findViewById(R.id.camera);
        tvQuestionRecord = (TextView) view.findViewById(R.id.question_record);
        viSignLine = view.findViewById(R.id.sign_line);
        ivSignLogo = (ImageView) view.findViewById(R.id.sign_logo);
        // The check-in row keeps its layout visibility until an API reply sets it.
        checkInLayout = (LinearLayout) view.findViewById(R.id.checkin_layout);
        ivCamera.setOnClickListener(this);
        tvQuestionRecord.setOnClickListener(this);
        ivSignLogo.setOnClickListener(this);
    }

    @Override
    protected void doAfterCreate() {
    }

    @Override
    public void onResumeView() {
    	
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            // isFirst keeps its default false in the code shown, so only isVisible changes here.
            if (isFirst) {
                this.doAfterCreate();
            }
        } else {
            isVisible = false;
        }
    }



    /**
     * 确认是否已签到
     */

    private void makeSureWhetherCheckIn(){
    	AuthAPI authAPI = new AuthAPI(activity);
    	authAPI.setAPIListener(this);
    	authAPI.makeSureWhetherCheckIn();
    }
    /**
     * 签到
     */
  private void doCheckIn(){
	  AuthAPI authAPI = new AuthAPI(activity);
	  authAPI.setAPIListener(this);
	  authAPI.doCheckIn();
  }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera:

                // The camera and history taps use different debounce checks, isFastDoubleClickLong
                // and isFastDoubleClick.
                if (!Utils.isFastDoubleClickLong()) {
                    MobclickAgent.onEvent(activity,"Sub_Cam_Open");
                    TCAgent.onEvent(activity,"Sub_Cam_Open");
                    openCamera();
                }
                break;
            case R.id.sign_logo:
                // Each tap sends a new check-in request; the reply is handled in onSuccess.
                doCheckIn();
                break;
            case R.id.question_record:
                if (!Utils.isFastDoubleClick()) {
                    openHistoryActivity();
                }
                break;
            default:
                break;
        }

    }

    private void openCamera() {
        MobclickAgent.onEvent(activity,"Sub_Cam_Open");
        TCAgent.onEvent(activity,"Sub_Cam_Open");
      // The false argument is passed to startCameraWithFront for the front-camera choice.
      Utils.startCameraWithFront(activity, false);

    }

    private void openHistoryActivity() {
    	Intent intent = new Intent(activity, HistoryActivity.class);
    	startActivity(intent);
    	// Replaces the default transition with a fade between the two activities.
    	activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

	@Override
	public void onSuccess(Object result) {
		// A CheckInModel is the status query reply and shows the row when not yet checked in; a
		// JSONObject with status 0 is treated as a successful check-in and hides it.
		if(result instanceof CheckInModel){
			CheckInModel info = (CheckInModel) result;
			if(info != null  && !info.result.isCheckIn){
				checkInLayout.setVisibility(View.VISIBLE);
			}
		}else if(result instanceof JSONObject){
		JSONObject obj = (JSONObject) result;
			try {
				if(obj.getInt("status")==0){
					checkInLayout.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * Failures are ignored, so the check-in row keeps whatever state it last had.
	 */
	@Override
	public void onFailed(Object errObj) {
	}
}
