package com.norletia.picqas.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Template base of the app's fragments. onCreateView takes the view from getFragmentResource and
 * then runs doAfterCreate; onResume runs onResumeView. findViewById looks in that view, so it
 * already works inside doAfterCreate.
 */
public abstract class FrameFragment extends Fragment {

    private View mContentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mContentView = getFragmentResource(inflater, container, savedInstanceState);
        doAfterCreate();
        return mContentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContentView = null;
    }

    /** Finds a view in the fragment's view; null before getFragmentResource has run. */
    protected View findViewById(int id) {
        return mContentView == null ? null : mContentView.findViewById(id);
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeView();
    }

    /** Builds (inflates) the fragment's view. */
    protected abstract View getFragmentResource(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState);

    /** Runs once the view from getFragmentResource exists. */
    protected void doAfterCreate() {
    }

    /** Runs each time the fragment resumes. */
    public abstract void onResumeView();
}
