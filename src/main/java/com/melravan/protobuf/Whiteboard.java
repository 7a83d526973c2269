package com.melravan.protobuf;

import com.google.protobuf.k;
import com.google.protobuf.m;
import com.google.protobuf.p;

public final class Whiteboard {

    private Whiteboard() {
    }

    public static void registerAllExtensions(m registry) {
    }

    static k.g descriptor;
    static k.a internal_static_WBPoint_descriptor;
    static p.g internal_static_WBPoint_fieldAccessorTable;
    static k.a internal_static_WBSize_descriptor;
    static p.g internal_static_WBSize_fieldAccessorTable;
    static k.a internal_static_WBLine_descriptor;
    static p.g internal_static_WBLine_fieldAccessorTable;
    static k.a internal_static_WBImage_descriptor;
    static p.g internal_static_WBImage_fieldAccessorTable;
    static k.a internal_static_WBHeader_descriptor;
    static p.g internal_static_WBHeader_fieldAccessorTable;
    static k.a internal_static_WBMessage_descriptor;
    static p.g internal_static_WBMessage_fieldAccessorTable;

    public static k.g getDescriptor() {
        return descriptor;
    }

    // Builds the file descriptor from its serialized form, then looks up each message descriptor by index.
    static {
        String[] descriptorData = {
                "",
                "",
                ""
        };

        k.g.a assigner = new k.g.a() {
            @Override
            public m assignDescriptors(
                    k.g root) {
                descriptor = root;
                internal_static_WBPoint_descriptor = getDescriptor().e().get(0);
                internal_static_WBPoint_fieldAccessorTable = new
                        p.g(internal_static_WBPoint_descriptor,
                        new String[]{"", "", ""});
                internal_static_WBSize_descriptor = getDescriptor().e().get(1);
                internal_static_WBSize_fieldAccessorTable = new
                        p.g(internal_static_WBSize_descriptor,
                        new String[]{"", ""});
                internal_static_WBLine_descriptor = getDescriptor().e().get(2);
                internal_static_WBLine_fieldAccessorTable = new
                        p.g(internal_static_WBLine_descriptor,
                        new String[]{"Points", "TouchEvent", "Width", "Color", "Tool"});
                internal_static_WBImage_descriptor = getDescriptor().e().get(3);
                internal_static_WBImage_fieldAccessorTable = new
                        p.g(internal_static_WBImage_descriptor,
                        new String[]{"Origin", "Size", "Timestamp", "PartData", "PartIndex",
                                "PartCount", "PartMD5", "ImageId", "ImageMD5", "Uri"});
                internal_static_WBHeader_descriptor = getDescriptor().e().get(4);
                internal_static_WBHeader_fieldAccessorTable = new
                        p.g(internal_static_WBHeader_descriptor,
                        new String[]{"Identifier", "VersionString", "VersionNumber", "ScreenSize", "CavansSize", "AudioSrc", "Duration", "ScreenshotSrc", ""});
                internal_static_WBMessage_descriptor = getDescriptor().e().get(5);
                internal_static_WBMessage_fieldAccessorTable = new
                        p.g(internal_static_WBMessage_descriptor,
                        new String[]{"Type", "Line", "Image", "ChannelId"});
                return null;
            }
        };
        k.g.a(descriptorData,
                new k.g[]{
                }, assigner);
    }
}
