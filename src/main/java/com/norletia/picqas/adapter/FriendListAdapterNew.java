/*
 * Builds one list from two sources: an in-memory rank list and cursor rows that carry a
 * "sort_letters" column. Position 0 is the champion banner, positions 1 to rankCount are rank
 * rows, and cursor rows start at rankCount+3, or at 1 when hideRank is set. getCount recomputes
 * rankCount on every call, and getView, bindView and the section lookups read that value. Tapping
 * the champion photo opens that friend's details. getSupportDetailV2 leads through onSuccess to a
 * SupportDialog, and a support from that dialog adds one to the champion's support count.
 */
package com.norletia.picqas.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.norletia.picqas.PopularFriendFragment;
import com.norletia.picqas.R;
import com.norletia.picqas.RankListActivity;
import com.norletia.picqas.activity.FriendDetailNewActivity;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.RankListAPI;
import com.norletia.picqas.model.RankList;
import com.norletia.picqas.model.RankListItem;
import com.norletia.picqas.model.SupportAction;
import com.norletia.picqas.model.SupportDetailV2;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.DisplayImageOptionsUtil;
import com.norletia.picqas.util.PersonalBusinessCard;
import com.norletia.picqas.widget.SupportDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FriendListAdapterNew extends SimpleCursorAdapter implements
		View.OnClickListener, SectionIndexer, BaseApi.APIListener,
		SupportDialog.DialogListener {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<RankListItem> rankList;
	private Cursor cursor;
	/**
	 * Reset on every getCount call from rankList's size; position arithmetic elsewhere uses the
	 * value from the latest call.
	 */
	private int rankCount = 0;
	/**
	 * Row count of the current cursor, also refreshed in getCount.
	 */
	private int addressCount = 0;
	private String updateTime;

	private int layout;
	/**
	 * One entry per cursor row, in cursor order, indexed from the first cursor-backed list
	 * position; null until initSortLettersList sees a non-empty cursor.
	 */
	private List<String> mSortLetterList;
	private PersonalBusinessCard personalBusinessCard;

	public FriendListAdapterNew(Context context, int layout, Cursor c,
								ArrayList<RankListItem> rankList,
								String[] from, int[] to) {
		// With FLAG_REGISTER_CONTENT_OBSERVER, content changes are observed
		// without auto-requery.
		super(context, layout, c, from, to, FLAG_REGISTER_CONTENT_OBSERVER);
		this.mContext = context;
		this.layout = layout;
		this.rankList = rankList;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		personalBusinessCard = new PersonalBusinessCard(mContext, 1);
	}

	/**
	 * Does not create personalBusinessCard, and rankList stays null until setRankList is called.
	 */
	public FriendListAdapterNew(Context context, int layout, Cursor c,
								String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, FLAG_REGISTER_CONTENT_OBSERVER);
		this.mContext = context;
		this.layout = layout;
		this.rankList = rankList;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public class ViewHolder {
		private RelativeLayout popular_friend_item;
		private TextView rank;
		private ImageView friend_photo;
		private ImageView friend_hat;
		private TextView friend_name;
		private TextView friend_count;
		private TextView praise_count;
		private TextView popular_rank_update;
		private RelativeLayout rank_list_top;
		private RelativeLayout popular_friend_body;
		private ImageView champion_photo;
	}

	/**
	 * Reuses the list if it exists; with a null or empty cursor nothing runs, so entries from an
	 * earlier cursor stay in place.
	 */
	public void initSortLettersList(Cursor c) {
		if (c != null && c.moveToFirst()) {
			if (mSortLetterList != null) {
				mSortLetterList.clear();
			} else {
				mSortLetterList = new ArrayList<String>();
			}
			do {
				String sortLetters = c.getString(c
						.getColumnIndex("sort_letters"));
				mSortLetterList.add(sortLetters);
			} while (c.moveToNext());
			// Rewinds so whoever reads the cursor next starts at its first row.
			c.moveToFirst();
		}
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Maps the list position to a cursor row before binding. For example, with rankCount 5,
	 * position 10 moves the cursor to row 2. Positions before the cursor offset leave the cursor
	 * where it was, since bindView draws them from rankList.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
        cursor = getCursor();
        // Check the rightness of cursor
		Debug.v("FriendListApdater",
				"position : " + position + " rankCount:" + rankCount
						+ " cursor "
						+ (cursor == null ? "null" : "count : "
								+ cursor.getCount()));
        // Without the rank section, one header position comes before the cursor rows, so position
        // 1 is row 0.
        if (hideRank) {
			if(position>=1){
				if (!cursor.moveToPosition(position -1)) {
					throw new IllegalStateException("couldn't move cursor to position " + position);
				}
			}
        } else {
			if(position>=rankCount+3){
				if (!cursor.moveToPosition(position - (rankCount+3))) {
					throw new IllegalStateException("couldn't move cursor to position " + position);
				}
			}
		}

		View v;
		if (convertView == null) {
			v = newView(mContext, cursor, parent);
		} else {
			v = convertView;
		}
		// Calls the four-argument bindView below so the list position, not just the cursor,
		// decides what is drawn.
		bindView(v, mContext, cursor, position);
		return v;
	}

	/**
	 * Package-private and false by default; while true, bindView draws nothing and the cursor
	 * offset becomes 1.
	 */
	boolean hideRank = false;

	/**
	 * Clears the old list object in place before swapping, so any other holder of it sees it
	 * emptied; passing the list already held leaves it empty.
	 */
	public void setRankList(ArrayList<RankListItem> rankList) {
		if (this.rankList != null) {
			this.rankList.clear();
		}
		this.rankList = rankList;
	}

	/**
	 * Inflates with a null parent and caches each child view in a ViewHolder tag; every row routes
	 * champion photo clicks to this adapter's onClick.
	 */
	public View newView(final Context context, Cursor cursor, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		final View view = mInflater.inflate(layout, null);
		holder.popular_friend_item = (RelativeLayout) view
				.findViewById(R.id.popular_friend_item);
		holder.rank = (TextView) view.findViewById(R.id.rank);
		holder.friend_photo = (ImageView) view.findViewById(R.id.friend_photo);
		holder.friend_hat = (ImageView) view.findViewById(R.id.friend_hat);
		holder.friend_name = (TextView) view.findViewById(R.id.friend_name);
		holder.friend_count = (TextView) view.findViewById(R.id.friend_count);
		holder.praise_count = (TextView) view.findViewById(R.id.praise_count);
		holder.popular_rank_update = (TextView) view
				.findViewById(R.id.popular_rank_update);
		holder.rank_list_top = (RelativeLayout) view
				.findViewById(R.id.rank_list_top);
		holder.popular_friend_body = (RelativeLayout) view
				.findViewById(R.id.popular_friend_body);
		holder.champion_photo = (ImageView) view
				.findViewById(R.id.champion_photo);
		holder.champion_photo.setOnClickListener(this);

		view.setTag(holder);
		return view;
	}

	/**
	 * Shows the top banner and hides the rank body, then loads the first rank entry's image with
	 * options chosen by that entry's gender.
	 */
	private void displayChampionPhoto(View view) {
		ViewHolder holder = (ViewHolder) view.getTag();
			holder.popular_friend_item.setVisibility(View.VISIBLE);
			holder.popular_rank_update.setVisibility(View.GONE);
			holder.rank_list_top.setVisibility(View.VISIBLE);
			holder.popular_friend_body.setVisibility(View.GONE);
		if (rankList != null && rankList.size() > 0) {
            ImageLoader.getInstance().displayImage(rankList.get(0).profile_image_url, holder.champion_photo,
                    DisplayImageOptionsUtil.getFriendDisplayImageOptions(rankList.get(0).gender), null);
		}
	}

	/**
	 * pos is a zero-based rankList index; the shown rank is pos+1, so pos 2 is displayed as "3".
	 */
	private void displayRankListItem(View view, Context context, int pos) {
		ViewHolder holder = (ViewHolder) view.getTag();
		String rank = "" + (pos + 1);
		String friend_photo = rankList.get(pos).profile_image_url;
		String friend_name = rankList.get(pos).loginname;
		String friend_count = rankList.get(pos).friends_count;
		String praise_count = rankList.get(pos).supports_count;
        String gender = rankList.get(pos).gender;
			holder.popular_friend_item.setVisibility(View.VISIBLE);
			holder.popular_rank_update.setVisibility(View.GONE);
			holder.rank_list_top.setVisibility(View.GONE);
			holder.popular_friend_body.setVisibility(View.VISIBLE);
		holder.rank.setText(rank);
		holder.friend_name.setText(friend_name);
		holder.friend_count.setText(friend_count);
		// The first three ranks use colour Y3 and the rest G3; both branches set a colour because
		// recycled views keep the previous one.
		if (pos >= 0 && pos < 3) {
			holder.rank.setTextColor(mContext.getResources().getColor(R.color.Y3));
		}
		else {
			holder.rank.setTextColor(mContext.getResources().getColor(R.color.G3));
		}
		holder.friend_count.setText(friend_count);
		if (pos >= 0 && pos < 3) {
			holder.friend_count.setTextColor(mContext.getResources().getColor(R.color.Y3));
		} else {
			holder.friend_count.setTextColor(mContext.getResources().getColor(R.color.G3));
		}
		holder.praise_count.setText(praise_count);
		if (pos >= 0 && pos < 3) {
			holder.praise_count.setTextColor(mContext.getResources().getColor(R.color.Y3));
		} else {
			holder.praise_count.setTextColor(mContext.getResources().getColor(R.color.G3));
		}
		ImageLoader.getInstance().displayImage(friend_photo, holder.friend_photo,
                DisplayImageOptionsUtil.getFriendDisplayImageOptions(gender), null);
	}

	/**
	 * Starts from a default invite text. If RankListActivity's current page is a
	 * PopularFriendFragment, it looks for the stored user id in that rank list and puts rank
	 * indexOf+1 in the text. The loop does not stop early, so the last match decides.
	 */
	private String getSmsText() {
		String sampleText = "高智商高颜值高人气，笔声错题本排行榜等你霸道来参加！点击http://www.app-download.example/html/download.html，下载并使用当前手机号注册。";
		RankListActivity rankListActivity = RankListActivity.getInstance();
		if (rankListActivity != null) {
			Fragment fragment = rankListActivity.getFragmentPage(true);
			if (fragment != null) {
				if (fragment instanceof PopularFriendFragment) {
					RankList r = ((PopularFriendFragment) fragment)
							.getRankList();
					if (r != null && r.result != null) {
						for (RankListItem ri : r.result) {
							if (ri.user_id != null
									&& ri.user_id.equals(PrefAppStore
											.getUserId(rankListActivity))) {
								sampleText = "我在笔声错题本里排名第"
										+ (r.result.indexOf(ri) + 1)
										+ "！玩得好欢乐，你也一起来吧！点击http://www.app-download.example/html/download.html，下载并使用当前手机号注册。";
							}
						}
					}
				}
			}
		}
		return sampleText;
	}

	/**
	 * Opens an SMS composer for the number through ACTION_SENDTO with an "smsto:" URI, placing the
	 * message in the "sms_body" extra.
	 */
	private void sendSMS(Context context, String phone, String message) {
		Uri smsToUri = Uri.parse("smsto:" + phone);
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", message);
		context.startActivity(intent);
	}

	/**
	 * With ranks shown: position 0 draws the banner and positions 1 to rankCount draw
	 * rankList[pos-1]. With rankCount 3, position 2 draws index 1. Positions rankCount+1 and
	 * rankCount+2 bind nothing.
	 */
	public void bindView(View view, final Context context, Cursor cursor,
			final int pos) {
        if (!hideRank) {                                      //显示排行榜
            if (pos == 0) {                                   //如果为第一行
                displayChampionPhoto(view);
            }
            else if (pos > 0 && pos <= rankCount) {
                displayRankListItem(view, context, pos - 1);
            }
            else if (pos == rankCount + 1) {
            }
            else if (pos == rankCount + 2) {
            }
        }
    }

	@Override
	public int getSectionForPosition(int position) {
		int section = 0;
		// Converts the list position to a sort-letter index. With rankCount 2, position 5 is index
		// 0, and header positions give a negative index and section 0.
		int index = position - rankCount - 3;
        if (hideRank){
            index = position -1;
        }
		if (index >= 0 && index < mSortLetterList.size()) {
			// The first char widens to its character code, which is the same form of section index
			// that getPositionForSection compares against.
			section = mSortLetterList.get(index).charAt(0);
		}
		return section;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		if (mSortLetterList != null) {
			for (int i = 0; (i < this.getCount())
					&& (i < mSortLetterList.size()); i++) {
				if (mSortLetterList.get(i).toUpperCase(
						Locale.CHINESE).charAt(0) == sectionIndex) {
					if (hideRank) {
						return i + 1;
					} else {
						return rankCount + 3 + i;
					}
				}
			}
			return -1;
		} else {
			return -1;
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getCount() {
		rankCount = 0;
        addressCount = 0;
		if (rankList != null) {
			rankCount = rankList.size();
		}
		if (getCursor() != null) {
			cursor = getCursor();
			addressCount = cursor.getCount();
		}
		int totalCount =  rankCount + addressCount + 1;
        return totalCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private SupportDetailV2 supportDetail;

	@Override
	public void onClick(View v) {
		if (rankList != null && rankList.size() != 0) {
			FriendDetailNewActivity.jumpToFriendDetailNewActivity((Activity)mContext,rankList.get(0).user_id, null, 0);
			return;
		}
	}

	private RankListAPI rankListAPI;

	@Override
	public void onSuccess(Object object) {
		if (object instanceof SupportDetailV2) {
			supportDetail = (SupportDetailV2) object;
			displaySupportDialog();
		} else if (object instanceof SupportAction) {
			supportDialog.setHeartState();
			if (rankList != null && rankList.size() != 0) {
				String count = rankList.get(0).supports_count;
                rankList.get(0).supports_count = "" + (Integer.parseInt(count) + 1);
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onFailed(Object object) {

	}

	/**
	 * Builds a fresh API object per request with this adapter as listener, so the result arrives
	 * in onSuccess.
	 */
	public void doSupportAction(String contactId) {
		rankListAPI = new RankListAPI(mContext, 0);
		rankListAPI.setAPIListener(this);
		rankListAPI.doSupportAction(contactId);
	}

	@Override
	public void onSupport(String contactId) {
		doSupportAction(contactId);
	}

	@Override
	public void onCheckRankList() {
		// Dereferences supportDialog, which only displaySupportDialog sets.
		supportDialog.dismiss();
	}

	@Override
	public void onAddFriend(String phone) {

	}

	/**
	 * First step of the support flow; a SupportDetailV2 result makes onSuccess open the dialog.
	 */
	public void getSupportDetailV2(String id) {
		rankListAPI = new RankListAPI(mContext, 0);
		rankListAPI.setAPIListener(this);
		rankListAPI.getSupportDetailV2(id);
	}

	/**
	 * Replaces any earlier dialog reference each time; the dialog calls back into onSupport and
	 * onCheckRankList on this adapter.
	 */
	private void displaySupportDialog() {
		supportDialog = new SupportDialog(mContext, null,
				supportDetail);
		supportDialog.setCanceledOnTouchOutside(true);
		supportDialog.setListener(this);
		supportDialog.show();
	}

	private SupportDialog supportDialog;
}
