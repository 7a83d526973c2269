/*
 * Supplies rows for a list view from an in-memory list of InteractionStudyListItem, inflating
 * popular_friend_item rows and caching their child views in a ViewHolder stored as each row's tag.
 * The list can be given at construction, extended by addInteractionStudyList and read back.
 * However, getCount reports a fixed three rows and bindView writes nothing into the row views, so
 * the rows shown do not depend on the list contents.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.model.InteractionStudyListItem;

import java.util.ArrayList;

public class MyAddressListAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private Context mContext;

    private ArrayList<InteractionStudyListItem> interactionStudyList;

    private Cursor cursor;

    public MyAddressListAdapter(Context context, ArrayList<InteractionStudyListItem> interactionStudyListItems) {
        super();
        this.mContext = context;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null argument is replaced with a new empty list, so the add and get methods never work
        // on a null field.
        if (interactionStudyListItems != null) {
            interactionStudyList = interactionStudyListItems;
        } else {
            interactionStudyList = new ArrayList<InteractionStudyListItem>();
        }
    }

    /**
     * Appends to the very list object passed to the constructor, when one was passed, so the
     * caller's list grows too; a null argument is ignored.
     */
    public void addInteractionStudyList(ArrayList<InteractionStudyListItem> interactionStudyListItems) {
        if (interactionStudyList != null && interactionStudyListItems != null) {
            interactionStudyList.addAll(interactionStudyListItems);
        }
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller show up in this
     * adapter.
     */
    public ArrayList<InteractionStudyListItem> getInteractionStudyList() {
        return interactionStudyList;
    }

    @Override
    public int getCount() {
        // The row count is fixed at three whatever the list holds; getItem returns null and
        // getItemId returns 0 for every position.
        return 3;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    /**
     * Inflates with a null parent and attaches the holder as the tag before filling it; this works
     * because the tag holds the same holder object that the following lines then fill in.
     */
    public View newView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.popular_friend_item, null);
        ViewHolder holder = new ViewHolder();
        view.setTag(holder);

        holder.rank = (TextView) view.findViewById(R.id.rank);
        holder.friend_photo = (ImageView) view.findViewById(R.id.friend_photo);
        holder.friend_hat = (ImageView) view.findViewById(R.id.friend_hat);
        holder.friend_name = (TextView) view.findViewById(R.id.friend_name);
        holder.friend_count = (TextView) view.findViewById(R.id.friend_count);
        holder.praise_count = (TextView) view.findViewById(R.id.praise_count);

        return view;
    }

    public void bindView(int position, View view) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView already carries its ViewHolder tag from newView, so a row is
        // inflated only when the list has no view to reuse.
        if (convertView == null) {
            convertView = newView(parent);
        }
        bindView(position, convertView);
        return convertView;
    }


    public class ViewHolder {
        private TextView rank;
        private ImageView friend_photo;
        private ImageView friend_hat;
        private TextView friend_name;
        private TextView friend_count;
        private TextView praise_count;
    }

}
