/*
 * Names the InteractionList table, its column keys grouped by the subject, student, teacher,
 * teacher offer and send status, and its content URI. Two fixed projections choose the columns for
 * a list view and for a detail view of a row.
 */
package com.norletia.picqas.model;

import android.net.Uri;

public class InteractionListTable {
    public static final String TABLE_NAME = "InteractionList";

    public static final class Columns {
        public static class Subject {
            public static final String ID = "_id";
            /**
             * Has the same value, teacherOfferId, as TeacherOffer.TEACHER_OFFER_ID, so both
             * constants name one column.
             */
            public static final String TEACHER_OFFER_ID = "teacherOfferId";
        }

        public static class Student {
            public static final String STUDENT_NAME = "studentName";
            public static final String STUDENT_IMAGE_URL = "studentImgUrl";
            public static final String STUDENT_ID = "studentId";
        }

        public static class Teacher {
            public static final String TEACHER_NAME = "teacherName";
            public static final String TEACHER_IMAGE_URL = "teacherImgUrl";
            public static final String TEACHER_ID = "teacherId";
        }

        public static class TeacherOffer {
            public static final String TEACHER_OFFER_ID = "teacherOfferId";
            public static final String TEACHER_OFFER_TYPE = "teacherOfferType";
            public static final String TEACHER_OFFER_DESC = "teacherOfferDesc";
            public static final String IMAGE_ID = "imageId";
        }

        /**
         * Keys for pending text and photo data and their state columns; both projections below
         * include all four.
         */
        public static class SendStatus {
            public static final String TEXT = "text";
            public static final String PHOTOPATH = "photo_path";
            public static final String TEXTSTATE = "text_state";
            public static final String PHOTOSTATE = "photo_state";
        }

        public static final String IS_FOLLOWED = "isFollowed";

        public static final Uri INTERACTIONLISTURI = Uri.parse("content://com.norletia.picqas/" + TABLE_NAME);
        /**
         * The list projection has five columns: the offer id first, then text, text state, photo
         * path and photo state, in that index order.
         */
        public static String[] queryColumnForList = {Subject.TEACHER_OFFER_ID, SendStatus.TEXT, SendStatus.TEXTSTATE, SendStatus.PHOTOPATH, SendStatus.PHOTOSTATE};
        /**
         * The detail projection has fourteen columns: student, teacher and offer keys, the four
         * send-status keys, then isFollowed at index 13. Subject.ID and TeacherOffer.IMAGE_ID are
         * not included.
         */
        public static String[] queryColumnForDetail = {Student.STUDENT_ID, Student.STUDENT_NAME, Student.STUDENT_IMAGE_URL, Teacher.TEACHER_ID, Teacher.TEACHER_NAME, Teacher.TEACHER_IMAGE_URL,
                TeacherOffer.TEACHER_OFFER_ID, TeacherOffer.TEACHER_OFFER_TYPE, TeacherOffer.TEACHER_OFFER_DESC, SendStatus.TEXT, SendStatus.TEXTSTATE, SendStatus.PHOTOPATH, SendStatus.PHOTOSTATE,
                Columns.IS_FOLLOWED};


    }

}
