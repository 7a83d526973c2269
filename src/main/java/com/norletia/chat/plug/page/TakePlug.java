/*
 * Camera plugin: a click starts the system camera with a fresh file path. When the host forwards
 * the result for request code 2 with RESULT_OK, the photo at that path is sent as an image message
 * to the plugin's conversation. FILE_PATH is the state shared between the launch and the result,
 * so a result only makes sense after openSystemCamera has run.
 */
package com.norletia.chat.plug.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.norletia.im.core.im.ABCIMClient;
import com.norletia.im.core.message.conversation.ABCConversation;
import com.norletia.im.core.message.plug.ABCImageMessage;
import com.norletia.im.core.message.system.ABCMessage;
import com.norletia.im.mo.ABCUserInfo;
import com.norletia.picqas.R;

import java.io.File;

public class TakePlug extends IABCPlug {

    private Activity activity;

    /**
     * Empty until the camera is opened, and overwritten on each launch, so only the latest capture
     * is sent.
     */
    String FILE_PATH = "";

    private BitmapFactory.Options options;

    public TakePlug(Context context, ABCConversation conversation, ABCUserInfo userInfo) {
        super(context, conversation, userInfo);
        // The context must be an Activity, since results come back through startActivityForResult;
        // any other context throws ClassCastException here.
        this.activity = ((Activity) context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // 图片回调
            case 2:
                if(resultCode == Activity.RESULT_OK){
                    sendImage(FILE_PATH, getUserInfo().getDisplayName(),"[图片]");
                }
                break;
        }
    }



    protected void sendImage(String mediaPath, String userName, String userPortraitStr) {

        if (options == null) {
            options = new BitmapFactory.Options();
        }

        // Only the bounds are decoded, so no bitmap is allocated; outWidth and outHeight give the
        // size, and are -1 if the file cannot be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mediaPath, options);

        ABCImageMessage imageMessage = ABCImageMessage.obtain(
                options.outWidth,
                options.outHeight,
                mediaPath,
                userName,
                userPortraitStr);

        ABCMessage abcMessage =  ABCMessage.obtain(getConversation().getConversationId(), getConversation().getConversationType(), imageMessage);
        // The message is passed with a null callback, so its outcome is not reported back here.
        ABCIMClient.getInstance().sendMessage(abcMessage, null);
    }


    @Override
    public int getImageRes() {
        return R.drawable.camera_btn;
    }

    @Override
    public String getContent() {
        return "拍照";
    }

    @Override
    public void onClick(View v) {
        openSystemCamera();
    }

    /**
     * 打开系统相机
     */
    private void openSystemCamera() {

        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            // Each capture gets its own file name, so earlier photos are kept.
            FILE_PATH = Environment.getExternalStorageDirectory() + "/realimg_" + System.currentTimeMillis() + ".jpg";
        }else{
            FILE_PATH = getContext().getFilesDir() + "/realimg_" + System.currentTimeMillis() + ".jpg";
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FILE_PATH)));
        activity.startActivityForResult(intent, 2);
    }


}
