/*
 * Caches one audio-and-whiteboard record per question through the AudioAndBoard content URI.
 * insertIfNotExist writes a record keyed by question_id, updating a matching row or inserting a
 * new one, then logs the table size through getCount and reads the record back with
 * getAudioAndBoardInfo to log its question_id. Booleans are stored as 1 or 0 and rebuilt on read
 * by comparing with 1.
 */
package com.norletia.picqas.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norletia.picqas.model.AudioAndBoard;
import com.norletia.picqas.model.AudioAndBoardModel;
import com.norletia.picqas.util.Debug;

public class AudioAndBoardData {
    public static void insertIfNotExist(Context context,AudioAndBoardModel.AudioAndBoardInfo audioAndBoard) {

        ContentValues initialValues = new ContentValues();

        initialValues.put("duration",audioAndBoard.duration);
        initialValues.put("gold",audioAndBoard.gold);
        // true is stored as 1 and false as 0; getAudioAndBoardInfo treats only 1 as true.
        initialValues.put("hasCommentAudio",audioAndBoard.hasCommentAudio ? 1 : 0);
        initialValues.put("hasNewAudio",audioAndBoard.hasNewAudio ? 1 : 0);
        initialValues.put("id", audioAndBoard.id);
        initialValues.put("is_pay", audioAndBoard.is_pay ? 1 : 0);
        initialValues.put("name", audioAndBoard.name);
        initialValues.put("order_id", audioAndBoard.order_id);
        initialValues.put("question_id", audioAndBoard.question_id);
        initialValues.put("teacher_id", audioAndBoard.teacher_id);
        initialValues.put("type", audioAndBoard.type);
        initialValues.put("url", audioAndBoard.url);

        // question_id is bound as text, e.g. 42 becomes "42", both for the lookup and for the
        // update below.
        String mWhereArgs[]={String.valueOf(audioAndBoard.question_id)};
        Cursor cursor=context.getContentResolver().query(AudioAndBoard.Columns.URI, null, "question_id = ? ", mWhereArgs, "");
        // A matching row is overwritten with every field, otherwise a new row is inserted, so a
        // question keeps a single record.
        if(cursor.getCount()>0){
            context.getContentResolver().update(AudioAndBoard.Columns.URI,initialValues,"question_id = ? ",mWhereArgs);
        }else {
            context.getContentResolver().insert(AudioAndBoard.Columns.URI,initialValues);
        }
        // Both calls only feed the log: getCount logs the total number of rows, and the read-back
        // logs the question_id just written.
        getCount(context);
        Debug.e("获取信息了",""+getAudioAndBoardInfo(context, String.valueOf(audioAndBoard.question_id)).question_id);
        if(cursor!=null){
            cursor.close();
        }
    }

    /**
     * Returns the number of rows behind the URI, or -1 when the query gives no cursor, and logs
     * the value either way.
     */
    public static int getCount(Context context){
        Cursor cursor=context.getContentResolver().query(AudioAndBoard.Columns.URI, null,null, null, null);
        int result=-1;
        if(cursor!=null){
            result= cursor.getCount();
            cursor.close();
        }

        Debug.e("音频白板数量",""+result);
        return result;
    }

    /**
     * Returns the first row whose question_id matches, or null when none does; no sort order is
     * given and the loop breaks after one pass, so with several matches the provider's first row
     * wins.
     */
    public static AudioAndBoardModel.AudioAndBoardInfo getAudioAndBoardInfo(Context context,String questionId){
        AudioAndBoardModel.AudioAndBoardInfo audioAndBoardInfo=null;
        String mWhereArgs[]={questionId};
        Cursor cursor=context.getContentResolver().query(AudioAndBoard.Columns.URI, null, "question_id = ? ", mWhereArgs, null);
        //结果比较
        int NumberOfResults = cursor.getCount();
        if(NumberOfResults >= 1){
            while(cursor.moveToNext()) {
                audioAndBoardInfo=new AudioAndBoardModel.AudioAndBoardInfo();

                audioAndBoardInfo.duration=cursor.getInt(cursor.getColumnIndex("duration"));
                audioAndBoardInfo.gold=cursor.getInt(cursor.getColumnIndex("gold"));
                audioAndBoardInfo.question_id=cursor.getLong(cursor.getColumnIndex("question_id"));
                audioAndBoardInfo.hasCommentAudio=cursor.getInt(cursor.getColumnIndex("hasCommentAudio")) == 1;
                audioAndBoardInfo.hasNewAudio=cursor.getInt(cursor.getColumnIndex("hasNewAudio")) == 1;
                audioAndBoardInfo.id=cursor.getString(cursor.getColumnIndex("id"));
                audioAndBoardInfo.is_pay=cursor.getInt(cursor.getColumnIndex("is_pay")) == 1;
                audioAndBoardInfo.name=cursor.getString(cursor.getColumnIndex("name"));
                audioAndBoardInfo.order_id=cursor.getLong(cursor.getColumnIndex("order_id"));
                audioAndBoardInfo.teacher_id=cursor.getString(cursor.getColumnIndex("teacher_id"));
                audioAndBoardInfo.type=cursor.getInt(cursor.getColumnIndex("type"));
                audioAndBoardInfo.url=cursor.getString(cursor.getColumnIndex("url"));

                break;
            }
        }
        if(cursor!=null){
            cursor.close();
        }


        return audioAndBoardInfo;
    }

}
