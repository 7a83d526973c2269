/*
 * Maps PostItemNew objects to post-list rows and writes or clears them through the
 * ContentResolver. Deletes go to PostTable.PostColumns.POSTLISTURI and inserts go to
 * Constants.POSTLISTURL. insertPostListByType builds one ContentValues per item with
 * insertPostItem and sends them all in one bulkInsert, while insertPostItemNew and
 * insertPostItemNewByType fill and insert a single row themselves. Topic fields and author fields
 * are written independently, each only when that part of the item is non-null, and where a type is
 * written it is set only alongside the topic fields.
 */
package com.norletia.picqas.data;

import android.content.ContentValues;
import android.content.Context;

import com.norletia.picqas.model.PostItemNew;
import com.norletia.picqas.model.PostTable;
import com.norletia.picqas.util.Constants;
import com.norletia.picqas.util.Utils;

import java.util.ArrayList;

/**
 * Description 问答列表数据操作
 */
public class PostData {

    /**
     * @Description 删除全表
     */
    public static int deleteAllPostList(Context ctx) {
        // A null selection removes every post row regardless of type; the return is the provider's
        // deleted-row count.
        return ctx.getContentResolver().delete(
                PostTable.PostColumns.POSTLISTURI, null, null);

    }

    /**
     * @Description 删除某一类的所有post
     */
    public static int deleteTableByType(Context ctx, String type) {
        // Removes only rows whose type column equals the argument, leaving the lists of other
        // types in place; type is bound as an argument.
        return ctx.getContentResolver().delete(
                PostTable.PostColumns.POSTLISTURI,  "type = ?", new String[]{type});

    }

    /**
     * @Description 批量插入post
     */
    public static void insertPostListByType(Context ctx, ArrayList<PostItemNew> postItems, String type) {
        // A null list writes nothing; an empty list still makes a bulkInsert call with a
        // zero-length array.
        if (postItems == null)
            return;

        int sz = postItems.size();
        ContentValues[] insertValues = new ContentValues[sz];
        for (int i = 0; i < sz; i++) {
            // A null element leaves its ContentValues empty, and that empty entry is still part of
            // the array sent to bulkInsert.
            insertValues[i] = new ContentValues();
            insertPostItem(ctx, insertValues[i], postItems.get(i), type);
        }

        // All rows go in one call; three items give three ContentValues, each tagged with the same
        // type when its topic is present.
        ctx.getContentResolver().bulkInsert(Constants.POSTLISTURL, insertValues);
    }

    /**
     * @Description 插入一条问答数据
     */
    public static void insertPostItem(Context ctx, ContentValues values, PostItemNew postItem, String type) {
        // Only fills the caller's ContentValues and inserts nothing, so the caller must hand the
        // values to the provider, as insertPostListByType does.
        if (postItem != null) {

            // Every topic field goes through Utils.checkWheatherNull together with its column
            // name.
            if (postItem.topic != null) {
                // 以下是topic数据
                Utils.checkWheatherNull(values, "score",
                        postItem.topic.score);
                // Columns written here carry the names PostCursorLoader's projection reads, except
                // author_edu_grade, which that projection leaves out.
                Utils.checkWheatherNull(values, "isself",
                        postItem.topic.isself);
                Utils.checkWheatherNull(values, "createtime",
                        postItem.topic.createtime);
                Utils.checkWheatherNull(values, "lastmodify",
                        postItem.topic.lastmodify);
                Utils.checkWheatherNull(values, "grade",
                        postItem.topic.grade);
                Utils.checkWheatherNull(values,
                        "image_url",
                        postItem.topic.image_url);
                Utils.checkWheatherNull(values, "url",
                        postItem.topic.url);
                Utils.checkWheatherNull(values, "subject",
                        postItem.topic.subject);
                Utils.checkWheatherNull(values, "content",
                        postItem.topic.content);
                Utils.checkWheatherNull(values,
                        "best_reply_userid",
                        postItem.topic.best_reply_userid);
                // The row's _id comes from topic._id, not from the author, so items sharing a
                // topic._id produce rows with the same _id value.
                Utils.checkWheatherNull(values,
                        "_id", postItem.topic._id);
                Utils.checkWheatherNull(values, "outtime",
                        postItem.topic.outtime);
                Utils.checkWheatherNull(values,
                        "is_accept",
                        postItem.topic.is_accept);
                Utils.checkWheatherNull(values,
                        "reply_count",
                        postItem.topic.reply_count);
                Utils.checkWheatherNull(values,
                        "reply_user_count",
                        postItem.topic.reply_user_count);
                Utils.checkWheatherNull(values,
                        "top_type", postItem.topic.top_type);
                // type is set only inside the topic block, so an item with a null topic gets no
                // type value from this method.
                Utils.checkWheatherNull(values, "type", type);
            }
            // 以下是作者数据

            if (postItem.author != null) {

                // Author fields are checked apart from the topic, so an item can give author
                // columns with no topic columns, or the reverse; author._id goes into author_id.
                Utils.checkWheatherNull(values,
                        "author_edu_grade",
                        postItem.author.edu_grade);
                Utils.checkWheatherNull(values,
                        "author_gender",
                        postItem.author.gender);
                Utils.checkWheatherNull(values,
                        "author_login_name",
                        postItem.author.loginname);
                Utils.checkWheatherNull(values,
                        "author_profile_image_url",
                        postItem.author.profile_image_url);
                Utils.checkWheatherNull(values,
                        "author_id", postItem.author._id);
            }
        }
    }

    /**
     * @Description 插入一条问答数据
     */
    public static void insertPostItemNew(Context ctx, PostItemNew postItem) {
        // Created before the null check, but inserted only when postItem is non-null.
        ContentValues values = new ContentValues();
        if (postItem != null) {

            // Same topic mapping as insertPostItem, except that no type column is written here.
            if (postItem.topic != null) {
                // 以下是topic数据
                Utils.checkWheatherNull(values, "score",
                        postItem.topic.score);
                Utils.checkWheatherNull(values, "isself",
                        postItem.topic.isself);
                Utils.checkWheatherNull(values, "createtime",
                        postItem.topic.createtime);
                Utils.checkWheatherNull(values, "lastmodify",
                        postItem.topic.lastmodify);
                Utils.checkWheatherNull(values, "grade",
                        postItem.topic.grade);
                Utils.checkWheatherNull(values,
                        "image_url",
                        postItem.topic.image_url);
                Utils.checkWheatherNull(values, "url",
                        postItem.topic.url);
                Utils.checkWheatherNull(values, "subject",
                        postItem.topic.subject);
                Utils.checkWheatherNull(values, "content",
                        postItem.topic.content);
                Utils.checkWheatherNull(values,
                        "best_reply_userid",
                        postItem.topic.best_reply_userid);
                Utils.checkWheatherNull(values,
                        "_id", postItem.topic._id);
                Utils.checkWheatherNull(values, "outtime",
                        postItem.topic.outtime);
                Utils.checkWheatherNull(values,
                        "is_accept",
                        postItem.topic.is_accept);
                Utils.checkWheatherNull(values,
                        "reply_count",
                        postItem.topic.reply_count);
                Utils.checkWheatherNull(values,
                        "reply_user_count",
                        postItem.topic.reply_user_count);
                Utils.checkWheatherNull(values,
                        "top_type", postItem.topic.top_type);
            }
            // 以下是作者数据

            if (postItem.author != null) {

                // The author columns match those of insertPostItem, including author_edu_grade.
                Utils.checkWheatherNull(values,
                        "author_edu_grade",
                        postItem.author.edu_grade);
                Utils.checkWheatherNull(values,
                        "author_gender",
                        postItem.author.gender);
                Utils.checkWheatherNull(values,
                        "author_login_name",
                        postItem.author.loginname);
                Utils.checkWheatherNull(values,
                        "author_profile_image_url",
                        postItem.author.profile_image_url);
                Utils.checkWheatherNull(values,
                        "author_id", postItem.author._id);
            }

            // Inserted even when both topic and author are null, in which case values is empty;
            // the Uri the provider returns is discarded.
            ctx.getContentResolver().insert(Constants.POSTLISTURL, values);
        }

    }

    /**
     * @Description 向某一类型的列表中添加上一条
     */
    public static void insertPostItemNewByType(Context ctx, PostItemNew postItem, String type) {
        // Repeats insertPostItem's mapping, including type, but inserts the single row itself
        // instead of returning the values for a batch.
        ContentValues values = new ContentValues();
        if (postItem != null) {
            if (postItem.topic != null) {
                // 以下是topic数据
                Utils.checkWheatherNull(values, "score",
                        postItem.topic.score);
                Utils.checkWheatherNull(values, "isself",
                        postItem.topic.isself);
                Utils.checkWheatherNull(values, "createtime",
                        postItem.topic.createtime);
                Utils.checkWheatherNull(values, "lastmodify",
                        postItem.topic.lastmodify);
                Utils.checkWheatherNull(values, "grade",
                        postItem.topic.grade);
                Utils.checkWheatherNull(values,
                        "image_url",
                        postItem.topic.image_url);
                Utils.checkWheatherNull(values, "url",
                        postItem.topic.url);
                Utils.checkWheatherNull(values, "subject",
                        postItem.topic.subject);
                Utils.checkWheatherNull(values, "content",
                        postItem.topic.content);
                Utils.checkWheatherNull(values,
                        "best_reply_userid",
                        postItem.topic.best_reply_userid);
                // _id again comes from topic._id, so rows from this path get their _id the same
                // way as rows from the batch path.
                Utils.checkWheatherNull(values,
                        "_id", postItem.topic._id);
                Utils.checkWheatherNull(values, "outtime",
                        postItem.topic.outtime);
                Utils.checkWheatherNull(values,
                        "is_accept",
                        postItem.topic.is_accept);
                Utils.checkWheatherNull(values,
                        "reply_count",
                        postItem.topic.reply_count);
                Utils.checkWheatherNull(values,
                        "reply_user_count",
                        postItem.topic.reply_user_count);
                Utils.checkWheatherNull(values,
                        "top_type", postItem.topic.top_type);
                // As in insertPostItem, type is written only when the topic is present.
                Utils.checkWheatherNull(values, "type", type);
            }
            // 以下是作者数据

            if (postItem.author != null) {

                // Author columns are written even when topic is null, so such a row has author
                // data but no type.
                Utils.checkWheatherNull(values,
                        "author_edu_grade",
                        postItem.author.edu_grade);
                Utils.checkWheatherNull(values,
                        "author_gender",
                        postItem.author.gender);
                Utils.checkWheatherNull(values,
                        "author_login_name",
                        postItem.author.loginname);
                Utils.checkWheatherNull(values,
                        "author_profile_image_url",
                        postItem.author.profile_image_url);
                Utils.checkWheatherNull(values,
                        "author_id", postItem.author._id);
            }

            // One insert per call; for several items, insertPostListByType does the same work in a
            // single bulkInsert.
            ctx.getContentResolver().insert(Constants.POSTLISTURL, values);
        }

    }

}
