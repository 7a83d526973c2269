/*
 * After an item is saved, asks whether to publish it to the circle feed, with a toggle that keeps
 * it visible only to the user. Tapping the sure button publishes through LearnCircleAPI unless the
 * toggle is set, dismisses the dialog, then calls the listener's confirm. The API result arrives
 * in onSuccess or onFailed and is shown as a toast.
 */
package com.norletia.picqas.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.LearnCircleAPI;
import com.norletia.util.AppUtils;

public class PubllishDynamicDialog extends Dialog implements View.OnClickListener, BaseApi.APIListener {
    private LinearLayout select_publish;
    /**
     * Toggle state; false by default, so publishing happens unless the user taps select_publish.
     */
    private boolean isOnlyMeSee = false;
    private Context mcontext;
    private TextView saveinfo;
    private TextView title;
    private String titleInfo;
    private String saveInfo;
    private TextView btn_sure;
    private String itemId;
    private int itemType;
    private PubllishDynamicDialogListener listener;
    private ImageView publish_img;

    /**
     * listener must be non-null, because onClick calls confirm without checking it.
     */
    public PubllishDynamicDialog(Context context, int itemType, String itemId, String titleInfo, String saveInfo, PubllishDynamicDialogListener listener) {
        super(context, R.style.class_dialog);
        mcontext = context;
        this.itemType = itemType;
        this.itemId = itemId;
        this.titleInfo = titleInfo;
        this.saveInfo = saveInfo;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_dynamic_dialog);
        // The dialog cannot be closed by back or an outside touch, so btn_sure is the only way
        // out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        title = (TextView) findViewById(R.id.title);
        saveinfo = (TextView) findViewById(R.id.saveinfo);
        publish_img = (ImageView) findViewById(R.id.publish_img);
        select_publish = (LinearLayout) findViewById(R.id.select_publish);
        select_publish.setOnClickListener(this);
        btn_sure = (TextView) findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(this);

        title.setText(titleInfo);
        saveinfo.setText(saveInfo);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_publish:
                // Each tap flips the flag and swaps the check image to match.
                if (isOnlyMeSee) {
                    isOnlyMeSee = false;
                    publish_img.setImageResource(R.drawable.no_select);
                } else {
                    isOnlyMeSee = true;
                    publish_img.setImageResource(R.drawable.ic_selected_yes);
                }
                break;
            case R.id.btn_sure://一键发布到学圈，如果那个复选框未被选中
                // The request is sent before dismiss; its toast still uses mcontext after the
                // dialog is gone.
                if (!isOnlyMeSee) {
                    publishDynamic();
                    dismiss();
                } else {
                    dismiss();
                }
                // confirm runs on both branches, whether or not the item was published.
                listener.confirm();
                break;
        }
    }

    /**
     * itemType is sent as a decimal string, for example 3 becomes "3", and the last argument is an
     * empty string.
     */
    private void publishDynamic() {
        LearnCircleAPI api = new LearnCircleAPI(mcontext, 0);
        api.setAPIListener(this);
        api.publishToDynamic(itemType + "", itemId, "");
    }

    @Override
    public void onSuccess(Object data) {
        AppUtils.showTextToast(mcontext, "发布成功");
    }

    /**
     * Failures are reported with a toast through mcontext.
     */
    @Override
    public void onFailed(Object data) {
        AppUtils.showTextToast(mcontext, "发布失败");
    }

    /**
     * Callback run after the sure button is handled, in both the publish and the only-me case.
     */
    public interface PubllishDynamicDialogListener {

        void confirm();
    }
}
