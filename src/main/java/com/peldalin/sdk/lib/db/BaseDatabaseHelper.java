/*
 * Gives a plugin an SQLite helper whose create, upgrade and downgrade hooks are final and routed
 * into two abstract hooks. A first open runs onPluginDbCreate. Any version change runs
 * onPluginDbUpgrade and then onPluginDbCreate, so the create hook must work when the tables
 * already exist.
 */
package com.peldalin.sdk.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A plugin's SQLite database. A change of version, up or down, runs onPluginDbUpgrade and then
 * onPluginDbCreate.
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {

    protected BaseDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    protected abstract void onPluginDbCreate(SQLiteDatabase db);

    protected abstract void onPluginDbUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        onPluginDbCreate(db);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onPluginDbUpgrade(db, oldVersion, newVersion);
        onPluginDbCreate(db);
    }

    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade, for example from 3 to 2, runs onPluginDbUpgrade(db, 3, 2) and then
        // onPluginDbCreate. This replaces SQLiteOpenHelper's default for a downgrade, which
        // throws.
        onUpgrade(db, oldVersion, newVersion);
    }
}
