/*
 * The home tab shows a rippling camera button and three image buttons that open help,
 * notifications and capture history. The ripple runs only while the fragment is resumed. The
 * history and camera buttons ignore fast repeat taps.
 */
package com.norletia.picqas.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.norletia.picqas.HistoryActivity;
import com.norletia.picqas.HomeActivity;
import com.norletia.picqas.MessageNotifyActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.activity.CameraSkillsActivity;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.FrameFragment;
import com.norletia.picqas.widget.RippleBackground;
import com.umeng.analytics.MobclickAgent;

public class TabCameraFragment extends FrameFragment implements View.OnClickListener {

    private RippleBackground camera;
    private ImageButton ibmHelp;
    private ImageButton ibmHistory;
    private ImageButton ibmNotify;

    /**
     * Each call creates a new instance and passes no arguments.
     */
    public static Fragment getInstance() {
        return new TabCameraFragment();
    }

    @Override
    protected View getFragmentResource(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fm_home, container, false);
    }

    private void initView() {
        // Called from doAfterCreate, so the views are looked up only after the layout from
        // getFragmentResource is in place.
        camera = (RippleBackground) findViewById(R.id.camera);
        ibmHelp = (ImageButton) findViewById(R.id.imb_help);
        ibmHistory = (ImageButton) findViewById(R.id.imb_camera_history);
        ibmNotify = (ImageButton) findViewById(R.id.imb_notify);
    }

    @Override
    protected void doAfterCreate() {
        // Must run before the listeners are attached, because the button fields are null until it
        // assigns them.
        initView();
        ibmNotify.setOnClickListener(this);
        ibmHistory.setOnClickListener(this);
        ibmHelp.setOnClickListener(this);
        camera.setOnClickListener(this);
    }

    @Override
    public void onResumeView() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume so the ripple does not keep running while the tab is off screen.
        camera.stopRippleAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        camera.startRippleAnimation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imb_help:
                // The help and notify buttons have no repeat-tap check, so a fast double tap can
                // start them twice.
                startActivity(new Intent(getActivity(),CameraSkillsActivity.class));
                break;

            case R.id.imb_notify:
                startActivity(new Intent(getActivity(),MessageNotifyActivity.class));
                break;

            case R.id.imb_camera_history:
                if (!Utils.isFastDoubleClick()) {
                    openHistoryActivity();
                }
                break;

            case R.id.camera:
                // The camera uses the longer repeat-tap check, while history uses the shorter one.
                if (!Utils.isFastDoubleClickLong()) {
                    openCamera();
                }

                break;
            default:
                break;

        }

    }

    private void openCamera() {
        // Logs the "Sub_Cam_Open" analytics event, then starts the camera with false for the front
        // flag. Both calls go through HomeActivity's static instance, not this fragment's
        // activity.
        MobclickAgent.onEvent(HomeActivity.getInstance(), "Sub_Cam_Open");
        Utils.startCameraWithFront(HomeActivity.getInstance(), false);
    }

    private void openHistoryActivity(){
        Intent intent = new Intent(getActivity(), HistoryActivity.class);
        startActivity(intent);
        // Swaps the default transition for a fade.
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
