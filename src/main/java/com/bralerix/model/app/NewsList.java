/*
 * Models one page of the news feed for LoganSquare JSON, and carries its parts between Android
 * components as Parcelables. News holds a feed item and nests Images for its images and gif, Video
 * for its video, and a list of further News in more. Each of the three nested types writes its
 * fields to a parcel in one fixed order and reads them back in that same order. One News equals
 * another when their ids match, whatever their other fields.
 */
package com.bralerix.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonIgnore;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * One page of the news feed. nextPageToken asks for the following page.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class NewsList {
    /**
     * Null when the key is absent or not an array; may hold null entries where the JSON had
     * non-object elements.
     */
    public List<News> newsList;
    /**
     * Null when the page carried no token.
     */
    public String nextPageToken;

    /**
     * A feed item. listStyle picks the row layout; a gif or a video makes it a media item; more
     * holds the further trends shown beside a trends item. briefWord is local: the word typed
     * when the item was offered as a brief.
     */
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class News implements Parcelable {
        /**
         * Used by Android to rebuild items from a parcel, and by createTypedArrayList when reading
         * more.
         */
        public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>() {
            @Override
            public News createFromParcel(Parcel source) {
                return new News(source);
            }

            @Override
            public News[] newArray(int size) {
                return new News[size];
            }
        };
        /**
         * The only field that equals and hashCode look at.
         */
        public int id;
        public String title;
        public String url;
        @JsonField(name = "source_name")
        public String sourceName;
        @JsonField(name = "create_time")
        public long createTime;
        @JsonField(name = "list_style")
        public String listStyle;
        @JsonField(name = "media_type")
        public String mediaType;
        @JsonField(name = "detail_html_type")
        public int detailHtmlType;
        public String trends;
        /**
         * May be null, or hold null entries when the JSON array had non-object elements.
         */
        public List<Images> images;
        public Images gif;
        public Video video;
        public List<News> more;
        /**
         * Kept out of JSON in both directions, but it is parceled, so it survives passing the item
         * between components.
         */
        @JsonIgnore
        public String briefWord;

        public News() {
        }

        /**
         * Reads all fourteen fields in exactly the order writeToParcel writes them. Moving a line
         * in one method without the other would shift every later value into the wrong field.
         */
        protected News(Parcel in) {
            id = in.readInt();
            title = in.readString();
            url = in.readString();
            sourceName = in.readString();
            createTime = in.readLong();
            listStyle = in.readString();
            mediaType = in.readString();
            detailHtmlType = in.readInt();
            trends = in.readString();
            // createTypedArrayList returns null when writeTypedList was given a null list, so a
            // null images stays null.
            images = in.createTypedArrayList(Images.CREATOR);
            // readParcelable uses this class loader to build the Images; a null gif written by
            // writeParcelable reads back as null.
            gif = in.readParcelable(Images.class.getClassLoader());
            video = in.readParcelable(Video.class.getClassLoader());
            // Each nested item is rebuilt through News.CREATOR, so this constructor runs again for
            // every level of more.
            more = in.createTypedArrayList(News.CREATOR);
            // Read last because writeToParcel writes it last.
            briefWord = in.readString();
        }

        @Override
        public int describeContents() {
            // Zero because the item holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(title);
            dest.writeString(url);
            dest.writeString(sourceName);
            dest.writeLong(createTime);
            dest.writeString(listStyle);
            dest.writeString(mediaType);
            dest.writeInt(detailHtmlType);
            dest.writeString(trends);
            dest.writeTypedList(images);
            // writeParcelable writes the class name ahead of the fields, which is why the reading
            // side passes a class loader.
            dest.writeParcelable(gif, flags);
            dest.writeParcelable(video, flags);
            dest.writeTypedList(more);
            dest.writeString(briefWord);
        }

        /** The same feed item (same id), so that an item already listed is not listed again. */
        @Override
        public boolean equals(Object o) {
            // Two items with id 7 are equal even if their titles differ. Items parsed without an
            // id both keep 0 and so equal each other.
            return o instanceof News && ((News) o).id == id;
        }

        @Override
        public int hashCode() {
            // Returns id itself, so equal items share a hash code as HashSet and HashMap require;
            // id 42 hashes to 42.
            return id;
        }
    }

    /**
     * An image or a gif of a feed item; width and height give the gif's aspect ratio.
     */
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class Images implements Parcelable {
        /**
         * Used by createTypedArrayList for images and, through readParcelable, for gif.
         */
        public static final Parcelable.Creator<Images> CREATOR = new Parcelable.Creator<Images>() {
            @Override
            public Images createFromParcel(Parcel source) {
                return new Images(source);
            }

            @Override
            public Images[] newArray(int size) {
                return new Images[size];
            }
        };
        public String url;
        public int width;
        public int height;

        public Images() {
        }

        /**
         * Same order as writeToParcel: url, then width, then height.
         */
        protected Images(Parcel in) {
            url = in.readString();
            width = in.readInt();
            height = in.readInt();
        }

        @Override
        public int describeContents() {
            // Zero because an Images holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeInt(width);
            dest.writeInt(height);
        }
    }

    /**
     * The video of a feed item; autoPlay 1 plays it in the list.
     */
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class Video implements Parcelable {
        /**
         * Android rebuilds a Video from a parcel through this creator, which readParcelable
         * reaches for the video field.
         */
        public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
            @Override
            public Video createFromParcel(Parcel source) {
                return new Video(source);
            }

            @Override
            public Video[] newArray(int size) {
                return new Video[size];
            }
        };
        public String url;
        @JsonField(name = "auto_play")
        public int autoPlay;

        public Video() {
        }

        /**
         * Same order as writeToParcel: url, then autoPlay.
         */
        protected Video(Parcel in) {
            url = in.readString();
            autoPlay = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeInt(autoPlay);
        }
    }
}
