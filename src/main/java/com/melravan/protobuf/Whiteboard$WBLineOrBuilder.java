package com.melravan.protobuf;

import com.google.protobuf.MessageOrBuilder;

import java.util.List;

public interface Whiteboard$WBLineOrBuilder
        extends MessageOrBuilder {

    /**
     * <code>repeated .WBPoint points = 1;</code>
     */
    List<Whiteboard$WBPoint>
    getPointsList();
    /**
     * <code>repeated .WBPoint points = 1;</code>
     */
    Whiteboard$WBPoint getPoints(int index);
    /**
     * <code>repeated .WBPoint points = 1;</code>
     */
    int getPointsCount();
    /**
     * <code>repeated .WBPoint points = 1;</code>
     */
    List<? extends Whiteboard$WBPointOrBuilder>
    getPointsOrBuilderList();
    /**
     * <code>repeated .WBPoint points = 1;</code>
     */
    Whiteboard$WBPointOrBuilder getPointsOrBuilder(
            int index);

    /**
     * <code>required .WBLine.TouchEvent touchEvent = 2;</code>
     */
    boolean hasTouchEvent();
    /**
     * <code>required .WBLine.TouchEvent touchEvent = 2;</code>
     */
    Whiteboard$WBLine$TouchEvent getTouchEvent();

    /**
     * <code>optional float width = 3;</code>
     */
    boolean hasWidth();
    /**
     * <code>optional float width = 3;</code>
     */
    float getWidth();

    /**
     * <code>optional uint32 color = 4;</code>
     */
    boolean hasColor();
    /**
     * <code>optional uint32 color = 4;</code>
     */
    int getColor();

    /**
     * <code>optional .WBLine.Tool tool = 5;</code>
     */
    boolean hasTool();
    /**
     * <code>optional .WBLine.Tool tool = 5;</code>
     */
    Whiteboard$WBLine$Tool getTool();
}
