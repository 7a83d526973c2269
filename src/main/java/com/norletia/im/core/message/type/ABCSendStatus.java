/*
 * Defines message send states, each with a fixed integer code, and maps codes back to constants.
 * The nested converter lets greenDAO store a status as its integer and read it back through the
 * same lookup.
 */
package com.norletia.im.core.message.type;

import org.greenrobot.greendao.converter.PropertyConverter;

public enum ABCSendStatus {
      SENDING(1)// 发送中
     , FAILED(2) // 发送失败
     , SENT(3) // 已发送
     , RECEIVED(4) // 已接收
     , READ(5) // 已读
     , DESTROYED(6) // 焚毁
     , ATTACHED(8)
     , READY_ATTACHED(9)
     , CANCELED(7); // 已取消

    private int value = 1;

    private ABCSendStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Does a linear scan over values(). Any code with no match, such as 0 or 10, falls back to
     * SENDING rather than null.
     */
    public static ABCSendStatus setValue(int value) {
        for (ABCSendStatus sstatus :values()){
            if (value == sstatus.getValue()){
                return sstatus;
            }
        }
        return SENDING;
    }

    public static class ABCSendStatusConvert implements PropertyConverter<ABCSendStatus, Integer> {
        @Override
        public ABCSendStatus convertToEntityProperty(Integer databaseValue) {
            return ABCSendStatus.setValue(databaseValue);
        }

        @Override
        public Integer convertToDatabaseValue(ABCSendStatus entityProperty) {
            return entityProperty.getValue();
        }
    }
}
