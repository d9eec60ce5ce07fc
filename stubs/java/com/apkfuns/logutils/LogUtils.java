// Stand-in for the LogUtils library (not served by Maven Central): hands every line on to android.util.Log.
package com.apkfuns.logutils;

import android.util.Log;

public final class LogUtils {
    private static final String TAG = "LogUtils";
    private static final LogConfig config = new LogConfig();

    public static LogConfig getLogConfig() {
        return config;
    }

    public static void e(Object message) {
        if (config.allowLog) {
            Log.e(TAG, String.valueOf(message));
        }
    }

    public static final class LogConfig {
        private boolean allowLog = true;

        public LogConfig configAllowLog(boolean allowLog) {
            this.allowLog = allowLog;
            return this;
        }

        /** Borders are a console decoration; android.util.Log prints plain lines. */
        public LogConfig configShowBorders(boolean showBorders) {
            return this;
        }
    }
}
