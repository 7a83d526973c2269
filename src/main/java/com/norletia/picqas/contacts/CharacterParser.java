package com.norletia.picqas.contacts;

import java.io.UnsupportedEncodingException;

/**
 * Turns Chinese text into pinyin letters for sorting by letter. Each common Chinese character (the
 * first level of GB2312, 3755 characters) becomes the lower-case initial of its pinyin; that level
 * is ordered by pinyin, so the initial follows from the character's GB2312 code. Other characters
 * (ASCII letters, digits, rarer characters) are kept as they are. The result has one letter per
 * character, e.g. "北京四中" gives "bjsz"; it holds initials only, not full syllables.
 */
public class CharacterParser {

    /**
     * GB2312 code of the first character of each initial (the code is high byte * 256 + low byte).
     */
    private static final int[] START_CODES = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE,
            0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA,
            0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1
    };
    private static final char[] INITIALS = {
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',
            'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q',
            'r', 's', 't', 'w', 'x', 'y', 'z'
    };
    /** Last character of the first level (座). */
    private static final int LAST_CODE = 0xD7F9;

    public CharacterParser() {
    }

    /**
     * Returns the pinyin letters of the text as described above; null gives "".
     */
    public String getSelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        if (chs == null) {
            return "";
        }
        for (int i = 0; i < chs.length(); i++) {
            buffer.append(getInitial(chs.charAt(i)));
        }
        return buffer.toString();
    }

    private char getInitial(char c) {
        if (c < 0x80) {
            return c;
        }
        byte[] bytes;
        try {
            bytes = String.valueOf(c).getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            return c;
        }
        if (bytes.length != 2) {
            return c;
        }
        int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
        if (code < START_CODES[0] || code > LAST_CODE) {
            return c;
        }
        for (int i = START_CODES.length - 1; i >= 0; i--) {
            if (code >= START_CODES[i]) {
                return INITIALS[i];
            }
        }
        return c;
    }
}
