package com.melravan;

import android.os.Bundle;
import android.os.Message;
import android.os.ResultReceiver;

import com.melravan.service.WBReadingFileService;

/**
 * Carries WBReadingFileService's reports to the player, on the handler's thread and in the order
 * they were sent. Clear and undo act on the player's board here, since PlayerHandler has no case
 * for them; everything else goes to PlayerHandler. All is handled at once rather than queued, so a
 * clear never overtakes the points before it.
 */
final class ReadingMsgReceiver extends ResultReceiver {
	final PlayerFragment fragment;
	final PlayerHandler handler;

	ReadingMsgReceiver(PlayerFragment _f, PlayerHandler _handler) {
		super(_handler);
		fragment = _f;
		handler = _handler;
	}

	@Override
	protected final void onReceiveResult(int resultCode, Bundle resultData) {
		switch (resultCode) {
		case WBReadingFileService.MSG_CLEAR:
			if (fragment.canvas != null) {
				fragment.canvas.reset();
			}
			break;
		case WBReadingFileService.MSG_UNDO:
			if (fragment.canvas != null) {
				fragment.canvas.undo();
			}
			break;
		default:
			handler.dispatchMessage(Message.obtain(handler, resultCode, resultData));
			break;
		}
	}
}
