/*
 * Holds four values that callers set one by one through the setters, and computes characters per
 * minute from them in getCPM. All four start at zero, so any value left unset counts as 0.
 */
package com.lanrizo;

/**
 * Typing speed of one phrase from its first and last keystroke times (milliseconds), its length
 * and its word count, as the callers set them.
 */
public class NumberCruncher {
    private long firstCharTime, lastCharTime;
    private int textLength, wordCount;

    public void setFirstCharTime(long firstCharTime) {
        this.firstCharTime = firstCharTime;
    }

    public void setLastCharTime(long lastCharTime) {
        this.lastCharTime = lastCharTime;
    }

    public void setTextLength(int textLength) {
        this.textLength = textLength;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    /**
     * Characters per minute as Database.getBestCPM computes it: (length - 1) characters over the
     * minutes between first and last keystroke, so 31 characters in 15000 ms give 120. Equal times
     * give 0, as SQLite's NULL for that division reads as 0.
     */
    public double getCPM() {
        // Guards the division below against a zero interval, which in double arithmetic would give
        // an infinite or NaN result.
        if (lastCharTime == firstCharTime)
            return 0;
        // n keystrokes span n - 1 intervals, which is why one character is taken off. Dividing by
        // 60000.0 turns milliseconds into minutes.
        return (textLength - 1) / ((lastCharTime - firstCharTime) / 60000.0);
    }
}
