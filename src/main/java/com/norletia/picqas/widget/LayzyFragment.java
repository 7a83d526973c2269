package com.norletia.picqas.widget;

/**
 * FrameFragment that loads lazily: isVisible follows setUserVisibleHint, and lazyLoad runs each
 * time the fragment becomes visible. Subclasses decide in lazyLoad whether the view is ready and
 * whether they have loaded already.
 */
public abstract class LayzyFragment extends FrameFragment {

    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            lazyLoad();
        } else {
            isVisible = false;
        }
    }

    protected abstract void lazyLoad();
}
