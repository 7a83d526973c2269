/*
 * Holds one immutable line message, read from the protocol buffer wire format by a private parsing
 * constructor and written back by writeTo. Input enters through PARSER, which every static
 * parseFrom and parseDelimitedFrom method calls, or through a builder handed to the
 * package-private constructor. bitField0_ tracks which of the four singular fields are present,
 * while the repeated points field relies on its list alone. isInitialized and getSerializedSize
 * store their answers in fields that nothing resets, so they describe the message as it was when
 * first asked. The static block must call initFields on the default instance, because that
 * instance's constructor sets only the unknown fields.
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One touch event of a stroke: the points it carries (each with its own timestamp), the phase
 * (began, moved, ended, cancelled), and the pen's width, colour and tool. The enums TouchEvent and
 * Tool are entries 0 and 1 of this message's enum types.
 */
public final class Whiteboard$WBLine extends
        GeneratedMessage implements
        Whiteboard$WBLineOrBuilder {
    // Use Whiteboard$WBLine.newBuilder() to construct.
    Whiteboard$WBLine(GeneratedMessage.Builder<?> builder) {
        super(builder);
        this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Being private, this is reached only from the static block; it skips initFields, which the
     * block therefore calls straight after.
     */
    private Whiteboard$WBLine(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }

    private static final Whiteboard$WBLine defaultInstance;
    public static Whiteboard$WBLine getDefaultInstance() {
        return defaultInstance;
    }

    public final Whiteboard$WBLine getDefaultInstanceForType() {
        return defaultInstance;
    }

    private final UnknownFieldSet unknownFields;
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    private Whiteboard$WBLine(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Runs first so that any field absent from the input keeps its default: an empty points
        // list, TOUCHBEGAN, width 0, colour 0 and PEN.
        initFields();
        // Records whether points_ has been swapped for a writable ArrayList; it is separate from
        // bitField0_ because the points field has no presence bit.
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // 10 = field 1 length-delimited, 16 = field 2 varint, 29 = field 3 fixed 32 bits,
                // 32 = field 4 varint, 40 = field 5 varint.
                int tag = input.readTag();
                switch (tag) {
                    // readTag returns 0 at the end of the input, which is the normal way out of
                    // the loop.
                    case 0:
                        done = true;
                        break;
                    default: {
                        // Tags this switch does not know are stored in unknownFields; a false
                        // return, as on an end-group tag, stops the loop.
                        if (!parseUnknownField(input, unknownFields,
                                extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    case 10: {
                        // The list is created on the first point and frozen in finally.
                        if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                            points_ = new ArrayList<Whiteboard$WBPoint>();
                            mutable_bitField0_ |= 0x00000001;
                        }
                        // Each point is a length-delimited nested message parsed by
                        // WBPoint.PARSER, and repeated occurrences are appended in wire order.
                        points_.add(input.readMessage(Whiteboard$WBPoint.PARSER, extensionRegistry));
                        break;
                    }
                    case 16: {
                        int rawValue = input.readEnum();
                        // Unknown numbers are kept as unknown field 2, so hasTouchEvent stays false.
                        Whiteboard$WBLine$TouchEvent value = Whiteboard$WBLine$TouchEvent.valueOf(rawValue);
                        if (value == null) {
                            unknownFields.mergeVarintField(2, rawValue);
                        } else {
                            bitField0_ |= 0x00000001;
                            touchEvent_ = value;
                        }
                        break;
                    }
                    case 29: {
                        // If the field occurs twice, the later value overwrites the earlier one,
                        // so the last occurrence on the wire wins.
                        bitField0_ |= 0x00000002;
                        width_ = input.readFloat();
                        break;
                    }
                    case 32: {
                        bitField0_ |= 0x00000004;
                        // readUInt32 keeps the low 32 bits in a Java int, so colours above
                        // 0x7FFFFFFF come back negative, for example 0xFF0000FF reads as
                        // -16776961.
                        color_ = input.readUInt32();
                        break;
                    }
                    case 40: {
                        int rawValue = input.readEnum();
                        Whiteboard$WBLine$Tool value = Whiteboard$WBLine$Tool.valueOf(rawValue);
                        if (value == null) {
                            // As with touchEvent, an unrecognised number is kept as unknown field
                            // 5 and hasTool stays false.
                            unknownFields.mergeVarintField(5, rawValue);
                        } else {
                            bitField0_ |= 0x00000008;
                            tool_ = value;
                        }
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaching the partly filled message lets a caller merge whatever was read before the
            // error.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Other I/O failures are wrapped, so this constructor throws only
            // InvalidProtocolBufferException.
            throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
        } finally {
            // finally also runs on failure, so an unfinished message still gets a read-only list
            // and built unknown fields; when no point arrived, points_ is still the empty list
            // from initFields.
            if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                points_ = Collections.unmodifiableList(points_);
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        return Whiteboard.internal_static_WBLine_descriptor;
    }

    protected final GeneratedMessage.FieldAccessorTable
    internalGetFieldAccessorTable() {
        return Whiteboard.internal_static_WBLine_fieldAccessorTable
                .ensureFieldAccessorsInitialized(Whiteboard$WBLine.class, Whiteboard$WBLine$Builder.class);
    }

    public static Parser<Whiteboard$WBLine> PARSER =
            new AbstractParser<Whiteboard$WBLine>() {
                public Whiteboard$WBLine parsePartialFrom(
                        CodedInputStream input,
                        ExtensionRegistryLite extensionRegistry)
                        throws InvalidProtocolBufferException {
                    return new Whiteboard$WBLine(input, extensionRegistry);
                }
            };

    public final Parser<Whiteboard$WBLine> getParserForType() {
        return PARSER;
    }

    /**
     * Presence bits: 0x1 touchEvent, 0x2 width, 0x4 color, 0x8 tool. The repeated points field
     * has no bit.
     */
    int bitField0_;
    public static final int POINTS_FIELD_NUMBER = 1;
    List<Whiteboard$WBPoint> points_;
    public final List<Whiteboard$WBPoint> getPointsList() {
        return points_;
    }
    public final List<? extends Whiteboard$WBPointOrBuilder>
    getPointsOrBuilderList() {
        return points_;
    }
    public final int getPointsCount() {
        return points_.size();
    }
    public final Whiteboard$WBPoint getPoints(int index) {
        return points_.get(index);
    }
    public final Whiteboard$WBPointOrBuilder getPointsOrBuilder(
            int index) {
        return points_.get(index);
    }

    public static final int TOUCHEVENT_FIELD_NUMBER = 2;
    Whiteboard$WBLine$TouchEvent touchEvent_;
    public final boolean hasTouchEvent() {
        return (((bitField0_ & 0x00000001) == 0x00000001));
    }
    /**
     * With field 2 absent after parsing, this returns TOUCHBEGAN from initFields; only
     * hasTouchEvent tells that apart from an explicit TOUCHBEGAN.
     */
    public final Whiteboard$WBLine$TouchEvent getTouchEvent() {
        return touchEvent_;
    }

    public static final int WIDTH_FIELD_NUMBER = 3;
    float width_;
    public final boolean hasWidth() {
        return (((bitField0_ & 0x00000002) == 0x00000002));
    }
    public final float getWidth() {
        return width_;
    }

    public static final int COLOR_FIELD_NUMBER = 4;
    int color_;
    public final boolean hasColor() {
        return (((bitField0_ & 0x00000004) == 0x00000004));
    }
    /**
     * An ARGB colour; as uint32 on the wire it takes 5 bytes even when the int is negative.
     */
    public final int getColor() {
        return color_;
    }

    public static final int TOOL_FIELD_NUMBER = 5;
    Whiteboard$WBLine$Tool tool_;
    public final boolean hasTool() {
        return (((bitField0_ & 0x00000008) == 0x00000008));
    }
    public final Whiteboard$WBLine$Tool getTool() {
        // Returns PEN from initFields when field 5 was absent or held an unknown number.
        return tool_;
    }

    private void initFields() {
        points_ = Collections.emptyList();
        touchEvent_ = Whiteboard$WBLine$TouchEvent.TOUCHBEGAN;
        width_ = 0F;
        color_ = 0;
        tool_ = Whiteboard$WBLine$Tool.PEN;
    }
    /**
     * -1 means not yet checked, 0 means false and 1 means true.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized != -1) return isInitialized == 1;

        // touchEvent is the one singular field whose absence fails the check; width, colour and
        // tool may all be missing.
        if (!hasTouchEvent()) {
            memoizedIsInitialized = 0;
            return false;
        }
        // Every point needs its own x and y.
        for (int i = 0; i < getPointsCount(); i++) {
            if (!getPoints(i).isInitialized()) {
                memoizedIsInitialized = 0;
                return false;
            }
        }
        memoizedIsInitialized = 1;
        return true;
    }

    public final void writeTo(CodedOutputStream output)
            throws IOException {
        // Computes and stores the sizes first, including each point's, because writeMessage needs
        // them for the length prefixes.
        getSerializedSize();
        // Fields are written in field-number order, points first, then 2 to 5, then unknown
        // fields; enum numbers parsed as unknown therefore come out after the known fields.
        for (int i = 0; i < points_.size(); i++) {
            output.writeMessage(1, points_.get(i));
        }
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
            output.writeEnum(2, touchEvent_.getNumber());
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
            output.writeFloat(3, width_);
        }
        if (((bitField0_ & 0x00000004) == 0x00000004)) {
            output.writeUInt32(4, color_);
        }
        if (((bitField0_ & 0x00000008) == 0x00000008)) {
            output.writeEnum(5, tool_.getNumber());
        }
        getUnknownFields().writeTo(output);
    }

    /**
     * -1 marks a size not yet computed. For example, touchEvent and width alone give 2 bytes (tag
     * 16 plus a one-byte varint) plus 5 bytes (tag 29 plus 4 float bytes), 7 in all.
     */
    private int memoizedSerializedSize = -1;
    public final int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        for (int i = 0; i < points_.size(); i++) {
            size += CodedOutputStream
                    .computeMessageSize(1, points_.get(i));
        }
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
            size += CodedOutputStream
                    .computeEnumSize(2, touchEvent_.getNumber());
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
            size += CodedOutputStream
                    .computeFloatSize(3, width_);
        }
        if (((bitField0_ & 0x00000004) == 0x00000004)) {
            size += CodedOutputStream
                    .computeUInt32Size(4, color_);
        }
        if (((bitField0_ & 0x00000008) == 0x00000008)) {
            size += CodedOutputStream
                    .computeEnumSize(5, tool_.getNumber());
        }
        size += getUnknownFields().getSerializedSize();
        // Stored without ever being cleared, so a later change to the fields would not be
        // reflected.
        memoizedSerializedSize = size;
        return size;
    }

    private static final long serialVersionUID = 0L;
    protected final Object writeReplace()
            throws ObjectStreamException {
        // Java serialization goes through the superclass's replacement object instead of these
        // fields.
        return super.writeReplace();
    }

    /**
     * The parseFrom overloads throw when the result fails isInitialized, for example when
     * touchEvent is absent.
     */
    public static Whiteboard$WBLine parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static Whiteboard$WBLine parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static Whiteboard$WBLine parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static Whiteboard$WBLine parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static Whiteboard$WBLine parseFrom(InputStream input)
            throws IOException {
        return PARSER.parseFrom(input);
    }
    public static Whiteboard$WBLine parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads a varint length before the message, so several messages can share one stream; returns
     * null when the stream is already at its end.
     */
    public static Whiteboard$WBLine parseDelimitedFrom(InputStream input)
            throws IOException {
        return PARSER.parseDelimitedFrom(input);
    }
    public static Whiteboard$WBLine parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static Whiteboard$WBLine parseFrom(
            CodedInputStream input)
            throws IOException {
        return PARSER.parseFrom(input);
    }
    public static Whiteboard$WBLine parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return PARSER.parseFrom(input, extensionRegistry);
    }

    public static Whiteboard$WBLine$Builder newBuilder() { return Whiteboard$WBLine$Builder.create(); }
    public final Whiteboard$WBLine$Builder newBuilderForType() { return newBuilder(); }
    /**
     * A fresh builder receives the prototype's fields by merging.
     */
    public static Whiteboard$WBLine$Builder newBuilder(Whiteboard$WBLine prototype) {
        return newBuilder().mergeFrom(prototype);
    }
    public final Whiteboard$WBLine$Builder toBuilder() { return newBuilder(this); }

    /**
     * The parent is told about changes so that a builder nested inside another builder stays in
     * step with it.
     */
    protected final Whiteboard$WBLine$Builder newBuilderForType(
            GeneratedMessage.BuilderParent parent) {
        Whiteboard$WBLine$Builder builder = new Whiteboard$WBLine$Builder(parent);
        return builder;
    }

    static {
        // initFields supplies the defaults that the default instance's getters return.
        defaultInstance = new Whiteboard$WBLine(true);
        defaultInstance.initFields();
    }
}
