/*
 * A plain holder with a no-argument constructor and a getter and setter per field. Until set,
 * content is null and left and top are 0.
 */
package io.zalvilix.pro.swarchakra.entity.api.result;

/**
 * Text tip of a step as returned in a result: content (may hold simple HTML) and its left and top
 * position. Converted into the parcelable core Texttip.
 */
public class Texttip {
    /**
     * Because it may hold markup, it is shown as HTML rather than as plain text.
     */
    String content;
    float left;
    float top;

    public Texttip() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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
