/*
 * An update prompt built on BaseAlertDialog with a fixed title and button labels. After the base
 * onCreate, it fills the content text with the version and update log from the given
 * UpdateResponse.
 */
package com.norletia.picqas.widget;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.umeng.update.UpdateResponse;

public class UpdateDialog extends BaseAlertDialog {

    private UpdateResponse mInfo;
    private TextView mContentTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentTv = (TextView) findViewById(R.id.umeng_update_content);

        // A null response leaves the content view with the text from the update_dialog layout.
        if (mInfo != null) {
            String content = "最新版本:" + mInfo.version + "\r\n" + "最新版本已经下载, 是否安装?\r\n\r\n" + mInfo.updateLog;
            mContentTv.setText(content);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.update_dialog;
    }

    /**
     * mInfo is stored after super returns, and it is read only in onCreate, which runs when the
     * dialog is first shown.
     */
    public UpdateDialog(Context context, UpdateResponse info, BaseAlertDialog.OnClickListener listener) {
        super(context, "发现新版本", "以后再说", "立即更新", listener);
        mInfo = info;
    }
}
