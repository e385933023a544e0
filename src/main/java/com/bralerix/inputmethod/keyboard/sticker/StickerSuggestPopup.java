/*
 * Shows a small popup above the keyboard with one suggested sticker for a typed keyword, and
 * shares that sticker to the current target app when it is tapped. setData picks the sticker from
 * the suggestion's list, and bind relies on it: bind resets the per-show flags, positions the
 * layout and starts the image load. The popup becomes visible only when the image finishes
 * loading, through showPopup. One Handler and dismissRunnable schedule the automatic hide, and
 * onHide cancels that timer, marks the popup dismissed and logs how it closed. The clicked, shown
 * and dismissed flags carry state between these steps.
 */
package com.bralerix.inputmethod.keyboard.sticker;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bralerix.analytics2.Analytics;
import com.bralerix.glide.InputstreamGlideModule;
import com.bralerix.inputmethod.cleaner.PackageDataLoader;
import com.bralerix.inputmethod.keyboard.StickerSuggestData;
import com.bralerix.inputmethod.keyboard.gif.GifDownloader;
import com.bralerix.inputmethod.keyboard.gif.GifManager;
import com.bralerix.inputmethod.keyboard.input.InputLogic;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleCreator;
import com.bralerix.inputmethod.keyboard.ui.module.base.BaseModule;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.inputmethod.keyboard.ui.util.EventMsg;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.StickerSuggestionManager;
import com.bralerix.model.Sticker2;
import com.bralerix.share.MessageShareActivity;
import com.bralerix.util.BitmapUtils;
import com.bralerix.util.DensityUtils;
import com.bralerix.util.FileUtils2;
import com.bralerix.util.HashUtils;
import com.bralerix.util.LogUtils;
import com.bralerix.util.NetworkUtils;
import com.bralerix.util.PackageUtils;
import com.bralerix.util.PermissionUtils;
import com.bralerix.widget.RatioImageView;
import com.qisiemoji.inputmethod.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.internal.cache.DiskLruCache;
import okio.BufferedSource;
import okio.Okio;

import org.greenrobot.eventbus.EventBus;

/**
 * For sticker suggestion when typing
 */

public class StickerSuggestPopup extends BasePopup implements View.OnClickListener {

    /**
     * Tapping this view shares the sticker, and its size callback starts the image load.
     */
    RatioImageView imageView;
    protected TextView sourceText;
    protected TextView keyboardText;
    Context context;
    StickerSuggestData suggestion;
    Sticker2 sticker;
    private Handler handler;
    /**
     * Set by shareSticker so that onHide reports the hide type as "click".
     */
    boolean clicked = false;
    /**
     * True only after the image loaded and showPopup made the popup visible; onHide logs a hide
     * event only while it is true.
     */
    private boolean shown = false;
    private Random random = new Random();
    /**
     * Set in onHide and cleared in bind, so an image callback that arrives after a hide cannot
     * show the popup again.
     */
    private boolean dismissed = false;


    /**
     * Posted after a delay; the auto_dismiss flag lets onHide log the hide as "auto" rather than
     * "update".
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle args = new Bundle();
            args.putBoolean("auto_dismiss", true);
            EventBus2.getInstance().hidePopup(args);
        }
    };

    /**
     * Sends the sticker to the package returned by getSharePackageName. It shares the MP4 version
     * when that is possible; otherwise it downloads the image into the share cache and shares the
     * file. It then logs a send event.
     */
    private void shareSticker(final Sticker2 sticker) {
        clicked = true;
        final String packageName = MessageShareActivity.getSharePackageName(context);
        boolean permissionGranted = PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionGranted) {
            // The Long result is not used here. The task only cleans the target package's cache on
            // a pool thread when storage write permission is granted.
            new AsyncTask<Void, Void, Long>() {
                @Override
                protected Long doInBackground(Void... params) {
                    return PackageDataLoader.cleanPackageCache(packageName);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // All three conditions must hold for the MP4 path: the package is listed in mp4Packages,
        // mp4 is not null, and its url is non-empty.
        if (GifManager.mp4Packages.contains(packageName) && sticker.mp4 != null && !TextUtils.isEmpty(sticker.mp4.url)) {
            GifManager.shareMp4(context, sticker.mp4.url);
        } else {
            String cachePath = FileUtils2.getShareCacheDir(context);
            // With no share cache directory nothing is shared, and the return also skips the send
            // event below.
            if (cachePath == null) {
                return;
            }

            final String cacheDir = cachePath;

            FileUtils2.prepareDir(new File(cachePath));

            Uri uri = Uri.parse(sticker.image.url);
            // The file name joins a hash of the full URL with the URL's last path segment. Two
            // URLs ending in the same file name therefore map to different files, for example
            // "<hash>-cat.gif".
            String path = new File(cachePath, HashUtils.hash(sticker.image.url) + "-" + uri.getLastPathSegment()).getAbsolutePath();
            final String sharePath = path;
            GifDownloader.download(context, sticker.image.url, sharePath, new GifDownloader.DownloadCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onComplete() {
                    // For one specific package at or above a minimum version code, a downloaded
                    // file that is a GIF is prepared and shared as image/gif. Every other case
                    // goes through the generic image share.
                    if (packageName.equals("com.whatsapp")
                            && PackageUtils.getVersionCode(context, packageName) >= 451818
                            && GifManager.isGif(sharePath)) {
                        String gifPath = GifManager.prepareGif(context, cacheDir, sharePath, sticker.image.url, false);
                        GifManager.shareToApp(context, packageName, gifPath, sticker.image.url, 2, "image/gif", new File(gifPath));
                    } else {
                        GifManager.shareImage(context, sharePath, packageName, sticker.image.url, sticker.image.url, false);
                    }
                }

                @Override
                public void onFailed() {

                }
            });
        }

        // The download is asynchronous, so this event can be logged before the share actually
        // happens.
        Analytics.Params params = Analytics.newParams();
        params.putParam("item_id", sticker.key);
        params.putParam("key_word", suggestion.keyword);
        params.putParam("package_name", packageName);
        if (sticker.tags != null) {
            // Tags are joined with commas and no leading separator, so ["cat", "cute"] becomes
            // "cat,cute".
            StringBuilder sb = new StringBuilder();
            int count = 0;
            for (String tag : sticker.tags) {
                if (count != 0) {
                    sb.append(",");
                }
                sb.append(tag);
                count++;
            }
            params.putParam("tags", sb.toString());
        }
        params.putParam("source", sticker.source);
        InputLogic.getInstance().refreshText();
        EventBus.getDefault().post(new EventMsg(EventMsg.Type.FUNCTION_SWITCH_ENTRY));
        params.putParam("pop_delay", Integer.toString(suggestion.popDelay));
        TraceLogger.logEvent(context, "keyboard_sticker2_suggestion_pop", "send", "item", params);
    }

    /**
     * Does nothing once onHide has set dismissed. Otherwise it restarts the dismiss timer, so the
     * visible time counts from when the image appears: 3000 ms when there is no sticker, otherwise
     * sticker.popupDuration.
     */
    private void showPopup(){
        if(!dismissed) {
            shown = true;
            rootView.setVisibility(View.VISIBLE);
            handler.removeCallbacks(dismissRunnable);
            handler.postDelayed(dismissRunnable, sticker == null ? 3000 : sticker.popupDuration);
        }
    }

    @Override
    protected void bind(ViewGroup parent, View view, EventArgs args) {
        super.bind(parent, view, args);
        dismissed = false;
        clicked = false;
        shown = false;

        BaseModule module = KeyboardHelper.getModule(ModuleCreator.POPUP_POP_BRIEF);
        if (module != null && module.isShown()) {
            KeyboardHelper.closeModule(ModuleCreator.POPUP_POP_BRIEF);
        }
        if (sticker == null) {
            return;
        }
        final Drawable placeholder = BitmapUtils.getTintedDrawable(parent.getContext(), R.drawable.keyboard_sticker_default, ContextCompat.getColor(parent.getContext(), R.color.text_color_secondary));
        // The third argument carries the channel; a null or empty value is logged as "unknown".
        String channel = (String) args.get(2);
        // Scale type 1 keeps the image's own aspect ratio with white text; 300x150 gives a ratio
        // of 2.0, and the float cast avoids integer division. Any other scale type is drawn square
        // with black text.
        if (sticker.scaleType == 1) {
            imageView.setRatio((float) sticker.image.width / sticker.image.height);
            applyStyle(0);
        } else {
            imageView.setRatio(1.0f);
            applyStyle(1);
        }

        // Any sourceType other than -1 overrides the style chosen above; values other than 0 and 1
        // leave the colors as they are, because applyStyle ignores them.
        if(sticker.sourceType != -1) {
            applyStyle(sticker.sourceType);
        }

        View layout = view.findViewById(R.id.root_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        // The top margin places the layout 165 dp above the keyboard's top edge. For example, a
        // screen of 1920 px, minus 495 px (165 dp at density 3), minus a keyboard of 800 px gives
        // 625 px.
        params.topMargin = NetworkUtils.getScreenHeight(view.getContext()) - DensityUtils.dpToPx(parent.getContext(), 165.0f) - KeyboardHelper.getKeyboardHeight();
        layout.setLayoutParams(params);

        // The image load waits until the view reports its size, which the requestLayout call below
        // triggers.
        imageView.setImageLoadCallback(new RatioImageView.SizeChangedListener() {
            @Override
            public void onSizeChanged(RatioImageView ratioImageView, int width, int height) {
                // The suggestion manager's disk cache is tried first; on a miss Glide fetches the
                // URL and keeps the source in its own disk cache.
                DiskLruCache.Snapshot snapshot = StickerSuggestionManager.getInstance().getCachedImage(sticker.image.url);
                if(snapshot == null){
                    Glide.with(ratioImageView.getContext())
                            .load(sticker.image.url)
                            .placeholder(placeholder)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .error(placeholder)
                            .crossFade()
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    showPopup();
                                    // Returning false lets Glide still set the drawable on the
                                    // view. On an exception the popup never becomes visible, but
                                    // the pending dismiss timer still fires.
                                    return false;
                                }

                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .into(ratioImageView);
                }else{
                    // The cached entry is streamed to Glide under the sticker key, with Glide's
                    // disk cache off because the data already sits in the manager's cache.
                    BufferedSource in = Okio.buffer(snapshot.getSource(0));
                    InputstreamGlideModule.InputStreamKey key = new InputstreamGlideModule.InputStreamKey(in.inputStream(), sticker.key);
                    Glide.with(ratioImageView.getContext())
                            .load(key)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .placeholder(placeholder)
                            .error(placeholder)
                            .crossFade()
                            .listener(new RequestListener<InputstreamGlideModule.InputStreamKey, GlideDrawable>() {
                                @Override
                                public boolean onResourceReady(GlideDrawable resource, InputstreamGlideModule.InputStreamKey model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    showPopup();
                                    return false;
                                }

                                @Override
                                public boolean onException(Exception e, InputstreamGlideModule.InputStreamKey model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .into(ratioImageView);
                }
            }
        });
        imageView.requestLayout();

        sourceText.setText(sticker.sourceText);

        // The popup stays hidden until the image is ready, when showPopup makes rootView visible.
        view.setVisibility(View.INVISIBLE);

        // The show event is logged at bind time, even though the popup becomes visible only after
        // the image loads.
        Analytics.Params params2 = Analytics.newParams();
        params2.putParam("tag", suggestion.keyword);
        // sticker_id is the key of the first sticker in the list, which need not be the sticker
        // chosen for display.
        if (suggestion.stickers != null && suggestion.stickers.size() > 0) {
            params2.putParam("sticker_id", suggestion.stickers.get(0).key);
        }
        params2.putParam("package_name", MessageShareActivity.getSharePackageName(context));
        params2.putParam("source", sticker.source);
        params2.putParam("channel", TextUtils.isEmpty(channel) ? "unknown" : channel);
        params2.putParam("pop_delay", Integer.toString(suggestion.popDelay));
        TraceLogger.logEvent(context, "sticker2_suggestion", "pop", "show", params2);

        // This 2500 ms timer hides the popup if the image never loads; showPopup replaces it on
        // success.
        handler.removeCallbacks(dismissRunnable);
        handler.postDelayed(dismissRunnable, 2500);
        // Removes this keyword and extra entry from the manager once the popup is bound.
        StickerSuggestionManager.getInstance().removeSticker(suggestion.keyword, suggestion.extra);
    }

    @Override
    public void setData(EventArgs args) {
        if (args == null) {
            EventBus2.getInstance().hidePopup();
        } else {
            suggestion = (StickerSuggestData) args.get(0);
            sticker = null;
            List<Sticker2> onlineStickers = new ArrayList<>();
            List<Sticker2> recommendStickers = new ArrayList<>();
            for (Sticker2 item : suggestion.stickers) {
                if ("online".equals(item.source)) {
                    onlineStickers.add(item);
                } else if ("local".equals(item.source)) {
                    if (sticker == null) {
                        sticker = item;
                    }
                } else if ("recommend".equals(item.source)) {
                    recommendStickers.add(item);
                } else if("recommend_after_send".equals(item.source)){
                    recommendStickers.add(item);
                }
            }

            if(recommendStickers.size() > 0){
                sticker = recommendStickers.get(0);
            }else if (onlineStickers.size() > 0) {
                sticker = onlineStickers.get(random.nextInt(onlineStickers.size()));
            }
            if (sticker == null) {
                EventBus2.getInstance().hidePopup();
            }
        }
    }

    /**
     * Style 1 uses black text on a transparent label. Style 0 uses white text on a label with the
     * translucent black 0x22000000 (alpha 0x22). Any other value changes nothing.
     */
    protected void applyStyle(int scaleType) {
        if (scaleType == 1) {
            keyboardText.setTextColor(context.getResources().getColor(android.R.color.black));
            keyboardText.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            sourceText.setTextColor(context.getResources().getColor(android.R.color.black));
        } else if (scaleType == 0) {
            keyboardText.setTextColor(context.getResources().getColor(android.R.color.white));
            sourceText.setTextColor(context.getResources().getColor(android.R.color.white));
            keyboardText.setBackgroundColor(0x22000000);
        }
    }

    @Override
    protected void onHide(Bundle args) {
        handler.removeCallbacks(dismissRunnable);
        super.onHide(args);

        dismissed = true;
        if (suggestion != null) {
            if(shown) {
                Analytics.Params params = Analytics.newParams();
                params.putParam("tag", suggestion.keyword);
                if (suggestion.stickers != null && suggestion.stickers.size() > 0) {
                    params.putParam("sticker_id", suggestion.stickers.get(0).key);
                }
                String type = "update";
                if (clicked) {
                    type = "click";
                } else if (args != null && args.getBoolean("auto_dismiss", false)) {
                    type = "auto";
                }
                params.putParam("type", type);
                if (sticker != null) {
                    params.putParam("source", sticker.source);
                }
                params.putParam("pop_delay", Integer.toString(suggestion.popDelay));
                TraceLogger.logEvent(context, "sticker2_suggestion", "pop_hide", "page", params);
            }
            shown = false;
        }
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        handler = new Handler();
        this.context = context;
        this.imageView = (RatioImageView) rootView.findViewById(com.elvirio.R.id.image);
        this.imageView.setOnClickListener(this);
        this.sourceText = (TextView) findView(R.id.source_text);
        this.keyboardText = (TextView) findView(R.id.keyboard_text);
        this.keyboardText.setText(context.getResources().getString(R.string.english_ime_name));
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_pop_sticker2_suggest;
    }

    @Override
    public boolean isDismissible() {
        return true;
    }

    @Override
    public boolean isVisibleOnKeyboard() {
        return true;
    }

    public Sticker2 getSticker() {
        return sticker;
    }

    @Override
    public void onClick(View v) {
        // shareSticker sets clicked before the hide call, so onHide records this hide as a click.
        if (v == imageView) {
            if (LogUtils.isLoggable("Sticker2")) {
                Log.v("Sticker2", String.format("click sticker item %1$s", sticker.name));
            }
            shareSticker(sticker);
            EventBus2.getInstance().hidePopup();
        }
    }
}
