/*
 * Fetches video lists, the knowledge hierarchy of grade, subject, press, book and chapter, and a
 * paged list of exercise books, and hands each parsed result to the apiListener held by BaseApi.
 * On a successful response, getVideoList also deletes the cached video rows of the same type and
 * bulk-inserts the new ones, so the local cache follows the latest response per type. The
 * knowledge and chapter calls bundle their results with the request type or chapter flags, so one
 * listener can tell apart replies to several calls in flight. None of these methods checks the
 * network before posting.
 */
package com.norletia.picqas.api;

import android.content.Context;

import com.norletia.net.HttpHelper;
import com.norletia.picqas.data.VideoData;
import com.norletia.picqas.model.BdExerciseBookModel;
import com.norletia.picqas.model.ChapterModel;
import com.norletia.picqas.model.ChapterModelWithParams;
import com.norletia.picqas.model.KnowledgeResult;
import com.norletia.picqas.model.KnowledgeResultWithType;
import com.norletia.picqas.model.VideoDbModel;
import com.norletia.picqas.model.VideoListModel;
import com.norletia.picqas.model.VideoModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Debug;
import com.norletia.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.XXBHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoApi extends BaseApi {
    public VideoApi(Context context) {
        super(context);
    }

    /**
     * Type 0 posts to the video list endpoint and type 1 to the knowledge video endpoint; any
     * other type builds the handler but sends nothing. isProgress goes to both addHeader and post.
     */
    public void getVideoList(boolean isProgress, long chapterId, final int type){
        RequestParams params = new RequestParams();
        String cookie = PrefAppStore.getCookie(getContext());
        // A chapter id is sent only for knowledge videos, and -1 means no chapter. For example,
        // type 1 with chapterId 42 sends chapter_id=42, while type 1 with -1 sends no parameters.
        if (type == 1 && chapterId != -1) {
            params.put("chapter_id", "" + chapterId);
        }
        AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] data) {
                String stringResponse = data == null ? "" : new String(data);
                VideoListModel videoBaseModel = parseModel(stringResponse, VideoListModel.class);
                if(videoBaseModel != null ){
                    if(videoBaseModel.result != null && videoBaseModel.result.size() >= 0){
                        // Old rows of this type are deleted before the insert, so a reload
                        // replaces them rather than adding to them. A response whose result is
                        // null leaves the cache as it was.
                        VideoData.deleteType(getContext(),type);
                        ArrayList<VideoDbModel> beans = new ArrayList<>();
                        for(int i = 0;i< videoBaseModel.result.size() ;i++){
                            VideoDbModel dbModel = new VideoDbModel();
                            VideoModel videoModel = videoBaseModel.result.get(i);
                            dbModel.commentNum = videoModel.commentcount;
                            dbModel.photo = videoModel.pic;
                            dbModel.url = videoModel.cc_video_id;
                            dbModel.time = videoModel.duration;
                            // The numeric id is stored as text, and cc_video_id is stored in the
                            // url column.
                            dbModel.videoId = videoModel.id+"";
                            dbModel.name = videoModel.name;
                            dbModel.description = videoModel.description;
                            dbModel.type = type;
                            beans.add(dbModel);
                        }
                        VideoData.bulkInsert(getContext(),beans);
                    }
                    // onSuccess fires for any parsed model, including one whose result list is
                    // null.
                    apiListener.onSuccess(videoBaseModel);
                }else{
                    apiListener.onFailed(null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
               // An error body that is valid JSON reaches onFailed as a JSONObject, so the caller
               // can read what the server sent. Any other body, or no body, gives onFailed(null).
               if(data != null){
                   try {
                       JSONObject jsonObject = new JSONObject(new String(data));

                       if(apiListener != null){
                           apiListener.onFailed(jsonObject);
                       }
                   } catch (JSONException e) {
                       if(apiListener != null){
                           apiListener.onFailed(null);
                       }
                       e.printStackTrace();
                   }
               }else if(apiListener != null){
                    apiListener.onFailed(null);
                }
            }
        };
        HttpHelper.addHeader(isProgress,cookie);
        if(type == 0){
            HttpHelper.post(mContext, isProgress,"https://webapi.example/api/video/list",params,asyncHttpResponseHandler,true);
        }else if(type == 1){
            HttpHelper.post(mContext, isProgress,"https://webapi.example/api/knowledge/video",params,asyncHttpResponseHandler,true);
        }
    }

    /**
     * Only the ids needed for the level are sent: type 0 sends none, type 1 sends grade, type 2
     * sends grade and subject, type 3 sends grade, subject and press. For example, type 2 with
     * gradeId 7 and subjectId 3 posts grade_id=7 and subject_id=3 and ignores pressId. Failures
     * call onFailed with the type as an Integer.
     */
    public void getKnowledgeList(int gradeId,int subjectId,int pressId,final int type){
        RequestParams requestParams = new RequestParams();
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Without a listener the body is not parsed at all.
                if (apiListener != null) {
                    String response = "";
                    if (responseBody == null) {
                        response = "";
                    } else {
                        response = new String(responseBody);
                    }
                    Debug.e("VideoApi", "response : " + response);
                    Gson gson = new Gson();
                    try {
                        KnowledgeResult knowledgeResult = gson.fromJson(response, KnowledgeResult.class);
                        if (knowledgeResult != null && knowledgeResult.result != null) {
                            // The type is bundled with the result so that a listener serving all
                            // four levels knows which list arrived.
                            KnowledgeResultWithType knowledgeResultWithType = new KnowledgeResultWithType(knowledgeResult, type);
                            apiListener.onSuccess(knowledgeResultWithType);
                        } else {
                            apiListener.onFailed(type);
                        }

                    } catch (JsonSyntaxException e) {
                        apiListener.onFailed(type);

                    } catch (Exception e) {
                        // Other exceptions, including ones thrown by the listener itself, are only
                        // logged, and no callback follows.
                        Debug.d("VideoApi","" + e);
                    }
                }

            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Debug.e("VideoApi", "statusCode : " + statusCode + " error : " + error.toString());
                apiListener.onFailed(type);
            }
        };

        // type: 0 grade, 1 subject, 2 press, 3 book
        String url = "";
        if (type == 0) {
            url = "https://webapi.example/api/knowledge/grade";
        }
        if (type == 1) {
            requestParams.add("grade_id", "" + gradeId);
            url = "https://webapi.example/api/knowledge/subject";
        }
        if (type == 2) {
            requestParams.add("grade_id", "" + gradeId);
            requestParams.add("subject_id", "" + subjectId);
            url = "https://webapi.example/api/knowledge/press";
        }
        if (type == 3) {
            requestParams.add("grade_id", "" + gradeId);
            requestParams.add("subject_id", "" + subjectId);
            requestParams.add("press_id", "" + pressId);
            url = "https://webapi.example/api/knowledge/book";
        }
        HttpHelper.post(mContext, false, url, requestParams, responseHandler, true);
        Debug.e("VideoApi", "requestMap : " + requestParams.toString());

    }

    /**
     * When isChapter is true, this asks for the chapters of book id. When it is false, it asks for
     * the sections under chapter pid of that book. isChapter and groupPosition come back inside
     * ChapterModelWithParams, so the caller knows which group the reply belongs to.
     */
    public void getChapterSectionList(int id, int pid, final boolean isChapter,final int groupPosition){

        RequestParams params = new RequestParams();
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] data) {
                String response = data == null ? "" : new String(data);
                Gson gson = new Gson();
                try {
                    ChapterModel chapterModel = gson.fromJson(response, ChapterModel.class);
                    ChapterModelWithParams chapterModelWithParams = new ChapterModelWithParams(chapterModel, isChapter,groupPosition);
                    if (chapterModel != null) {
                        apiListener.onSuccess(chapterModelWithParams);
                    }
                } catch (JsonSyntaxException e) {
                    // A parse error reaches onFailed as its message string, unlike the null used
                    // for transport failures.
                    apiListener.onFailed(e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
                apiListener.onFailed(null);
            }

        };
        params.add("book_id", "" + id);
        if(!isChapter) params.add("pid", "" + pid);
        HttpHelper.post(mContext, false, "https://webapi.example/api/knowledge/chapter", params, responseHandler, true);
    }

    /**
     * Pages hold 20 items, and subjectIds and gradeIds are sent exactly as given.
     */
    public void getBdExerciseBookList(int type,int pageNo, String subjectIds, String gradeIds){
        RequestParams params = new RequestParams();
        params.put("pageno", pageNo);
        params.put("type", type);
        params.put("count", 20);
        params.put("subjectIds", subjectIds);
        params.put("gradeIds", gradeIds);
        AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] data) {
                if(apiListener != null) {
                    String stringResponse = data == null ? "" : new String(data);
                    Gson gson = new Gson();
                    BdExerciseBookModel baseModel = gson.fromJson(stringResponse, BdExerciseBookModel.class);
                    if(baseModel != null && baseModel.status == 0) {

                        // Page 1 sets isRefresh to true and any other page sets it to false,
                        // letting the caller tell a reload from a further page.
                        if(pageNo == 1) {
                            baseModel.isRefresh = true;
                        } else {
                            baseModel.isRefresh = false;
                        }
                        apiListener.onSuccess(baseModel);
                    } else {
                        if(baseModel != null) {
                            // A non-zero status shows the server's msg as a toast before
                            // onFailed(null). An empty body parses to null and fails without a
                            // toast.
                            AppUtils.showTextToast(mContext, baseModel.msg);
                        }
                        apiListener.onFailed(null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                apiListener.onFailed(null);
            }
        };
        XXBHttpResponseHandler responseHandler = new XXBHttpResponseHandler(mContext, asyncHttpResponseHandler);
        HttpHelper.post(mContext, false, "https://webapi.example/teacher/api/student/queryAllAudioSetBySortType",
                params, responseHandler, true);
    }
}
