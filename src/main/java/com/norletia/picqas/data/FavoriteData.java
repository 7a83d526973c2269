/*
 * Static helpers over the Favorite content URI that insert a favorite row and that update, read,
 * count and delete rows keyed by image_uuid, returning the provider's result directly. The three
 * update methods strip single quotes from the uuid before matching, while getStatus and deleteDB
 * match it unchanged.
 */
package com.norletia.picqas.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.norletia.picqas.model.AnswerModel;
import com.norletia.picqas.model.Favorite;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.Utils;

public class FavoriteData {

	public static Uri insertDB(Context context, Favorite favorite) {
		ContentValues values = new ContentValues();
		values.put("user_name", favorite.user_name);
		values.put("questionId", favorite.questionId);
		values.put("image_uuid", favorite.imgUuid);
		values.put("image_path", favorite.imgPath);
		values.put("image_url", favorite.img_url);
		values.put("status", favorite.status);
		values.put("timeStamp", favorite.timeStamp);
		values.put("update_timestamp", favorite.updateTimestamp);
		values.put("kind", favorite.kind);		
		values.put("regResult", favorite.regResult);			

		// Returns the new row's URI from the provider; the URI is also logged.
		Uri uri = context.getContentResolver().insert(Favorite.Columns.URI, values);
		Debug.e("insert", uri.toString());
		return uri;
	}

	public static int updateDB(Context context, AnswerModel answer,
			String imguuid, String regResult, String localImg, int status,
			int codeStatus, int kind) {

		// Example: a uuid passed as 'abc' matches the row stored as abc.
		String _imgUrl = imguuid.replaceAll("'", "");

		String quesitonBody = answer.question_body;
		String question_html = answer.question_html;
		// Turns each backslash-quote pair into a plain quote before encoding, e.g. a\"b becomes
		// a"b.
		question_html = question_html.replace("\\\"", "\"");
		String questionAnswer = answer.quesiton_answer;
		String questionAnalysis = answer.answer_analysis;
		String questionTags = answer.question_tag;

		ContentValues values = new ContentValues();
		// The body is stored as given, while html, answer, analysis, regResult and tags go through
		// Utils.encodeUTF8String.
		values.put("questionBody", quesitonBody);
		values.put("questionHtml",
				Utils.encodeUTF8String(question_html));
		values.put("questionAnswer",
				Utils.encodeUTF8String(questionAnswer));
		values.put("questionAnalysis",
				Utils.encodeUTF8String(questionAnalysis));
		values.put("regResult",
				Utils.encodeUTF8String(regResult));
		values.put("questionTags",
				Utils.encodeUTF8String(questionTags));
		values.put("question_from", localImg);
		values.put("questionId", answer.question_id);
		// Stamped with the current time on every update, unlike insertDB, which takes the
		// favorite's own value.
		values.put("update_timestamp", System.currentTimeMillis());
		values.put("status", status);
		values.put("statusCode", codeStatus);
		values.put("kind", kind);
		String condition = "image_uuid = ?";
		String con_args[] = { String.valueOf(_imgUrl) };

		// Returns the number of rows changed, which is 0 when no row has that uuid.
		int res = context.getContentResolver().update(Favorite.Columns.URI, values,
				condition, con_args);
		return res;
	}	
	
	public static int updateRead(Context context, String imguuid) {

		String _imgUrl = imguuid.replaceAll("'", "");

		ContentValues values = new ContentValues();
		// 2 = read
		values.put("status", 2);

		String condition = "image_uuid = ?";
		String con_args[] = { String.valueOf(_imgUrl) };

		int res = context.getContentResolver().update(Favorite.Columns.URI, values,
				condition, con_args);
		return res;
	}
	
	public static int updateCodeAsked(Context context, String imguuid) {

		String _imgUrl = imguuid.replaceAll("'", "");

		ContentValues values = new ContentValues();
		// Touches only statusCode, leaving status and the rest of the row unchanged.
		values.put("statusCode", 501);

		String condition = "image_uuid = ?";
		String con_args[] = { String.valueOf(_imgUrl) };

		int res = context.getContentResolver().update(Favorite.Columns.URI, values,
				condition, con_args);
		return res;
	}

	public static int getStatus(Context context, String imguuid) {

		String condition = "image_uuid = ?";
		String con_args[] = { String.valueOf(imguuid) };
		
		Cursor cursor = context.getContentResolver().query(Favorite.Columns.URI, null, condition, con_args, null);
		// The result stays -1 when no row matches; if several rows match, the last one read wins.
		int status = -1;
		
		while (cursor.moveToNext()) {
			status = cursor.getInt(cursor.getColumnIndex("status"));
		}
		
		cursor.close();
		
		return status;
	}

	public static int getCount(Context context) {

		// Counts every row by fetching all rows with all columns.
		Cursor cursor = context.getContentResolver().query(Favorite.Columns.URI, null,
				null, null, null);

		int count = cursor.getCount();

		cursor.close();

		return count;
	}

	public static int deleteDB(Context context ,String imguuid) {
		
		String conditon = "image_uuid = ?";
		String con_args []= {String.valueOf(imguuid)};
		
		// Returns the number of rows removed.
		int res = context.getContentResolver().delete(Favorite.Columns.URI, conditon, con_args);
		
		return res;
	}

}
