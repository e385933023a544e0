package com.android.inputmethod.latin.suggestions.expand;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Which expand-suggestion panel (a view class) opens by itself when the keyboard starts on an app;
 * features register their panel for the apps they serve.
 */
public class ExpandSuggestionManager {
    private static final ExpandSuggestionManager INSTANCE = new ExpandSuggestionManager();

    private final Map<String, Class<? extends View>> panelsByPackage = new HashMap<>();

    private ExpandSuggestionManager() {
    }

    public static ExpandSuggestionManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(String packageName, Class<? extends View> panel) {
        panelsByPackage.put(packageName, panel);
    }

    /**
     * The panel registered for the editor's app, or null when none opens there.
     */
    public synchronized Class<? extends View> findExpandSuggestion(EditorInfo info) {
        if (info == null || info.packageName == null) {
            return null;
        }
        return panelsByPackage.get(info.packageName);
    }
}
