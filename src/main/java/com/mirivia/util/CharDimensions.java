/*
 * Immutable pair of pixel sizes, set once in the constructor and only read afterwards; neither
 * value is range-checked.
 */
package com.mirivia.util;

/**
 * Width and height in pixels of a character or a letter box.
 */
public class CharDimensions {

    private final int width;
    private final int height;

    public CharDimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
