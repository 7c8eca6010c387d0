/*
 * A plain holder with a no-argument constructor and a getter and setter for each field. Every
 * field keeps its default of null or 0 until set.
 */
package io.zalvilix.pro.swarchakra.entity.api.result;

import java.util.ArrayList;

/**
 * Tutorial as returned by the detail request: one language only, so title, appName and steps sit
 * on the tutorial itself. The core Tutorial instead keeps them per language pack and adds local
 * flags.
 */
public class Tutorial {
    /**
     * long, while appId and userId are int, so the id must not be narrowed when it is passed on.
     */
    long id;
    int appId;
    String androidPackage;
    String appName;
    /**
     * The creator's user id; the list reply names the same value author.
     */
    int userId;
    int viewCount;
    int recommendCount;
    String icon;
    String title;
    /**
     * No Step is imported, so these are the Step of this result package, not the core Step the
     * language packs hold.
     */
    ArrayList<Step> steps;

    public Tutorial() {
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

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<Step> getSteps() {
        return steps;
    }

    public void setSteps(ArrayList<Step> steps) {
        this.steps = steps;
    }

}
