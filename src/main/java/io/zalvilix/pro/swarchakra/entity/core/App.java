/*
 * A holder built through its setters; it has no getters, so only code in the same package reads
 * the fields directly.
 */
package io.zalvilix.pro.swarchakra.entity.core;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * An installed app as PackageUtils describes it: package name, names per language and its icon.
 */
public class App {
    String pkg;
    List<AppLangPack> appLangPacks;
    /**
     * A loaded Drawable, not a name or path of the icon.
     */
    Drawable iconImg;

    public App() {
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setAppLangPacks(List<AppLangPack> appLangPacks) {
        this.appLangPacks = appLangPacks;
    }

    public void setIconImg(Drawable iconImg) {
        this.iconImg = iconImg;
    }

}
