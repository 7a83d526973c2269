/*
 * A progress dialog that cannot be cancelled; it shows dialog_upload and starts the frame
 * animation of its image view when created.
 */
package com.norletia.picqas.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.norletia.picqas.R;

public class UploadDialog extends Dialog{

    private ImageView mAnimatorIv;

    /**
     * Each constructor forces setCancelable(false), overriding the cancelable argument here, so
     * back presses do not dismiss the dialog.
     */
    public UploadDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setCancelable(false);
    }

    public UploadDialog(Context context) {
        super(context, R.style.class_dialog);
        setCancelable(false);
    }

    public UploadDialog(Context context, int theme) {
        super(context, theme);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_upload);

        // The image view's drawable in dialog_upload must be an AnimationDrawable, or the cast
        // fails.
        mAnimatorIv = (ImageView) findViewById(R.id.animator_iv);
        ((AnimationDrawable) mAnimatorIv.getDrawable()).start();

        super.onCreate(savedInstanceState);
    }
}
