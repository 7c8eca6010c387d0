/*
 * Records a tutorial id, a language code and two ints, a position and a file type. The constructor
 * sets all four fields, and plain getters and setters expose them.
 */
package io.zalvilix.pro.swarchakra.events.core;

public class FileDownloadFailed {
    long tuteId;
    String langCode;
    int position;
    int fileType;

    /**
     * Position and fileType are both int, so passing them in swapped order compiles without error
     * and stores the wrong values.
     */
    public FileDownloadFailed(long tuteId, String langCode, int position, int fileType)
    {
        this.tuteId = tuteId;
        this.langCode = langCode;
        this.position = position;
        this.fileType = fileType;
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

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
}
