/*
 * Receives playback messages on an Android Handler and, based on message.what, turns each one into
 * work for a PlayerFragment2. Most cases read values from a Bundle in message.obj, convert
 * recorded coordinates to screen pixels and queue a runnable with postRunnable. Playback-state and
 * progress messages change the fragment's views and timing fields directly. Message 1000 sets
 * fileWidth, fileHeight, scale and the static PlayerFragment2 offsets, and those same fields are
 * used by every point conversion in the other cases. Points are converted by taking x from dip to
 * px times scale, and by first flipping y against fileHeight.
 */
package com.melravan.whiteboard;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.melravan.R;
import com.melravan.utils.BitmapUtil;
import com.melravan.wb20.service.PointEntry;

import java.util.ArrayList;
import java.util.Iterator;

public final class PlayerMessageHandler extends Handler {
    /**
     * Every posted runnable is given this handler, not the fragment itself.
     */
    final PlayerFragment2 fragment;

    public PlayerMessageHandler(PlayerFragment2 playerFragment) {
        this.fragment = playerFragment;
    }

    @Override
    public final void handleMessage(Message message) {
        float x;
        float y;
        float width;
        float height;
        int i;
        float y2;
        switch (message.what) {
            // A batch of PointEntry objects stored under "arr".
            case 920:
                Bundle bundle = (Bundle) message.obj;
                ArrayList arrayList = null;
                // If the value is missing or of another type, the list stays null and the whole
                // message is skipped.
                try {
                    arrayList = (ArrayList) bundle.getSerializable("arr");
                } catch (Exception e) {
                }
                if (arrayList != null && arrayList.size() > 0) {
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        int action;
                        PointEntry pointEntry = (PointEntry) it.next();
                        x = pointEntry.point.getX();
                        y2 = pointEntry.point.getY();
                        // state maps to an action code: 0 gives 0, any positive value gives 2, -1
                        // gives 1, and any other negative gives -1.
                        if (pointEntry.state == 0) {
                            action = 0;
                        } else if (pointEntry.state > 0) {
                            action = 2;
                        } else if (pointEntry.state == -1) {
                            action = 1;
                        } else {
                            action = -1;
                        }
                        float pointX = BitmapUtil.dip2px(this.fragment, x) * this.fragment.scale;
                        // Y is measured from the other edge of the page. Example: with fileHeight
                        // 600 and y 100, dip2px(500) is multiplied by scale.
                        float pointY = BitmapUtil.dip2px(this.fragment, this.fragment.fileHeight - y2) * this.fragment.scale;
                        // Pen-up points and the final point of the batch flush the stroke
                        if (action == 1 || pointEntry == arrayList.get(arrayList.size() - 1)) {
                            this.fragment.postRunnable(new LastPointRunnable(this, pointX, pointY, action));
                        } else {
                            this.fragment.postRunnable(new QueuedPointRunnable(this, pointX, pointY, action));
                        }
                    }
                    return;
                }
                return;
            case 958:
                Bundle bundle2 = (Bundle) message.obj;
                // Only sub-types 0, 1, 3, 4, 5 and 6 do anything; any other value is ignored.
                switch (bundle2.getInt("type")) {
                    case 0:
                        x = bundle2.getFloat("x");
                        y = bundle2.getFloat("y");
                        i = bundle2.getInt("action");
                        float pointX = BitmapUtil.dip2px(this.fragment, x) * this.fragment.scale;
                        // Same conversion as for batched points: x in px times scale, y flipped
                        // against fileHeight.
                        y2 = BitmapUtil.dip2px(this.fragment, this.fragment.fileHeight - y) * this.fragment.scale;
                        this.fragment.postRunnable(new GenPointRunnable(this, pointX, y2, i));
                        return;
                    case 1:
                        x = bundle2.getFloat("imgX");
                        y = bundle2.getFloat("imgY");
                        width = bundle2.getFloat("imgW");
                        height = bundle2.getFloat("imgH");
                        // Image bounds are passed as received, with no dip or scale conversion.
                        this.fragment.postRunnable(new GenImageRunnable(this, x, y, width, height));
                        return;
                    case 3:
                        i = bundle2.getInt("color");
                        width = bundle2.getFloat("strokeWidth");
                        this.fragment.postRunnable(new GenPenRunnable(this, i, width));
                        return;
                    case 4:
                        int fromPage = bundle2.getInt("from");
                        i = bundle2.getInt("to");
                        // The source page is only logged; the runnable gets just the target page.
                        Log.d("page", "from " + fromPage + " to " + i);
                        this.fragment.postRunnable(new GenPageRunnable(this, i));
                        return;
                    case 5:
                        Log.d("gen_clear", "clear");
                        this.fragment.postRunnable(new GenClearRunnable(this));
                        return;
                    case 6:
                        this.fragment.postRunnable(new GenCommandRunnable(this));
                        return;
                    default:
                        return;
                }
            case 960:
                Bundle bundle3 = (Bundle) message.obj;
                x = bundle3.getFloat("imgX");
                // The locals are reused, so height holds imgY and y holds imgW; the runnable
                // receives them in order x, imgY, imgW, imgH.
                height = bundle3.getFloat("imgY");
                y = bundle3.getFloat("imgW");
                float f = bundle3.getFloat("imgH");
                this.fragment.postRunnable(new ImageRunnable(this, x, height, y, f));
                return;
            case 962:
                Bundle bundle4 = (Bundle) message.obj;
                i = bundle4.getInt("from");
                this.fragment.postRunnable(new PageChangeRunnable(this, i, bundle4.getInt("to")));
                return;
            case 964:
                Bundle bundle5 = (Bundle) message.obj;
                i = bundle5.getInt("color");
                f = bundle5.getFloat("width");
                this.fragment.postRunnable(new PenStyleRunnable(this, i, f));
                return;
            case 996:
                // States 1 and 2 show the paused UI and stop the progress timer, and 2 also posts
                // the stop runnable and zeroes the timing. 3 shows the playing UI, 4 shows
                // buffering, and 5 shows loading with the play button disabled and the timing
                // zeroed. Any other state is ignored.
                i = ((Bundle) message.obj).getInt("state");
                if (i == 1 || i == 2) {
                    this.fragment.bufferingView.setVisibility(View.GONE);
                    this.fragment.maskLayout.setBackgroundResource(R.color.black30);
                    this.fragment.pauseOverlay.setVisibility(View.VISIBLE);
                    this.fragment.playButton.setImageResource(R.drawable.play);
                    this.fragment.stopProgressTimer();
                    if (i == 2) {
                        this.fragment.postRunnable(new PlaybackStoppedRunnable(this));
                        this.fragment.pausedMillis = 0;
                        this.fragment.startMillis = 0;
                        return;
                    }
                    return;
                } else if (i == 3) {
                    this.fragment.bufferingView.setVisibility(View.GONE);
                    this.fragment.maskLayout.setBackgroundResource(android.R.color.transparent);
                    this.fragment.pauseOverlay.setVisibility(View.GONE);
                    this.fragment.playButton.setImageResource(R.drawable.pause);
                    return;
                } else if (i == 4) {
                    this.fragment.bufferingView.setVisibility(View.VISIBLE);
                    this.fragment.pauseOverlay.setVisibility(View.GONE);
                    return;
                } else if (i == 5) {
                    this.fragment.maskLayout.setBackgroundResource(R.color.black30);
                    this.fragment.pauseOverlay.setVisibility(View.GONE);
                    this.fragment.playButton.setImageResource(R.drawable.loading);
                    this.fragment.playButton.setEnabled(false);
                    this.fragment.stopProgressTimer();
                    this.fragment.postRunnable(new PlaybackLoadingRunnable(this));
                    this.fragment.pausedMillis = 0;
                    this.fragment.startMillis = 0;
                    return;
                } else {
                    return;
                }
            case 998:
                Bundle bundle6 = (Bundle) message.obj;
                long duration = bundle6.getLong("duration");
                long current = bundle6.getLong("current");
                long mpCurPos = bundle6.getLong("mpCurPos");
                // Records the gap between the reported position and mpCurPos.
                this.fragment.timeOffset = current - mpCurPos;
                // Progress is shown in whole seconds and never past the duration. Example: current
                // 125400 with duration 120000 shows 120.
                if (current > duration) {
                    this.fragment.updateProgress(duration / 1000);
                    return;
                } else {
                    this.fragment.updateProgress(current / 1000);
                    return;
                }
            case 999:
                Bundle bundle7 = (Bundle) message.obj;
                float touchX = bundle7.getFloat("x");
                y = bundle7.getFloat("y");
                int touchAction = bundle7.getInt("action");
                bundle7.getLong("gap");
                float touchPointX = BitmapUtil.dip2px(this.fragment, touchX) * this.fragment.scale;
                float touchPointY = BitmapUtil.dip2px(this.fragment, this.fragment.fileHeight - y) * this.fragment.scale;
                this.fragment.postRunnable(new TouchPointRunnable(this, touchAction, touchPointX, touchPointY));
                return;
            case 1000:
                Bundle bundle8 = (Bundle) message.obj;
                long durationMillis = bundle8.getLong("duration");
                this.fragment.fileWidth = bundle8.getFloat("fileWidth");
                this.fragment.fileHeight = bundle8.getFloat("fileHeight");
                this.fragment.maxPage = bundle8.getInt("maxPage");
                this.fragment.version = bundle8.getInt("version");
                // The view size is converted to dip so it can be compared in the same units as the
                // recorded file size.
                this.fragment.viewWidthDip = BitmapUtil.px2dip(this.fragment, this.fragment.boardView.getWidth());
                this.fragment.viewHeightDip = BitmapUtil.px2dip(this.fragment, this.fragment.boardView.getHeight());
                // Fit the recorded page into the view and centre it along the remaining axis
                if (this.fragment.fileWidth / this.fragment.fileHeight >= this.fragment.viewWidthDip / this.fragment.viewHeightDip) {
                    this.fragment.scale = this.fragment.viewWidthDip / this.fragment.fileWidth;
                    this.fragment.fitMode = 0;
                    PlayerFragment2.offsetX = 0.0f;
                    PlayerFragment2.offsetY = BitmapUtil.dip2px(this.fragment, Math.abs(0.5f * (this.fragment.viewHeightDip - (this.fragment.scale * this.fragment.fileHeight))));
                } else {
                    this.fragment.scale = this.fragment.viewHeightDip / this.fragment.fileHeight;
                    this.fragment.fitMode = 1;
                    PlayerFragment2.offsetX = BitmapUtil.dip2px(this.fragment, Math.abs(0.5f * (this.fragment.viewWidthDip - (this.fragment.fileWidth * this.fragment.scale))));
                    PlayerFragment2.offsetY = 0.0f;
                }
                // Integer division drops the milliseconds, so a duration under one second never
                // calls initDuration.
                this.fragment.durationSeconds = durationMillis / 1000;
                if (this.fragment.durationSeconds > 0) {
                    this.fragment.initDuration(this.fragment.durationSeconds);
                    return;
                }
                return;
            case 1001:
                this.fragment.postRunnable(new Message1001Runnable(this));
                return;
            case 1002:
                this.fragment.postRunnable(new Message1002Runnable(this));
                return;
            default:
                return;
        }
    }
}
