package com.norletia.input.kit;

import android.content.Context;
import android.util.AttributeSet;

import sj.keyboard.widget.EmoticonsEditText;

/**
 * The text field of the chat input bar (id et_chat in input_abc_input_view): an
 * EmoticonsEditText, which shows emoji through its emoticon filters.
 */
public class InputSpEditText extends EmoticonsEditText {

    public InputSpEditText(Context context) {
        super(context);
    }

    public InputSpEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputSpEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
