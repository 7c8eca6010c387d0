/*
 * A gesture that can travel in a Parcel. Its Parcel constructor and writeToParcel handle the three
 * fields in the same order. CREATOR is the static field Android looks up to rebuild the object.
 * The fields are public and also have getters and setters.
 */
package io.zalvilix.pro.swarchakra.entity.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Gesture shown on a step: its type names the animation (for example "tap"), left and top are the
 * point it marks, as percentages of the step image.
 */
public class Gesture implements Parcelable {
    public String type;
    public float left;
    public float top;

    public Gesture() {
    }

    /**
     * Field order must match writeToParcel: type, then left, then top.
     */
    protected Gesture(Parcel in) {
        type = in.readString();
        left = in.readFloat();
        top = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeFloat(left);
        dest.writeFloat(top);
    }

    @Override
    public int describeContents() {
        // 0, as the object holds no file descriptors.
        return 0;
    }

    /**
     * Android rebuilds instances through this field, so it must stay public, static and named
     * CREATOR.
     */
    public static final Creator<Gesture> CREATOR = new Creator<Gesture>() {
        @Override
        public Gesture createFromParcel(Parcel in) {
            return new Gesture(in);
        }

        @Override
        public Gesture[] newArray(int size) {
            // Gives a typed array for Parcel to fill when it reads a list or array of gestures.
            return new Gesture[size];
        }
    };

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

}
