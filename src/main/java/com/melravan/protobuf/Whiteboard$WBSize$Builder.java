/*
 * Collects the width and height of a WBSize, tracks in bitField0_ which of them have been set, and
 * copies values and bits into a new message in buildPartial. Values come from setWidth and
 * setHeight, from mergeFrom of another WBSize, which overwrites only the fields that message has,
 * or from mergeFrom of a CodedInputStream, which parses a partial WBSize and merges it. Both
 * fields are required, so build throws unless both bits are set, while buildPartial and clone skip
 * that check.
 */
package com.melravan.protobuf;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;

import java.io.IOException;

/**
 * Builder for WBSize. Builder bits: 0x1 width, 0x2 height.
 */
public final class Whiteboard$WBSize$Builder extends
        GeneratedMessage.Builder<Whiteboard$WBSize$Builder> implements
        Whiteboard$WBSizeOrBuilder {
    public static final Descriptors.Descriptor
    getDescriptor() {
        return Whiteboard.internal_static_WBSize_descriptor;
    }

    protected GeneratedMessage.FieldAccessorTable
    internalGetFieldAccessorTable() {
        return Whiteboard.internal_static_WBSize_fieldAccessorTable
                .ensureFieldAccessorsInitialized(Whiteboard$WBSize.class, Whiteboard$WBSize$Builder.class);
    }

    // Construct using Whiteboard$WBSize.newBuilder()
    private Whiteboard$WBSize$Builder() {
        maybeForceBuilderInitialization();
    }

    // parent is a GeneratedMessage.BuilderParent, a type only GeneratedMessage's subclasses may
    // name; Whiteboard.BuilderAccess hands it on.
    Whiteboard$WBSize$Builder(
            Object parent) {
        // The parent given to the base builder is the one onChanged notifies when this nested size
        // changes.
        super(Whiteboard.BuilderAccess.parent(parent));
        maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
        if (Whiteboard.BuilderAccess.alwaysUseFieldBuilders()) {
        }
    }
    static Whiteboard$WBSize$Builder create() {
        return new Whiteboard$WBSize$Builder();
    }

    public Whiteboard$WBSize$Builder clear() {
        // Zeroing a value without dropping its bit would leave hasWidth or hasHeight true, so each
        // reset clears both.
        super.clear();
        width_ = 0F;
        bitField0_ = (bitField0_ & ~0x00000001);
        height_ = 0F;
        bitField0_ = (bitField0_ & ~0x00000002);
        return this;
    }

    public Whiteboard$WBSize$Builder clone() {
        // Using buildPartial keeps clone working on a builder that still lacks width or height.
        return create().mergeFrom(buildPartial());
    }

    public Descriptors.Descriptor
    getDescriptorForType() {
        return Whiteboard.internal_static_WBSize_descriptor;
    }

    public Whiteboard$WBSize getDefaultInstanceForType() {
        return Whiteboard$WBSize.getDefaultInstance();
    }

    public Whiteboard$WBSize build() {
        Whiteboard$WBSize result = buildPartial();
        // Example: a builder with only setWidth(800f) produces a message whose isInitialized is
        // false, so an UninitializedMessageException is thrown.
        if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
        }
        return result;
    }

    public Whiteboard$WBSize buildPartial() {
        Whiteboard$WBSize result = new Whiteboard$WBSize(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
            to_bitField0_ |= 0x00000001;
        }
        // The float is copied whatever the bit; a cleared width reaches the message as 0 with
        // hasWidth false.
        result.width_ = width_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
            to_bitField0_ |= 0x00000002;
        }
        result.height_ = height_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
    }

    public Whiteboard$WBSize$Builder mergeFrom(Message other) {
        if (other instanceof Whiteboard$WBSize) {
            return mergeFrom((Whiteboard$WBSize)other);
        } else {
            super.mergeFrom(other);
            return this;
        }
    }

    public Whiteboard$WBSize$Builder mergeFrom(Whiteboard$WBSize other) {
        if (other == Whiteboard$WBSize.getDefaultInstance()) return this;
        // A field missing from other leaves this builder's value alone; unknown fields from other
        // are merged in afterwards.
        if (other.hasWidth()) {
            setWidth(other.getWidth());
        }
        if (other.hasHeight()) {
            setHeight(other.getHeight());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
    }

    public final boolean isInitialized() {
        if (!hasWidth()) {

            return false;
        }
        if (!hasHeight()) {

            return false;
        }
        return true;
    }

    public Whiteboard$WBSize$Builder mergeFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        Whiteboard$WBSize parsedMessage = null;
        try {
            // parsePartialFrom does not require width or height, so a stream with only one of them
            // merges that one without error.
            parsedMessage = Whiteboard$WBSize.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
            // If parsing fails, the partly read size from the exception is still merged in the
            // finally block before the exception is rethrown.
            parsedMessage = (Whiteboard$WBSize) e.getUnfinishedMessage();
            throw e;
        } finally {
            if (parsedMessage != null) {
                mergeFrom(parsedMessage);
            }
        }
        return this;
    }
    private int bitField0_;

    private float width_ ;
    public boolean hasWidth() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public float getWidth() {
        return width_;
    }
    public Whiteboard$WBSize$Builder setWidth(float value) {
        // The bit makes hasWidth true even for 0f, and onChanged tells a parent builder about the
        // edit.
        bitField0_ |= 0x00000001;
        width_ = value;
        onChanged();
        return this;
    }
    public Whiteboard$WBSize$Builder clearWidth() {
        bitField0_ = (bitField0_ & ~0x00000001);
        width_ = 0F;
        onChanged();
        return this;
    }

    private float height_ ;
    public boolean hasHeight() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public float getHeight() {
        return height_;
    }
    public Whiteboard$WBSize$Builder setHeight(float value) {
        bitField0_ |= 0x00000002;
        height_ = value;
        onChanged();
        return this;
    }
    public Whiteboard$WBSize$Builder clearHeight() {
        // Clearing drops the bit as well as zeroing, so a later build fails the height check until
        // setHeight is called again.
        bitField0_ = (bitField0_ & ~0x00000002);
        height_ = 0F;
        onChanged();
        return this;
    }
}
