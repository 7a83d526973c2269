/*
 * Shows a GIF full screen, taken either from a local file path or from a URL, as chosen by the
 * "zhaopian" extra ("1" for local, "0" for network). The local path also offers delete and cancel
 * buttons; delete returns RESULT_OK with result "delete". The network path keeps the downloaded
 * bytes in img. Once those bytes decode to a bitmap, imageCont wires rotate buttons that share one
 * matrix and a save button that writes the bytes to the camera folder. Tapping the image closes
 * the screen in both modes.
 */
package com.norletia.picqas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norletia.picqas.util.Constants;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.StringUtils;
import com.norletia.picqas.util.Utils;
import com.norletia.util.AppUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ShowGifActivity extends Activity {

	private Intent intent;

	private GifImageView dialogImageView;
	private ImageView dialogImageRoteS;
	private ImageView dialogImageRoteN;
	private TextView image_loading;
	private String TAG = ShowGifActivity.class.getName();
	public byte[] img;
	private ImageView dialogImageDownload;
	private TextView image_delete;
	private TextView image_cancel;
	String showImageType;
	String hpttpString = "";
	RelativeLayout imageBtnLayout, showImage;
	int firstClick = 0;
	int clickTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The translucent theme is applied before the layout is inflated.
		setTheme(R.style.translucent);
		setContentView(R.layout.activity_showgif);
		intent = getIntent();
		// The extra must be present. A value other than "1" or "0" runs neither branch but still
		// wires the tap-to-close listener.
		showImageType = intent.getStringExtra("zhaopian");
		dialogImageView = (GifImageView) findViewById(R.id.dialogImageview);
		/**
		 * 本地
		 */
		if (showImageType.equals("1")) {
			hpttpString = intent.getStringExtra(Constants.BITMAP_PATH);
			image_loading = (TextView) findViewById(R.id.image_loading);
			if (!(hpttpString == null || StringUtils.isEmpty(hpttpString))) {
				// Switches from the rotate/save bar to the delete/cancel bar before the file is
				// decoded.
				btnCont();
				if (!StringUtils.isEmpty(hpttpString)) {
					GifDrawable gifFromFile=null;
					try {
						// On IOException the view is never made visible and the failure text is shown.
						gifFromFile = new GifDrawable(hpttpString);
				dialogImageView.setVisibility(View.VISIBLE);
						dialogImageView.setImageDrawable(gifFromFile);
					} catch (IOException e) {
						e.printStackTrace();
						image_loading.setText("图片加载失败...");
					}
				} else {
					image_loading.setText("图片加载失败...");
				}
			} else {
				image_loading.setText("图片加载失败...");
			}
		}

		else if (showImageType.equals("0")) {
			/**
			 * 网络图片
			 */
			hpttpString = intent.getStringExtra("bitmap_url");
			dialogImageRoteN = (ImageView) findViewById(R.id.spin_90_);
			dialogImageRoteS = (ImageView) findViewById(R.id.spin_90_n);
			dialogImageDownload = (ImageView) findViewById(R.id.spin_90_s);
			image_loading = (TextView) findViewById(R.id.image_loading);
			if (!(hpttpString == null || StringUtils.isEmpty(hpttpString))) {
				if (hpttpString != null) {

					AsyncHttpClient client = new AsyncHttpClient();
					// The response handler runs after onCreate returns, so the image view stays
					// hidden until the bytes arrive.
					client.get(hpttpString, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] img) {
							GifDrawable gifFromBytes = null;
							try {
								// If the bytes are not a valid GIF this stays null, and the image
								// view is shown with no drawable.
								gifFromBytes = new GifDrawable(img);
							} catch (IOException e) {
								e.printStackTrace();
							}
							// A second, static decode of the same bytes feeds the rotate and save
							// actions.
							Bitmap bitmap = Utils.Bytes2Bitmap(img);
							// Stored on the activity so saveImage can write the original bytes
							// rather than a re-encoded bitmap.
							ShowGifActivity.this.img = img;
							// The rotate and save buttons are wired only after a successful
							// download that decodes to a bitmap.
							if (bitmap != null) {
								imageCont(bitmap);
							}
							dialogImageView.setVisibility(View.VISIBLE);

							dialogImageView.setImageDrawable(gifFromBytes);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// Only a toast is shown; the loading text is left as it is.
							Toast.makeText(getApplicationContext(),
									"加载网络图片出错", Toast.LENGTH_SHORT).show();
						}

					});

				} else {
					Toast.makeText(this, "无法获取图片,请重试", 5000).show();
				}
			} else {
				image_loading.setText("图片加载失败...");
			}
		}
		dialogImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void btnCont() {

		imageBtnLayout = (RelativeLayout) findViewById(R.id.imageBtnLayout);
		imageBtnLayout.setVisibility(View.GONE);
		showImage = (RelativeLayout) findViewById(R.id.showImage);
		showImage.setVisibility(View.VISIBLE);
		image_delete = (TextView) findViewById(R.id.image_delete);
		image_cancel = (TextView) findViewById(R.id.image_cancel);
		image_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("result", "delete");
				ShowGifActivity.this.setResult(RESULT_OK, data);
				finish();
			}
		});
		image_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	public void imageCont(final Bitmap bitmapOrg) {

		final int width = bitmapOrg.getWidth();
		final int height = bitmapOrg.getHeight();
		final Matrix matrix = new Matrix();
		// Both ratios equal 1, so the matrix starts with an identity scale.
		float scaleWidth = ((float) width) / width;
		float scaleHeight = ((float) height) / height;
		matrix.postScale(scaleWidth, scaleHeight);
		dialogImageRoteN.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rotations add up in the shared matrix: two left taps give -180, and a right tap
				// after that gives -90. Each rotation is applied to the original bitmap, not the
				// last result. The rotated image replaces the animation with a still picture.
				matrix.postRotate(-90);
				Bitmap bitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width,
						height, matrix, false);
				dialogImageView.setImageBitmap(bitmap);
			}
		});
		dialogImageRoteS.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				matrix.postRotate(90);
				// Unlike the left rotation, this one filters the bitmap while rotating.
				Bitmap bitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width,
						height, matrix, true);
				dialogImageView.setImageBitmap(bitmap);
			}
		});

		dialogImageDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (img != null) {

					// The bitmap argument is not what gets written. saveImage writes the
					// downloaded bytes in img, which keeps the animation and ignores any rotation.
					saveImage(bitmapOrg);
				}
			}
		});
	}

	private void saveImage(Bitmap bitmap) {
		Date date = new Date();

		// The fourteen-digit stamp, from year to second, forms the file name, so two saves in the
		// same second share a name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Debug.e(TAG, sdf.format(date).toString());
		File dir = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "DCIM" + File.separator + "Camera");

		// mkdir creates only the Camera folder and expects DCIM to exist already.
		if (!dir.exists()) {
			new File(Environment.getExternalStorageDirectory() + File.separator
					+ "DCIM" + File.separator + "Camera").mkdir();
		}

		File file = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "DCIM" + File.separator + "Camera"
				+ File.separator + "xuexibao" + sdf.format(date).toString()
				+ ".gif");

		// A file from an earlier save in the same second is removed and replaced.
		if (file.exists()) {
			file.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(img);
			} finally {
				// The stream is closed even when the write fails, and the IOException still
				// reaches the catch below for the failure toast.
				out.close();
			}
			AppUtils.showTextToast(this, "已保存到相册");
		} catch (IOException e) {
			AppUtils.showTextToast(this, "保存失败");
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
