package com.melravan.whiteboard;

import com.xxb2.protobuf.WBProtocol.WBCmdPoint;

/**
 * Owner of a recording board: told by GdxBoardView on the render thread when the screen exists,
 * when the board changes size and when a touch added a point to the current stroke.
 */
public interface BoardController {

    void onScreenCreated(PenScreen screen);

    /** Board size in pixels. */
    void onBoardResize(int width, int height);

    /**
     * point is the stroke's newest point (pixels, origin bottom left); state 0 pen down, 1 move,
     * -1 pen up.
     */
    void onStrokePoint(Stroke stroke, WBCmdPoint point, int state);
}
