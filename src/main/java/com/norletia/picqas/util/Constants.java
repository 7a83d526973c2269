package com.norletia.picqas.util;

import android.net.Uri;

import com.norletia.picqas.model.PostTable;

/**
 * App-wide keys and flags. The flags are mutable on purpose: one screen sets them and another one
 * reads and clears them later (for example on its next onResume).
 */
public class Constants {

    /**
     * Set when a Weibo share starts. The screen that started it forwards the next activity result
     * to the Weibo callback and then clears the flag.
     */
    public static boolean isWeibo = false;

    /** Set when the user data changed (login, profile, payment), so the "mine" tab reloads it. */
    public static boolean isNeedRefresh = false;

    /** Set when the avatar or name changed, so the header showing them is redrawn. */
    public static boolean isNeededRefreadHead = false;

    /** Set by the update check when a newer version exists; Settings then marks the update row. */
    public static boolean UPDATE_IS_NEEDED = false;

    /** The content type of the share in progress (the type passed to SocialShareDialog); 0 = none. */
    public static int SHARE_TYPE = 0;

    /** Content URI of the post list table ("postlist") served by data.Provider. */
    public static final Uri POSTLISTURL = PostTable.PostColumns.POSTLISTURI;

    /** Intent extra key for the local path of a picture shown in the image or GIF viewer. */
    public static final String BITMAP_PATH = "bitmap_path";

    /**
     * The marker AnswerDetailFragment's delayed task gets back when it was started to show the
     * last rows (displayInput passes "loadmore").
     */
    public static final String SUCCESS = "loadmore";
}
