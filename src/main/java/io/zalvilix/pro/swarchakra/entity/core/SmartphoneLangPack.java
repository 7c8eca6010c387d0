/*
 * A language entry that can travel in a Parcel and carries only its language code. The Parcel
 * constructor reads that code, writeToParcel writes it, and CREATOR rebuilds instances from a
 * Parcel.
 */
package io.zalvilix.pro.swarchakra.entity.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One language of a Smartphone entry, told apart by its language code.
 */
public class SmartphoneLangPack implements Parcelable {
    /**
     * There is no setter; outside this package the code is set by reading a Parcel.
     */
    String langCode;

    public SmartphoneLangPack() {
    }

    /**
     * Reads the single string that writeToParcel writes; any field added later must be written and
     * read in the same order in both methods.
     */
    protected SmartphoneLangPack(Parcel in) {
        langCode = in.readString();
    }

    public static final Creator<SmartphoneLangPack> CREATOR = new Creator<SmartphoneLangPack>() {
        @Override
        public SmartphoneLangPack createFromParcel(Parcel in) {
            return new SmartphoneLangPack(in);
        }

        @Override
        public SmartphoneLangPack[] newArray(int size) {
            return new SmartphoneLangPack[size];
        }
    };

    public String getLangCode() {
        return langCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(langCode);
    }
}
