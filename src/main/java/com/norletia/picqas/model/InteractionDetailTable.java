/*
 * Names the InteractionDetail table, its message column keys and its content URI. It also fixes
 * the projection used to read message rows.
 */
package com.norletia.picqas.model;

import android.net.Uri;

public class InteractionDetailTable {
    public static final String TABLE_NAME = "InteractionDetail";

    public static final class Columns {
        /**
         * Column keys for one stored message; TEACHER_OFFER_ID is declared here but is left out of
         * queryColumn.
         */
        public static class Message {
            public static final String ID = "_id";
            public static final String TEACHER_ID = "teacherId";
            public static final String STUDENT_ID = "studentId";
            public static final String SEND_MSG_USER_TYPE = "sendMsgUserType";
            public static final String MSG_TYPE = "msgType";
            public static final String CONTENT = "content";
            public static final String CREATE_TIME = "createTime";
            public static final String POSTER_URL = "posterUrl";
            public static final String TEACHER_OFFER_ID = "teacherOfferId";
            public static final String STATE = "state";
            public static final String FAILEDTYPE = "failedType";
            public static final String FAILED_CONTENT = "failedContent";
        }

        public static final Uri INTERACTIONDETAILURI = Uri.parse("content://com.norletia.picqas/" + TABLE_NAME);
        /**
         * Projection of eleven of the twelve Message keys; every key except TEACHER_OFFER_ID is
         * present. Cursor column indexes follow this array order, so index 0 is _id and index 10
         * is failedContent.
         */
        public static String[] queryColumn = {Message.ID, Message.TEACHER_ID, Message.STUDENT_ID, Message.SEND_MSG_USER_TYPE,
                Message.MSG_TYPE, Message.CONTENT, Message.CREATE_TIME, Message.POSTER_URL, Message.STATE, Message.FAILEDTYPE, Message.FAILED_CONTENT
        };
    }
}
