/*
 * Lets the user ask for help with a question image. It requires the image_url and image_id extras
 * and shows the image from a local upload path, the image loader's disk cache or the network. The
 * user picks a grade and subject in a dialog; the lists come from the "grade_subject"
 * SharedPreferences and the default grade from the current user's profile. Confirming a valid pair
 * enables the send button, and sending goes through GetGradeSubjectApi, with this activity as its
 * listener. On success it marks the image as asked, opens MyAskListActivity, and when that returns
 * it finishes with RESULT_CODE_HELP and the image id.
 */
package com.norletia.picqas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.adapter.GradeNewAdapter;
import com.norletia.picqas.adapter.SubjectAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.GetGradeSubjectApi;
import com.norletia.picqas.data.ImageCacheData;
import com.norletia.picqas.data.UploadFilesData;
import com.norletia.picqas.model.GradeItem;
import com.norletia.picqas.model.SubjectItem;
import com.norletia.picqas.model.UserInfo;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Constants;
import com.norletia.picqas.util.StringUtils;
import com.norletia.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class SendHelpActivity extends BaseFragmentActivity implements BaseApi.APIListener{
    private Button btnSendHelp;
    private EditText contentDiscription;
    private ImageView urlImageView;
    private RelativeLayout layoutSelectObject;
    private TextView tvSelectObject;
    private ArrayList<SubjectItem> subjectDesList;
    /**
     * Holds only the first three subjects and is shown when grade position 0 is selected.
     */
    private ArrayList<SubjectItem> subjectDesListXiaoxue;
    private View viewLayout;
    private Context context=SendHelpActivity.this;
    private GradeNewAdapter gradeAdapter;
    private SubjectAdapter subjectAdapter;
    private Intent intent;
    /**
     * Both come from the launching intent; without both, onCreate sets up nothing.
     */
    private String imgUrl=null,imgId=null;
    private String content;
    private GetGradeSubjectApi getGradeSubjectApi;
    private String getGradeId=null;
    private String getScienceId=null;
    private String grade;
    private String subject;
    AlertDialog.Builder builder;
    AlertDialog dialog;
    private String localPath;
    /**
     * True only when the image came from an upload path recorded for imgId. It decides whether the
     * viewer and the send use a file path or the URL.
     */
    private boolean isLocal;
    /**
     * -1 means nothing is selected. Otherwise these are indices into the grade adapter's list and
     * the current subject adapter's list. sincePostion survives grade changes and is reset only
     * when it no longer fits the new list.
     */
    private int gradePosition=-1,sincePostion=-1;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_help);
        intent = getIntent();
        if(intent!=null){

            imgUrl = intent.getStringExtra("image_url");
            imgId = intent.getStringExtra("image_id");
        };
        // If either extra is missing, no views are looked up and no listeners are set, so the
        // screen stays inert.
        if(!TextUtils.isEmpty(imgUrl)&&!TextUtils.isEmpty(imgId)){
            initview();
            loadeObjectImage();
            adapterData();
            viewClickMethod();
        };
    }
    private void adapterData() {
        preferences = getSharedPreferences("grade_subject",Context.MODE_PRIVATE);
        editor = preferences.edit();
        gradeAdapter = new GradeNewAdapter(SendHelpActivity.this);
        ArrayList<GradeItem> list = new ArrayList<GradeItem>();
        // Reads grade_count entries stored under indexed keys; for example, a count of 3 reads
        // gradeItem_id0 to gradeItem_id2. A missing key yields an empty string.
        for(int i=0;i<preferences.getInt("grade_count",0);i++){
            GradeItem gradeItem = new GradeItem();
            gradeItem._id=preferences.getString("gradeItem_id"+i,"");
            gradeItem.name=preferences.getString("gradeItem_name"+i,"");
            list.add(gradeItem);
        }
        gradeAdapter .setList(list);//适配器
        subjectDesList = new ArrayList<SubjectItem>();
        subjectDesListXiaoxue = new ArrayList<SubjectItem>();
        for(int i=0;i<preferences.getInt("subject_name_count",0);i++){
            SubjectItem subjectItem = new SubjectItem();
            subjectItem.subjectId = preferences.getString("subject_id"+i,"");
            subjectItem.name = preferences.getString("subject_name"+i,"");
            subjectDesList.add(subjectItem);
        }
        // Copies subjects 0 to 2 only when at least three are stored; with two stored subjects
        // this list stays empty.
        for(int i=0;i<3;i++){
            if(subjectDesList.size()>=3){
                subjectDesListXiaoxue.add(subjectDesList.get(i));
            }
        }
        // gradePosition is still -1 at this point, so the default selection comes from the user's
        // profile grade.
        if(-1==gradePosition){
            String eduGrade = "";
            UserInfo userInfo = PrefAppStore.getCurrentUserInfo(SendHelpActivity.this);
            if(userInfo != null){
                eduGrade = userInfo.getEdu_grade();
            }
            //根据用户的年级确定默认选中的年级
            if(StringUtils.isEmpty(eduGrade)){
                gradePosition= -1;
            }else{
                // Maps the profile grade to a fixed index, for example 初二 gives 2. Any other value
                // leaves -1, so no grade is preselected.
                if("小学".equals(eduGrade)) gradePosition=0;
                else if("初一".equals(eduGrade)) gradePosition=1;
                else if("初二".equals(eduGrade)) gradePosition=2;
                else if("初三".equals(eduGrade)) gradePosition=3;
                else if("高一".equals(eduGrade)) gradePosition=4;
                else if("高二".equals(eduGrade)) gradePosition=5;
                else if("高三".equals(eduGrade)) gradePosition=6;
            }
            gradeAdapter.setSelectedPosition(gradePosition);//设置默认选中的item


        }

    }

    /**
     * Inflates a new view each time the selector opens and stores it in viewLayout for the caller
     * to put in the dialog; the subject grid is re-adapted on every grade change.
     */
    private void dialogWindowView() {
        viewLayout = LayoutInflater.from(SendHelpActivity.this).inflate(R.layout.send_help_dialog, null);
        GridView gridviewGrade =(GridView)viewLayout.findViewById(R.id.gridview_grade);
        final GridView gridview_science =(GridView)viewLayout.findViewById(R.id.gridview_science);
        TextView buttonAffirm=(TextView)viewLayout.findViewById(R.id.button_affirm);
        TextView btnCancel = ((TextView)viewLayout.findViewById(R.id.btn_cancel));

        gridviewGrade.setAdapter(gradeAdapter);
        gridviewGrade.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int posotion, long id) {
                // Clicking the grade that is already selected does nothing, so the subject list
                // and its selection are kept.
                if (gradePosition != posotion) {
                    gradePosition = posotion;
                    gradeAdapter.setSelectedPosition(posotion);//设置默认选中的item
                    gradeAdapter.notifyDataSetInvalidated();
                    subjectAdapter = new SubjectAdapter(context);
                    // Grade 0 switches to the three-subject list. A carried-over subject that no
                    // longer fits is cleared; for example, subject 4 becomes -1 because 4 >= 3.
                    if (posotion == 0) {
                        subjectAdapter.setList(subjectDesListXiaoxue);
                        gridview_science.setAdapter(subjectAdapter);
                        if(sincePostion>=subjectDesListXiaoxue.size()){
                            sincePostion=-1;
                        }else{
                            subjectAdapter.setSelectedPosition(sincePostion);
                        }

                    } else {
                        subjectAdapter.setList(subjectDesList);
                        gridview_science.setAdapter(subjectAdapter);
                        if(sincePostion>=subjectDesList.size()){
                            sincePostion=-1;
                        }else{
                            subjectAdapter.setSelectedPosition(sincePostion);
                        }
                    }
                }
            }
        });

        // With no grade selected (-1), the full subject list is shown.
        if(gradePosition==0){
            subjectAdapter = new SubjectAdapter(SendHelpActivity.this);
            subjectAdapter .setList(subjectDesListXiaoxue);//适配器
            gridview_science.setAdapter(subjectAdapter);//适配器
            subjectAdapter.setSelectedPosition(sincePostion);//设置默认选中的item
        }else{
            subjectAdapter = new SubjectAdapter(SendHelpActivity.this);
            subjectAdapter .setList(subjectDesList);//适配器
            gridview_science.setAdapter(subjectAdapter);//适配器
            subjectAdapter.setSelectedPosition(sincePostion);//设置默认选中的item
        }
        gridview_science.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int posotion, long id) {
                sincePostion = posotion;
                subjectAdapter.setSelectedPosition(posotion);//设置默认选中的item
                subjectAdapter.notifyDataSetInvalidated();
            }
        });
        buttonAffirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both selections must be set and in range for the current lists. If not, the send
                // button is disabled and the dialog stays open.
                if(gradePosition==-1||sincePostion==-1||
                        gradePosition>= gradeAdapter.list.size()||sincePostion>=subjectAdapter.list.size()){
                    btnSendHelp.setClickable(false);
                    btnSendHelp.setTextColor(getResources().getColorStateList(R.color.text_color_unpress));
                    btnSendHelp.setBackgroundResource(R.drawable.textview_unpress);
                }else {
                    // These ids are what sendPostWithPic sends, and the names are joined into the
                    // label shown on the screen.
                    getGradeId = gradeAdapter.list.get(gradePosition)._id;
                    grade = gradeAdapter.list.get(gradePosition).name;

                    getScienceId = subjectAdapter.list.get(sincePostion).subjectId;
                    subject = subjectAdapter.list.get(sincePostion).name;
                    btnSendHelp.setClickable(true);
                    btnSendHelp.setTextColor(getResources().getColorStateList(R.color.text_color_press));
                    btnSendHelp.setBackgroundResource(R.drawable.textview_style);
                    tvSelectObject.setText(grade+" "+subject);
                    tvSelectObject.setTextColor(Color.rgb(89, 136, 209));
                    dialog.dismiss();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    private void viewClickMethod() {
        btnSendHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new API object is created and given this activity as its listener for every
                // send.
                getGradeSubjectApi = new GetGradeSubjectApi(SendHelpActivity.this);
                getGradeSubjectApi.setAPIListener(SendHelpActivity.this);
                content = contentDiscription.getText().toString().trim();
                sendPostWithPic();// 根据是否是本地图片，进行不同的文件发送
                // The button is disabled after sending, and onFailed enables it again so the
                // send can be retried.
                btnSendHelp.setClickable(false);
            }
        });

        layoutSelectObject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogWindowView();
                // dialogWindowView must run first because it sets viewLayout; the dialog field
                // assigned here is the one the confirm and cancel buttons dismiss.
                builder = new AlertDialog.Builder(SendHelpActivity.this);
                builder.setView(viewLayout);
                dialog = builder.show();
            }
        });

        urlImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SendHelpActivity.this,ShowImageActivity.class);
                // A local image is passed to the viewer as a file path with zhaopian "2"; anything
                // else is passed by URL with "0".
                if(isLocal){
                    intent.putExtra(Constants.BITMAP_PATH,localPath);
                    intent.putExtra("zhaopian","2");
                }else {
                    intent.putExtra("bitmap_url",imgUrl);
                    intent.putExtra("zhaopian","0");
                }
                startActivity(intent);
            }
        });

        // Sending stays disabled until a valid grade and subject are confirmed in the dialog.
        btnSendHelp.setClickable(false);
        btnSendHelp.setBackgroundResource(R.drawable.textview_unpress);

    }

    private void loadeObjectImage() {

        // First looks for an upload path recorded for this image id.
        localPath= UploadFilesData.getLoacalImagePathById(SendHelpActivity.this,imgId);

        if(!TextUtils.isEmpty(localPath)){
            Uri uri = Uri.parse("file://"+localPath);
            urlImageView.setImageURI(uri);
            isLocal=true;
        }else{
            // On a disk-cache hit the cached file is shown and its path is kept, but isLocal is
            // set to false below, so viewing and sending still use the URL.
            File file = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(imgUrl, ImageLoader.getInstance().getDiskCache());
            if(file!=null&&file.exists()){
                urlImageView.setImageURI(Uri.fromFile(file));
                localPath=file.getAbsolutePath();
            }else {
                // Otherwise the image is fetched with the application's options, and the finished
                // bitmap is set on the view.
                ImageLoader.getInstance().displayImage(imgUrl,urlImageView,EDUApplication.options2,new com.nostra13.universalimageloader.core.listener.ImageLoadingListener(){

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        urlImageView.setImageBitmap(loadedImage);
                    };

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            }
            isLocal=false;
        }

    }
    private void initview() {
        layoutSelectObject = (RelativeLayout)findViewById(R.id.layout_select_object);
        contentDiscription = (EditText)findViewById(R.id.content_discription);
        urlImageView = (ImageView)findViewById(R.id.url_imageview);
        tvSelectObject = (TextView)findViewById(R.id.textview_select_object);
        btnSendHelp =(Button)findViewById(R.id.send_help);
    }
    //发送有图片的文件
    private void sendPostWithPic() {
        // The local variant sends the file path and the other sends the image URL; both also send
        // the content text, image id and the chosen grade and subject ids.
        if(isLocal){
            getGradeSubjectApi.sendPostWithLocalPic(content,localPath,imgId,getGradeId,getScienceId);
        }else {
            getGradeSubjectApi.sendPost(content,imgUrl,imgId,getGradeId,getScienceId);
        }
    }
    @Override
    public void onSuccess(Object result) {
        if(this!=null){
            ImageCacheData.updateIsAsked(this,imgId);
        }
        // 求助成功的统计数据
        MobclickAgent.onEvent(this,"Sub_Help_ReqSent");
        TCAgent.onEvent(this, "Sub_Help_ReqSent");
        AppUtils.showTextToast((Context) SendHelpActivity.this, "求助成功");
        Intent intent =new Intent(this,MyAskListActivity.class);
        // Request code 2 is handled in onActivityResult, which closes this screen once the ask
        // list returns.
        startActivityForResult(intent,2);
    }

    @Override
    public int titleRes() {
        return R.string.ask_good_student;
    }

    @Override
    public void onFailed(Object of) {
        AppUtils.showTextToast((Context) SendHelpActivity.this, "求助失败");
        btnSendHelp.setClickable(true);
    }

    @Override
    public boolean isBackBtnShow() {
        // With no back button and no left-button resource, the right button is the visible way to
        // close the screen.
        return false;
    }

    @Override
    public int leftBtnRes() {
        return 0;
    }

    @Override
    public int rightBtnRes() {
        return R.drawable.close_click;
    }

    @Override
    public int rightBtnClickRes() {
        return  R.drawable.close_click_yes;
    }

    @Override
    public void onLeftClicked() {

    }

    @Override
    public void onRightClicked() {
        // Closes without setting a result.
        finish();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from request 2, whatever its resultCode, ends this screen and reports the
        // image id to the caller with RESULT_CODE_HELP.
        switch (requestCode) {
            case 2:
                Intent intent =new Intent();
                intent.putExtra("image_id",imgId);
                setResult(QuestionDetailActivity.RESULT_CODE_HELP,intent);
                finish();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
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
