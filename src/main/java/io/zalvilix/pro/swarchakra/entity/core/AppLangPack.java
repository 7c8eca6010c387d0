/*
 * A holder set only through its two setters; there are no getters, so reads go through the
 * package-private fields.
 */
package io.zalvilix.pro.swarchakra.entity.core;

/**
 * An app's name in one language.
 */
public class AppLangPack {
    String langCode;
    String appName;

    public AppLangPack() {
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

}
