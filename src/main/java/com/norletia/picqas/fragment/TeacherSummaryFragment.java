/*
 * Shows a teacher's self-description above a grid of album images, inside
 * TeacherDetailNewActivity, from which it reads the teacher id and the detail data that is already
 * loaded. After creation it asks TeacherApi for the album. onSuccess stores the images and renders
 * the summary, and a PostDescriptionEvent from EventBus renders it again. With images present, the
 * text is clamped to three lines and an arrow toggles expansion; without images, the full text
 * shows and the arrow is hidden. Tapping a grid image opens ImagePagerActivity with every image
 * URL and the tapped index.
 */
package com.norletia.picqas.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.activity.ImagePagerActivity;
import com.norletia.picqas.activity.TeacherDetailNewActivity;
import com.norletia.picqas.adapter.TeacherPosterGridViewAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.LearnCircleAPI;
import com.norletia.picqas.api.TeacherApi;
import com.norletia.picqas.event.PostDescriptionEvent;
import com.norletia.picqas.model.TeacherImagesModel;
import com.norletia.picqas.widget.FrameFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class TeacherSummaryFragment extends FrameFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, BaseApi.APIListener
{
    public static final String TEACHER_ID = "teacher_id";
    private GridView teacherPosterGirdview;
    private TextView teacherSummary;
    private PullToRefreshListView teacherMessageList;
    private TeacherPosterGridViewAdapter teacherPosterGridViewAdapter;
    private View            view;
    private LearnCircleAPI  learnCircleAPI;
    private int             page;
    private boolean         isDownRefresh = true;
    private String          teacherId;
    private TeacherDetailNewActivity teacherDetailNewActivity;
    private ArrayList<TeacherImagesModel.TeacherImage> albumList;
    private ImageView show_more;
    /**
     * Eight spaces put in front of the description as a leading indent.
     */
    private String space = "        ";
    private String[]        urls;
    /**
     * Whether the arrow has expanded the text; it starts collapsed to match the three-line clamp.
     */
    private boolean isExpand = false;
    private String selfDescription ;


    @Override protected View getFragmentResource(LayoutInflater inflater, ViewGroup group, Bundle bundle)
    {
        view = inflater.inflate(R.layout.teacher_summary_fragment, null);
        // The host must be a TeacherDetailNewActivity, or this cast throws a ClassCastException.
        teacherDetailNewActivity = (TeacherDetailNewActivity) getActivity();
        teacherId = teacherDetailNewActivity.teacherId;

        // Registered here so that onEventMainThread receives PostDescriptionEvent on the main
        // thread; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        initViews(view);

        return view;
    }

    @Override protected void doAfterCreate()
    {
        getTeacherImages(teacherId);
    }

    @Override public void onResumeView()
    {

    }


    private void getTeacherImages(String teacherId)
    {
        TeacherApi api = new TeacherApi(getActivity());
        api.setAPIListener(this);
        api.getTeacherAlbumList(teacherId);
    }

    private void initViews(View view) {
        teacherSummary = (TextView) view.findViewById(R.id.teacher_summary);
        show_more = (ImageView) view.findViewById(R.id.show_more);
        show_more.setOnClickListener(this);
        teacherPosterGirdview = (GridView) view.findViewById(R.id.teacher_poster_girdview);
        teacherPosterGirdview.setOnItemClickListener(this);
        teacherPosterGridViewAdapter = new TeacherPosterGridViewAdapter(getActivity());
        teacherPosterGirdview.setAdapter(teacherPosterGridViewAdapter);
        // Starts empty, so a render triggered by an event before the album reply takes the
        // no-image branch.
        albumList = new ArrayList<TeacherImagesModel.TeacherImage>();
    }

    @Override public void onSuccess(Object result)
    {
        if (result instanceof TeacherImagesModel) {
            // Replaces the list with the reply's images; a null result is handled by the null
            // check in updateTeacherSummary.
            albumList = ((TeacherImagesModel) result).result;
            updateTeacherSummary();
        }
    }

    private void updateTeacherSummary() {

        // The description is read from the host's first detail entry on every render, so an
        // event-driven render picks up the current text. This needs the detail data to be loaded
        // with at least one entry.
        selfDescription = space+teacherDetailNewActivity.teacherDetailWhole.data.get(0).selfDescription;

        if (albumList!=null && albumList.size() >0) {
            teacherSummary.setMaxLines(3);
            teacherSummary.setText(selfDescription);
            // The length includes the eight indent spaces. A 40-character description gives 48,
            // which is not over 54, so the arrow stays hidden; a 50-character one gives 58 and
            // shows it.
            if (teacherSummary.getText() != null && teacherSummary.getText().length() > 54) {
                show_more.setVisibility(View.VISIBLE);
            } else
                show_more.setVisibility(View.GONE);
            teacherPosterGridViewAdapter.setDataList(albumList);
            // URLs are rebuilt from the same list the grid shows, so a grid position is also the
            // index into urls.
            setUrls();
        } else {
            teacherSummary.setSingleLine(false);
            teacherSummary.setText(selfDescription);
            show_more.setVisibility(View.GONE);
        }
    }

    @Override public void onFailed(Object result)
    {

    }

    public void onEventMainThread(PostDescriptionEvent event) {
       updateTeacherSummary();
    }

    @Override public void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.show_more:
                // Taps on the arrow only act while it is visible.
                if (show_more.getVisibility() == View.VISIBLE) {
                    if (!isExpand) {
                        // Expanding lifts the line limit and shows the up arrow; collapsing
                        // restores the three-line limit and the down arrow.
                        teacherSummary.setSingleLine(false);
                        show_more.setBackgroundResource(R.drawable.double_arrow_up);
                        isExpand = true;
                    } else {
                        show_more.setBackgroundResource(R.drawable.double_arrow_down);
                        teacherSummary.setMaxLines(3);
                        isExpand = false;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
        // urls is only filled after a non-empty album reply, which is also the only time the grid
        // has items to tap.
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        getActivity().startActivity(intent);
    }
    private void setUrls() {
        // One URL for each album entry, in list order.
        urls = new String[albumList.size()];
        for (int i = 0; i < albumList.size(); i++) {
            urls[i] = albumList.get(i).imgUrl;
        }
    }
}
