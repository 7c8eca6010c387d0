/*
 * An immutable event: the five values are set once in the constructor and only read through
 * getters. Subscribers use tuteId, langCode and position to find the file's owner, and fileType to
 * tell which kind of file arrived.
 */
package io.zalvilix.pro.swarchakra.events.core;

/**
 * Counterpart of FileDownloadFailed: tuteId, langCode, position and fileType tell which file of
 * which tutorial is ready, and path is where it now is on the device.
 */
public class FileDownloadCompleted {
    long tuteId;
    String langCode;
    int position;
    /**
     * A location on the device, not the address the file was fetched from.
     */
    String path;
    int fileType;

    public FileDownloadCompleted(long tuteId, String langCode, int position, String path, int fileType)
    {
        this.tuteId = tuteId;
        this.langCode = langCode;
        this.position = position;
        this.path = path;
        this.fileType = fileType;
    }

    public long getTuteId() {
        return tuteId;
    }

    public String getLangCode() {
        return langCode;
    }

    public int getPosition() {
        return position;
    }

    public String getPath() {
        return path;
    }

    public int getFileType() {
        return fileType;
    }
}
