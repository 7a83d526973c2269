/*
 * Lists membership charge history entries. Each row shows a start and end date range and either
 * the invite code or an icon asking for one. Tapping a row with no phone number opens an
 * InviteCodeDialog. When a code is accepted, it is written into the item and the list redraws. The
 * caller supplies data through setData and must refresh the list itself.
 */
package com.norletia.picqas.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.model.XxbMemberHistoryModel;
import com.norletia.picqas.util.TimeUtils;
import com.norletia.picqas.widget.InviteCodeDialog;

import java.util.ArrayList;

public class XxbMemberHistoryAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    Context mContext;
    /**
     * Null until setData, and getCount then reports 0.
     */
    private ArrayList<XxbMemberHistoryModel.ChargeHistoryItem> chargeHistoryItem;

    public XxbMemberHistoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * Replaces the reference without copying or notifying, so the caller must call
     * notifyDataSetChanged.
     */
    public void setData(ArrayList<XxbMemberHistoryModel.ChargeHistoryItem> chargeHistoryItem) {
        this.chargeHistoryItem = chargeHistoryItem;
    }

    public ArrayList<XxbMemberHistoryModel.ChargeHistoryItem> getData() {
        return chargeHistoryItem;
    }

    public int getCount() {
        return chargeHistoryItem == null ? 0 : chargeHistoryItem.size();
    }

    public Object getItem(int position) {
        return chargeHistoryItem.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.xxb_memebe_history_item, null);
            holder = new ViewHolder();
            holder.mTimeRangeTv = (TextView) convertView.findViewById(R.id.tv_member_time_range);
            holder.mInviteCodeTv = (TextView) convertView.findViewById(R.id.tv_xxb_member_invite_code);
            holder.mMoreIv = (ImageView) convertView.findViewById(R.id.iv_not_input_invite_code);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final XxbMemberHistoryModel.ChargeHistoryItem item = chargeHistoryItem.get(position);
        String startTime = TimeUtils.getZhTimeStr(item.startDate);
        String endTime = TimeUtils.getZhTimeStr(item.endDate);
        // Both dates go through TimeUtils.getZhTimeStr and are joined with a double dash.
        holder.mTimeRangeTv.setText(startTime + "——" + endTime);

        // phoneNum decides the row state. With a value, it is formatted into the invite_code
        // string and shown, and the icon is hidden. Without one, the prompt text is set but hidden
        // and the icon is shown.
        if (!TextUtils.isEmpty(item.phoneNum)) {
            String inviteCode = mContext.getResources().getString(R.string.invite_code, item.phoneNum);
            holder.mInviteCodeTv.setText(inviteCode);
            holder.mInviteCodeTv.setVisibility(View.VISIBLE);
            holder.mMoreIv.setVisibility(View.GONE);
        } else {
            holder.mInviteCodeTv.setText(R.string.input_invite_code);
            holder.mInviteCodeTv.setVisibility(View.GONE);
            holder.mMoreIv.setVisibility(View.VISIBLE);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows that already have a phoneNum ignore taps.
                if (TextUtils.isEmpty(item.phoneNum)) {
                    InviteCodeDialog dialog = new InviteCodeDialog(mContext, item.id, new InviteCodeDialog.InviteCodeDialogListener() {

                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onInviteCodeOk(String invitecode) {
                            // Writes the code into the model object held in the list, so later
                            // binds of this row show it and further taps are ignored.
                            item.phoneNum = invitecode;
                            notifyDataSetChanged();
                        }
                    });
                    // The dialog is shown only when the context is an Activity that is not
                    // finishing. Otherwise the tap is dropped without showing it.
                    if (!(mContext instanceof Activity)
                            || ((Activity) mContext).isFinishing()) {
                        return;
                    }
                    dialog.show();
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView mTimeRangeTv;
        TextView mInviteCodeTv;
        ImageView mMoreIv;
    }
}
