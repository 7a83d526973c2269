/*
 * Keeps a content-provider table of problems, one row per image and keyed by image_uuid, at
 * Problem.Columns.URI. Rows are added whole by insertDB or insertIfNotExist. Single columns are
 * changed by the update methods, read back by the get methods and removed by the delete methods.
 * Writes strip single quotes from the uuid before storing or matching it. The getters and deleteDB
 * pass the key through unchanged. The is_selected column drives a batch delete in order:
 * updateIsSelected marks rows, getDeleteIds and getDeleteCounts read the marks, deleteSelectedIds
 * removes marked rows, and updateSelected clears every mark.
 */
package com.norletia.picqas.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.norletia.picqas.model.Answer;
import com.norletia.picqas.model.Problem;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Debug;

import java.util.ArrayList;

/**
 * 问题(未登录状态)
 */
public class ProblemData {
	/**
	 * 插入一条数据到数据库
	 */
	public static Uri insertDB(Context c, Problem problem) {
		// Copies every Problem field into one row; is_selected starts at 0 so a new row is never
		// swept up by deleteSelectedIds.
		ContentValues cv = new ContentValues();
		cv.put("user_name", problem.user_name);
		cv.put("image_path" , problem.imgPath);
		// Quotes are removed before storage, e.g. a uuid 'ab' is stored as ab; a null imgUuid
		// throws NullPointerException here before anything is written.
		String uuid4 = problem.imgUuid.replaceAll("'", "");
		cv.put("image_uuid", uuid4);
		cv.put("image_url", problem.img_url);
		cv.put("regResult", problem.regResult);
		cv.put("question_from", problem.from);
		cv.put("timeStamp", problem.timeStamp);
		cv.put("status", problem.status);
		cv.put("statusCode", problem.statusCode);
		cv.put("kind", problem.kind);
		cv.put("content", problem.content);
		cv.put("hasAudio", problem.hasAudio);
		cv.put("isPay", problem.isPay);
		cv.put("hasNewAudio", problem.hasNewAudio);
		cv.put("isNew", problem.isNew);
		cv.put("reason", problem.reason);
		cv.put("newAudioQuestionId", problem.newAudioQuestionId);
		cv.put("is_selected", 0);
		cv.put("audioType", problem.audioType);
		cv.put("is_selected", 0);
		cv.put("id", problem.id);
		// The returned Uri identifies the inserted row and is logged before being handed back.
		Uri result = c.getContentResolver().insert(Problem.Columns.URI, cv);
		Debug.d("insert", result.toString());
		return result;
	}
	
	/**
	 * 检查是否已有信息
	 *
	 * @param c
	 * @param problem
	 */
	public static void insertIfNotExist(Context c, Problem problem) {
		// Builds the same column set as insertDB, but writes it as an upsert keyed on the stripped
		// uuid.
		ContentValues cv = new ContentValues();
		Cursor cursor = null;
		cv.put("user_name", problem.user_name);
		cv.put("image_path" , problem.imgPath);
		String uuid4 = problem.imgUuid.replaceAll("'", "");
		cv.put("image_uuid", uuid4);
		cv.put("image_url", problem.img_url);
		cv.put("regResult", problem.regResult);
		cv.put("question_from", problem.from);
		cv.put("timeStamp", problem.timeStamp);
		cv.put("status", problem.status);
		cv.put("statusCode", problem.statusCode);
		cv.put("kind", problem.kind);
		cv.put("hasAudio", problem.hasAudio);
		cv.put("isPay", problem.isPay);
		cv.put("content", problem.content);
		cv.put("hasNewAudio", problem.hasNewAudio);
		cv.put("isNew", problem.isNew);
		cv.put("reason", problem.reason);
		cv.put("newAudioQuestionId", problem.newAudioQuestionId);
		cv.put("is_selected", 0);
		cv.put("audioType", problem.audioType);
		cv.put("id", problem.id);
		String[] selectionArgs = new String[] { uuid4 };
		try {
			// Only the row count of this query is used; the sort order does not affect the result.
			cursor = c.getContentResolver().query(Problem.Columns.URI, null, "image_uuid = ?", selectionArgs,
					"timestamp DESC");
			// If any row already has this uuid, every such row is overwritten with cv, including
			// id and is_selected reset to 0; otherwise one new row is inserted.
			if (cursor.getCount() > 0) {
				c.getContentResolver().update(Problem.Columns.URI, cv,
						"image_uuid = ?",
						selectionArgs);
			} else {
				c.getContentResolver().insert(Problem.Columns.URI, cv);
			}
		} catch (Exception e) {
			// 查询或写入失败时忽略
		} finally {
			// The cursor is closed whether or not the write succeeded; because exceptions are
			// swallowed, the caller cannot tell whether anything was stored.
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * 根据UUID进行查找更新
	 * 比如更新状态，上传上去的URL等等
	 * 注意：用uuid进行查找的时候，一定要把存进去的uuid的'符号去掉!!!
	 * 而且传参数的时候，也一定要把'符号去掉!!! ，这是一个就坑爹的问题
	 * @param c
	 * @param uid
	 * @param url
	 * @param from
	 * @param status
	 * @param statusCode
	 * @param kind
	 * @param id
	 * @return
	 */
	public static int updateDB(Context c,String uid,String url,String from, int status, int statusCode, int kind , boolean hasContent,
			String content, String id) {
		// Strips quotes so the key matches the form insertDB and insertIfNotExist stored.
		String uuid4 = uid.replaceAll("'", "");
		ContentValues cv = new ContentValues();
		cv.put("image_url", url);
		cv.put("question_from",from);
		cv.put("status", status);
		cv.put("statusCode", statusCode);
		cv.put("kind", kind);
		cv.put("id", id);

		// When hasContent is false the existing content column is left unchanged rather than
		// cleared.
		if (hasContent) {
			cv.put("content", content);
		}

		String[] selectionArgs = { String.valueOf(uuid4) };
		// Returns the number of rows updated, 0 when no row has that uuid.
		return c.getContentResolver().update(Problem.Columns.URI, cv , "image_uuid = ?", selectionArgs);
	}
	/**
	 * 更新状态
	 * @param c
	 * @param position 标签
	 * @param status 状态1
	 * @return
	 */
	public static int updateStatus(Context c, String position, int status) {
		String uuid4 = position.replaceAll("'", "");
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		String[] selectionArgs = { String.valueOf(uuid4) };
		return c.getContentResolver().update(Problem.Columns.URI, cv,
				"image_uuid = ?", selectionArgs);
	}
	
	/**
	 * 更新是否已读
	 * 
	 * @param c
	 * @param position
	 * @param status
	 * @return
	 */
	public static int updateRead(Context c, String position, int status) {
		// Writes the same status column as updateStatus; the two methods behave identically.
		String uuid4 = position.replaceAll("'", "");
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		String[] selectionArgs = { String.valueOf(uuid4) };
		return c.getContentResolver().update(Problem.Columns.URI, cv,
				"image_uuid = ?", selectionArgs);
	}
	/**
	 * 设置未通过理由已阅读
	 */
    public static int updateReason(Context c,String position){
    	String uuid4=position.replaceAll("'", "");
    	ContentValues cv=new ContentValues();
    	// The reason is cleared to an empty string, not to null.
    	cv.put("reason", "");
    	String[] selectionArgs = { String.valueOf(uuid4) };
    	return c.getContentResolver().update(Problem.Columns.URI, cv,
		"image_uuid = ?", selectionArgs);
    }
    
    /**
     * 设置是否购买过语音解答
     * @param c
     * @param position
     * @param status
     * @return
     */
    public static int updateIsPay(Context c, String position, int status) {
		// isPay is normally set here or recomputed by clearNewAudio from the answers' purchase
		// records.
		String uuid4 = position.replaceAll("'", "");
		ContentValues cv = new ContentValues();
		cv.put("isPay", status);
		String[] selectionArgs = { String.valueOf(uuid4) };
		return c.getContentResolver().update(Problem.Columns.URI, cv,
				"image_uuid = ?", selectionArgs);
	}
    
    /**
     * 设置是否有语音
     * @param c
     * @param position
     * @param status
     * @return
     */
    public static int updateHasAudio(Context c, String position, int status) {
		String uuid4 = position.replaceAll("'", "");
		ContentValues cv = new ContentValues();
		cv.put("hasAudio", status);
		String[] selectionArgs = { String.valueOf(uuid4) };
		return c.getContentResolver().update(Problem.Columns.URI, cv,
				"image_uuid = ?", selectionArgs);
	}
    
    /**
     * 设置是否选中
     * @param c
     * @param position
     * @param status
     * @return
     */
    public static int updateIsSelected(Context c, String position, int status) {
		String uuid4 = position.replaceAll("'", "");
		ContentValues cv = new ContentValues();
		cv.put("is_selected", status);
		String[] selectionArgs = { String.valueOf(uuid4) };
		return c.getContentResolver().update(Problem.Columns.URI, cv,
				"image_uuid = ?", selectionArgs);
	}
    
    /**
     * 获取状态
     * 
     * @param c
     * @param position
     * @return
     */
    public static int getStatus(Context c, String position) {
		// Returns -1 when no row matches; if several rows share the key, the loop leaves the last
		// row's value.
		int status = -1;
		String[] selectionArgs = { String.valueOf(position) };
		Cursor cursor = c.getContentResolver().query(Problem.Columns.URI, null,
				"image_uuid = ?", selectionArgs, null);
		while (cursor.moveToNext()) {
			status = cursor.getInt(cursor
					.getColumnIndex("status"));
		}
		cursor.close();
		return status;

	}
    
    
    
    /**
     * 获取原图片的上传地址
     * 
     * @param c
     * @param position
     * @return
     */
    public static String getImageUrl(Context c, String position) {
		// Falls back to an empty string when no row matches.
		String imgUrl = "";
		String[] selectionArgs = { String.valueOf(position) };
		Cursor cursor = c.getContentResolver().query(Problem.Columns.URI, null,
				"image_uuid = ?", selectionArgs, null);
		while (cursor.moveToNext()) {
			imgUrl = cursor.getString(cursor.getColumnIndex("image_url"));
		}
		cursor.close();
		return imgUrl;
	}
    
    public static Long getTime(Context c,String position){
    	// A boxed Long, so the result is null when no row matches and callers must check before
    	// unboxing.
    	Long	time=null;
    	String [] selectionArgs={String.valueOf(position)};
    	Cursor cursor=c.getContentResolver().query(Problem.Columns.URI,null,
    			"image_uuid = ?", selectionArgs, null);
    	while(cursor.moveToNext()){
    		time=cursor.getLong(cursor.getColumnIndex("timeStamp"));
    	}
    	cursor.close();
    	return time;
    }
    
    public static int getStatusCode(Context c, String position) {
		// -1 means no matching row, as in getStatus.
		int statusCode = -1;
		String[] selectionArgs = { String.valueOf(position) };
		Cursor cursor = c.getContentResolver().query(Problem.Columns.URI, null,
				"image_uuid = ?", selectionArgs, null);
		while (cursor.moveToNext()) {
			statusCode = cursor.getInt(cursor
					.getColumnIndex("statusCode"));
		}
		cursor.close();
		return statusCode;
	}
    
    public static int getHasNewAudio(Context c, String position) {
		int hasNewAudio = -1;
		Cursor cursor =null;
		// try/finally closes the cursor even if reading a column throws.
		try{
		String[] selectionArgs = { String.valueOf(position) };
		 cursor = c.getContentResolver().query(Problem.Columns.URI, null,
				"image_uuid = ?", selectionArgs, null);
		while (cursor.moveToNext()) {
			hasNewAudio = cursor.getInt(cursor
					.getColumnIndex("hasNewAudio"));
		}
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return hasNewAudio;
	}

    /**
     * -1 means no matching row.
     */
    public static int getRegResult(Context c, String position) {
		int regResult = -1;
		Cursor cursor =null;
		try{
			String[] selectionArgs = { String.valueOf(position) };
			 cursor = c.getContentResolver().query(Problem.Columns.URI, null,
					"image_uuid = ?", selectionArgs, null);
			while (cursor.moveToNext()) {
				regResult = cursor.getInt(cursor
						.getColumnIndex("regResult"));
			}
		}
		finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return regResult;
	}
    /**
     * 采纳后收到有新语音回复
     * @param c
     * @param position
     * @param status
     * @return
     */
    public static int updateHasNewAudio(Context c, String position, int status){
    	// -1 flags a null context or empty key, which is distinct from 0 rows matched.
    	int result=-1;
    	if(c!=null && !TextUtils.isEmpty(position)){
    		String uuid4=position.replaceAll("'", "");
        	ContentValues cv=new ContentValues();
        	cv.put("hasNewAudio",status);
        	String[] selectionArgs = { String.valueOf(uuid4) };
        	result = c.getContentResolver().update(Problem.Columns.URI, cv,
    		"image_uuid = ?", selectionArgs);
    	}
    	return result;
    }
    
    /**
     * 收到文字解答后，更新为有新语音回答
     * @param c
     * @param position
     * @return
     */
    public static int updateNewAudioComes(Context c,String position,String id,int type){
    	// Sets hasAudio and hasNewAudio together and records the audio type and question id;
    	// clearNewAudio later resets hasNewAudio and newAudioQuestionId.
    	String uuid4=position.replaceAll("'", "");
    	ContentValues cv=new ContentValues();
    	cv.put("hasAudio",1);
    	cv.put("hasNewAudio",1);
    	cv.put("audioType",type);
    	cv.put("newAudioQuestionId", id);
    	String[] selectionArgs = { String.valueOf(uuid4) };
    	return c.getContentResolver().update(Problem.Columns.URI, cv,"image_uuid = ?", selectionArgs);
    }
    
    /**
     * 当用户查看新的语音后，更新数据库，清除新语音回复状态
     * @param c
     * @param position
     * @return
     */
    public static int clearNewAudio(Context c, String position) {
		String uuid4 = position.replaceAll("'", "");
		ContentValues cv = new ContentValues();
		// The login token is passed to AudioBuyData so the purchase lookup is made for the current
		// user.
		String userToken = PrefAppStore.getToken(c);
		// isPay becomes 1 only if one of the answers for this position has an audio_id that
		// AudioBuyData reports as bought. Otherwise it is written as 0, overwriting any earlier
		// value.
		boolean isPay = false;
		// Checks answer slots 0, 1 and 2; the non-short-circuit | means every slot's lookup runs
		// even after one is found bought, e.g. slot 0 without audio_id, slot 1 bought gives true.
		for (int i = 0; i < 3; i++) {
			Answer ans = AnswerData.getAnswer(c, position, i);
			if(ans != null){
				if(!TextUtils.isEmpty(ans.audio_id)){
					isPay = isPay | AudioBuyData.isAudioBuy(c,userToken, ans.audio_id);
				}
			}
		}
		cv.put("isPay", isPay? 1: 0);			
		cv.put("hasNewAudio", 0);
		cv.put("hasAudio", 1);
		// Resets the question id to the string "0", which getTopQuestionId then returns instead of
		// null.
		cv.put("newAudioQuestionId", "0");
		String[] selectionArgs = { String.valueOf(uuid4) };
		return c.getContentResolver().update(Problem.Columns.URI, cv,
				"image_uuid = ?", selectionArgs);
	}
	/**
	 * 删除数据库
	 */
    public static int deleteDB(Context c,String position){
    	// The key is used as given, without stripping quotes.
    	String [] selectionArgs={String.valueOf(position)};
    	return c.getContentResolver().delete(Problem.Columns.URI, "image_uuid = ?", selectionArgs);
    }
    
    /**
     * 清空数据表
     * @param context
     * @return
     */
    public static int deleteAll(Context context){
    	int result = -1;
    	if(context != null){
    		// A null selection deletes every row; returns the number deleted, or -1 for a null
    		// context.
    		result = context.getContentResolver().delete(Problem.Columns.URI,null, null);
    	}
    	return result;
    }

	/**
	 * 获取当前问题的总数
	 * @param c
	 * @return
	 */
    public static int getCount(Context c){
    	int size=-1;
    	// Counts all rows regardless of state; -1 if the provider returns no cursor.
    	Cursor cursor=c.getContentResolver().query(Problem.Columns.URI,null,null, null, null);
    	if(cursor!=null){
    		size=cursor.getCount();
    		cursor.close();
    	}
    	return size;
    }

	/**
	 * 获取顶置的问题id
	 */
	public static String getTopQuestionId(Context c,String position){
		// Stays null when no row matches the key.
		String id=null;
		String[] selectionArgs = { String.valueOf(position) };
		Cursor cursor = c.getContentResolver().query(Problem.Columns.URI, null,
				"image_uuid = ?", selectionArgs, null);
		while (cursor.moveToNext()) {
			id = cursor.getString(cursor
					.getColumnIndex("newAudioQuestionId"));
		}
		if(cursor!=null){
			cursor.close();
		}
		return id;
	}
	/**
	 * 获取所有被选中的问题id
	 * @param c
	 * @return
     */
	public static ArrayList<String> getDeleteIds(Context c){
		// Returns null only for a null context, otherwise a list that may be empty.
		ArrayList<String> selectIds = null;
		Cursor cursor = null;
		if(c != null){
			selectIds = new ArrayList<String>();
			String[] projection=new String[]{
					"image_uuid",
					"is_selected"
			};
			String[] selectionArgs=new String[]{
					String.valueOf(1)
			};
			// Selects rows marked by updateIsSelected with is_selected equal to 1 and collects
			// their uuids.
			cursor  = c.getContentResolver().query(Problem.Columns.URI,projection, "is_selected = ?", selectionArgs, null);
			while(cursor.moveToNext()){
				selectIds.add(cursor.getString(cursor.getColumnIndex("image_uuid")));
			}
			cursor.close();
		}
		return selectIds;
	}

	/**
	 * 获取选择的删除个数
	 * @param c
	 * @return
     */
	public static int getDeleteCounts(Context c){
		// Same query as getDeleteIds, reduced to its size; -1 for a null context.
		int result  = 0;
		Cursor cursor = null;
		if(c != null){
			ArrayList<String> selectedIds = new ArrayList<String>();
			String[] projection=new String[]{
					"image_uuid",
					"is_selected"
			};
			String[] selectionArgs=new String[]{
					String.valueOf(1)
			};
			cursor  = c.getContentResolver().query(Problem.Columns.URI,projection, "is_selected = ?", selectionArgs, null);
			while(cursor.moveToNext()){
				selectedIds.add(cursor.getString(cursor.getColumnIndex("image_uuid")));
			}
			cursor.close();
			result = selectedIds.size();
		}  else {
			result = -1;
		}
		return result;
	}

	/**
	 * 删除选中的id
	 * @param c
	 * @return
     */
	public static int deleteSelectedIds(Context c) {
		int result = 0;
		if(c != null){
			String[] selectionArgs=new String[]{
					String.valueOf(1)
			};
			// Deletes every marked row in one call and returns how many were removed.
			result  = c.getContentResolver().delete(Problem.Columns.URI,  "is_selected = ?", selectionArgs);
		} else {
			result = -1;
		}
		return result;
	}
	/**
	 * 更改选中状态
	 *
	 * @param c
	 */
	public static int updateSelected(Context c) {
		int result = 0;
		if (c != null) {
			ContentValues cv = new ContentValues();
			cv.put("is_selected", 0);
			// A null selection clears the mark on every row, so a following getDeleteCounts
			// returns 0.
			result = c.getContentResolver().update(Problem.Columns.URI, cv, null, null);
		} else {
			result = -1;
		}
		return result;
	}
}
