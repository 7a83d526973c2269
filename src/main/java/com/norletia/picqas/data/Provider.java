/*
 * Gives ContentResolver callers access to the app's SQLite tables under one authority, with one
 * flat URI path per table. A static UriMatcher turns each incoming URI into an integer code.
 * query, insert, update, delete and getType each switch on that code to pick the table, and the
 * table name is the same string as the URI path. Every database operation gets its database from
 * the helper stored in onCreate, which the framework runs before any other call on a registered
 * provider. Reads register the returned cursor on the request URI and writes call notifyChange, so
 * observers of those URIs hear about changes. The problem_answer path is a join that only query
 * and getType accept; insert, update and delete throw for it.
 */
package com.norletia.picqas.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.norletia.databases.dao.UserInfoColumns;
import com.norletia.picqas.model.Answer;
import com.norletia.picqas.model.AudioAndBoard;
import com.norletia.picqas.model.AudioBuy;
import com.norletia.picqas.model.CircleModel;
import com.norletia.picqas.model.HotLessonDbModel;
import com.norletia.picqas.model.ImageCache;
import com.norletia.picqas.model.InteractionDetailTable;
import com.norletia.picqas.model.InteractionListTable;
import com.norletia.picqas.model.MessageListTable;
import com.norletia.picqas.model.MyWalletTable;
import com.norletia.picqas.model.OpsModel;
import com.norletia.picqas.model.PostTable;
import com.norletia.picqas.model.Problem;
import com.norletia.picqas.model.QueryModel;
import com.norletia.picqas.model.ReplyListTable;
import com.norletia.picqas.model.SubjectModel;
import com.norletia.picqas.model.TeacherDbModel;
import com.norletia.picqas.model.UnReadModel;
import com.norletia.picqas.model.UploadFiles;
import com.norletia.picqas.model.UserMessage;
import com.norletia.picqas.model.VideoCommentDbModel;
import com.norletia.picqas.model.VideoDbModel;
import com.norletia.picqas.model.VipTable;
import com.norletia.picqas.util.Debug;

/**
 * Content provider for the tables of the app database.
 */
public class Provider extends ContentProvider {
    /**
     * Set once in onCreate and read by query, insert, update and delete. Each of those calls
     * getWritableDatabase on it during the call instead of keeping a database in a field, so the
     * helper decides how the database handle is reused.
     */
    private DBHelper mOpenHelper;

    /**
     * Log tag built with getName, so it is the fully qualified name
     * com.norletia.picqas.data.Provider. In this class it is used only by the failed-insert log
     * lines in insert.
     */
    public static final String TAG = Provider.class.getName();

    /**
     * Shared, class-wide map from URI to integer code, filled once in the static block. A URI it
     * does not know yields UriMatcher.NO_MATCH (-1). No case uses that value, so every method
     * falls to its default branch and throws IllegalArgumentException.
     */
    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Authority that every registered URI is built on. It has to equal the authority the provider
     * is declared with, or the system never routes those URIs here. Changing it changes the
     * content URI of every table at once.
     */
    public static final String AUTHORITY = "com.norletia.picqas";

    /**
     * Match codes that the matcher returns for each path. Each value only needs to be distinct and
     * different from NO_MATCH. They are private and only compared in the switches, so renumbering
     * them changes no behaviour as long as the static block and every switch keep using the same
     * constants.
     */
    private static final int ID_USER_MODEL = 1;
    private static final int ID_UPLOAD = 2;
    private static final int ID_CIRCLE = 3;
    private static final int ID_TAG = 4;
    private static final int ID_MESSAGE = 5;
    private static final int ID_PROBLEM = 6;
    private static final int ID_ANSWER = 7;
    private static final int ID_PROBLEM_ANSWER = 8;
    private static final int ID_PRIZE = 9;
    private static final int ID_UNREAD = 10;
    private static final int ID_SUBJECT = 11;
    private static final int ID_QUERY = 12;
    private static final int ID_IMAGE_CACHE = 13;

    /**
     * The numbering skips 14 here and 27 further down. The switches compare only against the named
     * constants, so the gaps have no effect.
     */
    private static final int ID_POST = 15;
    private static final int ID_REPLY = 16;
    private static final int ID_WALLET = 17;
    private static final int ID_AUDIO_BUY = 18;
    private static final int ID_MESSAGE_LIST = 19;
    private static final int ID_VIP = 20;
    private static final int ID_FRIEND = 21;
    private static final int ID_HOT_LESSON = 22;
    private static final int ID_VIDEO = 23;
    private static final int ID_VIDEO_COMMENT = 24;
    private static final int ID_AUDIO_AND_BOARD = 25;
    private static final int ID_WB_BUY = 26;
    private static final int ID_INTERACTION_LIST = 28;
    private static final int ID_INTERACTION_DETAIL = 29;


    /**
     * MIME types returned by getType, one per path. Each type is its path appended to a shared
     * vnd.com.norletia.picqas prefix under vnd.android.cursor.dir, the directory form that stands
     * for a result of any number of rows. There are no single-row cursor.item types, which matches
     * the matcher knowing no id-suffixed URIs.
     */
    private static final String CONTENT_TYPE_USER = "vnd.android.cursor.dir/vnd.com.norletia.picqas.user_info_2";
    private static final String CONTENT_TYPE_FRIEND = "vnd.android.cursor.dir/vnd.com.norletia.picqas.friend";
    private static final String CONTENT_TYPE_POST = "vnd.android.cursor.dir/vnd.com.norletia.picqas.postlist";
    private static final String CONTENT_TYPE_REPLY = "vnd.android.cursor.dir/vnd.com.norletia.picqas.replylist";
    private static final String CONTENT_TYPE_UPLOAD = "vnd.android.cursor.dir/vnd.com.norletia.picqas.Upload";
    private static final String CONTENT_TYPE_CIRCLE = "vnd.android.cursor.dir/vnd.com.norletia.picqas.circle";
    private static final String CONTENT_TYPE_TAGS = "vnd.android.cursor.dir/vnd.com.norletia.picqas.tags";
    private static final String CONTENT_TYPE_MESSAGE = "vnd.android.cursor.dir/vnd.com.norletia.picqas.cirlce_message";
    private static final String CONTENT_TYPE_PROBLEM = "vnd.android.cursor.dir/vnd.com.norletia.picqas.problem";
    private static final String CONTENT_TYPE_ANSWER = "vnd.android.cursor.dir/vnd.com.norletia.picqas.answer";
    private static final String CONTENT_TYPE_PROBLEM_ANSWER = "vnd.android.cursor.dir/vnd.com.norletia.picqas.problem_answer";
    private static final String CONTENT_TYPE_PRIZE = "vnd.android.cursor.dir/vnd.com.norletia.picqas.ops";
    private static final String CONTENT_TYPE_HOT_LESSON = "vnd.android.cursor.dir/vnd.com.norletia.picqas.hotLesson";
    private static final String CONTENT_TYPE_UNREAD = "vnd.android.cursor.dir/vnd.com.norletia.picqas.unread";
    private static final String CONTENT_TYPE_SUBJECT = "vnd.android.cursor.dir/vnd.com.norletia.picqas.subjects";
    private static final String CONTENT_TYPE_QUERY = "vnd.android.cursor.dir/vnd.com.norletia.picqas.query";
    private static final String CONTENT_TYPE_CACHE = "vnd.android.cursor.dir/vnd.com.norletia.picqas.image_cache";
    private static final String CONTENT_TYPE_VIDEO = "vnd.android.cursor.dir/vnd.com.norletia.picqas.video";
    private static final String CONTENT_TYPE_VIDEO_COMMENT = "vnd.android.cursor.dir/vnd.com.norletia.picqas.videoComment";
    private static final String CONTENT_TYPE_MESSAGE_LIST = "vnd.android.cursor.dir/vnd.com.norletia.picqas.messagelist";
    private static final String CONTENT_TYPE_WALLET = "vnd.android.cursor.dir/vnd.com.norletia.picqas.buylist";
    private static final String CONTENT_TYPE_AUDIO_BUY = "vnd.android.cursor.dir/vnd.com.norletia.picqas.audiobuy";
    private static final String CONTENT_TYPE_VIP = "vnd.android.cursor.dir/vnd.com.norletia.picqas.viplist";
    private static final String CONTENT_TYPE_AUDIO_AND_BOARD_INFO = "vnd.android.cursor.dir/vnd.com.norletia.picqas.audio_and_board";
    private static final String CONTENT_TYPE_WB_BUY = "vnd.android.cursor.dir/vnd.com.norletia.picqas.wbbuy";
    private static final String CONTENT_TYPE_INTERACTION_STUDY = "vnd.android.cursor.dir/vnd.com.norletia.picqas.InteractionList";
    private static final String CONTENT_TYPE_INTERACTION_DETAIL = "vnd.android.cursor.dir/vnd.com.norletia.picqas.InteractionDetail";

    /**
     * Each path string does two jobs. It is the URI segment registered in the static block, and it
     * is also the SQLite table name passed to setTables, insert, update and delete. Renaming one
     * changes both the public URI and the table the provider reads and writes, so the value must
     * stay equal to the real table name in the database.
     */
    public static final String CONTENT_URI_PATH_USER = "user_info_2";
    public static final String CONTENT_URI_PATH_FRIEND = "friend";
    public static final String CONTENT_URI_PATH_POST = "postlist";
    public static final String CONTENT_URI_PATH_REPLY = "replylist";
    public static final String CONTENT_URI_PATH_UPLOAD = "Upload";
    public static final String CONTENT_URI_PATH_CIRCLE = "circle";
    public static final String CONTENT_URI_PATH_TAGS = "tags";
    /**
     * The value is spelled cirlce_message and is used exactly as written, both as the URI segment
     * and as the table name. CONTENT_TYPE_MESSAGE carries the same spelling, so a change here must
     * be matched there and in the database.
     */
    public static final String CONTENT_URI_PATH_MESSAGE = "cirlce_message";
    public static final String CONTENT_URI_PATH_PROBLEM = "problem";
    public static final String CONTENT_URI_PATH_ANSWER = "answer";
    /**
     * Path for the problem and answer join. Unlike the other paths it names no table, so insert,
     * update and delete have no case for it and throw.
     */
    public static final String CONTENT_URI_PATH_PROBLEM_ANSER = "problem_answer";
    /**
     * The constant is named PRIZE, but its path, and therefore its table, is ops. insert builds
     * the result URI for this table from OpsModel.Columns.URI.
     */
    public static final String CONTENT_URI_PATH_PRIZE = "ops";
    public static final String CONTENT_URI_PATH_HOT_LESSON = "hotLesson";
    public static final String CONTENT_URI_PATH_UNREAD = "unread";
    public static final String CONTENT_URI_PATH_SUBJECT = "subjects";
    public static final String CONTENT_URI_PATH_QUERY = "query";
    public static final String CONTENT_URI_PATH_CACHE = "image_cache";
    public static final String CONTENT_URI_PATH_VIDEO = "video";
    public static final String CONTENT_URI_PATH_VIDEO_COMMENT = "videoComment";
    public static final String CONTENT_URI_PATH_MESSAGE_LIST = "messagelist";
    public static final String CONTENT_URI_PATH_WALLET = "buylist";
    public static final String CONTENT_URI_PATH_AUDIO_BUY = "audiobuy";
    public static final String CONTENT_URI_PATH_VIP = "viplist";
    public static final String CONTENT_URI_PATH_AUDIO_AND_BOARD = "audio_and_board";
    public static final String CONTENT_URI_PATH_WB_BUY = "wbbuy";
    public static final String CONTENT_URI_PATH_INTERACTION_LIST = "InteractionList";
    public static final String CONTENT_URI_PATH_INTERACTION_DETAIL = "InteractionDetail";

    static {
        matcher.addURI(AUTHORITY, CONTENT_URI_PATH_REPLY, ID_REPLY);
        matcher.addURI(AUTHORITY, CONTENT_URI_PATH_POST, ID_POST);
        matcher.addURI(AUTHORITY, CONTENT_URI_PATH_USER, ID_USER_MODEL);
        matcher.addURI(AUTHORITY, CONTENT_URI_PATH_UPLOAD, ID_UPLOAD);
        matcher.addURI(AUTHORITY, CONTENT_URI_PATH_CIRCLE, ID_CIRCLE);
        matcher.addURI(AUTHORITY, CONTENT_URI_PATH_TAGS, ID_TAG);
        matcher.addURI(AUTHORITY, CONTENT_URI_PATH_MESSAGE, ID_MESSAGE);
        matcher.addURI(AUTHORITY, CONTENT_URI_PATH_ANSWER, ID_ANSWER);
        matcher.addURI(AUTHORITY, CONTENT_URI_PATH_PROBLEM, ID_PROBLEM);
        // problem_answer is registered the same way as the table paths, but it does not name a
        // table.
        matcher.addURI(AUTHORITY, CONTENT_URI_PATH_PROBLEM_ANSER, ID_PROBLEM_ANSWER);
        matcher.addURI(AUTHORITY, CONTENT_URI_PATH_PRIZE, ID_PRIZE);
        matcher.addURI(AUTHORITY, CONTENT_URI_PATH_UNREAD, ID_UNREAD);
        matcher.addURI(AUTHORITY, CONTENT_URI_PATH_SUBJECT, ID_SUBJECT);
        matcher.addURI(AUTHORITY, CONTENT_URI_PATH_QUERY, ID_QUERY);
        matcher.addURI(AUTHORITY, CONTENT_URI_PATH_CACHE, ID_IMAGE_CACHE);
        matcher.addURI(AUTHORITY, CONTENT_URI_PATH_WALLET, ID_WALLET);
        matcher.addURI(AUTHORITY, CONTENT_URI_PATH_VIP, ID_VIP);
        matcher.addURI(AUTHORITY, CONTENT_URI_PATH_MESSAGE_LIST, ID_MESSAGE_LIST);
        matcher.addURI(AUTHORITY, CONTENT_URI_PATH_AUDIO_BUY, ID_AUDIO_BUY);
        matcher.addURI(AUTHORITY, CONTENT_URI_PATH_FRIEND, ID_FRIEND);
        matcher.addURI(AUTHORITY, CONTENT_URI_PATH_HOT_LESSON, ID_HOT_LESSON);
        matcher.addURI(AUTHORITY, CONTENT_URI_PATH_VIDEO, ID_VIDEO);
        matcher.addURI(AUTHORITY, CONTENT_URI_PATH_VIDEO_COMMENT, ID_VIDEO_COMMENT);
        matcher.addURI(AUTHORITY, CONTENT_URI_PATH_AUDIO_AND_BOARD, ID_AUDIO_AND_BOARD);
        matcher.addURI(AUTHORITY, CONTENT_URI_PATH_WB_BUY, ID_WB_BUY);
        matcher.addURI(AUTHORITY, CONTENT_URI_PATH_INTERACTION_LIST, ID_INTERACTION_LIST);
        matcher.addURI(AUTHORITY, CONTENT_URI_PATH_INTERACTION_DETAIL, ID_INTERACTION_DETAIL);
    }

    /**
     * The system calls this when the provider starts, before any query or write. It only stores
     * the helper and reports success. No table is read or written here; the database is first
     * reached by whichever of query, insert, update or delete calls getWritableDatabase first.
     */
    @Override
    public boolean onCreate() {
        // getContext is already set when onCreate runs, so the helper receives the provider's
        // Context.
        mOpenHelper = DBHelper.singleton(getContext());
        // Returning true tells the system the provider loaded successfully.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Every case assigns this from the builder, and an unknown URI throws before the value is
        // read.
        Cursor retCursor = null;
        // Matched once, before any database work. An unknown or id-suffixed URI gives NO_MATCH and
        // lands in the default branch.
        final int match = matcher.match(uri);
        // A new builder for each call, because setTables changes its state. The problem_answer
        // case does not use it and makes its own.
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        switch (match) {
            // The user table path is user_info_2. Like every single-table case below, this case
            // takes its table name from the path constant.
            case ID_USER_MODEL:
                sqLiteQueryBuilder.setTables(CONTENT_URI_PATH_USER);
                // Reads also go through getWritableDatabase, as they do in every case of this
                // switch. GROUP BY and HAVING are null in each case, so rows come back ungrouped
                // unless the projection itself holds an aggregate.
                retCursor = sqLiteQueryBuilder.query(mOpenHelper.getWritableDatabase(),
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ID_POST:
                sqLiteQueryBuilder.setTables(CONTENT_URI_PATH_POST);
                retCursor = sqLiteQueryBuilder.query(mOpenHelper.getWritableDatabase(),
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ID_REPLY:
                sqLiteQueryBuilder.setTables(CONTENT_URI_PATH_REPLY);
                retCursor = sqLiteQueryBuilder.query(mOpenHelper.getWritableDatabase(),
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ID_UPLOAD:
                sqLiteQueryBuilder.setTables(CONTENT_URI_PATH_UPLOAD);
                retCursor = sqLiteQueryBuilder.query(mOpenHelper.getWritableDatabase(),
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ID_CIRCLE:
                sqLiteQueryBuilder.setTables(CONTENT_URI_PATH_CIRCLE);
                retCursor = sqLiteQueryBuilder.query(mOpenHelper.getWritableDatabase(),
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ID_TAG:
                sqLiteQueryBuilder.setTables(CONTENT_URI_PATH_TAGS);
                retCursor = sqLiteQueryBuilder.query(mOpenHelper.getWritableDatabase(),
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ID_MESSAGE:
                sqLiteQueryBuilder.setTables(CONTENT_URI_PATH_MESSAGE);
                retCursor = sqLiteQueryBuilder.query(mOpenHelper.getWritableDatabase(),
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ID_PROBLEM:
                sqLiteQueryBuilder.setTables(CONTENT_URI_PATH_PROBLEM);
                retCursor = sqLiteQueryBuilder.query(mOpenHelper.getWritableDatabase(),
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ID_ANSWER:
                sqLiteQueryBuilder.setTables(CONTENT_URI_PATH_ANSWER);
                retCursor = sqLiteQueryBuilder.query(mOpenHelper.getWritableDatabase(),
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ID_PROBLEM_ANSWER:
                // problems joined with their answers by image id
                SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                // Uses its own builder and database handle instead of the shared
                // sqLiteQueryBuilder. The table expression built below becomes the FROM clause
                // word for word.
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                StringBuilder tables = new StringBuilder();
                // Produces problem LEFT OUTER JOIN answer ON (image_uuid = image_id). The left
                // join keeps every problem row. A problem with no matching answer comes back once
                // with null answer columns, and a problem with two matching answers comes back
                // twice. The join columns are unqualified, so each name must exist in only one of
                // the two tables for SQLite to resolve it.
                tables.append(CONTENT_URI_PATH_PROBLEM).append(" LEFT OUTER JOIN ");
                tables.append(CONTENT_URI_PATH_ANSWER).append(" ON (");
                tables.append("image_uuid").append(" = ");
                tables.append("image_id").append(")");
                queryBuilder.setTables(tables.toString());
                // The caller's selection and sortOrder apply to the joined rows. Any column name
                // present in both tables needs a problem. or answer. prefix in the projection,
                // selection or sort order, or SQLite rejects it as ambiguous.
                retCursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ID_PRIZE:
                sqLiteQueryBuilder.setTables(CONTENT_URI_PATH_PRIZE);
                retCursor = sqLiteQueryBuilder.query(mOpenHelper.getWritableDatabase(),
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ID_UNREAD:
                sqLiteQueryBuilder.setTables(CONTENT_URI_PATH_UNREAD);
                // This case passes null as the sort order, so any sortOrder given by the caller is
                // dropped and unread rows come back in whatever order SQLite returns them.
                retCursor = sqLiteQueryBuilder.query(mOpenHelper.getWritableDatabase(),
                        projection, selection, selectionArgs, null, null, null);
                break;
            case ID_SUBJECT:
                sqLiteQueryBuilder.setTables(CONTENT_URI_PATH_SUBJECT);
                retCursor = sqLiteQueryBuilder.query(mOpenHelper.getWritableDatabase(),
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ID_QUERY:
                sqLiteQueryBuilder.setTables(CONTENT_URI_PATH_QUERY);
                retCursor = sqLiteQueryBuilder.query(mOpenHelper.getWritableDatabase(),
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ID_IMAGE_CACHE:
                sqLiteQueryBuilder.setTables(CONTENT_URI_PATH_CACHE);
                retCursor = sqLiteQueryBuilder.query(mOpenHelper.getWritableDatabase(),
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ID_WALLET:
                sqLiteQueryBuilder.setTables(CONTENT_URI_PATH_WALLET);
                retCursor = sqLiteQueryBuilder.query(mOpenHelper.getWritableDatabase(),
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ID_AUDIO_BUY:
                sqLiteQueryBuilder.setTables(CONTENT_URI_PATH_AUDIO_BUY);
                retCursor = sqLiteQueryBuilder.query(mOpenHelper.getWritableDatabase(),
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ID_MESSAGE_LIST:
                sqLiteQueryBuilder.setTables(CONTENT_URI_PATH_MESSAGE_LIST);
                retCursor = sqLiteQueryBuilder.query(mOpenHelper.getWritableDatabase(),
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ID_VIP:
                sqLiteQueryBuilder.setTables(CONTENT_URI_PATH_VIP);
                retCursor = sqLiteQueryBuilder.query(mOpenHelper.getWritableDatabase(),
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case ID_FRIEND:
                sqLiteQueryBuilder.setTables(CONTENT_URI_PATH_FRIEND);
                retCursor = sqLiteQueryBuilder.query(mOpenHelper.getWritableDatabase(),
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ID_HOT_LESSON:
                sqLiteQueryBuilder.setTables(CONTENT_URI_PATH_HOT_LESSON);
                retCursor = sqLiteQueryBuilder.query(mOpenHelper.getWritableDatabase(),
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ID_VIDEO:
                sqLiteQueryBuilder.setTables(CONTENT_URI_PATH_VIDEO);
                retCursor = sqLiteQueryBuilder.query(mOpenHelper.getWritableDatabase(),
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ID_VIDEO_COMMENT:
                sqLiteQueryBuilder.setTables(CONTENT_URI_PATH_VIDEO_COMMENT);
                retCursor = sqLiteQueryBuilder.query(mOpenHelper.getWritableDatabase(),
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ID_AUDIO_AND_BOARD:
                sqLiteQueryBuilder.setTables(CONTENT_URI_PATH_AUDIO_AND_BOARD);
                retCursor = sqLiteQueryBuilder.query(mOpenHelper.getWritableDatabase(),
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ID_WB_BUY:
                sqLiteQueryBuilder.setTables(CONTENT_URI_PATH_WB_BUY);
                retCursor = sqLiteQueryBuilder.query(mOpenHelper.getWritableDatabase(),
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ID_INTERACTION_LIST:
                sqLiteQueryBuilder.setTables(CONTENT_URI_PATH_INTERACTION_LIST);
                retCursor = sqLiteQueryBuilder.query(mOpenHelper.getWritableDatabase(),
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ID_INTERACTION_DETAIL:
                sqLiteQueryBuilder.setTables(CONTENT_URI_PATH_INTERACTION_DETAIL);
                retCursor = sqLiteQueryBuilder.query(mOpenHelper.getWritableDatabase(),
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            // Reached for NO_MATCH. The IllegalArgumentException propagates to the ContentResolver
            // caller, so the notification step below never runs for an unknown URI.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri
                );
        }
        // Registers the cursor to watch the request URI, so a later notifyChange on that URI, or
        // on a URI below it, tells the cursor's observers that its data changed. A problem_answer
        // cursor watches its own URI. Update and delete on problem or answer notify those other
        // URIs, which are not below it.
        if (retCursor != null) {
            retCursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return retCursor;
    }

    /**
     * Inserts one row into the matched table. On success it returns the new row id appended to a
     * content URI and sends notifyChange for that URI. On failure it logs the id and returns null
     * instead of throwing, so the caller learns about a failed write only from the null.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Row id from SQLiteDatabase.insert: -1 when the insert fails, otherwise the rowid of the
        // new row.
        long rowsId;
        // Same lookup as query. An id-suffixed or unknown URI goes to the default branch and
        // throws before anything is inserted.
        switch (matcher.match(uri)) {
            // The returned URI is built on UserInfoColumns.CONTENT_URI from another package, not
            // on the request URI. For example, row 12 becomes that URI with /12 appended.
            case ID_USER_MODEL:
                // Each case passes null as nullColumnHack. Empty values therefore produce invalid
                // SQL, and SQLiteDatabase.insert catches the error and reports -1. Constraint
                // violations such as a duplicate unique key are also caught inside insert and come
                // back as -1.
                rowsId = mOpenHelper.getWritableDatabase().insert(
                        CONTENT_URI_PATH_USER, null, values);
                // Only ids above 0 count as success. A -1 from a failed insert, or a rowid of 0,
                // goes to the log branch.
                if (rowsId > 0) {
                    // withAppendedId adds the id as the last path segment: base URI plus 12 gives
                    // base/12. The notification goes out on this child URI, not on the bare
                    // request URI.
                    Uri userUri = ContentUris.withAppendedId(UserInfoColumns.CONTENT_URI, rowsId);
                    // A null observer argument means no observer is skipped as the origin of the
                    // change.
                    getContext().getContentResolver().notifyChange(userUri, null);
                    return userUri;
                } else {
                    // The failure is only logged through Debug. The following break leads to
                    // return null, so callers must check for null.
                    Debug.d(TAG, "insert rowsId : " + rowsId);
                }
                break;
            case ID_POST:
                rowsId = mOpenHelper.getWritableDatabase().insert(
                        CONTENT_URI_PATH_POST, null, values);
                if (rowsId > 0) {
                    // Post rows come back under PostTable.PostColumns.POSTLISTURI.
                    Uri postUri = ContentUris.withAppendedId(PostTable.PostColumns.POSTLISTURI, rowsId);
                    getContext().getContentResolver().notifyChange(postUri, null);
                    return postUri;
                } else {
                    Debug.d(TAG, "insert rowsId : " + rowsId);
                }
                break;
            case ID_REPLY:
                rowsId = mOpenHelper.getWritableDatabase().insert(
                        CONTENT_URI_PATH_REPLY, null, values);
                if (rowsId > 0) {
                    // Reply rows come back under ReplyListTable.ReplyListColumns.REPLYLISTURI.
                    Uri replyUri = ContentUris.withAppendedId(ReplyListTable.ReplyListColumns.REPLYLISTURI, rowsId);
                    getContext().getContentResolver().notifyChange(replyUri, null);
                    return replyUri;
                } else {
                    Debug.d(TAG, "insert rowsId : " + rowsId);
                }
                break;
            case ID_UPLOAD:
                rowsId = mOpenHelper.getWritableDatabase().insert(
                        CONTENT_URI_PATH_UPLOAD, null, values);
                if (rowsId > 0) {
                    Uri uploadUri = ContentUris.withAppendedId(UploadFiles.Columns.URI, rowsId);
                    getContext().getContentResolver().notifyChange(uploadUri, null);
                    return uploadUri;
                } else {
                    Debug.d(TAG, "insert rowsId : " + rowsId);
                }
                break;
            case ID_CIRCLE:
                rowsId = mOpenHelper.getWritableDatabase().insert(
                        CONTENT_URI_PATH_CIRCLE, null, values);
                if (rowsId > 0) {
                    // The local is named userUri, but it holds the new circle row's URI, based on
                    // CircleModel.Columns.URI.
                    Uri userUri = ContentUris.withAppendedId(CircleModel.Columns.URI, rowsId);
                    getContext().getContentResolver().notifyChange(userUri, null);
                    return userUri;
                } else {
                    Debug.d(TAG, "insert rowsId : " + rowsId);
                }
                break;
            case ID_TAG:
                rowsId = mOpenHelper.getWritableDatabase().insert(
                        CONTENT_URI_PATH_TAGS, null, values);
                if (rowsId > 0) {
                    Uri userUri = ContentUris.withAppendedId(uri, rowsId);
                    getContext().getContentResolver().notifyChange(userUri, null);
                    return userUri;
                } else {
                    Debug.d(TAG, "insert rowsId : " + rowsId);
                }
                break;
            case ID_MESSAGE:
                rowsId = mOpenHelper.getWritableDatabase().insert(
                        CONTENT_URI_PATH_MESSAGE, null, values);
                if (rowsId > 0) {
                    Uri userUri = ContentUris.withAppendedId(UserMessage.Columns.URI, rowsId);
                    getContext().getContentResolver().notifyChange(userUri, null);
                    return userUri;
                } else {
                    Debug.d(TAG, "insert rowsId : " + rowsId);
                }
                break;
            case ID_PROBLEM:
                rowsId = mOpenHelper.getWritableDatabase().insert(
                        CONTENT_URI_PATH_PROBLEM, null, values);
                if (rowsId > 0) {
                    Uri problemUri = ContentUris.withAppendedId(Problem.Columns.URI, rowsId);
                    getContext().getContentResolver().notifyChange(problemUri, null);
                    return problemUri;
                } else {
                    Debug.d(TAG, "insert rowsId : " + rowsId);
                }
                break;
            case ID_ANSWER:
                rowsId = mOpenHelper.getWritableDatabase().insert(
                        CONTENT_URI_PATH_ANSWER, null, values);
                if (rowsId > 0) {
                    Uri answerUri = ContentUris.withAppendedId(Answer.Columns.URI, rowsId);
                    getContext().getContentResolver().notifyChange(answerUri, null);
                    return answerUri;
                } else {
                    Debug.d(TAG, "insert rowsId : " + rowsId);
                }
                break;
            case ID_PRIZE:
                rowsId = mOpenHelper.getWritableDatabase().insert(
                        CONTENT_URI_PATH_PRIZE, null, values);
                if (rowsId > 0) {
                    Uri prizeUri = ContentUris.withAppendedId(OpsModel.Columns.URI, rowsId);
                    getContext().getContentResolver().notifyChange(prizeUri, null);
                    return prizeUri;
                } else {
                    Debug.d(TAG, "insert rowsId : " + rowsId);
                }
                break;
            case ID_UNREAD:
                rowsId = mOpenHelper.getWritableDatabase().insert(
                        CONTENT_URI_PATH_UNREAD, null, values);
                if (rowsId > 0) {
                    Uri unReadUri = ContentUris.withAppendedId(UnReadModel.Columns.URI, rowsId);
                    getContext().getContentResolver().notifyChange(unReadUri, null);
                    return unReadUri;
                } else {
                    Debug.d(TAG, "insert rowsId : " + rowsId);
                }
                break;
            case ID_SUBJECT:
                rowsId = mOpenHelper.getWritableDatabase().insert(
                        CONTENT_URI_PATH_SUBJECT, null, values);
                if (rowsId > 0) {
                    Uri subjectUri = ContentUris.withAppendedId(SubjectModel.Columns.URI, rowsId);
                    getContext().getContentResolver().notifyChange(subjectUri, null);
                    return subjectUri;
                } else {
                    Debug.d(TAG, "insert rowsId : " + rowsId);
                }
                break;
            case ID_QUERY:
                rowsId = mOpenHelper.getWritableDatabase().insert(
                        CONTENT_URI_PATH_QUERY, null, values);
                if (rowsId > 0) {
                    Uri queryUri = ContentUris.withAppendedId(QueryModel.Columns.URI, rowsId);
                    getContext().getContentResolver().notifyChange(queryUri, null);
                    return queryUri;
                } else {
                    Debug.d(TAG, "insert rowsId : " + rowsId);
                }
                break;
            case ID_IMAGE_CACHE:
                rowsId = mOpenHelper.getWritableDatabase().insert(
                        CONTENT_URI_PATH_CACHE, null, values);
                if (rowsId > 0) {
                    // From here on, each case names its local problemUri, but each holds the URI
                    // of its own table's new row, built from that table's model URI constant.
                    Uri problemUri = ContentUris.withAppendedId(ImageCache.Columns.URI, rowsId);
                    getContext().getContentResolver().notifyChange(problemUri, null);
                    return problemUri;
                } else {
                    Debug.d(TAG, "insert rowsId : " + rowsId);
                }
                break;
            case ID_WALLET:
                rowsId = mOpenHelper.getWritableDatabase().insert(
                        CONTENT_URI_PATH_WALLET, null, values);
                if (rowsId > 0) {
                    // Wallet rows use MyWalletTable.Columns.MYWALLETURL as the base.
                    Uri problemUri = ContentUris.withAppendedId(MyWalletTable.Columns.MYWALLETURL, rowsId);
                    getContext().getContentResolver().notifyChange(problemUri, null);
                    return problemUri;
                } else {
                    Debug.d(TAG, "insert rowsId : " + rowsId);
                }
                break;
            case ID_AUDIO_BUY:
                rowsId = mOpenHelper.getWritableDatabase().insert(
                        CONTENT_URI_PATH_AUDIO_BUY, null, values);
                if (rowsId > 0) {
                    Uri problemUri = ContentUris.withAppendedId(AudioBuy.Columns.URI, rowsId);
                    getContext().getContentResolver().notifyChange(problemUri, null);
                    return problemUri;
                } else {
                    Debug.d(TAG, "insert rowsId : " + rowsId);
                }
                break;
            case ID_MESSAGE_LIST:
                rowsId = mOpenHelper.getWritableDatabase().insert(
                        CONTENT_URI_PATH_MESSAGE_LIST, null, values);
                if (rowsId > 0) {
                    Uri problemUri = ContentUris.withAppendedId(MessageListTable.Columns.URI, rowsId);
                    getContext().getContentResolver().notifyChange(problemUri, null);
                    return problemUri;
                } else {
                    Debug.d(TAG, "insert rowsId : " + rowsId);
                }
                break;
            case ID_VIP:
                rowsId = mOpenHelper.getWritableDatabase().insert(
                        CONTENT_URI_PATH_VIP, null, values);
                if (rowsId > 0) {
                    // VIP rows use VipTable.Columns.VIPURL as the base.
                    Uri problemUri = ContentUris.withAppendedId(VipTable.Columns.VIPURL, rowsId);
                    getContext().getContentResolver().notifyChange(problemUri, null);
                    return problemUri;
                } else {
                    Debug.d(TAG, "insert rowsId : " + rowsId);
                }
                break;
            // The friend table's result URI is based on TeacherDbModel.Columns.URI, so the base
            // comes from a model whose name differs from the path.
            case ID_FRIEND:
                rowsId = mOpenHelper.getWritableDatabase().insert(
                        CONTENT_URI_PATH_FRIEND, null, values);
                if (rowsId > 0) {
                    Uri problemUri = ContentUris.withAppendedId(TeacherDbModel.Columns.URI, rowsId);
                    getContext().getContentResolver().notifyChange(problemUri, null);
                    return problemUri;
                } else {
                    Debug.d(TAG, "insert rowsId : " + rowsId);
                }
                break;
            case ID_HOT_LESSON:
                rowsId = mOpenHelper.getWritableDatabase().insert(
                        CONTENT_URI_PATH_HOT_LESSON, null, values);
                if (rowsId > 0) {
                    Uri problemUri = ContentUris.withAppendedId(HotLessonDbModel.Columns.URI, rowsId);
                    getContext().getContentResolver().notifyChange(problemUri, null);
                    return problemUri;
                } else {
                    Debug.d(TAG, "insert rowsId : " + rowsId);
                }
                break;

            case ID_VIDEO:
                rowsId = mOpenHelper.getWritableDatabase().insert(
                        CONTENT_URI_PATH_VIDEO, null, values);
                if (rowsId > 0) {
                    Uri problemUri = ContentUris.withAppendedId(VideoDbModel.Columns.URI, rowsId);
                    getContext().getContentResolver().notifyChange(problemUri, null);
                    return problemUri;
                } else {
                    Debug.d(TAG, "insert rowsId : " + rowsId);
                }
                break;
            case ID_VIDEO_COMMENT:
                rowsId = mOpenHelper.getWritableDatabase().insert(
                        CONTENT_URI_PATH_VIDEO_COMMENT, null, values);
                if (rowsId > 0) {
                    Uri problemUri = ContentUris.withAppendedId(VideoCommentDbModel.Columns.URI, rowsId);
                    getContext().getContentResolver().notifyChange(problemUri, null);
                    return problemUri;
                } else {
                    Debug.d(TAG, "insert rowsId : " + rowsId);
                }
                break;
            case ID_AUDIO_AND_BOARD:
                rowsId = mOpenHelper.getWritableDatabase().insert(
                        CONTENT_URI_PATH_AUDIO_AND_BOARD, null, values);
                if (rowsId > 0) {
                    Uri problemUri = ContentUris.withAppendedId(AudioAndBoard.Columns.URI, rowsId);
                    getContext().getContentResolver().notifyChange(problemUri, null);
                    return problemUri;
                } else {
                    Debug.d(TAG, "insert rowsId : " + rowsId);
                }
                break;
            case ID_WB_BUY:
                rowsId = mOpenHelper.getWritableDatabase().insert(
                        CONTENT_URI_PATH_WB_BUY, null, values);
                if (rowsId > 0) {
                    // Like tags, wbbuy builds its result URI on the request uri instead of on a
                    // model constant.
                    Uri problemUri = ContentUris.withAppendedId(uri, rowsId);
                    getContext().getContentResolver().notifyChange(problemUri, null);
                    return problemUri;
                } else {
                    Debug.d(TAG, "insert rowsId : " + rowsId);
                }
                break;
            case ID_INTERACTION_LIST:
                rowsId = mOpenHelper.getWritableDatabase().insert(
                        CONTENT_URI_PATH_INTERACTION_LIST, null, values);
                if (rowsId > 0) {
                    // Interaction list and detail rows use the INTERACTIONLISTURI and
                    // INTERACTIONDETAILURI constants as bases.
                    Uri interactionListUri = ContentUris.withAppendedId(InteractionListTable.Columns.INTERACTIONLISTURI, rowsId);
                    getContext().getContentResolver().notifyChange(interactionListUri, null);
                    return interactionListUri;
                } else {
                    Debug.d(TAG, "insert rowsId : " + rowsId);
                }
                break;
            case ID_INTERACTION_DETAIL:
                rowsId = mOpenHelper.getWritableDatabase().insert(
                        CONTENT_URI_PATH_INTERACTION_DETAIL, null, values);
                if (rowsId > 0) {
                    Uri interactionDetailUri = ContentUris.withAppendedId(InteractionDetailTable.Columns.INTERACTIONDETAILURI, rowsId);
                    getContext().getContentResolver().notifyChange(interactionDetailUri, null);
                    return interactionDetailUri;
                } else {
                    Debug.d(TAG, "insert rowsId : " + rowsId);
                }
                break;
            // problem_answer also ends here, together with unknown URIs. It is a join with no
            // table of that name, so insert rejects it.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Reached only after a failed insert into a known table, because each success returns
        // inside its case and unknown URIs throw.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The database is fetched before the match, so even an unknown URI gets a database from
        // the helper before the default branch throws.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        // The cases are in a different order from query's, but only the constants matter to the
        // switch.
        switch (matcher.match(uri)) {
            case ID_USER_MODEL:
                count = db.update(CONTENT_URI_PATH_USER, values, selection, selectionArgs);
                // The notification is sent even when count is 0, and always on the request URI
                // rather than on per-row URIs. Cursors that query registered on the same URI hear
                // about every update call.
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_UPLOAD:
                count = db.update(CONTENT_URI_PATH_UPLOAD, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_CIRCLE:
                count = db.update(CONTENT_URI_PATH_CIRCLE, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_TAG:
                count = db.update(CONTENT_URI_PATH_TAGS, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_MESSAGE:
                count = db.update(CONTENT_URI_PATH_MESSAGE, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_PROBLEM:
                count = db.update(CONTENT_URI_PATH_PROBLEM, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_ANSWER:
                count = db.update(CONTENT_URI_PATH_ANSWER, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_PRIZE:
                count = db.update(CONTENT_URI_PATH_PRIZE, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_UNREAD:
                count = db.update(CONTENT_URI_PATH_UNREAD, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_SUBJECT:
                count = db.update(CONTENT_URI_PATH_SUBJECT, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_QUERY:
                count = db.update(CONTENT_URI_PATH_QUERY, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_IMAGE_CACHE:
                count = db.update(CONTENT_URI_PATH_CACHE, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_POST:
                count = db.update(CONTENT_URI_PATH_POST, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_WALLET:
                count = db.update(CONTENT_URI_PATH_WALLET, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_AUDIO_BUY:
                count = db.update(CONTENT_URI_PATH_AUDIO_BUY, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_MESSAGE_LIST:
                count = db.update(CONTENT_URI_PATH_MESSAGE_LIST, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_VIP:
                count = db.update(CONTENT_URI_PATH_VIP, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_FRIEND:
                count = db.update(CONTENT_URI_PATH_FRIEND, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_HOT_LESSON:
                count = db.update(CONTENT_URI_PATH_HOT_LESSON, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_VIDEO:
                count = db.update(CONTENT_URI_PATH_VIDEO, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_VIDEO_COMMENT:
                count = db.update(CONTENT_URI_PATH_VIDEO_COMMENT, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_AUDIO_AND_BOARD:
                count = db.update(CONTENT_URI_PATH_AUDIO_AND_BOARD, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_WB_BUY:
                count = db.update(CONTENT_URI_PATH_WB_BUY, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_INTERACTION_LIST:
                count = db.update(CONTENT_URI_PATH_INTERACTION_LIST, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_REPLY:
                count = db.update(CONTENT_URI_PATH_REPLY, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_INTERACTION_DETAIL:
                count = db.update(CONTENT_URI_PATH_INTERACTION_DETAIL, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            // Unknown URIs and problem_answer both end here, and nothing is written.
            default:
                throw new IllegalArgumentException("Unknow URI " + uri);
        }
        // Every case assigns count before breaking and the default throws, so count is set when
        // this line runs. A new case must assign it too.
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        // The database is fetched before the switch, as in update, so it is requested even for a
        // URI that then throws.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        switch (matcher.match(uri)) {
            case ID_USER_MODEL:
                // The table name is the path constant, as in query and update.
                count = db.delete(CONTENT_URI_PATH_USER, selection, selectionArgs);
                // The notification follows the delete, so an observer that reloads in response
                // sees the rows already gone.
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_REPLY:
                count = db.delete(CONTENT_URI_PATH_REPLY, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_POST:
                count = db.delete(CONTENT_URI_PATH_POST, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_UPLOAD:
                count = db.delete(CONTENT_URI_PATH_UPLOAD, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_CIRCLE:
                count = db.delete(CONTENT_URI_PATH_CIRCLE, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_TAG:
                count = db.delete(CONTENT_URI_PATH_TAGS, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_MESSAGE:
                count = db.delete(CONTENT_URI_PATH_MESSAGE, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_PROBLEM:
                count = db.delete(CONTENT_URI_PATH_PROBLEM, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_ANSWER:
                count = db.delete(CONTENT_URI_PATH_ANSWER, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_PRIZE:
                count = db.delete(CONTENT_URI_PATH_PRIZE, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_UNREAD:
                count = db.delete(CONTENT_URI_PATH_UNREAD, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_SUBJECT:
                count = db.delete(CONTENT_URI_PATH_SUBJECT, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_QUERY:
                count = db.delete(CONTENT_URI_PATH_QUERY, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_IMAGE_CACHE:
                count = db.delete(CONTENT_URI_PATH_CACHE, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_WALLET:
                count = db.delete(CONTENT_URI_PATH_WALLET, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_AUDIO_BUY:
                count = db.delete(CONTENT_URI_PATH_AUDIO_BUY, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_MESSAGE_LIST:
                count = db.delete(CONTENT_URI_PATH_MESSAGE_LIST, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_VIP:
                count = db.delete(CONTENT_URI_PATH_VIP, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_FRIEND:
                count = db.delete(CONTENT_URI_PATH_FRIEND, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_HOT_LESSON:
                count = db.delete(CONTENT_URI_PATH_HOT_LESSON, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_VIDEO:
                count = db.delete(CONTENT_URI_PATH_VIDEO, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_VIDEO_COMMENT:
                count = db.delete(CONTENT_URI_PATH_VIDEO_COMMENT, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_AUDIO_AND_BOARD:
                count = db.delete(CONTENT_URI_PATH_AUDIO_AND_BOARD, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_WB_BUY:
                count = db.delete(CONTENT_URI_PATH_WB_BUY, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_INTERACTION_LIST:
                count = db.delete(CONTENT_URI_PATH_INTERACTION_LIST, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ID_INTERACTION_DETAIL:
                count = db.delete(CONTENT_URI_PATH_INTERACTION_DETAIL, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            // Unknown URIs and problem_answer throw here before any row is removed.
            default:
                throw new IllegalArgumentException("Unnown URI" + uri);
        }
        // count holds the number of rows the delete removed.
        return count;
    }

    @Override
    public String getType(Uri uri) {
        String type;
        // Uses the same matcher as the data methods, so an id-suffixed URI also throws here.
        switch (matcher.match(uri)) {
            case ID_USER_MODEL:
                type = CONTENT_TYPE_USER;
                break;
            case ID_UPLOAD:
                type = CONTENT_TYPE_UPLOAD;
                break;
            case ID_CIRCLE:
                type = CONTENT_TYPE_CIRCLE;
                break;
            case ID_TAG:
                type = CONTENT_TYPE_TAGS;
                break;
            case ID_MESSAGE:
                type = CONTENT_TYPE_MESSAGE;
                break;
            case ID_PROBLEM:
                type = CONTENT_TYPE_PROBLEM;
                break;
            case ID_ANSWER:
                type = CONTENT_TYPE_ANSWER;
                break;
            // problem_answer has its own type even though it is a join. This method and query are
            // the only places that accept it.
            case ID_PROBLEM_ANSWER:
                type = CONTENT_TYPE_PROBLEM_ANSWER;
                break;
            case ID_PRIZE:
                type = CONTENT_TYPE_PRIZE;
                break;
            case ID_UNREAD:
                type = CONTENT_TYPE_UNREAD;
                break;
            case ID_SUBJECT:
                type = CONTENT_TYPE_SUBJECT;
                break;
            case ID_IMAGE_CACHE:
                type = CONTENT_TYPE_CACHE;
                break;
            case ID_QUERY:
                type = CONTENT_TYPE_QUERY;
                break;
            case ID_POST:
                type = CONTENT_TYPE_POST;
                break;
            case ID_WALLET:
                type = CONTENT_TYPE_WALLET;
                break;
            case ID_AUDIO_BUY:
                type = CONTENT_TYPE_AUDIO_BUY;
                break;
            case ID_MESSAGE_LIST:
                type = CONTENT_TYPE_MESSAGE_LIST;
                break;
            case ID_VIP:
                type = CONTENT_TYPE_VIP;
                break;
            case ID_FRIEND:
                type = CONTENT_TYPE_FRIEND;
                break;
            case ID_HOT_LESSON:
                type = CONTENT_TYPE_HOT_LESSON;
                break;
            case ID_VIDEO:
                type = CONTENT_TYPE_VIDEO;
                break;
            case ID_VIDEO_COMMENT:
                type = CONTENT_TYPE_VIDEO_COMMENT;
                break;
            case ID_AUDIO_AND_BOARD:
                type = CONTENT_TYPE_AUDIO_AND_BOARD_INFO;
                break;
            case ID_REPLY:
                type = CONTENT_TYPE_REPLY;
                break;
            case ID_WB_BUY:
                type = CONTENT_TYPE_WB_BUY;
                break;
            case ID_INTERACTION_LIST:
                // The constant is named INTERACTION_STUDY, but its value ends in InteractionList,
                // matching the path.
                type = CONTENT_TYPE_INTERACTION_STUDY;
                break;
            case ID_INTERACTION_DETAIL:
                type = CONTENT_TYPE_INTERACTION_DETAIL;
                break;
            // Any URI not registered in the static block ends here.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // type is set by every case that does not throw.
        return type;
    }
}
