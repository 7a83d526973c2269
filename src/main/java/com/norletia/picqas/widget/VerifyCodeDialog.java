/*
 * Shows a captcha dialog: it fetches a captcha image through AuthAPI as soon as its views are set
 * up, lets the user load a new one, and on confirm sends the typed code to be checked along with
 * the image's ciphered code, the business type and the mobile number. The model field links the
 * two requests: getVerifyCode fills it and checkVerifyCode reads it. A successful check tells the
 * listener and closes the dialog. A failed check shows an error, clears the input and loads a new
 * image. Every network callback does nothing once the dialog is no longer showing.
 */
package com.norletia.picqas.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.api.AuthAPI;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.model.BaseModel;
import com.norletia.picqas.model.VerifyCodeImageModel;
import com.norletia.picqas.util.Utils;
import com.norletia.util.AppUtils;

/**
 * 自定义dialog
 */
public class VerifyCodeDialog extends Dialog {
    private Context ctx;
    /**
     * May be null; every call through it is guarded, so the dialog still closes without a
     * listener.
     */
    private VerifyCodeDialogListener mListener;
    ImageView mVerifyIv;
    Button mChangeBtn;
    EditText mInputEt;
    Button mLeftBtn;
    Button mRightBtn;
    TextView mToastTv;
    String mLeftStr = "取消";
    String mRightStr = "确定";

    /**
     * The last captcha that loaded. It is null until the first fetch succeeds, and its
     * ciphered_code is sent back with the user's input when the code is checked.
     */
    private VerifyCodeImageModel model;
    // 校验验证码时提交的手机号
    private String mobileNum = "";

    /**
     * Passed unchanged to checkValidVerifyCode; -1 stays only if a constructor is given -1.
     */
    private int buzType = -1;

    /**
     * Each constructor stores mobileNum and buzType, which are used only when the code is checked.
     */
    public VerifyCodeDialog(Context context, int theme, String left, String right, VerifyCodeDialogListener listener, String mobileNum, int buzType) {
        super(context, theme);
        this.ctx = context;
        mLeftStr = left;
        mRightStr = right;
        mListener = listener;
        this.mobileNum = mobileNum;
        this.buzType = buzType;
    }

    /**
     * Keeps the default button labels from the field initializers and uses the class_dialog style.
     */
    public VerifyCodeDialog(Context context, VerifyCodeDialogListener l, String mobileNum, int buzType) {
        super(context, R.style.class_dialog);
        this.ctx = context;
        mListener = l;
        this.mobileNum = mobileNum;
        this.buzType = buzType;
    }

    /**
     * Takes the button labels from the arguments and uses the class_dialog style.
     */
    public VerifyCodeDialog(Context context, String message, String left, String right, VerifyCodeDialogListener l, String mobileNum, int buzType) {
        super(context, R.style.class_dialog);
        this.ctx = context;
        mLeftStr = left;
        mRightStr = right;
        mListener = l;
        this.mobileNum = mobileNum;
        this.buzType = buzType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_verify_code);
        mToastTv = (TextView) findViewById(R.id.tv_toast);//需要填写验证码时的提示语
        mVerifyIv = (ImageView) findViewById(R.id.iv_verifycode_image); //验证码图片
        mChangeBtn = (Button) findViewById(R.id.btn_change_image);
        // Underlines the change-image button so it reads as a text link.
        mChangeBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        mInputEt = (EditText) findViewById(R.id.et_input_code);
        mLeftBtn = (Button) findViewById(R.id.btn_left);
        mRightBtn = (Button) findViewById(R.id.btn_right);
        mInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears the error hint once the input holds any non-blank text; blank input
                // leaves the current hint.
                String codeStr = mInputEt.getText().toString().trim();
                if (codeStr != null && codeStr.length() > 0) {
                    mToastTv.setText("");
                }
            }
        });
        // The first image request goes out as soon as the views are bound, so the picture can
        // appear without the user doing anything.
        getVerifyCode();
        mChangeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps in quick succession, as judged by Utils.isFastDoubleClickShort, are ignored
                // so they don't start several image requests.
                if (!Utils.isFastDoubleClickShort()) {
                    getVerifyCode();
                    // Text typed for the old image no longer applies, so the input and the hint
                    // are cleared.
                    mInputEt.setText("");
                    mToastTv.setText("");
                }
            }
        });

        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onCancel();
                dismiss();
            }
        });
        mLeftBtn.setText(mLeftStr);
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String codeStr = mInputEt.getText().toString().trim();
                // The trimmed input must be exactly four characters: " ab12 " is sent as "ab12",
                // while "abc" only shows a toast and sends nothing.
                if (codeStr != null && codeStr.length() == 4) {
                    checkVerifyCode();
                } else {
                    AppUtils.showTextToast(ctx, "输入四位验证码才可以发送o~~");
                }
            }
        });
        mRightBtn.setText(mRightStr);
    }


    private void checkVerifyCode() {
        // The model is null if no image has loaded yet, for example after a failed fetch, so there
        // is no ciphered code to check against.
        if (model == null) {
            AppUtils.showTextToast(ctx, "请重新获取识别码图片");
            return;
        }
        // Hides any earlier error while the new check is pending.
        mToastTv.setVisibility(View.INVISIBLE);
        String inputCode = mInputEt.getText().toString().trim();
        AuthAPI api = new AuthAPI(ctx);
        api.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object object) {
                // A reply after the dialog is dismissed is dropped, so the listener is not told
                // twice and dismiss is not repeated.
                if (VerifyCodeDialog.this.isShowing()) {
                    if (mListener != null) mListener.onVerifySuccess();
                    dismiss();
                }
            }

            @Override
            public void onFailed(Object object) {
                if (VerifyCodeDialog.this.isShowing()) {
                    mToastTv.setVisibility(View.VISIBLE);
                    if (object instanceof BaseModel) {
                        BaseModel baseModel = (BaseModel) object;
                        // A nonzero status shows the server's own msg; status 0, or a failure
                        // object that is not a BaseModel, shows the generic retry text.
                        if (baseModel.status != 0) {
                            mToastTv.setText(baseModel.msg);
                        } else {
                            mToastTv.setText("输入不对，请重新输入");
                        }
                    } else {
                        mToastTv.setText("输入不对，请重新输入");
                    }
                    // Clears the input and fetches a new image, so the next attempt uses a fresh
                    // ciphered code.
                    mInputEt.setText("");
                    getVerifyCode();
                }
            }
        });
        // Pairs the ciphered code of the image on screen with what the user typed.
        api.checkValidVerifyCode(model.ciphered_code, inputCode, buzType, mobileNum);
    }

    private void getVerifyCode() {
        AuthAPI api = new AuthAPI(ctx);
        api.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object object) {
                if (VerifyCodeDialog.this.isShowing()) {
                    if (object instanceof VerifyCodeImageModel) {
                        // Replacing the model makes the next check use this image's ciphered code.
                        model = (VerifyCodeImageModel) object;
                        mVerifyIv.setImageDrawable(new BitmapDrawable(model.image));
                    }
                }
            }

            @Override
            public void onFailed(Object object) {
                if (VerifyCodeDialog.this.isShowing()) {
                    mToastTv.setVisibility(View.VISIBLE);
                    // On failure the previous model and image stay, so the old image can still be
                    // submitted.
                    mToastTv.setText("网络不给力，获取识别码失败，请刷新重试");
                }
            }
        });
        api.genVerifyCodeImage();
    }

    /**
     * onCancel is called by the left button and onVerifySuccess after a successful check.
     */
    public interface VerifyCodeDialogListener {
        void onCancel();

        void onVerifySuccess();

        void onConfirm();
    }
}
