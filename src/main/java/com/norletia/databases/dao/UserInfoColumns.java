/*
 * Names the user info table and its columns, and builds the content URI that UserInfoDao uses for
 * every query, insert, update and delete. getProjection fixes the column order that
 * UserInfoDao.fromCursor relies on when it reads its first columns by position rather than by
 * name.
 */
package com.norletia.databases.dao;

import android.net.Uri;
import android.provider.BaseColumns;

// 用户信息表
public class UserInfoColumns {
    /**
     * Also the last path segment of CONTENT_URI, so renaming the table changes the URI the
     * provider is reached through.
     */
    public static final String TABLE_NAME = "user_info_2";//数据库表名
    /**
     * The platform's standard "_id" column; it is the first entry of getProjection and so sits at
     * index 0 of query results, where fromCursor skips it.
     */
    public static final String ID = BaseColumns._ID; // id
    public static final String USER_ID = "user_id"; // user_id
    public static final String DEVICE_ID = "device_id"; // device_id
    public static final String USER_STATUS = "user_status"; // user_status
    public static final String TYPE = "type"; // type
    public static final String USER_NICKNAME = "user_nickname"; // user_nickname
    public static final String USER_PROVINCE = "user_province"; // user_province
    public static final String USER_GRADE = "user_grade"; // user_grade
    public static final String USER_CLASS = "user_class"; // user_class
    public static final String USER_CITY = "user_city"; // user_city
    public static final String USER_AREA = "user_area"; // user_area
    public static final String USER_SCHOOL = "user_school"; // user_school
    public static final String PROFILE_IMAGE_URL = "profile_image_url"; // profile_image_url
    public static final String USER_CREATETIME = "user_createtime"; // user_createtime
    public static final String USER_PRIVILEGE = "user_privilege"; // user_privilege
    public static final String USER_GENDER = "user_gender"; // user_gender
    public static final String MOBILE = "mobile"; // mobile
    /**
     * GPS_X and GPS_Y do not appear in getProjection, so queries that use that projection never
     * return them.
     */
    public static final String GPS_X = "gps_x"; // gps_x
    public static final String GPS_Y = "gps_y"; // gps_y
    public static final String NAME = "name";
    public static final String IS_MOBILEBIND = "is_mobilebind";
    public static final String IS_BIND = "is_bind";
    public static final String PROVINCE_ID = "province_id";
    public static final String CITY_ID = "city_id";
    public static final String AREA_ID = "area_id";
    public static final String EDU_GRADE_ID = "edu_grade_id";
    public static final String INVITE_CODE = "invite_code";
    public static final String TOPIC_COUNT = "topic_count";
    public static final String ACCEPT_COUNT = "accept_count";
    public static final String QUESTION_COUNT = "question_count";
    public static final String INVITED_CODE = "invited_code";
    public static final String SCORE_PUSH_CONFIG = "score_push_config";
    public static final String QUESTION_ANSWER_VOICE_CONFIG = "question_answer_voice_config";
    public static final String OPERATION_PUSH_CONFIG = "operation_push_config";
    public static final String HOTTOPIC_PUSH_CONFIG = "hottopic_push_config";
    public static final String MY_ENTERTOPIC_MSG_CONFIG = "my_entertopic_msg_config";
    public static final String MY_ANSWER_MSG_CONFIG = "my_answer_msg_config";
    public static final String MY_ASK_MSG_CONFIG = "my_ask_msg_config";
    public static final String COMMUNICATION_MSG_CONFIG = "communication_msg_config";
    public static final String HOTSPECIAL_PUSH_CONFIG = "hotspecial_push_config";
    public static final String VIP_TYPE = "vip_type";
    public static final String EDU_SCHOOL_ID="edu_school_id";
    /**
     * Holds 0 when the profile is complete and 1 when it is not; UserInfoDao writes and reads it
     * with this reversed mapping.
     */
    public static final String IS_INFO_COMPLETE = "is_info_complete";//是否完善了个人信息
    /**
     * use the content provider to modify  the database
     */

    public static final Uri CONTENT_URI = Uri.parse("content://com.norletia.picqas/" + TABLE_NAME);

    /**
     * Returns a new array on each call. UserInfoDao.fromCursor reads indexes 1 to 16 by position
     * (USER_ID through PROFILE_IMAGE_URL), so adding, removing or reordering any entry up to
     * PROFILE_IMAGE_URL moves those reads onto the wrong columns. Entries after it are read by
     * name and can move freely.
     */
    public static String[] getProjection() {
        return new String[]{
                ID, USER_ID, DEVICE_ID,
                USER_STATUS, TYPE, USER_NICKNAME,
                USER_PROVINCE, USER_GRADE, USER_CLASS,
                USER_CITY, USER_AREA, USER_SCHOOL,
                USER_CREATETIME, USER_PRIVILEGE,
                MOBILE, USER_GENDER, PROFILE_IMAGE_URL,
                NAME, IS_MOBILEBIND, IS_BIND, PROVINCE_ID, CITY_ID, AREA_ID,
                EDU_GRADE_ID, INVITE_CODE, TOPIC_COUNT, ACCEPT_COUNT, QUESTION_COUNT,
                INVITED_CODE, SCORE_PUSH_CONFIG, QUESTION_ANSWER_VOICE_CONFIG,
                OPERATION_PUSH_CONFIG, HOTTOPIC_PUSH_CONFIG, MY_ENTERTOPIC_MSG_CONFIG, MY_ANSWER_MSG_CONFIG,
                MY_ASK_MSG_CONFIG, COMMUNICATION_MSG_CONFIG, VIP_TYPE,EDU_SCHOOL_ID,IS_INFO_COMPLETE,HOTSPECIAL_PUSH_CONFIG
        };
    }


}
