/*
 * Holds a point message with required float x and y coordinates and an optional int32 timestamp,
 * and converts it to and from the protobuf wire format. Instances do not change once built. A
 * builder fills them through the package constructor, or PARSER reads them through the stream
 * constructor that every static parseFrom and parseDelimitedFrom overload uses. bitField0_ records
 * which fields were set, and the has methods, writeTo and getSerializedSize all read it, so an
 * unset field is neither reported nor written. isInitialized and getSerializedSize cache their
 * results, which relies on the fields never changing after construction.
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

public final class Whiteboard$WBPoint extends
        GeneratedMessage implements
        Whiteboard$WBPointOrBuilder {
    // Use Whiteboard$WBPoint.newBuilder() to construct.
    Whiteboard$WBPoint(GeneratedMessage.Builder<?> builder) {
        super(builder);
        // Keeps fields the builder did not recognise so that writeTo emits them again.
        this.unknownFields = builder.getUnknownFields();
    }

    /**
     * Used only by the static block, which calls initFields after it.
     */
    private Whiteboard$WBPoint(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }

    private static final Whiteboard$WBPoint defaultInstance;

    /**
     * Shared point with no presence bits set, so x, y and timestamp read as 0, every has method
     * returns false, and isInitialized fails.
     */
    public static Whiteboard$WBPoint getDefaultInstance() {
        return defaultInstance;
    }

    public final Whiteboard$WBPoint getDefaultInstanceForType() {
        return defaultInstance;
    }

    private final UnknownFieldSet unknownFields;

    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    private Whiteboard$WBPoint(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Zero defaults are set before reading, so absent fields return 0.
        initFields();
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // A tag of 0 means the input is exhausted and ends the loop.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default: {
                        // Unrecognised fields are stored in unknownFields; a false return means an
                        // end-group tag, which ends this message.
                        if (!parseUnknownField(input, unknownFields,
                                extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    // Tag 13 is field 1 with the fixed 32-bit wire type (1 << 3 | 5), which holds
                    // a float in four little-endian bytes; a repeated occurrence overwrites the
                    // earlier value.
                    case 13: {
                        bitField0_ |= 0x00000001;
                        x_ = input.readFloat();
                        break;
                    }
                    // Tag 21 is field 2 with the same fixed 32-bit encoding (2 << 3 | 5).
                    case 21: {
                        bitField0_ |= 0x00000002;
                        y_ = input.readFloat();
                        break;
                    }
                    // Tag 24 is field 3 as a varint (3 << 3 | 0).
                    case 24: {
                        bitField0_ |= 0x00000004;
                        timestamp_ = input.readInt32();
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches the part of the point parsed so far to the exception.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Other I/O errors are rewrapped, so this constructor throws only
            // InvalidProtocolBufferException.
            throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
        } finally {
            // Runs on both success and failure, so unknown fields read before an error are kept.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        return Whiteboard.internal_static_WBPoint_descriptor;
    }

    protected final GeneratedMessage.FieldAccessorTable
    internalGetFieldAccessorTable() {
        return Whiteboard.internal_static_WBPoint_fieldAccessorTable
                .ensureFieldAccessorsInitialized(Whiteboard$WBPoint.class, Whiteboard$WBPoint$Builder.class);
    }

    /**
     * parsePartialFrom accepts a point missing x or y; the AbstractParser parseFrom methods call
     * isInitialized and reject such a point with InvalidProtocolBufferException.
     */
    public static Parser<Whiteboard$WBPoint> PARSER =
            new AbstractParser<Whiteboard$WBPoint>() {
                public Whiteboard$WBPoint parsePartialFrom(
                        CodedInputStream input,
                        ExtensionRegistryLite extensionRegistry)
                        throws InvalidProtocolBufferException {
                    return new Whiteboard$WBPoint(input, extensionRegistry);
                }
            };

    public final Parser<Whiteboard$WBPoint> getParserForType() {
        return PARSER;
    }

    /**
     * Presence bits: 0x1 x, 0x2 y, 0x4 timestamp.
     */
    int bitField0_;
    public static final int X_FIELD_NUMBER = 1;
    float x_;
    public final boolean hasX() {
        return (((bitField0_ & 0x00000001) == 0x00000001));
    }
    public final float getX() {
        return x_;
    }

    public static final int Y_FIELD_NUMBER = 2;
    float y_;
    public final boolean hasY() {
        return (((bitField0_ & 0x00000002) == 0x00000002));
    }
    public final float getY() {
        return y_;
    }

    public static final int TIMESTAMP_FIELD_NUMBER = 3;
    int timestamp_;
    /**
     * A clear bit and a stored 0 both read as 0 through getTimestamp, so only hasTimestamp tells
     * them apart.
     */
    public final boolean hasTimestamp() {
        return (((bitField0_ & 0x00000004) == 0x00000004));
    }
    public final int getTimestamp() {
        return timestamp_;
    }

    private void initFields() {
        x_ = 0F;
        y_ = 0F;
        timestamp_ = 0;
    }
    /**
     * -1 means not yet computed, 0 means false, 1 means true.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized != -1) return isInitialized == 1;

        // x and y are required and timestamp may be absent, so a point with only x set reports
        // false.
        if (!hasX()) {
            memoizedIsInitialized = 0;
            return false;
        }
        if (!hasY()) {
            memoizedIsInitialized = 0;
            return false;
        }
        memoizedIsInitialized = 1;
        return true;
    }

    public final void writeTo(CodedOutputStream output)
            throws IOException {
        // The returned size is discarded; the call only fills memoizedSerializedSize.
        getSerializedSize();
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
            output.writeFloat(1, x_);
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
            output.writeFloat(2, y_);
        }
        if (((bitField0_ & 0x00000004) == 0x00000004)) {
            output.writeInt32(3, timestamp_);
        }
        getUnknownFields().writeTo(output);
    }

    private int memoizedSerializedSize = -1;
    public final int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        // Each float costs 5 bytes (a 1-byte tag plus 4), and the timestamp costs its tag plus a
        // varint: a point with x, y and timestamp 300 is 5 + 5 + 3 = 13 bytes, while a negative
        // timestamp alone takes 11.
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
            size += CodedOutputStream
                    .computeFloatSize(1, x_);
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
            size += CodedOutputStream
                    .computeFloatSize(2, y_);
        }
        if (((bitField0_ & 0x00000004) == 0x00000004)) {
            size += CodedOutputStream
                    .computeInt32Size(3, timestamp_);
        }
        // Unknown fields kept from parsing are counted too, matching what writeTo emits.
        size += getUnknownFields().getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }

    private static final long serialVersionUID = 0L;
    protected final Object writeReplace()
            throws ObjectStreamException {
        return super.writeReplace();
    }

    public static Whiteboard$WBPoint parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static Whiteboard$WBPoint parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static Whiteboard$WBPoint parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static Whiteboard$WBPoint parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static Whiteboard$WBPoint parseFrom(InputStream input)
            throws IOException {
        return PARSER.parseFrom(input);
    }
    public static Whiteboard$WBPoint parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Expects a varint length before the message bytes, so points can be streamed one after
     * another; returns null at the end of the stream.
     */
    public static Whiteboard$WBPoint parseDelimitedFrom(InputStream input)
            throws IOException {
        return PARSER.parseDelimitedFrom(input);
    }
    public static Whiteboard$WBPoint parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static Whiteboard$WBPoint parseFrom(
            CodedInputStream input)
            throws IOException {
        return PARSER.parseFrom(input);
    }
    public static Whiteboard$WBPoint parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return PARSER.parseFrom(input, extensionRegistry);
    }

    public static Whiteboard$WBPoint$Builder newBuilder() { return Whiteboard$WBPoint$Builder.create(); }
    public final Whiteboard$WBPoint$Builder newBuilderForType() { return newBuilder(); }
    /**
     * Starts from a copy of the prototype's fields; toBuilder relies on this.
     */
    public static Whiteboard$WBPoint$Builder newBuilder(Whiteboard$WBPoint prototype) {
        return newBuilder().mergeFrom(prototype);
    }
    public final Whiteboard$WBPoint$Builder toBuilder() { return newBuilder(this); }

    /**
     * Builder linked to a parent builder, so edits made through it are reported to that parent.
     */
    protected final Whiteboard$WBPoint$Builder newBuilderForType(
            GeneratedMessage.BuilderParent parent) {
        Whiteboard$WBPoint$Builder builder = new Whiteboard$WBPoint$Builder(parent);
        return builder;
    }

    static {
        // initFields follows the noInit constructor; here its zero values match the Java field
        // defaults.
        defaultInstance = new Whiteboard$WBPoint(true);
        defaultInstance.initFields();
    }
}
