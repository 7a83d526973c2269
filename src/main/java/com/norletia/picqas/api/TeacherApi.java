/*
 * Wraps the student-side teacher endpoints: each public method builds RequestParams, usually
 * attaches the stored login cookie through HttpHelper.addHeader, posts to one endpoint, and passes
 * the parsed reply to the inherited apiListener. Most handlers judge a reply by its integer status
 * field, where 0 means success. Other statuses, unparseable bodies and transport failures reach
 * onFailed with a payload whose type depends on the method: a stamped empty list model, null, an
 * HTTP code, a server status, a JSONObject, a message string or a dedicated failed model. The list
 * requests share getTeacherList, which picks the endpoint from a type code and stamps that code
 * and the refresh flag on every model it reports. Because every method reports to the same
 * apiListener field, a listener serving overlapping calls can tell replies apart only by model
 * class or those stamped fields. getTeacherGradeList instead caches grades in SharedPreferences
 * and never calls onSuccess.
 */
package com.norletia.picqas.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norletia.net.CheckHttpUtil;
import com.norletia.net.HttpHelper;
import com.norletia.picqas.R;
import com.norletia.picqas.model.ExerciseBookDetailModel;
import com.norletia.picqas.model.FollowModel;
import com.norletia.picqas.model.Item;
import com.norletia.picqas.model.MessageAddFailedModel;
import com.norletia.picqas.model.MessageAddModel;
import com.norletia.picqas.model.MessageListFristPage;
import com.norletia.picqas.model.MessageListNextPage;
import com.norletia.picqas.model.MessageRemoveFailedModel;
import com.norletia.picqas.model.MessageRemoveModel;
import com.norletia.picqas.model.MessageReplyListFristPage;
import com.norletia.picqas.model.MessageReplyListNextPage;
import com.norletia.picqas.model.NearTeacherCountModel;
import com.norletia.picqas.model.NearbyTeacherListModel;
import com.norletia.picqas.model.RecommendTeachers;
import com.norletia.picqas.model.RequestTeacherCountModel;
import com.norletia.picqas.model.RequestTeacherModel;
import com.norletia.picqas.model.TeacherBatchFollowModel;
import com.norletia.picqas.model.TeacherGrade;
import com.norletia.picqas.model.TeacherImagesModel;
import com.norletia.picqas.model.TeacherListModel;
import com.norletia.picqas.model.TeacherMessageModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.widget.ProgressShow;
import com.norletia.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.XXBHttpResponseHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师相关接口
 */
public class TeacherApi extends BaseApi {

    public TeacherApi(Context context) {
        super(context);
    }

    /**
     * Passes an empty studentId, so getFollowTeacherList keeps type 2 and sends no studentId,
     * which requests the current user's own followed teachers.
     */
    public void getMyTeacherList(boolean isNetState, boolean isUpdate, int pageNo, int pageSize) {
        getFollowTeacherList(isNetState,isUpdate, pageNo, pageSize, "");
    }

    /**
     * 获取已关注老师列表
     * @param isNetState   网络状态
     * @param isUpdate    是否下拉刷新
     * @param pageNo
     * @param pageSize
     * @param studentId 学生id
     */
    public void getFollowTeacherList(boolean isNetState , boolean isUpdate,int pageNo, int pageSize, String studentId) {
        RequestParams params = new RequestParams();
        // Type 2 is the default and becomes 6 only when a studentId is supplied. Both codes post
        // to the same followed-list endpoint, so the code only lets the listener tell the two
        // screens apart, e.g. studentId "" gives type 2 and studentId "15" gives type 6.
        int type = 2;    //我关注的老师列表
            params.put("pageNo", pageNo + "");
            params.put("pageSize", pageSize + "");
        if (!TextUtils.isEmpty(studentId)) {
            params.put("studentId", studentId);
            type = 6;
        }
        getTeacherList(isNetState,isUpdate,params, type);
    }

    /**
     * 获取辅导老师
     * @param isNetState   网络状态
     * @param isUpdate    是否下拉刷新
     * @param pageNo
     * @param pageSize
     * @param requestionId 题目编号
     */
    public void getRequestTeacherList(boolean isNetState, boolean isUpdate, String requestionId, int pageNo, int pageSize) {
        RequestParams params = new RequestParams();
        // Type 4 sends requestionId unconditionally, even when empty, and getTeacherList maps it
        // to the tutoring-teacher endpoint.
        int type = 4;    //辅导老师
            params.put("pageNo", pageNo + "");
            params.put("pageSize", pageSize + "");
            params.put("requestionId", requestionId);
        getTeacherList(isNetState, isUpdate, params, type);
    }



    /**
     * 获取未关注老师列表
     *
     * @param isNetState
     * @param isUpdate
     * @param pageNo
     * @param pageSize
     * @param subjectId
     * @param gradeId
     * @param sortType
     */
    public void getUnFollowedTeacherList(boolean isNetState, boolean isUpdate, String subjectId, String gradeId, String sortType, int pageNo, int pageSize) {
        RequestParams params = new RequestParams();
        // Type 0 and type 3 (getBatchFollowTeacherList) send identical parameters to the same
        // unfollowed-teacher endpoint and differ only in the type stamped on the resulting model.
        int type = 0;    //未关注老师列表
            params.put("pageNo", pageNo + "");
            params.put("pageSize", pageSize + "");
            // An empty id or the sentinel "-1" omits that filter entirely, e.g. gradeId "-1" with
            // subjectId "3" sends only subjectId=3, while sortType is always sent even if null or
            // empty.
            if (!TextUtils.isEmpty(gradeId) && !gradeId.equals("-1")) {
                params.put("gradeId", gradeId);
            }
            if (!TextUtils.isEmpty(subjectId)&& !subjectId.equals("-1")) {
                params.put("subjectId", subjectId);
            }
            params.put("sortType", sortType);
        getTeacherList(isNetState, isUpdate, params, type);
    }

    /**
     * 获取批量关注老师列表
     *
     * @param isNetState
     * @param isUpdate
     * @param pageNo
     * @param pageSize
     * @param subjectId
     * @param gradeId
     * @param sortType
     */
    public void getBatchFollowTeacherList(boolean isNetState, boolean isUpdate, String subjectId, String gradeId, String sortType, int pageNo, int pageSize) {
        RequestParams params = new RequestParams();
        // Type 3 shares the endpoint and filter rules of type 0, so a batch-follow screen and the
        // unfollowed list can use one listener and branch on model.type.
        int type = 3;    //未关注老师列表
        params.put("pageNo", pageNo + "");
        params.put("pageSize", pageSize + "");
        if (!TextUtils.isEmpty(gradeId) && !gradeId.equals("-1")) {
            params.put("gradeId", gradeId);
        }
        if (!TextUtils.isEmpty(subjectId)&& !subjectId.equals("-1")) {
            params.put("subjectId", subjectId);
        }
        params.put("sortType", sortType);
        getTeacherList(isNetState, isUpdate, params, type);
    }

    /**
     * 获取搜索老师列表
     *
     * @param isNetState
     * @param isUpdate
     * @param pageNo
     * @param pageSize
     * @param name
     */
    public void getSearchTeacherList(boolean isNetState, boolean isUpdate, String name, int pageNo, int pageSize) {
        RequestParams params = new RequestParams();
        // The search term goes out as given, without an emptiness check, under type 1.
        int type = 1;    //搜索老师列表
        params.put("pageNo", pageNo + "");
        params.put("pageSize", pageSize + "");
        params.put("name", name);

        getTeacherList(isNetState, isUpdate, params, type);
    }

    /**
     * 获取老师列表
     *
     * @param isNetState
     * @param isUpdate
     * @param params
     * @param type       老师列表类型 0、3-未关注， 1-搜索 2、6-已关注 4-辅导老师
     */
    private void getTeacherList(boolean isNetState, boolean isUpdate, RequestParams params, final int type) {
        // The refresh flag is copied into a final local so the anonymous handler can capture it
        // and stamp it on each model it reports.
        final boolean update = isUpdate;
        String cookie = PrefAppStore.getCookie(getContext());
        XXBHttpResponseHandler responseHandler = new XXBHttpResponseHandler(mContext, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // A null body becomes an empty string, which JSONObject rejects, so a bodyless
                // success reply takes the same failure path as malformed JSON.
                String str = bytes == null ? "" : new String(bytes);
                // The preset 0 is only a placeholder: when parsing fails or the status key is
                // missing, getInt throws and the catch returns before status is read.
                int status = 0;
                try {
                    JSONObject obj = new JSONObject(str);
                    status = obj.getInt("status");
                } catch (JSONException e) {
                    // The failure model is a fresh TeacherListModel carrying only isUpdate and
                    // type, so the listener knows which list failed and whether a pull-to-refresh
                    // should be ended.
                    TeacherListModel model = new TeacherListModel();
                    model.isUpdate = update;
                    model.type = type;
                    apiListener.onFailed(model);
                    e.printStackTrace();
                    return;
                }
                Gson gson = new Gson();
                if (status == 0) {
                    // Gson maps the whole body into TeacherListModel, and type and isUpdate are
                    // set afterwards, so client-side values win over any same-named fields in the
                    // reply.
                    TeacherListModel model = gson.fromJson(str, TeacherListModel.class);
                    model.type = type;
                    model.isUpdate = update;
                    apiListener.onSuccess(model);
                } else {
                    // A parseable reply with a non-zero status is reported like a transport
                    // failure, with an empty model and no server message attached.
                    TeacherListModel model = new TeacherListModel();
                    model.isUpdate = update;
                    model.type = type;
                    apiListener.onFailed(model);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Network or HTTP failures ignore the response body and report the same stamped
                // empty model.
                TeacherListModel model = new TeacherListModel();
                model.isUpdate = update;
                model.type = type;
                apiListener.onFailed(model);
            }
        });

        // The cookie read from PrefAppStore is handed to HttpHelper before the post, so the header
        // step must come first for the request to carry the session.
        HttpHelper.addHeader(isNetState, cookie);
        // Dispatch on type: 0 and 3 share one endpoint, 2 and 6 share another, and 1 and 4 each
        // have their own. Any other value, such as 5, posts nothing and no callback ever fires.
        if (type == 0||type == 3) {     //未关注老师列表
            HttpHelper.post(mContext, isNetState, "http://webapi.tutorapp.example/teacher/api/student/queryUnFollowedTeachers", params, responseHandler, true);
        } else if (type == 1) {  //搜索老师列表
            HttpHelper.post(mContext, isNetState, "http://webapi.tutorapp.example/teacher/api/student/queryTeacherWithUserId", params, responseHandler, true);
        } else if (type == 2 || type == 6) {  //已关注老师列表
            HttpHelper.post(mContext, isNetState, "http://webapi.tutorapp.example/teacher/api/follow/getFollowListByUserId", params, responseHandler, true);
        } else if (type == 4) {
            HttpHelper.post(mContext, isNetState, "http://webapi.tutorapp.example/teacher/api/follow/getFeudQuestListByFollow", params, responseHandler, true);
        }
    }

    /**
     * 获取附近老师列表
     *
     * @param isNetState
     * @param isUpdate
     * @param latitude   纬度
     * @param longitude  经度
     * @param minDis     查询的最小范围
     * @param maxDis     查询的最大范围
     * @param count      查询个数
     * @param isUnFollow 是否仅查询未关注的老师
     */
    public void getNearbyTeacherList(boolean isNetState, final boolean isUpdate, final double latitude, final double longitude, double minDis, double maxDis, int count, boolean isUnFollow, final int type) {
        RequestParams params = new RequestParams();
        String cookie = PrefAppStore.getCookie(getContext());
        // Coordinates and distances go out as doubles and the filter flag as a boolean, while
        // count is converted to a string like the paging values elsewhere.
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        params.put("minDistance", minDis);
        params.put("maxDistance", maxDis);
        params.put("count", count + "");
        params.put("onlyShowUnfollowed", isUnFollow);

        // The caller's type is passed through unchanged, so the stamped type on nearby results is
        // whatever the caller chose rather than a fixed list code.
        XXBHttpResponseHandler responseHandler = new XXBHttpResponseHandler(mContext
                , new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Success replies are delegated to parseTeacherSuccessList, which converts the
                // nearby-list shape into a TeacherListModel so nearby and ordinary lists reach the
                // listener as one model class.
                parseTeacherSuccessList(bytes, isUpdate, type);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Transport failure reports an empty stamped model without a message, unlike a
                // non-zero status, which also carries msg.
                TeacherListModel model = new TeacherListModel();
                model.isUpdate = isUpdate;
                model.type = type;
                apiListener.onFailed(model);
            }
        });

        HttpHelper.addHeader(isNetState, cookie);
        HttpHelper.post(mContext, isNetState, "http://webapi.tutorapp.example/teacher/api/teacherLocation/getNearTeacherList", params, responseHandler, true);
    }

    /**
     * Reads the status first, then for status 0 maps the body to NearbyTeacherListModel and copies
     * msg, status, the teacher list (result.data) and the total count (result.totalNum) into a new
     * TeacherListModel. For example, a reply whose result holds 8 teachers and totalNum 30 yields
     * model.result with 8 entries and nearbyTeacherCount 30.
     */
    private void parseTeacherSuccessList(byte[] bytes, boolean isUpdate, int type) {
        String str = bytes == null ? "" : new String(bytes);
        int status = 0;
        try {
            JSONObject obj = new JSONObject(str);
            status = obj.getInt("status");
        } catch (JSONException e) {
            TeacherListModel model = new TeacherListModel();
            model.isUpdate = isUpdate;
            model.type = type;
            apiListener.onFailed(model);
            e.printStackTrace();
            return;
        }
        Gson gson = new Gson();
        if (status == 0) {
            NearbyTeacherListModel nearbyTeacherListModel = gson.fromJson(str, NearbyTeacherListModel.class);
            TeacherListModel model = new TeacherListModel();
            model.isUpdate = isUpdate;
            model.type = type;
            model.msg = nearbyTeacherListModel.msg;
            model.status = nearbyTeacherListModel.status;
            // When the reply has no result object, the list and count stay at TeacherListModel
            // defaults, yet the call is still reported through onSuccess.
            if (nearbyTeacherListModel.result != null) {
                model.result = nearbyTeacherListModel.result.data;
                model.nearbyTeacherCount = nearbyTeacherListModel.result.totalNum;
            }
            apiListener.onSuccess(model);
        } else {
            // The body is parsed a second time just to pull msg. A missing msg leaves the empty
            // string, so no toast is shown and the failure model carries an empty msg.
            String msg = "";
            try {
                JSONObject obj = new JSONObject(str);
                msg = obj.getString("msg");
            } catch (JSONException e) {
            }
            if (!TextUtils.isEmpty(msg)) {
                // The server message is toasted here before onFailed, so listeners need not show
                // it again.
                AppUtils.showTextToast(mContext, msg);
            }
            TeacherListModel model = new TeacherListModel();
            model.isUpdate = isUpdate;
            model.type = type;
            model.msg = msg;
            apiListener.onFailed(model);
        }
    }

    /**
     * 老师跟随操作
     *
     * @param teacherId 老师id
     * @param type      1:跟随操作，其他:取消跟随操作
     */
    public void updateTeacherFollow(String teacherId, final int type) {
        // Type 1 follows the teacher and any other value cancels the follow. Both endpoints take
        // only teacherId and share one handler.
        RequestParams params = new RequestParams();
        String cookie = PrefAppStore.getCookie(mContext);
        params.put("teacherId", teacherId);
        XXBHttpResponseHandler suc = new XXBHttpResponseHandler(mContext, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String str = bytes == null ? "" : new String(bytes);
                int status = 0;
                try {
                    JSONObject obj = new JSONObject(str);
                    status = obj.getInt("status");
                } catch (JSONException e) {
                    // Malformed or empty success bodies report onFailed(null), so the listener
                    // cannot tell them apart from a non-zero status, which also reports null.
                    apiListener.onFailed(null);
                    e.printStackTrace();
                    return;
                }
                if (apiListener != null) {
                    if (status == 0) {
                        try {
                            Gson gson = new Gson();
                            FollowModel followModel = gson.fromJson(str, FollowModel.class);
                            // isFollow records the action that was requested (true only for type
                            // 1), not a value read from the server, so the listener can update the
                            // button state directly.
                            followModel.isFollow = (type == 1);
                            apiListener.onSuccess(followModel);
                        } catch (Exception e) {
                            apiListener.onFailed(null);
                            e.printStackTrace();
                        }
                    } else {
                        apiListener.onFailed(null);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // When the failed response has a JSON body, the parsed JSONObject is passed so the
                // listener can read server error fields. A non-JSON body or no body gives null.
                if (bytes != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(bytes));
                        if (apiListener != null) {
                            apiListener.onFailed(jsonObject);
                        }
                    } catch (JSONException e) {
                        apiListener.onFailed(null);
                        e.printStackTrace();
                    }
                } else {
                    apiListener.onFailed(null);
                }
            }
        });
        // This method takes no network-state flag and always passes false for both the header step
        // and the post.
        HttpHelper.addHeader(false, cookie);
        if (type == 1) {
            HttpHelper.post(mContext, false, "http://webapi.tutorapp.example/teacher/api/follow/add", params, suc, true);
        } else {
            HttpHelper.post(mContext, false, "http://webapi.tutorapp.example/teacher/api/follow/cancel", params, suc, true);
        }
    }

    /**
     * 获取老师年级列表并存入本地
     */
    public void getTeacherGradeList() {
        // No cookie is added before this post, and no paging or filter parameters are sent.
        RequestParams params = new RequestParams();

        // Unlike the other methods, this handler is a bare AsyncHttpResponseHandler that is not
        // wrapped in XXBHttpResponseHandler.
        AsyncHttpResponseHandler suc = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String str = bytes == null ? "" : new String(bytes);
                int status = 0;
                try {
                    JSONObject obj = new JSONObject(str);
                    status = obj.getInt("status");
                } catch (JSONException e) {
                    // Only a malformed body reaches the listener here, and only as onFailed(null).
                    // The success and transport-failure paths never notify it.
                    if (apiListener != null) {
                        apiListener.onFailed(null);
                    }
                    e.printStackTrace();
                    return;
                }

                Gson gson = new Gson();
                if (status == 0) {
                    TeacherGrade gradeModel = null;
                    try {
                        // A Gson failure returns silently: nothing is stored and no listener is
                        // told.
                        gradeModel = gson.fromJson(str, TeacherGrade.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // The status is checked again on the parsed model, and an empty or missing
                    // grade list writes nothing, so previously cached grades stay in place.
                    if (gradeModel != null && gradeModel.status == 0 && gradeModel.result != null && gradeModel.result.size() > 0) {
                        ArrayList<Item> result = gradeModel.result;
                        int size = result.size();
                        SharedPreferences pref = mContext.getSharedPreferences("teacherSubjectPref", Context.MODE_PRIVATE);
                        // The whole preference file is cleared and committed before writing.
                        // Without this, a shorter list would leave stale keys behind, e.g. an
                        // earlier list of 8 grades followed by 6 would keep indexes 6 and 7.
                        pref.edit().clear().commit();
                        SharedPreferences.Editor editor = pref.edit();

                        //存年级数据
                        for (int index = 0; index < size; index++) {
                            Item item = result.get(index);
                            editor.putString("teacher_grade_id" + index, item.id + "");
                            editor.putString("teacher_grade_name" + index, item.name);
                        }
                        // The count is what readers use to loop over indexes 0 to count-1, so it
                        // is written last and committed together with the entries in one edit.
                        editor.putInt("teacher_grade_count", size);
                        editor.commit();
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        };
        HttpHelper.post(mContext, false, "http://webapi.tutorapp.example/teacher/api/student/getGradeList", params, suc, true);
    }

    /*
    *  获取推荐老师列表
    *
    * */
    public void getRecommendTeacher (boolean isNetState , boolean isUpdate , int current, int pageSize) {

        RequestParams params = new RequestParams();
        // The page index is sent under the key current rather than pageNo, and the refresh flag is
        // copied into a final local for the handler.
        final boolean isRefresh = isUpdate;
        String cookie = PrefAppStore.getCookie(getContext());

        params.put("current", current + "");
        params.put("pageSize", pageSize+ "");

        XXBHttpResponseHandler suc = new XXBHttpResponseHandler(mContext, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String str = bytes == null ? "" : new String(bytes);
                int status = 0;
                try {
                    JSONObject obj = new JSONObject(str);
                    status = obj.getInt("status");
                } catch (JSONException e) {
                    // Malformed JSON, a non-zero status and transport failures all report the HTTP
                    // status code i as an int, so the listener cannot tell them apart by payload.
                    apiListener.onFailed(i);
                    e.printStackTrace();
                    return;
                }
                Gson gson = new Gson();
                if (status == 0) {
                    RecommendTeachers result = gson.fromJson(str, RecommendTeachers.class);
                    // Only isUpdate is set on the parsed RecommendTeachers, and the server's list
                    // is passed through unchanged.
                    result.isUpdate = isRefresh;
                    apiListener.onSuccess(result);
                } else {
                    apiListener.onFailed(i);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (bytes != null) {
                    try {
                        // The body is parsed only to test whether it is JSON; the object is
                        // discarded, and both branches report the same code i.
                        new JSONObject(new String(bytes));
                        apiListener.onFailed(i);
                    } catch (JSONException e) {
                        apiListener.onFailed(i);
                        e.printStackTrace();
                    }
                } else {
                    apiListener.onFailed(i);
                }
            }
        });
        HttpHelper.addHeader(isNetState, cookie);
        HttpHelper.post(mContext, isNetState, "http://webapi.tutorapp.example/teacher/api/student/getRecommTeacher", params, suc, true);
    }

    /**
     * 批量关注老师
     * @param isNetState
     * @param ids
     */
    public void batchFollowTeachers(boolean isNetState, LinkedList<String> ids){
        RequestParams params = new RequestParams();
        String cookie = PrefAppStore.getCookie(getContext());
        // Joins the ids in list order with commas and then strips the trailing comma. For example,
        // ["7","12"] becomes "7,12," and then "7,12".
        StringBuffer sb = new StringBuffer();
        Iterator<String> iterator = ids.iterator();
        while(iterator.hasNext()){
            String tId = iterator.next();
            sb.append(tId);
            sb.append(',');
        }

        // The length > 1 test means an empty list sends teacherIds as an empty string, and a
        // single id such as "5" goes from "5," to "5". A single empty id leaves a lone ",".
        if(sb.length() > 1){
            sb.deleteCharAt(sb.length() - 1);
        }




        params.put("teacherIds", sb.toString());

        XXBHttpResponseHandler suc = new XXBHttpResponseHandler(mContext, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String str = bytes == null ? "" : new String(bytes);
                int status = 0;
                try {
                    JSONObject obj = new JSONObject(str);
                    status = obj.getInt("status");
                } catch (JSONException e) {
                    apiListener.onFailed(i);
                    e.printStackTrace();
                    return;
                }
                // A non-zero status reports the HTTP code i rather than the server status,
                // matching the malformed-body path.
                if (status != 0) {
                    apiListener.onFailed(i);
                    return;
                }
                Gson gson = new Gson();
                // The parsed TeacherBatchFollowModel is passed as-is, with no isUpdate or type
                // stamping, unlike the list requests.
                TeacherBatchFollowModel model = gson.fromJson(str,
                        TeacherBatchFollowModel.class);

                apiListener.onSuccess(model);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (bytes != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(bytes));
                        // A failed response with a JSON body is passed as a JSONObject. Otherwise
                        // the HTTP code is passed, so the listener must check the payload type.
                        apiListener.onFailed(jsonObject);
                    } catch (JSONException e) {
                        apiListener.onFailed(i);
                        e.printStackTrace();
                    }
                } else {
                    apiListener.onFailed(i);
                }
            }
        });
        HttpHelper.addHeader(isNetState, cookie);
        HttpHelper.post(mContext, isNetState, "http://webapi.tutorapp.example/teacher/api/follow/addAll", params, suc, true);
    }

    /**
     * 检查发送到老师的图片数量
     * @param questRealId 正在编辑的图片id
     */
    public void checkIfCanRequest(String questRealId) {
        RequestParams params = new RequestParams();
        String cookie = PrefAppStore.getCookie(getContext());
        // A progress dialog is shown before the request. Each callback dismisses it as its first
        // step, so it closes on every reply path, including malformed bodies.
        final ProgressShow progress = new ProgressShow(mContext);
        progress.show();
        params.put("questRealId", questRealId);
        XXBHttpResponseHandler suc = new XXBHttpResponseHandler(mContext, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                progress.dismiss();
                String str = bytes == null ? "" : new String(bytes);

                int status = 0;
                try {
                    JSONObject obj = new JSONObject(str);
                    status = obj.getInt("status");
                } catch (JSONException e) {
                    apiListener.onFailed(i);
                    e.printStackTrace();
                    return;
                }
                if (status == 0) {
                    Gson gson = new Gson();
                    RequestTeacherCountModel model = gson.fromJson(str, RequestTeacherCountModel.class);
                    apiListener.onSuccess(model);
                } else {
                    // A non-zero server status is passed as that status int, while a malformed
                    // body passes the HTTP code i. Both arrive as ints through the same callback.
                    apiListener.onFailed(status);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                progress.dismiss();
                if (bytes != null) {
                    try {
                        // Transport failures with a JSON body pass the JSONObject, and those
                        // without one pass the HTTP code.
                        JSONObject jsonObject = new JSONObject(new String(bytes));
                        apiListener.onFailed(jsonObject);
                    } catch (JSONException e) {
                        apiListener.onFailed(i);
                        e.printStackTrace();
                    }
                } else {

                    apiListener.onFailed(i);
                }
            }
        });
        HttpHelper.addHeader(false, cookie);
        HttpHelper.post(mContext, false, "http://webapi.tutorapp.example/teacher/api/feud/feudRequestTeacherCount", params, suc, true);
    }

    /**
     * 发送到老师
     *
     * @param questRealId
     * @param imageId
     * @param teacherId
     */
    public void requestTeacherHelp(String questRealId, final String imageId, String teacherId) {
        RequestParams params = new RequestParams();
        String cookie = PrefAppStore.getCookie(getContext());
        // As in checkIfCanRequest, the progress dialog is shown before posting and dismissed first
        // in both callbacks.
        final ProgressShow progress = new ProgressShow(mContext);
        progress.show();

        // questRealId, imageId and teacherId are all sent unconditionally, with no emptiness
        // checks.
        params.put("questRealId", questRealId);
        params.put("imageId", imageId);
        params.put("teacherId", teacherId);

        XXBHttpResponseHandler suc = new XXBHttpResponseHandler(mContext, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                progress.dismiss();
                String str = bytes == null ? "" : new String(bytes);

                int status = 0;
                try {
                    JSONObject obj = new JSONObject(str);
                    status = obj.getInt("status");
                } catch (JSONException e) {
                    apiListener.onFailed(i);
                    e.printStackTrace();
                    return;
                }
                if (status == 0) {
                    Gson gson = new Gson();
                    RequestTeacherModel model = gson.fromJson(str, RequestTeacherModel.class);
                    apiListener.onSuccess(model);
                } else {
                    // Failure payloads mirror checkIfCanRequest: server status for a non-zero
                    // reply, HTTP code for a malformed body, and a JSONObject or HTTP code for
                    // transport failures.
                    apiListener.onFailed(status);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                progress.dismiss();
                if (bytes != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(bytes));
                        apiListener.onFailed(jsonObject);
                    } catch (JSONException e) {
                        apiListener.onFailed(i);
                        e.printStackTrace();
                    }
                } else {

                    apiListener.onFailed(i);
                }
            }
        });
        HttpHelper.addHeader(false, cookie);
        HttpHelper.post(mContext, false, "http://webapi.tutorapp.example/teacher/api/feud/studentFeudQuestToTeacher", params, suc, true);
    }

    /**
     * 获取老师消息概要
     *
     * @param isNetState
     * @param teacherId
     */
    public void getSummaryTeacherMessage(boolean isNetState, String teacherId) {
        RequestParams params = new RequestParams();
        String cookie = PrefAppStore.getCookie(getContext());
        params.put("teacherId", teacherId);

        XXBHttpResponseHandler suc = new XXBHttpResponseHandler(mContext, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Here the status field is not inspected: any body Gson can map is passed to
                // onSuccess, and only a JsonSyntaxException becomes onFailed with the exception
                // text.
                String result = bytes == null ? "" : new String(bytes);
                if (apiListener != null) {
                    try {
                        Gson gson = new Gson();
                        TeacherMessageModel model = gson.fromJson(result, TeacherMessageModel.class);
                        apiListener.onSuccess(model);
                    } catch (JsonSyntaxException e) {
                        apiListener.onFailed(e.toString());
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (apiListener != null) {
                    apiListener.onFailed(null);
                }
            }
        });
        // Connectivity is checked before the header step and post. When offline, onFailed(null)
        // fires synchronously, before this method returns, and no request is made.
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.addHeader(false, cookie);
            HttpHelper.post(mContext, false, "http://webapi.tutorapp.example/teacher/api/teacherMessage/summaryTeacherMessageForStudent", params, suc, true);
        } else {
            apiListener.onFailed(null);
        }
    }


    /**
     * 获取老师留言列表数据，第一页
     *
     * @param teacherId                      老师id
     * @param isPostMessageInThisActivity 表示是否是这个页面发了一条新的留言
     */
    public void getTeacherMessageListFirstPage(String teacherId, final boolean isPostMessageInThisActivity) {
        // Fetches the first message page for one teacher. The caller's flag is echoed back on the
        // model so the screen can react differently after a message was just posted.
        RequestParams params = new RequestParams();
        String cookie = PrefAppStore.getCookie(getContext());
        params.put("teacherId", teacherId);

        XXBHttpResponseHandler suc = new XXBHttpResponseHandler(mContext, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = bytes == null ? "" : new String(bytes);
                if (apiListener != null) {
                    try {
                        Gson gson = new Gson();
                        MessageListFristPage model = gson.fromJson(result, MessageListFristPage.class);
                        // The flag is set on the parsed model before onSuccess, so it is the only
                        // field here not taken from the server.
                        model.isPostMessageInThisActivity = isPostMessageInThisActivity;
                        apiListener.onSuccess(model);
                    } catch (JsonSyntaxException e) {
                        apiListener.onFailed(e.toString());
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (apiListener != null) {
                    apiListener.onFailed(null);
                }
            }
        });
        // Offline handling matches the summary call: an immediate onFailed(null) with no request.
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.addHeader(false, cookie);
            HttpHelper.post(mContext, false, "http://webapi.tutorapp.example/teacher/api/teacherMessage/firstPageTeacherMessageForStudent", params, suc, true);
        } else {
            apiListener.onFailed(null);
        }
    }

    /**
     * 获取老师留言列表数据，下一页
     *
     * @param teacherId
     * @param firstIdOfLastPage
     */
    public void getTeacherMessageListNextPage(String teacherId, String firstIdOfLastPage) {
        RequestParams params = new RequestParams();
        String cookie = PrefAppStore.getCookie(getContext());
        params.put("teacherId", teacherId);
        // firstIdOfLastPage acts as the paging cursor and is sent only when non-empty. Without it,
        // the request carries only teacherId.
        if (!TextUtils.isEmpty(firstIdOfLastPage)) {
            params.put("firstIdOfLastPage", firstIdOfLastPage);
        }
        XXBHttpResponseHandler suc = new XXBHttpResponseHandler(mContext, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = bytes == null ? "" : new String(bytes);
                if (apiListener != null) {
                    try {
                        Gson gson = new Gson();
                        // As with the first page, the reply is passed without a status check, and
                        // the model carries no client-set fields.
                        MessageListNextPage model = gson.fromJson(result, MessageListNextPage.class);
                        apiListener.onSuccess(model);
                    } catch (JsonSyntaxException e) {
                        apiListener.onFailed(e.toString());
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (apiListener != null) {
                    apiListener.onFailed(null);
                }
            }
        });
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.addHeader(false, cookie);
            HttpHelper.post(mContext, false, "http://webapi.tutorapp.example/teacher/api/teacherMessage/nextPageTeacherMessageForStudent", params, suc, true);
        } else {
            apiListener.onFailed(null);
        }
    }

    /**
     * 获取老师留言回复列表数据，第一页
     *
     * @param teacherId                      老师id
     * @param replyId                        回复id
     * @param isPostMessageInThisActivity 表示是否是这个页面发了一条新的留言
     */
    public void getTeacherMessageReplyListFirstPage(String teacherId, String replyId, final boolean isPostMessageInThisActivity) {
        RequestParams params = new RequestParams();
        String cookie = PrefAppStore.getCookie(getContext());
        params.put("teacherId", teacherId);
        // replyId selects which thread's replies to load and is omitted when empty, so the request
        // then carries only teacherId.
        if (!TextUtils.isEmpty(replyId)) {
            params.put("replyId", replyId);
        }
        XXBHttpResponseHandler suc = new XXBHttpResponseHandler(mContext, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = bytes == null ? "" : new String(bytes);
                if (apiListener != null) {
                    try {
                        Gson gson = new Gson();
                        MessageReplyListFristPage model = gson.fromJson(result, MessageReplyListFristPage.class);
                        // The post-in-this-screen flag is echoed back on the reply first page,
                        // just as for the message first page.
                        model.isPostMessageInThisActivity = isPostMessageInThisActivity;
                        apiListener.onSuccess(model);
                    } catch (JsonSyntaxException e) {
                        apiListener.onFailed(e.toString());
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (apiListener != null) {
                    apiListener.onFailed(null);
                }
            }
        });
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.addHeader(false, cookie);
            HttpHelper.post(mContext, false, "http://webapi.tutorapp.example/teacher/api/teacherMessage/firstPageReplyMessageForStudent", params, suc, true);
        } else {
            apiListener.onFailed(null);
        }
    }

    /**
     * 获取老师留言回复列表数据，下一页
     *
     * @param teacherId
     * @param replyId
     * @param firstIdOfLastPage
     */
    public void getTeacherMessageReplyListNextPage(String teacherId, String replyId, String firstIdOfLastPage) {
        RequestParams params = new RequestParams();
        String cookie = PrefAppStore.getCookie(getContext());
        params.put("teacherId", teacherId);
        // replyId and the cursor are each sent only when non-empty, so any combination of the two
        // may be present.
        if (!TextUtils.isEmpty(replyId)) {
            params.put("replyId", replyId);
        }
        if (!TextUtils.isEmpty(firstIdOfLastPage)) {
            params.put("firstIdOfLastPage", firstIdOfLastPage);
        }
        XXBHttpResponseHandler suc = new XXBHttpResponseHandler(mContext, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = bytes == null ? "" : new String(bytes);
                if (apiListener != null) {
                    try {
                        Gson gson = new Gson();
                        MessageReplyListNextPage model = gson.fromJson(result, MessageReplyListNextPage.class);
                        apiListener.onSuccess(model);
                    } catch (JsonSyntaxException e) {
                        apiListener.onFailed(e.toString());
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (apiListener != null) {
                    apiListener.onFailed(null);
                }
            }
        });
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.addHeader(false, cookie);
            HttpHelper.post(mContext, false, "http://webapi.tutorapp.example/teacher/api/teacherMessage/nextPageReplyMessageForStudent", params, suc, true);
        } else {
            apiListener.onFailed(null);
        }
    }

    /**
     * 添加老师留言
     *
     * @param teacherId
     * @param content
     * @param replyId
     */
    public void addTeacherMessage(String teacherId, String content, String replyId) {
        RequestParams params = new RequestParams();
        String cookie = PrefAppStore.getCookie(getContext());
        // content is sent as given, while replyId is added only when non-empty. An empty replyId
        // posts a top-level message, and a non-empty one posts a reply.
        params.put("teacherId", teacherId);
        params.put("content", content);
        if (!TextUtils.isEmpty(replyId)) {
            params.put("replyId", replyId);
        }
        XXBHttpResponseHandler suc = new XXBHttpResponseHandler(mContext, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = bytes == null ? "" : new String(bytes);
                if (apiListener != null) {
                    try {
                        Gson gson = new Gson();
                        MessageAddModel model = gson.fromJson(result, MessageAddModel.class);
                        // Success needs three things: a parsed model, a non-null result and status
                        // 0. An empty body makes Gson return null, which falls to the failure
                        // branch.
                        if (model != null && model.result != null && model.status == 0) {
                            apiListener.onSuccess(model);
                        } else {
                            // The server's msg is toasted when present. The listener then always
                            // gets a fresh MessageAddFailedModel with nothing copied from the
                            // reply.
                            if (model != null && model.msg != null) {
                                AppUtils.showTextToast(mContext, model.msg);
                            }
                            MessageAddFailedModel failedModel = new MessageAddFailedModel();
                            apiListener.onFailed(failedModel);
                        }
                    } catch (JsonSyntaxException e) {
                        MessageAddFailedModel failedModel = new MessageAddFailedModel();
                        apiListener.onFailed(failedModel);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Every failure path, whether server rejection, malformed body, transport error or
                // offline, reports the same empty MessageAddFailedModel.
                MessageAddFailedModel failedModel = new MessageAddFailedModel();
                apiListener.onFailed(failedModel);
            }
        });
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.addHeader(false, cookie);
            HttpHelper.post(mContext, false, "http://webapi.tutorapp.example/teacher/api/teacherMessage/addTeacherMessageForStudent", params, suc, true);
        } else {
            MessageAddFailedModel failedModel = new MessageAddFailedModel();
            apiListener.onFailed(failedModel);
        }
    }

    /**
     * 删除老师留言
     *
     * @param messageId
     */
    public void removeTeacherMessage(final String messageId) {
        RequestParams params = new RequestParams();
        String cookie = PrefAppStore.getCookie(getContext());
        // messageId is captured as final so the handler can attach it to the reply model.
        params.put("messageId", messageId);
        XXBHttpResponseHandler suc = new XXBHttpResponseHandler(mContext, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = bytes == null ? "" : new String(bytes);
                if (apiListener != null) {
                    try {
                        Gson gson = new Gson();
                        MessageRemoveModel model = gson.fromJson(result, MessageRemoveModel.class);
                        if (model != null) {
                            // The requested id is copied onto the model so the listener knows
                            // which message to remove from its list, since it is set from the
                            // request rather than the server.
                            model.messageId = messageId;
                        }
                        // Unlike addTeacherMessage, only a non-null model and status 0 are
                        // required here, and no result field is checked.
                        if (model != null && model.status == 0) {
                            apiListener.onSuccess(model);
                        } else {
                            if (model != null && model.msg != null) {
                                AppUtils.showTextToast(mContext, model.msg);
                            }
                            MessageRemoveFailedModel failedModel = new MessageRemoveFailedModel();
                            apiListener.onFailed(failedModel);
                        }
                    } catch (JsonSyntaxException e) {
                        MessageRemoveFailedModel failedModel = new MessageRemoveFailedModel();
                        apiListener.onFailed(failedModel);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Transport failure and the offline branch both report an empty
                // MessageRemoveFailedModel without a toast.
                MessageRemoveFailedModel failedModel = new MessageRemoveFailedModel();
                apiListener.onFailed(failedModel);
            }
        });
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.addHeader(false, cookie);
            HttpHelper.post(mContext, false, "http://webapi.tutorapp.example/teacher/api/teacherMessage/removeStudentMessage", params, suc, true);
        } else {
            MessageRemoveFailedModel failedModel = new MessageRemoveFailedModel();
            apiListener.onFailed(failedModel);
        }
    }

    /**
     * 获取周边老师数量
     * @param latitude 纬度
     * @param longitude 经度
     * @param maxDistance 搜索半径
     */
    public void getNearTeacherCount(double latitude, double longitude, double maxDistance) {
        RequestParams params = new RequestParams();
        // No cookie header is added before this post; only the coordinates and radius are sent, as
        // doubles.
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("maxDistance", maxDistance);

        XXBHttpResponseHandler suc = new XXBHttpResponseHandler(mContext, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = bytes == null ? "" : new String(bytes);
                Gson gson = new Gson();
                try {
                    // Failures here are strings: the server msg for a non-zero status, or the
                    // fixed parse-error text when mapping fails. An empty body yields a null model
                    // whose status read throws and is caught as a parse error.
                    NearTeacherCountModel model = gson.fromJson(result, NearTeacherCountModel.class);
                    if (apiListener != null) {
                        if (model.status == 0) {
                            apiListener.onSuccess(model);
                        } else {
                            apiListener.onFailed(model.msg);
                        }
                    }
                } catch (Exception e) {
                    if (apiListener != null) {
                        apiListener.onFailed("解析错误");
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (apiListener != null) {
                    apiListener.onFailed(null);
                }
            }
        });
        // Offline, the listener gets the network_error resource string synchronously, while
        // transport failure gives null, so the two cases can be told apart.
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "http://webapi.tutorapp.example/teacher/api/teacherLocation/getNearTeacherCount", params, suc, true);
        } else if (apiListener != null) {
            apiListener.onFailed(mContext.getResources().getString(R.string.network_error));
        }
    }

    /**
     * 获取作业本详情
     * @param exercisesId
     */
    public void getExerciseBookDetail(String exercisesId) {

        RequestParams params = new RequestParams();
        // The id is sent under the key exercises_id, and like the near-count request, no cookie
        // header is added.
        params.put("exercises_id", exercisesId);

        XXBHttpResponseHandler suc = new XXBHttpResponseHandler(mContext, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = bytes == null ? "" : new String(bytes);
                Gson gson = new Gson();
                try {
                    ExerciseBookDetailModel model = gson.fromJson(result, ExerciseBookDetailModel.class);
                    if (apiListener != null) {
                        if (model.status == 0) {
                            apiListener.onSuccess(model);
                        } else {
                            // A non-zero status both toasts the server msg and passes that same
                            // msg string to onFailed.
                            AppUtils.showTextToast(mContext, model.msg);
                            apiListener.onFailed(model.msg);
                        }
                    }
                } catch (Exception e) {
                    if (apiListener != null) {
                        apiListener.onFailed("解析错误");
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (apiListener != null) {
                    // Transport failures and the offline branch both report the network_error
                    // resource string.
                    apiListener.onFailed(mContext.getResources().getString(R.string.network_error));
                }
            }
        });
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "http://webapi.tutorapp.example/api/exercises/detail", params, suc, true);
        } else if (apiListener != null) {
            apiListener.onFailed(mContext.getResources().getString(R.string.network_error));
        }
    }

    /**
     * 获取老师的相册列表
     *
     * @param teacherId 老师id
     */
    public void getTeacherAlbumList(String teacherId) {

        RequestParams params = new RequestParams();
        // Only teacherId is sent, and no cookie header is added.
        params.put("teacherId", teacherId);

        XXBHttpResponseHandler suc = new XXBHttpResponseHandler(mContext, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = bytes == null ? "" : new String(bytes);
                Gson gson = new Gson();
                try {
                    // Status 0 passes the TeacherImagesModel. Otherwise the server msg is toasted
                    // and passed as a string, and mapping errors pass the fixed parse-error text.
                    TeacherImagesModel model = gson.fromJson(result, TeacherImagesModel.class);
                    if (apiListener != null) {
                        if (model.status == 0) {
                            apiListener.onSuccess(model);
                        } else {
                            AppUtils.showTextToast(mContext, model.msg);
                            apiListener.onFailed(model.msg);
                        }
                    } else {
                        apiListener.onFailed("解析错误");
                    }
                } catch (Exception e) {
                    if (apiListener != null) {
                        apiListener.onFailed("解析错误");
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (apiListener != null) {
                    apiListener.onFailed(mContext.getResources().getString(R.string.network_error));
                }
            }
        });
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "http://webapi.tutorapp.example/teacher/api/student/getAlbumList", params, suc, true);
        } else if (apiListener != null) {
            // Offline, the listener gets the network_error string and makeToast shows the same
            // text, but only when a listener is set.
            apiListener.onFailed(mContext.getResources().getString(R.string.network_error));
            makeToast(R.string.network_error);
        }
    }

}
