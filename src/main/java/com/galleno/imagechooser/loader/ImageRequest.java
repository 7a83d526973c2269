/*
 * Carries one load's file path, optional target size and callback for ImageLoader. Equality
 * compares only the path, so the loader's queues treat two requests for the same file as one.
 */
package com.galleno.imagechooser.loader;

import android.graphics.Point;

import com.galleno.imagechooser.loader.ImageLoader.LoadCallback;

/**
 * 图片请求
 */
public class ImageRequest {
    // 路径
    private String path = "";
    // 图片大小
    private Point size = null;
    // 回调
    private LoadCallback callback = null;

    /**
     * 初始化
     * 
     * @param path 路径
     * @param size 大小
     * @param callback 回调
     */
    public ImageRequest(String path, Point size, LoadCallback callback) {
        // A null or empty path is accepted here, but ImageLoader.enqueue discards such a request.
        this.path = path;
        this.size = size;
        this.callback = callback;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Point getSize() {
        return size;
    }

    public void setSize(Point size) {
        this.size = size;
    }

    public LoadCallback getCallback() {
        return callback;
    }

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    /**
     * Size and callback are ignored, so requests for the same file with different sizes count as
     * equal. A null path in this object makes equals throw.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ImageRequest other = (ImageRequest) obj;
        if (!path.equals(other.path))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "ImageRequest [mPath=" + path + ", mSize=" + size;
    }
}
