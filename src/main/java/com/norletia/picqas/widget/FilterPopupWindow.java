/*
 * Shows a popup of two selectable grids, grades and subjects, filled from the given lists with the
 * initial selections highlighted. Clicking a grid item moves that grid's highlight, stores the
 * item's id, name and position, and passes them to the listener; the confirm button then reports
 * the stored subject and grade values and positions. A touch on the scrolling content below the
 * blank bottom view dismisses the popup. hideGradeWindow removes the grade part from view without
 * changing stored state.
 */
package com.norletia.picqas.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.adapter.GradeNewAdapter;
import com.norletia.picqas.adapter.SubjectAdapter;
import com.norletia.picqas.model.GradeItem;
import com.norletia.picqas.model.SubjectItem;

import java.util.ArrayList;

public class FilterPopupWindow extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Set only by item clicks; before any click the values stay null and the positions stay 0,
     * whatever selection the constructor highlighted.
     */
    private String chooseGradeName;
    private String chooseGradeValue;
    private String chooseSubjectName;
    private String chooseSubjectValue;
    private int gradePosition;
    private FilterListener listener;
    private SubjectAdapter subjectAdapter;
    private int subjectPosition;
    private Context mContext;
    private View mView;
    private Button makeSure;
    private NoScrollGirdView grade;
    private NoScrollGirdView subject;
    private GradeNewAdapter gradeAdapter;
    private View mBlankView;

    class ViewHolder {
        public TextView textView;

        ViewHolder() {
        }
    }

    /**
     * Callbacks fired from onItemClick and onClick; each call is skipped while no listener is set.
     */
    public interface FilterListener {
        void onBtnOkClicked(String subjectValue, int subjectPosition, String gradeValue, int gradePosition);

        void onGradeItemClick(String gradeName, int position, String gradeValue);

        void onSubjectItemClick(String subjectName, int position, String subjectValue);
    }

    /**
     * contentView must be a ScrollView holding the make_sure button, the grade_value and
     * subject_value grids and view_blank_bottom, or the lookups and cast below fail; the selected
     * positions only set the initial highlight.
     */
    public FilterPopupWindow(View contentView, Context context, int width, int height, ArrayList<GradeItem> gradeItems, ArrayList<SubjectItem> subjectItems, int gradeSlectePosition, int subjectSlectePosition) {
        super(contentView, width, height);
        this.mContext = context;
        this.mView = contentView;
        this.makeSure = (Button) contentView.findViewById(R.id.make_sure);
        this.grade = (NoScrollGirdView) this.mView.findViewById(R.id.grade_value);
        this.subject = (NoScrollGirdView) this.mView.findViewById(R.id.subject_value);
        this.subjectAdapter = new SubjectAdapter(this.mContext);
        this.gradeAdapter = new GradeNewAdapter(this.mContext);
        this.subjectAdapter.setList(subjectItems);
        this.gradeAdapter.setList(gradeItems);
        this.subjectAdapter.setSelectedPosition(subjectSlectePosition);
        this.gradeAdapter.setSelectedPosition(gradeSlectePosition);
        this.grade.setAdapter(this.gradeAdapter);
        this.subject.setAdapter(this.subjectAdapter);
        this.grade.setOnItemClickListener(this);
        this.subject.setOnItemClickListener(this);
        this.makeSure.setOnClickListener(this);
        this.mBlankView = contentView.findViewById(R.id.view_blank_bottom);
        ((ScrollView) contentView).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch event whose y lies below the blank view's bottom edge dismisses;
                // returning false still lets the ScrollView handle the touch.
                if (((int) event.getY()) > mBlankView.getBottom()) {
                    dismiss();
                }
                return false;
            }
        });
    }

    public void setFilterListener(FilterListener listener) {
        this.listener = listener;
    }

    /**
     * position must be a valid index into the adapter's list; notifyDataSetChanged redraws the
     * grid so the highlight moves.
     */
    private void chooseGradePosition(int position) {
        this.gradeAdapter.setSelectedPosition(position);
        this.chooseGradeValue = this.gradeAdapter.list.get(position)._id;
        this.chooseGradeName = this.gradeAdapter.list.get(position).name;
        this.gradePosition = position;
        this.gradeAdapter.notifyDataSetChanged();
    }

    private void chooseSubjectPosition(int position) {
        this.subjectAdapter.setSelectedPosition(position);
        this.chooseSubjectValue = this.subjectAdapter.list.get(position).subjectId;
        this.chooseSubjectName = this.subjectAdapter.list.get(position).name;
        this.subjectPosition = position;
        this.subjectAdapter.notifyDataSetChanged();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid is told apart by its view id, so the layout ids must match these cases; clicks
        // from any other view are ignored.
        switch (parent.getId()) {
            case R.id.subject_value:
                chooseSubjectPosition(position);
                if (this.listener != null) {
                    this.listener.onSubjectItemClick(this.chooseSubjectName, position, this.chooseSubjectValue);
                }
                break;
            case R.id.grade_value:
                chooseGradePosition(position);
                if (this.listener != null) {
                    this.listener.onGradeItemClick(this.chooseGradeName, position, this.chooseGradeValue);
                }
                break;
            default:
                break;
        }
    }

    public void onClick(View v) {
        // Nothing here dismisses the popup.
        if (this.listener != null) {
            this.listener.onBtnOkClicked(this.chooseSubjectValue, this.subjectPosition, this.chooseGradeValue, this.gradePosition);
        }
    }

    /**
     * This hides the grade section and shows top_line.
     */
    public void hideGradeWindow() {
        // Only visibility changes; the grade adapter and stored grade selection remain, so
        // onBtnOkClicked still reports them.
        this.mView.findViewById(R.id.grade_title).setVisibility(View.GONE);
        this.mView.findViewById(R.id.grade_value).setVisibility(View.GONE);
        this.mView.findViewById(R.id.grade_line).setVisibility(View.GONE);
        this.mView.findViewById(R.id.top_line).setVisibility(View.VISIBLE);
    }
}
