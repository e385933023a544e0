/*
 * Decides when to ask the user to rate the app and shows that prompt as a dialog. Callers either
 * pass an event name to tryShowRate, or store one with setSource and later call checkRate.
 * tryShowRate filters by event, user kind, country and the already-rated flag, stops for good
 * after ten shows, and enforces a one-day gap before handleRateEvent applies per-event counters
 * kept in preferences over a weekly window. showRatePopup builds the dialog, records the show time
 * and count that those gates read, and animates the rating stars. The dialog field is cleared on
 * dismiss so that dismissDialog only acts on a live dialog.
 */
package com.bralerix.rate;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bralerix.application.AppHelper;
import com.bralerix.analytics2.Analytics;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.util.AppLauncher;
import com.bralerix.util.PrefUtils;
import com.bralerix.util.UrlUtils;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

public class RateDialogManager {

    private static RateDialogManager instance;
    /**
     * Holds the dialog only while it is up; the dismiss listener resets it to null.
     */
    private MaterialDialog dialog = null;

    /**
     * Event name saved by setSource for checkRate to use later.
     */
    private String source = null;
    public static void markUpgradeUser() {
        if (!isNewUser()) {
            if ("auto".startsWith("ikeyboard")) {
                PrefUtils.setBoolean(AppHelper.getContext(), "upgrade_user_ikey", true);
            }
        }
    }

    @SuppressLint("StringFormatMatches")
    private void showRatePopup(final Context context, final String cons, final String count) {
        final Analytics.Params params = Analytics.newParams();
        params.putParam("cons", cons);
        params.putParam("count", count);

        dialog = new MaterialDialog.Builder(context)
                .customView(R.layout.rate_popup_window, false)
                .positiveText(R.string.rate)
                .negativeText(R.string.later)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        AppLauncher.openMarket(context, context.getPackageName());
                        // Setting rate_popup makes tryShowRate return early from now on, so a user
                        // who went to the store is not prompted again.
                        PrefUtils.setBoolean(context, "rate_popup", true);
                        TraceLogger.trackEvent(context, "mark_popup", "go", "item", params);
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        TraceLogger.trackEvent(context, "mark_popup", "later", "item", params);
                    }
                }).dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The field is cleared on any dismissal, by button or otherwise, so that
                        // dismissDialog never touches a closed dialog.
                        RateDialogManager.this.dialog = null;
                    }
                }).build();

        TraceLogger.trackEvent(context, "mark_popup", "show", "page", params);

        View dialogView = dialog.getCustomView();
        if (dialogView != null) {
            final TextView textViewContent = (TextView) dialogView.findViewById(R.id.wallpaper_pick_dialog_content);
            final TextView textViewOkBtn = (TextView) dialogView.findViewById(R.id.wallpaper_pick_dialog_title);

            textViewContent.setText(context.getString(R.string.rate_content, context.getString(R.string.english_ime_name)));
            textViewOkBtn.setText(context.getString(R.string.rate_popup_title));

            final View starsContainer = dialogView.findViewById(R.id.ll_rating_stars);
            starsContainer.setVisibility(View.VISIBLE);

            // The stars start animating 500 ms after the dialog is built, once it has had time to
            // appear.
            AppHelper.getMainHandler2().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final ImageView[] stars = new ImageView[] {(ImageView) dialogView.findViewById(R.id.rate_star_1),
                            (ImageView) dialogView.findViewById(R.id.rate_star_2),
                            (ImageView) dialogView.findViewById(R.id.rate_star_3),
                            (ImageView) dialogView.findViewById(R.id.rate_star_4),
                            (ImageView) dialogView.findViewById(R.id.rate_star_5)};
                    animateStars(stars);
                }
            }, 500);
        }
        dialog.show();
        // These two writes feed tryShowRate: the time enforces the one-day gap, and the count is
        // checked against the cap of 10.
        PrefUtils.setLong(context, "rate_last_show_time", System.currentTimeMillis());
        PrefUtils.setInt(context, "rate_show_times", PrefUtils.getInt(context, "rate_show_times") + 1);
    }

    private boolean isOneDayElapsed(long time) {
        // Strictly more than 86,400,000 ms must have passed; exactly one day still returns false.
        if ((System.currentTimeMillis() - time) > 24 * 60 * 60 * 1000L) {
            return true;
        } else {
            return false;
        }
    }

    public static void markNewUser() {
        if ("auto".startsWith("ikeyboard")) {
            PrefUtils.setBoolean(AppHelper.getContext(), "new_user_ikey", true);
        }
    }

    /**
     * Each supported event maps to its own preference keys and to a threshold, tryMinTimes;
     * unknown names return without effect. The two default-keyboard events work as a pair instead.
     * The first records when the keyboard was set as default, and the second shows the prompt once
     * that moment is more than a day old, then clears it.
     */
    private void handleRateEvent(final Context context, final String eventName) {
        int showTimes;
        long firstWeek;
        String tryFirstWeekKey;
        String tryTimesKey;
        String rateCons;
        int tryMinTimes = 2;
        if ("rate_hide_kb_theme".equalsIgnoreCase((eventName))) {
            tryFirstWeekKey = "rate_theme_try_1st_week";
            tryTimesKey = "rate_theme_try_time";
            rateCons = "rating_theme";

        } else if ("rate_select_emoji".equalsIgnoreCase(eventName)) {
            tryFirstWeekKey = "rate_emoji_try_1st_week";
            tryTimesKey = "rate_emoji_try_time";
            rateCons = "rating_emoji";
            // A threshold of 1 means the first qualifying emoji event in a week already prompts.
            tryMinTimes = 1;

        } else if ("rate_hide_kb_font".equalsIgnoreCase(eventName)) {
            tryFirstWeekKey = "rate_font_try_1st_week";
            tryTimesKey = "rate_font_try_time";
            rateCons = "rating_font";

        } else if ("rate_hide_theme_detail".equalsIgnoreCase(eventName)) {
            tryFirstWeekKey = "rate_theme_detail_try_1st_week ";
            tryTimesKey = "rate_theme_detail_try_times";
            rateCons = "rating_theme_details";
            tryMinTimes = 3;

        } else if ("rate_set_default_keyboard".equalsIgnoreCase(eventName)) {
            long lastTime = PrefUtils.getLong(context, "rate_set_default_keyboard_last_time", 0L);
            // Only the first time is kept, so repeated events do not push the moment forward.
            if (lastTime == 0) {
                PrefUtils.setLong(context, "rate_set_default_keyboard_last_time", System.currentTimeMillis());
            }
            return;

        } else if ("rate_set_default_keyboard_enter_app".equalsIgnoreCase(eventName)) {
            long lastTime = PrefUtils.getLong(context, "rate_set_default_keyboard_last_time", 0L);
            if (lastTime != 0 && isOneDayElapsed(lastTime)) {
                showRatePopup(context, "rating_set_default_keyboard", String.valueOf(1));
                // Resetting to 0 means a new set-default event is needed before this prompt can
                // appear again.
                PrefUtils.setLong(context, "rate_set_default_keyboard_last_time", 0L);
            }
            return;

        } else {
            return;
        }

        firstWeek = PrefUtils.getLong(context, tryFirstWeekKey, 0L);
        // Counters run in weekly windows. The first event, or the first one more than seven days
        // after the window began, starts a new window and zeroes the count before it is
        // incremented.
        if (firstWeek == 0 || isOneWeekElapsed(firstWeek)) {
            PrefUtils.setLong(context, tryFirstWeekKey, System.currentTimeMillis());
            PrefUtils.setInt(context, tryTimesKey, 0);
        }
        showTimes = PrefUtils.getInt(context, tryTimesKey, 0);

        showTimes += 1;

        // Theme detail prompts once per window, at exactly the third event; its counter keeps
        // rising afterward.
        if ("rate_hide_theme_detail".equalsIgnoreCase(eventName)) {
            if (showTimes == tryMinTimes) {
                showRatePopup(context, rateCons, String.valueOf(showTimes));
            }
            PrefUtils.setInt(context, tryTimesKey, showTimes);
        } else {
            // Other events prompt at tryMinTimes, +2 and +4: theme and font at 2, 4 and 6, emoji
            // at 1, 3 and 5. Past +4 the counter is no longer saved, so it stays at that value
            // until the window resets.
            if (showTimes <= tryMinTimes + 4) {
                if (showTimes == tryMinTimes || showTimes == tryMinTimes + 2) {
                    showRatePopup(context, rateCons, String.valueOf(showTimes));
                } else if (showTimes == tryMinTimes + 4) {
                    showRatePopup(context, rateCons, String.valueOf(showTimes));
                }
                PrefUtils.setInt(context, tryTimesKey, showTimes);
            }
        }


    }

    /**
     * Each star is hidden, then revealed 130 ms after the previous one. Star i starts at i × 130
     * ms, so the fifth begins at 520 ms and, with the 700 ms animation, finishes 1,220 ms after
     * this call.
     */
    private static void animateStars(final ImageView[] stars) {
        for (ImageView is : stars) {
            // Hide stars at first
            is.setVisibility(View.INVISIBLE);
        }
        // Three keyframes with the last two equal mean each star fades in from transparent and
        // shrinks from 1.75× to normal size over the first half of its interpolated progress, then
        // holds.
        final PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f, 1f);
        final PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.75f, 1f, 1f);
        final PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.75f, 1f, 1f);
        final AccelerateInterpolator interpolator = new AccelerateInterpolator();

        for (int i = 0; i < stars.length; i++) {
            final int index = i;
            stars[i].postDelayed(new Runnable() {
                @Override
                public void run() {
                    stars[index].setVisibility(View.VISIBLE);
                    final ValueAnimator animator = ObjectAnimator.ofPropertyValuesHolder(stars[index], alpha, scaleX, scaleY).setDuration(700);
                    animator.setInterpolator(interpolator);
                    animator.start();
                }
            }, i * 130);
        }
    }

    private boolean isOneWeekElapsed(long time) {
        // Strictly more than 604,800,000 ms, which is seven days, must have passed.
        if ((System.currentTimeMillis() - time) > 7 * 24 * 60 * 60 * 1000L) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only names in these lists reach the counters; null or empty names are rejected before any
     * comparison.
     */
    private boolean isRateEvent(String eventName) {
        if (TextUtils.isEmpty(eventName)) {
            return false;
        }
        if (eventName.equals("rate_hide_kb_theme")
                || eventName.equals("rate_hide_kb_font")
                ||eventName.equals("rate_select_emoji")) {
            return true;
        }

        if ("auto".startsWith("kika")
                && (eventName.equals("rate_hide_theme_detail")
                    || eventName.equals("rate_set_default_keyboard")
                    || eventName.equals("rate_set_default_keyboard_enter_app"))) {
            return true;
        }

        return false;
    }

    /**
     * Lazily creates the single shared instance on the first call.
     */
    public static RateDialogManager getInstance() {
        if (instance == null) {
            instance = new RateDialogManager();
        }
        return instance;
    }

    private static boolean isUpgradeUser() {
        return "auto".startsWith("ikeyboard")
                && PrefUtils.getBoolean(AppHelper.getContext(), "upgrade_user_ikey", false);
    }

    private static boolean isNewUser() {
        return "auto".startsWith("ikeyboard")
                && PrefUtils.getBoolean(AppHelper.getContext(), "new_user_ikey", false);
    }

    /**
     * Users whose country code is one of these five never see the prompt.
     */
    private boolean isExcludedCountry() {
        String country = UrlUtils.getCountryCode();
        return country.equals("ID") || country.equals("TR") || country.equals("CO") || country.equals("MX") || country.equals("IN");
    }

    /**
     * Uses the event name saved by setSource. After clearSource, or when none was set, isRateEvent
     * rejects the null and nothing happens.
     */
    public void checkRate(Context context) {
        tryShowRate(context, source);
    }

    public void tryShowRate(Context context, String eventName) {
        if (AppConfig2.disableRate) {
            return;
        }

        // Any one of these ends the attempt: an unsupported event, an upgrade user, an excluded
        // country, or a user who already chose to rate.
        if (!isRateEvent(eventName) || isUpgradeUser() || isExcludedCountry() || PrefUtils.getBoolean(context, "rate_popup")) {
            return;
        }

        // Reaching 10 shows turns on the already-rated flag, so every later call stops at the
        // check above.
        if (PrefUtils.getInt(context, "rate_show_times") >= 10) {
            PrefUtils.setBoolean(context, "rate_popup", true);
        } else {
            // Events that arrive within a day of the last prompt are dropped without touching the
            // per-event counters.
            if (isOneDayElapsed(PrefUtils.getLong(context, "rate_last_show_time"))) {
                handleRateEvent(context, eventName);
            }
        }
    }

    /**
     * When rating is disabled by config the call is ignored and the stored source is left as it
     * was.
     */
    public void setSource(String source) {
        if (!AppConfig2.disableRate) {
            this.source = source;
        }

    }

    public String getSource() {
        return source;
    }

    public void clearSource() {
        if (!AppConfig2.disableRate) {
            this.source = null;
        }
    }

    /**
     * Dismissing triggers the dismiss listener, which also nulls the field; the explicit reset
     * covers a dialog that was built but is not showing.
     */
    public void dismissDialog() {
        if (!AppConfig2.disableRate) {
            if (RateDialogManager.this.dialog != null && RateDialogManager.this.dialog.isShowing()) {
                RateDialogManager.this.dialog.dismiss();
            }
            this.dialog = null;
        }
    }
}
