/*
 * Turns a JSON string into a SystemMessage with Gson, mapping JSON keys onto the fields of the
 * same names; a null string yields null.
 */
package com.norletia.chat.plug.message.system;

import com.norletia.im.core.im.ABCSystemMessageSerialization;
import com.norletia.im.core.message.content.ABCSystemMsgContent;
import com.norletia.im.kit.processor.ABCRegister;
import com.google.gson.Gson;

@ABCRegister( type = 5 )
public class SystemMessageSerialization extends ABCSystemMessageSerialization {


    @Override
    public ABCSystemMsgContent getMessageContent(String encodeStr) {
        return new Gson().fromJson(encodeStr, SystemMessage.class);
    }
}
