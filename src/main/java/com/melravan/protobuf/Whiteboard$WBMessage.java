/*
 * Holds a whiteboard message with a required type enum and optional line, image and channel-id
 * fields, and converts it to and from the protobuf wire format. Instances do not change once
 * built. They come either from a builder through the package constructor, or from the stream
 * constructor that PARSER calls for every static parseFrom and parseDelimitedFrom overload. One
 * bit per field in bitField0_ records presence, and the has methods, writeTo and getSerializedSize
 * all read it. isInitialized and getSerializedSize cache their results, which works only because
 * no field changes after construction.
 */
package com.melravan.protobuf;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

public final class Whiteboard$WBMessage extends
        GeneratedMessage implements
        Whiteboard$WBMessageOrBuilder {
    // Use Whiteboard$WBMessage.newBuilder() to construct.
    Whiteboard$WBMessage(GeneratedMessage.Builder<?> builder) {
        super(builder);
        // Fields the builder did not recognise are carried over, so writeTo writes them back out.
        this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only by the static block to build the default instance; it sets no field values, so
     * initFields must be called right after it.
     */
    private Whiteboard$WBMessage(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }

    private static final Whiteboard$WBMessage defaultInstance;

    /**
     * Shared message with no presence bits set, so every has method returns false and each getter
     * returns its initFields default.
     */
    public static Whiteboard$WBMessage getDefaultInstance() {
        return defaultInstance;
    }

    public final Whiteboard$WBMessage getDefaultInstanceForType() {
        return defaultInstance;
    }

    private final UnknownFieldSet unknownFields;

    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    private Whiteboard$WBMessage(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Defaults are set before reading so that fields absent from the input still return the
        // initFields values.
        initFields();
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // readTag returns 0 at the end of the input, which ends the loop; a tag is the
                // field number shifted left three bits, or-ed with the wire type.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default: {
                        // Unrecognised fields are kept in unknownFields; a false return means an
                        // end-group tag, which also stops parsing.
                        if (!parseUnknownField(input, unknownFields,
                                extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    // Tag 8 is field 1 with the varint wire type (1 << 3 | 0).
                    case 8: {
                        int rawValue = input.readEnum();
                        // valueOf returns null for a number the enum does not map; that raw number
                        // is then kept as an unknown varint under field 1 so it survives
                        // reserialisation, while hasType stays false and isInitialized fails.
                        Whiteboard$WBMessage$Type value = Whiteboard$WBMessage$Type.valueOf(rawValue);
                        if (value == null) {
                            unknownFields.mergeVarintField(1, rawValue);
                        } else {
                            bitField0_ |= 0x00000001;
                            type_ = value;
                        }
                        break;
                    }
                    // Tag 18 is field 2, length-delimited (2 << 3 | 2); if line was already read,
                    // the new occurrence is merged into the earlier one instead of replacing it,
                    // so two partial line entries combine field by field.
                    case 18: {
                        Whiteboard$WBLine$Builder subBuilder = null;
                        if (((bitField0_ & 0x00000002) == 0x00000002)) {
                            subBuilder = line_.toBuilder();
                        }
                        line_ = input.readMessage(Whiteboard$WBLine.PARSER, extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(line_);
                            line_ = subBuilder.buildPartial();
                        }
                        bitField0_ |= 0x00000002;
                        break;
                    }
                    // Tag 26 is field 3, length-delimited; a repeated image merges the same way as
                    // line.
                    case 26: {
                        Whiteboard$WBImage$Builder subBuilder = null;
                        if (((bitField0_ & 0x00000004) == 0x00000004)) {
                            subBuilder = image_.toBuilder();
                        }
                        image_ = input.readMessage(Whiteboard$WBImage.PARSER, extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(image_);
                            image_ = subBuilder.buildPartial();
                        }
                        bitField0_ |= 0x00000004;
                        break;
                    }
                    // Tag 32 is field 4 as a varint; a later occurrence simply overwrites an
                    // earlier value.
                    case 32: {
                        bitField0_ |= 0x00000008;
                        channelId_ = input.readInt32();
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly filled message is attached to the exception so callers can see what was
            // read before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
        } finally {
            // Runs on success and failure alike, so the unknown fields read so far are always
            // stored on the message.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        return Whiteboard.internal_static_WBMessage_descriptor;
    }

    protected final GeneratedMessage.FieldAccessorTable
    internalGetFieldAccessorTable() {
        return Whiteboard.internal_static_WBMessage_fieldAccessorTable
                .ensureFieldAccessorsInitialized(Whiteboard$WBMessage.class, Whiteboard$WBMessage$Builder.class);
    }

    /**
     * parsePartialFrom does not check required fields; the AbstractParser parseFrom methods call
     * isInitialized afterwards and throw InvalidProtocolBufferException when it is false.
     */
    public static Parser<Whiteboard$WBMessage> PARSER =
            new AbstractParser<Whiteboard$WBMessage>() {
                public Whiteboard$WBMessage parsePartialFrom(
                        CodedInputStream input,
                        ExtensionRegistryLite extensionRegistry)
                        throws InvalidProtocolBufferException {
                    return new Whiteboard$WBMessage(input, extensionRegistry);
                }
            };

    public final Parser<Whiteboard$WBMessage> getParserForType() {
        return PARSER;
    }

    /**
     * Presence bits: 0x1 type, 0x2 line, 0x4 image, 0x8 channelId; a getter returns the initFields
     * default when its bit is clear.
     */
    int bitField0_;
    public static final int TYPE_FIELD_NUMBER = 1;
    Whiteboard$WBMessage$Type type_;
    public final boolean hasType() {
        return (((bitField0_ & 0x00000001) == 0x00000001));
    }
    public final Whiteboard$WBMessage$Type getType() {
        return type_;
    }

    public static final int LINE_FIELD_NUMBER = 2;
    Whiteboard$WBLine line_;
    public final boolean hasLine() {
        return (((bitField0_ & 0x00000002) == 0x00000002));
    }
    public final Whiteboard$WBLine getLine() {
        return line_;
    }
    /**
     * Returns the same line_ object as getLine.
     */
    public final Whiteboard$WBLineOrBuilder getLineOrBuilder() {
        return line_;
    }

    public static final int IMAGE_FIELD_NUMBER = 3;
    Whiteboard$WBImage image_;
    public final boolean hasImage() {
        return (((bitField0_ & 0x00000004) == 0x00000004));
    }
    public final Whiteboard$WBImage getImage() {
        return image_;
    }
    public final Whiteboard$WBImageOrBuilder getImageOrBuilder() {
        return image_;
    }

    public static final int CHANNELID_FIELD_NUMBER = 4;
    int channelId_;
    public final boolean hasChannelId() {
        return (((bitField0_ & 0x00000008) == 0x00000008));
    }
    public final int getChannelId() {
        return channelId_;
    }

    private void initFields() {
        type_ = Whiteboard$WBMessage$Type.Line;
        line_ = Whiteboard$WBLine.getDefaultInstance();
        image_ = Whiteboard$WBImage.getDefaultInstance();
        channelId_ = 0;
    }
    /**
     * -1 means not yet computed, 0 means false, 1 means true.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized != -1) return isInitialized == 1;

        // type is the only required field; line and image are checked only when present, because
        // their own required fields must be set as well, and channelId is never checked.
        if (!hasType()) {
            memoizedIsInitialized = 0;
            return false;
        }
        if (hasLine()) {
            if (!getLine().isInitialized()) {
                memoizedIsInitialized = 0;
                return false;
            }
        }
        if (hasImage()) {
            if (!getImage().isInitialized()) {
                memoizedIsInitialized = 0;
                return false;
            }
        }
        memoizedIsInitialized = 1;
        return true;
    }

    public final void writeTo(CodedOutputStream output)
            throws IOException {
        // Computes and caches the sizes of this message and its nested messages before writing, so
        // the length prefixes written for line and image come from cached values.
        getSerializedSize();
        // Only fields whose presence bit is set are written, in field-number order, followed by
        // any unknown fields.
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
            output.writeEnum(1, type_.getNumber());
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
            output.writeMessage(2, line_);
        }
        if (((bitField0_ & 0x00000004) == 0x00000004)) {
            output.writeMessage(3, image_);
        }
        if (((bitField0_ & 0x00000008) == 0x00000008)) {
            output.writeInt32(4, channelId_);
        }
        getUnknownFields().writeTo(output);
    }

    /**
     * -1 marks the size as not yet computed.
     */
    private int memoizedSerializedSize = -1;
    public final int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        // Each present field adds its tag plus its encoded value; for example, type with enum
        // number 1 costs 2 bytes, channelId 5 costs 2, and a 10-byte line costs 1 + 1 + 10 = 12.
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
            size += CodedOutputStream
                    .computeEnumSize(1, type_.getNumber());
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
            size += CodedOutputStream
                    .computeMessageSize(2, line_);
        }
        if (((bitField0_ & 0x00000004) == 0x00000004)) {
            size += CodedOutputStream
                    .computeMessageSize(3, image_);
        }
        // A negative channelId is sign-extended to 64 bits and takes 11 bytes including its tag.
        if (((bitField0_ & 0x00000008) == 0x00000008)) {
            size += CodedOutputStream
                    .computeInt32Size(4, channelId_);
        }
        size += getUnknownFields().getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }

    private static final long serialVersionUID = 0L;
    protected final Object writeReplace()
            throws ObjectStreamException {
        return super.writeReplace();
    }

    public static Whiteboard$WBMessage parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static Whiteboard$WBMessage parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static Whiteboard$WBMessage parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static Whiteboard$WBMessage parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static Whiteboard$WBMessage parseFrom(InputStream input)
            throws IOException {
        return PARSER.parseFrom(input);
    }
    public static Whiteboard$WBMessage parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix and then that many bytes, so several messages can share one
     * stream; returns null if the stream is already at its end.
     */
    public static Whiteboard$WBMessage parseDelimitedFrom(InputStream input)
            throws IOException {
        return PARSER.parseDelimitedFrom(input);
    }
    public static Whiteboard$WBMessage parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static Whiteboard$WBMessage parseFrom(
            CodedInputStream input)
            throws IOException {
        return PARSER.parseFrom(input);
    }
    public static Whiteboard$WBMessage parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return PARSER.parseFrom(input, extensionRegistry);
    }

    public static Whiteboard$WBMessage$Builder newBuilder() { return Whiteboard$WBMessage$Builder.create(); }
    public final Whiteboard$WBMessage$Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies the prototype's fields into a fresh builder; toBuilder uses this to get a modifiable
     * copy.
     */
    public static Whiteboard$WBMessage$Builder newBuilder(Whiteboard$WBMessage prototype) {
        return newBuilder().mergeFrom(prototype);
    }
    public final Whiteboard$WBMessage$Builder toBuilder() { return newBuilder(this); }

    /**
     * Creates a builder tied to a parent builder, so changes made through it are reported to that
     * parent.
     */
    @Override
    protected final Whiteboard$WBMessage$Builder newBuilderForType(
            GeneratedMessage.BuilderParent parent) {
        Whiteboard$WBMessage$Builder builder = new Whiteboard$WBMessage$Builder(parent);
        return builder;
    }

    static {
        // initFields is needed because the noInit constructor leaves type_, line_ and image_ null.
        defaultInstance = new Whiteboard$WBMessage(true);
        defaultInstance.initFields();
    }
}
