/*
 * Exercise book list reply. result.data holds the books, and each book can carry the student's
 * comment.
 */
package com.norletia.picqas.model;

import java.util.ArrayList;

public class BdExerciseBookModel {

    public int status ;
    public String msg;
    public Result result;
    /**
     * Not set by the shown code; it is only a flag carried with the reply.
     */
    public boolean isRefresh;

    public class Result{
        public ArrayList<ExerciseBookItem> data;
    }

   public class ExerciseBookItem {
        public String id;
        public String teacherId;
        public String name;
        public String description;
        public String avatarUrl;
        public String nickname;
        public int price;
        public int type;
        public int status;
        public Long  createTime;
        public Long  updateTime;
        public int countAudio;
        public int countSales;
        public int goodCounts;
        public int midCounts;
        public int badCounts;
        public int star;
        public int isFree;
        public int gender;
       public boolean followed;
       public boolean flowedTeacher;
        public boolean buyStatus;
       public ExerciseBookStudentComment studentComment;

       /**
        * Like BdExerciseBookItem.StudentComment, but with an added time field.
        */
       public class ExerciseBookStudentComment {
           public String exercisesId;
           public boolean hasComment;
           public String comment;
           public int type;
           public long time;
       }

    }

}
