package com.bralerix.inputmethod.keyboard.config;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.application.AppHelper;
import com.bralerix.model.app.Config;
import com.bralerix.util.PrefUtils;
import com.kikatech.featureconfig.FeatureConfigManager;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The configs of the suggestion features (e.g. sticker suggestions), each a JSON block of the
 * remote feature config under the feature's name. The last valid block of each type is kept in
 * the preferences, so it is there before the remote config is.
 */
public final class SuggestionCache {
    private static final String PREF_PREFIX = "pref_suggestion_config_";
    private static final SuggestionCache INSTANCE = new SuggestionCache();

    /** A feature reading a config of type T, named as the remote config names its block. */
    public interface Listener<T> {
        String getName();

        void onStickerConfigLoaded(T config);
    }

    private final List<Listener<?>> listeners = new ArrayList<>();

    private SuggestionCache() {
    }

    public static SuggestionCache getInstance() {
        return INSTANCE;
    }

    /** the kept config of the type, or null when there is none (or it is not valid) */
    public <T> T getConfig(Class<T> type) {
        return parse(PrefUtils.getString(AppHelper.getContext(), PREF_PREFIX + type.getName(), null), type);
    }

    /** Registers the feature and gives it its block of the remote config, when there is one. */
    public void addListener(Listener<?> listener) {
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                return;
            }
            listeners.add(listener);
        }
        load(listener);
    }

    private <T> void load(Listener<T> listener) {
        final Class<T> type = configType(listener);
        if (type == null) {
            return;
        }
        final String json = FeatureConfigManager.getInstance().getString(listener.getName(), null);
        final T config = parse(json, type);
        if (config != null) {
            PrefUtils.putString(AppHelper.getContext(), PREF_PREFIX + type.getName(), json);
            listener.onStickerConfigLoaded(config);
        }
    }

    private static <T> T parse(String json, Class<T> type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            final T config = LoganSquare.parse(json, type);
            if (config instanceof Config && !((Config) config).isValidConfig()) {
                return null;
            }
            return config;
        } catch (Exception e) {
            return null;
        }
    }

    /** the T a listener class declares (implements Listener&lt;T&gt;) */
    @SuppressWarnings("unchecked")
    private static <T> Class<T> configType(Listener<T> listener) {
        for (Class<?> c = listener.getClass(); c != null; c = c.getSuperclass()) {
            for (Type type : c.getGenericInterfaces()) {
                if (type instanceof ParameterizedType
                        && ((ParameterizedType) type).getRawType() == Listener.class) {
                    final Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                    if (arg instanceof Class) {
                        return (Class<T>) arg;
                    }
                }
            }
        }
        return null;
    }
}
