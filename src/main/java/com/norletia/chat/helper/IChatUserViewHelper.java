/*
 * Callback through which the user helper inserts a mention name into the chat input.
 */
package com.norletia.chat.helper;

public interface IChatUserViewHelper {

    void insetRemindText(String text);
}
