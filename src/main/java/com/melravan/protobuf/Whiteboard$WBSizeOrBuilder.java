package com.melravan.protobuf;

import com.google.protobuf.MessageOrBuilder;

public interface Whiteboard$WBSizeOrBuilder
        extends MessageOrBuilder {

    /**
     * <code>required float width = 1;</code>
     */
    boolean hasWidth();
    /**
     * <code>required float width = 1;</code>
     */
    float getWidth();

    /**
     * <code>required float height = 2;</code>
     */
    boolean hasHeight();
    /**
     * <code>required float height = 2;</code>
     */
    float getHeight();
}
