/*
 * An immutable event holding only the position given to its constructor.
 */
package io.zalvilix.pro.swarchakra.events.core;

/**
 * The voice tip of the step at position could not be prepared.
 */
public class BuildVoiceTipFail {
    int position;

    public BuildVoiceTipFail(int position)
    {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
