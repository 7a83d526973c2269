package com.melravan.protobuf;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessage;

public final class Whiteboard {

    private Whiteboard() {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
    }

    static Descriptors.FileDescriptor descriptor;
    static Descriptors.Descriptor internal_static_WBPoint_descriptor;
    static GeneratedMessage.FieldAccessorTable internal_static_WBPoint_fieldAccessorTable;
    static Descriptors.Descriptor internal_static_WBSize_descriptor;
    static GeneratedMessage.FieldAccessorTable internal_static_WBSize_fieldAccessorTable;
    static Descriptors.Descriptor internal_static_WBLine_descriptor;
    static GeneratedMessage.FieldAccessorTable internal_static_WBLine_fieldAccessorTable;
    static Descriptors.Descriptor internal_static_WBImage_descriptor;
    static GeneratedMessage.FieldAccessorTable internal_static_WBImage_fieldAccessorTable;
    static Descriptors.Descriptor internal_static_WBHeader_descriptor;
    static GeneratedMessage.FieldAccessorTable internal_static_WBHeader_fieldAccessorTable;
    static Descriptors.Descriptor internal_static_WBMessage_descriptor;
    static GeneratedMessage.FieldAccessorTable internal_static_WBMessage_fieldAccessorTable;

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    // Builds the file descriptor from its serialized form, then looks up each message descriptor by index.
    static {
        String[] descriptorData = {
                "",
                "",
                ""
        };

        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            @Override
            public ExtensionRegistry assignDescriptors(
                    Descriptors.FileDescriptor root) {
                descriptor = root;
                internal_static_WBPoint_descriptor = getDescriptor().getMessageTypes().get(0);
                internal_static_WBPoint_fieldAccessorTable = new
                        GeneratedMessage.FieldAccessorTable(internal_static_WBPoint_descriptor,
                        new String[]{"", "", ""});
                internal_static_WBSize_descriptor = getDescriptor().getMessageTypes().get(1);
                internal_static_WBSize_fieldAccessorTable = new
                        GeneratedMessage.FieldAccessorTable(internal_static_WBSize_descriptor,
                        new String[]{"", ""});
                internal_static_WBLine_descriptor = getDescriptor().getMessageTypes().get(2);
                internal_static_WBLine_fieldAccessorTable = new
                        GeneratedMessage.FieldAccessorTable(internal_static_WBLine_descriptor,
                        new String[]{"Points", "TouchEvent", "Width", "Color", "Tool"});
                internal_static_WBImage_descriptor = getDescriptor().getMessageTypes().get(3);
                internal_static_WBImage_fieldAccessorTable = new
                        GeneratedMessage.FieldAccessorTable(internal_static_WBImage_descriptor,
                        new String[]{"Origin", "Size", "Timestamp", "PartData", "PartIndex",
                                "PartCount", "PartMD5", "ImageId", "ImageMD5", "Uri"});
                internal_static_WBHeader_descriptor = getDescriptor().getMessageTypes().get(4);
                internal_static_WBHeader_fieldAccessorTable = new
                        GeneratedMessage.FieldAccessorTable(internal_static_WBHeader_descriptor,
                        new String[]{"Identifier", "VersionString", "VersionNumber", "ScreenSize", "CavansSize", "AudioSrc", "Duration", "ScreenshotSrc", ""});
                internal_static_WBMessage_descriptor = getDescriptor().getMessageTypes().get(5);
                internal_static_WBMessage_fieldAccessorTable = new
                        GeneratedMessage.FieldAccessorTable(internal_static_WBMessage_descriptor,
                        new String[]{"Type", "Line", "Image", "ChannelId"});
                return null;
            }
        };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
                new Descriptors.FileDescriptor[]{
                }, assigner);
    }
}
