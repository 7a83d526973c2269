/*
 * Gathers static helpers for an Android UI: pixel and screen-size math, date and duration
 * formatting, dialogs, toasts and popups, soft-keyboard control, login navigation, contact-based
 * SMS sharing, empty-list views, scrolling and image loading. Several UI helpers post their work
 * through runOnUiThread or View.post, so they can be called from worker threads. The three login
 * starters first set Constants.isNeedRefresh, then pick a screen from the mobile number stored in
 * PrefAppStore. The network helpers build a CircleApi or AudioApi, attach a listener and fire the
 * request, so results arrive through that listener rather than as a return value. The class keeps
 * no state of its own.
 */
package com.norletia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norletia.picqas.LoginActivity;
import com.norletia.picqas.LoginActivity_InputMobile;
import com.norletia.picqas.LoginActivity_InputPwd;
import com.norletia.picqas.R;
import com.norletia.picqas.ShowGifActivity;
import com.norletia.picqas.ShowImageActivity;
import com.norletia.picqas.api.AudioApi;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.CircleApi;
import com.norletia.picqas.model.UserInfo;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Constants;
import com.norletia.picqas.widget.YesNoDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUtils {
	/**
	 * Multiplies by the display density and adds 0.5 before truncating, which rounds positive
	 * results to the nearest pixel; for example 10 dp at density 2.75 gives 27.5 + 0.5 = 28, and
	 * 210 dp at density 1.5 gives 315.5, which truncates to 315.
	 */
	public static int dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Reads the current DisplayMetrics, so the width and height returned follow the current
	 * orientation; isWidth false selects the height.
	 */
	public static int getScreenSize(Context context, boolean isWidth) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if (isWidth) {
			return dm.widthPixels;
		} else {
			return dm.heightPixels;
		}
	}

	/**
	 * Receives showDialog's button presses: onConfirm2 for the positive button and onCancel2 for
	 * the negative one. The type 7 dialog calls neither method; every other type dereferences the
	 * callback.
	 */
	public interface DialogCallback {
		public void onConfirm2();

		public void onCancel2();
	}

	/**
	 * The type picks the title and buttons; values other than 1, 3, 4, 5, 6, 7 and 8 show nothing.
	 * The context is cast to Activity before any check, so it must be an Activity.
	 */
	public static void showDialog(final int type, final String title, final Context context, final DialogCallback callback) {
		android.app.Activity activity = (android.app.Activity) context;
		// A finishing activity is skipped so no dialog is attached to a window that is going away.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// Building and showing the dialog on the UI thread lets callers on worker threads use this
		// method.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Type 1 is a confirm and cancel pair. Its cancel handler calls onCancel2 before
				// dismissing, while every other handler dismisses first.
				if (type == 1) {
					new AlertDialog.Builder(context).setTitle(title).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i1) {
							if (dialogInterface != null) {
								dialogInterface.dismiss();
							}
							callback.onConfirm2();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i1) {
							callback.onCancel2();
							if (dialogInterface != null) {
								dialogInterface.dismiss();
							}
						}
					}).show();
				} else if (type == 3) {
					new AlertDialog.Builder(context).setTitle(title).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i1) {
							if (dialogInterface != null) {
								dialogInterface.dismiss();
							}
							callback.onConfirm2();
						}
					}).show();
				} else if (type == 4) {
					new AlertDialog.Builder(context).setTitle(title).setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i1) {
							if (dialogInterface != null) {
								dialogInterface.dismiss();
							}
							callback.onConfirm2();
						}
					}).setNegativeButton(com.melravan.R.string.exit, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i1) {
							if (dialogInterface != null) {
								dialogInterface.dismiss();
							}
							callback.onCancel2();
						}
					}).setCancelable(false).show();
				} else if (type == 5) {
					new AlertDialog.Builder(context).setTitle(title).setPositiveButton(R.string.re_login, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i1) {
							if (dialogInterface != null) {
								dialogInterface.dismiss();
							}
							callback.onConfirm2();
						}
					}).show();
				} else if (type == 6) {
					new AlertDialog.Builder(context).setTitle(title).setPositiveButton(R.string.my_wallet_recharge, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i1) {
							if (dialogInterface != null) {
								dialogInterface.dismiss();
							}
							callback.onConfirm2();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i1) {
							if (dialogInterface != null) {
								dialogInterface.dismiss();
							}
							callback.onCancel2();
						}
					}).setCancelable(false).show();
				} else if (type == 7) {
					new AlertDialog.Builder(context).setTitle("提示").setMessage(title).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							if (dialogInterface != null) {
								dialogInterface.dismiss();
							}
						}
					}).show();
				} else if (type == 8) {
					new AlertDialog.Builder(context).setTitle(title).setPositiveButton(R.string.request_audio, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i1) {
							if (dialogInterface != null) {
								dialogInterface.dismiss();
							}
							callback.onConfirm2();
						}
					}).setNegativeButton(R.string.cancel_request, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i1) {
							if (dialogInterface != null) {
								dialogInterface.dismiss();
							}
							callback.onCancel2();
						}
					}).setCancelable(false).show();
				}
			}
		});

	}

	/**
	 * A new SimpleDateFormat is made on each call, which avoids sharing a formatter that is not
	 * thread-safe. It uses the default locale and time zone, so 0 ms gives "1970-01-01 00:00" only
	 * where the zone is UTC.
	 */
	public static String formatDateMinutes(long milliseconds) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String dateString = formatter.format(new Date(milliseconds));
		return dateString;
	}

	/**
	 * Turns a count of seconds into H:M:S, padding each part below 10 with a leading zero. Hours
	 * are not capped or wrapped. For example 3725 gives hour 1, min (3725 - 3600) / 60 = 2, sec 5,
	 * so "01:02:05", while 360000 gives "100:00:00". Expects a non-negative count.
	 */
	public static String formatDuration(int duration) {
		StringBuilder mFormatBuilder = new StringBuilder();
		int hour = duration / 3600;
		int min = (duration - hour * 3600) / 60;
		int sec = duration - hour * 3600 - min * 60;
		if (hour < 10)
			mFormatBuilder.append('0');
		mFormatBuilder.append(hour);
		mFormatBuilder.append(':');
		if (min < 10)
			mFormatBuilder.append('0');
		mFormatBuilder.append(min);
		mFormatBuilder.append(':');
		if (sec < 10)
			mFormatBuilder.append('0');
		mFormatBuilder.append(sec);
		return mFormatBuilder.toString();
	}

	/**
	 * Same as formatDateMinutes, with seconds added to the pattern.
	 */
	public static String formatDateSeconds(long milliseconds) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(new Date(milliseconds));
		return dateString;
	}

	public static String nullToEmpty(String input) {
		return input == null ? "" : input;
	}

	/**
	 * Meant to be called from onActivityResult after a contact pick. If resultCode is not
	 * RESULT_OK, or the contact has no phone number, phoneNum stays null and nothing happens.
	 */
	public static void shareToContactSms(int resultCode, Intent data, android.app.Activity activity, String content) {
		String phoneNum = null;
		String contactId = "";
		if (resultCode == Activity.RESULT_OK) {
			Uri contactData = data.getData();
			Cursor cursor = activity.managedQuery(contactData, null, null, null, null);
			if (cursor.moveToFirst()) {
				// HAS_PHONE_NUMBER is read as text; only "1" (ignoring case) counts as true, and
				// any other value means no phone.
				boolean hasPhone = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)).equalsIgnoreCase("1") ? "true" : "false");
				if (hasPhone) {
					contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
					String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId;
					Cursor myCursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, selection, null, null);
					// Each row overwrites phoneNum, so for a contact with several numbers the last
					// row the query returns is used.
					while (myCursor.moveToNext()) {
						phoneNum = myCursor.getString(myCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					}
					myCursor.close();
				}
			}
		}
		// Any exception from startActivity, such as no app handling smsto, becomes a toast instead
		// of a crash.
		if (phoneNum != null) {
			try {
				Intent smsToIntent = new Intent();
				smsToIntent.setData(Uri.parse("smsto:" + phoneNum));
				smsToIntent.putExtra("sms_body", content);
				activity.startActivity(smsToIntent);
			} catch (Exception e) {
				AppUtils.showTextToast((Context) activity, "分享失败，请检查权限设置");
			}
		}
	}

	/**
	 * Does nothing for a null context, empty text, or a context that is not an Activity. The text
	 * is written to both labels, but only the text-only container is shown and the icon container
	 * is hidden.
	 */
	public static void showTextToast(final Context context, final String text) {
		if (context == null || TextUtils.isEmpty(text)) {
			return;
		}
		if (context instanceof Activity) {
			final Activity activity = (Activity) context;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					View toastRoot = activity.getLayoutInflater().inflate(R.layout.toast_layout, null);
					Toast toast = new Toast(activity);
					RelativeLayout text_img = (RelativeLayout) toastRoot.findViewById(R.id.text_img);
					RelativeLayout text_noly = (RelativeLayout) toastRoot.findViewById(R.id.text_noly);
					TextView succuss_fail_tv = (TextView) toastRoot.findViewById(R.id.succuss_fail_tv);
					TextView text_noly_tv = (TextView) toastRoot.findViewById(R.id.text_only_tv);
					succuss_fail_tv.setText(text);
					text_noly_tv.setText(text);
					text_img.setVisibility(View.GONE);
					text_noly.setVisibility(View.VISIBLE);
					// Gravity.FILL stretches the toast over the screen, so the inflated layout
					// itself decides where the text appears.
					toast.setGravity(Gravity.FILL, 0, 0);
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.setView(toastRoot);
					toast.show();
				}
			});
		}
	}

	/**
	 * Shows a fixed layout with no text for the long duration. Contexts that are not an Activity
	 * are ignored.
	 */
	public static void showSpecialToast(Context context) {
		if (context instanceof Activity) {
			final Activity activity = (Activity) context;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					View toastRoot = activity.getLayoutInflater().inflate(R.layout.special_toast_layout, null);
					Toast toast = new Toast(activity);
					toast.setGravity(Gravity.FILL, 0, 0);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setView(toastRoot);
					toast.show();
				}
			});
		}
	}

	/**
	 * True only when userInfo is non-null and its user id is neither null nor empty.
	 */
	public static boolean hasUserId(UserInfo userInfo) {
		return userInfo == null || TextUtils.isEmpty(userInfo.getUser_id()) ? false : true;
	}

	/**
	 * The input method service comes from the application context, and the view's window token
	 * tells it which window's keyboard to hide.
	 */
	public static void hideSoftInput(Context context, View view) {
		((InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				view.getWindowToken(), 0);
	}

	/**
	 * Moves the focus to a view that is not a text field and hides the soft keyboard, e.g. to keep
	 * it closed while an input bar opens.
	 */
	public static void focusView(Context context, View view) {
		if (context == null || view == null) {
			return;
		}
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		hideSoftInput(context, view);
	}

	/**
	 * Focuses the text field and shows the soft keyboard for it.
	 */
	public static void focusView(Context context, EditText editText) {
		showSoftInput(context, editText);
	}

	/**
	 * The field must hold focus first, because the input method shows the keyboard for the focused
	 * view. The flag 0 requests no special show mode.
	 */
	public static void showSoftInput(Context context, EditText editText) {
		if (context == null || editText == null) {
			return;
		}
		editText.requestFocus();
		((InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
	}

	/**
	 * Isneedrefresh is set even when context is not an Activity, though no screen is started then.
	 * A stored mobile number leads to the password screen with a "mobile" extra; otherwise the
	 * mobile-entry screen opens.
	 */
	public static void startLoginActivity(Context context) {
		com.norletia.picqas.util.Constants.isNeedRefresh = true;

		if (context instanceof Activity) {
			String lastInputPhoneNum = PrefAppStore.getUserMobile(context);
			Intent intent = null;
			if (!TextUtils.isEmpty(lastInputPhoneNum)) {
				intent = new Intent(context, LoginActivity_InputPwd.class);
				intent.putExtra("mobile", lastInputPhoneNum);
				context.startActivity(intent);
			} else {
				intent = new Intent(context, LoginActivity_InputMobile.class);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Both branches open LoginActivity and differ only in the "mobile" extra. The resultCode
	 * parameter is passed to startActivityForResult as the request code that onActivityResult will
	 * see.
	 */
	public static void startLoginForResult(Context context, int resultCode) {
		com.norletia.picqas.util.Constants.isNeedRefresh = true;

		if (context instanceof Activity) {
			String lastInputPhoneNum = PrefAppStore.getUserMobile(context);
			Intent intent = null;
			if (!TextUtils.isEmpty(lastInputPhoneNum)) {
				intent = new Intent(context, LoginActivity.class);
				intent.putExtra("mobile", lastInputPhoneNum);
				((Activity) context).startActivityForResult(intent, resultCode);
			} else {
				intent = new Intent(context, LoginActivity.class);
				((Activity) context).startActivityForResult(intent, resultCode);
			}
		}
	}

	/**
	 * Passing -1 makes startLoginWithMode use a plain startActivity.
	 */
	public static void startLoginSimple(Context context, boolean freePrivlege) {
		startLoginWithMode(context, freePrivlege, -1);
	}

	/**
	 * Chooses the screen the same way as startLoginActivity and adds the "issimple" extra in both
	 * branches. A resultCode of -1 starts the screen plainly; any other value is used as the
	 * request code.
	 */
	public static void startLoginWithMode(Context context, boolean freePrivlege, int resultCode) {
		com.norletia.picqas.util.Constants.isNeedRefresh = true;

		if (context instanceof Activity) {
			String lastInputPhoneNum = PrefAppStore.getUserMobile(context);
			Intent intent = null;
			if (!TextUtils.isEmpty(lastInputPhoneNum)) {
				intent = new Intent(context, LoginActivity_InputPwd.class);
				intent.putExtra("mobile", lastInputPhoneNum);
				intent.putExtra("issimple", freePrivlege);
			} else {
				intent = new Intent(context, LoginActivity_InputMobile.class);
				intent.putExtra("issimple", freePrivlege);
			}
			if (resultCode == -1) {
				context.startActivity(intent);
			} else {
				((Activity) context).startActivityForResult(intent, resultCode);
			}
		}
	}

	/**
	 * ACTION_CALL dials at once without a confirmation screen. It needs the CALL_PHONE permission,
	 * and a denial or a missing handler surfaces as an exception to the caller.
	 */
	public static void callPhone(Context context, String phoneNumber) {
		Intent myIntentDial = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phoneNumber));
		context.startActivity(myIntentDial);
	}

	/**
	 * Inflates a fresh empty view on every call and installs it on the list. msgType 1, 2 and 4
	 * set the image and texts; other values leave the layout's defaults.
	 */
	public static void setupEmptyView(Context ct, PullToRefreshListView lv, int type, int msgType) {
		LayoutInflater inflater = (LayoutInflater) ct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View emptyView = inflater.inflate(R.layout.empty_circle, null);
		ImageView loading = (ImageView) emptyView.findViewById(R.id.emptyiv);
		TextView tv = (TextView) emptyView.findViewById(R.id.emptytv_top);
		TextView tv_blow = (TextView) emptyView.findViewById(R.id.emptytv_blow);
		lv.setEmptyView(emptyView);
		switch (msgType) {
			case 1:
				loading.setImageResource(R.drawable.empty);
				tv.setText("没有网络了，检查一下吧！");
				tv_blow.setVisibility(View.GONE);
				break;
			case 2:
				tv_blow.setVisibility(View.VISIBLE);
				loading.setImageResource(R.drawable.empty);
				tv.setText("没有发帖记录");
				tv_blow.setText("去萌图秀或明星粉发帖吧");
				break;
			case 4:
				// Setting an animation-list resource yields an AnimationDrawable, which does not
				// play until start() is called.
				loading.setImageResource(R.anim.loading_anim);
				AnimationDrawable loading2 = (AnimationDrawable) loading.getDrawable();
				loading2.start();
				tv.setText("正在加载...");
				tv_blow.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Shows a popup 210 dp wide, centred at the bottom and lifted 100 px. Empty text or button
	 * text keeps the layout's defaults, and a null listener leaves the button without a click
	 * handler.
	 */
	public static void showButtonPopup(View view, Activity activity, String text, String butText, View.OnClickListener listener) {
		View popupView = activity.getLayoutInflater().inflate(R.layout.layout_toast_btn, null);
		TextView textView = (TextView) popupView.findViewById(R.id.toast_text);
		if (!TextUtils.isEmpty(text)) {
			textView.setText(text);
		}
		Button button = (Button) popupView.findViewById(R.id.toast_btn);
		if (!TextUtils.isEmpty(butText)) {
			button.setText(butText);
		}
		if (listener != null) {
			button.setOnClickListener(listener);
		}

		final PopupWindow popupWindow = new PopupWindow(popupView, AppUtils.dpToPx(activity, 210), LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		// A background drawable is set so that setOutsideTouchable actually lets outside touches
		// dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(view, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 100);

		// Auto-dismisses after 1500 ms through the anchor view's handler. The isShowing check
		// skips a popup already closed by an outside touch.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		}, 1500);
	}

	/**
	 * Restyles the default toast view: its first child, if a TextView, gets 16 sp text centred
	 * vertically. The icon is then inserted at index 0 with a 10 px right margin, and the
	 * horizontal orientation places it left of the text.
	 */
	public static void showIconToast(Activity activity, String text, int iconId) {
		Toast toast = Toast.makeText(activity, text, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 100);
		LinearLayout toastView = (LinearLayout) toast.getView();
		if (toastView.getChildCount() > 0) {
			View v = toastView.getChildAt(0);
			if (v instanceof TextView) {
				TextView view = (TextView) v;
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
				lp.gravity = Gravity.CENTER_VERTICAL;
				view.setTextSize(16);
			}
		}

		ImageView imgView = new ImageView(activity);
		imgView.setImageResource(iconId);
		LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		imgLp.gravity = Gravity.CENTER_VERTICAL;
		imgLp.rightMargin = 10;
		toastView.setOrientation(LinearLayout.HORIZONTAL);
		toastView.addView(imgView, 0, imgLp);
		toast.show();
	}

	/**
	 * SHOW_FORCED keeps the keyboard up until it is hidden explicitly, unlike the flag 0 used by
	 * showSoftInput.
	 */
	public static void showSoftInputForView(Context context, final View view) {
		InputMethodManager im = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		view.requestFocus();
		im.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * The call starts only on confirm; cancel does nothing. The message is passed to YesNoDialog
	 * as HTML with the number appended.
	 */
	public static void confirmCallPhone(final Context context, final String phone) {
		YesNoDialog.DialogListener dt = new YesNoDialog.DialogListener() {
			@Override
			public void onConfirm() {
				Intent callPhoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone));
				context.startActivity(callPhoneIntent);
			}

			@Override
			public void onCancel() {
			}
		};
		YesNoDialog dialog = new YesNoDialog(context, R.style.class_dialog, YesNoDialog.TYPE_YES_NO, "取消", "确定", "<p>课程报名电话:</p>" + phone, dt);
		dialog.show();
	}

	/**
	 * Posting defers the scroll until pending layout has run, so fullScroll sees the final content
	 * height.
	 */
	public static void scrollToBottom(final ScrollView scroll) {
		scroll.post(new Runnable() {
			@Override
			public void run() {
				scroll.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	/**
	 * Posted for the same reason as scrollToBottom.
	 */
	public static void scrollToTop(final ScrollView scroll) {
		scroll.post(new Runnable() {
			@Override
			public void run() {
				scroll.fullScroll(ScrollView.FOCUS_UP);
			}
		});
	}

	/**
	 * A null list is ignored. The scroll runs on the inner ListView from getRefreshableView after
	 * pending layout.
	 */
	public static void scrollListToPosition(final PullToRefreshListView listView, final int position) {
		if (listView != null) {
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.getRefreshableView().smoothScrollToPosition(position);
				}
			});
		}
	}

	/**
	 * The view's tag holds the URL of the last image that finished loading into it. A load is
	 * skipped only when that tag equals url, ignoring case; a missing or non-String tag always
	 * loads.
	 */
	public static void loadImageIfChanged(String url, ImageView imageView, DisplayImageOptions options) {
		if (imageView.getTag() instanceof String) {
			if (!((String) imageView.getTag()).equalsIgnoreCase(url)) {
				loadImage(url, imageView, options);
			}
		} else {
			loadImage(url, imageView, options);
		}
	}

	/**
	 * The tag is set only on completion, so a failed or still-running load for the same URL does
	 * not block a later request.
	 */
	private static void loadImage(final String url, ImageView imageView, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(url, imageView, options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (view != null) {
					// Records the loaded URI so loadImageIfChanged can skip it next time.
					view.setTag(imageUri);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	/**
	 * The Boolean result of getHead chooses the viewer: true opens ShowGifActivity and false opens
	 * ShowImageActivity, each with the same two extras. Failures are ignored, so nothing opens
	 * then.
	 */
	public static void showHeadImage(final Activity activity, final String url) {
		CircleApi api = new CircleApi(activity);
		api.setAPIListener(new BaseApi.APIListener() {
			@Override
			public void onSuccess(Object result) {
				// The result is unboxed as a Boolean; any other result type would throw here.
				if ((Boolean) result) {
					Intent intent = new Intent(activity, ShowGifActivity.class);
					intent.putExtra("bitmap_url", url);
					intent.putExtra("zhaopian", "0");
					activity.startActivity(intent);
				} else {
					Intent intent = new Intent(activity, ShowImageActivity.class);
					intent.putExtra("bitmap_url", url);
					intent.putExtra("zhaopian", "0");
					activity.startActivity(intent);
				}
			}

			@Override
			public void onFailed(Object result) {}
		});
		api.getHead(url);
	}

	/**
	 * The request is sent only on confirm, and listener is passed through unchanged to
	 * requestAudio.
	 */
	public static void confirmAudioRequest(final Context context, final String question_id, final String answer_id, final BaseApi.APIListener listener) {
		YesNoDialog.DialogListener dt = new YesNoDialog.DialogListener() {
			@Override
			public void onConfirm() {
				requestAudio(context, question_id, answer_id, listener);
			}

			@Override
			public void onCancel() {
			}
		};
		YesNoDialog dialog = new YesNoDialog(context, R.style.class_dialog, YesNoDialog.TYPE_YES_NO, "取消请求", "发送请求", "<p>希望购买此答案的音频，</p>名师讲解后请通知我。", dt);
		dialog.show();
	}

	/**
	 * Asks for an explanation from any teacher (the /api/audio/quest request of requestAudio).
	 * The values come in the order RequestTeacherChoiceDialog sends them: question id first, then
	 * image id (QuestionDetailActivity's parameter names have the two swapped).
	 */
	public static void requestRandomTeacher(Context context, String questionId, String imageId, BaseApi.APIListener listener) {
		requestAudio(context, questionId, imageId, listener);
	}

	/**
	 * listener hears of both success and failure, so it must be non-null by then.
	 */
	private static void requestAudio(final Context context, String question_id, String answer_id, final BaseApi.APIListener listener) {
		AudioApi api = new AudioApi(context);
		api.setAPIListener(new BaseApi.APIListener() {
			@Override
			public void onSuccess(Object result) {
				// The caller's listener runs before the toast, and the toast appears only on
				// success.
				listener.onSuccess(result);
				showTextToast(context, "请求已发出");
			}

			@Override
			public void onFailed(Object result) {
				listener.onFailed(result);
			}
		});
		api.requestAudio(question_id, answer_id);
	}

}
