/*
 * An immutable event holding a position, a path and a Context given to its constructor. Holding
 * the Context keeps it reachable for as long as the event is referenced.
 */
package io.zalvilix.pro.swarchakra.events.core;

import android.content.Context;

/**
 * The image of the step at position (0-based page index) is on the device at path; context is the
 * viewer that announces it.
 */
public class StepImgDownloaded {
    int position;
    String path;
    Context context;

    public StepImgDownloaded(int position, String path, Context context)
    {
        this.position = position;
        this.path = path;
        this.context = context;
    }

    public int getPosition() {
        return position;
    }

    public String getPath() {
        return path;
    }

    public Context getContext() {
        return context;
    }
}
