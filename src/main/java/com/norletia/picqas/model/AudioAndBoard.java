/*
 * Names the audio_and_board table and its columns. Callers use these constants to query and write
 * rows through the content URI. The column names match the fields of
 * AudioAndBoardModel.AudioAndBoardInfo.
 */
package com.norletia.picqas.model;

import android.net.Uri;

public class AudioAndBoard {
    public static final String TABLE_NAME = "audio_and_board";

    public static final class Columns {

        /**
         * DATABASE_TABLE_NAME AudioAndBoard的column
         */

        public static final Uri URI = Uri.parse("content://com.norletia.picqas/audio_and_board");

        /**
         * "_id" is the row-id column name that Android cursor adapters expect.
         */
        public static final String _ID = "_id";
        public static final String AudioAndBoard_ID = "id";
        public static final String AudioAndBoard_URL = "url";
        public static final String AudioAndBoard_DURATION = "duration";
        public static final String AudioAndBoard_GOLD = "gold";
        public static final String AudioAndBoard_TYPE = "type";
        public static final String AudioAndBoard_NAME = "name";
        public static final String AudioAndBoard_QUESTION_ID = "question_id";
        public static final String AudioAndBoard_IS_PAY = "is_pay";
        public static final String AudioAndBoard_TEACHER_ID = "teacher_id";
        /**
         * The column name is camelCase like the JSON field, unlike the snake_case columns around
         * it.
         */
        public static final String AudioAndBoard_HAS_NEW_AUDIO = "hasNewAudio";
        public static final String AudioAndBoard_HAS_COMMENT_AUDIO = "hasCommentAudio";
        public static final String AudioAndBoard_ORDER_ID = "order_id";
    }
}
