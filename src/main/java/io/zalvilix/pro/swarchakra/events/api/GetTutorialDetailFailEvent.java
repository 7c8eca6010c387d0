/*
 * Mutable value object that pairs a tutorial id with a language code and an int mode. The
 * constructor sets each field, and plain getters and setters expose them.
 */
package io.zalvilix.pro.swarchakra.events.api;

public class GetTutorialDetailFailEvent {

    long tuteId;
    String langCode;
    /**
     * Mode is not range-checked, so any int is stored exactly as given.
     */
    int mode;

    public GetTutorialDetailFailEvent(long tuteId, String langCode, int mode)
    {
        this.tuteId = tuteId;
        this.langCode = langCode;
        this.mode = mode;
    }

    public long getTuteId() {
        return tuteId;
    }

    public void setTuteId(long tuteId) {
        this.tuteId = tuteId;
    }

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
