/*
 * Backs a teacher list whose row layout and click behaviour depend on models.type: 3 lets the user
 * tick teachers for a batch follow, 4 offers to request a teacher's explanation of a question, 2
 * shows "my teachers", 5 shows nearby teachers, and 6 and every other value show a follow button.
 * The full data stays in models.result, while getCount, getItem and getView read teacherRemains,
 * which initTeacherRemains rebuilds by filtering out the ids in teacherDeletedIds. Any change to
 * the result or to the deletions therefore needs a rebuild and then notifyDataSetChanged. The
 * batch selection lives in teacherIds, and each change between empty and non-empty is posted on
 * EventBus. Clicks open detail screens or start follow calls, purchases or IM conversations, and
 * these paths cast the context to Activity.
 */
package com.norletia.picqas.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.chat.ChatActivityEx;
import com.norletia.chat.plug.message.QuestionMessage;
import com.norletia.im.core.im.ABCIMClient;
import com.norletia.im.core.listener.ABCResultCallback;
import com.norletia.im.core.message.conversation.ABCConversation;
import com.norletia.im.core.message.system.ABCMessage;
import com.norletia.im.core.message.system.ConversationType;
import com.norletia.im.util.ABCErrorCode;
import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.HomeActivity;
import com.norletia.picqas.MoreMediasActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.activity.DynamicTeacherListActivity;
import com.norletia.picqas.activity.TeacherDetailNewActivity;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.TeacherApi;
import com.norletia.picqas.api.XxbMemberApi;
import com.norletia.picqas.event.BatchFollowTeacherEmptyEvent;
import com.norletia.picqas.event.BatchFollowTeacherEvent;
import com.norletia.picqas.event.TeacherFollowEvent;
import com.norletia.picqas.event.TeacherListEmptyEvent;
import com.norletia.picqas.fragment.AnswerFragment;
import com.norletia.picqas.model.Problem;
import com.norletia.picqas.model.RequestTeacherCountModel;
import com.norletia.picqas.model.TeacherBatchFollowModel;
import com.norletia.picqas.model.TeacherItem;
import com.norletia.picqas.model.TeacherListModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.PubllishDynamicDialog;
import com.norletia.picqas.widget.YesNoDialog;
import com.norletia.util.AppUtils;
import com.evmera.net.NetworkUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;

public class TeacherListAdapter extends BaseAdapter implements BaseApi.APIListener {
    public int                     BUY_SUC            = 1001;
    public static final int        REQ_PAY_AUDIO_LOGIN= 3;
    /**
     * Price passed to Utils.doBuyFree in the non-member branch of purchaseAudioOrBaiBan.
     */
    public  int  gold=1;
    /**
     * 老师的id列表
     */
    private LinkedList<String>     teacherIds;
    private LayoutInflater         mInflater;
    /**
     * Never reassigned after construction; type picks the row holder and is also the request code
     * when a detail screen is opened, and result keeps every loaded item, hidden ones included.
     */
    private TeacherListModel       models;
    /**
     * Cast to Activity for setResult, finish and startActivityForResult, so the adapter must be
     * built with an Activity.
     */
    private Context                mContext;
    /**
     * 需要删除的老师的id
     */
    private ArrayList<String>      teacherDeletedIds  = new ArrayList<>();
    /**
     * 未被删除、需要显示的老师
     */
    private ArrayList<TeacherItem> teacherRemains     = new ArrayList<>();
    /**
     * Set only by the longer constructors and null otherwise; questionId is sent to
     * checkIfCanRequest, and both ids go to the paid request in doBuyAudio.
     */
    private String                 imageId;
    private String                 questionId;
    /**
     * Only the five-argument constructor sets this; while it is null, requestTeacher still creates
     * the conversation but sends no question and opens no chat.
     */
    private Problem problem;

    /**
     * Field initializers have already run, so teacherDeletedIds is empty here and the first filter
     * keeps every item of models.result; a null model or result leaves teacherRemains empty and
     * getCount at zero.
     */
    public TeacherListAdapter(Context context, TeacherListModel models) {
        this.mContext = context;
        this.models = models;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        teacherIds = new LinkedList<>();
        initTeacherRemains(models);
    }

    public TeacherListAdapter(Context context, TeacherListModel models, String imageId, String questionId) {
        // Filtering runs inside the delegated constructor before the ids are set; neither id takes
        // part in filtering.
        this(context, models);
        this.imageId = imageId;
        this.questionId = questionId;
    }

    public TeacherListAdapter(Context context, TeacherListModel models, String imageId, String questionId, Problem problem)
    {
        this(context,models);
        this.imageId = imageId;
        this.questionId = questionId;
        this.problem =problem;
    }
    /**
     * Rebuilds teacherRemains from scratch by copying, in order, each item of models.result whose
     * teacherId is not in teacherDeletedIds. For example, result [A, B, C] with deletions [B]
     * gives [A, C]. A null model or result returns early and keeps the old list. Items are shared
     * references, so a field changed through one list shows in the other.
     */
    public void initTeacherRemains(TeacherListModel models) {
        if (models == null || models.result == null) {
            return;
        }
        teacherRemains.clear();
        for (TeacherItem item : models.result) {
            if (!teacherDeletedIds.contains(item.teacherId)) {
                teacherRemains.add(item);
            }
        }
    }

    /**
     * Hides one teacher. It records the id, drops it from the selection when the list type is 3,
     * refilters, and posts TeacherListEmptyEvent(true) once nothing is left to show. Adding the
     * same id twice stores it twice, so a single removeTeacherDeleted call will not unhide it.
     */
    public void addTeacherDeleted(String teacherId) {
        teacherDeletedIds.add(teacherId);
        if (3 == models.type) {// 可批量关注
            teacherIds.remove(teacherId);
        }
        initTeacherRemains(models);
        if (teacherRemains.isEmpty()) {
            TeacherListEmptyEvent event = new TeacherListEmptyEvent(true);
            EventBus.getDefault()
                    .post(event);
        }
        notifyDataSetChanged();
    }

    /**
     * ArrayList.remove removes only the first matching id, and does nothing when the id was never
     * added; the refilter then shows the item again if no copy of the id remains.
     */
    public void removeTeacherDeleted(String teacherId) {
        teacherDeletedIds.remove(teacherId);
        initTeacherRemains(models);
        notifyDataSetChanged();
    }

    /**
     * Appends a page to the full result and refilters, so ids already deleted stay hidden in the
     * new page as well. models.result must be non-null, and the caller has to call
     * notifyDataSetChanged because this method does not.
     */
    public void addMore(ArrayList<TeacherItem> items) {
        models.result.addAll(items);
        initTeacherRemains(models);
    }

    /**
     * Clears the data, the visible list and the deletions but leaves teacherIds and does not
     * refresh the rows.
     */
    public void clearData() {
        models.result.clear();
        teacherRemains.clear();
        teacherDeletedIds.clear();
    }

    /**
     * Sets isFollowed on every item with this id in both lists, so duplicates are covered too,
     * then refreshes once; a null id returns before any change.
     */
    public void updateTeacherFollow(String teacherId, boolean isFollowed) {
        // 更新所有列表中的数据
        if (teacherId == null) {
            return;
        }
        if (models != null && models.result != null) {
            for (TeacherItem item : models.result) {
                if (teacherId.equals(item.teacherId)) {
                    item.isFollowed = isFollowed;
                }
            }
        }
        for (TeacherItem item : teacherRemains) {
            if (teacherId.equals(item.teacherId)) {
                item.isFollowed = isFollowed;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return teacherRemains.size();
    }

    @Override
    public Object getItem(int position) {
        return teacherRemains.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever an item above is hidden.
        return position;
    }
    /**
     * 根据列表类型选择不同的布局和ViewHolder
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        BaseViewHolder holder;
        // A recycled view keeps the holder class chosen when it was inflated. This works only
        // while models.type stays the same, because the adapter reports a single view type.
        if (view == null) {
            if (models.type == 3) {
                // Inflating with a null parent drops any layout params set on the row's root
                // element.
                view = mInflater.inflate(R.layout.teacher_item_batch_follow, null);
                holder = new BatchFollowViewHolder();
            } else if (models.type == 4) {
                view = mInflater.inflate(R.layout.teacher_item_request_teacher, null);
                holder = new RequestViewHolder();
            } else if (models.type == 2) {
                view = mInflater.inflate(R.layout.teacher_item_of_my, null);
                holder = new MyTeacherViewHolder();
            } else if (models.type == 5) {
                view = mInflater.inflate(R.layout.teacher_item_nearby, null);
                holder = new NearbyViewHolder();
            } else if (models.type == 6) {
                view = mInflater.inflate(R.layout.teacher_item_recommend, null);
                holder = new FriendTeacherViewHolder();
            } else {
                // Type 6 and every unlisted type share the recommend layout;
                // FriendTeacherViewHolder behaves the same as UnFollowedViewHolder.
                view = mInflater.inflate(R.layout.teacher_item_recommend, null);
                holder = new UnFollowedViewHolder();
            }
            // The common views are looked up first and the layout-specific ones second, and the
            // holder is kept in the tag so recycled rows skip findViewById.
            holder.initBaseView(view);
            holder.initView(view);
            view.setTag(holder);
        } else {
            holder = (BaseViewHolder) view.getTag();
        }
        final TeacherItem item = teacherRemains.get(position);
        holder.bindBaseView(item);
        holder.bindView(item);

        // Request rows (type 4) get no row click, and their avatar opens the details instead. For
        // other types the listener is set again on every bind because a recycled row may now show
        // a different item.
        if (models.type != 4) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转至教师详情
                    doReadTeacherDetail(item.teacherId);
                }
            });
        }
        return view;
    }

    /**
     * Fills the message, exercise and rating fields of BaseViewHolder, which initBaseView leaves
     * null. Only the nearby and my-teacher holders call it, and they are the only ones that call
     * bindMessExerciseAndEvalView.
     */
    private void initMessExerciseAndEvalView(BaseViewHolder holder, View convertView) {
        holder.mMessageCountTv = (TextView) convertView.findViewById(R.id.tv_teacher_message);
        holder.mExerciseEvaluateTv = (TextView) convertView.findViewById(R.id.tv_teacher_exercises_evaluate);
        holder.mMessExerciseAndEvalLayout = (RelativeLayout) convertView.findViewById(R.id.layout_teacher_message_exercise);
        holder.mBottomLine = convertView.findViewById(R.id.view_horizontal_line_bottom_my_teacher);
        holder.mMidLine = convertView.findViewById(R.id.view_horizotal_line_my_teacher);
    }

    private void bindMessExerciseAndEvalView(BaseViewHolder holder, TeacherItem item) {
        // The block is hidden only when both counts add up to zero and there is no rating, as with
        // messageNum 0, audioSetNum 0 and an empty goodEvalRate; the bottom line stays visible in
        // both branches.
        if (item.messageNum + item.audioSetNum == 0 && TextUtils.isEmpty(item.goodEvalRate)) {
            holder.mMessExerciseAndEvalLayout.setVisibility(View.GONE);
            holder.mMidLine.setVisibility(View.GONE);
            holder.mBottomLine.setVisibility(View.VISIBLE);
        } else {
            holder.mMessExerciseAndEvalLayout.setVisibility(View.VISIBLE);
            holder.mMidLine.setVisibility(View.VISIBLE);
            holder.mBottomLine.setVisibility(View.VISIBLE);

            // Texts are reset to empty for zero counts, so a recycled row does not keep the
            // previous teacher's numbers.
            String messStr = "";
            if (item.messageNum != 0) {
                messStr = mContext.getString(R.string.teacher_message_num, item.messageNum);
            }
            holder.mMessageCountTv.setText(messStr);

            StringBuilder builder = new StringBuilder();
            if (item.audioSetNum != 0) {
                builder.append(mContext.getString(R.string.teacher_exercise_book_num, item.audioSetNum));
            }
            // The full-width comma is added whenever a rating exists, so with audioSetNum 0 the
            // text starts with that comma, followed by the label and the rate.
            if (!TextUtils.isEmpty(item.goodEvalRate)) {
                builder.append('，');
                builder.append(mContext.getString(R.string.teacher_exercise_good_evaluate_num));
                builder.append(item.goodEvalRate);
            }
            holder.mExerciseEvaluateTv.setText(builder.toString());
        }
    }

    /**
     * 会员使用产品额度，非会员走购买流程
     */
    public void purchaseAudioOrBaiBan(final TeacherItem item) {
        // Both branches need item.audioInfo to be non-null. A member spends quota through
        // useProduct, and if that fails nothing happens. A non-member goes through Utils.doBuyFree
        // with price gold and fixed numeric arguments. On success, both paths set
        // MoreMediasActivity.BUY_SUC as the host's result, show a toast and finish the host.
        if (Utils.isXxbMember(mContext)) {// 会员
            useProduct(mContext, item.audioInfo.audioId, new AnswerFragment.ICanUseProduct() {
                @Override
                public void canUseProduct() {
                    ((Activity)mContext).setResult(MoreMediasActivity.BUY_SUC);
                    AppUtils.showTextToast(mContext, "购买成功");
                    ((Activity)mContext).finish();
                }

                @Override
                public void canNotUseProduct() {
                }
            });
        } else {
            Utils.doBuyFree((Activity) mContext, gold, 1, 21, 4, new ExerciseBookTeacherDetailAdapter.BuyListener() {
                @Override
                public void onBuyOk() {
                    ((Activity)mContext).setResult(MoreMediasActivity.BUY_SUC);
                    AppUtils.showTextToast(mContext, "购买成功");
                    ((Activity)mContext).finish();
                }
            }, item.audioInfo.audioId);
        }
    }

    /**
     * 使用产品额度，结果通过iCanUseProduct回调
     */
    private void useProduct(Context mContext, String audioId, final AnswerFragment.ICanUseProduct iCanUseProduct) {
        // The parameter shadows the mContext field. The API listener turns success into
        // canUseProduct and failure into canNotUseProduct.
        XxbMemberApi api = new XxbMemberApi(mContext);
        api.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object object) {
                if (iCanUseProduct != null) {
                    iCanUseProduct.canUseProduct();
                }
            }

            @Override
            public void onFailed(Object object) {
                if (iCanUseProduct != null) {
                    iCanUseProduct.canNotUseProduct();
                }
            }
        });
        // When Utils.isFastDoubleClick reports a rapid repeat, no request is sent and neither
        // callback ever fires.
        if (!Utils.isFastDoubleClick()) {
            api.useProduct(audioId, 1, true);
        }
    }

    /**
     * 确认后创建会话，发送题目并进入聊天页面
     */
    private void requestTeacher(final TeacherItem item) {

        // On confirm, a private conversation keyed by the teacher's id, with their avatar and
        // nickname, is created or updated through the IM client. The question is sent only after
        // that succeeds; otherwise a failure toast is shown.
        YesNoDialog.DialogListener listener = new YesNoDialog.DialogListener() {
            @Override
            public void onConfirm() {
                ABCConversation conversation = ABCConversation.obtain(item.teacherId,
                        ConversationType.PRIVATE,
                        item.avatarUrl,
                        item.nickname);
                ABCIMClient.getInstance().createOrUpdateConversation(conversation, new ABCResultCallback<ABCConversation>() {
                    @Override
                    public void onSuccess(ABCConversation abcConversation) {
                        if(problem != null)
                        {
                            // The question message carries the problem's image uuid, qid, content
                            // and image url.
                            QuestionMessage quesMsg = QuestionMessage.obtain(problem.imgUuid,problem.qid,problem.content,problem.img_url);
                            ABCMessage abcMessage = ABCMessage.obtain(item.teacherId,ConversationType.PRIVATE,quesMsg);
                            // A null callback means the send result is not observed, and the chat
                            // screen opens right away rather than after delivery.
                            ABCIMClient.getInstance().sendMessage(abcMessage,null);
                            ChatActivityEx.startMessageActivity(mContext,abcConversation);
                        }
                    }

                    @Override
                    public void onError(ABCErrorCode abcErrorCode) {
                        AppUtils.showTextToast(mContext, "请求失败，请稍后再试");
                    }
                });
            }

            @Override
            public void onCancel() {
                // No operation
            }
        };
        // The prompt is markup that shows the nickname in a coloured font tag.
        new YesNoDialog(mContext, R.style.class_dialog, YesNoDialog.TYPE_YES_NO, "取消", "发送请求", "向<font color='#3689d5'>"
                + item.nickname + "</font>老师请求讲解", listener).show();
    }

    /**
     * Binds the request button. A member's tap first asks the server through
     * checkIfCanRequest(questionId), and only a RequestTeacherCountModel is acted on. A
     * teacherCount of 2 goes on to requestTeacher, while 3 or more shows a notice dialog whose
     * buttons do nothing. A failed check does nothing. A non-member goes to doBuyAudio with the
     * given ifBuy.
     */
    private void doUnRequestAndIsFree(ImageView v, final TeacherItem item, final boolean ifBuy) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isXxbMember(mContext)) {
                    final TeacherApi api = new TeacherApi(mContext);
                    api.setAPIListener(new BaseApi.APIListener() {
                        @Override
                        public void onSuccess(Object o) {
                            if (o instanceof RequestTeacherCountModel) {
                                RequestTeacherCountModel model = (RequestTeacherCountModel) o;
                                if (model.result.teacherCount >= 3) {
                                    YesNoDialog.DialogListener listener = new YesNoDialog.DialogListener() {
                                        @Override
                                        public void onConfirm() {
                                            // 确认按钮，无操作
                                        }

                                        @Override
                                        public void onCancel() {
                                            // 取消按钮，无操作
                                        }
                                    };
                                    new YesNoDialog(mContext, R.style.class_dialog, "你己向3位老师请求同一道题了，若还有疑惑可以与老师互动询问哦", "我知道了", listener).show();
                                } else {
                                    requestTeacher(item);
                                }
                            }
                        }

                        @Override
                        public void onFailed(Object o) {

                        }
                    });
                    api.checkIfCanRequest(questionId);
                } else {
                    doBuyAudio(item, ifBuy);
                }
            }
        });
    }

    /**
     * The inner block only limits the scope of content and listener. Confirming the "free
     * explanation" dialog leads to purchaseAudioOrBaiBan.
     */
    private void startSubjectDetail(final TeacherItem item) {
        String content;
        {
            content = "<p>" + item.nickname + "老师讲解</p>此讲解免费";
            YesNoDialog.DialogListener listener = new YesNoDialog.DialogListener() {
                @Override
                public void onConfirm() {
                    purchaseAudioOrBaiBan(item);
                }

                @Override
                public void onCancel() {
                    // 什么也不做
                }
            };
            new YesNoDialog(mContext, R.style.class_dialog, 1, "取消", "确定", content, listener).show();
        }
    }

    /**
     * 请求老师服务 收费处理
     */
    private void doBuyAudio(final TeacherItem item, final boolean ifBuy) {
        // The price comes from HomeActivity.olconfig_reqteacher_price. Any parse failure,
        // including a null value, keeps the default of 1, and a negative value is clamped to 0.
        // For example, "5" gives 5, "abc" gives 1 and "-3" gives 0.
        int price = 1;
        try {
            price = Integer.valueOf(HomeActivity.olconfig_reqteacher_price);
        } catch (Exception e) {
        }
        if (price < 0) {
            price = 0;
        }
        // When ifBuy is true, the purchase passes the audio id and nickname and finishes the host
        // on success, so item.audioInfo must be non-null. Otherwise it passes questionId, imageId
        // and teacherId and stays on the list. Both paths set hasAsk and refresh the rows.
        if (ifBuy) {
            Utils.doBuy((Activity) mContext, price, 1, 3, 6,
                    new ExerciseBookTeacherDetailAdapter.BuyListener() {
                        @Override
                        public void onBuyOk() {
                            ((Activity)mContext).setResult(MoreMediasActivity.BUY_SUC);
                            item.hasAsk = true;
                            notifyDataSetChanged();
                            if (ifBuy) {
                                ((Activity)mContext).finish();
                            }
                        }
                    }, item.audioInfo.audioId, item.nickname);
        } else {
            Utils.doBuy((Activity) mContext, price, 1, 3, 5,
                    new ExerciseBookTeacherDetailAdapter.BuyListener() {
                        @Override
                        public void onBuyOk() {
                            ((Activity)mContext).setResult(MoreMediasActivity.BUY_SUC);
                            item.hasAsk = true;
                            notifyDataSetChanged();
                        }
                    }, questionId, imageId, item.teacherId);
        }
    }

    /**
     * 进入老师详情
     */
    private void doReadTeacherDetail(String id) {
        // Started for a result with models.type as the request code, so the host can tell which
        // kind of list opened the details.
        Intent intent = new Intent(mContext, TeacherDetailNewActivity.class);
        intent.putExtra("teacher_id", id);
        ((Activity) mContext).startActivityForResult(intent, models.type);
    }

    /**
     * Returns the field itself, so whatever the caller adds or removes changes the selection that
     * the batch rows show.
     */
    public LinkedList<String> getTeacherIds() {
        return teacherIds;
    }

    // 清空已选择的老师id，并通知选择为空
    public void clearTeacherIds() {
        // The event is posted even when the selection was already empty. Rows are not refreshed,
        // so checkmarks stay until the next notifyDataSetChanged.
        if (teacherIds != null) {
            teacherIds.clear();
        }
        BatchFollowTeacherEmptyEvent emptyEvent = new BatchFollowTeacherEmptyEvent();
        emptyEvent.isEmpty = true;
        EventBus.getDefault()
                .post(emptyEvent);
    }

    /**
     * Registers this adapter as listener, so a TeacherBatchFollowModel result closes the host in
     * onSuccess. The event is posted as soon as the request has been handed to the API, before any
     * response arrives.
     */
    public void batchFollowTeachers() {
        if (teacherIds != null && teacherIds.size() > 0) {
            final TeacherApi api = new TeacherApi(mContext);
            api.setAPIListener(this);
            api.batchFollowTeachers(false, teacherIds);
            BatchFollowTeacherEvent event = new BatchFollowTeacherEvent();
            event.isEmpty = (teacherIds.size() <= 0);
            EventBus.getDefault()
                    .post(event);
        }
    }

    @Override
    public void onSuccess(Object object) {
        if (object instanceof TeacherBatchFollowModel) {
            // 关闭当前页面
            ((Activity) mContext).finish();
        }
    }

    @Override
    public void onFailed(Object object) {

    }

    /**
     * Non-static, so the holders can use adapter state such as mContext and teacherIds. It holds
     * the views common to every layout; the message and exercise fields are filled only by holders
     * that call initMessExerciseAndEvalView.
     */
    public abstract class BaseViewHolder {

        public ImageView photoIv;
        public ImageView genderIv;
        public ImageView orgnizationIv;
        public TextView  nameTv;
        public TextView  yearTv;
        public ImageView starIv;
        public TextView  gradeTv;
        public TextView  subjectTv;
        public RelativeLayout mMessExerciseAndEvalLayout;
        public TextView     mMessageCountTv;
        public TextView     mExerciseEvaluateTv;
        public LinearLayout subjectGradeLayout;
        public View subjectGradeSplitLine;
        public View mMidLine;
        public View mBottomLine;

        public void initBaseView(View convertView) {
            photoIv = (ImageView) convertView.findViewById(R.id.iv_teacher_photo);
            genderIv = (ImageView) convertView.findViewById(R.id.gender);
            orgnizationIv = (ImageView) convertView.findViewById(R.id.iv_teacher_orgnization);
            nameTv = (TextView) convertView.findViewById(R.id.tv_teacher_name);
            yearTv = (TextView) convertView.findViewById(R.id.tv_teacher_year);
            starIv = (ImageView) convertView.findViewById(R.id.iv_teacher_star);
            gradeTv = (TextView) convertView.findViewById(R.id.tv_teacher_grade);
            subjectTv = (TextView) convertView.findViewById(R.id.tv_teacher_subject);
            subjectGradeLayout = (LinearLayout) convertView.findViewById(R.id.layout_teacher_subject_grade);
            subjectGradeSplitLine = convertView.findViewById(R.id.line_split_teacher_grade);
        }

        /**
         * Each visible property is set on both branches, so a recycled row never keeps the
         * previous teacher's badge, gender, star or subject state.
         */
        public void bindBaseView(final TeacherItem item) {
            if (item.isOrgTeacher) {
                orgnizationIv.setVisibility(View.VISIBLE);
            } else {
                orgnizationIv.setVisibility(View.GONE);
            }
            // Utils.getTeacherNickName picks the displayed name from nickname and name.
            String name = Utils.getTeacherNickName(item.nickname, item.name);
            nameTv.setText(name);
            // The avatar is loaded only for gender 1 or 2, each with its own placeholder options;
            // any other value loads nothing and clears the avatar.
            if (item.gender == 2) {
                genderIv.setVisibility(View.VISIBLE);
                genderIv.setImageResource(R.drawable.girl);
                ImageLoader.getInstance().displayImage(item.avatarUrl, photoIv, EDUApplication.options_Teacher_Girl, null);
            } else if (item.gender == 1) {
                genderIv.setVisibility(View.VISIBLE);
                genderIv.setImageResource(R.drawable.boy);
                ImageLoader.getInstance().displayImage(item.avatarUrl, photoIv, EDUApplication.options_Teacher, null);
            } else {
                genderIv.setVisibility(View.GONE);
                ImageLoader.getInstance().cancelDisplayTask(photoIv);
                photoIv.setImageDrawable(null);
            }
            yearTv.setText(item.courseYear + "年教龄");
            // A zero resource id from getResourceFromStar hides the star icon.
            int imageId = Utils.getResourceFromStar(item.star, true);
            if (imageId != 0) {
                starIv.setVisibility(View.VISIBLE);
                starIv.setImageResource(imageId);
            } else {
                starIv.setVisibility(View.GONE);
            }

            // When grades and subjects are both empty the block is hidden; when only one is empty
            // the block shows without the separator. For example, grades set and subjects empty
            // gives the layout visible and the line gone.
            if (TextUtils.isEmpty(item.grades) && TextUtils.isEmpty(item.subjects)) {
                subjectGradeLayout.setVisibility(View.GONE);
            } else {
                subjectGradeLayout.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(item.grades) || TextUtils.isEmpty(item.subjects)) {
                    subjectGradeSplitLine.setVisibility(View.GONE);
                } else {
                    subjectGradeSplitLine.setVisibility(View.VISIBLE);
                }
                gradeTv.setText(item.grades);
                subjectTv.setText(item.subjects);
            }
        }

        public abstract void bindView(TeacherItem item);

        public abstract void initView(View convertView);

    }

    /**
     * The follow-button row is used for type 6, for unlisted types and, through NearbyViewHolder,
     * for nearby teachers.
     */
    public class UnFollowedViewHolder extends BaseViewHolder {

        // 已关注与+关注共用一个按钮
        public Button              followBtn;
        public RelativeLayout       followLayout;
        @Override
        public void initView(View baseView) {
            followBtn = (Button) baseView.findViewById(R.id.btn_teacher_follow);
            followLayout = (RelativeLayout) baseView.findViewById(R.id.layout_teacher_right);
        }

        @Override
        public void bindView(final TeacherItem item) {
            // Text, colour and background are all reset on each bind, so a recycled button matches
            // the current item's isFollowed.
            followBtn.setVisibility(View.VISIBLE);
            if (item.isFollowed) {
                followBtn.setText("已关注");
                followBtn.setTextColor(mContext.getResources()
                        .getColor(R.color.grade_subject_text_color));
                followBtn.setBackgroundResource(R.drawable.radius_grays_border);
            } else {
                followBtn.setText("+关注");
                ColorStateList colorStateList = mContext.getResources().getColorStateList(R.color.selector_yellow_default_white_pressed);
                followBtn.setTextColor(colorStateList);
                followBtn.setBackgroundResource(R.drawable.selector_w1_default_yellow_pressed);
            }
            followBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A follow tap checks the network first, then the login state; a logged-out
                    // user is sent to the login screen.
                    if (!NetworkUtil.isNetworkAvailable(mContext)) {
                        AppUtils.showTextToast(mContext, "没有网络了，检查一下吧！");
                        return;
                    }
                    if (PrefAppStore.getUserLogin(mContext)) {
                        // A tap on an already followed teacher does nothing, because this button
                        // never unfollows.
                        if (!item.isFollowed) {
                            // 标记为已关注
                            updateTeacherFollow(item.teacherId, true);
                            TeacherFollowEvent event = new TeacherFollowEvent();
                            event.teacherId = item.teacherId;
                            event.isFollowNow = true;
                            EventBus.getDefault()
                                    .post(event);
                            notifyDataSetChanged();
                            PubllishDynamicDialog publlishDynamicDialog = new PubllishDynamicDialog(mContext, 52, item.teacherId, "关注成功", "保存到“学习圈-我的老师”", new PubllishDynamicDialog.PubllishDynamicDialogListener() {
                                @Override
                                public void confirm() {

                                }
                            });
                            publlishDynamicDialog.show();
                            TeacherApi api = new TeacherApi(mContext);
                            // A success is handed to the adapter's onSuccess; a failure undoes the
                            // local follow and posts an event with isFollowNow false so other
                            // screens revert too.
                            api.setAPIListener(new BaseApi.APIListener() {
                                @Override
                                public void onSuccess(Object object) {
                                    TeacherListAdapter.this.onSuccess(object);
                                }

                                @Override
                                public void onFailed(Object object) {
                                    updateTeacherFollow(item.teacherId, false);
                                    TeacherFollowEvent revertEvent = new TeacherFollowEvent();
                                    revertEvent.teacherId = item.teacherId;
                                    revertEvent.isFollowNow = false;
                                    EventBus.getDefault()
                                            .post(revertEvent);
                                }
                            });
                            api.updateTeacherFollow(item.teacherId, 1);
                        }
                    } else {
                        AppUtils.startLoginActivity(mContext);
                    }
                }
            });
        }

    }

    /**
     * The selection state is kept in the adapter's teacherIds, not in the row, so it survives
     * recycling.
     */
    public class BatchFollowViewHolder extends BaseViewHolder {

        public ImageView selectIv;

        @Override
        public void initView(View convertView) {
            selectIv = (ImageView) convertView.findViewById(R.id.iv_teacher_select);
        }

        @Override
        public void bindView(final TeacherItem item) {
            selectIv.setVisibility(View.VISIBLE);
            selectIv.setTag(false);
            // The checkmark is derived from teacherIds on every bind.
            if (teacherIds.contains(item.teacherId)) {// 已选中的老师
                selectIv.setImageResource(R.drawable.ic_selected_yes);
            } else {
                selectIv.setImageResource(R.drawable.ic_selected_no);
            }
            selectIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Events fire only on a change between empty and non-empty, and the non-empty
                    // event is posted before the add. For example, tapping A on an empty selection
                    // posts false, tapping B posts nothing, and untapping both posts true after
                    // the last removal.
                    if (teacherIds.contains(item.teacherId)) {
                        selectIv.setTag(false);
                        selectIv.setImageResource(R.drawable.ic_selected_no);
                        teacherIds.remove(item.teacherId);
                        if (teacherIds.isEmpty()) {
                            BatchFollowTeacherEmptyEvent emptyEvent = new BatchFollowTeacherEmptyEvent();
                            emptyEvent.isEmpty = true;
                            EventBus.getDefault()
                                    .post(emptyEvent);
                        }
                    } else {
                        selectIv.setImageResource(R.drawable.ic_selected_yes);
                        if (teacherIds.isEmpty()) {
                            BatchFollowTeacherEmptyEvent emptyEvent = new BatchFollowTeacherEmptyEvent();
                            emptyEvent.isEmpty = false;
                            EventBus.getDefault()
                                    .post(emptyEvent);
                        }
                        teacherIds.add(item.teacherId);
                    }
                }
            });

        }
    }

    /**
     * Row for types 4: the request button and an avatar that opens details, since request rows
     * have no row click.
     */
    public class RequestViewHolder extends BaseViewHolder {

        public ImageView requestBtn;
        public TextView  busyTv;
        public TextView  recordTipsTv;

        @Override
        public void initView(View convertView) {
            requestBtn = (ImageView) convertView.findViewById(R.id.btn_teacher_request);
            busyTv = (TextView) convertView.findViewById(R.id.tv_teacher_busy);
            recordTipsTv = (TextView) convertView.findViewById(R.id.is_record_tips);
        }

        @Override
        public void bindView(final TeacherItem item) {
            // hasBuy stays false when audioInfo is null, which sends a non-member to the purchase
            // that passes questionId, imageId and teacherId.
            boolean hasBuy = false;
            if (item.audioInfo != null) {
                int copyright = item.audioInfo.copyright;
                hasBuy = item.audioInfo.hasBuy;
                boolean isOffline = item.audioInfo.offline;
            }

            photoIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doReadTeacherDetail(item.teacherId);
                }
            });

            // A member asks at most 3 teachers per question; anyone else pays for the request.
            doUnRequestAndIsFree(requestBtn, item, hasBuy);
        }
    }

    /**
     * Adds the distance and the message/exercise block on top of the follow row; super runs first
     * so the follow views are set up.
     */
    public class NearbyViewHolder extends UnFollowedViewHolder {

        public TextView distanceTv;

        @Override
        public void initView(View convertView) {
            super.initView(convertView);
            distanceTv = (TextView) convertView.findViewById(R.id.tv_teacher_distance);
            initMessExerciseAndEvalView(this, convertView);
        }

        @Override
        public void bindView(final TeacherItem item) {
            super.bindView(item);
            distanceTv.setVisibility(View.VISIBLE);
            // The distance is cast to int before the m suffix, so a fractional 152.9 shows as
            // 152m.
            distanceTv.setText((int) (item.distance) + "m");
            bindMessExerciseAndEvalView(this, item);
        }
    }

    /**
     * In this layout layout_teacher_right is the news area, and tapping it opens the teacher's
     * dynamic list.
     */
    public class MyTeacherViewHolder extends BaseViewHolder {

        public RelativeLayout mTeacherNewsLayout;
        public TextView       mTeacherNewsTv;
        @Override
        public void initView(View convertView) {
            mTeacherNewsTv = (TextView) convertView.findViewById(R.id.tv_teacher_news);
            mTeacherNewsLayout = (RelativeLayout) convertView.findViewById(R.id.layout_teacher_right);
            initMessExerciseAndEvalView(this, convertView);
        }

        @Override
        public void bindView(final TeacherItem item) {
            mTeacherNewsTv.setVisibility(View.VISIBLE);
            mTeacherNewsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DynamicTeacherListActivity.openDynamicTeacherListActivity(mContext, item.teacherId);
                }
            });
            bindMessExerciseAndEvalView(this, item);
        }
    }

    /**
     * Both overrides only call super, so this holder behaves the same as UnFollowedViewHolder.
     */
    public class FriendTeacherViewHolder extends UnFollowedViewHolder {

        @Override
        public void initView(View convertView) {
            super.initView(convertView);
        }

        @Override
        public void bindView(final TeacherItem item) {
            super.bindView(item);
        }
    }

    /**
     * Changes messageNum by plus or minus one on the first visible item with this id, then
     * refreshes and stops. Hidden items and later duplicates are left alone. Because the item
     * object is shared with models.result, the new count survives a refilter.
     */
    public void addTeacherMessage(String teacher_id, boolean isAddMessage) {
        if (teacherRemains != null) {
            for (TeacherItem item : teacherRemains) {
                if (item.teacherId != null && item.teacherId.equals(teacher_id)) {
                    if (isAddMessage) {
                        item.messageNum = item.messageNum + 1;
                    } else {
                        item.messageNum = item.messageNum - 1;
                    }
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Posts isEmpty true only when this removal took out the last selected id; an id that is not
     * selected leaves a non-empty list unchanged and posts nothing, and no row is refreshed.
     */
    public void removeSelectIdIfExisted(String teacher_id) {
        if (teacherIds != null && teacherIds.size() > 0) {
            teacherIds.remove(teacher_id);
            if (teacherIds.isEmpty()) {
                BatchFollowTeacherEmptyEvent emptyEvent = new BatchFollowTeacherEmptyEvent();
                emptyEvent.isEmpty = true;
                EventBus.getDefault()
                        .post(emptyEvent);
            }
        }
    }

}
