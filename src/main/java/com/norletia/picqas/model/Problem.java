/*
 * Describes one question item: local image path and UUID, server ids, recognition result and
 * content, its source, a timestamp, state and status codes, and audio and payment flags. It
 * implements Parcelable: writeToParcel writes 20 fields and CREATOR reads them back in exactly
 * that order, so audioType and isSelected return to their defaults after a round trip. Columns
 * holds the state and code values, the column names and the content URIs for the problem and
 * problem_answer tables.
 */
package com.norletia.picqas.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class Problem implements Parcelable {
    public String user_name;
    public String imgPath;
    public String imgUuid;
    public String id;
    public String qid;
    public String img_url;
    public String regResult;
    public String content;
    public int    kind;
    public String from;//来源 相册 手机 老师
    /**
     * Starts at 0 and is parcelled as a long, so it keeps its full range.
     */
    public long timeStamp = 0;
    public int    status;
    public int    statusCode;
    public int    index;

    /**
     * These flags are ints rather than booleans and start at 0; they are parcelled with writeInt.
     */
    public int  hasAudio = 0;
    public int  isPay = 0;
    public int  hasNewAudio = 0;

    public String reason;

    public String newAudioQuestionId; //有音频回答的

    /**
     * Left out of the parcel, so a Problem rebuilt by CREATOR starts again at AUDIO_STATE_NORMAL,
     * which is 0.
     */
    public int audioType = Columns.AUDIO_STATE_NORMAL;

    /**
     * Also left out of the parcel; IS_SELECTED names its column.
     */
    public int isSelected = 0;

    public int isNew = 0;

    /**
     * Reads strings, ints and the long in the same sequence writeToParcel writes them; for example
     * isNew is the eighteenth value, so it is read right after hasNewAudio and before reason.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            Problem problem = new Problem();
            problem.user_name = source.readString();
            problem.imgPath = source.readString();
            problem.imgUuid = source.readString();
            problem.id = source.readString();
            problem.qid = source.readString();
            problem.img_url = source.readString();
            problem.regResult = source.readString();
            problem.content = source.readString();
            problem.kind = source.readInt();
            problem.from = source.readString();
            problem.timeStamp = source.readLong();
            problem.status = source.readInt();
            problem.statusCode = source.readInt();
            problem.index = source.readInt();
            problem.hasAudio = source.readInt();
            problem.isPay = source.readInt();
            problem.hasNewAudio = source.readInt();
            problem.isNew = source.readInt();
            problem.reason = source.readString();
            problem.newAudioQuestionId = source.readString();
            return problem;
        }

        @Override
        public Object[] newArray(int size) {
            return new Problem[size];
        }
    };

    public static final String TABLE_NAME_PROBLEM_ANSWER = "problem_answer";
    public static final String TABLE_NAME = "problem";

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Appends 20 values with no count or version marker, so a field added here must be read at the
     * same position in createFromParcel, or every later read gets the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user_name);
        dest.writeString(imgPath);
        dest.writeString(imgUuid);
        dest.writeString(id);
        dest.writeString(qid);
        dest.writeString(img_url);
        dest.writeString(regResult);
        dest.writeString(content);
        dest.writeInt(kind);
        dest.writeString(from);
        dest.writeLong(timeStamp);
        dest.writeInt(status);
        dest.writeInt(statusCode);
        dest.writeInt(index);
        dest.writeInt(hasAudio);
        dest.writeInt(isPay);
        dest.writeInt(hasNewAudio);
        dest.writeInt(isNew);
        dest.writeString(reason);
        dest.writeString(newAudioQuestionId);
    }

    public static final class Columns {
        //识别的状态
        public static final int STATE_RECOGNIZING = 0;//正在识别中

        public static final int STATE_ANIMATE = 1;
        public static final int STATE_UNKOWN_ERROR = -1;//未知错误

        public static final int STATE_UNREAD = 2;//未阅读
        public static final int STATE_READ = 3;//已阅读
        public static final int STATE_ALL = 4;//所有

        public static final int STATE_CODE_NO_DATA = 500;//没有此数据
        public static final int STATE_CODE_NO_RESULT = 400;//没有拍出结果
        public static final int STATE_CODE_OK = 200;//拍出了结果
        public static final int STATE_CODE_ASKED = 501; //已提问

        /**
         * Both URIs use the same authority: one path comes from TABLE_NAME (problem), the other
         * from TABLE_NAME_PROBLEM_ANSWER (problem_answer).
         */
        public static final Uri URI = Uri
                .parse("content://com.norletia.picqas/" + Problem.TABLE_NAME);

        public static final Uri URI_PA = Uri.parse("content://com.norletia.picqas/"
                + Problem.TABLE_NAME_PROBLEM_ANSWER);

        public static final String ID = "id";
        public static final String USER_NAME = "user_name";
        public static final String IMAGE_PATH = "image_path";
        public static final String IMAGE_UUID = "image_uuid";


        /**
         * _ID and ID are different columns, _id and id, just as _QID is the qid column.
         */
        public static final String _ID = "_id";
        public static final String _QID = "qid";
        public static final String IMAGE_URL = "image_url";
        public static final String REG_RESULT = "regResult";
        public static final String CONTENT = "content";
        public static final String KIND = "kind";
        /**
         * The column is named question_from, not from as the field is.
         */
        public static final String FROM = "question_from";
        public static final String TIME_STAMP = "timeStamp";
        public static final String STATUS = "status";
        public static final String STATUS_CODE = "statusCode";
        public static final String IS_SELECTED = "is_selected";

        public static final String REASON = "reason";

        public static final String HAS_AUDIO = "hasAudio";

        public static final String IS_PAY = "isPay";

        public static final String HAS_NEW_AUDIO = "hasNewAudio";

        public static final String IS_NEW = "isNew";

        public static final String NEW_AUDIO_QUESIONT_ID = "newAudioQuestionId";

        public static final String AUDIO_TYPE = "audioType";

        /**
         * These are the values for audioType; the field starts at AUDIO_STATE_NORMAL.
         */
        public static final int AUDIO_STATE_NORMAL = 0;
        public static final int AUDIO_STATE_NEW = 1;

        public static final String SORT_ORDER = "timestamp DESC";
    }
}
