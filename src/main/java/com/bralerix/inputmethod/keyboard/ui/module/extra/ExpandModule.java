package com.bralerix.inputmethod.keyboard.ui.module.extra;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.suggestions.expand.ExpandSuggestionManager;
import com.bralerix.inputmethod.keyboard.ui.module.base.BaseModule;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;

/**
 * Expand-suggestion panel above the keyboard. The panel is a view of the class named in the
 * intent (extra "expand_panel"), or else the class ExpandSuggestionManager registered for the app
 * being typed in; a panel of the same class is kept across shows.
 */
public class ExpandModule extends BaseModule {
    public static final String EXTRA_PANEL = "expand_panel";

    /**
     * What an expand panel does: fill itself for the editor being typed in.
     */
    public interface ExpandSuggestionView {
        void updateSuggestions(EditorInfo info);
    }

    private FrameLayout container;
    private View panel;
    private String panelClassName;

    @Override
    public View onCreateView(ViewGroup group) {
        container = new FrameLayout(KeyboardHelper.getContext());
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return container;
    }

    @Override
    public void onCreate(Intent intent) {
        readPanel(intent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        readPanel(intent);
    }

    private void readPanel(Intent intent) {
        panelClassName = intent == null ? null : intent.getStringExtra(EXTRA_PANEL);
        if (panelClassName == null && LatinIME.getInstance() != null) {
            Class<? extends View> registered = ExpandSuggestionManager.getInstance()
                    .findExpandSuggestion(LatinIME.getInstance().getCurrentInputEditorInfo());
            panelClassName = registered == null ? null : registered.getName();
        }
    }

    @Override
    public void onShow() {
        if (panelClassName == null) {
            container.removeAllViews();
            panel = null;
            return;
        }
        if (panel != null && panel.getClass().getName().equals(panelClassName)) {
            return;
        }
        container.removeAllViews();
        try {
            panel = (View) Class.forName(panelClassName).getConstructor(android.content.Context.class)
                    .newInstance(container.getContext());
            container.addView(panel);
        } catch (Exception e) {
            panel = null;
        }
    }

    @Override
    public boolean isViewShown() {
        return container != null && container.isShown();
    }

    @Override
    public LaunchMode getLaunchMode() {
        return LaunchMode.SINGLEINSTANCE;
    }

    /**
     * The panel on screen, or null when none could be made.
     */
    public ExpandSuggestionView getSuggestionView() {
        return panel instanceof ExpandSuggestionView ? (ExpandSuggestionView) panel : null;
    }
}
