package com.melravan.wb20.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.melravan.utils.BitmapUtil;
import com.melravan.utils.ColorPopupView;
import com.melravan.utils.Utils;
import com.melravan.utils.WidthPopupView;
import com.melravan.wb20.service.WBWritingFileService20;
import com.melravan.whiteboard.BoardController;
import com.melravan.whiteboard.CachedImage;
import com.melravan.whiteboard.DrawConfig;
import com.melravan.whiteboard.DrawFragment2;
import com.melravan.whiteboard.PenScreen;
import com.melravan.whiteboard.Stroke;
import com.melravan.whiteboard.StrokeStore;
import com.xxb2.protobuf.WBProtocol.WBCmdPoint;

/**
 * The recording side of DrawFragment2's board: what is drawn on the board is written to the
 * running WBWritingFileService20. The board works in pixels with the origin at the bottom left;
 * the record file in dip from the top left. Page changes, clearing and the question image also
 * go through here. All methods run on the render thread.
 */
public class BoardRenderer implements BoardController {
    private final DrawFragment2 fragment;
    private PenScreen screen;
    private int boardWidth;
    private int boardHeight;
    /** Pages up to this one have a saved canvas. */
    private int lastPage = 1;

    /** A new board starts with the first pen color and width, as DrawFragment2's indexes do. */
    public BoardRenderer(DrawFragment2 fragment) {
        this.fragment = fragment;
        DrawConfig.penColor = Utils.getGdxColor(ColorPopupView.getColor(0));
        DrawConfig.penWidth = (int) BitmapUtil.dip2px(fragment, WidthPopupView.getStrokeWidth(0));
    }

    private float toDip(float px) {
        return px / fragment.getResources().getDisplayMetrics().density;
    }

    /** The eraser (Color.CLEAR) is written as 0, any other color as ARGB. */
    public static int toArgb(Color color) {
        return color == Color.CLEAR ? 0 : Color.argb8888(color);
    }

    @Override
    public void onScreenCreated(PenScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onBoardResize(int width, int height) {
        this.boardWidth = width;
        this.boardHeight = height;
        WBWritingFileService20 service = WBWritingFileService20.getInstance();
        if (service != null) {
            service.setBoardSize(toDip(width), toDip(height));
        }
    }

    @Override
    public void onStrokePoint(Stroke stroke, WBCmdPoint point, int state) {
        WBWritingFileService20 service = WBWritingFileService20.getInstance();
        if (service == null) {
            return;
        }
        // The service may have started after the board's first resize.
        service.setBoardSize(toDip(boardWidth), toDip(boardHeight));
        if (state == 0) {
            service.writeStyle(toArgb(stroke.color()), toDip(stroke.width()));
        }
        service.writePoint(state, toDip(point.getX()), toDip(boardHeight - point.getY()),
                point.getTimestamp());
    }

    /** Keeps the canvas of page from and shows page to: its saved canvas, or a blank one. */
    public void changePage(int from, int to) {
        if (screen != null) {
            screen.setCurrentStroke(null);
            screen.savePage(from);
            if (to <= lastPage) {
                screen.loadPage(to);
            } else {
                screen.clearCanvas();
            }
        }
        lastPage = Math.max(lastPage, to);
        WBWritingFileService20 service = WBWritingFileService20.getInstance();
        if (service != null) {
            service.writePage(from, to);
        }
    }

    /** Clears strokes and images of the board. */
    public void clearBoard() {
        if (screen != null) {
            screen.clearBuffer();
        }
        WBWritingFileService20 service = WBWritingFileService20.getInstance();
        if (service != null) {
            service.writeClear();
        }
    }

    /**
     * Puts the question image (Utils.getQimgFilePath()) on the board at x, y (pixels from the
     * board's top left) with the given size.
     */
    public void placeImage(float x, float y, float width, float height) {
        String path = Utils.getQimgFilePath();
        if (screen != null && path != null) {
            StrokeStore.add(new CachedImage(Gdx.files.absolute(path), x, boardHeight - y - height,
                    width, height));
        }
        WBWritingFileService20 service = WBWritingFileService20.getInstance();
        if (service != null) {
            service.writeImage(toDip(x), toDip(y), toDip(width), toDip(height));
        }
    }
}
