/*
 * Builds and drives the placeholder shown when a pull-to-refresh list has no rows. The constructor
 * inflates one layout, looks up its child views and, if a list was given, registers the layout as
 * that list's empty view. Each setEmptyView call first picks prompt texts for the fixed section on
 * the calling thread and stores them in fields. It then posts a runnable to the UI thread that
 * reads those fields and applies one state: clear (0), network error (1), no record (2) or loading
 * (4). The three friend sections show a separate panel in state 2 instead of the normal
 * image-and-text block.
 */
package com.norletia.picqas.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.EnterCircleActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.RecommendTeacherActivity;
import com.norletia.picqas.prefs.PrefAppStore;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/**
 * The context is cast to Activity in both setEmptyView methods, so it must be an Activity for
 * those calls to work.
 */
public class EmptyUtil<T extends PullToRefreshAdapterViewBase<? extends ListView>> extends
		BaseEmptyUtil {
	/**
	 * Sections are compared against mSection with ==, and the numbering has gaps. A section with
	 * no branch in setEmptyView, such as SECTION_NOLIST, leaves the prompt texts as they were,
	 * which is empty at first.
	 */
	public static int SECTION_NOLIST = 0;
	// 学习圈
	public static int SECTION_CIRCLE = 1;
	// 钱包
	public static int SECTION_WALLET = 2;
	// 抢答列表
	public static int SECTION_QIANGDA = 3;
	// 消息中心
	public static int SECTION_MESSAGE = 4;
	// 成为会员
	public static int SECTION_VIP = 5;

	// 知识点详情评论
	public static int SECTION_KNOWLEDGE_COMMENT = 6;
	// 搜索老师
	public static int SECTION_TEACHER_SEARCH_RESULT = 7;
	// 已关注老师
	public static int SECTION_TEACHER_FOLLOWED = 8;
	// 未关注老师
	public static int SECTION_TEACHER_UNFOLLOWED = 9;
	// 视频推荐
	public static int SECTION_VIDEO_RECOMMEND = 10;
	// 视频章节
	public static int SECTION_VIDEO_CHAPTER = 11;
	// 历史记录
	public static int SECTION_HISTORY = 12;
	// 购买习题集
	public static int SECTION_SUBJECT_BOOK = 13;
	// 习题集的题列表
	public static int SECTION_QUESTION_LIST = 14;

	// 老师消息列表
	public static int SECTION_TEACHER_MESSAGE_LIST = 15;
	// 老师消息列表详情
	public static int SECTION_TEACHER_MESSAGE_DETAIL_LIST = 16;
	// 他人关注老师
	public static int SECTION_OTHER_TEACHER_FOLLOWED = 17;
	// 未回复
	public static int SECTION_NO_REPLY = 21;
	// 我的学习-问题咨询-列表
	public static int SECTION_STUDY_LIST = 22;
	// 我的学习-问题咨询-详情
	public static int SECTION_STUDY_DETAIL = 23;
	// 知识点
	public static int SECTION_KNOWLEDGE = 25;
	// 好友-谁加了我
	public static int SECTION_FRIEND_WHO_ADD = 26;
	// 好友-谁赞了我
	public static int SECTION_FRIEND_WHO_SUPPORT = 27;
	// 好友-附近的朋友
	public static int SECTION_FRIEND_NEARBY_FRIEND = 28;
	// 部分会员课程
	public static int SECTION_MEMBER_FREE = 29;
	// 我的收藏
	public static int SECTION_COLLECTIONS = 30;
	// 相关专题
	public static int SECTION_REALTE_SPECIAL = 31;
	/**
	 * These codes match the literal switch cases 0, 1, 2 and 4. Any other value reaches default,
	 * so only the reset steps that come before the switch take effect.
	 */
	public static int EMPTY_CLEAR = 0;
	public static int EMPTY_NET = 1;
	public static int EMPTY_NORECORD = 2;
	public static int EMPTY_LOADING = 4;
	/**
	 * dog and noFriend are filled only for the three friend sections and are shown only in the
	 * friend panel during state 2.
	 */
	private String dog;
	private String noFriend;
	private RelativeLayout layout_empty_normal;
	ImageView mEmptyImage;
	TextView mEmptyTvTop;
	TextView mEmptyTvBlow;
	/**
	 * Starting both texts as empty strings means a section without a branch shows blank text
	 * rather than null.
	 */
	String mRecordTop = "";
	String mRecordBlow = "";
	/**
	 * Assigned only by the loading case of the two-argument setEmptyView.
	 */
	AnimationDrawable animationDrawable = null;
	View layout;
	/**
	 * Fixed at construction; it selects every text, image and panel choice below.
	 */
	int mSection;
	private Button mEmptyBtn;
	T mListView;
	Context ctx;

	private RelativeLayout mEmptyTeacherMessage;
	private RelativeLayout friend_empty_message;
	private TextView dogAnimation; // friend empty message
	private TextView noFriendHint; // friend empty message below

	/**
	 * Inflation happens right away, so ctx must be able to supply a LayoutInflater when the object
	 * is created.
	 */
	public EmptyUtil(T mListView, Context ctx, int Section) {
		this.mListView = mListView;
		this.ctx = ctx;
		this.mSection = Section;
		initEmptyView();
	}

	private void initEmptyView() {
		// The layout is inflated with no parent; it is attached either by the list's setEmptyView
		// or by a caller that uses getEmptyView.
		layout = ((LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.empty_circle, null);
		layout_empty_normal = (RelativeLayout) layout
				.findViewById(R.id.layout_empty_normal);
		mEmptyImage = (ImageView) layout.findViewById(R.id.emptyiv);
		mEmptyTvTop = (TextView) layout.findViewById(R.id.emptytv_top);
		mEmptyTvBlow = (TextView) layout.findViewById(R.id.emptytv_blow);
		mEmptyTeacherMessage = (RelativeLayout) layout
				.findViewById(R.id.empty_teacher_message);
		friend_empty_message = (RelativeLayout) layout
				.findViewById(R.id.friend_empty_message);
		dogAnimation = (TextView) layout.findViewById(R.id.dog);
		noFriendHint = (TextView) layout.findViewById(R.id.no_friend_hint);
		mEmptyBtn = (Button) layout.findViewById(R.id.btn_empty);
		// With a null list nothing is attached, and the caller must place getEmptyView() itself.
		if (mListView != null) {
			mListView.setEmptyView(layout);
		}
	}

	/**
	 * Returns the single view inflated in the constructor; later calls update that same instance.
	 */
	public View getEmptyView() {
		return layout;
	}

	@Override
	public void setEmptyView(final int stater) {

		// The texts are stored in fields because the runnable below reads them later on the UI
		// thread.
		if (mSection == SECTION_CIRCLE) {
			mRecordTop = "没有发帖记录";
			mRecordBlow = "去逛逛发帖吧";
		} else if (mSection == SECTION_WALLET) {
			mRecordTop = "没有消费记录";
			mRecordBlow = " 购买音频，享受名师辅导吧";
		} else if (mSection == SECTION_MESSAGE) {
			mRecordBlow = "去别处转转，有消息通知你吧";
			mRecordTop = "没有新消息";
		} else if (mSection == SECTION_QIANGDA) {
			mRecordBlow = "换个筛选条件吧";
			mRecordTop = "没有符合条件的题目";
		} else if (mSection == SECTION_VIP) {
			mRecordTop = "没有消费记录";
			mRecordBlow = "预存学费，享受家教辅导吧";
		} else if (mSection == SECTION_KNOWLEDGE_COMMENT) {
			mRecordTop = "还没有人评论喔~";
			mRecordBlow = "发表你的评论，帮助老师讲的更好！";
		} else if (mSection == SECTION_TEACHER_SEARCH_RESULT) {
			mRecordTop = "没有对应的老师哦~";
			mRecordBlow = "看看名字是否完整，是否写对啦？";
		} else if (mSection == SECTION_TEACHER_FOLLOWED) {
			mRecordTop = "暂时未关注名师";
			mRecordBlow = "快去关注名师，享受名师辅导吧";
		} else if (mSection == SECTION_TEACHER_UNFOLLOWED) {
			mRecordTop = "没有符合条件的老师";
			mRecordBlow = "换个筛选条件吧";
		} else if (mSection == SECTION_VIDEO_RECOMMEND) {
			mRecordTop = "没有推荐的视频";
			mRecordBlow = "设置下个人信息、拍拍题试试";
		} else if (mSection == SECTION_VIDEO_CHAPTER) {
			mRecordTop = "没有符合条件的视频";
			mRecordBlow = "换个筛选条件吧";
		} else if (mSection == SECTION_HISTORY) {
			mRecordTop = "没有符合条件的视频";
			mRecordBlow = "换个筛选条件吧";
		} else if (mSection == SECTION_STUDY_DETAIL) {
			mRecordTop = "没有向老师提问哦 ~";
			mRecordBlow = "难题随时问，名师帮你排忧解惑";
		} else if (mSection == SECTION_STUDY_LIST) {
			mRecordTop = "没有互动记录哦";
			mRecordBlow = "购买名师讲解后，即可与名师互动学习";
		} else if (mSection == SECTION_SUBJECT_BOOK) {
			mRecordTop = "没有购买习题集哦";
			mRecordBlow = "快去购买名师精心编辑的习题集吧";
		} else if (mSection == SECTION_MEMBER_FREE) {
			// Only the top text is set here; in state 2 the bottom line is made INVISIBLE for this
			// section.
			mRecordTop = "没有播放过习题集哦";
		} else if (mSection == SECTION_QUESTION_LIST) {
			mRecordTop = "没有习题集题目哦";
			mRecordBlow = "";
		} else if (SECTION_KNOWLEDGE == mSection) {
			// The top text for this section carries an HTML font tag around the subject read from
			// PrefAppStore. It is rendered with Html.fromHtml in state 2, while every other
			// section's text is set as plain text.
			mRecordTop = "很遗憾，暂时没有 <font color=\"#3689d5\">"
					+ PrefAppStore.getExercisesubject(ctx) + "</font> 习题集";
			mRecordBlow = "";
		} else if (SECTION_OTHER_TEACHER_FOLLOWED == mSection) {
			mRecordTop = "当前用户尚未关注任何老师";
			mRecordBlow = "换个用户看看吧";
		} else if (SECTION_FRIEND_WHO_ADD == mSection) {
			// Friend sections fill dog and noFriend rather than the normal top and bottom texts.
			dog = "没有新的好友请求";
			noFriend = "去”逛逛“里发帖，增加个人曝光度";
		} else if (SECTION_FRIEND_WHO_SUPPORT == mSection) {
			dog = "今天暂时没有人赞你";
			noFriend = "去”逛逛“里发帖，增加个人曝光度";
		} else if (SECTION_FRIEND_NEARBY_FRIEND == mSection) {
			dog = "附近暂时没有未加好友的小伙伴";
			noFriend = "推荐更多同学来用小蓝错题本吧";
		} else if (SECTION_COLLECTIONS == mSection) {
			mRecordTop = "很遗憾，暂时没有收藏内容";
			mRecordBlow = "快到发现-重点专题列表里看看吧~";
		} else if (SECTION_REALTE_SPECIAL == mSection) {
			mRecordTop = "没有相关专题内容";
			mRecordBlow = "到学习圈-推荐列表里看看吧~";
		}

		((Activity) ctx).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// runOnUiThread runs this at once when already on the UI thread and otherwise
				// posts it. The teacher-message panel is hidden at the start of every call and
				// shown again only in state 2 for its two sections.
				if (mSection == SECTION_TEACHER_MESSAGE_LIST
						|| mSection == SECTION_TEACHER_MESSAGE_DETAIL_LIST) {
					mEmptyTeacherMessage.setVisibility(View.GONE);
				}
				if (mEmptyImage.getAnimation() != null) {
					mEmptyImage.clearAnimation();
				}
				// The button is hidden on every call, so only state 2 with
				// SECTION_TEACHER_FOLLOWED shows it.
				if (mEmptyBtn != null) {
					mEmptyBtn.setVisibility(View.GONE);
				}
				switch (stater) {
				// clear
				case 0:
					// Resource id 0 removes the current image.
					mEmptyImage.setImageResource(0);
					mEmptyTvTop.setText("");
					mEmptyTvBlow.setText("");
					break;
				// net error
				case 1:
					if (mSection == SECTION_HISTORY) {
						mEmptyImage.setImageResource(R.drawable.dog);
					} else {
						mEmptyImage.setImageResource(R.drawable.dog);
					}

					if (mSection == SECTION_TEACHER_UNFOLLOWED) {
						mEmptyTvTop.setText("网络不给力，请稍候重试");
					} else {
						mEmptyTvTop.setText("网络不给力，请稍候重试");
					}
					// The bottom line is hidden in this state; state 2 makes it visible again for
					// non-friend sections.
					mEmptyTvBlow.setVisibility(View.GONE);
					Debug.w("emptyUtil", "net error");
					break;
				// no record
				case 2:
					Debug.w("emptyUtil", "no record");
					// For friend sections the normal block and teacher panel are hidden and the
					// friend panel takes their place.
					if (SECTION_FRIEND_WHO_ADD == mSection
							|| SECTION_FRIEND_WHO_SUPPORT == mSection
							|| SECTION_FRIEND_NEARBY_FRIEND == mSection) { // friend

						layout_empty_normal.setVisibility(View.GONE);
						mEmptyTeacherMessage.setVisibility(View.GONE);
						friend_empty_message.setVisibility(View.VISIBLE);
						dogAnimation.setText(dog);
						noFriendHint.setText(noFriend);

						// For who-added-me and who-liked-me the hint becomes a clickable button
						// that opens EnterCircleActivity with code 107. The nearby-friend hint
						// only has its text set.
						if (SECTION_FRIEND_WHO_ADD == mSection || // 好友 —— 谁加了我
								SECTION_FRIEND_WHO_SUPPORT == mSection) { // 好友 ——谁赞了我
							noFriendHint.setBackgroundResource(R.color.b1);
							noFriendHint.setTextColor(ctx.getResources().getColor(
									R.color.W1));
							noFriendHint.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									EnterCircleActivity.jumpToEnterCircleActivity(ctx,
											107);
								}
							});
						}

					} else {

						// The dog image is the default, and the branches below replace it for
						// specific sections.
						mEmptyTvBlow.setVisibility(View.VISIBLE);
						mEmptyImage.setImageResource(R.drawable.dog);
						if (mSection == SECTION_QIANGDA) {
							mEmptyImage.setImageResource(R.drawable.empty);
						} else if (mSection == SECTION_KNOWLEDGE_COMMENT) {
							mEmptyImage
									.setImageResource(R.drawable.empty_teacher_no_record);
						} else if (mSection == SECTION_TEACHER_SEARCH_RESULT) {
							mEmptyImage.setImageResource(R.drawable.empty);
						} else if (mSection == SECTION_TEACHER_UNFOLLOWED ||
								mSection == SECTION_KNOWLEDGE ||
								mSection == SECTION_COLLECTIONS) {
							mEmptyImage.setImageResource(R.drawable.cry_boy);
						} else if (SECTION_OTHER_TEACHER_FOLLOWED == mSection) {
							mEmptyImage
									.setImageResource(R.drawable.empty_teacher_no_record);
						} else if (mSection == SECTION_STUDY_LIST ||
								mSection == SECTION_STUDY_DETAIL) {
							mEmptyImage.setImageResource(R.drawable.interaction_list_empty);
						} else if (mSection == SECTION_TEACHER_FOLLOWED) {
							mEmptyImage.setVisibility(View.VISIBLE);
							mEmptyImage.setImageResource(R.drawable.cry_boy);
							mEmptyBtn.setVisibility(View.VISIBLE);
							mEmptyBtn.setText("找其他名师");
							mEmptyBtn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(ctx,
											RecommendTeacherActivity.class);
									((Activity) ctx).startActivityForResult(intent,
											102);
								}
							});
						}

						// INVISIBLE hides the bottom line but keeps its space, unlike GONE.
						if (mSection == SECTION_MEMBER_FREE) {
							mEmptyTvBlow.setVisibility(View.INVISIBLE);
						}
						if (SECTION_KNOWLEDGE == mSection) {
							mEmptyTvTop.setText(Html.fromHtml(mRecordTop));
						} else {
							mEmptyTvTop.setText(mRecordTop);
						}
						mEmptyTvBlow.setText(mRecordBlow);

						// For list sections tv_empty_no_reply is shown; for detail sections
						// tv_empty_no_message is shown. The other child is hidden each time, so
						// switching between the two cannot leave both visible.
						if (mSection == SECTION_TEACHER_MESSAGE_LIST ||
								mSection == SECTION_TEACHER_MESSAGE_DETAIL_LIST) {
							mEmptyTeacherMessage.setVisibility(View.VISIBLE);
							if (mSection == SECTION_TEACHER_MESSAGE_LIST) {
								mEmptyTeacherMessage.findViewById(R.id.tv_empty_no_message)
										.setVisibility(View.GONE);
								mEmptyTeacherMessage.findViewById(R.id.tv_empty_no_reply)
										.setVisibility(View.VISIBLE);
							} else {
								mEmptyTeacherMessage.findViewById(R.id.tv_empty_no_reply)
										.setVisibility(View.GONE);
								mEmptyTeacherMessage.findViewById(R.id.tv_empty_no_message)
										.setVisibility(View.VISIBLE);
							}
						}
					}
					break;
				// loading
				case 4:

					// The cast on the next line needs loading_anim to produce an
					// AnimationDrawable, and start() runs the frame animation.
					mEmptyImage.setImageResource(R.anim.loading_anim);
					Debug.w("emptyUtil", "loading");
					((AnimationDrawable) mEmptyImage.getDrawable()).start();
					mEmptyTvTop.setText("正在加载...");
					mEmptyTvBlow.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 设置emptyView的消息
	 * 
	 * @param stater
	 * @param recordState
	 *            :1发帖，2评论，3赞
	 */
	public void setEmptyView(final int stater, int recordState) {

		// recordState affects only SECTION_CIRCLE. For other values, or other sections, the texts
		// already held are kept, for example those set by an earlier one-argument call.
		if (mSection == SECTION_CIRCLE) {
			if (recordState == 1) {
				mRecordTop = "没有发帖记录";
				mRecordBlow = "去逛逛发帖吧~";
			} else if (recordState == 2) {
				mRecordTop = "没有评论记录";
				mRecordBlow = "去评论感兴趣的帖子吧~";
			} else if (recordState == 3) {
				mRecordTop = "没有赞的记录";
				mRecordBlow = "去逛逛点赞感兴趣的帖子吧~";
			}
		}

		((Activity) ctx).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Unlike the one-argument version, this does not hide the button or the teacher
				// panel, and it never shows the friend panel.
				if (mEmptyImage.getAnimation() != null) {
					mEmptyImage.clearAnimation();
				}
				switch (stater) {
				// clear
				case 0:
					mEmptyImage.setImageResource(0);
					mEmptyTvTop.setText("");
					mEmptyTvBlow.setText("");
					break;
				// net error
				case 1:
					// The network-error and no-record states here use the empty drawable rather
					// than dog.
					mEmptyImage.setImageResource(R.drawable.empty);
					if (mSection == SECTION_TEACHER_UNFOLLOWED) {
						mEmptyTvTop.setText("网络不给力，请稍候重试");
					} else {
						mEmptyTvTop.setText("网络不给力，请稍候重试");
					}
					mEmptyTvBlow.setVisibility(View.GONE);
					break;
				// no record
				case 2:
					mEmptyTvBlow.setVisibility(View.VISIBLE);
					mEmptyImage.setImageResource(R.drawable.empty);
					if (mSection == SECTION_QIANGDA) {
						mEmptyImage.setImageResource(R.drawable.empty);
					} else if (mSection == SECTION_KNOWLEDGE_COMMENT) {
						mEmptyImage
								.setImageResource(R.drawable.empty_teacher_no_record);
					} else if (mSection == SECTION_TEACHER_SEARCH_RESULT) {
						mEmptyImage.setImageResource(R.drawable.empty);
					} else if (mSection == SECTION_TEACHER_UNFOLLOWED) {
						mEmptyImage
								.setImageResource(R.drawable.empty_teacher_no_record);
					} else if (mSection == SECTION_TEACHER_FOLLOWED) {
						// Only makes the image visible; the image itself stays the empty drawable
						// set above.
						mEmptyImage.setVisibility(View.VISIBLE);
					}
					mEmptyTvTop.setText(mRecordTop);
					mEmptyTvBlow.setText(mRecordBlow);
					break;
				// loading
				case 4:
					// No image is set here, so the ImageView must already hold an
					// AnimationDrawable, such as after a one-argument loading call, before this
					// cast and start.
					animationDrawable = (AnimationDrawable) mEmptyImage
							.getDrawable();
					animationDrawable.start();
					mEmptyTvTop.setText("正在加载...");
					mEmptyTvBlow.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		});
	}
}
