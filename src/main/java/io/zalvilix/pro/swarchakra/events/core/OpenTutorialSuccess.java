/*
 * Describes a tutorial in one of two ways. The first form is a ready Tutorial with its language
 * code, mode and Context. The second form is a directory path and a position, and getTutorial
 * builds the Tutorial from that directory when it is first needed. Both forms share the same
 * fields, so any field the chosen constructor does not set stays at its default value.
 */
package io.zalvilix.pro.swarchakra.events.core;

import android.content.Context;

import io.zalvilix.pro.swarchakra.entity.core.Tutorial;
import io.zalvilix.pro.swarchakra.model.TutorialModel;

public class OpenTutorialSuccess {
    Tutorial tutorial;
    String langCode;
    String tuteDir;
    int position;
    Context context;
    int mode;
    /**
     * Position stays 0 and tuteDir stays null here, so getTutorial returns the passed tutorial
     * unchanged.
     */
    public OpenTutorialSuccess(Tutorial tutorial, String langCode, int mode, Context context)
    {
        this.tutorial = tutorial;
        this.langCode = langCode;
        this.context = context;
        this.mode = mode;
    }

    /**
     * With this constructor, tutorial, langCode and context stay null and mode is always EDIT_MODE.
     */
    public OpenTutorialSuccess(String tuteDir, int position)
    {
        this.tuteDir = tuteDir;
        this.position = position;
        mode = TutorialModel.EDIT_MODE;
    }

    /**
     * Once a build returns a non-null Tutorial, the field is reused and later calls skip
     * createTuteFromDir, while a null result is tried again on the next call. If both tutorial and
     * tuteDir are null, the method returns null.
     */
    public Tutorial getTutorial() {
        // Lazily build the tutorial from its local directory
        if(tutorial == null && tuteDir != null)
            tutorial = TutorialModel.createTuteFromDir(tuteDir);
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

    public String getTuteDir() {
        return tuteDir;
    }

    /**
     * Changing tuteDir after getTutorial has built a Tutorial does not rebuild it, because the
     * cached field is no longer null.
     */
    public void setTuteDir(String tuteDir) {
        this.tuteDir = tuteDir;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
