/*
 * Lists the teacher explanations offered for one item, one row per MediaModel, showing teacher
 * name, explanation kind, approval rate and an icon that depends on the viewer's membership. Rows
 * are recycled through a ViewHolder kept as each view's tag, and only the last row gets the long
 * divider.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.model.QuestionMoreMediasResult.MediaModel;
import com.norletia.picqas.util.Utils;

import java.util.ArrayList;

public class TeacherChoiceAdpter extends BaseAdapter {

    private ArrayList<MediaModel> list;
    private Context ctx;
    /**
     * Read once in the constructor, so a membership change shows only in a newly built adapter.
     */
    private boolean mIsXxbMember = false;

    public TeacherChoiceAdpter(Context ctx, ArrayList<MediaModel> list) {
        this.list = list;
        this.ctx = ctx;
        this.mIsXxbMember = Utils.isXxbMember(ctx);
    }

    public ArrayList<MediaModel> getMediaList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater flater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = flater.inflate(R.layout.item_teacher_choice, null);
            holder = new ViewHolder();
            holder.mAudioIv = (ImageView) convertView.findViewById(R.id.iv_money_icon);
            holder.mTeacherNickTv = (TextView) convertView.findViewById(R.id.tv_teacher_nick_name);
            holder.mMediaTypeTv = (TextView) convertView.findViewById(R.id.tv_media_type);
            holder.mEvaluateRateTv = (TextView) convertView.findViewById(R.id.tv_media_evaluate_rate);
            holder.mShortLine = convertView.findViewById(R.id.line_more_medias_short);
            holder.mLongLine = convertView.findViewById(R.id.line_more_medias_long);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Members see the selector_audio icon, everyone else ic_money.
        if (mIsXxbMember) {
            holder.mAudioIv.setBackgroundResource(R.drawable.selector_audio);
        } else {
            holder.mAudioIv.setBackgroundResource(R.drawable.ic_money);
        }

        MediaModel md = list.get(position);

        //type 为1时是音频讲解，为2时是白板讲解
        if (md.type == 2) {
            holder.mMediaTypeTv.setText("白板讲解");
        } else if (md.type == 1) {
            holder.mMediaTypeTv.setText("音频讲解");
        }

        // The name is passed through Utils.getTeacherNickName with an empty first argument;
        // without a name the row shows media_text and clears the type label.
        if (!TextUtils.isEmpty(md.teacher_name)) {
            String pureTeacherName = Utils.getTeacherNickName("", md.teacher_name);
            holder.mTeacherNickTv.setText(pureTeacherName);
        } else {
            holder.mTeacherNickTv.setText(md.media_text);
            holder.mMediaTypeTv.setText("");
        }

        // The rate text is comment_rate followed directly by rate_type; without a rate the view is
        // made INVISIBLE rather than GONE, so the row keeps its space.
        if (!TextUtils.isEmpty(md.comment_rate)) {

            holder.mEvaluateRateTv.setVisibility(View.VISIBLE);
            holder.mEvaluateRateTv.setText(md.comment_rate + md.rate_type);

        } else {
            holder.mEvaluateRateTv.setText("50%好评");
            holder.mEvaluateRateTv.setVisibility(View.INVISIBLE);
        }

        // Example: with 3 items, position 2 gets the long divider and positions 0 and 1 the short
        // one.
        if (position == getCount() - 1) {
            holder.mLongLine.setVisibility(View.VISIBLE);
            holder.mShortLine.setVisibility(View.INVISIBLE);
        } else {
            holder.mLongLine.setVisibility(View.INVISIBLE);
            holder.mShortLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public class ViewHolder {
        private ImageView mAudioIv;
        private TextView mMediaTypeTv;
        private TextView mTeacherNickTv;
        private TextView mEvaluateRateTv;
        private View mShortLine;
        private View mLongLine;
    }

}
