package com.melravan.whiteboard;

import java.io.File;

/**
 * Tells whether the board screenshot has been written.
 */
final class ScreenShotChecker {

    private ScreenShotChecker() {
    }

    static boolean isReady(String path) {
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }
}
