/*
 * Holds a theme config entry with a name, a primary flag and a resource suffix stored under the
 * JSON key resource_suffix; InstalledThemeConfig$$JsonObjectMapper fills and writes these fields.
 */
package com.bralerix.keyboardtheme.installedapk;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class InstalledThemeConfig {

    @JsonField
    public String name;

    @JsonField
    public boolean primary;

    @JsonField(name = "resource_suffix")
    public String resourceSuffix;

    public InstalledThemeConfig() {
    }

    @Override
    public String toString() {
        return "InstalledThemeConfig{" +
                "name='" + name + '\'' +
                ", resourceSuffix='" + resourceSuffix + '\'' +
                ", primary=" + primary +
                '}';
    }
}
