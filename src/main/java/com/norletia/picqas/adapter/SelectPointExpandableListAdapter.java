/*
 * Backs an expandable list in which each group is a chapter and its children are sections, stored
 * in a map keyed by group position. setGroups copies the entries into its own list, while
 * setChildren keeps the caller's list. Neither setter redraws, but clear empties everything and
 * redraws. A group with no entry in the map has zero children. Its header shows a blank filler
 * unless it is expanded with children.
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
import com.norletia.picqas.model.ChapterItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SelectPointExpandableListAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater = null;

    private ArrayList<ChapterItem> groups = new ArrayList<ChapterItem>();
    private HashMap<Integer, ArrayList<ChapterItem>> children = new HashMap<Integer, ArrayList<ChapterItem>>();

    private Context mContext;

    public SelectPointExpandableListAdapter(Context context) {

        mContext = context;

        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Copies the references into the internal list, so later changes to the caller's list do not
     * change the groups.
     */
    public void setGroups(ArrayList<ChapterItem> groups) {
        this.groups.clear();
        this.groups.addAll(groups);
    }

    /**
     * The caller's list is stored as is, so changes to it show up in the children, and clear
     * empties it.
     */
    public void setChildren(int i, ArrayList<ChapterItem> child) {
        children.remove(i);
        children.put(i, child);
    }

    /**
     * Empties each stored child list, which are also the callers' lists, before clearing the map
     * and groups and redrawing.
     */
    public void clear() {
        Iterator iterator = children.keySet().iterator();
        while (iterator.hasNext()) {
            Object key = iterator.next();
            if (children.get(key) != null) {
                children.get(key).clear();
            }
        }
        children.clear();

        groups.clear();
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition) == null ? null
                : children.get(groupPosition).get(childPosition);

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    // 获取指定组中的子元素个数

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition) == null ? 0 : children.get(groupPosition).size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ChildViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chapter_section_item, null);
            viewHolder = new ChildViewHolder();
            viewHolder.sectionTv = (TextView) convertView
                    .findViewById(R.id.tv_section);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }

        // The list view asks for a child only when getChildrenCount is positive, so the group's
        // list exists at this point.
        viewHolder.sectionTv.setText(children.get(groupPosition).get(childPosition).chapter);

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
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        GroupViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chapter_group_item, null);
            viewHolder = new GroupViewHolder();
            viewHolder.divider = convertView
                    .findViewById(R.id.group_divider_line);
            viewHolder.chapterTv = (TextView) convertView
                    .findViewById(R.id.tv_chapter_group);
            viewHolder.expandIv = (ImageView) convertView
                    .findViewById(R.id.iv_chapter_group);
            viewHolder.blankView = convertView.findViewById(R.id.blankView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        // The filler is hidden only when the group is expanded and has at least one child. When
        // the group is collapsed, or expanded with no children, the filler shows.
        if (isExpanded) {
            if (children.get(groupPosition) != null && children.get(groupPosition).size() > 0) {
                viewHolder.blankView.setVisibility(View.GONE);
            } else {
                viewHolder.blankView.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.blankView.setVisibility(View.VISIBLE);

        }

        // The divider line is hidden above the first group only.
        if (groupPosition != 0) {
            viewHolder.divider.setVisibility(View.VISIBLE);
        } else {
            viewHolder.divider.setVisibility(View.GONE);
        }

        viewHolder.chapterTv.setText(groups.get(groupPosition).chapter);

        // The expanded state uses the collapsed_minus image and the collapsed state uses
        // expanded_add.
        if (isExpanded) {
            viewHolder.expandIv
                    .setBackgroundResource(R.drawable.collapsed_minus);
        } else {
            viewHolder.expandIv.setBackgroundResource(R.drawable.expanded_add);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Group and child ids are their positions.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    private class GroupViewHolder {
        View divider;
        TextView chapterTv;
        ImageView expandIv;
        View blankView;
    }

    private class ChildViewHolder {
        TextView sectionTv;
    }
}
