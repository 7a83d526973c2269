package com.norletia.im.core.message.system;

import com.google.gson.annotations.SerializedName;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Kind of conversation. The database stores getValue() (see ABCConversationTypeConvert); JSON
 * may carry either the name or that number.
 */
public enum ConversationType {
    @SerializedName(value = "PRIVATE", alternate = {"1"})
    PRIVATE(1), // 单聊
    @SerializedName(value = "GROUP", alternate = {"2"})
    GROUP(2), // 群聊
    @SerializedName(value = "SYSTEM", alternate = {"3"})
    SYSTEM(3); // 系统消息

    private int value;

    private ConversationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Maps a stored number back to a type; an unknown number gives null.
     */
    public static ConversationType setValue(int value) {
        for (ConversationType type : values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return null;
    }

    public static class ABCConversationTypeConvert implements PropertyConverter<ConversationType, Integer> {
        @Override
        public ConversationType convertToEntityProperty(Integer databaseValue) {
            return databaseValue == null ? null : ConversationType.setValue(databaseValue);
        }

        @Override
        public Integer convertToDatabaseValue(ConversationType entityProperty) {
            return entityProperty == null ? null : entityProperty.getValue();
        }
    }
}
