/*
 * Stores and reads per-question answer rows through the content provider at Answer.Columns.URI,
 * where a row is found by image id and question index. Writers build ContentValues from an Answer
 * or AnswerModel and pass the text fields through Utils.encodeUTF8String, and getAnswer reverses
 * that with Utils.decodeUTF8String, so the two must stay paired. Inserts and updates strip single
 * quotes from the image id before using it as a key. The two single-row reads take the first row
 * ordered by update_timestamp descending, so the most recently stamped row wins.
 */
package com.norletia.picqas.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.norletia.picqas.model.Answer;
import com.norletia.picqas.model.AnswerModel;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.Utils;

import java.util.ArrayList;

/**
 * Every method is static and uses the Context only to reach its ContentResolver; nothing is kept
 * between calls.
 */
public class AnswerData {
     // 插入或更新数据库
    public static void insertIfNotExist(Context context,Answer model) {
        // Turns each backslash-escaped quote in questionHtml into a plain quote, e.g. a=\"x\"
        // becomes a="x"; this value, held in quesitonAnalysis, is stored under questionHtml, while
        // the questionAnalysis column takes model.quesitonAnalysis.
        String quesitonAnalysis = model.questionHtml.replaceAll("\\\\\"","\"");
        ContentValues initialValues = new ContentValues();
        initialValues.put("questionAnalysis", Utils.encodeUTF8String(model.quesitonAnalysis));
        // Single quotes are removed, so 'abc' becomes abc; the same stripped value is stored and
        // used in the lookup below, so later matches use the same key.
        String imageUUID = model.imgUuid.replaceAll("'","");
        initialValues.put("image_id", imageUUID);
        initialValues.put("image_url_new", model.imgUrl);
        initialValues.put("question_index", model.questionIndex);
        initialValues.put("kind", model.kind);
        initialValues.put("questionAnswer", Utils.encodeUTF8String(model.questionAnswer));
        initialValues.put("questionBody", Utils.encodeUTF8String(model.questionBody));
        initialValues.put("questionHtml", Utils.encodeUTF8String(quesitonAnalysis));
        initialValues.put("questionId", model.questionId);
        initialValues.put("question_score", model.questionScore);
        initialValues.put("questionTags", Utils.encodeUTF8String(model.questionTags));
        initialValues.put("update_timestamp", model.updateTimestamp);
        // The model's audio_id goes into the column named id, which getAnswer reads back into
        // audio_id.
        initialValues.put("id", model.audio_id);
        initialValues.put("audio_gold", model.audio_gold);
        initialValues.put("audio_duration", model.audio_duration);
        initialValues.put("audio_url", model.audio_url);
        initialValues.put("audio_status", model.audio_status);
        initialValues.put("audio_has_comment", model.audio_has_comment);


        // A row is keyed by the stripped image id plus the question index, e.g. {"abc", "3"} for
        // question 3 of image abc.
        String mWhereArgs[]={imageUUID,String.valueOf(model.questionIndex)};
        // This query is only an existence check: its count picks update or insert, so the sort
        // order has no effect here.
        Cursor cursor=context.getContentResolver().query(Answer.Columns.URI, null, "image_id = ? and question_index = ?", mWhereArgs, "update_timestamp DESC");
        // Matching rows are overwritten with every value, including the model's update_timestamp;
        // with no match one row is inserted, so repeated calls for the same image and index do not
        // add rows.
        if(cursor.getCount()>0){
            context.getContentResolver().update(Answer.Columns.URI,initialValues,"image_id = ? and question_index = ?",mWhereArgs);
        }else {
            context.getContentResolver().insert(Answer.Columns.URI,initialValues);
        }
        if(cursor!=null){
            cursor.close();
        }
    }

    /**
     * Builds one ContentValues array from the list and hands it to the provider in a single
     * bulkInsert call; a null or empty list returns 0 without touching the provider, and no
     * existence check is made first.
     */
    public static int bulkInsertDB(Context context, ArrayList<Answer> list){
        int result=0;
        if(list!=null){
            int count=list.size();
            if(count>0){
                // One ContentValues per list element, in list order.
                ContentValues[] initialValues =new ContentValues[count];

                for(int i=0;i<count;i++) {
                    initialValues[i]=new ContentValues();
                    // The same quote unescaping and quote stripping as insertIfNotExist, applied
                    // to each element.
                    String quesitonAnalysis = list.get(i).questionHtml.replaceAll("\\\\\"","\"");
                    initialValues[i].put("questionAnalysis", Utils.encodeUTF8String(list.get(i).quesitonAnalysis));
                    String imageUUID = list.get(i).imgUuid.replaceAll("'","");
                    initialValues[i].put("image_id", imageUUID);
                    initialValues[i].put("image_url_new", list.get(i).imgUrl);
                    initialValues[i].put("question_index", list.get(i).questionIndex);
                    initialValues[i].put("kind", list.get(i).kind);
                    initialValues[i].put("questionAnswer", Utils.encodeUTF8String(list.get(i).questionAnswer));
                    initialValues[i].put("questionBody", Utils.encodeUTF8String(list.get(i).questionBody));
                    initialValues[i].put("questionHtml", Utils.encodeUTF8String(quesitonAnalysis));
                    initialValues[i].put("questionId", list.get(i).questionId);
                    initialValues[i].put("question_score", list.get(i).questionScore);
                    initialValues[i].put("questionTags", Utils.encodeUTF8String(list.get(i).questionTags));
                    initialValues[i].put("update_timestamp", list.get(i).updateTimestamp);
                    initialValues[i].put("id", list.get(i).audio_id);
                    initialValues[i].put("audio_gold", list.get(i).audio_gold);
                    initialValues[i].put("audio_duration", list.get(i).audio_duration);
                    initialValues[i].put("audio_url", list.get(i).audio_url);
                    initialValues[i].put("audio_has_comment", list.get(i).audio_has_comment);


                }
                // The provider's bulkInsert count is returned as it is, without comparing it to
                // the list size.
                result= context.getContentResolver().bulkInsert(Answer.Columns.URI,initialValues);
            }
        }
        return result;
    }


    // 更新数据库
    public static int updateDB(Context context, AnswerModel postBean, String imageID,String audio_id,String audio_url,int audio_duration,int audio_gold,int kind,
                               String id, int gold, int duration, String url,int audio_HasComment) {
        // This update matches on image_id alone, unlike the audio updates below, so every question
        // row of the image gets the same content.
        String imageUUID = imageID.replaceAll("'","");

        String questionBody = postBean.question_body;
        // The same backslash-quote unescaping as on insert, so text written here reads back the
        // same way.
        String questionHtml = postBean.question_html.replaceAll("\\\\\"","\"");
        String questionAnswers = postBean.quesiton_answer;
        String quesitonAnalysis = postBean.answer_analysis;
        String question_tags = postBean.question_tag;

        ContentValues initialValues = new ContentValues();
        initialValues.put("questionBody", questionBody);
        initialValues.put("questionHtml", Utils.encodeUTF8String(questionHtml));
        initialValues.put("questionAnswer", Utils.encodeUTF8String(questionAnswers));
        initialValues.put("questionAnalysis", Utils.encodeUTF8String(quesitonAnalysis));
        initialValues.put("questionTags",Utils.encodeUTF8String(question_tags));
        initialValues.put("questionId",postBean.question_id);
        initialValues.put("image_url_new", postBean.image_url);
        // Stamped with the current time, which moves these rows to the front of the
        // update_timestamp DESC order used by getAnswer and getAudioStatus.
        initialValues.put("update_timestamp", System.currentTimeMillis());
        initialValues.put("kind",kind);

        initialValues.put("id",id);
        initialValues.put("audio_gold",gold);

        initialValues.put("audio_duration",duration);
        initialValues.put("audio_url",url);
        initialValues.put("audio_has_comment",audio_HasComment);


        String mWhereArgs[]={String.valueOf(imageUUID)};
        // Returns how many rows were changed, 0 when the image has no rows, since no insert is
        // tried.
        return context.getContentResolver().update(Answer.Columns.URI, initialValues, "image_id = ?", mWhereArgs);
    }

    // 修改语音ID，地址，时长，音频价格
    public static int updateAudio(Context context,String imageID,int questionIndex, String id, int gold, int duration, String url,int audio_HasComment) {
        // Changes only the audio columns of the row for one image and question, leaving question
        // text and update_timestamp as they are; returns the provider's count of updated rows, 0
        // when nothing matches.
        String imageUUID = imageID.replaceAll("'","");

        ContentValues initialValues = new ContentValues();

        initialValues.put("id",id);
        initialValues.put("audio_gold",gold);
        initialValues.put("audio_duration",duration);
        initialValues.put("audio_url", url);
        initialValues.put("audio_has_comment",audio_HasComment);


        String mWhereArgs[]={imageUUID,String.valueOf(questionIndex)};
        return context.getContentResolver().update(Answer.Columns.URI, initialValues, "image_id = ? and question_index= ?", mWhereArgs);
    }

    // 修改语音状态
    public static int updateAudioStatus(Context context,String imageID,int questionIndex, int audio_status) {
        // Writes only audio_status for the matching image and question; getAudioStatus reads it
        // back.
        String imageUUID = imageID.replaceAll("'","");

        ContentValues initialValues = new ContentValues();

        initialValues.put("audio_status", audio_status);

        String mWhereArgs[]={imageUUID,String.valueOf(questionIndex)};

        return context.getContentResolver().update(Answer.Columns.URI, initialValues, "image_id = ? and question_index= ?", mWhereArgs);
    }
    // 获得语音状态
    public static int getAudioStatus(Context context,String imageID,int questionIndex) {
        // -1 is returned when no row matches, so callers can tell a missing row from a stored
        // status.
        int audio_status = -1;

        String mWhereArgs[]={imageID,String.valueOf(questionIndex)};
        // Rows are sorted newest first and the loop below breaks after one pass, so with several
        // matches the status comes from the most recently stamped row.
        Cursor cursor=context.getContentResolver().query(Answer.Columns.URI,null, "image_id = ? and question_index= ?",mWhereArgs, "update_timestamp DESC");

        //结果比较
        int NumberOfResults = cursor.getCount();
        if(NumberOfResults >= 1){
            while(cursor.moveToNext()) {
                audio_status=cursor.getInt(cursor.getColumnIndex("audio_status"));
                break;
            }
        }
        if(cursor!=null){
            cursor.close();
        }
        return audio_status;
    }

    //修改语音是否有录音
    public static int updateAudioHasComment(Context context,String imageID,int questionIndex,int audio_HasComment) {
        // Sets only the audio_has_comment flag for the matching image and question and returns the
        // updated row count.
        String imageUUID = imageID.replaceAll("'","");

        ContentValues initialValues = new ContentValues();

        initialValues.put("audio_has_comment", audio_HasComment);

        String mWhereArgs[]={imageUUID,String.valueOf(questionIndex)};

        return context.getContentResolver().update(Answer.Columns.URI, initialValues, "image_id = ? and question_index= ?", mWhereArgs);
    }


    // 删除数据库
    public static int deleteDB(Context context, String imageID) {
        int result=0;
        // Removes every row of the image, whatever its question index, and returns how many were
        // deleted.
        String mWhereArgs[]={String.valueOf(imageID)};
        result= context.getContentResolver().delete(Answer.Columns.URI, "image_id = ?", mWhereArgs);
        return  result;

    }

    // 删除全部数据
    public static  int deleteAll(Context context) {
        int result=0;
        // A null selection deletes all rows behind the URI; the provider's deleted-row count is
        // returned.
        result= context.getContentResolver().delete(Answer.Columns.URI, null, null);
        return  result;
    }

    //查询一个问题的答案
    public static Answer getAnswer(Context context,String uuid,int questionIndex){

        // Stays null when no row matches, so callers must handle a null result.
        Answer answer=null;
        Cursor c=null;
        try {
            //查询：  语句
            String mWhereArgs[]={uuid,String.valueOf(questionIndex)};
            // Newest row first by update_timestamp; only that row is read, since the loop breaks
            // after its first pass.
            c=context.getContentResolver().query(Answer.Columns.URI,null, "image_id = ? and question_index= ?",mWhereArgs, "update_timestamp DESC");

            //结果比较
            if(c!=null&&c.getCount() >= 1){
                while(c.moveToNext()) {
                    answer = new Answer();

                    answer.imgUrl =c.getString(c.getColumnIndex("image_url_new"));
                    answer.questionId =c.getString(c.getColumnIndex("questionId"));
                    // Text columns are decoded with decodeUTF8String, matching the encoding used
                    // when they were written.
                    answer.questionBody =Utils.decodeUTF8String(c.getString(c.getColumnIndex("questionBody")));
                    answer.questionHtml =Utils.decodeUTF8String(c.getString(c.getColumnIndex("questionHtml")));
                    answer. questionScore=c.getDouble(c.getColumnIndex("question_score"));
                    answer.questionTags =Utils.decodeUTF8String(c.getString(c.getColumnIndex("questionTags")));
                    answer.questionAnswer =Utils.decodeUTF8String(c.getString(c.getColumnIndex("questionAnswer")));
                    answer.quesitonAnalysis=Utils.decodeUTF8String(c.getString(c.getColumnIndex("questionAnalysis")));
                    answer.updateTimestamp =c.getLong(c.getColumnIndex("update_timestamp"));

                    answer.imgUuid =c.getString(c.getColumnIndex("image_id"));
                    answer.kind =c.getInt(c.getColumnIndex("kind"));
                    answer.questionIndex =c.getInt(c.getColumnIndex("question_index"));

                    answer. audio_id =c.getString(c.getColumnIndex("id"));
                    answer.  audio_gold =c.getInt(c.getColumnIndex("audio_gold"));
                    answer. audio_duration =c.getInt(c.getColumnIndex("audio_duration"));
                    answer. audio_url =c.getString(c.getColumnIndex("audio_url"));
                    answer.audio_status  =c.getInt(c.getColumnIndex("audio_status"));
                    answer. audio_has_comment=c.getInt(c.getColumnIndex("audio_has_comment"));

                    break;
                }
            }
        } catch (Exception e) {
            // Returns what was built so far: null, or a partly filled Answer if a column read
            // threw; the finally block still closes the cursor.
            return answer;
        } finally {
            if(c!=null){
                c.close();
            }
        }

        return answer;
    }

    /**
     * Finds the question index of the row holding questionId for the image; the query has no sort
     * order, so with several matches the loop keeps the index of the last row in provider order,
     * and -1 means no match.
     */
    public static int getIndexByQuestionId(Context context,String uuid,String questionId){

        Cursor c=null;
        //查询：  语句
        String mWhereArgs[]={uuid,questionId};
        c=context.getContentResolver().query(Answer.Columns.URI,null, "image_id = ? and questionId = ?",mWhereArgs, null);

        int index=-1;
        // 取最后一条记录的题目序号
        while(c.moveToNext()) {
            index =c.getInt(c.getColumnIndex("question_index"));
        }

        if(c!=null){
            c.close();
        }
        return index;
    }

    /**
     * Counts rows for the image: -1 for a null or empty uuid, when no cursor comes back or when
     * the query throws, otherwise the row count, which is 0 when nothing matches.
     */
    public static int getCount(Context context,String uuid){

        Cursor c=null;
        int result=-1;
        try {
            if (!TextUtils.isEmpty(uuid)) {
                //查询：  语句
                String mWhereArgs[] = {uuid};
                // Only questionId is projected because just the row count is used, which keeps the
                // cursor small.
                c = context.getContentResolver().query(Answer.Columns.URI, new String[]{"questionId"}, "image_id = ?", mWhereArgs, null);
                if (c != null) {
                    result = c.getCount();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.e("AnswerData","getCount exception");
            // The finally block still closes the cursor before this -1 is returned.
            return -1;
        }finally {
            if(c!=null){
                c.close();
            }

        }
        return result;
    }
}
