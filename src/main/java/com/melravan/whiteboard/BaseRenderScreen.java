package com.melravan.whiteboard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.xxb2.protobuf.WBProtocol.WBCmdPoint;

/**
 * Base of the board screens. Strokes are drawn into frameBuffer, the canvas, which is shown
 * through canvasTexture. Everything here needs GL: create and use a screen on the render thread
 * only. Coordinates are pixels with the origin at the bottom left.
 */
public abstract class BaseRenderScreen implements Screen, InputProcessor {
    protected final BoardController controller;
    /** Names this screen's set of cached page canvases (see savePage). */
    protected final int layerIndex;
    protected final int screenWidth;
    protected final int screenHeight;
    protected final SpriteBatch batch;
    protected final SpriteBatch stampBatch;
    protected final ShapeRenderer eraserRenderer;
    protected final FrameBuffer frameBuffer;
    protected final TextureRegion canvasTexture;
    /** Round brush stamped along a stroke. */
    protected final Texture brushTexture;
    /** Paper tile, drawn repeated. */
    protected final Texture background;
    protected Stroke currentStroke;
    protected WBCmdPoint lastPoint;
    protected WBCmdPoint previousPoint;

    public BaseRenderScreen(BoardController controller, int layerIndex) {
        this.controller = controller;
        this.layerIndex = layerIndex;
        this.screenWidth = Gdx.graphics.getWidth();
        this.screenHeight = Gdx.graphics.getHeight();
        this.batch = new SpriteBatch();
        this.stampBatch = new SpriteBatch();
        this.eraserRenderer = new ShapeRenderer();
        this.frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, screenWidth, screenHeight, false);
        // A frame buffer's texture is upside down.
        this.canvasTexture = new TextureRegion(frameBuffer.getColorBufferTexture());
        this.canvasTexture.flip(false, true);

        Pixmap brush = new Pixmap(32, 32, Pixmap.Format.RGBA8888);
        brush.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        brush.fillCircle(16, 16, 15);
        this.brushTexture = new Texture(brush);
        brush.dispose();

        Pixmap paper = new Pixmap(32, 32, Pixmap.Format.RGBA8888);
        paper.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        paper.fill();
        this.background = new Texture(paper);
        this.background.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        paper.dispose();

        wipeCanvas();
    }

    private void wipeCanvas() {
        frameBuffer.begin();
        Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        frameBuffer.end();
    }

    /** Wipes the canvas to transparent. */
    public void clearCanvas() {
        wipeCanvas();
    }

    /** Keeps a copy of the canvas as page index (ScreenCapture's cache, per layerIndex). */
    public void savePage(int index) {
        frameBuffer.begin();
        Pixmap pixmap = ScreenCapture.captureScreen(screenWidth, screenHeight);
        frameBuffer.end();
        ScreenCapture.savePixmap(layerIndex * 1000 + index, pixmap);
    }

    /** Replaces the canvas with the copy kept by savePage; clears it when there is none. */
    public void loadPage(int index) {
        wipeCanvas();
        Pixmap pixmap = ScreenCapture.loadPixmap(layerIndex * 1000 + index);
        if (pixmap == null) {
            return;
        }
        Texture texture = new Texture(pixmap);
        frameBuffer.begin();
        batch.begin();
        batch.disableBlending();
        // The pixmap's first row is the canvas's bottom row.
        batch.draw(texture, 0.0f, 0.0f, screenWidth, screenHeight, 0.0f, 0.0f, 1.0f, 1.0f);
        batch.enableBlending();
        batch.end();
        frameBuffer.end();
        texture.dispose();
        pixmap.dispose();
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        return false;
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        return false;
    }

    @Override
    public boolean scrolled(int amount) {
        return false;
    }

    @Override
    public void show() {
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
        batch.dispose();
        stampBatch.dispose();
        eraserRenderer.dispose();
        frameBuffer.dispose();
        brushTexture.dispose();
        background.dispose();
    }
}
