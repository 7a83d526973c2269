/*
 * Binds video rows from a cursor that must hold the columns videoName, videoCommentNum, videoId,
 * videoPhoto, videoTime, videoUrl and description. getView moves the cursor to the row, reuses
 * convertView or inflates with newView, and then bindView reads the current row by column name.
 * Tapping the photo plays the video at once on Wi-Fi, asks for confirmation on other networks, and
 * shows a toast offline. Tapping the comment area opens the comment screen when the user is logged
 * in and online. The background chosen with setBackgroundResource is applied when rows are
 * inflated.
 */
package com.norletia.picqas.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.R;
import com.norletia.picqas.activity.VideoCommentActivity;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.TimeUtils;
import com.norletia.picqas.util.WbDownloadPlayUtil;
import com.norletia.picqas.widget.YesNoDialog;
import com.norletia.util.AppUtils;
import com.evmera.net.NetworkUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class VideoListAdapter extends SimpleCursorAdapter  {
	private LayoutInflater mInflater;
	/**
	 * Applied only in newView. A change made by setBackgroundResource reaches newly inflated rows,
	 * while recycled rows keep the background they were inflated with.
	 */
	private int bgResId = R.color.W1;

	public VideoListAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// mDataValid and mCursor are protected fields of the cursor adapter base class. These
		// checks throw IllegalStateException when there is no usable cursor or row.
		if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        // bindView reads whatever row the cursor is on, so the cursor must be moved here first.
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        
        View v;
        if (convertView == null) {
            v = newView(mContext, mCursor, parent);
        } else {
            v = convertView;
        }
		bindView(v, mContext, mCursor);
		return v;
	}

	@Override
	public void bindView(View v, Context context, Cursor c) {
		final ViewHolder holder = (ViewHolder) v.getTag();
		// Columns are looked up by name on each bind, so the query's projection must include every
		// name read here.
		final String videoName = c.getString(c.getColumnIndex("videoName"));
		final int videoCommentNum = c.getInt(c.getColumnIndex("videoCommentNum"));
		final String videoId = c.getString(c.getColumnIndex("videoId"));
		final String videoPhoto = c.getString(c.getColumnIndex("videoPhoto"));
		final int videoTime = c.getInt(c.getColumnIndex("videoTime"));
		final String videoUrl = c.getString(c.getColumnIndex("videoUrl"));
		final String description = c.getString(c.getColumnIndex("description"));
		
		// The new badge shows only when the stored tag for this videoId equals 1. INVISIBLE keeps
		// its layout space, so rows do not shift.
		int videoNewTag = PrefAppStore.getVideoNewTag(context, videoId);
		if (1 == videoNewTag) {
			holder.isNewTv.setVisibility(View.VISIBLE);
		} else {
			holder.isNewTv.setVisibility(View.INVISIBLE);
		}

		if (!TextUtils.isEmpty(videoPhoto)) {
			ImageLoader.getInstance().displayImage(videoPhoto, holder.photoIv, EDUApplication.options_Video,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// The bitmap becomes the background, scaled to the view's bounds, and
							// the image is cleared so only the background shows.
							if (loadedImage != null) {
								holder.photoIv.setBackgroundDrawable(new BitmapDrawable(loadedImage));
								holder.photoIv.setImageDrawable(null);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
		} else {
			// Cancels any load still pending for this recycled view, so an earlier row's picture
			// cannot replace the default.
			ImageLoader.getInstance().cancelDisplayTask(holder.photoIv);
			holder.photoIv.setBackgroundResource(R.drawable.knowledge_default);
		}

		holder.photoIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order: missing id, Wi-Fi, any other network, and no network.
				if (TextUtils.isEmpty(videoId)) {
					AppUtils.showTextToast(mContext, "服务器错误，当前视频无法观看");
				} else if (NetworkUtil.isWifiConnected(mContext)) {
					// Any exception from starting playback becomes a toast. The new badge is
					// hidden only when the start returns normally.
					try {
						startVideoPlayActivity(videoUrl, videoName, videoId);
						holder.isNewTv.setVisibility(View.INVISIBLE);
					} catch (Exception e) {
						AppUtils.showTextToast(mContext,"no activity handle play ");
					}
				} else if (NetworkUtil.isNetworkConnected(mContext)) {
					YesNoDialog.DialogListener listener = new YesNoDialog.DialogListener() {
						@Override
						public void onCancel() {

						}

						@Override
						public void onConfirm() {
							try {
								startVideoPlayActivity(videoUrl, videoName, videoId);
								holder.isNewTv.setVisibility(View.INVISIBLE);
							} catch (Exception e) {
								AppUtils.showTextToast(mContext, "no activity handle play ");
							}
						}
					};
					// Uses cancel and confirm labels and an HTML message warning about mobile data
					// use. Only confirm starts playback.
					YesNoDialog config = new YesNoDialog(mContext, R.style.class_dialog, YesNoDialog.TYPE_YES_NO, "取消", "确定", "<p>当前不是WIFI网络:</p>"
							+ "可能造成流量资费消耗", listener);
					config.show();
				} else {
					AppUtils.showTextToast(mContext, "没有网络了，检查一下吧！");
				}
			}
		});

		holder.commentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login is checked before the network here. Logged-out users go to login even when
				// offline.
				if (PrefAppStore.getUserLogin(mContext)) {
					if (!NetworkUtil.isNetworkAvailable(mContext)) {
						AppUtils.showTextToast(mContext, "没有网络了，检查一下吧！");
						return;
					} else {
						Intent intent = new Intent(mContext, VideoCommentActivity.class);
						intent.putExtra("videoId", videoId);
						mContext.startActivity(intent);
					}
				} else {
					AppUtils.startLoginActivity(mContext);
				}
			}
		});
		holder.nameTv.setText(videoName);
		// A count of zero hides the number completely, and any other value is shown as plain
		// digits.
		if (0 != videoCommentNum) {
			holder.commentTv.setText(videoCommentNum + "");
			holder.commentTv.setVisibility(View.VISIBLE);
		} else {
			holder.commentTv.setText("");
			holder.commentTv.setVisibility(View.GONE);
		}

		holder.decriptionTv.setText(description);
		holder.timeTv.setText(TimeUtils.secondToHMS(videoTime));

	}

	private void startVideoPlayActivity(String videoUrl, String videoName, String videoId) {
		// Casts the adapter's context to Activity, so the adapter must be created with an
		// Activity.
		WbDownloadPlayUtil.playMp4((Activity) mContext, videoUrl, videoId, false, 0, 0);
	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup parent) {
		View convertView = mInflater.inflate(R.layout.video_item, null);
		convertView.setBackgroundResource(bgResId);
		ViewHolder holder = new ViewHolder();
		holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout_inner_recommend_teacher);
		holder.photoIv = (ImageView) convertView.findViewById(R.id.iv_video_photo);
		holder.isNewTv = (TextView) convertView.findViewById(R.id.ic_new_video);
		holder.nameTv = (TextView) convertView.findViewById(R.id.tv_video_name);
		holder.timeTv = (TextView) convertView.findViewById(R.id.tv_video_time);
		holder.decriptionTv = (TextView) convertView.findViewById(R.id.tv_video_description);
		holder.commentTv = (TextView) convertView.findViewById(R.id.tv_video_comment_num);
		holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.video_comment_ll);
		convertView.setTag(holder);
		return convertView;
	}

	public class ViewHolder {
		public RelativeLayout layout;
		public ImageView photoIv;
		public TextView isNewTv;
		public TextView nameTv;
		public TextView timeTv;
		public TextView decriptionTv;
		public TextView commentTv;
		public LinearLayout commentLayout;
	}

	/**
	 * Stores the resource and redraws, but bindView does not set the background, so only rows
	 * inflated later use it.
	 */
	public void setBackgroundResource(int resId){
		bgResId = resId;
		notifyDataSetChanged();
	}
}
