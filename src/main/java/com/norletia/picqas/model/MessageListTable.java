package com.norletia.picqas.model;

import android.net.Uri;

/**
 * Names the messagelist table, its content URI and its column keys.
 */
public class MessageListTable {
    public static final String TABLE_NAME = "messagelist";

    public static final class Columns {
        public static final Uri URI = Uri.parse("content://com.norletia.picqas/" + TABLE_NAME);
        public static final String _ID = "_id";
        /**
         * A separate key from _ID: the table has both _id and _cid. The thirteen keys after this
         * one match MessageListModel.MessageListItem field names one for one.
         */
        public static final String COLUMN_ID = "_cid";
        public static final String SCORE = "score";
        public static final String LOGIN_NAME = "loginname";
        public static final String TAG_ID = "tag_id";
        public static final String STATUS = "status";
        public static final String FROM_USER_ID = "from_user_id";
        public static final String IMAGE_URL = "image_url";
        public static final String CONTENT_ID = "contentid";
        public static final String CONTENT_TYPE = "contenttype";
        public static final String TEXT = "text";
        public static final String REPLY_TEXT = "reply_text";
        public static final String TYPE = "type";
        public static final String CREATE_TIME = "createtime";
        public static final String PROFILE_IMAGE_URL = "profile_image_url";

    }
}
