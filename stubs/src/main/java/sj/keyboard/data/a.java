/* Stand-in for XhsEmoticonsKeyboard (sj.keyboard.data, obfuscated; not served): one emoticon item (EmoticonEntity). */
package sj.keyboard.data;

public class a {

    private final String content;

    public a(String content) {
        this.content = content;
    }

    /** The text the emoticon inserts. */
    public String c() {
        return content;
    }
}
