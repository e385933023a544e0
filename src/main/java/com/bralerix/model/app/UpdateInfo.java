/*
 * Holds a version code, version name, description and download URL read from JSON, and moves them
 * between Android components as a Parcelable. The JSON keys come from the @JsonField names, and
 * the parcel layout is fixed by the order shared between the parcel constructor and writeToParcel.
 */
package com.bralerix.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class UpdateInfo implements Parcelable {
    public static final Parcelable.Creator<UpdateInfo> CREATOR = new Parcelable.Creator<UpdateInfo>() {
        public UpdateInfo createFromParcel(Parcel source) {
            // Rebuilds an instance through the parcel constructor, which must read fields in
            // exactly the order writeToParcel wrote them.
            return new UpdateInfo(source);
        }

        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };
    @JsonField(name = "version_code")
    public int versionCode;

    @JsonField(name = "version_name")
    public String versionName;

    @JsonField(name = "version_desc")
    public String versionDesc;

    @JsonField(name = "download_url")
    public String downloadUrl;

    public UpdateInfo() {
    }

    /**
     * Reads an int and then three strings; changing this order without changing writeToParcel
     * shifts every value into the wrong field.
     */
    protected UpdateInfo(Parcel in) {
        this.versionCode = in.readInt();
        this.versionName = in.readString();
        this.versionDesc = in.readString();
        this.downloadUrl = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.versionCode);
        dest.writeString(this.versionName);
        dest.writeString(this.versionDesc);
        dest.writeString(this.downloadUrl);
    }

    @Override
    public String toString() {
        return "UpdateInfo{" +
                "versionCode='" + versionCode + '\'' +
                ", versionName='" + versionName + '\'' +
                ", versionDesc='" + versionDesc + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                '}';
    }
}
