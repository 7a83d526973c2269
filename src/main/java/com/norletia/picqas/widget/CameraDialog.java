/*
 * A cancelable dialog in the camera_dialog style. It shows a layout image spun by the loading
 * animation. The static helper dismisses a dialog while swallowing any failure.
 */
package com.norletia.picqas.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.norletia.picqas.R;

public class CameraDialog extends Dialog   {

    /**
     * Used in onCreate to load the animation.
     */
    private Context ctx;
    private String msg;

    public CameraDialog(Context context, String msg) {
        super(context, R.style.camera_dialog);
        this.ctx = context;
        this.msg = msg;
    }

    public CameraDialog(Context context) {
        super(context, R.style.camera_dialog);
        this.ctx = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.camera_dialog);
        ImageView imageView = (ImageView)this.findViewById(R.id.img);

        //获取动画文件
        Animation animation = AnimationUtils.loadAnimation(ctx, R.anim.loading_animation);
        imageView.startAnimation(animation);

        // Cancelable means the back key or similar cancel can dismiss it.
        this.setCancelable(true);
    }

    /**
     * Nothing happens for a null dialog or one with no window. Exceptions from dismiss are
     * ignored, such as the IllegalArgumentException thrown when its window is no longer attached.
     */
    public static void dismissProgress(CameraDialog progressDialog) {
        try {
            if (progressDialog != null && progressDialog.getWindow() != null) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // ignored
        } catch (Exception e) {
            // ignored
        }
    }
}
