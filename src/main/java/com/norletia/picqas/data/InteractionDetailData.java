/*
 * Writes chat-style interaction messages and post-list items into content providers through the
 * ContentResolver. Message rows go to InteractionDetailTable.Columns.INTERACTIONDETAILURI, either
 * one at a time or as a bulk batch built from a list; post items go to Constants.POSTLISTURL. Each
 * writer copies model fields into a ContentValues, passing every column through
 * Utils.checkWheatherNull with its column name, then issues one insert, bulkInsert or delete. None
 * of the methods reads back from the providers, and the class keeps no state between calls.
 */
package com.norletia.picqas.data;

import android.content.ContentValues;
import android.content.Context;

import com.norletia.picqas.model.InteractionDetailTable;
import com.norletia.picqas.model.InteractionMessage;
import com.norletia.picqas.model.Message;
import com.norletia.picqas.model.PostItemNew;
import com.norletia.picqas.util.Constants;
import com.norletia.picqas.util.Utils;

import java.util.ArrayList;

public class InteractionDetailData {

	/**
	 * 删除交互消息详情列表方法
	 * 
	 * @param context
	 *            上下文
	 * @return 记录修改的行数
	 */
	public static int deleteInteractionList(Context context) {
		// A null selection removes every row in the interaction detail table; the return value is
		// the provider's count of deleted rows.
		return context.getContentResolver().delete(
				InteractionDetailTable.Columns.INTERACTIONDETAILURI, null,
				null);
	}

	/**
	 * 删除消息详情列表方法
	 * 
	 * @param context
	 *            上下文
	 * @param Message
	 *            Message对象
	 * @return 记录修改的行数
	 */
	public static int deleteMessage(Context context, Message Message) {
		// Rows are matched on createTime alone, so every row sharing that timestamp is removed;
		// Message must be non-null because its createTime is read directly.
		return context.getContentResolver().delete(
				InteractionDetailTable.Columns.INTERACTIONDETAILURI,
				"createTime = ?",
				new String[] { Message.createTime });
	}

	/**
	 * Insert interaction messages, starting at fromPosition
	 * 
	 * @param context
	 * @param Message
	 * @param fromPosition
	 *            start point
	 * @param teacherOfferId
	 */
	public static void insertInteractionMessage(Context context,
			ArrayList<InteractionMessage> Message, int fromPosition,
			String teacherOfferId) {
		// A null list writes nothing. fromPosition must lie between 0 and Message.size(), because
		// the array holds only the tail: 5 messages from position 2 give 3 entries, for items 2, 3
		// and 4. A larger fromPosition makes the array size negative, and construction throws.
		if (Message != null) {
			ContentValues[] values = new ContentValues[Message.size()
					- fromPosition];
			for (int i = fromPosition; i < Message.size(); i++) {
				// A fresh ContentValues per slot keeps the rows independent; a null message leaves
				// its slot empty, but that slot is still passed to bulkInsert.
				values[i - fromPosition] = new ContentValues();
				insertInteractionListItem(context, values[i - fromPosition],
						Message.get(i), teacherOfferId);
			}
			// All rows reach the provider in one bulkInsert call rather than one insert per
			// message.
			context.getContentResolver().bulkInsert(
					InteractionDetailTable.Columns.INTERACTIONDETAILURI,
					values);
		}
	}

	/**
	 * fill the values of one interaction message
	 * 
	 * @param context
	 * @param values
	 * @param Message
	 * @param teacherOfferId
	 */
	public static void insertInteractionListItem(Context context,
			ContentValues values, InteractionMessage Message,
			String teacherOfferId) {
		// Fills the caller's values in place and writes nothing itself; the row is stored later by
		// the caller's bulkInsert. Unlike the single-message writers, it sets no posterUrl or
		// failure columns.
		if (Message != null) {
			if (Message != null) {
				Utils.checkWheatherNull(values,
						"teacherId",
						Message.teacherId);
				Utils.checkWheatherNull(values,
						"studentId",
						Message.studentId);
				Utils.checkWheatherNull(values,
						"sendMsgUserType",
						Message.sendMsgUserType);
				Utils.checkWheatherNull(values,
						"msgType", Message.msgType);
				Utils.checkWheatherNull(values,
						"content", Message.content);
				Utils.checkWheatherNull(values,
						"createTime",
						Message.createTime);
				Utils.checkWheatherNull(values,
						"teacherOfferId",
						teacherOfferId);
				// state is always the fixed value "2" for rows built here, whatever the message
				// carries.
				Utils.checkWheatherNull(values,
						"state", "2");
			}
		}
	}

	/**
	 * @param context
	 * @param Message
	 * @param teacherOfferId
	 */
	public static void updateInteractionMessage(Context context,
			Message Message, String teacherOfferId) {
		// Writes a new row through ContentResolver.insert rather than changing an existing one,
		// using the same columns as insertInteractionMessage(Message); with a null Message an
		// empty ContentValues is still inserted.
		ContentValues values = new ContentValues();
		if (Message != null) {
			Utils.checkWheatherNull(values,
					"teacherId", Message.teacherId);
			Utils.checkWheatherNull(values,
					"studentId", Message.studentId);
			Utils.checkWheatherNull(values,
					"sendMsgUserType",
					Message.sendMsgUserType);
			Utils.checkWheatherNull(values,
					"msgType", Message.msgType);
			Utils.checkWheatherNull(values,
					"content", Message.content);
			Utils.checkWheatherNull(values,
					"createTime",
					Message.createTime);
			Utils.checkWheatherNull(values,
					"posterUrl", Message.posterUrl);
			Utils.checkWheatherNull(values,
					"teacherOfferId",
					teacherOfferId);
			// Here state, failedType and failedContent come from the message itself, unlike the
			// fixed state used on the list path.
			Utils.checkWheatherNull(values, "state",
					Message.state);
			Utils.checkWheatherNull(values,
					"failedType",
					Message.failedType);
			Utils.checkWheatherNull(values,
					"failedContent",
					Message.failedContent);

		}
		context.getContentResolver().insert(
				InteractionDetailTable.Columns.INTERACTIONDETAILURI, values);
	}

	/**
	 * @param context
	 * @param Message
	 * @param teacherOfferId
	 */
	public static void insertInteractionMessage(Context context,
			Message Message, String teacherOfferId) {
		// One message leads to one insert; columns are added only when Message is non-null, so a
		// null Message still reaches the provider as an empty ContentValues.
		ContentValues values = new ContentValues();
		if (Message != null) {
			Utils.checkWheatherNull(values,
					"teacherId", Message.teacherId);
			Utils.checkWheatherNull(values,
					"studentId", Message.studentId);
			Utils.checkWheatherNull(values,
					"sendMsgUserType",
					Message.sendMsgUserType);
			Utils.checkWheatherNull(values,
					"msgType", Message.msgType);
			Utils.checkWheatherNull(values,
					"content", Message.content);
			Utils.checkWheatherNull(values,
					"createTime",
					Message.createTime);
			// posterUrl is written only by the single-message writers, never by the bulk list
			// path.
			Utils.checkWheatherNull(values,
					"posterUrl", Message.posterUrl);
			Utils.checkWheatherNull(values,
					"teacherOfferId",
					teacherOfferId);
			Utils.checkWheatherNull(values, "state",
					Message.state);
			Utils.checkWheatherNull(values,
					"failedType",
					Message.failedType);
			Utils.checkWheatherNull(values,
					"failedContent",
					Message.failedContent);
		}
		context.getContentResolver().insert(
				InteractionDetailTable.Columns.INTERACTIONDETAILURI, values);
	}

	/**
	 * 插入帖子列表全部数据到POST_LIST_TABLE
	 * 
	 * @param context
	 *            上下文
	 * @param pin
	 *            帖子列表数据
	 */
	public static void insertPostItemNew(Context context, PostItemNew pin) {
		// Topic columns and author columns are added independently, so a post with a null topic or
		// a null author still inserts the other half; a null pin inserts nothing.
		ContentValues values = new ContentValues();
		if (pin != null) {
			if (pin.topic != null) {
				Utils.checkWheatherNull(values,
						"score", pin.topic.score);
				Utils.checkWheatherNull(values,
						"isself", pin.topic.isself);
				Utils.checkWheatherNull(values,
						"createtime",
						pin.topic.createtime);
				Utils.checkWheatherNull(values,
						"lastmodify",
						pin.topic.lastmodify);
				Utils.checkWheatherNull(values,
						"grade", pin.topic.grade);
				Utils.checkWheatherNull(values,
						"image_url",
						pin.topic.image_url);
				Utils.checkWheatherNull(values,
						"url", pin.topic.url);
				Utils.checkWheatherNull(values,
						"subject",
						pin.topic.subject);
				Utils.checkWheatherNull(values,
						"content",
						pin.topic.content);
				Utils.checkWheatherNull(values,
						"best_reply_userid",
						pin.topic.best_reply_userid);
				Utils.checkWheatherNull(values,
						"_id",
						pin.topic._id);
				Utils.checkWheatherNull(values,
						"outtime",
						pin.topic.outtime);
				Utils.checkWheatherNull(values,
						"is_accept",
						pin.topic.is_accept);
				Utils.checkWheatherNull(values,
						"reply_count",
						pin.topic.reply_count);
				Utils.checkWheatherNull(values,
						"reply_user_count",
						pin.topic.reply_user_count);
				Utils.checkWheatherNull(values,
						"top_type",
						pin.topic.top_type);
			}
			if (pin.author != null) {
				Utils.checkWheatherNull(values,
						"author_edu_grade",
						pin.author.edu_grade);
				Utils.checkWheatherNull(values,
						"author_gender",
						pin.author.gender);
				Utils.checkWheatherNull(values,
						"author_login_name",
						pin.author.loginname);
				Utils.checkWheatherNull(values,
						"author_profile_image_url",
						pin.author.profile_image_url);
				Utils.checkWheatherNull(values,
						"author_id", pin.author._id);
			}
			// The row goes to Constants.POSTLISTURL, not to the interaction detail table that the
			// other methods use.
			context.getContentResolver().insert(Constants.POSTLISTURL, values);
		}
	}

	/**
	 * 插入帖子列表全部数据到POST_LIST_TABLE
	 * 
	 * @param context
	 *            上下文
	 * @param pin
	 *            帖子列表数据
	 * @param type
	 */
	public static void insertPostItemNewByType(Context context,
			PostItemNew pin, String type) {
		// Uses the same column mapping as insertPostItemNew, plus type.
		ContentValues values = new ContentValues();
		if (pin != null) {
			if (pin.topic != null) {
				Utils.checkWheatherNull(values,
						"score", pin.topic.score);
				Utils.checkWheatherNull(values,
						"isself", pin.topic.isself);
				Utils.checkWheatherNull(values,
						"createtime",
						pin.topic.createtime);
				Utils.checkWheatherNull(values,
						"lastmodify",
						pin.topic.lastmodify);
				Utils.checkWheatherNull(values,
						"grade", pin.topic.grade);
				Utils.checkWheatherNull(values,
						"image_url",
						pin.topic.image_url);
				Utils.checkWheatherNull(values,
						"url", pin.topic.url);
				Utils.checkWheatherNull(values,
						"subject",
						pin.topic.subject);
				Utils.checkWheatherNull(values,
						"content",
						pin.topic.content);
				Utils.checkWheatherNull(values,
						"best_reply_userid",
						pin.topic.best_reply_userid);
				Utils.checkWheatherNull(values,
						"_id",
						pin.topic._id);
				Utils.checkWheatherNull(values,
						"outtime",
						pin.topic.outtime);
				Utils.checkWheatherNull(values,
						"is_accept",
						pin.topic.is_accept);
				Utils.checkWheatherNull(values,
						"reply_count",
						pin.topic.reply_count);
				Utils.checkWheatherNull(values,
						"reply_user_count",
						pin.topic.reply_user_count);
				Utils.checkWheatherNull(values,
						"top_type",
						pin.topic.top_type);
				// type is put inside the topic block, so when pin.topic is null the row is
				// inserted without a type value.
				Utils.checkWheatherNull(values, "type",
						type);
			}
			if (pin.author != null) {
				Utils.checkWheatherNull(values,
						"author_edu_grade",
						pin.author.edu_grade);
				Utils.checkWheatherNull(values,
						"author_gender",
						pin.author.gender);
				Utils.checkWheatherNull(values,
						"author_login_name",
						pin.author.loginname);
				Utils.checkWheatherNull(values,
						"author_profile_image_url",
						pin.author.profile_image_url);
				Utils.checkWheatherNull(values,
						"author_id", pin.author._id);
			}
			context.getContentResolver().insert(Constants.POSTLISTURL, values);
		}
	}
}
