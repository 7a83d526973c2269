package com.melravan.whiteboard;

import android.view.View;

import java.util.ArrayList;

/**
 * The images placed on the board, shared by the screens; read and change the list only while
 * holding lock. An instance is the click listener of the board's tip, which asks to clear the
 * board (strokes and images).
 */
public final class StrokeStore implements View.OnClickListener {
    public static final Object lock = new Object();
    private static final ArrayList<CachedImage> images = new ArrayList<CachedImage>();

    private final DrawFragment2 fragment;

    public StrokeStore(DrawFragment2 fragment) {
        this.fragment = fragment;
    }

    /** The live list; hold lock while using it. */
    public static ArrayList<CachedImage> images() {
        return images;
    }

    public static void add(CachedImage image) {
        synchronized (lock) {
            images.add(image);
        }
    }

    /** Empties the list and frees the textures; call it on the render thread. */
    public static void clear() {
        synchronized (lock) {
            for (CachedImage image : images) {
                if (image != null) {
                    image.dispose();
                }
            }
            images.clear();
        }
    }

    @Override
    public void onClick(View v) {
        fragment.showConfirmDialog(2);
    }
}
