package com.melravan.whiteboard;

import android.view.View;

import com.melravan.utils.Utils;
import com.melravan.wb20.service.WBWritingFileService20;

/**
 * The confirm button of DrawFragment2.showConfirmDialog. btnType 1 drops the recording and
 * leaves, 2 clears the board, 3 finishes the recording and hands it to commitRecording.
 */
final class ConfirmDialogListener implements View.OnClickListener {
    final DrawFragment2 fragment;
    final int btnType;

    ConfirmDialogListener(DrawFragment2 fragment, int btnType) {
        this.fragment = fragment;
        this.btnType = btnType;
    }

    @Override
    public void onClick(View v) {
        fragment.dialog.dismiss();
        WBWritingFileService20 service = WBWritingFileService20.getInstance();
        switch (btnType) {
            case 1:
                if (service != null) {
                    service.stop();
                }
                Utils.deleteLocalWBFile(fragment);
                fragment.finish();
                break;
            case 2:
                fragment.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        fragment.boardView.getRenderer().clearBoard();
                    }
                });
                break;
            case 3:
                // Only the first confirmation ends the recording and asks for a screenshot; a
                // later one (commitRecording said the screenshot was not ready) just retries.
                if (service != null) {
                    service.stop();
                    fragment.boardView.requestScreenshot();
                }
                DrawFragment2.commitRecording(fragment);
                break;
            default:
                break;
        }
    }
}
