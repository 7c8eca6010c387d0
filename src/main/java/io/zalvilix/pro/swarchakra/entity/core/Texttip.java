/*
 * Parcelable text tip: a string plus left and top float offsets, with a Parcel round trip that
 * writes and reads the three fields in the same order.
 */
package io.zalvilix.pro.swarchakra.entity.core;

import android.os.Parcel;
import android.os.Parcelable;

public class Texttip implements Parcelable{
    public String content;
    public float left;
    public float top;

    /**
     * Leaves content null and both offsets at 0.
     */
    public Texttip() {
    }

    public Texttip(String content, float left, float top) {
        this.content = content;
        this.left = left;
        this.top = top;
    }

    /**
     * The order must match writeToParcel: content, then left, then top. Swapping the two float
     * reads would silently exchange the coordinates.
     */
    protected Texttip(Parcel in) {
        content = in.readString();
        left = in.readFloat();
        top = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeFloat(left);
        dest.writeFloat(top);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls createFromParcel to rebuild a Texttip through the protected constructor, and
     * newArray for typed arrays.
     */
    public static final Creator<Texttip> CREATOR = new Creator<Texttip>() {
        @Override
        public Texttip createFromParcel(Parcel in) {
            return new Texttip(in);
        }

        @Override
        public Texttip[] newArray(int size) {
            return new Texttip[size];
        }
    };

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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
