/*
 * Wraps the community feature's server calls: topic and reply lists, creating and deleting topics
 * and replies, support toggles, praise, the tag list, image uploads, and grade, subject and
 * knowledge-point lookups. Each public method fills a RequestParams and builds an
 * AsyncHttpResponseHandler. The handler decodes the body with Gson into a model and passes it to
 * the apiListener inherited from BaseApi, through onSuccess or onFailed. The request is then sent
 * through HttpHelper. The two list calls also write parsed rows into the content provider through
 * CircleData before notifying the listener. Callers set apiListener before calling, because many
 * handlers invoke it without a null check; cookie-based calls register the cookie header with
 * HttpHelper.addHeader just before posting.
 */
package com.norletia.picqas.api;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.norletia.net.CheckHttpUtil;
import com.norletia.net.HttpHelper;
import com.norletia.picqas.R;
import com.norletia.picqas.activity.FriendDetailNewActivity;
import com.norletia.picqas.data.CircleData;
import com.norletia.picqas.model.Author;
import com.norletia.picqas.model.BindModel;
import com.norletia.picqas.model.CircleModel;
import com.norletia.picqas.model.CircleSubjectMode;
import com.norletia.picqas.model.CreatePostModel;
import com.norletia.picqas.model.CreateReplyModel;
import com.norletia.picqas.model.DefaultGradeAndSubjectMode;
import com.norletia.picqas.model.DefaultKnowledgeMode;
import com.norletia.picqas.model.DeletePostModel;
import com.norletia.picqas.model.DeleteReplyModel;
import com.norletia.picqas.model.FriendDetailModel;
import com.norletia.picqas.model.GradeIdMode;
import com.norletia.picqas.model.GradeMode;
import com.norletia.picqas.model.KnowledgeModel;
import com.norletia.picqas.model.Post;
import com.norletia.picqas.model.PostItem;
import com.norletia.picqas.model.PraiseMode;
import com.norletia.picqas.model.PraiseRequest;
import com.norletia.picqas.model.TopicClassModel;
import com.norletia.picqas.model.TopicListModel;
import com.norletia.picqas.model.UpModel;
import com.norletia.picqas.model.UserInfo;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.StringUtils;
import com.norletia.picqas.widget.ProgressShow;
import com.norletia.util.AppUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.XXBHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the context used for the content resolver, toasts and UI-thread work, plus one flag that
 * changes where the user's own topic rows get their author fields; every request reports through
 * the single inherited apiListener.
 */
public class CircleApi extends BaseApi {
    /**
     * Tag for the Debug log lines written by the post, reply, delete, support and tag-list
     * handlers.
     */
    public static String TAG = CircleApi.class.getName();
    /**
     * Same object passed to BaseApi. Besides toasts and the content resolver, getTopicList casts
     * it to FriendDetailNewActivity when isInStudentDetail is set, and runOnUiThread acts only
     * when it is an Activity.
     */
    private Context mContext;
    /**
     * When true, getTopicList with isMine 1 takes author data from the hosting friend-detail
     * screen's loaded model instead of the stored current-user profile.
     */
    private boolean isInStudentDetail=false;

    /**
     * Plain constructor; isInStudentDetail keeps its false default.
     */
    public CircleApi(Context context) {
        super(context);
        mContext = context;
    }
    /**
     * Delegates to the one-argument constructor first so that mContext is set, then records the
     * flag.
     */
    public CircleApi(Context context,boolean isInStudentDetail) {
        this(context);
        this.isInStudentDetail = isInStudentDetail;
    }
    /**
     * 根据标签获取帖子列表
     *
     * @param tag_id 帖子标签
     * @param type   为1时，最热；为2时，最新；为3时，全部回复
     */
    public void getTopicList(final String tag_id, boolean needCookie, final boolean isRefresh, final long currTime, final int isMine, final int listType, int type, int page, boolean isSelfView, String authorUserId) {
        // type picks the ordering (1 hot, 2 newest, 3 all replies), and isMine picks the endpoint
        // and how the cached rows are labelled. Paging starts with a page number, and later pages
        // of types 2 and 3 can switch to a currTime cursor. Worked example: type 2, isMine 0, page
        // 3 and isSelfView true produce count=10, tag_id, order_type=1, type=2, time=currTime and
        // token, with page removed.
        final RequestParams params = new RequestParams();
        // The cookie is read here, but it is applied through HttpHelper.addHeader only after the
        // handler is built, right before the request is sent.
        String cookie = PrefAppStore.getCookie(getContext());
        // The page size is fixed at ten items for every type and every isMine value.
        params.put("count", "10");
        // The hot list always pages by page number and sends no tag_id, author_id or time,
        // whatever isMine or isSelfView are.
        if (type == 1) {//最热
            params.put("page", page);
            params.put("type", "2");
            params.put("order_type", "2");
        } else if (type == 2) {//最新
            // tag_id and order_type 1 go out only for the all-topics list; the other isMine values
            // rely on the endpoint chosen at the end of the method.
            if (isMine == 0){//如果是在全部话题
                params.put("tag_id", tag_id);
                params.put("order_type", "1");
            }
            params.put("type", "2");
            params.put("page", page);
            // Both arms behave the same apart from author_id. Page 1 keeps the page number; any
            // later page drops it and sends time=currTime with order_type 1 instead, so those
            // pages resume from a timestamp rather than a page index.
            if (!isSelfView){//不是自己的list
                params.put("author_id", authorUserId);
                switch (page) {
                    case 1:
                        break;
                    default:
                        params.remove("page");
                        params.put("time", currTime);
                        params.put("order_type", "1");
                        break;
                }
            } else{//是自己的list
                // Same switch from page to time as the other arm, but without author_id.
                switch (page) {
                    case 1:
                        break;
                    default:
                        params.remove("page");
                        params.put("time", currTime);
                        params.put("order_type", "1");
                        break;
                }
            }
            // Logs the assembled parameters, for the newest list only.
            Debug.e("params",params.toString());
        }else if (type == 3) {//全部回复
            if (isMine == 0){//如果是在全部话题
                params.put("tag_id", tag_id);
                params.put("order_type", "5");
            }
            params.put("type", "2");
            params.put("page", page);
            if (!isSelfView){//不是自己的详情
                params.put("author_id", authorUserId);
                switch (page) {
                    case 1:
                        break;
                    default:
                        params.remove("page");
                        params.put("time", currTime);
                        break;
                }
            }
        }
        // The token is attached after the branches, so every type carries it.
        params.put("token", PrefAppStore.getToken(getContext()));
        AsyncHttpResponseHandler mHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset; a null body is treated as
                // an empty string.
                String responeStr = "";
                if (responseBody == null) {
                    responeStr = "";
                } else {
                    responeStr = new String(responseBody);
                }
                // Without a listener, the response is neither parsed nor cached.
                if (apiListener != null) {
                    TopicListModel model = new Gson().fromJson(responeStr, TopicListModel.class);
                    // Copies the caller's refresh flag into the result so the listener can tell a
                    // refresh from a next-page load.
                    model.isRefresh = isRefresh;
                    // Status 0 means success, and only then are rows cached.
                    if (model.status == 0) {

                        //将网络获取的数据入库
                        if (isRefresh) {
                            // The deletion runs before the bulk insert below, so on refresh the
                            // old rows for this listType are removed before the new page is
                            // stored.
                            CircleData.deleteListType(mContext, listType);//如果是数据刷新
                        }
                        List<CircleModel> data = new ArrayList<CircleModel>();
                        int len = model.result.topics.size();
                        // One slot per topic in the response, indexed the same way as topics.
                        final ContentValues[] contentValues = new ContentValues[len];
                        for (int i = 0; i < len; i++) {
                            CircleModel circleEntity = new CircleModel();
                            PostItem pi = model.result.topics.get(i);
                            // Items missing the topic or the author are skipped; the rest of the
                            // loop reads both without further checks.
                            if (pi == null || pi.topic == null || pi.author == null) {
                                continue;
                            }
                            // Only the my-replies list (isMine 2) keeps the user's own reply text;
                            // every other list stores an empty string.
                            if (isMine == 2) {
                                if (model.result.topics.get(i).reply != null) {
                                    circleEntity.myReplyContent = model.result.topics.get(i).reply.content;
                                }
                            } else {
                                circleEntity.myReplyContent = "";
                            }
                            PostItem post = model.result.topics.get(i);
                            circleEntity.postId = post.topic._id;
                            circleEntity.postTitle = post.topic.content;
                            // Title and content both take the topic's content; the topic's own
                            // title goes into the separate title field further down.
                            circleEntity.postContent = post.topic.content;
                            circleEntity.postCreateTime = post.topic.createtime;
                            circleEntity.postPraiseCount = post.topic.praise_count;
                            circleEntity.lastmodify = post.topic.lastmodify;
                            circleEntity.postPic = post.topic.image_url;
                            // The image url list is stored in its toString form, or as an empty
                            // string when absent.
                            if (post.topic.image_urls != null) {
                                circleEntity.imageUrls = post.topic.image_urls.toString();
                            } else {
                                circleEntity.imageUrls = "";
                            }
                            // Grade, school and the friend flag come from the response author; the
                            // isMine 1 branch below may overwrite grade and school.
                            circleEntity.userGrade = post.author.edu_grade;
                            circleEntity.postUpCount = post.topic.support_count;
                            circleEntity.postCommentCount = post.topic.reply_count;
                            circleEntity.topType = post.topic.top_type;
                            circleEntity.title = post.topic.title;
                            circleEntity.is_friend = post.author.is_friend;
                            circleEntity.userSchool = post.author.edu_school;
                            // status labels each cached row with its source list. All-topics rows
                            // get 1, 2 or 7 for hot, newest and all-replies; isMine 1 gives 3,
                            // isMine 4 gives 8, isMine 3 gives 5 and isMine 2 gives 6, while
                            // getDetailCommentList uses 4 for replies. Example: type 3 with isMine
                            // 0 stores status 7.
                            if (isMine == 0) {//如果是全部帖子
                                // Only the all-topics list takes the avatar from the response
                                // author; the liked and replied lists leave it unset.
                                circleEntity.userAvatar = model.result.topics.get(i).author.profile_image_url;
                                circleEntity.tag_id = model.result.topics.get(i).topic.tag_id;
                                if (type == 1) {
                                    circleEntity.status = 1;
                                } else if (type == 2) {
                                    circleEntity.status = 2;
                                } else if (type == 3) {
                                    circleEntity.status = 7;
                                }
                                circleEntity.userId = model.result.topics.get(i).topic.author_id;
                                circleEntity.userName = model.result.topics.get(i).author.loginname;
                                circleEntity.userGender = model.result.topics.get(i).author.gender;
                            } else if (isMine == 1) {//如果是我的详情页
                                circleEntity.tag_id = model.result.topics.get(i).topic.tag_id;
                                circleEntity.status = 3;
                                //获取当前用户头像
                                if (isInStudentDetail){
                                    // Requires mContext to be a FriendDetailNewActivity whenever
                                    // isInStudentDetail is true, or the cast fails. The data comes
                                    // from the model that screen has already loaded.
                                    FriendDetailModel friendDetailModel = ((FriendDetailNewActivity)mContext).friendDetailComprehensive;
                                    // If that model or its user_info is not loaded yet, the row
                                    // keeps only the grade and school copied from the response
                                    // author, with no avatar, id or name.
                                    if (friendDetailModel!=null&&friendDetailModel.result.user_info!=null){
                                        circleEntity.userAvatar = friendDetailModel.result.user_info.profile_image_url;
                                        circleEntity.userId = friendDetailModel.result.user_info.user_id;
                                        circleEntity.userName = friendDetailModel.result.user_info.loginname;
                                        circleEntity.userGrade = friendDetailModel.result.user_info.edu_grade;
                                        circleEntity.userSchool = friendDetailModel.result.user_info.edu_school;
                                        // Gender arrives as a string here; "1" and "2" map to 1
                                        // and 2, and anything else, null included, maps to 0.
                                        if ("1".equals(friendDetailModel.result.user_info.gender)) {
                                            circleEntity.userGender = 1;
                                        } else if ("2".equals(friendDetailModel.result.user_info.gender)) {
                                            circleEntity.userGender = 2;
                                        } else {
                                            circleEntity.userGender = 0;
                                        }
                                    }
                                }else {
                                    // Outside the friend-detail screen, the stored current-user
                                    // profile supplies the author fields; with no stored profile
                                    // they stay unset.
                                    UserInfo userInfo = PrefAppStore.getCurrentUserInfo(mContext);
                                    if (userInfo != null) {
                                        circleEntity.userAvatar = userInfo.getProfile_image_url();
                                        circleEntity.tag_id = model.result.topics.get(i).topic.tag_id;
                                        circleEntity.userId = userInfo.getUser_id();
                                        circleEntity.userName = userInfo.getLoginname();
                                        circleEntity.userGender = userInfo.getGender();
                                    }
                                }

                            } else if (4 == isMine) {//获取当前账号的头像
                                circleEntity.tag_id = model.result.topics.get(i).topic.tag_id;
                                circleEntity.status = 8;
                                UserInfo userInfo = PrefAppStore.getCurrentUserInfo(mContext);
                                if (null != userInfo) {
                                    circleEntity.userAvatar = userInfo.getProfile_image_url();
                                    circleEntity.tag_id = model.result.topics.get(i).topic.tag_id;
                                    circleEntity.userId = userInfo.getUser_id();
                                    circleEntity.userName = userInfo.getLoginname();
                                    circleEntity.userGender = userInfo.getGender();
                                }
                            } else if (isMine == 3) {//我的喜欢页面;我的喜欢页面走我的回复数据流
                                circleEntity.tag_id = model.result.topics.get(i).topic.tag_id;
                                circleEntity.status = 5;
                                circleEntity.userId = model.result.topics.get(i).topic.author_id;
                                circleEntity.userName = model.result.topics.get(i).author.loginname;
                                circleEntity.userGender = model.result.topics.get(i).author.gender;
                            } else if (isMine == 2) { //形成我的回复数据流
                                circleEntity.status = 6;
                                circleEntity.tag_id = model.result.topics.get(i).topic.tag_id;
                                circleEntity.userId = model.result.topics.get(i).topic.author_id;
                                circleEntity.userName = model.result.topics.get(i).author.loginname;
                                circleEntity.userGender = model.result.topics.get(i).author.gender;
                            }
                            // An empty replyId marks these rows as topics, as opposed to reply
                            // rows, which carry their topic id.
                            circleEntity.replyId = "";
                            // The boolean support flag is stored as 1 or 0.
                            circleEntity.isSupport = (model.result.topics.get(i).support == true ? 1 : 0);
                            data.add(circleEntity);
                            // Each entity becomes ContentValues through CircleData, at the same
                            // index as its topic.
                            contentValues[i] = CircleData.getContentValue(mContext, circleEntity);
                        }
                        // Rows are written before onSuccess fires, so a listener that reads the
                        // provider again already finds the new page.
                        mContext.getContentResolver().bulkInsert(CircleModel.Columns.URI, contentValues);
                        apiListener.onSuccess(model);
                    } else {
                        // A nonzero status passes the parsed model, with its message, to onFailed,
                        // and nothing is cached.
                        apiListener.onFailed(model);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (apiListener != null) {
                    // A transport failure yields a fresh empty model, so isRefresh reads false and
                    // no message is set.
                    TopicListModel model = new TopicListModel();
                    apiListener.onFailed(model);
                }
            }
        };
        // Registers the cookie header, when needCookie asks for it, before the request goes out.
        HttpHelper.addHeader(needCookie, cookie);
        // isMine picks the endpoint: 0 the tagged topic list; 1 and 4 the per-user or own topic
        // list, depending on isSelfView; 3 the liked list; 2 the replied list. Any other value
        // sends no request, so no callback arrives.
        if (isMine == 0) {
            HttpHelper.post(mContext, needCookie, "https://webapi.example/api/entertopic/list_v2", params, mHttpResponseHandler, true);
        } else if (isMine == 1 || 4 == isMine) {
            if (!isSelfView) {//不是自己的list
                HttpHelper.post(mContext, needCookie, "https://webapi.example/api/entertopic/ofUser", params, mHttpResponseHandler, true);

            } else {//是自己的list
                HttpHelper.post(mContext, needCookie, "https://webapi.example/api/entertopic/my", params, mHttpResponseHandler, true);
            }
        } else if (isMine == 3) {//我的喜欢
            HttpHelper.post(mContext, needCookie, "https://webapi.example/api/entertopic/my_support_list", params, mHttpResponseHandler, true);
        } else if (isMine == 2) {//我的回复
            HttpHelper.post(mContext, needCookie, "https://webapi.example/api/entertopic/my_reply_list", params, mHttpResponseHandler, true);
        }
    }

    /**
     * 圈子回复列表
     *
     * @param topic_id
     * @param needCookie
     * @param isRefresh                是否需要刷新界面
     * @param currTime
     * @param needUpdatePostDetail 是否需要更新帖子详情
     */
    public void getDetailCommentList(final String topic_id, boolean needCookie, final boolean isRefresh, final long currTime, final boolean needUpdatePostDetail) {
        // Fetches one page of replies for topic_id. A refresh asks for the first page with type 1;
        // a next-page load sends type 2 plus time=currTime as its cursor.
        final RequestParams params = new RequestParams();
        String cookie = PrefAppStore.getCookie(getContext());
        params.put("topic_id", topic_id);
        params.put("count", "10");
        if (isRefresh) {
            params.put("type", "1");
        } else {
            params.put("type", "2");
            params.put("time", currTime);
        }
        AsyncHttpResponseHandler mHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responeStr = "";
                if (responseBody == null) {
                    responeStr = "";
                } else {
                    responeStr = new String(responseBody);
                }
                // Logs the raw response body before parsing.
                Debug.i("circle api getCircleDetailList", responeStr);
                if (apiListener != null) {
                    TopicListModel model = new Gson().fromJson(responeStr, TopicListModel.class);
                    // Success needs status 0 and a non-null replies list; otherwise the parsed
                    // model goes to onFailed.
                    if (model.status == 0 && model.result.replies != null) {
                        //将网络获取的数据入库
                        if (isRefresh) {                       //如果是刷新
                            // On refresh, the cached replies for this topic are deleted first,
                            // before the new first page is stored.
                            CircleData.deleteComments(topic_id, getContext());  //删除满足条件的list
                        }
                        // The response also carries the topic itself as the first entry of topics.
                        // It is stored only when needUpdatePostDetail is set, and insertIfNotExist
                        // then decides whether to insert it.
                        if (model.result.topics.size() > 0 && needUpdatePostDetail) {              //list no less then one
                            PostItem postItem = model.result.topics.get(0);
                            CircleData.insertIfNotExist(mContext, postItem, 0, null);//应该判断后再插入
                        }
                        List<CircleModel> data = new ArrayList<CircleModel>();
                        int len = model.result.replies.size();
                        for (int i = 0; i < len; i++) {
                            Post replyPost = model.result.replies.get(i).reply;
                            Author author = model.result.replies.get(i).author;
                            // Replies missing their body or author are skipped.
                            if (replyPost == null || author == null) {
                                continue;
                            }

                            CircleModel circleEntity = new CircleModel();
                            // Reply rows reuse the post columns: the reply id goes into postId,
                            // and its text goes into both title and content.
                            circleEntity.postId = replyPost._id;
                            circleEntity.postTitle = replyPost.content;
                            circleEntity.postContent = replyPost.content;
                            circleEntity.postCreateTime = replyPost.createtime;
                            circleEntity.postPic = replyPost.image_url;
                            circleEntity.postUpCount = replyPost.support_count;
                            circleEntity.postCommentCount = replyPost.reply_count;
                            circleEntity.postPraiseCount = replyPost.praise_count;
                            circleEntity.userAvatar = author.profile_image_url;
                            circleEntity.userGrade = author.edu_grade;
                            circleEntity.userId = author._id;
                            circleEntity.userName = author.loginname;
                            circleEntity.userGender = author.gender;
                            circleEntity.is_friend = author.is_friend;
                            // Status 4 marks rows that came from the reply list.
                            circleEntity.status = 4;
                            circleEntity.replyId = topic_id;       //不为 "" 的时候，就说明用户是回复，就可以在某些列表根据这个字段过滤
                            circleEntity.topType = replyPost.top_type;
                            data.add(circleEntity);
                        }
                        // Unlike getTopicList, these rows go through CircleData.bulkInsertDB as a
                        // list of entities rather than as a ContentValues array.
                        CircleData.bulkInsertDB(getContext(), data);
                        apiListener.onSuccess(model);
                    } else {
                        apiListener.onFailed(model);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (apiListener != null) {
                    TopicListModel topicListModel = new TopicListModel();
                    // Transport failures carry the localized network-error text as msg, so the
                    // listener can show it.
                    topicListModel.msg = mContext.getString(R.string.network_error);
                    apiListener.onFailed(topicListModel);
                }
            }
        };
        HttpHelper.addHeader(needCookie, cookie);
        HttpHelper.post(mContext, needCookie, "https://webapi.example/api/enterreply/list", params, mHttpResponseHandler, true);
    }

    /**
     * 发帖
     */
    public void doPost(final Post post) {
        // Creates a topic from post. The body is parsed inside a try, so a null body or malformed
        // JSON ends in onFailed(null), while a nonzero status passes the parsed model.
        final RequestParams params = new RequestParams();
        AsyncHttpResponseHandler mHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (apiListener != null) {
                    try {
                        String result = new String(responseBody);
                        CreatePostModel model = new Gson().fromJson(result, CreatePostModel.class);
                        if (model.status == 0) {
                            apiListener.onSuccess(model);
                        } else {
                            apiListener.onFailed(model);
                        }
                    } catch (Exception e) {
                        Debug.d(TAG, "" + e);
                        apiListener.onFailed(null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure with a JSON body reaches the listener as a JSONObject; a null or
                // non-JSON body produces no callback.
                if (responseBody != null) {
                    try {
                        JSONObject jo = new JSONObject(new String(responseBody));
                        if (apiListener != null) {
                            apiListener.onFailed(jo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // The listener-facing handler is wrapped in XXBHttpResponseHandler, together with the
        // context, before it is handed to HttpHelper.
        XXBHttpResponseHandler mXXBHttpResponseHandler = new XXBHttpResponseHandler(mContext, mHttpResponseHandler);
        // The tag id is always sent as "0", and image_url only when it is non-empty.
        params.put("tag_id", "0");
        params.put("content", post.content);
        params.put("sourcetype", String.valueOf(post.sourcetype));
        if (!TextUtils.isEmpty(post.image_url)) {
            params.put("image_url", post.image_url);
        }
        // When the connectivity check fails, nothing is sent and no callback fires.
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "https://webapi.example/api/entertopic/create", params, mXXBHttpResponseHandler, true);
        }
    }

    /**
     * 评论
     */
    public void doComment(Activity activity, final Post post) {
        // Creates a reply under topic post._id, optionally with an image and, when reply_id is
        // set, with that reply id attached.
        final RequestParams params = new RequestParams();
        AsyncHttpResponseHandler mHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (apiListener != null) {
                    try {
                        String result = new String(responseBody);
                        CreateReplyModel model = new Gson().fromJson(result, CreateReplyModel.class);
                        if (model.status == 0) {
                            if (apiListener != null) {
                                apiListener.onSuccess(model);
                            }
                        } else {
                            // On a nonzero status, the listener gets onFailed(null) and the server
                            // message is shown as a toast, so no model reaches the listener.
                            apiListener.onFailed(null);
                            AppUtils.showTextToast(mContext, model.msg);
                        }
                    } catch (Exception e) {
                        // A parse error, including a null body, is only logged; the listener gets
                        // no callback in that case.
                        Debug.d(TAG, "" + e);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Same failure handling as doPost: only a JSON body leads to a callback.
                if (responseBody != null) {
                    try {
                        JSONObject jo = new JSONObject(new String(responseBody));
                        if (apiListener != null) {
                            apiListener.onFailed(jo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        XXBHttpResponseHandler mXXBHttpResponseHandler = new XXBHttpResponseHandler(mContext, mHttpResponseHandler);
        // Concatenating with an empty string turns the id into text.
        params.put("topic_id", "" + post._id);
        params.put("content", post.content);
        if (!TextUtils.isEmpty(post.image_url)) {
            params.put("image_url", post.image_url);
        }
        // reply_id is included only when it is non-empty.
        if (!TextUtils.isEmpty(post.reply_id)) {         //如果reply_id 不为空
            params.put("reply_id", post.reply_id);
        }
        // When the connectivity check fails, nothing is sent and no callback fires.
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "https://webapi.example/api/enterreply/create", params, mXXBHttpResponseHandler, true);
        }
    }

    /**
     * 删除回复
     */
    public void doDeleteReply(final String postId) {
        // Deletes the reply whose id is postId; the id goes out as reply_id.
        final RequestParams params = new RequestParams();
        AsyncHttpResponseHandler mHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (apiListener != null) {
                    try {
                        String result = new String(responseBody);
                        DeleteReplyModel model = new Gson().fromJson(result, DeleteReplyModel.class);
                        // postId is copied into the model's topicId before the status check, so
                        // both onSuccess and onFailed tell the listener which item the result
                        // belongs to.
                        model.topicId = postId;
                        if (model.status == 0) {
                            apiListener.onSuccess(model);
                        } else {
                            Debug.d(TAG, "status = " + model.status);
                            apiListener.onFailed(model);
                        }
                    } catch (Exception e) {
                        // A null body or bad JSON ends in onFailed(null), which carries no id.
                        Debug.d(TAG, "" + e);
                        apiListener.onFailed(null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Only a JSON failure body reaches the listener, as a JSONObject.
                if (responseBody != null) {
                    try {
                        JSONObject jo = new JSONObject(new String(responseBody));
                        if (apiListener != null) {
                            apiListener.onFailed(jo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        XXBHttpResponseHandler mXXBHttpResponseHandler = new XXBHttpResponseHandler(mContext, mHttpResponseHandler);
        params.put("reply_id", "" + postId);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "https://webapi.example/api/enterreply/delete", params, mXXBHttpResponseHandler, true);
        }
    }

    /**
     * 删除帖子
     */
    public void doDeletePost(final String postId) {
        // Deletes the topic postId. It follows doDeleteReply but sends topic_id and parses a
        // DeletePostModel.
        final RequestParams params = new RequestParams();
        AsyncHttpResponseHandler mHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (apiListener != null) {
                    try {
                        String result = new String(responseBody);
                        DeletePostModel model = new Gson().fromJson(result, DeletePostModel.class);
                        // The id is attached before the status check, so success and failure both
                        // carry it.
                        model.topicId = postId;
                        if (model.status == 0) {
                            apiListener.onSuccess(model);
                        } else {
                            Debug.d(TAG, "status = " + model.status);
                            apiListener.onFailed(model);
                        }
                    } catch (Exception e) {
                        Debug.d(TAG, "" + e);
                        // A null body or bad JSON ends in onFailed(null).
                        apiListener.onFailed(null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseBody != null) {
                    try {
                        JSONObject jo = new JSONObject(new String(responseBody));
                        if (apiListener != null) {
                            apiListener.onFailed(jo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        XXBHttpResponseHandler mXXBHttpResponseHandler = new XXBHttpResponseHandler(mContext, mHttpResponseHandler);
        params.put("topic_id", "" + postId);
        // Offline, the request is skipped without any callback.
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "https://webapi.example/api/entertopic/delete", params, mXXBHttpResponseHandler, true);
        }
    }

    /**
     * 顶
     */
    public void upPost(final String topic_id, final int isSupport) {
        // Toggles support on a topic; isSupport is the current state, with 0 meaning not yet
        // supported.
        final RequestParams params = new RequestParams();
        AsyncHttpResponseHandler handle = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                APIListener listener = apiListener;
                try {
                    if (listener != null) {
                        String result = "";
                        if (responseBody == null) {
                            result = "";
                        } else {
                            result = new String(responseBody);
                        }
                        UpModel model = new Gson().fromJson(result, UpModel.class);
                        // The model carries the topic id and the state after the toggle: isSupport
                        // 0 becomes 1, and any other value becomes 0.
                        model.post_id = topic_id;
                        model.isSupport = (isSupport== 0 ? 1 : 0);
                        // Only status 0 reaches the listener. A nonzero status shows a toast
                        // without calling onFailed, and parse errors are only logged.
                        if (model.status == 0) {
                            apiListener.onSuccess(model);
                        } else {
                            AppUtils.showTextToast(mContext, model.msg);
                        }
                    }
                } catch (Exception e) {
                    Debug.d(TAG, "" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseBody != null) {
                    try {
                        JSONObject jo = new JSONObject(new String(responseBody));
                        if (apiListener != null) {
                            apiListener.onFailed(jo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        };
        XXBHttpResponseHandler mhttps = new XXBHttpResponseHandler(mContext, handle);
        params.put("topic_id", "" + topic_id);
        // Worked example: isSupport 0 sends type 1 and, on success, reports isSupport 1; isSupport
        // 1 sends type 2 and reports 0.
        if (isSupport == 0) {
            params.put("type", "1");//顶
        } else {
            params.put("type", "2");//取消顶
        }
        if(CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "https://webapi.example/api/entertopic/support", params, mhttps, true);
        }
    }

    /**
     * 圈子标签
     */
    public void getTopicClass() {
        // Fetches the topic tag list; the request carries no parameters.
        final RequestParams params = new RequestParams();
        AsyncHttpResponseHandler mHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (apiListener != null) {
                    try {
                        String result = new String(responseBody);
                        TopicClassModel model = new Gson().fromJson(result, TopicClassModel.class);
                        // Only status 0 reaches the listener; a nonzero status or a parse error is
                        // logged, and no callback follows.
                        if (model.status == 0) {
                            apiListener.onSuccess(model);
                        } else {
                            Debug.d(TAG, "status = " + model.status);
                        }
                    } catch (Exception e) {
                        Debug.d(TAG, "" + e);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseBody != null) {
                    try {
                        JSONObject jo = new JSONObject(new String(responseBody));
                        if (apiListener != null) {
                            apiListener.onFailed(jo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        XXBHttpResponseHandler mXXBHttpResponseHandler = new XXBHttpResponseHandler(mContext, mHttpResponseHandler);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "https://webapi.example/api/tag/list_v2", params, mXXBHttpResponseHandler, true);
        }
    }

    /**
     * 上传图片
     *
     * @param filePath
     */
    public void uploadCircleImage(String filePath, String biz) {
        // Uploads one image file. A progress dialog is shown before the request and dismissed in
        // both callbacks and on the offline path.
        final RequestParams params = new RequestParams();
        final ProgressShow progress = new ProgressShow(mContext, "图片正在上传中，请稍等");
        if (progress != null)
            progress.show();
        try {
            // An empty path sends no file part. A missing file is logged, and the request is still
            // sent without it.
            if (!TextUtils.isEmpty(filePath)) {
                params.put("userfile", new File(filePath));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // buz defaults to 2 when biz is empty; otherwise biz is sent as given.
        if (StringUtils.isEmpty(biz)) {
            params.put("buz", 2);
        } else {
            params.put("buz", biz);
        }

        AsyncHttpResponseHandler mHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Dismissal is posted through runOnUiThread, which does nothing unless mContext is
                // an Activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                    }
                });
                String totalUrl = "";
                if (responseBody == null) {
                    totalUrl = "";
                } else {
                    totalUrl = new String(responseBody);
                }
                // A body that isn't JSON, such as an error page, fails like an empty one.
                BindModel bindModel = parseModel(totalUrl, BindModel.class);
                // Success needs status 0 plus a non-null result and result.url; anything else goes
                // to onFailed, with a model that may be null.
                if (bindModel != null && bindModel.status == 0 && bindModel.result != null && bindModel.result.url != null) {
                    apiListener.onSuccess(bindModel);
                } else {
                    apiListener.onFailed(bindModel);
                    // The server message is shown as a toast only when a model was parsed.
                    if (bindModel != null) {
                        AppUtils.showTextToast(mContext, bindModel.msg);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                    }
                });
                // Transport failures report onFailed(null) after the dialog is dismissed.
                apiListener.onFailed(null);
            }
        };

        XXBHttpResponseHandler mXXBHttpResponseHandler = new XXBHttpResponseHandler(mContext, mHttpResponseHandler);
        // Offline, the dialog is dismissed and onFailed(null) is called without sending anything.
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "https://webapi.example/api/file/uploadupy_v2", params, mXXBHttpResponseHandler, true);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.dismiss();
                }
            });
            apiListener.onFailed(null);
        }
    }

    /**
     * Runs the specified action on the UI thread of the context if the context
     * is an Activity; otherwise the action is not run.
     *
     * @param action the action to run on the UI thread
     */
    protected void runOnUiThread(Runnable action) {
        if (mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(action);
        }
    }

    /**
     * Sends a HEAD request to url and reports through onSuccess a Boolean telling whether the
     * Content-Type mentions gif. Failures are ignored, and no callback fires for them.
     */
    public void getHead(final String url) {
        final RequestParams params = new RequestParams();
        AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The header name must match exactly, case included. With no such header no
                // callback fires, and each matching header triggers its own callback.
                for (int i = 0; i < headers.length; i++) {
                    if ("Content-Type".equals(headers[i].getName())) {
                        String urlName = headers[i].getValue();
                        // Example: "image/gif; charset=binary" splits into "image/gif" and "
                        // charset=binary"; the first part contains "gif", so true is reported. A
                        // part counts if it contains "gif" anywhere.
                        String[] names = urlName.split(";");
                        boolean isGif = false;
                        for (int j = 0; j < names.length; j++) {
                            if (names[j].contains("gif")) {
                                isGif = true;
                                break;
                            }
                        }
                        Debug.e("是否是gif", isGif ? "是" : "不是");
                        apiListener.onSuccess(isGif);
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        };
        HttpHelper.head(url, params, new XXBHttpResponseHandler(mContext, asyncHttpResponseHandler));
    }

    /**
     * 判断是否是gif图片
     *
     * @param url
     * @return
     */
    public static boolean isImageGif(String url) {
        // Judges by the text after the last dot, compared exactly. "a/b.gif" and "a/b.GIF" count
        // as gif; "a/b.Gif" and "a/b.gif?x=1" do not. A url without any dot is compared whole.
        String[] dividerArray = url.split("\\.");
        if (dividerArray[dividerArray.length - 1].equals("gif") || dividerArray[dividerArray.length - 1].equals("GIF")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 圈子发帖
     */
    public void doPost2(String content, String source, String imageUrls,String user_id) {
        // Creates a topic that may carry several image urls. content, sourcetype and publish_trend
        // (filled from user_id) are always sent, and image_urls only when non-empty; the response
        // handling matches doPost.
        final RequestParams params = new RequestParams();
        AsyncHttpResponseHandler mHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (apiListener != null) {
                    try {
                        String result = new String(responseBody);
                        CreatePostModel model = new Gson().fromJson(result, CreatePostModel.class);
                        if (model.status == 0) {
                            apiListener.onSuccess(model);
                        } else {
                            apiListener.onFailed(model);
                        }
                    } catch (Exception e) {
                        Debug.d(TAG, "" + e);
                        // A null body or malformed JSON ends in onFailed(null).
                        apiListener.onFailed(null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Only a JSON failure body reaches the listener, as a JSONObject.
                if (responseBody != null) {
                    try {
                        JSONObject jo = new JSONObject(new String(responseBody));
                        if (apiListener != null) {
                            apiListener.onFailed(jo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        XXBHttpResponseHandler mXXBHttpResponseHandler = new XXBHttpResponseHandler(mContext, mHttpResponseHandler);
        params.put("content", content);
        params.put("sourcetype", String.valueOf(source));
        params.put("publish_trend",user_id);
        if (!TextUtils.isEmpty(imageUrls)) {
            params.put("image_urls", imageUrls);
        }
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "https://webapi.example/api/entertopic/create_v3", params, mXXBHttpResponseHandler, true);
        }
    }

    /**
     * Same upload as uploadCircleImage, with the same file and buz handling, but without a
     * progress dialog; HttpHelper.post receives a null context here.
     */
    public void uploadCircleImages(String filePath, String biz) {
        // Logs once before the parameters are built.
        Debug.e("上传图片前","准备上传");
        final RequestParams params = new RequestParams();
        try {
            if (!TextUtils.isEmpty(filePath)) {
                params.put("userfile", new File(filePath));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (StringUtils.isEmpty(biz)) {
            params.put("buz", 2);
        } else {
            params.put("buz", biz);
        }
        AsyncHttpResponseHandler mHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String totalUrl = "";
                if (responseBody == null) {
                    totalUrl = "";
                } else {
                    totalUrl = new String(responseBody);
                }
                // A body that isn't JSON, such as an error page, fails like an empty one.
                BindModel bindModel = parseModel(totalUrl, BindModel.class);
                // Same success rule as uploadCircleImage: status 0 with a non-null result and url.
                if (bindModel != null && bindModel.status == 0 && bindModel.result != null && bindModel.result.url != null) {
                    apiListener.onSuccess(bindModel);
                } else {
                    apiListener.onFailed(bindModel);
                    if (bindModel != null) {
                        AppUtils.showTextToast(mContext, bindModel.msg);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Transport failures report onFailed(null).
                apiListener.onFailed(null);
            }
        };

        XXBHttpResponseHandler mXXBHttpResponseHandler = new XXBHttpResponseHandler(mContext, mHttpResponseHandler);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            // Offline, onFailed(null) is called at once and nothing is sent.
            HttpHelper.post(null, false, "https://webapi.example/api/file/uploadupy_v2", params, mXXBHttpResponseHandler, true);
        } else {
            apiListener.onFailed(null);
        }

    }
    //更改用户的年级id 入参：edu_grade_id

    public void modifyUserGrade(boolean needCookie, final int edu_grade_id){
        // Changes the user's grade to edu_grade_id.
        final RequestParams params = new RequestParams();
        params.put("edu_grade_id", edu_grade_id);
        AsyncHttpResponseHandler mHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String gradeResponse = "";
                if (responseBody == null) {
                    gradeResponse = "";
                } else {
                    gradeResponse = new String(responseBody);
                }
                GradeMode gradeMode = new Gson().fromJson(gradeResponse, GradeMode.class);
                // Success requires status 0 and a result; otherwise the model goes to onFailed and
                // its message is shown as a toast.
                if (gradeMode.status == 0 && gradeMode.result != null) {
                    apiListener.onSuccess(gradeMode);
                } else {
                    apiListener.onFailed(gradeMode);
                    AppUtils.showTextToast(mContext, gradeMode.msg);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                apiListener.onFailed(null);
            }
        };

        XXBHttpResponseHandler mXXBHttpResponseHandler = new XXBHttpResponseHandler(mContext, mHttpResponseHandler);
        String cookie = PrefAppStore.getCookie(mContext);
        // The cookie header is registered before the connectivity check, so it is set even when
        // the request is not sent.
        HttpHelper.addHeader(needCookie, cookie);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(null, false, "https://webapi.example/api/user/modifyUserGrade", params, mXXBHttpResponseHandler, true);
        } else {
            // Offline, onFailed(null) is called without a request.
            apiListener.onFailed(null);
        }

    }
    //获取用户的年级id
    public void getGradeId(boolean needCookie){
        // Fetches the user's current grade id. A nonzero status goes to onFailed without a toast.
        RequestParams params = new RequestParams();
        AsyncHttpResponseHandler mHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String gradeResponse = "";
                if (responseBody == null) {
                    gradeResponse = "";
                } else {
                    gradeResponse = new String(responseBody);
                }
                GradeIdMode gradeIdMode = new Gson().fromJson(gradeResponse, GradeIdMode.class);
                if (gradeIdMode .status == 0 && gradeIdMode.result != null) {
                    apiListener.onSuccess(gradeIdMode);
                } else {
                    apiListener.onFailed(gradeIdMode);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                apiListener.onFailed(null);
            }
        };

        XXBHttpResponseHandler mXXBHttpResponseHandler = new XXBHttpResponseHandler(mContext, mHttpResponseHandler);
        String cookie = PrefAppStore.getCookie(mContext);
        HttpHelper.addHeader(needCookie, cookie);
            // Sent with no connectivity check, unlike most calls here.
            HttpHelper.post(null, false, "https://webapi.example/api/user/getUserGradeId", params, mXXBHttpResponseHandler, true);


    }

    //根据年级ID 获取subjectList
    public void getSubjectListByGradeId(boolean needCookie, int edu_grade_id){
        // Lists the subjects for a grade; a nonzero status goes to onFailed and the server message
        // is shown as a toast.
        final RequestParams params = new RequestParams();
        params.put("edu_grade_id", edu_grade_id);
        AsyncHttpResponseHandler mHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String subjectResponse = "";
                if (responseBody == null) {
                    subjectResponse = "";
                } else {
                    subjectResponse = new String(responseBody);
                }
                CircleSubjectMode subjectMode = new Gson().fromJson(subjectResponse, CircleSubjectMode.class);
                if (subjectMode.status == 0 && subjectMode.result != null) {
                    apiListener.onSuccess(subjectMode);
                } else {
                    apiListener.onFailed(subjectMode);
                    AppUtils.showTextToast(mContext, subjectMode.msg);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                apiListener.onFailed(null);
            }
        };

        XXBHttpResponseHandler mXXBHttpResponseHandler = new XXBHttpResponseHandler(mContext, mHttpResponseHandler);
        String cookie = PrefAppStore.getCookie(mContext);
        HttpHelper.addHeader(needCookie, cookie);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(null, false, "https://webapi.example/api/recommend/getSubjectList", params, mXXBHttpResponseHandler, true);
        } else {
            apiListener.onFailed(null);
        }
    }

    // 根据年级和科目ID 获取知识点
    public void getKnoeledgeList(boolean needCookie,int edu_grade_id,int subject_id,int page_no){
        // Pages the knowledge points for one grade and subject, with page_no selecting the page.
        final RequestParams params = new RequestParams();
        params.put("edu_grade_id", edu_grade_id);
        params.put("subject_id", subject_id);
        params.put("page_no", page_no);
        // Twenty items per page, unlike the ten used by the topic and reply lists.
        params.put("count", 20);
        AsyncHttpResponseHandler mHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String knowledgeModel = "";
                if (responseBody == null) {
                    knowledgeModel = "";
                } else {
                    knowledgeModel = new String(responseBody);
                }
                KnowledgeModel knModel = new Gson().fromJson(knowledgeModel, KnowledgeModel.class);
                // Success needs status 0 and a result; otherwise the model goes to onFailed with a
                // toast.
                if (knModel .status == 0 && knModel.result != null) {
                    apiListener.onSuccess(knModel);
                } else {
                    apiListener.onFailed(knModel);
                    AppUtils.showTextToast(mContext, knModel.msg);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                apiListener.onFailed(null);
            }
        };

        XXBHttpResponseHandler mXXBHttpResponseHandler = new XXBHttpResponseHandler(mContext, mHttpResponseHandler);
        String cookie = PrefAppStore.getCookie(mContext);
        HttpHelper.addHeader(needCookie, cookie);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(null, false, "https://webapi.example/api/recommend/getKnowledgeList", params, mXXBHttpResponseHandler, true);
        } else {
            apiListener.onFailed(null);
        }

    }

    //获取用户默认的科目ID和知识点
    public void getSubjectAndKnowledgeByGradeId(boolean needCookie , int edu_grade_id){
        // Fetches the default subject and knowledge point for a grade into a DefaultKnowledgeMode.
        final RequestParams params = new RequestParams();
        params.put("edu_grade_id", edu_grade_id);
        AsyncHttpResponseHandler mHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String subjectAndknowledge = "";
                if (responseBody == null) {
                    subjectAndknowledge = "";
                } else {
                    subjectAndknowledge = new String(responseBody);
                }
                DefaultKnowledgeMode subjectKnowledge = new Gson().fromJson(subjectAndknowledge, DefaultKnowledgeMode.class);
                // Success needs status 0 and a result; otherwise onFailed and a toast follow.
                if (subjectKnowledge .status == 0 && subjectKnowledge.result != null) {
                    apiListener.onSuccess(subjectKnowledge);
                } else {
                    apiListener.onFailed(subjectKnowledge);
                    AppUtils.showTextToast(mContext, subjectKnowledge.msg);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                apiListener.onFailed(null);
            }
        };

        XXBHttpResponseHandler mXXBHttpResponseHandler = new XXBHttpResponseHandler(mContext, mHttpResponseHandler);
        String cookie = PrefAppStore.getCookie(mContext);
        HttpHelper.addHeader(needCookie, cookie);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(null, false, "https://webapi.example/api/recommend/getDefaultSubjectAndKnowledge", params, mXXBHttpResponseHandler, true);
        } else {
            apiListener.onFailed(null);
        }
    }

    //根据用户当前的年级ID 和科目ID获取知识点和名字
    public void getDefaultKnowledge(boolean needCookie , int edu_grade_id,int subject_id){
        // Uses the same response model and handling as getSubjectAndKnowledgeByGradeId, but the
        // subject id is supplied by the caller.
        final RequestParams params = new RequestParams();
        params.put("edu_grade_id", edu_grade_id);
        params.put("subject_id", subject_id);
        AsyncHttpResponseHandler mHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String subjectAndknowledge = "";
                if (responseBody == null) {
                    subjectAndknowledge = "";
                } else {
                    subjectAndknowledge = new String(responseBody);
                }
                DefaultKnowledgeMode subjectKnowledge = new Gson().fromJson(subjectAndknowledge, DefaultKnowledgeMode.class);
                if (subjectKnowledge .status == 0 && subjectKnowledge.result != null) {
                    apiListener.onSuccess(subjectKnowledge);
                } else {
                    apiListener.onFailed(subjectKnowledge);
                    AppUtils.showTextToast(mContext, subjectKnowledge.msg);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                apiListener.onFailed(null);
            }
        };

        XXBHttpResponseHandler mXXBHttpResponseHandler = new XXBHttpResponseHandler(mContext, mHttpResponseHandler);
        String cookie = PrefAppStore.getCookie(mContext);
        HttpHelper.addHeader(needCookie, cookie);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(null, false, "https://webapi.example/api/recommend/getDefaultKnowledge", params, mXXBHttpResponseHandler, true);
        } else {
            apiListener.onFailed(null);
        }
    }

    //根据用户当前的年级ID获取默认的年级和科目
    public void getDefaultGredeAndSubject(boolean needCookie,int edu_grade_id){
        // Fetches the default grade and subject for a grade id; a nonzero status is passed on and
        // its message shown as a toast.
        final RequestParams params = new RequestParams();
        params.put("edu_grade_id", edu_grade_id);
        AsyncHttpResponseHandler mHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String gredeAndSubject = "";
                if (responseBody == null) {
                    gredeAndSubject = "";
                } else {
                    gredeAndSubject = new String(responseBody);
                }
                DefaultGradeAndSubjectMode subjectKnowledge = new Gson().fromJson(gredeAndSubject, DefaultGradeAndSubjectMode.class);
                if (subjectKnowledge .status == 0 && subjectKnowledge.result != null) {
                    apiListener.onSuccess(subjectKnowledge);
                } else {
                    apiListener.onFailed(subjectKnowledge);
                    AppUtils.showTextToast(mContext, subjectKnowledge.msg);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                apiListener.onFailed(null);
            }
        };

        XXBHttpResponseHandler mXXBHttpResponseHandler = new XXBHttpResponseHandler(mContext, mHttpResponseHandler);
        String cookie = PrefAppStore.getCookie(mContext);
        HttpHelper.addHeader(needCookie, cookie);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(null, false, "https://webapi.example/api/user/getDefaultGradeAndSubject", params, mXXBHttpResponseHandler, true);
        } else {
            apiListener.onFailed(null);
        }
    }

    //根据用户当前年级获取对应的subjectList 根据grade,subjectlist
    public void getSubjectListByGrade(boolean needCookie,int edu_grade_id){
        // Works like getSubjectListByGradeId but calls a different endpoint, and a nonzero status
        // is reported without a toast.
        final RequestParams params = new RequestParams();
        params.put("edu_grade_id", edu_grade_id);
        AsyncHttpResponseHandler mHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String gredeAndSubject = "";
                if (responseBody == null) {
                    gredeAndSubject = "";
                } else {
                    gredeAndSubject = new String(responseBody);
                }
                CircleSubjectMode subjectMode = new Gson().fromJson(gredeAndSubject, CircleSubjectMode.class);
                if (subjectMode .status == 0 && subjectMode.result != null) {
                    apiListener.onSuccess(subjectMode);
                } else {
                    apiListener.onFailed(subjectMode);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                apiListener.onFailed(null);
            }
        };

        XXBHttpResponseHandler mXXBHttpResponseHandler = new XXBHttpResponseHandler(mContext, mHttpResponseHandler);
        String cookie = PrefAppStore.getCookie(mContext);
        HttpHelper.addHeader(needCookie, cookie);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(null, false, "https://webapi.example/api/recommend/getSubjectListByGradeId", params, mXXBHttpResponseHandler, true);
        } else {
            apiListener.onFailed(null);
        }
    }

    //发送点赞
    public void sendPraise(boolean needCookie,ArrayList<PraiseRequest> list){

        // Sends praise counts for several topics in one request.
        Gson gson  = new Gson();
        final RequestParams args = new RequestParams();
        // Gson serializes the whole PraiseRequest list into one JSON array string under
        // topic_counts. Example: two requests become a single field holding "[{...},{...}]".
        args.put("topic_counts", gson.toJson(list).toString());
        AsyncHttpResponseHandler mAsyncHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A null body is treated as an empty string before parsing.
                String response = responseBody==null?"":new String(responseBody);
                PraiseMode praiseMode = new Gson().fromJson(response, PraiseMode.class);
                // Success needs status 0 and a result; otherwise the model goes to onFailed and
                // its message is shown as a toast.
                if (praiseMode.status == 0 && praiseMode.result != null) {
                    apiListener.onSuccess(praiseMode);
                } else {
                    apiListener.onFailed(praiseMode);
                    AppUtils.showTextToast(mContext, praiseMode.msg);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                apiListener.onFailed(null);
            }
        };
        XXBHttpResponseHandler https = new XXBHttpResponseHandler(mContext, mAsyncHttpResponseHandler);

        String cookie = PrefAppStore.getCookie(mContext);
        HttpHelper.addHeader(needCookie, cookie);
        // The request is sent only when the device is online and a user is logged in; otherwise
        // onFailed(null) is called without a request.
        if(CheckHttpUtil.checkHttpState(mContext) && PrefAppStore.getUserLogin(mContext)){
            HttpHelper.post(null,false,"https://webapi.example/api/entertopic/praise",args,https,true);
        } else{
            apiListener.onFailed(null);
        }

    }
}
