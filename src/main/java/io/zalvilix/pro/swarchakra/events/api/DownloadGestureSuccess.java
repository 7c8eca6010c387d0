/*
 * Mutable holder for one gesture type string. The constructor sets it, and a getter and setter
 * expose it.
 */
package io.zalvilix.pro.swarchakra.events.api;

public class DownloadGestureSuccess {
    String gestureType;
    public DownloadGestureSuccess(String gestureType)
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
