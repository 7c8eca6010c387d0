/*
 * Carries a language code, optionally with either a Tutorial object or a tutorial directory path.
 * Three constructors decide which extra field gets set. The field that is not passed stays null,
 * so getTutorial or getTuteDir can return null depending on the constructor used.
 */
package io.zalvilix.pro.swarchakra.events.core;

import io.zalvilix.pro.swarchakra.entity.core.Tutorial;

public class NewLangSelected {
    String langCode;
    Tutorial tutorial;
    String tuteDir;
    /**
     * Only langCode is set here; tutorial and tuteDir both stay null.
     */
    public NewLangSelected(String langCode)
    {
        this.langCode = langCode;
    }

    public NewLangSelected(String langCode, Tutorial tutorial)
    {
        this.langCode = langCode;
        this.tutorial = tutorial;
    }
    /**
     * The compiler picks this overload by the static type of the second argument, so a bare null
     * literal is ambiguous with the Tutorial overload and will not compile.
     */
    public NewLangSelected(String langCode, String tuteDir)
    {
        this.langCode = langCode;
        this.tuteDir = tuteDir;
    }

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }
    public Tutorial getTutorial() {
        return tutorial;
    }

    public void setTutorial(Tutorial tutorial) {
        this.tutorial = tutorial;
    }


    public String getTuteDir() {
        return tuteDir;
    }

    public void setTuteDir(String tuteDir) {
        this.tuteDir = tuteDir;
    }
}
