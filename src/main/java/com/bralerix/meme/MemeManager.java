package com.bralerix.meme;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.SubtypeSwitcher;
import com.android.inputmethod.latin.utils.InputTypeUtils;
import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.config.SuggestionCache;
import com.bralerix.inputmethod.keyboard.ui.util.EventMsg;
import com.bralerix.meme.gif.MemeGifUtils;
import com.bralerix.model.app.ConfigMeme;
import com.bralerix.util.FileUtils2;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Decides whether the meme entry shows for the editor in focus. The remote feature config "meme"
 * (ConfigMeme) names the apps and keyboard languages it is for; in a text field of such an app
 * the entry shows as "local" when memes were made before, else "online". Each decision is posted
 * as a FUNCTION_MEME_STATE event.
 */
public class MemeManager implements SuggestionCache.Listener<ConfigMeme> {

    public enum State {
        online, local, close
    }

    private static final MemeManager INSTANCE = new MemeManager();

    private ConfigMeme config;
    private EditorInfo editorInfo;
    private State state = State.close;

    private MemeManager() {
        SuggestionCache.getInstance().addListener(this);
    }

    public static MemeManager getInstance() {
        return INSTANCE;
    }

    public static Analytics.Params getTraceParams() {
        return Analytics.newParams().putParam("state", getInstance().state.name());
    }

    @Override
    public String getName() {
        return "meme";
    }

    @Override
    public void onStickerConfigLoaded(ConfigMeme config) {
        this.config = config;
    }

    public boolean isAvailable() {
        return config != null;
    }

    public ConfigMeme getConfig() {
        return config;
    }

    /**
     * Reads the kept config again, so a newer one applies from this editor on.
     */
    public void refresh() {
        ConfigMeme kept = SuggestionCache.getInstance().getConfig(ConfigMeme.class);
        if (kept != null) {
            config = kept;
        }
    }

    public void onInputStarted(EditorInfo info) {
        editorInfo = info;
        updateState();
    }

    /**
     * The panel may have made memes since the entry was shown.
     */
    public void onEntryClicked() {
        updateState();
    }

    /**
     * The memes made so far, newest first.
     */
    public List<MemeItem> getLocalMemes(Context context) {
        List<MemeItem> memes = new ArrayList<>();
        File[] files = FileUtils2.getMemeDirectory(context).listFiles();
        if (files != null) {
            java.util.Arrays.sort(files, new java.util.Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                if (MemeGifUtils.isMemeGif(file)) {
                    memes.add(new MemeItem(null, file.getName(), file));
                }
            }
        }
        return memes;
    }

    private void updateState() {
        State newState = State.close;
        if (isAvailable() && isMemeEditor(editorInfo)) {
            newState = getLocalMemes(AppHelper.getContext()).isEmpty() ? State.online : State.local;
        }
        state = newState;
        EventBus.getDefault().post(new EventMsg(EventMsg.Type.FUNCTION_MEME_STATE, state));
    }

    private boolean isMemeEditor(EditorInfo info) {
        if (info == null || InputTypeUtils.getInputType(info) != 1
                || TextUtils.isEmpty(info.packageName) || !config.packageNames.contains(info.packageName)) {
            return false;
        }
        Locale locale = SubtypeSwitcher.getInstance().getCurrentLocale();
        return locale != null && config.activeSubtype.contains(locale.toString());
    }
}
