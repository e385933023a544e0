/*
 * Keeps the names of enabled modules and answers whether a module is supported. isSupported
 * returns false for every name until loadSupportedModules has run.
 */
package com.bralerix.modularization;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ModuleRegistry {
    private static List<String> supportedModules = new ArrayList<>();

    public static void loadSupportedModules() {
        String fullList = "Font,Sound,Theme,CoolFont";
        // The comma split yields "Font", "Sound", "Theme" and "CoolFont", matching each module's
        // MODULE_NAME. The result is a fixed-size list that replaces the initial empty one.
        supportedModules = Arrays.asList(fullList.split(","));
    }

    public static boolean isSupported(String module) {
        return supportedModules.contains(module);
    }
}
