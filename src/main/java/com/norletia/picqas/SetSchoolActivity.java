package com.norletia.picqas;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.adapter.GradeAdapter;
import com.norletia.picqas.model.GradeItem;
import com.norletia.picqas.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Grade picker used while completing the profile after registration. The "edu_grade" extra (the
 * grade shown by the caller) is highlighted; a tap returns result code 10001 with the grade's name
 * in "edu_grade" and its id in "grade_id".
 */
public class SetSchoolActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

    public static final int RESULT_GRADE = 10001;

    private GradeAdapter mGradeAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_school);
        mTitleTv.setText("选择年级");

        ArrayList<GradeItem> grades = Utils.getUserGradeList(this);
        mGradeAdapter = new GradeAdapter(this);
        mGradeAdapter.setList(grades);
        // The caller passes the TextView's text, which is a CharSequence extra.
        CharSequence current = getIntent().getCharSequenceExtra("edu_grade");
        if (current != null) {
            for (int i = 0; i < grades.size(); i++) {
                if (current.toString().equals(grades.get(i).name)) {
                    mGradeAdapter.setSelectedPosition(i);
                    break;
                }
            }
        }

        GridView gradeGrid = (GridView) findViewById(R.id.grade_grid);
        gradeGrid.setAdapter(mGradeAdapter);
        gradeGrid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GradeItem item = (GradeItem) mGradeAdapter.getItem(position);
        // "-99" rows are blank fillers in the grade list.
        if ("-99".equals(item._id)) {
            return;
        }
        mGradeAdapter.setSelectedPosition(position);
        mGradeAdapter.notifyDataSetChanged();
        Intent data = new Intent();
        data.putExtra("edu_grade", item.name);
        data.putExtra("grade_id", item._id);
        setResult(RESULT_GRADE, data);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
