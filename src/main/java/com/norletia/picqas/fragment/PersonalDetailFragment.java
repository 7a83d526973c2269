/*
 * Shows and edits the signed-in user's profile: avatar, nickname, phone account, grade, area,
 * gender and school. doAfterCreate wires each row to the single onClick switch, and onResumeView
 * fills the rows from the profile stored in PrefAppStore. Each row opens a dialog or another
 * activity, and onActivityResult applies what comes back. Edits are posted through AuthAPI
 * updateAccount, and on success the profile is fetched again and handed to IMUtil. The avatar path
 * runs camera or album, then the Crop library, then an image upload, then an account update with
 * the returned URL, all sharing the mutable field info.
 */
package com.norletia.picqas.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletia.chat.IMUtil;
import com.norletia.databases.dao.MessageDao;
import com.norletia.im.util.ABCFileCacheUtil;
import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.AreaChoiceActivity;
import com.norletia.picqas.ChangePwdActivity;
import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.InviteInputActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.SelectSchoolActivity;
import com.norletia.picqas.UpdateNameAndSchoolActivity;
import com.norletia.picqas.api.AuthAPI;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.data.ProblemData;
import com.norletia.picqas.model.BindModel;
import com.norletia.picqas.model.GradeItem;
import com.norletia.picqas.model.LoginModel;
import com.norletia.picqas.model.UserInfo;
import com.norletia.picqas.model.UserInfoModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.BitmapUtil;
import com.norletia.picqas.util.Constants;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.FrameFragment;
import com.norletia.picqas.widget.GridViewDialog;
import com.norletia.picqas.widget.ListviewDialog;
import com.norletia.picqas.widget.YesNoDialog;
import com.norletia.util.AppUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.soundcloud.android.crop.Crop;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so every row registered in doAfterCreate is handled by one
 * switch on the view id.
 */
public class PersonalDetailFragment extends FrameFragment implements View.OnClickListener {

    private de.hdodenhof.circleimageview.CircleImageView mAvatarIv;
    private TextView mNameTv;
    private TextView mAccountTv;
    private TextView mGradeTv;
    private TextView mAreaTv;
    private TextView mGenderTv;
    private TextView mSchool;
    private ImageView gender_ic;
    /**
     * Last JSON response of updateUserInfo(int); openAreaSelection passes its result object to the
     * area screen when set. It stays null until that update first succeeds, and the grade-only
     * update keeps its response in a local of the same name instead.
     */
    private JSONObject mAccountObj;
    private View mView;
    private static String TAG = PersonalDetailFragment.class.getName();

    /**
     * Current profile. It is reloaded from PrefAppStore in doAfterCreate, onResumeView and
     * isNeededUpdateView, and replaced by the server copy in getUserInfo. updateUserInfo(int)
     * builds its request params from whatever setters were last applied to it.
     */
    private UserInfo info = null;
    private TextView addScore;
    /**
     * Completion flag from the last redraw or fetch; getUserInfo shows the completion toast only
     * when the fresh value differs from this one.
     */
    private Boolean msgIscomplited = false;
    /**
     * Target file for the system camera; openSystemCamera sets it and the request code 2 branch of
     * onActivityResult reads it, so it must be set before that result arrives.
     */
    String FILE_PATH = "";

    /**
     * Handled in onActivityResult by result code: REQ_TO_CAMERA reopens the camera, 0 reopens the
     * album, and RESULT_OK applies a url extra and/or returned image data.
     */
    public static final int PHOTORESOULT = 3;//结果
    // 裁剪头像
    private static final int PHOTORESOULT_B = 4;// 结果

    /**
     * Request code of the album pick; its uri goes straight into cropImage.
     */
    private static final int PHOTOZOOM = 5;

    // 请求修改昵称的回调码
    public static final int RECODE_NAME = 0;
    public static final int RECODE_SCHOOL = 1;
    // 打开自定义相机的requestcode
    public static final int REQ_TO_CAMERA = 1001;
    // 界面跳转控制
    public static final int REQ_TO_AREA = 100;
    public static final int REQ_TO_GENDER = 101;
    // 头像的url type
    private static final int INFOTYPE_HEAD = 1;
    // 昵称 type
    private static final int INFOTYPE_NAME = 2;
    /**
     * With INFOTYPE_HEAD and INFOTYPE_NAME these pick the branch of updateUserInfo(int) that
     * decides which params are sent; any other value sends an empty params set.
     */
    private static final int INFOTYPE_GENDER = 3;
    private static final int INFOTYPE_AREA = 4;
    private static final int INFOTYPE_GRADE = 5;

    /**
     * Nickname returned by the name screen; updateUserInfo(INFOTYPE_NAME) adds it only when it is
     * non-empty and differs from the stored login name.
     */
    private String nameTmp = null;
    // 学校
    public static final int SET_SCHOOL = 20;
    /**
     * Result code of InviteInputActivity; onActivityResult accepts it and does nothing more.
     */
    public static final int IS_INVITED = 111;

    /**
     * Request code used by openInviteActivity.
     */
    private static final int INPUT_INVITECODE = 23;

    // 判断是否需要更新UI
    private boolean isNeedUpdateView = false;
    ArrayList<GradeItem> desList22;
    /**
     * Gender label set by the gender dialog buttons, either 男 or 女; uodateGender reads it and
     * needs it non-null.
     */
    private String userSex;
    // 控件初始化
    @Override
    protected View getFragmentResource(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.personal_detail, null);
        // Cleared for a new view, so onResume redraws nothing until a logout failure with code 401
        // sets it again.
        isNeedUpdateView = false;
        // A grade list load starts here when the cached grade count is zero or less, so the grade
        // dialog later has items to read from Utils.getUserGradeList.
        if (Utils.getUserGradeCount(getActivity()) <= 0) {
            EDUApplication.getInstance().getGradeList(0);
        }
        return mView;
    }

    // findview
    @Override
    protected void doAfterCreate() {

        // info is loaded here as well as in onResumeView, so click handlers can read it as soon as
        // the listeners below are set.
        info = PrefAppStore.getCurrentUserInfo(getActivity());
        mView.findViewById(R.id.avatar_rl).setOnClickListener(this);
        mView.findViewById(R.id.name_rl).setOnClickListener(this);
        mView.findViewById(R.id.account_rl).setOnClickListener(this);
        mView.findViewById(R.id.grade_rl).setOnClickListener(this);
        mView.findViewById(R.id.area_rl).setOnClickListener(this);
        mView.findViewById(R.id.gender_rl).setOnClickListener(this);
        mView.findViewById(R.id.school_rl).setOnClickListener(this);
        mView.findViewById(R.id.password_rl).setOnClickListener(this);
        mView.findViewById(R.id.school_rl).setOnClickListener(this);

        mAvatarIv = (de.hdodenhof.circleimageview.CircleImageView) mView.findViewById(R.id.avatar);
        mNameTv = (TextView) mView.findViewById(R.id.name);
        mAccountTv = (TextView) mView.findViewById(R.id.account);
        mGradeTv = (TextView) mView.findViewById(R.id.grade);
        mAreaTv = (TextView) mView.findViewById(R.id.area);
        mGenderTv = (TextView) mView.findViewById(R.id.gender);
        gender_ic = (ImageView) mView.findViewById(R.id.gender_ic);
        mSchool = (TextView) mView.findViewById(R.id.school);
    }

    /**
     * Redraws every row from the stored profile and does nothing when none is stored. Failed saves
     * call it too, which puts the stored values back on screen in place of unsaved local edits.
     */
    @Override
    @SuppressLint("ResourceAsColor")
    public void onResumeView() {

        info = PrefAppStore.getCurrentUserInfo(getActivity());

        if (info != null) {

            // Without an avatar URL the placeholder follows gender: -1 gray, 1 boy, 2 girl; any
            // other value leaves the current image untouched.
            if (TextUtils.isEmpty(info.getProfile_image_url())) {
                if (info.getGender() == -1) {
                    mAvatarIv
                            .setImageResource(R.drawable.ic_gray);
                } else if (info.getGender() == 1) {
                    mAvatarIv.setImageResource(R.drawable.ic_boy);
                } else if (info.getGender() == 2) {
                    mAvatarIv.setImageResource(R.drawable.ic_girl);
                }
            } else {

                // Only loads the remote avatar while no crop has run in this fragment. After a
                // crop, the Crop.REQUEST_CROP case has already shown the local cropped file, and reloading the old
                // URL here on resume would replace it before the upload finishes.
                if (outputUri == null)
                    Glide.with(this).load(info.getProfile_image_url())
                            .asBitmap().into(mAvatarIv);
            }
            // A school name is shown only with at least two characters. Otherwise the prompt
            // depends on the province: under two characters asks for grade and area first, else
            // asks for a school. Example: an empty province gives the first prompt.
            if (info.getEdu_school() != null && info.getEdu_school().toString().length() > 1) {
                mSchool.setText(info.getEdu_school()
                        .toString());
                mSchool.setTextColor(Color.rgb(51, 51, 51));

            } else if (info.getEdu_province().length() < 2) {
                mSchool.setText("请先设置年级和地区");
                mSchool.setTextColor(Color.rgb(174, 174, 174));
            } else {
                mSchool.setText("请设置学校");
                mSchool.setTextColor(Color.rgb(174, 174, 174));
            }

            // A login name wins when present. Otherwise the mobile is masked by keeping its first
            // three characters and everything from index 7, so an 11-digit number shows three
            // digits, four stars and its last four digits; the mobile must then be non-null and at
            // least 7 characters long.
            if (info.getLoginname() != null) {
                mNameTv.setText("" + info.getLoginname());
                mNameTv.setTextColor(getResources().getColor(R.color.G1));
            } else {
                String mobile = info.getMobile();
                String star_mobile = mobile.substring(0, 3) + "****"
                        + mobile.substring(7);
                mNameTv.setText(star_mobile);
            }
            // getMobile must be non-null here; a length of 0 or 1 shows the placeholder text.
            if (info.getMobile().length() > 1) {
                mAccountTv.setText("" + info.getMobile());
            } else {
                mAccountTv.setText("用户手机号");
            }

            // -1 only swaps the icon and leaves the label text as it was; 1 and 2 set both label
            // and icon; any other value hides both.
            if (info.getGender() == -1) {
                //未知性别
                gender_ic.setBackgroundResource(R.drawable.unknow_sex);
            } else if (info.getGender() == 1) {
                mGenderTv.setText("男");
                gender_ic.setBackgroundResource(R.drawable.boy);
            } else if (info.getGender() == 2) {
                //女
                mGenderTv.setText("女");
                gender_ic.setBackgroundResource(R.drawable.girl);
            } else {
                //隐藏性别
                mGenderTv.setVisibility(View.GONE);
                gender_ic.setVisibility(View.GONE);
            }

            //年级
            if (info.getEdu_grade().length() < 1) {
                // An empty grade shows the prompt in the layout's default color; only a set grade
                // switches to color G1.
                mGradeTv.setText("请设置年级");
            } else {
                mGradeTv.setText(info.getEdu_grade());
                mGradeTv.setTextColor(getResources().getColor(R.color.G1));
            }
            //地区
            if (info.getEdu_city().length() < 1) {
                // The area row is judged by the city alone; when set it shows province and city
                // joined by a hyphen.
                mAreaTv.setText("请设置地区");
            } else {
                mAreaTv.setText(info.getEdu_province() + "-" + info.getEdu_city());
                mAreaTv.setTextColor(getResources().getColor(R.color.G1));
            }
            // Seeds the base that getUserInfo compares against to detect a change in completeness.
            msgIscomplited = info.isIs_info_complete();

        }
    }

    /**
     * 打开系统相机界面
     */
    private void openSystemCamera() {
        // Result arrives under request code 2, with the image written to FILE_PATH rather than
        // carried in the returned intent.
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The photo goes to the external storage root when it is mounted, else to the app's
        // private files dir; the fixed name realimg.jpg is overwritten on each capture.
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            FILE_PATH = Environment.getExternalStorageDirectory() + "/realimg.jpg";
        } else {
            FILE_PATH = getActivity().getFilesDir() + "/realimg.jpg";
        }
        // Uri.fromFile yields a file scheme uri that tells the camera app where to write.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FILE_PATH)));
        startActivityForResult(intent, 2);
    }

    /**
     * 打开系统相册界面
     */
    private void openSystemAlbum() {
        Intent intent;
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            if (!Utils.isIntentAvailable(getActivity(), Intent.ACTION_PICK)) {
                AppUtils.showTextToast(getActivity(), "很抱歉，当前您的手机不支持相册选择功能，请安装相册软件");
                String modelNumber = android.os.Build.MODEL;
                MobclickAgent.reportError(EDUApplication.getInstance(), "openSystemAlbum fail model " + modelNumber);
                return;
            }
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
                AppUtils.showTextToast(getActivity(), "很抱歉，当前您的手机不支持相册选择功能，请安装相册软件");
                String modelNumber = android.os.Build.MODEL;
                MobclickAgent.reportError(EDUApplication.getInstance(), "openSystemAlbum fail model " + modelNumber);
                return;
            }
        }

        // The picked uri comes back under PHOTOZOOM and goes on to cropping.
        startActivityForResult(intent, PHOTOZOOM);
    }

    // 所有的点击事件
    @Override
    public void onClick(View v) {
        // Most rows check connectivity first and show a toast when offline. The password screen is
        // started without waiting for a result; the others return through onActivityResult.
        switch (v.getId()) {

            case R.id.name_rl:
                if (CheckHttpUtil.isNetworkConnected(getActivity())) {
                    // The name screen's answer is picked up in the default branch of
                    // onActivityResult by result code, carrying the new nickname in the str extra.
                    Intent intent = new Intent(getActivity(), UpdateNameAndSchoolActivity.class);
                    intent.putExtra("type", "name");
                    intent.putExtra("phone", info.getMobile());
                    intent.putExtra("login_name", info.getLoginname());
                    startActivityForResult(intent, RECODE_NAME);// 携带请求回调码
                } else {
                    AppUtils.showTextToast(getActivity(), "没有网络了，检查一下吧！");
                }
                break;

            case R.id.school_rl:// 所在学校
                if (CheckHttpUtil.isNetworkConnected(getActivity())) {
                    // Comes back under SET_SCHOOL, which refreshes the school row from stored
                    // prefs and then also runs the default branch.
                    Intent intent = new Intent(getActivity(), SelectSchoolActivity.class);
                    startActivityForResult(intent, SET_SCHOOL);
                } else {
                    AppUtils.showTextToast(getActivity(), "没有网络了，检查一下吧！");
                }
                break;
            case R.id.grade_rl:
                // Rapid repeated taps are dropped before the network check, so only one grade
                // dialog opens.
                if (Utils.isFastDoubleClick()) {
                    break;
                }
                // 修改年级
                if (CheckHttpUtil.isNetworkConnected(getActivity())) {

                    final ArrayList<GradeItem> itemList = Utils.getUserGradeList(getActivity());

                    // The preselected cell is resolved while gradePosition is -1, by matching the
                    // stored grade name against item names. Example: a stored grade equal to the
                    // third item's name gives position 2. If nothing matches it stays -1 and the
                    // search repeats on the next tap.
                    if (-1 == gradePosition) {
                        UserInfo userInfo = PrefAppStore.getCurrentUserInfo(getActivity());
                        String strGrade = "";
                        if (userInfo != null) {
                            strGrade = userInfo.getEdu_grade();
                        }

                        if (!TextUtils.isEmpty(strGrade)) {
                            int size = itemList.size();
                            for (int i = 0; i < size; i++) {
                                GradeItem item = itemList.get(i);
                                if (item.name != null && item.name.equals(strGrade)) {
                                    gradePosition = i;
                                    break;
                                }
                            }

                        } else {
                            gradePosition = -1;
                        }
                    }

                    GridViewDialog dialog = new GridViewDialog(
                            getActivity(),
                            "选择年级",
                            gradePosition,
                            "取消", "确定", itemList,
                            new GridViewDialog.DialogListener() {
                                @Override
                                public void onSelectPosition(int grade_id, String name, int position) {
                                    // The dialog reports selections into the selectedGradeName and selectedGradeId
                                    // fields. onConfirm reads them back, so a confirm with no
                                    // selection uses whatever they held before.
                                    selectedGradeName = name;
                                    selectedGradeId = grade_id;
                                    gradePosition = position;
                                }

                                @Override
                                public void onConfirm() {
                                    // On confirm the grade is sent, shown at once without waiting
                                    // for the server, and the cached recommendation knowledge,
                                    // subject and grade are cleared because they belong to the old
                                    // grade.
                                    if (selectedGradeName != null && selectedGradeName != "") {
                                        // This is the two-argument overload: it sends only
                                        // edu_grade and edu_grade_id and leaves info unchanged.
                                        updateUserInfo(selectedGradeName, selectedGradeId);
                                        mGradeTv.setText(selectedGradeName);
                                        //选择默认清空年级对应的知识点推荐
                                        PrefAppStore.setRecommentKnowledge(getActivity(), "");
                                        PrefAppStore.setRecommentSubject(getActivity(), "");
                                        PrefAppStore.setRecommentGrade(getActivity(), "");
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });

                    dialog.show();

                } else {
                    AppUtils.showTextToast(getActivity(), "没有网络了，检查下吧！");
                }
                break;
            case R.id.avatar_rl:
                if (CheckHttpUtil.isNetworkConnected(getActivity())) {
                    // Forwards to openChooseDialog.
                    openLogoGradesDialog();
                } else {
                    AppUtils.showTextToast(getActivity(), "没有网络了，检查一下吧！");
                }
                break;
            case R.id.gender_rl:
                if (CheckHttpUtil.isNetworkConnected(getActivity())) {
                    openGenderSelection();
                } else {
                    AppUtils.showTextToast(getActivity(), "没有网络了，检查下吧！");
                }
                break;
            case R.id.area_rl:
                if (CheckHttpUtil.isNetworkConnected(getActivity())) {
                    openAreaSelection();
                } else {
                    AppUtils.showTextToast(getActivity(), "没有网络了，检查下吧！");
                }
                break;
            case R.id.password_rl:
                if (CheckHttpUtil.isNetworkConnected(getActivity())) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ChangePwdActivity.class);
                    startActivity(intent);
                } else {
                    AppUtils.showTextToast(getActivity(), "没有网络了，检查下吧！");
                }
                break;
            case R.id.exit_btn:
                // 退出当前帐号
                if (CheckHttpUtil.isNetworkConnected(getActivity())) {
                    @SuppressWarnings("deprecation")
                    YesNoDialog dialog = new YesNoDialog(
                            getActivity(),
                            YesNoDialog.TYPE_YES_NO,
                            "确定要退出当前账号？",
                            "取消", "退出",
                            new YesNoDialog.DialogListener() {
                                @Override
                                public void onConfirm() {

                                    // 退出登录
                                    String token = PrefAppStore
                                            .getToken(getActivity());
                                    // The token is read when the user confirms, not when the
                                    // dialog opens.
                                    userLogout(token);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });

                    dialog.show();
                } else {
                    AppUtils.showTextToast(getActivity(), "没有网络了，检查下吧！");
                }
                break;
        }
    }

    private void openAreaSelection() {
        // When an earlier update response exists, its result object is passed as account_json. A
        // response without a result key is only logged, and the screen still opens without the
        // extra.
        Intent intent = new Intent(getActivity(), AreaChoiceActivity.class);
        if (mAccountObj != null) {
            try {
                JSONObject result = (JSONObject) (mAccountObj
                        .get("result"));
                intent.putExtra("account_json", result.toString());
            } catch (JSONException e) {
                Debug.d(TAG,""+e);
            }
        }

        // onActivityResult recognizes the returned area by result code REQ_TO_AREA in its default
        // branch, not by this request code.
        startActivityForResult(intent, REQ_TO_AREA);// 请求回调码
    }

    private void openGenderSelection() {
        // builder.show() both creates and displays the dialog and returns the instance the two
        // button handlers dismiss.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View layout = getLayoutInflater(getArguments()).inflate(R.layout.per_gender, null);

        builder.setView(layout);
        AlertDialog  dialog = builder.show();

        ImageView btnDirectly = (ImageView) layout.findViewById(R.id.gender_boy);
        ImageView btnLessons = (ImageView) layout.findViewById(R.id.gender_girl);
        // Each icon sets userSex before calling uodateGender, which reads it; the icon change
        // after the call repeats what uodateGender already set.
        btnDirectly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userSex = "男";
                uodateGender();
                gender_ic.setBackgroundResource(R.drawable.boy);
                dialog.dismiss();
            }
        });

        btnLessons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userSex = "女";
                uodateGender();
                gender_ic.setBackgroundResource(R.drawable.girl);

                dialog.dismiss();
            }
        });
    }

    // 打开头像选择dialog
    private void openLogoGradesDialog() {
        openChooseDialog();
    }

    // **************************************邀请码页面跳转********************************

    private void openInviteActivity() {
        // Returns IS_INVITED, which onActivityResult accepts without further action.
        Intent it = new Intent(getActivity(), InviteInputActivity.class);
        startActivityForResult(it, INPUT_INVITECODE);
    }

    // 选择拍照或从相册选择
    protected void openChooseDialog() {
        // Item index picks the source, 0 camera and 1 album; both routes end in cropImage.
        String[] items = {"拍照", "从相册选择"};
        ListviewDialog dialog = new ListviewDialog(getActivity(), "选择图片", items,
                new ListviewDialog.DialogListener() {
                    @Override
                    public void onConfirm(int position) {
                        if (position == 0) {
                            openSystemCamera();
                        } else if (position == 1) {
                            openSystemAlbum();
                        }
                    }

                    @Override
                    public void onCancel(int position) {

                    }
                });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    // 退出登录
    private void userLogout(String token) {
        // Returns early when detached, since AuthAPI and every callback below need an Activity.
        if (getActivity() == null)
            return;

        AuthAPI api = new AuthAPI(getActivity());
        api.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject jObject = (JSONObject) response;
                try {
                    // Success needs status 0 and a still-attached activity. The returned token is
                    // stored, the login flag is cleared, user prefs, problem data and messages are
                    // wiped, and result code 102 is set for the host activity. Knowledge selection
                    // is cleared, then the activity finishes.
                    if (jObject.getInt("status") == 0 && getActivity() != null) {
                        String jsonString = jObject.toString();
                        LoginModel loginModel = new Gson().fromJson(jsonString,
                                LoginModel.class);
                        // 更新token
                        if (loginModel != null && loginModel.result != null)
                            PrefAppStore.setToken(getActivity(),
                                    loginModel.result.token);
                        // 修改状态
                        PrefAppStore.setUserLogin(getActivity(), false);
                        // 清除本地数据
                        PrefAppStore.clearUserSharedPreferences(getActivity());
                        ProblemData.deleteAll(getActivity());
                        MessageDao.deleteAllMessages(getActivity());
                        AppUtils.showTextToast(getActivity(), "退出登录成功");
                        getActivity().setResult(102);
                        PrefAppStore.clearKnowledgeSelection(getActivity());
                        getActivity().finish();
                    } else {
                        AppUtils.showTextToast(getActivity(), "退出登录失败");
                    }
                } catch (JSONException e) {
                    Debug.d(TAG,""+e);
                }
            }

            @Override
            public void onFailed(Object msg) {
                AppUtils.showTextToast(getActivity(), "退出登录失败");
                // A failure carrying the integer 401 marks the view for a redraw on the next
                // onResume, which happens only while the login flag is still set.
                if (msg instanceof Integer) {
                    int errorCode = (Integer) msg;
                    if (errorCode == 401) {
                        isNeedUpdateView = true;
                    }
                }
            }
        });
        api.userLogOutApi(token);
    }

    /**
     * 申请修改用户的info(status=0 success others fail)
     */
    public void updateUserInfo(int type) {
        // Builds params from info for the given type and pushes info to IMUtil before sending.
        // Success refetches the profile and keeps the response in mAccountObj. Failure shows a
        // toast and redraws from stored prefs, which also replaces info with the stored copy.
        RequestParams params = new RequestParams();

        if (type == INFOTYPE_HEAD) {
            // Constants.isNeedRefresh is raised for avatar syncs; uodateGender raises it as well.
            Constants.isNeedRefresh = true;
            // 同步头像
            params.put("profile_image_url", info.getProfile_image_url());
        } else if (type == INFOTYPE_NAME) {

            //如果用户点击完成之后没有传回数据的话，就不发送接口了
            if (!TextUtils.isEmpty(nameTmp)&& !info.getLoginname().equals(nameTmp)) {
                // When the name is empty or unchanged nothing is added here, and the request below
                // still goes out with empty params.
                params.put("loginname", nameTmp);
            }

        } else if (type == INFOTYPE_GENDER) {
            // 同步性别
            if (mGenderTv.getText().equals("男")) {
                // Gender is read back from the label text: 男 sends 1, any other text sends 2.
                params.put("gender", "1");
            } else {
                params.put("gender", "2");
            }
        } else if (type == INFOTYPE_AREA) {
            // 同步地区
            params.put("edu_province", info.getEdu_province());
            // Numeric ids are turned into strings by concatenating an empty string.
            params.put("province_id", info.getProvince_id() + "");
            params.put("edu_city", info.getEdu_city());
            params.put("city_id", info.getCity_id() + "");
            params.put("area_id", info.getArea_id() + "");
            params.put("edu_area", info.getEdu_area() + "");
            // Changing the area invalidates the chosen school, so it is cleared and the row is
            // reset to its prompt.
            info.setEdu_school("");
            info.setEdu_school_id("");
            params.put("edu_school", info.getEdu_school() + "");
            params.put("edu_school_id", info.getEdu_school_id() + "");
            mSchool.setText("请设置学校");
            mSchool.setTextColor(Color.rgb(174, 174, 174));
        }else  if (type == INFOTYPE_GRADE){
            // Grade fields come from info, which the result-code 10001 branch of onActivityResult
            // fills.
            params.put("edu_grade", info.getEdu_grade());
            params.put("edu_grade_id", info.getEdu_grade_id());
        }


        // IMUtil gets the locally edited info before the server confirms; onFailed hands it the
        // stored copy instead.
        IMUtil.getInstance().setUserInfo(info);

        AuthAPI api = new AuthAPI(getActivity());
        api.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object msg) {
                // getUserInfo replaces info and IMUtil's copy with the server's version.
                // Constants.isNeededRefreadHead is raised for every type, not only the avatar.
                getUserInfo();
                Constants.isNeededRefreadHead = true;
                //需要把更新后的account保存起来
                mAccountObj = (JSONObject) msg;
                try {
                    if (mAccountObj.getInt("status") == 0) {
                        mAccountObj.getJSONObject("result");
                    }
                } catch (JSONException e) {
                    Debug.d(TAG,""+e);
                }
            }

            @Override
            public void onFailed(Object msg) {
                if (getActivity() != null) {
                    AppUtils.showTextToast(getActivity(), "保存失败，请检查网络后重试");
                    onResumeView();
                    if (info != null) {
                        IMUtil.getInstance().setUserInfo(info);
                    }
                }
            }
        });
        api.updateAccount(params);
    }
    /**
     * Replaces info with the server copy and pushes it to IMUtil even when detached. The
     * completion toast needs an attached activity and shows only when the flag flips, for example
     * false to true once the last missing field is saved. Failures are ignored.
     */
    public void getUserInfo() {
        AuthAPI authAPI = new AuthAPI(getActivity());
        authAPI.setAPIListener(new BaseApi.APIListener() {

            @Override
            public void onSuccess(Object msg) {

                UserInfoModel userInfoModel = (UserInfoModel) msg;
                info = userInfoModel.result;
                IMUtil.getInstance().setUserInfo(info);
                if (getActivity() != null) {
                    if (msgIscomplited != info.isIs_info_complete()) {
                        msgIscomplited = info.isIs_info_complete();
                        Utils.completeMsgTost(getActivity());
                    }
                }
            }

            @Override
            public void onFailed(Object msg) {
            }
        });
        authAPI.getUserInfoApi(false);
    }

    @Override
    public void onResume() {
        // Analytics page timing starts here and ends in onPause under the same name. The flag is
        // cleared before the redraw, so one 401 logout failure causes exactly one redraw.
        super.onResume();
        MobclickAgent.onPageStart(PersonalDetailFragment.class.getName());
        if (PrefAppStore.getUserLogin(getActivity())) {
            if (isNeedUpdateView) {
                isNeedUpdateView = false;
                onResumeView();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(PersonalDetailFragment.class.getName());
    }

    /**
     * Crop output goes to a new cache file named from the current time. outputUri is kept in a
     * field for the Crop.REQUEST_CROP branch, and once set it stops onResumeView from loading the
     * remote avatar. The crop is fixed at a 1:1 square and started from this fragment, so its
     * result returns here; a missing crop activity throws ActivityNotFoundException.
     */
    public void cropImage(Uri uri) throws ActivityNotFoundException {
        // 图片剪裁，输出到缓存文件
        outputUri =
                Uri.fromFile(ABCFileCacheUtil.getCacheImageFile(getActivity(), "img_" + System.currentTimeMillis()));
        Crop.of(uri, outputUri).withAspect(1, 1).asSquare().start(getActivity(), PersonalDetailFragment.this);

    }

    /**
     * Null until the first crop in this fragment instance.
     */
    private Uri outputUri;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Most branches dispatch on request code, but the default branch dispatches on result
        // code, so several child screens are recognized only by what they return.
        switch (requestCode) {

            case PHOTOZOOM:
                // A pick with no uri, such as a cancel, is handed to super and the method returns.
                if (data != null && data.getData() != null) {
                    if (data != null && data.getData() != null) {
                        cropImage(data.getData());
                    } else {
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                    }
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }
                break;

            // The camera wrote to FILE_PATH. The file is inserted into the media store to get a
            // content uri string for cropping; a null return skips cropping silently, and a
            // missing file shows a toast.
            case 2:
                // 系统相机拍照返回
                if (resultCode == Activity.RESULT_OK) {
                    try {

                        String url = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), FILE_PATH, "temp", "");
                        if (url != null) {
                            cropImage(Uri.parse(url));
                        }
                    } catch (FileNotFoundException e) {
                        AppUtils.showTextToast(getActivity(), "保存图片出现问题");
                    }

                }
                break;

            // A url extra saves and syncs the avatar URL; returned image data is rounded by
            // BitmapUtil and shown. Both may apply to the same result.
            case PHOTORESOULT:// 回调
                if (resultCode == REQ_TO_CAMERA) {
                    openSystemCamera();
                } else if (resultCode == 0) {
                    openSystemAlbum();
                } else if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getStringExtra("url") != null) {
                        String imageUrl = data.getStringExtra("url");
                        info.setProfile_image_url(imageUrl);
                        updateUserInfo(INFOTYPE_HEAD);
                    }

                    if (data != null && data.getData() != null) {// 手机截取后的图像显示
                        Bitmap bm = getBitmapFromUri(data.getData());
                        Bitmap b = BitmapUtil.GetRoundedCornerBitmap(bm);
                        mAvatarIv.setImageBitmap(b);

                    }
                }
                break;
            // This case has no break, so after refreshing the school row it also runs the default
            // branch below.
            case SET_SCHOOL:
                isNeededUpdateView();
            default:
                if (data != null) {
                    // Result code 10001 carries a grade picked elsewhere. It updates the row and
                    // info locally but sends nothing to the server here. grade_id is parsed only
                    // when non-empty, and non-numeric text throws NumberFormatException.
                    if (resultCode == 10001) {
                        // 更新部分数据--修改年级
                        String gradetxt = data.getStringExtra("edu_grade");
                        String grade_id = data.getStringExtra("grade_id");
                        mGradeTv.setText(gradetxt);
                        mGradeTv.setTextColor(getResources().getColor(
                                R.color.G1));
                        info.setEdu_grade(gradetxt);
                        if (!TextUtils.isEmpty(grade_id)) {
                            info.setEdu_grade_id(Integer.parseInt(grade_id));
                        }
                    } else if (resultCode == RECODE_NAME) {// 修改昵称回调
                        // RECODE_NAME is 0, the same value as Activity.RESULT_CANCELED, so a
                        // canceled result that carries an intent also lands here. The nickname is
                        // shown and stored in info locally, then the profile is refetched.
                        nameTmp = data.getStringExtra("str");
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                mNameTv.setText("" + nameTmp);
                            }
                        });
                        info.setLoginname(nameTmp);
                        getUserInfo();
                    } else if (resultCode == IS_INVITED) {
                        // 在自己页面的InviteInputActivity 输入了有效的邀请码
                    } else if (resultCode == REQ_TO_AREA) {
                        // Ids arrive as strings, and Integer.parseInt throws on a null or
                        // non-numeric province_id or city_id. After info and the row are updated,
                        // the area sync clears the school, and the school row is reset to its
                        // prompt again here.
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            String province_str = bundle.getString("edu_province");
                            String province_id = bundle.getString("province_id");
                            String city_str = bundle.getString("edu_city");
                            String city_id = bundle.getString("city_id");

                            info.setProvince_id(Integer.parseInt(province_id));
                            info.setCity_id(Integer.parseInt(city_id));
                            info.setEdu_province(province_str);
                            info.setEdu_city(city_str);
                            // 直接更新UI和保存在本地
                            mAreaTv.setText(province_str + "-" + city_str);
                            mAreaTv.setTextColor(getResources().getColor(
                                    R.color.G1));

                            // 更换area需要更新学校
                            updateUserInfo(INFOTYPE_AREA);
                            mSchool.setText("请设置学校");
                            mSchool.setTextColor(Color.rgb(174, 174, 174));
                        }
                    }
                }
                break;
            case Crop.REQUEST_CROP:
                // 裁剪完成
                if (resultCode == Activity.RESULT_OK) {
                    // The cropped file is decoded first, and a null bitmap skips both display and
                    // upload. Glide shows the local file at once; uploadImage then sends the
                    // bitmap, and its success chains into updateUserInfo(INFOTYPE_HEAD).
                    Bitmap bm = getBitmapFromUri(outputUri);

                    if (bm != null) {
                        Glide.with(this)
                                .fromUri().load(outputUri).into(mAvatarIv);

                        uploadImage(bm);
                    }


                }
                break;
        }


    }

    //将Uri转为Bitmap对象
    private Bitmap getBitmapFromUri(Uri uri) {
        // Returns null when decoding fails or the activity is gone, after logging the message and
        // the uri.
        Bitmap bm = null;
        try {
            bm = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
        } catch (Exception e) {
            Debug.e("[Android]", e.getMessage());
            Debug.e("[Android]", "目录为：" + uri);
            Debug.d(TAG,""+e);
        }
        return bm;
    }

    // 裁剪图片上传
    private void uploadImage(Bitmap bitmap) {
        // The response text is parsed into BindModel, and when it has a result its url replaces
        // the avatar URL in info. updateUserInfo(INFOTYPE_HEAD) runs even without a url, resending
        // the previous one. Upload failures are ignored, and the cropped image stays on screen.
        AuthAPI authAPI = new AuthAPI(getActivity());
        authAPI.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object msg) {

                BindModel bindModel = null;
                String jsonString = msg.toString();
                bindModel = new Gson().fromJson(jsonString, BindModel.class);
                if (bindModel != null && bindModel.result != null) {
                    String url = bindModel.result.url;
                    info.setProfile_image_url(url);
                }
                updateUserInfo(INFOTYPE_HEAD);
            }

            @Override
            public void onFailed(Object msg) {
            }
        });
        authAPI.uploadImage(bitmap);
    }

    /**
     * 申请修改用户的info(status=0 success others fail)
     */
    public void updateUserInfo(String name, int gradeId) {

        // Grade-only overload: it sends edu_grade and edu_grade_id without touching info or
        // IMUtil. Status 0 leads to getAccount, and a failure redraws from stored prefs. The local
        // mAccountObj hides the field, so openAreaSelection never sees this response.
        RequestParams params = new RequestParams();
        params.put("edu_grade", name);
        params.put("edu_grade_id", gradeId);
        AuthAPI api = new AuthAPI(getActivity());
        api.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object msg) {
                JSONObject mAccountObj = (JSONObject) msg;
                try {
                    if (mAccountObj.getInt("status") == 0) {
                        getAccount();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Object msg) {
                if (getActivity() != null) {
                    AppUtils.showTextToast(getActivity(), "保存失败，请检查网络后重试");
                    onResumeView();
                }
            }
        });
        api.updateAccount(params);
    }

    /**
     * Requests the profile with true and leaves both callbacks empty, so this class takes nothing
     * from the answer.
     */
    public void getAccount() {
        AuthAPI authAPI = new AuthAPI(getActivity());
        authAPI.setAPIListener(new BaseApi.APIListener() {

            @Override
            public void onSuccess(Object msg) {
            }

            @Override
            public void onFailed(Object msg) {
            }
        });
        authAPI.getUserInfoApi(true);
    }

    /**
     * Applies userSex to the label and icon, then hides the label; without an avatar URL the
     * placeholder avatar follows the gender as well. The final sync reads mGenderTv's text, so the
     * setText here must run before updateUserInfo(INFOTYPE_GENDER): 男 sends 1, any other text
     * sends 2.
     */
    private void uodateGender() {
        Constants.isNeedRefresh = true;
        String gender = userSex;
        mGenderTv.setText(gender);
        mGenderTv.setVisibility(View.GONE);


        if (gender.equals("男")) {
            gender_ic.setBackgroundResource(R.drawable.boy);
        }else if(gender.equals("女")){
            gender_ic.setBackgroundResource(R.drawable.girl);
        }else {
            gender_ic.setVisibility(View.GONE);
        }


        if (TextUtils.isEmpty(info.getProfile_image_url())) {
            if (gender.equals("男")) {
                gender_ic.setBackgroundResource(R.drawable.boy);
                mAvatarIv.setImageResource(R.drawable.ic_boy);
            }else if(gender.equals("女")){
                gender_ic.setBackgroundResource(R.drawable.girl);
                mAvatarIv.setImageResource(R.drawable.ic_girl);
            }else {
                gender_ic.setVisibility(View.GONE);
                mAvatarIv.setImageResource(R.drawable.ic_gray);
            }
        }

        updateUserInfo(INFOTYPE_GENDER);

    }

    /**
     * Last grade id and name reported by the grade dialog, kept across dialog openings; -1 and the
     * empty string mean nothing has been picked yet.
     */
    int selectedGradeId = -1;
    String selectedGradeName = "";
    /**
     * Cell preselected in the grade dialog; -1 until it is resolved from the stored grade or set
     * by a selection.
     */
    private int gradePosition = -1;

    /**
     * When logged in, reloads info from prefs and redraws only the school row, so a stored profile
     * must exist. Unlike onResumeView, any non-empty school name is shown here.
     */
    public void isNeededUpdateView() {
        if (PrefAppStore.getUserLogin(getActivity())) {
            // 回调正常
            info = PrefAppStore.getCurrentUserInfo(getActivity());
            if (info.getEdu_school() != null && info.getEdu_school().toString().length() > 0 ) {
                mSchool.setText(info.getEdu_school().toString());
                mSchool.setTextColor(Color.rgb(51, 51, 51));
            } else {
                mSchool.setText("请设置学校");
                mSchool.setTextColor(Color.rgb(174, 174, 174));
            }
        }
    }

}
