/*
 * Loading dialog that spins an animated image. show is skipped when the owning Activity is
 * finishing, and exceptions thrown while dismissing are swallowed.
 */
package com.norletia.picqas.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.norletia.picqas.R;

public class ProgressShow extends Dialog {

    private Context mContext;
    private String msg;

    /**
     * Stores msg and uses the camera_upload_dialog style; the other constructor uses class_dialog.
     */
    public ProgressShow(Context context, String msg) {
        super(context, R.style.camera_upload_dialog);
        this.mContext = context;
        this.msg = msg;
    }

    public ProgressShow(Context context) {
        super(context, R.style.class_dialog);
        this.mContext = context;
    }

    /**
     * The loading_dialog layout must contain an img view; the animation starts as soon as the
     * content is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.norletia.picqas.R.layout.loading_dialog);
        ImageView imageView = (ImageView) findViewById(com.norletia.picqas.R.id.img);
        Animation refreshingAnimation = AnimationUtils.loadAnimation(mContext,
                com.norletia.picqas.R.anim.loading_animation);
        imageView.startAnimation(refreshingAnimation);
        setCancelable(true);
    }

    /**
     * Accepts null. It only dismisses a dialog that has a window, and it discards any exception.
     */
    public static void dismissProgress(ProgressShow dialog){
        try {
            if (dialog != null &&
                    dialog.getWindow() != null) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
        }catch(Exception e){

        }

    }

    @Override
    public void dismiss() {
        try {
            if (this != null &&
                    this.getWindow() != null) {
                super.dismiss();
            }
        } catch (IllegalArgumentException e) {
        }catch(Exception e){

        }
    }

    @Override
    public void show() {
        if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            super.show();
        }
    }
}
