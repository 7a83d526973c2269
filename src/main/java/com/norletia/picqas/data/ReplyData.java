/*
 * Copies reply and author fields from ReplyItemNew into the reply list table and reads them back,
 * with a method to clear the whole table.
 */
package com.norletia.picqas.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norletia.picqas.model.ReplyItemNew;
import com.norletia.picqas.model.ReplyListTable;
import com.norletia.picqas.util.Utils;

/**
 * 回复内容
 * 
 *
 */
public class ReplyData {
	/**
	 * 删除全部内容
	 * @param c
	 * @return
	 */
	public static int deleteAllReplyList(Context c){
		return c.getContentResolver().delete(ReplyListTable.ReplyListColumns.REPLYLISTURI, null, null);
	}

	/**
	 * 插入到数据库
	 * @param c
	 * @param rin
     */
	public static void insertReplyItem(Context c,ReplyItemNew rin){
		// Fields go through Utils.checkWheatherNull with their column names; when reply or author
		// is null, that whole group of columns is left out of the row.
		ContentValues cv=new ContentValues();
		if(rin.reply!=null){
			Utils.checkWheatherNull(cv, "lastmodify", rin.reply.lastmodify);
			Utils.checkWheatherNull(cv, "createtime", rin.reply.createtime);
			Utils.checkWheatherNull(cv, "content", rin.reply.content);
			Utils.checkWheatherNull(cv, "image_url", rin.reply.image_url);
			Utils.checkWheatherNull(cv, "author_id", rin.reply.author_id);

			Utils.checkWheatherNull(cv, "_id", rin.reply._id);
			Utils.checkWheatherNull(cv, "is_accept", rin.reply.is_accept);
			Utils.checkWheatherNull(cv, "best_reply_userid", rin.reply.best_reply_userId);
			Utils.checkWheatherNull(cv, "post_score", rin.reply.post_score);
		}

		if(rin.author!=null){
			Utils.checkWheatherNull(cv, "author_gender", rin.author.gender);
			Utils.checkWheatherNull(cv, "author_login_name", rin.author.loginname);
			Utils.checkWheatherNull(cv, "author_profile_image_url", rin.author.profile_image_url);
		}
		c.getContentResolver().insert(ReplyListTable.ReplyListColumns.REPLYLISTURI, cv);
	}

	/**
	 * Reads only author_id across all rows; with several rows the last row's value remains in the
	 * returned item.
	 */
	public static ReplyItemNew getReplyItem(Context c){
		ReplyItemNew rin = new ReplyItemNew();
		Cursor corsor=c.getContentResolver().query(ReplyListTable.ReplyListColumns.REPLYLISTURI, null, null, null, null);
		// With no rows the item is returned without reading any column.
		if(corsor.getCount()>0){
			while(corsor.moveToNext()){
				rin.reply.author_id = corsor.getString(corsor.getColumnIndex("author_id"));
			}
		}
		if(corsor!=null){
			corsor.close();
		}
		return rin;
	}
}
