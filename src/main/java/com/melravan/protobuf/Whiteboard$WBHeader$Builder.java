/*
 * Builds WBHeader messages. Each field's value is kept next to a presence bit in bitField0_: a
 * setter stores the value, sets the bit and calls onChanged, and a clear method restores the
 * default and drops the bit. buildPartial copies every value and the bits into a new message, and
 * build does the same but throws when a required field is unset. Text fields hold either a String
 * or a ByteString and convert lazily, caching the result. The two size fields start as plain
 * values and move for good into a SingleFieldBuilder once a nested builder is asked for; from then
 * on every accessor goes through it.
 */
package com.melravan.protobuf;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.SingleFieldBuilder;

import java.io.IOException;

/**
 * Builder for WBHeader. Builder bits: 0x1 identifier, 0x2 versionString, 0x4 versionNumber, 0x8
 * screenSize, 0x10 cavansSize, 0x20 audioSrc, 0x40 duration, 0x80 screenshotSrc, 0x100 os.
 */
public final class Whiteboard$WBHeader$Builder extends
        GeneratedMessage.Builder<Whiteboard$WBHeader$Builder> implements
        Whiteboard$WBHeaderOrBuilder {
    /**
     * The base builder's reflection-based operations find WBHeader's fields through this
     * descriptor.
     */
    public static final Descriptors.Descriptor
    getDescriptor() {
        return Whiteboard.internal_static_WBHeader_descriptor;
    }

    protected GeneratedMessage.FieldAccessorTable
    internalGetFieldAccessorTable() {
        // The table ties each field to the getters and setters of the message and of this builder;
        // it is set up on first use and reused afterwards.
        return Whiteboard.internal_static_WBHeader_fieldAccessorTable
                .ensureFieldAccessorsInitialized(Whiteboard$WBHeader.class, Whiteboard$WBHeader$Builder.class);
    }

    // Construct using Whiteboard$WBHeader.newBuilder()
    private Whiteboard$WBHeader$Builder() {
        maybeForceBuilderInitialization();
    }

    // parent is a GeneratedMessage.BuilderParent, a type only GeneratedMessage's subclasses may
    // name; Whiteboard.BuilderAccess hands it on.
    Whiteboard$WBHeader$Builder(
            Object parent) {
        super(Whiteboard.BuilderAccess.parent(parent));
        maybeForceBuilderInitialization();
    }
    /**
     * When the flag is on, both size fields get nested builders at once, so only the
     * nested-builder branches run from the start.
     */
    private void maybeForceBuilderInitialization() {
        if (Whiteboard.BuilderAccess.alwaysUseFieldBuilders()) {
            getScreenSizeFieldBuilder();
            getCavansSizeFieldBuilder();
        }
    }
    static Whiteboard$WBHeader$Builder create() {
        return new Whiteboard$WBHeader$Builder();
    }

    /**
     * super.clear resets the base builder's state first, then every field returns to its default
     * and its bit is dropped. A size field that already has a nested builder has that builder
     * cleared, not replaced, so it stays attached.
     */
    public Whiteboard$WBHeader$Builder clear() {
        super.clear();
        identifier_ = "";
        bitField0_ = (bitField0_ & ~0x00000001);
        versionString_ = "";
        bitField0_ = (bitField0_ & ~0x00000002);
        versionNumber_ = 0;
        bitField0_ = (bitField0_ & ~0x00000004);
        if (screenSizeBuilder_ == null) {
            screenSize_ = Whiteboard$WBSize.getDefaultInstance();
        } else {
            screenSizeBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000008);
        if (cavansSizeBuilder_ == null) {
            cavansSize_ = Whiteboard$WBSize.getDefaultInstance();
        } else {
            cavansSizeBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000010);
        audioSrc_ = "";
        bitField0_ = (bitField0_ & ~0x00000020);
        duration_ = 0;
        bitField0_ = (bitField0_ & ~0x00000040);
        screenshotSrc_ = "";
        bitField0_ = (bitField0_ & ~0x00000080);
        os_ = "";
        bitField0_ = (bitField0_ & ~0x00000100);
        return this;
    }

    /**
     * buildPartial is used so that a copy can be taken even while required fields are unset;
     * mergeFrom then carries only the set fields into the fresh builder.
     */
    public Whiteboard$WBHeader$Builder clone() {
        return create().mergeFrom(buildPartial());
    }

    public Descriptors.Descriptor
    getDescriptorForType() {
        return Whiteboard.internal_static_WBHeader_descriptor;
    }

    public Whiteboard$WBHeader getDefaultInstanceForType() {
        return Whiteboard$WBHeader.getDefaultInstance();
    }

    /**
     * Throws with the list of missing required fields (see isInitialized); buildPartial never
     * checks them.
     */
    public Whiteboard$WBHeader build() {
        Whiteboard$WBHeader result = buildPartial();
        if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
        }
        return result;
    }

    /**
     * Every value is copied, set or not; only the bits say which fields count as present. For
     * example, bitField0_ 0x45 gives a message with identifier, versionNumber and duration present
     * and versionString left at "".
     */
    public Whiteboard$WBHeader buildPartial() {
        Whiteboard$WBHeader result = new Whiteboard$WBHeader(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
            to_bitField0_ |= 0x00000001;
        }
        result.identifier_ = identifier_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
            to_bitField0_ |= 0x00000002;
        }
        result.versionString_ = versionString_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
            to_bitField0_ |= 0x00000004;
        }
        result.versionNumber_ = versionNumber_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
            to_bitField0_ |= 0x00000008;
        }
        // With a nested builder the size is built from it; otherwise the held message is shared as
        // it is.
        if (screenSizeBuilder_ == null) {
            result.screenSize_ = screenSize_;
        } else {
            result.screenSize_ = screenSizeBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
            to_bitField0_ |= 0x00000010;
        }
        if (cavansSizeBuilder_ == null) {
            result.cavansSize_ = cavansSize_;
        } else {
            result.cavansSize_ = cavansSizeBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
            to_bitField0_ |= 0x00000020;
        }
        result.audioSrc_ = audioSrc_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
            to_bitField0_ |= 0x00000040;
        }
        result.duration_ = duration_;
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
            to_bitField0_ |= 0x00000080;
        }
        result.screenshotSrc_ = screenshotSrc_;
        if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
            to_bitField0_ |= 0x00000100;
        }
        result.os_ = os_;
        // Only the nine known bits can reach the message, since each one is copied separately.
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
    }

    /**
     * Other message types fall back to the base class's field-by-field merge through reflection.
     */
    public Whiteboard$WBHeader$Builder mergeFrom(Message other) {
        if (other instanceof Whiteboard$WBHeader) {
            return mergeFrom((Whiteboard$WBHeader)other);
        } else {
            super.mergeFrom(other);
            return this;
        }
    }

    /**
     * Fields that are present in other overwrite this builder's values, except the two sizes,
     * which are merged into the values already held; absent fields are left alone. The default
     * instance has nothing set, so it returns at once.
     */
    public Whiteboard$WBHeader$Builder mergeFrom(Whiteboard$WBHeader other) {
        if (other == Whiteboard$WBHeader.getDefaultInstance()) return this;
        if (other.hasIdentifier()) {
            bitField0_ |= 0x00000001;
            // The raw field is copied, String or ByteString, so no UTF-8 conversion happens during
            // a merge.
            identifier_ = other.identifier_;
            onChanged();
        }
        if (other.hasVersionString()) {
            bitField0_ |= 0x00000002;
            versionString_ = other.versionString_;
            onChanged();
        }
        if (other.hasVersionNumber()) {
            // The setter also sets the bit and calls onChanged.
            setVersionNumber(other.getVersionNumber());
        }
        if (other.hasScreenSize()) {
            mergeScreenSize(other.getScreenSize());
        }
        if (other.hasCavansSize()) {
            mergeCavansSize(other.getCavansSize());
        }
        if (other.hasAudioSrc()) {
            bitField0_ |= 0x00000020;
            audioSrc_ = other.audioSrc_;
            onChanged();
        }
        if (other.hasDuration()) {
            setDuration(other.getDuration());
        }
        if (other.hasScreenshotSrc()) {
            bitField0_ |= 0x00000080;
            screenshotSrc_ = other.screenshotSrc_;
            onChanged();
        }
        if (other.hasOs()) {
            bitField0_ |= 0x00000100;
            os_ = other.os_;
            onChanged();
        }
        // Unknown fields from other are kept as well, merged into this builder's own.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
    }

    /**
     * Five fields are required: identifier, versionString, versionNumber, screenSize and
     * cavansSize; both sizes must also pass their own check. audioSrc, duration, screenshotSrc and
     * os may be left unset.
     */
    public final boolean isInitialized() {
        if (!hasIdentifier()) {

            return false;
        }
        if (!hasVersionString()) {

            return false;
        }
        if (!hasVersionNumber()) {

            return false;
        }
        if (!hasScreenSize()) {

            return false;
        }
        if (!hasCavansSize()) {

            return false;
        }
        if (!getScreenSize().isInitialized()) {

            return false;
        }
        if (!getCavansSize().isInitialized()) {

            return false;
        }
        return true;
    }

    /**
     * When parsing fails, the part already read is merged in the finally block before the
     * exception is passed on, so the builder keeps the fields read so far. Other IOExceptions
     * leave parsedMessage null, and nothing is merged.
     */
    public Whiteboard$WBHeader$Builder mergeFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        Whiteboard$WBHeader parsedMessage = null;
        try {
            parsedMessage = Whiteboard$WBHeader.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
            parsedMessage = (Whiteboard$WBHeader) e.getUnfinishedMessage();
            throw e;
        } finally {
            if (parsedMessage != null) {
                mergeFrom(parsedMessage);
            }
        }
        return this;
    }
    /**
     * Presence bits, laid out as in the class comment; bits above 0x100 are never set.
     */
    private int bitField0_;

    /**
     * Holds either a String or a ByteString, whichever was set or read last.
     */
    private Object identifier_ = "";
    public boolean hasIdentifier() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * Bytes are decoded as UTF-8 on every call, but the String is cached only when the bytes are
     * valid UTF-8, so invalid bytes are kept as they are for writing.
     */
    public String getIdentifier() {
        Object ref = identifier_;
        if (!(ref instanceof String)) {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                identifier_ = s;
            }
            return s;
        } else {
            return (String) ref;
        }
    }
    /**
     * Encodes the String once and keeps the bytes in its place; a later getIdentifier decodes them
     * again.
     */
    public ByteString
    getIdentifierBytes() {
        Object ref = identifier_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            identifier_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }
    /**
     * null is refused before anything changes; onChanged lets a parent builder learn of the edit.
     */
    public Whiteboard$WBHeader$Builder setIdentifier(
            String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        bitField0_ |= 0x00000001;
        identifier_ = value;
        onChanged();
        return this;
    }
    /**
     * Drops the bit and takes the default instance's value, so hasIdentifier turns false.
     */
    public Whiteboard$WBHeader$Builder clearIdentifier() {
        bitField0_ = (bitField0_ & ~0x00000001);
        identifier_ = Whiteboard$WBHeader.getDefaultInstance().getIdentifier();
        onChanged();
        return this;
    }
    /**
     * The bytes are stored without a UTF-8 check; getIdentifier deals with them when it is called.
     */
    public Whiteboard$WBHeader$Builder setIdentifierBytes(
            ByteString value) {
        if (value == null) {
            throw new NullPointerException();
        }
        bitField0_ |= 0x00000001;
        identifier_ = value;
        onChanged();
        return this;
    }

    /**
     * Stored and converted the same way as identifier, under bit 0x2.
     */
    private Object versionString_ = "";
    public boolean hasVersionString() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public String getVersionString() {
        Object ref = versionString_;
        if (!(ref instanceof String)) {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                versionString_ = s;
            }
            return s;
        } else {
            return (String) ref;
        }
    }
    public ByteString
    getVersionStringBytes() {
        Object ref = versionString_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            versionString_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }
    public Whiteboard$WBHeader$Builder setVersionString(
            String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        bitField0_ |= 0x00000002;
        versionString_ = value;
        onChanged();
        return this;
    }
    public Whiteboard$WBHeader$Builder clearVersionString() {
        bitField0_ = (bitField0_ & ~0x00000002);
        versionString_ = Whiteboard$WBHeader.getDefaultInstance().getVersionString();
        onChanged();
        return this;
    }
    public Whiteboard$WBHeader$Builder setVersionStringBytes(
            ByteString value) {
        if (value == null) {
            throw new NullPointerException();
        }
        bitField0_ |= 0x00000002;
        versionString_ = value;
        onChanged();
        return this;
    }

    /**
     * Holds 0 when unset; hasVersionNumber is what tells an unset field apart from an explicit 0.
     */
    private int versionNumber_ ;
    public boolean hasVersionNumber() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public int getVersionNumber() {
        return versionNumber_;
    }
    public Whiteboard$WBHeader$Builder setVersionNumber(int value) {
        bitField0_ |= 0x00000004;
        versionNumber_ = value;
        onChanged();
        return this;
    }
    public Whiteboard$WBHeader$Builder clearVersionNumber() {
        bitField0_ = (bitField0_ & ~0x00000004);
        versionNumber_ = 0;
        onChanged();
        return this;
    }

    /**
     * Used only until getScreenSizeFieldBuilder creates screenSizeBuilder_; after that it is null
     * and the nested builder owns the value.
     */
    private Whiteboard$WBSize screenSize_ = Whiteboard$WBSize.getDefaultInstance();
    private SingleFieldBuilder<
            Whiteboard$WBSize, Whiteboard$WBSize$Builder, Whiteboard$WBSizeOrBuilder> screenSizeBuilder_;
    public boolean hasScreenSize() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public Whiteboard$WBSize getScreenSize() {
        if (screenSizeBuilder_ == null) {
            return screenSize_;
        } else {
            return screenSizeBuilder_.getMessage();
        }
    }
    /**
     * The null check covers only the plain-value branch; in the other branch the value goes
     * straight to the nested builder.
     */
    public Whiteboard$WBHeader$Builder setScreenSize(Whiteboard$WBSize value) {
        if (screenSizeBuilder_ == null) {
            if (value == null) {
                throw new NullPointerException();
            }
            screenSize_ = value;
            onChanged();
        } else {
            screenSizeBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000008;
        return this;
    }
    /**
     * build(), not buildPartial(), is called on the given builder, so its WBSize must pass its own
     * required-field check.
     */
    public Whiteboard$WBHeader$Builder setScreenSize(
            Whiteboard$WBSize$Builder builderForValue) {
        if (screenSizeBuilder_ == null) {
            screenSize_ = builderForValue.build();
            onChanged();
        } else {
            screenSizeBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000008;
        return this;
    }
    /**
     * A size that is already set and not the default is merged field by field into a copy;
     * otherwise value simply takes its place. For example, on a fresh builder value is stored as
     * it is.
     */
    public Whiteboard$WBHeader$Builder mergeScreenSize(Whiteboard$WBSize value) {
        if (screenSizeBuilder_ == null) {
            if (((bitField0_ & 0x00000008) == 0x00000008) &&
                    screenSize_ != Whiteboard$WBSize.getDefaultInstance()) {
                screenSize_ =
                        Whiteboard$WBSize.newBuilder(screenSize_).mergeFrom(value).buildPartial();
            } else {
                screenSize_ = value;
            }
            onChanged();
        } else {
            screenSizeBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000008;
        return this;
    }
    /**
     * Drops the bit; a nested builder is cleared in place, not discarded.
     */
    public Whiteboard$WBHeader$Builder clearScreenSize() {
        if (screenSizeBuilder_ == null) {
            screenSize_ = Whiteboard$WBSize.getDefaultInstance();
            onChanged();
        } else {
            screenSizeBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000008);
        return this;
    }
    /**
     * Marks the field present before anything is written to the returned builder, and moves
     * storage to the nested builder for good.
     */
    public Whiteboard$WBSize$Builder getScreenSizeBuilder() {
        bitField0_ |= 0x00000008;
        onChanged();
        return getScreenSizeFieldBuilder().getBuilder();
    }
    /**
     * Gives a read-only view without creating a nested builder.
     */
    public Whiteboard$WBSizeOrBuilder getScreenSizeOrBuilder() {
        if (screenSizeBuilder_ != null) {
            return screenSizeBuilder_.getMessageOrBuilder();
        } else {
            return screenSize_;
        }
    }
    /**
     * The nested builder starts from the current value, reports changes to this builder's parent,
     * and gets isClean so it knows whether to pass changes upward; the plain field is then set to
     * null so only one of the two holds the value.
     */
    private SingleFieldBuilder<
            Whiteboard$WBSize, Whiteboard$WBSize$Builder, Whiteboard$WBSizeOrBuilder>
    getScreenSizeFieldBuilder() {
        if (screenSizeBuilder_ == null) {
            screenSizeBuilder_ = new SingleFieldBuilder<
                    Whiteboard$WBSize, Whiteboard$WBSize$Builder, Whiteboard$WBSizeOrBuilder>(
                    getScreenSize(),
                    getParentForChildren(),
                    isClean());
            screenSize_ = null;
        }
        return screenSizeBuilder_;
    }

    /**
     * Held the same way as screenSize, under bit 0x10.
     */
    private Whiteboard$WBSize cavansSize_ = Whiteboard$WBSize.getDefaultInstance();
    private SingleFieldBuilder<
            Whiteboard$WBSize, Whiteboard$WBSize$Builder, Whiteboard$WBSizeOrBuilder> cavansSizeBuilder_;
    public boolean hasCavansSize() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    public Whiteboard$WBSize getCavansSize() {
        if (cavansSizeBuilder_ == null) {
            return cavansSize_;
        } else {
            return cavansSizeBuilder_.getMessage();
        }
    }
    public Whiteboard$WBHeader$Builder setCavansSize(Whiteboard$WBSize value) {
        if (cavansSizeBuilder_ == null) {
            if (value == null) {
                throw new NullPointerException();
            }
            cavansSize_ = value;
            onChanged();
        } else {
            cavansSizeBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000010;
        return this;
    }
    public Whiteboard$WBHeader$Builder setCavansSize(
            Whiteboard$WBSize$Builder builderForValue) {
        if (cavansSizeBuilder_ == null) {
            cavansSize_ = builderForValue.build();
            onChanged();
        } else {
            cavansSizeBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000010;
        return this;
    }
    public Whiteboard$WBHeader$Builder mergeCavansSize(Whiteboard$WBSize value) {
        if (cavansSizeBuilder_ == null) {
            if (((bitField0_ & 0x00000010) == 0x00000010) &&
                    cavansSize_ != Whiteboard$WBSize.getDefaultInstance()) {
                cavansSize_ =
                        Whiteboard$WBSize.newBuilder(cavansSize_).mergeFrom(value).buildPartial();
            } else {
                cavansSize_ = value;
            }
            onChanged();
        } else {
            cavansSizeBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000010;
        return this;
    }
    public Whiteboard$WBHeader$Builder clearCavansSize() {
        if (cavansSizeBuilder_ == null) {
            cavansSize_ = Whiteboard$WBSize.getDefaultInstance();
            onChanged();
        } else {
            cavansSizeBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000010);
        return this;
    }
    public Whiteboard$WBSize$Builder getCavansSizeBuilder() {
        bitField0_ |= 0x00000010;
        onChanged();
        return getCavansSizeFieldBuilder().getBuilder();
    }
    public Whiteboard$WBSizeOrBuilder getCavansSizeOrBuilder() {
        if (cavansSizeBuilder_ != null) {
            return cavansSizeBuilder_.getMessageOrBuilder();
        } else {
            return cavansSize_;
        }
    }
    /**
     * Same hand-over as getScreenSizeFieldBuilder: the current value moves into the new builder
     * and the plain field is set to null.
     */
    private SingleFieldBuilder<
            Whiteboard$WBSize, Whiteboard$WBSize$Builder, Whiteboard$WBSizeOrBuilder>
    getCavansSizeFieldBuilder() {
        if (cavansSizeBuilder_ == null) {
            cavansSizeBuilder_ = new SingleFieldBuilder<
                    Whiteboard$WBSize, Whiteboard$WBSize$Builder, Whiteboard$WBSizeOrBuilder>(
                    getCavansSize(),
                    getParentForChildren(),
                    isClean());
            cavansSize_ = null;
        }
        return cavansSizeBuilder_;
    }

    /**
     * Optional text field, stored and converted like identifier, under bit 0x20.
     */
    private Object audioSrc_ = "";
    public boolean hasAudioSrc() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    public String getAudioSrc() {
        Object ref = audioSrc_;
        if (!(ref instanceof String)) {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                audioSrc_ = s;
            }
            return s;
        } else {
            return (String) ref;
        }
    }
    public ByteString
    getAudioSrcBytes() {
        Object ref = audioSrc_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            audioSrc_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }
    public Whiteboard$WBHeader$Builder setAudioSrc(
            String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        bitField0_ |= 0x00000020;
        audioSrc_ = value;
        onChanged();
        return this;
    }
    public Whiteboard$WBHeader$Builder clearAudioSrc() {
        bitField0_ = (bitField0_ & ~0x00000020);
        audioSrc_ = Whiteboard$WBHeader.getDefaultInstance().getAudioSrc();
        onChanged();
        return this;
    }
    public Whiteboard$WBHeader$Builder setAudioSrcBytes(
            ByteString value) {
        if (value == null) {
            throw new NullPointerException();
        }
        bitField0_ |= 0x00000020;
        audioSrc_ = value;
        onChanged();
        return this;
    }

    /**
     * Optional int under bit 0x40; it holds 0 while unset.
     */
    private int duration_ ;
    public boolean hasDuration() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    public int getDuration() {
        return duration_;
    }
    public Whiteboard$WBHeader$Builder setDuration(int value) {
        bitField0_ |= 0x00000040;
        duration_ = value;
        onChanged();
        return this;
    }
    public Whiteboard$WBHeader$Builder clearDuration() {
        bitField0_ = (bitField0_ & ~0x00000040);
        duration_ = 0;
        onChanged();
        return this;
    }

    /**
     * Optional text field, stored and converted like identifier, under bit 0x80.
     */
    private Object screenshotSrc_ = "";
    public boolean hasScreenshotSrc() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    public String getScreenshotSrc() {
        Object ref = screenshotSrc_;
        if (!(ref instanceof String)) {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                screenshotSrc_ = s;
            }
            return s;
        } else {
            return (String) ref;
        }
    }
    public ByteString
    getScreenshotSrcBytes() {
        Object ref = screenshotSrc_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            screenshotSrc_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }
    public Whiteboard$WBHeader$Builder setScreenshotSrc(
            String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        bitField0_ |= 0x00000080;
        screenshotSrc_ = value;
        onChanged();
        return this;
    }
    public Whiteboard$WBHeader$Builder clearScreenshotSrc() {
        bitField0_ = (bitField0_ & ~0x00000080);
        screenshotSrc_ = Whiteboard$WBHeader.getDefaultInstance().getScreenshotSrc();
        onChanged();
        return this;
    }
    public Whiteboard$WBHeader$Builder setScreenshotSrcBytes(
            ByteString value) {
        if (value == null) {
            throw new NullPointerException();
        }
        bitField0_ |= 0x00000080;
        screenshotSrc_ = value;
        onChanged();
        return this;
    }

    /**
     * Optional text field, stored and converted like identifier, under bit 0x100, the highest bit
     * in use.
     */
    private Object os_ = "";
    public boolean hasOs() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
    }
    public String getOs() {
        Object ref = os_;
        if (!(ref instanceof String)) {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                os_ = s;
            }
            return s;
        } else {
            return (String) ref;
        }
    }
    public ByteString
    getOsBytes() {
        Object ref = os_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            os_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }
    public Whiteboard$WBHeader$Builder setOs(
            String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        bitField0_ |= 0x00000100;
        os_ = value;
        onChanged();
        return this;
    }
    /**
     * Drops bit 0x100 and takes the default instance's value, as the other clear methods do.
     */
    public Whiteboard$WBHeader$Builder clearOs() {
        bitField0_ = (bitField0_ & ~0x00000100);
        os_ = Whiteboard$WBHeader.getDefaultInstance().getOs();
        onChanged();
        return this;
    }
    public Whiteboard$WBHeader$Builder setOsBytes(
            ByteString value) {
        if (value == null) {
            throw new NullPointerException();
        }
        bitField0_ |= 0x00000100;
        os_ = value;
        onChanged();
        return this;
    }
}
