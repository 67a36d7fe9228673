/*
 * Handles the analytics polling broadcast: prunes stored settings events to the current week and
 * starts draining them, queues a fresh weekly settings snapshot, then re-arms a weekly repeating
 * alarm for the same action. The current week is then recorded in the preferences file and key
 * that AsusPeriodicTrackingHelper reads. On a Saturday, that record makes the helper wait a full
 * week before its first alarm instead of firing at once.
 */
package com.teltario.livewallpaper.asusmywater.analytics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import java.util.Calendar;

public class AnalyticsReceiver extends BroadcastReceiver {
    private static final String TAG = "AnalyticsReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent carries no action, so nothing is done.
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (AnalyticsUtils.DEBUG) Log.d(TAG, "Receive intent:" + action + " in AnalyticsReceiver");
        if (AnalyticsUtils.INTENT_ACTION_ANALYTICS_POLLING.equals(action)) {
            AsusTracker.checkEnableState(context);
            AsusBackgroundEventsTracking eventsTracking = AsusBackgroundEventsTracking.getInstance(context);

            // This runs on the calling thread. It deletes rows of other weeks and starts a drain
            // chain if any rows remain.
            eventsTracking.checkAnyEventsinDB();

            // Posts the snapshot to the helper's worker thread, so it completes after onReceive
            // returns.
            AsusPeriodicTrackingHelper.getInstance(context).saveAndSendEventsFromDB(context);

            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intentNormal = new Intent(AnalyticsUtils.INTENT_ACTION_ANALYTICS_POLLING);
            // Same action and request code 0 as the helper's one-shot alarm, so this yields a
            // matching PendingIntent and setting the alarm replaces the one already registered for
            // it.
            PendingIntent sender = PendingIntent.getBroadcast(
                    context, 0, intentNormal, PendingIntent.FLAG_UPDATE_CURRENT);

            // The first trigger is one week from now, then every 604,800,000 ms of elapsed time.
            // ELAPSED_REALTIME does not wake the device, so a due alarm waits for the next wake.
            alarm.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AsusPeriodicTrackingHelper.WEEKLY_ALARM_POLLING_TIME,
                AsusPeriodicTrackingHelper.WEEKLY_ALARM_POLLING_TIME, sender);

            // Stores the current week; the returned flag is not needed here.
            checkIfNotSameWeek(context, true);
        }
    }

    public static final String PREF_WEEKLY_UPLOAD_DATE = "weekly_upload_date";
    /**
     * Returns true when the stored week differs from the current WEEK_OF_YEAR, or none is stored
     * (-1). It writes the new week synchronously with commit only when saveCurrentWeek is set.
     * Example: stored 12, now 13, so it writes 13 and returns true; a second call that week
     * returns false. The same week number a year later counts as the same week.
     */
    private boolean checkIfNotSameWeek(Context context, boolean saveCurrentWeek) {
        boolean modified = false;
        if (context != null) {
            final SharedPreferences pref = context.getApplicationContext()
                    .getSharedPreferences(AsusPeriodicTrackingHelper.TAG, Context.MODE_PRIVATE);
            if (pref != null) {
                final int weekOfYear = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
                final int uploadedWeek = pref.getInt(PREF_WEEKLY_UPLOAD_DATE, -1);
                if (uploadedWeek != weekOfYear) {
                    if (saveCurrentWeek) {
                        pref.edit().putInt(PREF_WEEKLY_UPLOAD_DATE, weekOfYear).commit();
                    }
                    modified = true;
                }
            }
        }
        return modified;
    }
}
