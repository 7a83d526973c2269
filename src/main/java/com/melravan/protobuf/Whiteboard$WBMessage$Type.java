package com.melravan.protobuf;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Internal;
import com.google.protobuf.ProtocolMessageEnum;

/**
 * What a WBMessage carries: Line a touch event of a stroke (in line), Image a picture (in image),
 * Clear wipes the strokes and Undo takes back the last stroke. Clear and Undo carry their moment as
 * the timestamp of a one-point line. index is the position in the descriptor's value list, value
 * the wire number; both run 0 to 3.
 */
public enum Whiteboard$WBMessage$Type implements ProtocolMessageEnum {
    Line(0, 0),
    Image(1, 1),
    Clear(2, 2),
    Undo(3, 3);

    public static final int Line_VALUE = 0;
    public static final int Image_VALUE = 1;
    public static final int Clear_VALUE = 2;
    public static final int Undo_VALUE = 3;

    public final int getNumber() {
        return value;
    }

    /**
     * Numbers outside 0 to 3 give null.
     */
    public static Whiteboard$WBMessage$Type valueOf(int value) {
        switch (value) {
            case 0: return Line;
            case 1: return Image;
            case 2: return Clear;
            case 3: return Undo;
            default: return null;
        }
    }

    public static Internal.EnumLiteMap<Whiteboard$WBMessage$Type>
    internalGetValueMap() {
        return internalValueMap;
    }
    private static Internal.EnumLiteMap<Whiteboard$WBMessage$Type>
            internalValueMap =
            new Internal.EnumLiteMap<Whiteboard$WBMessage$Type>() {
                public Whiteboard$WBMessage$Type findValueByNumber(int number) {
                    return Whiteboard$WBMessage$Type.valueOf(number);
                }
            };

    public final Descriptors.EnumValueDescriptor
    getValueDescriptor() {
        return getDescriptor().getValues().get(index);
    }
    public final Descriptors.EnumDescriptor
    getDescriptorForType() {
        return getDescriptor();
    }
    public static final Descriptors.EnumDescriptor
    getDescriptor() {
        return Whiteboard$WBMessage.getDescriptor().getEnumTypes().get(0);
    }

    private static final Whiteboard$WBMessage$Type[] VALUES = values();

    public static Whiteboard$WBMessage$Type valueOf(
            Descriptors.EnumValueDescriptor desc) {
        if (desc.getType() != getDescriptor()) {
            throw new IllegalArgumentException(
                    "EnumValueDescriptor is not for this type.");
        }
        return VALUES[desc.getIndex()];
    }

    private final int index;
    private final int value;

    private Whiteboard$WBMessage$Type(int index, int value) {
        this.index = index;
        this.value = value;
    }
}
