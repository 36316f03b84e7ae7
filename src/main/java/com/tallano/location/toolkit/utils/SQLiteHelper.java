/*
 * Stores location reports in one SQLite table keyed by their insert time in milliseconds, through
 * a database handle opened in the constructor and reused by the read, write and delete methods.
 * writeToDB adds JSON rows and readFromDb returns the oldest rows up to a limit. deleteFromDb
 * removes an inclusive timestamp range, so a batch that was read can be cleared with its first and
 * last timestamps. cachedRowCount caches the row total for getRowCount, with 0 meaning not known;
 * opening, closing and deleting reset it.
 */
package com.tallano.location.toolkit.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tallano.location.toolkit.model.LocationReport;
import com.tallano.location.toolkit.model.SensorSample;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SQLiteHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "location.db";
    private static final int DB_VERSION = 3;
    private static final String MAIN_SUB_DIR = "/databases/";
    private static final String MAIN_SUB_NAME = "main";
    private static final String sColumnLocation = "location";
    private static final String sColumnSensor = "sensor";
    private static final String sColumnTimestamp = "timestamp";
    private static final String sColumnType = "type";
    private static final String sTable = "locations";
    private static final String sTypeBlob = "BLOB";
    private static final String sTypeInt = "INTEGER";
    private static final String sTypeText = "TEXT";
    private Context context = null;
    private SQLiteDatabase database;
    /**
     * Zero doubles as "not yet counted", so an empty table is counted again on each getRowCount
     * call.
     */
    private long cachedRowCount = 0L;
    private String deviceId;

    public SQLiteHelper(Context context, String deviceId) {
        super(context, DATABASE_NAME, null, DB_VERSION);
        this.deviceId = deviceId;
        this.context = context;
        ensureOpen();
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    private void ensureOpen() {
        this.cachedRowCount = 0L;
        if (this.database == null || !this.database.isOpen()) {
            this.database = getWritableDatabase();
        }
    }

    public void onCreate(SQLiteDatabase database) {
        try {
            if (database != null && database.isOpen()) {
                StringBuilder result = new StringBuilder("create table if not exists ");
                result.append(sTable);
                result.append(" (");
                // Because timestamp is the primary key, two inserts in the same millisecond
                // collide and the second is rejected.
                result.append(sColumnTimestamp + " " + sTypeInt + " PRIMARY KEY,");
                result.append(sColumnLocation + " ");
                result.append(sTypeBlob + ",");
                result.append(sColumnSensor + " ");
                result.append(sTypeBlob + ",");
                result.append(sColumnType + " ");
                result.append(sTypeText);
                result.append(")");
                database.execSQL(result.toString());
                // Caps the database file at 104857600 bytes, which is 100 × 1024 × 1024.
                database.setMaximumSize(104857600L);
            }
        } catch (SQLException e) {
            CrashHandler.writeCrashLog(e);
        }
    }

    /**
     * super.close() closes the helper's own database; the field is then closed too if it is still
     * open, and the row count cache is cleared.
     */
    @Override
    public void close() {
        super.close();
        this.cachedRowCount = 0L;
        if (this.database != null && this.database.isOpen()) {
            this.database.close();
        }
    }

    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        try {
            if (database != null && database.isOpen()) {
                // Any version change empties the table but leaves its definition as it was; no
                // columns are added or altered.
                database.execSQL("DELETE FROM " + sTable);
            }
        } catch (SQLException e) {
            CrashHandler.writeCrashLog(e);
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        try {
            String packageName = SignatureUtils.getPackageName(this.context);
            // The directory is databases/main under a package-named folder in the app's private
            // files path; whether mkdirs creates it or finds it already present, the exists check
            // passes.
            String path = this.context.getFilesDir().getPath() + File.separator + packageName + MAIN_SUB_DIR + MAIN_SUB_NAME;
            File file = new File(path);
            file.mkdirs();
            if (file.exists()) {
                // Points SQLite's temporary files at that directory; a failure here is only
                // logged, and the database is still returned below.
                super.getWritableDatabase().execSQL("PRAGMA temp_store_directory='" + path + "'");

            }
        } catch (Exception e) {
            CrashHandler.writeCrashLog(e);
        }
        return super.getWritableDatabase();
    }

    /**
     * Stores only the report's JSON. The sensor column stays null for these rows. A null report, an
     * unopenable database or a rejected insert (another report in the same millisecond) gives false.
     */
    public boolean writeToDB(LocationReport locationReport) {
        if (locationReport != null) {
            try {
                // Reopening goes through ensureOpen, which also clears cachedRowCount.
                if (this.database == null || !this.database.isOpen()) {
                    ensureOpen();
                }

                if (this.database == null || !this.database.isOpen()) {
                    return false;
                } else {
                    ContentValues values = new ContentValues();
                    values.put(sColumnTimestamp, System.currentTimeMillis());
                    values.put(sColumnLocation, locationReport.toJsonString());
                    values.put(sColumnType, "json");

                    if (this.database.insert(sTable, sColumnTimestamp, values) == -1L) {
                        return false;
                    }
                    // The count is only bumped when it is already known; a zero cache stays zero,
                    // so the next getRowCount queries the table.
                    if (this.cachedRowCount > 0L) {
                        this.cachedRowCount += 1L;
                    }

                    return true;
                }
            } catch (Exception e) {
                CrashHandler.writeCrashLog(e);
            }
        }
        return false;
    }

    public long getRowCount() {
        if (this.cachedRowCount == 0L) {
            Cursor cursor = null;
            try {
                if (this.database != null && this.database.isOpen()) {
                    // The total is the cursor's row count over the whole table; if the database is
                    // closed or the query throws, the cached value, possibly 0, is returned.
                    cursor = this.database.query(sTable, new String[]{sColumnTimestamp, sColumnLocation},
                            null, null, null, null, null, null);
                }
            } catch (Exception ignored) {
            }

            if (cursor != null) {
                try {
                    this.cachedRowCount = cursor.getCount();
                } catch (Exception ignored) {
                } finally {
                    cursor.close();
                }
            }
        }

        return this.cachedRowCount;
    }

    public List<SensorSample> readFromDb(int limit) {
        List<SensorSample> resultList = new ArrayList<>();

        Cursor cursor = null;
        try {
            if (database != null && database.isOpen()) {
                // Rows come back in ascending timestamp order, so these are the oldest limit rows.
                cursor = database.query(sTable, new String[]{sColumnTimestamp, sColumnLocation, sColumnSensor},
                        null, null, null, null, sColumnTimestamp, String.valueOf(limit));
            }
        } catch (Exception ignored) {

        }

        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    // Rows written by writeToDB have a null sensor column, so their SensorSample
                    // gets a null sensor string.
                    while (cursor.moveToNext()) {
                        Long time = cursor.getLong(cursor.getColumnIndex(sColumnTimestamp));
                        String locJson = cursor.getString(cursor.getColumnIndex(sColumnLocation));
                        String sensorJson = cursor.getString(cursor.getColumnIndex(sColumnSensor));
                        resultList.add(new SensorSample(time, locJson, sensorJson));
                    }
                }
            } catch (Exception e) {
                // An error partway through is logged, and the rows read before it are still
                // returned.
                CrashHandler.writeCrashLog(e);
            } finally {
                cursor.close();
            }
        }

        return resultList;
    }

    public void deleteFromDb(long firstTimestamp, long lastTimestamp) {
        try {
            // The cache is cleared before deleting, even when the database is closed or the delete
            // throws.
            cachedRowCount = 0;
            if (database != null && database.isOpen()) {
                // BETWEEN includes both ends; when firstTimestamp is greater than lastTimestamp
                // nothing is deleted.
                database.delete(sTable, sColumnTimestamp + " BETWEEN " + firstTimestamp + " AND " + lastTimestamp, new String[]{});
            }
        } catch (SQLException ignore) {
        }
    }

}
