/*
 * Static helpers that read and write upload-tracking rows through the content provider at
 * UploadFiles.Columns.URI. Each row is one local image, keyed by imgLocalUuid and later also by
 * the imgId column. Writers build ContentValues with the same column names that the readers pass
 * to getColumnIndex, so a column rename must be made on both sides. Most methods are static
 * synchronized and so share one lock on the class object, which serializes them against each other
 * within the process; the delete helpers and several queries run without that lock. Lookups report
 * a missing row as -1, null fields or an empty list, and each method handles exceptions in its own
 * way.
 */
package com.norletia.picqas.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.norletia.picqas.model.UploadFiles;
import com.norletia.picqas.util.Debug;

import java.util.ArrayList;

public class UploadFilesData {

    /**
     * Copies every model field, including retry and imgId, into one new row; the Uri returned by
     * insert is dropped, so callers learn nothing about the new row.
     */
    public static synchronized void insertDB(Context context, UploadFiles mUploadFiles) {

        ContentValues cv = new ContentValues();
        cv.put("imgLocalUuid", mUploadFiles.imgLocalUuid);
        cv.put("imgOriginPath",
                mUploadFiles.imgOriginPath);
        cv.put("imgGrayPath",
                mUploadFiles.imgGrayPath);
        cv.put("status", mUploadFiles.status);
        cv.put("timeStamp",
                mUploadFiles.timeStamp);
        cv.put("blurValue",
                mUploadFiles.blurValue);
        cv.put("updateTimestamp",
                mUploadFiles.updateTimestamp);
        cv.put("retry",
                mUploadFiles.retry);
        cv.put("imgId",
                mUploadFiles.imgId);
        context.getContentResolver().insert(
                UploadFiles.Columns.URI,
                cv);
    }

    /**
     * Sets status for the row with this local uuid and stamps updateTimestamp with the current
     * wall-clock time; the result is the provider's count of changed rows, 0 when no row matches.
     */
    public static synchronized int updateStatusByLocalId(
            Context context, String uuid, int status) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        cv.put("updateTimestamp", System.currentTimeMillis());
        String where = "imgLocalUuid = ?";
        // String.valueOf with a String argument turns null into the text "null", so a null uuid
        // matches only rows whose key holds that literal text; the other helpers bind their keys
        // the same way.
        String[] whereArgs = {String.valueOf(uuid)};
        return context.getContentResolver().update(
                UploadFiles.Columns.URI,
                cv, where,
                whereArgs);
    }

    /**
     * Same as updateStatusByLocalId but keyed on the imgId column; a null context skips the update
     * and returns -1, which callers can tell apart from 0 matched rows.
     */
    public static synchronized int updateStatusByImgId(Context context, String imgId, int status) {
        int explain = -1;

        if (context != null) {

            ContentValues cv = new ContentValues();
            cv.put("status", status);
            cv.put("updateTimestamp", System.currentTimeMillis());
            String where = "imgId = ?";
            String[] whereArgs = {String.valueOf(imgId)};
            explain = context.getContentResolver().update(
                    UploadFiles.Columns.URI,
                    cv, where,
                    whereArgs);
        }
        return explain;
    }

    /**
     * Records imgId against a local row and leaves status and updateTimestamp unchanged.
     */
    public static synchronized int updateImgId(Context context, String uuid, String imgId) {

        ContentValues cv = new ContentValues();
        cv.put("imgId", imgId);
        String where = "imgLocalUuid = ?";
        String[] whereArgs = {String.valueOf(uuid)};
        return context.getContentResolver().update(
                UploadFiles.Columns.URI,
                cv, where,
                whereArgs);
    }

    /**
     * Changes status only while the row's current status is 2, so a row in any other state is left
     * alone and the call returns 0; -1 means context was null. The new status value comes from the
     * caller.
     */
    public static synchronized int updateFailedUploadStatusToWaiting(Context context, String uuid, int status) {
        int explain = -1;
        if (context != null) {
            ContentValues cv = new ContentValues();
            cv.put("status", status);
            cv.put("updateTimestamp", System.currentTimeMillis());
            String where = "imgLocalUuid = ? and status = ? ";
            String[] whereArgs = {String.valueOf(uuid),
                    "2"};
            explain = context.getContentResolver().update(
                    UploadFiles.Columns.URI,
                    cv, where,
                    whereArgs);
        }
        return explain;
    }

    /**
     * Writes gray path, origin path and blur value for one local row; grayPath goes to imgGrayPath
     * and normalPath to imgOriginPath, with blurValue between them in the parameter list.
     */
    public static synchronized int updateGrayPath(Context context, String uuid, String grayPath, int blurValue, String normalPath) {
        ContentValues cv = new ContentValues();
        cv.put("blurValue", blurValue);
        cv.put("imgGrayPath", grayPath);
        cv.put("imgOriginPath", normalPath);
        String where = "imgLocalUuid = ?";
        String[] whereArgs = {String.valueOf(uuid)};
        return context.getContentResolver().update(
                UploadFiles.Columns.URI,
                cv, where,
                whereArgs);
    }

    /**
     * Writes the same three columns as updateGrayPath with a different argument order: picPath is
     * stored as imgGrayPath, dstPath as imgOriginPath, and blurValue comes last. Swapping the two
     * path arguments would store them in the wrong columns without any error.
     */
    public static synchronized int updatePicPath(Context context, String uuid, String picPath, String dstPath, int blurValue) {
        ContentValues cv = new ContentValues();
        cv.put("blurValue", blurValue);
        cv.put("imgGrayPath", picPath);
        cv.put("imgOriginPath", dstPath);
        String where = "imgLocalUuid = ?";
        String[] whereArgs = {String.valueOf(uuid)};
        return context.getContentResolver().update(
                UploadFiles.Columns.URI,
                cv, where,
                whereArgs);
    }

    /**
     * Overwrites retry with the given value rather than adding to it; increaseRetryCount passes in
     * the already incremented value.
     */
    public static synchronized int updateRetryByLocalId(Context context, String uuid, int retry) {
        ContentValues cv = new ContentValues();
        cv.put("retry", retry);
        String where = "imgLocalUuid = ?";
        String[] whereArgs = {String.valueOf(uuid)};
        return context.getContentResolver().update(
                UploadFiles.Columns.URI,
                cv, where,
                whereArgs);
    }

    /**
     * Sets imgId, status, retry and updateTimestamp in one provider call; the timestamp is taken
     * from the caller, not from the clock.
     */
    public static synchronized int updateUploadSuccessByLocalId(Context context, String uuid, String imgId, int status, long timeStamp, int retry) {
        ContentValues cv = new ContentValues();
        cv.put("imgId", imgId);
        cv.put("status", status);
        cv.put("updateTimestamp", timeStamp);
        cv.put("retry", retry);
        String where = "imgLocalUuid = ?";
        String[] whereArgs = {String.valueOf(uuid)};
        return context.getContentResolver().update(
                UploadFiles.Columns.URI,
                cv, where,
                whereArgs);
    }

    /**
     * Overwrites retry on every row carrying this imgId; if several rows share it, all of them
     * change.
     */
    public static synchronized int updateRetryByImageId(Context context, String imgId, int retry) {
        ContentValues cv = new ContentValues();
        cv.put("retry", retry);
        String where = "imgId = ?";
        String[] whereArgs = {String.valueOf(imgId)};
        return context.getContentResolver().update(
                UploadFiles.Columns.URI,
                cv, where,
                whereArgs);
    }

    /**
     * Removes the rows for one local uuid and returns how many were deleted; it is not
     * synchronized, so it can run alongside the locked helpers.
     */
    public static int deleteByLocalUuid(Context context, String uuid) {
        String where = "imgLocalUuid = ?";
        String[] whereArg = {String.valueOf(uuid)};
        int rows = context.getContentResolver().delete(UploadFiles.Columns.URI, where, whereArg);
        return rows;
    }

    public static int deleteByImgId(Context context, String imgId) {
        String where = "imgId = ?";
        String[] whereArg = {String.valueOf(imgId)};
        int rows = context.getContentResolver().delete(UploadFiles.Columns.URI, where, whereArg);
        return rows;
    }


    /**
     * Deletes every row in the given status, whatever its age.
     */
    public static int deleteByStatus(Context context, int status) {
        String where = "status = ?";
        String[] whereArg = {String.valueOf(status)};
        int rows = context.getContentResolver().delete(UploadFiles.Columns.URI, where, whereArg);
        return rows;
    }

    /**
     * 删除所有图片信息
     */
    public static int deleteAll(Context context) {
        // Stays -1 if the provider throws SQLiteException or IllegalArgumentException; any other
        // exception propagates.
        int delete = -1;
        try {
            // A null selection with null arguments matches every row.
            delete = context.getContentResolver().delete(UploadFiles.Columns.URI,
                    null, null);


        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return delete;
    }

    /**
     * Builds full model objects for every row in the given status, oldest timeStamp first. retry
     * is not read from the cursor, so each object keeps whatever retry value the model constructor
     * sets.
     */
    public static ArrayList<UploadFiles> queryByStatus(Context context, int status) {
        ArrayList<UploadFiles> results = new ArrayList<UploadFiles>();
        String where = "status = ?";
        String[] whereArg = {String.valueOf(status)};
        String orderBy = "timeStamp ASC";
        Cursor cursor = context.getContentResolver().query(
                UploadFiles.Columns.URI, null, where,
                whereArg, orderBy);
        while (cursor.moveToNext()) {
            UploadFiles temp = new UploadFiles();
            temp.imgLocalUuid = cursor.getString(cursor
                    .getColumnIndex("imgLocalUuid"));
            temp.imgId = cursor.getString(cursor
                    .getColumnIndex("imgId"));
            temp.imgGrayPath = cursor.getString(cursor
                    .getColumnIndex("imgGrayPath"));

            temp.imgOriginPath = cursor.getString(cursor
                    .getColumnIndex("imgOriginPath"));
            temp.status = cursor.getInt(cursor
                    .getColumnIndex("status"));
            temp.blurValue = cursor.getInt(cursor
                    .getColumnIndex("blurValue"));
            temp.timeStamp = cursor.getLong(cursor
                    .getColumnIndex("timeStamp"));
            temp.updateTimestamp = cursor.getLong(cursor
                    .getColumnIndex("updateTimestamp"));
            results.add(temp);
        }
        if (cursor != null) {
            cursor.close();
        }
        return results;
    }

    /**
     * Collects the imgId of each row in STATE_UPLOADED, oldest first. Any exception during the
     * query or the loop is swallowed, and the ids read up to that point are returned, possibly an
     * empty list.
     */
    public static synchronized ArrayList<String> queryUploadedImageIds(Context context) {
        Cursor cursor = null;
        ArrayList<String> results = new ArrayList<String>();
        String where = "status = ? ";
        String[] whereArg = {String.valueOf(UploadFiles.Columns.STATE_UPLOADED)};
        String orderBy = "timeStamp ASC";
        try {
            cursor = context.getContentResolver().query(
                    UploadFiles.Columns.URI, null, where,
                    whereArg, orderBy);
            while (cursor.moveToNext()) {
                results.add(cursor.getString(cursor
                        .getColumnIndex("imgId")));
            }
        } catch (Exception e) {
        } finally {
            // The finally block closes the cursor whether or not the loop finished.
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * Returns local uuids, not imgIds, of rows in STATE_UPLOADED_FAILED, oldest first, with the
     * same swallow-and-return-partial handling as queryUploadedImageIds; this method is not
     * synchronized.
     */
    public static ArrayList<String> queryUploadedFailedLocalIds(Context context) {
        Cursor cursor = null;
        ArrayList<String> results = new ArrayList<String>();
        String where = "status = ?";
        String[] whereArg = {String.valueOf(UploadFiles.Columns.STATE_UPLOADED_FAILED)};
        String orderBy = "timeStamp ASC";
        try {
            cursor = context.getContentResolver().query(
                    UploadFiles.Columns.URI, null, where,
                    whereArg, orderBy);
            while (cursor.moveToNext()) {
                results.add(cursor.getString(cursor
                        .getColumnIndex("imgLocalUuid")));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * Returns local uuids of rows in STATE_UPLOADED_FAILED, STATE_UPLOAD_WAITING or
     * STATE_UPLOADED, ordered by timeStamp ascending.
     */
    public static ArrayList<String> queryWaitingForUpload(Context context) {
        Cursor cursor = null;
        ArrayList<String> results = new ArrayList<String>();
        String where = "status = ? or status = ? or status = ? ";
        String[] whereArg = {String.valueOf(UploadFiles.Columns.STATE_UPLOADED_FAILED), String.valueOf(UploadFiles.Columns.STATE_UPLOAD_WAITING), String.valueOf(UploadFiles.Columns.STATE_UPLOADED)};
        String orderBy = "timeStamp ASC";
        try {
            cursor = context.getContentResolver().query(
                    UploadFiles.Columns.URI, null, where,
                    whereArg, orderBy);
            while (cursor.moveToNext()) {
                results.add(cursor.getString(cursor
                        .getColumnIndex("imgLocalUuid")));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * Counts rows in STATE_UPLOADED_FAILED. A result of -1 means an exception left count
     * unassigned, while 0 means no such rows; the orderBy does not change the count.
     */
    public static int queryUploadFailedCount(Context context) {
        Cursor cursor = null;
        int count = -1;
        try {
            String where = "status = ? ";
            String[] whereArg = {String.valueOf(UploadFiles.Columns.STATE_UPLOADED_FAILED)};
            String orderBy = "timeStamp ASC";
            cursor = context.getContentResolver().query(
                    UploadFiles.Columns.URI, null, where,
                    whereArg, orderBy);
            count = cursor.getCount();
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Returns the status of the row for a local uuid, or -1 when there is none; if several rows
     * match, the loop leaves the status of the last one. There is no catch, so provider errors
     * propagate once the finally block has closed the cursor.
     */
    public static int queryImgUploadStatus(Context context, String imgLocalUuid) {
        int status = -1;
        String where = "imgLocalUuid = ?";
        String[] whereArg = {String.valueOf(imgLocalUuid)};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    UploadFiles.Columns.URI, null, where,
                    whereArg, null);
            while (cursor.moveToNext()) {
                status = cursor.getInt(cursor
                        .getColumnIndex("status"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return status;
    }

    /**
     * Same lookup as queryImgUploadStatus but keyed on imgId, and synchronized.
     */
    public static synchronized int queryImgStatusByImageId(Context context, String imageId) {
        int status = -1;
        String where = "imgId = ?";
        String[] whereArg = {String.valueOf(imageId)};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    UploadFiles.Columns.URI, null, where,
                    whereArg, null);
            while (cursor.moveToNext()) {
                status = cursor.getInt(cursor
                        .getColumnIndex("status"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return status;
    }

    /**
     * Counts rows in the given status; unlike queryUploadFailedCount it has no catch, so errors
     * reach the caller.
     */
    public static synchronized int queryCount(Context context, int status) {
        String where = "status = ?";
        String[] whereArg = {String.valueOf(status)};
        String orderBy = "timeStamp ASC";
        Cursor cursor = context.getContentResolver().query(
                UploadFiles.Columns.URI, null, where,
                whereArg, orderBy);
        int count = cursor.getCount();
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * 查询识别中的图片
     */
    public static synchronized int queryRecoginzingCount(Context context) {
        // Counts rows in STATE_INIT, STATE_UPLOAD_WAITING or STATE_UPLOADED; count starts at 0, so
        // a swallowed exception reports 0 instead of the -1 that queryUploadFailedCount reports.
        Cursor cursor = null;
        int count = 0;
        try {
            String where = "status = ? or status = ? or status = ? ";
            String[] whereArg = {String.valueOf(UploadFiles.Columns.STATE_INIT), String.valueOf(UploadFiles.Columns.STATE_UPLOAD_WAITING), String.valueOf(UploadFiles.Columns.STATE_UPLOADED)};
            String orderBy = "timeStamp ASC";
            cursor = context.getContentResolver().query(
                    UploadFiles.Columns.URI, null, where,
                    whereArg, orderBy);
            count = cursor.getCount();
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }


    /**
     * Returns a five-slot array: [0] status and [2] blurValue as decimal text, [1] imgId, [3] gray
     * path and [4] origin path. For example, a row with status 3 and blurValue 120 yields {"3",
     * imgId, "120", grayPath, originPath}. Every slot stays null unless exactly one row matches,
     * and exceptions are swallowed.
     */
    public static synchronized String[] getFileDetailById(Context context, String uuid) {
        Cursor cursor = null;
        String where = "imgLocalUuid = ?";
        String[] whereArg = {String.valueOf(uuid)};
        String orderBy = "timeStamp ASC";
        String[] detail = new String[5];
        try {
            cursor = context.getContentResolver().query(
                    UploadFiles.Columns.URI, null, where,
                    whereArg, orderBy);

            // The count check comes first, so a result with two matching rows fills nothing rather
            // than reading the first one.
            if (cursor.getCount() == 1 && cursor.moveToNext()) {
                int s = cursor.getInt(cursor
                        .getColumnIndex("status"));
                String status = String.valueOf(s);

                String imgId = cursor.getString(cursor
                        .getColumnIndex("imgId"));

                int blur = cursor.getInt(cursor
                        .getColumnIndex("blurValue"));
                String blurValue = String.valueOf(blur);

                String grayPath = cursor.getString(cursor
                        .getColumnIndex("imgGrayPath"));

                String originPath = cursor.getString(cursor
                        .getColumnIndex("imgOriginPath"));
                detail[0] = status;
                detail[1] = imgId;
                detail[2] = blurValue;
                detail[3] = grayPath;
                detail[4] = originPath;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return detail;
    }

    /**
     * 根据图片在服务器端的imageId 返回该图片在本地的路径
     */
    public static synchronized String getLoacalImagePathById(Context context, String imageId) {
        // A null context returns null at once, the same value returned for a missing or duplicated
        // imgId.
        if (context == null) {
            return null;
        }
        Cursor cursor = null;
        String where = "imgId = ?";
        String[] whereArg = {String.valueOf(imageId)};
        String orderBy = "timeStamp ASC";
        String path = null;
        cursor = context.getContentResolver().query(
                UploadFiles.Columns.URI, null, where,
                whereArg, orderBy);
        // Only a unique match yields a path; zero or several matching rows leave path null.
        if (cursor.getCount() == 1) {
            while (cursor.moveToNext()) {
                path = cursor.getString(cursor
                        .getColumnIndex("imgOriginPath"));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return path;
    }

    /**
     * Returns true without writing once the stored retry count is 3 or more; otherwise writes
     * count + 1 and returns false. For example, a stored 2 becomes 3 and the call returns false,
     * then the next call reads 3 and returns true. The lock is reentrant, so this method and the
     * two synchronized helpers it calls read and write without interleaving with other
     * synchronized methods here. A missing row reads -1, writes 0 to no rows, and returns false.
     */
    public static synchronized boolean increaseRetryCount(Context context, String uuid) {

        int retry = getRetryCountByLocalId(context, uuid);
        if (retry >= 3) {
            Debug.d("db-Upload", "uuid = " + retry + "retry >= 3");
            return true;
        } else {
            retry++;
            updateRetryByLocalId(context, uuid, retry);
            return false;
        }
    }

    /**
     * 获取重试次数
     *
     * @return -1 查询错误, 图片不存在
     */
    public static synchronized int getRetryCountByLocalId(Context context, String uuid) {
        // Stays -1 when no row matches or the uuid appears more than once; exceptions propagate
        // after the finally block closes the cursor.
        int retry = -1;
        String where = "imgLocalUuid = ?";
        String[] whereArg = {String.valueOf(uuid)};
        String orderBy = "timeStamp ASC";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    UploadFiles.Columns.URI, null, where,
                    whereArg, orderBy);
            if (cursor.getCount() == 1) {
                while (cursor.moveToNext()) {
                    retry = cursor.getInt(cursor
                            .getColumnIndex("retry"));
                }
            } else {
                // 查询数据不是一条或查询结果为空
                retry = -1;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retry;
    }

    /**
     * 获取重试次数
     *
     * @return -1 查询错误, 图片不存在
     */
    public static synchronized int getRetryCountByImageId(Context context, String imgId) {
        // Same lookup as getRetryCountByLocalId but keyed on imgId; -1 covers zero or several
        // matches.
        int retry = -1;
        String where = "imgId = ?";
        String[] whereArg = {String.valueOf(imgId)};
        String orderBy = "timeStamp ASC";
        Cursor cursor = context.getContentResolver().query(
                UploadFiles.Columns.URI, null, where,
                whereArg, orderBy);
        if (cursor.getCount() == 1) {
            while (cursor.moveToNext()) {
                retry = cursor.getInt(cursor
                        .getColumnIndex("retry"));
            }
        } else {
            // 查询不到数据或查询结果存在多条数据
            retry = -1;
        }
        if (cursor != null) {
            cursor.close();
        }
        return retry;
    }

}
