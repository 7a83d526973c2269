/*
 * Creates an indeterminate spinner dialog with a message, choosing by API level. Above 8 it is a
 * ProgressDialog with a custom spinner drawable, and the themed subclass from 14 on. At 8 or below
 * it is a themed alert dialog holding an inflated layout. The dialog is returned unshown, so
 * callers call show() and later pass it to dismissProgress.
 */
package com.norletia.picqas.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norletia.picqas.R;

public class LightProgressDialog extends ProgressDialog {
    /**
     * Resolves the string resource and hands the text to the CharSequence overload.
     */
    public static AlertDialog create(Context context, int resId) {
        return create(context, context.getResources().getString(resId));
    }
    public static AlertDialog create(Context context, CharSequence message) {
        AlertDialog dialog = null;
        // Returns null when the context is not an Activity or the activity is finishing, so
        // callers must null-check before showing.
        if ((context instanceof Activity)) {
            Activity activity = (Activity) context;
            if ((activity != null) && (!activity.isFinishing())) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                    ProgressDialog progressDialog;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                        progressDialog = new LightProgressDialog(context, message);
                    else {
                        progressDialog = new ProgressDialog(context);
                    }
                    dialog = progressDialog;
                    progressDialog.setMessage(message);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.spinner));
                } else {
                    dialog = LightAlertDialog.create(context);
                    View view = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);
                    TextView textView = (TextView) view.findViewById(R.id.tv_loading);
                    textView.setText(message);
                    dialog.setView(view);
                }
            }
        }
        return dialog;
    }
    /**
     * Dismisses only a non-null dialog that still has a window. Any IllegalArgumentException or
     * other Exception thrown by dismiss is swallowed, so it can be called late or more than once.
     */
    public static void dismissProgress(AlertDialog progressDialog) {
        try {
            if ((progressDialog != null) && (progressDialog.getWindow() != null))
                progressDialog.dismiss();
        }
        catch (IllegalArgumentException localIllegalArgumentException)
        {
        }
        catch (Exception localException) {
        }
    }
    /**
     * Passes the theme value 3. The message argument is not stored here, since create sets it
     * right after construction.
     */
    private LightProgressDialog(Context context, CharSequence message) {
        super(context, 3);
    }
}
