/*
 * Immutable width and height pair that reads and writes itself in the protocol buffer wire format,
 * with a presence bit per field. A message is made by the builder, which copies values, bits and
 * unknown fields; by the parsing constructor that PARSER calls; or once, at class load, as the
 * default instance with zeroed fields and no bits. writeTo and getSerializedSize emit only present
 * fields followed by unknown fields. isInitialized and getSerializedSize cache their answers in
 * fields, relying on the values not changing once the message is handed out.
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

/**
 * A size with required width and height floats (the header's screen and canvas sizes, an image's
 * size).
 */
public final class Whiteboard$WBSize extends
        GeneratedMessage implements
        Whiteboard$WBSizeOrBuilder {
    // Use Whiteboard$WBSize.newBuilder() to construct.
    Whiteboard$WBSize(GeneratedMessage.Builder<?> builder) {
        super(builder);
        // Keeping the builder's unknown fields lets fields this class does not know survive a
        // parse and rewrite.
        this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only by the static block; it sets no presence bits, so the default instance reports
     * neither field.
     */
    private Whiteboard$WBSize(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }

    private static final Whiteboard$WBSize defaultInstance;
    public static Whiteboard$WBSize getDefaultInstance() {
        return defaultInstance;
    }

    public final Whiteboard$WBSize getDefaultInstanceForType() {
        return defaultInstance;
    }

    private final UnknownFieldSet unknownFields;
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    private Whiteboard$WBSize(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Fields start at zero, so a stream that omits one leaves 0 with its bit clear.
        initFields();
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // 13 = field 1 as fixed 32 bits (1×8+5), 21 = field 2 (2×8+5).
                int tag = input.readTag();
                // readTag returns 0 at end of input, ending the loop. A repeated tag 13 or 21
                // overwrites the earlier value, so the last one wins.
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default: {
                        // Tags other than 13 and 21 are kept in unknownFields; parseUnknownField
                        // returns false on an end-group tag, which also stops the loop.
                        if (!parseUnknownField(input, unknownFields,
                                extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    case 13: {
                        bitField0_ |= 0x00000001;
                        width_ = input.readFloat();
                        break;
                    }
                    case 21: {
                        bitField0_ |= 0x00000002;
                        height_ = input.readFloat();
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaching this partly filled message lets callers such as the builder's mergeFrom
            // keep the fields read before the error.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Other I/O failures are rewrapped so that every error from this constructor is an
            // InvalidProtocolBufferException with the unfinished message attached.
            throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
        } finally {
            // Runs on success and failure alike, so even an unfinished message has its unknown
            // fields set.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        return Whiteboard.internal_static_WBSize_descriptor;
    }

    protected final GeneratedMessage.FieldAccessorTable
    internalGetFieldAccessorTable() {
        return Whiteboard.internal_static_WBSize_fieldAccessorTable
                .ensureFieldAccessorsInitialized(Whiteboard$WBSize.class, Whiteboard$WBSize$Builder.class);
    }

    public static Parser<Whiteboard$WBSize> PARSER =
            new AbstractParser<Whiteboard$WBSize>() {
                public Whiteboard$WBSize parsePartialFrom(
                        CodedInputStream input,
                        ExtensionRegistryLite extensionRegistry)
                        throws InvalidProtocolBufferException {
                    return new Whiteboard$WBSize(input, extensionRegistry);
                }
            };

    public final Parser<Whiteboard$WBSize> getParserForType() {
        return PARSER;
    }

    /**
     * Presence bits: 0x1 width, 0x2 height.
     */
    int bitField0_;
    public static final int WIDTH_FIELD_NUMBER = 1;
    float width_;
    public final boolean hasWidth() {
        return (((bitField0_ & 0x00000001) == 0x00000001));
    }
    public final float getWidth() {
        return width_;
    }

    public static final int HEIGHT_FIELD_NUMBER = 2;
    float height_;
    public final boolean hasHeight() {
        return (((bitField0_ & 0x00000002) == 0x00000002));
    }
    public final float getHeight() {
        return height_;
    }

    private void initFields() {
        width_ = 0F;
        height_ = 0F;
    }
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        // -1 means not yet computed, 0 false and 1 true; the answer is stored on the first call.
        if (isInitialized != -1) return isInitialized == 1;

        if (!hasWidth()) {
            memoizedIsInitialized = 0;
            return false;
        }
        if (!hasHeight()) {
            memoizedIsInitialized = 0;
            return false;
        }
        memoizedIsInitialized = 1;
        return true;
    }

    public final void writeTo(CodedOutputStream output)
            throws IOException {
        // Fills the size cache before writing; the returned value is not used here.
        getSerializedSize();
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
            // Each float goes out as tag 13 or 21 followed by four bytes, so a message with both
            // fields and no unknown fields is 10 bytes long.
            output.writeFloat(1, width_);
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
            output.writeFloat(2, height_);
        }
        getUnknownFields().writeTo(output);
    }

    private int memoizedSerializedSize = -1;
    public final int getSerializedSize() {
        int size = memoizedSerializedSize;
        // Example: only width set gives computeFloatSize(1, width_) = 1 tag byte + 4 = 5, plus 0
        // for an empty unknown set, and that 5 is cached for later calls.
        if (size != -1) return size;

        size = 0;
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
            size += CodedOutputStream
                    .computeFloatSize(1, width_);
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
            size += CodedOutputStream
                    .computeFloatSize(2, height_);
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

    public static Whiteboard$WBSize parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        // Unlike PARSER.parsePartialFrom, these parseFrom overloads check the result and throw
        // InvalidProtocolBufferException when width or height is missing.
        return PARSER.parseFrom(data);
    }
    public static Whiteboard$WBSize parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static Whiteboard$WBSize parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static Whiteboard$WBSize parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static Whiteboard$WBSize parseFrom(InputStream input)
            throws IOException {
        return PARSER.parseFrom(input);
    }
    public static Whiteboard$WBSize parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return PARSER.parseFrom(input, extensionRegistry);
    }
    public static Whiteboard$WBSize parseDelimitedFrom(InputStream input)
            throws IOException {
        // Reads a varint length prefix first, so several sizes can be read one after another from
        // the same stream; at end of stream it returns null.
        return PARSER.parseDelimitedFrom(input);
    }
    public static Whiteboard$WBSize parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static Whiteboard$WBSize parseFrom(
            CodedInputStream input)
            throws IOException {
        return PARSER.parseFrom(input);
    }
    public static Whiteboard$WBSize parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return PARSER.parseFrom(input, extensionRegistry);
    }

    public static Whiteboard$WBSize$Builder newBuilder() { return Whiteboard$WBSize$Builder.create(); }
    public final Whiteboard$WBSize$Builder newBuilderForType() { return newBuilder(); }
    public static Whiteboard$WBSize$Builder newBuilder(Whiteboard$WBSize prototype) {
        // The new builder starts as a copy of the prototype's present fields and unknown fields.
        return newBuilder().mergeFrom(prototype);
    }
    public final Whiteboard$WBSize$Builder toBuilder() { return newBuilder(this); }

    protected final Whiteboard$WBSize$Builder newBuilderForType(
            GeneratedMessage.BuilderParent parent) {
        // A builder with a parent reports its edits to that parent through onChanged.
        Whiteboard$WBSize$Builder builder = new Whiteboard$WBSize$Builder(parent);
        return builder;
    }

    static {
        // initFields runs after the noInit constructor, giving the default instance zero width and
        // height with no presence bits; builders' mergeFrom returns early when handed this
        // instance.
        defaultInstance = new Whiteboard$WBSize(true);
        defaultInstance.initFields();
    }
}
