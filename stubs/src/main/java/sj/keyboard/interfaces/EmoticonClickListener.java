/* Stand-in for XhsEmoticonsKeyboard (sj.keyboard.interfaces, not served): hears taps on the emoticon panel. */
package sj.keyboard.interfaces;

public interface EmoticonClickListener {

    /**
     * @param o          the tapped item (e.g. a com.sj.emoji.c or sj.keyboard.data.a)
     * @param actionType app-defined kind of item
     * @param isDelBtn   true for the delete key
     */
    void onEmoticonClick(Object o, int actionType, boolean isDelBtn);
}
