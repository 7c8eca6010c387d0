/*
 * Carries the arguments for a file download in one mutable object, filled by either of two
 * constructors. One constructor fills the tutorial fields (id, language code, path, position). The
 * other fills the gesture fields (type, download URL, directory). Both set the file type and
 * context. Fields left out by the chosen constructor keep their Java defaults (0 or null) until a
 * setter fills them.
 */
package io.zalvilix.pro.swarchakra.tasks.params;

import android.content.Context;

public class DownloadFileParams {


    /**
     * Codes for the fileType field, running from 0 to 3; nothing in this class checks that
     * fileType holds one of them.
     */
    public static final int IMG = 0;
    public static final int VOICE = 1;
    public static final int ICON = 2;
    public static final int GESTURE = 3;

    long tuteId;

    String langCode;

    String path;

    int position;

    Context context;

    int fileType;

    String gestureType;
    String downloadURL;
    String gestureDir;

    /**
     * The argument order puts fileType before position, unlike the field order, so swapped ints
     * compile silently; the gesture fields stay null.
     */
    public DownloadFileParams(long tuteId, String langCode, String path, int fileType, int position, Context context) {
        this.tuteId = tuteId;
        this.langCode = langCode;
        this.path = path;
        this.position = position;
        this.context = context;
        this.fileType=fileType;
    }

    /**
     * With this form tuteId and position stay 0 and langCode and path stay null.
     */
    public DownloadFileParams(String gestureType, String downloadURL, String gestureDir, int fileType, Context context) {
        this.gestureType = gestureType;
        this.downloadURL = downloadURL;
        this.gestureDir = gestureDir;
        this.fileType = fileType;
        this.context = context;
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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getGestureType() {
        return gestureType;
    }

    public void setGestureType(String gestureType) {
        this.gestureType = gestureType;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public String getGestureDir() {
        return gestureDir;
    }

    public void setGestureDir(String gestureDir) {
        this.gestureDir = gestureDir;
    }
}
