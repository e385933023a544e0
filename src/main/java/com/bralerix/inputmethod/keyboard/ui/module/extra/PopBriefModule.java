/*
 * showNews is the single path for both the first show and a later intent. It reads the news
 * parcel, sets the title and restarts the one autoClose timer on a main-looper handler. The timer
 * closes the module through KeyboardHelper. onHide cancels the timer, so a brief that is already
 * hidden gets no late close. The tap listener reads the news field, so a tap opens the news whose
 * title is currently shown.
 */
package com.bralerix.inputmethod.keyboard.ui.module.extra;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralerix.inputmethod.keyboard.ui.module.ModuleCreator;
import com.bralerix.inputmethod.keyboard.ui.module.lifecycle.KeyLifeCycleModule;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.model.app.NewsList;
import com.bralerix.news.popbrief.PopBriefManager;

/**
 * News brief over the keyboard: the title of the news in the intent (extra "extra_news") on one
 * line. A tap opens the news popup; the brief closes by itself after PopBriefManager's duration,
 * counted again when new news arrives while it is shown.
 */
public class PopBriefModule extends KeyLifeCycleModule {
    /**
     * Bound to the main looper, so autoClose runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView briefView;
    private NewsList.News news;

    /**
     * A single runnable instance, so that removeCallbacks can find and drop the pending close.
     */
    private final Runnable autoClose = new Runnable() {
        @Override
        public void run() {
            KeyboardHelper.closeModule(ModuleCreator.POPUP_POP_BRIEF);
        }
    };

    @Override
    public View onCreateView(ViewGroup container) {
        briefView = new TextView(KeyboardHelper.getContext());
        briefView.setSingleLine(true);
        briefView.setEllipsize(TextUtils.TruncateAt.END);
        briefView.setGravity(Gravity.CENTER_VERTICAL);
        briefView.setBackgroundColor(0xf0ffffff);
        briefView.setTextColor(0xff212121);
        briefView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, briefView.getResources().getDisplayMetrics());
        briefView.setPadding(padding, padding, padding, padding);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        briefView.setLayoutParams(params);
        briefView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (news != null) {
                    PopBriefManager.getInstance().openNewsPopup(news);
                }
            }
        });
        return briefView;
    }

    @Override
    public void onShow() {
        showNews(intent);
    }

    @Override
    protected void onIntentUpdated(Intent intent) {
        showNews(intent);
    }

    private void showNews(Intent intent) {
        // A null intent or a missing extra leaves news null. The brief then shows an empty line
        // and taps do nothing, but the close timer still starts.
        news = intent == null ? null : (NewsList.News) intent.getParcelableExtra("extra_news");
        briefView.setText(news == null ? null : news.title);
        // Removing first keeps at most one close pending. Without it, the timer from an earlier
        // intent would still close the brief before the new duration ends.
        handler.removeCallbacks(autoClose);
        handler.postDelayed(autoClose, PopBriefManager.getInstance().getPopDuration());
    }

    @Override
    public void onHide() {
        handler.removeCallbacks(autoClose);
    }

    @Override
    public boolean isViewShown() {
        return briefView != null && briefView.isShown();
    }

    @Override
    public LaunchMode getLaunchMode() {
        return LaunchMode.SINGLEINSTANCE;
    }
}
