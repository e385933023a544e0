/*
 * Holds the values read from the JSON keys id, banner_name, banner_pic, banner_key, jump_type and
 * jump_target, and is passed between Android components as a Parcel. NONPRIVATE_FIELDS is why id,
 * which carries no @JsonField, is still mapped under the key id.
 */
package com.bralerix.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Banner implements Parcelable {
    /**
     * Lets BannerList rebuild its elements through createTypedArrayList.
     */
    public static final Parcelable.Creator<Banner> CREATOR = new Parcelable.Creator<Banner>() {
        @Override
        public Banner createFromParcel(Parcel source) {
            return new Banner(source);
        }

        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };
    public int id;
    @JsonField(name = "banner_name")
    public String bannerName;
    @JsonField(name = "banner_pic")
    public String bannerPic;
    @JsonField(name = "banner_key")
    public String bannerKey;
    @JsonField(name = "jump_type")
    public int jumpType;
    @JsonField(name = "jump_target")
    public String jumpTarget;

    public Banner() {
    }

    /**
     * Reads in the same order writeToParcel writes: id, name, pic, key, jump type, target; the two
     * orders must change together.
     */
    protected Banner(Parcel in) {
        id = in.readInt();
        bannerName = in.readString();
        bannerPic = in.readString();
        bannerKey = in.readString();
        jumpType = in.readInt();
        jumpTarget = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(bannerName);
        dest.writeString(bannerPic);
        dest.writeString(bannerKey);
        dest.writeInt(jumpType);
        dest.writeString(jumpTarget);
    }

    @Override
    public String toString() {
        return "Banner{" +
                "id='" + id +
                "', bannerName='" + bannerName + '\'' +
                ", bannerPic='" + bannerPic + '\'' +
                ", bannerKey='" + bannerKey + '\'' +
                ", jumpType='" + jumpType + '\'' +
                ", jumpTarget='" + jumpTarget + '\'' +
                '}';
    }
}
