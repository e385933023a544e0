package com.bralerix.manager;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.bralerix.application.AppHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Follows the system clipboard while the keyboard strip is on screen: tells the listeners of each
 * new clip, says whether the current clip has not been offered for pasting yet, and keeps the
 * last clips for the menu's clipboard panel.
 */
public class ClipboardManager2 {

    private static final int MAX_HISTORY = 10;

    public interface ClipboardListener {
        void onClipboardChanged(CharSequence text);
    }

    private static ClipboardManager2 instance;

    private final List<ClipboardListener> listeners = new ArrayList<>();
    private final LinkedList<String> history = new LinkedList<>();
    private ClipboardManager clipboard;
    private String lastOffered;

    private final ClipboardManager.OnPrimaryClipChangedListener clipChangedListener =
            new ClipboardManager.OnPrimaryClipChangedListener() {
                @Override
                public void onPrimaryClipChanged() {
                    CharSequence text = getClipText(AppHelper.getContext());
                    if (TextUtils.isEmpty(text)) {
                        return;
                    }
                    addToHistory(text.toString());
                    for (ClipboardListener listener : new ArrayList<>(listeners)) {
                        listener.onClipboardChanged(text);
                    }
                }
            };

    public static synchronized ClipboardManager2 getInstance() {
        if (instance == null) {
            instance = new ClipboardManager2();
        }
        return instance;
    }

    public void addListener(ClipboardListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (clipboard == null) {
            clipboard = (ClipboardManager) AppHelper.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.addPrimaryClipChangedListener(clipChangedListener);
            }
        }
    }

    /** Stops following the clipboard and forgets the listeners. */
    public void stop() {
        listeners.clear();
        if (clipboard != null) {
            clipboard.removePrimaryClipChangedListener(clipChangedListener);
            clipboard = null;
        }
    }

    /** True once for each clip: the current clip is new if it was not offered before. */
    public boolean hasNewContent(Context context) {
        CharSequence text = getClipText(context);
        if (TextUtils.isEmpty(text) || TextUtils.equals(text, lastOffered)) {
            return false;
        }
        lastOffered = text.toString();
        return true;
    }

    /** The last clips, newest first, the current one included. */
    public List<String> getHistory(Context context) {
        CharSequence text = getClipText(context);
        if (!TextUtils.isEmpty(text)) {
            addToHistory(text.toString());
        }
        return new ArrayList<>(history);
    }

    private void addToHistory(String text) {
        history.remove(text);
        history.addFirst(text);
        while (history.size() > MAX_HISTORY) {
            history.removeLast();
        }
    }

    private static CharSequence getClipText(Context context) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager == null || !manager.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = manager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        return clip.getItemAt(0).coerceToText(context);
    }
}
