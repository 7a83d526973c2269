/*
 * Gathers the fields of a WBMessage (a type enum, a line, an image and an int channel id) and
 * turns them into a message through build or buildPartial. Each nested message lives either as a
 * plain value in line_ or image_ or, once a nested builder is asked for, in a SingleFieldBuilder
 * that takes over and nulls the plain field, so every accessor first checks which form is live.
 * bitField0_ records what has been set, and buildPartial copies it into the result's presence
 * bits. The mergeFrom overloads fold in another message or a parsed stream, and parsing keeps
 * whatever was read before a failure.
 */
package com.melravan.protobuf;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.SingleFieldBuilder;

import java.io.IOException;

/**
 * Builder for WBMessage. Builder bits: 0x1 type, 0x2 line, 0x4 image, 0x8 channelId.
 */
public final class Whiteboard$WBMessage$Builder extends
        GeneratedMessage.Builder<Whiteboard$WBMessage$Builder> implements
        Whiteboard$WBMessageOrBuilder {
    public static final Descriptors.Descriptor
    getDescriptor() {
        return Whiteboard.internal_static_WBMessage_descriptor;
    }

    protected GeneratedMessage.FieldAccessorTable
    internalGetFieldAccessorTable() {
        return Whiteboard.internal_static_WBMessage_fieldAccessorTable
                .ensureFieldAccessorsInitialized(Whiteboard$WBMessage.class, Whiteboard$WBMessage$Builder.class);
    }

    // Construct using Whiteboard$WBMessage.newBuilder()
    private Whiteboard$WBMessage$Builder() {
        maybeForceBuilderInitialization();
    }

    // parent is a GeneratedMessage.BuilderParent, a type only GeneratedMessage's subclasses may
    // name; Whiteboard.BuilderAccess hands it on.
    Whiteboard$WBMessage$Builder(
            Object parent) {
        super(Whiteboard.BuilderAccess.parent(parent));
        maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
        // When the flag holds, both nested field builders are created at once instead of on first
        // request.
        if (Whiteboard.BuilderAccess.alwaysUseFieldBuilders()) {
            getLineFieldBuilder();
            getImageFieldBuilder();
        }
    }
    static Whiteboard$WBMessage$Builder create() {
        return new Whiteboard$WBMessage$Builder();
    }

    public Whiteboard$WBMessage$Builder clear() {
        super.clear();
        // Each field returns to its default and loses its bit; live nested builders are cleared in
        // place and not discarded.
        type_ = Whiteboard$WBMessage$Type.Line;
        bitField0_ = (bitField0_ & ~0x00000001);
        if (lineBuilder_ == null) {
            line_ = Whiteboard$WBLine.getDefaultInstance();
        } else {
            lineBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000002);
        if (imageBuilder_ == null) {
            image_ = Whiteboard$WBImage.getDefaultInstance();
        } else {
            imageBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000004);
        channelId_ = 0;
        bitField0_ = (bitField0_ & ~0x00000008);
        return this;
    }

    public Whiteboard$WBMessage$Builder clone() {
        // buildPartial skips the required-field check, so a builder that is still incomplete can
        // be cloned, and the copy shares no nested builder with this one.
        return create().mergeFrom(buildPartial());
    }

    public Descriptors.Descriptor
    getDescriptorForType() {
        return Whiteboard.internal_static_WBMessage_descriptor;
    }

    public Whiteboard$WBMessage getDefaultInstanceForType() {
        return Whiteboard$WBMessage.getDefaultInstance();
    }

    public Whiteboard$WBMessage build() {
        Whiteboard$WBMessage result = buildPartial();
        // Fails when type is unset, or when a set line or image is itself not initialized;
        // buildPartial would return such a result anyway.
        if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
        }
        return result;
    }

    public Whiteboard$WBMessage buildPartial() {
        Whiteboard$WBMessage result = new Whiteboard$WBMessage(this);
        int from_bitField0_ = bitField0_;
        // Values are copied whether or not their bit is set; only these bits decide presence, so
        // after clearType the result holds Line as its type but without its presence bit.
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
            to_bitField0_ |= 0x00000001;
        }
        result.type_ = type_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
            to_bitField0_ |= 0x00000002;
        }
        if (lineBuilder_ == null) {
            result.line_ = line_;
        } else {
            // While a nested builder is live, line_ is null and the line must come from the
            // builder.
            result.line_ = lineBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
            to_bitField0_ |= 0x00000004;
        }
        if (imageBuilder_ == null) {
            result.image_ = image_;
        } else {
            result.image_ = imageBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
            to_bitField0_ |= 0x00000008;
        }
        result.channelId_ = channelId_;
        result.bitField0_ = to_bitField0_;
        // Marks the builder clean, so that its next change notifies the parent again.
        onBuilt();
        return result;
    }

    public Whiteboard$WBMessage$Builder mergeFrom(Message other) {
        if (other instanceof Whiteboard$WBMessage) {
            return mergeFrom((Whiteboard$WBMessage)other);
        } else {
            // Messages of any other type go through the superclass's field-by-field merge.
            super.mergeFrom(other);
            return this;
        }
    }

    public Whiteboard$WBMessage$Builder mergeFrom(Whiteboard$WBMessage other) {
        // Merging the default instance changes nothing, so it returns at once.
        if (other == Whiteboard$WBMessage.getDefaultInstance()) return this;
        // Only fields present in other are taken; scalars are replaced, nested messages are merged
        // field by field and unknown fields are appended.
        if (other.hasType()) {
            setType(other.getType());
        }
        if (other.hasLine()) {
            mergeLine(other.getLine());
        }
        if (other.hasImage()) {
            mergeImage(other.getImage());
        }
        if (other.hasChannelId()) {
            setChannelId(other.getChannelId());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
    }

    public final boolean isInitialized() {
        // Mirrors build's check: type is required, and line and image are checked only when set.
        if (!hasType()) {

            return false;
        }
        if (hasLine()) {
            if (!getLine().isInitialized()) {

                return false;
            }
        }
        if (hasImage()) {
            if (!getImage().isInitialized()) {

                return false;
            }
        }
        return true;
    }

    public Whiteboard$WBMessage$Builder mergeFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        Whiteboard$WBMessage parsedMessage = null;
        try {
            // parsePartialFrom leaves the required-field check for later; on a parse error,
            // finally merges the unfinished message before the exception propagates, so fields
            // read before the error stay in this builder.
            parsedMessage = Whiteboard$WBMessage.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
            parsedMessage = (Whiteboard$WBMessage) e.getUnfinishedMessage();
            throw e;
        } finally {
            if (parsedMessage != null) {
                mergeFrom(parsedMessage);
            }
        }
        return this;
    }
    private int bitField0_;

    private Whiteboard$WBMessage$Type type_ = Whiteboard$WBMessage$Type.Line;
    public boolean hasType() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public Whiteboard$WBMessage$Type getType() {
        return type_;
    }
    /**
     * A null value throws before the bit or the field is touched.
     */
    public Whiteboard$WBMessage$Builder setType(Whiteboard$WBMessage$Type value) {
        if (value == null) {
            throw new NullPointerException();
        }
        bitField0_ |= 0x00000001;
        type_ = value;
        onChanged();
        return this;
    }
    public Whiteboard$WBMessage$Builder clearType() {
        bitField0_ = (bitField0_ & ~0x00000001);
        type_ = Whiteboard$WBMessage$Type.Line;
        onChanged();
        return this;
    }

    /**
     * Only one of line_ and lineBuilder_ holds the line at a time: line_ becomes null once the
     * field builder exists.
     */
    private Whiteboard$WBLine line_ = Whiteboard$WBLine.getDefaultInstance();
    private SingleFieldBuilder<
            Whiteboard$WBLine, Whiteboard$WBLine$Builder, Whiteboard$WBLineOrBuilder> lineBuilder_;
    public boolean hasLine() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public Whiteboard$WBLine getLine() {
        if (lineBuilder_ == null) {
            return line_;
        } else {
            return lineBuilder_.getMessage();
        }
    }
    public Whiteboard$WBMessage$Builder setLine(Whiteboard$WBLine value) {
        if (lineBuilder_ == null) {
            if (value == null) {
                throw new NullPointerException();
            }
            line_ = value;
            onChanged();
        } else {
            lineBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000002;
        return this;
    }
    public Whiteboard$WBMessage$Builder setLine(
            Whiteboard$WBLine$Builder builderForValue) {
        if (lineBuilder_ == null) {
            // builderForValue is built now, so later changes to that builder do not reach this
            // field.
            line_ = builderForValue.build();
            onChanged();
        } else {
            lineBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000002;
        return this;
    }
    public Whiteboard$WBMessage$Builder mergeLine(Whiteboard$WBLine value) {
        if (lineBuilder_ == null) {
            // A non-default line that is already set is combined with value in a new message;
            // otherwise value is stored as it is. For example, on an empty builder mergeLine(x)
            // keeps x itself, and a second mergeLine(y) builds a line with x's points followed by
            // y's, plus y's singular fields where y sets them.
            if (((bitField0_ & 0x00000002) == 0x00000002) &&
                    line_ != Whiteboard$WBLine.getDefaultInstance()) {
                line_ =
                        Whiteboard$WBLine.newBuilder(line_).mergeFrom(value).buildPartial();
            } else {
                line_ = value;
            }
            onChanged();
        } else {
            lineBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000002;
        return this;
    }
    public Whiteboard$WBMessage$Builder clearLine() {
        if (lineBuilder_ == null) {
            line_ = Whiteboard$WBLine.getDefaultInstance();
            onChanged();
        } else {
            lineBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000002);
        return this;
    }
    public Whiteboard$WBLine$Builder getLineBuilder() {
        // The bit is set before any edit, so just asking for the nested builder makes hasLine
        // true.
        bitField0_ |= 0x00000002;
        onChanged();
        return getLineFieldBuilder().getBuilder();
    }
    public Whiteboard$WBLineOrBuilder getLineOrBuilder() {
        if (lineBuilder_ != null) {
            return lineBuilder_.getMessageOrBuilder();
        } else {
            return line_;
        }
    }
    private SingleFieldBuilder<
            Whiteboard$WBLine, Whiteboard$WBLine$Builder, Whiteboard$WBLineOrBuilder>
    getLineFieldBuilder() {
        if (lineBuilder_ == null) {
            // Seeded with the current line, the parent for change notices and this builder's clean
            // state; line_ is then nulled so the field builder is its only holder.
            lineBuilder_ = new SingleFieldBuilder<
                    Whiteboard$WBLine, Whiteboard$WBLine$Builder, Whiteboard$WBLineOrBuilder>(
                    getLine(),
                    getParentForChildren(),
                    isClean());
            line_ = null;
        }
        return lineBuilder_;
    }

    private Whiteboard$WBImage image_ = Whiteboard$WBImage.getDefaultInstance();
    private SingleFieldBuilder<
            Whiteboard$WBImage, Whiteboard$WBImage$Builder, Whiteboard$WBImageOrBuilder> imageBuilder_;
    public boolean hasImage() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public Whiteboard$WBImage getImage() {
        if (imageBuilder_ == null) {
            return image_;
        } else {
            return imageBuilder_.getMessage();
        }
    }
    public Whiteboard$WBMessage$Builder setImage(Whiteboard$WBImage value) {
        if (imageBuilder_ == null) {
            if (value == null) {
                throw new NullPointerException();
            }
            image_ = value;
            onChanged();
        } else {
            imageBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000004;
        return this;
    }
    public Whiteboard$WBMessage$Builder setImage(
            Whiteboard$WBImage$Builder builderForValue) {
        if (imageBuilder_ == null) {
            image_ = builderForValue.build();
            onChanged();
        } else {
            imageBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000004;
        return this;
    }
    public Whiteboard$WBMessage$Builder mergeImage(Whiteboard$WBImage value) {
        if (imageBuilder_ == null) {
            // Same rule as mergeLine: merge into an existing non-default image, otherwise store
            // value directly.
            if (((bitField0_ & 0x00000004) == 0x00000004) &&
                    image_ != Whiteboard$WBImage.getDefaultInstance()) {
                image_ =
                        Whiteboard$WBImage.newBuilder(image_).mergeFrom(value).buildPartial();
            } else {
                image_ = value;
            }
            onChanged();
        } else {
            imageBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000004;
        return this;
    }
    public Whiteboard$WBMessage$Builder clearImage() {
        if (imageBuilder_ == null) {
            image_ = Whiteboard$WBImage.getDefaultInstance();
            onChanged();
        } else {
            imageBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000004);
        return this;
    }
    public Whiteboard$WBImage$Builder getImageBuilder() {
        // As with getLineBuilder, the bit is set even if the returned builder is never changed.
        bitField0_ |= 0x00000004;
        onChanged();
        return getImageFieldBuilder().getBuilder();
    }
    public Whiteboard$WBImageOrBuilder getImageOrBuilder() {
        if (imageBuilder_ != null) {
            return imageBuilder_.getMessageOrBuilder();
        } else {
            return image_;
        }
    }
    private SingleFieldBuilder<
            Whiteboard$WBImage, Whiteboard$WBImage$Builder, Whiteboard$WBImageOrBuilder>
    getImageFieldBuilder() {
        if (imageBuilder_ == null) {
            imageBuilder_ = new SingleFieldBuilder<
                    Whiteboard$WBImage, Whiteboard$WBImage$Builder, Whiteboard$WBImageOrBuilder>(
                    getImage(),
                    getParentForChildren(),
                    isClean());
            // From here on getImage and the other image accessors must read through imageBuilder_.
            image_ = null;
        }
        return imageBuilder_;
    }

    /**
     * 0 both when unset and after clearChannelId; hasChannelId is the only way to tell an explicit
     * 0 from no value.
     */
    private int channelId_ ;
    public boolean hasChannelId() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public int getChannelId() {
        return channelId_;
    }
    public Whiteboard$WBMessage$Builder setChannelId(int value) {
        bitField0_ |= 0x00000008;
        channelId_ = value;
        onChanged();
        return this;
    }
    public Whiteboard$WBMessage$Builder clearChannelId() {
        bitField0_ = (bitField0_ & ~0x00000008);
        channelId_ = 0;
        onChanged();
        return this;
    }
}
