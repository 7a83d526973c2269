package com.melravan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.melravan.protobuf.Whiteboard$WBHeader;
import com.melravan.protobuf.Whiteboard$WBImage;
import com.melravan.protobuf.Whiteboard$WBLine;
import com.melravan.protobuf.Whiteboard$WBLine$Builder;
import com.melravan.protobuf.Whiteboard$WBLine$Tool;
import com.melravan.protobuf.Whiteboard$WBLine$TouchEvent;
import com.melravan.protobuf.Whiteboard$WBMessage;
import com.melravan.protobuf.Whiteboard$WBMessage$Type;
import com.melravan.protobuf.Whiteboard$WBPoint;
import com.melravan.protobuf.Whiteboard$WBSize;
import com.melravan.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * The board a teacher draws on while the recorded audio plays (DrawFragment). Strokes are kept in
 * a DrawingModel for drawing, undo and state saving. While recording is on (setRecTime until
 * stopRecTime), each touch event also goes into the record as a WBMessage: a Line holding the
 * event's points in dp, each stamped with the audio player's position in ms. Undo and Clear go in
 * too, their moment stamped on a one-point line. save() writes the record that
 * WBReadingFileService plays back onto a PlayerCanvas.
 */
public class DrawingCanvas extends View {

	/**
	 * The board's colour. The eraser is a pen of this colour (-526345).
	 */
	static final int BOARD_COLOR = -526345;
	static final float PEN_WIDTH_DP = 3.0f;
	static final float ERASER_WIDTH_DP = 24.0f;
	/**
	 * The question image sits this far from the top left corner and spans the width between equal
	 * margins; PlayerCanvas places it by the same rule.
	 */
	static final float IMAGE_MARGIN_DP = 10.0f;

	private final DrawingModel model;
	private final float density;
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final RectF imageRect = new RectF();
	private int color = -13421773;
	private Stroke current = null;
	private MediaPlayer player = null;
	private boolean recording = false;
	private final ArrayList<Whiteboard$WBMessage> record = new ArrayList<Whiteboard$WBMessage>();
	private Whiteboard$WBMessage imageMessage = null;
	private String imagePath = null;
	private float imageLeft = 0;
	private float imageTop = 0;

	public DrawingCanvas(Context context) {
		this(context, null);
	}

	public DrawingCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
		model = new DrawingModel(context);
		density = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * The player of the audio being drawn over; stroke times are its position.
	 */
	public void setPlayer(MediaPlayer player) {
		this.player = player;
	}

	/**
	 * Recording is on: from now, strokes are recorded at the player's position.
	 */
	public void setRecTime() {
		recording = true;
	}

	/**
	 * Recording is off (paused or the audio ended); a stroke in progress ends here.
	 */
	public void stopRecTime() {
		if (current != null && current.getCount() > 0) {
			int last = current.getCount() - 1;
			addPoints(Whiteboard$WBLine$TouchEvent.TOUCHENDED, new float[] {current.getX(last)},
					new float[] {current.getY(last)}, new int[] {time()});
		}
		current = null;
		recording = false;
	}

	private int time() {
		return player != null ? player.getCurrentPosition() : 0;
	}

	/**
	 * The pen for the next stroke; the board's colour makes it the eraser.
	 */
	public void changePaint(int color) {
		this.color = color;
	}

	private float strokeWidth() {
		return (color == BOARD_COLOR ? ERASER_WIDTH_DP : PEN_WIDTH_DP) * density;
	}

	/**
	 * Shows the question image at path; it is placed once the board has its size.
	 */
	public void addBitmap(String path) {
		imagePath = path;
		if (getWidth() > 0) {
			placeImage();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (imagePath != null && imageMessage == null) {
			placeImage();
		}
	}

	private void placeImage() {
		if (imagePath == null || !new File(imagePath).exists()) {
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		float margin = IMAGE_MARGIN_DP * density;
		int width = (int) (getWidth() - 2 * margin);
		if (options.outWidth <= 0 || options.outHeight <= 0 || width <= 0) {
			return;
		}
		int height = (int) ((long) width * options.outHeight / options.outWidth);
		imageLeft = margin;
		imageTop = margin;
		final BitmapStroke stroke = new BitmapStroke(getContext(), "file://" + imagePath, width, height, bitmapPaint);
		model.addBitmapStroke(stroke);
		stroke.loadBitmap(new BitmapCallback() {
			@Override
			public void onLoaded(Bitmap bitmap) {
				stroke.setBitmap(bitmap);
				invalidate();
			}

			@Override
			public void onFailed() {
			}
		});
		imageMessage = Whiteboard$WBMessage.newBuilder()
				.setType(Whiteboard$WBMessage$Type.Image)
				.setImage(Whiteboard$WBImage.newBuilder()
						.setOrigin(Whiteboard$WBPoint.newBuilder().setX(margin / density).setY(margin / density))
						.setSize(Whiteboard$WBSize.newBuilder().setWidth(width / density).setHeight(height / density))
						.setTimestamp(0)
						.setUri(new File(imagePath).getName()))
				.build();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BOARD_COLOR);
		synchronized (model.lock) {
			for (BitmapStroke stroke : model.getBitmapStrokes()) {
				Bitmap bitmap = stroke.getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					imageRect.set(stroke.getBounds());
					imageRect.offset(imageLeft, imageTop);
					canvas.drawBitmap(bitmap, null, imageRect, stroke.getPaint());
				}
			}
			for (Stroke stroke : model.getStrokes()) {
				stroke.draw(canvas);
			}
		}
	}

	/**
	 * Only the first finger draws. Nothing is drawn while recording is off, so every recorded
	 * point has an audio time.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!recording) {
			return true;
		}
		int time = time();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			current = new Stroke(color, strokeWidth());
			model.addStroke(current);
			addPoints(Whiteboard$WBLine$TouchEvent.TOUCHBEGAN, new float[] {event.getX()},
					new float[] {event.getY()}, new int[] {time});
			break;
		case MotionEvent.ACTION_MOVE:
			if (current != null) {
				// Points the system batched into this event keep their own times.
				int n = event.getHistorySize();
				float[] xs = new float[n + 1];
				float[] ys = new float[n + 1];
				int[] times = new int[n + 1];
				for (int i = 0; i < n; i++) {
					xs[i] = event.getHistoricalX(i);
					ys[i] = event.getHistoricalY(i);
					times[i] = (int) Math.max(0, time - (event.getEventTime() - event.getHistoricalEventTime(i)));
				}
				xs[n] = event.getX();
				ys[n] = event.getY();
				times[n] = time;
				addPoints(Whiteboard$WBLine$TouchEvent.TOUCHMOVED, xs, ys, times);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (current != null) {
				addPoints(Whiteboard$WBLine$TouchEvent.TOUCHENDED, new float[] {event.getX()},
						new float[] {event.getY()}, new int[] {time});
				current = null;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// The stroke ends as drawn; the cancel point itself is not drawn.
			if (current != null) {
				record.add(lineMessage(Whiteboard$WBMessage$Type.Line, newLine(Whiteboard$WBLine$TouchEvent.TOUCHCANCELLED)
						.addPoints(point(event.getX() / density, event.getY() / density, time))));
				current = null;
			}
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	/**
	 * Adds the points (view pixels) to the current stroke and records them as one touch event.
	 */
	private void addPoints(Whiteboard$WBLine$TouchEvent phase, float[] xs, float[] ys, int[] times) {
		Whiteboard$WBLine$Builder line = newLine(phase);
		for (int i = 0; i < xs.length; i++) {
			current.addPoint(xs[i], ys[i], times[i]);
			line.addPoints(point(xs[i] / density, ys[i] / density, times[i]));
		}
		record.add(lineMessage(Whiteboard$WBMessage$Type.Line, line));
	}

	private Whiteboard$WBLine$Builder newLine(Whiteboard$WBLine$TouchEvent phase) {
		return Whiteboard$WBLine.newBuilder()
				.setTouchEvent(phase)
				.setWidth(current.getWidth() / density)
				.setColor(current.getColor())
				.setTool(current.getColor() == BOARD_COLOR ? Whiteboard$WBLine$Tool.ERASER : Whiteboard$WBLine$Tool.PEN);
	}

	private static Whiteboard$WBPoint point(float x, float y, int time) {
		return Whiteboard$WBPoint.newBuilder().setX(x).setY(y).setTimestamp(time).build();
	}

	private static Whiteboard$WBMessage lineMessage(Whiteboard$WBMessage$Type type, Whiteboard$WBLine$Builder line) {
		return Whiteboard$WBMessage.newBuilder().setType(type).setLine(line).build();
	}

	/**
	 * Clear and Undo carry no points; their moment rides on a one-point cancelled line.
	 */
	private void recordCommand(Whiteboard$WBMessage$Type type) {
		record.add(lineMessage(type, Whiteboard$WBLine.newBuilder()
				.setTouchEvent(Whiteboard$WBLine$TouchEvent.TOUCHCANCELLED)
				.addPoints(point(0, 0, time()))));
	}

	/**
	 * Takes back the last stroke. Only while recording, so the record keeps every change.
	 */
	public void undo() {
		if (!recording) {
			return;
		}
		Stroke removed = null;
		synchronized (model.lock) {
			ArrayList<Stroke> strokes = model.getStrokes();
			if (!strokes.isEmpty()) {
				removed = strokes.remove(strokes.size() - 1);
			}
		}
		if (removed != null) {
			if (removed == current) {
				current = null;
			}
			recordCommand(Whiteboard$WBMessage$Type.Undo);
			invalidate();
		}
	}

	/**
	 * Wipes the strokes; the question image stays. Only while recording.
	 */
	public void clear() {
		if (!recording) {
			return;
		}
		model.clearStrokes();
		current = null;
		recordCommand(Whiteboard$WBMessage$Type.Clear);
		invalidate();
	}

	/**
	 * Drops everything, the image's bitmap and the record included.
	 */
	public void reset() {
		model.clearAll();
		record.clear();
		imageMessage = null;
		current = null;
		recording = false;
		invalidate();
	}

	/**
	 * Writes the record to Utils.getWBFilePath(): a WBHeader (sizes in dp, duration in ms), then
	 * the image message, then the touch events in the order they happened, each length-delimited.
	 */
	public boolean save(int duration) {
		File file = new File(Utils.getWBFilePath());
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Whiteboard$WBHeader header = Whiteboard$WBHeader.newBuilder()
				.setIdentifier(UUID.randomUUID().toString())
				.setVersionString("1.0")
				.setVersionNumber(1)
				.setScreenSize(Whiteboard$WBSize.newBuilder().setWidth(metrics.widthPixels / density).setHeight(metrics.heightPixels / density))
				.setCavansSize(Whiteboard$WBSize.newBuilder().setWidth(getWidth() / density).setHeight(getHeight() / density))
				.setAudioSrc(new File(Utils.getMp3FilePath()).getName())
				.setDuration(duration)
				.setScreenshotSrc(new File(Utils.getScreenShotFilePath()).getName())
				.setOs("Android " + Build.VERSION.RELEASE)
				.build();
		try {
			OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
			try {
				header.writeDelimitedTo(out);
				if (imageMessage != null) {
					imageMessage.writeDelimitedTo(out);
				}
				for (Whiteboard$WBMessage message : record) {
					message.writeDelimitedTo(out);
				}
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Saves the board as it looks, as a JPEG at Utils.getScreenShotFilePath().
	 */
	public void saveScreenShot() {
		if (getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		File file = new File(Utils.getScreenShotFilePath());
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// No screenshot then; the record itself is unaffected.
		}
		bitmap.recycle();
	}

	public void saveState(Bundle outState) {
		outState.putBundle("DrawingCanvas", model.toBundle());
	}

	/**
	 * Puts back the strokes saveState kept (not the record, which restarts with the audio).
	 */
	public void restoreState(Bundle savedState) {
		Bundle bundle = savedState != null ? savedState.getBundle("DrawingCanvas") : null;
		if (bundle == null) {
			return;
		}
		int count = bundle.getInt("StrokeCount");
		for (int i = 0; i < count; i++) {
			Bundle stroke = bundle.getBundle("Stroke" + i);
			if (stroke != null) {
				model.addStroke(Stroke.fromBundle(stroke));
			}
		}
		invalidate();
	}
}
