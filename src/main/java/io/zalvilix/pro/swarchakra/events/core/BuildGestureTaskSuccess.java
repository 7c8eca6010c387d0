/*
 * Wraps a single GestureUtils reference in one object. The reference is stored as given, and the
 * setter can swap it later.
 */
package io.zalvilix.pro.swarchakra.events.core;

import io.zalvilix.pro.swarchakra.util.GestureUtils;

public class BuildGestureTaskSuccess {
    GestureUtils gestureUtils;
    public BuildGestureTaskSuccess(GestureUtils gestureUtils)
    {
        this.gestureUtils = gestureUtils;
    }

    public GestureUtils getGestureUtils() {
        return gestureUtils;
    }

    public void setGestureUtils(GestureUtils gestureUtils) {
        this.gestureUtils = gestureUtils;
    }
}
