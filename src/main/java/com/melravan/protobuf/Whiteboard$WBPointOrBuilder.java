package com.melravan.protobuf;

import com.google.protobuf.MessageOrBuilder;

public interface Whiteboard$WBPointOrBuilder
        extends MessageOrBuilder {

    /**
     * <code>required float x = 1;</code>
     */
    boolean hasX();
    /**
     * <code>required float x = 1;</code>
     */
    float getX();

    /**
     * <code>required float y = 2;</code>
     */
    boolean hasY();
    /**
     * <code>required float y = 2;</code>
     */
    float getY();

    /**
     * Field 3, an int sent as a varint; not required, and getTimestamp gives 0 when absent.
     */
    boolean hasTimestamp();
    int getTimestamp();
}
