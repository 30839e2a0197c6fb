package com.renvonor.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Advertisement (splash or home banner). adurl is the target: "http..." for a page,
 * "talent_&lt;id&gt;" for a room or "live"; the banner's adurl carries a prefix and '|' before it.
 * Parcelable, as it travels in an Intent and in the slider's Bundle.
 */
public class AdverseInfo implements Parcelable {
    private String adname;
    private String adurl;
    private String img;

    public AdverseInfo() {
    }

    protected AdverseInfo(Parcel in) {
        adname = in.readString();
        adurl = in.readString();
        img = in.readString();
    }

    public static final Creator<AdverseInfo> CREATOR = new Creator<AdverseInfo>() {
        @Override
        public AdverseInfo createFromParcel(Parcel in) {
            return new AdverseInfo(in);
        }

        @Override
        public AdverseInfo[] newArray(int size) {
            return new AdverseInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(adname);
        dest.writeString(adurl);
        dest.writeString(img);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAdname() {
        return adname;
    }

    public String getAdurl() {
        return adurl;
    }

    public String getImg() {
        return img;
    }
}
