/*
 * Reads and writes tag rows through the content provider at TagModel.Columns.URI, turning TagModel
 * objects into ContentValues and Cursor rows back into TagModel objects. bulkInsertDB and
 * deleteAll write the table. The getAllTags overloads and getTopTags turn a filtered query, sorted
 * by tag_order descending, into a list of models. The remaining methods look up one row by _id or
 * name and return a single column from it. Every method is static and opens and closes its own
 * cursor, so calls share no state and can be made in any order.
 */
package com.norletia.picqas.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norletia.picqas.model.TagModel;

import java.util.ArrayList;

public class TagsData {

    /**
     * Copies each TagModel's seven fields into one ContentValues, storing order under tag_order so
     * the read methods find it there, and sends the whole array in one bulkInsert call. The result
     * is the count the resolver returns, or -1 when the list is null or empty, so callers can tell
     * that nothing was sent apart from zero rows inserted.
     */
    public static int bulkInsertDB(Context context, ArrayList<TagModel> mList) {
        ContentValues[] value;
        if (mList != null) {
            int size = mList.size();
            if (size > 0) {
                value = new ContentValues[size];
                for (int i = 0; i < size; i++) {
                    value[i] = new ContentValues();
                    value[i].put("_id", mList.get(i)._id);
                    value[i].put("tag_order", mList.get(i).order);
                    value[i].put("name", mList.get(i).name);
                    value[i].put("type", mList.get(i).type);
                    value[i].put("url", mList.get(i).url);
                    value[i].put("parent_id", mList.get(i).parent_id);
                    value[i].put("label", mList.get(i).label);
                }
                return context.getContentResolver().bulkInsert(
                        TagModel.Columns.URI, value);
            }
        }
        return -1;
    }

    /**
     * 删除数据
     *
     * @param context context
     * @return 删除记录的条数
     */
    public static int deleteAll(Context context) {

        // Passing null for both selection and arguments leaves the delete unfiltered, so every row
        // under the URI is removed.
        return context.getContentResolver().delete(TagModel.Columns.URI, null,
                null);
    }

    /**
     * 从本地获取列表
     *
     * @param context context
     * @return 列表
     */
    public static ArrayList<TagModel> getAllTags(Context context) {
        ArrayList<TagModel> list = new ArrayList<TagModel>();
        // Any positive parent_id matches, so this returns the child tags of every parent and of
        // every type, while rows with parent_id -1 or 0 are left out.
        String selection = "parent_id > 0";

        // Rows come back with the highest tag_order first, and the list keeps that order.
        Cursor allTagCursor = context.getContentResolver().query(TagModel.Columns.URI, null,
                selection, null, "tag_order DESC");
        // The cursor starts before the first row, so moveToNext visits each row once; an empty
        // result gives an empty list.
        while (allTagCursor.moveToNext()) {
            TagModel model = new TagModel();
            model.order = allTagCursor.getInt(allTagCursor.getColumnIndex("tag_order"));
            model.name = allTagCursor.getString(allTagCursor.getColumnIndex("name"));
            model.type = allTagCursor.getInt(allTagCursor.getColumnIndex("type"));
            model.url = allTagCursor.getString(allTagCursor.getColumnIndex("url"));
            model._id = allTagCursor.getInt(allTagCursor.getColumnIndex("_id"));
            model.parent_id = allTagCursor.getInt(allTagCursor.getColumnIndex("parent_id"));
            model.label = allTagCursor.getString(allTagCursor.getColumnIndex("label"));
            list.add(model);
        }

        if (allTagCursor != null)
            allTagCursor.close();

        return list;
    }

    /**
     * Differs from the boolean overload in two ways: it keeps only type 0, and it binds the parent
     * id as a selection argument rather than writing it into the SQL text. For example, parent_id
     * 5 gives only the type-0 tags whose parent_id column is 5, highest tag_order first.
     */
    public static ArrayList<TagModel> getAllTags(Context context, int parent_id) {
        ArrayList<TagModel> list = new ArrayList<TagModel>();
        // Type 0 tags whose parent_id is the given parent id.
        String selection = "type= 0 and parent_id = ?";

        Cursor allTagCursor = context.getContentResolver().query(TagModel.Columns.URI, null,
                selection, new String[]{String.valueOf(parent_id)}, "tag_order DESC");
        while (allTagCursor.moveToNext()) {
            TagModel model = new TagModel();
            model.order = allTagCursor.getInt(allTagCursor.getColumnIndex("tag_order"));
            model.name = allTagCursor.getString(allTagCursor.getColumnIndex("name"));
            model.type = allTagCursor.getInt(allTagCursor.getColumnIndex("type"));
            model.url = allTagCursor.getString(allTagCursor.getColumnIndex("url"));
            model._id = allTagCursor.getInt(allTagCursor.getColumnIndex("_id"));
            model.parent_id = allTagCursor.getInt(allTagCursor.getColumnIndex("parent_id"));
            model.label = allTagCursor.getString((allTagCursor.getColumnIndex("label")));
            list.add(model);
        }

        if (allTagCursor != null)
            allTagCursor.close();

        return list;
    }

    /**
     * Returns only top-level tags of type 0, whereas getAllTags(context, true, anything) returns
     * top-level tags of every type.
     */
    public static ArrayList<TagModel> getTopTags(Context context) {
        ArrayList<TagModel> list = new ArrayList<TagModel>();
        // SQLite accepts == as well as = for equality, so this matches rows whose parent_id is -1.
        String selection = "type= 0 and parent_id == -1";

        // 取出所有的一级标签,
        Cursor allTagCursor = context.getContentResolver().query(TagModel.Columns.URI, null,
                selection, null, "tag_order DESC");
        while (allTagCursor.moveToNext()) {
            TagModel model = new TagModel();
            model.order = allTagCursor.getInt(allTagCursor.getColumnIndex("tag_order"));
            model.name = allTagCursor.getString(allTagCursor
                    .getColumnIndex("name"));
            model.type = allTagCursor.getInt(allTagCursor.getColumnIndex("type"));
            model.url = allTagCursor.getString(allTagCursor.getColumnIndex("url"));
            model._id = allTagCursor.getInt(allTagCursor.getColumnIndex("_id"));
            model.parent_id = allTagCursor.getInt(allTagCursor.getColumnIndex("parent_id"));
            model.label = allTagCursor.getString((allTagCursor.getColumnIndex("label")));
            list.add(model);
        }

        if (allTagCursor != null)
            allTagCursor.close();

        return list;
    }

    /**
     * 从本地获取列表， 如果 topOnly 为TURE, 获取所有的 一级标签 如果 topOnly 为 FALSE,
     * 获取某一级标签所有的二级标签，此时，parentid 是一级标签的id
     *
     * @param context context
     * @param topOnly topOnly
     * @param tagId   tagId
     * @return list
     */
    public static ArrayList<TagModel> getAllTags(Context context, boolean topOnly,
                                                 int tagId) {
        // With topOnly true, tagId is ignored. With topOnly false, the id is written straight into
        // the selection text, so tagId 12 gives "parent_id = 12". Neither branch filters on type.
        ArrayList<TagModel> list = new ArrayList<TagModel>();
        // 是不是只要 一级标签
        String selection = topOnly ? "parent_id = -1"
                : "parent_id = " + tagId;

        Cursor allTagCursor = context.getContentResolver().query(TagModel.Columns.URI, null,
                selection, null, "tag_order DESC");
        while (allTagCursor.moveToNext()) {
            TagModel model = new TagModel();
            model.order = allTagCursor.getInt(allTagCursor.getColumnIndex("tag_order"));
            model.name = allTagCursor.getString(allTagCursor.getColumnIndex("name"));
            model._id = allTagCursor.getInt(allTagCursor.getColumnIndex("_id"));
            model.type = allTagCursor.getInt(allTagCursor.getColumnIndex("type"));
            model.url = allTagCursor.getString(allTagCursor.getColumnIndex("url"));
            model.parent_id = allTagCursor.getInt(allTagCursor.getColumnIndex("parent_id"));
            model.label = allTagCursor.getString(allTagCursor.getColumnIndex("label"));
            list.add(model);
        }

        if (allTagCursor != null)
            allTagCursor.close();

        return list;
    }

    /**
     * 获取标签所在列表的位置， 如果 topOnly 为TURE, 获取所有的 一级标签 如果 topOnly 为 FALSE,
     * 获取某一级标签所有的二级标签，此时，parentid 是一级标签的id
     *
     * @param context   context
     * @param topOnly   topOnly
     * @param tagId     tagId
     * @param parent_id parent_id
     * @return pos
     */
    public static int getIndex(Context context, boolean topOnly,
                               int tagId, int parent_id) {

        // 是不是只要 一级标签
        String selection = topOnly ? "parent_id = -1"
                : "parent_id = " + parent_id;

        // Uses the same selection and sort as getAllTags(context, topOnly, parent_id), so the
        // position found here lines up with that list. Here tagId is the tag being searched for
        // and parent_id picks the set of siblings.
        Cursor allTagCursor = context.getContentResolver().query(TagModel.Columns.URI, null,
                selection, null, "tag_order DESC");

        // The position is one-based because cur is incremented before the comparison. If the
        // sorted rows have _id 7, 3, 9 and tagId is 3, the result is 2, one more than that tag's
        // index in the matching getAllTags list. 0 means the tag is not among those rows.
        int cur = 0;
        while (allTagCursor.moveToNext()) {
            cur++;
            int _id = allTagCursor.getInt(allTagCursor.getColumnIndex("_id"));
            if (_id == tagId) { // 找到了
                // The cursor is closed before the early return, because this path skips the close
                // at the bottom of the method.
                if (allTagCursor != null)
                    allTagCursor.close();
                return cur;
            }
        }

        if (allTagCursor != null)
            allTagCursor.close();
        return 0;
    }

    /**
     * Returns the parent_id of the row with this _id. It returns -1 when the id does not match
     * exactly one row, and -1 is also the value a top-level tag stores, so this result cannot tell
     * a missing tag from a top-level one.
     */
    public static int getParentTagId(Context context, int tagId) {
        String selection = "_id = ?";
        String[] selectionArgs = new String[]{String.valueOf(tagId)};
        Cursor allTagCursor = context.getContentResolver().query(TagModel.Columns.URI, null,
                selection, selectionArgs, "tag_order DESC");
        int parentId = -1;
        // getCount() == 1 demands exactly one match, and moveToNext then moves from before the
        // first row onto that row.
        if (allTagCursor.getCount() == 1 && allTagCursor.moveToNext()) {
            parentId = allTagCursor.getInt(allTagCursor
                    .getColumnIndex("parent_id"));
        }
        if (allTagCursor != null)
            allTagCursor.close();

        return parentId;
    }

    /**
     * Follows the same single-row lookup as getParentTagId but reads the name column. It returns
     * null when the id does not match exactly one row.
     */
    public static String getTagNameById(Context context, int tagId) {
        String selection = "_id = ?";
        String[] selectionArgs = new String[]{String.valueOf(tagId)};
        Cursor allTagCursor = context.getContentResolver().query(TagModel.Columns.URI, null,
                selection, selectionArgs, "tag_order DESC");
        String name = null;
        if (allTagCursor.getCount() == 1 && allTagCursor.moveToNext()) {
            name = allTagCursor.getString(allTagCursor
                    .getColumnIndex("name"));
        }
        if (allTagCursor != null)
            allTagCursor.close();
        return name;
    }

    /**
     * Looks a tag up by exact name. It returns 0 when no tag has that name and also when several
     * do, so duplicate names resolve to 0 rather than to any of their ids. A null name becomes the
     * text "null" through String.valueOf, so it only matches a tag literally named that.
     */
    public static int getTagIdByName(Context context, String name) {
        String selection = "name = ?";
        String[] selectionArgs = new String[]{String.valueOf(name)};
        Cursor allTagCursor = context.getContentResolver().query(TagModel.Columns.URI, null,
                selection, selectionArgs, "tag_order DESC");
        int id = 0;
        if (allTagCursor.getCount() == 1 && allTagCursor.moveToNext()) {
            id = allTagCursor.getInt(allTagCursor
                    .getColumnIndex("_id"));
        }
        if (allTagCursor != null)
            allTagCursor.close();
        return id;
    }

    /**
     * Returns false when the id does not match exactly one row, when the label is null, or when
     * the label is shorter than ten characters. Otherwise it tests index 9: for the label
     * "0000000001", substring(9, 10) is "1", so the result is true.
     */
    public static boolean canMark(Context context, int tagId) {
        String selection = "_id = ?";
        String[] selectionArgs = new String[]{String.valueOf(tagId)};
        Cursor allTagCursor = context.getContentResolver().query(TagModel.Columns.URI, null,
                selection, selectionArgs, "tag_order DESC");
        String label = null;
        if (allTagCursor.getCount() == 1 && allTagCursor.moveToFirst()) {
            label = allTagCursor.getString(allTagCursor
                    .getColumnIndex("label"));
        }
        if (allTagCursor != null)
            allTagCursor.close();
        // the 10th character of the label flags whether the tag can be marked
        return label != null && label.length() >= 10 ? label.substring(9, 10).equals("1") : false;
    }
}
