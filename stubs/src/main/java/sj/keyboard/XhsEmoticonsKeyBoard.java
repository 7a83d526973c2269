/*
 * Stand-in for XhsEmoticonsKeyboard (sj.keyboard.XhsEmoticonsKeyBoard, not served): the chat input
 * bar with a function area (emoticons, voice, menu...) under it.
 *
 * The constructor calls the hooks in this order: inflateKeyboardBar() (the subclass inflates its
 * bar layout into this vertical LinearLayout), then the views are looked up by id name, then
 * initEditView(), then inflateFunc() whose view becomes the emoticon panel (key -1). Ids looked up
 * in the app's resources: et_chat (EmoticonsEditText), btn_send (Button), btn_face (ImageView),
 * btn_voice_or_text (ImageView), btn_voice (Button), btn_multimedia (any View), ly_kvml
 * (FuncLayout; added at the bottom when the layout has none). btn_face, btn_voice_or_text and
 * btn_multimedia click into onClick. The soft keyboard is watched through the window's visible
 * frame and reported to OnSoftPop/OnSoftClose.
 */
package sj.keyboard;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import sj.keyboard.widget.EmoticonsEditText;
import sj.keyboard.widget.FuncLayout;

public class XhsEmoticonsKeyBoard extends LinearLayout implements View.OnClickListener {

    /** Key of the emoticon panel made by inflateFunc(). */
    public static final int FUNC_TYPE_EMOTION = -1;

    protected EmoticonsEditText mEtChat;
    protected Button mBtnSend;
    protected ImageView mBtnFace;
    protected ImageView mBtnVoiceOrText;
    protected Button mBtnVoice;
    protected FuncLayout mLyKvml;
    protected boolean mDispatchKeyEventPreImeLock = false;

    private View mEmoticonsFuncView;
    private boolean mSoftKeyboardPop;
    private final Rect mVisibleFrame = new Rect();

    public XhsEmoticonsKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflateKeyboardBar();
        bindViews();
        initEditView();
        initFuncView();
        watchSoftKeyboard();
    }

    /** Inflates the bar layout into this view. */
    protected void inflateKeyboardBar() {
    }

    /** Sets up mEtChat after the views are bound. */
    protected void initEditView() {
    }

    /** Returns the emoticon panel view (key -1), or null for none. */
    protected View inflateFunc() {
        return null;
    }

    private View byName(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    private void bindViews() {
        mEtChat = (EmoticonsEditText) byName("et_chat");
        mBtnSend = (Button) byName("btn_send");
        mBtnFace = (ImageView) byName("btn_face");
        mBtnVoiceOrText = (ImageView) byName("btn_voice_or_text");
        mBtnVoice = (Button) byName("btn_voice");
        mLyKvml = (FuncLayout) byName("ly_kvml");
        if (mLyKvml == null) {
            mLyKvml = new FuncLayout(getContext());
            addView(mLyKvml, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        View multimedia = byName("btn_multimedia");
        for (View v : new View[]{mBtnFace, mBtnVoiceOrText, multimedia}) {
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
    }

    private void initFuncView() {
        mEmoticonsFuncView = inflateFunc();
        mLyKvml.a(FUNC_TYPE_EMOTION, mEmoticonsFuncView);
        mLyKvml.setOnFuncChangeListener(new FuncLayout.OnFuncChangeListener() {
            @Override
            public void onFuncChange(int key) {
                XhsEmoticonsKeyBoard.this.onFuncChange(key);
                checkVoice();
            }
        });
    }

    private void watchSoftKeyboard() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View root = getRootView();
                root.getWindowVisibleDisplayFrame(mVisibleFrame);
                int hidden = root.getHeight() - mVisibleFrame.bottom;
                boolean pop = root.getHeight() > 0 && hidden > root.getHeight() / 4;
                if (pop && !mSoftKeyboardPop) {
                    OnSoftPop(hidden);
                } else if (!pop && mSoftKeyboardPop) {
                    OnSoftClose();
                }
            }
        });
    }

    /** Shows the emoticons of {@code adapter} in the first list or grid of the emoticon panel. */
    public void setAdapter(ListAdapter adapter) {
        AbsListView list = findList(mEmoticonsFuncView);
        if (list != null) {
            list.setAdapter(adapter);
        }
    }

    private static AbsListView findList(View view) {
        if (view instanceof AbsListView) {
            return (AbsListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int n = 0; n < group.getChildCount(); n++) {
                AbsListView found = findList(group.getChildAt(n));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void addOnFuncKeyBoardListener(FuncLayout.OnFuncKeyBoardListener listener) {
        mLyKvml.addOnKeyBoardListener(listener);
    }

    public EmoticonsEditText getEtChat() {
        return mEtChat;
    }

    public Button getBtnSend() {
        return mBtnSend;
    }

    public boolean isSoftKeyboardPop() {
        return mSoftKeyboardPop;
    }

    /** Closes the soft keyboard and the function area. */
    public void reset() {
        sj.keyboard.utils.a.c(getContext());
        mLyKvml.a();
        mDispatchKeyEventPreImeLock = false;
    }

    /** Called when the shown panel changes; FuncLayout.NO_FUNC when none. */
    public void onFuncChange(int key) {
    }

    /** The soft keyboard came up, {@code height} pixels high: it replaces any open panel. */
    public void OnSoftPop(int height) {
        mSoftKeyboardPop = true;
        mLyKvml.setPanelHeight(height);
        mLyKvml.a();
        checkVoice();
    }

    public void OnSoftClose() {
        mSoftKeyboardPop = false;
        checkVoice();
    }

    /** Shows the text field instead of the voice button. */
    protected void showText() {
        if (mEtChat != null) {
            mEtChat.setVisibility(VISIBLE);
        }
        if (mBtnVoice != null) {
            mBtnVoice.setVisibility(GONE);
        }
    }

    /** Shows the voice button instead of the text field. */
    protected void showVoice() {
        if (mEtChat != null) {
            mEtChat.setVisibility(GONE);
        }
        if (mBtnVoice != null) {
            mBtnVoice.setVisibility(VISIBLE);
        }
        reset();
    }

    /** Brings the voice/text button in line with the current state. */
    protected void checkVoice() {
    }

    /** Opens the panel {@code key}, or goes back to the keyboard if it is already open. */
    public void toggleFuncView(int key) {
        mLyKvml.a(key, isSoftKeyboardPop(), mEtChat);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnVoiceOrText) {
            if (mBtnVoice != null && mBtnVoice.getVisibility() == VISIBLE) {
                showText();
            } else {
                showVoice();
            }
        } else if (v == mBtnFace) {
            toggleFuncView(FUNC_TYPE_EMOTION);
        }
    }

    /** Back closes an open panel before it reaches the activity. */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mLyKvml.getVisibility() == VISIBLE) {
            if (event.getAction() == KeyEvent.ACTION_UP && !mDispatchKeyEventPreImeLock) {
                mDispatchKeyEventPreImeLock = true;
                reset();
            }
            return true;
        }
        return super.dispatchKeyEventPreIme(event);
    }
}
