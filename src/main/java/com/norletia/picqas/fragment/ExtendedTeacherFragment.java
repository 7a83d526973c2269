/*
 * Hosts a teacher list fragment beneath a top bar with two controls: a sort picker and a
 * grade/subject filter. Taps on either bar open a drop-down popup, and picking a sort row or
 * confirming the filter reloads the list from the first page through TeacherApi, with tFragment as
 * the API listener. The current choices live in the subjectId, gradeId and sortId fields; grade
 * and subject choices are also saved to PrefAppStore, and the filter popup reads them back from
 * there. Both popups share one dismiss listener that clears the popup fields, so only one instance
 * of each can be open at a time.
 */
package com.norletia.picqas.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.R;
import com.norletia.picqas.api.TeacherApi;
import com.norletia.picqas.model.GradeItem;
import com.norletia.picqas.model.SubjectItem;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.FilterPopupWindow;
import com.norletia.picqas.widget.FrameFragment;
import com.norletia.picqas.widget.ListViewPopup;
import com.norletia.util.AppUtils;

import java.util.ArrayList;

public class ExtendedTeacherFragment extends FrameFragment implements
        View.OnClickListener, FilterPopupWindow.FilterListener {

    /**
     * Handed on to the child TeacherFragment when the view is built, so setITeacherListener must
     * be called before the view is created or the child gets null.
     */
    TeacherFragment.ITeacherListener iTeacherListener;

    private ImageView sortArrowIv, selectArrowIv;
    private TextView mSortTv, mSelectTv;

    /**
     * Static and reassigned from string resources on every view creation, so all instances share
     * them. showSelection and settingToDefault compare against them, so they must be set before
     * either runs.
     */
    public static String ALL_GRADES;
    public static String ALL_SUBJECTS;
    public static String ALL_GRADES_SUBJECTS;

    private TeacherFragment tFragment;

    private LinearLayout sortLayout, selectLayout, topBarLayout;

    /**
     * Read from the "key_teacher_type" argument; the value 3 makes every reload also clear the
     * child's stored teacher ids.
     */
    private int type;

    /**
     * Parallel with SORT_IDS: index i of one pairs with index i of the other, so both arrays must
     * keep the same length.
     */
    String[] SORT_TYPES = new String[]{"综合排序", "按留言热度从高到低", "按关注人数从高到低", "按老师星级从高到低"};//综合排序，按学生留言数最多，按关注人数最多，按老师星级最高
    String[] SORT_IDS = new String[]{"1", "2", "3", "4"};

    /******* select filter *******/

    String selectedSubject, selectedGrade;
    /**
     * "-1" is the id that settingToDefault pairs with the all-grades and all-subjects names, and
     * sortId "1" matches the first SORT_TYPES entry.
     */
    String subjectId = "-1", gradeId = "-1", sortId = "1";
    /**
     * Equals the first SORT_TYPES name, so it agrees with the default sortId "1".
     */
    String selectedSortType = "综合排序";
    /**
     * Non-null only while the sort popup is shown; showPopup skips creating a new one while it is
     * set.
     */
    ListViewPopup popup = null;


    public TeacherFragment getTFragment() {
        return tFragment;
    }

    /**
     * Shared by both popups, so whichever one closes, this nulls both popup fields and resets both
     * arrows and both labels to the idle look.
     */
    private PopupWindow.OnDismissListener onDismisslistener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            filtePopupWindow = null;
            popup = null;
            selectArrowIv.setImageResource(R.drawable.down_expand);
            sortArrowIv.setImageResource(R.drawable.down_expand);
            mSortTv.setTextColor(getResources().getColor(R.color.G2));
            mSelectTv.setTextColor(getResources().getColor(R.color.G2));
        }
    };

    public static ExtendedTeacherFragment newInstance(int type) {
        ExtendedTeacherFragment f = new ExtendedTeacherFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key_teacher_type", type);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Adds two string extras to the type; imageUrl is stored under the "question_id" key as
     * written.
     */
    public static ExtendedTeacherFragment newInstance(int type, String imageId, String imageUrl) {
        ExtendedTeacherFragment f = new ExtendedTeacherFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key_teacher_type", type);
        bundle.putString("image_id", imageId);
        bundle.putString("question_id", imageUrl);
        f.setArguments(bundle);
        return f;
    }


    @Override
    protected View getFragmentResource(LayoutInflater inflater,
                                       ViewGroup container, Bundle savedInstanceState) {
        // Views must be bound before settingToDefault runs, because it writes the default label
        // into mSelectTv.
        View view = inflater.inflate(R.layout.fragment_extended_teacher, null);
        selectedSubject = getResources().getString(R.string.all_subjects);
        selectedGrade = getResources().getString(R.string.all_grades);
        ALL_GRADES = selectedGrade;
        ALL_SUBJECTS = selectedSubject;
        ALL_GRADES_SUBJECTS = getResources().getString(R.string.all_grades_subjects);

        topBarLayout = (LinearLayout) view.findViewById(R.id.layout_top_bar);
        sortLayout = (LinearLayout) view.findViewById(R.id.layout_sort);
        sortLayout.setOnClickListener(this);
        sortArrowIv = (ImageView) view.findViewById(R.id.iv_sort_collapse);
        mSortTv = (TextView) view.findViewById(R.id.tv_teacher_sort);

        selectLayout = (LinearLayout) view.findViewById(R.id.layout_select);
        selectLayout.setOnClickListener(this);
        selectArrowIv = (ImageView) view.findViewById(R.id.iv_select_collapse);
        mSelectTv = (TextView) view.findViewById(R.id.tv_teacher_select);

        // Starts a fetch of the grade list when none is cached and of the subject list when none
        // is counted, so the filter popup has entries later.
        if (Utils.getTeacherGradeCount(getActivity()) <= 0) {
            TeacherApi api = new TeacherApi(getActivity());
            api.getTeacherGradeList();
        }
        if (Utils.getSubjectCount(getActivity()) <= 0) {
            EDUApplication.getInstance().getSubjectList();
        }
        // Resets the saved filter to "all" on each view creation, so a new screen never opens with
        // an earlier grade/subject choice.
        settingToDefault();
        if (getArguments() != null) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                type = getArguments().getInt("key_teacher_type");
                // Reuses a TeacherFragment already in the container, for example after the
                // activity is re-created, so a second list is not stacked on top. Either way it
                // receives the current listener.
                Object existing = getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_recomment_teacher);
                if (existing instanceof TeacherFragment) {
                    tFragment = (TeacherFragment) existing;
                    tFragment.setITeacherListener(iTeacherListener);
                } else {
                tFragment = TeacherFragment.newInstance(type);
                tFragment.setITeacherListener(iTeacherListener);

                // commitAllowingStateLoss lets the add go through even if the activity state has
                // already been saved, instead of throwing.
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment_recomment_teacher, tFragment).commitAllowingStateLoss();
                }
            }
        }
        return view;
    }

    @Override
    protected void doAfterCreate() {

    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by identity against the two bars.
        if (v == sortLayout) {
            showSortPopup();
        } else if (v == selectLayout) {
            showSelectPopup(selectLayout);
        }
    }

    @Override
    public void onResumeView() {
    }

    private void showSortPopup() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // Only shows a toast when offline; the popup still opens.
            if (!CheckHttpUtil.checkHttpState(getActivity()))
                AppUtils.showTextToast(getActivity(), "没有网络了，检查一下吧！");

            mSortTv.setTextColor(getResources().getColor(R.color.yellow_publish));
            sortArrowIv.setImageResource(R.drawable.up_collapsed);
            // Sort options are packed into GradeItem objects so the same ListViewPopup used for
            // lists can show them, with _id carrying the sort id.
            final ArrayList<GradeItem> list = new ArrayList<GradeItem>();
            for (int i = 0; i < SORT_TYPES.length; i++) {
                GradeItem item = new GradeItem();
                item._id = SORT_IDS[i];
                item.name = SORT_TYPES[i];
                list.add(item);
            }
            AdapterView.OnItemClickListener sortItemListener = new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    if (popup != null) {
                        popup.dismiss();
                    }
                    // Saves the new sort id before the request, then reloads with the current
                    // subject and grade so sorting keeps the active filter. resetPageNo runs first
                    // so paging starts over.
                    sortId = list.get(position)._id;
                    TeacherApi api = new TeacherApi(getActivity());
                    api.setAPIListener(tFragment);
                    tFragment.resetPageNo();
                    api.getUnFollowedTeacherList(false, true, subjectId, gradeId, sortId, 1, 10);
                    selectedSortType = list.get(position).name;
                    mSortTv.setText(list.get(position).name);
                    if (type == 3) {
                        tFragment.clearTeacherIds();
                    }
                }
            };
            if (getActivity() != null && !getActivity().isFinishing()) {
                showPopup(getActivity(), sortLayout, list, selectedSortType, sortItemListener, onDismisslistener);
            }
        }
    }

    /**
     * Does nothing while a sort popup is already showing. The popup is shown 0.5dp below the
     * anchor; its background is set before showing so outside touches dismiss it, and is then
     * swapped for a transparent drawable.
     */
    private void showPopup(Activity context, View parent, ArrayList<GradeItem> gradeList, String selectedItem, AdapterView.OnItemClickListener listener, PopupWindow.OnDismissListener dismissListener) {
        if (popup == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.list_popup_layout, null);
            popup = new ListViewPopup(layout, context, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, gradeList, selectedItem, listener);
            popup.setOnDismissListener(dismissListener);
            popup.setFocusable(true);
            popup.setBackgroundDrawable(new BitmapDrawable());
            popup.setOutsideTouchable(true);
            popup.setAnimationStyle(R.style.PopupAnimation);
            float diff = AppUtils.dpToPx(getActivity(), 0.5f);
            popup.showAsDropDown(parent, 0, (int) diff);
            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
            popup.setBackgroundDrawable(dw);
        }
    }

    FilterPopupWindow filtePopupWindow = null;

    private void showSelectPopup(View parent) {

        if (getActivity() != null && !getActivity().isFinishing()) {
            if (!CheckHttpUtil.checkHttpState(getActivity()))
                AppUtils.showTextToast(getActivity(), "没有网络了，检查一下吧！");

            // Returns while a filter popup is already open. This check comes after the network
            // toast, so repeated taps still show the toast.
            if (filtePopupWindow != null) {
                return;
            }
            mSelectTv.setTextColor(getResources().getColor(R.color.yellow_publish));
            selectArrowIv.setImageResource(R.drawable.up_collapsed);
            ArrayList<GradeItem> gradeItems = Utils
                    .getTeacherGradeListWithAll(EDUApplication.getInstance());
            ArrayList<GradeItem> subjectItems = Utils
                    .getSubjectListWithAll(EDUApplication.getInstance());

            // Copies subjects into SubjectItem objects because FilterPopupWindow takes that type
            // for its subject column.
            ArrayList<SubjectItem> SJSubjectItems = new ArrayList<SubjectItem>();
            for (GradeItem subjectItem : subjectItems) {
                SubjectItem item2 = new SubjectItem();
                item2.subjectId = subjectItem._id;
                item2.name = subjectItem.name;
                SJSubjectItems.add(item2);
            }

            // The local variable shadows the field, so this. is used for the field. A saved name
            // that matches an entry gives its index and updates the name and id fields; if none
            // matches, position 0 is used and the fields keep their values.
            String selectedGrade = PrefAppStore
                    .getSelectedTeacherGrade(EDUApplication.getInstance());
            int mGradePosition = 0;
            for (GradeItem item : gradeItems) {
                if (item.name != null && item.name.equals(selectedGrade)) {
                    mGradePosition = gradeItems.indexOf(item);
                    this.selectedGrade = item.name;
                    this.gradeId = item._id;
                    break;
                }
            }
            String selectedSubject = PrefAppStore
                    .getSelectedTeacherSubject(EDUApplication.getInstance());
            int mSubjectPosition = 0;
            for (SubjectItem item : SJSubjectItems) {
                if (item.name != null && item.name.equals(selectedSubject)) {
                    mSubjectPosition = SJSubjectItems.indexOf(item);
                    this.selectedSubject = item.name;
                    this.subjectId = item.subjectId;
                    break;
                }
            }

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.filter_popup_window, null);
            // The popup starts on the positions found above and reports taps back through the
            // three FilterListener callbacks on this fragment.
            filtePopupWindow = new FilterPopupWindow(layout, getActivity(), ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, gradeItems, SJSubjectItems, mGradePosition, mSubjectPosition);
            filtePopupWindow.setFilterListener(this);
            filtePopupWindow.setOnDismissListener(onDismisslistener);
            filtePopupWindow.setFocusable(true);
            filtePopupWindow.setBackgroundDrawable(new BitmapDrawable());
            filtePopupWindow.setOutsideTouchable(true);
            filtePopupWindow.setAnimationStyle(R.style.PopupAnimation);
            float diff = AppUtils.dpToPx(getActivity(), 0.5f);
            mSelectTv.setTextColor(getResources().getColor(R.color.yellow_publish));
            filtePopupWindow.showAsDropDown(parent, 0, (int) diff);

            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
            filtePopupWindow.setBackgroundDrawable(dw);
        }
    }


    /**
     * Ignores its arguments and uses the selectedGrade/gradeId and selectedSubject/subjectId
     * fields, which the item-click callbacks have already updated. It saves them, refreshes the
     * label, then reloads with the current sortId.
     */
    @Override
    public void onBtnOkClicked(String gradeItem, int gradePoistion,
                               String subjectItem, int subjectPosition) {
        if (filtePopupWindow != null)
            filtePopupWindow.dismiss();

        PrefAppStore.setSelectedTeacherSubjectId(EDUApplication
                .getInstance().getApplicationContext(), subjectId);
        PrefAppStore.setSelectedTeacherSubject(EDUApplication
                .getInstance().getApplicationContext(), selectedSubject);
        PrefAppStore.setSelectedTeacherGradeId(EDUApplication
                .getInstance().getApplicationContext(), gradeId);
        PrefAppStore.setSelectedTeacherGrade(EDUApplication
                .getInstance().getApplicationContext(), selectedGrade);
        showSelection();
        TeacherApi api = new TeacherApi(getActivity());
        api.setAPIListener(tFragment);
        tFragment.resetPageNo();
        api.getUnFollowedTeacherList(false, true, subjectId, gradeId, sortId, 1, 10);
        if (type == 3) {
            tFragment.clearTeacherIds();
        }
    }

    /**
     * Only records the choice; nothing is saved or reloaded until onBtnOkClicked.
     */
    @Override
    public void onSubjectItemClick(String item, int position,
                                   String subjectId) {
        selectedSubject = item;
        this.subjectId = subjectId;
    }

    @Override
    public void onGradeItemClick(String item, int position, String gradeId) {
        selectedGrade = item;
        this.gradeId = gradeId;
    }

    /**
     * Writes "-1" ids with the ALL_GRADES and ALL_SUBJECTS names, so ALL_* must already be set. If
     * they are still null, null is stored instead.
     */
    private void settingToDefault() {
        PrefAppStore.setSelectedTeacherSubjectId(EDUApplication
                .getInstance(), "-1");
        PrefAppStore.setSelectedTeacherGradeId(EDUApplication
                .getInstance(), "-1");
        PrefAppStore.setSelectedTeacherGrade(EDUApplication
                .getInstance(), ALL_GRADES);
        PrefAppStore.setSelectedTeacherSubject(EDUApplication
                .getInstance(), ALL_SUBJECTS);
        mSelectTv.setText(ALL_GRADES_SUBJECTS);
    }

    /**
     * GONE, unlike INVISIBLE, also frees the bar's layout space.
     */
    public void showTopBar(boolean s) {
        if (s) {
            topBarLayout.setVisibility(View.VISIBLE);
        } else {
            topBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until the child list exists: tFragment stays null before the view is built or
     * when no arguments were given.
     */
    public void batchFollowTeachers() {
        if (tFragment != null) {
            tFragment.batchFollowTeachers();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reloads all four filter values from PrefAppStore into the fields, overwriting any
     * unconfirmed taps, then updates the label.
     */
    public void initSetting() {
        subjectId = PrefAppStore
                .getSelectedTeacherSubjectId(EDUApplication.getInstance());
        gradeId = PrefAppStore
                .getSelectedTeacherGradeId(EDUApplication.getInstance());
        selectedSubject = PrefAppStore
                .getSelectedTeacherSubject(EDUApplication.getInstance());
        selectedGrade = PrefAppStore
                .getSelectedTeacherGrade(EDUApplication.getInstance());
        showSelection();
    }

    /**
     * Shows the chosen grade and subject in the filter label, leaving out whichever is "all".
     */
    private void showSelection() {
        // For example, with ALL_GRADES as the grade and "Math" as the subject the label reads
        // "Math". With two specific values they are joined with no separator, as in "Grade 3Math".
        if (ALL_GRADES.equals(selectedGrade)
                && ALL_SUBJECTS.equals(selectedSubject)) {
            mSelectTv.setText(ALL_GRADES_SUBJECTS);
        } else if (ALL_GRADES.equals(selectedGrade)) {
            mSelectTv.setText(selectedSubject);
        } else if (ALL_SUBJECTS.equals(selectedSubject)) {
            mSelectTv.setText(selectedGrade);
        } else {
            mSelectTv.setText(selectedGrade + selectedSubject);
        }
    }

    public void setITeacherListener(TeacherFragment.ITeacherListener iTeacherListener) {
        this.iTeacherListener = iTeacherListener;
    }

    /**
     * Return the filter and sort ids as currently held, which may include taps in the filter popup
     * that were never confirmed.
     */
    public String getSubjectId() {
        return subjectId;
    }

    public String getGradeId() {
        return gradeId;
    }

    public String getSortId() {
        return sortId;
    }
}
