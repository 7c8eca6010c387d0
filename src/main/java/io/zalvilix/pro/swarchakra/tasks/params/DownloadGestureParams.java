/*
 * Holds a gesture type, download URL, target directory, list position and context for one gesture
 * download. It has the same gesture fields as the second DownloadFileParams constructor, but it
 * keeps a position and has no file type. The constructor sets all five fields, and the accessors
 * read or replace them one at a time.
 */
package io.zalvilix.pro.swarchakra.tasks.params;

import android.content.Context;

public class DownloadGestureParams {


    String gestureType;
    String downloadURL;
    String gestureDir;
    int position;

    Context context;

    public DownloadGestureParams(String gestureType, String downloadURL, String gestureDir, int position, Context context) {
        this.gestureType = gestureType;
        this.downloadURL = downloadURL;
        this.gestureDir = gestureDir;
        this.position = position;
        this.context = context;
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
}
