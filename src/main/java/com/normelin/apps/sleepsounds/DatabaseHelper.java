package com.normelin.apps.sleepsounds;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The favorites database. Each row of "preset" holds a scene with its levels and effect switches,
 * as Player's save dialog writes them and MainActivity's favorites list reads them.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "presets.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE preset (_id INTEGER PRIMARY KEY, number INTEGER, name TEXT, scene TEXT, "
                + "back INTEGER, icon INTEGER, player INTEGER, sfx1 INTEGER, sfx2 INTEGER, sfx3 INTEGER, "
                + "sfx4 INTEGER, sfx1_status INTEGER, sfx2_status INTEGER, sfx3_status INTEGER, sfx4_status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    //every preset, oldest first
    public Cursor getPresets() {
        return getReadableDatabase().query("preset", null, null, null, null, null, "_id");
    }
}
