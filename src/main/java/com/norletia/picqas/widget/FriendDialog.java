package com.norletia.picqas.widget;

import android.content.Context;

import com.norletia.chat.CommonDialog;

/**
 * Confirm dialog of the friend page, built on CommonDialog like YesNoDialog: type 0 has one
 * button, any other type two (left = cancel, right = confirm). The message may hold HTML.
 * CommonDialog always uses R.style.class_dialog, the style the caller passes as themeRes.
 */
public class FriendDialog extends CommonDialog {

    public interface DialogListener {
        void onConfirm();

        void onCancel();
    }

    public FriendDialog(Context context, int themeRes, int type, String leftStr, String rightStr,
            String message, final DialogListener listener) {
        super(context, type == TYPE_CONFIRM ? TYPE_CONFIRM : TYPE_YES_NO, message, null, leftStr,
                rightStr, new DialogListner() {
                    @Override
                    public void onConfirm() {
                        listener.onConfirm();
                    }

                    @Override
                    public void onCancel() {
                        listener.onCancel();
                    }
                });
    }
}
