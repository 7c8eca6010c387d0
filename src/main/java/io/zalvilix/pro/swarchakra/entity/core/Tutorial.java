/*
 * Tutorial entity holding ids, counts, icon references, status flags and a list of per-language
 * packs. Gson fills the list from the JSON key langPack, and the whole object can travel as a
 * Parcel. getSingleLangPack chooses a pack by a code passed in or read through PrefUtils.
 * setSingleLangPack replaces or appends a pack by code. availableLang is a separate array of codes
 * that isLangPackAvailable checks without looking at the loaded packs.
 */
package io.zalvilix.pro.swarchakra.entity.core;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.zalvilix.pro.swarchakra.util.PrefUtils;

import java.util.List;

public class Tutorial implements Parcelable {
    public static final Creator<Tutorial> CREATOR = new Creator<Tutorial>() {
        @Override
        public Tutorial createFromParcel(Parcel in) {
            return new Tutorial(in);
        }

        @Override
        public Tutorial[] newArray(int size) {
            return new Tutorial[size];
        }
    };
    private long id;
    private int appId;
    private String appPackage;
    private int smartphoneId;
    private int userId;
    private int viewCount;
    private int recommendCount;
    private String[] availableLang;
    /**
     * True by default, so a newly built Tutorial is private until setIsPrivate(false) runs or a
     * Parcel says otherwise.
     */
    boolean isPrivate = true;
    private String icon;
    private String appIcon;


    public boolean isIconUpdated() {
        return iconUpdated;
    }

    public void setIconUpdated(boolean iconUpdated) {
        this.iconUpdated = iconUpdated;
    }

    /**
     * Like iconUpdated and isUpdatePending, this flag starts false and changes only through its
     * setter or a Parcel.
     */
    private boolean isIconDownloaded;
    private boolean iconUpdated;

    private boolean isUpdatePending;

    public Tutorial() {
        isCreated = false;
        isDownloadComplete = false;
    }

    public Tutorial(long id) {
        isCreated = false;
        isDownloadComplete = false;
        this.id = id;
    }

    /**
     * The list reference is stored as given, so later changes the caller makes to that list show
     * up here.
     */
    public Tutorial(long id,int userId,List<TuteLangPack> tuteLangPack) {
        isCreated = false;
        isDownloadComplete = false;
        this.id = id;
        this.userId = userId;
        this.tuteLangPack = tuteLangPack;
    }

    public Tutorial(long id, List<TuteLangPack> tuteLangPack) {
        isCreated = false;
        isDownloadComplete = false;
        this.id = id;
        this.tuteLangPack = tuteLangPack;
    }

    /**
     * thumbnailImage is stored in icon, not in appIcon.
     */
    public Tutorial(long id, String thumbnailImage, List<TuteLangPack> tuteLangPack) {
        isCreated = false;
        isDownloadComplete = false;
        this.id = id;
        this.icon = thumbnailImage;
        this.tuteLangPack = tuteLangPack;
    }


    /**
     * Reads sixteen values and then the pack list, in exactly the order writeToParcel writes them.
     * An extra write on one side, such as an int after id, would make appPackage and every later
     * field misread.
     */
    protected Tutorial(Parcel in) {
        isCreated = false;
        isDownloadComplete = false;
        id = in.readLong();
        appId = in.readInt();
        appPackage = in.readString();
        smartphoneId = in.readInt();
        userId = in.readInt();
        viewCount = in.readInt();
        recommendCount = in.readInt();
        availableLang = in.createStringArray();
        isPrivate = in.readByte() != 0;
        icon = in.readString();
        appIcon = in.readString();
        isIconDownloaded = in.readByte() != 0;
        iconUpdated = in.readByte() != 0;
        isUpdatePending = in.readByte() != 0;
        isCreated = in.readByte() != 0;
        isDownloadComplete = in.readByte() != 0;
        tuteLangPack = in.createTypedArrayList(TuteLangPack.CREATOR);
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

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public int getSmartphoneId() {
        return smartphoneId;
    }

    public void setSmartphoneId(int smartphoneId) {
        this.smartphoneId = smartphoneId;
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

    public String[] getAvailableLang() {
        return availableLang;
    }

    public void setAvailableLang(String[] availableLang) {
        this.availableLang = availableLang;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public boolean isIconDownloaded() {
        return isIconDownloaded;
    }

    public void setIsIconDownloaded(boolean isIconDownloaded) {
        this.isIconDownloaded = isIconDownloaded;
    }

    public boolean isUpdatePending() {
        return isUpdatePending;
    }

    public void setIsUpdatePending(boolean isUpdatePending) {
        this.isUpdatePending = isUpdatePending;
    }

    private boolean isCreated;                      //Flag for the first time creation

    public boolean isCreated() {
        return isCreated;
    }

    public void setIsCreated(boolean isCreated) {
        this.isCreated = isCreated;
    }

    private boolean isDownloadComplete;             //Flag for fully Downloaded Tutorial

    public boolean isDownloadComplete() {
        return isDownloadComplete;
    }

    public void setIsDownloadComplete(boolean isDownloadComplete) {
        this.isDownloadComplete = isDownloadComplete;
    }

    public List<TuteLangPack> getTuteLangPack() {
        return tuteLangPack;
    }

    public void setTuteLangPack(List<TuteLangPack> tuteLangPack) {
        this.tuteLangPack = tuteLangPack;
    }

    /**
     * Every language-pack method below works on this list, which is public as well as reachable
     * through its getter and setter.
     */
    @SerializedName("langPack")
    public List<TuteLangPack> tuteLangPack;


    /**
     * Gets the current tutorial language code from PrefUtils and delegates to the String overload,
     * so it can also return null.
     */
    public TuteLangPack getSingleLangPack(Context context) {
        return getSingleLangPack(PrefUtils.getCurrentTutorialLangPack(context));
    }

    /**
     * Returns the first pack whose code equals langCode, or null when the list is null or nothing
     * matches. A null langCode never matches, so it also yields null. Each pack's own code must be
     * non-null, because equals is called on it.
     */
    public TuteLangPack getSingleLangPack(String langCode) {
        if (tuteLangPack != null ) {
            for (int i = 0; i < tuteLangPack.size(); i++) {
                TuteLangPack tempLangpack = tuteLangPack.get(i);
                if (tempLangpack.getLangCode().equals(langCode)) {
                    return tempLangpack;
                }
            }
        }
        return null;
    }

    /**
     * Uses the same match as getSingleLangPack but reports only presence, and returns false for a
     * null langCode.
     */
    public boolean hasLangPack(String langCode) {
        if (this.tuteLangPack !=null && langCode != null ) {
            for (int i = 0; i < tuteLangPack.size(); i++) {
                TuteLangPack tempLangpack = tuteLangPack.get(i);
                if (tempLangpack.getLangCode().equals(langCode)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * A non-blank code replaces the first pack with the same code and leaves any later duplicates
     * alone; with no match, the pack is appended. For example, with codes a, b, a, passing b
     * replaces index 1 and passing c grows the list to four. A null or blank code instead gets the
     * fixed code below and overwrites index 0, so the list must already hold at least one pack.
     */
    public void setSingleLangPack(TuteLangPack tuteLangPack) {
        if ( tuteLangPack.getLangCode() != null && !tuteLangPack.getLangCode().trim().isEmpty()) {
            boolean isSet = false ;
            for (int i = 0; i < this.tuteLangPack.size(); i++) {
                TuteLangPack tempLangpack = this.tuteLangPack.get(i);
                if (!isSet && tempLangpack.getLangCode().equals( tuteLangPack.getLangCode() )) {
                    this.tuteLangPack.set ( i , tuteLangPack );
                    isSet = true;
                }
            }

            if(!isSet){
                this.tuteLangPack.add(tuteLangPack);
            }

        } else {
            // This changes the caller's pack object before it is stored.
            tuteLangPack.setLangCode("em");

            this.tuteLangPack.set(0, tuteLangPack);

        }
    }

    /**
     * Checks the availableLang array, not the loaded packs. It can therefore be true for a code
     * that getSingleLangPack returns null for: with availableLang a and b and only pack a loaded,
     * b gives true. A null langCode gives false.
     */
    public boolean isLangPackAvailable(String langCode) {
        if (availableLang != null && availableLang.length > 0) {
            for (int i = 0; i < availableLang.length; i++) {
                if (availableLang[i].equals(langCode)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each boolean is written as one byte of 1 or 0. The pack list goes last and is read back with
     * TuteLangPack.CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags ) {
        dest.writeLong(id);
        dest.writeInt(appId);
        dest.writeString(appPackage);
        dest.writeInt(smartphoneId);
        dest.writeInt(userId);
        dest.writeInt(viewCount);
        dest.writeInt(recommendCount);
        dest.writeStringArray(availableLang);
        dest.writeByte((byte) (isPrivate ? 1 : 0));
        dest.writeString(icon);
        dest.writeString(appIcon);
        dest.writeByte((byte) (isIconDownloaded ? 1 : 0));
        dest.writeByte((byte) (iconUpdated ? 1 : 0));
        dest.writeByte((byte) (isUpdatePending ? 1 : 0));
        dest.writeByte((byte) (isCreated ? 1 : 0));
        dest.writeByte((byte) (isDownloadComplete ? 1 : 0));
        dest.writeTypedList(tuteLangPack);
    }
}
