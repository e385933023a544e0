/*
 * Models one supported app: its names, description, links, icon, preview, package and provider
 * details, and a list of recommended content. LoganSquare fills it from JSON, and Android passes
 * it between components as a Parcelable. The nested Items class wraps the list found under the
 * JSON key "apps". getTitle picks the name to display, preferring the full name to the short one.
 */
package com.bralerix.model.keyboard;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class SupportAppItem implements Parcelable {
    public String key;
    @JsonField(name = "short_name")
    public String shortName;
    @JsonField(name = "name")
    public String fullName;
    public String description;
    public String url;
    public String icon;
    public String preview;
    @JsonField(name = "package_name")
    public String packageName;
    @JsonField(name = "provider_authority")
    public String providerAuthority;
    @JsonField(name = "recommend_items")
    public List<SupportAppContent> recommendItems;

    /**
     * The read order puts providerAuthority before packageName, which differs from the declaration
     * order but matches writeToParcel. The two methods must stay in step, or the strings swap
     * fields.
     */
    protected SupportAppItem(Parcel in) {
        key = in.readString();
        shortName = in.readString();
        fullName = in.readString();
        description = in.readString();
        url = in.readString();
        icon = in.readString();
        preview = in.readString();
        providerAuthority = in.readString();
        packageName = in.readString();
        // Rebuilds each element through SupportAppContent.CREATOR. A list that was written as null
        // comes back as null.
        recommendItems = in.createTypedArrayList(SupportAppContent.CREATOR);
    }

    /**
     * Android rebuilds instances through this static CREATOR. newArray returns an array of nulls.
     */
    public static final Creator<SupportAppItem> CREATOR = new Creator<SupportAppItem>() {
        @Override
        public SupportAppItem createFromParcel(Parcel in) {
            return new SupportAppItem(in);
        }

        @Override
        public SupportAppItem[] newArray(int size) {
            return new SupportAppItem[size];
        }
    };

    public SupportAppItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Check whether to use short name or full name.
     */
    public String getTitle() {
        // TextUtils.isEmpty treats null and "" alike. With fullName "" and shortName "Foo", the
        // method returns "Foo". When both are unset, shortName is returned as it is, which may be
        // null.
        if (TextUtils.isEmpty(fullName)) {
            return shortName;
        }
        return fullName;
    }

    @Override
    public String toString() {
        return "SupportAppItem{" +
                "key='" + key + '\'' +
                ", shortName='" + shortName + '\'' +
                ", fullName='" + fullName + '\'' +
                ", description='" + description + '\'' +
                ", url='" + url + '\'' +
                ", icon='" + icon + '\'' +
                ", packageName='" + packageName + '\'' +
                ", providerAuthority='" + providerAuthority + '\'' +
                ", recommendItems=" + recommendItems +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(shortName);
        dest.writeString(fullName);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeString(icon);
        dest.writeString(preview);
        dest.writeString(providerAuthority);
        dest.writeString(packageName);
        // Writes each element through its own writeToParcel. The Parcel constructor reads the list
        // back with createTypedArrayList.
        dest.writeTypedList(recommendItems);
    }

    /**
     * A Json wrapper model class to hold details of items.
     *
     * A example Json string:
     * {
     *     "apps": [
     *         {
     *             ........
     *         },
     *         {
     *             ........
     *         }
     *     ]
     * }
     */
    @JsonObject
    public static class Items {
        /**
         * Items uses the default detection policy, so only annotated fields such as this one are
         * mapped. It is null when "apps" is missing or is not an array.
         */
        @JsonField(name = "apps")
        public List<SupportAppItem> items;

        @Override
        public String toString() {
            return "Items{" +
                    "items=" + items +
                    '}';
        }
    }
}
