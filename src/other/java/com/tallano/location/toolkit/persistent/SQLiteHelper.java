/*
 * Keeps a local queue of location records in one SQLite table keyed by insertion time in
 * milliseconds. The constructor opens one writable handle, and every read, write, delete and
 * update method uses it; writeToDB reopens it when closed, but the others only check it or use it
 * as is. Callers read the oldest rows with readFromDb, then either remove them with deleteFromDb
 * or raise their timeout count with updateTimeoutCount, which deletes a row once its count would
 * reach 4. Any version change in either direction drops and recreates the table, so stored rows
 * are discarded. Many failures are caught inside each method and turned into false, zero or an
 * empty list.
 */
package com.tallano.location.toolkit.persistent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tallano.location.toolkit.model.CachedLocation;
import com.tallano.location.toolkit.model.LocationData;
import com.tallano.location.toolkit.utils.CrashHandler;
import com.tallano.location.toolkit.utils.LogUtil;
import com.tallano.location.toolkit.utils.SignatureUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SQLiteHelper extends SQLiteOpenHelper {
    private Context context = null;
    // The database that lets us access the information
    private SQLiteDatabase database;
    /**
     * Counts resetDb calls across every instance in the process; the shown code only increments
     * it.
     */
    public static int resetCount = 0;

    // These constants are for database organization
    private static final String TABLE_NAME = "locations";
    private static final String LOCATION = "location";
    private static final String SENSOR = "sensor";
    private static final String TIMESTAMP = "timestamp";
    private static final String TYPE = "type";
    /**
     * The timestamp column is INTEGER PRIMARY KEY, so it is the rowid and must be unique; "if not
     * exists" lets createTable run against an existing table without error.
     */
    private static final String CREATE_TABLE = "create table if not exists "
            + TABLE_NAME + " (" + TIMESTAMP + " INTEGER PRIMARY KEY,"
            + LOCATION + " BLOB," + SENSOR + " BLOB," + TYPE + " TEXT,timeoutcount INTEGER)";
    private static final String TIMEOUTCOUNT = "timeoutcount";
    /**
     * Changing this number makes SQLiteOpenHelper call onUpgrade or onDowngrade on the next open,
     * and both wipe the table.
     */
    private static final int DATABASE_VERSION = 4;

    public SQLiteHelper(Context context) {
        super(context, "location.db", null, DATABASE_VERSION);
        this.context = context;
        // Opening here runs onCreate, onUpgrade or onDowngrade right away, so the table exists
        // before any read or write.
        openDatabase();


    }


    /**
     * Does nothing while the handle is open; a failure is swallowed and leaves the field null or
     * closed, which every caller checks before use.
     */
    private void openDatabase() {
        try {
            if (database == null || !database.isOpen()) {
                database = getWritableDatabase();
                // Caps the file at 10 * 1024 * 1024 = 10,485,760 bytes; once full, inserts fail
                // and writeToDB returns false.
                database.setMaximumSize(10 * 1024 * 1024);
            }
        } catch (Throwable t) {
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase);
    }

    private void createTable(SQLiteDatabase db) {
        try {
            if (db != null && db.isOpen()) {
                db.execSQL(CREATE_TABLE);


                // The hooks hand in their own handle before openDatabase reaches its own cap, so
                // the cap is applied here as well.
                db.setMaximumSize(10 * 1024 * 1024);
            }

        } catch (Throwable t) {
            CrashHandler.handleException(t);
        }
    }

    @Override
    public void close() {
        // The field normally holds the same handle that super.close has just closed, so the isOpen
        // check skips a second close.
        super.close();
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.log("TAG_SQL", "sqlite onDowngrade oldVersion:" + oldVersion + " newVersion:" + newVersion);
        // The hook runs inside getWritableDatabase, before the shared handle is set.
        database = db;
        resetDb();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.log("TAG_SQL", "sqlite onUpgrade oldVersion:" + oldVersion + " newVersion:" + newVersion);
        database = db;
        resetDb();
    }

    /**
     * Has no IF EXISTS, so a missing table throws; the error goes to CrashHandler and resetDb
     * still goes on to createTable.
     */
    private void dropTable(SQLiteDatabase db) {
        try {
            if (db != null && db.isOpen()) {
                db.execSQL("DROP TABLE " + TABLE_NAME);
            }
        } catch (Throwable t) {
            CrashHandler.handleException(t);
        }
    }

    /**
     * The first super call opens the file and runs any create or version hook; the final call
     * returns that cached handle, or tries the open again if the first attempt threw.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {

        try {
            String packageName = SignatureUtils.getPackageName(context);
            // e.g. filesDir/<package name>/databases/main.
            String tmp = context.getFilesDir().getPath() + File.separator + packageName + "/databases/main";
            // Keep SQLite's temporary files in the app's own directory
            File tempDir = new File(tmp);
            // mkdirs returns false when the directory already exists, so the result is checked
            // with exists instead.
            tempDir.mkdirs();
            if (tempDir.exists()) {
                super.getWritableDatabase().execSQL("PRAGMA temp_store_directory='" + tmp + "'");
            }
        } catch (Throwable t) {
            CrashHandler.handleException(t);
        }

        return super.getWritableDatabase();

    }

    /**
     * Returns true only when insert gives a row id; null input, no open handle or any exception
     * give false.
     */
    public boolean writeToDB(LocationData locationData) {
        if (locationData != null) {
            try {
                if (database == null || !database.isOpen()) {
                    openDatabase();
                }
                if (database != null && database.isOpen()) {
                    ContentValues initialValues = new ContentValues();
                    // The time stamp is the key used to remove the row later
                    initialValues.put(TIMESTAMP, System.currentTimeMillis());
                    initialValues.put(LOCATION, locationData.getContent());
                    // The format of the stored content
                    initialValues.put(TYPE, "json");
                    initialValues.put(TIMEOUTCOUNT, 0);

                    long insertRet = database.insert(TABLE_NAME, TIMESTAMP, initialValues);
                    return insertRet != -1;
                }
            } catch (Throwable e) {
                return false;
            }
        }
        return false;
    }


    /**
     * Counts every row by running a full query; gives 0 when there is no open handle or the query
     * fails, and does not reopen the handle.
     */
    public long getRowCount() {
        Cursor cursor = null;
        try {
            if (database != null && database.isOpen()) {
                cursor = database
                        .query(TABLE_NAME, new String[]{TIMESTAMP, LOCATION}, null, null, null,
                                null, null, null);
            }
        } catch (Throwable e) {

        }


        long result = 0;
        if (cursor != null) {
            try {
                result = cursor.getCount();
            } catch (Throwable t) {

            } finally {
                try {
                    cursor.close();
                } catch (Throwable e) {
                }
            }
        }
        return result;
    }

    /**
     * readFromDb
     *
     * @param size
     * @return List<CachedLocation>
     */

    public List<CachedLocation> readFromDb(int size) {
        List<CachedLocation> content = new ArrayList<CachedLocation>();
            Cursor cursor = null;
            try {
                if (database != null && database.isOpen()) {
                    // Ordering by timestamp ascending with LIMIT size returns the oldest rows
                    // first; e.g. size 50 gives at most 50 rows.
                    cursor = database.query(TABLE_NAME, new String[]{TIMESTAMP,
                            LOCATION, SENSOR, TIMEOUTCOUNT}, null, null, null, null, TIMESTAMP, String.valueOf(size));
                }

            } catch (Throwable e) {
            }


        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {

                    while (cursor.moveToNext()) {
                        Long valueTimeStamp = cursor.getLong(cursor
                                .getColumnIndex(TIMESTAMP));
                        String valueLocation = cursor.getString(cursor
                                .getColumnIndex(LOCATION));
                        // writeToDB never fills the sensor column, so its rows give null here.
                        String valueSensor = cursor.getString(cursor
                                .getColumnIndex(SENSOR));
                        int timeoutCount = cursor.getInt(cursor.getColumnIndex(TIMEOUTCOUNT));
                        content.add(new CachedLocation(valueTimeStamp, valueLocation,
                                valueSensor, timeoutCount));


                    }
                }

            } catch (Throwable e) {
                // Rows added before the failure stay in the returned list.
                CrashHandler.handleException(e);
            } finally {
                try {
                    cursor.close();
                } catch (Throwable t) {

                }
            }
        }
        return content;

    }

    /**
     * deleteFromDb
     *
     * @param alreadySent
     * @return the number of entries deleted
     */
    public int deleteFromDb(List<CachedLocation> alreadySent) {
        int deletedCount = 0;
        if (alreadySent.size() > 0) {
            try {
                // All deletes share one transaction: if any delete throws,
                // setTransactionSuccessful is skipped and endTransaction rolls every one back.
                database.beginTransaction();

                for (CachedLocation temp : alreadySent) {
                    deletedCount += database.delete(TABLE_NAME, TIMESTAMP + " =? ",
                            new String[]{String.valueOf(temp.timestamp)});
                }
                database.setTransactionSuccessful();
            } catch (Throwable e) {
            } finally {
                try {
                    database.endTransaction();
                } catch (Throwable t) {

                }
            }
        }

        return deletedCount;  // Return the number of entries deleted
    }

    /**
     * Works on the shared handle; the upgrade and downgrade hooks first set it to the one
     * SQLiteOpenHelper passes in. dropTable and createTable each do nothing when it is null or
     * closed.
     */
    public void resetDb() {
        resetCount++;
        LogUtil.log("TAG_SQL", "resetDb");
        // Drop then create leaves an empty table with the current schema.
        dropTable(database);
        createTable(database);
    }

    public void destroy() {
        close();
    }

    public void updateTimeoutCount(List<CachedLocation> alreadySent) {
        if (alreadySent != null && alreadySent.size() > 0) {
            //update timeout count
            try {
                database.beginTransaction();
                for (CachedLocation temp : alreadySent) {
                    // Uses the count as it was when read, not the stored value: a row read with 3
                    // gives 4 and is deleted, one read with 0 is set to 1, so a row survives three
                    // failed sends and goes on the fourth.
                    if (temp.timeoutCount + 1 >= 4) {
                        database.delete(TABLE_NAME, TIMESTAMP + " =? ",
                                new String[]{String.valueOf(temp.timestamp)});
                    } else {
                        ContentValues cv = new ContentValues();
                        cv.put(TIMEOUTCOUNT, temp.timeoutCount + 1);
                        database.update(TABLE_NAME, cv,
                                TIMESTAMP + " =? ",
                                new String[]{String.valueOf(temp.timestamp)});

                    }

                }
                // Without this call endTransaction rolls back every update and delete in the loop.
                database.setTransactionSuccessful();
            } catch (Throwable t) {

            } finally {
                try {
                    database.endTransaction();
                } catch (Throwable t) {

                }
            }
        }

    }
}
