// Stand-in for the cloud-font SDK's FontCenter (com.zendanex365.fontsdk.FontCenter), not in the first
// commit. Once init(context) has named the app, downloadFont fetches the font file from the record's
// URL (on the server that com.bralerix.request.Servers names, where one is set) into the app's files
// (fonts/<key>.ttf) and reports progress to the callbacks registered for that font, on the main
// thread; getTypeface loads a downloaded font; deleteFont removes it again.
package com.zendanex365.fontsdk;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import com.zendanex365.fontsdk.bean.FailureInfo;
import com.zendanex365.fontsdk.bean.Font;
import com.zendanex365.fontsdk.callback.CloudFontCallBack;
import com.zendanex365.fontsdk.callback.FontDownloadCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontCenter {

    private static final FontCenter INSTANCE = new FontCenter();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Font> downloaded = new ArrayList<>();
    private final Map<String, List<FontDownloadCallBack>> downloadCallbacks = new HashMap<>();
    private File fontDir;

    public static FontCenter getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        fontDir = new File(context.getFilesDir(), "fonts");
    }

    public synchronized List<Font> getDownloadedFonts() {
        return new ArrayList<>(downloaded);
    }

    public void getTypeface(Font font, String previewText, CloudFontCallBack callBack) {
        String path = localPathOf(font);
        if (path != null) {
            callBack.onSuccess(font.getFontKey(), Typeface.createFromFile(path));
        } else {
            callBack.onFailure(new FailureInfo(font.getFontKey(), "font not downloaded"));
        }
    }

    public synchronized void removeFontDownloadCallBack(FontDownloadCallBack callBack, Font font) {
        List<FontDownloadCallBack> list = downloadCallbacks.get(font.getFontKey());
        if (list != null) {
            list.remove(callBack);
        }
    }

    public synchronized void deleteFont(Font font) {
        downloaded.remove(font);
        if (font.getEnLocalPath() != null) {
            new File(font.getEnLocalPath()).delete();
            font.setEnLocalPath(null);
        }
    }

    public void downloadFont(FontDownloadCallBack callBack, final Font font) {
        final String key = font.getFontKey();
        final File target;
        synchronized (this) {
            List<FontDownloadCallBack> list = downloadCallbacks.get(key);
            if (list == null) {
                list = new ArrayList<>();
                downloadCallbacks.put(key, list);
            }
            if (!list.contains(callBack)) {
                list.add(callBack);
            }
            target = fontDir != null ? new File(fontDir, key + ".ttf") : null;
        }
        if (target == null || font.getUrl() == null) {
            report(key, new Report() {
                @Override
                public void to(FontDownloadCallBack c) {
                    c.onFailed(key, -1, "no font store or no font URL");
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(font, target);
            }
        }, "font-download").start();
    }

    private void download(final Font font, final File target) {
        final String key = font.getFontKey();
        report(key, new Report() {
            @Override
            public void to(FontDownloadCallBack c) {
                c.onStart(key);
            }
        });
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(com.bralerix.request.Servers.url(font.getUrl())).openConnection();
            final int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                report(key, new Report() {
                    @Override
                    public void to(FontDownloadCallBack c) {
                        c.onFailed(key, code, "HTTP " + code);
                    }
                });
                return;
            }
            final long total = connection.getContentLength();
            target.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    final long progress = done;
                    report(key, new Report() {
                        @Override
                        public void to(FontDownloadCallBack c) {
                            c.onUpgrade(key, progress, total);
                        }
                    });
                }
            }
            synchronized (this) {
                font.setEnLocalPath(target.getAbsolutePath());
                if (!downloaded.contains(font)) {
                    downloaded.add(font);
                }
            }
            report(key, new Report() {
                @Override
                public void to(FontDownloadCallBack c) {
                    c.onSucceed(key, target.getAbsolutePath());
                }
            });
        } catch (final IOException e) {
            target.delete();
            report(key, new Report() {
                @Override
                public void to(FontDownloadCallBack c) {
                    c.onFailed(key, -1, e.toString());
                }
            });
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private synchronized String localPathOf(Font font) {
        int i = downloaded.indexOf(font);
        String path = i >= 0 ? downloaded.get(i).getEnLocalPath() : font.getEnLocalPath();
        return path != null && new File(path).isFile() ? path : null;
    }

    private interface Report {
        void to(FontDownloadCallBack callBack);
    }

    private void report(final String key, final Report report) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<FontDownloadCallBack> list;
                synchronized (FontCenter.this) {
                    List<FontDownloadCallBack> registered = downloadCallbacks.get(key);
                    list = registered != null ? new ArrayList<>(registered) : new ArrayList<FontDownloadCallBack>();
                }
                for (FontDownloadCallBack c : list) {
                    report.to(c);
                }
            }
        });
    }
}
