/*
 * Names the image_cache table and its six column keys. It also builds a content URI from the
 * provider authority and TABLE_NAME, for access through a ContentResolver.
 */
package com.norletia.picqas.model;

import android.net.Uri;

public class ImageCache {
    public static final String TABLE_NAME = "image_cache";

    public static final class Columns {
        public static final Uri URI = Uri.parse("content://com.norletia.picqas/" + TABLE_NAME);
        public static final String _ID = "_id";
        public static final String IMAGE_UUID = "image_uuid";
        public static final String TIME_STAMP = "time_stamp";
        public static final String IS_ASK = "is_ask";
        public static final String IS_REQUEST_AUDIO = "is_request_audio";
        public static final String CACHE = "cache";
    }
}
