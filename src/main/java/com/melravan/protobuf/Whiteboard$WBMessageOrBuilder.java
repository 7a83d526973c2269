package com.melravan.protobuf;

import com.google.protobuf.MessageOrBuilder;

/**
 * Read accessors for WBMessage fields.
 */
public interface Whiteboard$WBMessageOrBuilder
        extends MessageOrBuilder {

    /**
     * <code>required .WBMessage.Type type = 1;</code>
     */
    boolean hasType();
    /**
     * <code>required .WBMessage.Type type = 1;</code>
     */
    Whiteboard$WBMessage$Type getType();

    /**
     * <code>optional .WBLine line = 2;</code>
     */
    boolean hasLine();
    /**
     * <code>optional .WBLine line = 2;</code>
     */
    Whiteboard$WBLine getLine();
    /**
     * <code>optional .WBLine line = 2;</code>
     */
    Whiteboard$WBLineOrBuilder getLineOrBuilder();

    /**
     * <code>optional .WBImage image = 3;</code>
     */
    boolean hasImage();
    /**
     * <code>optional .WBImage image = 3;</code>
     */
    Whiteboard$WBImage getImage();
    /**
     * <code>optional .WBImage image = 3;</code>
     */
    Whiteboard$WBImageOrBuilder getImageOrBuilder();

    /**
     * Field 4, an int sent as a varint; optional, so getChannelId gives 0 when absent.
     */
    boolean hasChannelId();
    int getChannelId();
}
