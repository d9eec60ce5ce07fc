// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk, not served by Maven Central): no ad network,
// a placeholder splash ad with a countdown. See TTAdNative.
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {
    public static final int INTERACTION_TYPE_BROWSER = 2;
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;
}
