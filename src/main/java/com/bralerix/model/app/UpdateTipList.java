/*
 * Wraps the list of tips under the JSON key updateList and passes it through a Parcel. Each
 * element is written and rebuilt with UpdateTip's own parcel methods and its CREATOR.
 */
package com.bralerix.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject
public class UpdateTipList implements Parcelable {
    public static final Parcelable.Creator<UpdateTipList> CREATOR = new Parcelable.Creator<UpdateTipList>() {
        public UpdateTipList createFromParcel(Parcel source) {
            return new UpdateTipList(source);
        }

        public UpdateTipList[] newArray(int size) {
            return new UpdateTipList[size];
        }
    };

    /**
     * With no name given, the JSON key is the field name, updateList, which is the key the mapper
     * matches.
     */
    @JsonField
    public List<UpdateTip> updateList;

    public UpdateTipList() {
    }

    protected UpdateTipList(Parcel in) {
        // Each element is rebuilt through UpdateTip.CREATOR, pairing with the writeTypedList call
        // in writeToParcel.
        this.updateList = in.createTypedArrayList(UpdateTip.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "UpdateTipList{" +
                "updateList=" + updateList +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(updateList);
    }
}
