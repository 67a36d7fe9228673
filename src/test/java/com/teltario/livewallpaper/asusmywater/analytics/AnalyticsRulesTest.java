/*
 * Checks the analytics helpers: labels built from preference values, whether the tracker is
 * enabled by the system setting and the app's own choice, and when the weekly upload alarm is due.
 * It also checks how the events database reads and deletes rows by week. TrackingState is reset
 * before each test because the enable check keeps what it found between calls, which the second
 * test relies on.
 */
package com.teltario.livewallpaper.asusmywater.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.Settings;

import com.teltario.livewallpaper.asusmywater.settings.GeneralPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** The rules under analytics: labels, the tracker's enable state, the week checks, the queries. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsRulesTest {
    /**
     * The Robolectric application whose preferences, system settings, alarms and database the
     * tests use.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        TrackingState.reset();
    }

    @Test
    public void labelsCarryTheDefaultFlagUntilTheSettingsScreenMarksAChoice() {
        // Until setSelectedPreference marks a setting as chosen, its label carries a "(Default)"
        // suffix; marking it removes the suffix.
        assertEquals("default background(Default)", AnalyticsUtils.getBackgroundLabelMapping(app, "0"));
        assertEquals("rotation on(Default)", AnalyticsUtils.getRotationLabelMapping(app, true));
        assertEquals("standard performance(Default)", AnalyticsUtils.getPerformanceLabelMapping(app, "1"));
        GeneralPreferences.setSelectedPreference(app, GeneralPreferences.KEY_SELECTED_BACKGROUND, true);
        GeneralPreferences.setSelectedPreference(app, GeneralPreferences.KEY_SELECTED_SCREEN_ROTATION, true);
        GeneralPreferences.setSelectedPreference(app, GeneralPreferences.KEY_SELECTED_PERFORMANCE, true);
        assertEquals("default background", AnalyticsUtils.getBackgroundLabelMapping(app, "0"));
        assertEquals("rotation on", AnalyticsUtils.getRotationLabelMapping(app, true));
        assertEquals("standard performance", AnalyticsUtils.getPerformanceLabelMapping(app, "1"));

        // Other known values get their own labels, while null or an unknown value gives an empty
        // string.
        assertEquals("wallpaper background", AnalyticsUtils.getBackgroundLabelMapping(app, "1"));
        assertEquals("photo background", AnalyticsUtils.getBackgroundLabelMapping(app, "2"));
        assertEquals("power saving", AnalyticsUtils.getPerformanceLabelMapping(app, "2"));
        assertEquals("", AnalyticsUtils.getBackgroundLabelMapping(app, null));
        assertEquals("", AnalyticsUtils.getPerformanceLabelMapping(app, "3"));
    }

    @Test
    public void systemSettingRulesTrackingUntilFoundMissingThenTheAppChoiceDoes() {
        String key = AsusTracker.ASUS_SETTINGS_GA_KEY;
        // The system key hasn't been written yet, so it is found missing and the app's choice
        // decides. Writing 0 to the key afterwards changes nothing, but turning the app's choice
        // off does.
        GeneralPreferences.setLiveWaterAnalytics(app, true);
        assertTrue(AsusTracker.isEnableTracker(app));
        Settings.System.putInt(app.getContentResolver(), key, 0);
        assertTrue(AsusTracker.isEnableTracker(app));
        GeneralPreferences.setLiveWaterAnalytics(app, false);
        assertFalse(AsusTracker.isEnableTracker(app));

        // With the state cleared and the key set to 1 before the first check, the system setting
        // rules: its 0 disables tracking even though the app's choice is on.
        TrackingState.reset();
        Settings.System.putInt(app.getContentResolver(), key, 1);
        assertTrue(AsusTracker.isEnableTracker(app));
        GeneralPreferences.setLiveWaterAnalytics(app, true);
        Settings.System.putInt(app.getContentResolver(), key, 0);
        assertFalse(AsusTracker.isEnableTracker(app));
    }

    @Test
    public void pollingWaitsForSaturdayAndAWholeWeekOnceThisWeekWasSent() {
        // Days from today to Saturday. Saturday is 7 in Calendar, so a Wednesday (4) gives 3 and a
        // Saturday gives 0.
        int week = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
        int toSaturday = Calendar.SATURDAY - Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        long day = AsusPeriodicTrackingHelper.TIME_ONE_DAY;
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        AsusPeriodicTrackingHelper helper = AsusPeriodicTrackingHelper.getInstance(app);

        // With no upload recorded for this week, the alarm is due on the coming Saturday, or now
        // if today is Saturday.
        helper.schedulePeriodicTasks();
        assertEquals(toSaturday * day, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime
                - SystemClock.elapsedRealtime());
        // commit() writes synchronously, so the next scheduling call sees this week's upload. That
        // moves a Saturday alarm a whole week ahead, while other days keep the coming Saturday.
        app.getSharedPreferences(AsusPeriodicTrackingHelper.TAG, Context.MODE_PRIVATE).edit()
                .putInt(AnalyticsReceiver.PREF_WEEKLY_UPLOAD_DATE, week).commit();
        helper.schedulePeriodicTasks();
        assertEquals(toSaturday == 0 ? 7 * day : toSaturday * day,
                shadowOf(alarms).getNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime());
    }

    @Test
    public void queriesReadAndDeleteOnlyTheWeeksAsked() {
        AsusEventsTrackingDBHelper db = new AsusEventsTrackingDBHelper(app);
        String table = AsusEventsTrackingDBHelper.TABLE_SETTINGS;
        // An empty table reports no events.
        assertFalse(db.queryAnyEvents(table));
        // Week 11 stands for the end of last year, asked for in week 10 of this one.
        for (int week : new int[] {9, 10, 10, 11}) {
            ContentValues row = new ContentValues();
            row.put(AsusEventsTrackingDBHelper.COLUMN_WEEK, week);
            row.put(AsusEventsTrackingDBHelper.COLUMN_LABEL, "w" + week);
            db.insertEvents(table, row);
        }

        // Two rows carry week 10, yet the call with last argument 1 is expected to return just one
        // of them.
        Cursor c = db.queryEvents(table, 10, 1);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("w10", c.getString(c.getColumnIndex(AsusEventsTrackingDBHelper.COLUMN_LABEL)));
        c.close();

        // Between the two deletes, weeks 9 and 11 and one week-10 row are removed. A single
        // week-10 row is left, which a plain query of the whole table confirms.
        db.deleteEvents(table, 10, 1);
        db.deleteOldEventsdata(table, 10);
        c = db.queryEvents(table, 10, 5);
        assertEquals(1, c.getCount());
        c.close();
        c = db.getDataBase().query(table, null, null, null, null, null, AsusEventsTrackingDBHelper.COLUMN_WEEK);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(10, c.getInt(c.getColumnIndex(AsusEventsTrackingDBHelper.COLUMN_WEEK)));
        c.close();
        assertTrue(db.queryAnyEvents(table));
    }
}
