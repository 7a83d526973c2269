package com.norletia.picqas.widget;

import android.content.Context;

import com.norletia.chat.CommonDialog;

/**
 * Tells the user that the teacher is already followed. One button, which only closes the dialog;
 * unfollowing is done elsewhere.
 */
public class HasFocusDialog extends CommonDialog {

    public HasFocusDialog(Context context) {
        super(context, TYPE_CONFIRM, "你已经关注了这位老师", null, "我知道了", new DialogListner() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
