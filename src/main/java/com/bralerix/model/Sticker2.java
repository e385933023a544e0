/*
 * Sticker2 holds one sticker's key, name, tags, images, type codes and timing values, and it nests
 * the StickerGroup, Stickers, Image, Author and RecommendGroup types built around it. The
 * JsonObject and JsonField annotations set the keys that the separate mapper classes read and
 * write. Sticker2, StickerGroup, Image and Author are Parcelable so they can travel through
 * Android Parcels. In each of these, the constructor taking a Parcel must read fields in exactly
 * the order writeToParcel writes them.
 */
package com.bralerix.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

@JsonObject
public class Sticker2 implements Parcelable {

    /**
     * Values for the source field, which carries no JsonField annotation and so is never read from
     * or written to JSON; new objects start with SOURCE_LOCAL.
     */
    public static final String SOURCE_LOCAL = "local";
    public static final String SOURCE_ONLINE = "online";
    public static final String SOURCE_RECOMMEND = "recommend";
    public static final String SOURCE_RECOMMEND_AFTER_SEND = "recommend_after_send";

    // 固定大小
    public static final int TYPE_FIXED = 0;
    // 以图片的大小为主
    public static final int TYPE_FIT = 1;

    // 黑底
    public static final int TYPE_BLACK = 1;
    // 白底
    public static final int TYPE_WHITE = 0;

    // 动图
    public static final int TYPE_GIF = 0;

    /**
     * Initial values of popupDuration and cacheDelay. They survive parsing only when the JSON
     * lacks those keys.
     */
    public static final int DEFAULT_DURATION = 3000;
    public static final int DEFAULT_DELAY = 5000;

    @JsonField
    public String key;
    @JsonField
    public String name;
    /**
     * Starts as an empty list from the no-argument constructor. Parsing may replace it with a new
     * list or with null.
     */
    @JsonField
    public List<String> tags;
    @JsonField
    public Image mp4;
    @JsonField
    public Image image;
    @JsonField
    public int type;

    @JsonField
    public int showType;

    // 实际显示上的延迟
    @JsonField
    public int realPopDelay;

    /**
     * 表情来源类型，动图或者图片
     */
    @JsonField(name = "source_type")
    public int sourceType = -1;
    /**
     * 表情缩放类型，fit on screen 前景图片以屏幕为主，图片可能会缩放
     * fixed 前景图片大小固定，如果小于屏幕的比例，则是会拉伸背景图
     */
    @JsonField(name = "scale_type")
    public int scaleType = TYPE_FIXED;
    /**
     * 弹出表情，能够显示的最大时长
     */
    @JsonField(name = "popup_duration")
    public int popupDuration = DEFAULT_DURATION;
    /**
     * 表情下载延迟时间
     */
    @JsonField(name = "cache_delay")
    public int cacheDelay = DEFAULT_DELAY;
    /**
     * 当前表情的来源
     */
    public String source = SOURCE_LOCAL;
    // 推荐表情
    @JsonField(name = "source_text")
    public String sourceText;

    /**
     * The only place tags is initialized besides parsing and the Parcel constructor, so a bare new
     * Sticker2 never has null tags.
     */
    public Sticker2() {
        this.tags = new ArrayList<>();
    }

    /**
     * Reads key, name, tags, mp4, image, type, showType and realPopDelay in the order
     * writeToParcel writes them. Reordering either side misaligns every later read.
     */
    protected Sticker2(Parcel in) {
        key = in.readString();
        name = in.readString();
        tags = in.createStringArrayList();
        // Passing Image's class loader lets the Parcel find Image.CREATOR for the nested value; a
        // null written by writeParcelable reads back as null.
        mp4 = in.readParcelable(Image.class.getClassLoader());
        image = in.readParcelable(Image.class.getClassLoader());
        type = in.readInt();
        showType = in.readInt();
        realPopDelay = in.readInt();
    }

    /**
     * Android uses this to rebuild Sticker2 instances and arrays from a Parcel. StickerGroup also
     * relies on it for its stickers list.
     */
    public static final Creator<Sticker2> CREATOR = new Creator<Sticker2>() {
        @Override
        public Sticker2 createFromParcel(Parcel in) {
            return new Sticker2(in);
        }

        @Override
        public Sticker2[] newArray(int size) {
            return new Sticker2[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Sticker2{" +
                "key='" + key + '\'' +
                ", name='" + name + '\'' +
                ", tags=" + tags +
                ", mp4=" + mp4 +
                ", image=" + image +
                ", type=" + type +
                ", sourceType=" + sourceType +
                ", scaleType=" + scaleType +
                ", popupDuration=" + popupDuration +
                ", source='" + source + '\'' +
                ", sourceText='" + sourceText + '\'' +
                '}';
    }

    /**
     * The write order must match the Parcel constructor field for field, including the three ints
     * at the end.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(name);
        dest.writeStringList(tags);
        dest.writeParcelable(mp4, flags);
        dest.writeParcelable(image, flags);
        dest.writeInt(type);
        dest.writeInt(showType);
        dest.writeInt(realPopDelay);
    }

    /**
     * Parsed and written by the StickerGroup mapper, and Parcelable for passing between Android
     * components. Its stickers list starts empty.
     */
    @JsonObject
    public static class StickerGroup implements Parcelable {
        @JsonField(name = "stickers")
        public List<Sticker2> stickers;
        @JsonField
        public String key;
        @JsonField
        public String name;
        @JsonField
        public String icon;
        @JsonField(name = "icon_big")
        public String iconBig;
        @JsonField
        public String description;
        @JsonField
        public Author author;

        public StickerGroup() {
            this.stickers = new ArrayList<>();
        }

        protected StickerGroup(Parcel in) {
            // Rebuilds each entry through Sticker2.CREATOR, matching the writeTypedList call in
            // writeToParcel.
            stickers = in.createTypedArrayList(Sticker2.CREATOR);
            key = in.readString();
            name = in.readString();
            icon = in.readString();
            iconBig = in.readString();
            description = in.readString();
            author = in.readParcelable(Author.class.getClassLoader());
        }

        public static final Creator<StickerGroup> CREATOR = new Creator<StickerGroup>() {
            @Override
            public StickerGroup createFromParcel(Parcel in) {
                return new StickerGroup(in);
            }

            @Override
            public StickerGroup[] newArray(int size) {
                return new StickerGroup[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Returns iconBig unless it is null or empty, otherwise icon. For example, iconBig "" with
         * icon "s.png" gives "s.png". The JSON mapper writes icon_big from this method rather than
         * from the field.
         */
        public String getIconBig() {
            if (!TextUtils.isEmpty(iconBig)) {
                return iconBig;
            }
            return icon;
        }

        @Override
        public String toString() {
            return "StickerGroup{" +
                    "stickers=" + stickers +
                    ", key='" + key + '\'' +
                    ", name='" + name + '\'' +
                    ", icon='" + icon + '\'' +
                    ", iconBig='" + iconBig + '\'' +
                    ", description='" + description + '\'' +
                    ", author=" + author +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(stickers);
            dest.writeString(key);
            dest.writeString(name);
            dest.writeString(icon);
            dest.writeString(iconBig);
            dest.writeString(description);
            dest.writeParcelable(author, flags);
        }
    }

    /**
     * Not Parcelable. Its data list starts empty and is replaced or nulled by the parsing rules in
     * its mapper.
     */
    @JsonObject
    public static class Stickers {
        @JsonField(name = "data")
        public List<StickerGroup> stickers = new ArrayList<>();
        @JsonField
        public int page;
        @JsonField
        public int size;
        @JsonField(name = "next_page")
        public int nextPage;

        @Override
        public String toString() {
            return "Stickers{" +
                    "stickers=" + stickers +
                    ", page=" + page +
                    ", size=" + size +
                    ", next_page=" + nextPage +
                    '}';
        }
    }

    /**
     * NONPRIVATE_FIELDS makes LoganSquare map url, width and height without per-field annotations,
     * using the field names as JSON keys.
     */
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class Image implements Parcelable {
        public String url;
        public int width;
        public int height;

        protected Image(Parcel in) {
            url = in.readString();
            width = in.readInt();
            height = in.readInt();
        }

        public Image() {
        }

        public static final Creator<Image> CREATOR = new Creator<Image>() {
            @Override
            public Image createFromParcel(Parcel in) {
                return new Image(in);
            }

            @Override
            public Image[] newArray(int size) {
                return new Image[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * True only when url is non-empty and both sizes are positive. For example, width 0 from a
         * missing key returns false.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(url) && width > 0 && height > 0;
        }

        @Override
        public String toString() {
            return "Image{" +
                    "url='" + url + '\'' +
                    ", width=" + width +
                    ", height=" + height +
                    '}';
        }

        /**
         * Writes url, width, height in the order the Parcel constructor reads them back.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeInt(width);
            dest.writeInt(height);
        }
    }

    /**
     * Parsed by the Author mapper and Parcelable so StickerGroup can write it with
     * writeParcelable.
     */
    @JsonObject
    public static class Author implements Parcelable {
        @JsonField
        public String key;
        @JsonField
        public String name;
        @JsonField
        public String icon;

        protected Author(Parcel in) {
            key = in.readString();
            name = in.readString();
            icon = in.readString();
        }

        public Author() {
        }

        public static final Creator<Author> CREATOR = new Creator<Author>() {
            @Override
            public Author createFromParcel(Parcel in) {
                return new Author(in);
            }

            @Override
            public Author[] newArray(int size) {
                return new Author[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes key, name and icon in the order the Parcel constructor reads them.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(key);
            dest.writeString(name);
            dest.writeString(icon);
        }
    }

    /**
     * Has no constructor or initializer, so stickers stays null until a parsed array fills it.
     * Unlike the other nested types, it is not Parcelable.
     */
    @JsonObject
    public static class RecommendGroup {
        @JsonField(name = "stickers")
        public List<Sticker2> stickers;
    }
}
