package com.melravan.whiteboard;

import android.view.View;

/**
 * Closes the device dialog and, when a pen was chosen, resets the pen service and connects
 * to the pen shortly after (DelayedMessageHandler).
 */
final class BleConfirmClickListener implements View.OnClickListener {
    final DrawFragment2 fragment;

    BleConfirmClickListener(DrawFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.scanning) {
            DrawFragment2.stopScan(fragment);
        }
        fragment.deviceDialog.dismiss();
        if (fragment.penAddress != null && fragment.penService != null) {
            DrawFragment2.postStatusText(fragment, "正在连接");
            DrawFragment2.resetPen(fragment);
            DrawFragment2.sendDelayedMessage(fragment, 500);
        }
    }
}
