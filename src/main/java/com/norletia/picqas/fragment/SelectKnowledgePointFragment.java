/*
 * Fragment that walks the user through a four-step cascade (grade, then subject, then press, then
 * book) and then shows the chosen book's chapters and sections, opening VideoListActivity when a
 * section is tapped. Each grid tap sends a VideoApi knowledge request for the next level, numbered
 * 0 to 3. onSuccess fills and enables that level's grid and caches the list in the "knowledge"
 * SharedPreferences. onFailed greys out the levels after the one that failed. The
 * isGettingKnowledge flag keeps grid taps from starting a second knowledge request while one is
 * pending. A complete selection stored in PrefAppStore makes the fragment open directly on the
 * chapter view, whose groups load first and whose sections load per group on first click.
 */
package com.norletia.picqas.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.activity.VideoListActivity;
import com.norletia.picqas.adapter.SelectGridAdapter;
import com.norletia.picqas.adapter.SelectPointExpandableListAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.VideoApi;
import com.norletia.picqas.model.ChapterItem;
import com.norletia.picqas.model.ChapterModelWithParams;
import com.norletia.picqas.model.Item;
import com.norletia.picqas.model.KnowledgeResultWithType;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.FrameFragment;
import com.norletia.picqas.widget.NestGridView;
import com.norletia.util.AppUtils;
import com.evmera.net.NetworkUtil;

import java.util.ArrayList;

public class SelectKnowledgePointFragment extends FrameFragment implements View.OnClickListener, BaseApi.APIListener {
    /**
     * Message codes read by mHandler; scrolling is posted through the handler so fullScroll runs
     * from the message queue after the current callback returns, not inside it.
     */
    private static final int SCROLL_BTTOM = 0;
    private static final int SCROLL_TOP = 1;

    private View bookView;
    private View pointView;

    private ScrollView mScrollView;
    private NestGridView gradeGv;
    private NestGridView subjectGv;
    private NestGridView pressGv;
    private NestGridView bookGv;
    private Button btnOk = null;
    private Button changeBookBtn;
    private SelectGridAdapter gradeAdapter;
    /**
     * Each *Pos is the selected index in its grid, with -1 meaning nothing is chosen at that
     * level. A later grid ignores taps while the previous level's position is -1, and the OK
     * button requires bookPos.
     */
    private int gradePos = -1;
    /**
     * The selected* items start from the stored PrefAppStore values in initOldSelection and are
     * replaced by list items when the user taps a grid.
     */
    private Item selectedGrade = null;
    private SelectGridAdapter subjectAdapter;
    private int subjectPos = -1;
    private Item selectedSubject = null;
    private SelectGridAdapter pressAdapter;
    private int pressPos = -1;
    private Item selectedPress = null;
    private SelectGridAdapter bookAdapter;
    private int bookPos = -1;
    private Item selectedBook = null;
    private TextView selectedGradeTv;
    private TextView selectedSubjectTv;
    private TextView selectedPressTv;
    private ExpandableListView selectPointElv;
    private SelectPointExpandableListAdapter elvAdapter;

    /**
     * Lists handed to the grid adapters; filled from the cached preference lists in the init*
     * methods and replaced from server results in onSuccess.
     */
    final ArrayList<Item> grades = new ArrayList<Item>();
    final ArrayList<Item> subjects = new ArrayList<Item>();
    final ArrayList<Item> presses = new ArrayList<Item>();
    final ArrayList<Item> books = new ArrayList<Item>();
    final ArrayList<ChapterItem> chapters = new ArrayList<ChapterItem>();
    /**
     * True while a knowledge request is pending. It is set before a request and cleared in
     * onSuccess for knowledge results, in onFailed, and in getKnowledgeList when there is no
     * network. Grade, subject and press taps return early while it is set.
     */
    private boolean isGettingKnowledge = false;
    /**
     * Set by initGrades when no cached grades exist and placeholder names are shown. While it is
     * set, a grade tap re-requests the grade list instead of selecting. The next knowledge success
     * clears it.
     */
    private boolean isInErrorState = false;

    private ImageView line1_2;
    private ImageView line2;
    private ImageView line2_3;
    private ImageView label2;
    private ImageView label3;

    private ImageView label_loading_2;
    private ImageView label_loading_3;

    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case SCROLL_BTTOM:
                    mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    break;
                case SCROLL_TOP:
                    mScrollView.fullScroll(ScrollView.FOCUS_UP);
                    break;
                default:
                    break;
            }
        }
    };

    private Activity mActivity = null;

    @Override
    protected View getFragmentResource(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Kept for the many context-taking calls below, including callbacks that run after this
        // method returns.
        mActivity = getActivity();
        View v = inflater.inflate(R.layout.fragment_select_point, null);

        bookView = v.findViewById(R.id.layout_select_book);
        pointView = v.findViewById(R.id.layout_select_point);

        mScrollView = (ScrollView) bookView.findViewById(R.id.sv_select_book);
        gradeGv = (NestGridView) bookView.findViewById(R.id.gv_select_grade);
        subjectGv = (NestGridView) bookView.findViewById(R.id.gv_select_subject);
        pressGv = (NestGridView) bookView.findViewById(R.id.gv_select_book);
        bookGv = (NestGridView) v.findViewById(R.id.gv_select_detail_grade);
        btnOk = (Button) bookView.findViewById(R.id.btn_select_ok);
        btnOk.setOnClickListener(this);

        line1_2 = (ImageView) bookView.findViewById(R.id.iv_select_line_1_2);
        line2 = (ImageView) bookView.findViewById(R.id.iv_select_line_2);
        line2_3 = (ImageView) bookView.findViewById(R.id.iv_select_line_2_3);

        label2 = (ImageView) bookView.findViewById(R.id.iv_select_label_2);
        label3 = (ImageView) bookView.findViewById(R.id.iv_select_label_3);

        label_loading_2 = (ImageView) bookView.findViewById(R.id.iv_select_label_loading_2);
        label_loading_3 = (ImageView) bookView.findViewById(R.id.iv_select_label_loading_3);

        selectedGradeTv = (TextView) pointView.findViewById(R.id.tv_selected_grade);
        selectedSubjectTv = (TextView) pointView.findViewById(R.id.tv_selected_subject);
        selectedPressTv = (TextView) pointView.findViewById(R.id.tv_selected_press);
        changeBookBtn = (Button) pointView.findViewById(R.id.btn_change_book);
        changeBookBtn.setOnClickListener(this);
        selectPointElv = (ExpandableListView) pointView.findViewById(R.id.elv_select_point);


        //add selection already set
        initOldSelection();
        // If all four stored ids differ from -1, a book was already chosen: show the chapter view
        // and load its top-level chapters right away. Otherwise show the picker and start from the
        // grade list.
        if (selectedGrade.id != -1 && selectedSubject.id != -1 &&
                selectedPress.id != -1 && selectedBook.id != -1) {
            bookView.setVisibility(View.GONE);
            pointView.setVisibility(View.VISIBLE);
            getChapterSectionList(selectedBook.id, -1, true, -1);

            // The grids are still built from the cached lists, so the previous choice is
            // highlighted if the user later taps the change-book button.
            initGradeGv(false);
            initSubjectGv(false);
            initPressGv(false);
            initBookGv(false);

            setSubjectsGvEnabled(true);
            setPressesGvEnabled(true);
            setBookGvEnabled(true);
            setBtnOkEnabled(true);

            // Positions of the stored items in the cached lists; the code treats -1 as not found,
            // in which case the matching summary text is left unchanged.
            gradePos = Utils.indexOf(grades, selectedGrade);
            subjectPos = Utils.indexOf(subjects, selectedSubject);
            pressPos = Utils.indexOf(presses, selectedPress);
            bookPos = Utils.indexOf(books, selectedBook);

            gradeAdapter.setSelectedPosition(gradePos);
            gradeAdapter.notifyDataSetChanged();
            subjectAdapter.setSelectedPosition(subjectPos);
            subjectAdapter.notifyDataSetChanged();
            pressAdapter.setSelectedPosition(pressPos);
            pressAdapter.notifyDataSetChanged();
            bookAdapter.setSelectedPosition(bookPos);
            bookAdapter.notifyDataSetChanged();

            if (gradePos != -1) {
                selectedGradeTv.setText(grades.get(gradePos).name);
            }
            if (subjectPos != -1) {
                selectedSubjectTv.setText(subjects.get(subjectPos).name);
            }
            if (pressPos != -1) {
                selectedPressTv.setText(presses.get(pressPos).name);
            }
            scrollToBottom();

        } else {
            initSelection();
            bookView.setVisibility(View.VISIBLE);
            pointView.setVisibility(View.GONE);
        }

        elvAdapter = new SelectPointExpandableListAdapter(mActivity);
        selectPointElv.setAdapter(elvAdapter);
        // Sections of a chapter are fetched only the first time its group is clicked, while it has
        // no children. Returning false lets the list still do its normal expand or collapse.
        selectPointElv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                ChapterItem chapterItem = (ChapterItem) elvAdapter.getGroup(groupPosition);
                int count = elvAdapter.getChildrenCount(groupPosition);
                if (count <= 0) {
                    getChapterSectionList(selectedBook.id, chapterItem.id, false, groupPosition);
                }
                return false;
            }
        });

        selectPointElv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                // Builds the video list title from the first space-separated word of the group's
                // chapter text, three spaces, and the section text. For example, group "Ch1
                // Numbers" and section "1.1 Counting" give "Ch1   1.1 Counting". The first part is
                // empty when the group is null or its text is empty.
                ChapterItem childItem = (ChapterItem) elvAdapter.getChild(groupPosition, childPosition);
                Intent intent = new Intent(mActivity, VideoListActivity.class);
                intent.putExtra("chapter_id", childItem.id);
                ChapterItem groupItem = (ChapterItem) elvAdapter.getGroup(groupPosition);
                String name = "";
                if (groupItem != null && !TextUtils.isEmpty(groupItem.chapter)) {
                    String[] names = groupItem.chapter.split(" ");
                    if (names.length >= 1) {
                        name = names[0];
                    }
                }
                intent.putExtra("chapter_name", name + "   " + childItem.chapter);
                startActivity(intent);
                return false;
            }
        });
        return v;
    }

    /**
     * Creates fresh Items from the stored ids and names, so the four selected* fields are never
     * null after this call.
     */
    private void initOldSelection() {
        selectedGrade = new Item();
        selectedGrade.id = PrefAppStore.getKnowledgeGradeID(mActivity);
        selectedGrade.name = PrefAppStore.getKnowledgeGrade(mActivity);

        selectedSubject = new Item();
        selectedSubject.id = PrefAppStore.getKnowledgeSubjectID(mActivity);
        selectedSubject.name = PrefAppStore.getKnowledgeSubject(mActivity);

        selectedPress = new Item();
        selectedPress.id = PrefAppStore.getKnowledgePressID(mActivity);
        selectedPress.name = PrefAppStore.getKnowledgePress(mActivity);

        selectedBook = new Item();
        selectedBook.id = PrefAppStore.getKnowledgeBookID(mActivity);
        selectedBook.name = PrefAppStore.getKnowledgeBook(mActivity);
    }

    /**
     * Builds all four grids from cached lists and asks for the grade list, unless a knowledge
     * request is already pending.
     */
    private void initSelection() {
        initGradeGv(false);
        initSubjectGv(false);
        initPressGv(false);
        initBookGv(false);
        if (!isGettingKnowledge) {
            isGettingKnowledge = true;
            getKnowledgeList(-1, -1, -1, 0);
        }
    }

    /**
     * isSetted is true when onSuccess has just filled the list, so the cache is not read again.
     * The adapter and click listener are recreated in either case.
     */
    private void initGradeGv(boolean isSetted) {
        if (!isSetted) {
            initGrades();
        }
        gradeAdapter = new SelectGridAdapter(mActivity, grades);
        gradeAdapter.setEnable(true);
        gradeGv.setAdapter(gradeAdapter);
        gradeGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With only placeholder grades on screen, a tap retries the level-0 request
                // instead of choosing a grade.
                if (isInErrorState) {
                    getKnowledgeList(-1, -1, -1, 0);
                    return;
                }
                if (isGettingKnowledge) {
                    return;
                }
                isGettingKnowledge = true;
                gradeAdapter.setSelectedPosition(position);
                gradePos = position;
                gradeAdapter.notifyDataSetChanged();
                selectedGrade = grades.get(position);
                // Requests the subjects for this grade. The flag is checked again afterwards
                // because getKnowledgeList clears it when offline, so the spinner on step 2 is
                // shown only if a request was actually sent.
                getKnowledgeList(selectedGrade.id, -1, -1, 1);
                if (isGettingKnowledge) {
                    label_loading_2.setVisibility(View.VISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.loading_animation);
                    label_loading_2.startAnimation(anim);
                }
                // The later steps are greyed out and their positions reset, so their taps are
                // ignored until the new results arrive in onSuccess.
                setSubjectsGvEnabled(false);
                setPressesGvEnabled(false);
                setBookGvEnabled(false);
                setBtnOkEnabled(false);

                subjectPos = -1;
                pressPos = -1;
                bookPos = -1;
            }
        });
    }

    private void initSubjectGv(boolean isSetted) {
        if (!isSetted) {
            initSubjects();
        }
        subjectAdapter = new SelectGridAdapter(mActivity, subjects);
        subjectGv.setAdapter(subjectAdapter);
        subjectGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Subject taps count only after a grade is chosen. They request the presses for
                // grade plus subject and show the step-3 spinner under the same offline rule as
                // grades.
                if (gradePos == -1) {
                    return;
                }
                if (isGettingKnowledge) {
                    return;
                }
                isGettingKnowledge = true;

                subjectAdapter.setSelectedPosition(position);
                selectedSubject = subjects.get(position);
                subjectPos = position;
                subjectAdapter.notifyDataSetChanged();
                getKnowledgeList(selectedGrade.id, selectedSubject.id, -1, 2);
                if (isGettingKnowledge) {
                    label_loading_3.setVisibility(View.VISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.loading_animation);
                    label_loading_3.startAnimation(anim);
                }
                setPressesGvEnabled(false);
                setBookGvEnabled(false);
                setBtnOkEnabled(false);

                pressPos = -1;
                bookPos = -1;
            }
        });
    }

    private void initPressGv(boolean isSetted) {
        if (!isSetted) {
            initPresses();
        }
        pressAdapter = new SelectGridAdapter(mActivity, presses);
        pressGv.setAdapter(pressAdapter);
        pressGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Press taps need a chosen subject. They request level 3, the books, without a
                // spinner, and reset the book choice.
                if (subjectPos == -1) {
                    return;
                }
                if (isGettingKnowledge) {
                    return;
                }
                isGettingKnowledge = true;

                pressAdapter.setSelectedPosition(position);
                selectedPress = presses.get(position);
                pressAdapter.notifyDataSetChanged();
                pressPos = position;
                getKnowledgeList(selectedGrade.id, selectedSubject.id, selectedPress.id, 3);
                setBookGvEnabled(false);
                setBtnOkEnabled(false);

                bookPos = -1;
            }
        });
    }

    private void initBookGv(boolean isSetted) {
        if (!isSetted) {
            initBooks();
        }
        bookAdapter = new SelectGridAdapter(mActivity, books);
        bookGv.setAdapter(bookAdapter);
        // Rebuilding the book grid scrolls the page down so the newly shown books come into view.
        scrollToBottom();
        bookGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Book taps need a chosen press. They only record the choice locally and colour
                // the OK button. No request is sent, so isGettingKnowledge is not checked here.
                if (pressPos == -1) {
                    return;
                }
                bookAdapter.setSelectedPosition(position);
                bookAdapter.notifyDataSetChanged();
                bookPos = position;
                selectedBook = books.get(position);
                btnOk.setBackgroundResource(R.drawable.textview_style);
            }
        });
    }

    private void scrollToBottom() {
        Message msg = Message.obtain();
        msg.what = SCROLL_BTTOM;
        mHandler.sendMessage(msg);
    }

    private void scrollToTop() {
        Message msg = Message.obtain();
        msg.what = SCROLL_TOP;
        mHandler.sendMessage(msg);
    }

    /**
     * Reads the cached grade list. If nothing is cached, three placeholder names are added and the
     * error state is set, so the first grade tap refetches from the network.
     */
    private void initGrades() {
        grades.clear();
        grades.addAll(Utils.getKnowledgeList(mActivity, "grade_prefix"));
        if (grades.size() == 0) {
            isInErrorState = true;
            Item g0 = new Item();
            g0.name = "小学";
            grades.add(g0);
            Item g1 = new Item();
            g1.name = "初中";
            grades.add(g1);
            Item g2 = new Item();
            g2.name = "高中";
            grades.add(g2);
        }
    }

    /**
     * Fallback names used by initSubjects and initPresses when their cache is empty. Unlike the
     * grade fallback, these do not set the error state.
     */
    private String[] subjectDefault = new String[]{"语文", "数学", "外语", "物理", "化学", "生物", "政治", "历史", "地理"};
    String[] pressDefault = new String[]{"人教版", "冀教版", "北京版", "北师版", "华师版", "沪科版", "浙教版", "湘教版", "苏科版", "青岛版", "鲁教版"};

    private void initSubjects() {
        subjects.clear();
        subjects.addAll(Utils.getKnowledgeList(mActivity, "subject_prefix"));
        if (subjects.size() == 0) {
            Item item = null;
            for (String s : subjectDefault) {
                item = new Item();
                item.name = s;
                subjects.add(item);
            }
        }
    }

    private void initPresses() {
        presses.clear();
        presses.addAll(Utils.getKnowledgeList(mActivity, "press_prefix"));
        if (presses.size() == 0) {
            Item item = null;
            for (String s : pressDefault) {
                item = new Item();
                item.name = s;
                presses.add(item);
            }
        }
    }

    /**
     * Books have no fallback, so the book grid stays empty until level 3 loads.
     */
    private void initBooks() {
        books.clear();
        books.addAll(Utils.getKnowledgeList(mActivity, "book_prefix"));
    }

    /**
     * Switches the step-2 grid and its connector lines and number label between the active and
     * grey images. Disabling also resets subjectPos, so press taps are refused until a new subject
     * is picked.
     */
    private void setSubjectsGvEnabled(boolean enabled) {
        subjectAdapter.setEnable(enabled);
        if (enabled) {
            subjectGv.setBackgroundResource(R.color.W1);
            line1_2.setBackgroundResource(R.drawable.kp_line_blue);
            line2.setBackgroundResource(R.drawable.kp_line_blue);
            label2.setBackgroundResource(R.drawable.kp_num_2_blue);
        } else {
            subjectPos = -1;
            subjectGv.setBackgroundResource(R.color.bg_color);
            line1_2.setBackgroundResource(R.drawable.kp_line_gray);
            line2.setBackgroundResource(R.drawable.kp_line_gray);
            label2.setBackgroundResource(R.drawable.kp_num_2_gray);
        }
        subjectAdapter.notifyDataSetChanged();
    }

    /**
     * Same for step 3. Disabling resets bookPos, not pressPos, so the OK button refuses until a
     * book is picked again.
     */
    private void setPressesGvEnabled(boolean enabled) {
        pressAdapter.setEnable(enabled);
        if (enabled) {
            line2_3.setBackgroundResource(R.drawable.kp_line_blue);
            label3.setBackgroundResource(R.drawable.kp_num_3_blue);
            pressGv.setBackgroundResource(R.color.W1);
        } else {
            bookPos = -1;
            line2_3.setBackgroundResource(R.drawable.kp_line_gray);
            label3.setBackgroundResource(R.drawable.kp_num_3_gray);
            pressGv.setBackgroundResource(R.color.bg_color);
        }
        pressAdapter.notifyDataSetChanged();
    }

    /**
     * A disabled book grid is hidden rather than only greyed out, and the page scrolls back to the
     * top because its content gets shorter.
     */
    private void setBookGvEnabled(boolean enabled) {
        bookAdapter.setEnable(enabled);
        if (enabled) {
            bookGv.setVisibility(View.VISIBLE);
            bookGv.setBackgroundResource(R.color.W1);
        } else {
            bookGv.setVisibility(View.GONE);
            bookGv.setBackgroundResource(R.color.bg_color);
            scrollToTop();
        }
        bookAdapter.notifyDataSetChanged();
    }

    /**
     * Only the background changes here; whether OK does anything is decided by bookPos in onClick.
     */
    private void setBtnOkEnabled(boolean enabled) {
        if (enabled) {
            btnOk.setBackgroundResource(R.drawable.textview_style);
        } else {
            btnOk.setBackgroundResource(R.color.bg_color);
        }
    }

    @Override
    public void onResumeView() {
    }

    @Override
    protected void doAfterCreate() {
    }

    /**
     * level chooses which list is asked for: 0 grades, 1 subjects of gradeId, 2 presses of grade
     * and subject, 3 books of all three. Unused ids are passed as -1. onSuccess and onFailed
     * report results with the same numbering. When offline, the flag is cleared here because no
     * callback will arrive.
     */
    private void getKnowledgeList(int gradeId, int subject_id, int press_id, int level) {
        if (!NetworkUtil.isNetworkAvailable(mActivity)) {
            AppUtils.showTextToast((Context) mActivity, "没有网络了，检查一下吧！");
            isGettingKnowledge = false;
            return;
        }

        VideoApi api = new VideoApi(mActivity);
        api.setAPIListener(this);
        api.getKnowledgeList(gradeId, subject_id, press_id, level);
    }

    /**
     * With isChapter true and chapterId -1, this loads the book's top-level chapters. With
     * isChapter false, it loads that chapter's sections, and groupPosition comes back in
     * ChapterModelWithParams so onSuccess knows which group to fill. No busy flag guards these
     * requests.
     */
    private void getChapterSectionList(int bookId, int chapterId, boolean isChapter, int groupPosition) {
        if (!NetworkUtil.isNetworkAvailable(mActivity)) {
            AppUtils.showTextToast((Context) mActivity, "没有网络了，检查一下吧！");
            return;
        }

        VideoApi api = new VideoApi(mActivity);
        api.setAPIListener(this);
        api.getChapterSectionList(bookId, chapterId, isChapter, groupPosition);
    }

    @Override
    public void onSuccess(Object obj) {
        if (obj != null) {
            if (obj instanceof ChapterModelWithParams) {
                ChapterModelWithParams chapterWithParams = (ChapterModelWithParams) obj;
                // A null chapter result only shows a toast; groups or children already loaded stay
                // as they are.
                if (chapterWithParams.chpaterModel.result == null) {
                    AppUtils.showTextToast((Context) mActivity, "无章节");
                    return;
                }
                if (chapterWithParams.isChapter) {
                    elvAdapter.setGroups(chapterWithParams.chpaterModel.result);
                    elvAdapter.notifyDataSetChanged();
                } else {
                    elvAdapter.setChildren(chapterWithParams.groupPosition, chapterWithParams.chpaterModel.result);
                    elvAdapter.notifyDataSetChanged();
                }
            } else if (obj instanceof KnowledgeResultWithType) {
                // The busy flag is cleared before the empty-result early return, so taps work
                // again even when the server returns nothing.
                isGettingKnowledge = false;

                if (isInErrorState) {
                    isInErrorState = false;
                }

                KnowledgeResultWithType result = (KnowledgeResultWithType) obj;
                ArrayList<Item> resultList = result.originModels.result;
                String prefix = "";
                // On an empty result, levels 1 and 2 clear their list and stop the spinner, so
                // stale entries from a previous grade or subject are not left on screen. Grade and
                // book lists are kept. Nothing is cached.
                if (resultList.isEmpty()) {
                    AppUtils.showTextToast((Context) mActivity, "暂时无数据，请切换筛选条件~~");
                    if (result.type == 1) {
                        subjects.clear();
                        subjectAdapter.notifyDataSetChanged();
                        label_loading_2.clearAnimation();
                        label_loading_2.setVisibility(View.GONE);
                    } else if (result.type == 2) {
                        presses.clear();
                        pressAdapter.notifyDataSetChanged();
                        label_loading_3.clearAnimation();
                        label_loading_3.setVisibility(View.GONE);
                    }
                    return;
                }
                // A non-empty result replaces the list, rebuilds its adapter, enables the grid
                // (the grade grid is always enabled) and re-highlights the old position if it is
                // still in range. For example, gradePos 4 with 3 new grades fails 3 > 4, so
                // nothing is highlighted. A position of -1 always passes and is handed to the
                // adapter as-is.
                if (result.type == 0) {
                    prefix = "grade_prefix";
                    grades.clear();
                    grades.addAll(resultList);
                    initGradeGv(true);
                    if (grades.size() > gradePos) {
                        gradeAdapter.setSelectedPosition(gradePos);
                    }
                } else if (result.type == 1) {
                    prefix = "subject_prefix";
                    subjects.clear();
                    subjects.addAll(resultList);
                    initSubjectGv(true);
                    setSubjectsGvEnabled(true);
                    if (subjects.size() > subjectPos) {
                        subjectAdapter.setSelectedPosition(subjectPos);
                    }
                    label_loading_2.clearAnimation();
                    label_loading_2.setVisibility(View.GONE);
                } else if (result.type == 2) {
                    prefix = "press_prefix";
                    presses.clear();
                    presses.addAll(resultList);
                    initPressGv(true);
                    setPressesGvEnabled(true);
                    if (presses.size() > pressPos) {
                        pressAdapter.setSelectedPosition(pressPos);
                    }
                    label_loading_3.clearAnimation();
                    label_loading_3.setVisibility(View.GONE);
                } else if (result.type == 3) {
                    prefix = "book_prefix";
                    books.clear();
                    books.addAll(resultList);
                    initBookGv(true);
                    setBookGvEnabled(true);
                    if (books.size() > bookPos) {
                        bookAdapter.setSelectedPosition(bookPos);
                    }
                }

                // Caches the list under the same prefixes the init* methods pass to
                // Utils.getKnowledgeList. Each item is stored as prefix_id{i} and prefix_name{i},
                // plus prefix_count. For example, two subjects write subject_prefix_id0,
                // subject_prefix_name0, subject_prefix_id1, subject_prefix_name1 and
                // subject_prefix_count = 2. commit writes synchronously.
                SharedPreferences sp = mActivity.getSharedPreferences("knowledge", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                if (resultList != null && !TextUtils.isEmpty(prefix)) {
                    Item item = null;
                    for (int i = 0; i < resultList.size(); i++) {
                        item = resultList.get(i);
                        editor.putInt(prefix + "_id" + i, item.id);
                        editor.putString(prefix + "_name" + i, item.name);
                    }
                    editor.putInt(prefix + "_count", resultList.size());
                    editor.commit();
                }
            }
        }
    }

    @Override
    public void onFailed(Object obj) {
        // Only Integer payloads are handled, read as the level that failed; any other payload is
        // ignored. Each branch clears the busy flag, shows the offline toast, greys out the levels
        // after the failed one and stops that level's spinner. A book-level failure only greys the
        // OK button.
        if (obj != null && obj instanceof Integer) {
            isGettingKnowledge = false;
            int type = (Integer) obj;
            AppUtils.showTextToast((Context) mActivity, "没有网络了，检查一下吧！");
            if (type == 0) {
                setSubjectsGvEnabled(false);
                setPressesGvEnabled(false);
                setBookGvEnabled(false);
                setBtnOkEnabled(false);
            } else if (type == 1) {
                setPressesGvEnabled(false);
                setBookGvEnabled(false);
                setBtnOkEnabled(false);
                label_loading_2.clearAnimation();
                label_loading_2.setVisibility(View.GONE);
            } else if (type == 2) {
                setBookGvEnabled(false);
                setBtnOkEnabled(false);
                label_loading_3.clearAnimation();
                label_loading_3.setVisibility(View.GONE);
            } else if (type == 3) {
                setBtnOkEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (btnOk == v) {
            // OK needs a chosen book. It saves the selection, fills the summary texts and switches
            // to the chapter view.
            if (bookPos == -1) {
                return;
            }
            boolean isBookChange = saveSetting();
            selectedGradeTv.setText(selectedGrade.name);
            selectedSubjectTv.setText(selectedSubject.name);
            selectedPressTv.setText(selectedPress.name);
            bookView.setVisibility(View.GONE);
            pointView.setVisibility(View.VISIBLE);
            // The chapter list is cleared only when a stored id changed; otherwise the fresh
            // top-level result simply replaces the groups through setGroups.
            if (isBookChange) {
                elvAdapter.clear();
            }
            getChapterSectionList(selectedBook.id, -1, true, -1);
        } else if (changeBookBtn == v) {
            // Change-book builds the picker if no grade adapter exists yet, then refreshes the
            // grade list unless a request is pending, and shows the picker from the top.
            if (gradeAdapter == null) {
                initSelection();
            }
            if (!isGettingKnowledge) {
                isGettingKnowledge = true;
                getKnowledgeList(-1, -1, -1, 0);
            }
            scrollToTop();
            bookView.setVisibility(View.VISIBLE);
            pointView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the OR of the booleans from the four id setters; the name setters' results are not
     * used, so a name-only change does not count as a change.
     */
    private boolean saveSetting() {
        boolean isChange = false;
        isChange |= PrefAppStore.setKnowledgeGradeID(mActivity, selectedGrade.id);
        PrefAppStore.setKnowledgeGrade(mActivity, selectedGrade.name);
        isChange |= PrefAppStore.setKnowledgeSubjectID(mActivity, selectedSubject.id);
        PrefAppStore.setKnowledgeSubject(mActivity, selectedSubject.name);
        isChange |= PrefAppStore.setKnowledgePressID(mActivity, selectedPress.id);
        PrefAppStore.setKnowledgePress(mActivity, selectedPress.name);
        isChange |= PrefAppStore.setKnowledgeBookID(mActivity, selectedBook.id);
        PrefAppStore.setKnowledgeBook(mActivity, selectedBook.name);
        return isChange;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
