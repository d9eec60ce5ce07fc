// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk, not served by Maven Central): no ad network,
// a placeholder splash ad with a countdown. See TTAdNative.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static TTAdManager manager;

    public static synchronized void init(Context context) {
        manager = new TTAdManager();
    }

    public static synchronized boolean isInitSuccess() {
        return manager != null;
    }

    public static synchronized TTAdManager getAdManager() {
        return manager;
    }
}
