/*
 * Wraps a list of Dict entries, read from the "lang_list" JSON key, so it can be parsed from JSON
 * and passed between Android components as a Parcelable. Each entry is parceled through Dict's own
 * CREATOR and writeToParcel.
 */
package com.bralerix.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class DictList implements Parcelable {

    public static final Parcelable.Creator<DictList> CREATOR = new Parcelable.Creator<DictList>() {
        @Override
        public DictList createFromParcel(Parcel source) {
            return new DictList(source);
        }

        @Override
        public DictList[] newArray(int size) {
            return new DictList[size];
        }
    };
    @JsonField(name = "lang_list")
    public List<Dict> dictList;

    public DictList() {
    }

    protected DictList(Parcel in) {
        // Pairs with writeTypedList. A null list written there comes back as null, and each
        // element is rebuilt by Dict.CREATOR.
        this.dictList = in.createTypedArrayList(Dict.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "DictList{" +
                "dictList=" + dictList +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the list length and then each Dict in order, in the form createTypedArrayList
        // expects.
        dest.writeTypedList(this.dictList);
    }
}
