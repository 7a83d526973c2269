/*
 * Shows one image, whose location comes from the launching intent, in a zoomable touch view loaded
 * through the shared ImageLoader. onCreate runs a fixed chain: inflate the layout, look up the
 * views, attach listeners, then start the load and set visibility from the intent's type flag. The
 * loading callback shows the image and hides the progress bar once the bitmap arrives. onDestroy
 * recycles any bitmap handed in through setBitmap.
 */
package com.norletia.picqas;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.widget.CSTouchImage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.umeng.analytics.MobclickAgent;

public class CWSeeImageActivity extends BaseFragmentActivity {

    // 图像查看器类型
    public static final String INTENT_FLAG_TYPE = "type";
    /**
     * Intent extra key for the image location; init passes its value unchanged to
     * ImageLoader.displayImage.
     */
    public static final String INTENT_FLAG_PATH = "image_path";
    // 普通类型
    public static final int TYPE_FLAG_NORMAL = 0x00;
    // 编辑图片类型
    public static final int TYPE_FLAG_EDIT = 0x01;

    public static final int SEND = 0x01;
    public static final int GRAFF = 0x02;
    public static final int PAT_PAT = 0x03;

    private final String TAG = CWSeeImageActivity.class.getSimpleName();

    // 查看图片的类型
    private int type;
    // 存放图片的地址
    private String albumPath;
    /**
     * Only setBitmap assigns this in the class; onDestroy releases it when it is non-null and not
     * yet recycled.
     */
    public Bitmap myBitmap;
    private RelativeLayout see_photo_layout;
    private CSTouchImage mEGTouchImage;
    private ProgressBar loadingbar;
    private ImageView close_see_photo;

    public Bitmap getBitmap() {
        return myBitmap;
    }

    public void setBitmap(Bitmap myBitmap) {
        this.myBitmap = myBitmap;
    }

    @Override
    public int titleRes() {
        return R.string.view_pic;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: findViews must follow setContentView so the lookups find inflated views,
        // and init uses the views findViews stores. A subclass may return another layout from
        // setView but must keep the same view ids.
        setContentView(setView());
        findViews();
        initEvent();
        init();
    }

    protected int setView() {
        return R.layout.see_photo;
    }

    protected void findViews() {
        see_photo_layout = (RelativeLayout) findViewById(R.id.see_photo_layout);
        mEGTouchImage = (CSTouchImage) findViewById(R.id.show_image_large);
        loadingbar = (ProgressBar) findViewById(R.id.lodingbar);
        close_see_photo = (ImageView) findViewById(R.id.close_see_photo);
    }

    protected void initEvent() {

    }

    protected void init() {
        albumPath = getIntent().getStringExtra(INTENT_FLAG_PATH);
        ImageLoader.getInstance().displayImage(albumPath, mEGTouchImage.getCSImage(),
                EDUApplication.options3, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap bitmap) {
                        // Runs when the load finishes and shows the image, undoing the hidden
                        // state that the edit type sets for an empty path.
                        mEGTouchImage.getCSImage().setImageBitmap(bitmap);
                        mEGTouchImage.setVisibility(View.VISIBLE);
                        loadingbar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }

                });
        // A missing type extra yields -1, which matches neither branch, so visibility stays as the
        // layout defines it until loading completes.
        type = getIntent().getIntExtra(INTENT_FLAG_TYPE, -1);
        if (type == TYPE_FLAG_NORMAL) {
            mEGTouchImage.setVisibility(View.VISIBLE);
            loadingbar.setVisibility(View.GONE);
        } else if (type == TYPE_FLAG_EDIT) {
            // Only an edit request with a null or empty path hides the image and shows the
            // spinner; with a path, the edit type leaves visibility to the layout and the load
            // callback.
            if (albumPath == null || "".equals(albumPath)) {
                mEGTouchImage.setVisibility(View.GONE);
                loadingbar.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected void onDestroy() {
        see_photo_layout.removeAllViews();
        // 释放图片的内存空间
        if (null != myBitmap && !myBitmap.isRecycled()) {
            myBitmap.recycle();
            myBitmap = null;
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

}
