/*
 * Queues settings events into SQLite and drains them to AsusTracker.sendSettings on one
 * lowest-priority worker thread. Each insert is posted to that thread. Each drain pass is posted
 * with a 5 s delay; it reads at most MaxSendEventsSize rows of the current week, sends and deletes
 * them, then schedules another pass until a pass finds no rows and closes the database.
 * checkAnyEventsinDB runs on the caller's thread: it deletes other weeks' rows and starts a drain
 * if rows remain. A single lazily created DB helper is shared by both threads.
 */
package com.teltario.livewallpaper.asusmywater.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import java.util.Calendar;

public class AsusBackgroundEventsTracking {

    private static final String TAG = "AsusBackgroundEventsTracking";

    /**
     * Milliseconds between drain passes. With one row per pass, five queued rows take about 25 s
     * plus a final empty pass.
     */
    private static int DELAY_TIME = 5 * 1000;
    /**
     * Bounds both the read and the delete of a pass, so each pass removes as many rows as it just
     * sent.
     */
    private static int MaxSendEventsSize = 1;
    /**
     * The one worker thread serializes inserts and drain passes, so queued inserts run in posting
     * order.
     */
    private final HandlerThread mWorkerThread;

    private final Handler mWorker;
    private static AsusBackgroundEventsTracking sInstance;
    private Context mContext;

    private AsusEventsTrackingDBHelper mEventsTrackingHelper;

    /**
     * Only the first caller's context is used; later contexts are ignored.
     */
    public static synchronized AsusBackgroundEventsTracking getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new AsusBackgroundEventsTracking(context);
        }
        return sInstance;
    }

    private AsusBackgroundEventsTracking(Context context) {
        mWorkerThread = new HandlerThread("AsusBackgroundEventsTracking - loader",
                Process.THREAD_PRIORITY_LOWEST);
        // The application context is kept so the singleton does not hold an Activity.
        mContext = context.getApplicationContext();
        mWorkerThread.start();
        mWorker = new Handler(mWorkerThread.getLooper());
    }

    /**
     * The week is stamped on the caller's thread at queue time. A row queued late in one week and
     * drained in the next is treated as another week's row and removed by checkAnyEventsinDB.
     */
    public void saveSettingsEventstoDB(final String categoryId, final String actionId,
            final String labelId) {

        final ContentValues cv = new ContentValues();
        cv.put(AsusEventsTrackingDBHelper.COLUMN_WEEK, getweekofyear());
        cv.put(AsusEventsTrackingDBHelper.COLUMN_CATEGORY, categoryId);
        cv.put(AsusEventsTrackingDBHelper.COLUMN_ACTION, actionId);
        cv.put(AsusEventsTrackingDBHelper.COLUMN_LABEL, labelId);

        writetoDB(AsusEventsTrackingDBHelper.TABLE_SETTINGS, cv);

    }

    /**
     * The insert happens asynchronously. Any exception is logged and the row is lost.
     */
    private void writetoDB(final String tablename, final ContentValues cv) {
        Runnable r = new Runnable() {
            public void run() {
                try {
                    AsusEventsTrackingDBHelper db = getEventsTrackingHelper(mContext);
                    db.insertEvents(tablename, cv);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        };
        mWorker.post(r);

    }

    /**
     * Returns the number of rows read, or 0 when no cursor was obtained. Rows are deleted only
     * after every send returns. If something throws after the count is taken, the rows stay and
     * the nonzero count makes the caller schedule another pass over them.
     */
    private int sendSettingsEventsfromDB(Context context) {
        Cursor c = readfromDB(AsusEventsTrackingDBHelper.TABLE_SETTINGS);
        int eventscount = 0;
        if (c != null) {
            try {
                eventscount = c.getCount();
                while (c.moveToNext()) {
                    final String category = c.getString(c
                            .getColumnIndex(AsusEventsTrackingDBHelper.COLUMN_CATEGORY));
                    final String action = c.getString(c
                            .getColumnIndex(AsusEventsTrackingDBHelper.COLUMN_ACTION));
                    final String label = c.getString(c
                            .getColumnIndex(AsusEventsTrackingDBHelper.COLUMN_LABEL));

                    if (AnalyticsUtils.DEBUG) {
                        int id = c.getInt(c.getColumnIndex("_id"));
                        Log.d(TAG, id + " : " + category + ", " + action + ", " + label);
                    }

                    AsusTracker.sendSettings(context, category, action, label);
                }
                deleteEventsinDB(AsusEventsTrackingDBHelper.TABLE_SETTINGS);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            } finally {
                c.close();
            }
        }
        return eventscount;
    }

    private Cursor readfromDB(final String tablename) {
        Cursor c = null;
        try {
            AsusEventsTrackingDBHelper db = getEventsTrackingHelper(mContext);
            // Only rows stamped with the current week are read, at most MaxSendEventsSize of them.
            // The result is null on failure.
            c = db.queryEvents(tablename, getweekofyear(), MaxSendEventsSize);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return c;
    }

    private void deleteEventsinDB(final String tablename) {
        try {
            AsusEventsTrackingDBHelper db = getEventsTrackingHelper(mContext);
            db.deleteEvents(tablename, getweekofyear(), MaxSendEventsSize);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Each pass schedules the next through postDelayed, so the chain never deepens the stack. It
     * ends with closeDataBase once a pass reads no rows, and any table name other than
     * TABLE_SETTINGS does nothing. Each call starts its own chain. AnalyticsReceiver can start
     * two, which then interleave on the one worker thread over the same rows.
     */
    public void sendEventsfromDBTask(final String tablename) {
        Runnable r = new Runnable() {
            public void run() {
                if (AsusEventsTrackingDBHelper.TABLE_SETTINGS.equals(tablename)) {
                    int count = sendSettingsEventsfromDB(mContext);
                    if (count != 0) {
                        sendEventsfromDBTask(AsusEventsTrackingDBHelper.TABLE_SETTINGS);
                    } else {
                        closeDataBase();
                    }
                }
            }
        };
        mWorker.postDelayed(r, MaxSendEventsSize * DELAY_TIME);
    }

    /**
     * Runs synchronously on the calling thread. Any failure, such as the database not opening, is
     * only logged as a warning.
     */
    public void checkAnyEventsinDB() {
        try {
            AsusEventsTrackingDBHelper db = getEventsTrackingHelper(mContext);
            db.deleteOldEventsdata(AsusEventsTrackingDBHelper.TABLE_SETTINGS, getweekofyear());
            if (db.queryAnyEvents(AsusEventsTrackingDBHelper.TABLE_SETTINGS)) {
                sendEventsfromDBTask(AsusEventsTrackingDBHelper.TABLE_SETTINGS);
            }
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }

    /**
     * Synchronized because both the caller's thread and the worker thread reach this, and only one
     * helper instance should be created.
     */
    private synchronized AsusEventsTrackingDBHelper getEventsTrackingHelper(Context context) {
        if (mEventsTrackingHelper == null) {
            mEventsTrackingHelper = new AsusEventsTrackingDBHelper(context);
        }
        return mEventsTrackingHelper;
    }


	/**
	 * WEEK_OF_YEAR depends on the default locale's first day of week and restarts each year, so it
	 * identifies a week only within one year.
	 */
	private int getweekofyear() {
		return Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
	}

	/**
	 * Closes the shared helper's database. Later calls reopen it through
	 * AsusEventsTrackingDBHelper.getDataBase.
	 */
	public void closeDataBase() {
        try {
            AsusEventsTrackingDBHelper db = getEventsTrackingHelper(mContext);
            db.closeDataBase();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
	}

}
