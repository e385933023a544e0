/*
 * Holds one push count that LoganSquare fills from JSON, reading every non-private field, and that
 * Android passes between components as a Parcelable.
 */
package com.bralerix.model.keyboard;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class StickerPushCount implements Parcelable {

    public int pushCount;

    @Override
    public int describeContents() {
        return 0;
    }

    protected StickerPushCount(Parcel in) {
        // Reads the single int that writeToParcel writes. If fields are added, both methods must
        // read and write in the same order.
        pushCount = in.readInt();
    }

    public StickerPushCount() {
    }

    /**
     * Android rebuilds instances from a Parcel through this static CREATOR. newArray only
     * allocates an array of nulls of the given size.
     */
    public static final Creator<StickerPushCount> CREATOR = new Creator<StickerPushCount>() {
        @Override
        public StickerPushCount createFromParcel(Parcel in) {
            return new StickerPushCount(in);
        }

        @Override
        public StickerPushCount[] newArray(int size) {
            return new StickerPushCount[size];
        }
    };

    @Override
    public String toString() {
        return "Sound{" +
                "pushCount='" + pushCount + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor above.
        dest.writeInt(pushCount);
    }
}
