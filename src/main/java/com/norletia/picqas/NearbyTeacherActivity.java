/*
 * Shows the nearby-teacher list fragment under a label with the address of the application-wide
 * cached location, and lets the user trigger a fresh location lookup. Tapping the refresh icon
 * creates a LocationManager with this activity as its listener and shows a progress dialog. When
 * onLocationFinish is called back, the dialog is closed, a non-null fix is stored in
 * EDUApplication, the fragment is asked to reload, and the manager is released. The header's two
 * right-hand buttons open the teacher search and QR code screens.
 */
package com.norletia.picqas;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.fragment.NearbyTeacherFragment;
import com.norletia.picqas.location.LocationManager;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.Utils;
import com.amap.api.location.AMapLocation;
import com.umeng.analytics.MobclickAgent;

public class NearbyTeacherActivity extends BaseFragmentActivity implements View.OnClickListener
                                                                        ,LocationManager.LocationFinishedListener{

    private Context mContext ;

    private LinearLayout locationLayout ;
    private TextView tvLocation ;
    private ImageView ivLocating ;
    private NearbyTeacherFragment tFragment ;

    /**
     * Created once in initView, shown on each refresh tap, and dismissed either in
     * onLocationFinish or in onDestroy.
     */
    private ProgressDialog relocationDialog ;
    /**
     * Non-null only between a refresh tap and the location callback or onDestroy; each tap assigns
     * a new instance.
     */
    private LocationManager locationManager ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this ;
        initView();
    }

    private void initView(){
        setContentView(R.layout.activity_teacher_nearby);
        relocationDialog = new ProgressDialog(mContext);
        relocationDialog.setMessage("正在定位，请稍候...");

        // rightTv comes from BaseFragmentActivity; it is hidden here because the header uses the
        // icon buttons from rightBtnRes and rightInnerBtnRes.
        rightTv.setVisibility(View.GONE);
        locationLayout = (LinearLayout) findViewById(R.id.layout_nearby_teacher);
        tvLocation = (TextView) findViewById(R.id.tv_nearby_teacher_location);
        ivLocating = (ImageView) findViewById(R.id.iv_nearby_teacher_refresh_location);
        // If no location has been cached yet, the label keeps whatever text the layout gives it.
        AMapLocation location = EDUApplication.getInstance().getLocation();
        if(location != null){
            tvLocation.setText(location.getAddress());
        }
        ivLocating.setOnClickListener(this);
        tFragment = new NearbyTeacherFragment() ;
        // commitAllowingStateLoss lets the transaction go through even if the activity state has
        // already been saved, at the cost of losing it on restore.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_fragment_nearby_teacher, tFragment)
                .commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The refresh icon is the only view registered with this listener.
        if(ivLocating == v){
            locationManager = new LocationManager(this, this);
            // Showing a dialog on a finishing activity can fail because its window is going away,
            // so the dialog is skipped then.
            if(relocationDialog != null && !isFinishing()){
                relocationDialog.show();
            }
        }
    }
    @Override
    public String title() {
        return "名师" ;
    }

    @Override
    public int rightBtnRes() {
        return R.drawable.search_click ;
    }
    @Override
    public int rightInnerBtnRes() {
        return R.drawable.selector_qr_btn ;
    }
    @Override
    public void onRightClicked() {
        // Rapid repeated taps would otherwise start the search screen more than once.
        if(!Utils.isFastDoubleClick()){
            startActivity(new Intent(this , SearchTeacherActivity.class));
        }
    }
    @Override
    public void onRightInnerClicked() {
        if(!Utils.isFastDoubleClick()){
            startActivity(new Intent(this , QRCodeActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        // Release any pending lookup so the manager no longer holds this activity after it is
        // destroyed.
        if(locationManager != null){
            locationManager.removeLocation();
            locationManager = null ;
        }
        if(relocationDialog != null && relocationDialog.isShowing()){
            relocationDialog.dismiss();
        }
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
    public void onLocationFinish(AMapLocation location) {
        // The dialog is dismissed before the result is checked, so a null result also closes it.
        if(relocationDialog != null){
            relocationDialog.dismiss();
        }
        // A null location leaves the stored location and the list unchanged.
        if(location != null){
            // Storing it application-wide means later getLocation calls, such as the one in
            // initView, see this fix.
            EDUApplication.getInstance().setLocation(location);
            Debug.e("EDUApplication" , "获取位置成功 纬度 : "+location.getLatitude()+" 经度 : "+location.getLongitude());
            if(tFragment != null){
                tFragment.reloadData();
            }
        }
        // Each lookup is one-shot: the manager is released after its callback and the next tap
        // builds a new one.
        if(locationManager != null){
            locationManager.removeLocation();
            locationManager = null ;
        }
    }
}
