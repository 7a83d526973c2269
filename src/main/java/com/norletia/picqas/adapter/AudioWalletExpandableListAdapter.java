/*
 * Drives an Android ExpandableListView of wallet records, with one group row per summary item and
 * child rows for the detail items under it. The caller supplies a list of groups and a map from
 * group position to that group's children; both are held by reference, not copied. On each bind
 * the model's InitViewData fills its text fields, and the adapter copies them into the views
 * through holders cached as view tags. Divider visibility depends on position and on expansion
 * state, so that a group's bottom line and its first child's top line are never shown together.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.model.AudioWalletModel;

import java.util.ArrayList;
import java.util.HashMap;

public class AudioWalletExpandableListAdapter extends BaseExpandableListAdapter{
    private LayoutInflater inflater = null;
    private Context mContext;

    /**
     * Children are looked up by the group's position in groups, so the map's keys must match the
     * indices of the groups list.
     */
    private ArrayList<AudioWalletModel.AudioWalletItem> groups = new ArrayList<AudioWalletModel.AudioWalletItem>();
    private HashMap<Integer, ArrayList<AudioWalletModel.AudioWalletDetailItem>> children = new HashMap<Integer, ArrayList<AudioWalletModel.AudioWalletDetailItem>>();

    private class GroupViewHolder{
        public TextView text_group1;
        public TextView text_group2_count;
        public TextView text_group3;
        public TextView text_group4_expand_tip;
        public ImageView imgv_arrow;
        public View blankView;
        public View dividerLine1;
        public View dividerLine2;
    }

    private class ChildViewHolder{
        public TextView text_child1_time;
        public TextView text_child2_buy;
        public TextView text_child3_count;
        public TextView text_child4;
        public ImageView imgv_redpack;
        public View view_top;
        public View view_bottom;
    }

    public AudioWalletExpandableListAdapter(Context mContext) {
        super();
        this.mContext = mContext;
        inflater = LayoutInflater.from(this.mContext);
    }

    /**
     * Only the reference is swapped, so the list stays shared with the caller; the list redraws
     * only after the caller calls notifyDataSetChanged.
     */
    public void setGroups(ArrayList<AudioWalletModel.AudioWalletItem> group) {
        groups = group;
    }

    /**
     * A group whose key is missing from the map is treated as having no children by getChild and
     * getChildrenCount.
     */
    public void setChildren(HashMap<Integer,ArrayList<AudioWalletModel.AudioWalletDetailItem>> child) {
        children = child;
    }

    @Override
    public Object getChild(int parentPosition, int childPosition) {
        // Returns null for a group with no entry in the map; an entry that exists still throws if
        // childPosition is out of its range.
        if(children.get(parentPosition)!=null){
            return children.get(parentPosition).get(childPosition);
        }
        return null;
    }

    @Override
    public long getChildId(int parentPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int parentPosition) {
        // A missing entry counts as zero children, so the list never asks for a child view of that
        // group.
        if(children.get(parentPosition)==null){
            return 0;
        }
        return children.get(parentPosition).size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // Both flags control the dividers: the first child draws the top line in place of the
        // group's hidden lower divider, and the last child closes the block.
        boolean isFirstChild = false;
        if(0 == childPosition) isFirstChild = true;
        ChildViewHolder childHolder;
        if(null == convertView){
            convertView = inflater.inflate(R.layout.audio_expandable_child_item , null);
            childHolder = new ChildViewHolder();
            childHolder.text_child1_time = (TextView) convertView.findViewById(R.id.text_child1_time);
            childHolder.text_child2_buy = (TextView) convertView.findViewById(R.id.text_child2_buy);
            childHolder.text_child3_count = (TextView) convertView.findViewById(R.id.text_child3_count);
            childHolder.text_child4 = (TextView) convertView.findViewById(R.id.text_child4);
            childHolder.imgv_redpack = (ImageView) convertView.findViewById(R.id.imgv_redpack);
            childHolder.view_top = convertView.findViewById(R.id.view_top);
            childHolder.view_bottom = convertView.findViewById(R.id.view_bottom);
            convertView.setTag(childHolder);
        }else{
            childHolder = (ChildViewHolder)convertView.getTag();
        }
        // There is no null check here; the call relies on the list asking only for children that
        // getChildrenCount reported, which is never the case for a missing map entry.
        final AudioWalletModel.AudioWalletDetailItem detailItem = children.get(groupPosition).get(childPosition);
        //初始化detail item 的显示信息
        detailItem.InitViewData();
        // InitViewData runs on every bind, just before its fields are read, so the texts always
        // come from the item's current data.
        childHolder.text_child1_time.setText(detailItem.text_child1_time);
        childHolder.text_child2_buy.setText(detailItem.text_child2_buy);
        childHolder.text_child3_count.setText(detailItem.text_child3_count);
        childHolder.text_child4.setText(detailItem.text_child4);

        if(isFirstChild){
            childHolder.view_top.setVisibility(View.VISIBLE);
        }else{
            childHolder.view_top.setVisibility(View.GONE);
        }

        if(isLastChild){
            childHolder.view_bottom.setVisibility(View.VISIBLE);
        }else{
            childHolder.view_bottom.setVisibility(View.GONE);
        }

        // The icon is hidden first because a recycled row may still show the icon of another pay
        // type; only the pay types handled below turn it back on.
        childHolder.imgv_redpack.setVisibility(View.GONE);
        /**
         * 根据支付类型设置商品名称和份数的样式。
         */
        if(detailItem.paytype == 3){
            //退款
            childHolder.text_child2_buy.setTextAppearance(mContext, R.style.audio_wallet_child_refund_text);
            // Both text styles are set in each branch because recycled rows keep the previous
            // row's appearance; pay type 3 styles the item name with the refund style and the
            // count as normal.
            childHolder.text_child3_count.setTextAppearance(mContext, R.style.audio_wallet_child_mormal_text);
        }else{
            childHolder.text_child2_buy.setTextAppearance(mContext, R.style.audio_wallet_child_mormal_text);
            childHolder.text_child3_count.setTextAppearance(mContext, R.style.audio_wallet_child_count_text);
            // Pay type 5 shows the red-pack icon, and pay type 2 shows the board icon only when
            // contenttype is also 2; for example paytype 2 with contenttype 1 shows no icon.
            if(detailItem.paytype == 5){
                //红包
                childHolder.imgv_redpack.setBackgroundResource(R.drawable.ic_hongbao);
                childHolder.imgv_redpack.setVisibility(View.VISIBLE);
            }else if(detailItem.paytype == 2 && detailItem.contenttype == 2){
                //白板讲解类型
                childHolder.imgv_redpack.setBackgroundResource(R.drawable.ic_board);
                childHolder.imgv_redpack.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are the positions themselves, which hasStableIds reports as stable.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        GroupViewHolder groupHolder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.audio_expandable_group_item, null);
            groupHolder = new GroupViewHolder();
            groupHolder.blankView = convertView.findViewById(R.id.view_blank_expandable_group_item);
            groupHolder.text_group1 = (TextView)convertView.findViewById(R.id.text_group1);
            groupHolder.text_group2_count =  (TextView) convertView.findViewById(R.id.text_group2_count);
            groupHolder.text_group3 = (TextView)convertView.findViewById(R.id.text_group3);
            groupHolder.text_group4_expand_tip = (TextView) convertView.findViewById(R.id.text_group4_expand_tip);
            groupHolder.imgv_arrow = (ImageView) convertView.findViewById(R.id.imgv_arrow);
            groupHolder.dividerLine1 = convertView.findViewById(R.id.view_line_1);
            groupHolder.dividerLine2 = convertView.findViewById(R.id.view_line_2);
            convertView.setTag(groupHolder);
        }else{
            groupHolder = (GroupViewHolder)convertView.getTag();
        }
        // Group 0 hides the spacer and the top divider; every later group shows both to separate
        // it from the block above.
        if(groupPosition==0){
            //第一个不需要空白的view和上横线
            groupHolder.blankView.setVisibility(View.GONE);
            groupHolder.dividerLine1.setVisibility(View.GONE);
        }else{
            groupHolder.blankView.setVisibility(View.VISIBLE);
            groupHolder.dividerLine1.setVisibility(View.VISIBLE);
        }
        /**
         * 针对已展开的item，不显示dividerLine2。
         */
        if(isExpanded){
            // When expanded, the first child's top line takes this divider's place, so hiding it
            // avoids a double line.
            groupHolder.dividerLine2.setVisibility(View.GONE);
        }else{
            groupHolder.dividerLine2.setVisibility(View.VISIBLE);
        }
        // As with children, the display fields are rebuilt by InitViewData on every bind of the
        // group.
        final AudioWalletModel.AudioWalletItem groupItem = groups.get(groupPosition);
        //初始化group item 的显示信息
        groupItem.InitViewData();
        groupHolder.text_group1.setText(groupItem.text_group1);
        groupHolder.text_group2_count.setText(groupItem.text_group2_count);
        groupHolder.text_group3.setText(groupItem.text_group3);
        groupHolder.text_group4_expand_tip.setText(groupItem.text_group4_expand_tip);
        /**
         * 根据展开状态设置提示文字、颜色和箭头图标
         */
        if(isExpanded){
            //已展开
            groupHolder.text_group4_expand_tip.setText("收起");
            // The expansion branch replaces the tip text set from the model just above, and it
            // also sets the color and arrow icon so recycled group rows match their current state.
            groupHolder.text_group4_expand_tip.setTextColor(mContext.getResources().getColor(R.color.text_color_blue));
            groupHolder.imgv_arrow.setBackgroundResource(R.drawable.ic_arrow_collapse);
        }else{
            groupHolder.text_group4_expand_tip.setText("展开");
            groupHolder.text_group4_expand_tip.setTextColor(mContext.getResources().getColor(R.color.text_color_gray));
            groupHolder.imgv_arrow.setBackgroundResource(R.drawable.ic_arrow_expand);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // All children report as not selectable, so child rows here only display data.
        return false;
    }

    @Override
    public boolean hasStableIds() {
        // Reports ids as stable even though they are plain positions from getGroupId and
        // getChildId.
        return true;
    }
}
