/*
 * Parcelable model of one tutorial step: an image path, a voice tip path, a gesture, a positioned
 * text tip and four flags. The constructors that take paths mark the image or voice as downloaded
 * when a file already exists at that path. The Parcel path carries all nine fields, with each flag
 * written as a byte.
 */
package io.zalvilix.pro.swarchakra.entity.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class Step implements Parcelable {

    public int id;
    public String img;
    public Gesture gesture;
    public Texttip texttip;
    public String voicetip;
    public boolean isImgDownloaded;
    public boolean isVoiceDownloaded;
    public boolean imageUpdated;
    public boolean voiceUpdated;


    /**
     * Only the id is set; img, gesture and the tips stay null, and every flag is false.
     */
    public Step(int id) {
        isImgDownloaded = false;
        isVoiceDownloaded = false;
        imageUpdated = false;
        voiceUpdated = false;
        this.id = id;
    }

    /**
     * img is used as a local file path and must be non-null, because it is passed to File. If the
     * file exists, the image counts as downloaded; the voice does not.
     */
    public Step(int id, String img) {
        isImgDownloaded = false;
        isVoiceDownloaded = false;
        imageUpdated = false;
        voiceUpdated = false;
        this.id = id;
        this.img = img;
        File imgFile = new File(img);
        if (imgFile.exists()) {
            isImgDownloaded = true;
        }
    }

    /**
     * The same existence check runs for img and voicetip, so both must be non-null. For example,
     * an existing image file with a missing voice file gives isImgDownloaded true and
     * isVoiceDownloaded false.
     */
    public Step(int id, String img, Gesture gesture, Texttip texttip, String voicetip) {
        isImgDownloaded = false;
        isVoiceDownloaded = false;
        imageUpdated = false;
        voiceUpdated = false;
        this.id = id;
        this.img = img;
        File imgFile = new File(img);
        if (imgFile.exists()) {
            isImgDownloaded = true;
        }
        this.gesture = gesture;
        this.texttip = texttip;
        this.voicetip = voicetip;
        File voicetipFile = new File(voicetip);
        if (voicetipFile.exists()) {
            isVoiceDownloaded = true;
        }
    }

    /**
     * The false defaults are replaced by the bytes read at the end. Fields are read in exactly the
     * order writeToParcel writes them, and gesture and texttip are decoded with their own class
     * loaders.
     */
    protected Step(Parcel in) {
        isImgDownloaded = false;
        isVoiceDownloaded = false;
        imageUpdated = false;
        voiceUpdated = false;
        id = in.readInt();
        img = in.readString();
        gesture = in.readParcelable(Gesture.class.getClassLoader());
        texttip = in.readParcelable(Texttip.class.getClassLoader());
        voicetip = in.readString();
        // Each flag was written as a single byte of 1 or 0, so any nonzero byte reads as true.
        isImgDownloaded = in.readByte() != 0;
        isVoiceDownloaded = in.readByte() != 0;
        imageUpdated = in.readByte() != 0;
        voiceUpdated = in.readByte() != 0;
    }

    public static final Creator<Step> CREATOR = new Creator<Step>() {
        @Override
        public Step createFromParcel(Parcel in) {
            return new Step(in);
        }

        @Override
        public Step[] newArray(int size) {
            return new Step[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public Gesture getGesture() {
        return gesture;
    }

    public void setGesture(Gesture gesture) {
        this.gesture = gesture;
    }

    public Texttip getTexttip() {
        return texttip;
    }

    public void setTexttip(Texttip texttip) {
        this.texttip = texttip;
    }

    public String getVoicetip() {
        return voicetip;
    }

    public void setVoicetip(String voicetip) {
        this.voicetip = voicetip;
    }




    /**
     * Returns the stored flag; it is not rechecked against the file system after construction.
     */
    public boolean isImgDownloaded() {
        return isImgDownloaded;
    }

    public void setIsImgDownloaded(boolean isImgDownloaded) {
        this.isImgDownloaded = isImgDownloaded;
    }

    public boolean isVoiceDownloaded() {
        return isVoiceDownloaded;
    }

    public void setIsVoiceDownloaded(boolean isVoiceDownloaded) {
        this.isVoiceDownloaded = isVoiceDownloaded;
    }

    public boolean isImageUpdated() {
        return imageUpdated;
    }

    public void setImageUpdated(boolean imageUpdated) {
        this.imageUpdated = imageUpdated;
    }


    public boolean isVoiceUpdated() {
        return voiceUpdated;
    }

    public void setVoiceUpdated(boolean voiceUpdated) {
        this.voiceUpdated = voiceUpdated;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(img);
        // The nested parcelables sit between img and voicetip, matching the readParcelable calls
        // in the Parcel constructor.
        parcel.writeParcelable(gesture, i);
        parcel.writeParcelable(texttip, i);
        parcel.writeString(voicetip);
        parcel.writeByte((byte) (isImgDownloaded ? 1 : 0));
        parcel.writeByte((byte) (isVoiceDownloaded ? 1 : 0));
        parcel.writeByte((byte) (imageUpdated ? 1 : 0));
        parcel.writeByte((byte) (voiceUpdated ? 1 : 0));
    }
}
