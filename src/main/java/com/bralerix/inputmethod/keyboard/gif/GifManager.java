package com.bralerix.inputmethod.keyboard.gif;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import com.bralerix.share.MessageShareActivity;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.application.AppHelper;
import com.bralerix.model.keyboard.LocalGif;
import com.bralerix.share.ShareUtils;
import com.bralerix.util.FileUtils2;
import com.bralerix.util.HashUtils;
import com.bralerix.ui.KikShareActivity;
import com.bralerix.util.PrefUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Sends downloaded GIFs, stickers and videos to the app being typed in, and keeps the recently
 * sent GIFs (pref gif_recent_list, newest first) for the "recent" GIF page. A file is first
 * committed into the editor through the commit-content API; when the editor does not take it, it
 * is sent to Kik through KikShareActivity, and to any other target package with ACTION_SEND.
 */
public class GifManager {
    private static final String PREF_RECENT = "gif_recent_list";
    private static final int MAX_RECENT = 40;

    /**
     * Apps that play animations sent as video rather than as GIF files.
     */
    public static final Collection<String> mp4Packages = new HashSet<>(Arrays.asList(
            "com.twitter.android", "com.facebook.katana"));

    public static boolean isGif(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] header = new byte[4];
            return in.read(header) == 4 && header[0] == 'G' && header[1] == 'I' && header[2] == 'F' && header[3] == '8';
        } catch (Exception e) {
            return false;
        } finally {
            FileUtils2.closeQuietly(in);
        }
    }

    /**
     * Copies the file under dir with a .gif name, so receivers that go by the extension see a GIF.
     * Returns the new path, or the old one when the copy fails.
     */
    public static String prepareGif(Context context, String dir, String path, String url, boolean addToRecent) {
        File gifFile = new File(dir, HashUtils.hash(url) + ".gif");
        if (!gifFile.exists() && !FileUtils2.copyFile(new File(path), gifFile, true)) {
            return path;
        }
        if (addToRecent) {
            addLocalGif(url, gifFile.getAbsolutePath());
        }
        return gifFile.getAbsolutePath();
    }

    public static void shareToApp(Context context, String packageName, String path, String url, int shareType, String mimeType, File file) {
        if (ShareUtils.commitImageShare(context, url, mimeType, file)) {
            return;
        }
        if ("kik.android".equals(packageName)) {
            // Kik takes pictures and videos through its own API, which KikShareActivity calls.
            context.startActivity(shareType == 3 ? KikShareActivity.createVideoIntent(context, url, null)
                    : KikShareActivity.createPhotoIntent(context, path));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, ShareUtils.getShareUri(file));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // No app of that package takes the file; nothing is sent.
        }
    }

    public static void shareImage(Context context, String path, String packageName, String url, String sourceUrl, boolean addToRecent) {
        String mimeType = isGif(path) ? "image/gif" : "image/png";
        if (addToRecent) {
            addLocalGif(sourceUrl, path);
        }
        shareToApp(context, packageName, path, url, 1, mimeType, new File(path));
    }

    public static void share(Context context, String path, String packageName, String url, String sourceUrl, boolean addToRecent) {
        if (isGif(path)) {
            if (addToRecent) {
                addLocalGif(sourceUrl, path);
            }
            shareToApp(context, packageName, path, url, 2, "image/gif", new File(path));
        } else {
            shareImage(context, path, packageName, url, sourceUrl, addToRecent);
        }
    }

    /**
     * Downloads the video into the share cache, then sends it to the app being typed in.
     */
    public static void shareMp4(final Context context, final String url) {
        final File file = LocalGif.getMp4CacheFile(context, url);
        FileUtils2.prepareDir(file.getParentFile());
        GifDownloader.download(context, url, file.getAbsolutePath(), new GifDownloader.DownloadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete() {
                shareToApp(context, MessageShareActivity.getSharePackageName(context), file.getAbsolutePath(), url, 3, "video/mp4", file);
            }

            @Override
            public void onFailed() {
            }
        });
    }

    public static List<LocalGif> getLocalGifs() {
        String json = PrefUtils.getString(AppHelper.getContext(), PREF_RECENT, null);
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            return LoganSquare.parseList(json, LocalGif.class);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Puts the GIF first in the recent list; the list keeps MAX_RECENT entries.
     */
    public static void addLocalGif(String sourceUrl, String path) {
        LocalGif gif = new LocalGif();
        gif.gifSourceUrl = sourceUrl;
        gif.gifUrl = Uri.fromFile(new File(path)).toString();
        gif.mp4Url = "";
        gif.preViewUrl = gif.gifUrl;
        gif.gifSize = (int) new File(path).length();
        List<LocalGif> gifs = getLocalGifs();
        gifs.remove(gif);
        gifs.add(0, gif);
        while (gifs.size() > MAX_RECENT) {
            gifs.remove(gifs.size() - 1);
        }
        try {
            PrefUtils.putString(AppHelper.getContext(), PREF_RECENT, LoganSquare.serialize(gifs, LocalGif.class));
        } catch (Exception e) {
            // The recent list keeps its previous content.
        }
    }
}
