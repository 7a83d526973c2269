/*
 * Shows recommended special topics as list rows, each with a poster, a grid of child pictures, a
 * description and share, comment and love counters. getView inflates a row once through newView
 * and fills it through bindView, which stores the row position in the tags of the clickable views
 * so onClick and onItemClick can find the item again. A love tap sends a praise request and a
 * share tap hands the item to IShareListener; both record the row in praisePosition, which
 * addShareCount and onSuccess read later, so a request's result is applied to whatever row
 * praisePosition names when it arrives. onSuccess changes the item's counters locally and repaints
 * either one row through updatePart or the whole list.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.JsBridgeActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.activity.VideoCommentActivity;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.LearnCircleAPI;
import com.norletia.picqas.api.RankListAPI;
import com.norletia.picqas.event.SpecialListFresh;
import com.norletia.picqas.model.AddSpecialShareCountMode;
import com.norletia.picqas.model.LearnCirclePraiseItem;
import com.norletia.picqas.model.RecommendSpecialItem;
import com.norletia.picqas.model.SpecialChildItem;
import com.norletia.picqas.model.StudentSendMessageWhole;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.StringUtils;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.viewholder.LearnCircleRecommendViewHolder;
import com.norletia.picqas.widget.NoScrollGirdView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Acts as its own click, grid-item and API listener, so every row and every request reports back
 * to this one instance and its shared fields.
 */
public class LearnCircleRecommendListAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener, BaseApi.APIListener {
    private Context mContext;
    private ArrayList<RecommendSpecialItem> recommendSpecialList;

    private LayoutInflater inflater;

    private LearnCircleAPI learnCircleAPI;
    private RankListAPI rankListAPI;

    private IShareListener mShareListener;
    /**
     * Row index shared by the love and share paths: set on each love tap that sends a request and
     * on each share tap, then read by addShareCount and onSuccess. It starts at 0.
     */
    public int praisePosition;

    /**
     * Last love-tap tag, holding both the row position and the view holder it was bound to;
     * updatePart repaints through it.
     */
    private LearnCirclePraiseItem praiseItem;


    /**
     * Love taps on this row send no request; the default -1 matches no row, so every row can be
     * praised until it is set.
     */
    private int wonderfulHintPosition = -1;//精彩推荐的位置


    /**
     * With a null context the inflater and list stay null; getCount then reports 0, and the first
     * addRecommendList adopts the given list as it is.
     */
    public LearnCircleRecommendListAdapter(PullToRefreshListView pullToRefreshListView, Context mContext, IShareListener mShareListener) {
        this.mContext = mContext;
        this.mShareListener = mShareListener;
        if (mContext != null) {
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            recommendSpecialList = new ArrayList<>();
        }
    }

    public void setWonderfulHintPosition(int position) {
        wonderfulHintPosition = position;
    }

    /**
     * Appends to the current list, or adopts the given list itself when there is none. No
     * notifyDataSetChanged is called here, so callers must refresh the view.
     */
    public void addRecommendList(ArrayList<RecommendSpecialItem> mRecommendList) {
        if (recommendSpecialList != null) {
            recommendSpecialList.addAll(mRecommendList);
        } else {
            recommendSpecialList = mRecommendList;
        }
    }

    /**
     * Keeps the caller's own list instance, so later changes the caller makes to it show up here;
     * no refresh is triggered.
     */
    public void setRecommendList(ArrayList<RecommendSpecialItem> mRecommendList) {
        recommendSpecialList = mRecommendList;
    }

    public ArrayList<RecommendSpecialItem> getRecommendList() {
        return recommendSpecialList;
    }

    @Override
    public int getCount() {
        return recommendSpecialList != null ? recommendSpecialList.size() : 0;
    }

    /**
     * @param modifiedItem 专题具体修改项
     */
    public void modifyItem(int postition, SpecialListFresh modifiedItem) {
        // Applies counter deltas from a SpecialListFresh event to one item and refreshes the list.
        // loveState 0 takes one praise away and re-enables praising, 1 adds one and disables it,
        // and any other value leaves the praise fields alone; for example praise_count 7 with
        // loveState 1 becomes 8 with can_praise false. shareNum and evaluateNum are added as
        // given, so 0 means no change.
        if (recommendSpecialList != null && recommendSpecialList.get(postition) != null) {
            recommendSpecialList.get(postition).share_count += modifiedItem.shareNum;
            switch (modifiedItem.loveState) {
                case 0:
                    recommendSpecialList.get(postition).praise_count -= 1;
                    recommendSpecialList.get(postition).can_praise = true;
                    break;
                case 1:
                    recommendSpecialList.get(postition).praise_count += 1;
                    recommendSpecialList.get(postition).can_praise = false;
                    break;
            }
            recommendSpecialList.get(postition).reply_count += modifiedItem.evaluateNum;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public Object getItem(int position) {
        return recommendSpecialList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Inflates the row without a parent and wires the three counters' click listeners once per
     * view; position-dependent tags are set later in bindView, because recycled views are rebound
     * to other rows.
     */
    public View newView(ViewGroup parent, int position) {
        final View view = this.inflater.inflate(R.layout.recommend_special_item, null);

        final LearnCircleRecommendViewHolder viewHolder = new LearnCircleRecommendViewHolder();
        viewHolder.gap = view.findViewById(R.id.gap);
        viewHolder.recommendSpecial = (RelativeLayout) view.findViewById(R.id.recommend_special);
        viewHolder.specialPoster = (ImageView) view.findViewById(R.id.special_poster);
        viewHolder.specialRelatedTeacherExercise = (NoScrollGirdView) view.findViewById(R.id.special_related_teacher_exercise);
        viewHolder.specialDescription = (TextView) view.findViewById(R.id.special_description);
        viewHolder.specialShare = (LinearLayout) view.findViewById(R.id.special_share);
        viewHolder.specialShareCount = (TextView) view.findViewById(R.id.special_share_count);
        viewHolder.specialComment = (LinearLayout) view.findViewById(R.id.special_comment);
        viewHolder.specialCommentCount = (TextView) view.findViewById(R.id.special_comment_count);
        viewHolder.specialLove = (LinearLayout) view.findViewById(R.id.special_love);
        viewHolder.specialLoveCount = (TextView) view.findViewById(R.id.special_love_count);
        viewHolder.specialLoveLabel = (ImageView) view.findViewById(R.id.special_love_label);
        viewHolder.historySpecialHint = (RelativeLayout) view.findViewById(R.id.history_special_hint);

        viewHolder.specialLove.setOnClickListener(LearnCircleRecommendListAdapter.this);
        viewHolder.specialComment.setOnClickListener(LearnCircleRecommendListAdapter.this);
        viewHolder.specialShare.setOnClickListener(LearnCircleRecommendListAdapter.this);
        view.setTag(viewHolder);

        return view;
    }

    public void bindView(int position, View view) {
        LearnCircleRecommendViewHolder viewHolder = (LearnCircleRecommendViewHolder) view.getTag();
        if (recommendSpecialList != null) {
            RecommendSpecialItem recommendSpecialItem = recommendSpecialList.get(position);

            if (recommendSpecialItem != null) {
                long shareCount = 0;
                long praiseCount = 0;
                long commentCount = 0;
                
                String all_picture_url = recommendSpecialItem.special_title_url;
                String special_description = recommendSpecialItem.special_content;
                shareCount = recommendSpecialItem.share_count;
                praiseCount = recommendSpecialItem.praise_count;
                commentCount = recommendSpecialItem.reply_count;

                boolean canPraise = recommendSpecialItem.can_praise;
                String specialId = recommendSpecialItem.special_id;

                // A row whose special_id is empty shows only the history hint and hides the topic
                // content; its click tags are not refreshed.
                if (!StringUtils.isEmpty(specialId)) {
                    // The top gap is hidden only on the first row.
                    if (position == 0) {
                        viewHolder.gap.setVisibility(View.GONE);
                    } else {
                        viewHolder.gap.setVisibility(View.VISIBLE);
                    }
                    viewHolder.recommendSpecial.setVisibility(View.VISIBLE);
                    viewHolder.historySpecialHint.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage(all_picture_url, viewHolder.specialPoster, EDUApplication.options2, null);
                    // A new child adapter is built on every bind, so the grid always shows the
                    // current item's picture list.
                    LearnCircleRecommendChildListAdapter adapter = new LearnCircleRecommendChildListAdapter(mContext);
                    adapter.setSpecialChildList(recommendSpecialItem.picture);
                    viewHolder.specialRelatedTeacherExercise.setAdapter(adapter);
                    // The grid's tag carries the row position that onItemClick reads back to find
                    // the parent item.
                    viewHolder.specialRelatedTeacherExercise.setTag(position);
                    viewHolder.specialRelatedTeacherExercise.setOnItemClickListener(LearnCircleRecommendListAdapter.this);

                    viewHolder.specialDescription.setText(special_description);
                    viewHolder.specialShareCount.setText(Utils.getPraiseNum(shareCount));
                    viewHolder.specialLoveCount.setText(Utils.getPraiseNum(praiseCount));
                    viewHolder.specialCommentCount.setText(Utils.getPraiseNum(commentCount));

                    // The love button's tag pairs the position with this holder, which lets
                    // updatePart repaint the heart and count without rebinding the row.
                    LearnCirclePraiseItem learnCirclePraiseItem = new LearnCirclePraiseItem();
                    learnCirclePraiseItem.setPosition(position);
                    learnCirclePraiseItem.setLearnCircleRecommendViewHolder(viewHolder);

                    viewHolder.specialLove.setTag(learnCirclePraiseItem);

                    viewHolder.specialComment.setTag(position);
                    viewHolder.specialShare.setTag(position);

                    if (canPraise) {
                        viewHolder.specialLoveLabel.setImageResource(R.drawable.heart_select_style);
                    } else {
                        viewHolder.specialLoveLabel.setImageResource(R.drawable.heart_unselect_style);
                    }
                } else {
                    viewHolder.recommendSpecial.setVisibility(View.GONE);
                    viewHolder.historySpecialHint.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused as it is and only rebound, so newView runs once per row
        // view.
        View retView = convertView;

        if (convertView == null) {
            retView = newView(parent, position);
        }

        bindView(position, retView);

        return retView;
    }

    @Override
    public void onClick(View v) {
        // Each branch reads the tag bindView set on the tapped view: an Integer position for
        // comment and share, a LearnCirclePraiseItem for love.
        switch (v.getId()) {
            case R.id.special_comment:
                int position = (int) v.getTag();
                if (recommendSpecialList != null && recommendSpecialList.get(position) != null) {
                    VideoCommentActivity.jumpToVideoCommentActivity(mContext, recommendSpecialList.get(position).special_id, position, true);
                }
                break;
            case R.id.special_love:
                praiseItem = (LearnCirclePraiseItem) v.getTag();
                final int pos = praiseItem.getPosition();

                // Taps on the row at wonderfulHintPosition are ignored; with the default -1 no row
                // is skipped, because positions start at 0.
                if (wonderfulHintPosition != pos) {
                    if (recommendSpecialList != null && recommendSpecialList.get(pos) != null) {
                        RecommendSpecialItem recommendItem = recommendSpecialList.get(pos);
                        // A new API object is created per tap and reports to this adapter's
                        // onSuccess, which finds the row through praisePosition set just below.
                        learnCircleAPI = new LearnCircleAPI(mContext, -1);
                        learnCircleAPI.setAPIListener(this);
                        praisePosition = pos;
                        // The flag sent follows the local state: "1" while the item can still be
                        // praised, "0" to take a praise back.
                        if (recommendItem.can_praise) {
                            learnCircleAPI.addPraiseToSpecial(recommendItem.special_id, "1");
                        } else {
                            learnCircleAPI.addPraiseToSpecial(recommendItem.special_id, "0");
                        }
                    }
                }
                break;
            case R.id.special_share:
                int pos1 = (int) v.getTag();

                if (recommendSpecialList != null && recommendSpecialList.get(pos1) != null) {
                    RecommendSpecialItem recommendItem = recommendSpecialList.get(pos1);
                    if (mShareListener != null && recommendItem != null) {
                        mShareListener.doShare(recommendItem.special_title_url, recommendItem.special_content, recommendItem.special_id,recommendItem.special_title);
                    } else {
                        Debug.e(getClass().getSimpleName(), "mShareListener is null");
                    }
                    // Records the shared row so a later addShareCount call reports the share for
                    // this item; a love tap before that call moves praisePosition to its own row.
                    praisePosition = pos1;
                }
                break;
        }
    }

    /**
     * add share count
     */
    public void addShareCount() {
        // Requires praisePosition to name the shared row, which the share branch of onClick sets.
        // The count itself is raised only in onSuccess once the server answers with
        // AddSpecialShareCountMode.
        if (recommendSpecialList != null) {
            RecommendSpecialItem recommendItem = recommendSpecialList.get(praisePosition);
            if (recommendItem != null) {
                learnCircleAPI = new LearnCircleAPI(mContext, -1);
                learnCircleAPI.setAPIListener(this);
                learnCircleAPI.addSpecialShareCount(recommendItem.special_id);
            }
        }
    }

    /**
     * update praise part
     */
    private void updatePart() {
        // Only the heart and count of the holder saved at the last love tap are repainted, and only
        // while that holder is still bound to praisePosition. The
        // count is written as a plain number, not through Utils.getPraiseNum as in bindView, until
        // the next full bind.
        LearnCirclePraiseItem praiseItem = this.praiseItem != null ? LearnCircleRecommendListAdapter.this.praiseItem : null;
        LearnCircleRecommendViewHolder viewHolder = praiseItem == null ? null : praiseItem.getLearnCircleRecommendViewHolder();
        Object boundTag = viewHolder == null ? null : viewHolder.specialLove.getTag();
        if (!(boundTag instanceof LearnCirclePraiseItem) || ((LearnCirclePraiseItem) boundTag).getPosition() != praisePosition) {
            return;
        }
        if (recommendSpecialList != null) {
            RecommendSpecialItem recommendItem = recommendSpecialList.get(praisePosition);
            if (recommendItem != null) {
                if (recommendItem.can_praise) {
                    viewHolder.specialLoveLabel.setImageResource(R.drawable.heart_select_style);
                } else {
                    viewHolder.specialLoveLabel.setImageResource(R.drawable.heart_unselect_style);
                }
                viewHolder.specialLoveCount.setText("" + recommendItem.praise_count);
            }
        }
    }

    @Override
    public void onSuccess(Object data) {
        // A StudentSendMessageWhole result answers a praise request. The item's state is flipped
        // from its current local can_praise rather than read from the response: for example
        // can_praise true with praise_count 5 becomes false with 6, and the reverse takes it back
        // to 5.
        if (data instanceof StudentSendMessageWhole) {
            if (recommendSpecialList != null && recommendSpecialList.get(praisePosition) != null) {
                boolean canPraise = recommendSpecialList.get(praisePosition).can_praise;
                long praiseCount = recommendSpecialList.get(praisePosition).praise_count;
                if (canPraise) {
                    recommendSpecialList.get(praisePosition).can_praise = false;
                    recommendSpecialList.get(praisePosition).praise_count = praiseCount + 1;
                    // Logs an analytics event for the praise or for its removal.
                    MobclickAgent.onEvent(mContext, "The_Favour,");
                } else {
                    recommendSpecialList.get(praisePosition).can_praise = true;
                    recommendSpecialList.get(praisePosition).praise_count = praiseCount - 1;
                    MobclickAgent.onEvent(mContext, "The_Unfavour,");
                }
                // Only the row tied to the last love tap is repainted, not the whole list.
                updatePart();
            }
        } else if (data instanceof AddSpecialShareCountMode) {
            // A share-count result raises the item at praisePosition by one and rebinds the whole
            // list, since no holder is kept for the share button.
            if (recommendSpecialList != null && recommendSpecialList.get(praisePosition) != null) {
                long shareCount = recommendSpecialList.get(praisePosition).share_count;
                recommendSpecialList.get(praisePosition).share_count = shareCount + 1;
                notifyDataSetChanged();
                MobclickAgent.onEvent(mContext, "The_Share");
            }
        }

    }

    /**
     * A failed request changes neither the item nor the row.
     */
    @Override
    public void onFailed(Object data) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // parent is the child grid, whose tag bindView set to the row position; position here
        // indexes that row's picture list.
        int parentPos = (int) parent.getTag();
        if (recommendSpecialList != null && recommendSpecialList.get(parentPos) != null) {
            RecommendSpecialItem recommendSpecialItem = recommendSpecialList.get(parentPos);
            if (recommendSpecialItem.picture != null && recommendSpecialItem.picture.get(position) != null) {
                SpecialChildItem specialChildItem = recommendSpecialItem.picture.get(position);
                // Opens the web bridge page with the row index, the topic id, the tapped child's
                // id and the topic's text, title and poster URL.
                JsBridgeActivity.jumpToJsBridgeActivity(mContext, parentPos, recommendSpecialItem.special_id, specialChildItem.id, recommendSpecialItem.special_content,recommendSpecialItem.special_title,recommendSpecialItem.special_title_url);
                
            }
        }
    }
}
