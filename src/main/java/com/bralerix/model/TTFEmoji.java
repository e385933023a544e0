/*
 * Models an emoji backed by a font file and a preview image, both held as local paths, on top of
 * the inherited Emoji fields. Instances move between components as Parcels, are saved and restored
 * as small JSON objects holding only name, ttfPath and preview, and can delete their own files
 * from disk. Parcel reading and writing must list fields in the same order, and the name serves as
 * the identity for equality, validity and deletion.
 */
package com.bralerix.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralerix.model.app.Emoji;
import com.bralerix.util.FileUtils2;

import java.io.File;

import org.json.JSONObject;

public class TTFEmoji extends Emoji {
    /**
     * Rebuilds instances through the protected Parcel constructor, so the field order is fixed
     * there and in writeToParcel.
     */
    public static final Parcelable.Creator<TTFEmoji> CREATOR = new Parcelable.Creator<TTFEmoji>() {
        @Override
        public TTFEmoji createFromParcel(Parcel source) {
            return new TTFEmoji(source);
        }

        @Override
        public TTFEmoji[] newArray(int size) {
            return new TTFEmoji[size];
        }
    };
    private static final String TAG = "TTFEmoji";
    public String ttfPath;

    public TTFEmoji() {
        // Only this constructor sets type to 4; the Parcel constructor takes type from the Parcel,
        // so whatever value the writer held is kept.
        this.type = 4;
    }

    protected TTFEmoji(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them; adding or moving a field on
        // one side only shifts every later value.
        this.id = in.readInt();
        this.key = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.priority = in.readInt();
        this.icon = in.readString();
        this.url = in.readString();
        this.downloadUrl = in.readString();
        this.pkgName = in.readString();
        this.type = in.readInt();
        this.detailIcon = in.readString();
        this.preview = in.readString();
        this.ttfPath = in.readString();
    }

    /**
     * Only name, ttfPath and preview are read; optString yields an empty string, not null, for a
     * missing key, so {"name":"a"} gives ttfPath "" and preview "".
     */
    public static TTFEmoji fromJSON(JSONObject jsonObject) {
        TTFEmoji ttfEmoji;
        try {
            ttfEmoji = new TTFEmoji();
            ttfEmoji.name = jsonObject.optString("name");
            ttfEmoji.ttfPath = jsonObject.optString("ttf_path");
            ttfEmoji.preview = jsonObject.optString("preview_path");
        } catch (Exception e) {
            ttfEmoji = null;
        }
        return ttfEmoji;
    }

    public void deleteFiles() {
        // An emoji with an empty name deletes nothing even when paths are set; each path is
        // checked on its own, so a missing preview still lets the font file be removed.
        if (!TextUtils.isEmpty(name)) {
            if (!TextUtils.isEmpty(ttfPath)) {
                FileUtils2.deleteFile(new File(ttfPath));
            }
            if (!TextUtils.isEmpty(preview)) {
                FileUtils2.deleteFile(new File(preview));
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.key);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeInt(this.priority);
        dest.writeString(this.icon);
        dest.writeString(this.url);
        dest.writeString(this.downloadUrl);
        dest.writeString(this.pkgName);
        dest.writeInt(this.type);
        dest.writeString(this.detailIcon);
        dest.writeString(this.preview);
        dest.writeString(this.ttfPath);
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the name alone: an emoji whose name is empty or null equals no object,
        // itself included.
        return o instanceof TTFEmoji && !TextUtils.isEmpty(name) && name.equals(((TTFEmoji) o).name);
    }

    public boolean isValid() {
        // True only when the name is set and both the font file and the preview file exist on
        // disk.
        return !TextUtils.isEmpty(name)
                && FileUtils2.isFileExist(new File(ttfPath))
                && FileUtils2.isFileExist(new File(preview));
    }

    public JSONObject toJson() {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            // Writes the same three keys fromJSON reads; JSONObject.put drops a key whose value is
            // null, and fromJSON then reads that key back as an empty string.
            jsonObject.put("name", this.name);
            jsonObject.put("ttf_path", this.ttfPath);
            jsonObject.put("preview_path", this.preview);
        } catch (Exception e) {
            jsonObject = null;
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "TTFEmoji{" +
                "id=" + id +
                ", key='" + key + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", priority=" + priority +
                ", icon='" + icon + '\'' +
                ", url='" + url + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", type=" + type +
                ", detailIcon='" + detailIcon + '\'' +
                ", preview='" + preview + '\'' +
                ", ttfPath='" + ttfPath + '\'' +
                '}';
    }
}
