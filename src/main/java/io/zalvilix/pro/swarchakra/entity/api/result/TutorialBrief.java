/*
 * A plain holder with a no-argument constructor and a getter and setter for each field. Every
 * field keeps its default of null or 0 until set.
 */
package io.zalvilix.pro.swarchakra.entity.api.result;

/**
 * Tutorial entry of a list reply: no steps, the title in one language (langCode), and
 * availableLang as comma-separated codes such as "en,hi". author is the creator's user id.
 */
public class TutorialBrief {
    /**
     * long, like the detail reply's id, while appId and author are int.
     */
    long id;
    int appId;
    /**
     * Kept apart from icon; neither field is derived from the other here.
     */
    String appIcon;
    String androidPackage;
    String appName;
    /**
     * The same value the detail reply carries as userId.
     */
    int author;
    int viewCount;
    int recommendCount;
    /**
     * Kept as one string; a caller needing each code must split it on commas itself.
     */
    String availableLang;
    String icon;
    /**
     * The language that title is in, which may be only one of those in availableLang.
     */
    String langCode;
    String title;

    public TutorialBrief() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public String getAndroidPackage() {
        return androidPackage;
    }

    public void setAndroidPackage(String androidPackage) {
        this.androidPackage = androidPackage;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getAuthor() {
        return author;
    }

    public void setAuthor(int author) {
        this.author = author;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getRecommendCount() {
        return recommendCount;
    }

    public void setRecommendCount(int recommendCount) {
        this.recommendCount = recommendCount;
    }

    public String getAvailableLang() {
        return availableLang;
    }

    public void setAvailableLang(String availableLang) {
        this.availableLang = availableLang;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
