/* Stand-in for libGDX gdx-backend-android's AndroidFragmentApplication (1.9.5, not served).
 * A support-library Fragment that hosts a libGDX ApplicationListener. Here it is a plain host: it
 * keeps the listener and hands back an empty View; it runs no GL surface and no render loop. */
package com.badlogic.gdx.backends.android;

import android.support.v4.app.Fragment;
import android.view.View;

import com.badlogic.gdx.ApplicationListener;

public class AndroidFragmentApplication extends Fragment {

    /** Implemented by the Activity that holds the fragment. */
    public interface Callbacks {
        void exit();
    }

    private ApplicationListener listener;

    /** Keeps the listener and returns a plain View for the caller to place in its layout. */
    public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        this.listener = listener;
        return new View(getActivity());
    }
}
