/*
 * Hands one crop job to CropImageFragment and turns its outcome into an activity result. onCreate
 * copies three launch extras into the fragment's arguments and attaches two listeners. The crop
 * listener saves the cropped bitmap and records the result. The page listener passes retake and
 * page-tracking calls through. Only then is the fragment placed in content_frame, so both
 * listeners are already set when it starts. Resume and pause open and close this screen's
 * MobclickAgent session.
 */
package com.norletia.picqas;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;

import com.evmera.education.CropImageFragment;
import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * Crops one picture with CropImageFragment. The extras "image-path", "init_orientation" and "type"
 * are handed to the fragment under the same keys. A finished crop is written as a JPEG to the
 * cache directory and returned with result code 11 and its path in "croppath"; the fragment then
 * closes this activity. "Retake" simply closes it.
 */
public class CropActivity extends BaseFragmentActivity {

    public static final int RESULT_CROPPED = 11;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        mTitleTv.setText("裁剪图片");

        Intent intent = getIntent();
        Bundle args = new Bundle();
        args.putString(CropImageFragment.KEY_IMAGE_PATH,
                intent.getStringExtra(CropImageFragment.KEY_IMAGE_PATH));
        // Missing extras fall back to orientation 0 and to TYPE_FROM_GALLERY, so the fragment
        // always gets all three arguments.
        args.putInt(CropImageFragment.KEY_INIT_ORIENTATION,
                intent.getIntExtra(CropImageFragment.KEY_INIT_ORIENTATION, 0));
        args.putInt(CropImageFragment.KEY_TYPE,
                intent.getIntExtra(CropImageFragment.KEY_TYPE, CropImageFragment.TYPE_FROM_GALLERY));

        CropImageFragment cropFragment = CropImageFragment.newInstance(args);
        cropFragment.setCropListener(new CropImageFragment.CropFinishedListener() {
            @Override
            public void onCropFinished(Bitmap cropped, String filePath, Rect displayRect) {
                // getExternalCacheDir returns null when shared storage is unavailable, so the
                // internal cache directory is used instead.
                File dir = getExternalCacheDir();
                if (dir == null) {
                    dir = getCacheDir();
                }
                // A millisecond timestamp gives each crop its own file name instead of overwriting
                // the last one.
                String fileName = "crop_" + System.currentTimeMillis() + ".jpg";
                Utils.saveBitmapToFilePath(cropped, dir.getAbsolutePath(), fileName);
                Intent data = new Intent();
                // The returned path is rebuilt from the same directory and name that were passed
                // to saveBitmapToFilePath, so it points at the written file. setResult only
                // records the result; the caller receives it when the activity finishes.
                data.putExtra("croppath", new File(dir, fileName).getAbsolutePath());
                setResult(RESULT_CROPPED, data);
            }
        });
        cropFragment.setPageListener(new CropImageFragment.PageTrackingListener() {
            @Override
            public void onRetake() {
                finish();
            }

            @Override
            public void onUmengPageStart(String pageId) {
                MobclickAgent.onPageStart(pageId);
            }

            @Override
            public void onUmengPageEnd(String pageId) {
                MobclickAgent.onPageEnd(pageId);
            }
        });
        // The fragment replaces anything already in content_frame, and the commit is allowed even
        // after state has been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, cropFragment)
                .commitAllowingStateLoss();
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
