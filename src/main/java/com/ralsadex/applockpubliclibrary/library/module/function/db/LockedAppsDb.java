/*
 * Keeps the set of locked package names in a single SQLite table keyed by package name, so each
 * package is either present once or absent. One helper is built lazily on the application context
 * and shared. isLocked answers by looking for a matching row, and setLocked inserts or deletes
 * that row.
 */
package com.ralsadex.applockpubliclibrary.library.module.function.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;


/**
 * The locked-apps table: one row per locked package. The app list, the guide and the lock
 * service share it.
 */
public class LockedAppsDb extends SQLiteOpenHelper {
    private static final String DB_NAME = "applock.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "locked_apps";
    private static final String COLUMN_PACKAGE = "package_name";

    private static LockedAppsDb instance;
    /**
     * One database helper for the application.
     */
    public static synchronized LockedAppsDb getInstance(Context context) {
        if (instance == null) {
            // The application context is kept because the static instance lives as long as the
            // process.
            instance = new LockedAppsDb(context.getApplicationContext());
        }
        return instance;
    }

    private LockedAppsDb(Context appContext) {
        super(appContext, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key means a second insert of the same package conflicts, which setLocked
        // ignores.
        db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_PACKAGE + " TEXT PRIMARY KEY NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isLocked(String packageName) {
        // A null package counts as not locked, and the database is not touched.
        if (packageName == null) {
            return false;
        }
        Cursor cursor = getReadableDatabase().query(TABLE, new String[] {COLUMN_PACKAGE},
                COLUMN_PACKAGE + " = ?", new String[] {packageName}, null, null, null);
        try {
            // moveToFirst is true only when a row matched. The finally block closes the cursor on
            // both the return and any exception.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public void setLocked(String packageName, boolean locked) {
        SQLiteDatabase db = getWritableDatabase();
        if (locked) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_PACKAGE, packageName);
            // CONFLICT_IGNORE turns locking an already-locked package into a no-op instead of an
            // error.
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } else {
            // Unlocking a package with no row deletes zero rows and does nothing else.
            db.delete(TABLE, COLUMN_PACKAGE + " = ?", new String[] {packageName});
        }
    }
}
