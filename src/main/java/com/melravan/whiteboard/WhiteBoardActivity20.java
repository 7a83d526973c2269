package com.melravan.whiteboard;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

/**
 * Base Activity of the wb20 boards: it hosts a libGDX ApplicationListener the way libGDX's
 * Android application does (initializeForView, postRunnable). The libGDX Android backend is not
 * served here, so the view it hands out is a plain View without a GL surface, the listener is kept
 * but never started, and runnables run on the UI thread when no libGDX application is running.
 * <p>
 * The extras "boardState" (1 or 2: the board shows the question image) and "imageLeft",
 * "imageTop", "imageRight" (the image's margins in pixels) fill the fields of the same names.
 */
public class WhiteBoardActivity20 extends Activity {
    /** The latest bytes received from the pen. */
    public static byte[] receivedData;
    public int boardState = 0;
    public float imageLeft = 0;
    public float imageTop = 0;
    public float imageRight = 0;
    /** Kept for the render loop a real backend would run. */
    private ApplicationListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            boardState = getIntent().getIntExtra("boardState", 0);
            imageLeft = getIntent().getFloatExtra("imageLeft", 0);
            imageTop = getIntent().getFloatExtra("imageTop", 0);
            imageRight = getIntent().getFloatExtra("imageRight", 0);
        }
    }

    /** Keeps the listener and returns the view to place in the layout for its render surface. */
    public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        this.listener = listener;
        return new View(this);
    }

    /** Runs r on the render thread of the running libGDX application, else on the UI thread. */
    public void postRunnable(Runnable r) {
        if (Gdx.app != null) {
            Gdx.app.postRunnable(r);
        } else {
            runOnUiThread(r);
        }
    }
}
