/*
 * Customises an emoticon keyboard bar for the chat screen: it inflates its own bar layout, keeps
 * the send and multimedia buttons in step with the text field, and maps three buttons to panel
 * keys. A click on the voice, face or multimedia button calls toggleFuncView with 2, -1 or -2.
 * onFuncChange then swaps each button's icon, so the button whose panel is open shows its keyboard
 * or close icon. reset and checkVoice put the icons back from the same key values.
 */
package com.norletia.chat.input;

import android.Manifest;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norletia.input.kit.InputSpEditText;
import com.norletia.picqas.R;

import sj.keyboard.XhsEmoticonsKeyBoard;
import sj.keyboard.widget.FuncLayout;

/**
 * <p/>
 * 底部菜单
 */
public class InputChatInputView extends XhsEmoticonsKeyBoard {

    /**
     * Panel key for the voice page; the face panel uses -1 and the multimedia menu -2, as onClick
     * passes them and onFuncChange compares them.
     */
    public static final int FUNC_TYPE_VOICE_PAGE = 2;
    public static final int RECORD_AUDIO_REQUES_CODE = 0x1002;

    private RelativeLayout mBottomView;

    private ImageView mBtnMultimedia;

    String[] per = {Manifest.permission.RECORD_AUDIO};

    public InputChatInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void inflateKeyboardBar() {
        LayoutInflater.from(getContext()).inflate(R.layout.input_abc_input_view, this);
        mBottomView = (RelativeLayout) findViewById(R.id.rl_bottom_view);
        mBtnMultimedia = (ImageView) findViewById(com.melravan.R.id.btn_multimedia);
    }

    public void setInputViewVisibility(int visibility) {
        mBottomView.setVisibility(visibility);
    }

    @Override
    protected void initEditView() {
        // Makes the field focusable again on a touch while it lacks focus; returning false leaves
        // the touch unconsumed, so the edit text's own touch handling still runs.
        mEtChat.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!mEtChat.isFocused()) {
                    mEtChat.setFocusable(true);
                    mEtChat.setFocusableInTouchMode(true);
                }
                return false;
            }
        });
        // 有文字时显示发送按钮，否则显示多媒体按钮
        mEtChat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // TextUtils.isEmpty treats a null Editable as empty, so one of the two buttons is
                // always visible and the other always gone.
                if (!TextUtils.isEmpty(s)) {
                    mBtnSend.setVisibility(View.VISIBLE);
                    mBtnMultimedia.setVisibility(View.GONE);
                } else {
                    mBtnMultimedia.setVisibility(View.VISIBLE);
                    mBtnSend.setVisibility(View.GONE);
                }
            }
        });
    }

    public InputSpEditText getEditText() {
        // The cast assumes the inflated layout's chat field is an InputSpEditText; any other
        // EditText type fails with a ClassCastException here.
        return (InputSpEditText) mEtChat;
    }

    @Override
    protected View inflateFunc() {
        return LayoutInflater.from(getContext()).inflate(R.layout.input_abc_chat_view_menu_emoji, null);
    }

    @Override
    public void reset() {
        // Moves focus onto the bottom bar, restores the closed-state icon on the face, voice and
        // multimedia buttons, and clears the mDispatchKeyEventPreImeLock flag.
        mBottomView.requestFocus();
        sj.keyboard.utils.a.c(getContext());
        mLyKvml.a();
        mBtnFace.setImageResource(R.drawable.input_emoji_button);
        mBtnVoiceOrText.setImageResource(R.drawable.input_mic_voice);
        mBtnMultimedia.setImageResource(R.drawable.input_open_chat_menu);
        mDispatchKeyEventPreImeLock = false;
    }



    @Override
    public void onFuncChange(int key) {

        // Each button's icon depends on one key only: -1 gives the face button a keyboard icon, 2
        // does the same for the voice button, and -2 shows the close icon on the multimedia
        // button. For example, key 2 leaves the face and multimedia buttons on their default
        // icons.
        if (-1 == key) {
            mBtnFace.setImageResource(R.drawable.input_keyboard_icon);
        } else {
            mBtnFace.setImageResource(R.drawable.input_emoji_button);
        }
        if (FUNC_TYPE_VOICE_PAGE == key) {
            mBtnVoiceOrText.setImageResource(R.drawable.input_keyboard_icon);
        } else {
            mBtnVoiceOrText.setImageResource(R.drawable.input_mic_voice);
        }
        if (-2 == key) {
            mBtnMultimedia.setImageResource(R.drawable.input_close_menu);
        } else {
            mBtnMultimedia.setImageResource(R.drawable.input_open_chat_menu);
        }
    }

    @Override
    public void OnSoftClose() {
        super.OnSoftClose();
    }

    @Override
    public void OnSoftPop(int height) {
        super.OnSoftPop(height);
    }

    /**
     * 显示键盘
     */
    @Override
    protected void showText() {
        // Brings back the text field and face button and hides the voice button, the reverse of
        // showVoice.
        mEtChat.setVisibility(View.VISIBLE);
        mBtnFace.setVisibility(View.VISIBLE);
        mBtnVoice.setVisibility(View.GONE);
    }

    @Override
    protected void showVoice() {
        // Hides text entry in favour of the voice button, then calls reset so focus and every icon
        // return to their defaults.
        mEtChat.setVisibility(View.GONE);
        mBtnFace.setVisibility(View.GONE);
        mBtnVoice.setVisibility(View.VISIBLE);
        reset();
    }


    @Override
    protected void checkVoice() {

        // Reads the key from the func layout itself rather than taking a parameter, so the icon
        // matches whichever panel is open right now.
        if (mLyKvml.getCurrentFuncKey() == FUNC_TYPE_VOICE_PAGE) {
            mBtnVoiceOrText.setImageResource(R.drawable.input_keyboard_icon);
        } else {
            mBtnVoiceOrText.setImageResource(R.drawable.input_mic_voice);
        }
    }

    public void addFuncView(int key, View funView) {

        mLyKvml.a(key, funView);
    }

    @Override
    public void toggleFuncView(int key) {
        mLyKvml.a(key, isSoftKeyboardPop(), mEtChat);
    }

    public FuncLayout getFuncLayout() {
        return mLyKvml;
    }

    @Override
    public void onClick(View v) {
        // Ids are compared one after another; a click on any view other than these three buttons
        // does nothing here.
        int vid = v.getId();
        if (vid == com.melravan.R.id.btn_voice_or_text) {
            toggleFuncView(FUNC_TYPE_VOICE_PAGE);
        } else if (vid == com.melravan.R.id.btn_face) {
            toggleFuncView(-1);
        } else if (vid == com.melravan.R.id.btn_multimedia) {
            toggleFuncView(-2);
        }
    }

}
