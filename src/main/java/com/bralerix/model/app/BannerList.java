/*
 * Holds the banner list sent under the JSON key broadcast, and moves it between Android components
 * as a Parcel of typed Banner entries.
 */
package com.bralerix.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class BannerList implements Parcelable {
    public static final Parcelable.Creator<BannerList> CREATOR = new Parcelable.Creator<BannerList>() {
        @Override
        public BannerList createFromParcel(Parcel source) {
            return new BannerList(source);
        }

        @Override
        public BannerList[] newArray(int size) {
            return new BannerList[size];
        }
    };
    @JsonField(name = "broadcast")
    public List<Banner> bannerList;

    public BannerList() {
    }

    protected BannerList(Parcel in) {
        // writeTypedList marks a null list with -1 and createTypedArrayList turns that back into
        // null, so a null list stays null rather than becoming empty.
        bannerList = in.createTypedArrayList(Banner.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(bannerList);
    }

    @Override
    public String toString() {
        return "BannerList{" +
                "bannerList=" + bannerList +
                '}';
    }
}
