/*
 * Holds one WBImage protobuf message. It has two nested messages (origin, size), three int32
 * fields, one bytes field and four string fields, each with a presence bit in bitField0_. The
 * stream constructor turns wire tags into field values and sets the matching bits. writeTo and
 * getSerializedSize emit only the fields whose bits are set, in field-number order, followed by
 * any unknown fields kept from parsing. Each string field is stored as either a String or a
 * ByteString and converted lazily by its getters, which both serialization methods call. The
 * static parseFrom methods all delegate to PARSER.
 */
package com.melravan.protobuf;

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

public final class Whiteboard$WBImage extends GeneratedMessage implements Whiteboard$WBImageOrBuilder {
    /**
     * Shared empty instance made in the static block, with every presence bit clear and every
     * field at its initFields default.
     */
    private static final Whiteboard$WBImage defaultInstance;
    public static final int IMAGEID_FIELD_NUMBER = 8;
    public static final int IMAGEMD5_FIELD_NUMBER = 9;
    /**
     * Each constant is a wire field number, and the tag for field n with wire type t is n*8+t. For
     * example ORIGIN (1) with length-delimited type 2 gives tag 10 in the parsing switch.
     */
    public static final int ORIGIN_FIELD_NUMBER = 1;
    public static Parser<Whiteboard$WBImage> PARSER = new Whiteboard$WBImage$1();
    public static final int PARTCOUNT_FIELD_NUMBER = 6;
    public static final int PARTDATA_FIELD_NUMBER = 4;
    public static final int PARTINDEX_FIELD_NUMBER = 5;
    public static final int PARTMD5_FIELD_NUMBER = 7;
    public static final int SIZE_FIELD_NUMBER = 2;
    public static final int TIMESTAMP_FIELD_NUMBER = 3;
    public static final int URI_FIELD_NUMBER = 10;
    private static final long serialVersionUID = 0;
    /**
     * Presence bits, where field number n uses bit 1<<(n-1): origin is 1, timestamp (field 3) is 4
     * and uri (field 10) is 512. Getters return values whether or not the bit is set, while the
     * has methods and serialization read the bit.
     */
    int bitField0_;
    /**
     * imageId_, imageMD5_, partMD5_ and uri_ each hold either a String or a ByteString, and their
     * getters swap one form for the other.
     */
    Object imageId_;
    Object imageMD5_;
    Whiteboard$WBPoint origin_;
    int partCount_;
    com.google.protobuf.ByteString partData_;
    int partIndex_;
    Object partMD5_;
    /**
     * -1 means not yet checked, 0 means false and 1 means true; set by isInitialized.
     */
    private byte memoizedIsInitialized;
    /**
     * -1 until getSerializedSize first runs, then the cached byte count.
     */
    private int memoizedSerializedSize;
    Whiteboard$WBSize size_;
    int timestamp_;
    private final UnknownFieldSet unknownFields;
    Object uri_;

    static {
        // The noInit constructor leaves the fields unset, so initFields must run next to give the
        // default instance its defaults.
        defaultInstance = new Whiteboard$WBImage(true);
        defaultInstance.initFields();
    }

    /**
     * Sets only the memo sentinels and the unknown fields; field values and bitField0_ are not
     * assigned in this constructor.
     */
    Whiteboard$WBImage(GeneratedMessage.Builder<?> builder) {
        super(builder);
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
        this.unknownFields = builder.getUnknownFields();
    }

    /**
     * Called only for the default instance; the flag argument is not read.
     */
    private Whiteboard$WBImage(boolean noInit) {
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
        this.unknownFields = UnknownFieldSet.getDefaultInstance();
    }

    public static Whiteboard$WBImage getDefaultInstance() {
        return defaultInstance;
    }

    public final Whiteboard$WBImage getDefaultInstanceForType() {
        return defaultInstance;
    }

    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Reads tags until readTag returns 0 at end of input, or until parseUnknownField returns false
     * on an end-group tag. When a scalar field appears twice, the last value wins, while a nested
     * message seen twice is merged into the earlier one.
     */
    Whiteboard$WBImage(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
        // Defaults go in first, so absent fields read as 0, empty or a default message instead of
        // null.
        initFields();
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    case 10: {
                        Whiteboard$WBPoint$Builder subBuilder = null;
                        // If origin arrived earlier, the new one is merged into it rather than
                        // replacing it. Two origin entries that set different subfields therefore
                        // end up with both.
                        if ((this.bitField0_ & 1) == 1) {
                            subBuilder = this.origin_.toBuilder();
                        }
                        this.origin_ = input.readMessage(Whiteboard$WBPoint.PARSER, extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(this.origin_);
                            // buildPartial skips the required-field check, so an incomplete nested
                            // message is still stored; isInitialized checks it later.
                            this.origin_ = subBuilder.buildPartial();
                        }
                        this.bitField0_ |= 1;
                        break;
                    }
                    // Tag 18 is field 2 with wire type 2 (2*8+2), and it follows the same merge
                    // rule as origin.
                    case 18: {
                        Whiteboard$WBSize$Builder subBuilder = null;
                        if ((this.bitField0_ & 2) == 2) {
                            subBuilder = this.size_.toBuilder();
                        }
                        this.size_ = input.readMessage(Whiteboard$WBSize.PARSER, extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(this.size_);
                            this.size_ = subBuilder.buildPartial();
                        }
                        this.bitField0_ |= 2;
                        break;
                    }
                    // Tag 24 is field 3 with wire type 0 (varint); tags 40 and 48 follow the same
                    // pattern for fields 5 and 6.
                    case 24:
                        this.bitField0_ |= 4;
                        this.timestamp_ = input.readInt32();
                        break;
                    case 34:
                        this.bitField0_ |= 8;
                        this.partData_ = input.readBytes();
                        break;
                    case 40:
                        this.bitField0_ |= 16;
                        this.partIndex_ = input.readInt32();
                        break;
                    case 48:
                        this.bitField0_ |= 32;
                        this.partCount_ = input.readInt32();
                        break;
                    case 58:
                        this.bitField0_ |= 64;
                        // String fields are stored as raw bytes here and decoded only in their
                        // getters, so invalid UTF-8 does not fail the parse.
                        this.partMD5_ = input.readBytes();
                        break;
                    case 66:
                        this.bitField0_ |= 128;
                        this.imageId_ = input.readBytes();
                        break;
                    case 74:
                        this.bitField0_ |= 256;
                        this.imageMD5_ = input.readBytes();
                        break;
                    case 82:
                        this.bitField0_ |= 512;
                        this.uri_ = input.readBytes();
                        break;
                    default:
                        // Unrecognized tags are kept in unknownFields and written back out by
                        // writeTo. A false return means an end-group tag ended this message.
                        if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                            break;
                        }
                        break;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly filled message is attached to the exception so callers can see what was
            // read.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Other I/O errors become InvalidProtocolBufferException, which also carries the
            // partial message.
            throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure, so a partial message still carries the unknown
            // fields read before the error.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return Whiteboard.internal_static_WBImage_descriptor;
    }

    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        // The reflection table is initialized on first use, with this class and its builder class.
        return Whiteboard.internal_static_WBImage_fieldAccessorTable.ensureFieldAccessorsInitialized(
                Whiteboard$WBImage.class, Whiteboard$WBImage$Builder.class);
    }

    public Parser<Whiteboard$WBImage> getParserForType() {
        return PARSER;
    }

    public boolean hasOrigin() {
        return (this.bitField0_ & 1) == 1;
    }

    /**
     * Never null: when origin is absent this returns the WBPoint default instance, so use
     * hasOrigin to tell the two cases apart.
     */
    public Whiteboard$WBPoint getOrigin() {
        return this.origin_;
    }

    public Whiteboard$WBPointOrBuilder getOriginOrBuilder() {
        // The message serves as its own OrBuilder view.
        return this.origin_;
    }

    public boolean hasSize() {
        return (this.bitField0_ & 2) == 2;
    }

    /**
     * Never null: returns the WBSize default instance when size is absent.
     */
    public Whiteboard$WBSize getSize() {
        return this.size_;
    }

    public Whiteboard$WBSizeOrBuilder getSizeOrBuilder() {
        return this.size_;
    }

    public boolean hasTimestamp() {
        return (this.bitField0_ & 4) == 4;
    }

    /**
     * Returns 0 both when the field is absent and when 0 was sent; hasTimestamp tells them apart.
     */
    public int getTimestamp() {
        return this.timestamp_;
    }

    public boolean hasPartData() {
        return (this.bitField0_ & 8) == 8;
    }

    public com.google.protobuf.ByteString getPartData() {
        return this.partData_;
    }

    public boolean hasPartIndex() {
        return (this.bitField0_ & 16) == 16;
    }

    public int getPartIndex() {
        return this.partIndex_;
    }

    public boolean hasPartCount() {
        return (this.bitField0_ & 32) == 32;
    }

    public int getPartCount() {
        return this.partCount_;
    }

    public boolean hasPartMD5() {
        return (this.bitField0_ & 64) == 64;
    }

    public String getPartMD5() {
        // The decoded String replaces the stored bytes only when bs.isValidUtf8() returns true. Otherwise
        // the bytes stay, and each call decodes again.
        Object ref = this.partMD5_;
        if (ref instanceof String) {
            return (String) ref;
        }
        com.google.protobuf.ByteString bs = (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (!bs.isValidUtf8()) {
            return s;
        }
        this.partMD5_ = s;
        return s;
    }

    /**
     * Returns the stored bytes unchanged, including bytes that getPartMD5 left undecoded because
     * they were not valid UTF-8.
     */
    public com.google.protobuf.ByteString getPartMD5Bytes() {
        Object ref = this.partMD5_;
        if (!(ref instanceof String)) {
            return (com.google.protobuf.ByteString) ref;
        }
        com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        this.partMD5_ = b;
        return b;
    }

    public boolean hasImageId() {
        return (this.bitField0_ & 128) == 128;
    }

    /**
     * For bytes that are not valid UTF-8, toStringUtf8 substitutes replacement characters. Leaving
     * the bytes in place lets getImageIdBytes and writeTo send the original bytes unchanged.
     */
    public String getImageId() {
        Object ref = this.imageId_;
        if (ref instanceof String) {
            return (String) ref;
        }
        com.google.protobuf.ByteString bs = (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (!bs.isValidUtf8()) {
            return s;
        }
        this.imageId_ = s;
        return s;
    }

    /**
     * A String value is encoded once and the ByteString is stored. getSerializedSize and writeTo
     * both call this method and so reuse the same bytes.
     */
    public com.google.protobuf.ByteString getImageIdBytes() {
        Object ref = this.imageId_;
        if (!(ref instanceof String)) {
            return (com.google.protobuf.ByteString) ref;
        }
        com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        this.imageId_ = b;
        return b;
    }

    public boolean hasImageMD5() {
        return (this.bitField0_ & 256) == 256;
    }

    /**
     * Works like getImageId: only a valid UTF-8 decode replaces the stored bytes.
     */
    public String getImageMD5() {
        Object ref = this.imageMD5_;
        if (ref instanceof String) {
            return (String) ref;
        }
        com.google.protobuf.ByteString bs = (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (!bs.isValidUtf8()) {
            return s;
        }
        this.imageMD5_ = s;
        return s;
    }

    /**
     * Works like getImageIdBytes: the encoded form is cached for later size and write calls.
     */
    public com.google.protobuf.ByteString getImageMD5Bytes() {
        Object ref = this.imageMD5_;
        if (!(ref instanceof String)) {
            return (com.google.protobuf.ByteString) ref;
        }
        com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        this.imageMD5_ = b;
        return b;
    }

    public boolean hasUri() {
        return (this.bitField0_ & 512) == 512;
    }

    /**
     * Works like getImageId, converting the stored form only when the decode is valid UTF-8.
     */
    public String getUri() {
        Object ref = this.uri_;
        if (ref instanceof String) {
            return (String) ref;
        }
        com.google.protobuf.ByteString bs = (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (!bs.isValidUtf8()) {
            return s;
        }
        this.uri_ = s;
        return s;
    }

    /**
     * Works like getImageIdBytes, storing the encoded bytes in place of the String.
     */
    public com.google.protobuf.ByteString getUriBytes() {
        Object ref = this.uri_;
        if (!(ref instanceof String)) {
            return (com.google.protobuf.ByteString) ref;
        }
        com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        this.uri_ = b;
        return b;
    }

    /**
     * Sets a default for every field. Strings start as String, so the getters return them without
     * decoding.
     */
    private void initFields() {
        this.origin_ = Whiteboard$WBPoint.getDefaultInstance();
        this.size_ = Whiteboard$WBSize.getDefaultInstance();
        this.timestamp_ = 0;
        this.partData_ = com.google.protobuf.ByteString.EMPTY;
        this.partIndex_ = 0;
        this.partCount_ = 0;
        this.partMD5_ = "";
        this.imageId_ = "";
        this.imageMD5_ = "";
        this.uri_ = "";
    }

    /**
     * Only origin, size and timestamp are required, and both nested messages must also pass their
     * own checks; the other seven fields may be absent. The result is cached: a message without
     * timestamp stores 0, and later calls return false without checking again.
     */
    public final boolean isInitialized() {
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == (byte) -1) {
            if (!hasOrigin()) {
                this.memoizedIsInitialized = (byte) 0;
                return false;
            } else if (!hasSize()) {
                this.memoizedIsInitialized = (byte) 0;
                return false;
            } else if (!hasTimestamp()) {
                this.memoizedIsInitialized = (byte) 0;
                return false;
            } else if (!getOrigin().isInitialized()) {
                this.memoizedIsInitialized = (byte) 0;
                return false;
            } else if (!getSize().isInitialized()) {
                this.memoizedIsInitialized = (byte) 0;
                return false;
            } else {
                this.memoizedIsInitialized = (byte) 1;
                return true;
            }
        } else if (isInitialized == (byte) 1) {
            return true;
        } else {
            return false;
        }
    }

    public final void writeTo(CodedOutputStream output) throws IOException {
        // Computes and caches this message's size, and through computeMessageSize the nested
        // messages' sizes, which writeMessage needs for its length prefixes.
        getSerializedSize();
        if ((this.bitField0_ & 1) == 1) {
            output.writeMessage(1, this.origin_);
        }
        if ((this.bitField0_ & 2) == 2) {
            output.writeMessage(2, this.size_);
        }
        if ((this.bitField0_ & 4) == 4) {
            output.writeInt32(3, this.timestamp_);
        }
        if ((this.bitField0_ & 8) == 8) {
            output.writeBytes(4, this.partData_);
        }
        if ((this.bitField0_ & 16) == 16) {
            output.writeInt32(5, this.partIndex_);
        }
        if ((this.bitField0_ & 32) == 32) {
            output.writeInt32(6, this.partCount_);
        }
        if ((this.bitField0_ & 64) == 64) {
            // Writes through getPartMD5Bytes, so a value held as a String is encoded once and
            // matches the size counted earlier.
            output.writeBytes(7, getPartMD5Bytes());
        }
        if ((this.bitField0_ & 128) == 128) {
            output.writeBytes(8, getImageIdBytes());
        }
        if ((this.bitField0_ & 256) == 256) {
            output.writeBytes(9, getImageMD5Bytes());
        }
        if ((this.bitField0_ & 512) == 512) {
            output.writeBytes(10, getUriBytes());
        }
        // Unknown fields kept from parsing are written last, after all known fields.
        getUnknownFields().writeTo(output);
    }

    /**
     * Adds the tag size plus the payload size for each present field, then the unknown fields, and
     * caches the total. For example, a message holding only timestamp 5 costs 2 bytes (tag 24,
     * value 5). The cache is never reset here, so field values must not change after the first
     * call.
     */
    public final int getSerializedSize() {
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if ((this.bitField0_ & 1) == 1) {
            size += CodedOutputStream.computeMessageSize(1, this.origin_);
        }
        if ((this.bitField0_ & 2) == 2) {
            size += CodedOutputStream.computeMessageSize(2, this.size_);
        }
        if ((this.bitField0_ & 4) == 4) {
            size += CodedOutputStream.computeInt32Size(3, this.timestamp_);
        }
        if ((this.bitField0_ & 8) == 8) {
            // For bytes fields, computeBytesSize includes the varint length prefix as well as the
            // data.
            size += CodedOutputStream.computeBytesSize(4, this.partData_);
        }
        if ((this.bitField0_ & 16) == 16) {
            size += CodedOutputStream.computeInt32Size(5, this.partIndex_);
        }
        if ((this.bitField0_ & 32) == 32) {
            size += CodedOutputStream.computeInt32Size(6, this.partCount_);
        }
        if ((this.bitField0_ & 64) == 64) {
            size += CodedOutputStream.computeBytesSize(7, getPartMD5Bytes());
        }
        if ((this.bitField0_ & 128) == 128) {
            size += CodedOutputStream.computeBytesSize(8, getImageIdBytes());
        }
        if ((this.bitField0_ & 256) == 256) {
            size += CodedOutputStream.computeBytesSize(9, getImageMD5Bytes());
        }
        if ((this.bitField0_ & 512) == 512) {
            size += CodedOutputStream.computeBytesSize(10, getUriBytes());
        }
        size += getUnknownFields().getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    /**
     * Hands Java serialization to GeneratedMessage's replacement object.
     */
    protected Object writeReplace() throws ObjectStreamException {
        return super.writeReplace();
    }

    /**
     * Every parseFrom variant forwards to PARSER, passing the registry on where one is given.
     */
    public static Whiteboard$WBImage parseFrom(com.google.protobuf.ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Whiteboard$WBImage parseFrom(com.google.protobuf.ByteString data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Whiteboard$WBImage parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Whiteboard$WBImage parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Whiteboard$WBImage parseFrom(InputStream input) throws IOException {
        return PARSER.parseFrom(input);
    }

    public static Whiteboard$WBImage parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix first, so several messages can follow one another on one
     * stream.
     */
    public static Whiteboard$WBImage parseDelimitedFrom(InputStream input) throws IOException {
        return PARSER.parseDelimitedFrom(input);
    }

    public static Whiteboard$WBImage parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }

    public static Whiteboard$WBImage parseFrom(CodedInputStream input) throws IOException {
        return PARSER.parseFrom(input);
    }

    public static Whiteboard$WBImage parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return PARSER.parseFrom(input, extensionRegistry);
    }

    public static Whiteboard$WBImage$Builder newBuilder() {
        return Whiteboard$WBImage$Builder.create();
    }

    public final Whiteboard$WBImage$Builder newBuilderForType() {
        return newBuilder();
    }

    public static Whiteboard$WBImage$Builder newBuilder(Whiteboard$WBImage prototype) {
        // Returns a fresh builder with the prototype's fields merged in; toBuilder calls this with
        // the current message.
        return newBuilder().mergeFrom(prototype);
    }

    public final Whiteboard$WBImage$Builder toBuilder() {
        return newBuilder(this);
    }

    @Override
    protected Whiteboard$WBImage$Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
        // Returns a builder attached to a parent builder, for when this message is edited as a
        // nested field.
        return new Whiteboard$WBImage$Builder(parent);
    }
}
