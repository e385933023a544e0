package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * Sticker suggestion config (also shipped as raw/default_stickers2_app_config): the tags that
 * trigger a suggestion, the popup delay in ms, the apps where suggestions show with the lowest
 * app version, and the tags that trigger one after sending.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class ConfigSticker2 implements Config {
    public String[] tags;
    public int popupdelay;
    public List<ApplicationInfo> applications;
    public String[] tags_after_send;

    /**
     * The config has one delay for every tag.
     */
    public int getTagDelay(String tag) {
        return popupdelay;
    }

    /**
     * Like ConfigSticker2AfterSend, a config without its tags array is not used.
     */
    @Override
    public boolean isValidConfig() {
        return tags != null;
    }

    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class ApplicationInfo {
        public String packageName;
        public int minVersion;
    }
}
