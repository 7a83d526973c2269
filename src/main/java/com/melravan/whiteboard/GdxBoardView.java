package com.melravan.whiteboard;

import android.content.Context;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.melravan.utils.Utils;
import com.melravan.wb20.board.BoardRenderer;

import java.io.File;

/**
 * The libGDX application of a board: it creates the PenScreen when the GL surface is ready,
 * renders it every frame and, on a recording board (renderer not null), passes touches to the
 * screen and every point they add to the renderer. A playback board (renderer null) takes no
 * touches. Touches and screen calls happen on the render thread.
 */
public final class GdxBoardView implements ApplicationListener, InputProcessor {
    private final BoardRenderer renderer;
    private final int layerIndex;
    private final Context context;
    private PenScreen screen;
    private volatile boolean screenshotRequested = false;

    public GdxBoardView(BoardRenderer renderer, int layerIndex, Context context) {
        this.renderer = renderer;
        this.layerIndex = layerIndex;
        this.context = context;
    }

    public BoardRenderer getRenderer() {
        return renderer;
    }

    /** The screen, or null before create(). */
    public PenScreen getScreen() {
        return screen;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Deletes the old screenshot and has the next frame written to Utils.getScreenShotFilePath()
     * once it is rendered.
     */
    public void requestScreenshot() {
        String path = Utils.getScreenShotFilePath();
        if (path != null) {
            new File(path).delete();
        }
        screenshotRequested = true;
    }

    @Override
    public void create() {
        DrawConfig.shapeRenderer = new ShapeRenderer();
        screen = new PenScreen(renderer, layerIndex);
        if (renderer != null) {
            Gdx.input.setInputProcessor(this);
            renderer.onScreenCreated(screen);
            renderer.onBoardResize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }
    }

    @Override
    public void resize(int width, int height) {
        if (renderer != null) {
            renderer.onBoardResize(width, height);
        }
    }

    @Override
    public void render() {
        if (screen == null) {
            return;
        }
        screen.render(Gdx.graphics.getDeltaTime());
        if (screenshotRequested) {
            screenshotRequested = false;
            ScreenCapture.takeScreenshot();
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        if (screen != null) {
            screen.dispose();
            screen = null;
        }
        if (DrawConfig.shapeRenderer != null) {
            DrawConfig.shapeRenderer.dispose();
            DrawConfig.shapeRenderer = null;
        }
    }

    /**
     * After the screen took a touch: when it added a point (a new stroke, or one more point),
     * redraws the stroke and hands the point to the renderer.
     */
    private boolean afterTouch(int state, Stroke before, int sizeBefore) {
        Stroke stroke = screen.getCurrentStroke();
        if (stroke == null || (stroke == before && stroke.size() == sizeBefore)) {
            return false;
        }
        screen.redraw();
        if (renderer != null) {
            renderer.onStrokePoint(stroke, stroke.pointAt(stroke.size() - 1), state);
        }
        return true;
    }

    private int sizeOf(Stroke stroke) {
        return stroke == null ? 0 : stroke.size();
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        if (screen == null) {
            return false;
        }
        Stroke before = screen.getCurrentStroke();
        int size = sizeOf(before);
        screen.touchDown(x, y, pointer, button);
        return afterTouch(0, before, size);
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        if (screen == null) {
            return false;
        }
        Stroke before = screen.getCurrentStroke();
        int size = sizeOf(before);
        screen.touchDragged(x, y, pointer);
        return afterTouch(1, before, size);
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        if (screen == null) {
            return false;
        }
        Stroke before = screen.getCurrentStroke();
        int size = sizeOf(before);
        screen.touchUp(x, y, pointer, button);
        return afterTouch(-1, before, size);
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
}
