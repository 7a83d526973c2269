/*
 * Reply input bar that binds to an existing layout's image button, text field and send button, and
 * enables sending only when there is trimmed text or an attached picture. A send runs doReply,
 * then confirmReply, then optionally upLoadPic, and ends in ReplyListener.reply or
 * ReplyTeacherMessageListener. The host activity must forward its results to onActivityResult,
 * where camera, gallery, preview and crop results update FILE_PATH, filePath, hasPic and the
 * thumbnail. isPosting_reply blocks overlapping sends and is cleared on validation failure, upload
 * failure, a missing listener, or reset. Unsent text is cached per upload type and source id in a
 * private SharedPreferences file.
 */
package com.norletia.picqas.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.CropActivity;
import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.R;
import com.norletia.picqas.ShowGifActivity;
import com.norletia.picqas.ShowImageActivity;
import com.norletia.picqas.activity.InteractionStudyDetailActivity;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.CircleApi;
import com.norletia.picqas.data.InteractionDetailData;
import com.norletia.picqas.data.InteractionListData;
import com.norletia.picqas.model.BindModel;
import com.norletia.picqas.model.Message;
import com.norletia.picqas.model.SendStatus;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Constants;
import com.norletia.picqas.util.StringUtils;
import com.norletia.picqas.util.Utils;
import com.norletia.util.AppUtils;
import com.norletia.util.NetUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import song.image.crop.CropImageActivity;

public class InputView extends RelativeLayout {
    /**
     * Static, so all instances share it; it is assigned in the layout-binding constructor, and
     * getCacheInput and setCacheInput do nothing while it is null.
     */
    private static SharedPreferences preferences;
    /**
     * Replaced with a fresh editor on each setCacheInput call.
     */
    private static SharedPreferences.Editor editor;
    public EditText inputAnswer;
    public String replyContent;
    public String imageUrl;
    /**
     * Set by setViewHint; when non-empty, doReply prepends the hint to the typed text and rejects
     * a reply that equals this prefix alone.
     */
    public String prefixComment;
    protected ReplyListener replyListener;
    protected ReplyTeacherMessageListener replyTeacherMessageListener;
    private Context mContext;
    private Activity mActivity;
    private View hideKeyView = null;
    private boolean mKeyBoardOpen = false;
    private boolean isGif = false;
    private boolean hasPic = false;
    /**
     * Set at the start of doReply; success paths leave it set until reset is called, and failure
     * or no-listener paths clear it.
     */
    private boolean isPosting_reply = false;
    /**
     * Path of the picture to upload; null or empty means none, and a non-empty value makes
     * confirmReply upload. Both upload callbacks clear it.
     */
    private String FILE_PATH = null;
    /**
     * Crop destination from Utils.setCropImagePath; when request code 6709 arrives with a finished
     * crop, this path becomes FILE_PATH.
     */
    private String filePath;
    private String uploadType;
    private String sourceId;
    private Button answerButton;
    private ImageView loadImage;
    private TextView teacherMessageReplyLabelTv;
    private String emptyStr = "请上传解答图片，或输入解答文字";
    private final String CACHE_TAG = "InputView";
    /**
     * Maximum reply length; 800 by default, lowered per upload type in the constructor, checked in
     * confirmReply and, for types "5" and "6", also enforced while typing.
     */
    private int contentLength = 800;

    /**
     * mActivity stays null when the context is not an Activity; the preview launch checks for
     * that.
     */
    public InputView(Context context) {

        super(context);

        mContext = context;
        if (context instanceof Activity) {

            mActivity = (Activity) context;

        }

    }

    public String getFilePath() {
        return FILE_PATH;
    }

    public void setFilePath(String path) {
        this.FILE_PATH = path;
    }

    public InputView(Context context, RelativeLayout layout, String uploadType, View hideKeyView, final String sourceId) {
        this(context, layout, uploadType, hideKeyView, false, sourceId);

    }

    /**
     * Binds to views already inside layout instead of inflating, so layout must contain
     * load_image, input_answer and answer, plus tv_answer for types "5" and "6". Type "4" and
     * "5"/"6" limit replies to 60 characters, "1" to 150; "5"/"6" also hide the picture button.
     */
    public InputView(Context context, RelativeLayout layout, String uploadType, View hideKeyView, boolean openKeyBoard, final String sourceId) {
        this(context);
        this.uploadType = uploadType;
        this.hideKeyView = hideKeyView;
        this.mKeyBoardOpen = openKeyBoard;
        this.sourceId = sourceId;
        loadImage = (ImageView) layout.findViewById(R.id.load_image);
        inputAnswer = (EditText) layout.findViewById(R.id.input_answer);
        answerButton = (Button) layout.findViewById(R.id.answer);
        if ("4".equals(uploadType)) {
            contentLength = 60;
        }
        if ("1".equals(uploadType)) {
            contentLength = 150;
        }
        if ("5".equals(uploadType) || "6".equals(uploadType)) {
            loadImage.setVisibility(View.GONE);
            teacherMessageReplyLabelTv = (TextView) layout.findViewById(R.id.tv_answer);
            emptyStr = "输入内容后才能留言哟~~";
            contentLength = 60;
            // Both branches hide the label at first; showTeacherMessageLabel shows it later, and
            // in this branch a tap hides it again.
            if ("5" == uploadType) {
                teacherMessageReplyLabelTv.setVisibility(View.GONE);
                teacherMessageReplyLabelTv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        teacherMessageReplyLabelTv.setVisibility(View.GONE);
                    }
                });
            } else {
                teacherMessageReplyLabelTv.setVisibility(View.GONE);
            }
        }
        // Send stays disabled until the text watcher or setInputBar enables it.
        answerButton.setClickable(false);
        answerButton.setEnabled(false);
        answerButton.setBackgroundResource(R.drawable.textview_unpress);
        answerButton.setTextColor(context.getResources().getColor(R.color.gray));
        addListenerToView();
        // Preferences must be assigned before the draft is read; restoring it after
        // addListenerToView lets the watcher enable the send button when the cached text is
        // non-empty.
        preferences = context.getSharedPreferences(CACHE_TAG, Context.MODE_PRIVATE);
        setInputText(getCacheInput());
    }

    /**
     * Only has an effect when the label view was bound, which happens only for types "5" and "6".
     */
    public void showTeacherMessageLabel(String lableStr, String sulabeltId) {
        if (teacherMessageReplyLabelTv != null) {

            teacherMessageReplyLabelTv.setText(lableStr);
            teacherMessageReplyLabelTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Example: uploadType "4" and sourceId "123" give "InputView_4_123", so each conversation
     * keeps its own draft.
     */
    private String getCacheKey() {
        return CACHE_TAG + "_" + uploadType + "_" + sourceId;
    }

    public void setReplyListener(ReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    public void setReplyTeacherMessageListener(ReplyTeacherMessageListener listener) {
        this.replyTeacherMessageListener = listener;
    }

    /**
     * Casts mActivity, so the host must be an InteractionStudyDetailActivity; stores the send
     * status against that activity's teacherOfferId.
     */
    private void updateSendState(String time, String failedType, String picPath, String sendingMessageTime) {

        if ("4" == uploadType) {
            String offerId = ((InteractionStudyDetailActivity) mActivity).teacherOfferId;
            SendStatus sendStatus = new SendStatus(time, failedType, picPath, sendingMessageTime);
            InteractionListData.updateDetailOtherInformation(mActivity, null, null, offerId, null, sendStatus, "");
        }
    }

    /**
     * Records the sending time and failedType 2 on the detail fragment, then inserts a local
     * Message carrying the picture path FILE_PATH into InteractionDetailData.
     */
    private void updatePictureSendingState() {

        if ("4" == uploadType) {
            InteractionStudyDetailActivity activity = ((InteractionStudyDetailActivity) mActivity);
            String offerId = activity.teacherOfferId;
            String teacherId = activity.teacherId;
            String studentId = activity.studentId;
            activity.interactionStudyDetailFragment.sendingMessageTime = System.currentTimeMillis() + "";
            String time = System.currentTimeMillis() + "";
            activity.interactionStudyDetailFragment.failedType = 2;
            String picPath = FILE_PATH;

            InteractionDetailData.insertInteractionMessage(activity, new Message(teacherId, studentId, "", "", "", time, "", offerId, "1", "2" + "", picPath), offerId);
        }
    }

    private void addListenerToView() {
        inputAnswer.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Re-reads the whole trimmed text rather than the changed range; this local
                // shadows the field, hence InputView.this.contentLength for the limit.
                String answerStr = inputAnswer.getText().toString().trim();
                int contentLength = answerStr.length();
                if (contentLength >= 1 || hasPic) {

                    answerButton.setClickable(true);
                    answerButton.setEnabled(true);
                    answerButton.setBackgroundResource(R.drawable.textview_style);
                    answerButton.setTextColor(getResources().getColorStateList(R.color.text_color_press));
                    if ("5" == uploadType || "6" == uploadType) {
                        // Example: limit 60 and 65 trimmed characters keep the first 60 and put
                        // the caret at 60. setText fires this watcher again, which then sees 60
                        // and stops. Leading and trailing spaces are dropped by the truncation.
                        if (contentLength > InputView.this.contentLength) {
                            if (!Utils.isFastDoubleClickLong()) {
                                AppUtils.showTextToast(mActivity, "每条留言最多60个字");
                            }
                            inputAnswer.setText(answerStr.substring(0, InputView.this.contentLength));
                            inputAnswer.setSelection(InputView.this.contentLength);
                        }
                    }

                } else if (contentLength == 0 && !hasPic) {

                    answerButton.setClickable(false);
                    answerButton.setEnabled(false);
                    answerButton.setBackgroundResource(R.drawable.textview_unpress);
                    answerButton.setTextColor(mContext.getResources().getColor(R.color.gray));
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        answerButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // isFastDoubleClick debounces rapid taps so one tap starts one send.
                if (!Utils.isFastDoubleClick()) {
                    doReply();
                }
            }
        });
        // Focus goes to the field when the keyboard should open, otherwise to hideKeyView.
        if (mKeyBoardOpen) {
            AppUtils.focusView(mContext, inputAnswer);
        } else {
            AppUtils.focusView(mContext, hideKeyView);
        }
        loadImage.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // Picking or previewing a picture requires a logged-in user.
                if (!PrefAppStore.getUserLogin(mContext)) {
                    AppUtils.startLoginActivity(mContext);
                } else {

                    // With a picture attached, a tap opens the GIF or still preview with request
                    // code 222; a "delete" result there clears the picture.
                    if (hasPic) {
                        Intent intent = new Intent(mContext, isGif ? ShowGifActivity.class : ShowImageActivity.class);
                        intent.putExtra(Constants.BITMAP_PATH, FILE_PATH);
                        intent.putExtra("zhaopian", "1");
                        if (mActivity != null)
                            mActivity.startActivityForResult(intent, 222);
                    } else {
                        openChooseDialog();
                    }
                }
            }
        });
    }

    /**
     * Option 0 opens the camera (request code 2); option 1 opens an ACTION_GET_CONTENT image
     * picker (request code 99).
     */
    protected void openChooseDialog() {
        String[] tvStrings = {"拍照", "从相册选择"};
        ListviewDialog dialog = new ListviewDialog(mContext, "选择图片", tvStrings, new ListviewDialog.DialogListener() {
            @Override
            public void onConfirm(int id) {

                if (id == 0) {
                    openSystemCamera();
                } else if (id == 1) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    mActivity.startActivityForResult(intent, 99);
                }

            }

            @Override
            public void onCancel(int id) {

            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public void openSystemCamera() {

        Intent i = new Intent();
        i.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        i.addCategory(Intent.CATEGORY_DEFAULT);

        // Each capture goes to the same realimg.jpg, on external storage when mounted, else in the
        // app files dir. FILE_PATH is set before launching so the request-code-2 result can find
        // the file.
        if (Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            FILE_PATH = Environment.getExternalStorageDirectory() + "/realimg.jpg";
        } else {
            FILE_PATH = mContext.getFilesDir() + "/realimg.jpg";
        }
        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FILE_PATH)));
        mActivity.startActivityForResult(i, 2);
    }

    /**
     * Validates before confirmReply. Example: prefixComment "Re:" shown as hint and empty text
     * give replyContent "Re:", which equals the trimmed prefix, so with no picture it is rejected
     * with emptyStr.
     */
    public void doReply() {
        if (isPosting_reply) {
            AppUtils.showTextToast(mContext, "已经有内容在发送了");
            return;
        }
        isPosting_reply = true;


        if (!TextUtils.isEmpty(inputAnswer.getHint()) && !TextUtils.isEmpty(prefixComment)) {
            replyContent = inputAnswer.getHint() + inputAnswer.getText().toString().trim();
        } else {
            replyContent = inputAnswer.getText().toString().trim();
        }
        if (!hasPic && TextUtils.isEmpty(replyContent)) {
            AppUtils.showTextToast(mContext, emptyStr);
            isPosting_reply = false;
        } else if (!hasPic && !TextUtils.isEmpty(replyContent) && !TextUtils.isEmpty(prefixComment) && replyContent.equalsIgnoreCase(prefixComment.trim())) {
            AppUtils.showTextToast(mContext, emptyStr);
            isPosting_reply = false;
        } else {
            confirmReply();
        }
    }

    private void confirmReply() {
        // The length check covers replyContent, which may include the hint prefix.
        if ((replyContent != null) && (replyContent.length() > contentLength)) {
            AppUtils.showTextToast(mContext, "您不能输入超过" + contentLength + "个字");
            isPosting_reply = false;
        } else if ("4" == uploadType) {
            if (!StringUtils.isEmpty(FILE_PATH)) {
                if (StringUtils.isEmpty(replyContent)) {
                    upLoadPic();
                } else {
                    if (replyListener != null) {
                        imageUrl = "";
                        replyListener.reply();
                    } else {
                        isPosting_reply = false;
                    }
                    replyContent = "";
                    upLoadPic();
                }
            } else {
                if (replyListener != null) {
                    imageUrl = "";
                    replyListener.reply();
                } else {
                    isPosting_reply = false;
                }
            }
        } else if ("5" == uploadType || "6" == uploadType) {
            // Passes the raw, untrimmed field text rather than replyContent.
            if (replyTeacherMessageListener != null) {
                replyTeacherMessageListener.replyTeacherMessage(inputAnswer.getText().toString());
            } else {
                isPosting_reply = false;
            }
        } else {
            // Here a picture is uploaded first, and a single reply then carries both replyContent
            // and the image URL.
            if (!StringUtils.isEmpty(FILE_PATH)) {
                upLoadPic();
            } else {
                if (replyListener != null) {
                    replyListener.reply();
                } else {
                    isPosting_reply = false;
                }
            }
        }
    }

    /**
     * Both callbacks clear FILE_PATH; success stores the returned URL in imageUrl before reply,
     * while failure only clears isPosting_reply without notifying any listener.
     */
    private void upLoadPic() {
        CircleApi circleApi = new CircleApi(mContext);
        circleApi.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object result) {
                FILE_PATH = null;
                imageUrl = ((BindModel) result).result.url;
                if (replyListener != null) {
                    replyListener.reply();
                }
            }

            @Override
            public void onFailed(Object e) {
                FILE_PATH = null;
                isPosting_reply = false;
            }
        });
        circleApi.uploadCircleImage(FILE_PATH, uploadType);
    }

    /**
     * reset(false) only allows a new send. reset(true) clears picture, text and prefix, and
     * because the text is then empty, setCacheInput removes the stored draft.
     */
    public void reset(boolean isAddPic) {

        isPosting_reply = false;
        if (isAddPic) {
            hasPic = false;
            FILE_PATH = "";
            loadImage.setImageResource(R.drawable.camera_selector);
            inputAnswer.setText("");
            imageUrl = "";
            prefixComment = "";
            setCacheInput();
            AppUtils.focusView(mContext, hideKeyView);
        }
    }

    /**
     * Sets the hint without touching prefixComment, so doReply does not prepend it.
     */
    public void setViewText(String hitStr, String leftStr) {
        inputAnswer.setHint(hitStr);
        answerButton.setText(leftStr);
    }

    /**
     * Also stores the hint as prefixComment, so it is prepended to replies.
     */
    public void setViewHint(String textHit) {
        prefixComment = textHit;
        inputAnswer.setHint(textHit);
    }


    /**
     * Hands the current FILE_PATH to CropActivity as "image-path"; mActivity must be set.
     */
    public void startCropActivity() {
        Intent intent = new Intent(mActivity, CropActivity.class);

        intent.putExtra("image-path", FILE_PATH);
        intent.putExtra("init_orientation", 0);
        intent.putExtra("type", 0);
        mActivity.startActivity(intent);

        mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Marks a picture as attached and enables send whatever the text holds.
     */
    public void setInputBar(Bitmap filePath) {
        loadImage.setImageBitmap(filePath);
        answerButton.setClickable(true);
        answerButton.setEnabled(true);
        answerButton.setBackgroundResource(R.drawable.textview_style);
        answerButton.setTextColor(getResources().getColorStateList(R.color.text_color_press));
        hasPic = true;
    }

    public void setInputText(String content) {
        inputAnswer.setText(content);
        CharSequence text = inputAnswer.getText();

        // Puts the caret at the end of the restored text; EditText text is an Editable, so the
        // Spannable cast holds.
        Selection.setSelection((Spannable) text, text.length());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                // An empty path after a successful capture shows a retry toast and reports the
                // device model to MobclickAgent. Otherwise only the crop destination is computed,
                // and the thumbnail appears once the crop result arrives.
                if (TextUtils.isEmpty(FILE_PATH)) {
                    if (mActivity != null)
                        AppUtils.showTextToast(mActivity, "拍摄图片失败，请重试");
                    String model = Build.MODEL;
                    MobclickAgent.reportError(EDUApplication.getInstance(), "inputView onActivityResult filePath null model " + model);
                } else {
                    filePath = Utils.setCropImagePath(mContext, FILE_PATH.toString());
                }
            }
        } else if (requestCode == 99) {
            // Skipped when a crop has just finished; the else branch then resets
            // CropImageActivity.isCropDone.
            if (data != null && data.getData() != null && !CropImageActivity.isCropDone) {
                try {
                    Uri url = data.getData();
                    Bitmap bitmap;
                    if (Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
                        FILE_PATH = Environment.getExternalStorageDirectory() + "/realimg.jpg";
                    } else {
                        FILE_PATH = mActivity.getFilesDir() + "/realimg.jpg";
                    }

                    // The picked image is first decoded to a bitmap with realimg.jpg as the target
                    // path, then FILE_PATH is replaced by the file path resolved from the Uri.
                    bitmap = Utils.getSmallBitmap(mActivity, url, FILE_PATH);
                    FILE_PATH = Utils.getFielPathFromUri(mActivity, url);
                    // Type "1" checks the stream so a GIF can be previewed as one and keeps the
                    // first bitmap; other types decode again with the crop path.
                    if ("1" == uploadType) {
                        File file = new File(FILE_PATH);
                        this.isGif = NetUtils.isValidStream(new FileInputStream(file));
                        filePath = Utils.setCropImagePath(mContext, FILE_PATH);
                    } else {
                        filePath = Utils.setCropImagePath(mContext, FILE_PATH);
                        bitmap = Utils.getSmallBitmap(mActivity, url, filePath);
                    }
                    setInputBar(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                    // On a read failure no picture is attached.
                    FILE_PATH = null;
                }
            } else {
                CropImageActivity.isCropDone = false;
            }
        } else if (222 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                String resultString = data.getExtras().getString("result");
                if ("delete".equals(resultString)) {
                    FILE_PATH = "";
                    hasPic = false;
                    // Send is disabled only when the untrimmed text is empty as well.
                    if (inputAnswer.getText().toString().length() == 0) {
                        answerButton.setEnabled(false);
                        answerButton.setClickable(false);
                        answerButton.setBackgroundResource(R.drawable.textview_unpress);
                        answerButton.setTextColor(mContext.getResources().getColor(R.color.gray));
                    }
                    loadImage.setImageResource(R.drawable.camera_selector);
                }
            }

        } else if (10 == requestCode) {
            // Shows the image at croppath and enables send, but leaves hasPic and FILE_PATH
            // unchanged.
            if (11 == resultCode) {
                String uriString = data.getStringExtra("croppath");
                Bitmap bitmap = BitmapFactory.decodeFile(uriString);
                loadImage.setImageBitmap(bitmap);
                answerButton.setClickable(true);
                answerButton.setEnabled(true);
                answerButton.setBackgroundResource(R.drawable.textview_style);
                answerButton.setTextColor(getResources().getColorStateList(R.color.text_color_press));
            }
        } else if (requestCode == 6709) {
            // Shows the cropped image at filePath and makes it the upload path; the flag is reset
            // so a later result does not reuse this crop.
            if (CropImageActivity.isCropDone) {
                if (filePath != null) {
                    Bitmap bitmap = Utils.getSmallBitmap(filePath, null);
                    setInputBar(bitmap);
                    FILE_PATH = filePath;
                }
                CropImageActivity.isCropDone = false;
            }
        }

    }


    /**
     * Besides returning the stored draft, also writes it into the field; returns "" when
     * preferences is null or nothing is stored.
     */
    public String getCacheInput() {
        String content = "";
        if (preferences != null) {
            content = preferences.getString(getCacheKey(), "");
            setInputText(content);
        }
        return content;
    }

    /**
     * Empty text removes the stored key and non-empty text overwrites it; commit writes
     * synchronously.
     */
    public void setCacheInput() {
        if (preferences != null) {
            editor = preferences.edit();
            String content = inputAnswer.getText().toString();
            if (TextUtils.isEmpty(content)) {
                if (preferences.contains(getCacheKey())) {
                    editor.remove(getCacheKey());
                    editor.commit();
                }
            } else {
                editor.putString(getCacheKey(), content).commit();
            }
        }
    }

    /**
     * Before each call, replyContent and imageUrl are set on this view.
     */
    public interface ReplyListener {

        public void reply();

    }

    public interface ReplyTeacherMessageListener {

        /**
         * Receives the raw text of the input field.
         */
        public void replyTeacherMessage(String reply);
    }

}
