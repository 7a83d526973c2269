/*
 * Builds the protobuf schema for the whiteboard messages (WBPoint, WBSize, WBLine, WBImage,
 * WBHeader and WBMessage) and publishes it as a FileDescriptor. When the class loads, its static
 * block parses serialized descriptor bytes into a FileDescriptor. A callback then stores it,
 * together with one message Descriptor and one FieldAccessorTable per message type, in
 * package-private static fields that code in this package can read. The nested BuilderAccess gives
 * top-level builders a route to protected GeneratedMessage members. The first use of the class
 * runs this setup, so getDescriptor never returns before the descriptor is built.
 */
package com.melravan.protobuf;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessage;

public final class Whiteboard {

    /**
     * The private constructor means the class is only a holder of static schema state.
     */
    private Whiteboard() {
    }

    /**
     * Leaves the registry unchanged, so calling it has no effect on parsing.
     */
    public static void registerAllExtensions(ExtensionRegistry registry) {
    }

    /**
     * Stays null until the assigner callback in the static block sets it, and nothing assigns it
     * afterwards.
     */
    static Descriptors.FileDescriptor descriptor;
    /**
     * Each message type has a Descriptor and FieldAccessorTable pair, filled in that same
     * callback.
     */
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

    /**
     * Touching this method from outside first triggers class initialization, so callers receive
     * the built descriptor.
     */
    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * The builders of this package are top-level classes rather than nested in their messages as
     * protoc writes them, so they may not name GeneratedMessage's protected members. As a subclass
     * of GeneratedMessage, this class may, and hands them on. Never instantiated.
     */
    abstract static class BuilderAccess extends GeneratedMessage {
        /**
         * With a private constructor on an abstract class, no instance can exist, so only the
         * static helpers are used.
         */
        private BuilderAccess() {
        }

        /**
         * The BuilderParent that a message's newBuilderForType passes to its builder.
         */
        static GeneratedMessage.BuilderParent parent(Object parent) {
            // Takes Object so callers need not name the protected BuilderParent type; an argument
            // of another type makes the cast throw ClassCastException.
            return (GeneratedMessage.BuilderParent) parent;
        }

        /**
         * Reads the protected static flag on every call instead of caching it, so builders see its
         * current value.
         */
        static boolean alwaysUseFieldBuilders() {
            return GeneratedMessage.alwaysUseFieldBuilders;
        }
    }

    // Builds the file descriptor from its serialized form, then looks up each message descriptor by index.
    static {
        // Serialized FileDescriptorProto of whiteboard.proto (no package; java_package
        // com.melravan.protobuf, java_outer_classname Whiteboard), cut as protoc 2.6 cuts it: 40 bytes
        // a line, a new string every 400 bytes.
        String[] descriptorData = {
                "\n\020whiteboard.proto\"2\n\007WBPoint\022\t\n\001x\030\001 \002(\002" +
                "\022\t\n\001y\030\002 \002(\002\022\021\n\ttimestamp\030\003 \001(\005\"\'\n\006WBSize" +
                "\022\r\n\005width\030\001 \002(\002\022\016\n\006height\030\002 \002(\002\"\243\002\n\006WBLi" +
                "ne\022\030\n\006points\030\001 \003(\0132\010.WBPoint\022&\n\ntouchEve" +
                "nt\030\002 \002(\0162\022.WBLine.TouchEvent\022\r\n\005width\030\003 " +
                "\001(\002\022\r\n\005color\030\004 \001(\r\022\032\n\004tool\030\005 \001(\0162\014.WBLin" +
                "e.Tool\"P\n\nTouchEvent\022\016\n\nTOUCHBEGAN\020\000\022\016\n\n" +
                "TOUCHMOVED\020\001\022\016\n\nTOUCHENDED\020\002\022\022\n\016TOUCHCAN" +
                "CELLED\020\003\"K\n\004Tool\022\007\n\003PEN\020\000\022\010\n\004LINE\020\001\022\r\n\tR" +
                "ECTANGLE\020\002\022\013\n\007ELLIPSE\020\003\022\n\n\006ERASER\020\004\022\010\n\004T",
                "EXT\020\005\"\306\001\n\007WBImage\022\030\n\006origin\030\001 \002(\0132\010.WBPo" +
                "int\022\025\n\004size\030\002 \002(\0132\007.WBSize\022\021\n\ttimestamp\030" +
                "\003 \002(\005\022\020\n\010partData\030\004 \001(\014\022\021\n\tpartIndex\030\005 \001" +
                "(\005\022\021\n\tpartCount\030\006 \001(\005\022\017\n\007partMD5\030\007 \001(\t\022\017" +
                "\n\007imageId\030\010 \001(\t\022\020\n\010imageMD5\030\t \001(\t\022\013\n\003uri" +
                "\030\n \001(\t\"\315\001\n\010WBHeader\022\022\n\nidentifier\030\001 \002(\t\022" +
                "\025\n\rversionString\030\002 \002(\t\022\025\n\rversionNumber\030" +
                "\003 \002(\005\022\033\n\nscreenSize\030\004 \002(\0132\007.WBSize\022\033\n\nca" +
                "vansSize\030\005 \002(\0132\007.WBSize\022\020\n\010audioSrc\030\006 \001(" +
                "\t\022\020\n\010duration\030\007 \001(\005\022\025\n\rscreenshotSrc\030\010 \001",
                "(\t\022\n\n\002os\030\t \001(\t\"\237\001\n\tWBMessage\022\035\n\004type\030\001 \002" +
                "(\0162\017.WBMessage.Type\022\025\n\004line\030\002 \001(\0132\007.WBLi" +
                "ne\022\027\n\005image\030\003 \001(\0132\010.WBImage\022\021\n\tchannelId" +
                "\030\004 \001(\005\"0\n\004Type\022\010\n\004Line\020\000\022\t\n\005Image\020\001\022\t\n\005C" +
                "lear\020\002\022\010\n\004Undo\020\003B#\n\025com.melravan.protobu" +
                "fB\nWhiteboard"
        };

        // internalBuildGeneratedFileFrom calls this after it has built the FileDescriptor, and the
        // method fills every static field above.
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            @Override
            public ExtensionRegistry assignDescriptors(
                    Descriptors.FileDescriptor root) {
                // This must come before the getDescriptor() calls below, which would otherwise
                // return null and throw NullPointerException.
                descriptor = root;
                // Indices 0 to 5 follow the order of the message types in the serialized
                // descriptor; a different order would pair a descriptor with another message's
                // accessor names.
                internal_static_WBPoint_descriptor = getDescriptor().getMessageTypes().get(0);
                // Give the names in field order, capitalized; the library resolves accessors such
                // as getX and setX from them, so each must match a method name exactly.
                internal_static_WBPoint_fieldAccessorTable = new
                        GeneratedMessage.FieldAccessorTable(internal_static_WBPoint_descriptor,
                        new String[]{"X", "Y", "Timestamp"});
                internal_static_WBSize_descriptor = getDescriptor().getMessageTypes().get(1);
                internal_static_WBSize_fieldAccessorTable = new
                        GeneratedMessage.FieldAccessorTable(internal_static_WBSize_descriptor,
                        new String[]{"Width", "Height"});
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
                // "CavansSize" is kept as spelled, because it has to match the accessor methods
                // that carry the same name.
                internal_static_WBHeader_fieldAccessorTable = new
                        GeneratedMessage.FieldAccessorTable(internal_static_WBHeader_descriptor,
                        new String[]{"Identifier", "VersionString", "VersionNumber", "ScreenSize", "CavansSize", "AudioSrc", "Duration", "ScreenshotSrc", "Os"});
                internal_static_WBMessage_descriptor = getDescriptor().getMessageTypes().get(5);
                internal_static_WBMessage_fieldAccessorTable = new
                        GeneratedMessage.FieldAccessorTable(internal_static_WBMessage_descriptor,
                        new String[]{"Type", "Line", "Image", "ChannelId"});
                // Returning null tells the library that no extension registry is needed to re-read
                // the file's options.
                return null;
            }
        };
        // The chunks are joined and parsed, then linked against an empty dependency array, which
        // means the file imports nothing. Any failure here surfaces as
        // ExceptionInInitializerError, and the class cannot be used afterwards.
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
                new Descriptors.FileDescriptor[]{
                }, assigner);
    }
}
