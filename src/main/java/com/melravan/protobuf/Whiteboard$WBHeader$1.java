package com.melravan.protobuf;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * PARSER of WBHeader. Required fields are not checked here; the AbstractParser parseFrom wrappers
 * do.
 */
class Whiteboard$WBHeader$1 extends AbstractParser<Whiteboard$WBHeader> {
    Whiteboard$WBHeader$1() {
    }

    public Whiteboard$WBHeader parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return new Whiteboard$WBHeader(input, extensionRegistry);
    }
}
