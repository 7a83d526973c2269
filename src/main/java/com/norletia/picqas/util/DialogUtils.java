/*
 * Dialog helpers: one keeps the screen awake while a dialog's window is showing, and the other
 * shows a one-button alert.
 */
package com.norletia.picqas.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

public class DialogUtils {

    public static void keepScreenOn(Dialog dialog) {
        dialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
    public static void showAlert(Context context, CharSequence title,
            CharSequence message) {
        // The OK button has a null listener, so tapping it only closes the dialog.
        new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title).setPositiveButton(android.R.string.ok, null)
                .setMessage(message).create().show();
    }
}
