package com.melravan.utils;

import android.content.Context;
import android.os.Environment;

import com.badlogic.gdx.graphics.Color;
import com.xxb2.protobuf.WBProtocol.WBCmdPoint;

import java.io.File;

/**
 * The whiteboard's shared state: the four file paths of the board being drawn or played (record,
 * audio, screenshot, question image); also the screen size and where the zoomed question image
 * ended up, which DrawFragment2 stores.
 */
public final class Utils {

	private static String wbFilePath;
	private static String mp3FilePath;
	private static String screenShotFilePath;
	private static String qimgFilePath;

	private static float screenWidth;
	private static float screenHeight;

	private static float scaleImageX;
	private static float scaleImageY;
	private static float scaleImageWidth;
	private static float scaleImageHeight;

	private Utils() {
	}

	public static boolean hasExternStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Paths the caller gives; a null path falls back to the default file under the whiteboard
	 * folder on external storage.
	 */
	public static void setWhiteBoardFilePath(String wbPath, String audioPath, String screenPath, String imagePath) {
		wbFilePath = wbPath;
		mp3FilePath = audioPath;
		screenShotFilePath = screenPath;
		qimgFilePath = imagePath;
	}

	private static String defaultPath(String name) {
		return Environment.getExternalStorageDirectory() + "/Android/data/ShiTiBao/files/whiteboard/" + name;
	}

	/**
	 * The whiteboard record: a WBHeader, then WBMessages, each length-delimited.
	 */
	public static String getWBFilePath() {
		return wbFilePath != null ? wbFilePath : defaultPath("index.wb");
	}

	public static String getMp3FilePath() {
		return mp3FilePath != null ? mp3FilePath : defaultPath("audio.mp3");
	}

	public static String getScreenShotFilePath() {
		return screenShotFilePath != null ? screenShotFilePath : defaultPath("screen.jpg");
	}

	public static String getQimgFilePath() {
		return qimgFilePath != null ? qimgFilePath : defaultPath("qimg.jpg");
	}

	/**
	 * Deletes the record and the screenshot that a new drawing replaces. The audio it is drawn
	 * over and the question image stay. context is not needed for plain files.
	 */
	public static void deleteLocalWBFile(Context context) {
		new File(getWBFilePath()).delete();
		new File(getScreenShotFilePath()).delete();
	}

	public static void setScreenWidth(float width) {
		screenWidth = width;
	}

	public static void setScreenHeight(float height) {
		screenHeight = height;
	}

	public static void setScaleImageX(float x) {
		scaleImageX = x;
	}

	public static void setScaleImageY(float y) {
		scaleImageY = y;
	}

	public static void setScaleImageWidth(float width) {
		scaleImageWidth = width;
	}

	public static void setScaleImageHeight(float height) {
		scaleImageHeight = height;
	}

	/**
	 * An Android ARGB colour as a libGDX colour: 0xFFFC6363 gives r 0.988, g 0.388, b 0.388, a 1.
	 */
	public static Color getGdxColor(int argb) {
		Color color = new Color();
		Color.argb8888ToColor(color, argb);
		return color;
	}

	/**
	 * Squared distance between two pen points, so callers compare with a squared threshold.
	 */
	public static float distSq(WBCmdPoint a, WBCmdPoint b) {
		float dx = a.getX() - b.getX();
		float dy = a.getY() - b.getY();
		return dx * dx + dy * dy;
	}
}
