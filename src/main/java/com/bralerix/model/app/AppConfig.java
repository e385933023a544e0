package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bralerix.model.Sticker2;

/**
 * The app config the server sends. Each block is null when the server left it out; callers then
 * keep their built-in behaviour.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class AppConfig {
    @JsonField(name = "news_config")
    public NewsConfig newsConfig;
    @JsonField(name = "push_msg_config")
    public PushMsgConfig pushMsgConfig;
    @JsonField(name = "sticker_new_config")
    public Sticker2.StickerGroup stickerNewConfig;

    /**
     * When and where push messages are pulled. Zero and empty values mean "not set" and the
     * getters return the defaults.
     */
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class PushMsgConfig {
        public static final String DEFAULT_PULL_STRATEGY_LOCALES = "en_US";
        public static final long DEFAULT_FETCH_INTERVAL = 1000L * 60L * 30L;
        public static final long DEFAULT_INTERVAL_AFTER_SUCCESS = 1000L * 60L * 60L * 12L;

        @JsonField(name = "should_gcm_user_fetch")
        public boolean shouldGcmUserFetch;
        /**
         * Locale tags such as "en_US,en_GB"; a locale may pull when its tag is contained here.
         */
        @JsonField(name = "pull_strategy_locales")
        public String pullStrategyLocales;
        @JsonField(name = "fetch_interval")
        public long fetchInterval;
        @JsonField(name = "interval_after_success")
        public long intervalAfterSuccess;

        public String getPullStrategyLocales() {
            return pullStrategyLocales != null && pullStrategyLocales.length() > 0
                    ? pullStrategyLocales : DEFAULT_PULL_STRATEGY_LOCALES;
        }

        public long getFetchInterval() {
            return fetchInterval != 0 ? fetchInterval : DEFAULT_FETCH_INTERVAL;
        }

        public long getIntervalAfterSuccess() {
            return intervalAfterSuccess != 0 ? intervalAfterSuccess : DEFAULT_INTERVAL_AFTER_SUCCESS;
        }
    }
}
