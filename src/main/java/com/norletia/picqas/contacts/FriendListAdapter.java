package com.norletia.picqas.contacts;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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
import com.norletia.picqas.R;
import com.norletia.picqas.data.FriendData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Locale;

/**
 * Phone contacts to invite, one row per friend-table row (FriendCursorLoader's columns), sorted by
 * sort_key. A row shows a letter header when its sort letter differs from the row above. Invite
 * type 0 shows an invite button that opens the messaging app with an invitation text and marks the
 * contact invited; type 1 shows that the SMS was sent; type 2 shows that the app is installed.
 * Sections are the character codes of the sort letters, e.g. 'A' is 65.
 */
public class FriendListAdapter extends SimpleCursorAdapter implements SectionIndexer {
    private static final String INVITE_TEXT = "下载示例错题本，立刻获得免费辅导。秒杀难题，豁然开朗，32个赞！ http://www.app.example/html/download.html";

    private Context mContext;
    private LayoutInflater mInflater;
    private int layout = 0;

    public FriendListAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
        this.mContext = context;
        this.layout = layout;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View layoutView = mInflater.inflate(this.layout, null);
        holder.tvTitle = ((TextView) layoutView.findViewById(R.id.tv_invite_title));
        holder.tvNumber = ((TextView) layoutView.findViewById(R.id.tv_invite_number));
        holder.tvLetter = ((TextView) layoutView.findViewById(R.id.catalog));
        holder.llLetter = ((RelativeLayout) layoutView.findViewById(R.id.ll_catalog));
        holder.ivPhoto = ((ImageView) layoutView.findViewById(R.id.iv_invite_avatar));
        holder.btnInvite = ((Button) layoutView.findViewById(R.id.btn_invite));
        holder.tvHasInvited = ((TextView) layoutView.findViewById(R.id.tv_invited));
        holder.bottomLine = layoutView.findViewById(R.id.line_contact_bottom);
        layoutView.setTag(holder);
        return layoutView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Rows are recycled, so every visibility set below is set again on each bind.
        ViewHolder holder = (ViewHolder) view.getTag();
        int position = cursor.getPosition();
        String name = cursor.getString(cursor.getColumnIndex("display_name"));
        final String number = cursor.getString(cursor.getColumnIndex("number"));
        int inviteType = cursor.getInt(cursor.getColumnIndex("invite_type"));
        String photo = cursor.getString(cursor.getColumnIndex("photo_thumbnail_uri"));
        char letter = getSortLetter(cursor);

        // The header shows on the first row of each letter, the divider on all but the last one.
        boolean first = position == 0 || letterAt(cursor, position - 1) != letter;
        boolean last = position == cursor.getCount() - 1 || letterAt(cursor, position + 1) != letter;
        cursor.moveToPosition(position);
        if (first) {
            holder.llLetter.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(String.valueOf(letter));
        } else {
            holder.llLetter.setVisibility(View.GONE);
        }
        holder.bottomLine.setVisibility(last ? View.GONE : View.VISIBLE);

        holder.tvTitle.setText(name);
        holder.tvNumber.setText(number);

        if (inviteType == 0) {
            holder.btnInvite.setText("邀请");
            holder.btnInvite.setVisibility(View.VISIBLE);
            holder.btnInvite.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Opens the messaging app with the text filled in; the invite time is recorded
                    // once that app starts.
                    sendSMS(mContext, number, INVITE_TEXT);
                    FriendData.updateInvited(mContext, number, System.currentTimeMillis());
                    notifyDataSetChanged();
                }
            });
            holder.tvHasInvited.setVisibility(View.GONE);
        } else {
            holder.btnInvite.setVisibility(View.GONE);
            holder.btnInvite.setOnClickListener(null);
            holder.tvHasInvited.setVisibility(View.VISIBLE);
            if (inviteType == 1) {
                holder.tvHasInvited.setText("已发短信\n告知好友去查收");
                holder.tvHasInvited.setTextColor(mContext.getResources().getColor(R.color.text_color_gray));
            } else {
                holder.tvHasInvited.setText("已安装示例应用");
                holder.tvHasInvited.setTextColor(mContext.getResources().getColor(R.color.text_color_blue));
            }
        }

        if (TextUtils.isEmpty(photo)) {
            holder.ivPhoto.setImageResource(R.drawable.ic_boy);
        } else {
            ImageLoader.getInstance().displayImage(photo, holder.ivPhoto, EDUApplication.options_Student_Boy, null);
        }
    }

    private void sendSMS(Context context, String phone, String message) {
        Uri smsToUri = Uri.parse("smsto:" + phone);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", message);
        context.startActivity(intent);
    }

    /**
     * Upper-cased first character of the row's sort_letters; '#' when it is empty.
     */
    private char getSortLetter(Cursor cursor) {
        String sortLetters = cursor.getString(cursor.getColumnIndex("sort_letters"));
        if (TextUtils.isEmpty(sortLetters)) {
            return '#';
        }
        return sortLetters.toUpperCase(Locale.CHINESE).charAt(0);
    }

    /**
     * Moves the cursor; the caller moves it back if it still needs the current row.
     */
    private char letterAt(Cursor cursor, int position) {
        if (!cursor.moveToPosition(position)) {
            return 0;
        }
        return getSortLetter(cursor);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * First row whose sort letter is the given character, or -1 when none is.
     */
    @Override
    public int getPositionForSection(int section) {
        Cursor cursor = getCursor();
        if (cursor == null) {
            return -1;
        }
        int oldPosition = cursor.getPosition();
        int result = -1;
        for (int i = 0; i < cursor.getCount(); i++) {
            if (letterAt(cursor, i) == section) {
                result = i;
                break;
            }
        }
        cursor.moveToPosition(oldPosition);
        return result;
    }

    @Override
    public int getSectionForPosition(int position) {
        Cursor cursor = getCursor();
        if (cursor == null || position < 0 || position >= cursor.getCount()) {
            return 0;
        }
        int oldPosition = cursor.getPosition();
        char letter = letterAt(cursor, position);
        cursor.moveToPosition(oldPosition);
        return letter;
    }

    public class ViewHolder {
        public ImageView ivPhoto;
        public TextView tvTitle;
        public TextView tvNumber;
        public Button btnInvite;
        public TextView tvHasInvited;
        public TextView tvLetter;
        public RelativeLayout llLetter;
        public View bottomLine;
    }
}
