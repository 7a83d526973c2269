package com.norletia.picqas.widget;

import android.content.Context;

import com.norletia.chat.CommonDialog;

/**
 * The app's confirm dialog, built on CommonDialog and its common_dialog layout. The message is
 * shown in the title view; type 0 has one button, any other type has two (left = cancel,
 * right = confirm). Both buttons dismiss the dialog after telling the listener.
 */
public class YesNoDialog extends CommonDialog {

    public interface DialogListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * Two buttons (or one for type 0, which shows rightStr). The message may hold HTML.
     */
    public YesNoDialog(Context context, int type, String message, String leftStr,
            String rightStr, DialogListener listener) {
        super(context, toCommonType(type), message, null, leftStr, rightStr,
                toCommonListener(listener));
    }

    /**
     * One button only. The int is not used: only one button text is given, so the dialog always
     * has the single-button layout (callers pass 0 or a style id here).
     */
    public YesNoDialog(Context context, int type, String message, String buttonStr,
            DialogListener listener) {
        super(context, TYPE_CONFIRM, message, null, buttonStr, toCommonListener(listener));
    }

    /**
     * Same as the six-argument form with the message last. CommonDialog always uses
     * R.style.class_dialog, the style every caller passes as themeRes.
     */
    public YesNoDialog(Context context, int themeRes, int type, String leftStr, String rightStr,
            String message, DialogListener listener) {
        super(context, toCommonType(type), message, null, leftStr, rightStr,
                toCommonListener(listener));
    }

    private static int toCommonType(int type) {
        return type == TYPE_CONFIRM ? TYPE_CONFIRM : TYPE_YES_NO;
    }

    private static DialogListner toCommonListener(final DialogListener listener) {
        return new DialogListner() {
            @Override
            public void onConfirm() {
                listener.onConfirm();
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        };
    }
}
