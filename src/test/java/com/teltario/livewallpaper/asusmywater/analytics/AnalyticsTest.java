/*
 * Drives the settings activity under Robolectric to check analytics consent and what the tracker
 * reports. The consent tests open the screen twice and compare dialogs by identity, because the
 * latest-dialog lookup keeps returning the old dialog when no new one is shown. The tracking tests
 * skip the dialog and switch analytics on through GeneralPreferences. They then read results from
 * the GoogleAnalytics log tag, the shadow AlarmManager and the tracking database.
 * TrackingState.reset runs before each test so tracker state and worker threads cannot carry over,
 * and the weekly test steps the main looper and both worker loopers by hand in a fixed order.
 */
package com.teltario.livewallpaper.asusmywater.analytics;

import static com.teltario.livewallpaper.asusmywater.settings.SettingsScreen.click;
import static com.teltario.livewallpaper.asusmywater.settings.SettingsScreen.countLogs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.teltario.livewallpaper.asusmywater.R;
import com.teltario.livewallpaper.asusmywater.settings.GeneralPreferences;
import com.teltario.livewallpaper.asusmywater.settings.MyWaterSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Calendar;

/** Consent, tracking from the settings screen, and the weekly polling broadcast. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, because the tracker keeps its switches and worker singletons in
     * static fields that would otherwise carry over from the previous test.
     */
    @Before
    public void reset() {
        TrackingState.reset();
    }

    /**
     * Starts a fresh settings activity through its whole start-up and returns the latest dialog
     * shown in this test. If the activity shows no new dialog, the earlier one comes back, which
     * the tests detect with assertSame.
     */
    private AlertDialog openAndGetConsent() {
        Robolectric.setupActivity(MyWaterSettingsActivity.class);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Runs the tasks queued on the main looper, where click handlers and broadcast delivery land,
     * so their effects are visible before the asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void consentYesTurnsTrackingOnAndIsNotAskedAgain() {
        AlertDialog consent = openAndGetConsent();
        assertEquals(app.getString(R.string.inspire_asus_title), shadowOf(consent).getTitle());
        // Pressing Yes is followed by idle() so that any work the click posts to the main looper
        // runs before the tracker is checked.
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(AsusTracker.isEnableTracker(app));
        // Getting the same instance back means the second opening showed no consent dialog.
        assertSame(consent, openAndGetConsent());
    }

    @Test
    public void consentNoOrDismissLeavesTrackingOffAndIsNotAskedAgain() {
        AlertDialog consent = openAndGetConsent();
        // Cancel acts as a dismissal by Back or a touch outside, without pressing either button.
        consent.cancel();
        idle();
        assertSame(consent, openAndGetConsent());

        // Re-arms the dialog so the No button can be tested in the same test; without this the
        // second opening would show nothing to click.
        GeneralPreferences.setGADialogVisibility(app, true);
        consent = openAndGetConsent();
        consent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertSame(consent, openAndGetConsent());
        assertFalse(AsusTracker.isEnableTracker(app));
    }

    @Test
    public void trackingOnReportsStartAndStopSchedulesPollingAndSendsChoices() {
        // Skips the consent dialog and turns analytics on directly, as if the user had already
        // said yes.
        GeneralPreferences.setGADialogVisibility(app, false);
        GeneralPreferences.setLiveWaterAnalytics(app, true);
        ActivityController<MyWaterSettingsActivity> screen =
                Robolectric.buildActivity(MyWaterSettingsActivity.class).setup();
        // countLogs matches by substring, so exactly one start message for this activity is
        // expected, not one per lifecycle step.
        assertEquals(1, countLogs("GoogleAnalytics", "activity start: " + MyWaterSettingsActivity.class.getName()));
        // The first alarm set at start-up must be the polling broadcast, recognised by the action
        // of the intent inside its PendingIntent.
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AnalyticsUtils.INTENT_ACTION_ANALYTICS_POLLING,
                shadowOf(alarm.operation).getSavedIntent().getAction());

        click(screen.get(), "tell_a_friend");
        assertEquals(1, countLogs("GoogleAnalytics", "&ea=entry click, &ec=tell a friend"));

        // Pausing before stopping follows the real lifecycle order; the stop message is then
        // expected exactly once.
        screen.pause().stop();
        assertEquals(1, countLogs("GoogleAnalytics", "activity stop: " + MyWaterSettingsActivity.class.getName()));
    }

    @Test
    public void weeklyPollingSendsThisWeeksSnapshotRowByRowAndRepeats() throws Exception {
        GeneralPreferences.setGADialogVisibility(app, false);
        GeneralPreferences.setLiveWaterAnalytics(app, true);
        Robolectric.buildActivity(MyWaterSettingsActivity.class).setup();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // The alarm scheduled at start-up is the weekly polling one; firing its PendingIntent
        // below triggers the poll without waiting a week.
        ShadowAlarmManager.ScheduledAlarm weekly = shadowOf(alarms).getNextScheduledAlarm();

        // Rows are keyed by week of year. The row written for week - 1 (0 when run in week 1)
        // belongs to an earlier week and must not be sent.
        int week = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
        SQLiteDatabase db = new AsusEventsTrackingDBHelper(app).getWritableDatabase();
        ContentValues old = new ContentValues();
        old.put(AsusEventsTrackingDBHelper.COLUMN_WEEK, week - 1);
        old.put(AsusEventsTrackingDBHelper.COLUMN_LABEL, "last week");
        db.insert(AsusEventsTrackingDBHelper.TABLE_SETTINGS, null, old);

        // The inserts wait until the snapshot task has closed the database.
        Looper sender = TrackingState.worker(AsusBackgroundEventsTracking.getInstance(app));
        // Holding the sender's queue lets the main looper and the periodic helper's worker finish
        // first, giving the order receiver, snapshot, then sender.
        shadowOf(sender).pause();
        // Sends the polling broadcast exactly as the alarm would fire it.
        weekly.operation.send();
        idle();
        shadowOf(TrackingState.worker(AsusPeriodicTrackingHelper.getInstance(app))).idle();
        shadowOf(sender).unPause();
        shadowOf(sender).idle();

        long rows = DatabaseUtils.queryNumEntries(db, AsusEventsTrackingDBHelper.TABLE_SETTINGS);
        // After the snapshot the table holds four rows, and none of them has been logged yet.
        assertEquals(4, rows);
        // Each 5-second step must release exactly one row. After step 2, for example, two
        // (weekly)apply events are logged and two rows remain.
        for (int sent = 1; sent <= 4; sent++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
            shadowOf(sender).idle();
            assertEquals(sent, countLogs("GoogleAnalytics", "&ea=(weekly)apply"));
            assertEquals(4 - sent, DatabaseUtils.queryNumEntries(db, AsusEventsTrackingDBHelper.TABLE_SETTINGS));
        }
        // The default background is among the four rows, logged with category and label in this
        // format.
        assertEquals(1, countLogs("GoogleAnalytics", "&ea=(weekly)apply, &ec=background, &el=default background(Default)"));
        // The older week's row never reaches the log, even though it was in the table before the
        // poll.
        assertEquals(0, countLogs("GoogleAnalytics", "last week"));

        // Once the poll has run, the next alarm repeats at the weekly polling interval.
        ShadowAlarmManager.ScheduledAlarm repeating = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AsusPeriodicTrackingHelper.WEEKLY_ALARM_POLLING_TIME, repeating.interval);
        // The upload week is stored in the helper's preferences; the -1 default would show that
        // nothing was written.
        assertEquals(week, app.getSharedPreferences(AsusPeriodicTrackingHelper.TAG, Context.MODE_PRIVATE)
                .getInt(AnalyticsReceiver.PREF_WEEKLY_UPLOAD_DATE, -1));
    }
}
