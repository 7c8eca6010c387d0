/*
 * An event with no fields and an empty constructor.
 */
package io.zalvilix.pro.swarchakra.events.core;

/**
 * Progress type of BuildVoiceTip. The task publishes no progress, so this carries no data; a
 * prepared voice tip is announced with BuildVoiceTipSuccess.
 */
public class VoiceTipPrepared {
    public VoiceTipPrepared()
    {
    }
}
