/*
 * Backs a contact-invitation list from a cursor whose rows carry contact, number, sort letter,
 * invite state and matched app-user columns. getView positions the shared cursor field and reuses
 * or inflates a row through newView. bindView then reads the current row from that field and fills
 * the row's ViewHolder. Section headers come from a list of sort letters that initSortLettersList
 * copies from the cursor, and the section lookups scan that list by first-character code. Row
 * actions either open the SMS composer and record the invite, or open a friend or business-card
 * flow whose success callback marks the user as requested.
 */
package com.norletia.picqas.contacts;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.PopularFriendFragment;
import com.norletia.picqas.R;
import com.norletia.picqas.RankListActivity;
import com.norletia.picqas.activity.FriendDetailNewActivity;
import com.norletia.picqas.data.FriendData;
import com.norletia.picqas.model.FriendContactsModel;
import com.norletia.picqas.model.RankList;
import com.norletia.picqas.model.RankListItem;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.PersonalBusinessCard;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AddressListAdapter extends SimpleCursorAdapter implements SectionIndexer, PersonalBusinessCard.IPersonalBusiness {
    /**
     * Holds the row count; getCount resets it to zero on each call.
     */
    private int addressCount = 0;
    /**
     * Shared by getView, getCount and displayAddressListItem. Binding reads whatever row this
     * field is on, so getView must move it first.
     */
    private Cursor cursor;
    private Context mContext;
    private LayoutInflater mInflater;
    private int layout = 0;
    /**
     * Holds the sort letter of each cursor row, by position. It stays null until
     * initSortLettersList sees a non-empty cursor, and section headers stay hidden until then.
     */
    private List<String> mSortLetterList;


    public AddressListAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to) {
        // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter observe changes to the
        // cursor's content.
        super(context, layout, cursor, from, to, FLAG_REGISTER_CONTENT_OBSERVER);
        this.mContext = context;
        this.layout = layout;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Sets up the adapter the same way as the five-argument constructor, passing the observer flag
     * to the superclass.
     */
    public AddressListAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, FLAG_REGISTER_CONTENT_OBSERVER);
        this.mContext = context;
        this.layout = layout;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Copies each row's sort_letters into the list in cursor order, reusing the list if one
     * exists. A null or empty cursor returns early and leaves any earlier list as it was. List
     * positions match only the cursor last passed here.
     */
    public void initSortLettersList(Cursor cursor) {
        if ((cursor == null) || (!cursor.moveToFirst()))
            return;
        if (this.mSortLetterList != null)
            this.mSortLetterList.clear();
        else
            this.mSortLetterList = new ArrayList<String>();
        do {
            String sortLetters = cursor.getString(cursor.getColumnIndex("sort_letters"));
            this.mSortLetterList.add(sortLetters);
        } while (cursor.moveToNext());

        // Rewinds the cursor, which the loop leaves past the last row.
        cursor.moveToFirst();
    }

    /**
     * Positions the shared cursor at the requested row and throws IllegalStateException if that
     * fails. It then binds into convertView when one is given, or into a new view otherwise. A
     * recycled view must come from newView, because binding reads its ViewHolder tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        cursor = getCursor();
        Debug.w("FriendListApdater", "position : " + position + " cursor " + (cursor == null ? "null" : "count : " + cursor.getCount()));
        if (!cursor.moveToPosition(position))
            throw new IllegalStateException("couldn't move cursor to position " + position);
        View v;
        if(convertView==null){
        	v= newView(mContext, cursor, parent);
        }else{
        	v=convertView;
        }
        bindView(v, mContext, cursor, position);
        return v;
    }

    /**
     * Inflates the row without a parent and caches its child views in a ViewHolder stored as the
     * tag, so later binds skip findViewById.
     */
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        AddressListAdapter.ViewHolder holder = new AddressListAdapter.ViewHolder();
        View layoutView = mInflater.inflate(this.layout, null);
        holder.address_list_item = ((RelativeLayout) layoutView.findViewById(R.id.address_list_item));
        holder.tvTitle = ((TextView) layoutView.findViewById(R.id.tv_invite_title));
        holder.tvNumber = ((TextView) layoutView.findViewById(R.id.tv_invite_number));
        holder.tvLetter = ((TextView) layoutView.findViewById(R.id.catalog));
        holder.llLetter = ((RelativeLayout) layoutView.findViewById(R.id.ll_catalog));
        holder.ivPhoto = ((ImageView) layoutView.findViewById(R.id.iv_invite_avatar));
        holder.btnInvite = ((Button) layoutView.findViewById(R.id.btn_invite));
        holder.tvHasInvited = ((TextView) layoutView.findViewById(R.id.tv_invited));
        holder.ivGender = ((ImageView) layoutView.findViewById(R.id.iv_contact_gender));
        holder.ivFriend = ((ImageView) layoutView.findViewById(R.id.iv_contact_friend));
        holder.bottomLine = layoutView.findViewById(R.id.line_contact_bottom);
        holder.blankView = layoutView.findViewById(R.id.blank_view_contact);
        layoutView.setTag(holder);
        return layoutView;
    }

    /**
     * Reads every column by name from the positioned cursor field, then sets the header, invite
     * state, badges and avatar. isSelf is true only when the stored user id equals the row's
     * user_id_new.
     */
    @SuppressWarnings("deprecation")
	private void displayAddressListItem(View view, Context context, int position) {
        AddressListAdapter.ViewHolder holder = (AddressListAdapter.ViewHolder) view.getTag();
        int status = this.cursor.getInt(this.cursor.getColumnIndex("status"));
        String sortKey = this.cursor.getString(this.cursor.getColumnIndex("sort_letters"));
        String name = this.cursor.getString(this.cursor.getColumnIndex("display_name"));
        long contact_id = this.cursor.getLong(this.cursor.getColumnIndex("contact_id"));
        final int inviteType = this.cursor.getInt(this.cursor.getColumnIndex("invite_type"));
        final String number = this.cursor.getString(this.cursor.getColumnIndex("number"));
        String photo = this.cursor.getString(this.cursor.getColumnIndex("photo_thumbnail_uri"));
        long inviteTime = cursor.getLong(cursor.getColumnIndex("invite_sms_time_stamp"));
        final String userId = this.cursor.getString(this.cursor.getColumnIndex("user_id_new"));
        String loginName = this.cursor.getString(this.cursor.getColumnIndex("login_name_new"));
        String photoUrl = this.cursor.getString(this.cursor.getColumnIndex("profile_image_url_new"));
        int gender = this.cursor.getInt(this.cursor.getColumnIndex("gender_new"));
        String grade = this.cursor.getString(this.cursor.getColumnIndex("edu_grade_new"));
        String school = this.cursor.getString(this.cursor.getColumnIndex("edu_school_new"));
        final int isFriend = this.cursor.getInt(this.cursor.getColumnIndex("is_friend_new"));
        final int isQuested = this.cursor.getInt(this.cursor.getColumnIndex("is_quested_new"));
        String userid = PrefAppStore.getUserId(this.mContext);
        boolean isSelf = false;
        if ((userid != null) && (userid.equals(userId)))
            isSelf = true;


        // The section is the code of the row's first sort-letter character, so 'B' gives 66. The
        // letter header shows only on a section's first row, and the spacer only when that row is
        // position 0. With letters A, A, B, B, position 2 gets a header and position 3 does not.
        int section = getSectionForPosition(position);

        if (position == getPositionForSection(section)) {
            holder.llLetter.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(sortKey);
            if(position != 0){
            	holder.blankView.setVisibility(View.GONE);
            }else{
            	 holder.blankView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.llLetter.setVisibility(View.GONE);
            holder.blankView.setVisibility(View.GONE);
        }

        // The divider is hidden on a section's last row. With A, A, B, B, section 'A' ends at 1.
        // Section 'B' runs to the end, so the lookup returns -1 and the final row keeps its line.
        if(position == getLastPositionForSection(section)){
        	holder.bottomLine.setVisibility(View.GONE);
        }else{
        	holder.bottomLine.setVisibility(View.VISIBLE);
        }

        holder.address_list_item.setVisibility(View.VISIBLE);
        holder.tvTitle.setText(name);
        holder.tvNumber.setText(number);

        // invite_type picks the row state: 0 gives an active invite button, 2 a matched app user
        // and 1 an SMS already sent. For any other value none of these branches run, so these
        // views keep what a recycled row last set.
        if (inviteType == 0) {
            holder.btnInvite.setText("邀请");
            holder.btnInvite.setVisibility(View.VISIBLE);
            ColorStateList stateList = mContext.getResources().getColorStateList(R.color.selector_yellow_default_white_pressed);
            holder.btnInvite.setTextColor(stateList);

            holder.btnInvite.setBackgroundResource(R.drawable.selector_w1_default_yellow_pressed);
            holder.btnInvite.setEnabled(true);
            // Clicking opens the SMS composer and stores the current time as this number's invite
            // time. It then asks the list to refresh.
            holder.btnInvite.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    String text = getSmsText();

                    sendSMS(mContext, number, text);
                    FriendData.updateInvited(mContext, number, System.currentTimeMillis());
                    notifyDataSetChanged();
                }
            });
            holder.tvHasInvited.setVisibility(View.GONE);
            holder.btnInvite.setClickable(true);
            holder.ivPhoto.setClickable(false);
        } else if (inviteType == 2) {
            holder.btnInvite.setVisibility(View.GONE);

            // The status text checks an existing friendship first, then a pending request;
            // otherwise it invites a tap on the avatar. The text is hidden on the user's own row.
            if (isFriend != 0) {
                holder.tvHasInvited.setText("已加好友");
                holder.tvHasInvited.setTextColor(mContext.getResources().getColor(R.color.text_color_gray));
            }else if(isQuested != 0){
            	holder.tvHasInvited.setText("已请求加好友\n等待对方接受");
            	holder.tvHasInvited.setTextColor(mContext.getResources().getColor(R.color.text_color_blue));
            } else {
                holder.tvHasInvited.setText("已安装示例应用\n点击头像加好友");
                holder.tvHasInvited.setTextColor(mContext.getResources().getColor(R.color.text_color_blue));
            }

            if (isSelf)
                holder.tvHasInvited.setVisibility(View.GONE);
            else {
                holder.tvHasInvited.setVisibility(View.VISIBLE);
            }

            holder.ivPhoto.setClickable(true);
            // For friends, the avatar opens the friend detail screen; the cast requires mContext
            // to be an Activity. Otherwise it loads a business card, with this adapter as the
            // add-success listener.
            holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isFriend != 0) {
                        FriendDetailNewActivity.jumpToFriendDetailNewActivity((Activity) mContext, userId, null, 0);
                    } else {
                        PersonalBusinessCard mPersonalBusinessCard = new PersonalBusinessCard(mContext, 1);
                        mPersonalBusinessCard.setOnAddSuccessListener(AddressListAdapter.this);
                        mPersonalBusinessCard.getSupportDetailV2(userId);
                    }

                }
            });
        } else if (inviteType == 1) {
            holder.ivPhoto.setClickable(false);
            holder.btnInvite.setVisibility(View.GONE);
            holder.tvHasInvited.setVisibility(View.VISIBLE);
            holder.tvHasInvited.setText("已发短信\n告知好友去查收");
            holder.tvHasInvited.setTextColor(mContext.getResources().getColor(R.color.text_color_gray));
        }

        if (isFriend != 0)
            holder.ivFriend.setVisibility(View.VISIBLE);
        else {
            holder.ivFriend.setVisibility(View.GONE);
        }
        // Gender 2 shows the girl icon and 1 the boy icon; any other value hides the icon.
        if (gender == 2) {
            holder.ivGender.setVisibility(View.VISIBLE);
            holder.ivGender.setImageResource(R.drawable.girl);
        } else if (gender == 1) {
            holder.ivGender.setVisibility(View.VISIBLE);
            holder.ivGender.setImageResource(R.drawable.boy);
        } else {
            holder.ivGender.setVisibility(View.GONE);
        }

        // Without a profile image URL, the avatar loads from the contact's content URI built from
        // contact_id. It uses girl display options for gender 2 and boy options otherwise. When a
        // URL is set, the boy options are used.
        if (TextUtils.isEmpty(photoUrl)) {
            Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact_id);
            if ((photoUri != null) && (!TextUtils.isEmpty(photoUri.toString()))) {
                if (gender == 2)
                    ImageLoader.getInstance().displayImage(photoUri.toString(), holder.ivPhoto, EDUApplication.options_Student_Girl, null);
                else
                    ImageLoader.getInstance().displayImage(photoUri.toString(), holder.ivPhoto, EDUApplication.options_Student_Boy, null);
            } else if (gender == 2) {
                holder.ivPhoto.setImageResource(R.drawable.ic_girl);
            } else
                holder.ivPhoto.setImageResource(R.drawable.ic_boy);
        } else {
            ImageLoader.getInstance().displayImage(photoUrl, holder.ivPhoto, EDUApplication.options_Student_Boy, null);
        }
    }


    /**
     * Builds the invite message from a default text. When a RankListActivity instance shows a
     * PopularFriendFragment with results, the text switches to one naming the current user's rank
     * as index plus one, so index 2 gives rank 3. The loop does not stop at a match, so a later
     * match replaces the text.
     */
    private String getSmsText() {
        String text = "高智商高颜值高人气，示例应用排行榜等你霸道来参加！点击http://download.example/html/download.html，下载并使用当前手机号注册。";
        RankListActivity rankListActivity = RankListActivity.getInstance();
        if (rankListActivity != null) {
            Fragment fragment = rankListActivity.getFragmentPage(true);
            if ((fragment != null) && ((fragment instanceof PopularFriendFragment))) {
                RankList rankList = ((PopularFriendFragment) fragment).getRankList();
                if ((rankList != null) && (rankList.result != null)) {
                    for (RankListItem item : rankList.result) {
                        if ((item.user_id != null) && (item.user_id.equals(PrefAppStore.getUserId(rankListActivity)))) {
                            text = "我在示例应用里排名第" + (1 + rankList.result.indexOf(item)) + "！玩得好欢乐，你也一起来吧！点击http://download.example/html/download.html，下载并使用当前手机号注册。";
                        }
                    }
                }
            }
        }
        return text;
    }

    /**
     * Opens a messaging app addressed to the number, with the body prefilled through an
     * ACTION_SENDTO smsto: intent; the user still has to send it.
     */
    private void sendSMS(Context context, String phone, String message) {
        Uri smsToUri = Uri.parse("smsto:" + phone);
        Intent intent = new Intent("android.intent.action.SENDTO", smsToUri);
        intent.putExtra("sms_body", message);
        context.startActivity(intent);
    }

    /**
     * Ignores its cursor argument and reads the adapter's cursor field, so it must run after
     * getView has positioned that field.
     */
    public void bindView(View view, Context context, Cursor cursor, int position) {
        displayAddressListItem(view, context, position);
    }

    /**
     * Holds the child views of one row, found once in newView.
     */
    public class ViewHolder {
        public ImageView ivGender;
        public ImageView ivPhoto;
        public ImageView ivFriend;
        public TextView tvTitle;
        public TextView tvNumber;
        public Button btnInvite;
        public TextView tvHasInvited;
        public TextView tvLetter;
        public RelativeLayout llLetter;
        public RelativeLayout address_list_item;
        public View bottomLine;
        public View blankView;
        

        public ViewHolder() {
        }
    }

	/**
	 * Called by PersonalBusinessCard after a friend request succeeds; it stores the user as
	 * requested so the row can show the pending state.
	 */
	@Override
	public void onAddSuccess(String user_id) {
		FriendContactsModel.FriendContactItem item =new FriendContactsModel.FriendContactItem();
		item.user_id = user_id;
		item.is_quested = true;
		FriendData.updateQuestStatusByUserId(mContext,item);
	}

	/**
	 * No section objects are supplied; each row draws its own header instead.
	 */
	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * Returns the first position whose uppercased sort letter starts with the character code
	 * sectionIndex, or -1 if none matches or the list is unset. It scans up to the smaller of the
	 * row count and the list size. Each entry must be non-null and non-empty for charAt(0).
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {
        if (this.mSortLetterList != null) {
            for (int i = 0; (i < this.getCount()) && (i < this.mSortLetterList.size()); i++) {
                String sortStr = this.mSortLetterList.get(i).toUpperCase(Locale.CHINESE);
                char firstChar = sortStr.charAt(0);
                if (firstChar == sectionIndex) {
                    return i;
                }
            }
            
        }
        return -1;
	}
	
	 /**
	  * Returns the position just before the first row that leaves the section after it was
	  * entered. It returns -1 if the section is absent or runs to the end of the scanned range.
	  */
	 public int getLastPositionForSection(int sectionIndex) {
	        if (this.mSortLetterList != null) {
	        	boolean findFirst = false;
	            for (int i = 0; (i < this.getCount()) && (i < this.mSortLetterList.size()); i++) {
	                String sortStr = this.mSortLetterList.get(i).toUpperCase(Locale.CHINESE);
	                char firstChar = sortStr.charAt(0);
	                if (firstChar == sectionIndex) {
	                	findFirst = true;
	                }
	                
	                if(findFirst && firstChar != sectionIndex){
	                	return i-1;
	                }
	            }
	            
	        }
	        return -1;
	}

	/**
	 * Returns the code of the row's first sort-letter character, without uppercasing, or 0 for an
	 * out-of-range position or a missing list.
	 */
	@Override
	public int getSectionForPosition(int position) {
        if ((position >= 0) && (this.mSortLetterList != null) && (position < this.mSortLetterList.size())) {
            return this.mSortLetterList.get(position).charAt(0);
        }

        return 0;
	}

	/**
	 * Refreshes the cursor field from getCursor on each call; the count is 0 without a cursor.
	 */
	@Override
	public int getCount() {
        this.addressCount = 0;
        if (getCursor() != null) {
            cursor = getCursor();
            addressCount = cursor.getCount();
        }
        return addressCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * Uses the position itself as the row id.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

}
