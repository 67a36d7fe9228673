/*
 * Abstract contract for an analytics backend: setup, an availability check, activity start and
 * stop hooks, and two event senders. One sender names the tracker and carries a numeric value; the
 * other picks the tracker by an integer mapping id.
 */
package com.teltario.livewallpaper.asusmywater.analytics;

import android.app.Activity;
import android.content.Context;

public abstract class AsusAnalyticsService {
    protected static final boolean DEBUG = false;

    // init Analytics Service
    protected abstract void init(Context context);
    protected abstract boolean isServiceAvailable(int value);
    protected abstract void activityStart(Activity activity);
    protected abstract void activityStop(Activity activity);

    // send events
    protected abstract void sendEvents(Context context, GoogleAnalyticsService.TrackerName trackerName,
            String categoryId, String actionId, String labelId, Long value);

    /**
     * Unlike sendEvents, this takes no value and selects the tracker through trackerMappingId.
     */
    protected abstract void sendSettings(Context context, String categoryId, String actionId,
						String labelId, int trackerMappingId);
}
