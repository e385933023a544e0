/*
 * Carries one tip made of four strings and two ints. Because there are no @JsonField annotations,
 * the NONPRIVATE_FIELDS policy maps each public field by its own name, which matches the keys the
 * mapper reads. The Parcelable methods copy the same six fields in one fixed order.
 */
package com.bralerix.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class UpdateTip implements Parcelable {
    public static final Parcelable.Creator<UpdateTip> CREATOR = new Parcelable.Creator<UpdateTip>() {
        @Override
        public UpdateTip createFromParcel(Parcel source) {
            // This runs both for single tips and for each element when UpdateTipList rebuilds its
            // typed list.
            return new UpdateTip(source);
        }

        @Override
        public UpdateTip[] newArray(int size) {
            return new UpdateTip[size];
        }
    };
    public String title;
    public String content;
    public int type;
    public int position;
    public String language;
    public String banner;

    public UpdateTip() {
    }

    /**
     * The read order is string, string, int, int, string, string, and it must mirror writeToParcel
     * exactly.
     */
    protected UpdateTip(Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
        this.type = in.readInt();
        this.position = in.readInt();
        this.language = in.readString();
        this.banner = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public String toString() {
        return "UpdateTip{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", type='" + type + '\'' +
                ", position='" + position + '\'' +
                ", language='" + language + '\'' +
                ", banner='" + banner + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Swapping any two writes here without the same change in the parcel constructor would
        // misread the rest of the parcel.
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeInt(this.type);
        dest.writeInt(this.position);
        dest.writeString(this.language);
        dest.writeString(this.banner);
    }
}
