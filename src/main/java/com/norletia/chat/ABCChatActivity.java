/*
 * Runs a chat screen for the one conversation passed in the launching intent. It connects the IM
 * client when needed, loads history in pages of 20 into a message adapter whose index 0 is the
 * newest message, and sends text, voice and menu-plug messages through the same client. Received,
 * sent, updated and deleted messages arrive through the four listeners registered in onCreate and
 * are matched to this conversation or to existing rows by id. The proximity sensor and a headset
 * receiver choose the audio route and turn the screen off during earpiece playback, and subclasses
 * supply the image loader, loading indicator and item click handling.
 */
package com.norletia.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.norletia.chat.helper.ChatUserHelper;
import com.norletia.chat.helper.IChatUserHelper;
import com.norletia.chat.helper.IChatUserViewHelper;
import com.norletia.chat.input.InputChatInputView;
import com.norletia.chat.input.InputMenuView;
import com.norletia.chat.listener.ABCChatListener;
import com.norletia.chat.plug.page.IABCPlug;
import com.norletia.chat.plug.page.TakePlug;
import com.norletia.chat.record.InputRecordVoiceListener;
import com.norletia.chat.record.InputVoiceRecordView;
import com.norletia.im.core.im.ABCIMClient;
import com.norletia.im.core.listener.ABCConnectionStatusListener;
import com.norletia.im.core.listener.ABCISendMediaMessageCallback;
import com.norletia.im.core.listener.ABCOnMessageNotifyListener;
import com.norletia.im.core.listener.ABCOnReceiveMessageListener;
import com.norletia.im.core.listener.ABCOnSendNotify;
import com.norletia.im.core.listener.ABCResultCallback;
import com.norletia.im.core.message.content.ABCMediaContent;
import com.norletia.im.core.message.content.ABCMentionedInfo;
import com.norletia.im.core.message.content.ABCMessageContent;
import com.norletia.im.core.message.conversation.ABCConversation;
import com.norletia.im.core.message.plug.ABCAudioMessage;
import com.norletia.im.core.message.plug.ABCRecallMessage;
import com.norletia.im.core.message.plug.ABCTextMessage;
import com.norletia.im.core.message.system.ABCMessage;
import com.norletia.im.mo.ABCConnectState;
import com.norletia.im.mo.ABCUserInfo;
import com.norletia.im.push.notification.ABCNotificationInterface;
import com.norletia.im.util.ABCErrorCode;
import com.norletia.imkit.commons.ABCImageLoader;
import com.norletia.imkit.listener.ABCOnMsgListener;
import com.norletia.imkit.messages.ABCMessageListView;
import com.norletia.imkit.messages.ABCMsgListAdapter;
import com.norletia.imkit.messages.ABCViewHolderController;
import com.norletia.imkit.model.ABCUIMessage;
import com.norletia.input.kit.EmoticonsKeyboardUtils;
import com.norletia.picqas.R;
import com.norletia.picqas.prefs.PrefAppStore;
import in.srain.cube.views.ptr.PtrFrameLayout;
import com.sj.emoji.c;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.norletia.common.util.util.ALog;

import sj.keyboard.interfaces.EmoticonClickListener;
import sj.keyboard.widget.EmoticonsEditText;
import sj.keyboard.widget.FuncLayout;

public abstract class ABCChatActivity extends Activity
        implements
        SensorEventListener, View.OnTouchListener, IChatUserViewHelper, ABCChatListener, ABCConnectionStatusListener, ABCOnMessageNotifyListener, ABCOnReceiveMessageListener, ABCOnSendNotify, FuncLayout.OnFuncKeyBoardListener {

    private static final String TAG = "ABCChatActivity";
    /**
     * Number of messages asked for in every history request, both the first load and each pull for
     * older messages.
     */
    private static final int PAGE_SIZE = 20;

    protected ABCConversation conversation;

    private TextView tvTitle;
    protected InputMethodManager mImm;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;
    private HeadsetDetectReceiver mReceiver;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    private PtrFrameLayout mPtrLayout;
    private ABCMsgListAdapter<ABCUIMessage> mAdapter;
    private ABCMessageListView mChatView;
    private Window mWindow;
    private InputChatInputView mChatInputView;
    private InputMenuView mInputMenuView;
    private InputVoiceRecordView mVoiceRecordView;
    /**
     * Current user read from preferences in onCreate; the take plug in the input menu receives it.
     */
    private ABCUserInfo userInfo = null;
    /**
     * Set once the first page has been requested while connected, so a later connect event does
     * not clear and reload the list.
     */
    private boolean isInitData = false;

    @Override
    protected void onResume() {
        super.onResume();
        // While not connected, a connection is started and the loading indicator shown;
        // onConnectStatusChange hides it and loads history when STATE_CONNECTED arrives.
        if (ABCIMClient.getInstance().getConnectState() != ABCConnectState.STATE_CONNECTED) {
            ABCIMClient.getInstance().connect();
            showLoading();
        }

        mInputMenuView.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ABCNotificationInterface.removeAllNotification(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abc_chat_activity);
        mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mWindow = this.getWindow();
        // Registered before the conversation and user checks, so the sensor manager already exists
        // for onDestroy when onCreate finishes early.
        registerProximitySensorListener();

        // 获取 conversation 对象
        conversation = getIntent().getParcelableExtra("ABCConversation");
        // Without a conversation or a stored user the screen closes here, and the views, adapter
        // and IM listeners below are not set up.
        if (conversation == null) {
            this.finish();
            return;
        }

        userInfo = PrefAppStore.getCurrentUserInfo(this);
        if (userInfo == null) {
            this.finish();
            return;
        }

        // initView must run before initData, because initData clears mAdapter, which initView
        // creates through initMsgAdapter.
        initView();
        initData();

        // onDestroy removes each of these four listeners again.
        ABCIMClient.getInstance().registerOnConnectListener(this);
        ABCIMClient.getInstance().registerOnMessageNotifyListener(this);
        ABCIMClient.getInstance().registerOnReceiveListener(this);
        ABCIMClient.getInstance().registerOnSendNotifyListener(this);
    }

    @Override
    public void onConnectStatusChange(ABCConnectState connectState) {
        // 连接IM 成功
        if (connectState == ABCConnectState.STATE_CONNECTED) {
            // 获取message
            dismissLoading();
            // The first page is loaded here only when onCreate ran while disconnected; otherwise
            // initData already filled the list.
            if (!isInitData) {
                initData();
            } else {
                dismissLoading();
            }
        }
    }

    @Override
    public void onFail(int i) {

    }

    /**
     * Loads the newest page only while connected; otherwise isInitData stays false and the connect
     * callback tries again later. The value -1 is handed straight to getMessages as the start of
     * the first page.
     */
    private void initData() {
        if (ABCIMClient.getInstance().getConnectState() == ABCConnectState.STATE_CONNECTED) {
            isInitData = true;
            mAdapter.clear();
            getMessages(-1);
        }
    }

    private void initView() {
        mChatView = (ABCMessageListView) findViewById(R.id.msg_list);
        mChatInputView = (InputChatInputView) findViewById(R.id.chat_input);
        mChatView.setHasFixedSize(true);
        mChatView.setOnTouchListener(this);
        mPtrLayout = (PtrFrameLayout) findViewById(R.id.pull_to_refresh_layout);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(conversation.getConversationTitle());

        // Pull settings for loading older history. The header is kept while a page loads, and
        // every load callback calls refreshComplete() on both success and error.
        mPtrLayout.setResistance(1.7f);
        mPtrLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrLayout.setDurationToClose(200);
        mPtrLayout.setDurationToCloseHeader(1000);
        // With pull-to-refresh off, loading starts when the user releases a pull past 1.2 times
        // the header height, not while still pulling.
        mPtrLayout.setPullToRefresh(false);
        mPtrLayout.setKeepHeaderWhenRefresh(true);

        // initMsgAdapter must come after the mPtrLayout lookup above, because it installs the pull
        // handler on that layout.
        makeReadMessage();
        initMsgAdapter();
        // Headset plug broadcasts change the adapter's playback route; the receiver is
        // unregistered in onDestroy.
        mReceiver = new HeadsetDetectReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(mReceiver, intentFilter);

        initEmoticonsKeyBoardBar();
    }

    private void initEmoticonsKeyBoardBar() {
        EmoticonsKeyboardUtils.initEmoticonsEditText(mChatInputView.getEtChat());
        mChatInputView.setAdapter(EmoticonsKeyboardUtils.getCommonAdapter(this, emoticonClickListener));
        mChatInputView.addOnFuncKeyBoardListener(this);

        // The menu view must exist before registerItemMenu, which adds the plugs to it.
        mInputMenuView = new InputMenuView(this);
        registerItemMenu();
        mVoiceRecordView = new InputVoiceRecordView(this);
        mVoiceRecordView.setABCRecordVoiceListener(new InputRecordVoiceListener() {
            @Override
            public void onStartRecord() {
                // 开启录音
            }

            @Override
            public void onFinishRecord(File file, int duration) {
                // 发送语音
                if (duration >= 1) {
                    ABCAudioMessage message = ABCAudioMessage.obtain(duration, file.getPath(), getPushTitle(), "[语音消息]");
                    sendMessage(message);
                }
            }

            @Override
            public void onCancelRecord() {
                // 取消录音
            }
        });

        // The keys 2 and -2 select the voice panel and the plug menu inside the input view's
        // function area.
        mChatInputView.addFuncView(2, mVoiceRecordView);
        mChatInputView.addFuncView(-2, mInputMenuView);
        // When the edit box changes size, the list moves to its newest message so it stays visible
        // above the input.
        mChatInputView.getEtChat().setOnSizeChangedListener(new EmoticonsEditText.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                scrollToBottom();
            }
        });
        mChatInputView.getBtnSend().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input that is empty after trimming is ignored; the trimmed text is the message
                // body and the untrimmed text is the third argument.
                if (!TextUtils.isEmpty(mChatInputView.getEtChat().getText().toString().trim())) {
                    ABCTextMessage message = ABCTextMessage.obtain(
                            mChatInputView.getEtChat().getText().toString().trim(),
                            getPushTitle(),
                            mChatInputView.getEtChat().getText().toString());

                    ArrayList<String> userIds = new ArrayList<>();

                    // Each text message carries a mention info of type 2 with an empty user list.
                    message.setMentionedInfo(new ABCMentionedInfo(2, userIds));
                    sendMessage(message);
                    // The box is cleared only after the message was handed to sendMessage.
                    mChatInputView.getEtChat().setText(""); // 清空输入框
                }
            }
        });
    }

    /**
     * The take plug is the single entry in the menu; it gets this activity, the conversation and
     * the current user.
     */
    private void registerItemMenu() {
        ArrayList<IABCPlug> extensionPlugs = new ArrayList<>();
        extensionPlugs.add(new TakePlug(ABCChatActivity.this, conversation, userInfo));
        mInputMenuView.registerItemMenu(extensionPlugs, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mInputMenuView.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the menu view, which holds the registered plugs.
        mInputMenuView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Marks the conversation read through IMUtil each time the views are built.
     */
    private void makeReadMessage() {
        IMUtil.getInstance().makeReadConversation(conversation);
    }

    // send message content
    public void sendMessage(ABCMessageContent content) {
        ABCMessage message = ABCMessage.obtain(conversation.getConversationId(), conversation.getConversationType(), content);
        ABCIMClient.getInstance().sendMessage(message, null);
    }

    @Override
    public void sendMessage(ABCMessage message) {

        if (message.getMessageContent() != null
                && message.getMessageContent() instanceof ABCMediaContent) {
            ABCIMClient.getInstance().sendMessage(message, new ABCISendMediaMessageCallback() {
                @Override
                public void onProgress(final ABCMessage msg, final int progress) {
                    // The adapter is touched only inside a Runnable posted to the list view, which
                    // runs on the UI thread.
                    mChatView.post(new Runnable() {
                        @Override
                        public void run() {
                            // 收到发送媒体消息的 文件传输 进度
                            List<ABCUIMessage> list = mAdapter.getMessageList();
                            // Rows are matched by message id and the first match gets the new
                            // progress. If no row has the id yet, the message is added as newest,
                            // so the first progress event also makes the outgoing media message
                            // appear.
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getMsgId().equals(msg.getMessageId())) {
                                    list.get(i).setProgress(progress);
                                    mAdapter.notifyItemChanged(i);
                                    return;
                                }
                            }
                            ABCUIMessage uiMessage = new ABCUIMessage(msg);
                            mAdapter.addToStart(uiMessage, true);
                        }
                    });
                }

                @Override
                public void onAttached(ABCMessage message) {

                }

                @Override
                public void onSuccess(ABCMessage message) {
                    // 消息发送成功， 通知中会有处理
                }

                @Override
                public void onError(ABCMessage message, ABCErrorCode errorCode) {

                }
            });
        } else {
            ABCIMClient.getInstance().sendMessage(message, null);
        }
    }

    private void notifyMsg(final ABCMessage msg) {
        // Same match-or-insert rule as upload progress, but rows whose message id is null are
        // skipped and so never match.
        mChatView.post(new Runnable() {
            @Override
            public void run() {
                List<ABCUIMessage> list = mAdapter.getMessageList();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getMessage().getMessageId() != null &&
                            list.get(i).getMessage().getMessageId().equals(msg.getMessageId())) {
                        mAdapter.notifyItemChanged(i);
                        return;
                    }
                }
                ABCUIMessage message = new ABCUIMessage(msg);
                mAdapter.addToStart(message, true);
            }
        });
    }

    private void registerProximitySensorListener() {
        // Any exception here is printed and the screen goes on without the proximity listener.
        try {
            mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            mSensorManager.registerListener(this,
                    mSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        try {
            // Proximity changes the route only when no Bluetooth A2DP or wired headset is on and
            // the adapter is playing audio.
            if (!audioManager.isBluetoothA2dpOn() && !audioManager.isWiredHeadsetOn()) {
                if (mAdapter.getMediaPlayer().isPlaying()) {
                    // A reading at or above the sensor's maximum range counts as far: route 0 and
                    // the screen back on.
                    if (event.values[0] >= mSensor.getMaximumRange()) {
                        mAdapter.setAudioPlayByEarPhone(0);
                        setScreenOn();
                    } else {
                        // A closer reading selects route 2, replays the current voice and turns
                        // the screen off.
                        mAdapter.setAudioPlayByEarPhone(2);
                        ABCViewHolderController.getInstance().replayVoice();
                        setScreenOff();
                    }
                } else {
                    // When nothing is playing, any held wake lock is released and dropped so the
                    // screen does not stay off.
                    if (mWakeLock != null && mWakeLock.isHeld()) {
                        mWakeLock.setReferenceCounted(false);
                        mWakeLock.release();
                        mWakeLock = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Turning off reference counting makes release free the lock at once, however many acquire
     * calls came before; clearing the field lets setScreenOff make a new lock.
     */
    private void setScreenOn() {
        if (mWakeLock != null) {
            mWakeLock.setReferenceCounted(false);
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    private void setScreenOff() {
        // The proximity wake lock is created lazily and kept in mWakeLock until setScreenOn or a
        // stop in playback releases it.
        if (mWakeLock == null) {
            mWakeLock = mPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
        }
        mWakeLock.acquire();
    }

    // receive message

    @Override
    public void onReceived(ABCMessage message, boolean hasPackage) {
        // Messages of another conversation, by id or type, are ignored.
        if (!conversation.getConversationId().equals(message.getConversationId())
                || conversation.getConversationType() != message.getConversationType()) {
            return;
        }
        // 撤销的消息不加入列表
        if (!(message.getMessageContent() instanceof ABCRecallMessage)) {
            ABCUIMessage uiMessage = new ABCUIMessage(message);
            mAdapter.addToStart(uiMessage, true);
        }

        // 设置消息已读
        ABCIMClient.getInstance().updateMsgRead(message, null);

        // When saveUserCache returns true, every row is rebound so the cached user data is shown.
        if (mChatUserHelper.saveUserCache(message)) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSyncEnd() {

    }

    @Override
    public void onSendNotify(ABCMessage message) {
        // 推送通知 发送消息结果回执通知，可实时获取ABCMessage结果
        notifyMsg(message);

        if (mChatUserHelper.saveUserCache(message)) {
            // Posted after notifyMsg's Runnable on the same queue, so the rebind runs after the
            // row was updated or inserted.
            mChatView.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onMessageDel(Long[] messageIds) {
        // 收到删除消息结果回执通知
        mAdapter.deleteByIds(messageIds);
    }

    @Override
    public void onMessageUpdate(ABCMessage message) {
        // 消息状态更新通知
        mAdapter.updateMessage(new ABCUIMessage(message));
    }

    // key board view call

    @Override
    public void OnFuncPop(int height) {
        // Records that the function panel is open so a touch on the list closes it.
        isShowFunLayout = true;

        scrollToBottom();
    }

    private boolean isShowFunLayout = false;

    @Override
    public void OnFuncClose() {
        isShowFunLayout = false;
    }

    /**
     * The push title is empty by default; subclasses can override it, and voice and text messages
     * pass its value to obtain.
     */
    public String getPushTitle() {
        return "";
    }

    // emoticon bar
    EmoticonClickListener emoticonClickListener = new EmoticonClickListener() {

        @Override
        public void onEmoticonClick(Object o, int actionType, boolean isDelBtn) {
            if (isDelBtn) {
                EmoticonsKeyboardUtils.delClick(mChatInputView.getEtChat());
            } else {
                // A delete key removes text; a null emoticon or a big-image click inserts nothing.
                if (o == null) {
                    return;
                }
                if (actionType == EmoticonsKeyboardUtils.EMOTICON_CLICK_BIGIMAGE) {
                    return;
                }
                // The text to insert is read from o according to its runtime type; any other type
                // leaves content null and nothing is inserted.
                String content = null;
                if (o instanceof c) {
                    content = ((c) o).b;
                } else if (o instanceof sj.keyboard.data.a) {
                    content = ((sj.keyboard.data.a) o).c();
                }

                if (TextUtils.isEmpty(content)) {
                    return;
                }
                // The text goes in at the start of the selection, which is the cursor when nothing
                // is selected.
                int index = mChatInputView.getEtChat().getSelectionStart();
                Editable editable = mChatInputView.getEtChat().getText();
                editable.insert(index, content);
            }
        }
    };

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Touching the list closes an open soft keyboard or function panel; returning false lets
        // the list still scroll.
        if (mChatInputView.isSoftKeyboardPop() || isShowFunLayout) {
            mChatInputView.reset();
        }
        return false;
    }

    @Override
    public void insetRemindText(String nick) {

    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Requests PAGE_SIZE messages from the given time. Each result is appended to the end of the
     * list, the older side, and senders not yet in the user cache are saved. The list then scrolls
     * to position 0, the newest message, and a failure is only logged.
     */
    private void getMessages(long time) {

        ABCIMClient.getInstance().getMessages(conversation.getConversationType(),
                conversation.getConversationId(), time, PAGE_SIZE,
                new ABCResultCallback<List<ABCMessage>>() {

                    @Override
                    public void onSuccess(List<ABCMessage> messages) {
                        List<ABCUIMessage> list = new ArrayList<>();
                        if (messages != null) {
                            for (ABCMessage msg : messages) {
                                list.add(new ABCUIMessage(msg));

                                if (msg.getMessageContent() != null &&
                                        msg.getMessageContent().getUserInfo() != null) {
                                    ABCUserInfo userInfo = msg.getMessageContent().getUserInfo();
                                    if (!mChatUserHelper.getUserData().containsKey(userInfo.getUid())) {
                                        mChatUserHelper.saveUserCache(msg);
                                    }
                                }

                            }

                            mAdapter.addToEnd(list);
                        }

                        mAdapter.getLayoutManager().scrollToPosition(0);
                    }

                    @Override
                    public void onError(ABCErrorCode errorCode) {
                        ALog.e(errorCode);
                    }
                });

    }

    protected abstract ABCImageLoader getImageLoader();

    private IChatUserHelper mChatUserHelper = null;

    private void initMsgAdapter() {
        // The user helper must exist before the adapter, which takes its data load listener, and
        // before the avatar listener below.
        mChatUserHelper = new ChatUserHelper(this, conversation, this);
        mAdapter = new ABCMsgListAdapter<ABCUIMessage>(String.valueOf(ABCIMClient.getInstance().getCurUid()),
                this.getImageLoader(), mChatUserHelper.getOnUserDataLoadListener());
        mAdapter.setOnMsgClickListener(new ABCOnMsgListener<ABCUIMessage>() {
            @Override
            public void onMessageClick(ABCUIMessage message) {
                ABCChatActivity.this.onItemMessageClick(message);
            }

            @Override
            public void onMessageLongClick(ABCUIMessage message) {
                ABCChatActivity.this.onItemMessageLongClick(message);
            }
        });

        mAdapter.setOnAvatarClickListener(mChatUserHelper.getOnUserEventListener());

        // Tapping a message's status view sends the same message again through the media-aware
        // sendMessage.
        mAdapter.setMsgStatusViewClickListener(new ABCMsgListAdapter.OnMsgStatusViewClickListener<ABCUIMessage>() {
            @Override
            public void onStatusViewClick(ABCUIMessage message) {
                sendMessage(message.getMessage());
            }
        });

        mPtrLayout.setPtrHandler(new in.srain.cube.views.ptr.PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // 默认实现，根据实际情况做改动
                return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            // A completed pull loads older history; both callbacks of loadNextPage call
            // refreshComplete so the header closes on success and on error.
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                ALog.i(TAG, "Loading next page");
                loadNextPage();
            }
        });

        mChatView.setAdapter(mAdapter);

        mAdapter.getLayoutManager().scrollToPosition(0);

    }

    /**
     * The last row is the oldest, and its timestamp starts the next request: with rows at times
     * 100 down to 80, the next page starts at 80. With no rows it asks from the current time, and
     * only the first branch saves senders to the user cache.
     */
    private void loadNextPage() {
        if (mAdapter.getItemCount()!=0){

            final ABCUIMessage message = mAdapter.getMessageList().get(mAdapter.getItemCount() - 1);
            ABCIMClient.getInstance().getMessages(message.getMessage().getConversationType(),
                    message.getMessage().getConversationId(), message.getMessage().getTimestamp(),
                    PAGE_SIZE, new ABCResultCallback<List<ABCMessage>>() {

                        @Override
                        public void onSuccess(List<ABCMessage> messages) {

                            List<ABCUIMessage> list = new ArrayList<>();
                            for (ABCMessage msg : messages) {
                                list.add(new ABCUIMessage(msg));

                                if (msg.getMessageContent() != null &&
                                        msg.getMessageContent().getUserInfo() != null) {
                                    ABCUserInfo userInfo = msg.getMessageContent().getUserInfo();
                                    if (!mChatUserHelper.getUserData().containsKey(userInfo.getUid())) {
                                        mChatUserHelper.saveUserCache(msg);
                                    }
                                }

                            }
                            mAdapter.addToEnd(list);
                            mPtrLayout.refreshComplete();
                        }

                        @Override
                        public void onError(ABCErrorCode errorCode) {

                            mPtrLayout.refreshComplete();
                        }
                    });
        } else {
            ABCIMClient.getInstance().getMessages(conversation.getConversationType(),
                    conversation.getConversationId(), System.currentTimeMillis(),
                    PAGE_SIZE, new ABCResultCallback<List<ABCMessage>>() {

                        @Override
                        public void onSuccess(List<ABCMessage> messages) {

                            List<ABCUIMessage> list = new ArrayList<>();
                            for (ABCMessage msg : messages) {
                                list.add(new ABCUIMessage(msg));
                            }
                            mAdapter.addToEnd(list);
                            mPtrLayout.refreshComplete();
                        }

                        @Override
                        public void onError(ABCErrorCode errorCode) {

                            mPtrLayout.refreshComplete();
                        }
                    });
        }

    }

    /**
     * Position 0 holds the newest message, so scrolling there shows the bottom of the chat.
     */
    private void scrollToBottom() {
        mAdapter.getLayoutManager().scrollToPosition(0);
    }

    protected abstract void onItemMessageClick(ABCUIMessage message);

    protected abstract void onItemMessageLongClick(ABCUIMessage message);

    /**
     * 耳机插拔监听
     */
    private class HeadsetDetectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The state extra is passed straight to the adapter as the playback route; a broadcast
            // without it changes nothing.
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                if (intent.hasExtra("state")) {
                    int state = intent.getIntExtra("state", 0);
                    mAdapter.setAudioPlayByEarPhone(state);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mReceiver is null when onCreate finished early, because initView never ran.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }

        mSensorManager.unregisterListener(this);
        // Releases any wake lock still held by the proximity logic, so the screen is not left off
        // after the screen closes.
        setScreenOn();
        ABCIMClient.getInstance().unRegisterOnReceiveListener(this);
        ABCIMClient.getInstance().unRegisterOnSendNotifyListener(this);
        ABCIMClient.getInstance().unRegisterOnMessageNotifyListener(this);
        ABCIMClient.getInstance().unRegisterOnConnectListener(this);
    }

    protected abstract void showLoading();
    protected abstract void dismissLoading();
}
