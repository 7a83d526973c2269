/*
 * Keeps one row per user in the user info table, matched on user ID, through the content resolver.
 * saveUserInfo looks the user up with queryByUserId, then inserts a new row or calls
 * updateUserInfo, and both write the map built by toContentValues. queryByUserId reads with
 * UserInfoColumns.getProjection and passes the first row to fromCursor. Boolean fields are stored
 * as 1 or 0.
 */
package com.norletia.databases.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.norletia.picqas.model.UserInfo;
import com.norletia.picqas.util.Debug;

public class UserInfoDao {
    public static final String TAG="userInfoDao";
    /**
     * When queryByUserId finds no row for the user ID, a new row is inserted and its URI logged;
     * otherwise the existing row is rewritten through updateUserInfo.
     */
    public static Uri saveUserInfo(Context context, UserInfo info) {

        if (queryByUserId(context, info.getUser_id()) == null) {
            ContentValues contentValues = toContentValues(info);
            Uri result = context.getContentResolver().insert(UserInfoColumns.CONTENT_URI,
                    contentValues);
            Debug.d("insert", result.toString() + "contentValues =" + contentValues);
        } else {
            updateUserInfo(context, info);
        }
        return null;
    }

    /**
     * Builds the full column map used by both insert and update. Each flag is written as 1 for
     * true and 0 for false, except the info-complete flag.
     */
    public static ContentValues toContentValues(UserInfo info) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(UserInfoColumns.USER_NICKNAME, info.getLoginname());
        contentValues.put(UserInfoColumns.USER_ID, info.getUser_id());
        contentValues.put(UserInfoColumns.USER_STATUS, info.getUser_status());
        contentValues.put(UserInfoColumns.TYPE, info.getUser_status());
        contentValues.put(UserInfoColumns.USER_PROVINCE, info.getEdu_province());
        contentValues.put(UserInfoColumns.USER_GRADE, info.getEdu_grade());
        contentValues.put(UserInfoColumns.USER_CLASS, info.getEdu_class());
        contentValues.put(UserInfoColumns.USER_CITY, info.getEdu_city());
        contentValues.put(UserInfoColumns.USER_AREA, info.getEdu_area());
        contentValues.put(UserInfoColumns.USER_SCHOOL, info.getEdu_school());
        contentValues.put(UserInfoColumns.MOBILE, info.getMobile());
        // The creation time is set to the current clock on every call, so updateUserInfo
        // overwrites it each time a user is saved again, not only on first insert.
        contentValues.put(UserInfoColumns.USER_CREATETIME, System.currentTimeMillis());
        contentValues.put(UserInfoColumns.USER_GENDER, info.getGender());
        contentValues.put(UserInfoColumns.PROFILE_IMAGE_URL, info.getProfile_image_url());
        contentValues.put(UserInfoColumns.NAME, info.getName());
        contentValues.put(UserInfoColumns.IS_MOBILEBIND, info.isIs_mobilebind() ? 1 : 0);
        contentValues.put(UserInfoColumns.IS_BIND, info.isIs_bind() ? 1 : 0);
        contentValues.put(UserInfoColumns.PROVINCE_ID, info.getProvince_id());
        contentValues.put(UserInfoColumns.CITY_ID, info.getCity_id());
        contentValues.put(UserInfoColumns.AREA_ID, info.getArea_id());
        contentValues.put(UserInfoColumns.EDU_GRADE_ID, info.getEdu_grade_id());
        contentValues.put(UserInfoColumns.INVITE_CODE, info.getInvite_code());
        contentValues.put(UserInfoColumns.TOPIC_COUNT, info.getTopic_count());
        contentValues.put(UserInfoColumns.ACCEPT_COUNT, info.getAccept_count());
        contentValues.put(UserInfoColumns.QUESTION_COUNT, info.getQuestion_count());
        contentValues.put(UserInfoColumns.INVITED_CODE, info.getInvitedCode());
        contentValues.put(UserInfoColumns.VIP_TYPE, info.getVipType());
        // Unlike the other flags, true is written as 0 and false as 1. fromCursor maps 1 back to
        // false and any other value to true, so the two sides must change together.
        contentValues.put(UserInfoColumns.IS_INFO_COMPLETE, info.isIs_info_complete() ? 0 : 1);

        contentValues.put(UserInfoColumns.SCORE_PUSH_CONFIG, info.isScore_push_config() ? 1 : 0);
        contentValues.put(UserInfoColumns.QUESTION_ANSWER_VOICE_CONFIG, info.isQuestion_answer_voice_config() ? 1 : 0);
        contentValues.put(UserInfoColumns.OPERATION_PUSH_CONFIG, info.isOperation_push_config() ? 1 : 0);
        contentValues.put(UserInfoColumns.HOTTOPIC_PUSH_CONFIG, info.isHottopic_push_config() ? 1 : 0);
        contentValues.put(UserInfoColumns.MY_ENTERTOPIC_MSG_CONFIG, info.isMy_entertopic_msg_config() ? 1 : 0);
        contentValues.put(UserInfoColumns.MY_ANSWER_MSG_CONFIG, info.isMy_answer_msg_config() ? 1 : 0);
        contentValues.put(UserInfoColumns.MY_ASK_MSG_CONFIG, info.isMy_ask_msg_config() ? 1 : 0);
        contentValues.put(UserInfoColumns.COMMUNICATION_MSG_CONFIG, info.isCommunication_msg_config() ? 1 : 0);
        contentValues.put(UserInfoColumns.HOTSPECIAL_PUSH_CONFIG, info.isHotspecial_push_config() ? 1 : 0);
        contentValues.put(UserInfoColumns.EDU_SCHOOL_ID,info.getEdu_school_id());

        return contentValues;
    }


    /**
     * delete all data
     */
    public static synchronized int deleteAllUserInfo(Context context) {
        // A null where clause removes every row; returns the count removed. Being static
        // synchronized, this method locks the UserInfoDao class, as fromCursor does.
        return context.getContentResolver().delete(UserInfoColumns.CONTENT_URI,
                null, null);
    }

    /**
     * query user info by user id
     */
    public static UserInfo queryByUserId(Context context, String userId) {
        // Returns null when context is null or no row matches; when several rows match, only the
        // first is converted.
        UserInfo obj = null;

        if(context==null){
            return obj;
        }

        Cursor cursor = null;
        try {
            // String.valueOf turns a null userId into the text "null", so a null ID matches only
            // rows whose user_id is literally "null".
            cursor = context.getContentResolver().query(UserInfoColumns.CONTENT_URI,
                    UserInfoColumns.getProjection(),
                    UserInfoColumns.USER_ID + " = ?",
                    new String[]{String.valueOf(userId)}, null);
            if (cursor != null && cursor.moveToNext()) {
                obj = UserInfoDao.fromCursor(cursor);
            }
        } finally {
            // Runs on both normal and exceptional exit; fromCursor has already copied the values
            // out, so closing here is the only cleanup needed.
            if (cursor != null) {
                cursor.close();
            }
        }
        return obj;
    }


    /**
     * Reads the current row without moving the cursor and returns null only for a null cursor. It
     * expects the column order of UserInfoColumns.getProjection.
     */
    synchronized static UserInfo fromCursor(Cursor cursor) {
        UserInfo t = null;
        if (cursor == null) {
            return t;
        } else {
            t = new UserInfo();
        }
        // Read by position: 1 user_id, 2 device_id, 3 user_status, 5 user_nickname into the login
        // name, 14 mobile, 15 gender, 16 profile image URL. Indexes 0, 4, 12 and 13 are skipped.
        t.setUser_id(cursor.getString(1));
        t.setDeviceid(cursor.getString(2));
        t.setUser_status(cursor.getString(3));
        t.setLoginname(cursor.getString(5));
        t.setEdu_province(cursor.getString(6));
        t.setEdu_grade(cursor.getString(7));
        t.setEdu_class(cursor.getString(8));
        t.setEdu_city(cursor.getString(9));
        t.setEdu_area(cursor.getString(10));
        t.setEdu_school(cursor.getString(11));
        t.setMobile(cursor.getString(14));
        t.setGender(cursor.getInt(15));
        t.setProfile_image_url(cursor.getString(16));
        // From here on, columns are found by name, so their place in the projection does not
        // matter; getColumnIndex gives -1 for a column the cursor lacks.
        t.setName(cursor.getString(cursor.getColumnIndex(UserInfoColumns.NAME)));
        t.setIs_mobilebind(cursor.getInt(cursor.getColumnIndex(UserInfoColumns.IS_MOBILEBIND)) == 1);
        t.setIs_bind(cursor.getInt(cursor.getColumnIndex(UserInfoColumns.IS_BIND)) == 1);
        t.setProvince_id(cursor.getInt(cursor.getColumnIndex(UserInfoColumns.PROVINCE_ID)));
        t.setCity_id(cursor.getInt(cursor.getColumnIndex(UserInfoColumns.CITY_ID)));
        t.setArea_id(cursor.getInt(cursor.getColumnIndex(UserInfoColumns.AREA_ID)));
        t.setEdu_grade_id(cursor.getInt(cursor.getColumnIndex(UserInfoColumns.EDU_GRADE_ID)));
        t.setInvite_code(cursor.getString(cursor.getColumnIndex(UserInfoColumns.INVITE_CODE)));
        t.setTopic_count(cursor.getInt(cursor.getColumnIndex(UserInfoColumns.TOPIC_COUNT)));
        t.setAccept_count(cursor.getInt(cursor.getColumnIndex(UserInfoColumns.ACCEPT_COUNT)));
        t.setQuestion_count(cursor.getInt(cursor.getColumnIndex(UserInfoColumns.QUESTION_COUNT)));
        t.setInvitedCode(cursor.getString(cursor.getColumnIndex(UserInfoColumns.INVITED_CODE)));
        t.setIsvip(cursor.getString(cursor.getColumnIndex(UserInfoColumns.VIP_TYPE)));

        // A flag is true only when the stored value is exactly 1; any other value reads as false.
        t.setScore_push_config(cursor.getInt(cursor.getColumnIndex(UserInfoColumns.SCORE_PUSH_CONFIG)) == 1);
        t.setQuestion_answer_voice_config(cursor.getInt(cursor.getColumnIndex(UserInfoColumns.QUESTION_ANSWER_VOICE_CONFIG)) == 1);
        t.setOperation_push_config(cursor.getInt(cursor.getColumnIndex(UserInfoColumns.OPERATION_PUSH_CONFIG)) == 1);
        t.setHottopic_push_config(cursor.getInt(cursor.getColumnIndex(UserInfoColumns.HOTTOPIC_PUSH_CONFIG)) == 1);
        t.setMy_entertopic_msg_config(cursor.getInt(cursor.getColumnIndex(UserInfoColumns.MY_ENTERTOPIC_MSG_CONFIG)) == 1);
        t.setHotspecial_push_config(cursor.getInt(cursor.getColumnIndex(UserInfoColumns.HOTSPECIAL_PUSH_CONFIG)) == 1);
        t.setMy_answer_msg_config(cursor.getInt(cursor.getColumnIndex(UserInfoColumns.MY_ANSWER_MSG_CONFIG)) == 1);
        t.setMy_ask_msg_config(cursor.getInt(cursor.getColumnIndex(UserInfoColumns.MY_ASK_MSG_CONFIG)) == 1);
        t.setCommunication_msg_config(cursor.getInt(cursor.getColumnIndex(UserInfoColumns.COMMUNICATION_MSG_CONFIG)) == 1);

        // A stored 1 reads as incomplete, and any other value, including 0, reads as complete.
        t.setIs_info_complete(cursor.getInt(cursor.getColumnIndex(UserInfoColumns.IS_INFO_COMPLETE)) == 1 ? false : true);

        return t;
    }

    /**
     * update object data by id
     */
    public static int updateUserInfo(Context context, UserInfo obj) {
        // Rewrites every mapped column on rows whose user_id equals the object's ID. Returns how
        // many rows changed, which is 0 when the user has no row yet.
        ContentValues contentValues = toContentValues(obj);
        int result = context.getContentResolver().update(UserInfoColumns.CONTENT_URI,
                contentValues, UserInfoColumns.USER_ID + " = ?", new String[]{String.valueOf(obj.getUser_id())});
        return result;
    }

}
