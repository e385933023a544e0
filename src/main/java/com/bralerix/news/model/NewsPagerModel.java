package com.bralerix.news.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tab of the news feed. pagerId is the tab's tracking id, pagerName its title; type picks the
 * pager (2 FOR YOU, 3 FUNNY, 4 VIDEOS, 5 CHINA); url is a feed url of its own, empty for the
 * type's default feed. isInApp is true for the feed shown in the app, false in the keyboard.
 */
public class NewsPagerModel implements Parcelable {

    public static final Creator<NewsPagerModel> CREATOR = new Creator<NewsPagerModel>() {
        @Override
        public NewsPagerModel createFromParcel(Parcel in) {
            return new NewsPagerModel(in);
        }

        @Override
        public NewsPagerModel[] newArray(int size) {
            return new NewsPagerModel[size];
        }
    };

    public String pagerId;
    public String pagerName;
    public int type;
    public String url;
    public boolean isInApp;

    public NewsPagerModel(String pagerId, String pagerName, int type, String url, boolean isInApp) {
        this.pagerId = pagerId;
        this.pagerName = pagerName;
        this.type = type;
        this.url = url;
        this.isInApp = isInApp;
    }

    protected NewsPagerModel(Parcel in) {
        pagerId = in.readString();
        pagerName = in.readString();
        type = in.readInt();
        url = in.readString();
        isInApp = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pagerId);
        dest.writeString(pagerName);
        dest.writeInt(type);
        dest.writeString(url);
        dest.writeByte((byte) (isInApp ? 1 : 0));
    }
}
