/*
 * Combines a status, a message and a list of AnswerModel results with the name, content URI and
 * column names of the query table. Columns.URI uses TABLE_NAME, which is declared later in the
 * outer class; this works because TABLE_NAME is a compile-time constant.
 */
package com.norletia.picqas.model;

import android.net.Uri;

import java.util.ArrayList;

/**
 * 搜一搜Model
 */
public class QueryModel {

    public static final class Columns {
        public static final Uri URI = Uri
                .parse("content://com.norletia.picqas/" + TABLE_NAME);
        public static final String _ID = "_id";

        public static final String IMAGE_UUID = "image_uuid";
        public static final String IMAGE_URL = "image_url";
        public static final String CONTENT = "content";
        public static final String KIND = "kind";
        public static final String TIME_STAMP = "timeStamp";
        public static final String STATUS = "status";
        public static final String STATUS_CODE = "statusCode";

        /**
         * Puts the newest rows first by timestamp.
         */
        public static final String SORT_ORDER = "timestamp DESC";

    }

    public static final String TABLE_NAME = "query";

    public int status;
    public String msg;
    public ArrayList<AnswerModel> result;
}
