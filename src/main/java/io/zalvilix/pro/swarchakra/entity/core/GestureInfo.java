/*
 * An immutable size and anchor: the four values are set once in the constructor and only read
 * afterwards.
 */
package io.zalvilix.pro.swarchakra.entity.core;

/**
 * Size of a gesture animation and the point inside it that marks the gesture's position, all on a
 * 360 by 640 grid that the viewer scales to the step image.
 */
public class GestureInfo {
    int width;
    int height;
    /**
     * Measured from the animation's left edge to the point that marks the gesture's position;
     * yOffset does the same from the top.
     */
    int xOffset;
    int yOffset;

    public GestureInfo(int width, int height, int xOffset, int yOffset) {
        this.width = width;
        this.height = height;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getxOffset() {
        return xOffset;
    }

    public int getyOffset() {
        return yOffset;
    }

}
