// Stand-in for the native-ad SDK's AdTestConfig (com.zendanex.adsdk, the part the first commit
// lacks): the switch to the SDK's test server, off.
package com.zendanex.adsdk.config;

public class AdTestConfig {
    public static boolean testMode = false;
}
