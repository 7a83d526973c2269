/*
 * Read-only accessors shared by the header message and its builder: for each of the nine fields, a
 * has* presence test and a getter, plus a ByteString getter for each of the five text fields and
 * an OrBuilder getter for both size fields.
 */
package com.melravan.protobuf;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface Whiteboard$WBHeaderOrBuilder extends MessageOrBuilder {
    boolean hasAudioSrc();

    String getAudioSrc();

    ByteString getAudioSrcBytes();

    boolean hasCavansSize();

    Whiteboard$WBSize getCavansSize();

    Whiteboard$WBSizeOrBuilder getCavansSizeOrBuilder();

    boolean hasDuration();

    int getDuration();

    boolean hasIdentifier();

    String getIdentifier();

    ByteString getIdentifierBytes();

    boolean hasOs();

    String getOs();

    ByteString getOsBytes();

    boolean hasScreenSize();

    Whiteboard$WBSize getScreenSize();

    Whiteboard$WBSizeOrBuilder getScreenSizeOrBuilder();

    boolean hasScreenshotSrc();

    String getScreenshotSrc();

    ByteString getScreenshotSrcBytes();

    boolean hasVersionNumber();

    int getVersionNumber();

    boolean hasVersionString();

    String getVersionString();

    ByteString getVersionStringBytes();
}
