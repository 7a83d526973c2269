/*
 * Collects the fields of a WBPoint, two floats and an int timestamp, and records in bitField0_
 * which of them have been set, so that buildPartial can copy both the values and their presence
 * into a new message. Fields arrive through the setters, through mergeFrom of another WBPoint,
 * which copies only the fields that message has, or through mergeFrom of a CodedInputStream, which
 * parses a partial WBPoint and merges it the same way. build rejects a result lacking x or y,
 * while buildPartial and clone never check. clear and the per-field clear methods zero each value
 * and drop its bit.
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
 * Builder for WBPoint. Builder bits: 0x1 x, 0x2 y, 0x4 timestamp.
 */
public final class Whiteboard$WBPoint$Builder extends
        GeneratedMessage.Builder<Whiteboard$WBPoint$Builder> implements
        Whiteboard$WBPointOrBuilder {
    public static final Descriptors.Descriptor
    getDescriptor() {
        return Whiteboard.internal_static_WBPoint_descriptor;
    }

    protected GeneratedMessage.FieldAccessorTable
    internalGetFieldAccessorTable() {
        // The accessor table is shared with the WBPoint message class and is bound to both classes
        // on first use, which the library's reflective field access relies on.
        return Whiteboard.internal_static_WBPoint_fieldAccessorTable
                .ensureFieldAccessorsInitialized(Whiteboard$WBPoint.class, Whiteboard$WBPoint$Builder.class);
    }

    // Construct using Whiteboard$WBPoint.newBuilder()
    private Whiteboard$WBPoint$Builder() {
        maybeForceBuilderInitialization();
    }

    // parent is a GeneratedMessage.BuilderParent, a type only GeneratedMessage's subclasses may
    // name; Whiteboard.BuilderAccess hands it on.
    Whiteboard$WBPoint$Builder(
            Object parent) {
        // Handing the parent to the base builder lets onChanged notify the enclosing builder when
        // this nested point is edited.
        super(Whiteboard.BuilderAccess.parent(parent));
        maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
        if (Whiteboard.BuilderAccess.alwaysUseFieldBuilders()) {
        }
    }
    static Whiteboard$WBPoint$Builder create() {
        return new Whiteboard$WBPoint$Builder();
    }

    public Whiteboard$WBPoint$Builder clear() {
        // The base builder's own state is reset before the three fields and their presence bits
        // are.
        super.clear();
        x_ = 0F;
        bitField0_ = (bitField0_ & ~0x00000001);
        y_ = 0F;
        bitField0_ = (bitField0_ & ~0x00000002);
        timestamp_ = 0;
        bitField0_ = (bitField0_ & ~0x00000004);
        return this;
    }

    public Whiteboard$WBPoint$Builder clone() {
        // Goes through buildPartial rather than build, so a builder still missing x or y can be
        // cloned without an exception.
        return create().mergeFrom(buildPartial());
    }

    public Descriptors.Descriptor
    getDescriptorForType() {
        return Whiteboard.internal_static_WBPoint_descriptor;
    }

    public Whiteboard$WBPoint getDefaultInstanceForType() {
        return Whiteboard$WBPoint.getDefaultInstance();
    }

    public Whiteboard$WBPoint build() {
        // Example: after only setX(1f) the built message has bit 0x1 but not 0x2, so its
        // isInitialized is false and an UninitializedMessageException is thrown instead of
        // returning it.
        Whiteboard$WBPoint result = buildPartial();
        if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
        }
        return result;
    }

    public Whiteboard$WBPoint buildPartial() {
        Whiteboard$WBPoint result = new Whiteboard$WBPoint(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
            to_bitField0_ |= 0x00000001;
        }
        // Values are copied whether or not their bit is set; only the bits decide has, so after
        // clearX the result has x of 0 and hasX false.
        result.x_ = x_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
            to_bitField0_ |= 0x00000002;
        }
        result.y_ = y_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
            to_bitField0_ |= 0x00000004;
        }
        result.timestamp_ = timestamp_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
    }

    public Whiteboard$WBPoint$Builder mergeFrom(Message other) {
        if (other instanceof Whiteboard$WBPoint) {
            return mergeFrom((Whiteboard$WBPoint)other);
        } else {
            super.mergeFrom(other);
            return this;
        }
    }

    public Whiteboard$WBPoint$Builder mergeFrom(Whiteboard$WBPoint other) {
        // Identity check against the shared default instance, which is returned early; any other
        // message goes through the per-field checks.
        if (other == Whiteboard$WBPoint.getDefaultInstance()) return this;
        // Only fields the other message has overwrite this builder. Example: a builder holding x 1
        // and y 2 merged with a point that has only y 5 ends with x 1 and y 5.
        if (other.hasX()) {
            setX(other.getX());
        }
        if (other.hasY()) {
            setY(other.getY());
        }
        if (other.hasTimestamp()) {
            setTimestamp(other.getTimestamp());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
    }

    /**
     * timestamp is optional, so only x and y decide whether build succeeds.
     */
    public final boolean isInitialized() {
        if (!hasX()) {

            return false;
        }
        if (!hasY()) {

            return false;
        }
        return true;
    }

    public Whiteboard$WBPoint$Builder mergeFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        Whiteboard$WBPoint parsedMessage = null;
        try {
            parsedMessage = Whiteboard$WBPoint.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
            // On a parse error the partly read message is taken from the exception, so the finally
            // block still merges the fields read before the failure while the exception
            // propagates.
            parsedMessage = (Whiteboard$WBPoint) e.getUnfinishedMessage();
            throw e;
        } finally {
            if (parsedMessage != null) {
                mergeFrom(parsedMessage);
            }
        }
        return this;
    }
    private int bitField0_;

    private float x_ ;
    public boolean hasX() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public float getX() {
        return x_;
    }
    public Whiteboard$WBPoint$Builder setX(float value) {
        // Setting the bit is what makes hasX true even for a value of 0, and onChanged passes the
        // edit on to any parent builder.
        bitField0_ |= 0x00000001;
        x_ = value;
        onChanged();
        return this;
    }
    public Whiteboard$WBPoint$Builder clearX() {
        bitField0_ = (bitField0_ & ~0x00000001);
        x_ = 0F;
        onChanged();
        return this;
    }

    private float y_ ;
    public boolean hasY() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public float getY() {
        return y_;
    }
    public Whiteboard$WBPoint$Builder setY(float value) {
        bitField0_ |= 0x00000002;
        y_ = value;
        onChanged();
        return this;
    }
    public Whiteboard$WBPoint$Builder clearY() {
        bitField0_ = (bitField0_ & ~0x00000002);
        y_ = 0F;
        onChanged();
        return this;
    }

    private int timestamp_ ;
    public boolean hasTimestamp() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public int getTimestamp() {
        return timestamp_;
    }
    public Whiteboard$WBPoint$Builder setTimestamp(int value) {
        bitField0_ |= 0x00000004;
        timestamp_ = value;
        onChanged();
        return this;
    }
    public Whiteboard$WBPoint$Builder clearTimestamp() {
        bitField0_ = (bitField0_ & ~0x00000004);
        timestamp_ = 0;
        onChanged();
        return this;
    }
}
