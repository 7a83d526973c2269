package com.melravan.whiteboard;

/**
 * Turns to the next page (next true) or the previous one, then ends the loading state started by
 * DrawFragment2.startLoading. Runs on the render thread; the page text is set on the UI thread.
 */
final class LoadingRunnable implements Runnable {
    final DrawFragment2 fragment;
    final boolean next;

    LoadingRunnable(DrawFragment2 fragment, boolean next) {
        this.fragment = fragment;
        this.next = next;
    }

    @Override
    public void run() {
        int from = DrawFragment2.page;
        int to = next ? from + 1 : from - 1;
        if (to >= 1) {
            fragment.boardView.getRenderer().changePage(from, to);
            DrawFragment2.page = to;
        }
        fragment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.pageText.setText(String.valueOf(DrawFragment2.page));
                fragment.setLoading(false);
            }
        });
    }
}
