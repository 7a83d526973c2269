/*
 * Dialog with three layouts chosen by an int type: one confirm button, a yes/no pair, or a text
 * field with a yes/no pair. The constructors only store strings and a listener. Views are found
 * and configured in onCreate through initDialogType, so the methods that touch views work only
 * after the dialog has been created, for example after show(). Confirm and yes/no modes report
 * through DialogListner, edit mode reports through DialogEditListner, and each button dismisses
 * the dialog after its callback.
 */
package com.norletia.chat;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.chat.widget.ContainsEmojiEditText;
import com.norletia.picqas.R;

public class CommonDialog extends Dialog {

	private Button btnLeft;

	private Button btnRight;

	/**
	 * Only one of the two listeners is set, depending on the constructor. TYPE_EDIT needs the
	 * DialogEditListner constructor; the other types need a DialogListner one. Otherwise a click
	 * dereferences a null listener.
	 */
	private DialogListner mDialogListener;

	private DialogEditListner mDialogEditListener;

	/**
	 * Values compared against mType in initDialogType; any other value leaves every view in its
	 * layout default and binds no clicks.
	 */
	public static final int TYPE_CONFIRM = 0;

	public static final int TYPE_YES_NO = 1;

	public static final int TYPE_EDIT = 2;

	private TextView tvTitle;

	private TextView tvContent;

	private RelativeLayout rlEditContent;
    private ContainsEmojiEditText etContent;
	private ImageView ivEditClear;

	private LinearLayout llYesOrNo;

	/**
	 * Left-button label, left unset by the first constructor, which therefore suits TYPE_CONFIRM
	 * because that mode hides the left button.
	 */
	private String mLeftStr;

	private String mConfirmStr;

	private String mTitleStr;

	private String mContentStr;

	private Button btnConfirm;

	int mType;

	private Context mContext;

	private int editMaxLength = 20;

	public CommonDialog(Context context, int type, String title,
                        String content, String confirmStr, DialogListner listener) {
		// Each constructor applies the class_dialog style as the dialog theme.
		super(context, R.style.class_dialog);
		mContext = context;
		mConfirmStr = confirmStr;
		mContentStr = content;
		mTitleStr = title;
		mType = type;
		mDialogListener = listener;
	}

	public CommonDialog(Context context, int type, String title,
                        String content, String leftStr, String confirmStr,
                        DialogListner listener) {
		super(context, R.style.class_dialog);
		mContext = context;
		mLeftStr = leftStr;
		mConfirmStr = confirmStr;
		mContentStr = content;
		mTitleStr = title;
		mType = type;
		mDialogListener = listener;
	}

	public CommonDialog(Context context, int type, String title,
                        String content, String leftStr, String confirmStr,
                        DialogEditListner listener) {
		super(context, R.style.class_dialog);
		mContext = context;
		mLeftStr = leftStr;
		mConfirmStr = confirmStr;
		mContentStr = content;
		mTitleStr = title;
		mType = type;
		mDialogEditListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_dialog);
		tvTitle = (TextView) findViewById(R.id.title);
		tvContent = (TextView) findViewById(R.id.content);
		rlEditContent = (RelativeLayout) findViewById(R.id.rl_edit_content);
		etContent = (ContainsEmojiEditText) findViewById(R.id.edt_content);
		ivEditClear = (ImageView) findViewById(R.id.iv_edit_clear);

		llYesOrNo = (LinearLayout) findViewById(R.id.yes_no);
		// The yes/no buttons are looked up by ids from com.melravan.R, while the other views use
		// this app's R.
		btnLeft = (Button) findViewById(com.melravan.R.id.left);

		btnRight = (Button) findViewById(com.melravan.R.id.right);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		// This call must come after every findViewById above, since it sets text, visibility and
		// listeners on those views.
		initDialogType();
	}

	private void initDialogType() {

		if (mType == TYPE_CONFIRM) {
			llYesOrNo.setVisibility(View.GONE);
			btnConfirm.setVisibility(View.VISIBLE);
			rlEditContent.setVisibility(View.GONE);
			// A null or empty content string hides the body text instead of showing a blank line.
			if (TextUtils.isEmpty(mContentStr)) {
				tvContent.setVisibility(View.GONE);
			} else {
				tvContent.setVisibility(View.VISIBLE);
				tvContent.setText(mContentStr);
			}
			tvTitle.setText(mTitleStr);
			btnConfirm.setText(mConfirmStr);
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialogListener.onConfirm();
					dismiss();
				}
			});

		} else if (mType == TYPE_YES_NO) {
			llYesOrNo.setVisibility(View.VISIBLE);
			btnConfirm.setVisibility(View.GONE);
			rlEditContent.setVisibility(View.GONE);
			if (TextUtils.isEmpty(mContentStr)) {
				tvContent.setVisibility(View.GONE);
			} else {
				tvContent.setVisibility(View.VISIBLE);
				tvContent.setText(mContentStr);
			}
			// In yes/no and edit modes the title is parsed as HTML, so markup such as bold tags
			// renders; confirm mode shows the title as plain text.
			tvTitle.setText(Html.fromHtml(mTitleStr));
			btnLeft.setText(mLeftStr);
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialogListener.onCancel();
					dismiss();
				}
			});

			btnRight.setText(mConfirmStr);
			btnRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialogListener.onConfirm();
					dismiss();
				}
			});
		} else if (mType == TYPE_EDIT) {

			if (editMaxLength != 0) {
				// The LengthFilter rejects typed or pasted characters beyond 20.
				InputFilter[] filters = { new InputFilter.LengthFilter(20) };
				etContent.setFilters(filters);
			}
			llYesOrNo.setVisibility(View.VISIBLE);
			btnConfirm.setVisibility(View.GONE);
			rlEditContent.setVisibility(View.VISIBLE);
			tvContent.setVisibility(View.GONE);

			tvTitle.setText(Html.fromHtml(mTitleStr));
			btnLeft.setText(mLeftStr);
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialogEditListener.onCancel();
					dismiss();
				}
			});

			btnRight.setText(mConfirmStr);
			btnRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The entered text is read as a String before dismiss() runs.
					mDialogEditListener.onConfirm(etContent.getText()
							.toString());
					dismiss();
				}
			});

			ivEditClear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					etContent.setText("");
				}
			});

			// In edit mode the content string becomes the field's hint rather than body text.
			etContent.setHint(mContentStr);
		}

	}

	public void setEditTextHint(String mContentStr) {
		etContent.setHint(mContentStr);
	}

	public void setEditText(String content) {
		// Null or empty content leaves the field unchanged; otherwise the cursor is moved to the
		// end of the new text.
		if (!TextUtils.isEmpty(content)) {
			etContent.setText(content);
			etContent.setSelection(etContent.getText().length());
		}
	}

	public void setEditType(int type) {
		// Takes android.text.InputType flags, for example a number or password type.
		etContent.setInputType(type);
	}

	public interface DialogListner {
		void onConfirm();

		void onCancel();
	}

	public interface DialogEditListner {
		void onConfirm(String str);

		void onCancel();
	}

	public void setLeftBtnColor(int res) {
		// res is a color resource id; it is resolved through getColor, not used as a raw color
		// value.
		btnLeft.setTextColor(getContext().getResources().getColor(res));
	}


	public void setRightBtnColor(int res) {
		btnRight.setTextColor(getContext().getResources().getColor(res));
	}


}
