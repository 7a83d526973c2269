/*
 * Stand-in for XhsEmoticonsKeyboard (sj.keyboard.interfaces, obfuscated; not served): a filter an
 * EmoticonsEditText runs on every text change (EmoticonFilter), e.g. to put emoji spans on the text.
 */
package sj.keyboard.interfaces;

import android.widget.EditText;

public abstract class c {

    /** Called from EmoticonsEditText.onTextChanged with the same arguments. */
    public abstract void a(EditText editText, CharSequence text, int start, int lengthBefore,
            int lengthAfter);
}
