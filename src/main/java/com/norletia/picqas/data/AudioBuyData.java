/*
 * Records which audio items were bought under a given token and answers whether such a purchase
 * exists, using (audio_id, token) rows behind the AudioBuy content URI.
 */
package com.norletia.picqas.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.norletia.picqas.model.AudioBuy;

public class AudioBuyData {
    public static void insertIfNotExist(Context context,String token,String audioID) {

        ContentValues initialValues = new ContentValues();

        initialValues.put("audio_id", audioID);
        initialValues.put("token", token);

        String mWhereArgs[]={String.valueOf(audioID),String.valueOf(token)};
        Cursor cursor=context.getContentResolver().query(AudioBuy.Columns.URI, null, "audio_id = ? and token = ?", mWhereArgs, null);
        // Inserts only when no row has this audio id and token, so repeated calls keep one record
        // per pair.
        if(cursor.getCount()==0){
            context.getContentResolver().insert(AudioBuy.Columns.URI,initialValues);
        }
        if(cursor!=null) {
            cursor.close();
        }
    }

    public static boolean isAudioBuy(Context context,String token,String audioID){
        boolean result=false;
        // A null or empty token or audio id returns false without querying.
        if(!TextUtils.isEmpty(token)&&!TextUtils.isEmpty(audioID)) {
            String mWhereArgs[] = {String.valueOf(audioID), String.valueOf(token)};
            Cursor cursor = context.getContentResolver().query(AudioBuy.Columns.URI, null, "audio_id = ? and token = ?", mWhereArgs, null);
            int unReadcount = cursor.getCount();
            if (cursor != null) {
                cursor.close();
            }
            // One or more matching rows count as bought.
            result = (unReadcount > 0) ? true : false;
        }
        return result;

    }

}
