// Stand-in for the native CPU probe com.zendanex.cpufeatures.CpuFeatures, which is not in the first
// commit. hasNeon is read from the "Features" line of /proc/cpuinfo (neon on 32-bit ARM, asimd on
// 64-bit ARM); it is false on other CPUs or when the file can't be read.
package com.zendanex.cpufeatures;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public final class CpuFeatures {

    public static final boolean hasNeon = probeNeon();

    private CpuFeatures() {
    }

    private static boolean probeNeon() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Features")) {
                    String features = " " + line.substring(line.indexOf(':') + 1).trim() + " ";
                    if (features.contains(" neon ") || features.contains(" asimd ")) {
                        return true;
                    }
                }
            }
        } catch (IOException e) {
            // no cpuinfo: no NEON
        }
        return false;
    }
}
