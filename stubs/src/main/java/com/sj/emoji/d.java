/*
 * Stand-in for the XhsEmoticonsKeyboard emoji module (com.sj.emoji, obfuscated; not served): finds
 * emoji in text and puts a span g on each (EmojiDisplay). Emoji are the characters of the common
 * Unicode emoji blocks, optionally followed by the emoji variation selector U+FE0F.
 */
package com.sj.emoji;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class d {

    private static final Pattern EMOJI = Pattern.compile(
            "[\\x{1F300}-\\x{1F5FF}\\x{1F600}-\\x{1F64F}\\x{1F680}-\\x{1F6FF}\\x{1F900}-\\x{1F9FF}"
                    + "\\x{1FA70}-\\x{1FAFF}\\x{2600}-\\x{26FF}\\x{2700}-\\x{27BF}\\x{2B50}\\x{2B55}]\\x{FE0F}?");

    private d() {
    }

    /** A matcher over the emoji in {@code text}, or null for null text. */
    public static Matcher a(String text) {
        return text == null ? null : EMOJI.matcher(text);
    }

    /**
     * Puts an emoji span on every emoji of {@code text} in {@code spannable}; the spannable must
     * hold {@code text} from position 0.
     */
    public static Spannable a(Context context, Spannable spannable, String text, int fontSize) {
        Matcher matcher = a(text);
        if (matcher == null || spannable == null) {
            return spannable;
        }
        while (matcher.find()) {
            String hex = Integer.toHexString(Character.codePointAt(matcher.group(), 0));
            a(context, spannable, hex, fontSize, matcher.start(), matcher.end());
        }
        return spannable;
    }

    /** Puts an emoji span over [start, end) of {@code spannable}; {@code emojiHex} is the code point in hex. */
    public static void a(Context context, Spannable spannable, String emojiHex, int fontSize, int start,
            int end) {
        if (spannable == null || start < 0 || end > spannable.length() || start >= end) {
            return;
        }
        int codePoint;
        try {
            codePoint = Integer.parseInt(emojiHex, 16);
        } catch (NumberFormatException e) {
            return;
        }
        if (!Character.isValidCodePoint(codePoint)
                || !EMOJI.matcher(new String(Character.toChars(codePoint))).matches()) {
            return;
        }
        spannable.setSpan(new g(fontSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
