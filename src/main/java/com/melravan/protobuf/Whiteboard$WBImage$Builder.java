/*
 * Collects the values of a WBImage in mutable form and turns them into an immutable
 * Whiteboard$WBImage through buildPartial, which copies each value and the presence bits. Presence
 * is kept in bitField0_: setters set a field's bit, clear methods reset both the value and the
 * bit, and the has methods read it. The two nested message fields, origin and size, are held as a
 * plain message until a field builder is requested. After that, a SingleFieldBuilder holds the
 * value and the plain field is set to null. Stream parsing delegates to PARSER and merges whatever
 * was read, even when parsing fails. build adds a check that origin, size and timestamp are
 * present and that origin and size are themselves initialized.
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
 * Builder for WBImage. Builder bits: 0x1 origin, 0x2 size, 0x4 timestamp, 0x8 partData, 0x10
 * partIndex, 0x20 partCount, 0x40 partMD5, 0x80 imageId, 0x100 imageMD5, 0x200 uri.
 */
public final class Whiteboard$WBImage$Builder extends
        GeneratedMessage.Builder<Whiteboard$WBImage$Builder> implements
        Whiteboard$WBImageOrBuilder {
    /**
     * Returns the same descriptor as getDescriptorForType, and can be called without an instance.
     */
    public static final Descriptors.Descriptor
    getDescriptor() {
        return Whiteboard.internal_static_WBImage_descriptor;
    }

    /**
     * ensureFieldAccessorsInitialized binds the table to the message and builder classes on first
     * use. The reflective getters and setters of GeneratedMessage.Builder go through this table.
     */
    protected GeneratedMessage.FieldAccessorTable
    internalGetFieldAccessorTable() {
        return Whiteboard.internal_static_WBImage_fieldAccessorTable
                .ensureFieldAccessorsInitialized(Whiteboard$WBImage.class, Whiteboard$WBImage$Builder.class);
    }

    // Construct using Whiteboard$WBImage.newBuilder()
    private Whiteboard$WBImage$Builder() {
        // Field builders for origin and size are created here only when BuilderAccess demands it.
        // Otherwise both stay plain messages until getOriginBuilder or getSizeBuilder is called.
        maybeForceBuilderInitialization();
    }

    // parent is a GeneratedMessage.BuilderParent, a type only GeneratedMessage's subclasses may
    // name; Whiteboard.BuilderAccess hands it on.
    Whiteboard$WBImage$Builder(
            Object parent) {
        // Passing the parent to the superclass lets onChanged in this builder reach the enclosing
        // builder that holds it.
        super(Whiteboard.BuilderAccess.parent(parent));
        maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
        // When this is true, both nested fields switch to SingleFieldBuilder at once, so origin_
        // and size_ are null from construction on.
        if (Whiteboard.BuilderAccess.alwaysUseFieldBuilders()) {
            getOriginFieldBuilder();
            getSizeFieldBuilder();
        }
    }
    static Whiteboard$WBImage$Builder create() {
        return new Whiteboard$WBImage$Builder();
    }

    /**
     * Restores every field to its initializer value and drops all ten presence bits. For origin
     * and size, an existing SingleFieldBuilder is cleared in place rather than replaced. The field
     * therefore stays in builder mode, and that builder remains the source of the value.
     */
    public Whiteboard$WBImage$Builder clear() {
        super.clear();
        if (originBuilder_ == null) {
            origin_ = Whiteboard$WBPoint.getDefaultInstance();
        } else {
            originBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000001);
        if (sizeBuilder_ == null) {
            size_ = Whiteboard$WBSize.getDefaultInstance();
        } else {
            sizeBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000002);
        timestamp_ = 0;
        bitField0_ = (bitField0_ & ~0x00000004);
        partData_ = ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000008);
        partIndex_ = 0;
        bitField0_ = (bitField0_ & ~0x00000010);
        partCount_ = 0;
        bitField0_ = (bitField0_ & ~0x00000020);
        partMD5_ = "";
        bitField0_ = (bitField0_ & ~0x00000040);
        imageId_ = "";
        bitField0_ = (bitField0_ & ~0x00000080);
        imageMD5_ = "";
        bitField0_ = (bitField0_ & ~0x00000100);
        uri_ = "";
        bitField0_ = (bitField0_ & ~0x00000200);
        return this;
    }

    public Whiteboard$WBImage$Builder clone() {
        // buildPartial is used so that clone works on a builder that still lacks required fields.
        // The snapshot is merged into a fresh builder, and fields without a presence bit keep the
        // fresh builder's defaults.
        return create().mergeFrom(buildPartial());
    }

    public Descriptors.Descriptor
    getDescriptorForType() {
        return Whiteboard.internal_static_WBImage_descriptor;
    }

    public Whiteboard$WBImage getDefaultInstanceForType() {
        return Whiteboard$WBImage.getDefaultInstance();
    }

    /**
     * Works like buildPartial followed by isInitialized. A missing origin, size or timestamp, or
     * an uninitialized origin or size, makes it throw the exception built by
     * newUninitializedMessageException.
     */
    public Whiteboard$WBImage build() {
        Whiteboard$WBImage result = buildPartial();
        if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
        }
        return result;
    }

    /**
     * Copies every value whether its bit is set or not, then carries the bits over one to one,
     * because the message uses the same bit layout as the builder. For example, with only origin
     * and timestamp set, bitField0_ is 0x5. result.bitField0_ becomes 0x5, and result.size_ is
     * still filled, with the default WBSize.
     */
    public Whiteboard$WBImage buildPartial() {
        Whiteboard$WBImage result = new Whiteboard$WBImage(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
            to_bitField0_ |= 0x00000001;
        }
        // In builder mode origin_ is null, so the value has to come from originBuilder_.build().
        if (originBuilder_ == null) {
            result.origin_ = origin_;
        } else {
            result.origin_ = originBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
            to_bitField0_ |= 0x00000002;
        }
        if (sizeBuilder_ == null) {
            result.size_ = size_;
        } else {
            result.size_ = sizeBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
            to_bitField0_ |= 0x00000004;
        }
        result.timestamp_ = timestamp_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
            to_bitField0_ |= 0x00000008;
        }
        result.partData_ = partData_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
            to_bitField0_ |= 0x00000010;
        }
        result.partIndex_ = partIndex_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
            to_bitField0_ |= 0x00000020;
        }
        result.partCount_ = partCount_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
            to_bitField0_ |= 0x00000040;
        }
        result.partMD5_ = partMD5_;
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
            to_bitField0_ |= 0x00000080;
        }
        result.imageId_ = imageId_;
        if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
            to_bitField0_ |= 0x00000100;
        }
        result.imageMD5_ = imageMD5_;
        if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
            to_bitField0_ |= 0x00000200;
        }
        result.uri_ = uri_;
        result.bitField0_ = to_bitField0_;
        // onBuilt is the GeneratedMessage.Builder hook that runs after a message is produced.
        // build and clone reach it through this method too.
        onBuilt();
        return result;
    }

    public Whiteboard$WBImage$Builder mergeFrom(Message other) {
        // A WBImage takes the typed path below. Any other message is merged field by field through
        // the superclass's reflection-based merge.
        if (other instanceof Whiteboard$WBImage) {
            return mergeFrom((Whiteboard$WBImage)other);
        } else {
            super.mergeFrom(other);
            return this;
        }
    }

    /**
     * The identity check against the default instance skips a merge that could change nothing.
     * Only fields whose bit is set in other are touched. Origin and size merge recursively through
     * mergeOrigin and mergeSize, while the scalars, partData and the strings are overwritten.
     * Unknown fields are merged last.
     */
    public Whiteboard$WBImage$Builder mergeFrom(Whiteboard$WBImage other) {
        if (other == Whiteboard$WBImage.getDefaultInstance()) return this;
        if (other.hasOrigin()) {
            mergeOrigin(other.getOrigin());
        }
        if (other.hasSize()) {
            mergeSize(other.getSize());
        }
        if (other.hasTimestamp()) {
            setTimestamp(other.getTimestamp());
        }
        if (other.hasPartData()) {
            setPartData(other.getPartData());
        }
        if (other.hasPartIndex()) {
            setPartIndex(other.getPartIndex());
        }
        if (other.hasPartCount()) {
            setPartCount(other.getPartCount());
        }
        if (other.hasPartMD5()) {
            // The raw field is copied instead of calling getPartMD5. Whichever form other holds,
            // String or ByteString, is kept without a UTF-8 conversion. The same holds for the
            // three string fields below.
            bitField0_ |= 0x00000040;
            partMD5_ = other.partMD5_;
            onChanged();
        }
        if (other.hasImageId()) {
            bitField0_ |= 0x00000080;
            imageId_ = other.imageId_;
            onChanged();
        }
        if (other.hasImageMD5()) {
            bitField0_ |= 0x00000100;
            imageMD5_ = other.imageMD5_;
            onChanged();
        }
        if (other.hasUri()) {
            bitField0_ |= 0x00000200;
            uri_ = other.uri_;
            onChanged();
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
    }

    /**
     * Requires origin, size and timestamp to be present, and origin and size to be initialized in
     * turn. partData, the part counters and the four strings are optional. For example, a builder
     * with origin and size set but no timestamp returns false at the third check.
     */
    public final boolean isInitialized() {
        if (!hasOrigin()) {

            return false;
        }
        if (!hasSize()) {

            return false;
        }
        if (!hasTimestamp()) {

            return false;
        }
        // getOrigin works in both plain and builder mode, so the nested check sees the current
        // value either way.
        if (!getOrigin().isInitialized()) {

            return false;
        }
        if (!getSize().isInitialized()) {

            return false;
        }
        return true;
    }

    /**
     * parsePartialFrom does no required-field check. If parsing fails, the partial message carried
     * by the exception is merged in the finally block before the exception propagates. Fields read
     * before the error therefore remain in this builder. When there is no partial message, nothing
     * is merged.
     */
    public Whiteboard$WBImage$Builder mergeFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        Whiteboard$WBImage parsedMessage = null;
        try {
            parsedMessage = Whiteboard$WBImage.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
            parsedMessage = (Whiteboard$WBImage) e.getUnfinishedMessage();
            throw e;
        } finally {
            if (parsedMessage != null) {
                mergeFrom(parsedMessage);
            }
        }
        return this;
    }
    /**
     * Holds one presence bit per field, as listed in the class comment. buildPartial copies it to
     * the message unchanged.
     */
    private int bitField0_;

    /**
     * The plain-mode value of origin. It starts as the default instance, so getOrigin never
     * returns null before a value is set, and it becomes null once originBuilder_ exists.
     */
    private Whiteboard$WBPoint origin_ = Whiteboard$WBPoint.getDefaultInstance();
    /**
     * Created lazily by getOriginFieldBuilder and never reset to null in this class. Once it
     * exists, it alone holds origin.
     */
    private SingleFieldBuilder<
            Whiteboard$WBPoint, Whiteboard$WBPoint$Builder, Whiteboard$WBPointOrBuilder> originBuilder_;
    public boolean hasOrigin() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * An unset origin yields the default instance, not null. hasOrigin is the way to tell the two
     * apart.
     */
    public Whiteboard$WBPoint getOrigin() {
        if (originBuilder_ == null) {
            return origin_;
        } else {
            return originBuilder_.getMessage();
        }
    }
    /**
     * Sets the bit in both branches. In plain mode, a null value throws NullPointerException
     * before anything changes.
     */
    public Whiteboard$WBImage$Builder setOrigin(Whiteboard$WBPoint value) {
        if (originBuilder_ == null) {
            if (value == null) {
                throw new NullPointerException();
            }
            origin_ = value;
            onChanged();
        } else {
            originBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000001;
        return this;
    }
    /**
     * builderForValue is built at once, so later edits to it do not reach this field. Its own
     * build check also applies here.
     */
    public Whiteboard$WBImage$Builder setOrigin(
            Whiteboard$WBPoint$Builder builderForValue) {
        if (originBuilder_ == null) {
            origin_ = builderForValue.build();
            onChanged();
        } else {
            originBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000001;
        return this;
    }
    /**
     * An existing, non-default origin is merged field by field into a copy via buildPartial, so no
     * required-field check is done. If origin is unset or is the default instance object, value
     * replaces it outright. Either way, the bit ends up set.
     */
    public Whiteboard$WBImage$Builder mergeOrigin(Whiteboard$WBPoint value) {
        if (originBuilder_ == null) {
            if (((bitField0_ & 0x00000001) == 0x00000001) &&
                    origin_ != Whiteboard$WBPoint.getDefaultInstance()) {
                origin_ =
                        Whiteboard$WBPoint.newBuilder(origin_).mergeFrom(value).buildPartial();
            } else {
                origin_ = value;
            }
            onChanged();
        } else {
            originBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000001;
        return this;
    }
    /**
     * In builder mode the builder is cleared rather than dropped, so it stays the holder of
     * origin.
     */
    public Whiteboard$WBImage$Builder clearOrigin() {
        if (originBuilder_ == null) {
            origin_ = Whiteboard$WBPoint.getDefaultInstance();
            onChanged();
        } else {
            originBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000001);
        return this;
    }
    /**
     * The bit is set before the builder is handed out, so hasOrigin is true even if the caller
     * never edits it. This call also switches origin to builder mode.
     */
    public Whiteboard$WBPoint$Builder getOriginBuilder() {
        bitField0_ |= 0x00000001;
        onChanged();
        return getOriginFieldBuilder().getBuilder();
    }
    /**
     * Gives read-only access and, unlike getOriginBuilder, does not force builder mode.
     */
    public Whiteboard$WBPointOrBuilder getOriginOrBuilder() {
        if (originBuilder_ != null) {
            return originBuilder_.getMessageOrBuilder();
        } else {
            return origin_;
        }
    }
    /**
     * getOrigin must run before origin_ is set to null, because while originBuilder_ is still null
     * it returns origin_. The new builder receives that value, this builder as parent, and the
     * current clean state.
     */
    private SingleFieldBuilder<
            Whiteboard$WBPoint, Whiteboard$WBPoint$Builder, Whiteboard$WBPointOrBuilder>
    getOriginFieldBuilder() {
        if (originBuilder_ == null) {
            originBuilder_ = new SingleFieldBuilder<
                    Whiteboard$WBPoint, Whiteboard$WBPoint$Builder, Whiteboard$WBPointOrBuilder>(
                    getOrigin(),
                    getParentForChildren(),
                    isClean());
            origin_ = null;
        }
        return originBuilder_;
    }

    /**
     * Size follows the same plain-or-builder scheme as origin, with bit 0x2.
     */
    private Whiteboard$WBSize size_ = Whiteboard$WBSize.getDefaultInstance();
    private SingleFieldBuilder<
            Whiteboard$WBSize, Whiteboard$WBSize$Builder, Whiteboard$WBSizeOrBuilder> sizeBuilder_;
    public boolean hasSize() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public Whiteboard$WBSize getSize() {
        if (sizeBuilder_ == null) {
            return size_;
        } else {
            return sizeBuilder_.getMessage();
        }
    }
    public Whiteboard$WBImage$Builder setSize(Whiteboard$WBSize value) {
        if (sizeBuilder_ == null) {
            if (value == null) {
                throw new NullPointerException();
            }
            size_ = value;
            onChanged();
        } else {
            sizeBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000002;
        return this;
    }
    public Whiteboard$WBImage$Builder setSize(
            Whiteboard$WBSize$Builder builderForValue) {
        if (sizeBuilder_ == null) {
            size_ = builderForValue.build();
            onChanged();
        } else {
            sizeBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000002;
        return this;
    }
    /**
     * Follows the same rule as mergeOrigin. The value is merged into a copy when size is already
     * set and is not the default instance, and replaced otherwise.
     */
    public Whiteboard$WBImage$Builder mergeSize(Whiteboard$WBSize value) {
        if (sizeBuilder_ == null) {
            if (((bitField0_ & 0x00000002) == 0x00000002) &&
                    size_ != Whiteboard$WBSize.getDefaultInstance()) {
                size_ =
                        Whiteboard$WBSize.newBuilder(size_).mergeFrom(value).buildPartial();
            } else {
                size_ = value;
            }
            onChanged();
        } else {
            sizeBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000002;
        return this;
    }
    public Whiteboard$WBImage$Builder clearSize() {
        if (sizeBuilder_ == null) {
            size_ = Whiteboard$WBSize.getDefaultInstance();
            onChanged();
        } else {
            sizeBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000002);
        return this;
    }
    public Whiteboard$WBSize$Builder getSizeBuilder() {
        bitField0_ |= 0x00000002;
        onChanged();
        return getSizeFieldBuilder().getBuilder();
    }
    public Whiteboard$WBSizeOrBuilder getSizeOrBuilder() {
        if (sizeBuilder_ != null) {
            return sizeBuilder_.getMessageOrBuilder();
        } else {
            return size_;
        }
    }
    /**
     * As in getOriginFieldBuilder, getSize is read before size_ is set to null.
     */
    private SingleFieldBuilder<
            Whiteboard$WBSize, Whiteboard$WBSize$Builder, Whiteboard$WBSizeOrBuilder>
    getSizeFieldBuilder() {
        if (sizeBuilder_ == null) {
            sizeBuilder_ = new SingleFieldBuilder<
                    Whiteboard$WBSize, Whiteboard$WBSize$Builder, Whiteboard$WBSizeOrBuilder>(
                    getSize(),
                    getParentForChildren(),
                    isClean());
            size_ = null;
        }
        return sizeBuilder_;
    }

    /**
     * Required by isInitialized. The bit separates an explicit 0 from an unset field; both
     * clearTimestamp and clear put the value back to 0.
     */
    private int timestamp_ ;
    public boolean hasTimestamp() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public int getTimestamp() {
        return timestamp_;
    }
    public Whiteboard$WBImage$Builder setTimestamp(int value) {
        bitField0_ |= 0x00000004;
        timestamp_ = value;
        onChanged();
        return this;
    }
    public Whiteboard$WBImage$Builder clearTimestamp() {
        bitField0_ = (bitField0_ & ~0x00000004);
        timestamp_ = 0;
        onChanged();
        return this;
    }

    /**
     * Never null: it starts as ByteString.EMPTY and setPartData rejects null.
     */
    private ByteString partData_ = ByteString.EMPTY;
    public boolean hasPartData() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public ByteString getPartData() {
        return partData_;
    }
    public Whiteboard$WBImage$Builder setPartData(ByteString value) {
        if (value == null) {
            throw new NullPointerException();
        }
        bitField0_ |= 0x00000008;
        partData_ = value;
        onChanged();
        return this;
    }
    public Whiteboard$WBImage$Builder clearPartData() {
        bitField0_ = (bitField0_ & ~0x00000008);
        // Takes its reset value from the default message, whereas clear uses ByteString.EMPTY.
        partData_ = Whiteboard$WBImage.getDefaultInstance().getPartData();
        onChanged();
        return this;
    }

    /**
     * There is no range check, so any int, negative values included, is stored. The same goes for
     * partCount_.
     */
    private int partIndex_ ;
    public boolean hasPartIndex() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    public int getPartIndex() {
        return partIndex_;
    }
    public Whiteboard$WBImage$Builder setPartIndex(int value) {
        bitField0_ |= 0x00000010;
        partIndex_ = value;
        onChanged();
        return this;
    }
    public Whiteboard$WBImage$Builder clearPartIndex() {
        bitField0_ = (bitField0_ & ~0x00000010);
        partIndex_ = 0;
        onChanged();
        return this;
    }

    private int partCount_ ;
    public boolean hasPartCount() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    public int getPartCount() {
        return partCount_;
    }
    public Whiteboard$WBImage$Builder setPartCount(int value) {
        bitField0_ |= 0x00000020;
        partCount_ = value;
        onChanged();
        return this;
    }
    public Whiteboard$WBImage$Builder clearPartCount() {
        bitField0_ = (bitField0_ & ~0x00000020);
        partCount_ = 0;
        onChanged();
        return this;
    }

    /**
     * Holds either a String or a ByteString. The two getters below convert on demand and cache the
     * converted form back into the field.
     */
    private Object partMD5_ = "";
    public boolean hasPartMD5() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    /**
     * Decoded bytes are cached as a String only when they are valid UTF-8, so invalid input stays
     * in byte form for getPartMD5Bytes. The decoded String is returned either way.
     */
    public String getPartMD5() {
        Object ref = partMD5_;
        if (!(ref instanceof String)) {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                partMD5_ = s;
            }
            return s;
        } else {
            return (String) ref;
        }
    }
    /**
     * Encodes a held String as UTF-8 and caches the ByteString, so a later getPartMD5 decodes it
     * again.
     */
    public ByteString
    getPartMD5Bytes() {
        Object ref = partMD5_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            partMD5_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }
    public Whiteboard$WBImage$Builder setPartMD5(
            String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        bitField0_ |= 0x00000040;
        partMD5_ = value;
        onChanged();
        return this;
    }
    public Whiteboard$WBImage$Builder clearPartMD5() {
        bitField0_ = (bitField0_ & ~0x00000040);
        partMD5_ = Whiteboard$WBImage.getDefaultInstance().getPartMD5();
        onChanged();
        return this;
    }
    /**
     * Stores the bytes without any UTF-8 check. Only getPartMD5 later decides whether they can be
     * cached as a String.
     */
    public Whiteboard$WBImage$Builder setPartMD5Bytes(
            ByteString value) {
        if (value == null) {
            throw new NullPointerException();
        }
        bitField0_ |= 0x00000040;
        partMD5_ = value;
        onChanged();
        return this;
    }

    /**
     * imageId_, imageMD5_ and uri_ below use the same String-or-ByteString scheme as partMD5_.
     */
    private Object imageId_ = "";
    public boolean hasImageId() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    public String getImageId() {
        Object ref = imageId_;
        if (!(ref instanceof String)) {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            // As in getPartMD5, invalid UTF-8 leaves the bytes in place.
            if (bs.isValidUtf8()) {
                imageId_ = s;
            }
            return s;
        } else {
            return (String) ref;
        }
    }
    public ByteString
    getImageIdBytes() {
        Object ref = imageId_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            imageId_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }
    public Whiteboard$WBImage$Builder setImageId(
            String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        bitField0_ |= 0x00000080;
        imageId_ = value;
        onChanged();
        return this;
    }
    public Whiteboard$WBImage$Builder clearImageId() {
        bitField0_ = (bitField0_ & ~0x00000080);
        imageId_ = Whiteboard$WBImage.getDefaultInstance().getImageId();
        onChanged();
        return this;
    }
    public Whiteboard$WBImage$Builder setImageIdBytes(
            ByteString value) {
        if (value == null) {
            throw new NullPointerException();
        }
        bitField0_ |= 0x00000080;
        imageId_ = value;
        onChanged();
        return this;
    }

    private Object imageMD5_ = "";
    public boolean hasImageMD5() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
    }
    public String getImageMD5() {
        Object ref = imageMD5_;
        if (!(ref instanceof String)) {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                imageMD5_ = s;
            }
            return s;
        } else {
            return (String) ref;
        }
    }
    public ByteString
    getImageMD5Bytes() {
        Object ref = imageMD5_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            imageMD5_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }
    public Whiteboard$WBImage$Builder setImageMD5(
            String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        bitField0_ |= 0x00000100;
        imageMD5_ = value;
        onChanged();
        return this;
    }
    public Whiteboard$WBImage$Builder clearImageMD5() {
        bitField0_ = (bitField0_ & ~0x00000100);
        imageMD5_ = Whiteboard$WBImage.getDefaultInstance().getImageMD5();
        onChanged();
        return this;
    }
    public Whiteboard$WBImage$Builder setImageMD5Bytes(
            ByteString value) {
        if (value == null) {
            throw new NullPointerException();
        }
        bitField0_ |= 0x00000100;
        imageMD5_ = value;
        onChanged();
        return this;
    }

    private Object uri_ = "";
    public boolean hasUri() {
        return ((bitField0_ & 0x00000200) == 0x00000200);
    }
    public String getUri() {
        Object ref = uri_;
        if (!(ref instanceof String)) {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                uri_ = s;
            }
            return s;
        } else {
            return (String) ref;
        }
    }
    public ByteString
    getUriBytes() {
        Object ref = uri_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            uri_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }
    public Whiteboard$WBImage$Builder setUri(
            String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        bitField0_ |= 0x00000200;
        uri_ = value;
        onChanged();
        return this;
    }
    public Whiteboard$WBImage$Builder clearUri() {
        bitField0_ = (bitField0_ & ~0x00000200);
        // As with the other strings, the reset value is taken from the default message.
        uri_ = Whiteboard$WBImage.getDefaultInstance().getUri();
        onChanged();
        return this;
    }
    public Whiteboard$WBImage$Builder setUriBytes(
            ByteString value) {
        if (value == null) {
            throw new NullPointerException();
        }
        bitField0_ |= 0x00000200;
        // The bytes are stored as given, with no UTF-8 validation at this point.
        uri_ = value;
        onChanged();
        return this;
    }
}
