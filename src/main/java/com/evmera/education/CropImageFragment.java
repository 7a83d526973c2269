/*
 * Shows a photo in a crop view with a movable highlight rectangle, lets the user turn it left in
 * 90-degree steps, and on confirm cuts the chosen region out of a larger decode of the same file
 * and hands it to a CropFinishedListener before finishing the activity. A captured photo must be
 * given beforehand through decodeImageBytes or setBitmapFromFile; onCreateView then writes the
 * bytes to filePath in the background. A gallery photo is loaded by ImageLoadTask, which copies it
 * to filePath, reads its EXIF orientation, decodes it with sampling and rotates it upright.
 * sourceBitmap, rotationDegrees and filePath are shared by display and crop, and the cropping flag
 * blocks a second crop while one runs.
 */
package com.evmera.education;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evmera.education.ocr.crop.BitmapHolder;
import com.evmera.education.ocr.crop.BitmapRotateUtil;
import com.evmera.education.ocr.crop.CropHighlightView;
import com.evmera.education.ocr.crop.CropImageView;
import com.evmera.education.util.BitmapUtils;
import com.evmera.education.util.ClickUtil;
import com.evmera.util.StorageUtil;
import com.education.evmera.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageFragment extends Fragment implements OnClickListener{

	public static final String KEY_CIRCLE_CROP = "circleCrop";
	public static final String KEY_DATA = "data";
	public static final String KEY_TYPE = "type";
	public static final String KEY_IMAGE_PATH = "image-path";
	public static final String KEY_INIT_ORIENTATION = "init_orientation";

	/**
	 * Codes held in orientation: LEFT_90 turns the bitmap by -90 degrees, RIGHT_90 by +90 and
	 * ROTATION_180 by 180; any other value leaves it as it is.
	 */
	public static final int ROTATION_LEFT_90 = -1;
	public static final int ROTATION_RIGHT_90 = 1;
	public static final int ROTATION_180 = 2;

	/**
	 * 图片来源
	 */
	public static final int TYPE_FROM_GALLERY = 0;
	public static final int TYPE_FROM_CAPTURE = 1;

	/**
	 * Results of decodeImageBytes; 0 means the bitmap was decoded.
	 */
	public static final int RESULT_FAILURE = -1;
	public static final int RESULT_NULL_INPUT = -2;

	/**
	 * Together with IMAGE_SUFFIX, forms the fallback target name used by ImageLoadTask when
	 * filePath is empty.
	 */
	public static final String REAL_IMAGE_NAME = "realimg";
	public static final String IMAGE_SUFFIX = ".jpg";

	/**
	 * Bounds passed to BitmapUtils.decodeScaledBitmap when the file is decoded again for cropping,
	 * so the cut region comes from this decode, not from the on-screen bitmap.
	 */
	private static final int MAX_DECODE_WIDTH = 1920;
	private static final int MAX_DECODE_HEIGHT = 1500;
	private ContentResolver contentResolver;
	/**
	 * On-screen bitmap, already rotated by rotationDegrees; its width is the reference that maps
	 * highlight coordinates onto the crop decode.
	 */
	private Bitmap sourceBitmap;
	private Bitmap croppedBitmap; // 保存处理后的结果
	private CropImageView cropImageView; // 显示原图
	public CropHighlightView cropHighlight;

	long startTime;
	long endTime;
	/**
	 * Recomputed from free heap before each sampled decode, so the starting value is replaced
	 * before it is read.
	 */
	int maxSideLength = 1024;
	int flags = 0;
	// 自定义属性
	private boolean circleCrop = false;

	private final Handler handler = new Handler();

	// 原图累计旋转的角度
	private int rotationDegrees = 0;

	/**
	 * Path the crop step reads from; set by getPhotoFilePath in onCreateView and possibly replaced
	 * by ImageLoadTask.
	 */
	private String filePath;

	private int orientation = 0;

	private int sourceType = 0;

	/**
	 * Set before a crop starts and cleared on its exit paths, so repeated taps on the confirm
	 * button do not start a second crop.
	 */
	public boolean cropping;

	private CropFinishedListener cropListener;
	private PageTrackingListener pageListener;

	/**
	 * Source image from the arguments; ImageLoadTask copies it to filePath, or uses it directly
	 * when the file does not exist.
	 */
	private String imagePath;

	Bundle arguments = null;

	public void setBundle(Bundle b){
		arguments = b;
	}

	/**
	 * Held until ImageSaveTask writes them to filePath; the crop later decodes that file, not
	 * these bytes.
	 */
	byte[] imageBytes = null;

	int decodeScale = 1;

	/**
	 * Decodes captured bytes into sourceBitmap with a power-of-two sample size picked from the
	 * given width and height; must run before onCreateView for a capture, or the activity is
	 * finished there.
	 */
	public int decodeImageBytes(Context context, byte[] bytesTaken, int width, int height) {

		imageBytes = bytesTaken;
		if (bytesTaken != null) {

			// Side limit from half the free heap: maxMemory 268435456 minus totalMemory 68435456
			// leaves 200000000, half is 100000000, its square root is 10000, and dividing by 7
			// gives 1428.
			maxSideLength = (int) Math.sqrt((Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory()) / 2) / 7;
			int sampleSize = 1;
			if (width > maxSideLength || height > maxSideLength) {
				// Rounds log2(longest side / limit) to the nearest integer: for 4000 by 3000
				// against 1428, 4000/1428 is about 2.8, log2 is about 1.49, which rounds to 1 and
				// gives sample size 2, so the result (2000) can still exceed the limit.
				sampleSize = (int) Math.pow(2, (int) Math.round(Math.log(maxSideLength / (double) Math.max(width, height)) / Math.log(0.5)));
			}

			Options opts = new Options();
			opts.inSampleSize = sampleSize;
			sourceBitmap = BitmapFactory.decodeByteArray(bytesTaken, 0, bytesTaken.length, opts);
			if (sourceBitmap == null || sourceBitmap.isRecycled()) {
				return RESULT_FAILURE;
			}
			Log.e("catpured pic width=", "" + sourceBitmap.getWidth());
			Log.e("catpured pic height=", "" + sourceBitmap.getHeight());
			Log.e("catpured pic ratio=", "" + ((double) sourceBitmap.getWidth() / (double) sourceBitmap.getHeight()));

			return 0;
		}
		else {
			return RESULT_NULL_INPUT;
		}
	}

	public void setBitmapFromFile(String fileName) {
		sourceBitmap = BitmapFactory.decodeFile(fileName);
	}

	private static final String LOG_TAG = "CropImage";

	/**
	 * Returns the fragment to its first state and frees the displayed bitmap so another image can
	 * be loaded.
	 */
	public void resetState() {
		cropping = false;
		decodeScale = 1;
		rotationDegrees = 0;
		orientation = 0;
		if (null != sourceBitmap && !sourceBitmap.isRecycled()) {
			sourceBitmap.recycle();
			sourceBitmap = null;
		}
		sourceType = 0;
		orientation = 0;
	}

	/**
	 * Picks photo.jpg on external storage when mounted, else in the app files directory, and
	 * stores it in filePath; f is always set, so filePath is never null afterwards.
	 */
	private String getPhotoFilePath() {

		File f = null;

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			f = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
		}
		else {
			f = new File(getActivity().getFilesDir(), "photo.jpg");
		}

		if (f != null) {
			filePath = f.getAbsolutePath();
		}

		return filePath == null ? "" : filePath;
	}

	public static CropImageFragment newInstance(Bundle arguments) {
		CropImageFragment fragment = new CropImageFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * Binds the buttons, sets filePath, reads the arguments, then either shows the already decoded
	 * captured bitmap or starts ImageLoadTask for a gallery image.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentResolver = getActivity().getContentResolver();
		View v = inflater.inflate(R.layout.crop_image, null);
		cropImageView = (CropImageView) v.findViewById(R.id.img_crop);

		reportStorageStatus(getActivity());

		v.findViewById(R.id.crop_image_find_answer).setOnClickListener(this);
		v.findViewById(R.id.crop_image_rotate).setOnClickListener(this);

		v.findViewById(R.id.crop_image_retake).setOnClickListener(this);

		getPhotoFilePath();
		arguments = getArguments();

		if (arguments != null) {

			if (arguments.getString(KEY_CIRCLE_CROP) != null) {
				// 圆形裁剪时使用软件渲染
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
					cropImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
				circleCrop = true;
			}

			sourceType = arguments.getInt(KEY_TYPE, TYPE_FROM_GALLERY);
			imagePath = arguments.getString(KEY_IMAGE_PATH);
			orientation = arguments.getInt(KEY_INIT_ORIENTATION);
		}

		// A capture relies on sourceBitmap having been set before the view was created; without it
		// the host activity is closed.
		if (sourceType == TYPE_FROM_CAPTURE) {
			// 将拍摄的图片数据写到目标路径
			if (imageBytes != null) {
				// Writes the captured bytes off the main thread; the crop step later decodes
				// filePath, so this write must finish before the user confirms.
				new ImageSaveTask().execute(filePath);
			}

			if (null == sourceBitmap || sourceBitmap.isRecycled()) {
				getActivity().finish();
			}
			else {
				// Each turn is added to rotationDegrees so the crop can apply the same turn to the
				// larger decode of the unrotated file.
				if (orientation == ROTATION_LEFT_90) {
					sourceBitmap = BitmapRotateUtil.rotate(sourceBitmap, -90);
					rotationDegrees = rotationDegrees - 90;
				}
				else if (orientation == ROTATION_RIGHT_90) {
					sourceBitmap = BitmapRotateUtil.rotate(sourceBitmap, 90);
					rotationDegrees = rotationDegrees + 90;
				}
				else if (orientation == ROTATION_180) {
					sourceBitmap = BitmapRotateUtil.rotate(sourceBitmap, 180);
					rotationDegrees = rotationDegrees - 180;
				}

				BitmapHolder imageBitmap = new BitmapHolder(sourceBitmap);
				cropImageView.setBitmapHolder(imageBitmap, true);

				showCropView();
			}
		}
		else if (sourceType == TYPE_FROM_GALLERY) {
			// Loading and decoding run off the main thread; the view is filled in onLoadImageEnd.
			new ImageLoadTask().execute();
		}

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (pageListener != null) {
			pageListener.onUmengPageStart("CropImageFragment");
		}

	}

	private void notifyRetake() {
		if (pageListener != null) {
			pageListener.onRetake();
		}
	}

	private Bitmap decodeSampledFile(String fileName, int width, int height) {

		return BitmapUtils.decodeScaledBitmap(fileName, width, height);

	}

	private Bitmap decodeSampledImage(String fileName, int reqWidth, int reqHeight) {

		return BitmapUtils.decodeScaledBitmap(fileName, reqWidth, reqHeight);

	}

	private void recycleBitmap(Bitmap avatar) {
		if (null != avatar && !avatar.isRecycled()) {
			avatar.recycle();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		recycleBitmap(sourceBitmap);
	}

	/**
	 * Shows a toast when storage is missing or too low; the fragment carries on either way.
	 */
	public static void reportStorageStatus(Activity activity) {
		int avalableMB = CropImageFragment.getAvailableStorageMb(activity);

		CropImageFragment.showStorageError(activity, avalableMB);
	}

	/**
	 * -1 gives a message chosen by the external storage state; any other value below 1, including
	 * the -2 that getAvailableStorageMb keeps when StatFs throws, gives the low-space message.
	 */
	public static void showStorageError(Activity activity, int avalableMB) {

		if (avalableMB == -1) {
			String extStorageState = Environment.getExternalStorageState();

			if (extStorageState.equals(Environment.MEDIA_CHECKING)) {
				Toast.makeText(activity, activity.getString(R.string.preparing_card), Toast.LENGTH_LONG).show();
			}
			else {
				Toast.makeText(activity, activity.getString(R.string.no_storage_card), Toast.LENGTH_LONG).show();
			}
		}
		else if (avalableMB < 1) {
			Toast.makeText(activity, activity.getString(R.string.not_enough_space), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Measures free space on external storage when mounted, else in the app files directory, and
	 * returns -2 if anything throws.
	 */
	public static int getAvailableStorageMb(Activity activity) {
		int bytesAVailable = -2;
		String sDCardStatus = "";
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				sDCardStatus = Environment.getExternalStorageDirectory().toString();
			}
			else {
				sDCardStatus = activity.getFilesDir().toString();
			}

			StatFs mStatFs = new StatFs(sDCardStatus);
			// Free bytes are divided by 400000: 2000000000 free bytes give 5000.
			bytesAVailable = (int) ((float) mStatFs.getAvailableBlocks() * mStatFs.getBlockSize() / 400000);
		}
		catch (Exception e) {
		}
		return bytesAVailable;
	}

	/**
	 * Confirm starts the crop, retake goes to the page listener, and rotate is skipped when
	 * ClickUtil.isFastClick returns true.
	 */
	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.crop_image_find_answer) {
			cropImageWithStorageCheck();
		}
		else if (i == R.id.crop_image_retake) {
			notifyRetake();
		}
		else if (i == R.id.crop_image_rotate) {
			if (!ClickUtil.isFastClick()) {
				rotateImageLeft();
			}
		}
	}

	/**
	 * 被调用显示
	 */
	private void showCropView() {
		// The view may be filled by an async callback after the fragment has left its activity, so
		// nothing is drawn then.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		fitCropView();
	}

	/**
	 * 当前cropView尺寸适配为屏幕尺寸
	 */
	private void fitCropView() {

		// A scale of exactly 1 is treated as the image not yet fitted, so it is centered before
		// the highlight is built.
		if (cropImageView.getScale() == 1F) {
			cropImageView.centerImage(true, true);
		}

		setupCropHighlight();
	}

	private static final int SNAP_SIZE = 20;

	/**
	 * 初始化裁剪框
	 */
	private void setupCropHighlight() {
		// Builds one highlight in sourceBitmap coordinates and makes it the focused cropHighlight;
		// called again after every rotation because the bitmap's width and height swap.
		Matrix imgMatrix = cropImageView.getImageMatrix();

		//初始化crop矩形框
		CropHighlightView highlight = new CropHighlightView(cropImageView);
		int width = sourceBitmap.getWidth();
		int height = sourceBitmap.getHeight();
		Rect imageRect = new Rect(0, 0, width, height);

		// 默认截取图像高度的2/5，垂直居中，左右各留边距
		int cropWidth = width * 6 / 7;
		// For a 1000 by 700 bitmap: cropHeight is 280, top is 210, and the rectangle becomes (20,
		// 210, 980, 490), inset SNAP_SIZE on each side.
		int cropHeight = height * 2 / 5;
		int top = (height - cropHeight) / 2;

		// 默认覆盖截图区域
		RectF cropRect = new RectF(SNAP_SIZE, top, width + SNAP_SIZE - SNAP_SIZE * 2, top + cropHeight);
		highlight.setup(imgMatrix, imageRect, cropRect, circleCrop, false);
		// Clearing first keeps exactly one highlight, so the size check below always picks the new
		// one.
		cropImageView.highlightViews.clear();
		cropImageView.addHighlightView(highlight);
		cropImageView.invalidate();

		if (cropImageView.highlightViews.size() == 1) {
			cropHighlight = cropImageView.highlightViews.get(0);
			cropHighlight.setFocus(true);
		}

		cropImageView.centerImage(true, true);
	}

	/**
	 * Decodes in two passes: bounds only, to pick a sample size with the same formula as
	 * decodeImageBytes, then the sampled bitmap; an unreadable file gives null.
	 */
	private Bitmap decodeUriBitmap(String path) {
		Uri uri = toFileUri(path);
		Bitmap bitmap = null;
		try {
			// 这一段代码是不加载文件到内存中也得到bitmap的真是宽高
			InputStream imageStream = contentResolver.openInputStream(uri);

			Options options = new Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(imageStream, null, options);
			imageStream.close();
			

			int sampleSize = 1;
			maxSideLength = (int) Math.sqrt((Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory()) / 2) / 7;

			// 由图片内存和最大用户内存大小使用 2 的逼近幂
			if (options.outHeight > maxSideLength || options.outWidth > maxSideLength) {
				int dimension = Math.max(options.outHeight, options.outWidth);
				sampleSize = (int) Math.pow(2, (int) Math.round(Math.log((double) maxSideLength / (double) dimension) / Math.log(0.5)));
			}
			options = new Options();
			options.inSampleSize = sampleSize;
			options.inPurgeable = true;
			options.inInputShareable = true;

			imageStream = contentResolver.openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(imageStream, null, options);
			imageStream.close();

		}
		catch (FileNotFoundException e) {
		}
		catch (IOException e) {
		}
		return bitmap;
	}

	/**
	 * Runs on the ImageSaveTask thread; failures are reported through notifySaveFailed because a
	 * toast cannot be shown from here.
	 */
	private void writeImageFile(String targetPath) {
		FileOutputStream fileoutstream = null;
		try {
			fileoutstream = new FileOutputStream(new File(targetPath));
			fileoutstream.write(imageBytes);
			fileoutstream.close();
		}
		catch (FileNotFoundException e1) {
			e1.printStackTrace();
			notifySaveFailed();
		}
		catch (IOException e) {
			e.printStackTrace();
			notifySaveFailed();
		}
		finally {
			if (fileoutstream != null) {
				try {
					fileoutstream.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Posts the toast through handler, created with the fragment, and skips it when the fragment
	 * has no live activity.
	 */
	private void notifySaveFailed() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null && !getActivity().isFinishing()) {
					Toast.makeText(getActivity(), "图片存储错误，请重拍", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Same crop steps as cropImageWithStorageCheck, without the external storage check.
	 */
	private void cropImageUnchecked() {
		try {
			if (!cropping) {
				startTime = System.currentTimeMillis();
				if (cropHighlight == null) {
					return;
				}
				else {
					cropping = true;
				}

				// 截取结果矩形
				Rect croppedRect = cropHighlight.getCropRect();
				// 显示矩形
				Rect displayRect = cropHighlight.getDisplayRect();

				try {
					// 	截取的图片数据
					croppedBitmap = decodeSampledImage(filePath, MAX_DECODE_WIDTH, MAX_DECODE_HEIGHT);
				}
				catch (OutOfMemoryError e) {
					Toast.makeText(getActivity(), "您选取图片过大，请选取小图片再重新上传", Toast.LENGTH_SHORT).show();
					cropping = false;
					return;
				}

				if (croppedBitmap == null) {
					cropping = false;
					return;
				}

				// 根据旋转角度，将原图转为正向
				rotationDegrees %= 360;
				if (rotationDegrees != 0) {
					croppedBitmap = BitmapRotateUtil.rotate(croppedBitmap, rotationDegrees);
				}

				// 根据结果宽高，伸缩截取矩形
				float scale = (float) croppedBitmap.getWidth() / sourceBitmap.getWidth();

				croppedRect.left *= scale;
				croppedRect.top *= scale;
				croppedRect.right *= scale;
				croppedRect.bottom *= scale;

				if (croppedRect.bottom > croppedBitmap.getHeight()) {
					croppedRect.bottom = croppedBitmap.getHeight();
				}
				if (croppedRect.right > croppedBitmap.getWidth()) {
					croppedRect.right = croppedBitmap.getWidth();
				}

				// 截取图像
				Bitmap cropped = null;
				
				if (!croppedBitmap.isRecycled()) {
					cropped = Bitmap.createBitmap(croppedBitmap, croppedRect.left, croppedRect.top, croppedRect.width(), croppedRect.height());
				}
				else {
					Toast.makeText(getActivity(), "图片存储错误，请重拍", Toast.LENGTH_SHORT).show();
					cropping = false;
					return;
				}

				if (cropped != croppedBitmap) {
					croppedBitmap.recycle();
					croppedBitmap = null;
				}
				endTime = System.currentTimeMillis();

				if (null != cropped && !cropped.isRecycled()) {
				}

				else {
					Toast.makeText(getActivity(), "处理图片失败，需要重新截取确认", Toast.LENGTH_SHORT).show();
					return;
				}

				if (cropped != null && cropListener != null) {
					cropListener.onCropFinished(cropped, filePath, displayRect);
				}
				cropping = false;
				Activity activity = getActivity();
				if (activity != null)
					activity.finish();
			}
		}
		catch (Exception e)
		{
			if (getActivity() != null)
				Toast.makeText(getActivity(), "图片过大，请减小截取区域", Toast.LENGTH_SHORT).show();
			cropping = false;
		}
	}

	/**
	 * 处理裁剪动作，需要确认手机已装载存储卡
	 */
	private void cropImageWithStorageCheck() {
		// Guards against a crop in progress and missing external storage, then maps the highlight
		// onto a larger decode of filePath, cuts it out, passes it to cropListener and finishes
		// the activity; any exception resets cropping and shows a toast.
		try {
			if (cropping) {
				return;
			}

			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				if (getActivity() != null && !getActivity().isFinishing()) {
					Toast.makeText(getActivity(), "请插入内存卡再拍题", Toast.LENGTH_SHORT).show();
				}
				cropping = false;
				return;
			}

			// Timestamps bracket the decode and cut; a missing highlight ends the call before
			// cropping is set.
			if (cropping == false) {
				startTime = System.currentTimeMillis();
				if (cropHighlight == null) {
					return;
				}
				else {
					cropping = true;
				}

				// 截取结果矩形
				Rect croppedRect = cropHighlight.getCropRect();
				// 显示矩形
				Rect displayRect = cropHighlight.getDisplayRect();

				try {
					// Decodes the saved file again within MAX_DECODE_WIDTH by MAX_DECODE_HEIGHT so
					// the result has more detail than the on-screen bitmap.
					croppedBitmap = decodeSampledImage(filePath, MAX_DECODE_WIDTH, MAX_DECODE_HEIGHT);

				}
				catch (OutOfMemoryError e) {
					Toast.makeText(getActivity(), "您选取图片过大，请选取小图片再重新上传", Toast.LENGTH_SHORT).show();
					cropping = false;
					return;
				}

				if (croppedBitmap == null) {
					cropping = false;

					return;
				}

				// 根据旋转角度，将原图转为正向
				rotationDegrees %= 360;
				// The file on disk is unrotated, so the accumulated turn is applied here: three
				// left turns give -270, and four give -360, which becomes 0 and skips the
				// rotation.
				if (rotationDegrees != 0) {
					croppedBitmap = BitmapRotateUtil.rotate(croppedBitmap, rotationDegrees);
				}

				// 根据结果宽高，伸缩截取矩形
				float scale = (float) croppedBitmap.getWidth() / sourceBitmap.getWidth();

				// Highlight coordinates are in sourceBitmap pixels; with sourceBitmap 1000 wide
				// and the decode 1920 wide, scale is 1.92 and left 20 becomes 38, as the int field
				// truncates 38.4.
				croppedRect.left *= scale;
				croppedRect.top *= scale;
				croppedRect.right *= scale;
				croppedRect.bottom *= scale;

				// Truncation and the sampling ratios can push the far edges past the decode; only
				// bottom and right are clamped, the near edges are not.
				if (croppedRect.bottom > croppedBitmap.getHeight()) {
					croppedRect.bottom = croppedBitmap.getHeight();
				}
				if (croppedRect.right > croppedBitmap.getWidth()) {
					croppedRect.right = croppedBitmap.getWidth();
				}

				// 截取图像
				Bitmap cropped = null;

				if (!croppedBitmap.isRecycled()) {
					// createBitmap can return the same instance when the region covers the whole
					// bitmap, which is why the recycle below checks identity.
					cropped = Bitmap.createBitmap(croppedBitmap, croppedRect.left, croppedRect.top, croppedRect.width(), croppedRect.height());
				}
				else {
					if (getActivity() != null && !getActivity().isFinishing()) {
						Toast.makeText(getActivity(), "图片存储错误，请重拍", Toast.LENGTH_SHORT).show();
					}
					cropping = false;
					return;
				}

				// The full decode is freed only when a separate region bitmap was made, so the
				// result handed on is never recycled here.
				if (cropped != croppedBitmap) {
					croppedBitmap.recycle();
					croppedBitmap = null;
				}
				endTime = System.currentTimeMillis();

				if (null != cropped && !cropped.isRecycled()) {
				}
				else {
					if (getActivity() != null && !getActivity().isFinishing()) {
						Toast.makeText(getActivity(), "处理图片失败，需要重新截取确认", Toast.LENGTH_SHORT).show();
					}
					return;
				}

				// The listener receives the cut bitmap, the path it came from and the highlight's
				// display rectangle, then the host activity is closed.
				if (cropped != null && cropListener != null) {
					cropListener.onCropFinished(cropped, filePath, displayRect);
				}
				cropping = false;
				Activity activity = getActivity();
				if (activity != null)
					activity.finish();
			}
		}
		catch (Exception e)
		{
			if (getActivity() != null && !getActivity().isFinishing())
				Toast.makeText(getActivity(), "图片过大，请减小截取区域", Toast.LENGTH_SHORT).show();
			cropping = false;
		}
	}

	/**
	 * 原图逆时针旋转90度
	 */
	private void rotateImageLeft() {
		// Turns the displayed bitmap -90 degrees, records the turn in rotationDegrees for the crop
		// step and rebuilds the highlight; a null bitmap before or after the turn closes the
		// activity.
		if (sourceBitmap == null) {
			Toast.makeText(getActivity(), "图片旋转失败，请重新拍摄", Toast.LENGTH_SHORT).show();
			getActivity().finish();
			return;
		}
		sourceBitmap = BitmapRotateUtil.rotate(sourceBitmap, -90);
		if (sourceBitmap == null) {
			Toast.makeText(getActivity(), "图片旋转失败，请重新拍摄", Toast.LENGTH_SHORT).show();
			getActivity().finish();
			return;
		}

		rotationDegrees -= 90;

		BitmapHolder imageBitmap = new BitmapHolder(sourceBitmap);
		cropImageView.setBitmapHolder(imageBitmap, true);
		setupCropHighlight();
	}

	private Uri toFileUri(String parf) {

		return Uri.fromFile(new File(parf));
	}

	/**
	 * Writes imageBytes to the path in params[0] off the main thread; the returned string is
	 * always empty and the post step does nothing.
	 */
	public class ImageSaveTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			return save(params);
		}

		@Override
		protected void onPostExecute(String s) {
			onSaveImageEnd(s);
		}

		protected String save(String... path) {
			writeImageFile(path[0]);
			return "";
		}

		protected void onSaveImageEnd(String message) {
		}

	}

	/**
	 * Off the main thread, copies the gallery image to filePath, reads its EXIF orientation,
	 * decodes it with sampling and rotates it upright; on the main thread it then shows the result
	 * or closes the activity.
	 */
	public class ImageLoadTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return load(params);
		}

		@Override
		protected void onPostExecute(Boolean b) {
			onLoadImageEnd(b);
		}

		protected Boolean load(Void... params) {
			// onCreateView has already set filePath through getPhotoFilePath, so this fallback
			// only applies when that value is empty.
			if (TextUtils.isEmpty(filePath)) {
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					filePath = Environment.getExternalStorageDirectory() + "/" + REAL_IMAGE_NAME + IMAGE_SUFFIX;
				}
				else {
					filePath = getActivity().getFilesDir() + "/" + REAL_IMAGE_NAME + IMAGE_SUFFIX;
				}
			}

			try {
				File tofile = new File(filePath);
				// A null imagePath makes the File constructor throw NullPointerException, which
				// the catch below turns into a toast and a finish.
				File fromfile = new File(imagePath);
				if (fromfile != null && fromfile.exists()) {
					StorageUtil.copyFile(fromfile, tofile);
				}
				else {
					filePath = imagePath;
				}
			}
			catch (Exception e) {
				// This runs off the main thread, so the toast and finish are posted to the
				// activity's UI thread.
				if (getActivity() != null && !getActivity().isFinishing()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (getActivity() == null)
								return;
							Toast.makeText(getActivity(), "选择图片出错！", Toast.LENGTH_SHORT).show();
							if (!getActivity().isFinishing()) {
								getActivity().finish();
							}
						}
					});
				}
				return false;
			}

			// If ExifInterface throws, this default stays and the image is turned -90 degrees.
			orientation = ROTATION_LEFT_90;
			try {
				ExifInterface exif = new ExifInterface(filePath);
				// 100 is the value when the tag is missing; it matches no case, so orientation
				// becomes 0 and no turn is applied.
				int orientationTag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 100);
				if (orientationTag == ExifInterface.ORIENTATION_ROTATE_90) {
					orientation = ROTATION_LEFT_90;
				}
				else if (orientationTag == ExifInterface.ORIENTATION_ROTATE_270) {
					orientation = ROTATION_RIGHT_90;
				}
				else if (orientationTag == ExifInterface.ORIENTATION_ROTATE_180) {
					orientation = ROTATION_180;
				}
				else {
					orientation = 0;
				}
			}
			catch (IOException e) {
			}

			sourceBitmap = decodeUriBitmap(filePath);

			if (sourceBitmap == null || sourceBitmap.isRecycled()) {
				return false;
			}

			// 根据拍摄时图片方向，将原图转为正向
			if (orientation == ROTATION_LEFT_90) {
				// 原图逆时针旋转90度，相当于截取矩形顺时针旋转90度
				sourceBitmap = BitmapRotateUtil.rotate(sourceBitmap, -90);
				rotationDegrees = rotationDegrees - 90;

			}
			else if (orientation == ROTATION_RIGHT_90) {
				sourceBitmap = BitmapRotateUtil.rotate(sourceBitmap, 90);
				rotationDegrees = rotationDegrees + 90;
			}
			else if (orientation == ROTATION_180) {
				sourceBitmap = BitmapRotateUtil.rotate(sourceBitmap, 180);
				rotationDegrees = rotationDegrees - 180;
			}

			return true;
		}

		/**
		 * Runs on the main thread after load; true hands sourceBitmap to the crop view and builds
		 * the highlight.
		 */
		protected void onLoadImageEnd(Boolean result) {

			if (result) {
				BitmapHolder imageBitmap = new BitmapHolder(sourceBitmap);

				cropImageView.setBitmapHolder(imageBitmap, true);

				showCropView();
			}
			else {
				if (getActivity() != null && !getActivity().isFinishing()) {
					Toast.makeText(getActivity(), "选择图片出错！", Toast.LENGTH_SHORT).show();
					getActivity().finish();
				}
			}
		}
	}

	/**
	 * Receives the cut bitmap, the file it was cut from and the highlight's display rectangle.
	 */
	public static interface CropFinishedListener {
		public void onCropFinished(Bitmap cropped, String filePath, Rect displayRect);
	}

	/**
	 * onRetake comes from the retake button; the page start and end calls come from onResume and
	 * onPause with the same page name.
	 */
	public static interface PageTrackingListener {
		public void onRetake();

		public void onUmengPageStart(String pageId);

		public void onUmengPageEnd(String pageId);
	}

	public void setCropListener(CropFinishedListener listener) {
		cropListener = listener;
	}

	public void setPageListener(PageTrackingListener listener) {
		pageListener = listener;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (pageListener != null) {
			pageListener.onUmengPageEnd("CropImageFragment");
		}

	}

}
