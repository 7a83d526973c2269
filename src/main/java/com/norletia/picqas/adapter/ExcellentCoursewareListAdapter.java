/*
 * Shows courseware rows with poster, description, grade, score, buy count and price views in a
 * reused-row pattern. getView inflates through newView only when no recycled view is given, then
 * calls bindView. The count is fixed at six and bindView sets no values, so all six rows show the
 * layout's own contents.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.model.EvaluateListItem;

import java.util.ArrayList;

public class ExcellentCoursewareListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<EvaluateListItem> evaluatList;

    public ExcellentCoursewareListAdapter(Context context) {
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A constant count that ignores any data, so exactly six rows are shown.
        return 6;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Inflates one row and caches its poster, rating bar and four TextViews in a holder tagged on
     * the view.
     */
    public View newView(ViewGroup parent) {

        View view = inflater.inflate(R.layout.excellent_coursesware_item, null);
        ViewHolder holder = new ViewHolder();
        view.setTag(holder);

        holder.courseware_poster = (ImageView) view.findViewById(R.id.courseware_poster);
        holder.courseware_description = (TextView) view.findViewById(R.id.courseware_description);
        holder.suitable_grade = (TextView) view.findViewById(R.id.suitable_grade);
        holder.courseware_score = (RatingBar) view.findViewById(R.id.courseware_score);
        holder.buy_amount = (TextView) view.findViewById(R.id.buy_amount);
        holder.money_amount = (TextView) view.findViewById(R.id.money_amount);

        return view;
    }

    /**
     * Writes nothing, so recycled and new rows look the same.
     */
    public void bindView(int position, View view) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new row goes through newView; a recycled row already carries its holder.
        if (convertView == null) {
            convertView = newView(parent);
        }
        bindView(position, convertView);
        return convertView;
    }

    /**
     * Holds the six views of one row so that recycled rows skip the id lookups.
     */
    public class ViewHolder {

        private ImageView courseware_poster;
        private TextView courseware_description;
        private TextView suitable_grade;
        private RatingBar courseware_score;
        private TextView buy_amount;
        private TextView money_amount;

    }


}
