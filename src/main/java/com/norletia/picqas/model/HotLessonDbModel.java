/*
 * Carries one hot-lesson record between Android components and names the columns of the hotLesson
 * table, which is reached through a content URI. Parcelable support writes all sixteen fields to a
 * Parcel in a fixed order, and CREATOR reads them back in that same order into a new instance, so
 * the two lists must always change together. String fields start as empty strings and numeric
 * fields start at zero until they are set.
 */
package com.norletia.picqas.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class HotLessonDbModel implements Parcelable {


    public static final String TABLE_NAME = "hotLesson";

    /**
     * Some column keys differ from the field names: no column is named lessonDesc or limit, and
     * the nearest keys are hotLessonDesc and personLimit. Any copy between a cursor row and this
     * object must therefore name each column explicitly.
     */
    public static final class Columns {
        public static final Uri URI = Uri.parse("content://com.norletia.picqas/" + TABLE_NAME);
        public static final String _ID = "_id";
        public static final String HOT_LESSON_NAME = "lessonName";
        public static final String HOT_LESSON_PHOTO = "lessonPhoto";
        public static final String HOT_LESSON_ID = "hotLessonId";
        public static final String HOT_LESSON_DESC = "hotLessonDesc";
        public static final String SUITABLE_PEOPLE = "suitablePeople";
        public static final String TEACHER_NAME = "teacherName";
        public static final String STATUS = "status";
        public static final String TEACHER_DESC = "teacherDesc";
        public static final String START_TIME = "startTime";
        public static final String END_TIME = "endTime";
        public static final String CREATE_TIME = "createTime";
        public static final String UPDATE_TIME = "updateTime";
        public static final String RESERVED_NUM = "reserveNum";
        public static final String PERSON_LIMIT = "personLimit";
        public static final String HAS_RESERVED = "hasReserved";
        public static final String RESERVE_TEL_NUM = "reserveTelNum";
    }

    public String lessonName = "";// 课程名称
    public String lessonPhoto = "";// 图片url地址
    public String hotLessonId = "";// 课程ID
    public String lessonDesc = "";//课程描述
    public String reserveTelNum = "";//预约课程电话号码
    public String suitablePeople = "";// 适合人群
    public String teacherName = "";//教师名称
    public String teacherDesc = "";// 教师简介
    public long startTime = 0;// 开始时间
    public long endTime = 0;// 结束时间
    public long createTime = 0;// 创建时间
    public long updateTime = 0;// 更新时间
    public String reserveNum = "";// 预约人数
    public String limit = "";//人数限制
    /**
     * Held as an int flag rather than a boolean and sent with writeInt, so the parcel carries the
     * raw number.
     */
    public int hasReserved = 0 ;//是否预约过该课
    public int status;// 状态


    @Override
    public int describeContents() {
        // Returns zero because no field is a file descriptor, so no special marshalling flag is
        // reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lessonName);
        dest.writeString(teacherName);
        dest.writeString(teacherDesc);
        dest.writeString(hotLessonId);
        dest.writeString(lessonDesc);
        dest.writeString(suitablePeople);
        dest.writeString(lessonPhoto);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeInt(status);
        dest.writeString(reserveNum);
        dest.writeString(limit);
        dest.writeInt(hasReserved);
        dest.writeString(reserveTelNum);
    }

    /**
     * Static creator that Parcel uses to rebuild instances; each read must match the type and
     * position of the matching write in writeToParcel.
     */
    public static final Creator<HotLessonDbModel> CREATOR = new Creator<HotLessonDbModel>() {
        public HotLessonDbModel createFromParcel(Parcel source) {
            HotLessonDbModel post = new HotLessonDbModel();
            post.lessonName = source.readString();
            post.teacherName = source.readString();
            post.teacherDesc = source.readString();
            post.hotLessonId = source.readString();
            post.lessonDesc = source.readString();
            post.suitablePeople = source.readString();
            post.lessonPhoto = source.readString();
            post.startTime = source.readLong();
            post.endTime = source.readLong();
            post.createTime = source.readLong();
            post.updateTime = source.readLong();
            post.status = source.readInt();
            post.reserveNum = source.readString();
            post.limit = source.readString();
            post.hasReserved = source.readInt();
            post.reserveTelNum = source.readString();
            return post;
        }

        // Returns an array of the requested size with every slot null, for unparceling typed
        // arrays.
        public HotLessonDbModel[] newArray(int size) {
            return new HotLessonDbModel[size];
        }
    };
}
