/*
 * Draws one whiteboard layer with libGDX and turns touch input and incoming points into strokes
 * rasterised into frameBuffer. Each frame draws the background, then grey bars outside the page
 * using the PlayerFragment2 offsets, then StrokeStore images under its lock, and finally the
 * canvas texture. Touch events build currentStroke from screen points with Y flipped. renderStroke
 * stamps the brush texture along a Catmull-Rom spline through the stroke's points, or, when the
 * stroke colour is Color.CLEAR, cuts transparent shapes instead. A second stroke, strokeBuffer, is
 * filled point by point and drawn by drawBuffer, whose eraser path uses the two points kept by
 * setLastPoint.
 */
package com.melravan.whiteboard;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.TimeUtils;
import com.melravan.utils.Utils;
import com.xxb2.protobuf.WBProtocol.WBCmdPoint;

import java.util.ArrayList;

public final class PenScreen extends BaseRenderScreen {
    /**
     * Kept apart from currentStroke: filled through addBufferPoint and drawn only by drawBuffer.
     */
    private Stroke strokeBuffer;
    private Color guideColor = new Color(0.756f, 0.756f, 0.756f, 1.0f);
    /**
     * The shared DrawConfig renderer, not created here, so dispose leaves it alone.
     */
    private ShapeRenderer clearRenderer = DrawConfig.shapeRenderer;
    private ShapeRenderer guideRenderer = new ShapeRenderer();
    private ShapeRenderer strokeRenderer = new ShapeRenderer();
    private int zoomScale = 0;

    public PenScreen(BoardController controller, int layerIndex) {
        super(controller, layerIndex);
        // The result is truncated to an int. Example: a 20 by 10 screen and a background 50 wide
        // give 200 / 50 + 1 = 5.
        zoomScale = (int) (((this.screenWidth * this.screenHeight) * 1.0f) / ((float) this.background.getWidth()) + 1.0f);
    }

    @Override
    public void render(float delta) {
        GL20 gl = Gdx.gl;
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        // Clears the colour buffer to fully transparent black before anything is drawn.
        gl.glClear(16384);
        this.batch.begin();
        // The texture coordinates run from 0 to zoomScale with v reversed, so the image is flipped
        // vertically and, if the texture wraps by repeating, tiled zoomScale times in each
        // direction.
        this.batch.draw(this.background, 0.0f, 0.0f, this.background.getWidth() * this.zoomScale,
                this.background.getHeight() * this.zoomScale, 0.0f, this.zoomScale, this.zoomScale, 0.0f);
        this.batch.end();
        this.batch.begin();
        this.guideRenderer.begin(ShapeRenderer.ShapeType.Filled);
        this.guideRenderer.setColor(this.guideColor);
        // Grey bars over the area outside the page
        if (PlayerFragment2.offsetX > 0.0f) {
            this.guideRenderer.rect(0.0f, 0.0f, PlayerFragment2.offsetX, this.screenHeight);
            this.guideRenderer.rect(this.screenWidth - PlayerFragment2.offsetX, 0.0f, PlayerFragment2.offsetX, this.screenHeight);
        }
        if (PlayerFragment2.offsetY > 0.0f) {
            this.guideRenderer.rect(0.0f, 0.0f, this.screenWidth, PlayerFragment2.offsetY);
            this.guideRenderer.rect(0.0f, this.screenHeight - PlayerFragment2.offsetY, this.screenWidth, PlayerFragment2.offsetY);
        }
        this.guideRenderer.end();
        this.batch.end();
        this.batch.begin();
        // The lock is held for the whole loop so that other code taking StrokeStore.lock cannot
        // change the image list during iteration.
        synchronized (StrokeStore.lock) {
            for (CachedImage cachedImage : StrokeStore.images()) {
                if (cachedImage != null) {
                    this.batch.draw(cachedImage, cachedImage.drawX() + PlayerFragment2.offsetX,
                            cachedImage.drawY() + PlayerFragment2.offsetY, (int) cachedImage.drawWidth(),
                            (int) cachedImage.drawHeight());
                }
            }
        }
        // The canvas texture is drawn last, covering the full screen over the cached images.
        this.batch.draw(this.canvasTexture, 0.0f, 0.0f, this.screenWidth, this.screenHeight);
        this.batch.end();
    }

    /**
     * Sums the straight-line lengths between consecutive points. Factor 1 gives two samples per
     * unit of length; any other factor gives one per two units. Example: (0,0), (3,4), (3,10) have
     * length 5 + 6 = 11, which yields 5 samples, or 22 with factor 1.
     */
    private static int estimatePointCount(ArrayList<WBCmdPoint> points, int point_size_factor) {
        double delta_norm = 0.0d;
        for (int i = 0; i < points.size() - 1; i++) {
            WBCmdPoint a = points.get(i);
            WBCmdPoint b = points.get(i + 1);
            delta_norm += Math
                    .sqrt((double) (((a.getX() - b.getX()) * (a.getX() - b.getX())) + ((a.getY() - b.getY()) * (a
                            .getY() - b.getY()))));
        }
        // The cast binds before the division, so 11.9 becomes 11 and then 5.
        int point_count = (int) delta_norm / 2;
        if (point_size_factor == 1) {
            point_count = (int) (2.0d * delta_norm);
        }
        // A list of zero length, such as an empty list, a single point or repeated identical
        // points, still gets 3 samples.
        if (point_count <= 0) {
            return 3;
        }
        return point_count;
    }

    /**
     * Renders currentStroke into frameBuffer; a stroke whose color is Color.CLEAR takes the eraser
     * branch. A null stroke leaves the buffer unchanged.
     */
    public void renderStroke(int number_of_points_factor) {
        this.frameBuffer.begin();
        if (this.currentStroke != null) {
            // This compares by reference, so only the Color.CLEAR instance itself selects the
            // eraser branch.
            if (this.currentStroke.color() != Color.CLEAR) {
                ArrayList<WBCmdPoint> points = this.currentStroke.points();
                // Strokes of one or two points draw nothing in this branch.
                if (points.size() > 2) {
                    int points_to_sample = estimatePointCount(points, number_of_points_factor);
                    // The 10000 cap bounds both the array size and the number of draw calls for
                    // very long strokes.
                    if (points_to_sample > 10000) {
                        points_to_sample = 10000;
                    }
                    Vector2[] calculated_points = new Vector2[points_to_sample];
                    Vector2[] cmds = new Vector2[points.size()];
                    for (int j = 0; j < points.size(); j++) {
                        WBCmdPoint cmd = points.get(j);
                        cmds[j] = new Vector2(cmd.getX(), cmd.getY());
                    }
                    // A stroke ending near its start is drawn as a closed spline
                    CatmullRomSpline<Vector2> spline;
                    // When Utils.distSq of the first and last points is under 50, the spline is
                    // built as continuous, so it joins back to its start.
                    if (Utils.distSq(points.get(0), points.get(points.size() - 1)) < 50.0f) {
                        spline = new CatmullRomSpline(cmds, true);
                    } else {
                        spline = new CatmullRomSpline(cmds, false);
                    }
                    this.stampBatch.begin();
                    this.stampBatch.enableBlending();
                    this.stampBatch.setBlendFunction(1, 771);
                    this.stampBatch.setColor(this.currentStroke.color());
                    for (int index = 0; index < points_to_sample; index++) {
                        // t runs from 0 to 1 inclusive, e.g. 0, 0.25, 0.5, 0.75, 1 for 5 samples.
                        // estimatePointCount can return 1, and Math.max keeps the divisor at 1 so
                        // that t stays 0.
                        calculated_points[index] = spline.valueAt(new Vector2(), ((float) index) / Math.max(1.0f, ((float) points_to_sample) - 1.0f));
                        // Each stamp is a square brush texture, stroke width on a side, shifted by
                        // the page offsets into screen space.
                        this.stampBatch.draw(this.brushTexture, calculated_points[index].x + PlayerFragment2.offsetX, calculated_points[index].y
                                + PlayerFragment2.offsetY, (float) this.currentStroke.width(), (float) this.currentStroke.width());
                    }
                    this.stampBatch.end();
                }
            } else {
                // Eraser: punch transparent circles and segments into the canvas
                int size = this.currentStroke.size();
                this.eraserRenderer.begin(ShapeRenderer.ShapeType.Filled);
                Pixmap.setBlending(Pixmap.Blending.None);
                if (size > 1) {
                    // For each consecutive pair, a circle of radius width/2 at the newer point and
                    // a bar of full width back to the older point give round joints along the
                    // path.
                    for (int index = 1; index < size; index++) {
                        // Alpha 0, so the shapes carry no colour, only transparency.
                        this.eraserRenderer.setColor(new Color(0.0f, 0.0f, 0.0f, 0.0f));
                        WBCmdPoint a = this.currentStroke.pointAt(index);
                        WBCmdPoint b = this.currentStroke.pointAt(index - 1);
                        this.eraserRenderer.circle(a.getX() + PlayerFragment2.offsetX, a.getY() + PlayerFragment2.offsetY,
                                ((float) this.currentStroke.width()) / 2.0f);
                        this.eraserRenderer.rectLine(b.getX() + PlayerFragment2.offsetX, b.getY() + PlayerFragment2.offsetY, a.getX()
                                + PlayerFragment2.offsetX, a.getY() + PlayerFragment2.offsetY, (float) this.currentStroke.width());
                    }
                } else if (size == 1) {
                    WBCmdPoint a = this.currentStroke.pointAt(0);
                    this.eraserRenderer.circle(a.getX() + PlayerFragment2.offsetX, a.getY() + PlayerFragment2.offsetY,
                            ((float) this.currentStroke.width()) / 2.0f);
                }
                Pixmap.setBlending(Pixmap.Blending.SourceOver);
                this.eraserRenderer.end();
            }
        }
        this.frameBuffer.end();
    }

    /**
     * Factor 0 gives the coarser sampling: one stamp per two units of length.
     */
    public void redraw() {
        renderStroke(0);
    }

    /**
     * Empties the image store, drops the active stroke and wipes the frame buffer, so the next
     * render shows nothing drawn.
     */
    public void clearBuffer() {
        Log.d("tag", "clearBuffer");
        StrokeStore.clear();
        this.currentStroke = null;
        clearCanvas();
    }

    @Override
    public void clearCanvas() {
        // Fills the whole frame buffer with Color.CLEAR.
        this.frameBuffer.begin();
        this.clearRenderer.begin(ShapeRenderer.ShapeType.Filled);
        this.clearRenderer.setColor(Color.CLEAR);
        this.clearRenderer.rect(0.0f, 0.0f, this.screenWidth, this.screenHeight);
        this.clearRenderer.end();
        this.frameBuffer.end();
    }

    /**
     * The timestamp is milliseconds since DrawConfig.startTime, narrowed to int. Points arriving
     * when no stroke is active are dropped.
     */
    private void addPointAt(float x, float y, int timestamp) {
        WBCmdPoint newPoint = WBCmdPoint.newBuilder().setX(x).setY(y).setTimestamp(timestamp).build();
        if (this.currentStroke != null) {
            this.currentStroke.add(newPoint);
        }
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // Pointer 1 is ignored. Any other pointer replaces currentStroke with a new one using the
        // current pen colour and width.
        if (pointer != 1) {
            // libGDX touch Y grows downward, while drawing coordinates grow upward, hence the
            // flip.
            float flippedY = ((float) this.screenHeight) - ((float) y);
            this.currentStroke = new Stroke(DrawConfig.penColor, DrawConfig.penWidth);
            addPointAt((float) x, flippedY, (int) (TimeUtils.millis() - DrawConfig.startTime));
        }
        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        // No pointer check here, so a release from any pointer adds a final point to the active
        // stroke.
        addPointAt((float) x, ((float) this.screenHeight) - ((float) y), (int) (TimeUtils.millis() - DrawConfig.startTime));
        return false;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        if (pointer != 1) {
            addPointAt((float) x, ((float) this.screenHeight) - ((float) y), (int) (TimeUtils.millis() - DrawConfig.startTime));
        }
        return false;
    }

    public void setCurrentStroke(Stroke stroke) {
        this.currentStroke = stroke;
    }

    public Stroke getCurrentStroke() {
        return this.currentStroke;
    }

    public void addPoint(WBCmdPoint point) {
        if (this.currentStroke != null) {
            this.currentStroke.add(point);
        }
    }

    public void setStrokeBuffer(Stroke stroke) {
        this.strokeBuffer = stroke;
    }

    public Stroke getStrokeBuffer() {
        return this.strokeBuffer;
    }

    public void addBufferPoint(WBCmdPoint point) {
        if (this.strokeBuffer != null) {
            this.strokeBuffer.add(point);
        }
    }

    /**
     * Call once per incoming point: the older lastPoint moves to previousPoint, so drawBuffer can
     * erase the segment between the two newest points.
     */
    public void setLastPoint(WBCmdPoint point) {
        this.previousPoint = this.lastPoint;
        this.lastPoint = point;
    }

    /**
     * When bufferColor equals Color.CLEAR, erases only around the latest point and along its segment
     * from the previous one. Otherwise it redraws the whole strokeBuffer, which must then be set.
     */
    public void drawBuffer(int number_of_points_factor) {
        this.frameBuffer.begin();
        // Reference comparison with Color.CLEAR, as in renderStroke.
        if (DrawConfig.bufferColor == Color.CLEAR) {
            this.stampBatch.begin();
            this.stampBatch.enableBlending();
            this.stampBatch.setBlendFunction(1, 771);
            this.clearRenderer.begin(ShapeRenderer.ShapeType.Filled);
            this.clearRenderer.setColor(Color.CLEAR);
            // The circle needs only lastPoint; the connecting bar also needs previousPoint, so the
            // first point after a reset gets just a circle.
            if (this.lastPoint != null) {
                this.clearRenderer.circle(this.lastPoint.getX() + PlayerFragment2.offsetX, this.lastPoint.getY() + PlayerFragment2.offsetY,
                        DrawConfig.bufferWidth / 2.0f);
            }
            if (!(this.lastPoint == null || this.previousPoint == null)) {
                this.clearRenderer.rectLine(this.previousPoint.getX() + PlayerFragment2.offsetX, this.previousPoint.getY() + PlayerFragment2.offsetY,
                        this.lastPoint.getX() + PlayerFragment2.offsetX, this.lastPoint.getY() + PlayerFragment2.offsetY, (float) DrawConfig.bufferWidth);
            }
            this.clearRenderer.end();
            this.stampBatch.end();
        } else {
            ArrayList<WBCmdPoint> points = this.strokeBuffer.points();
            if (points.size() > 2) {
                // Twice the samples of renderStroke, still capped at 10000. estimatePointCount
                // never returns below 1, so there are at least 2 samples and the divisor below is
                // at least 1.
                int points_to_sample = estimatePointCount(points, number_of_points_factor) * 2;
                if (points_to_sample > 10000) {
                    points_to_sample = 10000;
                }
                Vector2[] calculated_points = new Vector2[points_to_sample];
                Vector2[] cmds = new Vector2[points.size()];
                for (int j = 0; j < points.size(); j++) {
                    WBCmdPoint cmd = points.get(j);
                    cmds[j] = new Vector2(cmd.getX(), cmd.getY());
                }
                CatmullRomSpline<Vector2> spline;
                if (Utils.distSq(points.get(0), points.get(points.size() - 1)) < 50.0f) {
                    spline = new CatmullRomSpline(cmds, true);
                } else {
                    spline = new CatmullRomSpline(cmds, false);
                }
                this.stampBatch.begin();
                this.stampBatch.enableBlending();
                this.stampBatch.setBlendFunction(1, 771);
                this.stampBatch.setColor(this.strokeBuffer.color());
                for (int index = 0; index < points_to_sample; index++) {
                    calculated_points[index] = spline.valueAt(new Vector2(), ((float) index)
                            / (((float) points_to_sample) - 1.0f));
                    this.stampBatch.draw(this.brushTexture, calculated_points[index].x + PlayerFragment2.offsetX,
                            calculated_points[index].y + PlayerFragment2.offsetY, (float) this.strokeBuffer.width(),
                            (float) this.strokeBuffer.width());
                }
                this.stampBatch.end();
            }
        }
        this.frameBuffer.end();
    }

    public void redrawBuffer() {
        drawBuffer(0);
    }

    @Override
    public void dispose() {
        // Only the renderers this class created are disposed; the shared clearRenderer is left to
        // its owner.
        this.strokeRenderer.dispose();
        this.guideRenderer.dispose();
        super.dispose();
    }
}
