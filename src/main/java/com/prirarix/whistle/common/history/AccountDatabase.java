/*
 * Keeps the accounts signed in on this device in one SQLite table of account.db, made on first
 * open. Accounts are listed by login_index, highest first, and are found and updated by user_name.
 */
package com.prirarix.whistle.common.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The accounts that have signed in on this device (account.db, table accounts), newest login
 * first.
 */
public class AccountDatabase extends SQLiteOpenHelper {

    private static final String CREATE_ACCOUNTS_TABLE = "create table accounts(_id integer primary key autoincrement, "
            + "user_name varchar(128), password text, my_info text, auto_save integer, login_index integer)";

    public AccountDatabase(Context context) {
        super(context, "account.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_ACCOUNTS_TABLE);
    }

    /**
     * The database is at version 1, so this never runs yet.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor queryAccounts() {
        // The caller must close the returned cursor.
        return getReadableDatabase().query("accounts", null, null, null, null, null, "login_index desc");
    }

    public Cursor queryAccount(String name) {
        return getReadableDatabase().query("accounts", null, "user_name=?", new String[]{name}, null, null, null);
    }

    public void insertAccount(ContentValues values) {
        // user_name is not unique, so inserting a name that is already there adds a second row,
        // and queryAccount and updateAccount then match both rows.
        getWritableDatabase().insert("accounts", null, values);
    }

    public void updateAccount(String name, ContentValues values) {
        getWritableDatabase().update("accounts", values, "user_name=?", new String[]{name});
    }
}
