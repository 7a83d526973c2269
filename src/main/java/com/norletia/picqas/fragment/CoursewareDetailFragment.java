/*
 * Shows the courseware detail layout. It registers as an item-click and API listener, but every
 * callback and lifecycle hook here is empty, so the screen does nothing on input or on replies.
 */
package com.norletia.picqas.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.norletia.picqas.R;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.widget.FrameFragment;

public class CoursewareDetailFragment extends FrameFragment implements AdapterView.OnItemClickListener, BaseApi.APIListener {

    @Override
    protected View getFragmentResource(LayoutInflater inflater,
                                       ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the container are not applied to the
        // root view.
        return inflater.inflate(R.layout.courseware_detail_fragment, null);
    }

    @Override
    protected void doAfterCreate() {

    }

    @Override
    public void onResumeView() {

    }

    @Override
    public void onSuccess(Object object) {

    }

    @Override
    public void onFailed(Object object) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }
}
