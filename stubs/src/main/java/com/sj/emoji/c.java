/* Stand-in for the XhsEmoticonsKeyboard emoji module (com.sj.emoji, obfuscated; not served): one emoji (EmojiBean). */
package com.sj.emoji;

public class c {

    /** The emoji text, e.g. "\uD83D\uDE00". */
    public final String b;

    public c(String emoji) {
        this.b = emoji;
    }
}
