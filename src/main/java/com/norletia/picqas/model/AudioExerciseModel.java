/*
 * Audio exercise reply. result maps each string key to a list of AudioExercise entries, which hold
 * the set, teacher, price and payment details of one audio.
 */
package com.norletia.picqas.model;

import java.util.ArrayList;
import java.util.HashMap;

public class AudioExerciseModel {

    public int status;
    public String msg;
    public HashMap<String, ArrayList<AudioExercise>> result;

    /**
     * Inner, not static, so each instance is tied to an enclosing AudioExerciseModel.
     */
    public class AudioExercise {
        public String setId;
        public String description;
        public String fomatted_grade;
        public String teacherAvatarUrl;
        public String name;
        public String teacherName;
        public String teacherId;
        public String audioId;
        public int price;
        public int comment_count;
        public int type;
        public int teacherGender;
        public int media_type;
        public boolean is_pay;
        public ArrayList<String> grades;
        public String teacherNickname;
        public boolean isLastItem;
        public String phoneNumber;
        public int auidio_index;
    }

}
