/*
 * Plain request model for an app entry: seven package-visible fields, an empty constructor, and a
 * getter and setter for each field, with no checks or derived values.
 */
package io.zalvilix.pro.swarchakra.entity.api.req;

public class App {
    String androidId;
    String appName;
    /**
     * author and status are ints, so they read 0 until a setter runs.
     */
    int author;
    String icon;
    String langCode;
    String playURL;
    int status;

    public App() {
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPlayURL() {
        return playURL;
    }

    public void setPlayURL(String playURL) {
        this.playURL = playURL;
    }

    public int getAuthor() {
        return author;
    }

    public void setAuthor(int author) {
        this.author = author;
    }

    public String getLangCode() {
        return langCode;
    }

    /**
     * The parameter is spelled langcode, so the bare name on the left can only resolve to the
     * field langCode.
     */
    public void setLangCode(String langcode) {
        langCode = langcode;
    }

}
