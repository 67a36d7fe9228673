// Stand-in for the analytics SDK's Logger (not served by any registry): the log level that
// GoogleAnalyticsService sets decides whether the stand-in's verbose lines are written.
package com.google.android.gms.analytics;

import android.util.Log;

public class Logger {
    public static class LogLevel {
        public static final int VERBOSE = 0;
        public static final int INFO = 1;
    }

    private int mLogLevel = LogLevel.INFO;

    public void setLogLevel(int level) {
        mLogLevel = level;
    }

    void verbose(String message) {
        if (mLogLevel <= LogLevel.VERBOSE) {
            Log.v(GoogleAnalytics.TAG, message);
        }
    }
}
