/*
 * Holds the brief words that fetchBrief matches against typed text. readBriefFile reads them on a
 * background thread from a cached file in the data directory, or from the bundled asset if that
 * file is missing. A header line of versions decides whether the new list replaces the current
 * one. briefs keeps each line as read and lowerBriefs keeps its lowercase copy at the same index.
 * findBrief scans the lowercase list and returns the matching entry from briefs.
 */
package com.bralerix.news.popbrief;

import android.os.Handler;
import android.text.TextUtils;

import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.util.FileUtils2;
import com.bralerix.util.LogUtils;
import com.bralerix.util.PrefUtils;
import com.qisiemoji.inputmethod.R;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class PopBriefStore {
    /**
     * findBrief and the loader thread both hold the lock on briefs, so the two lists are always
     * seen in step.
     */
    private static final CopyOnWriteArrayList<String> briefs = new CopyOnWriteArrayList<>();
    /**
     * Index i here always pairs with index i in briefs, because both lists are filled and cleared
     * together.
     */
    private static final CopyOnWriteArrayList<String> lowerBriefs = new CopyOnWriteArrayList<>();
    /**
     * Set only by a completed delayed read; it stops loadBriefs(true) from scheduling another
     * read.
     */
    private static boolean loaded = false;
    /**
     * Filled on first use from a string resource; the lookup repeats while it is still empty.
     */
    private static String separators = "";

    public static String getCacheFilePath() {
        File dir = FileUtils2.getDataDir(AppHelper.getContext());
        return new File(dir, "popbrief.txt").getAbsolutePath();
    }

    public static String findBrief(String text) {
        if (!TextUtils.isEmpty(text)) {
            int i = 0;
            String target = text.toLowerCase();
            synchronized (briefs) {
            // Blank entries are skipped; otherwise every string would end with them.
            for (String s : lowerBriefs) {
                if (target.endsWith(s) && !TextUtils.isEmpty(s)) {
                    boolean b = isWordBoundary(target, s);
                    if (b) {
                        Analytics.Params params = Analytics.newParams();
                        params.putParam("word", String.valueOf(s));
                        TraceLogger.logEvent(AppHelper.getContext(), "layout_pop_brief", "item_match", "item", params);
                        // i counts every entry, skipped ones included, so it stays aligned with
                        // briefs.
                        return briefs.get(i);
                    }
                }
                i++;
            }
            }
        }
        return null;
    }

    /**
     * With delay, the read is posted 5000 ms later on a Handler bound to the calling thread's
     * Looper, and only if no delayed read has completed yet. Without delay it reads at once and
     * leaves loaded unchanged.
     */
    static void loadBriefs(final boolean delay) {
        if (delay) {
            if (!loaded) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        readBriefFile(delay);
                    }
                }, 5000);
            }
        } else {
            readBriefFile(delay);
        }
    }

    // true if the matched word starts the text or follows a word separator
    private static boolean isWordBoundary(String s, String targetWord) {
        if (TextUtils.isEmpty(separators)) {
            separators = AppHelper.getContext().getString(R.string.symbols_word_separators);
        }

        // Example: text "hello world" with word "world" gives 11 - 5 = 6, so the character at 5, a
        // space, is checked.
        final int wordStartIndex = s.length() - targetWord.length();
        boolean b;
        // Zero means the word is the whole text, so there is no preceding character to check.
        if (wordStartIndex <= 0) {
            b = true;
        } else {
            final char codePointBeforeCursor = s.charAt(wordStartIndex - 1);
            b = separators.contains(String.valueOf(codePointBeforeCursor));
        }
        return b;
    }

    private static void readBriefFile(final boolean delay) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                BufferedReader br = null;
                try {
                    InputStream stream = openBriefStream();
                    if (stream == null) {
                        return;
                    }
                    br = new BufferedReader(new InputStreamReader(stream));
                    String first = br.readLine();
                    // A missing or unparseable version part keeps the default of 1.
                    int defaultFileVer = 1;
                    int defaultCodeVer = 1;
                    int cacheFileVer = PrefUtils.getInt(AppHelper.getContext(), "pop_brief_file_version", defaultFileVer);
                    int cacheCodeVer = PrefUtils.getInt(AppHelper.getContext(), "pop_brief_code_version", defaultCodeVer);
                    int newFileVer = defaultFileVer;
                    int newCodeVer = defaultCodeVer;
                    // Header format is "fileVersion:==:codeVersion"; this first line is consumed
                    // and never becomes a brief.
                    if (!TextUtils.isEmpty(first)) {
                        String[] versions = first.split(":==:");
                        if (versions.length > 0) {
                            try {
                                newFileVer = Integer.parseInt(versions[0]);
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtils.logException("popbrief file error", e);
                            }
                        }
                        if (versions.length > 1) {
                            try {
                                newCodeVer = Integer.parseInt(versions[1]);
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtils.logException("popbrief file error", e);
                            }
                        }
                    }
                    // Accepts only a file version not older than the stored one and a code version
                    // not above the stored one. Example: stored 3 and 1 with header "4:==:1" is
                    // accepted, while "2:==:1" or "4:==:2" is rejected.
                    if (cacheFileVer <= newFileVer && cacheCodeVer >= newCodeVer) {
                        // Lists are built outside the lock, so findBrief waits only for the short
                        // swap below; each remaining line, blank ones included, becomes an entry.
                        ArrayList<String> newBriefs = new ArrayList<>();
                        ArrayList<String> newLowerBriefs = new ArrayList<>();
                        String str;
                        while ((str = br.readLine()) != null) {
                            newBriefs.add(str);
                            newLowerBriefs.add(str.toLowerCase());
                        }
                        synchronized (briefs) {
                            briefs.clear();
                            lowerBriefs.clear();
                            briefs.addAll(newBriefs);
                            lowerBriefs.addAll(newLowerBriefs);
                        }
                        PrefUtils.putInt(AppHelper.getContext(), "pop_brief_file_version", newFileVer);
                        PrefUtils.putInt(AppHelper.getContext(), "pop_brief_code_version", newCodeVer);
                    }
                    // Reached whether or not the versions were accepted; a null stream or an
                    // IOException leaves loaded false.
                    if (delay) {
                        loaded = true;
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                } finally {
                    FileUtils2.closeQuietly(br);
                }
            }
        }.start();
    }

    private static InputStream openBriefStream() throws IOException {
        InputStream stream = null;
        String cacheFile = getCacheFilePath();
        File file = new File(cacheFile);
        // The downloaded cache file takes precedence; the asset is only the fallback.
        if (!file.exists()) {
            stream = AppHelper.getContext().getAssets().open("popbrief.txt");
        } else {
            stream = new FileInputStream(file);
        }
        return stream;
    }

}
