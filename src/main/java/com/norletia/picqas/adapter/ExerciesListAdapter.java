/*
 * Shows exercise rows from a list given at construction, using the same evaluate_list_item layout
 * and EvaluateListItem fields as the evaluation list. getView inflates through newView only when
 * no view can be reused, then bindView copies content, login name, time and rating for the
 * position. The rating text is turned into a float by EvaluateListAdapter.parseStar, so a missing
 * or non-numeric star shows as 0.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.model.EvaluateListItem;

import java.util.ArrayList;

public class ExerciesListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<EvaluateListItem> evaluatList;

    public ExerciesListAdapter(Context context, ArrayList<EvaluateListItem> evaluatList) {
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.evaluatList = evaluatList;
    }

    /**
     * The list must be non-null; the row count is its size at the time of the call.
     */
    @Override
    public int getCount() {
        //习题展示的条数
        return evaluatList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public View newView(ViewGroup parent) {

        // Uses the evaluation row layout, so the holder fields keep their evaluate_ names.
        View view = inflater.inflate(R.layout.evaluate_list_item, null);
        ViewHolder holder = new ViewHolder();
        view.setTag(holder);

        holder.evaluate_score = (RatingBar) view.findViewById(R.id.evaluate_score);
        holder.evaluate_content = (TextView) view.findViewById(R.id.evaluate_content);
        holder.evaluate_person = (TextView) view.findViewById(R.id.evaluate_person);
        holder.evaluate_time = (TextView) view.findViewById(R.id.evaluate_time);

        return view;
    }

    public void bindView(int position, View view) {

        final ViewHolder holder = (ViewHolder) view.getTag();

        // The position comes from getView and stays below getCount, so get() is within the list.
        final EvaluateListItem item = evaluatList.get(position);


        String star = item.star;
        String content = item.content;
        String user_loginname = item.user_loginname;
        String create_time = item.create_time;


        holder.evaluate_content.setText(content);
        holder.evaluate_person.setText(user_loginname);

        holder.evaluate_time.setText(create_time);

        // For example, "5" gives a rating of 5, and null or "x" gives 0.
        holder.evaluate_score.setRating(EvaluateListAdapter.parseStar(star));

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newView(parent);
        }
        bindView(position, convertView);
        return convertView;
    }

    /**
     * Tagged on each row by newView so that bindView finds its views without lookups.
     */
    public class ViewHolder {
        private RatingBar evaluate_score;
        private TextView evaluate_content;
        private TextView evaluate_person;
        private TextView evaluate_time;
    }
}
