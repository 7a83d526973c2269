/*
 * Turns rows of a post cursor into list items whose layout depends on the isMine mode, and turns
 * taps on those items into detail screens, deletions, like toggles and image viewing. In mode 0,
 * or mode 1 inside friend detail, a short tap on a single photo adds a like to the local database,
 * counts it in praiseMap and floats a pooled heart over parentView. A java.util.Timer empties
 * praiseMap every LOOPTIME ms into a batch that the handler hands to sendPraise, and holding the
 * photo 500 ms or more offers to save it under DCIM/Camera. Server replies return through
 * onSuccess and onFailed. isMine must be set before rows are created, because newView picks the
 * layout from it, and cancleTimer stops the batching.
 */
package com.norletia.picqas.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.CircleDetailActivity;
import com.norletia.picqas.CircleFragment;
import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.MyPostActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.RankListActivity;
import com.norletia.picqas.activity.FriendDetailNewActivity;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.CircleApi;
import com.norletia.picqas.api.RankListAPI;
import com.norletia.picqas.data.CircleData;
import com.norletia.picqas.model.CircleModel;
import com.norletia.picqas.model.DeletePostModel;
import com.norletia.picqas.model.PraiseMode;
import com.norletia.picqas.model.PraiseRequest;
import com.norletia.picqas.model.SupportAction;
import com.norletia.picqas.model.SupportDetail;
import com.norletia.picqas.model.SupportDetailV2;
import com.norletia.picqas.model.TopicListModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.DateFormat;
import com.norletia.picqas.util.PersonalBusinessCard;
import com.norletia.picqas.util.StringUtils;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.SupportDialog;
import com.norletia.picqas.widget.YesNoDialog;
import com.norletia.util.AppUtils;
import com.norletia.util.Pools;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.tencent.utils.i;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/***
 * 圈子的适配器/我发表的
 */
public class CircleListAdapter extends SimpleCursorAdapter implements AdapterView.OnItemClickListener,
		BaseApi.APIListener, SupportDialog.DialogListener {

	private LayoutInflater mInflater; // 转换成view
	private Context ctx;
	private PersonalBusinessCard personalBusinessCard;
	private boolean fromShow = false;
	/**
	 * Owner of the list; told to refresh its empty view after a post is deleted.
	 */
	private CircleFragment fragment;

	/** 0 代表圈子 1代表我发表的 2.代表我回复的 */
	private int isMine = 0;

	/**
	 * Written only in onSuccess; nothing in this adapter reads it back.
	 */
	private SupportDetailV2 supportDetail;

	private SupportDialog supportDialog;

	/**
	 * Replaced by a new instance on each support request, so only the latest call's object is kept
	 * here.
	 */
	private RankListAPI rankListAPI;

	/**
	 * Set to the row's user id when that row's avatar is tapped, just before the detail screen or
	 * business card opens.
	 */
	private String supportUserId;
	

	/**
	 * Receives the share bundle; it must be set through setmListner before any share tap, since
	 * doShare calls it without a null check.
	 */
	private CircleFragment.CircleListener mListener;
	
	
	/**点赞爱心的资源*/
	private int[] photo = {R.drawable.love_01,R.drawable.love_02,R.drawable.love_03,R.drawable.love_04,
			R.drawable.love_05,R.drawable.love_06,R.drawable.love_07,R.drawable.love_08,
			R.drawable.love_09,R.drawable.love_10};
	
	/**点赞爱心图片路径的旋转角度*/
	private float[] rotateSum = {-50,-40,-30,-20,-10,10,20,30,40,50};
	
	/**对象池*/
	private Pools.ObjectPool<ImageView> myPool;
	
	/**
	 * Container the floating hearts are added to; each heart is placed with margins taken from the
	 * touch point's raw coordinates.
	 */
	private RelativeLayout parentView;
	/**
	 * Heart most recently taken by startAnimation; each call overwrites it, so the end listener
	 * keeps its own reference to the view it must remove.
	 */
	private ImageView view;
	
	/**
	 * Message code the timer uses to hand a praise batch to the handler.
	 */
	private final int SENDPRAISE = 2;
	/**
	 * Message code that clears isTouch 600 ms after the last photo press or release.
	 */
	private final int CHANGETOUCHSTATE = 1;
	/**
	 * Both the first delay and the period of the praise timer, in milliseconds.
	 */
	private final int LOOPTIME = 4000;
	/**
	 * True from a photo touch until the delayed CHANGETOUCHSTATE message runs; onItemClick ignores
	 * row clicks meanwhile, so a photo tap does not also open the post.
	 */
	private boolean isTouch = false;
	
	private int praiseCount;
	/**
	 * Press and release times of the photo, in ms; their difference separates a tap from a hold.
	 */
	private long down_time = 0;
	private long up_time = 0;
	
	/**计时器*/
	private Timer timer;
	
	/**保存帖子对应的点赞数*/
	private HashMap<String, Integer> praiseMap;
	
	/***屏幕参数*/
    private DisplayMetrics metric;
    /**
     * Pixels per dp for the current display.
     */
    private float density;
    /**
     * Heart size in pixels, 60 dp; at density 2.0 this is 120 px.
     */
    private int imgWidth;
	
	
	/**
	 * This Handler has no Looper argument, so it binds to the thread that builds the adapter.
	 * Timer messages are delivered there, and sendPraise runs on that thread. The per-post counts
	 * are emptied when the timer takes them into a new batch, so the next tick sends only taps made
	 * since.
	 */
	private Handler handler = new Handler() {
	    @Override
	    public void handleMessage(android.os.Message msg) {
	    	switch (msg.what) {
			case SENDPRAISE:
				//向服务器发送数据
				ArrayList<PraiseRequest> request = (ArrayList<PraiseRequest>) msg.obj;
				sendPraise(mContext, request);
				break;
			case CHANGETOUCHSTATE:
				// Reached 600 ms after the last photo DOWN or UP, since each of those removes any
				// pending copy first; from then on row clicks open the post again.
				isTouch = false;
				break;
			default:
				break;
			}
	    }
	};
	
	/**
	 * Selects the like-enabled layout and touch handling for mode 1, and is passed to every
	 * CircleApi created for likes and deletes.
	 */
	private boolean isInFriendDetail = false;
	

	/**
	 * The context is cast to Activity to read display metrics, so it must be an Activity; the
	 * timer starts here and runs until cancleTimer.
	 */
	public CircleListAdapter(Context context, CircleFragment fragment, int layout, Cursor c, String[] from,
			int[] to, boolean fromShow, RelativeLayout parentView, boolean isInFrienDetail) {
		super(context, layout, c, from, to);
		this.fragment = fragment;
		ctx = context;
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.fromShow = fromShow;
		
		// Up to 20 finished heart views are kept for reuse by startAnimation.
		this.myPool = new Pools.ObjectPool<ImageView>(20);
		this.parentView = parentView;
		this.praiseMap = new HashMap<String, Integer>();
		
		metric = new DisplayMetrics();
	    ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(metric);
	    density  = metric.density;
	    imgWidth = (int) (60 * density);
	    
	    this.isInFriendDetail = isInFrienDetail;
	    
	    initTimer();
	}

	
	/**
	 * The listener given here receives the share bundle from doShare.
	 */
	public void setmListner(CircleFragment.CircleListener listener) {
		this.mListener = listener;
	}


	/**
	 * 0 circle, 1 my posts, 2 my replies, 3 the mysurpport layout; it decides the layout in
	 * newView and many branches in bindView.
	 */
	public void setIsMine(int mine) {
		isMine = mine;
	}

	
	/**初始化计时器*/
	private void initTimer() {
		timer = new Timer();
		// TimerTask runs on the timer's own thread, so praiseMap is locked here and in onTouch,
		// the two places that touch it.
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				synchronized (praiseMap) {
					// Ticks with no new likes send nothing.
					if (!praiseMap.isEmpty()) {
						ArrayList<PraiseRequest> batch = new ArrayList<PraiseRequest>();
						for (Map.Entry<String, Integer> entry : praiseMap.entrySet()) {
							PraiseRequest temp = new PraiseRequest();
							temp.topic_id = entry.getKey();
							temp.count = entry.getValue();
							batch.add(temp);
						}
						// Cleared inside the same lock as the copy, so a tap that lands after the
						// copy goes into the next batch.
						praiseMap.clear();
						Message msg = new Message();
						msg.what = SENDPRAISE;
						msg.obj = batch;
						// The network call is not made on the timer thread; the batch is handed to
						// the handler, which calls sendPraise.
						handler.sendMessage(msg);
					}
				}
			}
		}, LOOPTIME, LOOPTIME);
	}


	/**
	 * Rebinds every time, reusing convertView when given; the view's holder must match the current
	 * isMine layout, since bindView reads it from the tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View v;
		if (!mDataValid) {
			throw new IllegalStateException("this should only be called when the cursor is valid");
		}
		if (!mCursor.moveToPosition(position)) {
			throw new IllegalStateException("couldn't move cursor to position " + position);
		}

		if (convertView == null) {
			v = newView(mContext, mCursor, parent);
		} else {
			v = convertView;
		}
		bindView(v, mContext, mCursor);
		return v;
	}


	public void setCircleShow(boolean bool) {
		fromShow = bool;
	}

	public boolean getCircleShow() {
		return fromShow;
	}

	/**
	 * The request's reply comes back to this adapter's onSuccess or onFailed.
	 */
	public void getSupportDetail(String userId) {
		rankListAPI = new RankListAPI(mContext, 0);
		rankListAPI.setAPIListener(this);
		rankListAPI.getSupportDetail(userId);
	}

	/**
	 * Reads each column by name from the row the cursor is already moved to, then sets every
	 * holder view, because a recycled view still shows the previous row's state.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		final ViewHolder holder;
		holder = (ViewHolder) view.getTag();

		int column;

		column = cursor.getColumnIndex("userName");
		final String userName = cursor.getString(column);

		column = cursor.getColumnIndex("userAvatar");
		final String userAvatar = cursor.getString(column);

		String content;
		column = cursor.getColumnIndex("userId");
		final String userId = cursor.getString(column);

		column = cursor.getColumnIndex("postContent");
		content = cursor.getString(column);

		column = cursor.getColumnIndex("postPic");
		String pic = cursor.getString(column);

		column = cursor.getColumnIndex("imageUrls");
		final String imageUrlsStr = cursor.getString(column);

		column = cursor.getColumnIndex("postCreateTime");
		long time = cursor.getLong(column);

		column = cursor.getColumnIndex("postUpCount");
		long postUpCount = cursor.getLong(column);

		column = cursor.getColumnIndex("postCommentCount");
		long postCommentCount = cursor.getLong(column);

		column = cursor.getColumnIndex("postPraiseCount");
		long postPraiseCount = cursor.getLong(column);

		column = cursor.getColumnIndex("isSupport");
		final int isSupport = cursor.getInt(column);

		column = cursor.getColumnIndex("postId");
		final String postId = cursor.getString(column);

		column = cursor.getColumnIndex("userGender");
		int gender = cursor.getInt(column);

		column = cursor.getColumnIndex("topType");
		int circleStyle = cursor.getInt(column);

		column = cursor.getColumnIndex("myReplyContent");
		String myreplyContent = cursor.getString(column);

		column = cursor.getColumnIndex("is_friend");
		final String is_friend = cursor.getString(column);

		column = cursor.getColumnIndex("userGrade");
		final String user_grade = cursor.getString(column);

		column = cursor.getColumnIndex("userSchool");
		final String user_edu_school = cursor.getString(column);

		// Stored on nameTv and reread when share is tapped, so the share always uses the row that
		// was bound last, even after the view is reused.
		Bundle b_Single = new Bundle();
		b_Single.putString("image_urls", imageUrlsStr);// 多图的list集合
		b_Single.putString("image_url", pic);// 单图
		b_Single.putString("content", content);// 帖子内容
		b_Single.putString("topic_id", postId);// 帖子的ID

		holder.nameTv.setTag(b_Single);

		// 我回复的：回复内容为空时显示[图片]
		if (isMine == 2) {
			// A reply with no text is shown as the image placeholder.
			if (TextUtils.isEmpty(myreplyContent)) {
				holder.myReplyContentTv.setText("[图片]");
			} else {
				holder.myReplyContentTv.setText(myreplyContent);
			}
		}

		holder.shareLl.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle _bundle = (Bundle) holder.nameTv.getTag();
				doShare(_bundle);
			}
		});

		// With empty content the text view is hidden; the placeholder below is shown only in modes
		// 1, 2 and 3.
		if (TextUtils.isEmpty(content)) {
			holder.contentTv.setVisibility(View.GONE);
		} else {
			holder.mContentEmpty.setVisibility(View.GONE);
			holder.contentTv.setVisibility(View.VISIBLE);
			holder.contentTv.setText(content);
		}

		if (isMine == 1 || isMine == 2 || isMine == 3) {
			if (TextUtils.isEmpty(content)) {
				holder.mContentEmpty.setVisibility(View.VISIBLE);
			}
		}

		// 显示好友标识
		if (!StringUtils.isEmpty(is_friend)) {
			// Only the mode 0 layout looks up isFriend, so it is null in the other layouts.
			if (holder.isFriend != null) {
				// Values other than "true" and "false" leave the icon as it was.
				if ("true".equals(is_friend)) {
					holder.isFriend.setVisibility(View.VISIBLE);
				} else if ("false".equals(is_friend)) {
					holder.isFriend.setVisibility(View.GONE);
				}
			}
		}

		if (!i.e(userName)) {
			// Names longer than 8 characters are cut: "abcdefghij" shows as "abcdefgh...".
			if (userName.length() > 8) {
				holder.nameTv.setText(userName.substring(0, 8) + "...");
			} else {
				holder.nameTv.setText(userName);
			}
		} else {
			holder.nameTv.setText(userName);
		}
		// Without an avatar URL the gender picks the image: 2 girl, 1 boy, any other value gray.
		if (!TextUtils.isEmpty(userAvatar)) {
			AppUtils.loadImageIfChanged(userAvatar, holder.avatarIv, EDUApplication.options_GGHead);

		} else {
			if (gender == 2) {
				holder.avatarIv.setImageResource(R.drawable.ic_girl);
			} else if (gender == 1) {
				holder.avatarIv.setImageResource(R.drawable.ic_boy);
			} else {
				holder.avatarIv.setImageResource(R.drawable.ic_gray);

			}

		}

		// Friends go to the friend detail screen and non-friends get a business card lookup; any
		// other is_friend value does nothing.
		holder.avatar_layout.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 防止快速点击多次进入好友详情
				if (!Utils.isFastDoubleClick()) {
					supportUserId = userId;
					if ("true".equals(is_friend)) {
						FriendDetailNewActivity.jumpToFriendDetailNewActivity((Activity) ctx, supportUserId, null, 2);
					} else if ("false".equals(is_friend)) {
						MobclickAgent.onEvent(mContext, "Cir_Open_Card");
						personalBusinessCard = new PersonalBusinessCard(mContext, 1);
						personalBusinessCard.getSupportDetailV2(supportUserId);
					}
				}
			}

		});

		// imageUrls 形如 "[url1, url2]"，去掉首尾括号后按 ", " 拆分
		StringBuffer sb = new StringBuffer();
		ArrayList<String> imgUrlList = new ArrayList<String>();
		sb.append(imageUrlsStr);
		// StringBuffer.append(null) adds the four letters "null", so the separate null check keeps
		// a missing column from being parsed. A value of two characters or fewer, such as "[]",
		// gives an empty list.
		if (sb != null && sb.length() > 2 && imageUrlsStr != null && imageUrlsStr.length() > 2) {
			// The last character is removed first so index 0 is still the opening bracket; "[a,
			// b]" becomes "a, b" and splits into "a" and "b".
			sb.deleteCharAt(imageUrlsStr.length() - 1).deleteCharAt(0);
			String[] str = sb.toString().split(", ");

			for (int i = 0; i < str.length; i++) {
				imgUrlList.add(str[i].trim());
			}
		}
		// More than one image fills at most the four thumbnail slots in photoListIvs order, and
		// URLs past the fourth are not shown. Each thumbnail loads its URL with "v2" appended
		// while its tap opens the URL as stored.
		if (imgUrlList.size() > 1) {
			holder.photoIv.setVisibility(View.GONE);
			holder.photoListLayout.setVisibility(View.VISIBLE);
			if (holder.support_ll != null) {
				holder.support_ll.setVisibility(View.GONE);
			}
			int size = imgUrlList.size();
			for (int i = 0; i < 4; i++) {
				final ImageView img_item = holder.photoListIvs.get(i);
				if (i < size) {
					img_item.setVisibility(View.VISIBLE);
					AppUtils.loadImageIfChanged(imgUrlList.get(i) + "v2", img_item, EDUApplication.options2);
					final String urlFinal = imgUrlList.get(i);
					img_item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (Utils.isFastDoubleClickShort()) {
								return;
							}
							if (null != mContext && mContext instanceof Activity) {
								AppUtils.showHeadImage((Activity) mContext, urlFinal);
							}
						}
					});
				} else {
					// Unused slots stay INVISIBLE, not GONE, so the row keeps its layout, and a
					// tap on one opens the post instead.
					img_item.setVisibility(View.INVISIBLE);
					img_item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							doReadCircleDetail(postId, false, false);
						}
					});
				}
			}
		} else if (imgUrlList.size() == 1 || !TextUtils.isEmpty(pic)) {
			holder.photoListLayout.setVisibility(View.GONE);
			holder.photoIv.setVisibility(View.VISIBLE);
			if (holder.support_ll != null) {
				holder.support_ll.setVisibility(View.VISIBLE);
			}
			// The list URL wins over postPic when both exist.
			if (imgUrlList.size() == 1) {
				pic = imgUrlList.get(0);
			} else if (TextUtils.isEmpty(pic)) {
				pic = "";	
			}
			
			if (!TextUtils.isEmpty(pic)) {
				holder.photoIv.setClickable(true);
				// In the like-enabled modes the photo gets the tap-to-like, hold-to-save listener
				// and loads the URL unchanged; other modes open the image viewer and load the "v2"
				// URL.
				if (isMine == 0 || (1 == isMine && isInFriendDetail)) {
					holder.photoIv.setOnTouchListener(new MyTouchListener(holder, postId, context));
				} else {
					final String urlFinal = pic;
					holder.photoIv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (null != mContext && mContext instanceof Activity) {
								Activity ac = (Activity)mContext;
								if (Utils.isFastDoubleClickShort()) {
									return;
								}
								AppUtils.showHeadImage(ac, urlFinal);
							}
						}
					});
					// Appended after urlFinal is captured, so the viewer gets the URL without the
					// suffix.
					pic = pic + "v2";
				}
				AppUtils.loadImageIfChanged(pic, holder.photoIv, EDUApplication.options2);
			} else {
				// Reached when both imageUrls and postPic are empty.
				holder.photoIv.setClickable(false);
				holder.photoIv.setVisibility(View.GONE);
				holder.photoListLayout.setVisibility(View.GONE);
			}
		} else {
			if (holder.support_ll != null) {
				holder.support_ll.setVisibility(View.GONE);
			}
			holder.photoIv.setVisibility(View.GONE);
			holder.photoListLayout.setVisibility(View.GONE);
		}
		// The gender icon is updated in every mode except mode 1 outside friend detail.
		if (isMine != 1 || (1 == isMine && isInFriendDetail)) {
			if (gender == 2) {
				holder.genderIv.setVisibility(View.VISIBLE);
				holder.genderIv.setImageResource(R.drawable.girl);
			} else if (gender == 1) {
				holder.genderIv.setVisibility(View.VISIBLE);
				holder.genderIv.setImageResource(R.drawable.boy);
			} else {
				holder.genderIv.setVisibility(View.GONE);
			}
		}

		holder.timeTv.setText(DateFormat.formatTimeStringForDetail(mContext, time, 1));

		if (postUpCount == 0) {
			holder.upTv.setVisibility(View.VISIBLE);
			holder.upTv.setText("0");
		} else {
			holder.upTv.setVisibility(View.VISIBLE);
			holder.upTv.setText(String.valueOf(postUpCount));
		}
		if (postCommentCount == 0) {
			holder.commentTv.setVisibility(View.VISIBLE);
			holder.commentTv.setText("0");
		} else {
			holder.commentTv.setVisibility(View.VISIBLE);
			holder.commentTv.setText("" + postCommentCount);
		}
		if (isSupport == 0) {
			holder.heartIv.setImageResource(R.drawable.praise_select_style);
		} else {
			holder.heartIv.setImageResource(R.drawable.praise_unselect_style);
		}

		// A like needs a network connection and a logged-in user; otherwise the user gets a toast
		// or the login screen.
		View.OnClickListener loveClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!CheckHttpUtil.checkHttpState(mContext)) {
					AppUtils.showTextToast(mContext, "没有网络了，检查一下吧！");
					return;
				} else {
					if (PrefAppStore.getUserLogin(mContext)) {
						// Passes the row's isSupport as bound, which upPost turns into the new
						// state.
						upPost(postId, isSupport);
					} else {
						AppUtils.startLoginActivity(mContext);
					}
				}
			}
		};

		holder.love.setOnClickListener(loveClickListener);

		holder.deleteIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDeletePost(postId);

			}
		});

		String id = PrefAppStore.getUserId(mContext);

		// The delete icon appears only on the user's own posts in modes 0 and 1, and only while
		// MyPostActivity.isMyPost is true.
		if (id != null && id.equals(userId)) {
			if (isMine == 2 || isMine == 3) {
				holder.deleteIv.setVisibility(View.GONE);
			} else if (MyPostActivity.isMyPost) {
				holder.deleteIv.setVisibility(View.VISIBLE);
			} else {
				holder.deleteIv.setVisibility(View.GONE);
			}
		} else {
			holder.deleteIv.setVisibility(View.GONE);
		}

		holder.circleTopTv.setText(content);

		// Styles 4, 2 and 3 show a labelled banner only in mode 0 and hide the bottom bar. Style 5
		// changes only the star, and any other case restores the bottom bar.
		if (circleStyle == 4 && isMine == 0) {
			holder.circleTopLayout.setVisibility(View.VISIBLE);
			holder.botttomLayout.setVisibility(View.GONE);
			holder.circleTopIv.setText("置顶");
			if (holder.yellow_star_lab != null) {
				holder.yellow_star_lab.setVisibility(View.GONE);
			}
		} else if (circleStyle == 2 && isMine == 0) {
			holder.circleTopLayout.setVisibility(View.VISIBLE);
			holder.botttomLayout.setVisibility(View.GONE);
			holder.circleTopIv.setText("精华");
			if (holder.yellow_star_lab != null) {
				holder.yellow_star_lab.setVisibility(View.GONE);
			}
		} else if (circleStyle == 3 && isMine == 0) {
			holder.circleTopLayout.setVisibility(View.VISIBLE);
			holder.botttomLayout.setVisibility(View.GONE);
			holder.circleTopIv.setText("活动");
			if (holder.yellow_star_lab != null) {
				holder.yellow_star_lab.setVisibility(View.GONE);
			}
		}else if(circleStyle == 5){
			if (holder.yellow_star_lab != null) {
				holder.yellow_star_lab.setVisibility(View.VISIBLE);
			}
		} else {
			holder.circleTopLayout.setVisibility(View.GONE);
			holder.botttomLayout.setVisibility(View.VISIBLE);
			if (holder.yellow_star_lab != null) {
				holder.yellow_star_lab.setVisibility(View.GONE);
			}
		}

		StringBuffer user_edu = new StringBuffer();
		// Missing school or grade is shown as a placeholder: school "X" with no grade gives "X
		// 未知年级".
		if (!StringUtils.isEmpty(user_edu_school)) {
			user_edu.append(user_edu_school + " ");
		} else {
			user_edu.append("未知学校 ");
		}

		if (!StringUtils.isEmpty(user_grade)) {
			user_edu.append(user_grade);
		} else {
			user_edu.append("未知年级");
		}

		holder.userSchool.setText(user_edu.toString());
		user_edu.delete(0, user_edu.length() - 1);

		if (holder.comment_ll != null) {
			// Opens the post with isFromCircleComment set to true, unlike a row click.
			holder.comment_ll.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doReadCircleDetail(postId, false, true);
				}
			});
		}

		if (holder.support_count != null) {
			holder.support_count.setText(Utils.getPraiseNum(postPraiseCount));
		}
	}

	protected void doShare(Bundle bundle) {
		// mListener must be set before this runs.
		mListener.onConfirm(bundle);
	}

	/**
	 * postType is the row's isSupport: 1 makes the new state 0 and any other value makes it 1. If
	 * the database row is missing or already holds the new state, nothing happens, which drops
	 * repeat taps made before the cursor refreshes. Example: row 0, database 1, so return.
	 */
	private void upPost(final String id, int postType) {
		boolean bool = true;
		final int isSupport;
		if (postType == 1) {
			isSupport = 0;
		} else {
			isSupport = 1;
		}

		final CircleModel circleModel = CircleData.getCircleItem(mContext, id);
		if (circleModel == null) {
			return;
		} else if (circleModel.isSupport == 1 && isSupport == 1) {
			return;
		} else if (circleModel.isSupport == 0 && isSupport == 0) {
			return;
		} else {
			if (circleModel.isSupport == 1) {
				MobclickAgent.onEvent(mContext, "Cir_UnFavour");
				TCAgent.onEvent(mContext, "Cir_UnFavour");
			} else {
				MobclickAgent.onEvent(mContext, "Cir_Favour");
				TCAgent.onEvent(mContext, "Cir_Favour");
			}
			CircleData.updateSupport(mContext, id, isSupport);
			// 在数据库中的点赞数
			CircleData.updateCircleItem(mContext, id, "postUpCount", (isSupport != 0) ? false : bool);

			CircleApi api = new CircleApi(mContext, isInFriendDetail);
			api.setAPIListener(this);
			api.upPost(id, postType);
		}
	}

	/**
	 * Deletion is requested only after the user confirms; the reply arrives in onSuccess as a
	 * DeletePostModel.
	 */
	private void alertDeletePost(final String topic_id) {
		YesNoDialog.DialogListener listener = new YesNoDialog.DialogListener() {
			@Override
			public void onConfirm() {
				CircleApi api = new CircleApi(mContext, isInFriendDetail);
				api.setAPIListener(CircleListAdapter.this);
				api.doDeletePost(topic_id);

			}

			@Override
			public void onCancel() {
			}
		};
		YesNoDialog alert = new YesNoDialog(mContext, R.style.class_dialog, YesNoDialog.TYPE_YES_NO, mContext.getResources().getString(
				R.string.cancel), mContext.getResources().getString(R.string.delete), mContext.getResources()
				.getString(R.string.alert_delete), listener);
		alert.show();
	}

	/**
	 * Only the layout used by mode 0, or mode 1 in friend detail, fills the like fields; other
	 * layouts leave them null, which bindView checks. An isMine value outside 0 to 3 leaves v
	 * null, and the lookups below then throw NullPointerException.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		ViewHolder holder;
		View v = null;
		holder = new ViewHolder();
		if (isMine == 0 || (1 == isMine && isInFriendDetail)) {
			v = mInflater.inflate(R.layout.circle_item, null);
			holder.isFriend = (ImageView) v.findViewById(R.id.is_friend);
			holder.support_ll = (LinearLayout) v.findViewById(R.id.support_ll);
			holder.support_img = (ImageView) v.findViewById(R.id.support_img);
			holder.support_count = (TextView) v.findViewById(R.id.support_count);

		} else if (isMine == 1) {
			v = mInflater.inflate(R.layout.circle_item_my, null);
		} else if (isMine == 3) {
			v = mInflater.inflate(R.layout.circle_item_mysurpport, null);
		} else if (isMine == 2) {
			v = mInflater.inflate(R.layout.circle_item_my_reply, null);
			holder.myReplyContentTv = (TextView) v.findViewById(R.id.myreply_tv);
		}

		
		holder.comment_ll = (LinearLayout) v.findViewById(R.id.comment_ll);
		holder.avatar_layout = (FrameLayout) v.findViewById(R.id.avatar_layout);

		holder.emptylist = (LinearLayout) v.findViewById(R.id.empty_list_detail);

		holder.emptylist.setVisibility(View.GONE);

		holder.avatarIv = (ImageView) v.findViewById(R.id.avatar);
		holder.circle_main = (RelativeLayout) v.findViewById(R.id.circle_main);
		holder.nameTv = (TextView) v.findViewById(R.id.name);
		holder.gradeTv = (TextView) v.findViewById(R.id.tvEduGrade);
		holder.contentTv = (TextView) v.findViewById(R.id.content);
		holder.deleteIv = (ImageView) v.findViewById(R.id.iv_delete);
		holder.photoIv = (ImageView) v.findViewById(R.id.photo);
		holder.genderIv = (ImageView) v.findViewById(R.id.gender);
		holder.timeTv = (TextView) v.findViewById(R.id.post_time_content);
		holder.upTv = (TextView) v.findViewById(R.id.up_count);
		holder.commentTv = (TextView) v.findViewById(R.id.comment_content);
		holder.love = (LinearLayout) v.findViewById(R.id.love);
		holder.heartIv = (ImageView) v.findViewById(R.id.up);
		holder.allTv = (TextView) v.findViewById(R.id.all);
		holder.circleTopLayout = (LinearLayout) v.findViewById(R.id.circle_top_ll);
		holder.circleTopIv = (TextView) v.findViewById(R.id.circle_top_view);
		holder.circleTopTv = (TextView) v.findViewById(R.id.circle_top_text);
		holder.botttomLayout = (LinearLayout) v.findViewById(R.id.circle_bottom);
		holder.shareLl = (LinearLayout) v.findViewById(R.id.share_ll);

		holder.mContentEmpty = (TextView) v.findViewById(R.id.content_empty);

		holder.photoListLayout = (LinearLayout) v.findViewById(R.id.ll_circle_pic_list);
		holder.photoFirstIv = (ImageView) v.findViewById(R.id.iv_circle_pic_first);
		holder.photoSecondIv = (ImageView) v.findViewById(R.id.iv_circle_pic_second);
		holder.photoThirdIv = (ImageView) v.findViewById(R.id.iv_circle_pic_third);
		holder.photoFourthIv = (ImageView) v.findViewById(R.id.iv_circle_pic_fourth);

		// List order matches the thumbnail index used in bindView.
		holder.photoListIvs = new ArrayList<ImageView>();
		holder.photoListIvs.add(holder.photoFirstIv);
		holder.photoListIvs.add(holder.photoSecondIv);
		holder.photoListIvs.add(holder.photoThirdIv);
		holder.photoListIvs.add(holder.photoFourthIv);

		holder.userSchool = (TextView) v.findViewById(R.id.tvEduSchool);
		holder.yellow_star_lab = (ImageView) v.findViewById(R.id.iv_yellow_star);
		v.setTag(holder);

		return v;
	}

	@Override
	public void onSuccess(Object object) {
		if (object instanceof DeletePostModel) {
			String topicId = ((DeletePostModel) object).topicId;
			// The deleted post is removed from local data first, so the fragment's empty-view
			// check sees the new count.
			CircleData.deleteCircleItem(mContext, topicId);
			AppUtils.showTextToast(mContext, "删除成功");
			fragment.resetEmptyView();

		} else if (object instanceof TopicListModel) {

			TopicListModel model = (TopicListModel) object;
			// Status 0 opens the first returned topic, if any; status -1 shows the server message.
			if (((TopicListModel) object).status == 0) {
				Intent intent = new Intent(mContext, CircleDetailActivity.class);

				CircleModel circleModel = new CircleModel();

				if (model.result != null && model.result.topics.size() > 0) {

					circleModel.postId = model.result.topics.get(0).topic._id;

					Bundle b1 = new Bundle();
					b1.putParcelable("object", circleModel);

					intent.putExtras(b1);
					mContext.startActivity(intent);
				}

			} else if (((TopicListModel) object).status == -1) {
				AppUtils.showTextToast(mContext, ((TopicListModel) object).msg);
			}

		} else if (object instanceof SupportDetail) {
			supportDetail = (SupportDetailV2) object;
		}

		else if (object instanceof SupportAction) {
			// supportDialog is null-checked because nothing in this adapter assigns it.
			if (supportDialog != null) {
				supportDialog.setHeartState();
			}
		}
	}

	@Override
	public void onFailed(Object object) {
		if (object instanceof TopicListModel) {
			AppUtils.showTextToast(mContext, ((TopicListModel) object).msg);
		
		}
	}

	/**
	 * fromNotification is always true here, whichever path opens the post.
	 */
	private void doReadCircleDetail(String topicId, boolean openKeyBoard,  boolean isFromCircleComment ) {
		Bundle b = new Bundle();
		Intent intent = new Intent(mContext, CircleDetailActivity.class);
		b.putString("topic_id", topicId);
		b.putBoolean("keyboard", openKeyBoard);
		b.putBoolean("fromNotification", true);
		b.putBoolean("isFromCircleComment", isFromCircleComment);
		intent.putExtras(b);

		mContext.startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		if(!isTouch){	
			Cursor c = (Cursor) adapter.getAdapter().getItem(position);
			String topic_id = c.getString(c.getColumnIndex("postId"));
			doReadCircleDetail(topic_id, false, false);
		}
	}

	/**
	 * Reply handled in onSuccess as a SupportAction.
	 */
	public void doSupportAction(String userId) {
		rankListAPI = new RankListAPI(mContext, 0);
		rankListAPI.setAPIListener(this);
		rankListAPI.doSupportAction(userId);
	}

	@Override
	public void onSupport(String userId) {
		doSupportAction(userId);
	}

	/**
	 * The hosting activity is finished before the ranking screen opens, so mContext must be an
	 * Activity.
	 */
	@Override
	public void onCheckRankList() {
		Activity activity = (Activity) mContext;
		activity.finish();
		Intent intent = new Intent(activity, RankListActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onAddFriend(String userId) {

	}
	
	/** 图片触摸：短按点赞并播放动画，长按询问是否保存图片 */
	private class MyTouchListener implements View.OnTouchListener {
		
		/**
		 * Holder, post id and context of the row this listener was made for.
		 */
		private ViewHolder holder;
		private String topicId;
		private Context context;
		
		private MyTouchListener(ViewHolder holder, String topicId, Context context) {
			this.holder = holder;
			this.topicId = topicId;
			this.context = context;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int act = event.getAction();
			if(v.getId() == R.id.photo && act == MotionEvent.ACTION_DOWN){
				isTouch = true;
				down_time = System.currentTimeMillis();
				// Any pending reset is dropped so isTouch stays true for the full 600 ms after
				// this press.
				if (handler.hasMessages(CHANGETOUCHSTATE)) {
					handler.removeMessages(CHANGETOUCHSTATE);
				}
				Message msg = new Message();
				msg.what = CHANGETOUCHSTATE;
				handler.sendMessageDelayed(msg, 600);
			}
			
			if(v.getId() == R.id.photo && act == MotionEvent.ACTION_UP){
				// The reset is rescheduled again on release, so the row click stays blocked 600 ms
				// after the finger lifts.
				isTouch = true;
				if (handler.hasMessages(CHANGETOUCHSTATE)) {
					handler.removeMessages(CHANGETOUCHSTATE);
				}
				Message msg = new Message();
				msg.what = CHANGETOUCHSTATE;
				handler.sendMessageDelayed(msg, 600);
				up_time = System.currentTimeMillis();
				
				long time = up_time - down_time;
				// Press to release under 500 ms is a like; down at 1000 and up at 1300 gives 300,
				// a like.
				if(time < 500){
					//短按：点赞
					long praiseCount = CircleData.getCircleItemCount(context, topicId,"postPraiseCount");
					holder.support_count.setText(Utils.getPraiseNum(praiseCount + 1));
					
					CircleData.updateSupportCount(context, topicId);
					
					//累计该帖子待发送的点赞数
					synchronized (praiseMap) {
						if (praiseMap.containsKey(topicId)) {
							praiseMap.put(topicId, praiseMap.get(topicId) + 1);
						}else {
							praiseMap.put(topicId, 1);
						}
					}
					
					startAnimation(event.getRawX(), event.getRawY());
				}else {
					YesNoDialog dialog = new YesNoDialog(mContext, YesNoDialog.TYPE_YES_NO, "确定要保存该图片吗？", "取消", "确认", new YesNoDialog.DialogListener() {
						
						@Override
						public void onConfirm() {
							// Assumes the loaded drawable is a BitmapDrawable.
							Bitmap bitmap = ((BitmapDrawable)holder.photoIv.getDrawable()).getBitmap();
							if (bitmap != null) {
								saveImage(bitmap);
							}
						}
						
						@Override
						public void onCancel() {
							
						}
					});
					dialog.show();
					// Cleared so a later release without a new press is not measured against old
					// times.
					down_time = 0;
					up_time = 0;
				}
			}
			return true;
		}
	}

	/**
	 * The file name uses a timestamp to the second, so two saves in the same second share a name
	 * and the earlier file is deleted first.
	 */
	private void saveImage(Bitmap bitmap) {
		Date date = new Date();
		SimpleDateFormat sdfFormat=new SimpleDateFormat("yyyyMMddHHmmss");
		
		File cameraFile = new File(Environment.getExternalStorageDirectory() + File.separator + "DCIM"+File.separator+"Camera");
		if (!cameraFile.exists()) {
			// mkdir creates only the last folder, so DCIM must already exist.
			cameraFile.mkdir();
		}
		
		File file = new File(Environment.getExternalStorageDirectory() + File.separator + "DCIM"+File.separator+"Camera"+File.separator
				+"xuexibao"+sdfFormat.format(date).toString()+".jpg");
			
		if (file.exists()) {
			file.delete();
		}
		
		try {
			
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
			} finally {
				out.close();
			}
			
			Uri uri = Uri.fromFile(file);
			// The scanner broadcast makes the gallery index the new file.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
			mContext.sendBroadcast(intent);
			
			AppUtils.showTextToast(mContext, "已保存到相册");
		} catch (FileNotFoundException e) {
			AppUtils.showTextToast(mContext, "保存失败");
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/** 点赞动画效果*/
    private void startAnimation(float x, float y) {
    	
    	// A pooled heart is reused when one is free; otherwise a new one is made with its own
    	// layout params.
    	view = myPool.get();
    	Random random = new Random();
    	
    	if (view == null) {
    		view = new ImageView(ctx);
    		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgWidth,imgWidth);
    		
    		// Margins center the heart on the touch: x 500 with imgWidth 120 gives leftMargin 440.
    		params.leftMargin = (int)x - imgWidth/2;
    		params.topMargin = (int)y - imgWidth/2;
    		
    		view.setLayoutParams(params);
    		view.setImageResource(photo[random.nextInt(10)]);
    		
    	}else {
    		// A reused heart keeps its params object, so only the margins and image change.
    		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
    		
    		params.leftMargin = (int)x - imgWidth/2;
    		params.topMargin = (int)y - imgWidth/2;
    		
    		view.setImageResource(photo[random.nextInt(10)]);
    	}
    	
    	parentView.addView(view);
    	ObjectAnimator imgA = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0f , 0.8f});
    	imgA.setDuration(500);
    	
    	ObjectAnimator imgX1 = ObjectAnimator.ofFloat(view, "scaleX", new float[]{0.0f, 1.2f, 1.0f});
    	imgX1.setDuration(500);
    	
    	ObjectAnimator imgY1 = ObjectAnimator.ofFloat(view, "scaleY", new float[]{0.0f,1.2f,1.0f});
    	imgY1.setDuration(500);
    	
    	ObjectAnimator imgA1 = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.8f,0.3f});
    	imgA1.setDuration(1500);
    	
    	ObjectAnimator imgX2 = ObjectAnimator.ofFloat(view, "scaleX", new float[]{1.0f,0.0f});
    	imgX2.setDuration(300);
    	
    	ObjectAnimator imgY2 = ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.0f,0.0f});
    	imgY2.setDuration(300);
    	
    	ObjectAnimator imgA2 = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.3f,0.0f});
    	imgA2.setDuration(300);
    	
    	ObjectAnimator rotationY = ObjectAnimator.ofFloat(view, "rotation", new float[]{0, rotateSum[random.nextInt(10)]});
    	rotationY.setDuration(500);
    	
    	//根据触摸位置生成随机的上移距离
	   	float dis = random.nextInt((int)(y/2)) + ((2*y)/3);
    	
    	ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", new float[]{0.0f, -dis});
    	translationY.setInterpolator(new AccelerateInterpolator());
    	translationY.setDuration(2000);
    	
    	
    	// Fade-in, pop scale and the 2000 ms rise start together. Tilt and fade to 0.3 start at
    	// 500 ms, and the 300 ms shrink starts when the rise ends, 2300 ms in total.
    	AnimatorSet imgS = new AnimatorSet();
    	
    	imgS.play(imgA).with(imgX1).with(imgY1).with(translationY);
    	imgS.play(rotationY).with(imgA1).after(imgA);
    	imgS.play(imgX2).with(imgY2).after(translationY);
    	
    	// The listener removes this heart and returns it to the pool.
    	imgS.addListener(new MyListen(view, parentView));
    	imgS.start();
	}
    
    /** 动画结束后移除爱心并放回对象池 */
    private class MyListen implements Animator.AnimatorListener {

    	
    	private ImageView imageView;
    	private RelativeLayout rela;
    	
    	/**
    	 * Keeps the heart and its container because the adapter's view field is replaced by the
    	 * next tap.
    	 */
    	public MyListen(ImageView imgView,RelativeLayout rela) {
    		this.imageView = imgView;
    		this.rela = rela;
		}
    	
		@Override
		public void onAnimationStart(Animator animation) {
			
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// Removed from the parent before release, so a reused heart can be added again without
			// already having a parent.
			rela.removeView(imageView);
			myPool.release(imageView);
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			
		}
    	
    }

    /**
     * Called on the handler's thread with one timer batch; the reply comes back to this adapter.
     */
    private void sendPraise(Context context,ArrayList<PraiseRequest> request){
    	CircleApi api = new CircleApi(context);
    	api.setAPIListener(this);
    	api.sendPraise(false, request);
    }
    
    
    /**
     * Stops future batches; taps still in praiseMap are not sent afterwards. Calling it again does
     * nothing, and nothing here starts a new timer.
     */
    public void cancleTimer(){
    	if(timer != null){
    		timer.cancel();
    		timer = null;
    	}
    }
    
	/**
	 * Views for one row, kept in its tag; fields its layout lacks stay null.
	 */
	public class ViewHolder {

		public ImageView yellow_star_lab;
		public LinearLayout comment_ll;

		public LinearLayout emptylist;

		public ImageView avatarIv;
		public ImageView support_img;
		public TextView support_count;
		public LinearLayout support_ll;
		public RelativeLayout circle_main;

		public TextView nameTv;

		private FrameLayout avatar_layout;
		private ImageView isFriend;

		public TextView gradeTv;

		public TextView contentTv;

		public ImageView deleteIv;

		public ImageView photoIv;

		public ImageView genderIv;

		public TextView timeTv;

		public TextView upTv;

		public TextView commentTv;

		public LinearLayout love;

		public ImageView heartIv;

		public TextView allTv;

		public LinearLayout circleTopLayout;
		public TextView circleTopIv;
		public TextView circleTopTv;
		public LinearLayout botttomLayout;

		public TextView delTv;

		public LinearLayout shareLl;
		public TextView userSchool;
		public TextView mContentEmpty;
		

		public LinearLayout photoListLayout;
		public ImageView photoFirstIv,photoSecondIv,photoThirdIv,photoFourthIv;
		public ArrayList<ImageView> photoListIvs;
		
		public TextView myReplyContentTv;

	}
	
}
