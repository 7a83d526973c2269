/*
 * Static helpers that store and fetch video comment rows through the content provider at
 * VideoCommentDbModel.Columns.URI, keyed by postId. The insert paths map each model field to a
 * column, storing userId under the lowercase column "userid", and the readers use that same name
 * to read it back. Lookups return null or -1 when nothing matches, and none of these methods are
 * synchronized.
 */
package com.norletia.picqas.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.norletia.picqas.model.VideoCommentDbModel;

import java.util.ArrayList;

public class VideoCommentData {
	/**
	 * Returns the Uri that the provider assigns to the new row.
	 */
	public static Uri insertDB(Context context, VideoCommentDbModel bean) {
		ContentValues cv = new ContentValues();
		cv.put("postId", bean.postId);
		cv.put("postContent", bean.postContent);
		cv.put("postCreateTime",
				bean.postCreateTime);
		cv.put("userid", bean.userId);
		cv.put("userAvatar", bean.userAvatar);
		cv.put("userName", bean.userName);
		cv.put("userGender", bean.userGender);
		cv.put("videoId", bean.videoId);
		return context.getContentResolver().insert(
				VideoCommentDbModel.Columns.URI, cv);

	}

	/**
	 * Copies each model into a ContentValues array and sends the whole batch in one bulkInsert
	 * call; a null or empty list skips the provider and returns 0, otherwise the provider's
	 * inserted-row count is returned.
	 */
	public static int bulkInsertDB(Context context,
			ArrayList<VideoCommentDbModel> videoCommentBeans) {
		int responses = 0;
		if (videoCommentBeans != null) {
			// 插入
			int arrySize = videoCommentBeans.size();
			if (arrySize > 0) {
				ContentValues[] cvs = new ContentValues[arrySize];
				for (int i = 0; i < arrySize; i++) {
					cvs[i] = new ContentValues();
					cvs[i].put("postId",
							videoCommentBeans.get(i).postId);
					cvs[i].put("postContent",
							videoCommentBeans.get(i).postContent);
					cvs[i].put("postCreateTime",
							videoCommentBeans.get(i).postCreateTime);
					cvs[i].put("userid",
							videoCommentBeans.get(i).userId);
					cvs[i].put("userAvatar",
							videoCommentBeans.get(i).userAvatar);
					cvs[i].put("userName",
							videoCommentBeans.get(i).userName);
					cvs[i].put("userGender",
							videoCommentBeans.get(i).userGender);
					cvs[i].put("videoId",
							videoCommentBeans.get(i).videoId);
				}
				responses = context.getContentResolver().bulkInsert(
						VideoCommentDbModel.Columns.URI, cvs);
			}
		}
		return responses;
	}

	/**
	 * 根据postId 查询该条评论信息
	 */
	public static VideoCommentDbModel getVideoCommentItem(Context context,
			String postId) {
		// Stays null when no row has this postId; if several do, the DESC order makes the newest
		// postCreateTime the row that is read. postId is copied from the argument, and videoId is
		// not read back.
		VideoCommentDbModel commentBean = null;
		Cursor cursor = null;
		String where = "postId = ?";
		String[] whereArg = { String.valueOf(postId) };
		String orderBy = "postCreateTime DESC";
		cursor = context.getContentResolver().query(
				VideoCommentDbModel.Columns.URI, null, where, whereArg, orderBy);
		if (cursor.getCount() >= 1) {
			commentBean = new VideoCommentDbModel();
			if (cursor.moveToNext()) {
				commentBean.postId = postId;
				commentBean.userName = cursor.getString(cursor
						.getColumnIndex("userName"));
				commentBean.userGender = cursor.getInt(cursor
						.getColumnIndex("userGender"));
				commentBean.postContent = cursor
						.getString(cursor
								.getColumnIndex("postContent"));
				commentBean.userId = cursor.getString(cursor
						.getColumnIndex("userid"));
				commentBean.postCreateTime = cursor.getLong(cursor
						.getColumnIndex("postCreateTime"));
				commentBean.userAvatar = cursor.getString(cursor
						.getColumnIndex("userAvatar"));
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return commentBean;
	}

	/**
	 * 根据postId 查询该条评论指定字段的值
	 * 
	 * @param snapshot
	 *            DB中的字段
	 */
	public static int getVideoCommentCount(Context context, String postId,
			String snapshot) {
		// The value is read only when exactly one row matches, otherwise -1 is returned; snapshot
		// names the column, which must hold an integer.
		int floorCount = -1;
		Cursor cursor = null;
		String where = "postId = ?";
		String[] whereArg = { String.valueOf(postId) };
		String orderBy = "postCreateTime DESC";
		cursor = context.getContentResolver().query(
				VideoCommentDbModel.Columns.URI, null, where, whereArg, orderBy);
		if (cursor.getCount() == 1) {
			while (cursor.moveToNext()) {
				floorCount = cursor.getInt(cursor.getColumnIndex(snapshot));
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return floorCount;
	}

	/**
	 * 删除postId对应的评论
	 */
	public static int deleteVideoCommentItem(Context context, String postId) {
		String where = "postId = ?";
		String[] whereArg = { String.valueOf(postId) };
		return context.getContentResolver().delete(
				VideoCommentDbModel.Columns.URI, where, whereArg);
	}

	/**
	 * 删除所有评论
	 */
	public static int deleteAll(Context context) {
		// A null selection deletes every comment row and returns the number removed.
		return context.getContentResolver().delete(
				VideoCommentDbModel.Columns.URI, null, null);
	}

}
