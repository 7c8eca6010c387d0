package io.zalvilix.pro.swarchakra.events.core;

/**
 * The image of the step at position (0-based page index) is shown on its page.
 */
public class StepImgLoaded {
    /**
     * Starts at 0 for the first page.
     */
    int position;

    public StepImgLoaded(int position)
    {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
