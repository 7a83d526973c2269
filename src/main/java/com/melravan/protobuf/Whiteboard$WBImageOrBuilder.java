/*
 * Read-only view of the WBImage fields, implemented by Whiteboard$WBImage. For each of the ten
 * fields a has method reports presence and a getter returns the value. The four string fields also
 * expose their raw ByteString form.
 */
package com.melravan.protobuf;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface Whiteboard$WBImageOrBuilder extends MessageOrBuilder {
    String getImageId();

    ByteString getImageIdBytes();

    String getImageMD5();

    ByteString getImageMD5Bytes();

    Whiteboard$WBPoint getOrigin();

    Whiteboard$WBPointOrBuilder getOriginOrBuilder();

    int getPartCount();

    ByteString getPartData();

    int getPartIndex();

    String getPartMD5();

    ByteString getPartMD5Bytes();

    Whiteboard$WBSize getSize();

    Whiteboard$WBSizeOrBuilder getSizeOrBuilder();

    int getTimestamp();

    String getUri();

    ByteString getUriBytes();

    boolean hasImageId();

    boolean hasImageMD5();

    boolean hasOrigin();

    boolean hasPartCount();

    boolean hasPartData();

    boolean hasPartIndex();

    boolean hasPartMD5();

    boolean hasSize();

    boolean hasTimestamp();

    boolean hasUri();
}
