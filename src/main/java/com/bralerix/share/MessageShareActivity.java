/*
 * Shares a GIF or sticker image to Messenger. When Messenger opens the activity with a PICK
 * intent, it shows a GIF or sticker browser for replying. A launch with action_share sends the
 * image at once with shareToMessenger and finishes. A PICK launch parses the thread metadata into
 * MSMeta to choose the view, and a chosen image is returned with finishShareToMessenger.
 * shareSource, 1 for GIF and 2 for sticker, selects the MIME type, metadata and event names
 * throughout. The activity finishes whenever it is paused.
 */
package com.bralerix.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.android.inputmethod.latin.LatinIME;
import com.bluelinelabs.logansquare.LoganSquare;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.messenger.MessengerThreadParams;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.bralerix.download.util.DebugLog;
import com.bralerix.inputmethod.keyboard.OnlineView;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.share.models.MSMeta;
import com.bralerix.util.LogUtils;
import com.bralerix.util.NetworkUtils;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

import java.io.File;

public class MessageShareActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {
    private FrameLayout container;
    private OnlineView contentView;
    /**
     * Thread parameters read from a PICK intent; stays null for other launches.
     */
    private MessengerThreadParams threadParams;
    /**
     * One-shot flag: when set, the next onTabSelected clears it and selects the tab again instead
     * of moving the content view.
     */
    private boolean suppressTabSelect;
    /**
     * 1 maps to GIF and 2 to sticker; other values log no events and build no share params.
     */
    private int shareSource;
    /**
     * True only while a PICK launch is being handled, reset in onDestroy; sendImage uses it to
     * choose between replying to the thread and starting a new share.
     */
    public boolean isFromMessenger;

    /**
     * Returns the package of the editor the keyboard is typing into when LatinIME is running and
     * either AppConfig2.disabled is set or the context is not this activity; otherwise falls back
     * to the fixed com.facebook.orca package name.
     */
    public static String getSharePackageName(Context context) {
        return (LatinIME.getInstance() != null
                && (AppConfig2.disabled
                || !(context instanceof MessageShareActivity)))
                ? LatinIME.getInstance().getCurrentInputEditorInfo().packageName
                : "com.facebook.orca";
    }

    /**
     * Does nothing when AppConfig2.disabled is set. FLAG_ACTIVITY_NEW_TASK is required when the
     * caller is not an activity, such as the keyboard service.
     */
    public static void share(Context context, String imgPath, int shareSource) {
        if (AppConfig2.disabled) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, MessageShareActivity.class);
        intent.setAction("action_share");
        intent.putExtra("shared_img_path", imgPath);
        intent.putExtra("shared_source", shareSource);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Calls shareImageInternal with pick set to true, so the image is returned to the Messenger
     * thread that launched the activity.
     */
    public static void shareImage(MessageShareActivity activity, String imgPath, int shareSource) {
        if (AppConfig2.disabled) {
            return;
        }
        shareImageInternal(activity, imgPath, shareSource, true);
    }

    /**
     * Builds a URI for the file and Messenger share params, then either returns them to the
     * calling thread (pick) or starts a new share and finishes. An empty path or missing file does
     * nothing, and any exception is logged and swallowed.
     */
    private static void shareImageInternal(MessageShareActivity activity, String imgPath, int shareSource, boolean pick) {
        try {
            DebugLog.logDebug("activity: " + activity + ", imgPath: " + imgPath + ", source: " + shareSource + ", isPicking: " + pick);
            if (!TextUtils.isEmpty(imgPath)) {
                File imgFile = new File(imgPath);
                if (imgFile.exists()) {
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(activity.getApplicationContext(), "com.leagoo.qisiemoji.inputmethod.provider.files", imgFile);
                    } else {
                        uri = Uri.fromFile(imgFile);
                    }
                    ShareToMessengerParams metaData = null;
                    MSMeta msMeta = new MSMeta();
                    // Source 1 always sends image/gif. Source 2 sends image/png when the path ends
                    // with png, e.g. a.png, and image/gif otherwise. The serialized MSMeta image
                    // value is what a later PICK launch reads back in onCreate.
                    if (shareSource == 1) {
                        msMeta.setImage("gif");
                        String meta = LoganSquare.serialize(msMeta);
                        metaData = ShareToMessengerParams.newBuilder(uri, "image/gif")
                                .setMetaData(meta).build();
                    } else if (shareSource == 2) {
                        msMeta.setImage("sticker");
                        String meta = LoganSquare.serialize(msMeta);
                        String mimeType = imgPath.endsWith("png") ? "image/png" : "image/gif";
                        metaData = ShareToMessengerParams.newBuilder(uri, mimeType)
                                .setMetaData(meta).build();
                    }
                    if (pick) {
                        MessengerUtils.finishShareToMessenger(activity, metaData);
                    } else {
                        MessengerUtils.shareToMessenger(activity, 1, metaData);
                        activity.finish();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Replies to the thread when launched from Messenger, otherwise starts a new share; then logs
     * a send event.
     */
    private void sendImage(String imgPath, int source) {
        shareImageInternal(this, imgPath, source, isFromMessenger);
        logEvent("send", "page");
    }

    /**
     * Logs under gif_messenger or sticker_messenger depending on shareSource; any other source
     * logs nothing.
     */
    private void logEvent(String type, String page) {
        switch (shareSource) {
            case 1:
                TraceLogger.onEvent(this, "gif_messenger", type, page);
                break;
            case 2:
                TraceLogger.onEvent(this, "sticker_messenger", type, page);
                break;
        }
    }

    /**
     * True only for this activity while it handles a PICK launch and AppConfig2.disabled is not
     * set.
     */
    public static boolean isLaunchedFromMessenger(Context context) {
        return (context instanceof MessageShareActivity && ((MessageShareActivity)context).isFromMessenger
                && !AppConfig2.disabled);
    }

    /**
     * When suppressTabSelect is set, the flag is cleared and the tab is selected again without
     * changing the content view; otherwise the content view moves to the tab position.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        DebugLog.logDebug("position: " + tab.getPosition());
        if (suppressTabSelect) {
            suppressTabSelect = false;
            tab.select();
        } else {
            contentView.setCurrentPosition(tab.getPosition());
        }
        // For GIFs, tab.getPosition() values 0, 1 and 2 map to recent, trending and hot. For stickers only 0
        // and 1 are mapped. Any other value logs a null page.
        String page = null;
        switch (shareSource) {
            case 1:
                if (tab.getPosition() == 0) {
                    page = "recent";
                } else if (tab.getPosition() == 1) {
                    page = "trending";
                } else if (tab.getPosition() == 2) {
                    page = "hot";
                }
                TraceLogger.onEvent(this, "gif_messenger", page, "page");
                break;
            case 2:
                if (tab.getPosition() == 0) {
                    page = "recent";
                } else if (tab.getPosition() == 1) {
                    page = "trending";
                }
                TraceLogger.onEvent(this, "sticker_messenger", page, "page");
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        DebugLog.logDebug("position: " + tab.getPosition());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        DebugLog.logDebug("position: " + tab.getPosition());
    }

    /**
     * Finishes at once without a running LatinIME. An action_share intent sends its image right
     * away, with source 1 if the extra is absent. A PICK intent needs thread params whose metadata
     * parses into MSMeta, else the activity finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (LatinIME.getInstance() == null) {
            finish();
            return;
        }
        Intent intent = getIntent();
        if (intent != null) {
            if ("action_share".equals(intent.getAction())) {
                String imgPath = intent.getStringExtra("shared_img_path");
                shareSource = intent.getIntExtra("shared_source", 1);
                sendImage(imgPath, shareSource);
            } else if ("android.intent.action.PICK".equals(intent.getAction())) {
                DebugLog.logDebug("activity was launched from Messenger");
                isFromMessenger = true;
                threadParams = MessengerUtils.getMessengerThreadParamsForIntent(intent);
                MSMeta msMeta = null;
                if (threadParams != null) {
                    DebugLog.logDebug("activity was launched from Messenger, mThreadParams: " + threadParams);
                    DebugLog.logDebug("activity was launched from Messenger, mThreadParams metadata: " + threadParams.metadata);
                    try {
                        msMeta = LoganSquare.parse(threadParams.metadata, MSMeta.class);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
                if (msMeta == null) {
                    finish();
                    return;
                }
                setContentView(R.layout.activity_message_share);
                setTitle("Reply with " + getResources().getString(R.string.english_ime_name));
                Toolbar toolbar = (Toolbar) findViewById(com.google.android.gms.R.id.toolbar);
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                container = (FrameLayout) findViewById(R.id.container);
                // The image value written by shareImageInternal picks both the view and
                // shareSource: gif gives 1 with the GIF view, sticker gives 2 with the sticker
                // view.
                if ("gif".equals(msMeta.getImage())) {
                    shareSource = 1;
                    contentView = (OnlineView) LayoutInflater.from(this).inflate(R.layout.keyboard_gif_view, null);
                } else if ("sticker".equals(msMeta.getImage())) {
                    shareSource = 2;
                    contentView = (OnlineView) LayoutInflater.from(this).inflate(R.layout.keyboard_sticker_view, null);
                }
                // The view is sized to the screen width before it is added and loaded.
                contentView.setViewWidth(NetworkUtils.getScreenWidth(this));
                contentView.setTabLabelColor(getResources().getColor(R.color.text_color_black));
                container.addView(contentView);
                contentView.load();
                logEvent("enter", "page");
            }
        }
    }

    /**
     * Releases the content view if one was created and clears isFromMessenger, so
     * isLaunchedFromMessenger returns false afterwards.
     */
    @Override
    protected void onDestroy() {
        DebugLog.logDebug("onDestroy");
        super.onDestroy();
        if (contentView != null) {
            contentView.release();
        }
        isFromMessenger = false;
        System.gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the activity instead of navigating to a parent.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pairs AppEventsLogger.deactivateApp with activateApp in onResume, then finishes, so any
     * pause, e.g. switching apps, ends the session.
     */
    @Override
    protected void onPause() {
        DebugLog.logDebug("onPause");
        super.onPause();
        AppEventsLogger.deactivateApp(this);
        finish();
    }

    @Override
    protected void onResume() {
        DebugLog.logDebug("onResume");
        super.onResume();
        AppEventsLogger.activateApp(this);
    }
}
