/*
 * Scans QR codes in two ways: camera preview frames reach previewCb and are decoded with ZBar in a
 * DecodeTask, and an image picked from the system album is decoded with ZXing on a plain worker
 * thread. Both paths pass the decoded text to handleResult, which opens the teacher detail screen
 * only for a link whose host, path and query contain the TEACHER_QR_ constants. The isScanning
 * flag controls the camera path. It is cleared while an album image decodes or an error is shown,
 * and set again when the user taps the error overlay or opens the album. The start/stop helpers
 * post their view changes with runOnUiThread, so the worker thread can call them.
 */
package com.norletia.picqas;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.activity.TeacherDetailNewActivity;
import com.norletia.picqas.util.BitmapUtil;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.Utils;
import com.evmera.education.QRCameraFragment;
import com.dtr.zbar.build.ZBarDecoder;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.NotFoundException;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Implements QRCameraFragment.Callback so the camera fragment can read and set single-shot mode
 * and report its detach; OnClickListener handles taps on the error overlay.
 */
public class QRCodeActivity extends BaseFragmentActivity implements QRCameraFragment.Callback,View.OnClickListener{

    private final String tag = getClass().getSimpleName();

    /**
     * Camera fragment built in onCreate around previewCb; getCurrent returns null until onCreate
     * has run.
     */
    private QRCameraFragment current = null;

    /**
     * Bundle keys under which onSaveInstanceState stores both flags and onRestoreInstanceState
     * reads them back.
     */
    private static final String STATE_SINGLE_SHOT = "single_shot";
    private static final String STATE_LOCK_TO_LANDSCAPE = "lock_to_landscape";

    private boolean isLockedToLandscape = false;
    private boolean singleShot = true;
    private FrameLayout scanContainer;
    private RelativeLayout scanCropView;
    private TextView scanToast;
    private View stopCoverView;
    private RelativeLayout decodingLayout;
    private ImageView decodingIv;
    private RelativeLayout resultLayout;
    /**
     * Request code handed to the album picker and matched again in onActivityResult.
     */
    private final int OPEN_ALBUM_CODE = 1;
    private ImageView scanLine;
    /**
     * Most recent camera decode; previewCb checks its status so that two decodes never run at
     * once.
     */
    private DecodeTask task;
    /**
     * Read on the camera callback, where false makes every preview frame be dropped; it is written
     * only inside UI-thread runnables.
     */
    private boolean isScanning = true;


    public QRCameraFragment getCurrent(){
        return current;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed because DecodeTask always rotates camera frames by 90 degrees to match
        // this layout.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_qr);
        scanContainer = (FrameLayout) findViewById(R.id.container);
        scanCropView = (RelativeLayout) findViewById(R.id.qr_crop_view);
        scanToast = (TextView) findViewById(R.id.qr_tv);
        mTitleTv.setText("扫一扫");
        // previewCb is handed to the fragment, and this is how camera frames reach the decoder.
        current = QRCameraFragment.newInstance(previewCb, false);
        stopCoverView = findViewById(R.id.qr_stop_cover);
        decodingLayout = (RelativeLayout) findViewById(R.id.qr_decoding_view);
        decodingIv = (ImageView) findViewById(R.id.iv_qr_decoding_toast);
        resultLayout = (RelativeLayout) findViewById(R.id.qr_decoding_result_view);
        scanLine = (ImageView) findViewById(R.id.qr_scan_line);
        startScanningAnimation();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, current).commitAllowingStateLoss();
    }

    @Override
    public int rightBtnRes() {
        return R.drawable.icon_right_bar_camera;
    }

    @Override
    public int rightBtnClickRes() {
        return R.drawable.icon_right_bar_camera_click;
    }

    @Override
    public void onRightClicked() {
        // Clears any error overlay and restores scanning before leaving for the album, so
        // returning without a pick leaves the live scanner running.
        if (!Utils.isFastDoubleClick()) {
            startScanningAndClearError();
            Utils.openSystemAlbum(QRCodeActivity.this, OPEN_ALBUM_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful album pick that carries a data Uri starts file decoding; any other
        // result leaves the screen as it was.
        if (requestCode == OPEN_ALBUM_CODE && resultCode == RESULT_OK
                && intent != null && intent.getData() != null) {
            if (intent != null && intent.getData() != null) {
                final Uri uri = intent.getData();
                // Scanning stops first so preview frames are ignored while the file decodes, and
                // the decoding overlay shows until decodeQRfile finishes on its own thread, away
                // from the UI thread.
                stopScanning();
                startDecoding();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        decodeQRfile(uri);
                    }
                }).start();
            }
        }
    }

    /**
     * Resolves the Uri to a file path, loads a downsampled bitmap and decodes it with ZXing.
     * Failures show the error overlay; the path, bitmap and not-found failures also hide the
     * decoding overlay.
     */
    private void decodeQRfile(Uri uri) {
        if (uri == null) {
            //show error
            stopScanningAndShowError();
            return;
        }
        ContentResolver contentResolver = getContentResolver();
        if (contentResolver == null) {
            //show error
            stopScanningAndShowError();
            return;
        }
        String filePath = Utils.getFielPathFromUri(this, uri);
        if (TextUtils.isEmpty(filePath)) {
            Debug.e(tag, "uri is not a bitmap," + uri.toString());
            // show error
            stopDecoding();
            stopScanningAndShowError();
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Downsampling applies only when the shorter side exceeds 512 px. A 3000x4000 photo has
        // minSide 3000, so BitmapUtil.computeSampleSize picks a factor from the 512 bound and the
        // 256*1024 limit. A 400x600 image loads at full size with sampleSize 1.
        int bound = 512;
        int minSide = options.outWidth > options.outHeight ? options.outHeight : options.outWidth;
        int sampleSize = 1;
        if (minSide > bound) {
            sampleSize = BitmapUtil.computeSampleSize(options, bound, 256 * 1024);
        }
        // A new Options object drops inJustDecodeBounds, so this decode returns real pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPurgeable = true;
        options.inInputShareable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            Debug.e(tag, "uri is not a bitmap," + uri.toString());
            stopDecoding();
            stopScanningAndShowError();
            return;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // ARGB pixels are copied into an int array for RGBLuminanceSource, and the bitmap is
        // recycled right after because only the array is read from here on.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();

        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        // HybridBinarizer turns luminance into black and white; MultiFormatReader tries every
        // format it supports and throws NotFoundException when none is found.
        BinaryBitmap qrCodeBitmap = new BinaryBitmap(new HybridBinarizer(source));
        MultiFormatReader qrCodeReader = new MultiFormatReader();
        try {
            Result rawResult = qrCodeReader.decode(qrCodeBitmap);
            try {
                // Holds the worker thread two seconds after a successful decode, and the decoding
                // overlay stays visible meanwhile.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 0 (readable text that is not a teacher link) shows the error overlay; 1 has already
            // opened the detail screen; -1 (empty text) adds nothing.
            int gotoDetail = handleResult(rawResult.getText());
            stopDecoding();
            if (gotoDetail == 0) {
                stopScanningAndShowError();
            }
        } catch (NotFoundException e) {
            Debug.e(tag,"decode exception" + e);
            //show error
            stopScanningAndShowError();
            stopDecoding();
        }

    }

    private int handleResult(String result) {
        int gotoDetail = 0;
        if (!TextUtils.isEmpty(result)) {
            try {
                URL url = new URL(result);
                String host = url.getHost();
                // Host, path and query are each tested with contains, so a host that only includes
                // the domain string also passes.
                if (!TextUtils.isEmpty(host) && host.contains(TEACHER_QR_DOMAIN_2)) {
                    String path = url.getPath();
                    if (path.contains(TEACHER_QR_PATH)) {
                        String query = url.getQuery();
                        if (!TextUtils.isEmpty(query) && query.contains(TEACHER_QR_TEACHER_ID)) {
                            gotoDetail = 1;
                            // end holds the key length (10), not an index. The id is everything
                            // after the first "teacherId=" up to the end of the whole string, so
                            // any later parameters become part of it. Text that ends right at the
                            // key gives start + 10 == length, fails the check and falls back to 0.
                            int start = result.indexOf(TEACHER_QR_TEACHER_ID);
                            int end = TEACHER_QR_TEACHER_ID.length();
                            if (start + end <= result.length() - 1) {
                                String teacherId = result.subSequence(start + end, result.length()).toString();
                                startTeacherDetail(teacherId);
                                finish();
                            } else {
                                gotoDetail = 0;
                            }
                        }
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }


        } else {
            gotoDetail = -1;
        }
        return gotoDetail;
    }

    /**
     * Substrings a decoded URL must contain to count as a teacher code.
     */
    public static final String TEACHER_QR_DOMAIN_2 = "qrcode.example";
    public static final String TEACHER_QR_PATH = "teacherCode.html";
    public static final String TEACHER_QR_TEACHER_ID = "teacherId=";

    /**
     * Halts frame decoding and the scan line only; neither overlay is touched.
     */
    private void stopScanning() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isScanning = false;
                scanLine.clearAnimation();
            }
        });
    }

    /**
     * Error state: the result overlay and the cover both show and take clicks, and a tap on either
     * returns to scanning through onClick.
     */
    private void stopScanningAndShowError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isScanning = false;
                scanLine.clearAnimation();
                resultLayout.setVisibility(View.VISIBLE);
                stopCoverView.setVisibility(View.VISIBLE);
                stopCoverView.setOnClickListener(QRCodeActivity.this);
                resultLayout.setOnClickListener(QRCodeActivity.this);
            }
        });
    }

    /**
     * Reverses the error state: hides both overlays, lets frames decode again and restarts the
     * scan line.
     */
    private void startScanningAndClearError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isScanning = true;
                resultLayout.setVisibility(View.GONE);
                stopCoverView.setVisibility(View.GONE);
                startScanningAnimation();
            }
        });
    }

    /**
     * Shows the decoding overlay and spins its icon with loading_animation; stopDecoding hides the
     * layout again.
     */
    private void startDecoding() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                decodingLayout.setVisibility(View.VISIBLE);
                Animation operatingAnim = AnimationUtils.loadAnimation(QRCodeActivity.this, R.anim.loading_animation);
                decodingIv.startAnimation(operatingAnim);
            }
        });
    }

    private void stopDecoding() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                decodingLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The line moves up from an offset of one parent height (fromY 1) to its laid-out place (toY
     * 0) every 3000 ms, restarting rather than reversing. Posting through scanLine waits for the
     * view to be attached, and the same step reveals the crop frame and hint.
     */
    private void startScanningAnimation() {
        final TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
                0f, Animation.RELATIVE_TO_PARENT, 1f,
                Animation.RELATIVE_TO_PARENT, 0f);
        animation.setDuration(3000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        scanLine.post(new Runnable() {
            @Override
            public void run() {
                if (scanCropView != null && scanLine != null && animation != null) {
                    scanCropView.setVisibility(View.VISIBLE);
                    scanLine.startAnimation(animation);
                    scanToast.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Nothing has to be released when the camera fragment detaches.
     */
    @Override
    public void onFragmentDetach() {

    }

    @Override
    public void onClick(View v) {
        if(v == resultLayout || v == stopCoverView){
            startScanningAndClearError();
        }
    }

    /**
     * Decodes one preview frame: doInBackground rotates it to portrait, maps the scan window and
     * runs ZBar, then onPostExecute hands the text to handleResult on the UI thread.
     */
    private class DecodeTask extends AsyncTask<Void,Void,String>{

        /**
         * Frame bytes and the preview size from the camera; doInBackground swaps size in place.
         */
        private byte[] mData;
        private Camera.Size size;

        public DecodeTask(byte[] data,Camera.Size size){
            mData = data;
            this.size = size;
        }



        @Override
        protected String doInBackground(Void... params) {
            // Timing values feed the debug log only.
            nowTime = System.currentTimeMillis();
            Debug.i(tag,"preview time : " + (nowTime - lastTime));
            lastTime = nowTime;
            // rotate the preview frame by 90 degrees to match the portrait layout
            byte[] rotatedData = new byte[mData.length];
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++)
                    rotatedData[x * size.height + size.height - y - 1] = mData[x + y * size.width];
            }
            // The swap makes width and height describe the rotated frame; it changes the Size
            // object passed in.
            int tmp = size.width;
            size.width = size.height;
            size.height = tmp;

            // The crop rectangle is recomputed from the current layout for every frame.
            initCrop(size);

            String result = null;
            ZBarDecoder decoder = new ZBarDecoder();
            if (mCropRect == null) {
                result = decoder.decodeCrop(rotatedData, size.width, size.height, 0, 0, size.width, size.height);
            } else {
                // Only the rectangle mapped from scanCropView is given to ZBar as the region to
                // decode.
                result = decoder.decodeCrop(rotatedData, size.width, size.height,
                        mCropRect.left, mCropRect.top, mCropRect.width(), mCropRect.height());
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result (nothing found) maps to -1 and leaves scanning on, so the next frame
            // is tried; only a readable non-teacher code shows the error.
            endTime = System.currentTimeMillis();
            Debug.i(tag,"decodeTime : " + (endTime - nowTime)
             + " result : " + result);
            int gotoDetail = handleResult(result);
            Debug.e("qrcode","result : " + result);
            if (gotoDetail == 0) {
                stopScanningAndShowError();
            }
        }
    }



    /**
     * A pending task is cancelled and replaced by the newest frame. A running task causes this
     * frame to be dropped, and a finished one is simply replaced.
     */
    private Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if(!isScanning){
                return;
            }
            Camera.Size size = camera.getParameters().getPreviewSize();

            if (task != null) {
                switch (task.getStatus()) {
                    case PENDING:
                        task.cancel(false);
                        break;
                    case RUNNING:
                        return;
                    case FINISHED:
                        break;
                }
            }

            task = new DecodeTask(data, size);
            task.execute((Void) null);
        }
    };
    /**
     * Timestamps for the debug log: the interval between frames and the time a decode took.
     */
    long lastTime;
    long nowTime;
    long endTime;

    private Rect mCropRect = null;
    /**
     * Scales scanCropView's position and size into frame coordinates by the ratio of rotated frame
     * size to scanContainer size, using integer division. Example: a 1080x1920 container, a
     * 720x1280 frame and a 720 px crop at x 180 give left 180*720/1080 = 120 and width
     * 720*720/1080 = 480.
     */
    private void initCrop(Camera.Size size) {
        int cameraWidth = size.width;
        int cameraHeight = size.height;

        int[] location = new int[2];
        scanCropView.getLocationInWindow(location);

        int x = location[0];
        // The window y includes the status bar and the 44 dp title bar, so both are subtracted to
        // place y relative to a container that starts just below them.
        int y = location[1] - getStatusBarHeight() - getActionBarHeight();

        int cropWidth = scanCropView.getWidth();
        int cropHeight = scanCropView.getHeight();

        int containerWidth = scanContainer.getWidth();
        int containerHeight = scanContainer.getHeight();

        int x2;
        int y2;
        int cropWidth2;
        int cropHeight2;

        x2 = x * cameraWidth / containerWidth;
        y2 = y * cameraHeight / containerHeight;
        Debug.i(tag,"statusHeight : " + getStatusBarHeight() + " x : " + x2 + " y : " + y2);
        cropWidth2 = cropWidth * cameraWidth / containerWidth;
        cropHeight2 = cropHeight * cameraHeight / containerHeight;
        mCropRect = new Rect(x2, y2, x2 + cropWidth2, y2 + cropHeight2);
    }

    /**
     * Reads the platform's internal status_bar_height dimension through reflection; any failure
     * leaves the height at 0.
     */
    private int getStatusBarHeight() {
        int height = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            height = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return height;
    }

    private int getActionBarHeight() {
        // Fixed 44 dp title bar height, converted to pixels.
        return Utils.dip2px(this,44);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session calls, paired between onResume and onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the endlessly repeating scan-line animation before the views are torn down.
        if(scanLine != null){
            scanLine.clearAnimation();
        }
        super.onDestroy();

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Missing keys read as false.
        setSingleShotMode(savedInstanceState.getBoolean(STATE_SINGLE_SHOT));
        isLockedToLandscape = savedInstanceState.getBoolean(STATE_LOCK_TO_LANDSCAPE);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean(STATE_SINGLE_SHOT, isSingleShotMode());
        savedInstanceState.putBoolean(STATE_LOCK_TO_LANDSCAPE, isLockedToLandscape);
    }

    @Override
    public boolean isSingleShotMode() {
        // Single-shot mode, as the camera fragment reads and sets it through the callback; it
        // survives recreation via the state bundle.
        return singleShot;
    }

    @Override
    public void setSingleShotMode(boolean singleShotMode) {
        this.singleShot = singleShotMode;
    }

    private void startTeacherDetail(String teacherId){
        Intent intent = new Intent(this, TeacherDetailNewActivity.class);
        // SINGLE_TOP reuses a detail screen already on top instead of stacking another; the id
        // travels in the "teacher_id" extra.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("teacher_id",teacherId);
        startActivity(intent);
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }

    @Override
    public void onBackPressed() {
        // Hides the crop frame and hint before the activity exits.
        if(scanCropView != null){
            scanCropView.setVisibility(View.INVISIBLE);
        }
        if(scanToast != null){
            scanToast.setVisibility(View.INVISIBLE);
        }
        super.onBackPressed();
    }
}
