package com.bralerix.model.app;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * An online sticker pack. channelType 1 is a zip download (zipPackage), 5 a pack that lives in an
 * installed app (jumpTarget is its package); others download by stickerKey. hasDownload and
 * localPath (the unpacked folder) are local state, never sent by the server but kept in the local
 * list: syncWithLocal copies them from the local entry of the same pack.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Sticker implements Parcelable {
    public static final Parcelable.Creator<Sticker> CREATOR = new Parcelable.Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel source) {
            return new Sticker(source);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };
    public int id;
    @JsonField(name = "key")
    public String stickerKey;
    public String name;
    public String description;
    public String icon;
    @JsonField(name = "hd_image")
    public String hdImage;
    @JsonField(name = "zip_package")
    public String zipPackage;
    @JsonField(name = "jump_target")
    public String jumpTarget;
    @JsonField(name = "channel_type")
    public int channelType;
    @JsonField(name = "has_download")
    public boolean hasDownload;
    @JsonField(name = "local_path")
    public String localPath;

    public Sticker() {
    }

    protected Sticker(Parcel in) {
        id = in.readInt();
        stickerKey = in.readString();
        name = in.readString();
        description = in.readString();
        icon = in.readString();
        hdImage = in.readString();
        zipPackage = in.readString();
        jumpTarget = in.readString();
        channelType = in.readInt();
        hasDownload = in.readByte() != 0;
        localPath = in.readString();
    }

    public void syncWithLocal(Sticker local) {
        hasDownload = local.hasDownload;
        localPath = local.localPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(stickerKey);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(icon);
        dest.writeString(hdImage);
        dest.writeString(zipPackage);
        dest.writeString(jumpTarget);
        dest.writeInt(channelType);
        dest.writeByte(hasDownload ? (byte) 1 : (byte) 0);
        dest.writeString(localPath);
    }

    /**
     * The same pack online and on disk shares its key.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof Sticker && !TextUtils.isEmpty(stickerKey)
                && stickerKey.equals(((Sticker) o).stickerKey);
    }

    @Override
    public int hashCode() {
        return stickerKey != null ? stickerKey.hashCode() : 0;
    }
}
