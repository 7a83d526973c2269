/*
 * Manages rows of the interaction list behind InteractionListTable.Columns.INTERACTIONLISTURI;
 * each row is keyed by teacherOfferId and carries student, teacher, offer, send-status and follow
 * fields. queryWheatherHasOneItem counts the rows for an offer id. insertStudentAndTeacherDetail
 * adds a row that sets teacherOfferId, and updateDetailOtherInformation rewrites the rows matched
 * by it. The bulk list writer stores only teacherOfferId per row, and the post-item writers copy
 * PostItemNew fields into Constants.POSTLISTURL. Every column passes through
 * Utils.checkWheatherNull before the ContentResolver call.
 */
package com.norletia.picqas.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norletia.picqas.model.InteractionListTable;
import com.norletia.picqas.model.InteractionStudyListItem;
import com.norletia.picqas.model.PostItemNew;
import com.norletia.picqas.model.SendStatus;
import com.norletia.picqas.model.Student;
import com.norletia.picqas.model.Teacher;
import com.norletia.picqas.model.TeacherOffer;
import com.norletia.picqas.util.Constants;
import com.norletia.picqas.util.StringUtils;
import com.norletia.picqas.util.Utils;

import java.util.ArrayList;

/**
 * InteractionListData 是交互消息列表相关数据库操作类
 * 
 */
public class InteractionListData {

	/**
	 * 删除交互消息列表方法
	 * 
	 * @param context
	 *            上下文
	 * @return 记录修改的行数
	 */
	public static int deleteInteractionList(Context context) {
		// A null selection removes every interaction list row; the return value is the provider's
		// count of deleted rows.
		return context.getContentResolver().delete(
				InteractionListTable.Columns.INTERACTIONLISTURI, null, null);
	}

	/**
	 * function to check wheather a teacherOfferId has been insert
	 * 
	 * @param context
	 * @param teacherOfferId
	 * @return number of rows with this teacherOfferId
	 */
	public static int queryWheatherHasOneItem(Context context,
			String teacherOfferId) {
		// Only studentId is projected because only the row count is used. The full count is
		// returned, so duplicate rows for one id show as a value above 1; a null cursor counts as
		// 0.
		Cursor cursor = context.getContentResolver().query(
				InteractionListTable.Columns.INTERACTIONLISTURI,
				new String[] { "studentId" },
				"teacherOfferId= ?",
				new String[] { teacherOfferId }, null);
		if (cursor != null) {
			int count = cursor.getCount();
			cursor.close();
			return count;
		}
		return 0;
	}

	/**
	 * insert student and teacher detail info into the interaction list
	 * 
	 * @param context
	 * @param student
	 * @param teacher 
	 * @param teacherOffer 
	 * @param sendStatus 
	 * @param is_followed 
	 */
	public static void insertStudentAndTeacherDetail(Context context,
			Student student, Teacher teacher, TeacherOffer teacherOffer, SendStatus sendStatus,String is_followed) {

		// Student, teacher and offer columns are added only when their object is non-null, so a
		// missing part leaves its columns out of the inserted row.
		ContentValues values = new ContentValues();
		if (student != null) {
			Utils.checkWheatherNull(values,
					"studentId", student.studentId);
			Utils.checkWheatherNull(values,
					"studentName", student.studentName);
			Utils.checkWheatherNull(values,
					"studentImgUrl", student.studentImgUrl);
		}
		if(teacher != null){
			Utils.checkWheatherNull(values,
					"teacherId", teacher.teacherId);
			Utils.checkWheatherNull(values,
					"teacherName", teacher.teacherName);
			Utils.checkWheatherNull(values,
					"teacherImgUrl", teacher.teacherImgUrl);
		}
		if(teacherOffer != null){
			Utils.checkWheatherNull(values,
					"teacherOfferDesc", teacherOffer.teacherOfferDesc);
			Utils.checkWheatherNull(values,
					"teacherOfferType", teacherOffer.teacherOfferType);
			// teacherOfferId is the key that queryWheatherHasOneItem and
			// updateDetailOtherInformation later match on; a row inserted with a null teacherOffer
			// lacks it.
			Utils.checkWheatherNull(values,
					"teacherOfferId", teacherOffer.teacherOfferId);
		}
		// Send-status fields are added one by one, each only when StringUtils.isEmpty reports it
		// non-empty, so a partial status still stores the fields that are set.
		if (sendStatus != null) {
			if (!StringUtils.isEmpty(sendStatus.text)) {
				Utils.checkWheatherNull(values,
						"text",
						sendStatus.text);
			}
			if (!StringUtils.isEmpty(sendStatus.textState)) {
				Utils.checkWheatherNull(values,
						"text_state",
						sendStatus.textState);
			}
			if (!StringUtils.isEmpty(sendStatus.photoPath)) {
				Utils.checkWheatherNull(values,
						"photo_path",
						sendStatus.photoPath);
			}
			if (!StringUtils.isEmpty(sendStatus.photoState)) {
				Utils.checkWheatherNull(values,
						"photo_state",
						sendStatus.photoState);
			}
		}
		// isFollowed is written only when StringUtils.isEmpty reports it non-empty.
		if (!StringUtils.isEmpty(is_followed)) {
			Utils.checkWheatherNull(values,
					"isFollowed", is_followed);
		}
		context.getContentResolver().insert(
				InteractionListTable.Columns.INTERACTIONLISTURI, values);
	}

	public static void insertSendStatusToList() {
		
	}

	/**
	 * update student, teacher, offer and send status info by
	 * teacher_offerid
	 * 
	 * @param context
	 * @param student
	 * @param teacher 
	 * @param teacherOfferId
	 * @param teacherOffer 
	 * @param sendStatus 
	 * @param is_followed 
	 */
	public static void updateDetailOtherInformation(Context context,
			Student student, Teacher teacher, String teacherOfferId, TeacherOffer teacherOffer, SendStatus sendStatus, String is_followed) {

		// Builds only the columns to change; any column left out of values keeps its stored value
		// in the matched rows.
		ContentValues values = new ContentValues();
		if (student != null) {
			Utils.checkWheatherNull(values,
					"studentId", student.studentId);
			Utils.checkWheatherNull(values,
					"studentName", student.studentName);
			Utils.checkWheatherNull(values,
					"studentImgUrl", student.studentImgUrl);
		}
		if(teacher != null){
			Utils.checkWheatherNull(values,
					"teacherId", teacher.teacherId);
			Utils.checkWheatherNull(values,
					"teacherName", teacher.teacherName);
			Utils.checkWheatherNull(values,
					"teacherImgUrl", teacher.teacherImgUrl);
		}
		// teacherOfferId is not put into values here, because it is the match key passed
		// separately to the where clause.
		if(teacherOffer != null){
			Utils.checkWheatherNull(values,
					"teacherOfferDesc", teacherOffer.teacherOfferDesc);
			Utils.checkWheatherNull(values,
					"teacherOfferType", teacherOffer.teacherOfferType);
		}
		// Empty send-status fields and an empty is_followed are skipped rather than written, so
		// this method cannot blank them in stored rows.
		if (sendStatus != null) {
			if (!StringUtils.isEmpty(sendStatus.text)) {
				Utils.checkWheatherNull(values,
						"text",
						sendStatus.text);
			}
			if (!StringUtils.isEmpty(sendStatus.textState)) {
				Utils.checkWheatherNull(values,
						"text_state",
						sendStatus.textState);
			}
			if (!StringUtils.isEmpty(sendStatus.photoPath)) {
				Utils.checkWheatherNull(values,
						"photo_path",
						sendStatus.photoPath);
			}
			if (!StringUtils.isEmpty(sendStatus.photoState)) {
				Utils.checkWheatherNull(values,
						"photo_state",
						sendStatus.photoState);
			}
		}
		if (!StringUtils.isEmpty(is_followed)) {
			Utils.checkWheatherNull(values,
					"isFollowed", is_followed);
		}
		// Every row whose teacherOfferId equals the argument is updated; nothing changes when no
		// row has that id.
		context.getContentResolver().update(
				InteractionListTable.Columns.INTERACTIONLISTURI, values,
				"teacherOfferId = ?",
				new String[] { teacherOfferId });
	}

	/**
	 * 插入全部交互消息列表全部数据
	 * 
	 * @param context
	 *            上下文
	 * @param InteractionStudyListItem
	 *            交互消息列表
	 */
	public static void insertInteractionList(Context context,
			ArrayList<InteractionStudyListItem> InteractionStudyListItem) {
		// A null list writes nothing; otherwise one ContentValues per item, each holding only
		// teacherOfferId, is sent in a single bulkInsert.
		if (InteractionStudyListItem != null) {
			ContentValues[] values = new ContentValues[InteractionStudyListItem
					.size()];
			// Index i maps item i to values[i], so bulkInsert receives the rows in list order.
			for (int i = 0; i < InteractionStudyListItem.size(); i++) {
				values[i] = new ContentValues();
				insertInteractionListItem(context, values[i],
						InteractionStudyListItem.get(i));
			}
			context.getContentResolver().bulkInsert(
					InteractionListTable.Columns.INTERACTIONLISTURI, values);
		}
	}

	/**
	 * 插入交互消息列表单体数据
	 * 
	 * @param context
	 *            上下文
	 * @param values
	 *            ContentValues
	 * @param studyListItem
	 */
	public static void insertInteractionListItem(Context context,
			ContentValues values, InteractionStudyListItem studyListItem) {
		// Fills the caller's values in place with teacherOfferId only; a null item leaves values
		// empty.
		if (studyListItem != null) {
			if (studyListItem != null) {
				Utils.checkWheatherNull(values, "teacherOfferId", studyListItem.teacherOfferId);
			}
		}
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
		// Uses the same column mapping as InteractionDetailData.insertPostItemNew: topic and
		// author halves are added independently, and a null pin inserts nothing.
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
			// Author columns carry an author_ prefix to keep them apart from the topic's own
			// columns; for example, the author's _id goes to author_id while the topic's goes to
			// _id.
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
			// The row goes to Constants.POSTLISTURL, not to the interaction list table.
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
		// Adds type to the post-item columns.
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
				// type sits inside the topic block, so a null topic means no type column; a pin
				// with only an author inserts the author columns alone.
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
