/*
 * Composes a circle post from text and up to four images, then hands it off for upload. Images
 * come from the system camera, a multi-image picker or the crop screen, and each result replaces
 * mSelectPath, after which initPhotoList rebuilds the grid adapter. Tapping a thumbnail opens a
 * preview whose delete result removes that image, and tapping the cell after the last image opens
 * the chooser. The publish button is enabled only while there is text or at least one image.
 * Publishing posts an UploadCirclePicsEvent on EventBus and closes the screen; onSuccess and
 * onFailed handle a create-post result through BaseApi.APIListener.
 */
package com.norletia.picqas;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.adapter.CircleUploadImageAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.CircleApi;
import com.norletia.picqas.event.UploadCirclePicsEvent;
import com.norletia.picqas.model.CreatePostModel;
import com.norletia.picqas.model.Post;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Constants;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.ListviewDialog;
import com.norletia.picqas.widget.NoScrollGirdView;
import com.norletia.picqas.widget.YesNoDialog;
import com.norletia.util.AppUtils;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.nereo.imagechoose.MultiImageSelectorActivity;

import song.image.crop.CropImageActivity;

/**
 * Handle Post
 *
 */
public class NewPostActivity extends BaseFragmentActivity implements View.OnClickListener, BaseApi.APIListener{

    @Override
    public int titleRes() {
        return R.string.new_post;
    }

    /**
     * Label for the header's right-hand text button.
     */
    @Override
    public String rightTextView() {
        return "取消";
    }

    public static final int PHOTOZOOM = 77;
    public static final int REQUEST_CODE_BIND = 200;
    public static final int RESULT_BIND = 200;
    /**
     * Receives the tag id in initParams and the trimmed text when publish is pressed.
     */
    private Post mPost = new Post();

    private Button mPublishBtn;
    private NoScrollGirdView gvPhotoList;
    /**
     * Read from the intent with a default of true; when false the photo grid is hidden.
     */
    private boolean has_pic;
    private String tag_id;
    /**
     * Path of the image being captured or previewed; it is kept in the saved instance state
     * because the camera result needs it after this activity is recreated.
     */
    private String FILE_PATH = null;
    /**
     * Path returned by Utils.setCropImagePath for the last captured or picked image; the crop
     * result (request 6709) adds it to the selection.
     */
    private String filePath;
    private CircleUploadImageAdapter circleUploadImageAdapter;
    private EditText mEditText;
    private TextView tvPostEditLenth;
    private boolean isGif = false;
    /**
     * Selected image paths. Results replace the list rather than editing it, and it can be null
     * when the "imgpath" extra is missing, hence the null checks.
     */
    private ArrayList<String> mSelectPath = new ArrayList<String>();
    /**
     * Grid position last tapped, used to remove the right entry when a preview returns "delete".
     */
    private int imagePositionInfo=0;
    /**
     * The event carries the same list object and the untrimmed text; the activity closes straight
     * away, so it never waits for an upload result here.
     */
    private void doPost(){
        UploadCirclePicsEvent uploadCirclePicsEvent = new UploadCirclePicsEvent();
        uploadCirclePicsEvent.selectPathes = mSelectPath ;
        uploadCirclePicsEvent.isSyncCheck = false ;
        uploadCirclePicsEvent.content = mEditText.getText().toString();
        EventBus.getDefault().post(uploadCirclePicsEvent);
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_post);
        initView();
        initParams();
        // Runs after initParams, so a saved path overrides one passed in the intent's "filepath"
        // extra.
        if (savedInstanceState != null && savedInstanceState.getString("file_path") != null) {
            FILE_PATH = savedInstanceState.getString("file_path");
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("file_path", FILE_PATH);
    }

    private void initView() {
        has_pic = getIntent().getBooleanExtra("has_pic", true);
        if (has_pic) {
            mSelectPath = getIntent().getStringArrayListExtra("imgpath");
        }
        mPublishBtn = (Button) findViewById(R.id.publish);
        gvPhotoList = (NoScrollGirdView) findViewById(R.id.gvPhotoList);
        mPublishBtn.setOnClickListener(this);
        mEditText = (EditText) findViewById(R.id.postEdit);
        tvPostEditLenth = (TextView) findViewById(R.id.tvPostEditLenth);
        // Publish starts disabled; clickability, text colour and background are always switched
        // together so the button's look matches its state.
        mPublishBtn.setClickable(false);
        mPublishBtn.setTextColor(getResources().getColorStateList(R.color.text_color_unpress));
        mPublishBtn.setBackgroundResource(R.drawable.textview_unpress);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Shows the current length against 150, for example "12/150".
                tvPostEditLenth.setText(
                        mEditText.getText().length() + "/" + 150);
                // Disabled only when the text is empty and there are no images; one character or
                // one image enables it.
                if (mEditText.getText().length() < 1 && (mSelectPath == null || mSelectPath.size() <= 0)) {
                    if (mEditText.getText().length() == 0 && (mSelectPath == null || mSelectPath.size() <= 0)) {
                        mPublishBtn.setClickable(false);
                        mPublishBtn.setTextColor(getResources().getColorStateList(R.color.text_color_unpress));
                        mPublishBtn.setBackgroundResource(R.drawable.textview_unpress);
                    }
                } else {
                    mPublishBtn.setClickable(true);
                    mPublishBtn.setTextColor(getResources().getColorStateList(R.color.text_color_press));
                    mPublishBtn.setBackgroundResource(R.drawable.textview_style);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        initPhotoList();
        gvPhotoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                imagePositionInfo = position;

                // With fewer than four images, the position equal to the list size is the add cell
                // and opens the chooser; any other position previews. With two images, positions 0
                // and 1 preview and 2 opens the chooser; with four, every position previews.
                if (mSelectPath != null && (mSelectPath.size() >= 4 || position != mSelectPath.size())) {
                    // to view
                    FILE_PATH = mSelectPath.get(position);
                    // GIFs and still images open different viewers, but both use request 222,
                    // whose "delete" result is handled in onActivityResult.
                    if (CircleApi.isImageGif(FILE_PATH)) {
                        Intent intent = new Intent(NewPostActivity.this, ShowGifActivity.class);
                        intent.putExtra(Constants.BITMAP_PATH, FILE_PATH);
                        intent.putExtra("zhaopian", "1");
                        startActivityForResult(intent, 222);
                    } else {
                        Intent intent = new Intent(NewPostActivity.this, ShowImageActivity.class);
                        intent.putExtra(Constants.BITMAP_PATH, FILE_PATH);
                        intent.putExtra("zhaopian", "1");
                        startActivityForResult(intent, 222);
                    }
                } else {
                    openChooseDialog();
                }
            }
        });
        if (mSelectPath != null && mSelectPath.size() > 0) {
            mPublishBtn.setClickable(true);
            mPublishBtn.setTextColor(getResources().getColorStateList(R.color.text_color_press));
            mPublishBtn.setBackgroundResource(R.drawable.textview_style);
        }
    }

    private void initPhotoList() {
        // Called again after each change to mSelectPath because the adapter holds the list
        // reference it was built with.
        circleUploadImageAdapter = new CircleUploadImageAdapter(this, mSelectPath, 1000);
        gvPhotoList.setAdapter(circleUploadImageAdapter);
    }

    public static final int NORMAL_POST_TYPE = 1;
    private void initParams() {
        tag_id = getIntent().getStringExtra("tag_id");
        // The "tag_id" extra is required: parseInt throws NumberFormatException when it is null or
        // not numeric.
        mPost.tag_id = Integer.parseInt(tag_id);
        if (getIntent().getStringExtra("filepath") != null) {
            FILE_PATH = getIntent().getStringExtra("filepath");
        }
        if (!has_pic) {
            gvPhotoList.setVisibility(View.GONE);
        }
    }

    protected void openChooseDialog() {
        String[] options = new String[]{"拍照", "从相册选择"};
        ListviewDialog dialog = new ListviewDialog(this, "选择图片", options, new ListviewDialog.DialogListener(){
            @Override
            public void onConfirm(int position) {
                // Position 0 opens the camera and 1 the gallery picker.
                if(position == 0){
                    openSystemCamera();
                }else if(position == 1){
                    Intent intent = new Intent(NewPostActivity.this, MultiImageSelectorActivity.class);
                    // whether show camera
                    intent.putExtra("show_camera", false);
                    intent.putExtra("show_text", false);
                    // max select image amount
                    intent.putExtra("max_select_count", 4);
                    // select mode
                    intent.putExtra("select_count_mode", 0);
                    // default select images (support array list)
                    if(mSelectPath != null){
                        // Current images are pre-selected, so the picker returns the whole new
                        // selection, which replaces mSelectPath.
                        intent.putStringArrayListExtra("default_list", mSelectPath);
                    }
                    startActivityForResult(intent, 1000);
                }
            }
            @Override
            public void onCancel(int position) {

            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void openSystemCamera() {
        Date date1 = new Date();
        // Timestamp to the second, so each capture gets its own file name unless two happen within
        // the same second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Intent intent = new Intent();
        // 指定开启系统相机的Action
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        String state = Environment.getExternalStorageState();
        // With external storage mounted the photo goes to DCIM/Camera; otherwise a single fixed
        // file in the app's files directory is reused for every capture.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            FILE_PATH = Environment.getExternalStorageDirectory() + File.separator
                    + "DCIM" + File.separator + "Camera" + File.separator
                    + "snapstudy" + sdf.format(date1).toString() + ".jpg";
        } else {
            FILE_PATH = getFilesDir() + File.separator + "realimg.jpg";
        }
        // EXTRA_OUTPUT makes the camera write the full-size image to FILE_PATH rather than
        // returning a thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FILE_PATH)));
        startActivityForResult(intent, 2);//2 系统相机
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 2 is the camera; on success the captured file is handed to
        // Utils.setCropImagePath, and a cancel clears both paths.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {//RESULT_OK，判断另外一个activity已经结束数据输入功能，Standard activity result: operation succeeded. 默认值是-1
                // FILE_PATH must still hold the capture path here, which is why it survives
                // recreation through onSaveInstanceState.
                filePath = Utils.setCropImagePath(this, FILE_PATH.toString());
            } else if (resultCode == RESULT_CANCELED) {
                filePath = null;
                FILE_PATH = null;
            }
        }
        if (requestCode == 6709) {
            // The static flag from the crop screen is reset after use so a later result does not
            // read a stale value; a crop replaces the selection with the single cropped image, and
            // no crop clears it.
            if (CropImageActivity.isCropped) {
                mSelectPath = new ArrayList<String>();
                if (filePath != null) {
                    mSelectPath.add(filePath);
                    mPublishBtn.setClickable(true);
                    mPublishBtn.setTextColor(getResources().getColorStateList(R.color.text_color_press));
                    mPublishBtn.setBackgroundResource(R.drawable.textview_style);
                }
                initPhotoList();
                CropImageActivity.isCropped = false;
            } else {
                mSelectPath = new ArrayList<String>();
                initPhotoList();
            }
        }

        // Request 222 is the preview; getExtras is read without a null check, so a RESULT_OK reply
        // must carry extras. After a delete the button state is rechecked against the remaining
        // images and text.
        if (222 == requestCode && RESULT_OK == resultCode) {
            String result = data.getExtras().getString("result");
            if ("delete".equals(result)) {
                mSelectPath.remove(imagePositionInfo);
                initPhotoList();

                if (mSelectPath.size() == 0 && mEditText.getText().length() < 1) {
                    mPublishBtn.setClickable(false);
                    mPublishBtn.setTextColor(getResources().getColorStateList(R.color.text_color_unpress));
                    mPublishBtn.setBackgroundResource(R.drawable.textview_unpress);
                } else {
                    mPublishBtn.setClickable(true);
                    mPublishBtn.setTextColor(getResources().getColorStateList(R.color.text_color_press));
                    mPublishBtn.setBackgroundResource(R.drawable.textview_style);
                }
            }
        }

        // With RESULT_OK the picker's list replaces the selection and its first path is passed to
        // setCropImagePath. Otherwise the path stored in PrefAppStore is used: after a crop it
        // becomes the only image, and if it is a GIF it becomes the only image and the stored path
        // is cleared.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    mSelectPath = data.getStringArrayListExtra("select_result");
                    if (mSelectPath.size() > 0) {
                        filePath = Utils.setCropImagePath(this, mSelectPath.get(0));
                    }
                }
            } else if (CropImageActivity.isCropped) {
                String mCropImagePath = PrefAppStore.getCropImagePath(this);
                mSelectPath = new ArrayList<String>();
                if (mCropImagePath != null) {
                    mSelectPath.add(mCropImagePath);
                    mPublishBtn.setClickable(true);
                    mPublishBtn.setTextColor(getResources().getColorStateList(R.color.text_color_press));
                    mPublishBtn.setBackgroundResource(R.drawable.textview_style);
                }
                initPhotoList();
                CropImageActivity.isCropped = false;
            } else {
                String mCropImagePath = PrefAppStore.getCropImagePath(this);
                if (CircleApi.isImageGif(mCropImagePath)) {
                    mSelectPath = new ArrayList<String>();
                    mSelectPath.add(mCropImagePath);
                    initPhotoList();
                    circleUploadImageAdapter.notifyDataSetChanged();
                    PrefAppStore.setCropImagePath(getApplicationContext(), "");
                    mPublishBtn.setClickable(true);
                    mPublishBtn.setTextColor(getResources().getColorStateList(R.color.text_color_press));
                    mPublishBtn.setBackgroundResource(R.drawable.textview_style);
                }
            }
        }
    }

    @Override
    public void onSuccess(Object model) {
        // RESULT_OK tells the launching screen a post was created before this one closes.
        setResult(RESULT_OK);
        AppUtils.showTextToast((Context) this, "发帖成功");
        finish();
    }

    @Override
    public void onFailed(Object model) {
        // Status 1 gets a fixed message that an image is required; any other status shows the
        // server's msg, and results that are not a CreatePostModel show nothing.
        if (model instanceof CreatePostModel) {
            CreatePostModel rtnModel = (CreatePostModel) model;
            if (1 == rtnModel.status) {
                AppUtils.showTextToast((Context) this, "萌图秀发帖必须有图片哦~");
            } else {
                AppUtils.showTextToast((Context) this, rtnModel.msg);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.publish:
                mPost.content = mEditText.getText().toString().trim();
                MobclickAgent.onEvent(this, "Cir_Topic_New");
                TCAgent.onEvent(this, "Cir_Topic_New");
                doPost();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true so giveupChanged decides whether to close; other keys
        // keep default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            giveupChanged(event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    public void giveupChanged(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // With no text and no images the screen closes at once; otherwise a yes/no dialog asks
            // first, and only its confirm action closes it.
            if (mEditText.getText().toString().isEmpty() && (mSelectPath == null || mSelectPath.size() <= 0)) {
                finish();
            } else {
                new YesNoDialog(NewPostActivity.this, YesNoDialog.TYPE_YES_NO, "退出新建帖子？","取消","退出", new YesNoDialog.DialogListener() {
                    @Override
                    public void onConfirm() {
                        finish();
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
