/*
 * A singleton that maps message action names to content classes and converts message content
 * between objects and strings. Content classes are registered through their ABCMessageTag
 * annotation. The tag's actionName is the lookup key, and its serializationMessage class chooses
 * the serializer: the shared ABCDefaultMsgSerialization when the tag names that class, otherwise a
 * new instance created by reflection. resolveMessageTag ties these together for an ABCMessage. It
 * either serializes attached content into raw text, or parses raw text back into content by action
 * name or, for system conversations, by the client's configured system-message class.
 */
package com.norletia.im.core.im;

import android.text.TextUtils;

import com.norletia.im.annotation.ABCMessageTag;
import com.norletia.im.core.message.content.ABCMessageContent;
import com.norletia.im.core.message.content.ABCSystemMsgContent;
import com.norletia.im.core.message.plug.ABCAudioMessage;
import com.norletia.im.core.message.plug.ABCGroupNotification;
import com.norletia.im.core.message.plug.ABCGroupNotificationSerializationMsg;
import com.norletia.im.core.message.plug.ABCImageMessage;
import com.norletia.im.core.message.plug.ABCRecallMessage;
import com.norletia.im.core.message.plug.ABCTextMessage;
import com.norletia.im.core.message.plug.ABCVideoMessage;
import com.norletia.im.core.message.system.ABCMessage;
import com.norletia.im.core.message.system.ABCSerializationMsg;
import com.norletia.im.core.message.system.ConversationType;
import com.norletia.im.mo.ABCUserInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import org.norletia.common.util.util.ALog;

public class MessageContentManager {
    private GsonBuilder gsonBuilder;
    private Gson gson;
    private ABCDefaultMsgSerialization defaultSerialization;
    /**
     * Keyed by actionName, so registering a second class with the same name replaces the first.
     * Each access synchronizes on the map itself.
     */
    private Map<String, Class<? extends ABCMessageContent>> contentClasses;

    /**
     * Created on the first parseSystemMessage call that has a system class configured, then
     * reused.
     */
    private ABCDefaultMsgSerialization systemSerialization;

    private ABCGroupNotificationSerializationMsg groupNotificationSerialization;

    private MessageContentManager() {
        gsonBuilder = new GsonBuilder();

        gsonBuilder.registerTypeAdapter(ABCUserInfo.class, new ABCUserInfoConverter());
        // Registered as a hierarchy adapter so every String read through this Gson goes through
        // StringNullAdapter, which returns "" for JSON null.
        gsonBuilder.registerTypeHierarchyAdapter(String.class, new StringNullAdapter());
        gson = gsonBuilder.create();
        contentClasses = new HashMap<>();

        defaultSerialization = new ABCDefaultMsgSerialization();

        // These six built-in content types can be parsed by action name as soon as the instance
        // exists.
        registerContentType(ABCTextMessage.class);
        registerContentType(ABCAudioMessage.class);
        registerContentType(ABCGroupNotification.class);
        registerContentType(ABCImageMessage.class);
        registerContentType(ABCRecallMessage.class);
        registerContentType(ABCVideoMessage.class);
    }

    public Gson getGson() {
        return gson;
    }

    /**
     * Parses plain JSON into the given class with the shared Gson, bypassing the serializer named
     * by the class's tag.
     */
    public ABCMessageContent parseContent(String src, Class<? extends ABCMessageContent> clazz){
        return getGson().fromJson(src, clazz);
    }

    /**
     * Holder-class idiom: INSTANCE is built when getInstance first touches this class, and the
     * JVM's class initialization makes that construction happen once.
     */
    static class InstanceHolder {
        final static MessageContentManager INSTANCE = new MessageContentManager();
    }

    public static MessageContentManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Null classes and classes without an ABCMessageTag are ignored without any error.
     */
    public void registerContentType(Class<? extends ABCMessageContent> contentClass) {
        if (contentClass != null) {
            ABCMessageTag messageTag = contentClass.getAnnotation(ABCMessageTag.class);
            if (messageTag != null) {
                synchronized (contentClasses) {
                    contentClasses.put(messageTag.actionName(), contentClass);
                }
            }
        }
    }


    /**
     * Returns null for an action name that was never registered. If a custom serializer cannot be
     * instantiated, the data is decoded by the default serializer into the base ABCMessageContent
     * class, not the registered class.
     */
    public ABCMessageContent parseMessageContent(String objName, String data) {
        Class<? extends ABCMessageContent> contentClass;
        synchronized (contentClasses) {
            contentClass = contentClasses.get(objName);
        }
        if (contentClass != null) {

            ABCMessageTag messageTag = contentClass.getAnnotation(ABCMessageTag.class);
            Class<? extends ABCSerializationMsg> serializationMessage = messageTag.serializationMessage();
            // Serializers are matched by class name. Only the default serializer is shared; any
            // other serializer is created anew on every call.
            if (serializationMessage.getName().equals(defaultSerialization.getClass().getName())) {
                return defaultSerialization.unConvertMessage(data, contentClass);
            } else {
                try {
                    ABCSerializationMsg serialization = serializationMessage.newInstance();
                    return serialization.unConvertMessage(data, contentClass);
                } catch (InstantiationException | IllegalAccessException e) {
                    return defaultSerialization.unConvertMessage(data, ABCMessageContent.class);
                }
            }
        }
        return null;
    }

    public String serializeContent(ABCMessageContent content) {
        Class<? extends ABCMessageContent> contentClass = content.getClass();
        // The content's class must carry ABCMessageTag, because the tag is read without a null
        // check. If the custom serializer cannot be created, "" is returned.
        ABCMessageTag messageTag = contentClass.getAnnotation(ABCMessageTag.class);
        Class<? extends ABCSerializationMsg> serializationMessage = messageTag.serializationMessage();
        if (serializationMessage.getName().equals(defaultSerialization.getClass().getName())) {
            return defaultSerialization.convertMessage(content);
        } else {
            try {
                ABCSerializationMsg serialization = serializationMessage.newInstance();
                return serialization.convertMessage(content);
            } catch (InstantiationException | IllegalAccessException e) {
                // ignore
            }
        }
        return "";
    }

    /**
     * The branches are tried in priority order: attached content wins over objName, and objName
     * wins over raw system text. Example: a message holding an ABCTextMessage gets raw and objName
     * from that content. A message with only objName and raw gets content parsed from them; an
     * unknown objName leaves the content and the returned tag null. The system branch fills in
     * content but still returns a null tag.
     */
    public ABCMessageTag resolveMessageTag(ABCMessage message) {
        ABCMessageTag messageTag = null;
        if (message.getMessageContent() != null) {
            messageTag = message.getMessageContent().getClass().getAnnotation(ABCMessageTag.class);
            message.setRaw(MessageContentManager.getInstance().serializeContent(message.getMessageContent()));
            message.setObjName(messageTag.actionName());
            message.setSearchableWord(message.getMessageContent().getSearchableWord());
        } else if (!TextUtils.isEmpty(message.getObjName())) {
            message.setMessageContent(MessageContentManager.getInstance().parseMessageContent(message.getObjName(), message.getRaw()));
            if (message.getMessageContent() != null) {
                messageTag = message.getMessageContent().getClass().getAnnotation(ABCMessageTag.class);
                message.setSearchableWord(message.getMessageContent().getSearchableWord());
            }
        } else if (!TextUtils.isEmpty(message.getRaw()) && message.getConversationType() == ConversationType.SYSTEM) {
            message.setMessageContent(parseSystemMessage(message.getRaw()));
        }
        return messageTag;
    }

    /**
     * Returns null when no system message class is configured. The configured serialization class
     * must extend ABCDefaultMsgSerialization and have an accessible no-argument constructor;
     * otherwise the failure is logged, null is returned, and the field stays null, so the next
     * call tries again.
     */
    public ABCMessageContent parseSystemMessage(String data) {
        Class systemMessage = ABCIMClient.getSystemMessage();
        if (systemMessage != null) {
            if (systemSerialization == null) {
                try {
                    if (ABCIMClient.getSystemSerialization()!=null){
                        systemSerialization = (ABCDefaultMsgSerialization) ABCIMClient.getSystemSerialization().newInstance();
                    } else {
                        systemSerialization = new ABCDefaultMsgSerialization();
                    }
                } catch (Exception e) {
                    ALog.d("zc", "systemMessageSerialization 必须需要空的构造方法");
                    return null;
                }
            }
            // The cast requires the configured system message class to produce
            // ABCSystemMsgContent.
            ABCSystemMsgContent content = (ABCSystemMsgContent) systemSerialization.unConvertMessage(data, systemMessage);
            return content;
        }
        return null;
    }
}
