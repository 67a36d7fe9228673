/*
 * Schedules the first analytics alarm for the next Saturday and builds the weekly snapshot of
 * current settings. schedulePeriodicTasks sets a one-shot ELAPSED_REALTIME alarm broadcasting the
 * polling action. AnalyticsReceiver handles that alarm, calls saveAndSendEventsFromDB, re-arms the
 * alarm weekly and records the uploaded week in this class's preferences file. The snapshot is
 * built on this helper's worker thread and handed to AsusBackgroundEventsTracking, which stores
 * and sends it from its own thread. The context is held weakly, and each method returns without
 * work once it is cleared.
 */
package com.teltario.livewallpaper.asusmywater.analytics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.teltario.livewallpaper.asusmywater.ConfigLoader;
import com.teltario.livewallpaper.asusmywater.Theme;
import com.teltario.livewallpaper.asusmywater.analytics.AnalyticsUtils.Action;
import com.teltario.livewallpaper.asusmywater.analytics.AnalyticsUtils.Category;
import com.teltario.livewallpaper.asusmywater.analytics.AnalyticsUtils.Label;
import com.teltario.livewallpaper.asusmywater.settings.GeneralPreferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

public class AsusPeriodicTrackingHelper {
    private static final boolean DEBUG = false;
    public  static final String TAG = "AsusPeriodicTrackingHelper";

    /**
     * Calendar.SATURDAY is 7, the largest DAY_OF_WEEK value, so the day difference is always 0 to
     * 6 and never negative.
     */
    public static final int WEEKDAY_TO_CHECK = Calendar.SATURDAY;

    /**
     * 86,400,000 ms. The week constant below is 604,800,000 ms.
     */
    public static final long TIME_ONE_DAY = 24 * 60 * 60 * 1000;
    public static final long WEEKLY_ALARM_POLLING_TIME = 7 * TIME_ONE_DAY;

    private final HandlerThread mWorkerThread;
    private final Handler mWorker;
    private WeakReference<Context> mContext;
    private static AsusPeriodicTrackingHelper sInstance;

    /**
     * Only the first caller's context is kept, as an application context.
     */
    protected static synchronized AsusPeriodicTrackingHelper getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new AsusPeriodicTrackingHelper(context);
        }
        return sInstance;
    }

    private AsusPeriodicTrackingHelper(Context context) {
        mWorkerThread = new HandlerThread(TAG + " - loader", Process.THREAD_PRIORITY_LOWEST);
        mContext = new WeakReference<Context>(context.getApplicationContext());
        mWorkerThread.start();
        mWorker = new Handler(mWorkerThread.getLooper());
    }

    public void schedulePeriodicTasks() {
        Context context = null;
        if ((context = mContext.get()) != null) {
            checkWeekDayAlarm();
        }
    }

    /**
     * The delay counts from now, so the alarm lands on Saturday at the current time of day.
     * Example: Wednesday is 4, so diff is 3 and the delay is 259,200,000 ms. On Saturday it fires
     * immediately unless this week's upload is already recorded, in which case it waits seven
     * days.
     */
    private void checkWeekDayAlarm() {
        Context context = null;
        if ((context = mContext.get()) != null) {
            final int weekDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            final int diff = WEEKDAY_TO_CHECK - weekDay;
            long delay = 0;
            if (diff == 0) {
                // A read-only check; AnalyticsReceiver writes the week after it has queued the
                // upload.
                boolean isNotSameWeek = checkIfNotSameWeek(false);
                if (!isNotSameWeek) {
                    delay = WEEKLY_ALARM_POLLING_TIME;
                }
            } else {
                delay = TIME_ONE_DAY * diff;
            }
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(AnalyticsUtils.INTENT_ACTION_ANALYTICS_POLLING);
            // Same action and request code 0 as the receiver's repeating alarm, so the two alarms
            // replace each other rather than stacking.
            final PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0,
                    intent, PendingIntent.FLAG_ONE_SHOT);
            alarm.set(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + delay, alarmIntent);
        }
    }

    public static final String PREF_WEEKLY_UPLOAD_DATE = "weekly_upload_date";
    /**
     * Mirrors AnalyticsReceiver.checkIfNotSameWeek on the same file and key, so the two must stay
     * in step. It returns true when the stored week is missing (-1) or differs from the current
     * WEEK_OF_YEAR, and stores the week only when saveCurrentWeek is set.
     */
    private boolean checkIfNotSameWeek(boolean saveCurrentWeek) {
        boolean modified = false;
        Context context = null;
        if ((context = mContext.get()) != null) {
            final SharedPreferences pref = getPref();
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

    /**
     * The file is named after TAG, which AnalyticsReceiver also opens through
     * AsusPeriodicTrackingHelper.TAG; renaming TAG moves where the uploaded week is stored.
     */
    private SharedPreferences getPref() {
        Context context = mContext.get();
        if (context == null) {
            return null;
        } else {
            return context.getApplicationContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        }
    }

    /**
     * Queues rows in a fixed order: the applied theme, one row per theme whose package is not
     * internal, then background, rotation and performance. Each row is inserted on the tracking
     * worker thread.
     */
    public void saveAndSendEventsFromDB(Context context) {
        final Context _context = context;
        final AsusBackgroundEventsTracking backgroundEventsTracking = AsusBackgroundEventsTracking
                .getInstance(_context);
        Runnable trackRnnable = new Runnable() {
            @Override
            public void run() {
                backgroundEventsTracking.saveSettingsEventstoDB(
                        Category.CATEGORY_THEME,
                        Action.ACTION_WEEKLY_APPLY,
                        getThemeLabel(_context, GeneralPreferences.getThemeType(_context)));
                ConfigLoader config = ConfigLoader.getInstance();
                // Each theme key is checked through its package name, and only non-internal ones
                // add a row.
                ArrayList<String> themesKey = config.getThemes(_context).getThemesKey();
                for (String themeKey : themesKey) {
                    boolean isInternalTheme = Theme.isInternalTheme(_context,
                            Theme.getPkgNameByTheme(_context, themeKey));
                    if (!isInternalTheme) {
                        backgroundEventsTracking.saveSettingsEventstoDB(
                                Category.CATEGORY_THEME,
                                Action.ACTION_WEEKLY_NON_DEFAULT_THEMES,
                                themeKey);
                    }
                }
                backgroundEventsTracking.saveSettingsEventstoDB(
                        Category.CATEGORY_BACKGROUND,
                        Action.ACTION_WEEKLY_APPLY,
                        AnalyticsUtils.getBackgroundLabelMapping(_context,
                                GeneralPreferences.getBackgroundType(_context)));
                backgroundEventsTracking.saveSettingsEventstoDB(
                        Category.CATEGORY_SCREEN_ROTATION,
                        Action.ACTION_WEEKLY_APPLY,
                        AnalyticsUtils.getRotationLabelMapping(_context,
                                GeneralPreferences.isEnableRotation(_context)));

                backgroundEventsTracking.saveSettingsEventstoDB(
                        Category.CATEGORY_PERFORMANCE,
                        Action.ACTION_WEEKLY_APPLY,
                        AnalyticsUtils.getPerformanceLabelMapping(_context,
                                GeneralPreferences.getPerformanceMode(_context)));

                // This close runs on this helper's thread. Inserts still queued on the tracking
                // thread reopen the database through getDataBase if the close lands first.
                backgroundEventsTracking.closeDataBase();
                // The first drain pass runs 5 s later on the tracking thread, after the inserts
                // posted to that thread before it.
                backgroundEventsTracking.sendEventsfromDBTask(
                        AsusEventsTrackingDBHelper.TABLE_SETTINGS);
            }

        };
        mWorker.post(trackRnnable);
    }

    /**
     * Example: "default" with no "select_theme" key gives "default(Default)". Any other key, or
     * "default" once the key exists, is returned unchanged.
     */
    private String getThemeLabel(Context ctx, String themeKey) {
        // mark the default theme when no theme was ever selected
        String label = themeKey;
        if ("default".equals(themeKey) && !hasThemePreference(ctx)) {
            StringBuilder str = new StringBuilder(themeKey);
            str.append(Label.LABEL_DEFAULT_UNSELECTED_FLAG);
            label = str.toString();
        }
        return label;
    }

    /**
     * Only the key's presence in the default shared preferences counts, not its value. A null
     * context yields false.
     */
    private boolean hasThemePreference(Context ctx) {
        boolean hasTheme = false;
        if (ctx != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            if (prefs != null) {
                if (prefs.contains("select_theme")) {
                    hasTheme = true;
                }
            }
        }
        return hasTheme;
    }

}
