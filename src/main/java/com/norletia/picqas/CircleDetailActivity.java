/*
 * Shows one circle post with its comments and handles replying, deleting, liking, sharing and
 * saving the post's photo. onCreate calls initParams. When the activity is started with extras,
 * initParams gets the post either from the server (the "fromNotification" path) or from local
 * CircleData. It then runs initView to build the post header, initViewMethod to create the input
 * bar and initLoader to feed comments through a cursor loader into the adapter. Server replies
 * come back through onSuccess and onFailed, which update the local CircleData counts and the
 * header. Photo taps collect in praiseMap, which a Timer drains every 4000 ms into a batch that
 * the main-thread handler sends. The reply target and its prefix are saved per post id on leaving
 * and read again in reply().
 */
package com.norletia.picqas;

import android.annotation.SuppressLint;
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
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.activity.FriendDetailNewActivity;
import com.norletia.picqas.adapter.CircleDetailListAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.CircleApi;
import com.norletia.picqas.data.CircleCursorLoader;
import com.norletia.picqas.data.CircleData;
import com.norletia.picqas.model.CircleModel;
import com.norletia.picqas.model.CreateReplyModel;
import com.norletia.picqas.model.DeletePostModel;
import com.norletia.picqas.model.DeleteReplyModel;
import com.norletia.picqas.model.Post;
import com.norletia.picqas.model.PraiseRequest;
import com.norletia.picqas.model.TopicListModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Constants;
import com.norletia.picqas.util.DateFormat;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.PersonalBusinessCard;
import com.norletia.picqas.util.ReportUtils;
import com.norletia.picqas.util.ShareCenter;
import com.norletia.picqas.util.StringUtils;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.InputView;
import com.norletia.picqas.widget.PopupView;
import com.norletia.picqas.widget.SocialShareDialog;
import com.norletia.picqas.widget.YesNoDialog;
import com.norletia.util.AppUtils;
import com.norletia.util.IoUtils;
import com.norletia.util.Pools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.utils.i;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own listener for loader callbacks, action-bar clicks, comment-row clicks,
 * API results and InputView send events. Most of these flows read mCircleModel.postId, so they
 * need initParams to have loaded a model first.
 */
public class CircleDetailActivity extends BaseFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener, AdapterView.OnItemClickListener, BaseApi.APIListener, InputView.ReplyListener {

    private PullToRefreshListView mListView;
    private CircleDetailListAdapter mAdapter;
    /**
     * Starts as an empty model and is replaced in initParams. The cache keys, the loader, the API
     * calls and the header all read its postId.
     */
    private CircleModel mCircleModel = new CircleModel();
    /**
     * The comment being composed. onItemClick sets reply_id when another user's comment is tapped.
     * resetReplyId, resetLayout and updateComment replace or clear it, so the next send is a
     * top-level comment.
     */
    private Post mPost = new Post();
    /**
     * Both branches of initParams set this to true. initView shows the empty-list placeholder up
     * front only while it is false.
     */
    private Boolean isFromNotification = false;
    /**
     * Kept current by the global-layout listener in initView. The circle_main click reads it to
     * choose between hiding and showing the keyboard.
     */
    public boolean isKeyBoardShown = false;
    /**
     * Set when a reply is created. The next successful TopicListModel result scrolls to the first
     * comment and clears it.
     */
    private boolean isReply = false;

    private RelativeLayout activityRootView;
    private ImageView upIv;
    private TextView upTv;
    private TextView commentTv;
    /**
     * Copy of the post id, filled only when a model was loaded. It is used for reporting, the
     * stored praise count and the praiseMap key.
     */
    private String mTopicid;
    // 输入框区
    public RelativeLayout circle_detail_input_bar;
    public InputView inputViewBar;
    /**
     * action bar
     */
    private RelativeLayout action_bar;
    private ImageView goback, show_tip, my_message;
    private TextView title;
    private TextView right_btn_number_tip;

    /**
     * Direction codes for doRefresh. DOWN asks for the newest comments and UP pages from the last
     * loaded row.
     */
    private int DOWN = 1;
    private int UP = 2;

    /**
     * Holds the inflated circle_item_detail_top layout, which initView adds to the list as its
     * header row.
     */
    private RelativeLayout emptyView;
    /**
     * Placeholder inside the header. It is shown when there are no comments and the post has no
     * single large photo.
     */
    private LinearLayout emptylist;
    private Context mContext;

    private PopupView popup;
    private Bundle shareBundle;

    /**
     * Text such as "回复 name: " put into the input when replying to a comment. reply() keeps
     * reply_id only while the sent text still begins with it.
     */
    private String prefixComment;

    private TextView support_count;
    private ImageView support_img;
    private LinearLayout support_ll;
    private CircleListner listener;
    private DisplayMetrics metric;
    private float density;
    private PersonalBusinessCard personalBusinessCard;

    /**
     * Constructed with 20. startAnimation takes a heart ImageView from it and builds a new one
     * when acquire returns null.
     */
    private Pools.SimplePool<ImageView> myPool;
    /**
     * Heart size in pixels, set in onCreate as 60 dp times density. For example, density 3 gives
     * 180 px.
     */
    private int imgWidth;
    /**
     * 点赞的集合
     */
    private HashMap<String, Integer> praiseMap;

    /**
     * 点赞计时器
     */
    private Timer timer;
    /**
     * Both the first delay and the repeat period of the praise timer, in milliseconds.
     */
    private final int LOOPTIME = 4000;

    private ImageView photoIv;

    /**
     * Request code for the contact picker. onActivityResult matches it to send the share text by
     * SMS.
     */
    protected static final int PICK_CONTACT = 90;

    /**
     * Static, so it is shared by all instances. doShare sets it and onActivityResult reads it when
     * it builds the Weibo and SMS share text.
     */
    public static String targetUrl;

    /**
     * True only when initView shows one large photo. After the comments load or a reply is
     * deleted, it decides between showing the empty placeholder and a toast.
     */
    private boolean hasBigPic = false;

    /**
     * View ids handed to the adapter together with CircleCursorLoader.mContactProjection in
     * onLoadFinished.
     */
    private int[] toViews = new int[]{
            R.id.avatar, R.id.name, R.id.grade, R.id.content,
            R.id.photo, R.id.post_time_content
    };

    /**
     * Returns false. This screen finds its own action-bar views (action_bar, goback, title) in
     * onCreate.
     */
    @Override
    public boolean showActionBarLayout() {
        return false;
    }

    /**
     * Builds a one-item menu anchored on my_message. The item is "删除" only when the logged-in user
     * id equals the post author's id, and "举报" in every other case, including when either id is
     * null.
     */
    private void showPop() {
        ArrayList<String> list = new ArrayList<String>();
        if (PrefAppStore.getUserId(this) != null && mCircleModel.userId != null) {
            if (PrefAppStore.getUserId(this).equals(mCircleModel.userId)) {
                // 自己发的帖子可以删除
                list.add("删除");
            } else {
                list.add("举报");
            }
        } else {
            list.add("举报");
        }
        // Empty list passed to PopupView along with the labels.
        ArrayList<Integer> list1 = new ArrayList<Integer>();
        popup = PopupView.getPopupViewAndShow(this, itemListener, list, list1, 0, my_message, R.drawable.bg_pull, true);
    }

    /**
     * popup window onItemClick事件
     */
    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (popup != null) {
                popup.dismiss();
                popup = null;
            }
            switch (position) {
                case 0:// 删除或举报
                    // Repeats the author check from showPop, so the same item label leads to
                    // delete for the author and to report for anyone else.
                    if (PrefAppStore.getUserId(CircleDetailActivity.this).equals(mCircleModel.userId)) {
                        Debug.e("自己发的帖子可以删除", "");
                        alertDeletePost(mCircleModel.postId);
                    } else {
                        // Reports with type "2" and the topic id.
                        new ReportUtils(CircleDetailActivity.this.mContext, "2", mTopicid).report();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Given to the adapter in onLoadFinished. The instance built in onCreate sends onConfirm to
     * doShare and onClick to showKeyBoard.
     */
    public interface CircleListner {
        void onConfirm(Bundle bundle);

        void onClick();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_detail);
        metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        density = metric.density;
        // For example, a density of 2.0 gives 120 px. startAnimation uses this size for the heart
        // views and to center them on the touch point.
        imgWidth = (int) (60 * density);
        mContext = this;
        praiseMap = new HashMap<String, Integer>();
        circle_detail_input_bar = (RelativeLayout) findViewById(R.id.circle_detail_input_bar);

        /**
         * 爱心池初始化
         */
        myPool = new Pools.SimplePool<ImageView>(20);
        action_bar = (RelativeLayout) findViewById(R.id.action_bar);
        goback = (ImageView) findViewById(R.id.goback);
        title = (TextView) findViewById(R.id.title);
        show_tip = (ImageView) findViewById(R.id.show_tip);
        my_message = (ImageView) findViewById(R.id.my_message);
        right_btn_number_tip = (TextView) findViewById(R.id.right_btn_number_tip);
        goback.setOnClickListener(this);
        // The message-count badge is not used on this screen.
        right_btn_number_tip.setVisibility(View.GONE);
        title.setText("帖子详情");
        show_tip.setImageResource(R.drawable.ic_share_style);
        show_tip.setOnClickListener(this);
        my_message.setImageResource(R.drawable.selector_msg);
        my_message.setOnClickListener(this);

        listener = new CircleListner() {

            @Override
            public void onConfirm(Bundle bundle) {
                doShare(bundle);
            }

            @Override
            public void onClick() {
                showKeyBoard();
            }
        };

        // initParams needs the views found above, since initView builds on them. The timer starts
        // afterwards and runs until onDestroy.
        initParams();
        initTimer();
    }

    /**
     * Must run after initView, because it passes the already-found mListView and the post id to
     * the InputView it creates. mKeyBoardOpen comes from the launching intent.
     */
    private void initViewMethod() {

        inputViewBar = new InputView(this, circle_detail_input_bar, "1", mListView, mKeyBoardOpen, mCircleModel.postId);
        inputViewBar.setReplyListener(this);
        inputViewBar.setViewText("我要说两句", "发送");

    }

    /**
     * Lets only one comment-list request run at a time. It is cleared only by a TopicListModel
     * result in onSuccess or onFailed.
     */
    private boolean mIsRefreshing = false;

    /**
     * Returns at once while a request is running, so pull-down, pull-up and last-item events
     * cannot stack requests. The result arrives in onSuccess or onFailed as a TopicListModel.
     */
    private void getList(String topic_id, boolean firsetTime, boolean isDescend, long time) {
        if (mIsRefreshing) {
            return;
        }
        mIsRefreshing = true;
        CircleApi mApi = new CircleApi(this);
        mApi.setAPIListener(this);
        mApi.getDetailCommentList(topic_id, firsetTime, isDescend, time, true);
    }

    /**
     * DOWN requests with isDescend true and time 0. UP takes postCreateTime from the last adapter
     * row and requests with isDescend false from that time. For example, a last row with
     * postCreateTime 12345 sends time 12345. An empty adapter falls back to the DOWN request.
     */
    private void doRefresh(int scrollDown) {
        if (scrollDown == DOWN) {
            getList(mCircleModel.postId, false, true, 0);
        } else if (scrollDown == UP) {
            if (mAdapter.getCount() >= 1) {
                Cursor cursor = (Cursor) mAdapter.getItem(mAdapter.getCount() - 1);
                long id = cursor.getLong(cursor.getColumnIndex("postCreateTime"));
                getList(mCircleModel.postId, false, false, id);
            } else {
                getList(mCircleModel.postId, false, true, 0);
            }
        }
    }

    /**
     * The parameter shadows the field. Both callers pass the field itself, so the listeners
     * created here act on the same object that upPost and onSuccess change.
     */
    private void initView(CircleModel mCircleModel) {

        mListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // 设置下有刷新
        mListView.setMode(PullToRefreshBase.Mode.BOTH);

        activityRootView = (RelativeLayout) findViewById(R.id.detail_root);

        /**
         * 对activity根布局添加监听事件，判断键盘的隐藏和显示状态
         */
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        if (activityRootView.getRootView().getHeight() - activityRootView.getHeight() > action_bar
                                .getHeight() + 100) {
                            isKeyBoardShown = true;
                        } else {
                            isKeyBoardShown = false;
                        }
                    }
                });

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                doRefresh(DOWN);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                doRefresh(UP);
            }
        });

        // Reaching the last row also pages with UP. mIsRefreshing drops the call when a pull-up
        // already started the same request.
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                doRefresh(UP);
            }
        });

        mListView.setOnItemClickListener(this);

        // Inflated without a parent and added to the list as a header at the end of this method.
        this.emptyView = (RelativeLayout) ((LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.circle_item_detail_top, null);
        FrameLayout avatarLl = (FrameLayout) emptyView.findViewById(R.id.avatar_layout);
        ImageView avatar = (ImageView) emptyView.findViewById(R.id.avatar);
        RelativeLayout circle_main = (RelativeLayout) emptyView.findViewById(R.id.circle_main);
        emptylist = (LinearLayout) emptyView.findViewById(R.id.empty_list_detail);
        if (!isFromNotification) {
            emptylist.setVisibility(View.VISIBLE);
        }

        ImageView commentIv = (ImageView) emptyView.findViewById(R.id.comment);
        LinearLayout share_ll = (LinearLayout) emptyView.findViewById(R.id.share_ll);
        support_ll = (LinearLayout) emptyView.findViewById(R.id.support_ll);
        support_img = (ImageView) emptyView.findViewById(R.id.support_img);
        support_count = (TextView) emptyView.findViewById(R.id.support_count);

        TextView topNameTv = (TextView) emptyView.findViewById(R.id.name);
        TextView title = (TextView) emptyView.findViewById(R.id.title);
        TextView topGradeTv = (TextView) emptyView.findViewById(R.id.grade);
        TextView contentTv = (TextView) emptyView.findViewById(R.id.content);
        ImageView iv_delete = (ImageView) emptyView.findViewById(R.id.iv_delete);

        upIv = (ImageView) emptyView.findViewById(R.id.up);

        // doShare reads the keys image_url, content and topic_id from this bundle, for both the
        // header share button and the action-bar share icon.
        shareBundle = new Bundle();
        shareBundle.putString("image_url", mCircleModel.postPic);
        shareBundle.putString("content", mCircleModel.postContent);
        shareBundle.putString("topic_id", mCircleModel.postId);

        // The four thumbnail slots, in order. The multi-image branch below fills them by index.
        ArrayList<ImageView> picndList = new ArrayList<ImageView>();
        LinearLayout ll_circle_pic_list = (LinearLayout) emptyView.findViewById(R.id.ll_circle_pic_list);
        ImageView iv_circle_pic_first = (ImageView) emptyView.findViewById(R.id.iv_circle_pic_first);
        ImageView iv_circle_pic_second = (ImageView) emptyView.findViewById(R.id.iv_circle_pic_second);
        ImageView iv_circle_pic_third = (ImageView) emptyView.findViewById(R.id.iv_circle_pic_third);
        ImageView iv_circle_pic_fourth = (ImageView) emptyView.findViewById(R.id.iv_circle_pic_fourth);
        picndList.add(iv_circle_pic_first);
        picndList.add(iv_circle_pic_second);
        picndList.add(iv_circle_pic_third);
        picndList.add(iv_circle_pic_fourth);
        ImageView iv_yellow_star = (ImageView) emptyView.findViewById(R.id.iv_yellow_star);
        ImageView top_is_friend = (ImageView) emptyView.findViewById(R.id.top_is_friend);

        share_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doShare(shareBundle);
            }
        });

        photoIv = (ImageView) emptyView.findViewById(R.id.photo);
        TextView user_grade = (TextView) emptyView.findViewById(R.id.user_grade);
        TextView user_school = (TextView) emptyView.findViewById(R.id.user_school);
        TextView allTv = (TextView) emptyView.findViewById(R.id.all);
        TextView post_time_content = (TextView) emptyView.findViewById(R.id.post_time_content);

        post_time_content.setText(DateFormat.formatTimeStringForDetail(mContext,
                mCircleModel.postCreateTime, 1));

        upTv = (TextView) emptyView.findViewById(R.id.up_count);

        LinearLayout love = (LinearLayout) emptyView.findViewById(R.id.love);
        // A logged-in user toggles the like through upPost with the current isSupport. Anyone else
        // is sent to login.
        love.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点赞
                boolean isLogin = PrefAppStore.getUserLogin(mContext);
                if (isLogin) {
                    upPost(mCircleModel.postId, mCircleModel.isSupport);
                } else {
                    AppUtils.startLoginActivity(mContext);
                }

            }
        });

        ((LinearLayout) emptyView.findViewById(R.id.comment_ll)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                boolean isLogin = PrefAppStore.getUserLogin(mContext);
                if (!isLogin) {
                    AppUtils.startLoginActivity(mContext);
                } else {
                    mListView.getRefreshableView().setSelection(2);
                    showKeyBoard();
                }
            }
        });

        if (!TextUtils.isEmpty(mCircleModel.title)) {
            title.setText(mCircleModel.title);
        } else {
            title.setVisibility(View.GONE);
        }

        // Both branches show the count. A zero shows as "0".
        if (mCircleModel.postUpCount == 0) {
            upTv.setVisibility(View.VISIBLE);
            upTv.setText("0");
        } else {
            upTv.setVisibility(View.VISIBLE);
            upTv.setText(mCircleModel.postUpCount + "");
        }

        commentTv = (TextView) emptyView.findViewById(R.id.comment_content);

        // The content view is hidden when the post has no text. Its text is set further down.
        if (TextUtils.isEmpty(mCircleModel.postContent)) {
            contentTv.setVisibility(View.GONE);
        } else {
            contentTv.setVisibility(View.VISIBLE);
        }

        if (mCircleModel.postCommentCount == 0) {
            commentTv.setVisibility(View.VISIBLE);
            commentTv.setText("0");
        } else {
            commentTv.setVisibility(View.VISIBLE);
            commentTv.setText(mCircleModel.postCommentCount + "");
        }

        ImageView gender = (ImageView) emptyView.findViewById(R.id.gender);
        // Gender 2 and 1 pick the icon and the photo background. Any other value hides the gender
        // icon and leaves the photo background unset.
        if (mCircleModel.userGender == 2) {
            gender.setImageResource(R.drawable.girl);
            photoIv.setBackgroundResource(R.drawable.ic_girl);
            gender.setVisibility(View.VISIBLE);
        } else if (mCircleModel.userGender == 1) {
            gender.setImageResource(R.drawable.boy);
            photoIv.setBackgroundResource(R.drawable.ic_boy);
            gender.setVisibility(View.VISIBLE);
        } else {
            gender.setImageResource(R.drawable.boy);
            gender.setVisibility(View.GONE);
        }

        if (top_is_friend != null) {
            // is_friend is a string, and only the exact value "true" shows the friend badge.
            if (mCircleModel.is_friend != null && mCircleModel.is_friend.equals("true")) {
                top_is_friend.setVisibility(View.VISIBLE);
            } else {
                top_is_friend.setVisibility(View.GONE);
            }
        }

        if (iv_yellow_star != null) {
            // Only topType 5 shows the star.
            if (mCircleModel.topType == 5) {
                iv_yellow_star.setVisibility(View.VISIBLE);
            } else {
                iv_yellow_star.setVisibility(View.GONE);
            }
        }

        PrefAppStore.getUserId(this);

        // Fast double taps are ignored, and so is a tap on the viewer's own avatar. A friend's
        // avatar opens the friend detail screen with mode 2. Anyone else gets an analytics event
        // and a business card loaded by user id. The id is kept in supportUserId.
        avatarLl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                if (mCircleModel != null && !StringUtils.isEmpty(mCircleModel.userId)) {
                    if (!mCircleModel.userId.equals(PrefAppStore.getUserId(mContext))) {
                        String isFriend = mCircleModel.is_friend;
                        supportUserId = mCircleModel.userId;
                        if ("true".equals(isFriend)) {
                            FriendDetailNewActivity.jumpToFriendDetailNewActivity((Activity) mContext,
                                    supportUserId, null, 2);
                        } else {
                            MobclickAgent.onEvent(CircleDetailActivity.this, "Cir_Open_Card");
                            personalBusinessCard = new PersonalBusinessCard(mContext, 1);
                            personalBusinessCard.getSupportDetailV2(supportUserId);
                        }
                    }
                }
            }
        });

        // When the i.e check passes, or the name has at most 8 characters, the name is shown as
        // is. Longer names keep characters 0 to 7 plus "...". For example, a 10-character name
        // shows its first 8 characters and then the dots.
        if (i.e(mCircleModel.userName) || mCircleModel.userName.length() <= 8) {
            topNameTv.setText(mCircleModel.userName);
        } else {
            topNameTv.setText(mCircleModel.userName.substring(0, 8) + "...");
        }

        topGradeTv.setText(mCircleModel.userGrade);

        // Tapping the post body scrolls to the first comment and toggles the keyboard. When it
        // opens the keyboard, resetReplyId runs first, so the new text is a top-level comment and
        // not a reply.
        circle_main.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListView.getRefreshableView().setSelection(2);

                if (isKeyBoardShown) {
                    hideKeyBoard();
                } else {
                    resetReplyId();
                    showKeyBoard();
                }
            }
        });

        // With no avatar URL, a local image is chosen by gender: 2 girl, 1 boy, anything else
        // gray.
        if (TextUtils.isEmpty(mCircleModel.userAvatar)) {

            if (mCircleModel.userGender == 2) {
                avatar.setImageResource(R.drawable.ic_girl);
            } else if (mCircleModel.userGender == 1) {
                avatar.setImageResource(R.drawable.ic_boy);
            } else {
                avatar.setImageResource(R.drawable.ic_gray);
            }

        } else {
            ImageLoader.getInstance().displayImage(mCircleModel.userAvatar, avatar,

                    EDUApplication.options_GGHead, null

            );
        }

        // imageUrls is read as a bracketed list. For example, "[u1, u2]" loses its first and last
        // characters to give "u1, u2", which splits on ", " into u1 and u2. Appending a null
        // String to a StringBuffer adds "null", which is why imageUrls is also checked for null. A
        // length of 2 or less, such as "[]", yields no images.
        String imageUrls = mCircleModel.imageUrls;
        ArrayList<String> imageList = new ArrayList<String>();
        StringBuffer buffer = new StringBuffer();
        buffer.append(imageUrls);
        if (buffer != null && buffer.length() > 2 && imageUrls != null && imageUrls.length() > 2) {
            // The last character is deleted before the first. Deleting index 0 first would shift
            // the end and make imageUrls.length() - 1 out of range.
            buffer.deleteCharAt(imageUrls.length() - 1).deleteCharAt(0);
            String[] array = buffer.toString().split(", ");
            for (int i = 0; i < array.length; i++) {
                imageList.add(array[i].trim());
            }
        }
        // Two or more images use the four-slot grid, and images past the fourth are not shown.
        // Unused slots become INVISIBLE so the row keeps its spacing. For example, 3 images fill
        // slots 0 to 2 and hide slot 3.
        if (imageList.size() > 1) {
            hasBigPic = false;
            photoIv.setVisibility(View.GONE);
            support_ll.setVisibility(View.GONE);
            ll_circle_pic_list.setVisibility(View.VISIBLE);
            int imageCount = imageList.size();
            for (int i = 0; i < 4; i++) {
                ImageView iv = picndList.get(i);
                if (i < imageCount) {
                    iv.setVisibility(View.VISIBLE);
                    final String url = imageList.get(i);
                    AppUtils.loadImageIfChanged(url, iv, EDUApplication.options2);
                    iv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (Utils.isFastDoubleClick()) {
                                return;
                            }
                            AppUtils.showHeadImage(CircleDetailActivity.this, url);
                        }
                    });
                } else {
                    iv.setVisibility(View.INVISIBLE);
                }
            }
        } else if (imageList.size() == 1 || !TextUtils.isEmpty(mCircleModel.postPic)) {
            hasBigPic = true;
            ll_circle_pic_list.setVisibility(View.GONE);
            photoIv.setVisibility(View.VISIBLE);
            support_ll.setVisibility(View.VISIBLE);

            String postPic = "";
            if (imageList.size() == 1) {
                postPic = imageList.get(0);
            } else if (!TextUtils.isEmpty(mCircleModel.postPic)) {
                postPic = mCircleModel.postPic;
            }

            AppUtils.loadImageIfChanged(postPic, photoIv, EDUApplication.options2);
            photoIv.setOnTouchListener(new MyTouchListener());
        } else {
            hasBigPic = false;
            photoIv.setVisibility(View.GONE);
            ll_circle_pic_list.setVisibility(View.GONE);
        }

        if (i.e(mCircleModel.userSchool)) {
            user_school.setText("");
        } else {
            user_school.setText(mCircleModel.userSchool);
        }
        if (i.e(mCircleModel.userGrade)) {
            user_grade.setText("");
        } else {
            user_grade.setText(mCircleModel.userGrade);
        }
        // Sets the same count shown by the branch above.
        upTv.setText(String.valueOf(mCircleModel.postUpCount));

        contentTv.setText(mCircleModel.postContent);

        // isSupport 0 shows the selected style and any other value the unselected one. upPost uses
        // the same mapping for its new value.
        if (mCircleModel.isSupport == 0) {
            upIv.setImageResource(R.drawable.praise_select_style);
        } else {
            upIv.setImageResource(R.drawable.praise_unselect_style);

        }

        support_count.setText(Utils.getPraiseNum(mCircleModel.postPraiseCount));

        allTv.setVisibility(View.GONE);

        // The header is added here, before onLoadFinished sets the adapter. The loader only starts
        // after initView returns.
        mListView.getRefreshableView().addHeaderView(emptyView);
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    /**
     * Clears the input, removes this post's saved reply id and prefix from prefs, and starts a new
     * Post with an empty reply_id. The next send is then a top-level comment.
     */
    public void resetReplyId() {
        inputViewBar.reset(true);
        PrefAppStore.removeKey(this, getCacheKeyReplyId());
        PrefAppStore.removeKey(this, getCacheKeyPrefixComment());
        prefixComment = "";
        mPost = new Post();
        mPost.reply_id = "";
    }

    @Override
    public void reply() {

        CircleApi mApi = new CircleApi(this);
        mApi.setAPIListener(this);
        mPost._id = mCircleModel.postId;
        mPost.content = inputViewBar.replyContent;
        mPost.image_url = inputViewBar.imageUrl;
        if (TextUtils.isEmpty(prefixComment)) {
            prefixComment = PrefAppStore.getValueByKey(this, getCacheKeyPrefixComment());
        }
        prefixComment = prefixComment.trim();
        // The trimmed prefix decides the reply target. For example, with prefix "回复 X:", the text
        // "回复 X: hi" keeps the reply id, while "hi" (prefix deleted by the user) clears it and
        // posts top-level.
        if (TextUtils.isEmpty(prefixComment) || (!mPost.content.startsWith(prefixComment))) {
            mPost.reply_id = "";
        } else if (mPost.reply_id == null || "" == mPost.reply_id) {
            mPost.reply_id = PrefAppStore.getValueByKey(this, getCacheKeyReplyId());
        }
        mApi.doComment(this, mPost);
    }


    /**
     * Sends the delete only after the dialog is confirmed. Cancel does nothing. The result returns
     * to onSuccess as a DeletePostModel.
     */
    private void confirmDelete(final String topic_id) {
        new YesNoDialog(CircleDetailActivity.this, YesNoDialog.TYPE_YES_NO, "确认删除吗", "取消", "确定",
                new YesNoDialog.DialogListener() {

                    @Override
                    public void onConfirm() {
                        CircleApi mApi = new CircleApi(CircleDetailActivity.this);
                        mApi.setAPIListener(CircleDetailActivity.this);
                        mApi.doDeletePost(topic_id);
                    }

                    @Override
                    public void onCancel() {
                    }

                }).show();
    }

    private void alertDeletePost(final String topic_id) {
        confirmDelete(topic_id);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        inputViewBar.onActivityResult(requestCode, resultCode, data);
        String title = "这个帖子超级赞，快来感受下！" + targetUrl;

        // Constants.isWeibo is a global flag. It is reset after one use, so later results are not
        // treated as Weibo callbacks.
        if (Constants.isWeibo) {
            ShareCenter.getInstance(mContext).authorizeCallBack(ShareCenter.INVITE_SINA_WEIBO, requestCode,
                    resultCode, data,
                    title);
            Constants.isWeibo = false;
        }
        if (requestCode == PICK_CONTACT) {
            String subject = "这个帖子超级赞，快来感受下！" + targetUrl;
            String number = null;
            if (resultCode == Activity.RESULT_OK) {
                // Only a RESULT_OK pick is read. Any other result leaves number null, and no SMS
                // is started.
                Uri contactData = data.getData();
                @SuppressWarnings("deprecation")
                Cursor c = managedQuery(contactData, null, null, null, null);
                if (c.moveToFirst()) {
                    String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                    String hasPhone = c
                            .getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    // HAS_PHONE_NUMBER is compared as the string "1" and turned into "true" or
                    // "false" for parseBoolean.
                    if (hasPhone.equalsIgnoreCase("1")) {
                        hasPhone = "true";
                    } else {
                        hasPhone = "false";
                    }
                    if (Boolean.parseBoolean(hasPhone)) {
                        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[]{String.valueOf(id)}, null);
                        // Every phone row overwrites number, so a contact with several numbers
                        // gets the last one returned.
                        while (phones.moveToNext()) {
                            number = phones.getString(phones
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        }
                        phones.close();
                    }
                }
            }
            if (number != null) {
                try {
                    // The smsto URI fills in the recipient and sms_body fills in the message. Any
                    // failure to start the activity is reported to analytics and shown as a toast.
                    Intent intentSms = new Intent();
                    intentSms.setData(Uri.parse("smsto:" + number));
                    intentSms.putExtra("sms_body", subject);
                    startActivity(intentSms);

                } catch (Exception e) {
                    MobclickAgent.reportError(mContext, "CircleDetailActivity share by sms not success");
                    AppUtils.showTextToast(mContext, "分享失败，请检查权限设置");
                }
            }

        }
    }

    /**
     * Loader id 5. onCreateLoader ignores the id and always builds the comment loader for the
     * current post.
     */
    private void initLoader() {
        getSupportLoaderManager().initLoader(5, null, this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics session follows the activity lifecycle through onResume and onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Passed to InputView in initViewMethod and read from the launching intent's "keyboard" extra.
     */
    private boolean mKeyBoardOpen = false;
    /**
     * When true, onLoadFinished scrolls to the first comment, provided there is at least one.
     */
    private boolean isFromCircleComment;

    /**
     * With "fromNotification", only a topic id is known. The comment list is fetched first, and on
     * success the post is read from CircleData and the screen is built. On failure a toast is
     * shown and the activity finishes. Other extras supply a parcelable whose postId is used to
     * read the full model from CircleData. Without extras, nothing is built.
     */
    private void initParams() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("fromNotification")) {
            isFromNotification = true;
            final String topic_id = extras.getString("topic_id");
            mKeyBoardOpen = extras.getBoolean("keyboard");
            isFromCircleComment = extras.getBoolean("isFromCircleComment");
            CircleApi circleApi = new CircleApi(this);
            // This listener is separate from the activity's, so this first fetch never touches
            // mIsRefreshing.
            circleApi.setAPIListener(new BaseApi.APIListener() {
                @Override
                public void onSuccess(Object model) {
                    if (model instanceof TopicListModel) {
                        CircleData.getDetailCounts(mContext, topic_id);
                        mCircleModel = CircleData.getCircleItem(CircleDetailActivity.this, topic_id);
                        // The loader has not started on this path yet, so mAdapter is normally
                        // still null at this point.
                        if (mAdapter != null) {
                            mAdapter.setCircleMode(mCircleModel);
                        }
                        if (mCircleModel != null) {
                            mTopicid = mCircleModel.postId;
                        }
                        initView(mCircleModel);
                        initViewMethod();
                        initLoader();
                    }
                }

                @Override
                public void onFailed(Object model) {
                    if (model instanceof TopicListModel) {
                        TopicListModel topicListModel = (TopicListModel) model;
                        AppUtils.showTextToast(mContext, topicListModel.msg);
                        finish();
                    }
                }
            });
            circleApi.getDetailCommentList(topic_id, false, true, 0, true);

        } else if (extras != null) {
            isFromNotification = true;
            mCircleModel = extras.getParcelable("object");
            mCircleModel = CircleData.getCircleItem(this, mCircleModel.postId);
            mKeyBoardOpen = extras.getBoolean("keyboard");
            isFromCircleComment = extras.getBoolean("isFromCircleComment");
            if (mCircleModel != null) {
                mTopicid = mCircleModel.postId;
            }
            initView(mCircleModel);
            initViewMethod();
            initLoader();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CircleCursorLoader(getApplicationContext(), 4, mCircleModel.postId);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapter = new CircleDetailListAdapter(this, R.layout.circle_detail_item, cursor,
                CircleCursorLoader.mContactProjection, toViews, mCircleModel);

        mAdapter.setmListner(listener);
        mListView.setAdapter(mAdapter);
        if (isFromCircleComment && mAdapter.getCount() > 0) {
            mListView.getRefreshableView().setSelection(2);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Positions 0 and 1 are header rows: the list's own header and the post header added in
        // initView. So list position 2 is adapter row 0, which is why setSelection(2) scrolls to
        // the first comment. A click on a header row would give a negative index, so it is ignored.
        if (pos < 2) {
            return;
        }
        Cursor cursor = (Cursor) mAdapter.getItem(pos - 2);
        String userId = PrefAppStore.getUserId(this);
        if (cursor != null && !cursor.isClosed()) {
            // In a comment row, the postId column holds the comment's own id. It is used as the
            // delete target and as the reply_id.
            String tmpuser = cursor.getString(cursor.getColumnIndex("userId"));
            String tmpcomment = cursor.getString(cursor.getColumnIndex("postId"));
            String tmpuserName = cursor.getString(cursor.getColumnIndex("userName"));

            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(tmpuser)) {
                // Tapping your own comment offers to delete it and hides the keyboard. Tapping
                // someone else's sets the reply target and prefix and opens the keyboard.
                if (tmpuser.equals(userId)) {
                    alertDeleteReply(tmpcomment);
                    AppUtils.hideSoftInput(this, mListView.getRefreshableView());
                } else {
                    mPost.reply_id = tmpcomment;
                    prefixComment = "回复 " + tmpuserName + ": ";
                    inputViewBar.setInputText(prefixComment);
                    showKeyBoard();
                }

            } else {
                // When the viewer is logged out or the row has no author id, the tap is only
                // logged.
                Debug.d("CircleDetailActivity", "userid null");
            }
        }

    }

    // 封装键盘的统一打开和关闭操作
    public void showKeyBoard() {
        // Focuses the input bar's inputAnswer field, so the keyboard opens there.
        AppUtils.showSoftInput(this, inputViewBar.inputAnswer);

    }

    public void hideKeyBoard() {
        AppUtils.hideSoftInput(this, mListView.getRefreshableView());
    }

    /**
     * The result arrives in onSuccess as a DeleteReplyModel.
     */
    private void doDeleteReply(String topicId) {
        CircleApi mApi = new CircleApi(CircleDetailActivity.this);
        mApi.setAPIListener(CircleDetailActivity.this);
        mApi.doDeleteReply(topicId);
    }

    /**
     * Deletes only when the dialog is confirmed. Cancel does nothing.
     */
    private void alertDeleteReply(final String topicId) {
        YesNoDialog.DialogListener listener = new YesNoDialog.DialogListener() {
            @Override
            public void onConfirm() {
                doDeleteReply(topicId);
            }

            @Override
            public void onCancel() {
            }
        };

        YesNoDialog dialog = new YesNoDialog(this,
                R.style.class_dialog,
                YesNoDialog.TYPE_YES_NO,
                getResources().getString(R.string.cancel),
                getResources().getString(R.string.delete),
                getResources().getString(R.string.alert_delete),
                listener);
        dialog.show();
    }

    @Override
    public void onSuccess(Object model) {
        if (model instanceof CreateReplyModel) {
            MobclickAgent.onEvent(this, "Cir_Reply");
            isReply = true;
            // While another list request is running, getList returns without fetching. isReply
            // then stays true until the next list result arrives.
            getList(mCircleModel.postId, false, true, 0);
            // The boolean is false here and true on the delete path below. The returned count is
            // then shown by updateComment.
            int cnt = CircleData.updateCircleItem(this, mCircleModel.postId,
                    "postCommentCount", false);
            updateComment(cnt);
            resetReplyId();
        } else if (model instanceof DeleteReplyModel) {
            DeleteReplyModel deleteReplyModel = (DeleteReplyModel) model;
            int cnt = CircleData.updateCircleItem(this, mCircleModel.postId,
                    "postCommentCount", true);
            updateComment(cnt);
            // Removes the deleted comment's local row, keyed by the comment id, so the cursor
            // loader can drop it.
            CircleData.deleteCircleItem(this, deleteReplyModel.topicId);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Runs on the UI thread. With no rows left, the placeholder is shown if the
                    // post has no large photo, and a toast is shown if it has one.
                    if (mAdapter.getCount() <= 0) {
                        if (!hasBigPic) {
                            emptylist.setVisibility(View.VISIBLE);
                        } else {
                            Utils.showToast(CircleDetailActivity.this, "还没人追过来");
                        }
                    } else {
                        emptylist.setVisibility(View.GONE);
                    }
                }
            });
            AppUtils.showTextToast(mContext, "删除成功");
        } else if (model instanceof DeletePostModel) {
            DeletePostModel deletePostModel = (DeletePostModel) model;
            // Removes the post locally before closing, so a list reading CircleData no longer has
            // it.
            CircleData.deleteCircleItem(this, deletePostModel.topicId);
            finish();
            AppUtils.showTextToast(mContext, "删除成功");
        } else if (model instanceof TopicListModel) {
            mIsRefreshing = false;
            mListView.f();
            final TopicListModel topicListModel = (TopicListModel) model;
            // A nonzero status shows the server message and skips the empty check. Zero status
            // shows the placeholder only when both the adapter and the new replies are empty.
            if (topicListModel.status != 0) {
                AppUtils.showTextToast(mContext, topicListModel.msg);
            } else {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (mAdapter.getCount() == 0 && topicListModel.result.replies.size() == 0) {
                            if (!hasBigPic) {
                                emptylist.setVisibility(View.VISIBLE);
                            } else {
                                Utils.showToast(CircleDetailActivity.this, "还没人追过来");
                            }
                        } else {
                            emptylist.setVisibility(View.GONE);
                        }
                    }
                });
                if (isReply) {
                    mListView.getRefreshableView().setSelection(2);
                    isReply = false;
                    Debug.e("回复完毕", mAdapter.getCount() + "");
                }
            }
        }
    }


    /**
     * Refreshes the list and input through resetLayout, stores the count in the model and shows
     * it. Zero shows as "0".
     */
    private void updateComment(int cnt) {
        resetLayout();
        mPost.reply_id = null;
        mCircleModel.postCommentCount = cnt;
        if (mCircleModel.postCommentCount == 0) {
            commentTv.setVisibility(View.VISIBLE);
            commentTv.setText("0");
        } else {
            commentTv.setVisibility(View.VISIBLE);
            commentTv.setText("" + mCircleModel.postCommentCount);
        }
    }

    private boolean isUpPosting = false;

    /**
     * isup is the new value, the reverse of isSupport: 1 gives 0, and 0 gives 1. If the locally
     * stored isSupport already equals isup, nothing happens. Otherwise the stored flag and count
     * change first, then the header, then the model, and the request goes out last.
     */
    private void upPost(String topicId, int isSupport) {
        if (isUpPosting) {
            return;
        }
        int isup = isSupport == 1 ? 0 : 1;
        CircleModel circleModel = CircleData.getCircleItem(this, topicId);
        if (circleModel.isSupport == 1 && isup == 1 || circleModel.isSupport == 0 && isup == 0) {
            return;
        }

        CircleData.updateSupport(this, topicId, isup);
        // The decrement flag is isup == 0. For example, isSupport 1 becomes isup 0 and passes
        // true, while isSupport 0 becomes isup 1 and passes false.
        int count = CircleData.updateCircleItem(this, topicId, "postUpCount", isup == 0);

        if (count == 0) {
            upTv.setVisibility(View.VISIBLE);
            upTv.setText("0");
        } else {
            upTv.setVisibility(View.VISIBLE);
            upTv.setText("" + count);
        }

        upIv.setImageResource(isup == 0 ? R.drawable.praise_select_style : R.drawable.praise_unselect_style);

        mCircleModel.postUpCount = count;
        mCircleModel.isSupport = isup;

        CircleApi mApi = new CircleApi(this);
        mApi.setAPIListener(this);
        mApi.upPost(topicId, isSupport);

    }


    /**
     * Needs mAdapter and inputViewBar to exist, so it must run after the loader has delivered and
     * initViewMethod has run.
     */
    private void resetLayout() {
        mAdapter.notifyDataSetChanged();
        AppUtils.hideSoftInput(this, mListView);
        mPost = new Post();
        inputViewBar.reset(true);
    }

    @Override
    public void onFailed(Object model) {
        if (model instanceof TopicListModel) {
            mIsRefreshing = false;
            mListView.f();
            TopicListModel topicListModel = (TopicListModel) model;
            AppUtils.showTextToast(mContext, topicListModel.msg);
        }
    }

    /**
     * Builds targetUrl by appending topic_id to a fixed share address and keeps it in the static
     * field for onActivityResult. An empty image or empty content falls back to a default logo or
     * a default line.
     */
    protected void doShare(Bundle data) {
        String image_url = data.getString("image_url");
        String content = data.getString("content");
        String topic_id = data.getString("topic_id");
        targetUrl = "https://webapi.example/api/share_topic/" + topic_id;
        if (TextUtils.isEmpty(image_url)) {
            image_url = "http://www.example/images/logo.3.0.png";
        }
        if (TextUtils.isEmpty(content)) {
            content = "神贴！强势围观。";
        }

        SocialShareDialog dialog = new SocialShareDialog(CircleDetailActivity.this,
                R.style.class_dialog, "", 3, content, image_url, targetUrl);
        dialog.show();
        // The share title is set after show().
        dialog.setShareTitle("好东西要分享，好朋友更亲近");
        MobclickAgent.onEvent(this, "Cir_Share");
    }

    @Override
    public void onClick(View v) {
        // Handles the three action-bar buttons: share, back and the delete/report menu.
        switch (v.getId()) {
            case R.id.show_tip:
                doShare(shareBundle);
                break;
            case R.id.goback:
                onReturnBack();
                break;
            case R.id.my_message:
                showPop();
                break;
        }

    }

    @Override
    public void onBackPressed() {
        onReturnBack();
    }

    /**
     * Saves the typed draft through InputView, plus the reply id and prefix under keys for this
     * post, before finishing. reply() reads them back and resetReplyId removes them.
     */
    private void onReturnBack() {
        if (inputViewBar != null) {
            inputViewBar.setCacheInput();
        }
        PrefAppStore.setValueByKey(this, getCacheKeyReplyId(), mPost.reply_id);
        PrefAppStore.setValueByKey(this, getCacheKeyPrefixComment(), prefixComment);
        finish();
    }

    /**
     * Keys are per post. For example, postId "42" gives "CacheKey_ReplyId42", so drafts of
     * different posts do not mix.
     */
    private String getCacheKeyReplyId() {
        return "CacheKey_ReplyId" + mCircleModel.postId;
    }

    private String getCacheKeyPrefixComment() {
        return "CacheKey_PrefixComment" + mCircleModel.postId;
    }

    /**
     * 点击的扩散动画，
     */
    private void startAnimation(float x, float y) {
        // 创建imageView
        ImageView imageView = myPool.acquire();
        Random r = new Random();

        // 图片
        int[] photo = {R.drawable.love_01, R.drawable.love_02, R.drawable.love_03, R.drawable.love_04,
                R.drawable.love_05, R.drawable.love_06, R.drawable.love_07, R.drawable.love_08,
                R.drawable.love_09, R.drawable.love_10};

        // 角度
        float rotateSum[] = {-50, -40, -30, -20, -10, 10, 20, 30, 40, 50};
        // A pooled view keeps its LayoutParams and only its margins change. A new view gets fresh
        // params of imgWidth by imgWidth.
        if (imageView == null) {
            // 添加爱心到布局
            imageView = new ImageView(mContext);
            // 定义ImageView大小布局
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imgWidth, imgWidth);
            // 初始化ImageView位置，左右上下各减去一半宽度
            layoutParams.leftMargin = (int) x - imgWidth / 2;
            layoutParams.topMargin = (int) y - imgWidth / 2;
            imageView.setLayoutParams(layoutParams);
            imageView.setImageResource(photo[r.nextInt(10)]);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.leftMargin = (int) x - imgWidth / 2;
            layoutParams.topMargin = (int) y - imgWidth / 2;
            imageView.setImageResource(photo[r.nextInt(10)]);
        }
        // 添加到布局
        activityRootView.addView(imageView);

        // 出现时的渐变动画
        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(imageView, "alpha", 0, 0.8f);
        fadeInAnimator.setDuration(500);
        // x轴方向的缩放动画
        ObjectAnimator ScaleXAnimatorin = ObjectAnimator.ofFloat(imageView, "scaleX", 0f, 1.2f, 1f);
        ScaleXAnimatorin.setDuration(500);
        // y轴方向的缩放动画
        ObjectAnimator ScaleYAnimatorin = ObjectAnimator.ofFloat(imageView, "scaleY", 0f, 1.2f, 1f);
        ScaleYAnimatorin.setDuration(500);
        // 左右偏移的动画，在-200f到200f之间随机取值
        ObjectAnimator translateXAnimator =
                ObjectAnimator.ofFloat(imageView, "translationX", 0f, r.nextInt(400) - 200);
        translateXAnimator.setDuration(1500);


        // 结束时的渐变动画
        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(imageView, "alpha", 0.8f, 0.3f);
        fadeOutAnimator.setDuration(1500);
        // x轴方向的缩放动画
        ObjectAnimator ScaleXAnimatorout = ObjectAnimator.ofFloat(imageView, "scaleX", 1f, 0f);
        ScaleXAnimatorout.setDuration(300);
        // y轴方向的缩放动画
        ObjectAnimator ScaleYAnimatorout = ObjectAnimator.ofFloat(imageView, "scaleY", 1f, 0f);
        ScaleYAnimatorout.setDuration(300);
        ObjectAnimator fadeOutAnimator2 = ObjectAnimator.ofFloat(imageView, "alpha", 0.3f, 0f);
        fadeOutAnimator2.setDuration(300);


        // 左右旋转动画
        ObjectAnimator translateRotationAnimator =
                ObjectAnimator.ofFloat(imageView, "rotation", 0f, rotateSum[r.nextInt(10)]);
        translateRotationAnimator.setDuration(500);

        // 上下平移动画
        ObjectAnimator translateYAnimator = ObjectAnimator.ofFloat(imageView, "translationY", 0f,
                -(r.nextInt((int) (y / 2)) + 2 * y / 3));
        // 加速插值器
        translateYAnimator.setInterpolator(new AccelerateInterpolator());
        translateYAnimator.setDuration(2000);

        // 将动画添加到动画集
        AnimatorSet animatorSet = new AnimatorSet();
        // At 0 ms the fade in, the scale in (500 ms) and the rise (2000 ms) start together. At 500
        // ms the rotation (500 ms) and the fade to 0.3 (1500 ms) start. At 2000 ms the 300 ms
        // shrink starts, so the set ends at about 2300 ms.
        animatorSet.play(fadeInAnimator)
                .with(ScaleXAnimatorin)
                .with(ScaleYAnimatorin)
                .with(translateYAnimator);
        animatorSet.play(translateRotationAnimator)
                .with(fadeOutAnimator)
                .after(fadeInAnimator);
        animatorSet.play(ScaleXAnimatorout)
                .with(ScaleYAnimatorout)
                .after(translateYAnimator);
        animatorSet.start();

        animatorSet.addListener(new MyListen(imageView, activityRootView));
    }

    /**
     * Removes the heart from its parent layout when the whole set ends, so finished hearts do not
     * stay in activityRootView.
     */
    private class MyListen implements Animator.AnimatorListener {
        private ImageView imageView;
        private RelativeLayout rela;

        public MyListen(ImageView imageView, RelativeLayout rela) {
            this.imageView = imageView;
            this.rela = rela;
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            Log.e("zt", "onAnimationEnd");
            rela.removeView(imageView);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * Detail 点赞，和下载图片的onTouch事件
     */
    private long down_time = 0;
    private long up_time = 0;

    /**
     * A press shorter than 500 ms counts as a like tap. For example, down at 1000 and up at 1300
     * gives 300 ms, which is a tap. A longer press asks to save the image. Returning true consumes
     * every touch on the photo.
     */
    private class MyTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (v.getId() == R.id.photo && action == MotionEvent.ACTION_DOWN) {
                down_time = System.currentTimeMillis();
            }

            if (v.getId() == R.id.photo && action == MotionEvent.ACTION_UP) {
                up_time = System.currentTimeMillis();
                if (up_time - down_time < 500) {
                    // 点击的扩散效果
                    // 1.下方数字增加，缓存数据，2.界面的扩散，3.接口调用

                    // 1.
                    support_count.setText(Utils.getPraiseNum(CircleData.getCircleItemCount(mContext, mTopicid, "postPraiseCount") + 1));
                    CircleData.updateSupportCount(mContext, mTopicid);

                    // 2.
                    // 数据保存在map集合里面

                    synchronized (praiseMap) {
                        if (praiseMap.containsKey(mTopicid)) {
                            praiseMap.put(mTopicid, praiseMap.get(mTopicid) + 1);
                        } else {
                            praiseMap.put(mTopicid, 1);
                        }
                    }

                    startAnimation(event.getRawX(), event.getRawY());
                } else {
                    new YesNoDialog(CircleDetailActivity.this.mContext, YesNoDialog.TYPE_YES_NO, "确定要保存该图片吗？",
                            "取消", "确认", new YesNoDialog.DialogListener() {

                        @Override
                        public void onConfirm() {
                            // The cast requires the photo view to hold a BitmapDrawable. Saving
                            // happens only after the dialog is confirmed.
                            Bitmap bitmap = ((BitmapDrawable) photoIv.getDrawable())
                                    .getBitmap();
                            if (bitmap != null) {
                                saveImage(bitmap);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show();
                    // Both times are cleared only on the hold path. A tap is recognized again from
                    // the next ACTION_DOWN.
                    down_time = 0;
                    up_time = 0;
                }
            }
            return true;
        }
    }


    /**
     * Writes the bitmap as a quality-90 JPEG named "studyapp" plus a 14-digit yyyyMMddHHmmss stamp
     * into DCIM/Camera, then broadcasts a media scan so galleries list the file. The time is
     * formatted once per use from the same Date, so the logged stamp and the file name match.
     */
    private void saveImage(Bitmap bitmap) {
        Date date = new Date();
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Debug.e("zt", format.format(date).toString());
        File fileDir = new File(Environment.getExternalStorageDirectory() + File.separator
                + Environment.DIRECTORY_DCIM + File.separator + "Camera");
        // mkdir creates only the last folder, so this relies on DCIM already existing.
        if (!fileDir.exists()) {
            new File(Environment.getExternalStorageDirectory() + File.separator
                    + Environment.DIRECTORY_DCIM + File.separator + "Camera").mkdir();
        }
        File file = new File(Environment.getExternalStorageDirectory() + File.separator
                + Environment.DIRECTORY_DCIM + File.separator + "Camera"
                + File.separator + "studyapp" + format.format(date).toString()
                + ".jpg");
        // Two saves in the same second produce the same name, and the older file is deleted first.
        if (file.exists()) {// 同名文件先删除
            file.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();

            // 最后通知图库更新
            Uri uri = Uri.fromFile(file);
            mContext.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            AppUtils.showTextToast(mContext, "已保存到相册");
        } catch (FileNotFoundException e) {
            AppUtils.showTextToast(mContext, "保存失败");
            e.printStackTrace();
        } catch (IOException e) {
            AppUtils.showTextToast(mContext, "保存失败");
            e.printStackTrace();
        } finally {
            // Closes the stream on the error paths, where the close above was skipped.
            IoUtils.closeQuietly(fos);
        }
    }

    /**
     * Author id of the avatar last tapped, used to open the friend screen or the business card.
     */
    private String supportUserId;

    /**
     * Fires first after 4000 ms and then every 4000 ms on the Timer's own thread. Ticks with no
     * queued taps send nothing. Otherwise the map is copied into a new list, cleared, and the list
     * is handed to the main thread through the handler.
     */
    private void initTimer() {
        // 计时器的任务为，如果有东西，则发送请求，否则就不发
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (praiseMap) {
                    if (!praiseMap.isEmpty()) {
                        ArrayList<PraiseRequest> batch = new ArrayList<PraiseRequest>();
                        Set<Map.Entry<String, Integer>> entrySet = praiseMap.entrySet();
                        Iterator<Map.Entry<String, Integer>> iterator = entrySet.iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, Integer> entry = iterator.next();
                            PraiseRequest model = new PraiseRequest();
                            model.topic_id = entry.getKey();
                            // Each entry becomes one request carrying its pending count. For
                            // example, three taps on one topic give a single request with count 3.
                            model.count = entry.getValue();
                            batch.add(model);
                        }
                        praiseMap.clear();
                        Message message = new Message();
                        message.what = 1;
                        message.obj = batch;
                        handler.sendMessage(message);
                    }
                }
            }
        }, LOOPTIME, LOOPTIME);
    }

    /**
     * Runs on the thread that created this handler, the main thread. The map is cleared when the
     * timer takes the batch, so the next tick sends only taps made since.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // what 1 is the only code the timer sends. It carries the batch list built in
                // initTimer.
                case 1:
                    ArrayList<PraiseRequest> data = (ArrayList<PraiseRequest>) msg.obj;
                    sendPraise(mContext, data);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sends one praise batch, with this activity as the listener. onSuccess has no branch for its
     * result type.
     */
    private void sendPraise(Context mContext, ArrayList<PraiseRequest> requestDatas) {
        CircleApi circleApi = new CircleApi(mContext);
        circleApi.setAPIListener(this);
        circleApi.sendPraise(false, requestDatas);
    }

}
