/*
 * Manages the SQLite file holding queued analytics events in a single settings table. Each row
 * stores an autoincrement id, a week-of-year stamp and the category, action and label strings. A
 * writable handle is opened at construction and reopened on demand by getDataBase, so
 * closeDataBase can be called between uses. Insert, query and batch delete log failures and
 * return. deleteOldEventsdata and queryAnyEvents let exceptions reach the caller.
 */
package com.teltario.livewallpaper.asusmywater.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AsusEventsTrackingDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "AsusEventsTrackingDBHelper";

    protected static final String DATABASE_NAME = "livewaterdata.db";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which leaves the existing table
     * unchanged.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_SETTINGS = "settings";
	public static final String COLUMN_TRACKNAME = "trackname";
    public static final String COLUMN_WEEK = "week_of_year";
    public static final String COLUMN_CATEGORY = "category";
    public static final String COLUMN_ACTION = "action";
    public static final String COLUMN_LABEL = "label";

    /**
     * Cached handle. It stays null if opening failed and is closed after closeDataBase;
     * getDataBase checks both cases.
     */
    private SQLiteDatabase mDb;

    /**
     * Opens the database eagerly, which runs onCreate on first use. Failures are only logged, so
     * construction always succeeds.
     */
    public AsusEventsTrackingDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        try {
            mDb = this.getWritableDatabase();
        } catch (SQLiteFullException ex) {
            Log.e(TAG, "SQLiteFullException", ex);
        } catch (SQLiteException e) {
            Log.e(TAG, "SQLiteException", e);
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }

    }


    /**
     * A missing week defaults to -1. That value never matches a real week, so deleteOldEventsdata
     * removes such rows.
     */
    private static final String CREATE_SETTINGS_TABLE_SQL_COMMAND =
          "CREATE TABLE if not exists " + TABLE_SETTINGS + " ( "
          + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
          + COLUMN_WEEK + " INTEGER default -1, "
          + COLUMN_CATEGORY + " TEXT, "
          + COLUMN_ACTION + " TEXT, "
          + COLUMN_LABEL + " TEXT"
        + ")";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_SETTINGS_TABLE_SQL_COMMAND);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * SQLiteDatabase.insert reports failure by returning -1, which is ignored here. A null
     * database is caught and logged.
     */
    public void insertEvents(final String tablename, final ContentValues cv) {
        try {
            SQLiteDatabase db = getDataBase();
            db.insert(tablename, null, cv);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Week 13 builds the filter week_of_year='13'. SQLite applies the column's integer affinity to
     * the quoted text, so it matches rows storing 13. The limit is passed as text, such as "1".
     * The result is null on failure; otherwise the caller must close the cursor.
     */
    public Cursor queryEvents(final String tablename, long weekofyear, int MaxSendEventsSize) {
        Cursor rtn = null;
        try {
            SQLiteDatabase db = getDataBase();
            rtn = db.query(tablename, null, COLUMN_WEEK + "=" + "'" + weekofyear + "'", null,
                    null, null, null, String.valueOf(MaxSendEventsSize));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return rtn;
    }

    /**
     * SQLite's DELETE takes no LIMIT in its default build, so a subquery picks the ids. Week 13
     * with limit 1 gives: delete from settings where _id in (select _id from settings where
     * week_of_year=13 limit 1).
     */
    public void deleteEvents(final String tablename, long weekofyear, int MaxSendEventsSize) {
        String sqldelete = "delete from " + tablename + " where "
                + "_id in (select _id from " + tablename + " where "
                + COLUMN_WEEK + "=" + weekofyear + " limit " + String.valueOf(MaxSendEventsSize)
                +")";
        try {
            SQLiteDatabase db = getDataBase();
            db.execSQL(sqldelete);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Unlike the other methods, this throws on failure, including a NullPointerException when the
     * database cannot be opened. Deletes every row of another week: a larger week number is a
     * week of an earlier year.
     */
    public void deleteOldEventsdata(final String tablename, long weekofyear) {
        // Week 13 gives: delete from settings where week_of_year<>13.
        String sqldelete = "delete from " + tablename + " where " + COLUMN_WEEK + "<>" + weekofyear;
        SQLiteDatabase db = getDataBase();
        db.execSQL(sqldelete);
    }

    /**
     * Outside a try, so a failed query throws to the caller, which catches it in
     * checkAnyEventsinDB. Every row is queried only to test whether the count is nonzero.
     */
    public boolean queryAnyEvents(final String tablename) {
        boolean isAnyEvents = false;
        SQLiteDatabase db = getDataBase();
        Cursor rtn = db.query(tablename, null, null, null, null, null, null);
        if (rtn != null) {
            try {
                int count = rtn.getCount();
                if (count != 0) {
                    isAnyEvents = true;
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            } finally {
                rtn.close();
            }
        }
        return isAnyEvents;
    }

    /**
     * Reopens when the handle is null or closed. It can still return null if reopening fails, and
     * callers then hit an exception.
     */
    public SQLiteDatabase getDataBase() {
        if (mDb == null || (mDb != null && !mDb.isOpen())) {
            try {
                mDb = this.getWritableDatabase();
            } catch (SQLiteFullException ex) {
                Log.e(TAG, "SQLiteFullException", ex);
            } catch (SQLiteException e) {
                Log.e(TAG, "SQLiteException", e);
            } catch (Exception e) {
                Log.e(TAG, "Exception", e);
            }
        }
        return mDb;
    }

    /**
     * SQLiteOpenHelper.close closes the open database. mDb keeps the closed handle, which
     * getDataBase detects through isOpen.
     */
    public void closeDataBase() {
        close();
    }
}
