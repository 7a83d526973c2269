package com.melravan.whiteboard;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

/**
 * Drawing state shared by the board screens. The pen fields are used while recording, the buffer
 * fields while playing back. Color.CLEAR (the instance itself) marks the eraser.
 */
public final class DrawConfig {
    /** Created by GdxBoardView on the render thread, since a ShapeRenderer needs GL. */
    public static ShapeRenderer shapeRenderer;
    public static Color penColor = new Color(0x333333ff);
    /** Pen width in pixels. */
    public static int penWidth = 4;
    /** TimeUtils.millis() at the start of recording, moved on by the time spent paused. */
    public static long startTime;
    public static Color bufferColor = new Color(0x333333ff);
    /** Playback pen width in pixels. */
    public static int bufferWidth = 4;

    private DrawConfig() {
    }
}
