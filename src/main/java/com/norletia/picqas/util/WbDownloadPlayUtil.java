package com.norletia.picqas.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.melravan.WhiteBoardActivity;
import com.norletia.picqas.activity.VideoViewActivity;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.EducationAPI;
import com.norletia.picqas.model.DownLoad;
import com.norletia.picqas.model.WBDownLoadModel;
import com.norletia.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays an answer's whiteboard. A recorded board is a set of files (fileType "index" for the
 * strokes, "audio", "screen" and "image"), downloaded once with EducationAPI.downLoadWB into
 * &lt;external storage&gt;/xuexibaoWB/&lt;wbId&gt;/&lt;fileType&gt; and played by WhiteBoardActivity.
 * A board given only as an mp4 plays as a stream in VideoViewActivity.
 */
public class WbDownloadPlayUtil {

	/** The viewMode of WhiteBoardActivity that plays a recorded board. */
	public static final int VIEW_MODE_PLAY = 1;

	private static final String WB_DIR = "xuexibaoWB";

	private static final String FILE_INDEX = "index";
	private static final String FILE_AUDIO = "audio";
	private static final String FILE_SCREEN = "screen";
	private static final String FILE_IMAGE = "image";

	/**
	 * Told when the downloads of a board have ended; playable is false when a file failed.
	 */
	public interface DownloadListener {
		void onDownloadFinished(String wbId, boolean playable);
	}

	/**
	 * Opens the full screen video player for an mp4 board.
	 *
	 * @param paused      start paused
	 * @param currentTime start position in seconds
	 * @param type        passed on to the player as mp4_play_type
	 */
	public static void playMp4(Activity activity, String url, String boardId, boolean paused,
			double currentTime, int type) {
		Intent intent = new Intent(activity, VideoViewActivity.class);
		intent.putExtra("board_url", url);
		intent.putExtra("board_id", boardId);
		intent.putExtra("paused", paused);
		intent.putExtra("board_current_time", currentTime);
		intent.putExtra("mp4_play_type", type);
		activity.startActivity(intent);
	}

	/**
	 * Asks the server for the board's file URLs, then plays it (downloading what is missing).
	 */
	public static void doGetDownLoadUrl(final Activity activity, final String wbId) {
		EducationAPI api = new EducationAPI(activity);
		api.setAPIListener(new BaseApi.APIListener() {
			@Override
			public void onSuccess(Object successResult) {
				if (activity.isFinishing() || !(successResult instanceof WBDownLoadModel)) {
					return;
				}
				List<DownLoad> files = ((WBDownLoadModel) successResult).result;
				if (files != null) {
					for (DownLoad file : files) {
						if (file != null && TextUtils.isEmpty(file.wbId)) {
							file.wbId = wbId;
						}
					}
				}
				playOrDownloadWb(activity, files, null);
			}

			@Override
			public void onFailed(Object failedMes) {
				showFailure(activity, failedMes);
			}
		});
		api.queryWbDownloadUrl(wbId);
	}

	/**
	 * Plays the board made of these files: a list of only mp4 files streams the first one;
	 * otherwise the board plays from local files, after downloading them if they aren't all
	 * there yet. The listener (may be null) is told when downloads end.
	 */
	public static void playOrDownloadWb(final Activity activity, List<DownLoad> files,
			final DownloadListener listener) {
		if (files == null || files.isEmpty()) {
			return;
		}
		DownLoad video = null;
		List<DownLoad> boardFiles = new ArrayList<DownLoad>();
		for (DownLoad file : files) {
			if (file == null) {
				continue;
			}
			if (file.fileType != null && file.fileType.toLowerCase().contains("mp4")) {
				if (video == null) {
					video = file;
				}
			} else {
				boardFiles.add(file);
			}
		}
		if (boardFiles.isEmpty()) {
			if (video != null && !TextUtils.isEmpty(video.fileUrl)) {
				playMp4(activity, video.fileUrl, video.wbId, false, 0, 1);
			}
			return;
		}

		final String wbId = boardFiles.get(0).wbId;
		int viewMode = canWbPlay(wbId);
		if (viewMode != -1) {
			playWb(activity, getWbBaseString(wbId), viewMode);
			return;
		}

		// Every file of the board is fetched; the board plays once all requests have answered.
		final int[] pending = new int[]{boardFiles.size()};
		for (DownLoad file : boardFiles) {
			EducationAPI api = new EducationAPI(activity);
			api.setAPIListener(new BaseApi.APIListener() {
				@Override
				public void onSuccess(Object successResult) {
					fileDone();
				}

				@Override
				public void onFailed(Object failedMes) {
					fileDone();
				}

				private void fileDone() {
					pending[0]--;
					if (pending[0] > 0) {
						return;
					}
					int mode = canWbPlay(wbId);
					if (listener != null) {
						listener.onDownloadFinished(wbId, mode != -1);
					}
					if (activity.isFinishing()) {
						return;
					}
					if (mode != -1) {
						playWb(activity, getWbBaseString(wbId), mode);
					} else {
						AppUtils.showTextToast(activity, "白板下载失败，请稍后重试");
					}
				}
			});
			api.downLoadWB(file.fileUrl, file.fileType, wbId);
		}
	}

	/**
	 * Opens WhiteBoardActivity on the board files in folderPath.
	 *
	 * @param viewMode the WhiteBoardActivity mode, as returned by canWbPlay
	 */
	public static void playWb(Activity activity, String folderPath, int viewMode) {
		Intent intent = new Intent(activity, WhiteBoardActivity.class);
		intent.putExtra("viewMode", viewMode);
		intent.putExtra("index", folderPath + File.separator + FILE_INDEX);
		intent.putExtra("audio", folderPath + File.separator + FILE_AUDIO);
		intent.putExtra("screen", folderPath + File.separator + FILE_SCREEN);
		intent.putExtra("image", folderPath + File.separator + FILE_IMAGE);
		activity.startActivity(intent);
	}

	/**
	 * VIEW_MODE_PLAY when the board's stroke and audio files are downloaded, -1 when they are
	 * not (or the id is not a plain folder name under the whiteboard folder).
	 */
	public static int canWbPlay(String wbId) {
		if (TextUtils.isEmpty(wbId)) {
			return -1;
		}
		File base = new File(Environment.getExternalStorageDirectory(), WB_DIR);
		File folder = new File(getWbBaseString(wbId));
		if (!isInsideDir(base, folder)) {
			return -1;
		}
		File index = new File(folder, FILE_INDEX);
		File audio = new File(folder, FILE_AUDIO);
		if (index.isFile() && index.length() > 0 && audio.isFile() && audio.length() > 0) {
			return VIEW_MODE_PLAY;
		}
		return -1;
	}

	/**
	 * The folder the board's files are downloaded to (the one EducationAPI.downLoadWB writes).
	 */
	public static String getWbBaseString(String wbId) {
		return Environment.getExternalStorageDirectory() + File.separator + WB_DIR + File.separator + wbId;
	}

	private static boolean isInsideDir(File dir, File file) {
		try {
			return file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private static void showFailure(Activity activity, Object failedMes) {
		if (activity.isFinishing()) {
			return;
		}
		if (failedMes instanceof Integer) {
			AppUtils.showTextToast(activity, activity.getString((Integer) failedMes));
		} else if (failedMes instanceof String && !TextUtils.isEmpty((String) failedMes)) {
			AppUtils.showTextToast(activity, (String) failedMes);
		}
	}
}
