/*
 * Shows a pull-to-refresh list of courseware rows and sends every row tap to the payment screen.
 * The view and adapter are built once, when the fragment's view is inflated. Both lifecycle hooks
 * are empty, so the list shows only what the adapter supplies on its own.
 */
package com.norletia.picqas.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.norletia.picqas.R;
import com.norletia.picqas.adapter.ExcellentCoursewareListAdapter;
import com.norletia.picqas.pay.PayUtilHelper;
import com.norletia.picqas.widget.FrameFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ExcellentCourseWareFragment extends FrameFragment implements AdapterView.OnItemClickListener{

    private PullToRefreshListView excellentCoursewareList;
    private ExcellentCoursewareListAdapter excellentCoursewareListAdapter;

    @Override
    protected View getFragmentResource(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.excellent_courseware_fragment, null);
        excellentCoursewareList = (PullToRefreshListView)view.findViewById(R.id.excellent_courseware_fragment);
        excellentCoursewareListAdapter = new ExcellentCoursewareListAdapter(getActivity());
        excellentCoursewareList.setAdapter(excellentCoursewareListAdapter);
        excellentCoursewareList.setOnItemClickListener(this);
        return view;
    }

    @Override
    protected void doAfterCreate() {

    }

    @Override
    public void onResumeView() {

    }

    /**
     * The tapped position and id are not read, and null is passed as the second argument, so every
     * row opens the same courseware purchase flow.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Activity activity= getActivity();
        new PayUtilHelper();
        PayUtilHelper.startPayActivity(activity, null,
                R.string.courseware_purchase, PayUtilHelper.PaySource.COURSE_WARE);
        // Runs after the pay screen has been started, so the slide-left animation applies to that
        // transition.
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
