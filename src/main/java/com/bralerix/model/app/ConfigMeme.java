/*
 * Holds a JSON-backed configuration of dimensions, subtype and word lists, limits and package
 * names, and decides through isValidConfig whether it is usable.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class ConfigMeme implements Config {
    /**
     * The NONPRIVATE_FIELDS policy picks up width and height under their own names, "width" and
     * "height".
     */
    public int width;
    public int height;
    @JsonField(name = "active_subtype")
    public List<String> activeSubtype;

    @JsonField(name = "active_words")
    public List<String> activeWords;

    @JsonField(name = "ignore_words")
    public boolean ignoreWords;

    @JsonField(name = "limit_word")
    public int limitWord;

    @JsonField(name = "max_local")
    public int maxLocal;

    @JsonField(name = "package_names")
    public List<String> packageNames;


    @Override
    public boolean isValidConfig() {
        // Requires positive dimensions, non-empty subtype and package lists, non-negative limits,
        // and either ignoreWords set or at least one active word. Example: width 100, height 50,
        // one subtype, one package, both limits 0, ignoreWords false and activeWords empty fails
        // only on the last clause.
        return width > 0 && height > 0
                && activeSubtype != null && !activeSubtype.isEmpty()
                && packageNames != null && !packageNames.isEmpty()
                && limitWord >= 0 && maxLocal >= 0
                && (ignoreWords || (activeWords != null && activeWords.size() > 0));
    }
}
