/*
 * A tutorial's content in one language that can travel in a Parcel. Gson fills it from JSON,
 * mapping the "steps" key onto step. The Parcel constructor and writeToParcel handle the three
 * strings first and the step list last, in the same order.
 */
package io.zalvilix.pro.swarchakra.entity.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One language of a tutorial: its title, the app's title in that language and the steps.
 */
public class TuteLangPack implements Parcelable {
    public String langCode;
    public String title;
    public String appTitle;
    /**
     * The JSON key is "steps". Step ids are 1-based in list order.
     */
    @SerializedName("steps")
    public List<Step> step;

    public TuteLangPack() {
    }

    /**
     * appTitle is left null; set it afterwards with setAppTitle.
     */
    public TuteLangPack(String title, List<Step> step, String langCode) {
        this.title = title;
        this.step = step;
        this.langCode = langCode;
    }

    /**
     * Reads in the order writeToParcel writes: the three strings, then the steps.
     */
    protected TuteLangPack(Parcel in) {
        langCode = in.readString();
        title = in.readString();
        appTitle = in.readString();
        // Step.CREATOR rebuilds each Step. A null list, written by writeTypedList, comes back as
        // null rather than empty.
        step = in.createTypedArrayList(Step.CREATOR);
    }

    public static final Creator<TuteLangPack> CREATOR = new Creator<TuteLangPack>() {
        @Override
        public TuteLangPack createFromParcel(Parcel in) {
            return new TuteLangPack(in);
        }

        @Override
        public TuteLangPack[] newArray(int size) {
            return new TuteLangPack[size];
        }
    };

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

    /**
     * appTitle has a setter but no getter; outside this package it is read only by way of the
     * Parcel.
     */
    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public List<Step> getStep() {
        return step;
    }

    public void setStep(List<Step> step) {
        this.step = step;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(langCode);
        dest.writeString(title);
        dest.writeString(appTitle);
        // Must stay last and paired with createTypedArrayList in the Parcel constructor.
        dest.writeTypedList(step);
    }
}
