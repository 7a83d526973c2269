/*
 * Represents a whiteboard header as a protocol-buffer message with nine presence-tracked fields:
 * two text version fields and an identifier, an int version, two nested WBSize messages, audio and
 * screenshot source strings, an int duration and an OS string. Instances come from the builder
 * constructor, from the stream-parsing constructor that PARSER drives, or from the shared default
 * instance. bitField0_ records which fields were present, and the has* methods, writeTo and
 * getSerializedSize all read it. Each text field holds either a String or a ByteString, and each
 * getter converts and caches the form it returns. isInitialized and getSerializedSize memoize
 * their results on first call.
 */
package com.melravan.protobuf;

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

public final class Whiteboard$WBHeader extends GeneratedMessage implements Whiteboard$WBHeaderOrBuilder {
    private static final long serialVersionUID = 0;
    public static final int IDENTIFIER_FIELD_NUMBER = 1;
    /**
     * Presence bits: bit value 1 << (n - 1) marks field number n, so 1 is identifier and 256 is
     * os. A header parsed with only identifier and duration holds 1 | 64 = 65.
     */
    int bitField0_;
    /**
     * Holds a String or a ByteString. getIdentifier and getIdentifierBytes each replace it with
     * the form they return, so the stored type can change between calls.
     */
    Object identifier_;
    public static final int VERSIONSTRING_FIELD_NUMBER = 2;
    Object versionString_;
    public static final int VERSIONNUMBER_FIELD_NUMBER = 3;
    int versionNumber_;
    public static final int SCREENSIZE_FIELD_NUMBER = 4;
    /**
     * Never null once initFields has run: it defaults to the WBSize default instance, so
     * getScreenSize returns a value even when hasScreenSize is false.
     */
    Whiteboard$WBSize screenSize_;
    public static final int CAVANSSIZE_FIELD_NUMBER = 5;
    Whiteboard$WBSize cavansSize_;
    public static final int AUDIOSRC_FIELD_NUMBER = 6;
    Object audioSrc_;
    public static final int DURATION_FIELD_NUMBER = 7;
    int duration_;
    public static final int SCREENSHOTSRC_FIELD_NUMBER = 8;
    Object screenshotSrc_;
    public static final int OS_FIELD_NUMBER = 9;
    Object os_;
    /**
     * Fields whose tags this class does not handle, collected while parsing so that writeTo and
     * getSerializedSize can carry them through unchanged.
     */
    private final UnknownFieldSet unknownFields;
    /**
     * Parser used by every static parseFrom and parseDelimitedFrom overload and returned by
     * getParserForType.
     */
    public static Parser<Whiteboard$WBHeader> PARSER = new Whiteboard$WBHeader$1();
    /**
     * Built with the no-init constructor, so its fields stay null until the static block at the
     * end of the class calls initFields.
     */
    private static final Whiteboard$WBHeader defaultInstance = new Whiteboard$WBHeader(true);
    /**
     * Tri-state cache for isInitialized: -1 means not yet computed, 0 means false and 1 means
     * true.
     */
    private byte memoizedIsInitialized;
    /**
     * Holds -1 until getSerializedSize stores the computed byte count.
     */
    private int memoizedSerializedSize;

    /**
     * Used by the builder. It takes the builder's unknown fields and leaves both memo caches
     * unset.
     */
    Whiteboard$WBHeader(GeneratedMessage.Builder<?> builder) {
        super(builder);
        this.memoizedIsInitialized = ((byte) -1);
        this.memoizedSerializedSize = -1;
        this.unknownFields = builder.getUnknownFields();
    }

    /**
     * Used only for defaultInstance. It skips initFields, which the static initializer must
     * therefore call.
     */
    private Whiteboard$WBHeader(boolean noInit) {
        this.memoizedIsInitialized = ((byte) -1);
        this.memoizedSerializedSize = -1;
        this.unknownFields = UnknownFieldSet.getDefaultInstance();
    }

    public static Whiteboard$WBHeader getDefaultInstance() {
        return Whiteboard$WBHeader.defaultInstance;
    }

    @Override
    public final Whiteboard$WBHeader getDefaultInstanceForType() {
        return Whiteboard$WBHeader.defaultInstance;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Reads tags until readTag returns 0 at end of input, or until parseUnknownField returns false
     * for an end-group tag. Each tag is (field number << 3) | wire type; for example, 34 = 4 << 3
     * | 2 is field 4, length-delimited. A tag for a known field number with a different wire type
     * falls to the default branch.
     */
    Whiteboard$WBHeader(CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
        this.memoizedIsInitialized = ((byte) -1);
        this.memoizedSerializedSize = -1;
        try {
            this.initFields();
            UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
            try {
                Whiteboard$WBSize$Builder subBuilder;
                boolean done = false;
                while(!done) {
                    int tag = input.readTag();
                    switch(tag) {
                        case 0: {
                            done = true;
                            break;
                        }
                        case 10: {
                            this.bitField0_ |= 1;
                            // Keeps the raw bytes; UTF-8 decoding is deferred to getIdentifier.
                            this.identifier_ = input.readBytes();
                            break;
                        }
                        case 18: {
                            this.bitField0_ |= 2;
                            this.versionString_ = input.readBytes();
                            break;
                        }
                        case 24: {
                            this.bitField0_ |= 4;
                            this.versionNumber_ = input.readInt32();
                            break;
                        }
                        case 34: {
                            subBuilder = null;
                            // If screenSize was already read, the new occurrence is merged into
                            // the earlier one instead of replacing it. Its fields overlay the old
                            // ones, as protobuf requires for a singular message field that appears
                            // more than once.
                            if((this.bitField0_ & 8) == 8) {
                                subBuilder = this.screenSize_.toBuilder();
                            }

                            this.screenSize_ = input.readMessage(Whiteboard$WBSize.PARSER, extensionRegistry);
                            if(subBuilder != null) {
                                subBuilder.mergeFrom(this.screenSize_);
                                this.screenSize_ = subBuilder.buildPartial();
                            }

                            // The bit is set only after reading, so the check above reacts only to
                            // an earlier occurrence of field 4.
                            this.bitField0_ |= 8;
                            break;
                        }
                        case 42: {
                            subBuilder = null;
                            if((this.bitField0_ & 16) == 16) {
                                subBuilder = this.cavansSize_.toBuilder();
                            }

                            this.cavansSize_ = input.readMessage(Whiteboard$WBSize.PARSER, extensionRegistry);
                            if(subBuilder != null) {
                                subBuilder.mergeFrom(this.cavansSize_);
                                this.cavansSize_ = subBuilder.buildPartial();
                            }

                            this.bitField0_ |= 16;
                            break;
                        }
                        case 50: {
                            this.bitField0_ |= 32;
                            this.audioSrc_ = input.readBytes();
                            break;
                        }
                        case 56: {
                            this.bitField0_ |= 64;
                            this.duration_ = input.readInt32();
                            break;
                        }
                        case 66: {
                            this.bitField0_ |= 128;
                            this.screenshotSrc_ = input.readBytes();
                            break;
                        }
                        case 74: {
                            this.bitField0_ |= 256;
                            this.os_ = input.readBytes();
                            break;
                        }
                        default: {
                            // Stores the unknown tag in unknownFieldsBuilder and keeps looping. A
                            // false return means an end-group tag, which ends this message.
                            if(this.parseUnknownField(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                                continue;
                            }

                            done = true;
                            break;
                        }
                    }
                }
            }
            catch(InvalidProtocolBufferException e) {
                // Attaches the partly read message so callers can inspect the fields decoded
                // before the failure.
                throw e.setUnfinishedMessage(this);
            }
            catch(IOException e) {
                throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
            }
            finally {
                // Runs on failure as well, so an unfinished message still carries the unknown
                // fields gathered so far.
                this.unknownFields = unknownFieldsBuilder.build();
                this.makeExtensionsImmutable();
            }
        }
        catch(Throwable thrown) {
            // Lets the checked parse exception escape, although the constructor declares none.
            throw rethrowUnchecked(thrown);
        }
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return Whiteboard.internal_static_WBHeader_descriptor;
    }

    @Override
    protected final GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        return Whiteboard.internal_static_WBHeader_fieldAccessorTable.ensureFieldAccessorsInitialized(Whiteboard$WBHeader.class, Whiteboard$WBHeader$Builder.class);
    }

    @Override
    public final Parser<Whiteboard$WBHeader> getParserForType() {
        return Whiteboard$WBHeader.PARSER;
    }

    @Override
    public final boolean hasIdentifier() {
        // Every has* method tests its own bit in the same way: 1, 2, 4, 8, 16, 32, 64, 128 and 256
        // for fields 1 to 9.
        boolean result = (this.bitField0_ & 1) == 1 ? true : false;
        return result;
    }

    @Override
    public final String getIdentifier() {
        // Decodes UTF-8 on demand. The String is stored back only when bytes.isValidUtf8() returns true;
        // otherwise every call decodes again.
        Object ref = this.identifier_;
        if((ref instanceof String)) {
            return ((String)ref);
        }

        ByteString bytes = (ByteString)ref;
        String string = bytes.toStringUtf8();
        if(bytes.isValidUtf8()) {
            this.identifier_ = string;
        }

        return string;
    }

    @Override
    public final ByteString getIdentifierBytes() {
        Object ref = this.identifier_;
        if((ref instanceof String)) {
            // Caches the encoded bytes in place of the String. A following getIdentifier call
            // decodes again and stores a String back, so alternating calls keep swapping the
            // cached form.
            ByteString bytes = ByteString.copyFromUtf8(((String)ref));
            this.identifier_ = bytes;
            return bytes;
        }

        return ((ByteString)ref);
    }

    @Override
    public final boolean hasVersionString() {
        boolean result = (this.bitField0_ & 2) == 2 ? true : false;
        return result;
    }

    @Override
    public final String getVersionString() {
        // Uses the same decode-and-cache steps as getIdentifier.
        Object ref = this.versionString_;
        if((ref instanceof String)) {
            return ((String)ref);
        }

        ByteString bytes = (ByteString)ref;
        String string = bytes.toStringUtf8();
        if(bytes.isValidUtf8()) {
            this.versionString_ = string;
        }

        return string;
    }

    @Override
    public final ByteString getVersionStringBytes() {
        Object ref = this.versionString_;
        if((ref instanceof String)) {
            ByteString bytes = ByteString.copyFromUtf8(((String)ref));
            this.versionString_ = bytes;
            return bytes;
        }

        return ((ByteString)ref);
    }

    @Override
    public final boolean hasVersionNumber() {
        boolean result = (this.bitField0_ & 4) == 4 ? true : false;
        return result;
    }

    @Override
    public final int getVersionNumber() {
        return this.versionNumber_;
    }

    @Override
    public final boolean hasScreenSize() {
        boolean result = (this.bitField0_ & 8) == 8 ? true : false;
        return result;
    }

    @Override
    public final Whiteboard$WBSize getScreenSize() {
        // Returns the WBSize default instance when the field was never set, never null.
        return this.screenSize_;
    }

    @Override
    public final Whiteboard$WBSizeOrBuilder getScreenSizeOrBuilder() {
        // Returns the same message, because a built message can serve as its own read-only view.
        return this.screenSize_;
    }

    @Override
    public final boolean hasCavansSize() {
        boolean result = (this.bitField0_ & 16) == 16 ? true : false;
        return result;
    }

    @Override
    public final Whiteboard$WBSize getCavansSize() {
        return this.cavansSize_;
    }

    @Override
    public final Whiteboard$WBSizeOrBuilder getCavansSizeOrBuilder() {
        return this.cavansSize_;
    }

    @Override
    public final boolean hasAudioSrc() {
        boolean result = (this.bitField0_ & 32) == 32 ? true : false;
        return result;
    }

    @Override
    public final String getAudioSrc() {
        Object ref = this.audioSrc_;
        if((ref instanceof String)) {
            return ((String)ref);
        }

        ByteString bytes = (ByteString)ref;
        String string = bytes.toStringUtf8();
        if(bytes.isValidUtf8()) {
            this.audioSrc_ = string;
        }

        return string;
    }

    @Override
    public final ByteString getAudioSrcBytes() {
        Object ref = this.audioSrc_;
        if((ref instanceof String)) {
            ByteString bytes = ByteString.copyFromUtf8(((String)ref));
            this.audioSrc_ = bytes;
            return bytes;
        }

        return ((ByteString)ref);
    }

    @Override
    public final boolean hasDuration() {
        boolean result = (this.bitField0_ & 64) == 64 ? true : false;
        return result;
    }

    @Override
    public final int getDuration() {
        return this.duration_;
    }

    @Override
    public final boolean hasScreenshotSrc() {
        boolean result = (this.bitField0_ & 128) == 128 ? true : false;
        return result;
    }

    @Override
    public final String getScreenshotSrc() {
        Object ref = this.screenshotSrc_;
        if((ref instanceof String)) {
            return ((String)ref);
        }

        ByteString bytes = (ByteString)ref;
        String string = bytes.toStringUtf8();
        if(bytes.isValidUtf8()) {
            this.screenshotSrc_ = string;
        }

        return string;
    }

    @Override
    public final ByteString getScreenshotSrcBytes() {
        Object ref = this.screenshotSrc_;
        if((ref instanceof String)) {
            ByteString bytes = ByteString.copyFromUtf8(((String)ref));
            this.screenshotSrc_ = bytes;
            return bytes;
        }

        return ((ByteString)ref);
    }

    @Override
    public final boolean hasOs() {
        boolean result = (this.bitField0_ & 256) == 256 ? true : false;
        return result;
    }

    @Override
    public final String getOs() {
        Object ref = this.os_;
        if((ref instanceof String)) {
            return ((String)ref);
        }

        ByteString bytes = (ByteString)ref;
        String string = bytes.toStringUtf8();
        if(bytes.isValidUtf8()) {
            this.os_ = string;
        }

        return string;
    }

    @Override
    public final ByteString getOsBytes() {
        Object ref = this.os_;
        if((ref instanceof String)) {
            ByteString bytes = ByteString.copyFromUtf8(((String)ref));
            this.os_ = bytes;
            return bytes;
        }

        return ((ByteString)ref);
    }

    /**
     * Sets the defaults that getters return for absent fields: empty strings, zero ints and
     * default WBSize instances. The parsing constructor calls it before reading, and the static
     * block calls it for defaultInstance.
     */
    private void initFields() {
        this.identifier_ = "";
        this.versionString_ = "";
        this.versionNumber_ = 0;
        this.screenSize_ = Whiteboard$WBSize.getDefaultInstance();
        this.cavansSize_ = Whiteboard$WBSize.getDefaultInstance();
        this.audioSrc_ = "";
        this.duration_ = 0;
        this.screenshotSrc_ = "";
        this.os_ = "";
    }

    @Override
    public final boolean isInitialized() {
        // A cached 0 or 1 is returned directly; only -1 runs the checks below.
        byte isInitialized = this.memoizedIsInitialized;
        if(isInitialized != -1) {
            return isInitialized == 1;
        }

        // Requires five fields (identifier, versionString, versionNumber, screenSize and
        // cavansSize); audioSrc, duration, screenshotSrc and os may be absent.
        if(!this.hasIdentifier()) {
            this.memoizedIsInitialized = ((byte)0);
            return false;
        }

        if(!this.hasVersionString()) {
            this.memoizedIsInitialized = ((byte)0);
            return false;
        }

        if(!this.hasVersionNumber()) {
            this.memoizedIsInitialized = ((byte)0);
            return false;
        }

        if(!this.hasScreenSize()) {
            this.memoizedIsInitialized = ((byte)0);
            return false;
        }

        if(!this.hasCavansSize()) {
            this.memoizedIsInitialized = ((byte)0);
            return false;
        }

        // Presence alone is not enough: both nested sizes must also pass their own isInitialized.
        if(!this.getScreenSize().isInitialized()) {
            this.memoizedIsInitialized = ((byte)0);
            return false;
        }

        if(!this.getCavansSize().isInitialized()) {
            this.memoizedIsInitialized = ((byte)0);
            return false;
        }

        this.memoizedIsInitialized = ((byte)1);
        return true;
    }

    @Override
    public final void writeTo(CodedOutputStream output) {
        try {
            // Computes and memoizes sizes first, including each nested message's size, which
            // writeMessage needs to write that message's length prefix.
            this.getSerializedSize();
            if((this.bitField0_ & 1) == 1) {
                // Fields are written in field-number order, and only when their presence bit is
                // set. A field explicitly set to "" or 0 is still written.
                output.writeBytes(1, this.getIdentifierBytes());
            }

            if((this.bitField0_ & 2) == 2) {
                output.writeBytes(2, this.getVersionStringBytes());
            }

            if((this.bitField0_ & 4) == 4) {
                output.writeInt32(3, this.versionNumber_);
            }

            if((this.bitField0_ & 8) == 8) {
                output.writeMessage(4, this.screenSize_);
            }

            if((this.bitField0_ & 16) == 16) {
                output.writeMessage(5, this.cavansSize_);
            }

            if((this.bitField0_ & 32) == 32) {
                output.writeBytes(6, this.getAudioSrcBytes());
            }

            if((this.bitField0_ & 64) == 64) {
                output.writeInt32(7, this.duration_);
            }

            if((this.bitField0_ & 128) == 128) {
                output.writeBytes(8, this.getScreenshotSrcBytes());
            }

            if((this.bitField0_ & 256) == 256) {
                output.writeBytes(9, this.getOsBytes());
            }

            // Unknown fields go last, so re-serializing a parsed header keeps the fields this
            // class does not handle.
            this.getUnknownFields().writeTo(output);
        }
        catch(Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    @Override
    public final int getSerializedSize() {
        int size = this.memoizedSerializedSize;
        if(size != -1) {
            return size;
        }

        size = 0;
        if((this.bitField0_ & 1) == 1) {
            // Plain assignment in effect, since size was just set to 0.
            size = 0 + CodedOutputStream.computeBytesSize(1, this.getIdentifierBytes());
        }

        if((this.bitField0_ & 2) == 2) {
            size += CodedOutputStream.computeBytesSize(2, this.getVersionStringBytes());
        }

        if((this.bitField0_ & 4) == 4) {
            // int32 uses a varint; for example, versionNumber 3 costs 1 tag byte plus 1 value byte
            // = 2. A negative value takes 10 value bytes.
            size += CodedOutputStream.computeInt32Size(3, this.versionNumber_);
        }

        if((this.bitField0_ & 8) == 8) {
            size += CodedOutputStream.computeMessageSize(4, this.screenSize_);
        }

        if((this.bitField0_ & 16) == 16) {
            size += CodedOutputStream.computeMessageSize(5, this.cavansSize_);
        }

        if((this.bitField0_ & 32) == 32) {
            size += CodedOutputStream.computeBytesSize(6, this.getAudioSrcBytes());
        }

        if((this.bitField0_ & 64) == 64) {
            size += CodedOutputStream.computeInt32Size(7, this.duration_);
        }

        if((this.bitField0_ & 128) == 128) {
            size += CodedOutputStream.computeBytesSize(8, this.getScreenshotSrcBytes());
        }

        if((this.bitField0_ & 256) == 256) {
            size += CodedOutputStream.computeBytesSize(9, this.getOsBytes());
        }

        // Caches the total including unknown fields, then returns it. Later calls return the
        // cached value without recomputing.
        this.memoizedSerializedSize = size += this.getUnknownFields().getSerializedSize();
        return size;
    }

    @Override
    protected final Object writeReplace() {
        try {
            return super.writeReplace();
        }
        catch(Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Every static parse overload below delegates to PARSER. Any exception, including
     * InvalidProtocolBufferException, propagates unchecked through rethrowUnchecked.
     */
    public static Whiteboard$WBHeader parseFrom(ByteString data) {
        try {
            return Whiteboard$WBHeader.PARSER.parseFrom(data);
        }
        catch(Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public static Whiteboard$WBHeader parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) {
        try {
            return Whiteboard$WBHeader.PARSER.parseFrom(data, extensionRegistry);
        }
        catch(Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public static Whiteboard$WBHeader parseFrom(byte[] data) {
        try {
            return Whiteboard$WBHeader.PARSER.parseFrom(data);
        }
        catch(Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public static Whiteboard$WBHeader parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) {
        try {
            return Whiteboard$WBHeader.PARSER.parseFrom(data, extensionRegistry);
        }
        catch(Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public static Whiteboard$WBHeader parseFrom(InputStream input) {
        try {
            return Whiteboard$WBHeader.PARSER.parseFrom(input);
        }
        catch(Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public static Whiteboard$WBHeader parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) {
        try {
            return Whiteboard$WBHeader.PARSER.parseFrom(input, extensionRegistry);
        }
        catch(Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Expects a varint length prefix before the message bytes, so several headers can be read one
     * after another from a single stream.
     */
    public static Whiteboard$WBHeader parseDelimitedFrom(InputStream input) {
        try {
            return Whiteboard$WBHeader.PARSER.parseDelimitedFrom(input);
        }
        catch(Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public static Whiteboard$WBHeader parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) {
        try {
            return Whiteboard$WBHeader.PARSER.parseDelimitedFrom(input, extensionRegistry);
        }
        catch(Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public static Whiteboard$WBHeader parseFrom(CodedInputStream input) {
        try {
            return Whiteboard$WBHeader.PARSER.parseFrom(input);
        }
        catch(Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public static Whiteboard$WBHeader parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
        try {
            return Whiteboard$WBHeader.PARSER.parseFrom(input, extensionRegistry);
        }
        catch(Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public static Whiteboard$WBHeader$Builder newBuilder() {
        return Whiteboard$WBHeader$Builder.create();
    }

    @Override
    public final Whiteboard$WBHeader$Builder newBuilderForType() {
        return Whiteboard$WBHeader.newBuilder();
    }

    public static Whiteboard$WBHeader$Builder newBuilder(Whiteboard$WBHeader prototype) {
        // Starts from an empty builder and merges the prototype's fields into it.
        return Whiteboard$WBHeader.newBuilder().mergeFrom(prototype);
    }

    @Override
    public final Whiteboard$WBHeader$Builder toBuilder() {
        return Whiteboard$WBHeader.newBuilder(this);
    }

    @Override
    protected final Whiteboard$WBHeader$Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
        // Creates a builder attached to a parent, for use when this header is edited as a nested
        // field of another builder.
        return new Whiteboard$WBHeader$Builder(parent);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static  {
        // Runs after the field initializers above it in textual order, so defaultInstance already
        // exists here; it receives its default field values at this point.
        Whiteboard$WBHeader.defaultInstance.initFields();
    }
}
