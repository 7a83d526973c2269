package com.melravan.whiteboard;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;

/**
 * An image file as a texture, with where it is drawn on the board (pixels, origin bottom left).
 * Create it on the render thread.
 */
public final class CachedImage extends Texture {
    private final float x;
    private final float y;
    private final float width;
    private final float height;

    public CachedImage(FileHandle file, float x, float y, float width, float height) {
        super(file);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float drawX() {
        return x;
    }

    public float drawY() {
        return y;
    }

    public float drawWidth() {
        return width;
    }

    public float drawHeight() {
        return height;
    }
}
