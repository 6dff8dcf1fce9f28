package com.prirarix.whistle.common.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * An open helper whose callers take the database with {@link #getDatabase(boolean)} and hand it
 * back with {@link #closeDatabase(SQLiteDatabase)}. Each take holds a reference, so the shared
 * connection stays open while another thread or a cursor still uses it.
 */
public abstract class SqliteHelperBase extends SQLiteOpenHelper {

    public SqliteHelperBase(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public SQLiteDatabase getDatabase(boolean writable) {
        SQLiteDatabase db = writable ? getWritableDatabase() : getReadableDatabase();
        db.acquireReference();
        return db;
    }

    public void closeDatabase(SQLiteDatabase db) {
        db.releaseReference();
    }
}
