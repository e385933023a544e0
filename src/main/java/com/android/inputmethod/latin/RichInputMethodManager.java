/*
 * Process-wide holder of the system InputMethodManager and of the language list stored in
 * preferences. init must run before getInstance, which throws otherwise. The first init creates
 * the holder, loads languages from KeyboardPrefs, moves unsupported ones to a static list and
 * writes the supported ones back. isSubtypeEnabled converts the system's enabled subtypes for an
 * input method into Language objects. It caches them per InputMethodInfo until clearCache.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.latin.utils.CollectionUtils;
import com.android.inputmethod.latin.utils.LocaleUtils;
import com.android.inputmethod.latin.utils.SubtypeUtils;
import com.bralerix.dictdownload.Language;
import com.bralerix.inputmethod.compat.InputMethodHolder;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the {@link InputMethodManager} and the enabled {@link Language}
 * subtypes, and caches the enabled {@link InputMethodSubtype} lists.
 */
public final class RichInputMethodManager {
    /**
     * Created eagerly, but unusable until init gives it a holder.
     */
    private static final RichInputMethodManager INSTANCE = new RichInputMethodManager();

    private InputMethodHolder inputMethodManagerHolder;

    /*
     * Supported subtypes that are enabled in this InputMethod. This
     * variable is initialized only in {@link #initialize(Context)}.
     */
    private Language[] enabledSubtypes;

    /*
     * Cache for subtype lists that include implicitly enabled subtypes.
     */
    final HashMap<InputMethodInfo, List<Language>> explicitSubtypesCache = CollectionUtils.newHashMap();

    /*
     * Cache for subtype lists that exclude implicitly enabled subtypes.
     */
    final HashMap<InputMethodInfo, List<Language>> implicitSubtypesCache = CollectionUtils.newHashMap();

    // Subtypes filtered out as unsupported.
    public static ArrayList<Language> unsupportedSubtypes = new ArrayList<>();

    private RichInputMethodManager() {
        // Forbids constructor from outside.
    }

    /**
     * @return the singleton instance.
     */
    public static RichInputMethodManager getInstance() {
        // Throws RuntimeException until init has run, so callers can't get a half-built manager.
        INSTANCE.ensureInitialized();
        return INSTANCE;
    }

    public static void init(Context context) {
        INSTANCE.initialize(context);
    }

    public static boolean isInitialized() {
        return INSTANCE.inputMethodManagerHolder != null;
    }

    private void initialize(Context context) {
        // Only the first call does the work; later calls, even with another context, keep the
        // first holder and languages.
        if (hasInputMethodManager()) {
            return;
        }
        inputMethodManagerHolder = new InputMethodHolder(context);

        LocaleUtils.init(context);

        // The steps run in this order so the preferences end up holding only the supported
        // languages, while the rest are appended to unsupportedSubtypes.
        enabledSubtypes = loadSubtypes(context);
        enabledSubtypes = filterSupportedSubtypes(enabledSubtypes);
        KeyboardPrefs.setCustomInputStyles(SubtypeUtils.serializeSubtypes(enabledSubtypes));
    }

    private boolean hasInputMethodManager() {
        return inputMethodManagerHolder != null;
    }

    private void ensureInitialized() {
        if (!hasInputMethodManager()) {
            throw new RuntimeException("RichInputMethodManager is used before initialization");
        }
    }

    public boolean isSubtypeEnabled(InputMethodInfo ims, Language ss) {
        // True here means implicitly enabled subtypes also count as enabled.
        final List<Language> enabledSilentSubtypes = getEnabledSubtypes(ims, true);
        return containsSubtype(ss, enabledSilentSubtypes);
    }

    public static Language toRichSubtype(InputMethodSubtype subtype) {
        // The Language keeps the locale, the layout name, whether the "AsciiCapable" extra key is
        // present, the name resource id and the whole extra value.
        return new Language(subtype.getLocale(),
                LocaleUtils.getKeyboardLayoutName(subtype),
                subtype.containsExtraValueKey("AsciiCapable"),
                subtype.getNameResId(),
                subtype.getExtraValue());
    }

    /**
     * A true flag selects the cache of lists that include implicitly enabled subtypes. Each input
     * method's list is asked for once per flag and reused until clearCache, so system changes in
     * between go unseen.
     */
    private List<Language> getEnabledSubtypes(InputMethodInfo imi, boolean allowsImplicitlyEnabledSubtypes) {
        final HashMap<InputMethodInfo, List<Language>> cache = allowsImplicitlyEnabledSubtypes
                ? explicitSubtypesCache : implicitSubtypesCache;
        List<Language> subtypes = cache.get(imi);
        if (subtypes == null) {
            subtypes = new ArrayList<>();
            for (final InputMethodSubtype subtype : inputMethodManagerHolder.inputMethodManager.getEnabledInputMethodSubtypeList(imi, allowsImplicitlyEnabledSubtypes)) {
                subtypes.add(toRichSubtype(subtype));
            }
            cache.put(imi, subtypes);
        }
        return subtypes;
    }

    private static boolean containsSubtype(Language subtype, List<Language> subtypes) {
        return indexOfSubtype(subtype, subtypes) != -1;
    }

    private static int indexOfSubtype(Language subtype, List<Language> subtypes) {
        final int N = subtypes.size();
        for (int i = 0; i < N; i++) {
            final Language subtypeInList = subtypes.get(i);
            // Matching relies on Language.equals and returns the first equal entry.
            if (subtypeInList.equals(subtype)) {
                return i;
            }
        }
        return -1;
    }

    public Language[] loadSubtypes(Context context) {
        String subTypesStr = "";
        try {
            // Any Throwable while reading the preference is swallowed and the empty default is
            // parsed instead.
            subTypesStr = KeyboardPrefs.getCustomInputStyles(context.getResources());
        } catch (Throwable e) {

        }
        return SubtypeUtils.parseSubtypes(subTypesStr);
    }

    private Language[] filterSupportedSubtypes(Language[] subtypes) {
        final ArrayList<Language> supportedSsList = new ArrayList<>();
        for (int i = 0; i < subtypes.length; ++i) {
            Language ss = subtypes[i];
            if (SubtypeUtils.isSupported(ss))
                supportedSsList.add(ss);
            else {
                unsupportedSubtypes.add(ss);
            }
        }
        // Supported languages keep their original order.
        return supportedSsList.toArray(new Language[supportedSsList.size()]);
    }

    public Language[] getSupportedSubtypes() {
        return enabledSubtypes;
    }

    public InputMethodManager getInputMethodManager() {
        ensureInitialized();
        return inputMethodManagerHolder.inputMethodManager;
    }

    /**
     * Clears both caches, so the next lookup asks the system again.
     */
    public void clearCache() {
        explicitSubtypesCache.clear();
        implicitSubtypesCache.clear();
    }
}
