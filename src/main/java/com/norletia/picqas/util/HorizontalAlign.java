package com.norletia.picqas.util;

/**
 * 横向对齐方式
 */
public enum HorizontalAlign {
    /**
     * 向左对齐
     */
    LEFT,
    /**
     * 居中对齐
     */
    CENTER,
    /**
     * 右对齐
     */
    RIGHT;
}
