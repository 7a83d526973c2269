/*
 * Lets the user pick a grade, a subject and one of three answer-state options, then saves them as
 * a filter in the "grade_subject" preferences. onCreate rebuilds the grade and subject lists from
 * numbered preference keys, each list led by an "全部" entry with id "0", and restores the last
 * saved positions and answer state. Click listeners keep the chosen ids in fields and swap
 * highlight styles, and grade position 1 shows a four-item subject list instead of the full one.
 * Only the OK button writes anything, so leaving any other way keeps the earlier filter.
 */
package com.norletia.picqas;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.adapter.GradeNewAdapter;
import com.norletia.picqas.adapter.SubjectAdapter;
import com.norletia.picqas.model.GradeItem;
import com.norletia.picqas.model.SubjectItem;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.Utils;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GradeSubjectActivity extends BaseFragmentActivity{

    private TextView long_answer;
    private TextView more_score;
    private Button object_select_all;
    private Button answer_count;
    private Button btn_ok;

    private SubjectAdapter subjectAdapter;
    private GradeNewAdapter gradeAdapter;

    private GridView gridview_grade;
    private GridView gridview_science;
    Bitmap bitmapOrg;
    /**
     * Id of the selected grade, kept in step with the grade grid by onCreate and the grade click
     * listener; the OK button compares it with, then saves it as, "grade".
     */
    private String getGradeValue = "";
    /**
     * Id of the selected subject; reset to the first entry of the new subject list whenever the
     * grade changes.
     */
    private String getSubjectValue = "";
    double nLenStart = 0;
    private LinearLayout linerlayout_answer;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    List<Map<String, Object>> list = new ArrayList<>();


    PopupWindow popus;
    android.app.AlertDialog.Builder builder;
    /**
     * Full subject list: the "全部" entry followed by every subject stored under the
     * subject_id/subject_name keys.
     */
    ArrayList<SubjectItem> subjectdesList;
    /**
     * First four entries of the full list, used only for grade position 1; it stays empty when the
     * full list has fewer than four entries.
     */
    ArrayList<SubjectItem> subjectdesList_xiaoxue;

    /**
     * Answer-state choice as "0", "1" or "2", one per option view; saved under both "replystatus"
     * and "answerState".
     */
    private String positionSelect="0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grade_object_select);
        // initView must run first because it opens the preferences that the loops below read.
        initView();


        gradeAdapter = new GradeNewAdapter(this);
        ArrayList<GradeItem> gradeItems=new ArrayList<>();
        GradeItem gradeItem0 = new GradeItem();
        gradeItem0._id = "0";
        gradeItem0.name = "全部";
        gradeItems.add(gradeItem0);
        // Grades are stored as numbered pairs gradeItem_id0/gradeItem_name0 and so on, with
        // grade_count giving how many; a missing count leaves only the "全部" entry. Grid positions
        // are one more than the stored index because of that leading entry.
        for (int i = 0; i <preferences.getInt("grade_count",0) ; i++) {
            GradeItem gradeItem1=new GradeItem();
            gradeItem1._id=preferences.getString("gradeItem_id"+i,"");
            gradeItem1.name=preferences.getString("gradeItem_name"+i,"");
            gradeItems.add(gradeItem1);
        }
        gradeAdapter.setList(gradeItems);

        subjectAdapter=new SubjectAdapter(this);
        SubjectItem subjectItem0 = new SubjectItem();
        subjectItem0.subjectId = "0";
        subjectItem0.name = "全部";

        subjectdesList=new ArrayList<>();
        subjectdesList_xiaoxue=new ArrayList<>();
        subjectdesList.add(subjectItem0);

        // Subjects follow the same numbered-pair scheme, counted by subject_name_count.
        for (int i = 0; i <preferences.getInt("subject_name_count",0) ; i++) {
            SubjectItem subjectItem=new SubjectItem();
            subjectItem.subjectId=preferences.getString("subject_id"+i,"");
            subjectItem.name=preferences.getString("subject_name"+i,"");
            subjectdesList.add(subjectItem);
        }

        // The size check gives all or nothing: with three stored subjects the full list has four
        // entries and indexes 0 to 3 are all copied, while with two stored subjects it has three
        // and nothing is copied.
        for (int i = 0; i <4 ; i++) {
            if(subjectdesList.size()>=4)
            subjectdesList_xiaoxue.add(subjectdesList.get(i));
        }

        // Grid positions saved by the last OK press, defaulting to 0, the "全部" entry.
        int i2=preferences.getInt("gradePosition2",0);
        int i3=preferences.getInt("subjectPosition2",0);
        positionSelect=preferences.getString("answerState","0");

        Debug.e(positionSelect,"默认的选择"+i2+"       "+i3);

        gridview_grade.setAdapter(gradeAdapter);

        // Grade position 1 gets the short subject list when it has entries. The grade click
        // listener uses the same rule.
        if (i2== 1 && !subjectdesList_xiaoxue.isEmpty()) {
            subjectAdapter.setList(subjectdesList_xiaoxue);
            gridview_science.setAdapter(subjectAdapter);
        } else {
            subjectAdapter.setList(subjectdesList);
            gridview_science.setAdapter(subjectAdapter);
        }

        onclick();

        // These positions are used as indexes directly below, so they must still fall inside the
        // lists rebuilt above; the subject position indexes whichever list was chosen for the
        // saved grade.
        gradeAdapter.setSelectedPosition(i2);
        subjectAdapter.setSelectedPosition(i3);

        getGradeValue = gradeAdapter.list.get(i2)._id;
        getSubjectValue = subjectAdapter.list.get(i3).subjectId;

        // Highlights the option saved last time; the other two keep their styling from the layout.
        if(positionSelect.equals("0")){
            object_select_all.setBackgroundResource(R.drawable.radius_yellow_style);
            object_select_all.setTextColor(Color.WHITE);
        }
        if(positionSelect.equals("1")){
            answer_count.setBackgroundResource(R.drawable.radius_yellow_style);
            answer_count.setTextColor(Color.WHITE);
        }
        if(positionSelect.equals("2")){
            linerlayout_answer.setBackgroundResource(R.drawable.radius_yellow_style);
            long_answer.setTextColor(Color.WHITE);
            more_score.setTextColor(Color.WHITE);
        }
    }



    private void initView() {
        gridview_grade = (GridView) findViewById(R.id.gridview_grade);
        gridview_science = (GridView) findViewById(R.id.gridview_scince);

        // All filter state lives in this one preferences file, read in onCreate and written only
        // by the OK button.
        preferences = getSharedPreferences("grade_subject", MODE_PRIVATE);
        editor = preferences.edit();

        object_select_all = (Button) findViewById(R.id.object_select_all);
        answer_count = (Button) findViewById(R.id.answer_count);

        linerlayout_answer = (LinearLayout) findViewById(R.id.linerlayout_answer);

        btn_ok = (Button) findViewById(R.id.btn_ok);
        long_answer = (TextView) findViewById(R.id.long_answer);
        more_score = (TextView) findViewById(R.id.more_score);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause call so the analytics agent can track time spent on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean isBackBtnShow() {
        return false;
    }

    @Override
    public int leftBtnRes() {
        return 0;
    }

    @Override
    public void onLeftClicked() {

    }

    @Override
    public int rightBtnRes() {
        return R.drawable.close_click;
    }

    @Override
    public int rightBtnClickRes() {
        return R.drawable.close_click_yes;
    }

    @Override
    public int titleRes() {
        return R.string.filter;
    }

    /**
     * Finishes without writing preferences or setting a result, so nothing chosen here is kept.
     */
    @Override
    public void onRightClicked() {
        finish();
    }

    private void onclick() {
        gridview_grade.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grade grid is invalidated so every cell redraws with the new highlight.
                gradeAdapter.setSelectedPosition(position);
                gradeAdapter.notifyDataSetInvalidated();
                // A fresh subject adapter starts its selection at the "全部" entry; the subject
                // listener reads the subjectAdapter field, so it follows the new adapter.
                subjectAdapter = new SubjectAdapter(GradeSubjectActivity.this);
                if (position == 1 && !subjectdesList_xiaoxue.isEmpty()) {
                    subjectAdapter.setList(subjectdesList_xiaoxue);
                    gridview_science.setAdapter(subjectAdapter);
                    subjectAdapter.setSelectedPosition(0);

                } else {
                    subjectAdapter.setList(subjectdesList);
                    gridview_science.setAdapter(subjectAdapter);
                    subjectAdapter.setSelectedPosition(0);

                }
                getGradeValue = gradeAdapter.list.get(position)._id;
                // Subject id is reset to the first entry, the "全部" item with id "0", matching the
                // reset highlight.
                getSubjectValue = subjectAdapter.list.get(0).subjectId;
                Debug.e("", "getGradeValue is " + getGradeValue);

            }
        });
        gridview_science.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                subjectAdapter.setSelectedPosition(position);
                subjectAdapter.notifyDataSetInvalidated();
                // Reads from the adapter's current list, which is the short or the full list
                // depending on the chosen grade.
                getSubjectValue = subjectAdapter.list.get(position).subjectId;
                Debug.e("", "getSubjectValue is " + getSubjectValue);
            }
        });

        object_select_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Selects option "0": highlights this button and returns the other two options to
                // their unselected backgrounds and text colors.
                object_select_all.setTextColor(Color.WHITE);
                answer_count.setTextColor(Color.rgb(119, 119, 119));
                long_answer.setTextColor(Color.rgb(119, 119, 119));
                more_score.setTextColor(Color.rgb(248, 97, 97));
                object_select_all.setBackgroundResource(R.drawable.radius_yellow_style);
                answer_count.setBackgroundResource(R.drawable.btn_);
                linerlayout_answer.setBackgroundResource(R.drawable.btn_);
                positionSelect="0";
            }
        });

        answer_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects option "1" the same way, moving the highlight to this button.
                long_answer.setTextColor(Color.rgb(119, 119, 119));
                more_score.setTextColor(Color.rgb(248, 97, 97));
                object_select_all.setTextColor(Color.rgb(119, 119, 119));
                answer_count.setTextColor(Color.WHITE);
                answer_count.setBackgroundResource(R.drawable.radius_yellow_style);
                object_select_all.setBackgroundResource(R.drawable.btn_);
                linerlayout_answer.setBackgroundResource(R.drawable.btn_);

                positionSelect="1";
            }
        });

        linerlayout_answer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Selects option "2"; this option is a layout holding two text views, so both of
                // its texts turn white.
                object_select_all.setTextColor(Color.rgb(119, 119, 119));
                answer_count.setTextColor(Color.rgb(119, 119, 119));
                long_answer.setTextColor(Color.WHITE);
                more_score.setTextColor(Color.WHITE);
                linerlayout_answer.setBackgroundResource(R.drawable.radius_yellow_style);
                object_select_all.setBackgroundResource(R.drawable.btn_);
                answer_count.setBackgroundResource(R.drawable.btn_);
                positionSelect="2";
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap that Utils.isFastDoubleClick reports as too soon is ignored.
                if (!Utils.isFastDoubleClick()) {
                    String grade = preferences.getString("grade", "0");
                    String subject = preferences.getString("subject", "0");
                    String replyState = preferences.getString("replystatus", "0");
                    // Before overwriting, records under "filterchange" whether the new choice
                    // differs from the saved one; for example saved grade "0", subject "0", state
                    // "0" with the same current values gives "notchange".
                    if (grade.equals(getGradeValue) && subject.equals(getSubjectValue) && replyState.equals(positionSelect)) {
                        editor.putString("filterchange", "notchange");
                    } else {
                        editor.putString("filterchange", "change");

                    }
                    editor.putString("grade",getGradeValue );
                    editor.putString("subject", getSubjectValue);
                    editor.putString("replystatus", positionSelect);
                    editor.putString("filter", "true");
                    editor.putString("answerState", positionSelect);
                    // Grid positions are saved alongside the ids so the next onCreate can restore
                    // the highlights.
                    editor.putInt("gradePosition2", gradeAdapter.getSelectedPosition());
                    editor.putInt("subjectPosition2", subjectAdapter.getSelectedPosition());
                    // commit writes synchronously, so the values are stored before the result is
                    // set and the screen finishes.
                    editor.commit();

                    Intent intent = getIntent();
                    // The "Pre_Filter_Done" event is sent only when the screen was opened with the
                    // answer_earn_filter extra; removing the extra keeps it to one event per
                    // launch.
                    if (intent != null && intent.hasExtra("answer_earn_filter")) {
                        MobclickAgent.onEvent(GradeSubjectActivity.this, "Pre_Filter_Done");
                        TCAgent.onEvent(GradeSubjectActivity.this, "Pre_Filter_Done");
                        intent.removeExtra("answer_earn_filter");
                    }

                    // The result carries only filter "true"; the chosen ids are left in
                    // preferences for the caller to read.
                    Intent intentChange = new Intent();
                    intentChange.putExtra("filter", "true");
                    setResult(RESULT_OK, intentChange);
                    finish();

                }


            }
        });

    }
}
