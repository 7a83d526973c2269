/*
 * Picks one of three display modes in onCreate from the "zhaopian" extra. The two local modes
 * decode a file path with Utils.getSmallBitmap. The network mode loads a URL asynchronously
 * through the image loader. The action rows start hidden: mode "1" reveals delete and cancel
 * through btnCont right away. Mode "0" reveals rotate and save through imageCont only after a
 * bitmap arrives. imageCont's handlers share one Matrix and the loaded bitmap, and saveImage
 * writes that bitmap to the camera folder. The image_loading text reports loading and failure
 * states.
 */
package com.norletia.picqas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.util.Constants;
import com.norletia.picqas.util.Utils;
import com.norletia.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Full-screen viewer for one still picture; the GIF counterpart is ShowGifActivity. The "zhaopian"
 * extra picks the mode: "1" shows the local file in Constants.BITMAP_PATH with delete and cancel
 * buttons (delete returns RESULT_OK with "result" = "delete"), "2" shows such a local file only,
 * and "0" loads "bitmap_url" with the image loader and offers rotate and save. Tapping the picture
 * closes the viewer.
 */
public class ShowImageActivity extends Activity {

    /**
     * View references are looked up once in onCreate and used by the helper methods below.
     */
    private ImageView dialogImageView;
    private TextView image_loading;
    private ImageView dialogImageRoteN;
    private ImageView dialogImageRoteS;
    private ImageView dialogImageDownload;
    private RelativeLayout imageBtnLayout;
    private RelativeLayout showImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);

        dialogImageView = (ImageView) findViewById(R.id.dialogImageview);
        image_loading = (TextView) findViewById(R.id.image_loading);
        imageBtnLayout = (RelativeLayout) findViewById(R.id.imageBtnLayout);
        showImage = (RelativeLayout) findViewById(R.id.showImage);
        // The names do not follow the ids: spin_90_ is bound to the -90 rotate button, spin_90_n
        // to the +90 rotate button, and spin_90_s to save.
        dialogImageRoteN = (ImageView) findViewById(R.id.spin_90_);
        dialogImageRoteS = (ImageView) findViewById(R.id.spin_90_n);
        dialogImageDownload = (ImageView) findViewById(R.id.spin_90_s);
        // Both action rows stay hidden until a mode enables one. Mode "2" never shows either row,
        // and in mode "0" the rotate bar appears only after a successful load.
        imageBtnLayout.setVisibility(View.GONE);
        showImage.setVisibility(View.GONE);

        Intent intent = getIntent();
        String showImageType = intent.getStringExtra("zhaopian");
        // Any other value, including a missing extra, falls through to the network branch.
        if ("1".equals(showImageType) || "2".equals(showImageType)) {
            // 本地图片
            String path = intent.getStringExtra(Constants.BITMAP_PATH);
            // A null bitmap means decoding failed; the failure text is shown, but mode "1" still
            // offers delete and cancel.
            Bitmap bitmap = Utils.getSmallBitmap(path, null);
            if (bitmap != null) {
                image_loading.setVisibility(View.GONE);
                dialogImageView.setImageBitmap(bitmap);
            } else {
                image_loading.setText("图片加载失败...");
            }
            if ("1".equals(showImageType)) {
                btnCont();
            }
        } else {
            // 网络图片
            String url = intent.getStringExtra("bitmap_url");
            // An empty or missing URL shows the failure text without starting a request.
            if (TextUtils.isEmpty(url)) {
                image_loading.setText("图片加载失败...");
            } else {
                image_loading.setText("正在加载...");
                ImageLoader.getInstance().loadImage(url, EDUApplication.options3,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // The callback can arrive after the viewer was closed, so views
                                // are left alone then. A null bitmap leaves the "正在加载..." text in
                                // place.
                                if (isFinishing() || loadedImage == null) {
                                    return;
                                }
                                image_loading.setVisibility(View.GONE);
                                dialogImageView.setImageBitmap(loadedImage);
                                // The rotate and save handlers are attached only here, so they
                                // always have a loaded bitmap to work on.
                                imageCont(loadedImage);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                if (!isFinishing()) {
                                    image_loading.setText("图片加载失败...");
                                }
                            }
                        });
            }
        }

        // Finishing without setResult gives the caller RESULT_CANCELED.
        dialogImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Delete and cancel for a picture the caller is about to send.
     */
    private void btnCont() {
        showImage.setVisibility(View.VISIBLE);
        TextView image_delete = (TextView) findViewById(R.id.image_delete);
        TextView image_cancel = (TextView) findViewById(R.id.image_cancel);
        image_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("result", "delete");
                // This is the only result the viewer ever sets; every other way out returns
                // RESULT_CANCELED.
                setResult(RESULT_OK, data);
                finish();
            }
        });
        image_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Rotate left, rotate right and save for a downloaded picture. Rotations add up on one matrix
     * and are drawn from the original bitmap; saving writes the original.
     */
    private void imageCont(final Bitmap bitmapOrg) {
        imageBtnLayout.setVisibility(View.VISIBLE);
        // Both rotate buttons add to this one matrix. For example, right, right, left gives a net
        // 90 degrees, and each press draws a fresh copy of the original through the whole matrix
        // rather than rotating the previous copy.
        final Matrix matrix = new Matrix();
        dialogImageRoteN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                matrix.postRotate(-90);
                // With filter true the rotated copy is smoothed; a 90 degree turn swaps the width
                // and height of the new bitmap.
                dialogImageView.setImageBitmap(Bitmap.createBitmap(bitmapOrg, 0, 0,
                        bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true));
            }
        });
        dialogImageRoteS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                matrix.postRotate(90);
                dialogImageView.setImageBitmap(Bitmap.createBitmap(bitmapOrg, 0, 0,
                        bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true));
            }
        });
        dialogImageDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage(bitmapOrg);
            }
        });
    }

    /**
     * Writes the picture as JPEG to DCIM/Camera, named by the current second.
     */
    private void saveImage(Bitmap bitmap) {
        // The mkdirs result is not checked. If the folder cannot be made, opening the stream
        // throws FileNotFoundException, an IOException, and the failure toast is shown.
        File dir = new File(Environment.getExternalStorageDirectory()
                + File.separator + "DCIM" + File.separator + "Camera");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Names have one-second resolution, so a second save within the same second reuses the
        // name and replaces that file.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        File file = new File(dir, "xuexibao" + sdf.format(new Date()) + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 keeps the most detail. The success toast follows flush without checking
            // compress's boolean result.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            AppUtils.showTextToast(this, "已保存到相册");
        } catch (IOException e) {
            AppUtils.showTextToast(this, "保存失败");
        } finally {
            // The stream is closed whether or not writing failed, and a close error is only
            // logged.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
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
