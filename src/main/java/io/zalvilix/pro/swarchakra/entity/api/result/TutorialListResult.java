/*
 * Response wrapper holding a Header and a TutorialListResultBody. Gson takes the body from the
 * JSON key body. The class implements Parcelable so Android can pass it between components.
 */
package io.zalvilix.pro.swarchakra.entity.api.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TutorialListResult implements Parcelable {
    Header header;

    @SerializedName("body")
    TutorialListResultBody tutorialListResultBody;


    protected TutorialListResult(Parcel in) {
    }

    /**
     * Android calls createFromParcel to rebuild an instance through the protected Parcel
     * constructor, and calls newArray when it needs a typed array of the requested size.
     */
    public static final Creator<TutorialListResult> CREATOR = new Creator<TutorialListResult>() {
        @Override
        public TutorialListResult createFromParcel(Parcel in) {
            return new TutorialListResult(in);
        }

        @Override
        public TutorialListResult[] newArray(int size) {
            return new TutorialListResult[size];
        }
    };

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public TutorialListResultBody getTutorialListResultBody() {
        return tutorialListResultBody;
    }

    public void setTutorialListResultBody(TutorialListResultBody tutorialListResultBody) {
        this.tutorialListResultBody = tutorialListResultBody;
    }

    /**
     * Zero means the parcel carries no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }
}
