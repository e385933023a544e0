/*
 * Turns incoming push payloads into system notifications or stored commands. registerMessage
 * parses the JSON body into a PushMessage, validates it with checkMessage, and then does one of
 * three things: handles built-in commands, schedules the message at once, or saves it in
 * PushMsgStore with a serialized intent. enqueueCheck later pulls stored messages for a trigger
 * condition and schedules one. Parsing, checking and storing run on one executor thread.
 * schedulePush moves each doNotify call onto the main thread, where it re-checks the message and
 * posts a notification in one of three image styles. The notifyId, load flags and soft references
 * are shared state written by doNotify and its Glide callbacks.
 */
package com.bralerix.pushmsg;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.RemoteViews;

import com.android.inputmethod.latin.helper.LatinPushTask;
import com.android.inputmethod.latin.helper.LatinUtils;
import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.kikatech.featureconfig.FeatureConfigManager;
import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.LogService;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.AccountManager2;
import com.bralerix.manager.EventLogger;
import com.bralerix.manager.StickerSuggestionManager;
import com.bralerix.modularization.Font;
import com.bralerix.news.config.NewsConfig;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.Sticker2StoreActivity;
import com.bralerix.ui.WebPageActivity;
import com.bralerix.util.BitmapUtils;
import com.bralerix.util.FileUtils2;
import com.bralerix.util.LogUtils;
import com.bralerix.util.NetworkUtils;
import com.bralerix.util.PrefUtils;
import com.bralerix.util.UrlUtils;
import com.qisiemoji.inputmethod.AppConfig;
import com.qisiemoji.inputmethod.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushMsgHelper {
    /**
     * Every debug and error log in this class is gated on LogUtils.isLoggable for this tag, so
     * nothing is written when the tag is not loggable.
     */
    private static final String TAG = LogUtils.buildTag("FCM");
    /**
     * Created lazily by getInstance and kept for the life of the process, so the executor and main
     * Handler below are shared by all callers.
     */
    private static PushMsgHelper instance;
    /**
     * Captured once when the singleton is built. It is used for system services, resources, Glide
     * requests, preferences and analytics calls throughout.
     */
    private Context context = AppHelper.getContext();
    /**
     * schedulePush posts doNotify here and loadImageAndNotify posts its Glide request here, so
     * notification building and image requests start on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Tasks from registerMessage and enqueueCheck run one at a time in submission order. A message
     * is therefore fully parsed, checked and stored before a later trigger check queries the
     * store. The Thread objects submitted here are used only as Runnables: the executor calls
     * their run() on its own worker.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Holds the pubId of the message doNotify handled last. notifyWithBigPictures reads this
     * field instead of taking an id, so it must be set before each call.
     */
    private int notifyId;

    /**
     * Set to true when the icon load for the current default-style notification finishes, whether
     * it succeeds or fails. recycleBitmaps reads it to decide when the icon reference can be
     * dropped.
     */
    private boolean smallIconLoaded;
    /**
     * Set to true when the img1 load finishes, whether it succeeds or fails. It pairs with
     * smallIconLoaded in recycleBitmaps.
     */
    private boolean bigPictureLoaded;
    /**
     * Recorded by doNotify from whether msg.icon is non-empty. It tells recycleBitmaps whether an
     * icon load is pending.
     */
    private boolean hasSmallIcon;
    /**
     * Recorded by doNotify from whether msg.img1 is non-empty. It tells recycleBitmaps whether a
     * big-picture load is pending.
     */
    private boolean hasBigPicture;
    /**
     * Lets the big-picture callback reuse the last icon when it re-posts. It starts as the scaled
     * default bitmap and is replaced by the downloaded icon.
     */
    private SoftReference<Bitmap> smallIconRef;
    /**
     * Lets the icon callback reuse a big picture that arrived first. It is null until img1 loads.
     */
    private SoftReference<Bitmap> bigPictureRef;

    /**
     * Private so that getInstance is the only way to obtain the shared instance.
     */
    private PushMsgHelper() {
    }

    /**
     * Synchronized so that two threads making the first call at the same time still create a
     * single instance.
     */
    public static synchronized PushMsgHelper getInstance() {
        if (instance == null) {
            instance = new PushMsgHelper();
        }
        return instance;
    }

    /**
     * Called on the executor thread by enqueueCheck. It asks the store for messages saved under
     * this trigger condition and hands the first notification-type message to schedulePush,
     * honouring that message's trigDelay. A null list or a list without a triggerable message does
     * nothing.
     */
    private void checkMessagesByTrigger(int trigCondition) {
        // Get message to ready to notify to notification bar.
        List<PushMessage> msgList = PushMsgStore.getInstance().queryByTrigCondition(trigCondition);
        if (msgList != null) {
            if (LogUtils.isLoggable(TAG)) {
                Log.d(TAG, "doCheckByTrigCondition() msg list size: " + msgList.size());
            }
            for (PushMessage msg : msgList) {
                if (isTriggerable(msg)) {
                    // doNotify deletes a stored message when it runs, so the next check for the
                    // same condition can move on to the next saved message.
                    schedulePush(msg, false);
                    // Stops after the first match, so at most one message is scheduled per check.
                    break;
                }
            }
        }
    }

    /**
     * Used by the default style, which may post up to three times for one message: first with the
     * default icon, then again as the icon and big picture arrive. Each post reuses the same
     * builder and the notifyId field, so later posts replace the earlier notification instead of
     * adding new ones.
     */
    private void notifyWithBigPictures(NotificationCompat.Builder builder,
                                       Bitmap smallIcon, Bitmap bigPicture) {
        if (smallIcon != null) {
            builder.setLargeIcon(smallIcon);
        }

        if (bigPicture != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            // The builder is built once just to read back the title and text it holds, so the
            // expanded picture view shows the same title and the subtitle as its summary.
            bigPictureStyle.setBigContentTitle(NotificationCompat.getExtras(builder.build())
                    .getCharSequence(NotificationCompat.EXTRA_TITLE));
            bigPictureStyle.setSummaryText(NotificationCompat.getExtras(builder.build())
                    .getCharSequence(NotificationCompat.EXTRA_TEXT));
            bigPictureStyle.bigPicture(bigPicture);
            // Replaces the BigTextStyle set in doNotify; once a picture is present, the expanded
            // view shows the picture instead of the long text.
            builder.setStyle(bigPictureStyle);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // The id comes from the notifyId field, not from a parameter, so callers must set it to
        // the message's pubId just before calling.
        manager.notify(notifyId, builder.build());
        // Clearing sound and vibration after the first post means the re-posts made by later image
        // callbacks on this same builder are silent.
        builder.setVibrate(null);
        builder.setSound(null);
    }

    /**
     * Posts an already-built notification under pubId, silences the builder, and reports notify
     * analytics unless isReportable excludes the pubId. Any exception from posting or reporting is
     * logged and reported as notify_fail together with the exception message.
     */
    private void postNotification(PushMessage msgVO, int pubId,
                                  NotificationCompat.Builder builder, Notification notification) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // The notification was built before the caller swapped in its custom content view, so
            // it is posted as given rather than rebuilt from the builder.
            manager.notify(pubId, notification);
            builder.setVibrate(null);
            builder.setSound(null);

            if (isReportable(pubId)) {
                Analytics.Params params = Analytics.newParams();
                params.putParam("push_id", String.valueOf(pubId));
                params.putParam("is_pull", String.valueOf(msgVO.isPull));
                // optInt yields 0 when the JSON has no newsId, so 0 is treated as no news id and
                // the param is left out.
                if (msgVO.newsId != 0) {
                    params.putParam("news_id", String.valueOf(msgVO.newsId));
                }
                TraceLogger.logPageEvent(context, "push", "notify", "tech", params);
                TraceLogger.logRealtimePageEvent(context, "push", "notify_rt", "tech", params);
                EventLogger.getInstance().logEvent("push_message_notify", params.getBundle(), 2);
            }
        } catch (Exception e) {
            LogUtils.logException(e, false);
            TraceLogger.logPageEvent(context, "push", "notify_fail", "tech", Analytics
                    .newParams().putParam("push_id", String.valueOf(pubId))
                    .putParam("err_msg", e.getMessage()));
        }
    }

    /**
     * Used for msgType 6. It builds the standard notification and then replaces its collapsed
     * content view with the layout_notify_type_2 layout, which holds only the loaded bitmap. Title
     * and text therefore show only where the system uses other parts of the notification.
     */
    private void notifyWithBitmap(PushMessage msgVO, int pubId, NotificationCompat.Builder builder,
                                  Bitmap bitmap) {
        Notification notification = builder.build();
        RemoteViews contentViews = new RemoteViews(context.getPackageName(),
                R.layout.layout_notify_type_2);
        contentViews.setImageViewBitmap(R.id.notify_img, bitmap);
        notification.contentView = contentViews;
        postNotification(msgVO, pubId, builder, notification);
    }

    /**
     * Used for msgType 6 with img1 as the image. If Glide returns a null bitmap or the load fails,
     * nothing is posted, so a message whose image cannot load produces no notification.
     */
    private void loadImageAndNotify(final PushMessage msgVO, final int pubId,
                                    final NotificationCompat.Builder builder, final String imgPath) {
        // Glide requests are issued on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Glide.with(context)
                        .load(imgPath)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                                if (bitmap != null) {
                                    notifyWithBitmap(msgVO, pubId, builder, bitmap);
                                }
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                            }
                        });
            }
        });
    }

    /**
     * Used for msgType 7 after the worker thread has made its download calls. It fills
     * layout_notify_type_3 with the title and up to six images. Each image slot is set only when
     * FileUtils2.isFileReady accepts its file, so a null or unusable file leaves that slot as the
     * layout defines it.
     */
    private void notifyWithFiles(PushMessage msgVO, int pubId,
                                 NotificationCompat.Builder builder, String title,
                                 File iconFile, File img1, File img2, File img3, File img4, File img5) {
        Notification notification = builder.build();
        RemoteViews contentViews = new RemoteViews(context.getPackageName(),
                R.layout.layout_notify_type_3);
        contentViews.setTextViewText(R.id.notify_title, title);
        if (FileUtils2.isFileReady(iconFile)) {
            // The image is referenced by its absolute file path through a Uri, so the file must
            // stay in the push directory until the system has drawn the view.
            contentViews.setImageViewUri(R.id.notify_icon,
                    Uri.parse(iconFile.getAbsolutePath()));
        }
        if (FileUtils2.isFileReady(img1)) {
            contentViews.setImageViewUri(R.id.notify_img1,
                    Uri.parse(img1.getAbsolutePath()));
        }
        if (FileUtils2.isFileReady(img2)) {
            contentViews.setImageViewUri(R.id.notify_img2,
                    Uri.parse(img2.getAbsolutePath()));
        }
        if (FileUtils2.isFileReady(img3)) {
            contentViews.setImageViewUri(R.id.notify_img3,
                    Uri.parse(img3.getAbsolutePath()));
        }
        if (FileUtils2.isFileReady(img4)) {
            contentViews.setImageViewUri(R.id.notify_img4,
                    Uri.parse(img4.getAbsolutePath()));
        }
        if (FileUtils2.isFileReady(img5)) {
            contentViews.setImageViewUri(R.id.notify_img5,
                    Uri.parse(img5.getAbsolutePath()));
        }
        notification.contentView = contentViews;
        postNotification(msgVO, pubId, builder, notification);
    }

    /**
     * trigDelay is in seconds. With neglectDelay false and trigDelay 30, doNotify runs about 30
     * 000 ms later. With neglectDelay true, or trigDelay 0, it is posted to run as soon as the
     * main thread is free. The pending runnable lives only in the Handler queue, so it is lost if
     * the process dies first.
     */
    private void schedulePush(final PushMessage msg, boolean neglectDelay) {
        int delay = msg.trigDelay;

        if (!neglectDelay && delay != 0) {
            this.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doNotify(msg);
                }
            }, delay * 1000);
        } else {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    doNotify(msg);
                }
            });
        }
    }

    /**
     * Runs in doNotify just before posting. The message passes only if pushes are enabled in
     * KeyboardPrefs or the message has force == 1, then the time window check passes (except for
     * trigCondition 101), and then checkPreCondition passes.
     */
    private boolean checkBeforeExec(PushMessage msg) {
        boolean meetCondition = false;

        // Check push key
        boolean pushEnable = KeyboardPrefs.isPushKeyEnabled();
        int force = msg.force;

        if (pushEnable || force == 1) {

            // System time should be among the startTime and endTime.
            if (!(msg.trigCondition == 101)
                    && !checkStartEndTime(msg, msg.startTime, msg.endTime)) {
                if (LogUtils.isLoggable(TAG)) {
                    Log.d(TAG, "checkBeforeExec() time is not among [startTime, endTime].");
                }
                return false;
            }

            if (!checkPreCondition(msg)) {
                if (LogUtils.isLoggable(TAG)) {
                    Log.d(TAG, "checkBeforeExec() check preCondition FALSE.");
                }
                return false;
            }

            meetCondition = true;
        }

        return meetCondition;
    }

    // 判断当前时间是否处于message的开始时间和结束时间内
    private boolean checkStartEndTime(PushMessage msg, String startTime, String endTime) {
        // A side effect of this check: an expired or reversed window deletes the stored message,
        // so it is not picked up by any later trigger check.
        boolean valid = false;
        long now = System.currentTimeMillis();

        long start = DateParser.parseToMillis(startTime);
        long end = DateParser.parseToMillis(endTime);

        // If either time parses to zero or less, the message is neither valid nor deleted. It
        // stays in the store and fails this check every time it is triggered.
        if (start <= 0 || end <= 0) {
            // 这种情况不能删除数据
        } else if (now > end || end < start) {
            // 如果end已经过期了，或者end的值比start还要小(endTime小于startTime)，那么就删除这个无效的数据。
            if (LogUtils.isLoggable(TAG)) {
                Log.e(TAG, "checkStartEndTime() delete invalid data, endTime: " + endTime);
            }

            Analytics.Params params = Analytics.newParams();
            params.putParam("push_id", String.valueOf(msg.pubId));
            TraceLogger.logEventWithParams(context, "push", "delete_invalid_msg", "tech", params);

            PushMsgStore.getInstance().deleteByPubId(msg.pubId);
        } else if (start <= now && now > start && now < end) {
            valid = true;
        }

        return valid;
    }

    @SuppressLint("PrivateResource")
    private void doNotify(final PushMessage msg) {
        if (msg == null) {
            return;
        }

        if ((msg.targetType == 21) || (msg.targetType == 23)) {
            return;
        }

        if (!checkBeforeExec(msg)) {
            if (LogUtils.isLoggable(TAG)) {
                Log.d(TAG, "doNotify() check preCondition FALSE.");
            }
            return;
        }

        if (LogUtils.isLoggable(TAG)) {
            Log.d(TAG, "Send message to notification bar, PubId: " + msg.pubId);
        }

        Intent intent;

        try {
            // Messages with trigCondition 101 arrive here straight from registerMessage, so their
            // intent is built fresh. Other messages come from the store and carry a serialized
            // intent instead.
            if (msg.trigCondition == 101) {
                intent = buildIntent(msg);
            } else {
                // The stored row is deleted before anything else is tried. A stored message is
                // therefore shown at most once, even if the intent is empty or a later step
                // throws.
                PushMsgStore.getInstance().deleteByPubId(msg.pubId);
                String intentUri = msg.intentUri;

                if (TextUtils.isEmpty(intentUri)) {
                    return;
                }

                // Reverses the intent.toUri(0) done in registerMessage when the message was saved.
                intent = Intent.parseUri(intentUri, 0);
            }

            // Must be set here because notifyWithBigPictures reads the field rather than a
            // parameter.
            notifyId = msg.pubId;

            // Using pubId as the request code gives each message its own PendingIntent.
            // FLAG_UPDATE_CURRENT means a repeat pubId replaces the extras of the earlier one.
            PendingIntent pendingIntent = PendingIntent.getActivity(this.context,
                    notifyId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            if (pendingIntent != null) {
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(msg.subTitle);
                final NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(msg.title)
                        .setContentText(msg.subTitle)
                        .setStyle(bigTextStyle);
                // The news icon replaces the default small icon only when all three hold: the
                // target is 26 or 27, AppConfig.newsIconDisabled is false, and the remote config
                // key news_push_icon equals "1". A missing key defaults to "0".
                if (((msg.targetType == 27) || (msg.targetType == 26)) && !AppConfig.newsIconDisabled) {
                    String newsIconCfg = FeatureConfigManager.getInstance()
                            .getString("news_push_icon", "0");

                    if ("1".equals(newsIconCfg)) {
                        builder.setSmallIcon(R.drawable.ic_notification_news);
                    }
                }
                builder.setContentIntent(pendingIntent);
                builder.setAutoCancel(true);
                // PRIORITY_MAX asks pre-channel Android versions to show the notification as
                // prominently as they allow.
                builder.setPriority(Notification.PRIORITY_MAX);

                if (msg.remindRing == 1) {
                    builder.setSound(
                            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                }
                if (msg.remindShock == 1) {
                    // In an Android vibrate pattern the first value is the delay before vibrating
                    // and the second is how long to vibrate. Here that is a 1000 ms wait followed
                    // by a 500 ms buzz.
                    long[] pattern = {1000L, 500L};
                    builder.setVibrate(pattern);
                }

                // type6 需要在主线程中操作
                if (msg.msgType == 6) {
                    // Only img1 is used for this type. Any other image fields are ignored.
                    loadImageAndNotify(msg, msg.pubId, builder, msg.img1);
                } else if (msg.msgType == 7) {
                    // Downloads run on a plain new thread, not the executor, in the fixed order
                    // icon, img1 … img5. Each file is named after the pubId and slot, so pubId 42
                    // writes 42_icon, 42_img1 and so on in the push directory. Empty URLs leave
                    // that file null.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Makes sure the push directory exists before any download writes into
                            // it.
                            FileUtils2.ensureDir(FileUtils2.getPushDir(context));
                            File icon = null;
                            File img1 = null;
                            File img2 = null;
                            File img3 = null;
                            File img4 = null;
                            File img5 = null;
                            if (!TextUtils.isEmpty(msg.icon)) {
                                icon = new File(FileUtils2.getPushDir(context),
                                        msg.pubId + "_icon");
                                Request request = new Request.Builder()
                                        .url(msg.icon)
                                        .build();
                                RequestManager.getInstance().downloadFile(request,
                                        icon.getAbsolutePath());
                            }

                            if (!TextUtils.isEmpty(msg.img1)) {
                                img1 = new File(FileUtils2.getPushDir(context),
                                        msg.pubId + "_img1");
                                Request request = new Request.Builder()
                                        .url(msg.img1)
                                        .build();
                                RequestManager.getInstance().downloadFile(request,
                                        img1.getAbsolutePath());
                            }

                            if (!TextUtils.isEmpty(msg.img2)) {
                                img2 = new File(FileUtils2.getPushDir(context),
                                        msg.pubId + "_img2");
                                Request request = new Request.Builder()
                                        .url(msg.img2)
                                        .build();
                                RequestManager.getInstance().downloadFile(request,
                                        img2.getAbsolutePath());
                            }

                            if (!TextUtils.isEmpty(msg.img3)) {
                                img3 = new File(FileUtils2.getPushDir(context),
                                        msg.pubId + "_img3");
                                Request request = new Request.Builder()
                                        .url(msg.img3)
                                        .build();
                                RequestManager.getInstance().downloadFile(request,
                                        img3.getAbsolutePath());
                            }

                            if (!TextUtils.isEmpty(msg.img4)) {
                                img4 = new File(FileUtils2.getPushDir(context),
                                        msg.pubId + "_img4");
                                Request request = new Request.Builder()
                                        .url(msg.img4)
                                        .build();
                                RequestManager.getInstance().downloadFile(request,
                                        img4.getAbsolutePath());
                            }

                            if (!TextUtils.isEmpty(msg.img5)) {
                                img5 = new File(FileUtils2.getPushDir(context),
                                        msg.pubId + "_img5");
                                Request request = new Request.Builder()
                                        .url(msg.img5)
                                        .build();
                                RequestManager.getInstance().downloadFile(request,
                                        img5.getAbsolutePath());
                            }

                            // Runs after every download call has returned. notifyWithFiles then
                            // decides per file whether it is usable, so a failed download only
                            // blanks its own slot.
                            notifyWithFiles(msg, msg.pubId,
                                    builder, msg.title,
                                    icon, img1, img2, img3, img4, img5);
                        }
                    }).start();
                } else {
                    // The large-icon size from the support library's dimensions is used both to
                    // scale the default bitmap and as Glide's override size for msg.icon, so every
                    // large icon matches the system slot.
                    int width = this.context.getResources().getDimensionPixelSize(com.elvirio.R.dimen.notification_large_icon_width);
                    int height = this.context.getResources().getDimensionPixelSize(com.elvirio.R.dimen.notification_large_icon_height);
                    String smallIconPath = msg.icon;
                    String bigPicturePath = msg.img1;

                    // If the default drawable cannot be loaded, the bitmap stays null and the
                    // first post has no large icon.
                    Bitmap defaultBitmap = BitmapUtils.loadBitmap(context.getResources(),
                            R.drawable.notification_default);
                    if (defaultBitmap != null) {
                        defaultBitmap = Bitmap.createScaledBitmap(defaultBitmap, width, height, false);
                    }
                    // Posts at once with the default icon and no picture, so the notification
                    // appears without waiting for any network load. The Glide callbacks below then
                    // replace it under the same id.
                    notifyWithBigPictures(builder, defaultBitmap, null);

                    if (isReportable(msg.pubId)) {
                        Analytics.Params params = Analytics.newParams();
                        params.putParam("push_id", String.valueOf(msg.pubId));
                        if (!TextUtils.isEmpty(msg.newsType)) {
                            params.putParam("news_type", msg.newsType);
                        }
                        params.putParam("is_pull", String.valueOf(msg.isPull));
                        if (msg.newsId != 0) {
                            params.putParam("news_id", String.valueOf(msg.newsId));
                        }
                        TraceLogger.logPageEvent(context, "push", "notify", "tech", params);
                        TraceLogger.logRealtimePageEvent(context, "push", "notify_rt", "tech", params);
                        EventLogger.getInstance().logEvent("push_message_notify", params.getBundle(), 2);
                    }

                    // Starts the shared references from a known state for this message: icon is
                    // the default and picture is none. A big picture that arrives before the icon
                    // is therefore paired with the default icon.
                    smallIconRef = new SoftReference<>(defaultBitmap);
                    bigPictureRef = null;

                    // The flags are recorded before the loads start, so recycleBitmaps knows how
                    // many completions to wait for.
                    hasSmallIcon = !TextUtils.isEmpty(smallIconPath);
                    if (hasSmallIcon) {
                        if (LogUtils.isLoggable(TAG)) {
                            Log.d(TAG,
                                    "Use download image. imgPath: " + smallIconPath);
                        }

                        Glide.with(context)
                                .load(smallIconPath)
                                .asBitmap()
                                .override(width, height)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                                        if (bitmap != null) {
                                            Bitmap bigPicture = null;
                                            if (bigPictureRef != null) {
                                                bigPicture = bigPictureRef.get();
                                            }
                                            // notifyId is set again because another doNotify may
                                            // have changed the shared field while this load was in
                                            // flight.
                                            notifyId = msg.pubId;
                                            notifyWithBigPictures(builder, bitmap, bigPicture);

                                            // Kept so that a big picture arriving later is posted
                                            // alongside the downloaded icon instead of the default
                                            // one.
                                            smallIconRef = new SoftReference<>(bitmap);
                                        }

                                        smallIconLoaded = true;
                                        // Called after success and after failure alike, so the
                                        // references are dropped even when a load fails.
                                        recycleBitmaps();
                                    }

                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        super.onLoadFailed(e, errorDrawable);

                                        smallIconLoaded = true;
                                        recycleBitmaps();
                                    }
                                });
                    }

                    hasBigPicture = !TextUtils.isEmpty(bigPicturePath);

                    if (hasBigPicture) {
                        if (LogUtils.isLoggable(TAG)) {
                            Log.d(TAG,
                                    "Use download bigPicturePath. bigPicturePath: " + bigPicturePath);
                        }

                        Glide.with(context)
                                .load(bigPicturePath)
                                .asBitmap()
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                                        if (bitmap != null) {
                                            Bitmap smallIcon = null;

                                            if (smallIconRef != null) {
                                                smallIcon = smallIconRef.get();
                                            }

                                            // The same reset of the shared id as in the icon
                                            // callback, for the same reason.
                                            notifyId = msg.pubId;
                                            notifyWithBigPictures(builder, smallIcon, bitmap);

                                            // Kept so that an icon arriving later is posted with
                                            // this picture still attached.
                                            bigPictureRef = new SoftReference<>(bitmap);
                                        }

                                        bigPictureLoaded = true;
                                        recycleBitmaps();
                                    }

                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        super.onLoadFailed(e, errorDrawable);

                                        bigPictureLoaded = true;
                                        recycleBitmaps();
                                    }
                                });
                    }
                }
            }
        } catch (Exception e) {
            // This catches failures such as a malformed stored intent URI from Intent.parseUri.
            // The message has already been deleted from the store by then, so it is not retried.
            LogUtils.logException(e, false);
            if (isReportable(msg.pubId)) {
                Analytics.Params params = Analytics.newParams();
                params.putParam("push_id", String.valueOf(msg.pubId));
                params.putParam("err_msg", e.getMessage());
                TraceLogger.logEventWithParams(context, "push", "notify_internal", "tech", params);
            }
        }
    }

    /**
     * registerMessage goes on to schedule or store a message only when this returns false. That
     * happens when no account is logged in, or when a logged-in user receives targetType 6 or 8.
     * For every other logged-in case the message is dropped after validation.
     */
    private boolean isPushTypeAllowed(int targetType) {
        if (AccountManager2.getInstance().isLoggedIn()) {
            switch (targetType) {
                case 6:
                case 8:
                    return false;
                default:
                    return true;
            }
        }

        return false;
    }

    /**
     * A URL passes only if URLUtil recognises it as an http or https network URL and OkHttp's
     * HttpUrl.parse also accepts it. Any exception from parsing counts as invalid.
     */
    private boolean isValidUrl(String url) {
        if (URLUtil.isNetworkUrl(url)) {
            try {
                HttpUrl httpUrl = HttpUrl.parse(url);
                return httpUrl != null;
            } catch (Exception e) {
                LogUtils.logException(e, false);
                return false;
            }
        }

        return false;
    }

    /**
     * Starts from a NavigationActivity intent tagged with source push_notif and the isPull flag.
     * It then adds extras per targetType, and for most types open_page equals the targetType. Some
     * types swap in a different intent entirely. The result is null for unknown types, for type 8
     * when no update is needed, and for news types when news is unavailable. Callers treat null as
     * nothing to store.
     */
    private Intent buildIntent(PushMessage msg) {
        Intent intent = null;
        // Create a different intent for each target type.
        int type = msg.targetType;

        intent = NavigationActivity.createIntentWithSource(context, "push_notif");
        // The intent is launched from a notification outside any activity, so NEW_TASK is
        // required. CLEAR_TASK drops any existing task stack so the app opens fresh on the target
        // page.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("is_pull", msg.isPull);
        switch (type) {
            case 1:
                intent.putExtra("pub_id", msg.pubId);
                intent.putExtra("theme_key", msg.targetValue);
                intent.putExtra("position", msg.position);
                intent.putExtra("count", msg.count);
                intent.putExtra("open_page", 1);
                break;
            case 2:
                intent.putExtra("currentFragment", "theme");
                intent.putExtra("pub_id", msg.pubId);
                intent.putExtra("theme_key", msg.targetValue);
                intent.putExtra("position", msg.position);
                intent.putExtra("count", msg.count);
                intent.putExtra("open_page", 2);
                break;
            case 3:
                intent.putExtra("currentFragment", "emoji");
                intent.putExtra("pub_id", msg.pubId);
                intent.putExtra("open_page", 3);
                break;
            case 4:
                if (Font.isSupport()) {
                    intent.putExtra("currentFragment", "fonts");
                    intent.putExtra("pub_id", msg.pubId);
                    intent.putExtra("open_page", 4);
                }
                break;
            case 5:
                intent.putExtra("currentFragment", "theme");
                intent.putExtra("pub_id", msg.pubId);
                intent.putExtra("open_page", 5);
                intent.putExtra("push_type", NotificationType.to_theme.ordinal());
                intent.putExtra("theme_key", msg.themeKey);
                break;
            case 6:
                String PlayStoreUrl = msg.targetValue;
                // This type replaces the prepared intent with a bare VIEW intent on targetValue.
                // The flags and the is_pull extra set above are lost.
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(PlayStoreUrl));
                break;
            case 7:
                String targetPackage = msg.targetValue;
                // Keeps the NavigationActivity extras and flags but retargets the intent to the
                // store app's details page for the package in targetValue, using the explicit
                // class name given.
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + targetPackage));
                intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                break;
            case 8:
                try {
                    // Check version for current app and decide whether need update or not
                    int serverVersionCode = Integer.parseInt(msg.targetValue);
                    PackageManager packageManager = context.getPackageManager();
                    String packName = context.getPackageName();
                    PackageInfo info = packageManager.getPackageInfo(packName, 0);
                    int localVersionCode = info.versionCode;

                    if (LogUtils.isLoggable(TAG)) {
                        Log.d(TAG, "serverVersionCode: " + serverVersionCode + ", localVersionCode:" + localVersionCode);
                    }

                    // An update intent is built only for a newer server build. For example, server
                    // 120 against local 118 opens the store page, while 118 against 118 returns
                    // null and nothing is stored.
                    if (serverVersionCode > localVersionCode) {
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + packName));
                        intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                    } else {
                        intent = null;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // If the app's own package info cannot be read, the intent stays the plain
                    // NavigationActivity one with only is_pull set.
                    LogUtils.logException(e, false);
                }
                break;
            case 21:
                intent.putExtra("currentFragment", "sticker");
                intent.putExtra("pub_id", msg.pubId);
                intent.putExtra("open_page", 21);
                break;
            case 22:
                intent.putExtra("pub_id", msg.pubId);
                intent.putExtra("open_page", 22);
                break;
            case 23:
                intent.putExtra("pub_id", msg.pubId);
                intent.putExtra("open_page", 23);
                intent.putExtra("key", msg.targetValue);
                break;
            case 24:
                // Returns immediately with a web page intent for the fixed-up URL and img2. The
                // NavigationActivity intent, its flags and is_pull are discarded.
                return WebPageActivity.createPushIntent(context, msg.pubId, UrlUtils.fixUrl(msg.targetValue, "auto"), msg.img2);
            case 26:
            case 27:
                // Passes if either LatinUtils is enabled or news is available. checkMessage
                // earlier required both LatinUtils.isReady and news availability, so a message
                // must pass both tests to get this far.
                if (LatinUtils.isEnabled() || NewsConfig.isNewsAvailable()) {
                    if (type == 26) {
                        intent.putExtra("pub_id", msg.pubId);
                        if (msg.newsId != 0) {
                            intent.putExtra("news_id", msg.newsId);
                        }
                        intent.putExtra("open_page", 26);
                    } else if (type == 27) {
                        if (msg.newsId != 0) {
                            intent.putExtra("news_id", msg.newsId);
                        }
                        intent.putExtra("pub_id", msg.pubId);
                        intent.putExtra("newsUrl", msg.targetValue);
                        // Type 27 carries two ids: news_id from the numeric newsId field, and
                        // newsId from the themeKey string.
                        intent.putExtra("newsId", msg.themeKey);
                        if (!TextUtils.isEmpty(msg.newsType)) {
                            intent.putExtra("newsType", msg.newsType);
                        }
                        intent.putExtra("open_page", 27);
                    }
                } else {
                    intent = null;
                }
                break;
            case 28:
                // Sets the class explicitly again, although the base intent already targets
                // NavigationActivity.
                intent.setClass(context, NavigationActivity.class);
                intent.putExtra("pub_id", msg.pubId);
                intent.putExtra("open_page", 28);
                intent.putExtra("title", msg.targetValue);
                intent.putExtra("theme_key", msg.themeKey);
                break;
            case 29:
                // With the sticker feature off, the base NavigationActivity intent is returned
                // with no open_page, so the notification simply opens the app.
                if (StickerSuggestionManager.getInstance().isStickerFeatureOn()) {
                    intent = Sticker2StoreActivity.createIntent(context, 29);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                break;
            case 30:
                if (StickerSuggestionManager.getInstance().isStickerFeatureOn()) {
                    intent = Sticker2StoreActivity.createIntent(context, 30);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                break;
            case 31:
                if (StickerSuggestionManager.getInstance().isStickerFeatureOn()) {
                    intent = Sticker2StoreActivity.createIntent(context, 31);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                break;
            default:
                // Unknown target types give a null intent. registerMessage then skips storing the
                // message.
                intent = null;
                break;
        }
        return intent;
    }

    /**
     * Drops the shared bitmap references only after every load that was started has finished. With
     * both paths set, it waits until both flags are true. With only one path set, it waits for
     * that one. SoftReference.clear only releases the reference; the bitmaps themselves are not
     * recycled here.
     */
    private void recycleBitmaps() {
        if (hasSmallIcon && hasBigPicture) {
            if (smallIconLoaded && bigPictureLoaded) {
                if (smallIconRef != null) {
                    smallIconRef.clear();
                    smallIconRef = null;
                }

                if (bigPictureRef != null) {
                    bigPictureRef.clear();
                    bigPictureRef = null;
                }
            }
        } else if (hasSmallIcon) {
            if (smallIconLoaded) {
                if (smallIconRef != null) {
                    smallIconRef.clear();
                    smallIconRef = null;
                }
            }
        } else if (hasBigPicture) {
            if (bigPictureLoaded) {
                if (bigPictureRef != null) {
                    bigPictureRef.clear();
                    bigPictureRef = null;
                }
            }
        }
    }

    private boolean isReportable(int pubId) {
        // Messages carrying exactly this pubId go through every step except analytics reporting.
        return pubId != 99999999;
    }

    /*
     * Returns 0 for a valid message, otherwise an error code:
        1003: message is for removed action
        1006: message is exist
        1007: trigger condition is invalid
        1010: target value for notification is empty
        1011: target value is not int for version message
        1012: function of news is unavailable
        1014: message type is not supported
        1015: there no image url
        1016: image url is invalid
        1017: starTime or endTime is invalid
     */
    private int checkMessage(PushMessage msg) {
        // Returns at the first failing rule, and 0 means accept. The order is: a removal command
        // (msgType 4), then a duplicate check, a missing trigger condition, the message type,
        // target requirements, image URLs and finally the time window. Built-in messages of type 3
        // with builtinType 2 or 4 skip every check and return 0.
        int errorCode = 0;

        int pubId = msg.pubId;

        // A removal command deletes any stored copy and reports status 1 if a row was deleted and
        // 2 otherwise. It always returns 1003, which registerMessage treats as finished without an
        // error report.
        if (msg.msgType == 4) {
            boolean deleteResult = PushMsgStore.getInstance().deleteByPubId(pubId);
            if (deleteResult) {
                Analytics.Params params = Analytics.newParams();
                params.putParam("push_id", String.valueOf(pubId));
                params.putParam("remove_msg_status", String.valueOf(1));
                TraceLogger.logEventWithParams(context, "push", "remove_msg", "tech", params);
            } else {
                Analytics.Params params = Analytics.newParams();
                params.putParam("push_id", String.valueOf(pubId));
                params.putParam("remove_msg_status", String.valueOf(2));
                TraceLogger.logEventWithParams(context, "push", "remove_msg", "tech", params);
            }
            errorCode = 1003;
        } else if (3 != msg.msgType || 2 != msg.builtinType && 4 != msg.builtinType) {

            boolean saved = false;
            // Messages with trigCondition 101 are never written to the store, so they are never
            // checked for duplicates.
            if (msg.trigCondition != 101) {
                saved = PushMsgStore.getInstance().queryByPubId(pubId) != null;
            }

            if (saved) {
                if (LogUtils.isLoggable(TAG)) {
                    Log.e(TAG, "Message is exist, and pubId: " + pubId);
                }

                errorCode = 1006;
            } else if (msg.trigCondition == 0) {
                if (LogUtils.isLoggable(TAG)) {
                    Log.e(TAG, "Trigger condition is invalid!!");
                }

                errorCode = 1007;
            } else {
                // Only types 1, 6 and 7 are accepted, the same set isTriggerable allows. Any other
                // type gives 1014.
                switch (msg.msgType) {
                    case 1:
                    case 6:
                    case 7:
                        if ((msg.targetType == 6) || (msg.targetType == 7)) {
                            if (TextUtils.isEmpty(msg.targetValue)) {
                                if (LogUtils.isLoggable(TAG)) {
                                    Log.e(TAG, "TargetValue is empty for notification msg!!");
                                }
                                errorCode = 1010;
                                break;
                            }
                        } else if (msg.targetType == 8) {
                            try {
                                Integer.parseInt(msg.targetValue);
                            } catch (Exception e) {
                                if (LogUtils.isLoggable(TAG)) {
                                    Log.e(TAG, "TargetValue is not int for notification msg!!");
                                }
                                errorCode = 1011;
                                break;
                            }
                        } else if ((msg.targetType == 26) || (msg.targetType == 27)) {
                            // Stricter than buildIntent, which accepts LatinUtils.isEnabled or
                            // news availability. Here both readiness and availability are needed.
                            boolean result = LatinUtils.isReady() && NewsConfig.isNewsAvailable();
                            if (!result) {
                                errorCode = 1012;
                                break;
                            }
                        }

                        // Image types need at least one of the six URL fields set. Every field
                        // that is set must also pass isValidUrl.
                        if ((msg.msgType == 6)
                                || (msg.msgType == 7)) {
                            String icon = msg.icon;
                            String img1 = msg.img1;
                            String img2 = msg.img2;
                            String img3 = msg.img3;
                            String img4 = msg.img4;
                            String img5 = msg.img5;

                            // check image url
                            if (TextUtils.isEmpty(icon) && TextUtils.isEmpty(img1)
                                    && TextUtils.isEmpty(img2)
                                    && TextUtils.isEmpty(img3)
                                    && TextUtils.isEmpty(img4)
                                    && TextUtils.isEmpty(img5)) {
                                if (LogUtils.isLoggable(TAG)) {
                                    Log.e(TAG, "There is no image!!");
                                }
                                errorCode = 1015;
                                break;
                            }

                            if ((!TextUtils.isEmpty(icon) && !isValidUrl(icon))
                                    || (!TextUtils.isEmpty(img1) && !isValidUrl(img1))
                                    || (!TextUtils.isEmpty(img2) && !isValidUrl(img2))
                                    || (!TextUtils.isEmpty(img3) && !isValidUrl(img3))
                                    || (!TextUtils.isEmpty(img4) && !isValidUrl(img4))
                                    || (!TextUtils.isEmpty(img5) && !isValidUrl(img5))) {
                                if (LogUtils.isLoggable(TAG)) {
                                    Log.e(TAG, "Some url is invalid!!");
                                }
                                errorCode = 1016;
                                break;
                            }
                        }

                        String startTime = msg.startTime;
                        String endTime = msg.endTime;
                        // The window is checked only when both times are present. optString gives
                        // an empty string for missing keys, so messages without a window skip this
                        // check.
                        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
                            long now = System.currentTimeMillis();

                            long start = DateParser.parseToMillis(startTime);
                            long end = DateParser.parseToMillis(endTime);

                            // A start time in the future is accepted here. Only an end already
                            // passed, or an end before the start, is rejected. If end parses to
                            // zero or less, now > end holds and the result is 1017.
                            if (now > end || end < start) {
                                if (LogUtils.isLoggable(TAG)) {
                                    Log.e(TAG, "startTime, endTime is invalid!!");
                                }
                                errorCode = 1017;
                            }
                        }
                        break;
                    default:
                        errorCode = 1014;
                        break;
                }
            }
        }

        return errorCode;
    }

    /**
     * Two independent gates, and each one passes when its field is 0. For kbActive: 1 needs this
     * keyboard to be the current IME, 2 needs it not to be, 3 always passes, and any other
     * non-zero value fails. The network gate passes unless the checks below reject it, and the
     * message passes only if both gates pass.
     */
    private boolean checkPreCondition(PushMessage msgVO) {
        boolean conditionMet = true;

        int kbStatus = 1;
        // 检查键盘状态是否符合条件。
        if (msgVO.kbActive != 0) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            boolean isKBCurrent = InputMethodUtils.isImeCurrent(context, imm);
            if (LogUtils.isLoggable(TAG)) {
                Log.d(TAG, "checkPreCondition() isKBCurrent:" + isKBCurrent
                        + ", KbActive(DB):" + msgVO.kbActive);
            }

            boolean kbEnable = msgVO.kbActive == 3;
            boolean kbWorking = msgVO.kbActive == 1 && isKBCurrent;
            boolean kbNotWorking = msgVO.kbActive == 2 && !isKBCurrent;
            if (kbEnable || kbWorking || kbNotWorking) {
                // 虚拟键盘可用 || 键盘正在使用 || 键盘没有使用
                kbStatus = 1;
            } else {
                kbStatus = 0;
                if (LogUtils.isLoggable(TAG)) {
                    Log.e(TAG, "Keyboard status don't meet condition.");
                }
            }
        }

        int networkStatus = 1;
        // 检查网络类型是否符合要求。
        if (msgVO.network != 0) {
            boolean isNetworkConn = NetworkUtils.isNetworkConnected(context);
            int networkType = NetworkUtils.getNetworkType(context);
            if (LogUtils.isLoggable(TAG)) {
                Log.d(TAG, "checkPreCondition() isNetworkConn: " + isNetworkConn
                        + ", network type: " + networkType + ", condition(DB)" + msgVO.network);
            }

            // For network: 1 requires NetworkUtils type 1, 2 requires type 0, and 3 requires any
            // connection. Any other non-zero value matches no case and leaves the gate passing.
            switch (msgVO.network) {
                case 1:
                    // wifi
                    if (networkType != 1) {
                        networkStatus = 0;

                        if (LogUtils.isLoggable(TAG)) {
                            Log.e(TAG, "Network is not wifi.");
                        }
                    } else {
                        networkStatus = 1;
                    }

                    break;
                case 2:
                    // 2G/3G/4G流量
                    if (networkType != 0) {
                        networkStatus = 0;

                        if (LogUtils.isLoggable(TAG)) {
                            Log.e(TAG, "Network is not mobile.");
                        }
                    } else {
                        networkStatus = 1;
                    }
                    break;
                case 3:
                    // 任何有网络
                    if (!isNetworkConn) {
                        networkStatus = 0;

                        if (LogUtils.isLoggable(TAG)) {
                            Log.e(TAG, "Network is not connected.");
                        }
                    } else {
                        networkStatus = 1;
                    }

                    break;
            }
        }

        if (kbStatus == 0 || networkStatus == 0) {
            conditionMet = false;
        }

        return conditionMet;
    }

    // Only notification message types can be triggered.
    private boolean isTriggerable(PushMessage msg) {
        // checkMessage accepts the same three types, so every message it validates can be
        // triggered.
        return msg.msgType == 1
                || msg.msgType == 6
                || msg.msgType == 7;
    }

    /**
     * Expects an object with a data member. Without one it returns null, and unparseable input is
     * logged with the raw text and also returns null. Missing fields take optInt's 0 or
     * optString's empty string, and later checks treat those as absent. Nested sections fill their
     * fields only when present.
     */
    public PushMessage parseMessage(String message) {
        try {
            JSONObject json = new JSONObject(message);
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                return null;
            }

            PushMessage msgVO = new PushMessage();
            msgVO.pubId = data.optInt("pubId");
            msgVO.msgType = data.optInt("msgType");

            msgVO.trigCondition = data.optInt("trigCondition");
            JSONObject trigExtra = data.optJSONObject("trigConditionExtra");
            if (trigExtra != null) {
                JSONArray pkgNames = trigExtra.optJSONArray("packName");
                if (pkgNames != null) {
                    int size = pkgNames.length();
                    if (size > 0) {
                        msgVO.packName = "";
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < size; i++) {
                            sb.append(pkgNames.get(i));
                            sb.append(",");
                        }
                        // Removes the trailing comma. The loop adds one per element and size > 0
                        // is guaranteed here, so ["a","b"] becomes "a,b".
                        msgVO.packName = sb.substring(0, sb.length() - 1);
                    }
                }
            }

            JSONObject preCondition = data.optJSONObject("preCondition");
            if (preCondition != null) {
                msgVO.kbActive = preCondition.optInt("kbActive");
                msgVO.network = preCondition.optInt("network");
            }

            msgVO.startTime = data.optString("startTime");
            msgVO.endTime = data.optString("endTime");
            msgVO.trigDelay = data.optInt("trigDelay");
            msgVO.isPull = data.optInt("isPull");

            JSONObject content = data.optJSONObject("content");
            if (content != null) {
                JSONObject notification = content.optJSONObject("notification");
                if (notification != null) {
                    msgVO.title = notification.optString("title");
                    msgVO.subTitle = notification.optString("subTitle");
                    msgVO.icon = notification.optString("icon");
                    msgVO.img1 = notification.optString("img1");
                    msgVO.img2 = notification.optString("img2");
                    msgVO.img3 = notification.optString("img3");
                    msgVO.img4 = notification.optString("img4");
                    msgVO.img5 = notification.optString("img5");
                    msgVO.remindShock = notification.optInt("remindShock");
                    msgVO.remindRing = notification.optInt("remindRing");
                    msgVO.force = notification.optInt("force");
                    msgVO.newsType = notification.optString("newsType");
                    // 0 doubles as no news id: the analytics and intent code add news_id only when
                    // this is non-zero.
                    msgVO.newsId = notification.optInt("newsId");

                    JSONObject targetInfo = notification.optJSONObject("targetInfo");
                    if (targetInfo != null) {
                        msgVO.targetType = targetInfo.optInt("targetType");
                        msgVO.targetValue = targetInfo.optString("targetValue");

                        JSONObject targetTheme = targetInfo.optJSONObject("targetThemeInfo");
                        if (targetTheme != null) {
                            msgVO.themeKey = targetTheme.optString("themeKey");
                        }

                        msgVO.count = targetInfo.optInt("count");
                        msgVO.position = targetInfo.optString("position");
                    }
                }

                JSONObject builtin = content.optJSONObject("builtin");
                if (builtin != null) {
                    msgVO.builtinType = builtin.optInt("type");
                    JSONObject redDots = builtin.optJSONObject("redDots");
                    if (redDots != null) {
                        // redDots stays null unless the builtin section has a redDots object.
                        // registerMessage checks for that before storing red dot data.
                        msgVO.redDots = new PushMsgRedDots();
                        msgVO.redDots.kbTheme = redDots.optInt("kbTheme");
                        msgVO.redDots.kbEmojiFont = redDots.optInt("kbEmojiFont");
                        msgVO.redDots.apTheme = redDots.optInt("apTheme");
                        msgVO.redDots.apFont = redDots.optInt("apFont");
                        msgVO.redDots.apSound = redDots.optInt("apSound");
                        msgVO.redDots.apEmoji = redDots.optInt("apEmoji");
                        msgVO.redDots.apSticker = redDots.optInt("apSticker");
                        msgVO.redDots.kbGif = redDots.optInt("kbGif");
                        msgVO.redDots.kbSticker = redDots.optInt("kbSticker");
                        msgVO.redDots.kbEmojiArt = redDots.optInt("kbEmojiArt");
                        msgVO.redDots.kbEmotion = redDots.optInt("kbEmotion");
                        msgVO.redDots.menuCoolfont = redDots.optInt("menuCoolfont");
                        msgVO.redDots.menuStyle = redDots.optInt("menuStyle");
                        msgVO.redDots.stickerRight = redDots.optInt("stickerRight");
                    }
                }
            }

            return msgVO;
        } catch (Exception e) {
            LogUtils.logException(new Exception("Fail to parse original message, "
                    + e.getMessage() + ", " + message, e));
        }

        return null;
    }

    /**
     * The taskId is passed as the trigger condition to query stored messages. The work is queued
     * behind any pending registerMessage tasks, so messages received earlier are already stored.
     * Exceptions are logged inside the task so the executor thread keeps running.
     */
    public void enqueueCheck(PushPayload payload) {
        if (payload == null) {
            return;
        }

        final int taskId = payload.taskId;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    checkMessagesByTrigger(taskId);
                } catch (Exception e) {
                    LogUtils.logException(new Exception(e.getMessage() + ", check saved msg error.", e));
                }
            }
        });
        executor.submit(thread);
    }

    /**
     * The task parses the body and reports receipt, then validates. Removal commands stop quietly.
     * Built-in commands flush logs or store red dots. Other valid messages, when isPushTypeAllowed
     * returns false, are either scheduled at once (trigCondition 101) or stored with a serialized
     * intent for a later enqueueCheck. Invalid messages are reported with their error code.
     */
    public void registerMessage(final PushPayload payload) {
        if ((payload == null) || TextUtils.isEmpty(payload.messageBody)) {
            return;
        }

        final String msgId = payload.messageId;
        final String body = payload.messageBody;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                PushMessage msg = parseMessage(body);
                if (msg == null) {

                    if (LogUtils.isLoggable(TAG)) {
                        Log.e(TAG,
                                "Fail to parse original message, " + body);
                    }
                } else {
                    // One params object is reused for every event in this task and cleared before
                    // each later event, so keys from an earlier event never leak into the next.
                    Analytics.Params params = Analytics.newParams();
                    if (isReportable(msg.pubId)) {
                        params.putParam("push_id", String.valueOf(msg.pubId));
                        params.putParam("message_id", msgId);
                        params.putParam("pub_id", payload.pubId);
                        if (!TextUtils.isEmpty(msg.newsType)) {
                            params.putParam("news_type", msg.newsType);
                        }
                        params.putParam("is_pull", String.valueOf(msg.isPull));
                        if (msg.newsId != 0) {
                            params.putParam("news_id", String.valueOf(msg.newsId));
                        }
                        TraceLogger.logPageEvent(context, "push", "receive", "tech", params);
                        TraceLogger.logRealtimePageEvent(context, "push", "receive_rt", "tech", params);
                        EventLogger.getInstance().logEvent("push_message_received_1", params.getBundle(), 2);
                        TraceLogger.markAutoCorrect(context, "core_count_push_receive");
                    }
                    try {
                        // 检查数据可用性
                        int errorCode = checkMessage(msg);
                        if (errorCode == 0) {
                            if (isReportable(msg.pubId)) {
                                params.clear();
                                params.putParam("push_id", String.valueOf(msg.pubId));
                                params.putParam("message_id", msgId);
                                params.putParam("pub_id", payload.pubId);
                                TraceLogger.logPageEvent(context, "push", "receive_valid", "tech", params);
                                EventLogger.getInstance().logEvent("push_message_valid_received", params.getBundle(), 2);
                            }

                            // Built-in messages: upload log or red dots
                            if (3 == msg.msgType) {
                                if (4 == msg.builtinType) {
                                    // A log-flush command: the log service is flushed and the task
                                    // stops, so nothing is scheduled or stored.
                                    LogService logger = (LogService) ServiceManager.getService(ServiceCreator.SERVICE_LOG);
                                    logger.flush();
                                    return;
                                }

                                // If a builtinType 2 message has no redDots, it is not returned
                                // here and falls through to the news and scheduling steps below.
                                if (2 == msg.builtinType) {
                                    if (msg.redDots != null) {
                                        if (LogUtils.isLoggable(TAG)) {
                                            Log.d(TAG, "ed dot data is received!!");
                                        }
                                        // Store the parsed red dot message in SharedPreferences.
                                        int pubId = msg.pubId;
                                        PrefUtils.putInt(context, "pub_id", pubId);
                                        PushMsgRedDots redDots = msg.redDots;
                                        // The fourteen values are joined in a fixed order with no
                                        // separator. For example, kbTheme 1 with all others 0
                                        // gives "10000000000000", and any reader must use the same
                                        // order.
                                        StringBuilder builder = new StringBuilder();
                                        builder.append(redDots.kbTheme);
                                        builder.append(redDots.kbEmojiFont);
                                        builder.append(redDots.apTheme);
                                        builder.append(redDots.apFont);
                                        builder.append(redDots.apSound);
                                        builder.append(redDots.apEmoji);
                                        builder.append(redDots.apSticker);
                                        builder.append(redDots.kbGif);
                                        builder.append(redDots.kbSticker);
                                        builder.append(redDots.kbEmojiArt);
                                        builder.append(redDots.kbEmotion);
                                        builder.append(redDots.menuCoolfont);
                                        builder.append(redDots.menuStyle);
                                        builder.append(redDots.stickerRight);
                                        PrefUtils.putString(context, "msg", builder.toString());

                                        KeyboardPrefs keyboardPrefs = (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
                                        keyboardPrefs.setMessage(builder.toString());

                                        // The local broadcast tells in-process receivers that new
                                        // red dot data has been written to preferences and
                                        // KeyboardPrefs.
                                        Intent intent = new Intent("rd_action");
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                        return;
                                    }
                                }
                            }

                            // internal news index/ news detail type
                            if (msg.targetType == 26
                                    || msg.targetType == 27) {
                                if (LatinUtils.isEnabled()) {
                                    // Runs synchronously on the executor thread, so later queued
                                    // messages wait until it returns.
                                    new LatinPushTask().run();
                                }
                            }

                            // 判断消息流行类型是否被允许
                            boolean pushTypeAllowed = isPushTypeAllowed(msg.targetType);
                            if (!pushTypeAllowed) {
                                // 只针对 delay 类型消息添加定时器
                                if (msg.trigCondition == 101) {
                                    // Check the message type, and then do notification subsequently.
                                    if (isTriggerable(msg)) {
                                        schedulePush(msg, true);
                                    }
                                } else {
                                    Intent intent = buildIntent(msg);
                                    boolean saved = false;

                                    if (intent != null) {
                                        // Serialised with toUri(0) so it survives in the store.
                                        // doNotify reverses it with Intent.parseUri.
                                        msg.intentUri = intent.toUri(0);
                                        saved = PushMsgStore.getInstance().insertMsg(msg);

                                        if (LogUtils.isLoggable(TAG)) {
                                            Log.d(TAG, "PubId: " + msg.pubId + ", save to db, result: " + saved);
                                        }

                                        if (isReportable(msg.pubId)) {
                                            params.clear();
                                            params.putParam("push_id", String.valueOf(msg.pubId));
                                            params.putParam("result", String.valueOf(saved ? 1 : 0));
                                            TraceLogger.logEventWithParams(context, "push", "save_to_db", "tech", params);
                                        }
                                    }
                                }
                            }
                        } else {
                            // 删除消息上报不统计错误码
                            if (errorCode == 1003) {
                                return;
                            }

                            // Failures are reported with both pub ids and the check_err_code from
                            // checkMessage, for example 1016 for a bad image URL.
                            if (isReportable(msg.pubId)) {
                                //错误埋点写入Tracker上报
                                params.clear();
                                params.putParam("push_id", String.valueOf(msg.pubId));
                                params.putParam("check_err_code", String.valueOf(errorCode));
                                params.putParam("pub_id", payload.pubId);
                                TraceLogger.logEventWithParams(context, "push", "reg_msg_fail", "tech", params);
                                EventLogger.getInstance().logEvent("push_message_invalid", params.getBundle(), 2);
                            }
                        }
                    } catch (Exception e) {
                        // An exception from checking, storing or the built-in handling is logged
                        // and, if reportable, reported as reg_msg with its message.
                        LogUtils.logException(new Exception("Register message error, ", e));
                        if (isReportable(msg.pubId)) {
                            params.clear();
                            params.putParam("err_msg", e.getMessage());
                            params.putParam("push_id", String.valueOf(msg.pubId));
                            TraceLogger.logEventWithParams(context, "push", "reg_msg", "tech", params);
                        }
                    }
                }
            }
        });
        executor.submit(thread);
    }

    /**
     * Only to_theme is used, through its ordinal (4) as the push_type extra. Reordering or
     * inserting constants would change that value.
     */
    private enum NotificationType {
        open_app,
        to_theme_base,
        to_emoji,
        to_font,
        to_theme,
        open_web,
        to_app_store
    }

    /**
     * Carries one received push. messageBody is the JSON parsed by parseMessage, messageId and
     * pubId are copied into the analytics as given, and taskId is the trigger condition used by
     * enqueueCheck.
     */
    public static class PushPayload {
        public String messageId;
        public String messageBody;
        public String pubId;
        public int taskId;
        public String extra;
    }
}
