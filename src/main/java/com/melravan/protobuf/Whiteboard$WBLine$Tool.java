/*
 * Lists the six Tool values of WBLine. Each constant pairs its position in the protobuf enum
 * descriptor (index) with its wire number (value), and the two are equal for every constant.
 * Numbers are looked up through valueOf(int) or the value map, and descriptors through
 * valueOf(EnumValueDescriptor). getNumber and getValueDescriptor map back the other way.
 */
package com.melravan.protobuf;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Internal;
import com.google.protobuf.ProtocolMessageEnum;

public enum Whiteboard$WBLine$Tool implements ProtocolMessageEnum {
    PEN(0, 0),
    LINE(1, 1),
    RECTANGLE(2, 2),
    ELLIPSE(3, 3),
    ERASER(4, 4),
    TEXT(5, 5);
    
    public static final int ELLIPSE_VALUE = 3;
    public static final int ERASER_VALUE = 4;
    public static final int LINE_VALUE = 1;
    public static final int PEN_VALUE = 0;
    public static final int RECTANGLE_VALUE = 2;
    public static final int TEXT_VALUE = 5;
    private static Internal.EnumLiteMap<Whiteboard$WBLine$Tool> internalValueMap;
    private static final Whiteboard$WBLine$Tool[] VALUES;
    private final int index;
    private final int value;

    static {
        internalValueMap = new Whiteboard$WBLine$Tool$1();
        // Cached once because values() returns a new array on each call.
        VALUES = values();
    }

    public final int getNumber() {
        return this.value;
    }

    /**
     * An unknown number returns null instead of throwing; for example, 6 gives null.
     */
    public static Whiteboard$WBLine$Tool valueOf(int value) {
        switch (value) {
            case 0:
                return PEN;
            case 1:
                return LINE;
            case 2:
                return RECTANGLE;
            case 3:
                return ELLIPSE;
            case 4:
                return ERASER;
            case 5:
                return TEXT;
            default:
                return null;
        }
    }

    public static Internal.EnumLiteMap<Whiteboard$WBLine$Tool> internalGetValueMap() {
        return internalValueMap;
    }

    public final Descriptors.EnumValueDescriptor getValueDescriptor() {
        // Looks up by descriptor index, not by wire number.
        return getDescriptor().getValues().get(this.index);
    }

    public final Descriptors.EnumDescriptor getDescriptorForType() {
        return getDescriptor();
    }

    public static final Descriptors.EnumDescriptor getDescriptor() {
        // This is the second enum declared in WBLine (index 1); TouchEvent is index 0.
        return Whiteboard$WBLine.getDescriptor().getEnumTypes().get(1);
    }

    public static Whiteboard$WBLine$Tool valueOf(Descriptors.EnumValueDescriptor desc) {
        if (desc.getType() == getDescriptor()) {
            // Relies on the declaration order of the constants matching the descriptor's value
            // order. A descriptor from another enum type is rejected with
            // IllegalArgumentException.
            return VALUES[desc.getIndex()];
        }
        throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
    }

    private Whiteboard$WBLine$Tool(int index, int value) {
        this.index = index;
        this.value = value;
    }
}
