/*
 * Runs a report flow for one topic. report checks the login state, fetches the report types and
 * shows their names in a list dialog. Picking a row stores its index and calls reportTopic, which
 * sends the matching type id for the topic. When the user is not logged in, the login screen opens
 * instead.
 */
package com.norletia.picqas.util;

import android.content.Context;

import com.norletia.picqas.api.AuthAPI;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.model.ReportListModel;
import com.norletia.picqas.model.ReportTypeItem;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.widget.ListviewDialog;
import com.norletia.util.AppUtils;

import java.util.ArrayList;

/**
 * 处理举报的工具类
 */

public class ReportUtils {
    /**
     * Index of the row picked in the dialog, used to look up the entry in items.
     */
    private int mReportType;//举报的类型
    public  ReportUtils(Context ctx, String from, String s_id){
        this.ctx = ctx;
        this.from = from;
        this.mTopicid = s_id;
    }
    private String from;
    private Context ctx;
    /**
     *要举报的相应的topicID
     */
    private String mTopicid;
    public void report(){
            // Login state comes from saved preferences; nothing is requested while the user is
            // logged out.
            boolean login = PrefAppStore.getUserLogin(ctx);
            if(login) {
                AuthAPI authAPI = new AuthAPI(ctx);
                authAPI.setAPIListener(new BaseApi.APIListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        ArrayList<String> list = new ArrayList<String>();
                        // Names are added in the same order as items, so a dialog row index is
                        // also an index into items.
                        items = ((ReportListModel) obj).result;
                        for (int i = 0; i < items.size(); i++) {
                            list.add(items.get(i).name);
                        }
                        String[] strings = new String[list.size()];

                        if (ctx != null) {
                            ReportUtils.this.show(list.toArray(strings));
                        }

                    }

                    @Override
                    public void onFailed(Object obj) {
                        AppUtils.showTextToast(ctx, "没有网络了，检查一下吧！");
                    }
                });
                authAPI.getReportType(from);//获取举报类型列表
            } else {
                AppUtils.startLoginActivity(ctx);
            }
    }

    /**
     * Filled by the report-type request; reportTopic needs it loaded before a row can be picked.
     */
    ArrayList<ReportTypeItem> items;
    private void show(final String[]strings) {

        ListviewDialog dialog = new ListviewDialog(ctx, "你认为本帖", strings, new ListviewDialog.DialogListener() {
            @Override
            public void onConfirm(int p) {

                mReportType = p ;
                reportTopic();
            }

            @Override
            public void onCancel(int p) {

            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    protected void reportTopic() {
        AuthAPI authApi = new AuthAPI(ctx);
        authApi.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object obj) {
                ReportListModel model = (ReportListModel) obj;
                // The server message is shown whatever the status.
                if (model.status == 0) {
                    AppUtils.showTextToast(ctx, model.msg);
                } else {
                    AppUtils.showTextToast(ctx, model.msg);
                }
            }

            @Override
            public void onFailed(Object obj) {
            }
        });

        // Example: picking the third row gives mReportType 2, so the id sent is items.get(2)._id.
        int id = items.get(mReportType)._id;
        authApi.reportTopic(mTopicid, id, from);
    }
}
