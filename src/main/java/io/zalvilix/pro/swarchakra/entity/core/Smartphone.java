/*
 * Phone model entity with ids, icon references, an info link and a list of per-language packs.
 * Gson maps the JSON key langPack to that list. The object can travel between Android components
 * as a Parcel. getSingleLangPack picks a pack by language code and falls back to the first entry.
 * setSingleLangPack replaces packs in place by code.
 */
package io.zalvilix.pro.swarchakra.entity.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Smartphone implements Parcelable {
    int id;
    int userId;
    String model_id;
    String icon;
    String brandIcon;
    String infoURL;
    @SerializedName("langPack")
    List<SmartphoneLangPack> smartphoneLangPacks;

    public Smartphone() {
    }

    /**
     * Fields are read in the same order writeToParcel writes them: two ints, four strings, then
     * the typed pack list. Changing either side alone would shift every later value.
     */
    protected Smartphone(Parcel in) {
        this.id = in.readInt();
        this.userId = in.readInt();
        this.model_id = in.readString();
        this.icon = in.readString();
        this.brandIcon = in.readString();
        this.infoURL = in.readString();
        this.smartphoneLangPacks = in.createTypedArrayList(SmartphoneLangPack.CREATOR);
    }

    public static final Creator<Smartphone> CREATOR = new Creator<Smartphone>() {
        @Override
        public Smartphone createFromParcel(Parcel in) {
            return new Smartphone(in);
        }

        @Override
        public Smartphone[] newArray(int size) {
            return new Smartphone[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getModel_id() {
        return model_id;
    }

    public void setModel_id(String model_id) {
        this.model_id = model_id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getBrandIcon() {
        return brandIcon;
    }

    public void setBrandIcon(String brandIcon) {
        this.brandIcon = brandIcon;
    }

    public String getInfoURL() {
        return infoURL;
    }

    public void setInfoURL(String infoURL) {
        this.infoURL = infoURL;
    }

    public List<SmartphoneLangPack> getSmartphoneLangPacks() {
        return smartphoneLangPacks;
    }

    public void setSmartphoneLangPacks(List<SmartphoneLangPack> smartphoneLangPacks) {
        this.smartphoneLangPacks = smartphoneLangPacks;
    }

    /**
     * Returns the first pack whose code equals langCode. A null code, or no match, returns the
     * entry at index 0, so the list must be non-null and non-empty. For example, with packs coded
     * a and b, asking for c returns the a pack.
     */
    public SmartphoneLangPack getSingleLangPack(String langCode) {
        if (langCode != null) {
            SmartphoneLangPack tempLangpack;
            for (int i = 0; i < smartphoneLangPacks.size(); i++) {
                tempLangpack = smartphoneLangPacks.get(i);
                if (tempLangpack.getLangCode().equals(langCode)) {

                    return tempLangpack;
                }
            }
            tempLangpack = smartphoneLangPacks.get(0);// return default
            return tempLangpack;
        } else {
            SmartphoneLangPack tempLangpack;
            tempLangpack = smartphoneLangPacks.get(0);// return default
            return tempLangpack;
        }

    }

    /**
     * An empty code on the incoming pack overwrites index 0. Otherwise every pack with an equal
     * code is replaced, and when none match the list is left unchanged with nothing appended. The
     * incoming code must be non-null, because isEmpty is called on it.
     */
    public void setSingleLangPack(SmartphoneLangPack smartphoneLangPack) {
        SmartphoneLangPack tempLangpack = null;
        if (smartphoneLangPack.getLangCode().isEmpty()) {
            smartphoneLangPacks.set(0, smartphoneLangPack);
        } else {
            for (int i = 0; i < smartphoneLangPacks.size(); i++) {
                tempLangpack = smartphoneLangPacks.get(i);
                if (tempLangpack.getLangCode().equals(smartphoneLangPack.getLangCode())) {
                    smartphoneLangPacks.set(i, smartphoneLangPack);
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.userId);
        dest.writeString(this.model_id);
        dest.writeString(this.icon);
        dest.writeString(this.brandIcon);
        dest.writeString(this.infoURL);
        // The list goes last and is read back with SmartphoneLangPack.CREATOR.
        dest.writeTypedList(this.smartphoneLangPacks);
    }

}
