/*
 * Lists the four touch phases carried by WBLine. Each constant pairs its descriptor position
 * (index) with its wire number (value), and the two are equal here. valueOf(int) and the value map
 * turn numbers into constants, and valueOf(EnumValueDescriptor) turns descriptors into constants.
 * getNumber and getValueDescriptor map back the other way.
 */
package com.melravan.protobuf;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Internal;
import com.google.protobuf.ProtocolMessageEnum;

public enum Whiteboard$WBLine$TouchEvent implements ProtocolMessageEnum {
    TOUCHBEGAN(0, 0),
    TOUCHMOVED(1, 1),
    TOUCHENDED(2, 2),
    TOUCHCANCELLED(3, 3);
    
    public static final int TOUCHBEGAN_VALUE = 0;
    public static final int TOUCHCANCELLED_VALUE = 3;
    public static final int TOUCHENDED_VALUE = 2;
    public static final int TOUCHMOVED_VALUE = 1;
    private static Internal.EnumLiteMap<Whiteboard$WBLine$TouchEvent> internalValueMap;
    private static final Whiteboard$WBLine$TouchEvent[] VALUES;
    private final int index;
    private final int value;

    static {
        internalValueMap = new Whiteboard$WBLine$TouchEvent$1();
        // Kept as a field because values() copies the array on every call.
        VALUES = values();
    }

    public final int getNumber() {
        return this.value;
    }

    /**
     * Numbers outside 0 to 3 return null; for example, 4 gives null.
     */
    public static Whiteboard$WBLine$TouchEvent valueOf(int value) {
        switch (value) {
            case 0:
                return TOUCHBEGAN;
            case 1:
                return TOUCHMOVED;
            case 2:
                return TOUCHENDED;
            case 3:
                return TOUCHCANCELLED;
            default:
                return null;
        }
    }

    public static Internal.EnumLiteMap<Whiteboard$WBLine$TouchEvent> internalGetValueMap() {
        return internalValueMap;
    }

    public final Descriptors.EnumValueDescriptor getValueDescriptor() {
        return getDescriptor().getValues().get(this.index);
    }

    public final Descriptors.EnumDescriptor getDescriptorForType() {
        return getDescriptor();
    }

    public static final Descriptors.EnumDescriptor getDescriptor() {
        // This is the first enum declared in WBLine (index 0), ahead of Tool at index 1.
        return Whiteboard$WBLine.getDescriptor().getEnumTypes().get(0);
    }

    public static Whiteboard$WBLine$TouchEvent valueOf(Descriptors.EnumValueDescriptor desc) {
        if (desc.getType() == getDescriptor()) {
            // Indexing VALUES works only while the constants keep the descriptor's value order.
            return VALUES[desc.getIndex()];
        }
        throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
    }

    private Whiteboard$WBLine$TouchEvent(int index, int value) {
        this.index = index;
        this.value = value;
    }
}
