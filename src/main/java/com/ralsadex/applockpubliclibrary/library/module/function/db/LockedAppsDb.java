package com.ralsadex.applockpubliclibrary.library.module.function.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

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
    private final Context appContext;

    /**
     * One instance per application context (a new Application, as in a fresh test, opens anew).
     */
    public static synchronized LockedAppsDb getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new LockedAppsDb(appContext);
        }
        return instance;
    }

    private LockedAppsDb(Context appContext) {
        super(appContext, DB_NAME, null, DB_VERSION);
        this.appContext = appContext;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_PACKAGE + " TEXT PRIMARY KEY NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isLocked(String packageName) {
        if (packageName == null) {
            return false;
        }
        Cursor cursor = getReadableDatabase().query(TABLE, new String[] {COLUMN_PACKAGE},
                COLUMN_PACKAGE + " = ?", new String[] {packageName}, null, null, null);
        try {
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
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } else {
            db.delete(TABLE, COLUMN_PACKAGE + " = ?", new String[] {packageName});
        }
    }

    public List<String> getLockedPackages() {
        List<String> packages = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[] {COLUMN_PACKAGE},
                null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                packages.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return packages;
    }
}
