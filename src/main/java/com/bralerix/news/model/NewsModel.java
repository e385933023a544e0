package com.bralerix.news.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralerix.model.app.NewsList;
import com.google.android.gms.ads.formats.NativeAd;

/**
 * One row of the news feed or one page opened from it. type 1 is a news item (data set), 4 the
 * trends page (only detailUrl). position is the row in its list; nativeAd, isPlaying and object
 * belong to the row on screen and are not parcelled.
 */
public class NewsModel implements Parcelable {

    public static final int TYPE_NEWS = 1;
    public static final int TYPE_TRENDS = 4;

    public static final Creator<NewsModel> CREATOR = new Creator<NewsModel>() {
        @Override
        public NewsModel createFromParcel(Parcel in) {
            return new NewsModel(in);
        }

        @Override
        public NewsModel[] newArray(int size) {
            return new NewsModel[size];
        }
    };

    public NewsList.News data;
    public NewsPagerModel pagerModel;
    public boolean isInApp;
    public int type;
    public int position;
    public String detailUrl;
    public String source;
    public String mediaType;
    public String traceURI;
    public String keySource;
    public String exitTag;
    public long enterTime;
    public boolean hasReportEnter;
    public boolean hasReportExit;
    public boolean isPlaying;
    public NativeAd nativeAd;
    public Object object;

    public NewsModel(boolean isInApp) {
        this.isInApp = isInApp;
    }

    /** A news item of the given tab: its page is the item's url, its source the publisher. */
    public NewsModel(NewsList.News news, NewsPagerModel pagerModel) {
        this(pagerModel != null && pagerModel.isInApp);
        this.data = news;
        this.pagerModel = pagerModel;
        this.type = TYPE_NEWS;
        if (news != null) {
            this.detailUrl = news.url;
            this.source = news.sourceName;
            this.mediaType = news.mediaType;
        }
    }

    protected NewsModel(Parcel in) {
        data = in.readParcelable(NewsList.News.class.getClassLoader());
        pagerModel = in.readParcelable(NewsPagerModel.class.getClassLoader());
        isInApp = in.readByte() != 0;
        type = in.readInt();
        position = in.readInt();
        detailUrl = in.readString();
        source = in.readString();
        mediaType = in.readString();
        traceURI = in.readString();
        keySource = in.readString();
        exitTag = in.readString();
        enterTime = in.readLong();
        hasReportEnter = in.readByte() != 0;
        hasReportExit = in.readByte() != 0;
    }

    /**
     * True when the server has the item's own detail page (detail_html_type set), so the detail
     * can be fetched from news_detail instead of loading the publisher's page.
     */
    public boolean hasSelfContent() {
        return type == TYPE_NEWS && data != null && data.detailHtmlType > 0;
    }

    /** The publisher's url of the item, or the page url when there is no item. */
    public String getShareUrl() {
        return data != null && data.url != null ? data.url : detailUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, flags);
        dest.writeParcelable(pagerModel, flags);
        dest.writeByte((byte) (isInApp ? 1 : 0));
        dest.writeInt(type);
        dest.writeInt(position);
        dest.writeString(detailUrl);
        dest.writeString(source);
        dest.writeString(mediaType);
        dest.writeString(traceURI);
        dest.writeString(keySource);
        dest.writeString(exitTag);
        dest.writeLong(enterTime);
        dest.writeByte((byte) (hasReportEnter ? 1 : 0));
        dest.writeByte((byte) (hasReportExit ? 1 : 0));
    }
}
