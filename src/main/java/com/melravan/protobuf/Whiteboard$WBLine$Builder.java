/*
 * Collects the values of a WBLine (a repeated list of WBPoint plus touch event, width, color and
 * tool) and produces an immutable Whiteboard$WBLine through build or buildPartial. The points list
 * lives in one of two places. By default it is points_, shared copy-on-write with the messages it
 * came from or was given to. Once a nested builder is requested, it moves into a
 * RepeatedFieldBuilder and points_ is set to null. bitField0_ tracks the presence of the four
 * singular fields and the ownership of the list, and buildPartial translates it into the message's
 * layout. Stream parsing goes through PARSER and merges even a partial result before rethrowing.
 */
package com.melravan.protobuf;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.RepeatedFieldBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builder for WBLine. Builder bits: 0x1 points, 0x2 touchEvent, 0x4 width, 0x8 color, 0x10 tool.
 * A repeated field's bit only says that its list is this builder's own mutable copy; the
 * message itself keeps no bit for it, so the message bits of the later fields are one lower.
 */
public final class Whiteboard$WBLine$Builder extends
        GeneratedMessage.Builder<Whiteboard$WBLine$Builder> implements
        Whiteboard$WBLineOrBuilder {
    /**
     * Returns the same descriptor as getDescriptorForType, and can be called without an instance.
     */
    public static final Descriptors.Descriptor
    getDescriptor() {
        return Whiteboard.internal_static_WBLine_descriptor;
    }

    protected GeneratedMessage.FieldAccessorTable
    internalGetFieldAccessorTable() {
        return Whiteboard.internal_static_WBLine_fieldAccessorTable
                .ensureFieldAccessorsInitialized(Whiteboard$WBLine.class, Whiteboard$WBLine$Builder.class);
    }

    // Construct using Whiteboard$WBLine.newBuilder()
    private Whiteboard$WBLine$Builder() {
        maybeForceBuilderInitialization();
    }

    // parent is a GeneratedMessage.BuilderParent, a type only GeneratedMessage's subclasses may
    // name; Whiteboard.BuilderAccess hands it on.
    Whiteboard$WBLine$Builder(
            Object parent) {
        // The parent lets onChanged in this builder notify the enclosing builder.
        super(Whiteboard.BuilderAccess.parent(parent));
        maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
        // Only points has a field builder. When it is forced, points_ is null from construction
        // on.
        if (Whiteboard.BuilderAccess.alwaysUseFieldBuilders()) {
            getPointsFieldBuilder();
        }
    }
    static Whiteboard$WBLine$Builder create() {
        return new Whiteboard$WBLine$Builder();
    }

    /**
     * On the plain path, the list goes back to the shared empty list and its ownership bit is
     * dropped. In builder mode, the RepeatedFieldBuilder is cleared in place and tracks its own
     * list, so the bit is left alone. The enum fields return to TOUCHBEGAN and PEN.
     */
    public Whiteboard$WBLine$Builder clear() {
        super.clear();
        if (pointsBuilder_ == null) {
            points_ = Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00000001);
        } else {
            pointsBuilder_.clear();
        }
        touchEvent_ = Whiteboard$WBLine$TouchEvent.TOUCHBEGAN;
        bitField0_ = (bitField0_ & ~0x00000002);
        width_ = 0F;
        bitField0_ = (bitField0_ & ~0x00000004);
        color_ = 0;
        bitField0_ = (bitField0_ & ~0x00000008);
        tool_ = Whiteboard$WBLine$Tool.PEN;
        bitField0_ = (bitField0_ & ~0x00000010);
        return this;
    }

    public Whiteboard$WBLine$Builder clone() {
        // buildPartial lets a builder that lacks touchEvent still be cloned. It also wraps points_
        // and clears its ownership bit in this builder.
        return create().mergeFrom(buildPartial());
    }

    public Descriptors.Descriptor
    getDescriptorForType() {
        return Whiteboard.internal_static_WBLine_descriptor;
    }

    public Whiteboard$WBLine getDefaultInstanceForType() {
        return Whiteboard$WBLine.getDefaultInstance();
    }

    public Whiteboard$WBLine build() {
        // Throws when touchEvent is unset or when any point is not initialized.
        Whiteboard$WBLine result = buildPartial();
        if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
        }
        return result;
    }

    /**
     * Besides copying values, this changes the builder. An owned list is wrapped as unmodifiable
     * and its bit is cleared, so the message and this builder share one list. The next edit then
     * copies it first through ensurePointsIsMutable.
     */
    public Whiteboard$WBLine buildPartial() {
        Whiteboard$WBLine result = new Whiteboard$WBLine(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (pointsBuilder_ == null) {
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                points_ = Collections.unmodifiableList(points_);
                bitField0_ = (bitField0_ & ~0x00000001);
            }
            result.points_ = points_;
        } else {
            result.points_ = pointsBuilder_.build();
        }
        // Each singular bit moves down one place. For example, builder bits 0x1B (owned list,
        // touchEvent, color, tool) become message bits 0x1 | 0x4 | 0x8 = 0xD.
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
            to_bitField0_ |= 0x00000001;
        }
        result.touchEvent_ = touchEvent_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
            to_bitField0_ |= 0x00000002;
        }
        result.width_ = width_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
            to_bitField0_ |= 0x00000004;
        }
        result.color_ = color_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
            to_bitField0_ |= 0x00000008;
        }
        result.tool_ = tool_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
    }

    public Whiteboard$WBLine$Builder mergeFrom(Message other) {
        // A WBLine takes the typed path. Any other message goes to the superclass's
        // reflection-based merge.
        if (other instanceof Whiteboard$WBLine) {
            return mergeFrom((Whiteboard$WBLine)other);
        } else {
            super.mergeFrom(other);
            return this;
        }
    }

    public Whiteboard$WBLine$Builder mergeFrom(Whiteboard$WBLine other) {
        // Points from other are appended after the existing ones. Singular fields are overwritten
        // only where other has them set.
        if (other == Whiteboard$WBLine.getDefaultInstance()) return this;
        if (pointsBuilder_ == null) {
            if (!other.points_.isEmpty()) {
                // An empty list simply adopts other's list without copying. The ownership bit is
                // cleared, so a later edit copies the list first.
                if (points_.isEmpty()) {
                    points_ = other.points_;
                    bitField0_ = (bitField0_ & ~0x00000001);
                } else {
                    ensurePointsIsMutable();
                    points_.addAll(other.points_);
                }
                onChanged();
            }
        } else {
            if (!other.points_.isEmpty()) {
                // An empty field builder is disposed, and the plain path is used instead. A new
                // builder is made only when BuilderAccess forces it; otherwise pointsBuilder_
                // stays null and plain mode resumes.
                if (pointsBuilder_.isEmpty()) {
                    pointsBuilder_.dispose();
                    pointsBuilder_ = null;
                    points_ = other.points_;
                    bitField0_ = (bitField0_ & ~0x00000001);
                    pointsBuilder_ =
                            Whiteboard.BuilderAccess.alwaysUseFieldBuilders() ?
                                    getPointsFieldBuilder() : null;
                } else {
                    pointsBuilder_.addAllMessages(other.points_);
                }
            }
        }
        if (other.hasTouchEvent()) {
            setTouchEvent(other.getTouchEvent());
        }
        if (other.hasWidth()) {
            setWidth(other.getWidth());
        }
        if (other.hasColor()) {
            setColor(other.getColor());
        }
        if (other.hasTool()) {
            setTool(other.getTool());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
    }

    /**
     * touchEvent is the only required field. An empty points list passes, and each point that is
     * present must be initialized.
     */
    public final boolean isInitialized() {
        if (!hasTouchEvent()) {

            return false;
        }
        // getPoints reads from whichever mode is active.
        for (int i = 0; i < getPointsCount(); i++) {
            if (!getPoints(i).isInitialized()) {

                return false;
            }
        }
        return true;
    }

    /**
     * parsePartialFrom does no required-field check. On failure, the partial message from the
     * exception is merged in the finally block before the exception propagates, so points read
     * before the error are kept.
     */
    public Whiteboard$WBLine$Builder mergeFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        Whiteboard$WBLine parsedMessage = null;
        try {
            parsedMessage = Whiteboard$WBLine.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
            parsedMessage = (Whiteboard$WBLine) e.getUnfinishedMessage();
            throw e;
        } finally {
            if (parsedMessage != null) {
                mergeFrom(parsedMessage);
            }
        }
        return this;
    }
    private int bitField0_;

    /**
     * Starts as the shared immutable empty list, so it is not owned until ensurePointsIsMutable
     * copies it. It is null in builder mode.
     */
    private List<Whiteboard$WBPoint> points_ =
            Collections.emptyList();
    /**
     * Copies only when bit 0x1 is clear. For example, after mergeFrom has adopted another
     * message's 3 points, the first addPoints copies those 3 into a new ArrayList, sets the bit,
     * then appends a fourth. The other message's list is left untouched.
     */
    private void ensurePointsIsMutable() {
        if (!((bitField0_ & 0x00000001) == 0x00000001)) {
            points_ = new ArrayList<Whiteboard$WBPoint>(points_);
            bitField0_ |= 0x00000001;
        }
    }

    private RepeatedFieldBuilder<
            Whiteboard$WBPoint, Whiteboard$WBPoint$Builder, Whiteboard$WBPointOrBuilder> pointsBuilder_;

    /**
     * Returns a read-only view, so callers cannot change the list without going through
     * ensurePointsIsMutable.
     */
    public List<Whiteboard$WBPoint> getPointsList() {
        if (pointsBuilder_ == null) {
            return Collections.unmodifiableList(points_);
        } else {
            return pointsBuilder_.getMessageList();
        }
    }
    public int getPointsCount() {
        if (pointsBuilder_ == null) {
            return points_.size();
        } else {
            return pointsBuilder_.getCount();
        }
    }
    public Whiteboard$WBPoint getPoints(int index) {
        if (pointsBuilder_ == null) {
            return points_.get(index);
        } else {
            return pointsBuilder_.getMessage(index);
        }
    }
    /**
     * On the plain path the index must lie within the current list, or List.set throws
     * IndexOutOfBoundsException. The list is copied before the write, so a list shared with a
     * message is never changed.
     */
    public Whiteboard$WBLine$Builder setPoints(
            int index, Whiteboard$WBPoint value) {
        if (pointsBuilder_ == null) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensurePointsIsMutable();
            points_.set(index, value);
            onChanged();
        } else {
            pointsBuilder_.setMessage(index, value);
        }
        return this;
    }
    /**
     * builderForValue is built at once, so later edits to it are not seen here.
     */
    public Whiteboard$WBLine$Builder setPoints(
            int index, Whiteboard$WBPoint$Builder builderForValue) {
        if (pointsBuilder_ == null) {
            ensurePointsIsMutable();
            points_.set(index, builderForValue.build());
            onChanged();
        } else {
            pointsBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
    }
    /**
     * On the plain path, null is rejected before the list is copied.
     */
    public Whiteboard$WBLine$Builder addPoints(Whiteboard$WBPoint value) {
        if (pointsBuilder_ == null) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensurePointsIsMutable();
            points_.add(value);
            onChanged();
        } else {
            pointsBuilder_.addMessage(value);
        }
        return this;
    }
    public Whiteboard$WBLine$Builder addPoints(
            int index, Whiteboard$WBPoint value) {
        if (pointsBuilder_ == null) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensurePointsIsMutable();
            points_.add(index, value);
            onChanged();
        } else {
            pointsBuilder_.addMessage(index, value);
        }
        return this;
    }
    public Whiteboard$WBLine$Builder addPoints(
            Whiteboard$WBPoint$Builder builderForValue) {
        if (pointsBuilder_ == null) {
            ensurePointsIsMutable();
            points_.add(builderForValue.build());
            onChanged();
        } else {
            pointsBuilder_.addMessage(builderForValue.build());
        }
        return this;
    }
    public Whiteboard$WBLine$Builder addPoints(
            int index, Whiteboard$WBPoint$Builder builderForValue) {
        if (pointsBuilder_ == null) {
            ensurePointsIsMutable();
            points_.add(index, builderForValue.build());
            onChanged();
        } else {
            pointsBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
    }
    /**
     * Makes the list owned, then appends the values in iteration order.
     */
    public Whiteboard$WBLine$Builder addAllPoints(
            Iterable<? extends Whiteboard$WBPoint> values) {
        if (pointsBuilder_ == null) {
            ensurePointsIsMutable();
            com.google.protobuf.AbstractMessageLite.Builder.addAll(
                    values, points_);
            onChanged();
        } else {
            pointsBuilder_.addAllMessages(values);
        }
        return this;
    }
    /**
     * Replaces the list instead of emptying it, since it may be shared with a built message.
     */
    public Whiteboard$WBLine$Builder clearPoints() {
        if (pointsBuilder_ == null) {
            points_ = Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00000001);
            onChanged();
        } else {
            pointsBuilder_.clear();
        }
        return this;
    }
    /**
     * Copies before removing, for the same sharing reason. On the plain path, an index out of
     * range throws from List.remove.
     */
    public Whiteboard$WBLine$Builder removePoints(int index) {
        if (pointsBuilder_ == null) {
            ensurePointsIsMutable();
            points_.remove(index);
            onChanged();
        } else {
            pointsBuilder_.remove(index);
        }
        return this;
    }
    /**
     * Switches points to builder mode for good. This class sets pointsBuilder_ back to null only
     * inside mergeFrom, and only when the builder was empty.
     */
    public Whiteboard$WBPoint$Builder getPointsBuilder(
            int index) {
        return getPointsFieldBuilder().getBuilder(index);
    }
    /**
     * Unlike getPointsBuilder, reading through this method does not force builder mode.
     */
    public Whiteboard$WBPointOrBuilder getPointsOrBuilder(
            int index) {
        if (pointsBuilder_ == null) {
            return points_.get(index);
        } else {
            return pointsBuilder_.getMessageOrBuilder(index);
        }
    }
    public List<? extends Whiteboard$WBPointOrBuilder>
    getPointsOrBuilderList() {
        if (pointsBuilder_ != null) {
            return pointsBuilder_.getMessageOrBuilderList();
        } else {
            return Collections.unmodifiableList(points_);
        }
    }
    /**
     * Appends a new element that starts as the default WBPoint and returns its builder, forcing
     * builder mode.
     */
    public Whiteboard$WBPoint$Builder addPointsBuilder() {
        return getPointsFieldBuilder().addBuilder(
                Whiteboard$WBPoint.getDefaultInstance());
    }
    public Whiteboard$WBPoint$Builder addPointsBuilder(
            int index) {
        return getPointsFieldBuilder().addBuilder(
                index, Whiteboard$WBPoint.getDefaultInstance());
    }
    public List<Whiteboard$WBPoint$Builder>
    getPointsBuilderList() {
        return getPointsFieldBuilder().getBuilderList();
    }
    /**
     * Passes the current list and whether it is owned, so the RepeatedFieldBuilder knows whether
     * it may edit that list or must copy it. points_ is then set to null.
     */
    private RepeatedFieldBuilder<
            Whiteboard$WBPoint, Whiteboard$WBPoint$Builder, Whiteboard$WBPointOrBuilder>
    getPointsFieldBuilder() {
        if (pointsBuilder_ == null) {
            pointsBuilder_ = new RepeatedFieldBuilder<
                    Whiteboard$WBPoint, Whiteboard$WBPoint$Builder, Whiteboard$WBPointOrBuilder>(
                    points_,
                    ((bitField0_ & 0x00000001) == 0x00000001),
                    getParentForChildren(),
                    isClean());
            points_ = null;
        }
        return pointsBuilder_;
    }

    /**
     * Required by isInitialized. getTouchEvent returns TOUCHBEGAN when the field is unset, and
     * setting TOUCHBEGAN explicitly still sets the bit.
     */
    private Whiteboard$WBLine$TouchEvent touchEvent_ = Whiteboard$WBLine$TouchEvent.TOUCHBEGAN;
    public boolean hasTouchEvent() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public Whiteboard$WBLine$TouchEvent getTouchEvent() {
        return touchEvent_;
    }
    public Whiteboard$WBLine$Builder setTouchEvent(Whiteboard$WBLine$TouchEvent value) {
        if (value == null) {
            throw new NullPointerException();
        }
        bitField0_ |= 0x00000002;
        touchEvent_ = value;
        onChanged();
        return this;
    }
    public Whiteboard$WBLine$Builder clearTouchEvent() {
        bitField0_ = (bitField0_ & ~0x00000002);
        touchEvent_ = Whiteboard$WBLine$TouchEvent.TOUCHBEGAN;
        onChanged();
        return this;
    }

    /**
     * Any float is stored, negative values and NaN included. clearWidth and clear reset it to 0.
     */
    private float width_ ;
    public boolean hasWidth() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public float getWidth() {
        return width_;
    }
    public Whiteboard$WBLine$Builder setWidth(float value) {
        bitField0_ |= 0x00000004;
        width_ = value;
        onChanged();
        return this;
    }
    public Whiteboard$WBLine$Builder clearWidth() {
        bitField0_ = (bitField0_ & ~0x00000004);
        width_ = 0F;
        onChanged();
        return this;
    }

    /**
     * Any int is stored, with no range check. clear resets it to 0.
     */
    private int color_ ;
    public boolean hasColor() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public int getColor() {
        return color_;
    }
    public Whiteboard$WBLine$Builder setColor(int value) {
        bitField0_ |= 0x00000008;
        color_ = value;
        onChanged();
        return this;
    }
    public Whiteboard$WBLine$Builder clearColor() {
        bitField0_ = (bitField0_ & ~0x00000008);
        color_ = 0;
        onChanged();
        return this;
    }

    /**
     * Optional. getTool returns PEN when the field is unset, so hasTool is needed to tell an
     * explicit PEN apart.
     */
    private Whiteboard$WBLine$Tool tool_ = Whiteboard$WBLine$Tool.PEN;
    public boolean hasTool() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    public Whiteboard$WBLine$Tool getTool() {
        return tool_;
    }
    public Whiteboard$WBLine$Builder setTool(Whiteboard$WBLine$Tool value) {
        if (value == null) {
            throw new NullPointerException();
        }
        bitField0_ |= 0x00000010;
        tool_ = value;
        onChanged();
        return this;
    }
    public Whiteboard$WBLine$Builder clearTool() {
        bitField0_ = (bitField0_ & ~0x00000010);
        tool_ = Whiteboard$WBLine$Tool.PEN;
        onChanged();
        return this;
    }
}
