/*
 * Describes one piece of content: a key, cover, open and share addresses, and a media type.
 * LoganSquare fills it from JSON, and Android carries it between components as a Parcelable.
 * getCover chooses the image to show, falling back from the cover address to the open address.
 */
package com.bralerix.model.keyboard;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class SupportAppContent implements Parcelable {
    public String key;
    @JsonField(name = "cover_url")
    public String coverUrl;
    @JsonField(name = "open_url")
    public String openUrl;
    @JsonField(name = "share_url")
    public String shareUrl;
    // Supported types: gif, image, video
    public String type;

    /**
     * With SOURCE retention this annotation is not kept in class files. It declares no elements.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TypeDef {
    }

    /**
     * Lists the type values described above. Nothing in this class checks type against them.
     */
    public interface Type {
        String GIF = "gif";
        String IMAGE = "image";
        String VIDEO = "video";
    }

    /**
     * Reads the strings in the order that writeToParcel writes them: key, cover, open, share,
     * type. A change here must be matched there, or values land in the wrong fields.
     */
    protected SupportAppContent(Parcel in) {
        key = in.readString();
        coverUrl = in.readString();
        openUrl = in.readString();
        shareUrl = in.readString();
        type = in.readString();
    }

    /**
     * Android rebuilds instances through this static CREATOR. newArray returns an array of nulls.
     */
    public static final Creator<SupportAppContent> CREATOR = new Creator<SupportAppContent>() {
        @Override
        public SupportAppContent createFromParcel(Parcel in) {
            return new SupportAppContent(in);
        }

        @Override
        public SupportAppContent[] newArray(int size) {
            return new SupportAppContent[size];
        }
    };

    public SupportAppContent() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the cover url, falling back to the open url when no cover url is set.
     */
    public String getCover() {
        // TextUtils.isEmpty counts both null and "" as unset. With coverUrl "" and openUrl
        // "a.gif", the method returns "a.gif". When both are unset, openUrl comes back as it is,
        // which may be null.
        if (!TextUtils.isEmpty(coverUrl)) {
            return coverUrl;
        }
        return openUrl;
    }

    @Override
    public String toString() {
        return "SupportAppContent{" +
                "key='" + key + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", openUrl='" + openUrl + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order exactly.
        dest.writeString(key);
        dest.writeString(coverUrl);
        dest.writeString(openUrl);
        dest.writeString(shareUrl);
        dest.writeString(type);
    }
}
