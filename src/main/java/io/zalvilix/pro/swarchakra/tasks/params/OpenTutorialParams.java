/*
 * Bundles a tutorial id, language code, mode, position and context for opening a tutorial. One of
 * the two constructors leaves position at 0.
 */
package io.zalvilix.pro.swarchakra.tasks.params;

import android.content.Context;

public class OpenTutorialParams {

    long tuteId;
    /**
     * Both constructors assign langCode from their argument, even a null one, so this default
     * never survives construction.
     */
    String langCode = "em";

    int mode;
    int position;

    Context context;

    public OpenTutorialParams(long tuteId, String langCode, int position, int mode, Context context) {
        this.tuteId = tuteId;
        this.context=context;

        this.position = position;
        this.mode = mode;
        this.langCode=langCode;
    }

    /**
     * Position is not set here and stays 0, so callers that need a position must use the other
     * constructor or call setPosition.
     */
    public OpenTutorialParams(long tuteId, String langCode, int mode, Context context) {
        this.tuteId = tuteId;
        this.context=context;
        this.mode = mode;
        this.langCode=langCode;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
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

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
