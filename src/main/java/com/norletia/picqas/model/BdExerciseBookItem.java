/*
 * Exercise book entry. It holds ids, prices, counts and timestamps, a purchase flag and the
 * student's comment.
 */
package com.norletia.picqas.model;

public class BdExerciseBookItem {
    public String id;
    public String setId;
    public String name;
    public String description;
    public String items;
    public String subjectIds;
    public String gradeIds;
    public String audioIds;
    public int isFree;
    public String teacherId;
    public int price;
    public int type;
    public int status;
    public int countAudio;
    public int countSales;
    public String author;
    public String authorDesc;
    public int goodCounts;
    public int midCounts;
    public int badCounts;
    public long createTime;
    public long updateTime;
    public long orderNo;
    public boolean isBuy;
    public int topTag;
    public boolean buyStatus;
    public boolean isPay;
    public StudentComment studentComment;

    /**
     * Inner class; holds whether the student commented, the comment text and its type.
     */
    public class StudentComment {
        public String exercisesId;
        public boolean hasComment;
        public String comment;
        public int type;
    }
    
}
