/*
 * Talks to the learning-circle web endpoints and turns their JSON replies into app models for a
 * listener inherited from BaseApi. Each public method builds RequestParams, reads the stored
 * cookie, wraps a loopj response handler in an XXBHttpResponseHandler, and posts only when
 * CheckHttpUtil reports a connection; otherwise it reports failure at once. Most replies are
 * mapped with Gson and accepted only when their status is zero. Feed replies instead go through
 * analyzeDynamicData, which walks the result array by hand and uses the private set helpers to
 * fill host and data objects. The constructor's type and the friend fields from setFriendDetail
 * and setFriendId change how feed items are built, so they must be set before a feed reply
 * arrives.
 */
package com.norletia.picqas.api;

import android.content.Context;

import com.norletia.net.CheckHttpUtil;
import com.norletia.net.HttpHelper;
import com.norletia.picqas.model.AddSpecialShareCountMode;
import com.norletia.picqas.model.AllFriendsCountModel;
import com.norletia.picqas.model.AudioSet;
import com.norletia.picqas.data.DynamicData;
import com.norletia.picqas.data.DynamicHost;
import com.norletia.picqas.data.DynamicItem;
import com.norletia.picqas.model.DynamicItemCommon;
import com.norletia.picqas.data.DynamicMode;
import com.norletia.picqas.data.DynamicPost;
import com.norletia.picqas.model.DynamicSpecialCollection;
import com.norletia.picqas.data.DynamicStudent;
import com.norletia.picqas.data.DynamicTeacher;
import com.norletia.picqas.model.DynamicTeacherMessageArrMo;
import com.norletia.picqas.model.LearnCircleNewsCountModel;
import com.norletia.picqas.model.RankListItem;
import com.norletia.picqas.model.RecommendSpecialListMode;
import com.norletia.picqas.model.SimpleResp;
import com.norletia.picqas.model.StudentSendMessageWhole;
import com.norletia.picqas.model.TotalFollowedTeacherModel;
import com.norletia.picqas.model.UserInfo;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.StringUtils;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.ProgressShow;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.XXBHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds a single inherited apiListener, so every request made through it reports to
 * the same listener. Results arrive through the handler callbacks, never as return values.
 */
public class LearnCircleAPI extends BaseApi {
    /**
     * Used for the network check, the progress dialog, the handler wrapper, the post itself and
     * reading the current user; the cookie is read through getContext() from the base class
     * instead.
     */
    private Context mContext;
    /**
     * Feed mode fixed at construction. With 5, every student host is the logged-in user; with 4,
     * it is the friend from setFriendDetail; with 7, items may be marked deletable. Other values
     * read the host from JSON. This is separate from the typeValue argument of getDynamicList.
     */
    private int type = 0;
    /**
     * Source for student hosts when type is 4; if it is still null at that point, those hosts stay
     * blank.
     */
    private RankListItem friendDetail;
    /**
     * Passed to Utils.isMeLogin when type is 7 to decide canDelete; only setFriendId writes it,
     * and the friendId argument of getDynamicList does not.
     */
    private String friendId;

    /**
     * The type cannot be changed later, so a feed in another mode needs a new instance.
     */
    public LearnCircleAPI(Context context, int type) {
        super(context);
        this.mContext = context;
        this.type = type;
    }

    /**
     * Must be called before the reply of a type 4 feed is parsed, because setStudentToHost reads
     * it at that moment.
     */
    public void setFriendDetail(RankListItem friendDetail) {
        this.friendDetail = friendDetail;
    }

    /**
     * Needed before a type 7 feed reply is parsed, since the delete check in analyzeDynamicData
     * reads this field.
     */
    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    /**
     * A missing key and a JSON null both come back as an empty string, since org.json reads a null
     * value as the text "null"; a real string "null" is also turned into "". Example: {"a":null}
     * and {} both give "" for a, while {"a":5} gives "5" because other values are coerced to text.
     */
    private String getString(JSONObject jsonObject, String key) throws JSONException {
        if (jsonObject.has(key)) {
            if ("null".equals(jsonObject.getString(key))) {
                return "";
            }
            return jsonObject.getString(key);
        }
        return "";
    }

    /**
     * Absent keys read as false; a present value that is neither a boolean nor the text true or
     * false throws JSONException, which every caller catches and only logs.
     */
    private boolean getBoolean(JSONObject jsonObject, String key) throws JSONException {
        if (jsonObject.has(key)) {
            return jsonObject.getBoolean(key);
        }
        return false;
    }

    /**
     * Absent keys read as 0, so an omitted count or price looks the same as zero; numeric strings
     * such as "12" are coerced to 12, and other values throw JSONException.
     */
    private int getInt(JSONObject jsonObject, String key) throws JSONException {
        if (jsonObject.has(key)) {
            return jsonObject.getInt(key);
        }
        return 0;
    }

    /**
     * Returns a fresh empty array when the key is missing, so loops over it run zero times instead
     * of failing.
     */
    private JSONArray getJSONArray(JSONObject jsonObject, String key) throws JSONException {
        if (jsonObject.has(key)) {
            return jsonObject.getJSONArray(key);
        }
        return new JSONArray();
    }

    /**
     * An empty object stands in for a missing key, so the setters below read every field from it
     * as its default: "", 0 or false.
     */
    private JSONObject getJSONObject(JSONObject jsonObject, String key) throws JSONException {
        if (jsonObject.has(key)) {
            return jsonObject.getJSONObject(key);
        }
        return new JSONObject();
    }

    /**
     * Fills a teacher from either an item's host object or its data object. The id prefers id and
     * falls back to teacherId, so {"teacherId":"t9"} gives id "t9" and teacherId "t9". A
     * JSONException partway through leaves earlier fields set and later ones untouched, and is
     * only logged.
     */
    private void setTeacherToHostOrData(DynamicTeacher teacher, JSONObject jsonObj) {
        try {
            if (jsonObj.has("id")) {
                teacher.setId(getString(jsonObj, "id"));
            } else {
                teacher.setId(getString(jsonObj, "teacherId"));
            }
            teacher.setTeacherId(getString(jsonObj, "teacherId"));

            teacher.setAvatarUrl(getString(jsonObj, "avatarUrl"));
            teacher.setNickname(getString(jsonObj, "nickname"));
            teacher.setGender(getString(jsonObj, "gender"));
            teacher.setCourseYear(getString(jsonObj, "courseYear"));
            teacher.setStar(getInt(jsonObj, "star"));
            teacher.setGrades(getString(jsonObj, "grades"));
            teacher.setSubjects(getString(jsonObj, "subjects"));
            teacher.setIsFollowed(getString(jsonObj, "isFollowed"));
            getInt(jsonObj, "messageNum");
            teacher.setMessageNum(getInt(jsonObj, "messageNum"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the host of a student item. The source depends on the constructor's type, not on the
     * JSON: modes 5 and 4 ignore jsonObj entirely. Friend and support counts are set only in the
     * JSON branch, so hosts built in modes 5 and 4 never get them.
     */
    private void setStudentToHost(DynamicStudent student, JSONObject jsonObj) {
        try {
            if (type == 5) {
                //当作动态的主人获取自己的信息
                UserInfo userInfo = PrefAppStore.getCurrentUserInfo(mContext);
                // With no stored user, the student stays blank rather than falling back to the
                // JSON.
                if (userInfo != null) {

                    student.setId(userInfo.getUser_id());
                    student.setProfileImageUrl(userInfo.getProfile_image_url());
                    student.setLoginName(userInfo.getLoginname());
                    // The stored gender is turned into text by concatenating it with an empty
                    // string, because the student model keeps it as a string.
                    student.setGender(userInfo.getGender() + "");
                    student.setEduGrade(userInfo.getEdu_grade());
                    student.setEduSchool(userInfo.getEdu_school());
                    student.setIsFriend("fasle");
                }
            } else if (4 == type) {
                //使用好友详情作为动态的主人
                if (friendDetail != null) {
                    // RankListItem fields are read directly, and the friend flag is the text
                    // "true" rather than a boolean.
                    student.setId(friendDetail.user_id);
                    student.setProfileImageUrl(friendDetail.profile_image_url);
                    student.setLoginName(friendDetail.loginname);
                    student.setGender(friendDetail.gender);
                    student.setEduGrade(friendDetail.edu_grade);
                    student.setEduSchool(friendDetail.edu_school);
                    student.setIsFriend("true");
                }
            } else {
                // Accepts either _id or user_id as the id; _id wins whenever the key is present,
                // even if its value is null and reads as "".
                if (jsonObj.has("_id")) {
                    student.setId(getString(jsonObj, "_id"));
                } else {
                    student.setId(getString(jsonObj, "user_id"));
                }
                student.setProfileImageUrl(getString(jsonObj, "profile_image_url"));
                student.setLoginName(getString(jsonObj, "loginname"));
                student.setGender(getString(jsonObj, "gender"));
                student.setEduGrade(getString(jsonObj, "edu_grade"));
                student.setEduSchool(getString(jsonObj, "edu_school"));
                student.setIsFriend(getString(jsonObj, "is_friend"));
                student.setFriendCount(getString(jsonObj, "friends_count"));
                student.setSupportCount(getString(jsonObj, "supports_count"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same JSON mapping as the last branch of setStudentToHost, but independent of type, so the
     * student who was added in a type 54 item always comes from the data object.
     */
    private void setStudentToData(DynamicStudent student, JSONObject jsonObj) {
        try {
            if (jsonObj.has("_id")) {
                student.setId(getString(jsonObj, "_id"));
            } else {
                student.setId(getString(jsonObj, "user_id"));
            }
            student.setProfileImageUrl(getString(jsonObj, "profile_image_url"));
            student.setLoginName(getString(jsonObj, "loginname"));
            student.setGender(getString(jsonObj, "gender"));
            student.setEduGrade(getString(jsonObj, "edu_grade"));
            student.setEduSchool(getString(jsonObj, "edu_school"));
            student.setIsFriend(getString(jsonObj, "is_friend"));
            student.setFriendCount(getString(jsonObj, "friends_count"));
            student.setSupportCount(getString(jsonObj, "supports_count"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a package object; price and audio count are ints, while the good, mid and bad counts
     * are kept as text.
     */
    private void setAudioSetToData(AudioSet audioSet, JSONObject jsonObj) {
        try {
            audioSet.setId(getString(jsonObj, "id"));
            audioSet.setPrice(getInt(jsonObj, "price"));
            audioSet.setName(getString(jsonObj, "name"));
            audioSet.setGoodCounts(getString(jsonObj, "goodCounts"));
            audioSet.setBadCounts(getString(jsonObj, "badCounts"));
            audioSet.setMidCounts(getString(jsonObj, "midCounts"));
            audioSet.setAudioCounts(getInt(jsonObj, "countAudio"));
            // Only the number 1 marks the set free; 0, any other number or a missing key gives
            // false.
            audioSet.setIsFree(getInt(jsonObj, "isFree") == 1 ? true : false);
            audioSet.setBuyStatus(getBoolean(jsonObj, "buyStatus"));
            // The remaining package fields are public and assigned directly; missing ones become
            // "" or 0.
            audioSet.description = getString(jsonObj, "description");
            audioSet.author = getString(jsonObj, "author");
            audioSet.authorDesc = getString(jsonObj, "authorDesc");
            audioSet.expectPrice = getInt(jsonObj, "expectPrice");
            audioSet.type = getInt(jsonObj, "type");
            audioSet.orginPrice = getInt(jsonObj, "orginPrice");
            audioSet.showPrice = getInt(jsonObj, "showPrice");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills a post from an item's data object, accepting two naming styles for several keys, so
     * replies shaped by both the feed and the teacher lists fit.
     */
    private void setPostToData(DynamicPost post, JSONObject jsonObj) {
        try {
            // content wins over description, and id wins over _id, purely by the key being
            // present: a present but null content still gives "" and hides description.
            if (jsonObj.has("content")) {
                post.setContent(getString(jsonObj, "content"));
            } else {
                post.setContent(getString(jsonObj, "description"));
            }
            if (jsonObj.has("id")) {
                post.setId(getString(jsonObj, "id"));
            } else {
                post.setId(getString(jsonObj, "_id"));
            }
            post.setReplyCount(getInt(jsonObj, "reply_count"));
            post.setSupportCount(getInt(jsonObj, "support_count"));
            // If imageUrls is missing or empty, the snake_case image_urls list is tried instead.
            JSONArray jArr = getJSONArray(jsonObj, "imageUrls");
            if (jArr.length() == 0) {
                jArr = getJSONArray(jsonObj, "image_urls");
            }
            int imageNum = jArr.length();
            // At most the first four URLs are kept, each trimmed; with six URLs, indices 0 to 3
            // are added and 4 and 5 are dropped.
            for (int i = 0; i < imageNum && i < 4; i++) {
                post.addStringItemToList(jArr.getString(i).trim());
            }
            // Timestamps are kept as the server's text; no parsing happens here.
            post.createTime = getString(jsonObj, "create_time");
            post.createTimeDetailStr = getString(jsonObj, "createTimeDetailStr");
            post.countComment = getInt(jsonObj, "countComment");
            post.countUpVote = getInt(jsonObj, "countUpVote");
            // optBoolean gives false when canUpVote is absent or not convertible, and unlike the
            // helpers above it never throws.
            post.canUpVote = jsonObj.optBoolean("canUpVote");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other setters, each field is written only when its key exists. A missing key
     * therefore leaves whatever default DynamicSpecialCollection holds, instead of overwriting it
     * with "".
     */
    private void setSpecialCollectionToData(DynamicSpecialCollection special, JSONObject jsonObj) {

        try {
            if (jsonObj.has("id")) {
                special.setId(getString(jsonObj, "id"));
            }
            if (jsonObj.has("title_url")) {
                special.setTitleUrl(getString(jsonObj, "title_url"));
            }
            if (jsonObj.has("status")) {
                special.setStatus(getString(jsonObj, "status"));
            }
            if (jsonObj.has("content")) {
                special.setContent(getString(jsonObj, "content"));
            }
            if (jsonObj.has("title")) {
                special.setTitle(getString(jsonObj, "title"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a feed reply into a DynamicMode. It returns null when the reply is not a JSON object
     * or when the top-level status is not the text "0"; a missing status reads as "" and fails
     * too. Each entry of result becomes a DynamicItem with a common part, a host and a data part,
     * chosen by the entry's numeric type. A JSONException inside the loop ends parsing early but
     * still returns the mode with the items added so far.
     */
    private DynamicMode analyzeDynamicData(String result) {
        DynamicMode dynamicMode = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            String status = getString(jsonObject, "status");
            String msg = getString(jsonObject, "msg");
            if ("0".equals(status)) {
                dynamicMode = new DynamicMode(status, msg);
                JSONArray jsonArray = getJSONArray(jsonObject, "result");

                int arraySize = jsonArray.length();
                for (int i = 0; i < arraySize; i++) {
                    JSONObject itemObj = jsonArray.getJSONObject(i);
                    // All common fields are read before the type check, so even an entry that is
                    // later skipped must be a JSON object; a non-object entry throws and ends
                    // parsing.
                    String strType = getString(itemObj, "type");
                    String content = getString(itemObj, "content");
                    String updateTime = getString(itemObj, "update_time");
                    String title = getString(itemObj, "title");
                    String id = getString(itemObj, "id");
                    String teacher_trend_id = getString(itemObj, "teacher_trend_id");
                    // Entries without a type, or with a null one, are dropped from the feed.
                    if (StringUtils.isEmpty(strType)) {
                        continue;
                    }
                    // This local type shadows the field; the mode check below has to use this.type
                    // to reach the constructor's value.
                    int type = Integer.parseInt(strType);
                    JSONObject dataJsonObj = getJSONObject(itemObj, "data");

                    DynamicItem dynamicItem = new DynamicItem();
                    DynamicItemCommon commonItem = new DynamicItemCommon();
                    commonItem.setContent(content);
                    commonItem.setTime(updateTime);
                    commonItem.setTitle(title);
                    commonItem.setId(id);

                    commonItem.teacher_trend_id = teacher_trend_id;


                    // Deletion is offered only in mode 7, and only when Utils.isMeLogin accepts
                    // the friendId set through setFriendId; every other item gets false
                    // explicitly.
                    if (7 == this.type && Utils.isMeLogin(friendId,mContext)) {
                        commonItem.setCanDelete(true);
                    } else {
                        commonItem.setCanDelete(false);
                    }

                    // Host and data start empty, and only the parts the matching case sets are
                    // filled. Consumers therefore see unset parts for the rest; for example, types
                    // 101 and 102 carry no host, and topic is filled only for type 55.
                    DynamicHost dynamicHost = new DynamicHost();
                    DynamicData dynamicData = new DynamicData();

                    DynamicStudent student = new DynamicStudent();
                    DynamicTeacher teacher = new DynamicTeacher();
                    AudioSet audioset = new AudioSet();
                    DynamicPost post = new DynamicPost();
                    DynamicSpecialCollection topic = new DynamicSpecialCollection();

                    // 服务端类型映射为本地显示类型
                    switch (type) {
                        // The local display codes are strings: server 1 becomes "0", 2 becomes
                        // "1", 52 becomes "2", 51 becomes "3", 53 becomes "4", 54 becomes "5", 102
                        // becomes "6", 101 becomes "7" and 55 becomes "8".
                        case 1:
                            //老师发布动态
                            //Host为老师
                            setTeacherToHostOrData(teacher, getJSONObject(itemObj, "host"));
                            dynamicHost.setTeacher(teacher);
                            //Data为套餐
                            setAudioSetToData(audioset, dataJsonObj);
                            dynamicData.setAudioSet(audioset);
                            commonItem.setType("0");
                            break;
                        case 2:
                            //老师发布问答
                            setTeacherToHostOrData(teacher, getJSONObject(itemObj, "host"));
                            dynamicHost.setTeacher(teacher);

                            // The post body reads content or description, and id or _id, so both
                            // reply styles work for teacher questions too.
                            setPostToData(post, dataJsonObj);
                            dynamicData.setPost(post);

                            commonItem.setType("1");
                            break;
                        //以下为学生专区传来格式的数据：
                        case 51:
                            //学生发布问答
                            setStudentToHost(student, getJSONObject(itemObj, "host"));
                            dynamicHost.setStudent(student);

                            setPostToData(post, dataJsonObj);
                            dynamicData.setPost(post);

                            commonItem.setType("3");
                            break;
                        // The followed teacher comes from data, so setTeacherToHostOrData is
                        // reused on the data side, while the student host still follows the
                        // constructor's type.
                        case 52:
                            //关注老师
                            setStudentToHost(student, getJSONObject(itemObj, "host"));
                            dynamicHost.setStudent(student);

                            setTeacherToHostOrData(teacher, dataJsonObj);
                            dynamicData.setTeacher(teacher);
                            commonItem.setType("2");
                            break;
                        case 53:
                            //学生学习套餐
                            setStudentToHost(student, getJSONObject(itemObj, "host"));
                            dynamicHost.setStudent(student);

                            setAudioSetToData(audioset, dataJsonObj);
                            dynamicData.setAudioSet(audioset);
                            commonItem.setType("4");
                            break;
                        case 54:
                            //添加同学
                            setStudentToHost(student, getJSONObject(itemObj, "host"));
                            dynamicHost.setStudent(student);

                            //被添加的同学
                            DynamicStudent beConcernStudent = new DynamicStudent();
                            // Both sides are students, but only the host honours the constructor's
                            // type; the added student is always read from the data object.
                            setStudentToData(beConcernStudent, dataJsonObj);

                            dynamicData.setStudent(beConcernStudent);
                            commonItem.setType("5");
                            break;
                        case 55:
                            //专题
                            commonItem.setType("8");
                            // The display code is set before host and data here, which makes no
                            // difference because none of the setters read commonItem.
                            setStudentToHost(student, getJSONObject(itemObj, "host"));
                            dynamicHost.setStudent(student);

                            // A topic copies only the keys that are present in data, so missing
                            // ones keep the model's defaults.
                            setSpecialCollectionToData(topic, dataJsonObj);
                            dynamicData.setSpecialCollection(topic);
                            break;
                        //以下为“推荐” - 精选 传来格式的数据：
                        case 102:
                            //老师
                            setTeacherToHostOrData(teacher, dataJsonObj);
                            dynamicData.setTeacher(teacher);
                            commonItem.setType("6");
                            break;
                        case 101:
                            //套餐
                            setAudioSetToData(audioset, dataJsonObj);
                            dynamicData.setAudioSet(audioset);
                            commonItem.setType("7");
                            break;
                        // Unknown server types keep their own number as the display code, so 60
                        // becomes "60", with empty host and data.
                        default:
                            commonItem.setType(type + "");
                            break;
                    }
                    // Every parsed item is appended in the server's order, including those that
                    // fell through to default.
                    dynamicItem.setItemCommon(commonItem);
                    dynamicItem.setData(dynamicData);
                    dynamicItem.setHost(dynamicHost);
                    dynamicMode.addDataItem(dynamicItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dynamicMode;
    }

    /**
     * Reports a share of a special to the server by its id. The listener gets the parsed
     * AddSpecialShareCountMode only when its status is the text "0". An unparsable body, an empty
     * body, a non-zero status, an HTTP failure or no connection all end in onFailed(null).
     */
    public void addSpecialShareCount(String special_id) {
        RequestParams params = new RequestParams();
        String cookieStr = PrefAppStore.getCookie(getContext());
        params.put("specialId", special_id);
        AsyncHttpResponseHandler bp = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // A null body becomes "", which Gson turns into null and so into onFailed. Bytes
                // are decoded with the platform default charset, UTF-8 on Android.
                String result = bytes == null ? "" : new String(bytes);
                // The listener is checked only after decoding, so a reply that arrives while no
                // listener is set is read and then dropped.
                if (apiListener != null) {
                    try {
                        Gson gson = new Gson();
                        AddSpecialShareCountMode bgm = gson.fromJson(result,
                                AddSpecialShareCountMode.class);
                        if (bgm == null || !"0".equals(bgm.status)) {
                            apiListener.onFailed(null);
                        } else {
                            apiListener.onSuccess(bgm);
                        }
                    } catch (JsonSyntaxException jsonex) {
                        apiListener.onFailed(null);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (apiListener != null) {

                    apiListener.onFailed(null);
                }
            }
        };
        // The loopj handler is wrapped with the context before the connection check, so the
        // wrapper is built even when no request follows.
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, bp);
        // Without a connection nothing is sent and onFailed runs synchronously, before this method
        // returns; otherwise the callbacks arrive later from the handler.
        if (CheckHttpUtil.checkHttpState(mContext)) {
            // The stored cookie is handed to HttpHelper.addHeader right before each post, so a
            // cookie refreshed since the last call is the one used.
            HttpHelper.addHeader(false, cookieStr);
            String urladd = "https://webapi.example/api/specialStatistic/addShareCount";
            HttpHelper.post(mContext, false, urladd, params, handler, true);
        } else {
            apiListener.onFailed(null);
        }
    }

    /**
     * Sends a praise state for a special; status is passed through as given. The reply is read as
     * StudentSendMessageWhole and accepted only when its status is the text "0".
     */
    public void addPraiseToSpecial(String special_id, String status) {
        RequestParams params = new RequestParams();
        String cookieStr = PrefAppStore.getCookie(getContext());
        params.put("special_id", special_id);
        params.put("status", status);
        AsyncHttpResponseHandler bp = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = bytes == null ? "" : new String(bytes);
                if (apiListener != null) {
                    try {
                        Gson gson = new Gson();
                        StudentSendMessageWhole bgm = gson.fromJson(result,
                                StudentSendMessageWhole.class);
                        if (bgm == null || !"0".equals(bgm.status)) {
                            apiListener.onFailed(null);
                        } else {
                            apiListener.onSuccess(bgm);
                        }
                    } catch (JsonSyntaxException jsonex) {
                        apiListener.onFailed(null);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (apiListener != null) {

                    apiListener.onFailed(null);
                }
            }
        };
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, bp);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.addHeader(false, cookieStr);
            String urladd = "https://webapi.example/api/special/praise";
            HttpHelper.post(mContext, false, urladd, params, handler, true);
        } else {
            apiListener.onFailed(null);
        }
    }

    /**
     * Asks for one page of recommended specials filtered by grade and subject; page and count are
     * sent as the given strings.
     */
    public void getRecommendSpecialList(String page,String count,int gradeId,int subjectId,int knowledgeId) {
        RequestParams params = new RequestParams();
        String cookieStr = PrefAppStore.getCookie(getContext());
        params.put("page", page);
        params.put("count",count);
        params.put("grade_id",gradeId);
        params.put("subject_id",subjectId);
        // A knowledgeId of -1 leaves the knowledge filter out of the request; any other value,
        // including 0, is sent.
        if (-1!=knowledgeId) {
            params.put("knowledge_id",knowledgeId);
        }

        AsyncHttpResponseHandler bp = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = bytes == null ? "" : new String(bytes);
                if (apiListener != null) {
                    try {
                        Gson gson = new Gson();
                        RecommendSpecialListMode bgm = gson.fromJson(result,
                                RecommendSpecialListMode.class);
                        // Gson yields null for an empty body, which fails here the same way as a
                        // non-zero status.
                        if (bgm == null || !"0".equals(bgm.status)) {
                            apiListener.onFailed(null);
                        } else {
                            apiListener.onSuccess(bgm);
                        }
                    } catch (JsonSyntaxException jsonex) {
                        apiListener.onFailed(null);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                apiListener.onFailed(null);
            }
        };
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, bp);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.addHeader(false, cookieStr);
            String urladd = "https://webapi.example/api/theme/list";
            HttpHelper.post(mContext, false, urladd, params, handler, true);
        } else {
            apiListener.onFailed(null);
        }
    }

    /**
     * Requests a feed page and parses it with analyzeDynamicData, which applies this instance's
     * type, friendDetail and friendId fields rather than the arguments. typeValue picks the list
     * and the extra filter: 3 adds knowledge_id, 4 and 7 add the friendId argument as user_id, and
     * other values send neither.
     */
    public void getDynamicList(int typeValue, String count, String time, String friendId,int knowledgeId) {
        RequestParams params = new RequestParams();
        String cookieStr = PrefAppStore.getCookie(getContext());
        // Mode 7 asks the server for the same list as mode 4; the difference stays local, in
        // whether items are deletable. Example: typeValue 7 sends list_type 4 together with
        // user_id.
        if (7 == typeValue) {
            params.put("list_type", 4);
        } else {
            params.put("list_type", typeValue);
        }
        params.put("count", count);
        params.put("time", time);
        switch(typeValue) {
            case 3:
                params.put("knowledge_id", knowledgeId);
                break;
            case 4:
            case 7:
                // The friendId argument shadows the field and is only sent; setFriendId is still
                // needed for the delete check during parsing.
                params.put("user_id", friendId);
                break;
        }
        AsyncHttpResponseHandler bp = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = bytes == null ? "" : new String(bytes);
                if (apiListener != null) {
                    try {
                        // analyzeDynamicData builds a mode only when the status is "0", so null
                        // here covers both a bad reply and a non-zero status; an empty result
                        // array still counts as success with an empty mode.
                        DynamicMode bgm = analyzeDynamicData(result);
                        if (bgm == null || !"0".equals(bgm.getStatus())) {
                            apiListener.onFailed(null);
                        } else {
                            apiListener.onSuccess(bgm);
                        }
                    } catch (JsonSyntaxException jsonex) {
                        apiListener.onFailed(null);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                apiListener.onFailed(null);
            }
        };
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, bp);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.addHeader(false, cookieStr);
            String urladd = "https://webapi.example/api/trend/categoryTrendList";
            HttpHelper.post(mContext, false, urladd, params, handler, true);
        } else {
            apiListener.onFailed(null);
        }
    }

    /**
     * Publishes an item of the given type and data id, with text, while a progress dialog is on
     * screen. On status "0" the listener gets onSuccess(null). A non-zero status passes the
     * server's msg to onFailed, while bad JSON or a reply without status or msg passes the
     * exception text instead.
     */
    public void publishToDynamic(String dataType, String id, String content) {
        RequestParams params = new RequestParams();
        String cookieStr = PrefAppStore.getCookie(getContext());
        params.put("type", dataType);
        params.put("data_id", id);
        params.put("content", content);
        // The dialog is shown before the connection check, so each exit path below has to dismiss
        // it: success, HTTP failure and no connection.
        final ProgressShow progress = new ProgressShow(mContext, "发布中，请稍等");
        if (progress != null) {
            progress.show();
        }
        AsyncHttpResponseHandler bp = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = bytes == null ? "" : new String(bytes);
                // The dialog is dismissed before the listener runs, and even when no listener is
                // set.
                if (progress != null) {
                    progress.dismiss();
                }
                if (apiListener != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        // getString throws when status is missing, which lands in the catch below
                        // and reports the exception text.
                        if ("0".equals(jsonObj.getString("status"))) {
                            apiListener.onSuccess(null);
                        } else {
                            String msg = jsonObj.getString("msg");
                            apiListener.onFailed(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        apiListener.onFailed(e.toString());
                    }


                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (progress != null) {
                    progress.dismiss();
                }
                if (apiListener != null) {
                    apiListener.onFailed(null);
                }
            }
        };
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, bp);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.addHeader(false, cookieStr);
            String urladd = "https://webapi.example/api/trend/publish";
            HttpHelper.post(mContext, false, urladd, params, handler, true);
        } else {
            // On this path the listener runs before the dialog is dismissed, the reverse of the
            // order in the callbacks.
            apiListener.onFailed(null);
            if (progress != null) {
                progress.dismiss();
            }
        }
    }

    /**
     * Fetches specific feed items for a student; ids is sent as one string, in whatever list
     * format the caller built. The reply goes through the same feed parser as getDynamicList, so
     * the instance's type still decides hosts and deletability.
     */
    public void listDynamicByIds(String ids, String studentId) {
        RequestParams params = new RequestParams();
        String cookieStr = PrefAppStore.getCookie(getContext());
        params.put("dynamicIds", ids);
        params.put("studentId", studentId);
        AsyncHttpResponseHandler bp = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = bytes == null ? "" : new String(bytes);
                if (apiListener != null) {
                    try {
                        DynamicMode bgm = analyzeDynamicData(result);
                        if (bgm == null || !"0".equals(bgm.getStatus())) {
                            apiListener.onFailed(null);
                        } else {
                            apiListener.onSuccess(bgm);
                        }
                    } catch (JsonSyntaxException jsonex) {
                        apiListener.onFailed(null);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                apiListener.onFailed(null);
            }
        };
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, bp);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.addHeader(false, cookieStr);
            String urladd = "https://webapi.example/teacher/api/student/dynamic/listDynamicByIds";
            HttpHelper.post(mContext, false, urladd, params, handler, true);
        } else {
            apiListener.onFailed(null);
        }
    }

    /**
     * Loads messages under one feed item for a student, starting after lastId. Unlike the string
     * checks elsewhere, status here is compared as a number, and only the result part of the reply
     * is handed to onSuccess, not the whole model.
     */
    public void teacherListMessage(String dynamicId, String studentId, String lastId) {
        RequestParams params = new RequestParams();
        String cookieStr = PrefAppStore.getCookie(getContext());
        params.put("dynamicId", dynamicId);
        params.put("studentId", studentId);
        params.put("lastId", lastId);

        AsyncHttpResponseHandler bp = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = bytes == null ? "" : new String(bytes);
                if (apiListener != null) {
                    try {
                        Gson gson = new Gson();
                        DynamicTeacherMessageArrMo bgm = gson.fromJson(result,
                                DynamicTeacherMessageArrMo.class);
                        if (bgm == null || bgm.status != 0) {
                            apiListener.onFailed(null);
                        } else {
                            apiListener.onSuccess(bgm.result);
                        }
                    } catch (JsonSyntaxException jsonex) {
                        apiListener.onFailed(null);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                apiListener.onFailed(null);
            }
        };
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, bp);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.addHeader(false, cookieStr);
            String urladd = "https://webapi.example/teacher/api/student/dynamicmessage/listMessage";
            HttpHelper.post(mContext, false, urladd, params, handler, true);
        } else {
            apiListener.onFailed(null);
        }
    }

    /**
     * Loads one teacher's trend list; count is sent as an int, and the time argument is sent under
     * the key id, not time. The reply is parsed as a feed, so types 1 and 2 arrive with a teacher
     * host.
     */
    public void getTeacherDynamicList(int count, String teacherId, String time) {
        RequestParams params = new RequestParams();
        String cookieStr = PrefAppStore.getCookie(getContext());
        params.put("count", count);
        params.put("teacher_id", teacherId);
        params.put("id", time);
        AsyncHttpResponseHandler bp = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = bytes == null ? "" : new String(bytes);
                if (apiListener != null) {
                    try {
                        DynamicMode bgm = analyzeDynamicData(result);
                        if (bgm == null || !"0".equals(bgm.getStatus())) {
                            apiListener.onFailed(null);
                        } else {
                            apiListener.onSuccess(bgm);
                        }
                    } catch (JsonSyntaxException jsonex) {
                        apiListener.onFailed(null);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                apiListener.onFailed(null);
            }
        };
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, bp);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.addHeader(false, cookieStr);
            String urladd = "https://webapi.example/api/trend/teacherTrend";
            HttpHelper.post(mContext, false, urladd, params, handler, true);
        } else {
            apiListener.onFailed(null);
        }
    }

    /**
     * Adds a message under a feed item, pointing at replyId. The listener gets fixed text instead
     * of models: "AddSuccess" when the numeric status is 0, and "AddFail" on every failure path,
     * including no connection.
     */
    public void teacherAddMessage(String dynamicId, String studentId, Long replyId, String content) {
        RequestParams params = new RequestParams();
        String cookieStr = PrefAppStore.getCookie(getContext());
        params.put("dynamicId", dynamicId);
        params.put("studentId", studentId);
        params.put("replyId", replyId);
        params.put("content", content);

        AsyncHttpResponseHandler bp = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = bytes == null ? "" : new String(bytes);
                if (apiListener != null) {
                    try {
                        Gson gson = new Gson();
                        SimpleResp bgm = gson.fromJson(result,
                                SimpleResp.class);
                        if (bgm == null || bgm.status != 0) {
                            apiListener.onFailed("AddFail");
                        } else {
                            apiListener.onSuccess("AddSuccess");
                        }
                    } catch (JsonSyntaxException jsonex) {
                        apiListener.onFailed("AddFail");
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                apiListener.onFailed("AddFail");
            }
        };
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, bp);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.addHeader(false, cookieStr);
            String urladd = "https://webapi.example/teacher/api/student/dynamicmessage/addMessage";
            HttpHelper.post(mContext, false, urladd, params, handler, true);
        } else {
            apiListener.onFailed("AddFail");
        }
    }

    /**
     * Removes a message by its id, sending _id under the key id. Results are reported as the text
     * "RemoveSuccess" or "RemoveFail", in the same way as teacherAddMessage.
     */
    public void teacherRemoveMessage(String _id, String studentId) {
        RequestParams params = new RequestParams();
        String cookieStr = PrefAppStore.getCookie(getContext());
        params.put("id", _id);
        params.put("studentId", studentId);

        AsyncHttpResponseHandler bp = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = bytes == null ? "" : new String(bytes);
                if (apiListener != null) {
                    try {
                        Gson gson = new Gson();
                        SimpleResp bgm = gson.fromJson(result,
                                SimpleResp.class);
                        if (bgm == null || bgm.status != 0) {
                            apiListener.onFailed("RemoveFail");
                        } else {
                            apiListener.onSuccess("RemoveSuccess");
                        }
                    } catch (JsonSyntaxException jsonex) {
                        apiListener.onFailed("RemoveFail");
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                apiListener.onFailed("RemoveFail");
            }
        };
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, bp);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.addHeader(false, cookieStr);
            String urladd = "https://webapi.example/teacher/api/student/dynamicmessage/removeMessage";
            HttpHelper.post(mContext, false, urladd, params, handler, true);
        } else {
            apiListener.onFailed("RemoveFail");
        }
    }

    /**
     * Adds an upvote on a student's feed item and passes the parsed SimpleResp to onSuccess when
     * its numeric status is 0; every failure is onFailed(null).
     */
    public void teacherAddUpvote(String dynamicId, String studentId) {
        RequestParams params = new RequestParams();
        String cookieStr = PrefAppStore.getCookie(getContext());
        params.put("dynamicId", dynamicId);
        params.put("studentId", studentId);

        AsyncHttpResponseHandler bp = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = bytes == null ? "" : new String(bytes);
                if (apiListener != null) {
                    try {
                        Gson gson = new Gson();
                        SimpleResp bgm = gson.fromJson(result,
                                SimpleResp.class);
                        if (bgm == null || bgm.status != 0) {
                            apiListener.onFailed(null);
                        } else {
                            apiListener.onSuccess(bgm);
                        }
                    } catch (JsonSyntaxException jsonex) {
                        apiListener.onFailed(null);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                apiListener.onFailed(null);
            }
        };
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, bp);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.addHeader(false, cookieStr);
            String urladd = "https://webapi.example/teacher/api/student/dynamicupvote/addUpvote";
            HttpHelper.post(mContext, false, urladd, params, handler, true);
        } else {
            apiListener.onFailed(null);
        }
    }

    /**
     * Counterpart of teacherAddUpvote, with the same parameters and result handling, aimed at the
     * remove endpoint.
     */
    public void teacherRemoveUpvote(String dynamicId, String studentId) {
        RequestParams params = new RequestParams();
        String cookieStr = PrefAppStore.getCookie(getContext());
        params.put("dynamicId", dynamicId);
        params.put("studentId", studentId);
        AsyncHttpResponseHandler bp = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = bytes == null ? "" : new String(bytes);
                if (apiListener != null) {
                    try {
                        Gson gson = new Gson();
                        SimpleResp bgm = gson.fromJson(result,
                                SimpleResp.class);
                        if (bgm == null || bgm.status != 0) {
                            apiListener.onFailed(null);
                        } else {
                            apiListener.onSuccess(bgm);
                        }
                    } catch (JsonSyntaxException jsonex) {
                        apiListener.onFailed(null);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                apiListener.onFailed(null);
            }
        };
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, bp);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.addHeader(false, cookieStr);
            String urladd = "https://webapi.example/teacher/api/student/dynamicupvote/removeUpvote";
            HttpHelper.post(mContext, false, urladd, params, handler, true);
        } else {
            apiListener.onFailed(null);
        }
    }

    /**
     * Posts an empty parameter set, so only the cookie goes with the request and the reply depends
     * on the stored session. Success needs the text status "0".
     */
    public void getLearnCircleNewsCount() {
        RequestParams params = new RequestParams();
        String cookieStr = PrefAppStore.getCookie(getContext());
        AsyncHttpResponseHandler bp = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = bytes == null ? "" : new String(bytes);
                if (apiListener != null) {
                    try {
                        Gson gson = new Gson();
                        LearnCircleNewsCountModel bgm = gson.fromJson(result,
                                LearnCircleNewsCountModel.class);
                        if (bgm == null || !"0".equals(bgm.status)) {
                            apiListener.onFailed(null);
                        } else {
                            apiListener.onSuccess(bgm);
                        }
                    } catch (JsonSyntaxException jsonex) {
                        apiListener.onFailed(null);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                apiListener.onFailed(null);
            }
        };
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, bp);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.addHeader(false, cookieStr);
            String urladd = "https://webapi.example/api/trend/newCount";
            HttpHelper.post(mContext, false, urladd, params, handler, true);
        } else {
            apiListener.onFailed(null);
        }
    }

    /**
     * Same empty-request pattern as getLearnCircleNewsCount, with the reply mapped to
     * AllFriendsCountModel.
     */
    public void getAllFriendCount() {
        RequestParams params = new RequestParams();

        String cookieStr = PrefAppStore.getCookie(getContext());

        AsyncHttpResponseHandler bp = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = bytes == null ? "" : new String(bytes);
                if (apiListener != null) {
                    try {
                        Gson gson = new Gson();
                        AllFriendsCountModel bgm = gson.fromJson(result,
                                AllFriendsCountModel.class);
                        if (bgm == null || !"0".equals(bgm.status)) {
                            apiListener.onFailed(null);
                        } else {
                            apiListener.onSuccess(bgm);
                        }
                    } catch (JsonSyntaxException jsonex) {
                        apiListener.onFailed(null);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                apiListener.onFailed(null);
            }
        };
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, bp);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.addHeader(false, cookieStr);
            String urladd = "https://webapi.example/api/friend/friendsCount";
            HttpHelper.post(mContext, false, urladd, params, handler, true);
        } else {
            apiListener.onFailed(null);
        }
    }

    /**
     * No user id is passed: the request carries only the cookie, and the reply maps to
     * TotalFollowedTeacherModel, which must have the text status "0".
     */
    public void getTotalFollowedByUserId() {
        RequestParams params = new RequestParams();
        String cookieStr = PrefAppStore.getCookie(getContext());
        AsyncHttpResponseHandler bp = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = bytes == null ? "" : new String(bytes);
                if (apiListener != null) {
                    try {
                        Gson gson = new Gson();
                        TotalFollowedTeacherModel bgm = gson.fromJson(result,
                                TotalFollowedTeacherModel.class);
                        if (bgm == null || !"0".equals(bgm.status)) {
                            apiListener.onFailed(null);
                        } else {
                            apiListener.onSuccess(bgm);
                        }
                    } catch (JsonSyntaxException jsonex) {
                        apiListener.onFailed(null);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                apiListener.onFailed(null);
            }
        };
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, bp);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.addHeader(false, cookieStr);
            String urladd = "https://webapi.example/teacher/api/follow/getTotalFollowedByUserId";
            HttpHelper.post(mContext, false, urladd, params, handler, true);
        } else {
            apiListener.onFailed(null);
        }
    }

    /**
     * Deletes a trend by id, sent as trend_id. A non-null SimpleResp with numeric status 0 gives
     * onSuccess("RemoveDynamicSuccess"); anything else, including no connection, gives
     * onFailed(null).
     */
    public void deleteTrend(String trendId) {
        RequestParams params = new RequestParams();

        String cookieStr = PrefAppStore.getCookie(getContext());

        params.put("trend_id", trendId);
        AsyncHttpResponseHandler bp = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = bytes == null ? "" : new String(bytes);
                if (apiListener != null) {
                    try {
                        Gson gson = new Gson();
                        SimpleResp bgm = gson.fromJson(result,
                                SimpleResp.class);
                        // The test is written positively here but matches the other SimpleResp
                        // checks: a null model, from an empty body, counts as failure.
                        if (bgm != null && bgm.status == 0) {
                            apiListener.onSuccess("RemoveDynamicSuccess");
                        } else {
                            apiListener.onFailed(null);
                        }
                    } catch (JsonSyntaxException jsonex) {
                        apiListener.onFailed(null);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                apiListener.onFailed(null);
            }
        };
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, bp);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.addHeader(false, cookieStr);
            String urladd = "https://webapi.example/api/trend/delete";
            HttpHelper.post(mContext, false, urladd, params, handler, true);
        } else {
            apiListener.onFailed(null);
        }
    }
}
