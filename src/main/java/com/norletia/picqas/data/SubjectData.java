/*
 * Stores subject categories from SubjectModel.SubjectItem lists through the provider at
 * SubjectModel.Columns.URI in one bulk insert, and rebuilds them as a list sorted by subjectID.
 */
package com.norletia.picqas.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norletia.picqas.model.SubjectModel;

import java.util.ArrayList;

public class SubjectData {
    /**
     * 批量插入数据库
     * @param c
     * @param list
     * @return
     */
	public static int bulkInsertDB(Context c,ArrayList<SubjectModel.SubjectItem> list){
		// -1 for a null or empty list; otherwise the count reported by bulkInsert.
		int result = -1;
		if(list != null){
			int size = list.size();
			if(size>0){
				ContentValues[]cvArray=new ContentValues[size];
				for(int i=0;i<size;i++){
					cvArray[i]=new ContentValues();
					cvArray[i].put("status", list.get(i).status);
					cvArray[i].put("imageUrl", list.get(i).imageUrl);
					cvArray[i].put("description", list.get(i).description);
					// Model field subjectId maps to column subjectID and orderId to ordId;
					// getAllSubjectItems reads back the same names.
					cvArray[i].put("subjectID", list.get(i).subjectId);
					cvArray[i].put("name", list.get(i).name);
					cvArray[i].put("ordId", list.get(i).orderId);
				}
				result = c.getContentResolver().bulkInsert(SubjectModel.Columns.URI, cvArray);
			}
		}
		return result;
	}
 
	public static int deleteAll(Context c){
		return c.getContentResolver().delete(SubjectModel.Columns.URI,null, null);
	}
	/**
	 * 查询当前数据库中的全部题目分类
	 * @param c
	 * @return
	 */
	public static ArrayList<SubjectModel.SubjectItem> getAllSubjectItems(Context c){
		// A null context yields an empty list, not null.
		ArrayList<SubjectModel.SubjectItem> list=new ArrayList<SubjectModel.SubjectItem>();
		if(c!=null){
			// Sorted by subjectID ascending, not by the ordId order column.
			Cursor	cursor=c.getContentResolver().query(SubjectModel.Columns.URI,null,null,null,"subjectID ASC");
			while(cursor.moveToNext()){
				// SubjectItem is an inner class, so each item needs an enclosing SubjectModel
				// instance to be created.
				SubjectModel.SubjectItem item=new SubjectModel().new SubjectItem();
				item.status = cursor.getInt(cursor.getColumnIndex("status"));
				item.imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
				item.description = cursor.getString(cursor.getColumnIndex("description"));
				item.subjectId = cursor.getInt(cursor.getColumnIndex("subjectID"));
				item.name = cursor.getString(cursor.getColumnIndex("name"));
				item.orderId = cursor.getInt(cursor.getColumnIndex("ordId"));
				list.add(item);
			}
			if(cursor!=null){
				cursor.close();
			}
			
		}
		return list;
		
	}
}
