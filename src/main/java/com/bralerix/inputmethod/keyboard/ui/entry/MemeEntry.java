/*
 * A meme shortcut on the suggestion strip that toggles the meme expand panel. The entry is GONE
 * after bind and becomes visible only when a FUNCTION_MEME_STATE event brings the online or local
 * state, each with its own icon; the close state hides it. A lazily created slide bar inside the
 * entry shows whether the expand panel is open. Clicks either close the panel or open
 * MemeExpandView, logging exit or enter with MemeManager's trace params.
 */
package com.bralerix.inputmethod.keyboard.ui.entry;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.inputmethod.keyboard.ui.util.EventMsg;
import com.bralerix.inputmethod.keyboard.ui.view.common.ThemeButton;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.meme.MemeExpandView;
import com.bralerix.meme.MemeManager;
import com.qisiemoji.inputmethod.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MemeEntry extends EntryBase {

    /**
     * Created on the first showSlideBar and reused after that; it is hidden with INVISIBLE, never
     * removed.
     */
    private ImageView slideBar;
    /**
     * Its tag holds the last state applied by updateState.
     */
    private ThemeButton button;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When the panel is open, a click closes it and notifies MemeManager afterwards; when
            // the panel is closed, MemeManager is notified before the panel opens.
            if (KeyboardHelper.isExpandShown()) {
                Analytics.Params params = MemeManager.getTraceParams();
                TraceLogger.logEvent(AppHelper.getContext(), "meme", "icon_exit", "item", params);
                KeyboardHelper.setExpandVisible(false);
                hideSlideBar();

                MemeManager.getInstance().onEntryClicked();
            } else {
                Analytics.Params params = MemeManager.getTraceParams();
                TraceLogger.logEvent(AppHelper.getContext(), "meme", "icon_enter", "item", params);
                MemeManager.getInstance().onEntryClicked();
                KeyboardHelper.showExpandSuggestion(MemeExpandView.class);
                KeyboardHelper.getFunctionStripView().showFloat(false, false);
                showSlideBar();
            }
        }
    };

    private void showSlideBar() {
        if (slideBar == null) {
            slideBar = new ImageView(itemView.getContext());
            slideBar.setImageResource(R.drawable.kb_slide_bar);
            slideBar.setScaleType(ImageView.ScaleType.CENTER);
            slideBar.setLayoutParams(createSlideBarParams());
            viewQuery.addView(slideBar);
        }
        slideBar.setVisibility(View.VISIBLE);
    }

    /**
     * Compares against the button's tag, so drawables and visibility change only when the state
     * differs from the last one applied. A null state just clears the tag. The slide bar is
     * brought in line with the panel on every call. Before bind, button is null and nothing
     * happens.
     */
    private void updateState(MemeManager.State state) {
        if (button != null) {
            if (state != button.getTag()) {
                button.setTag(state);
                if (state == MemeManager.State.online) {
                    viewQuery.setVisibility(View.VISIBLE);
                    button.setThemeDrawables(null, "suggestionMenuKeyBackground", R.drawable.ic_meme_icon);
                } else if (state == MemeManager.State.local) {
                    viewQuery.setVisibility(View.VISIBLE);
                    button.setThemeDrawables(null, "suggestionMenuKeyBackground", R.drawable.ic_meme_recent);
                } else if (state == MemeManager.State.close) {
                    viewQuery.setVisibility(View.GONE);
                }
            }

            if (KeyboardHelper.isExpandShown()) {
                showSlideBar();
            } else {
                hideSlideBar();
            }
        }
    }

    private void hideSlideBar() {
        // INVISIBLE keeps the bar's space in the layout, so showing it again does not shift the
        // entry's content.
        if (slideBar != null) {
            slideBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * These params take effect only if the view that viewQuery adds the bar to is a
     * RelativeLayout; the bar is centred horizontally at its natural size.
     */
    private RelativeLayout.LayoutParams createSlideBarParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return params;
    }

    @Override
    public void bind(EntryModel model) {
        button = (ThemeButton) viewQuery.find(R.id.entry_image_button).getView();
        viewQuery.setVisibility(View.GONE);
        viewQuery.setOnClickListener(clickListener);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void release() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMsg event) {
        if (event.type == EventMsg.Type.FUNCTION_MEME_STATE) {
            // A payload that is not a MemeManager.State throws ClassCastException.
            MemeManager.State state = (MemeManager.State) event.payload;
            updateState(state);
        }
    }
}
