// Stand-in for the analytics SDK's GoogleAnalytics (not served by any registry): only the members
// that GoogleAnalyticsService calls. Hits are written to the log instead of being sent.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class GoogleAnalytics {
    static final String TAG = "GoogleAnalytics";
    private static GoogleAnalytics sInstance;

    private final Logger mLogger = new Logger();
    private final String mClientId = UUID.randomUUID().toString();
    private boolean mAppOptOut;
    private boolean mDryRun;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId, mClientId);
    }

    public Logger getLogger() {
        return mLogger;
    }

    public void setAppOptOut(boolean optOut) {
        mAppOptOut = optOut;
    }

    public void setDryRun(boolean dryRun) {
        mDryRun = dryRun;
    }

    public void reportActivityStart(Activity activity) {
        mLogger.verbose("activity start: " + activity.getClass().getName());
    }

    public void reportActivityStop(Activity activity) {
        mLogger.verbose("activity stop: " + activity.getClass().getName());
    }

    /** A hit leaves only while neither opt-out nor dry run is set. */
    boolean dispatch(String hit) {
        if (mAppOptOut || mDryRun) {
            mLogger.verbose("hit not dispatched (opt-out " + mAppOptOut + ", dry run " + mDryRun + "): " + hit);
            return false;
        }
        Log.i(TAG, "dispatched hit: " + hit);
        return true;
    }
}
