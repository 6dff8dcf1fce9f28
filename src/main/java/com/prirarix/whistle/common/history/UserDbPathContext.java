package com.prirarix.whistle.common.history;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.prirarix.whistle.common.utils.WhistleUtils;

import java.io.File;

/**
 * A context that keeps databases under the app's local folder plus a sub path
 * (e.g. "/user/&lt;userId&gt;"), so each user has a database of their own.
 */
public class UserDbPathContext extends ContextWrapper {
    private final String subPath;

    public UserDbPathContext(Context base, String subPath) {
        super(base);
        this.subPath = subPath;
    }

    @Override
    public File getDatabasePath(String name) {
        File dir = new File(WhistleUtils.getLocalDirPath() + subPath);
        dir.mkdirs();
        return new File(dir, name);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
            DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
    }
}
