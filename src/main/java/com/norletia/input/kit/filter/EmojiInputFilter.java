/*
 * On each text change, strips spans of type g from the changed offset to the end of the field. It
 * then runs the d.a matcher over that same tail. For every match, it calls d.a with the hex of the
 * match's first code point and the match's range within the whole text.
 */
package com.norletia.input.kit.filter;

import android.text.Spannable;
import android.widget.EditText;
import android.widget.TextView;

import com.sj.emoji.d;
import com.sj.emoji.g;

import java.util.regex.Matcher;

import sj.keyboard.interfaces.c;
import sj.keyboard.utils.a;

public class EmojiInputFilter extends c {
    /**
     * -1 means not measured yet; the first change fills it from a.a and later calls reuse that
     * value.
     */
    private int emojiSize = -1;

    @Override
    public void a(EditText editText, CharSequence s, int start, int before, int count) {

        if (emojiSize == -1) {
            emojiSize = a.a((TextView) editText);
        }
        clearSpans(editText.getText(), start, s.toString().length());
        Matcher matcher = d.a(s.toString().substring(start, s.toString().length()));
        if (matcher != null) {
            while (matcher.find()) {
                String str = Integer.toHexString(Character.codePointAt(matcher.group(), 0));
                d.a(editText.getContext(), editText.getText(),str, emojiSize, start + matcher.start(), start + matcher.end());
            }
        }
    }


    private void clearSpans(Spannable spannable, int start, int end) {
        if (end == start) {
            return;
        }
        g[] spans = spannable.getSpans(start, end, g
                .class);
        int i = 0;
        while (i < spans.length) {
            spannable.removeSpan(spans[i]);
            i++;
        }
    }
}
