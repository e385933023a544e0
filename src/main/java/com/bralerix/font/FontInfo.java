/*
 * Describes one keyboard font and turns it into a Typeface, either from a file or from the assets
 * of this app or of another installed package. It moves between components as a Parcelable and can
 * be stored as JSON through toJson and fromJson. Equality and hashing use name, path and package
 * only, so source, type, fromAsset and cloudFont don't affect lookups in collections.
 */
package com.bralerix.font;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One keyboard font. type: 0 the ad slot of the font list, 1 built-in, 2 from an installed font
 * package, 3 downloaded from the font cloud (cloudFont). path is an asset path of packageName when
 * fromAsset is set, a file path otherwise; an empty path is the system font.
 */
public class FontInfo implements Parcelable {

    /**
     * Parcelable needs this static CREATOR; it rebuilds instances through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<FontInfo> CREATOR = new Parcelable.Creator<FontInfo>() {
        @Override
        public FontInfo createFromParcel(Parcel source) {
            return new FontInfo(source);
        }

        @Override
        public FontInfo[] newArray(int size) {
            return new FontInfo[size];
        }
    };

    public String name;
    public String path;
    public String source;
    public String packageName;
    public boolean fromAsset;
    public int type;
    public com.zendanex365.fontsdk.bean.Font cloudFont;

    public FontInfo(int type) {
        this.type = type;
    }

    public FontInfo(String name, String path, String source, String packageName, boolean fromAsset, int type) {
        this.name = name;
        this.path = path;
        this.source = source;
        this.packageName = packageName;
        this.fromAsset = fromAsset;
        this.type = type;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Changing one side without
     * the other misreads every later field.
     */
    protected FontInfo(Parcel in) {
        name = in.readString();
        path = in.readString();
        source = in.readString();
        packageName = in.readString();
        fromAsset = in.readByte() != 0;
        type = in.readInt();
        cloudFont = (com.zendanex365.fontsdk.bean.Font) in.readSerializable();
    }

    /**
     * The system font when the file or asset can't be read.
     */
    public Typeface getTypeface(Context context) {
        // A null or empty path gives the default typeface without touching the file system.
        if (TextUtils.isEmpty(path)) {
            return Typeface.DEFAULT;
        }
        try {
            if (fromAsset) {
                // An empty package or this app's own package uses the given context's assets. Any
                // other package needs a package context, which throws when that package isn't
                // installed; the catch below then returns the default.
                Context fontContext = TextUtils.isEmpty(packageName) || packageName.equals(context.getPackageName())
                        ? context
                        : context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
                return Typeface.createFromAsset(fontContext.getAssets(), path);
            }
            return Typeface.createFromFile(path);
        } catch (Exception e) {
            return Typeface.DEFAULT;
        }
    }

    /**
     * cloudFont is not written, so a font read back by fromJson has no cloudFont.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject j = new JSONObject();
        j.put("name", name);
        j.put("path", path);
        j.put("source", source);
        j.put("package_name", packageName);
        j.put("from_asset", fromAsset);
        j.put("type", type);
        return j;
    }

    public static FontInfo fromJson(JSONObject j) {
        // org.json drops keys that were put with a null value. A null name therefore round-trips
        // as a missing key and comes back as null through the null fallback. A missing from_asset
        // reads as false and a missing type as 0.
        return new FontInfo(j.optString("name", null), j.optString("path", null), j.optString("source", null),
                j.optString("package_name", null), j.optBoolean("from_asset"), j.optInt("type"));
    }

    /**
     * The same font: same name, path and package.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FontInfo)) {
            return false;
        }
        FontInfo other = (FontInfo) o;
        return TextUtils.equals(name, other.name) && TextUtils.equals(path, other.path)
                && TextUtils.equals(packageName, other.packageName);
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so equal fonts hash alike. Nulls turn into
        // the text "null": name "A", path null and package "p" hash "A|null|p".
        return (name + "|" + path + "|" + packageName).hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(source);
        dest.writeString(packageName);
        // The boolean travels as one byte, 1 or 0, and is read back as nonzero.
        dest.writeByte((byte) (fromAsset ? 1 : 0));
        dest.writeInt(type);
        dest.writeSerializable(cloudFont);
    }
}
