/*
 * Carries a Tutorial object together with a language code and an int mode. The constructor stores
 * all three as given, with no null checks, and setters can replace any of them later.
 */
package io.zalvilix.pro.swarchakra.events.api;

import io.zalvilix.pro.swarchakra.entity.core.Tutorial;

public class GetTutorialDetailSuccessEvent {
    /**
     * Only the reference is stored, so later changes to that Tutorial show through this event.
     */
    Tutorial tutorial;
    String langCode;
    int mode;
    public GetTutorialDetailSuccessEvent(Tutorial tutorial,String langCode, int mode)
    {
        this.tutorial = tutorial;
        this.langCode = langCode;
        this.mode = mode;
    }

    public Tutorial getTutorial() {
        return tutorial;
    }

    public void setTutorial(Tutorial tutorial) {
        this.tutorial = tutorial;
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
