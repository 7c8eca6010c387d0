/*
 * Holds a tutorial directory path, the zip file path it is meant to go to, and a context, so all
 * three can be passed as one argument. The constructor sets all three, and the setters can replace
 * them later.
 */
package io.zalvilix.pro.swarchakra.tasks.params;

import android.content.Context;

public class ZipTutorialParams {

    String tuteDir;
    String zipFilePath;
    Context context;

    public ZipTutorialParams(String tuteDir, String zipFilePath, Context context) {
        this.tuteDir = tuteDir;
        this.zipFilePath = zipFilePath;
        this.context = context;
    }

    public String getTuteDir() {
        return tuteDir;
    }

    public void setTuteDir(String tuteDir) {
        this.tuteDir = tuteDir;
    }

    public String getZipFilePath() {
        return zipFilePath;
    }

    public void setZipFilePath(String zipFilePath) {
        this.zipFilePath = zipFilePath;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
