/*
 * A plain holder with a no-argument constructor and a getter and setter per field. Until set, type
 * is null and left and top are 0.
 */
package io.zalvilix.pro.swarchakra.entity.api.result;

/**
 * Gesture of a step as returned in a result: its type (for example "tap") and where it points,
 * left and top as percentages of the step image.
 */
public class Gesture {
    String type;
    float left;
    float top;

    public Gesture() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

}
