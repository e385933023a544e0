// Stand-in for the native-ad SDK's AdConstants (com.zendanex.adsdk, the part the first commit
// lacks): ad lists are counted from 0.
package com.zendanex.adsdk.config;

public class AdConstants {
    public static final int START_INDEX = 0;
}
