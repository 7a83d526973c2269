package com.melravan.protobuf;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * PARSER of WBImage. Required fields are not checked here; the AbstractParser parseFrom wrappers
 * do.
 */
class Whiteboard$WBImage$1 extends AbstractParser<Whiteboard$WBImage> {
    Whiteboard$WBImage$1() {
    }

    public Whiteboard$WBImage parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return new Whiteboard$WBImage(input, extensionRegistry);
    }
}
