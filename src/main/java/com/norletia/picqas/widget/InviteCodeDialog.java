/*
 * Dialog that asks for an invite code and checks it through XxbMemberApi.uploadInviteCode together
 * with the id given at construction. Confirm first checks network and non-empty trimmed input
 * locally and shows any error in mToastTv. A server success with a SalesCodeCreatedModel reports
 * the code through onInviteCodeOk and dismisses; a String failure is shown in the same text view
 * and the dialog stays open. Cancel notifies onCancel, then dismisses.
 */
package com.norletia.picqas.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.R;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.XxbMemberApi;
import com.norletia.picqas.model.SalesCodeCreatedModel;

public class InviteCodeDialog extends Dialog {
    private Context mContext;
    EditText mInputEt;
    Button mLeftBtn;
    Button mRightBtn;
    TextView mToastTv;

    /**
     * Defaults used when the constructor is not given button labels.
     */
    String mLeftStr = "取消";
    String mRightStr = "确定";

    private InviteCodeDialogListener mListener;

    private String mId = "";

    /**
     * The only constructor that takes a custom theme; the others use R.style.class_dialog.
     */
    public InviteCodeDialog(Context context, int theme, String leftStr, String rightStr, String id, InviteCodeDialogListener btnDialogListener) {
        super(context, theme);
        mContext = context;
        this.mLeftStr = leftStr;
        this.mRightStr = rightStr;
        this.mListener = btnDialogListener;
        this.mId = id;

    }

    public InviteCodeDialog(Context context, String id, InviteCodeDialogListener btnDialogListener) {
        super(context, R.style.class_dialog);
        mContext = context;
        this.mListener = btnDialogListener;
        this.mId = id;
    }


    public InviteCodeDialog(Context context, String titleStr, String leftStr, String rightStr, String id, InviteCodeDialogListener btnDialogListener) {
        super(context, R.style.class_dialog);
        mContext = context;
        this.mLeftStr = leftStr;
        this.mRightStr = rightStr;
        this.mListener = btnDialogListener;
        this.mId = id;
    }

    /**
     * The dialog_invite_code layout must provide tv_toast, et_input_code and both button ids.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_invite_code);
        mToastTv = (TextView) findViewById(R.id.tv_toast);
        mInputEt = (EditText) findViewById(R.id.et_input_code);
        mLeftBtn = (Button) findViewById(R.id.btn_invite_left);
        mRightBtn = (Button) findViewById(R.id.btn_invite_right);
        mInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears the shown error once any non-blank text is typed.
                final String verifyCode = mInputEt.getText().toString().trim();
                if (verifyCode != null && verifyCode.length() > 0) {
                    mToastTv.setText("");
                }
            }
        });

        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCancel();
                }
                dismiss();
            }

        });
        mLeftBtn.setText(mLeftStr);

        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String verifyCode = mInputEt.getText().toString().trim();
                if (!CheckHttpUtil.isNetworkConnected(mContext)) {
                    mToastTv.setText(R.string.network_error);
                } else if (TextUtils.isEmpty(verifyCode)) {
                    mToastTv.setText("请输入邀请码");
                } else {
                    checkVerifyCode(verifyCode);
                }

            }

        });
        mRightBtn.setText(mRightStr);


    }

    /**
     * The isShowing checks keep a reply that arrives after dismissal from updating the view or
     * notifying the listener. A success with any other result type still dismisses, but without
     * onInviteCodeOk.
     */
    private void checkVerifyCode(final String code) {
        mToastTv.setText("");
        XxbMemberApi xxbMemberApi = new XxbMemberApi(mContext);
        xxbMemberApi.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object result) {
                if (isShowing()) {
                    if (result instanceof SalesCodeCreatedModel) {
                        if (mListener != null) {
                            mListener.onInviteCodeOk(code);
                        }
                    }
                    dismiss();
                }
            }

            @Override
            public void onFailed(Object e) {
                if (isShowing()) {
                    if (e instanceof String) {
                        mToastTv.setText((String) e);
                    }
                }
            }
        });
        xxbMemberApi.uploadInviteCode(false, code, mId);
    }

    public interface InviteCodeDialogListener {
        void onCancel();

        void onConfirm();

        void onInviteCodeOk(String code);
    }

}
