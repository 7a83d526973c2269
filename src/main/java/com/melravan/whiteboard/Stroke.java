package com.melravan.whiteboard;

import com.badlogic.gdx.graphics.Color;
import com.xxb2.protobuf.WBProtocol.WBCmdPoint;

import java.util.ArrayList;

/**
 * One pen stroke: its color (Color.CLEAR for the eraser), width in pixels and points in order.
 */
public final class Stroke {
    private final Color color;
    private final int width;
    private final ArrayList<WBCmdPoint> points = new ArrayList<WBCmdPoint>();

    public Stroke(Color color, int width) {
        this.color = color;
        this.width = width;
    }

    public void add(WBCmdPoint point) {
        points.add(point);
    }

    /** The live list. */
    public ArrayList<WBCmdPoint> points() {
        return points;
    }

    public WBCmdPoint pointAt(int index) {
        return points.get(index);
    }

    public int size() {
        return points.size();
    }

    public Color color() {
        return color;
    }

    public int width() {
        return width;
    }
}
