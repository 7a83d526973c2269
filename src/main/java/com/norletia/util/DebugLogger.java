/*
 * Adapts the DragTopLayout.a callback interface onto the app's Debug class. Methods a, b, c, d and
 * e pass their tag and message unchanged to Debug.e, Debug.w, Debug.i, Debug.d and Debug.v
 * respectively.
 */
package com.norletia.util;

import com.norletia.picqas.util.Debug;

import github.chenupt.dragtoplayout.DragTopLayout;

public class DebugLogger implements DragTopLayout.a {


    @Override
    public void a(String tag, String message) {
        Debug.e(tag, message);
    }

    @Override
    public void b(String tag, String message) {
        Debug.w(tag, message);
    }

    @Override
    public void c(String tag, String message) {
        Debug.i(tag, message);
    }

    @Override
    public void d(String tag, String message) {
        Debug.d(tag, message);
    }

    @Override
    public void e(String tag, String message) {
        Debug.v(tag, message);
    }
}
