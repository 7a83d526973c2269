/*
 * Runs a full-screen landscape camera screen that hosts a camera fragment, lets the user take a
 * photo or pick one from the gallery, and passes the image to a crop fragment placed in a second
 * container over the hidden camera. While the camera is showing, gyroscope and linear-acceleration
 * listeners average sensor magnitudes over windows of about one second and ask the camera fragment
 * to show its focus indicator when an average rises by more than 0.15 over the previous one.
 * Sensors are registered through a posted task in onResume and removed in onPause, and a capture
 * pauses collection until retake. A finished crop is run through ImageUtils.toGray, saved,
 * compressed, and sent with a UUID and the crop rectangle to the question detail screen.
 */
package com.norletia.picqas;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.CameraDialog;
import com.norletia.util.AppUtils;
import com.norletia.util.FileUtils2;
import com.evmera.education.CropImageFragment;
import com.evmera.education.DemoCameraFragment;
import com.evmera.education.util.CameraHelper;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class CWACCameraActivity extends BaseFragmentActivity implements
        DemoCameraFragment.SingleShotMode, CameraHelper.TakePhotoCallback {

    public static final int REQUEST_CODE_TAKE_PICTURE = 2;
    private DemoCameraFragment cameraFragment = null;
    /**
     * Backs the SingleShotMode interface; the fragment sets and reads it, and this class only
     * stores it.
     */
    private boolean singleShot = false;
    /**
     * Cleared by takePhotoDidHappen and set again by retake; while false both sensor listeners
     * drop every event, so their window counters and sums stay as they were.
     */
    private boolean canSensorCollectData = true;
    /**
     * Read from the intent extra "frontCamera" (false when absent) and passed to the camera
     * fragment factory.
     */
    private boolean isFront;
    private Sensor sensorGyroscope = null;//陀螺仪
    private Sensor sensorLinearAcce = null;//加速度

    private SensorManager sensorMgr = null;
    private SensorEventListener sensorGyroscopeListener = null;
    private SensorEventListener sensorLinearAcceListener = null;


    /**
     * Gates the sensor logic: when true, onResume posts sensor setup and onPause cancels it and
     * unregisters the listeners.
     */
    private boolean openGitteringFilterSensor = true;//是否开启对比过滤 传感器规律状态判断是否自动聚焦 的方法
    /**
     * Start of the current gyroscope window in milliseconds; 0 means no window has been opened
     * yet.
     */
    long lastGyroscopeTime = 0, nowGyroscopeTime = 0;// 时间
    /**
     * Number of gyroscope events added to gyroscopeValue in the current window.
     */
    int gyroscopeCount = 0;// 陀螺仪数目统计
    /**
     * Start of the current linear-acceleration window in milliseconds.
     */
    long lastLinearTime = 0, nowLinearTime = 0;// 时间
    /**
     * Number of linear-acceleration events added to linearAcceValue in the current window.
     */
    int linearCount = 0;// 线性加速数目统计


    /**
     * @return the cameraFragment
     */
    public DemoCameraFragment getCurrent() {
        return cameraFragment;
    }

    boolean isInMsgQueue = false;

    @Override
    public boolean showActionBarLayout() {
        return false;
    }

    Uri mUri;

    /**
     * Working image file named "realimg.jpg", on external storage when mounted and in the app
     * files directory otherwise; picked photos are copied here and captures are passed to the crop
     * fragment with this path.
     */
    private File mFileTemp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.cwac_camera);
        mUri = getIntent().getData();
        cropLayout = (FrameLayout) findViewById(R.id.crop_image);
        isFront = getIntent().getBooleanExtra("frontCamera", false);
        swipeBackLayout.setEnableGesture(false);


        // If the factory returns null or throws, the error is reported and the activity finishes
        // before any transaction, so the rest of the class can treat cameraFragment as non-null.
        try {
            cameraFragment = DemoCameraFragment.newInstance(isFront);
            if (cameraFragment == null){
                MobclickAgent.reportError(getApplicationContext(),"CWACCameraActivity cameraFragment null");
                finish();
                return;
            }
        } catch (Exception e) {
            MobclickAgent.reportError(this, "DemoCameraFragment.newInstance_erro");
            finish();
            return;
        }


        // commitAllowingStateLoss lets the add go through even if the state has already been
        // saved.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, cameraFragment)
                .commitAllowingStateLoss();
        // The callback is set here so the fragment reports capture, album and cancel events back
        // to this activity.
        cameraFragment.setCallback(this);

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(),
                    "realimg.jpg");
        } else {
            mFileTemp = new File(getFilesDir(), "realimg.jpg");
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Landscape is requested only when it is not already set, which avoids asking for an
        // orientation change on every resume.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (openGitteringFilterSensor) {
            // Posting defers sensor registration until after onResume has returned.
            handler.post(initSensorsTask);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (openGitteringFilterSensor) {
            // Removing the pending task first stops a post that has not run yet from registering
            // sensors after the pause.
            handler.removeCallbacks(initSensorsTask);
            clearSensors();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        switch (requestCode) {
            // 102 is the request code that openAlbum passes when it opens the system album.
            case 102: {
                MobclickAgent.onEvent(this, "Sub_Cam_SelPhoto");
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    // With no URI the user gets a toast, the device model is reported and no crop
                    // starts.
                    if (uri == null) {
                        AppUtils.showTextToast((Context) this, "很抱歉，当前机型尚不支持相册选图功能！");
                        MobclickAgent.reportError(getApplicationContext(), "CWACCameraActivity pick picture failed model " + Build.MODEL);
                    } else {
                        String orgPath = null;
                        String[] proj = {MediaStore.Images.Media.DATA};
                        // The file path comes from the DATA column; if the query gives no cursor
                        // or reading it throws (for example on an empty cursor or a missing
                        // column), the URI's own path is used.
                        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                        if (cursor != null) {
                            try {
                                cursor.moveToFirst();
                                int column_index = cursor.getColumnIndex(proj[0]);
                                orgPath = cursor.getString(column_index);
                            } catch (Exception e) {
                                orgPath = uri.getPath();
                            } finally {
                                cursor.close();
                            }
                        } else {
                            orgPath = uri.getPath();
                        }

                        // A gallery image starts with orientation 0 and no byte buffer, because
                        // the crop fragment loads it from the path.
                        startCropImage(0, orgPath, null, CropImageFragment.TYPE_FROM_GALLERY);

                    }
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }


    /**
     * Gets the manager and the default sensors lazily; a device without one of the sensors gets
     * null for it and that listener is skipped. Listeners are built once and registered on each
     * call, and clearSensors nulls them all, so every resume builds fresh ones.
     */
    private void initSensors() {
        if (sensorMgr == null) {
            sensorMgr = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        }
        if (sensorGyroscope == null) {
            sensorGyroscope = sensorMgr.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        }
        if (sensorLinearAcce == null) {
            sensorLinearAcce = sensorMgr.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        }


        if (sensorGyroscope != null) {
            if (sensorGyroscopeListener == null) {
                sensorGyroscopeListener = new SensorEventListener() {

                    @Override
                    public void onAccuracyChanged(Sensor sensor, int accuracy) {
                        Debug.w("SensorGyroscope", "accuracy:" + accuracy);
                    }

                    @Override
                    public void onSensorChanged(SensorEvent event) {
                        if (cameraFragment != null && cameraFragment.isAutoFocusMovingEnabled()) {
                            if (canSensorCollectData) {
                                nowGyroscopeTime = System.currentTimeMillis();
                                if (nowGyroscopeTime - lastGyroscopeTime > 1000) {
                                    // The very first event only opens a window, because there is
                                    // no earlier window to compare against.
                                    if (lastGyroscopeTime != 0) {
                                        Debug.w("数目", "频率 " + gyroscopeCount);
                                        // An empty window resets the sum but leaves
                                        // mLast_gyroscope as it was, so the next comparison is
                                        // made against the last non-empty window.
                                        if (gyroscopeCount == 0) {
                                            gyroscopeValue = 0;
                                        } else {
                                            mNow_gyroscope = gyroscopeValue / (double) gyroscopeCount;
                                            double d_abs = mNow_gyroscope - mLast_gyroscope;
                                            if (d_abs > 0.15) {
                                                if (cameraFragment != null) {
                                                    cameraFragment.showFocusIndicator(0, 0, 0);
                                                }
                                                Debug.w("陀螺仪_自动对焦", "差值" + d_abs);
                                            } else {
                                                Debug.w("陀螺仪", "差值" + d_abs);
                                            }
                                            mLast_gyroscope = mNow_gyroscope;
                                            gyroscopeCount = 0;
                                            gyroscopeValue = 0;
                                        }

                                    }
                                    lastGyroscopeTime = nowGyroscopeTime;
                                } else {
                                    if (event != null) {
                                        gyroscopeCount++;
                                        gyroscopeValue += (Math.abs(event.values[0])
                                                + Math.abs(event.values[1]) + Math
                                                .abs(event.values[2]));
                                    }
                                }
                            }

                        }
                    }
                };
            }
            // Registers at SENSOR_DELAY_NORMAL; each call to initSensors registers the listener
            // again.
            sensorMgr.registerListener(sensorGyroscopeListener, sensorGyroscope,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }

        if (sensorLinearAcce != null) {

            if (sensorLinearAcceListener == null) {
                sensorLinearAcceListener = new SensorEventListener() {
                    @Override
                    public void onAccuracyChanged(Sensor sensor, int accuracy) {
                        Debug.d("SensorLinearAcce", "accuracy:" + accuracy);
                    }

                    @Override
                    public void onSensorChanged(SensorEvent event) {
                        if (cameraFragment != null && cameraFragment.isAutoFocusMovingEnabled()) {
                            if (canSensorCollectData) {
                                nowLinearTime = System.currentTimeMillis();
                                // Unlike the gyroscope path there is no first-window check: with
                                // lastLinearTime at 0 the first event closes an empty window,
                                // which only resets the counters.
                                if (nowLinearTime - lastLinearTime > 1000) {
                                    lastLinearTime = nowLinearTime;
                                    // Example: 10 events summing 2.5 give 0.25; if the previous
                                    // average was 0.05, the difference 0.2 is above 0.15 and the
                                    // focus indicator is shown.
                                    if (linearCount != 0) {
                                        mNow_acce = linearAcceValue / (double) linearCount;
                                        double d_abs = mNow_acce - mLast_acce;
                                        if (d_abs > 0.15) {
                                            if (cameraFragment != null) {
                                                cameraFragment.showFocusIndicator(0, 0, 0);
                                            }
                                            Debug.w("加速度_自动对焦", "差值：" + d_abs);
                                        } else {
                                            Debug.w("加速度", "差值：" + d_abs);
                                        }
                                        mLast_acce = mNow_acce;
                                    }
                                    // Count and sum reset on every window close, whether or not
                                    // the window had events; the closing event itself is not
                                    // counted.
                                    linearCount = 0;
                                    linearAcceValue = 0;
                                } else {
                                    linearCount++;
                                    linearAcceValue += (Math.abs(event.values[0]) + Math.abs(event.values[1]) + Math
                                            .abs(event.values[2]));
                                }
                            }

                        }
                    }
                };
            }
            sensorMgr.registerListener(sensorLinearAcceListener,
                    sensorLinearAcce,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Unregisters each listener and nulls the manager, sensors and listeners so the next
     * initSensors builds everything again; the window timestamps, counts and averages are kept.
     */
    private void clearSensors() {
        if (sensorMgr != null) {
            if (sensorGyroscope != null) {
                if (sensorGyroscopeListener != null) {
                    sensorMgr.unregisterListener(sensorGyroscopeListener);
                }
                sensorGyroscope = null;
                sensorGyroscopeListener = null;
            }
            if (sensorLinearAcce != null) {
                if (sensorLinearAcceListener != null) {
                    sensorMgr.unregisterListener(sensorLinearAcceListener);
                }
                sensorLinearAcce = null;
                sensorLinearAcceListener = null;
            }
            sensorMgr = null;
            Debug.e("传感器状态", "关闭");
        }
    }

    /**
     * Crop rotation code chosen in onTakePhotoSuccess from the reported image orientation and
     * passed to startCropImage.
     */
    private int init_orientation = 0;

    @Override
    public void onBackPressed() {
        FrameLayout crop = (FrameLayout) findViewById(R.id.crop_image);
        // A child in the crop container means the crop fragment is showing, so Back returns to the
        // camera instead of leaving the screen.
        if (crop.getChildCount() > 0) {
            retake();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Removes the crop fragment and shows the camera again; cropFragment keeps its reference, so
     * the next startCropImage reuses and re-adds that instance. Sensor collection is turned back
     * on and the camera fragment is reset for a new shot. It expects cropFragment to be non-null.
     */
    private void retake() {
        FragmentTransaction trans = getSupportFragmentManager()
                .beginTransaction();
        trans.setCustomAnimations(R.anim.right_in, R.anim.right_out);
        trans.remove(cropFragment).show(cameraFragment).commitAllowingStateLoss();
        canSensorCollectData = true;
        cameraFragment.resetAfterPhoto();
        MobclickAgent.onEvent(this, "Sub_Edit_Retake");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isSingleShotMode() {
        return singleShot;
    }

    @Override
    public void setSingleShotMode(boolean mode) {
        singleShot = mode;
    }

    CropImageFragment cropFragment = null;
    FrameLayout cropLayout = null;

    /**
     * Called with the cropped bitmap and its rectangle. The rectangle goes into rScreen as left,
     * top, right, bottom. The bitmap is written as a quality-100 JPEG to an upload file named
     * after a random UUID plus "_normal", then Compressor limits it to 600x600 at quality 60 in
     * the public Pictures directory. An IOException shows a toast and returns before any
     * navigation.
     */
    CropImageFragment.CropFinishedListener mListener = new CropImageFragment.CropFinishedListener() {
        @Override
        public void onCropFinished(Bitmap cropedBm, String file_path,
                                   Rect r) {
            File uploadFile = null;
            if (CWACCameraActivity.this != null) {
                MobclickAgent.onEvent(CWACCameraActivity.this, "Sub_Edit_OK");
            }
            int x = r.left;
            int y = r.top;
            int w = r.right;
            int h = r.bottom;
            int[] rScreen = new int[]{x, y, w, h};

            String uuid = UUID.randomUUID().toString();
            OutputStream outputStream = null;
            try {
                File normalFile = FileUtils2.createUploadFile(
                        uuid + "_normal");
                Bitmap grayMap = org.norletia.common.util.util.ImageUtils
                        .toGray(cropedBm, true);
                Uri outUri = Uri.fromFile(normalFile);
                outputStream = getContentResolver()
                        .openOutputStream(outUri);
                grayMap.compress(
                        Bitmap.CompressFormat.JPEG, 100, outputStream);
                uploadFile = new Compressor(CWACCameraActivity.this)
                        .setMaxWidth(600)
                        .setMaxHeight(600)
                        .setQuality(60)
                        .setDestinationDirectoryPath(Environment
                                .getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_PICTURES)
                                .getAbsolutePath())
                        .compressToFile(normalFile);

            } catch (IOException ioe) {
                ioe.printStackTrace();
                AppUtils.showTextToast((Context) CWACCameraActivity.this, "图片处理失败，请重试");
                return;
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.flush();
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // When HistoryActivity reports no instance it is started first, and the detail screen
            // is started right after it.
            if (HistoryActivity.getInstance() == null) {
                Intent it = new Intent(CWACCameraActivity.this,
                        HistoryActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
            }

            // The detail screen gets the source tag, the UUID, the compressed file's path under
            // "string" and the crop rectangle.
            Intent intent = new Intent(CWACCameraActivity.this,
                    QuestionDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("from", QuestionDetailActivity.FROM_CAMERA);
            intent.putExtra("uuid", uuid);
            intent.putExtra("string",
                    uploadFile.getPath()
            );
            intent.putExtra("rScreen", rScreen);
            startActivity(intent);
        }
    };

    /**
     * An empty or null path only shows a toast. An existing crop fragment is reused: its argument
     * bundle is updated in place, or given the new one if it has none, and then its state is
     * reset. Otherwise a new fragment is created and given a page listener that forwards to
     * analytics and retake, plus the crop listener. The same three keys, "image-path",
     * "init_orientation" and "type", are used in both cases.
     */
    private void startCropImage(int init_orientation, String file_path,
                                final byte[] buffer, int type) {
        if (!TextUtils.isEmpty(file_path)) {
            Bundle args = new Bundle();
            args.putString("image-path", file_path);
            args.putInt("init_orientation", init_orientation);
            args.putInt("type", type);
            // The container is made visible before the fragment transaction so the crop view can
            // show.
            cropLayout.setVisibility(View.VISIBLE);
            if (cropFragment != null) {
                Bundle args1 = cropFragment.getArguments();
                if (args1 != null) {
                    args1.putString("image-path", file_path);
                    args1.putInt("init_orientation", init_orientation);
                    args1.putInt("type", type);
                } else {
                    cropFragment.setArguments(args);
                }
                cropFragment.resetState();
            } else {

                cropFragment = CropImageFragment.newInstance(args);
                cropFragment.setPageListener(new CropImageFragment.PageTrackingListener() {
                    @Override
                    public void onUmengPageStart(String pageName) {
                        MobclickAgent.onPageStart(pageName);
                        Debug.e(pageName, "onPageStart");
                    }

                    @Override
                    public void onUmengPageEnd(String pageName) {
                        MobclickAgent.onPageEnd(pageName);
                        Debug.e(pageName, "onPageEnd");
                    }

                    @Override
                    public void onRetake() {
                        retake();
                    }
                });
                cropFragment.setCropListener(mListener);

            }
            // Captures hand over raw bytes, decoded at the camera fragment's picture size; a
            // null-input result is only reported and the flow goes on, while a decode failure
            // shows a toast and finishes the activity.
            if (type == CropImageFragment.TYPE_FROM_CAPTURE) {
                Camera.Size size = cameraFragment.getPictureSize();
                int resultCode = cropFragment.decodeImageBytes(CWACCameraActivity.this,
                        buffer, size.width, size.height);
                if (resultCode == CropImageFragment.RESULT_NULL_INPUT) {
                    MobclickAgent.reportError(getApplicationContext(), "CropImageFragment bitmap null bytes null " + (buffer == null));
                } else if (resultCode == CropImageFragment.RESULT_FAILURE) {
                    MobclickAgent.reportError(getApplicationContext(), "CropImageFragment bitmap null bytes cannot be decoded model : " + Build.MODEL);
                    AppUtils.showTextToast((Context) this, "图片获取失败，请重新拍摄");
                    finish();
                    return;
                }
            }
            FragmentTransaction trans = getSupportFragmentManager()
                    .beginTransaction();
            trans.setCustomAnimations(android.R.anim.fade_in,
                    android.R.anim.fade_out);
            // The fragment is added and the camera hidden only when the crop fragment is not
            // already attached; otherwise no transaction is committed.
            if (!cropFragment.isAdded()) {
                trans.add(R.id.crop_image, cropFragment)
                        .hide(cameraFragment).commitAllowingStateLoss();
            }
        } else {
            AppUtils.showTextToast((Context) this, "文件不存在");
        }

    }

    @Override
    public void onNeedReTake() {

    }

    /**
     * A failed capture shows the message, sets RESULT_CANCELED and closes the screen.
     */
    @Override
    public void onTakePhotoFailed(String msg) {
        AppUtils.showTextToast(getApplicationContext(), msg);
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onTakePhotoSuccess(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
        }
    }

    private CameraDialog progress;
    public int index = 0;

    /**
     * A null buffer is ignored. The rest runs on the UI thread because it touches fragments, and
     * it stops if the activity is finishing. The flag selects one of two mapping tables from
     * reported degrees to crop rotation codes; any value other than 0, 90, 180 or 270 leaves
     * init_orientation as it was.
     */
    @Override
    public void onTakePhotoSuccess(final byte[] buffer,
                                   final int image_orientation, final boolean isReallyCapture) {
        if (buffer != null) {
            if (this == null || this.isFinishing()) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (CWACCameraActivity.this == null || CWACCameraActivity.this.isFinishing()) {
                        return;
                    }
                    String model = Build.MODEL;
                    if (!isReallyCapture) {
                        // With the flag false the mapping is shifted by one step: 0 gives LEFT_90,
                        // 90 gives 0, 180 gives RIGHT_90 and 270 gives 180.
                        if (image_orientation == 0) {
                            init_orientation = CropImageFragment.ROTATION_LEFT_90;
                        } else if (image_orientation == 90) {
                            init_orientation = 0;
                        } else if (image_orientation == 180) {
                            init_orientation = CropImageFragment.ROTATION_RIGHT_90;
                        } else if (image_orientation == 270) {
                            init_orientation = CropImageFragment.ROTATION_180;
                        }
                        Debug.e("not use Exif", "imageOrientation : " + image_orientation);

                    } else {
                        // With the flag true: 0 gives 0, 90 gives LEFT_90 (forced to 0 for one
                        // device model), 180 gives 180 and 270 gives RIGHT_90; for example 270
                        // becomes ROTATION_RIGHT_90.
                        if (image_orientation == 0) {
                            init_orientation = 0;
                        } else if (image_orientation == 90) {
                            init_orientation = CropImageFragment.ROTATION_LEFT_90;
                            if ("Coolpad 8720L".equals(model)) {
                                init_orientation = 0;
                            }

                        } else if (image_orientation == 180) {
                            init_orientation = CropImageFragment.ROTATION_180;
                        } else if (image_orientation == 270) {
                            init_orientation = CropImageFragment.ROTATION_RIGHT_90;
                        }
                        Debug.e("use Exif", "imageOrientation : " + image_orientation);
                    }
                    // this model delivers each capture twice; only every second one is used
                    if ("GN151".equals(model)) {
                        index++;
                        if (index == 1) {
                            return;
                        } else if (index == 2) {
                            index = 0;
                        }
                    }
                    // The bytes in buffer are what the crop fragment decodes for a capture;
                    // mFileTemp's path is passed along as the image path.
                    startCropImage(init_orientation,
                            mFileTemp.getAbsolutePath(), buffer, CropImageFragment.TYPE_FROM_CAPTURE);
                }
            });


        }

    }

    @Override
    protected void onDestroy() {
        if (progress != null) CameraDialog.dismissProgress(progress);
        super.onDestroy();
    }

    @Override
    public void onTakePhotoClicked() {
        MobclickAgent.onEvent(this, "Sub_Cam_OK");
    }

    @Override
    public boolean canCapturePhotoNow() {

        return true;
    }

    /**
     * Called when a capture happens; it stops sensor windows from showing the focus indicator
     * until retake turns collection back on.
     */
    @Override
    public void takePhotoDidHappen() {
        canSensorCollectData = false;
    }

    @Override
    public void openAlbum() {
        // Request code 102 is the one handled in onActivityResult.
        Utils.openSystemAlbum(this, 102);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Copies the picked file into mFileTemp so the EXIF edit never touches the original. A
     * ROTATE_90 orientation tag is overwritten with "0" and saved. A missing tag returns the
     * default 100, which matches no case and is left alone. The crop then starts with orientation
     * 0, no buffer and type value 0. Any IOException shows a toast instead.
     */
    @Override
    public void onPickPhotoSuccess(String path) {
        try {
            if (!TextUtils.isEmpty(path)) {
                FileUtils2.copyFile(new File(path), mFileTemp);
                System.gc();
                ExifInterface exif;
                exif = new ExifInterface(mFileTemp.getAbsolutePath());
                int cameraData = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 100);
                if (cameraData == ExifInterface.ORIENTATION_ROTATE_90) {
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, "0");
                    exif.saveAttributes();
                }
                startCropImage(0, mFileTemp.getAbsolutePath(), null, 0);
            }
        } catch (IOException e) {
            e.printStackTrace();
            AppUtils.showTextToast((Context) this, "图片读取失败，请重新选择");
        }

    }

    @Override
    public void openTakeGuider() {
        startActivity(new Intent(CWACCameraActivity.this, TakePhotoGuider.class));
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }

    @Override
    public void onCameraFail(String error) {
    }

    /**
     * Cancel reports to both analytics agents and finishes with result code 100010.
     */
    @Override
    public void takeCancel() {
        MobclickAgent.onEvent(this, "Sub_Cam_Cancel");
        TCAgent.onEvent(this, "Sub_Cam_Cancel");
        setResult(100010);
        finish();
    }

    @Override
    public void onUmengPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
        Debug.e(pageName, "onPageStart");

    }

    @Override
    public void onUmengPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
        Debug.e(pageName, "onPageEnd");

    }

    /**
     * Left empty without calling super, so the default restore of view and fragment state is
     * skipped.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        //nothing
    }

    /**
     * Left empty without calling super, so no view or fragment state is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        //nothing
    }

    /**
     * Running sum of |x|+|y|+|z| for the current linear-acceleration window.
     */
    private double linearAcceValue = 0;
    /**
     * Running sum of |x|+|y|+|z| for the current gyroscope window.
     */
    private double gyroscopeValue = 0;

    /**
     * Previous and current window averages of the gyroscope magnitude.
     */
    private double mLast_gyroscope = 0, mNow_gyroscope = 0;// 此两数据为判断陀螺仪手抖的变化 判断传感器规律的基准
    /**
     * Previous and current window averages of the linear-acceleration magnitude.
     */
    private double mLast_acce = 0, mNow_acce = 0;//此两数据为判断加速度的变化 判断传感器规律的基准

    /**
     * Created with the activity on the main thread and used only to post and cancel
     * initSensorsTask.
     */
    private Handler handler = new Handler();
    private Runnable initSensorsTask = new Runnable() {
        @Override
        public void run() {
            initSensors();
        }
    };

}
