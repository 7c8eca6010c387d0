/*
 * Groups what one file upload needs into a single mutable object: the tutorial id, step position,
 * local file path, file type code, language code and context. The constructor sets all six fields,
 * and the accessors read or replace them one at a time.
 */
package io.zalvilix.pro.swarchakra.tasks.params;

import android.content.Context;

public class UploadFileParams {

    /**
     * These type codes start at 1, while the DownloadFileParams codes start at 0. For example,
     * STEP_IMG is 1 but DownloadFileParams.IMG is 0, so the two sets cannot be swapped.
     */
    public final static int STEP_IMG = 1;
    public final static int STEP_AUDIO = 2;
    public final static int TUTE_ICON = 3;
    public final static int APP_ICON = 4;
    long tuteId;

    int position;

    String filePath;
    int fileType;

    String langCode;
    Context context;

    /**
     * The argument order (id, position, path, type, language, context) must match the callers
     * exactly, since two ints and two Strings sit side by side here.
     */
    public UploadFileParams(long tuteId, int position, String filePath, int fileType, String langCode, Context context) {
        this.tuteId = tuteId;
        this.position = position;
        this.filePath = filePath;
        this.fileType = fileType;
        this.langCode = langCode;
        this.context = context;
    }

    public long getTuteId() {
        return tuteId;
    }

    public void setTuteId(long tuteId) {
        this.tuteId = tuteId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
