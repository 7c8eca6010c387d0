/*
 * Mutable holder for one gesture type string. It has no behavior beyond its constructor, getter
 * and setter.
 */
package io.zalvilix.pro.swarchakra.events.api;

public class DownloadGestureFail {
    String gestureType;
    public DownloadGestureFail(String gestureType)
    {
        this.gestureType = gestureType;
    }

    public String getGestureType() {
        return gestureType;
    }

    public void setGestureType(String gestureType) {
        this.gestureType = gestureType;
    }
}
