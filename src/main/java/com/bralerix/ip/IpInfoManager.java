/*
 * Keeps the list of IP info records in memory and in a JSON cache file, and records when the next
 * remote refresh is due. loadIpInfos serves the in-memory list when it has entries; otherwise it
 * reads the cache file, falling back to the bundled ip_info.json asset. saveIpInfos replaces the
 * in-memory list and rewrites the cache. The download target returned by getIpInfoFile is a
 * separate file in the download directory, kept apart from the cache.
 */
package com.bralerix.ip;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.util.PrefUtils;
import com.bralerix.util.FileUtils2;
import com.bralerix.model.IpInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class IpInfoManager {

    private static IpInfoManager instance;

    private List<IpInfo> ipInfos;
    /**
     * Mirrors the time that scheduleUpdate stores in preferences; it stays at 0 until that runs in
     * this process.
     */
    private long nextUpdateTime = 0;

    private long lastLoadTime = 0;

    private boolean dirty = false;

    private IpInfoManager() {
    }

    /**
     * Lazily creates the single shared instance on the first call.
     */
    public static synchronized IpInfoManager getInstance() {
        if (instance == null) {
            synchronized (IpInfoManager.class) {
                instance = new IpInfoManager();
            }
        }
        return instance;
    }

    private File getCacheFile(Context context) {
        return new File(FileUtils2.getCacheDir(context), ".ip_info.json");
    }

    File getIpInfoFile(Context context) {
        return new File(FileUtils2.getDownloadDir(context), ".ip_info.json");
    }

    /**
     * The in-memory list is replaced even if serialization fails. The cache file is written only
     * when a non-empty JSON string was produced, so a failed serialize leaves the old file on
     * disk.
     */
    void saveIpInfos(Context context, List<IpInfo> ipInfos) {
        this.ipInfos = ipInfos;

        String strIpInfo = null;
        try {
            strIpInfo = LoganSquare.serialize(this.ipInfos, IpInfo.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(strIpInfo)) {
            FileUtils2.writeStringToFile(getCacheFile(context), strIpInfo, false);
        }

        dirty = false;
    }

    /**
     * Success pushes the next check 30 days ahead and failure half a day: a failure at time T
     * gives T + 0.5 × 86,400,000 = T + 43,200,000 ms, which is 12 hours.
     */
    public void scheduleUpdate(Context context, boolean success) {
        long next =System.currentTimeMillis() +
                (long) (DateUtils.DAY_IN_MILLIS * (success ? 30.0 : 0.5));
        PrefUtils.setLong(context, "pref_next_update_ip_info_time", next);

        nextUpdateTime = next;
    }

    public List<IpInfo> loadIpInfos(Context context) {
        // An empty list is not treated as loaded, so after a failed or empty parse each call goes
        // back to disk.
        if (ipInfos != null && ipInfos.size() > 0) {
            return ipInfos;
        }

        InputStream inputStream = null;
        File cacheFile = IpInfoManager.getInstance().getCacheFile(context);
        try {
            if (FileUtils2.exists(cacheFile)) {
                inputStream = new FileInputStream(cacheFile);
            } else {
                AssetManager assetManager = context.getAssets();
                inputStream = assetManager.open("ip_info.json");
            }
            // Any exception, whether from opening the asset or from parsing, leaves ipInfos as it
            // was (null or empty) for the check below.
            ipInfos = LoganSquare.parseList(inputStream, IpInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Callers always receive a non-null list.
        if (ipInfos == null) {
            ipInfos = new ArrayList<>();
        }

        dirty = false;
        return ipInfos;
    }
}
