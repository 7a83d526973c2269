package com.norletia.picqas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.CircleApi;
import com.norletia.picqas.api.MessageListApi;
import com.norletia.picqas.event.CirclePostSuccessEvent;
import com.norletia.picqas.event.GotoTopItem;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Constants;
import com.norletia.picqas.util.ShareCenter;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.CircleTabPageView;
import com.norletia.picqas.widget.ListviewDialog;
import com.norletia.picqas.widget.PopupView;
import com.norletia.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.nereo.imagechoose.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

import song.image.crop.CropImageActivity;

public class EnterCircleActivityNew extends BaseFragmentActivity implements View.OnClickListener {
    public RelativeLayout parentView;

    private CircleTabPageView tab;
    private String[] tabTitle = new String[]{"热门 ", "新鲜", "小黄星"};
    private boolean isFirstShow = false;
    private ImageView goback, my_message, show_tip;
    private TextView title;
    private PopupView popup = null;
    private int INDEX_HOT_ACT = 0, INDEX_MY_MSG = 4;
    private TextView right_btn_number_tip;
    private Context mContext;
    private ImageView mPostIv;
    private ArrayList<String> mSelectPath = new ArrayList<>();
    public static final int CIRCLE_TAB = 0, CIRCLE_MY_POST = 1, CIRCLE_MY_REPLY = 2, CIRCLE_MY_SURPPORT = 3;
    protected static final int REQ_CIRCLE1 = 101, REQ_CIRCLE2 = 102, REQ_CIRCLE3 = 103, REQ_CIRCLE4 = 104;
    private static final int REQ_POST = 105;
    private int numb_msg; //广播消息数量
    private static final int REQ_NEW_POST = 222;
    private String FILE_PATH = null;//拍照临时文件路径
    private String filePath;

    @Override
    public boolean showActionBarLayout() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set. This call also comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            FILE_PATH = savedInstanceState.getString("file_path");
        }

        ViewGroup mainView = (ViewGroup) View.inflate(this, R.layout.activity_circle_tab, null);
        parentView = (RelativeLayout) mainView.findViewById(R.id.parent_view);

        EventBus.getDefault().register(this);

        tab = new CircleTabPageView(this, tabTitle);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 puts the tab view below the other children of mainView, so the post button stays
        // on top.
        mainView.addView(tab.getLayout(), 0, params1);
        tab.choosePage(0);
        setContentView(mainView);
        if(!CheckHttpUtil.checkHttpState(this)){
            AppUtils.showTextToast(this, "没有网络了，检查一下吧！");
        }
        //初始化头部
        goback = (ImageView)tab.getLayout().findViewById(R.id.goback);
        goback.setOnClickListener(this);
        title = (TextView) tab.getLayout().findViewById(R.id.title);
        show_tip = (ImageView) tab.getLayout().findViewById(R.id.show_tip);
        show_tip.setOnClickListener(this);
        my_message = (ImageView) tab.getLayout().findViewById(R.id.my_message);
        my_message.setOnClickListener(this);
        right_btn_number_tip = (TextView) tab.getLayout().findViewById(R.id.right_btn_number_tip);

        title.setText("逛逛");
        mContext = this;
        // The activity's findViewById only finds post_iv once setContentView has run above.
        mPostIv = (ImageView) findViewById(R.id.post_iv);
        mPostIv.setOnClickListener(this);
        // A long press skips the image chooser and opens a post without a picture.
        mPostIv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(EnterCircleActivityNew.this, NewPostActivity.class);
                intent.putExtra("tag_id", "2");
                intent.putExtra("has_pic", false);
                startActivityForResult(intent, REQ_NEW_POST);
                EnterCircleActivityNew.this.overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                return true;
            }
        });

        // isFirstShow stays true through the first onResume, so that resume does not overwrite the
        // count with the stored value while the network fetch is pending.
        ShowMessagRedTip();
        isFirstShow = true;
        showMsgTip();
    }

    /**
     * After a successful post, switch to the second tab ("新鲜") and ask its list to scroll to the
     * top.
     */
    public void onEventMainThread(CirclePostSuccessEvent event) {
        tab.choosePage(1);
        EventBus.getDefault().post(new GotoTopItem());
    }

    protected static final int PICK_CONTACT = 90;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String msg = null;
        // A pending Weibo share callback is handled before the request-code dispatch, whatever the
        // request code. The flag is cleared afterwards so the callback runs only once.
        if(Constants.isWeibo) {
            msg = "这个帖子超级赞，快来感受下！" + CircleFragment.targetUrl;
            ShareCenter.getInstance(mContext).authorizeCallBack(
                    ShareCenter.INVITE_SINA_WEIBO, requestCode, resultCode, data, msg);
            Constants.isWeibo = false;
        }
        if (requestCode == PICK_CONTACT) {
            msg = "这个帖子超级赞，快来感受下！" + CircleFragment.targetUrl;
            String phoneNo = null;
            if (resultCode == RESULT_OK) {
                Uri contactData = data.getData();
                Cursor cursor = managedQuery(contactData, null, null, null, null);
                if (cursor.moveToFirst()) {
                    String hasPhone = cursor
                            .getString(cursor
                                    .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                    String idResults = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Contacts._ID));
                    // HAS_PHONE_NUMBER is "1" when the contact has at least one phone number.
                    if (Boolean.parseBoolean(hasPhone.equalsIgnoreCase("1") ? "true" : "false")) {
                        Cursor cursorID = getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                    + " = " + idResults, null, null);

                        // The loop keeps only the last number, so a contact with several numbers
                        // gets the SMS at the final one listed.
                        while (cursorID.moveToNext()) {
                            phoneNo = cursorID
                                    .getString(cursorID
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        }

                        cursorID.close();
                    }
                }

            }
            // The SMS screen opens only if a number was found. If the intent cannot start, a toast
            // is shown instead of crashing.
            if(phoneNo != null) {
                try {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse("smsto:"+phoneNo));
                    intent.putExtra("sms_body", msg);
                    startActivity(intent);
                }catch(Exception e) {
                    AppUtils.showTextToast(mContext , "分享失败，请检查权限设置");
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                // FILE_PATH was set by openSystemCamera before the camera started. The crop path
                // is kept in filePath and read when the crop result arrives.
                filePath = Utils.setCropImagePath(EnterCircleActivityNew.this, FILE_PATH.toString());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Cancelling the camera clears both paths so a stale image is not posted later.
                FILE_PATH = null;
                filePath = null;
            }
        } else if (requestCode == 6709) {
            // Whether the crop worked comes from the static CropImageActivity.cropSucceeded flag,
            // not from resultCode. It is reset below so a later result cannot reuse an old
            // success.
            if (CropImageActivity.cropSucceeded) {
                // Replaces any earlier gallery selection, so only the cropped camera image is
                // posted.
                mSelectPath = new ArrayList<String>();
                if (filePath != null) {
                    mSelectPath.add(filePath);
                }
                CropImageActivity.cropSucceeded = false;
                if(PrefAppStore.getUserLogin(mContext)) {
                    Intent intent = new Intent(EnterCircleActivityNew.this, NewPostActivity.class);
                    intent.putExtra("tag_id", "2");
                    intent.putExtra("has_pic", true);
                    intent.putStringArrayListExtra("imgpath", mSelectPath);
                    EnterCircleActivityNew.this.startActivityForResult(intent, REQ_NEW_POST);
                    EnterCircleActivityNew.this.overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                }else{
                    // After login, the REQ_POST case below opens NewPostActivity with the
                    // "imgpath" extra, so the cropped image is carried over.
                    AppUtils.startLoginWithMode(mContext, false, REQ_POST);
                }
            } else {
                mSelectPath.clear();
                Utils.showToast(this, "拍照失败，请重新拍照！");
            }

        } else if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Only the first selected image is sent to cropping, even though up to 4 can
                    // be picked.
                    mSelectPath = data.getStringArrayListExtra("select_result");
                    if(mSelectPath.size()>0){
                        filePath= Utils.setCropImagePath(EnterCircleActivityNew.this, mSelectPath.get(0));
                    }
                }
            } else {
                // A non-OK result from the picker is taken as a crop that finished. The cropped
                // path is read from prefs rather than from filePath.
                if (CropImageActivity.cropSucceeded) {
                    String filePath = PrefAppStore.getCropImagePath(EnterCircleActivityNew.this);
                    mSelectPath.clear();
                    if (filePath != null) {
                        mSelectPath.add(filePath);
                    }
                    CropImageActivity.cropSucceeded = false;
                    if(PrefAppStore.getUserLogin(mContext)) {
                        Intent intent = new Intent(EnterCircleActivityNew.this, NewPostActivity.class);
                        intent.putExtra("tag_id", "2");
                        intent.putExtra("has_pic", true);
                        intent.putStringArrayListExtra("imgpath", mSelectPath);
                        EnterCircleActivityNew.this.startActivityForResult(intent, REQ_NEW_POST);
                        EnterCircleActivityNew.this.overridePendingTransition(android.R.anim.fade_in,
                                android.R.anim.fade_out);

                    }else{
                        AppUtils.startLoginWithMode(mContext, false, REQ_POST);
                    }
                } else {
                    String filePath = PrefAppStore.getCropImagePath(EnterCircleActivityNew.this);
                    // A GIF is posted without cropping. The stored crop path is reset to "" so it
                    // is not picked up again.
                    if (CircleApi.isImageGif(filePath)) {
                        mSelectPath = new ArrayList<>();
                        mSelectPath.add(filePath);
                        PrefAppStore.setCropImagePath(getApplicationContext(), "");
                        Intent intent = new Intent(EnterCircleActivityNew.this, NewPostActivity.class);
                        intent.putExtra("tag_id", "2");
                        intent.putExtra("has_pic", true);
                        intent.putStringArrayListExtra("imgpath", mSelectPath);
                        EnterCircleActivityNew.this.startActivityForResult(intent, REQ_NEW_POST);
                        EnterCircleActivityNew.this.overridePendingTransition(android.R.anim.fade_in,
                                android.R.anim.fade_out);
                    }
                }
            }
        }else{
            // These codes come back from the login screen. Each one repeats the action the user
            // asked for, but only if the login succeeded.
            switch(requestCode) {
            case REQ_CIRCLE1:
                if(PrefAppStore.getUserLogin(mContext)) {
                    Intent intent1 = new Intent(this, MyPostActivity.class);
                    intent1.putExtra("isMine", CIRCLE_MY_POST);
                    startActivity(intent1);
                    this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                break;
            case REQ_CIRCLE2:
                if(PrefAppStore.getUserLogin(mContext)) {
                    Intent intent2 = new Intent(this, MyPostActivity.class);
                    intent2.putExtra("isMine", CIRCLE_MY_REPLY);
                    startActivity(intent2);
                    this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                break;
            case REQ_CIRCLE3:
                if(PrefAppStore.getUserLogin(mContext)) {
                    Intent intent3 = new Intent(this, MyPostActivity.class);
                    intent3.putExtra("isMine", CIRCLE_MY_SURPPORT);
                    startActivity(intent3);
                    this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                break;
            case REQ_CIRCLE4:
                if(PrefAppStore.getUserLogin(mContext)) {
                    Intent intent4 = new Intent(this, MessageListActivity.class);
                    intent4.putExtra("section", 3);
                    startActivity(intent4);
                    this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                break;
            case REQ_POST:
                if(PrefAppStore.getUserLogin(mContext)) {
                    Intent intent5 = new Intent(this, NewPostActivity.class);
                    intent5.putExtra("tag_id", "2");
                    intent5.putExtra("has_pic", !mSelectPath.isEmpty());
                    intent5.putStringArrayListExtra("imgpath", mSelectPath);
                    startActivityForResult(intent5, REQ_NEW_POST);
                    this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                break;
            }
            // Only the login-return codes reach super; the branches above consume their results
            // here.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("file_path", FILE_PATH);
    }

    @Override
    public void onDestroy() {
        // This matches the register call in onCreate. Without it, post events would keep reaching
        // a destroyed activity.
        EventBus.getDefault().unregister(this);
        parentView = null;
        tab = null;
        mContext = null;
        super.onDestroy();
    }

    //网络请求的广播提示接受
    public void ShowMessagRedTip() {
        //请求网络，检测时候有新广播，有的话显示红点 否则不显示
        getMsgCountAndSetTip();
    }

    //获取广播消息数量，并更新
    private void getMsgCountAndSetTip() {
        MessageListApi msgList = new MessageListApi(this);
        msgList.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object successData) {
                JSONObject object = (JSONObject) successData;
                try {
                    // Expects {"result":{"count":n}}. If parsing fails, both the stored count and
                    // the badge stay as they were.
                    numb_msg = object.getJSONObject("result").getInt("count");
                    PrefAppStore.setGGMsgCount(mContext, numb_msg);
                    showMsgTip();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Object errorData) {

            }
        });
        msgList.getUnreadMsgCount(3);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.post_iv:
            openChooseDialog();
            break;
        case R.id.goback:
            finish();
            break;
        case R.id.my_message:
            if (PrefAppStore.getUserLogin(mContext)) {
                // Opening the message list marks everything as read by resetting the stored count.
                PrefAppStore.setGGMsgCount(mContext, 0);
                Intent intent = new Intent(this, MessageListActivity.class);
                intent.putExtra("section", 3);
                startActivity(intent);
            }else {
                AppUtils.startLoginWithMode(this, false, REQ_CIRCLE4);
            }
            break;
        case R.id.show_tip:
            // Ignores fast repeated taps so two popups are not opened.
            if (!Utils.isFastDoubleClick()) {
                openPopList();
            }
            break;
        }

    }

    private void openPopList() {
        ArrayList<String> listData = new ArrayList<String>();
        listData.add("热门活动");
        listData.add("我发布的帖子");
        listData.add("我评论的帖子");

        ArrayList<Integer> listTip = new ArrayList<Integer>();
        popup = PopupView.getPopupViewAndShow(EnterCircleActivityNew.this, itemListener, listData,
                listTip, 1, show_tip, R.drawable.bg_msg_list_circle, false);
        showMsgTip();
    }

    private void showMsgTip() {
        PrefAppStore.getHasHotActivity(EnterCircleActivityNew.this);
        boolean showNumberTip = numb_msg > 0;

        // The UI is updated through runOnUiThread because this method is also called from the
        // network callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showNumberTip) {
                    right_btn_number_tip.setVisibility(View.VISIBLE);
                    int numShow = numb_msg;
                    // The badge shows at most 99, e.g. 150 unread shows "99". The popup still
                    // receives the uncapped count.
                    if (numShow > 99) {
                        numShow = 99;
                    }
                    right_btn_number_tip.setText(numShow + "");
                    if(popup != null)popup.setTips(INDEX_MY_MSG, numb_msg);
                } else {
                    right_btn_number_tip.setVisibility(View.GONE);
                }
                if (popup != null)
                    popup.notifyDataSetChanged();
            }
        });
    }

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The popup is dismissed and nulled before navigating, so showMsgTip stops updating a
            // closed list.
            if (popup != null) {
                popup.dismiss();
                popup = null;
            }

            switch (position) {
            case 0:
                Intent intent0 = new Intent(EnterCircleActivityNew.this, OpsActivity.class);
                startActivity(intent0);
                break;
            case 1:
                if(PrefAppStore.getUserLogin(mContext)) {
                Intent intent1 = new Intent(EnterCircleActivityNew.this, MyPostActivity.class);
                intent1.putExtra("isMine", CIRCLE_MY_POST);
                intent1.putExtra("is_my_post", true);
                EnterCircleActivityNew.this.startActivity(intent1);
                }else {
                    AppUtils.startLoginWithMode(EnterCircleActivityNew.this, false, REQ_CIRCLE1);
                }
                break;
            case 2:
                if(PrefAppStore.getUserLogin(mContext)) {
                Intent intent2 = new Intent(EnterCircleActivityNew.this, MyPostActivity.class);
                intent2.putExtra("isMine", CIRCLE_MY_REPLY);
                EnterCircleActivityNew.this.startActivity(intent2);
                }else{
                    AppUtils.startLoginWithMode(EnterCircleActivityNew.this, false, REQ_CIRCLE2);
                }
                break;
            case 3:
                if(PrefAppStore.getUserLogin(mContext)) {
                Intent intent3 = new Intent(EnterCircleActivityNew.this, MyPostActivity.class);
                intent3.putExtra("isMine", CIRCLE_MY_SURPPORT);
                EnterCircleActivityNew.this.startActivity(intent3);
                }else {
                    AppUtils.startLoginWithMode(EnterCircleActivityNew.this, false, REQ_CIRCLE3);
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // On later resumes the badge is rebuilt from the stored count. That count is 0 after the
        // message list was opened from here.
        if (!isFirstShow) {
            numb_msg = PrefAppStore.getGGMsgCount(mContext);
            showMsgTip();
        }

        isFirstShow = false;
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void openChooseDialog() {
        String[] itemList = new String[]{"拍照", "从相册选择"};
        ListviewDialog dialog = new ListviewDialog(this, "选择图片", itemList, new ListviewDialog.DialogListener() {
            @Override
            public void onConfirm(int item) {
                switch (item) {
                    case 0:
                        openSystemCamera();
                        break;
                    case 1:
                        Intent intentPhone = new Intent(EnterCircleActivityNew.this, MultiImageSelectorActivity.class);
                        // 是否显示调用相机拍照
                        intentPhone.putExtra("show_camera", false);
                        intentPhone.putExtra("show_text", false);
                        // Up to 4 images, with the previous selection passed in as preselected.
                        intentPhone.putExtra("max_select_count", 4);
                        // 选择模式
                        intentPhone.putExtra("select_count_mode", 0);
                        // 默认选择
                        if (mSelectPath != null) {
                            intentPhone.putStringArrayListExtra("default_list", mSelectPath);
                        }
                        startActivityForResult(intentPhone, 1000);
                        break;
                }
            }

            @Override
            public void onCancel(int item) {

            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void openSystemCamera() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Intent intentCamera = new Intent();
        intentCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCamera.addCategory(Intent.CATEGORY_DEFAULT);
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            // The file name carries the time to the second, e.g. xuexibao20240101120000.jpg. Two
            // captures in the same second would share one file.
            FILE_PATH = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "Camera" + File.separator + "xuexibao" + dateFormat.format(date).toString() + ".jpg";
        } else {
            // Without mounted external storage, one fixed file name is reused and overwritten by
            // each capture.
            FILE_PATH = this.getFilesDir() + "/realimg.jpg";
        }
        // EXTRA_OUTPUT makes the camera write the full image to FILE_PATH. The result intent
        // carries no data that is used, so the path is kept in the field.
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FILE_PATH)));
        // Request code 2 is matched by the camera branch in onActivityResult.
        startActivityForResult(intentCamera,
                2);
    }
}
