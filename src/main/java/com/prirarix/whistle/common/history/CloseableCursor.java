package com.prirarix.whistle.common.history;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;

/**
 * A cursor that hands its database back (see {@link SqliteHelperBase#getDatabase}) when closed.
 */
public class CloseableCursor extends CursorWrapper {
    private SQLiteDatabase db;

    public CloseableCursor(Cursor cursor, SQLiteDatabase db) {
        super(cursor);
        this.db = db;
    }

    @Override
    public void close() {
        super.close();
        if (db != null) {
            db.releaseReference();
            db = null;
        }
    }
}
