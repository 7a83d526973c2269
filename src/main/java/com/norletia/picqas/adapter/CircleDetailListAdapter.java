/*
 * Binds the replies of one circle post to list rows: the post itself comes from the CircleModel
 * held by the adapter, and each cursor row supplies one reply's user, text, picture and time.
 * getView positions the cursor and calls a bindView overload that also takes the row position,
 * reading views from the ViewHolder that newView stores as the row's tag. Avatar, comment and
 * photo clicks open login, friend detail, business card or image screens. Results of post
 * deletion, support detail and support requests all return to onSuccess, which dispatches by
 * result type, and the support dialog calls back through the DialogListener methods.
 */
package com.norletia.picqas.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.CircleDetailActivity;
import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.R;
import com.norletia.picqas.RankListActivity;
import com.norletia.picqas.ShowGifActivity;
import com.norletia.picqas.ShowImageActivity;
import com.norletia.picqas.activity.FriendDetailNewActivity;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.CircleApi;
import com.norletia.picqas.api.RankListAPI;
import com.norletia.picqas.data.CircleData;
import com.norletia.picqas.model.CircleModel;
import com.norletia.picqas.model.DeletePostModel;
import com.norletia.picqas.model.SupportAction;
import com.norletia.picqas.model.SupportDetail;
import com.norletia.picqas.model.SupportDetailV2;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.DateFormat;
import com.norletia.picqas.util.PersonalBusinessCard;
import com.norletia.picqas.util.StringUtils;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.SupportDialog;
import com.norletia.picqas.widget.YesNoDialog;
import com.norletia.util.AppUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.utils.i;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CircleDetailListAdapter extends SimpleCursorAdapter implements BaseApi.APIListener, SupportDialog.DialogListener {
    /**
     * Same context as the superclass's mContext; both are used interchangeably below, and several
     * click paths cast it to Activity, so the adapter must be built with an Activity.
     */
    Context ctx;
    private LayoutInflater mInflater;
    /**
     * The post whose replies are listed; it drives the post-level parts of each row (gender icon,
     * poster badge, content visibility, avatar_layout click), while the cursor drives the reply
     * parts. The constructor and setCircleMode replace this default instance.
     */
    private CircleModel mCircleModel = new CircleModel();
    /**
     * Every distinct postId seen while binding, in first-bound order; entries are only added, so
     * it grows for the adapter's lifetime.
     */
    private ArrayList<String> allIds = new ArrayList<String>();
    /**
     * Receives comment clicks and share bundles; set through setmListner and null until then.
     */
    private CircleDetailActivity.CircleListner mListner;
    /**
     * View references looked up once in newView and stored as the row view's tag, so rebinding a
     * recycled row skips findViewById.
     */
    public class ViewHolder {
        public LinearLayout emptylist;
        private FrameLayout avatar_layout;
        public ImageView avatarIv;
        public ImageView isFriend;
        public ImageView topIsFriend;
        public TextView nameTv;
        public TextView gradeTv;
        public ImageView genderIv;
        public ImageView isMeIv;
        public TextView contentTv;
        public TextView titleTv;
        public ImageView deleteTv;
        public ImageView photoIv;
        public ImageView photoFirstIv;
        public ImageView photoSecondIv;
        public ImageView photoThirdIv;
        public ImageView photoFourthIv;
        public TextView timeTv;
        public TextView upTv;
        public TextView commentTv;
        public TextView replyTimeTv;
        public TextView replyContentTv;
        public TextView replyNameTv;
        public ImageView heartIv;
        public LinearLayout loveSupport;
        public ImageView commentIv;
        public TextView allTv;
        public ImageView replyAvatarIv;
        public ImageView replyPhotoIv;
        public TextView replyDetailTv;
        public ImageView replyGenderIv;
        public RelativeLayout headLayout;
        public LinearLayout shareLl;
        public TextView tvEduGrade;
        public TextView tvEduSchool;
        public TextView louTv;
        public LinearLayout commentLl;
        public ImageView yellow_star_lab;
        public LinearLayout photoListLayout; // gallery bar
        /**
         * The four gallery image views in order first to fourth, filled in newView.
         */
        public ArrayList<ImageView> photoListIvs;
        public View deleteLine;
    }

    /**
     * from and to are passed to SimpleCursorAdapter unchanged; layout is passed up too, but rows
     * are inflated from circle_detail_item in the overridden newView.
     */
    public CircleDetailListAdapter(Context context, int layout , Cursor c, String[] from, int[] to, CircleModel mCircleModel) {
        super(context, layout, c, from, to);
        this.ctx = context;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mCircleModel = mCircleModel;
    }

    public CircleDetailActivity.CircleListner getmListner() {
        return mListner;
    }

    public void setmListner(CircleDetailActivity.CircleListner mListner) {
        this.mListner = mListner;
    }

    public void setCircleMode(CircleModel mCircleModel) {
        this.mCircleModel = mCircleModel;
    }

    /**
     * Follows the CursorAdapter flow but calls the four-argument bindView so each row knows its
     * position; the cursor must hold valid data and reach position, or an IllegalStateException is
     * thrown. A non-null convertView is reused and fully rebound.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position "
                    + position);
        }

        View v;
        if (convertView == null) {
            v = newView(mContext, mCursor, parent);
        } else {
            v = convertView;
        }
        bindView(v, mContext, mCursor, position);
        return v;
    }

    /**
     * User whose avatar was last clicked in avatar_layout; set before the business card request.
     */
    private String supportUserId;
    /**
     * Last support detail received in onSuccess; displaySupportDialog reads it.
     */
    private SupportDetailV2 supportDetail;
    private RankListAPI rankListAPI;
    /**
     * Starts a support detail request with a new RankListAPI each time; the result reaches
     * onSuccess and, as a SupportDetail, opens the support dialog.
     */
    public void getSupportDetail(String userId) {
        rankListAPI = new RankListAPI(mContext, 0);
        rankListAPI.setAPIListener(this);
        rankListAPI.getSupportDetail(userId);
    }
    private SupportDialog supportDialog;


    /**
     * Overload of bindView that also takes the row position, called from getView. Values used by
     * the click listeners are final so each listener keeps the values of the row it was bound
     * with. Rows are recycled, so a view shown for one reply stays shown on the next reply bound
     * into the same row unless a branch here hides it again.
     */
    public void bindView(View view, Context context, Cursor cursor, final int position) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        // Columns are looked up by name on each bind, so the cursor must contain all of them.
        String userName = cursor.getString(cursor.getColumnIndex("userName"));
        int userGender = cursor.getInt(cursor.getColumnIndex("userGender"));
        final String postContent = cursor.getString(cursor.getColumnIndex("postContent"));
        final String postPic = cursor.getString(cursor.getColumnIndex("postPic"));
        String userAvatar = cursor.getString(cursor.getColumnIndex("userAvatar"));
        long postCreateTime = cursor.getLong(cursor.getColumnIndex("postCreateTime"));
        String postId = cursor.getString(cursor.getColumnIndex("postId"));
        cursor.getString(cursor.getColumnIndex("replyId"));
        final String user_id = cursor.getString(cursor.getColumnIndex("userId"));
        final String isFriend = cursor.getString(cursor.getColumnIndex("is_friend"));
        cursor.getInt(cursor.getColumnIndex("topType"));

        // is_friend is stored as the text "true" or "false". When it is empty, both badges are
        // hidden. Row 0 uses isFriend and the other rows use
        // topIsFriend.
        if(!StringUtils.isEmpty(isFriend)) {
            if("true".equals(isFriend)) {
                if(position == 0) {
                    holder.isFriend.setVisibility(View.VISIBLE);
                } else {
                    holder.topIsFriend.setVisibility(View.VISIBLE);
                }
            } else if("false".equals(isFriend)) {
                if(position == 0) {
                    holder.isFriend.setVisibility(View.GONE);
                } else {
                    holder.topIsFriend.setVisibility(View.GONE);
                }
            }
        } else {
            holder.isFriend.setVisibility(View.GONE);
            holder.topIsFriend.setVisibility(View.GONE);
        }

        // Runs after the block above and sets isFriend from the value alone, for every position: a
        // row at position 3 with "true" ends with both isFriend and topIsFriend visible.
        if(!StringUtils.isEmpty(isFriend)) {
            if(isFriend.equals("true")) {
                holder.isFriend.setVisibility(View.VISIBLE);
            } else {
                holder.isFriend.setVisibility(View.GONE);
            }
        }

        /**添加评论功能**/
        holder.commentLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PrefAppStore.getUserLogin(CircleDetailListAdapter.this.mContext)) {
                    AppUtils.startLoginActivity(CircleDetailListAdapter.this.mContext);
                } else {
                    if(CircleDetailListAdapter.this.mListner != null) {
                        CircleDetailListAdapter.this.mListner.onClick();
                    }
                }
            }
        });

        /**点击头像查看**/
        holder.avatar_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isFastDoubleClick()) {
                    return;
                }

                if(mCircleModel == null || StringUtils.isEmpty(mCircleModel.userId)) {
                    return;
                }

                if(mCircleModel.userId.equals(PrefAppStore.getUserId(ctx))) {
                    return;
                }

                String is_friend = mCircleModel.is_friend;
                supportUserId = mCircleModel.userId;
                if("true".equals(is_friend)) {
                    FriendDetailNewActivity.jumpToFriendDetailNewActivity((Activity)mContext,
                            supportUserId, null, 2);
                } else {
                    MobclickAgent.onEvent(mContext, "Cir_Open_Card");

                    personalBusinessCard = new PersonalBusinessCard(ctx, 1);
                    personalBusinessCard.getSupportDetailV2(supportUserId);
                }
            }
        });
        // The empty-list placeholder inside the row stays hidden whenever a row is bound.
        holder.emptylist.setVisibility(View.GONE);

        if(TextUtils.isEmpty(postContent)) {
            holder.replyContentTv.setVisibility(View.GONE);
        } else {
            holder.replyContentTv.setVisibility(View.VISIBLE);
        }
        // Gender code 2 shows the girl icon and 1 the boy icon; any other code, or no model, hides
        // the icon.
        if (mCircleModel != null && mCircleModel.userGender == 2) {
            holder.genderIv.setImageResource(R.drawable.girl);
            holder.genderIv.setVisibility(View.VISIBLE);
        } else if (mCircleModel != null && mCircleModel.userGender == 1) {
            holder.genderIv.setImageResource(R.drawable.boy);
            holder.genderIv.setVisibility(View.VISIBLE);
        } else {
            holder.genderIv.setImageResource(R.drawable.boy);
            holder.genderIv.setVisibility(View.GONE);
        }

        // contains keeps allIds free of duplicates when the same row is bound again on scroll.
        if (!allIds.contains(postId)) {
            allIds.add(postId);
        }
        if (cursor.getPosition() == 0) {
            holder.headLayout.setVisibility(View.GONE);
        } else {
            holder.headLayout.setVisibility(View.GONE);
        }
        // Marks replies written by the post's own author: the row's userId matches
        // mCircleModel.userId.
        if (mCircleModel.userId != null && mCircleModel.userId.equals(user_id)) {
            holder.isMeIv.setVisibility(View.VISIBLE);
        } else {
            holder.isMeIv.setVisibility(View.GONE);
        }
        if(TextUtils.isEmpty(mCircleModel.postContent)) {
            holder.contentTv.setVisibility(View.GONE);
        } else {
            holder.contentTv.setVisibility(View.VISIBLE);
        }
        // With no avatar URL a placeholder is picked from the reply author's gender (2 girl, 1
        // boy, anything else gray); otherwise the URL loads asynchronously with the options_GGHead
        // display options.
        if (TextUtils.isEmpty(userAvatar)) {
            if (userGender == 2) {
                holder.replyAvatarIv.setImageResource(R.drawable.ic_girl);
            } else if (userGender == 1) {
                holder.replyAvatarIv.setImageResource(R.drawable.ic_boy);
            } else {
                holder.replyAvatarIv.setImageResource(R.drawable.ic_gray);
            }
        } else {
            ImageLoader.getInstance().displayImage(userAvatar, holder.replyAvatarIv, EDUApplication.options_GGHead, null);
        }

        // Same rules as the avatar_layout click, applied to this row's user_id and is_friend value
        // instead of the post author's.
        holder.replyAvatarIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(Utils.isFastDoubleClick()) {
                    return;
                }

                if(StringUtils.isEmpty(user_id)) {
                    return;
                }

                if(user_id.equals(PrefAppStore.getUserId(ctx))) {
                    return;
                }

                if("true".equals(isFriend)) {
                    FriendDetailNewActivity.jumpToFriendDetailNewActivity((Activity)mContext,
                            user_id, null, 2);
                } else {
                    personalBusinessCard = new PersonalBusinessCard(ctx, 1);
                    personalBusinessCard.getSupportDetailV2(user_id);
                }
            }
        });

        holder.replyAvatarIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(Utils.isFastDoubleClick()) {
                    return;
                }

                if(StringUtils.isEmpty(user_id)) {
                    return;
                }

                if(user_id.equals(PrefAppStore.getUserId(ctx))) {
                    return;
                }

                if("true".equals(isFriend)) {
                    FriendDetailNewActivity.jumpToFriendDetailNewActivity((Activity)mContext,
                            user_id, null, 2);
                } else {
                    personalBusinessCard = new PersonalBusinessCard(ctx, 1);
                    personalBusinessCard.getSupportDetailV2(user_id);
                }
            }
        });

        // The reply picture and its click listener are set only when postPic is non-empty;
        // otherwise the view is hidden, so a listener left from a recycled row cannot be tapped.
        if(TextUtils.isEmpty(postPic)) {
            holder.replyPhotoIv.setVisibility(View.GONE);
        } else {
            holder.replyPhotoIv.setVisibility(View.VISIBLE);

            // The suffix v2 is appended to the stored URL for this image, e.g. "a.jpg" becomes
            // "a.jpgv2", while a tap passes the plain postPic to viewPic. The completion callback
            // sets the bitmap on the holder's view directly.
            ImageLoader.getInstance().displayImage(postPic + "v2", holder.replyPhotoIv, EDUApplication.options_roundimage, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String uri, View view) {

                }

                @Override
                public void onLoadingFailed(String uri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        holder.replyPhotoIv.setImageBitmap(loadedImage);
                    }
                }

                @Override
                public void onLoadingCancelled(String uri, View view) {
                }
            });
            holder.replyPhotoIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(Utils.isFastDoubleClick()) {
                        return;
                    }
                    viewPic(postPic);
                }
            });
        }

        // Long names are cut to their first 8 characters plus "...": a 10-character name shows 8
        // characters and the ellipsis; names of 8 or fewer are shown whole.
        if(!i.e(userName) && userName.length() > 8) {
            holder.replyNameTv.setText(userName.substring(0, 8) + "...");
        } else {
            holder.replyNameTv.setText(userName);
        }

        holder.replyContentTv.setText(postContent);
        // Reply time comes from the postCreateTime column, formatted with mode 1.
        holder.replyTimeTv.setText(DateFormat.formatTimeStringForDetail(mContext, postCreateTime, 1));
        // Gender icon beside the reply name, using the same 2/1/other codes as above; unlike
        // genderIv, its drawable is left unchanged when hidden.
        if (userGender == 2) {
            holder.replyGenderIv.setImageResource(R.drawable.girl);
            holder.replyGenderIv.setVisibility(View.VISIBLE);
        } else if (userGender == 1) {
            holder.replyGenderIv.setImageResource(R.drawable.boy);
            holder.replyGenderIv.setVisibility(View.VISIBLE);
        } else {
            holder.replyGenderIv.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for confirmation with cancel and delete buttons; only on confirm is the delete request
     * sent, and its DeletePostModel result returns to this adapter's onSuccess, which removes the
     * local item and closes the screen. Cancel does nothing.
     */
    private void confirmDelete(final String topic_id) {
        YesNoDialog.DialogListener listener = new YesNoDialog.DialogListener() {

            @Override
            public void onConfirm() {
                CircleApi api = new CircleApi(mContext);
                api.setAPIListener(CircleDetailListAdapter.this);
                api.doDeletePost(topic_id);

            }

            @Override
            public void onCancel() {

            }
        };
        YesNoDialog customDialog = new YesNoDialog(mContext, R.style.class_dialog,
                YesNoDialog.TYPE_YES_NO, mContext.getResources().getString(R.string.cancel), mContext
                .getResources().getString(R.string.delete), mContext.getResources()
                .getString(R.string.alert_delete), listener);
        customDialog.show();
    }

    /**
     * Created anew on each avatar click for a non-friend, so only the latest business card request
     * stays referenced.
     */
    private PersonalBusinessCard personalBusinessCard;
    /**
     * Thin wrapper that goes straight to the confirmation dialog.
     */
    private void alertDeletePost(String topicId) {
        confirmDelete(topicId);
    }

    /**
     * Asks CircleApi.getHead about the image first; its success result is a Boolean choosing the
     * GIF viewer when true and the still-image viewer when false, both given the same extras. If
     * the request fails, no viewer opens.
     */
    private void viewPic(final String image_path) {
        CircleApi api = new CircleApi(ctx);
        api.setAPIListener(new BaseApi.APIListener() {

            @Override
            public void onSuccess(Object obj) {
                final boolean isGif = (Boolean)obj;
                if(isGif) {
                    Intent intent = new Intent(mContext, ShowGifActivity.class);
                    intent.putExtra("bitmap_url", image_path);
                    intent.putExtra("zhaopian", "0");
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, ShowImageActivity.class);
                    intent.putExtra("bitmap_url", image_path);
                    intent.putExtra("zhaopian", "0");
                    mContext.startActivity(intent);
                }
            }

            @Override
            public void onFailed(Object obj) {

            }
        });
        api.getHead(image_path);
    }

    /**
     * type 1 asks to remove the support and any other type to add it, so support is the target
     * state: type 1 gives 0, type 2 gives 1.
     */
    private void upPost(String topicId, int type, ImageView heartIv, TextView upTv) {
        int support;
        if (type == 1) {
            support = 0;
        } else {
            support = 1;
        }
        CircleModel circleItem = CircleData.getCircleItem(mContext, topicId);
        // Stops when the post is not stored locally or is already in the target state, e.g.
        // isSupport 1 with type 2; isSupport 1 with type 1 continues.
        if((circleItem == null) || (circleItem.isSupport == 1 && support == 1) || (circleItem.isSupport == 0 && support == 0)) {
            return;
        }
        // The analytics event name follows the current state: a supported post logs the unfavour
        // event, anything else the favour event.
        if(circleItem.isSupport == 1) {
            MobclickAgent.onEvent(mContext, "Cir_UnFavour");
            TCAgent.onEvent(mContext, "Cir_UnFavour");
        } else {
            MobclickAgent.onEvent(mContext, "Cir_Favour");
            TCAgent.onEvent(mContext, "Cir_Favour");
        }

        // Local rows change before the request is sent, so the list reflects the new state without
        // waiting for the server; updateCircleItem receives true when support becomes 0 and false
        // when it becomes 1.
        CircleData.updateSupport(mContext, topicId, support);
        CircleData.updateCircleItem(mContext, topicId, "postUpCount", support != 0 ? false : true);
        CircleApi api = new CircleApi(mContext);
        api.setAPIListener(this);
        // The original type, not support, goes to the server; the response returns to this
        // adapter's onSuccess.
        api.upPost(topicId, type);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent, so the row is not attached here; the ListView adds it after
        // getView returns.
        View root = mInflater.inflate(R.layout.circle_detail_item, null);
        ViewHolder mViewHolder = new ViewHolder();

        mViewHolder.emptylist = (LinearLayout) root.findViewById(R.id.empty_list_detail);
        mViewHolder.avatar_layout = (FrameLayout) root.findViewById(R.id.avatar_layout);
        mViewHolder.avatarIv = (ImageView) root.findViewById(R.id.avatar);
        mViewHolder.nameTv = (TextView) root.findViewById(R.id.name);
        mViewHolder.gradeTv = (TextView) root.findViewById(R.id.grade);
        mViewHolder.genderIv = (ImageView) root.findViewById(R.id.gender);
        mViewHolder.contentTv = (TextView) root.findViewById(R.id.content);
        mViewHolder.deleteTv = (ImageView) root.findViewById(R.id.iv_delete);
        mViewHolder.photoIv = (ImageView) root.findViewById(R.id.photo);
        mViewHolder.timeTv = (TextView) root.findViewById(R.id.post_time_content);
        mViewHolder.upTv = (TextView) root.findViewById(R.id.up_count);
        mViewHolder.commentTv = (TextView) root.findViewById(R.id.comment_content);
        mViewHolder.commentIv = (ImageView) root.findViewById(R.id.comment);
        mViewHolder.replyNameTv = (TextView) root.findViewById(R.id.reply_name);
        mViewHolder.replyContentTv = (TextView) root.findViewById(R.id.reply_content);
        mViewHolder.replyTimeTv = (TextView) root.findViewById(R.id.reply_time);
        mViewHolder.headLayout = (RelativeLayout) root.findViewById(R.id.circle_main);
        mViewHolder.replyPhotoIv = (ImageView) root.findViewById(R.id.reply_photo);
        mViewHolder.replyAvatarIv = (ImageView) root.findViewById(R.id.reply_avatar);
        mViewHolder.allTv = (TextView) root.findViewById(R.id.all);
        mViewHolder.heartIv = (ImageView) root.findViewById(R.id.up);
        mViewHolder.replyDetailTv = (TextView) root.findViewById(R.id.reply_detail);
        mViewHolder.replyGenderIv = (ImageView) root.findViewById(R.id.reply_gender);
        mViewHolder.shareLl= (LinearLayout) root.findViewById(R.id.share_ll);
        mViewHolder.isMeIv = (ImageView) root.findViewById(R.id.is_louzhu);
        mViewHolder.titleTv = (TextView) root.findViewById(R.id.title);
        mViewHolder.isFriend = (ImageView) root.findViewById(R.id.is_friend);
        mViewHolder.topIsFriend = (ImageView) root.findViewById(R.id.top_is_friend);
        mViewHolder.photoListLayout = (LinearLayout) root.findViewById(R.id.ll_circle_pic_list);
        mViewHolder.photoFirstIv = (ImageView) root.findViewById(R.id.iv_circle_pic_first);
        mViewHolder.photoSecondIv = (ImageView) root.findViewById(R.id.iv_circle_pic_second);
        mViewHolder.photoThirdIv = (ImageView) root.findViewById(R.id.iv_circle_pic_third);
        mViewHolder.photoFourthIv = (ImageView) root.findViewById(R.id.iv_circle_pic_fourth);
        // List order fixes the gallery slots: index 0 is the first picture view and index 3 the
        // fourth.
        mViewHolder.photoListIvs = new ArrayList<>();
        mViewHolder.photoListIvs.add(mViewHolder.photoFirstIv);
        mViewHolder.photoListIvs.add(mViewHolder.photoSecondIv);
        mViewHolder.photoListIvs.add(mViewHolder.photoThirdIv);
        mViewHolder.photoListIvs.add(mViewHolder.photoFourthIv);

        mViewHolder.tvEduGrade = (TextView) root.findViewById(R.id.user_grade);
        mViewHolder.tvEduSchool = (TextView) root.findViewById(R.id.user_school);
        mViewHolder.loveSupport = (LinearLayout) root.findViewById(R.id.love);
        mViewHolder.commentLl = (LinearLayout) root.findViewById(R.id.comment_ll);
        mViewHolder.yellow_star_lab = (ImageView) root.findViewById(R.id.iv_yellow_star);
        mViewHolder.deleteLine = root.findViewById(R.id.line_4);
        // bindView casts the tag back to ViewHolder, so every row view must come from this method.
        root.setTag(mViewHolder);
        return root;
    }

    /**
     * Builds a new dialog from the last stored supportDetail on each call; touching outside closes
     * it, and the dialog's actions come back to onSupport, onCheckRankList and onAddFriend.
     */
    private void displaySupportDialog() {
        supportDialog = new SupportDialog(mContext,null, supportDetail);
        supportDialog.setCanceledOnTouchOutside(true);
        supportDialog.setListener(this);
        supportDialog.show();
    }

    /**
     * Shared success handler for delete, support detail and support action requests, told apart by
     * the result's class.
     */
    @Override
    public void onSuccess(Object obj) {
        // A deleted post is removed from local data, the screen is finished when the context is an
        // Activity, and a toast confirms it.
        if(obj instanceof DeletePostModel) {
            String topicId = ((DeletePostModel) obj).topicId;
            CircleData.deleteCircleItem(mContext, topicId);
            if (mContext instanceof Activity) {
                ((Activity) mContext).finish();
            }
            AppUtils.showTextToast(mContext, "删除成功");
        } else if(obj instanceof SupportDetail) {
            supportDetail = (SupportDetailV2)obj;
            displaySupportDialog();
        } else if(obj instanceof SupportAction) {
            supportDialog.setHeartState();
        }
    }

    /**
     * Failures from every request this adapter listens to are ignored.
     */
    @Override
    public void onFailed(Object obj) {

    }

    /**
     * Forwards the share bundle to the listener's onConfirm; mListner must be set first.
     */
    protected void doShare(Bundle bundle) {
        mListner.onConfirm(bundle);
    }

    /**
     * Like getSupportDetail, uses a fresh RankListAPI; its SupportAction result updates the dialog
     * heart in onSuccess.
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
     * Closes the current Activity and opens the rank list with a left slide transition; finish
     * only schedules the close, so starting the next screen from the same Activity still works.
     */
    @Override
    public void onCheckRankList() {
        Activity act = (Activity)mContext;
        act.finish();
        act.startActivity(new Intent(act, RankListActivity.class));
        act.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onAddFriend(String userId) {

    }
}
