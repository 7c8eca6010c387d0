/*
 * Pairs a tutorial id and a language code with an int progress value. The constructor stores all
 * three, and the setters allow the same object to be updated.
 */
package io.zalvilix.pro.swarchakra.events.core;

public class PublishUpdateProgress {
    long tuteId;
    String langCode;
    /**
     * Any int is accepted, and no range such as 0 to 100 is enforced here.
     */
    int progress;

    public PublishUpdateProgress(long tuteId, String langCode, int progress)
    {
        this.tuteId = tuteId;
        this.langCode = langCode;
        this.progress = progress;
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

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
