/*
 * Stand-in for XhsEmoticonsKeyboard (sj.keyboard.widget, obfuscated members; not served): the
 * function area under the chat bar. It holds one panel per key (e.g. emoticons, voice, menu) and
 * shows at most one at a time, in place of the soft keyboard and at its height once known.
 */
package sj.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class FuncLayout extends FrameLayout {

    /** Key while no panel is shown. */
    public static final int NO_FUNC = Integer.MIN_VALUE;

    public interface OnFuncKeyBoardListener {
        void OnFuncPop(int height);

        void OnFuncClose();
    }

    /** Told whenever the shown panel changes (NO_FUNC when none). */
    public interface OnFuncChangeListener {
        void onFuncChange(int key);
    }

    private final SparseArray<View> panels = new SparseArray<View>();
    private final List<OnFuncKeyBoardListener> keyBoardListeners = new ArrayList<OnFuncKeyBoardListener>();
    private OnFuncChangeListener onFuncChangeListener;
    private int currentKey = NO_FUNC;
    private int panelHeight;

    public FuncLayout(Context context) {
        this(context, null);
    }

    public FuncLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        panelHeight = (int) (260 * context.getResources().getDisplayMetrics().density);
        setVisibility(GONE);
    }

    /** Adds the panel for {@code key}, replacing an earlier one. */
    public void a(int key, View panel) {
        if (panel == null) {
            return;
        }
        View old = panels.get(key);
        if (old != null) {
            removeView(old);
        }
        panels.put(key, panel);
        panel.setVisibility(GONE);
        addView(panel, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Toggles the panel for {@code key}: if it is shown, it is hidden and the soft keyboard opens
     * for {@code editText}; otherwise the soft keyboard (if up) closes and the panel is shown.
     */
    public void a(int key, boolean isSoftKeyboardPop, EditText editText) {
        if (currentKey == key && getVisibility() == VISIBLE) {
            a();
            if (editText != null) {
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                InputMethodManager imm = inputMethodManager();
                if (imm != null) {
                    imm.showSoftInput(editText, 0);
                }
            }
            return;
        }
        if (isSoftKeyboardPop && editText != null) {
            InputMethodManager imm = inputMethodManager();
            if (imm != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
        show(key);
    }

    /** Hides every panel. */
    public void a() {
        if (getVisibility() == GONE && currentKey == NO_FUNC) {
            return;
        }
        setVisibility(GONE);
        setCurrentKey(NO_FUNC);
        for (OnFuncKeyBoardListener l : keyBoardListeners) {
            l.OnFuncClose();
        }
    }

    public int getCurrentFuncKey() {
        return currentKey;
    }

    /** The panels take the soft keyboard's height once it has been seen. */
    public void setPanelHeight(int height) {
        if (height > 0) {
            panelHeight = height;
        }
    }

    public void addOnKeyBoardListener(OnFuncKeyBoardListener listener) {
        if (listener != null && !keyBoardListeners.contains(listener)) {
            keyBoardListeners.add(listener);
        }
    }

    public void setOnFuncChangeListener(OnFuncChangeListener listener) {
        this.onFuncChangeListener = listener;
    }

    private void show(int key) {
        View panel = panels.get(key);
        if (panel == null) {
            return;
        }
        for (int n = 0; n < panels.size(); n++) {
            panels.valueAt(n).setVisibility(panels.keyAt(n) == key ? VISIBLE : GONE);
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.height = panelHeight;
            setLayoutParams(lp);
        }
        setVisibility(VISIBLE);
        setCurrentKey(key);
        for (OnFuncKeyBoardListener l : keyBoardListeners) {
            l.OnFuncPop(panelHeight);
        }
    }

    private void setCurrentKey(int key) {
        if (currentKey == key) {
            return;
        }
        currentKey = key;
        if (onFuncChangeListener != null) {
            onFuncChangeListener.onFuncChange(key);
        }
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
