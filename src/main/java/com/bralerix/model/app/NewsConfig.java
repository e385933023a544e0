/*
 * Holds an interval, a duration, a list of package names, and a word file's URL and version
 * numbers, all read from JSON. The getters replace zero or empty parsed values with the constant
 * defaults. isValidConfig looks at the raw list instead, so a config can be invalid yet still hand
 * out a usable list.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;

@JsonObject
public class NewsConfig implements Config {
    @JsonField(name = "check_interval")
    public long checkInterval;
    @JsonField(name = "pop_app_list")
    public ArrayList<String> popAppList;
    @JsonField(name = "pop_duration")
    public long popDuration;
    @JsonField(name = "word_engine_version")
    public int wordEngineVersion;
    @JsonField(name = "word_file_url")
    public String wordFileUrl;
    @JsonField(name = "word_file_version")
    public int wordFileVersion;

    /**
     * Evaluates to 21,600,000; 6*60*60 is computed as int (21600) and only the final multiply by
     * 1000L is long, so nothing overflows.
     */
    public static final long DEFAULT_CHECK_INTERVAL = 6*60*60*1000L;
    public static final long DEFAULT_POP_DURATION = 5000L;
    /**
     * A single mutable list, filled once in the static block. getPopAppList returns this same
     * object, so changes made through it affect every instance that falls back to it.
     */
    public static final ArrayList<String> DEFAULT_APP_LIST = new ArrayList<>();
    static {
        DEFAULT_APP_LIST.add("com.whatsapp");
        DEFAULT_APP_LIST.add("com.facebook.orca");
        DEFAULT_APP_LIST.add("com.instagram.android");
        DEFAULT_APP_LIST.add("org.telegram.messenger");
        DEFAULT_APP_LIST.add("com.android.mms");
        DEFAULT_APP_LIST.add("com.facebook.katana");
        DEFAULT_APP_LIST.add("com.snapchat.android");
        DEFAULT_APP_LIST.add("kik.android");
        DEFAULT_APP_LIST.add("org.telegram.plus");
        DEFAULT_APP_LIST.add("jp.naver.line.android");
        DEFAULT_APP_LIST.add("com.samsung.android.messaging");
        DEFAULT_APP_LIST.add("com.facebook.lite");
        DEFAULT_APP_LIST.add("com.twitter.android");
        DEFAULT_APP_LIST.add("com.google.android.talk");
        DEFAULT_APP_LIST.add("com.htc.sense.mms");
        DEFAULT_APP_LIST.add("com.vkontakte.android");
        DEFAULT_APP_LIST.add("com.verizon.messaging.vzmsgs");
        DEFAULT_APP_LIST.add("com.android.chrome");
        DEFAULT_APP_LIST.add("com.sec.android.app.sbrowser");
        DEFAULT_APP_LIST.add("com.opera.mini.native");
        DEFAULT_APP_LIST.add("com.opera.mini.android");
        DEFAULT_APP_LIST.add("com.google.android.youtube");
        DEFAULT_APP_LIST.add("com.google.android.googlequicksearchbox");
        DEFAULT_APP_LIST.add("com.android.browser");
        DEFAULT_APP_LIST.add("com.UCMobile.intl");
        DEFAULT_APP_LIST.add("com.zhiliaoapp.musically");
        DEFAULT_APP_LIST.add("com.tot.toghrulrahimli.nameasong");
        DEFAULT_APP_LIST.add("com.tencent.ibg.joox");
        DEFAULT_APP_LIST.add("com.frostwire.android");
        DEFAULT_APP_LIST.add("com.spotify.music");
    }

    public long getCheckInterval() {
        // 0, which is also what an absent key leaves, selects the default; negative values are
        // returned unchanged.
        return checkInterval!= 0 ? checkInterval : DEFAULT_CHECK_INTERVAL;
    }

    public ArrayList<String> getPopAppList() {
        // Both a null list and an empty one fall back to the default, so the result is never null.
        return (popAppList == null || popAppList.size() <= 0) ? DEFAULT_APP_LIST : popAppList;
    }

    public long getPopDuration() {
        return popDuration != 0 ? popDuration : DEFAULT_POP_DURATION;
    }

    @Override
    public boolean isValidConfig() {
        // Reads the raw field rather than getPopAppList, so a missing or empty pop_app_list makes
        // the config invalid even though the getter supplies a default.
        return popAppList != null && popAppList.size() > 0;
    }
}
