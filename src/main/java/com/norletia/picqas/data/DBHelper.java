/*
 * Opens and versions one SQLite database through Android's SQLiteOpenHelper, and hands every
 * caller the same lazily built instance. For a new database, onCreate calls createTables.
 * createTables writes the oldest tables directly, then replays the version steps from V4ToV5
 * onward, so a new install takes the same path through the schema as an upgraded one. For an
 * existing database, onUpgrade runs each step whose version boundary lies between the stored and
 * the current version, in ascending order, and then empties image_cache. The steps depend on each
 * other, because later ones alter tables that earlier ones create, so their order has to be kept.
 */
package com.norletia.picqas.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Version that SQLiteOpenHelper compares with the one stored in the file to choose between
     * onCreate and onUpgrade. Raising it needs a new step in onUpgrade and the same call appended
     * at the end of createTables; otherwise new and upgraded installs end with different schemas.
     */
    private static final int DATABASE_VERSION = 21;
    /**
     * File name of the database; a different name would open a separate, empty database rather
     * than the existing one.
     */
    private static final String DATABASE_NAME = "com.liveaa.db.education";
    /**
     * Shared helper, set once by singleton and kept for the life of the process.
     */
    private static DBHelper instance;

    /**
     * Synchronized so that two threads calling at once cannot each build a helper. The first call
     * decides the instance, and later calls ignore their context argument. Storing the application
     * context keeps an Activity or other short-lived context from being held by the helper.
     */
    public static synchronized DBHelper singleton(Context context) {
        if (instance == null)
            instance = new DBHelper(context.getApplicationContext());
        return instance;
    }

    /**
     * Private, so singleton is the only way to obtain a helper; the null cursor factory selects
     * the default cursors.
     */
    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Called only when the file has no stored version yet. SQLiteOpenHelper runs it inside a
        // transaction, so if any statement throws, no partial schema remains and no version is
        // written.
        createTables(db);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // onUpgrade is only called for an existing database, so oldVersion is at least 1 and this
        // equality acts like the <= tests below. Each test runs one step whose boundary is
        // crossed. For example, going from 15 to 21 runs V15ToV16, V16ToV17, V17ToV18, V19ToV20
        // and V20ToV21 in that order and skips every earlier step.
        if (oldVersion == 1 && newVersion >= 2)
            V1ToV2(db);
        if (oldVersion <= 2 && newVersion >= 3)
            V2ToV3(db);
        if (oldVersion <= 3 && newVersion >= 4)
            V3ToV4(db);
        if (oldVersion <= 4 && newVersion >= 5)
            V4ToV5(db);
        if (oldVersion <= 5 && newVersion >= 6)
            V5ToV6(db);
        if (oldVersion <= 6 && newVersion >= 7)
            V6ToV7(db);
        if (oldVersion <= 7 && newVersion >= 8)
            V7ToV8(db);
        if (oldVersion <= 8 && newVersion >= 9)
            V8ToV9(db);
        if (oldVersion <= 9 && newVersion >= 10)
            V9ToV10(db);
        if (oldVersion <= 10 && newVersion >= 11)
            V10ToV11(db);
        if (oldVersion <= 11 && newVersion >= 12)
            V11ToV12(db);
        // No step covers the 12-to-13 boundary, so a database stored at 12 or at 13 both continue
        // here with V13ToV14.
        if (oldVersion <= 13 && newVersion >= 14)
            V13ToV14(db);
        if (oldVersion <= 14 && newVersion >= 15)
            V14ToV15(db);
        if (oldVersion <= 15 && newVersion >= 16) {
            V15ToV16(db);
        }
        if (oldVersion <= 16 && newVersion >= 17) {
            V16ToV17(db);
        }
        if (oldVersion <= 17 && newVersion >= 18) {
            V17ToV18(db);
        }
        // Likewise nothing covers 18 to 19, so a database stored at 18 or 19 goes straight to
        // V19ToV20.
        if (oldVersion <= 19 && newVersion >= 20) {
            V19ToV20(db);
        }
        if (oldVersion <= 20 && newVersion >= 21) {
            V20ToV21(db);
        }
        // Runs after every upgrade, whatever the versions, and removes all cached rows.
        // image_cache exists here for any path, because a database older than 5 passes through
        // V4ToV5 first. If this or any step throws, the transaction rolls back and the stored
        // version stays unchanged.
        db.execSQL("DELETE FROM image_cache");

    }

    /**
     * createTables already builds favorite with this column, so this step matters only for
     * databases created at version 1.
     */
    private void V1ToV2(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE favorite ADD COLUMN question_from TEXT ;");
    }

    private void V2ToV3(SQLiteDatabase db) {
        // LONG is not a SQLite type name; under SQLite's affinity rules it gets NUMERIC affinity,
        // so whole numbers are still stored as integers.
        db.execSQL("ALTER TABLE favorite ADD COLUMN update_timestamp LONG ;");

        db.execSQL("ALTER TABLE favorite ADD COLUMN statusCode INTEGER ;");

        // Upload is created here without imgId. V6ToV7 later drops and rebuilds it, so upload rows
        // written before version 7 do not survive that upgrade.
        db.execSQL("CREATE TABLE Upload(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "imgLocalUuid TEXT," +
                "imgOriginPath TEXT," +
                "imgGrayPath TEXT," +
                "status INTEGER," +
                "timeStamp LONG," +
                "blurValue INTEGER," +
                "retry INTEGER," +
                "updateTimestamp LONG " +

                ");");
    }

    /**
     * createTables does not call this step. It writes circle, tags and cirlce_message itself with
     * the same columns, and user_info_2 comes from V4ToV5, which drops the version built here
     * before recreating it.
     */
    private void V3ToV4(SQLiteDatabase db) {

        // Replaced outright in V4ToV5, so user rows stored between versions 4 and 5 are lost on
        // that upgrade.
        db.execSQL("CREATE TABLE user_info_2(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "user_id TEXT," +
                "device_id TEXT," +
                "user_status INTEGER," +
                "type INTEGER," +
                "user_nickname TEXT," +
                "user_province TEXT," +
                "user_grade TEXT," +
                "user_class TEXT," +
                "user_city TEXT," +
                "user_area TEXT," +
                "user_school TEXT," +
                "profile_image_url TEXT," +
                "user_createtime LONG," +
                "user_privilege INTEGER," +
                "user_gender INTEGER," +
                "mobile TEXT," +
                "gps_x FLOAT," +
                "gps_y FLOAT " +
                ");");

        db.execSQL("CREATE TABLE circle(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "postId TEXT," +
                "postTitle TEXT," +
                "postContent TEXT," +
                "postPic TEXT," +
                "postCreateTime LONG," +
                "postUpCount LONG," +
                "postCommentCount LONG," +
                "userId TEXT," +
                "userName TEXT," +
                "userGrade TEXT," +
                "userAvatar TEXT," +
                "userGender INTEGER," +
                "status INTEGER," +
                "isSupport INTEGER," +
                "isBest INTEGER," +
                "isBestUrl TEXT," +
                "replyId TEXT" +
                ");");

        // _cid is the row key; _id is an ordinary integer with no uniqueness, so the same _id may
        // appear in several rows.
        db.execSQL("CREATE TABLE tags(" +
                "_cid INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_id INTEGER," +
                "tag_order INTEGER," +
                "parent_id INTEGER," +
                "type INTEGER," +
                "url TEXT," +
                "name TEXT" +

                ");");


        db.execSQL("CREATE TABLE cirlce_message(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "topicID TEXT," +
                "avatarURL TEXT," +
                "nickName TEXT," +
                "content TEXT," +
                "replyTime LONG," +
                "replyType INTEGER," +
                "status INTEGER" +
                ");");
    }

    /**
     * Must run after circle, tags and cirlce_message exist, because the ALTER TABLE statements
     * below throw on a missing table; both onUpgrade and createTables create those tables first.
     */
    private void V4ToV5(SQLiteDatabase db){

        // Drop and recreate rather than ALTER: the stored user row is discarded, and the new
        // layout adds region ids, counters, codes and binding flags in one go.
        db.execSQL("DROP TABLE IF EXISTS user_info_2;");

        db.execSQL("CREATE TABLE user_info_2(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "user_id TEXT," +
                "device_id TEXT," +
                "user_status INTEGER," +
                "type INTEGER," +
                "user_nickname TEXT," +
                "user_province TEXT," +
                "user_grade TEXT," +
                "user_class TEXT," +
                "user_city TEXT," +
                "user_area TEXT," +
                "user_school TEXT," +
                "profile_image_url TEXT," +
                "user_createtime LONG," +
                "user_privilege INTEGER," +
                "user_gender INTEGER," +
                "mobile TEXT," +
                "name TEXT," +
                "province_id INTEGER," +
                "city_id INTEGER," +
                "area_id INTEGER," +
                "edu_grade_id INTEGER," +
                "invite_code TEXT," +
                "topic_count INTEGER," +
                "accept_count INTEGER," +
                "question_count INTEGER," +
                "is_bind INTEGER," +
                "is_mobilebind INTEGER," +
                "invited_code TEXT," +
                "gps_x FLOAT," +
                "gps_y FLOAT " +
                ");");

        // Removes favorite from then on. In createTables this also drops the favorite table
        // created moments earlier, so a database at version 5 or later has no favorite table on
        // either path.
        db.execSQL("DROP TABLE IF EXISTS favorite;");

        db.execSQL("ALTER TABLE tags ADD COLUMN label TEXT ;");

        db.execSQL("CREATE TABLE problem(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "user_name TEXT," +
                "image_uuid TEXT," +
                "qid TEXT," +
                "id TEXT," +
                "image_url TEXT," +
                "image_path TEXT," +
                "content TEXT," +
                "kind INTEGER," +
                "regResult TEXT," +
                "question_from TEXT," +
                "timeStamp LONG," +
                "status INTEGER," +
                "statusCode INTEGER " +
                ");");

        // answer declares no key; its rows link to images only through image_id, and nothing
        // prevents duplicate rows.
        db.execSQL("CREATE TABLE answer(" +
                "image_id TEXT," +
                "questionId TEXT," +
                "questionAnswer TEXT," +
                "questionAnalysis TEXT," +
                "questionBody TEXT," +
                "questionHtml TEXT," +
                "questionTags TEXT," +
                "question_score DOUBLE," +
                "question_index INTEGER," +
                "kind INTEGER," +
                "update_timestamp LONG" +
                ");");

        db.execSQL("CREATE TABLE ops(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "prize_id TEXT," +
                "image_url TEXT," +
                "prize_url TEXT," +
                "prize_text TEXT," +
                "prize_type INTEGER," +
                "timestamp LONG" +
                ");");

        // Adding a column whose name already exists throws, so this step can run only once per
        // database, which the version checks guarantee.
        db.execSQL("ALTER TABLE circle ADD COLUMN topType INTEGER ;");
        db.execSQL("ALTER TABLE circle ADD COLUMN bestReply TEXT ;");
        db.execSQL("ALTER TABLE circle ADD COLUMN isBestReply INTEGER ;");
        db.execSQL("ALTER TABLE circle ADD COLUMN circle_tag_id INTEGER ;");
        db.execSQL("ALTER TABLE circle ADD COLUMN isTemp INTEGER ;");
        db.execSQL("ALTER TABLE cirlce_message ADD COLUMN userID TEXT ;");

        db.execSQL("CREATE TABLE unread(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "image_id TEXT );");

        db.execSQL("CREATE TABLE subjects(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "status INTEGER, " +
                "imageUrl TEXT, " +
                "description TEXT, " +
                "subjectID INTEGER, " +
                "name TEXT, " +
                "ordId INTEGER " +
                ");");

        db.execSQL("CREATE TABLE query(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "image_uuid TEXT, " +
                "image_url TEXT, " +
                "content TEXT, " +
                "kind TEXT, " +
                "timeStamp LONG, " +
                "status INTEGER, " +
                "statusCode INTEGER " +
                ");");

        // This is the table onUpgrade empties after every upgrade; V6ToV7 and V7ToV8 add flag
        // columns to it.
        db.execSQL("CREATE TABLE image_cache(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "image_uuid TEXT, " +
                "cache TEXT, " +
                "time_stamp LONG " +
                ");");

    }

    private void V5ToV6(SQLiteDatabase db){

        // Recreates problem with exactly the columns it had, so the net effect of this step is to
        // delete every stored problem row.
        db.execSQL("DROP TABLE IF EXISTS problem;");

        db.execSQL("CREATE TABLE problem(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "user_name TEXT," +
                "image_uuid TEXT," +
                "qid TEXT," +
                "id TEXT," +
                "image_url TEXT," +
                "image_path TEXT," +
                "content TEXT," +
                "kind INTEGER," +
                "regResult TEXT," +
                "question_from TEXT," +
                "timeStamp LONG," +
                "status INTEGER," +
                "statusCode INTEGER " +
                ");");
    }

    private void V6ToV7(SQLiteDatabase db){
        // Upload is rebuilt with its earlier columns and then given imgId, which also removes all
        // stored upload rows.
        db.execSQL("DROP TABLE IF EXISTS Upload;");

        db.execSQL("CREATE TABLE Upload(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "imgLocalUuid TEXT," +
                "imgOriginPath TEXT," +
                "imgGrayPath TEXT," +
                "status INTEGER," +
                "timeStamp LONG," +
                "blurValue INTEGER," +
                "retry INTEGER," +
                "updateTimestamp LONG" +
                ");");

        db.execSQL("ALTER TABLE Upload ADD COLUMN imgId TEXT ;");


        // replylist and postlist keep _id as TEXT with no key constraint and store counts and
        // flags as TEXT, so sorting on them is textual; for example, '10' sorts before '9'.
        db.execSQL("CREATE TABLE replylist(" +
                "lastmodify TEXT, " +
                "createtime TEXT," +
                "content TEXT," +
                "image_url TEXT," +
                "author_id TEXT," +
                "_id TEXT," +
                "is_accept TEXT," +
                "best_reply_userid TEXT," +
                "post_score TEXT," +
                "author_gender TEXT," +
                "author_login_name TEXT," +
                "author_profile_image_url TEXT" +
                ");");

        db.execSQL("CREATE TABLE postlist(" +
                "_id TEXT," +
                "score TEXT," +
                "createtime TEXT," +
                "lastmodify TEXT," +
                "grade TEXT," +
                "image_url TEXT," +
                "url TEXT," +
                "subject TEXT," +
                "content TEXT," +

                "best_reply_userid TEXT," +
                "outtime TEXT," +
                "is_accept TEXT," +
                "reply_count TEXT," +
                "reply_user_count TEXT," +
                "top_type TEXT," +
                "isself TEXT," +

                "author_id TEXT," +
                "author_edu_grade TEXT," +
                "author_gender TEXT," +
                "author_login_name TEXT," +
                "author_profile_image_url TEXT" +
                ");");

        db.execSQL("CREATE TABLE buylist(" +

                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "id TEXT," +
                "description TEXT," +
                "gold TEXT," +
                "createTime TEXT," +
                "payType TEXT" +
                ");");

        // The DEFAULT also applies to rows already in unread, which read back -1 for cache_index,
        // as do later inserts that omit it.
        db.execSQL("ALTER TABLE unread ADD COLUMN cache_index INTEGER DEFAULT -1;");

        // These alters rely on answer and image_cache having been created in V4ToV5.
        db.execSQL("ALTER TABLE answer ADD COLUMN id TEXT ;");
        db.execSQL("ALTER TABLE answer ADD COLUMN audio_gold INTEGER ;");
        db.execSQL("ALTER TABLE answer ADD COLUMN audio_duration INTEGER ;");
        db.execSQL("ALTER TABLE answer ADD COLUMN audio_url TEXT ;");
        db.execSQL("ALTER TABLE image_cache ADD COLUMN is_ask INTEGER ;");

        db.execSQL("CREATE TABLE audiobuy(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "audio_id TEXT, " +
                "token TEXT," +
                "audio_path TEXT" +
                ");");

        // _cid is the row key; the message's own _id is kept as plain text beside it and may
        // repeat.
        db.execSQL("CREATE TABLE messagelist(" +
                "_cid INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_id TEXT," +
                "tag_id TEXT," +
                "reply_text TEXT," +
                "text TEXT," +
                "image_url TEXT," +
                "score TEXT," +
                "loginname TEXT," +
                "profile_image_url TEXT," +
                "from_user_id TEXT," +
                "createtime TEXT," +
                "type TEXT," +
                "contentid TEXT," +
                "contenttype TEXT," +
                "status TEXT" +

                ");");

    }

    /**
     * Relies on problem from V5ToV6, answer and image_cache from V4ToV5, and buylist from V6ToV7
     * already existing.
     */
    private void V7ToV8(SQLiteDatabase db){


        db.execSQL("ALTER TABLE problem ADD COLUMN hasAudio INTEGER ;");
        db.execSQL("ALTER TABLE problem ADD COLUMN isPay INTEGER ;");
        db.execSQL("ALTER TABLE problem ADD COLUMN hasNewAudio INTEGER ;");
        db.execSQL("ALTER TABLE problem ADD COLUMN newAudioQuestionId TEXT ;");
        db.execSQL("ALTER TABLE answer ADD COLUMN audio_status TEXT ;");
        db.execSQL("ALTER TABLE image_cache ADD COLUMN is_request_audio INTEGER ;");
        db.execSQL("ALTER TABLE buylist ADD COLUMN goldType TEXT ;");
    }

    private void V8ToV9(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE answer ADD COLUMN audio_has_comment INTEGER ;");
        // user_info_2 here is the layout rebuilt in V4ToV5; the config columns added here and in
        // V11ToV12 start out null for existing rows.
        db.execSQL("ALTER TABLE user_info_2 ADD COLUMN score_push_config INTEGER ;");
        db.execSQL("ALTER TABLE circle ADD COLUMN lastmodify LONG ;");
    }

    private void V9ToV10(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE buylist ADD COLUMN money LONG ;");
    }

    private void V10ToV11(SQLiteDatabase db) {


        // viplist stores every field, including time and pay, as TEXT.
        db.execSQL("CREATE TABLE viplist(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "description TEXT," +
                "durationDesc TEXT," +
                "feePerHourDesc TEXT," +
                "goldType TEXT," +
                "payType TEXT," +
                "teacherMobile TEXT," +
                "salesMobile TEXT," +
                "salesName TEXT," +
                "teacherName TEXT," +
                "time TEXT," +
                "pay TEXT" +
                ");");

        db.execSQL("ALTER TABLE user_info_2 ADD COLUMN vip_type TEXT ;");





    }

    private void V11ToV12(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE wbbuy(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "wb_id TEXT" +
                ");");
        db.execSQL("ALTER TABLE user_info_2 ADD COLUMN question_answer_voice_config INTEGER ;");
        db.execSQL("ALTER TABLE user_info_2 ADD COLUMN operation_push_config INTEGER ;");
        db.execSQL("ALTER TABLE user_info_2 ADD COLUMN hottopic_push_config INTEGER ;");
        db.execSQL("ALTER TABLE user_info_2 ADD COLUMN my_entertopic_msg_config INTEGER ;");
        db.execSQL("ALTER TABLE user_info_2 ADD COLUMN my_answer_msg_config INTEGER ;");
        db.execSQL("ALTER TABLE user_info_2 ADD COLUMN my_ask_msg_config INTEGER ;");
        db.execSQL("ALTER TABLE user_info_2 ADD COLUMN communication_msg_config INTEGER ;");

        // teacher exists only at versions 12 and 13. V13ToV14 drops it, and because createTables
        // runs both steps, a new install also ends without it.
        db.execSQL("CREATE TABLE teacher(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "name TEXT," +
                "grade TEXT," +
                "subject TEXT," +
                "teacher_photo TEXT," +
                "teacherId TEXT," +
                "type INTEGER," +
                "courseYear INTEGER," +
                "teacherIdentity INTEGER," +
                "gender INTEGER," +
                "star INTEGER," +
                "selfDescription TEXT," +
                "follow INTEGER" +
                ");");

        db.execSQL("CREATE TABLE video(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "videoId TEXT," +
                "videoName TEXT," +
                "videoPhoto TEXT," +
                "videoUrl TEXT," +
                "description TEXT," +
                "videoCommentNum INTEGER," +
                "videoTime INTEGER," +
                "type INTEGER" +
                ");");


        db.execSQL("CREATE TABLE videoComment(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "postId TEXT," +
                "postContent TEXT," +
                "postCreateTime LONG," +
                "userid TEXT," +
                "userName TEXT," +
                "userAvatar TEXT," +
                "userGender INTEGER," +
                "videoId TEXT" +
                ");");
        db.execSQL("ALTER TABLE user_info_2 ADD COLUMN edu_school_id TEXT ;");
        db.execSQL("ALTER TABLE user_info_2 ADD COLUMN is_info_complete TEXT ;");


        // question_id is declared LONG, so it takes NUMERIC affinity, while the other id columns
        // here are TEXT.
        db.execSQL("CREATE TABLE audio_and_board(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "duration INTEGER," +
                "gold INTEGER," +
                "hasCommentAudio INTEGER," +
                "hasNewAudio INTEGER," +
                "id TEXT," +
                "is_pay INTEGER," +
                "name TEXT," +
                "question_id LONG," +
                "teacher_id TEXT," +
                "type INTEGER," +
                "url TEXT," +
                "order_id TEXT" +
                ");");
        db.execSQL("ALTER TABLE problem ADD COLUMN is_selected INTEGER ;");

        db.execSQL("ALTER TABLE circle ADD COLUMN myReplyContent TEXT ;");

        db.execSQL("ALTER TABLE problem ADD COLUMN audioType INTEGER ;");
        db.execSQL("ALTER TABLE circle ADD COLUMN title TEXT ;");

    }

    private void V13ToV14(SQLiteDatabase db) {
        // Drops the teacher table from V11ToV12; no later step recreates it.
        db.execSQL("DROP TABLE IF EXISTS teacher;");

        // This friend layout does not last: V14ToV15 drops it and builds a new one, so need_invite
        // never reaches a current database.
        db.execSQL("CREATE TABLE friend(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "status INTEGER," +
                "display_name TEXT," +
                "number TEXT," +
                "contact_id LONG," +
                "photo_thumbnail_uri TEXT," +
                "sort_letters TEXT," +
                "need_invite INTEGER DEFAULT -1," +
                "merge_type INTEGER DEFAULT 1," +
                "sort_key TEXT," +
                "account_name TEXT," +
                "simple_spell TEXT," +
                "whole_spell TEXT," +
                "ch_name TEXT" +
                ");");

        // postlist comes from V6ToV7, which must already have run.
        db.execSQL("ALTER TABLE postlist ADD COLUMN type TEXT;");



    }

    private void V14ToV15(SQLiteDatabase db){

        // Dropping discards every friend row stored at version 14. The new layout replaces
        // need_invite with invite_type and adds invite_sms_time_stamp.
        db.execSQL("DROP TABLE IF EXISTS friend;");


        db.execSQL("CREATE TABLE friend(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "status INTEGER," +
                "display_name TEXT," +
                "number TEXT," +
                "contact_id LONG," +
                "photo_thumbnail_uri TEXT," +
                "sort_letters TEXT," +
                "invite_type INTEGER," +
                "merge_type INTEGER DEFAULT 1," +
                "invite_sms_time_stamp LONG," +
                "sort_key TEXT," +
                "account_name TEXT," +
                "simple_spell TEXT," +
                "whole_spell TEXT," +
                "ch_name TEXT" +
                ");");


    }

    private void V15ToV16(SQLiteDatabase db){
        db.execSQL("ALTER TABLE circle ADD COLUMN is_friend TEXT;");
    }

    private void V16ToV17(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE circle ADD COLUMN imageUrls TEXT;");
        db.execSQL("ALTER TABLE circle ADD COLUMN userSchool TEXT;");
    }

    private void V17ToV18(SQLiteDatabase db){

        db.execSQL("ALTER TABLE answer ADD COLUMN image_url TEXT;");
        // friend here is the V14ToV15 layout. Each DEFAULT 0 gives rows already present 0 for
        // gender, is_friend and is_quested.
        db.execSQL("ALTER TABLE friend ADD COLUMN user_id TEXT;");
        db.execSQL("ALTER TABLE friend ADD COLUMN profile_image_url TEXT;");
        db.execSQL("ALTER TABLE friend ADD COLUMN login_name TEXT;");
        db.execSQL("ALTER TABLE friend ADD COLUMN gender INTEGER DEFAULT 0;");
        db.execSQL("ALTER TABLE friend ADD COLUMN edu_school TEXT;");
        db.execSQL("ALTER TABLE friend ADD COLUMN edu_grade TEXT;");
        db.execSQL("ALTER TABLE friend ADD COLUMN is_friend INTEGER DEFAULT 0;");
        db.execSQL("ALTER TABLE friend ADD COLUMN is_quested INTEGER DEFAULT 0;");

    }

    private void V19ToV20(SQLiteDatabase db){

        // These columns sit beside the ones V17ToV18 added. The _new suffix keeps the names
        // distinct, since adding a column under an existing name throws.
        db.execSQL("ALTER TABLE answer ADD COLUMN image_url_new TEXT;");
        db.execSQL("ALTER TABLE friend ADD COLUMN user_id_new TEXT;");
        db.execSQL("ALTER TABLE friend ADD COLUMN profile_image_url_new TEXT;");
        db.execSQL("ALTER TABLE friend ADD COLUMN login_name_new TEXT;");
        db.execSQL("ALTER TABLE friend ADD COLUMN gender_new INTEGER DEFAULT 0;");
        db.execSQL("ALTER TABLE friend ADD COLUMN edu_school_new TEXT;");
        db.execSQL("ALTER TABLE friend ADD COLUMN edu_grade_new TEXT;");
        db.execSQL("ALTER TABLE friend ADD COLUMN is_friend_new INTEGER DEFAULT 0;");
        db.execSQL("ALTER TABLE friend ADD COLUMN is_quested_new INTEGER DEFAULT 0;");

        db.execSQL("ALTER TABLE circle ADD COLUMN postPraiseCount LONG;");

        // 判题新增字段
        db.execSQL("ALTER TABLE problem ADD COLUMN isNew INTEGER DEFAULT 0;");
        db.execSQL("ALTER TABLE problem ADD COLUMN reason TEXT;");
    }

    private void V20ToV21(SQLiteDatabase db){
        db.execSQL("ALTER TABLE user_info_2 ADD COLUMN hotspecial_push_config INTEGER ;");
    }

    /**
     * Builds the whole schema for a new database. favorite, circle, tags and cirlce_message are
     * written directly, and favorite already carries the columns that V1ToV2 and V2ToV3 add. Then
     * every step from V4ToV5 to V20ToV21 runs in onUpgrade's order. Even steps that only drop and
     * rebuild a table are kept, because later alters depend on the rebuilt layout.
     */
    private void createTables(SQLiteDatabase db) {

        // The drop lets the create that follows succeed even if favorite is already present.
        db.execSQL("DROP TABLE IF EXISTS favorite;");

        db.execSQL("CREATE TABLE favorite(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "user_name TEXT," +
                "questionId TEXT," +
                "questionAnswer TEXT," +
                "questionAnalysis TEXT," +
                "questionBody TEXT," +
                "questionHtml TEXT," +
                "questionTags TEXT," +
                "image_path TEXT," +
                "image_uuid TEXT," +
                "image_url TEXT," +
                "count INTEGER," +
                "nextCursor INTEGER," +
                "totalNumber INTEGER," +
                "kind INTEGER," +
                "regResult TEXT," +
                "question_from TEXT," +
                "timeStamp LONG," +
                "update_timestamp LONG," +
                "status INTEGER," +
                "statusCode INTEGER " +
                ");");

        db.execSQL("CREATE TABLE circle(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "postId TEXT," +
                "postTitle TEXT," +
                "postContent TEXT," +
                "postPic TEXT," +
                "postCreateTime LONG," +
                "postUpCount LONG," +
                "postCommentCount LONG," +
                "userId TEXT," +
                "userName TEXT," +
                "userGrade TEXT," +
                "userAvatar TEXT," +
                "userGender INTEGER," +
                "status INTEGER," +
                "isSupport INTEGER," +
                "isBest INTEGER," +
                "isBestUrl TEXT," +
                "replyId TEXT" +
                ");");

        db.execSQL("CREATE TABLE tags(" +
                "_cid INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_id INTEGER," +
                "tag_order INTEGER," +
                "parent_id INTEGER," +
                "type INTEGER," +
                "url TEXT," +
                "name TEXT" +

                ");");

        db.execSQL("CREATE TABLE cirlce_message(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "topicID TEXT," +
                "avatarURL TEXT," +
                "nickName TEXT," +
                "content TEXT," +
                "replyTime LONG," +
                "replyType INTEGER," +
                "status INTEGER" +
                ");");

        // From here on the calls mirror onUpgrade. V4ToV5 creates user_info_2, answer, image_cache
        // and other tables that the following steps alter, so it must come first.
        V4ToV5(db);

        V5ToV6(db);

        V6ToV7(db);

        V7ToV8(db);

        V8ToV9(db);

        V9ToV10(db);

        V10ToV11(db);

        V11ToV12(db);

        V13ToV14(db);

        V14ToV15(db);

        V15ToV16(db);

        V16ToV17(db);

        V17ToV18(db);

        V19ToV20(db);

        // New steps go after this call, so that a new install is built in the same order as an
        // upgrade.
        V20ToV21(db);
    }

}
