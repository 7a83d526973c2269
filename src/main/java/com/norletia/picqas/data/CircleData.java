/*
 * Reads and writes circle post rows through the content resolver at CircleModel.Columns.URI, keyed
 * by postId for single rows and by status, replyId, userId or an isTemp mark for groups of rows.
 * Model objects are flattened into ContentValues under the same column names by the insert, bulk
 * insert and value-building methods. The counter updates first read the current value with
 * getCircleItemCount and then write back a changed number, so each change is a read followed by a
 * separate update. isTemp is set on new rows by insertIfNotExist, changed per user by
 * updateTempMark and used by deleteTempData to remove rows.
 */
package com.norletia.picqas.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.norletia.picqas.model.CircleModel;
import com.norletia.picqas.model.OtherUserInfo;
import com.norletia.picqas.model.PostItem;

import java.util.List;

public class CircleData {

    /**
     * Writes one row without checking whether the postId already exists and returns the provider's
     * Uri for it; isTemp is not set here.
     */
    public static Uri insertDB(Context context, CircleModel item) {
        ContentValues values = new ContentValues();
        values.put("postId", item.postId);
        values.put("postTitle", item.postTitle);
        values.put("postContent", item.postContent);
        values.put("postPic", item.postPic);
        values.put("postCreateTime", item.postCreateTime);
        values.put("postUpCount", item.postUpCount);
        values.put("postCommentCount",
                item.postCommentCount);
        values.put("userId", item.userId);
        values.put("userAvatar", item.userAvatar);
        values.put("userName", item.userName);
        values.put("userGrade", item.userGrade);
        values.put("userGender", item.userGender);
        values.put("status", item.status);
        values.put("replyId", item.replyId);
        values.put("isSupport", item.isSupport);
        values.put("topType", item.topType);
        values.put("circle_tag_id", item.tag_id);
        values.put("lastmodify", item.lastmodify);
        values.put("myReplyContent", item.myReplyContent);
        values.put("title", item.title);
        values.put("imageUrls", item.imageUrls);
        values.put("userSchool", item.userSchool);
        values.put("is_friend", item.is_friend);
        values.put("postPraiseCount", item.postPraiseCount);
        return context.getContentResolver().insert(CircleModel.Columns.URI, values);
    }

    /**
     * Builds one ContentValues per model with the same columns as insertDB and passes them all to
     * a single bulkInsert; a null or empty list returns 0 without touching the provider.
     */
    public static int bulkInsertDB(Context context, List<CircleModel> items) {
        int count = 0;
        if (items != null) {
            int counts = items.size();
            if (counts > 0) {
                ContentValues[] values = new ContentValues[counts];
                for (int i = 0; i < counts; i++) {
                    values[i] = new ContentValues();
                    values[i].put("postId", items.get(i).postId);
                    values[i].put("postTitle",
                            items.get(i).postTitle);
                    values[i].put("postContent",
                            items.get(i).postContent);
                    values[i].put("postPic",
                            items.get(i).postPic);
                    values[i].put("postCreateTime",
                            items.get(i).postCreateTime);
                    values[i].put("postUpCount",
                            items.get(i).postUpCount);
                    values[i].put("postCommentCount",
                            items.get(i).postCommentCount);
                    values[i].put("userId",
                            items.get(i).userId);
                    values[i].put("userAvatar",
                            items.get(i).userAvatar);
                    values[i].put("userName",
                            items.get(i).userName);
                    values[i].put("userGender",
                            items.get(i).userGender);
                    values[i].put("userGrade",
                            items.get(i).userGrade);
                    values[i].put("status",
                            items.get(i).status);
                    values[i].put("isSupport",
                            items.get(i).isSupport);
                    values[i].put("replyId",
                            items.get(i).replyId);
                    values[i].put("circle_tag_id",
                            items.get(i).tag_id);
                    values[i].put("topType",
                            items.get(i).topType);
                    values[i].put("lastmodify",
                            items.get(i).lastmodify);
                    values[i].put("is_friend",
                            items.get(i).is_friend);
                    values[i].put("myReplyContent",
                            items.get(i).myReplyContent);
                    values[i].put("title",
                            items.get(i).title);
                    values[i].put("imageUrls",
                            items.get(i).imageUrls);
                    values[i].put("userSchool",
                            items.get(i).userSchool);
                    values[i].put("postPraiseCount",
                            items.get(i).postPraiseCount);
                }
                count = context.getContentResolver().bulkInsert(CircleModel.Columns.URI,
                        values);
            }
        }
        return count;
    }

    /**
     * Builds the same columns as insertDB without writing anything, for a caller to insert or
     * update with; a null item yields an empty ContentValues rather than null, and the context is
     * not used.
     */
    public static ContentValues getContentValue(Context context, CircleModel item) {
        ContentValues values = new ContentValues();

        if (item != null) {

            values.put("postId", item.postId);
            values.put("postTitle", item.postTitle);
            values.put("postContent", item.postContent);
            values.put("postPic", item.postPic);
            values.put("postCreateTime",
                    item.postCreateTime);
            values.put("postUpCount", item.postUpCount);
            values.put("postCommentCount",
                    item.postCommentCount);
            values.put("userId", item.userId);
            values.put("userAvatar", item.userAvatar);
            values.put("userName", item.userName);
            values.put("userGender", item.userGender);
            values.put("userGrade", item.userGrade);
            values.put("status", item.status);
            values.put("isSupport", item.isSupport);
            values.put("replyId", item.replyId);
            values.put("circle_tag_id", item.tag_id);
            values.put("topType", item.topType);
            values.put("lastmodify", item.lastmodify);
            values.put("myReplyContent", item.myReplyContent);
            values.put("title", item.title);
            values.put("is_friend", item.is_friend);
            values.put("imageUrls", item.imageUrls);
            values.put("userSchool", item.userSchool);
            values.put("postPraiseCount", item.postPraiseCount);
        }
        return values;
    }

    /***
     * 更新 分享，评论，点赞 的数量
     *
     * @param fieldName  要更新的字段名
     * @param isSubtract
     * @return 更新后的数量，不存在时为 -1
     */
    public static int updateCircleItem(Context context, String topicId,
                                       String fieldName, boolean isSubtract) {
        // A -1 here means no row has this postId; nothing is written then and -1 is returned.
        int currentCount = getCircleItemCount(context, topicId, fieldName);

        if (currentCount != -1) {
            if (isSubtract) {
                // Subtracting is floored at zero: a count of 0 stays 0 but is still written back,
                // while adding to 5 writes and returns 6.
                if (currentCount > 0) {
                    currentCount--;
                }
            } else {
                currentCount++;
            }
            String[] args = new String[]{String.valueOf(topicId)};

            ContentValues values = new ContentValues();
            // fieldName is used as the column key exactly as given, so it must name a numeric
            // column of the table.
            values.put(fieldName, currentCount);
            context.getContentResolver().update(CircleModel.Columns.URI, values,
                    "postId = ?", args);
        }

        // The new count is returned, not the number of rows the update changed.
        return currentCount;
    }

    /**
     * Sets only the isSupport flag, leaving postUpCount untouched, and returns the number of rows
     * the provider reports as updated.
     */
    public static int updateSupport(Context context, String topicId,
                                    int isSupport) {
        int result = -1;
        String[] args = new String[]{String.valueOf(topicId)};

        ContentValues values = new ContentValues();
        values.put("isSupport", isSupport);
        result = context.getContentResolver().update(CircleModel.Columns.URI, values,
                "postId = ?", args);
        return result;
    }

    /**
     * Same read-then-write as updateCircleItem, fixed to postUpCount, and it stores isSupport in
     * the same update; it returns the updated row count, or -1 with neither value written when no
     * row has this postId.
     */
    public static int updateLoveStateAndCount(Context context,
                                              String topicId, int isSupport, boolean isSubtract) {

        int result = -1;
        int currentCount = getCircleItemCount(context, topicId,
                "postUpCount");

        if (currentCount != -1) {
            if (isSubtract) {
                if (currentCount > 0) {
                    currentCount--;
                }
            } else {
                currentCount++;
            }
            String[] args = new String[]{String.valueOf(topicId)};

            ContentValues values = new ContentValues();
            values.put("isSupport", isSupport);
            values.put("postUpCount", currentCount);
            result = context.getContentResolver().update(CircleModel.Columns.URI, values,
                    "postId = ?", args);
        }

        return result;
    }

    /**
     * Only increments, so a stored 7 becomes 8; returns the updated row count, or -1 with nothing
     * written when the post is missing.
     */
    public static int updateSupportCount(Context context, String topicId) {
        int result = -1;
        int currentCount = getCircleItemCount(context, topicId, "postPraiseCount");
        if (currentCount != -1) {
            String[] args = new String[]{String.valueOf(topicId)};

            ContentValues values = new ContentValues();
            values.put("postPraiseCount", currentCount + 1);
            result = context.getContentResolver().update(CircleModel.Columns.URI, values,
                    "postId = ?", args);

        }
        return result;
    }

    /***
     * 获得对象
     */
    public static CircleModel getCircleItem(Context context, String postId) {
        CircleModel item = null;
        String[] projection = null;
        String[] args = new String[]{String.valueOf(postId)};
        // A null projection returns every table column, and ordering by postCreateTime DESC means
        // that when several rows share a postId the newest is the one read.
        Cursor cursor = context.getContentResolver().query(
                CircleModel.Columns.URI, projection, "postId"
                        + " = ?", args, "postCreateTime"
                + " DESC");
        // With no matching row the method returns null; the model is created only when at least
        // one row exists.
        if (cursor.getCount() >= 1) {
            item = new CircleModel();
            if (cursor.moveToNext()) {

                // postId is copied from the argument rather than read from the cursor.
                item.postId = postId;
                item.userName = cursor.getString(cursor
                        .getColumnIndex("userName"));
                item.userGrade = cursor.getString(cursor
                        .getColumnIndex("userGrade"));
                item.userGender = cursor.getInt(cursor.getColumnIndex("userGender"));
                item.postContent = cursor.getString(cursor.getColumnIndex(
                        "postContent"));
                item.postPic = cursor.getString(cursor
                        .getColumnIndex("postPic"));
                item.userId = cursor.getString(cursor.getColumnIndex("userId"));
                item.postCreateTime = cursor.getLong(cursor.getColumnIndex(
                        "postCreateTime"));
                item.postUpCount = cursor.getLong(cursor.getColumnIndex(
                        "postUpCount"));
                item.userAvatar = cursor.getString(cursor.getColumnIndex("userAvatar"));
                item.postCommentCount = cursor.getLong(cursor.getColumnIndex(
                        "postCommentCount"));
                item.postPraiseCount = cursor.getLong(cursor.getColumnIndex("postPraiseCount"));
                item.isSupport = cursor.getInt(cursor.getColumnIndex(
                        "isSupport"));
                item.status = cursor.getInt(cursor.getColumnIndex(
                        "status"));
                item.tag_id = cursor.getInt(cursor.getColumnIndex(
                        "circle_tag_id"));
                item.topType = cursor.getInt(cursor.getColumnIndex(
                        "topType"));
                item.lastmodify = cursor.getLong(cursor.getColumnIndex("lastmodify"));
                item.myReplyContent = cursor.getString(cursor.getColumnIndex("myReplyContent"));
                item.postTitle = cursor.getString(cursor.getColumnIndex("postTitle"));
                item.replyId = cursor.getString(cursor.getColumnIndex("replyId"));
                item.title = cursor.getString(cursor.getColumnIndex("title"));
                item.imageUrls = cursor.getString(cursor.getColumnIndex("imageUrls"));
                item.userSchool = cursor.getString(cursor.getColumnIndex("userSchool"));
                item.is_friend = cursor.getString(cursor.getColumnIndex("is_friend"));
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return item;
    }

    /****
     * 获得指定性质的输数量
     *
     * @return 该字段的值，不存在时为 -1
     */
    public static int getCircleItemCount(Context context, String postId, String columnName) {
        int count = -1;
        String[] projection = null;
        String[] args = new String[]{String.valueOf(postId)};
        // Same query as getCircleItem, so the value comes from the newest row for this postId.
        Cursor cursor = context.getContentResolver().query(
                CircleModel.Columns.URI, projection, "postId"
                        + " = ?", args, "postCreateTime"
                + " DESC");
        if (cursor.moveToNext()) {
            // The column is read with getInt, so a value stored as long is narrowed to int before
            // the callers add or subtract.
            count = cursor.getInt(cursor
                    .getColumnIndex(columnName));
        }

        if (cursor != null) {
            cursor.close();
        }

        return count;
    }

    public static int deleteCircleItem(Context context, String postId) {
        // Deletes every row with this postId and returns the deleted-row count.
        return context.getContentResolver().delete(CircleModel.Columns.URI,
                "postId = ?", new String[]{String.valueOf(postId)});
    }

    /***
     * 全部删除
     */
    public static int deleteAllListType(Context context) {
        // A null selection removes every row of the table, regardless of status or isTemp.
        return context.getContentResolver().delete(CircleModel.Columns.URI, null, null);
    }

    /***
     * 根据状态删除
     *
     * @param status
     */
    public static int deleteListType(Context context, int status) {

        // The status is passed as a text argument, so status 3 deletes only rows whose status is
        // 3.
        return context.getContentResolver().delete(CircleModel.Columns.URI,
                "status = ?", new String[]{String.valueOf(status)});

    }

    /***
     * 根据临时标志删除数据
     *
     * @param userId
     * @param tempMark
     */
    public static int deleteTempData(Context context, String userId, int tempMark) {

        // Both conditions must hold, so rows of this user carrying a different isTemp mark are
        // kept.
        return context.getContentResolver().delete(CircleModel.Columns.URI,
                "userId = ?" + " and " + "isTemp = ?",
                new String[]{String.valueOf(userId), String.valueOf(tempMark)});
    }

    /***
     * 更新临时标志
     *
     * @param tempMark
     * @param userId
     */
    public static int updateTempMark(Context context, int tempMark, String userId) {
        ContentValues values = new ContentValues();
        values.put("isTemp", tempMark);
        // Re-marks every row of this user whatever its current mark, so a later deleteTempData
        // with the same mark removes all of them.
        return context.getContentResolver().update(CircleModel.Columns.URI, values,
                "userId = ?", new String[]{String.valueOf(userId)});
    }

    /***
     * 根据态问题的ID删除对应的动态
     *
     * @param replayId
     */
    public static int deleteComments(String replayId,
                                     Context context) {
        // Removes every row whose replyId equals the argument, the same rows that
        // CircleCursorLoader's filter 4 loads; returns the deleted count.
        String where = "replyId = ?";
        int status = context.getContentResolver().delete(CircleModel.Columns.URI, where,
                new String[]{String.valueOf(replayId)});

        return status;
    }

    /***
     * 向provider里面插入数据，如果已存在则更新
     */
    public static void insertIfNotExist(Context context, PostItem item, int isTemp, OtherUserInfo userInfo) {

        // The values are built before the existence check so that one set serves both the insert
        // and the update.
        ContentValues values = new ContentValues();
        values.put("postId", item.topic._id);
        values.put("postTitle", item.topic.content);
        values.put("postContent", item.topic.content);
        values.put("postPic", item.topic.image_url);
        values.put("postCreateTime", item.topic.createtime);
        values.put("postUpCount", item.topic.support_count);
        values.put("postCommentCount", item.topic.reply_count);
        values.put("circle_tag_id", item.topic.tag_id);
        // When isTemp is 1, the id, avatar and login name come from userInfo, while gender, grade,
        // school and is_friend still come from item.author.
        values.put("userId", isTemp == 1 ?
                userInfo.getUser_id() : item.author._id);
        values.put("userAvatar", isTemp == 1 ?
                userInfo.getProfile_image_url() : item.author.profile_image_url);
        values.put("userName", isTemp == 1 ?
                userInfo.getLoginname() : item.author.loginname);
        values.put("userGender", item.author.gender);
        values.put("userGrade", item.author.edu_grade);
        // imageUrls is stored as the toString form of the topic's image_urls, as one text value.
        values.put("imageUrls", item.topic.image_urls.toString());
        values.put("userSchool", item.author.edu_school);
        values.put("postPraiseCount", item.topic.praise_count);
        // An empty replyId keeps these rows out of the replyId-based queries, such as
        // getDetailCounts, for any non-empty id.
        values.put("replyId", "");
        // The boolean support flag is stored as 1 or 0.
        values.put("isSupport", item.support ? 1 : 0);
        values.put("topType", item.topic.top_type);
        values.put("lastmodify", item.topic.lastmodify);
        values.put("title", item.topic.title);
        values.put("is_friend", item.author.is_friend);
        Cursor cursor = null;
        String[] args = new String[]{String.valueOf(item.topic._id)};
        cursor = context.getContentResolver().query(CircleModel.Columns.URI, null,
                "postId = ?", args,
                "postCreateTime DESC");

        // isTemp is only added for a new row, so updating an existing post leaves its stored
        // isTemp as it was.
        if (cursor.getCount() <= 0) {
            values.put("isTemp", isTemp);
            context.getContentResolver().insert(CircleModel.Columns.URI, values);
        } else {
            // The update matches by postId, so every row with this id receives the new values.
            context.getContentResolver().update(CircleModel.Columns.URI, values, "postId = ?", args);
        }

        if (cursor != null) {
            cursor.close();
        }

    }

    /**
     * Counts the rows whose replyId equals the argument; -1 comes only from a null context, so 0
     * means the provider returned an empty cursor.
     */
    public static int getDetailCounts(Context context, String replyId) {
        int counts = -1;
        if (context == null) {
            return counts;
        }
        Cursor cursor = context.getContentResolver().query(CircleModel.Columns.URI, null,
                "(replyId = ?)", new String[]{String.valueOf(replyId)}, null);
        counts = cursor.getCount();

        if (cursor != null) {
            cursor.close();
        }
        return counts;
    }
}
