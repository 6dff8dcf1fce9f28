/*
 * Supplies the create statements for the two tables of the per-user history database, along with
 * its schema version, 10. Both tables share one column list and then add their own extra columns.
 * The upgrade step does nothing.
 */
package com.prirarix.whistle.common.history;

import android.database.sqlite.SQLiteDatabase;

/**
 * The schema of the received-notice (notice) and sent-notice (my_send) tables of the per-user
 * history database, and its version.
 */
public class ApiService {

    /**
     * These columns are shared by notice and my_send. A change here alters both tables only for
     * databases created from now on, and existing ones keep their old schema unless upgrade
     * changes them.
     */
    private static final String COMMON_COLUMNS = "_id integer primary key autoincrement, msg_id char(10), "
            + "msg_content text, title text, create_time char(32), msg_type integer, send_uid varchar(128), "
            + "recv_time char(32), is_read integer default 0, is_cancel integer default 0, is_collected integer, "
            + "collecte_time char(32) default 0, read_count integer default -1, is_receipt integer, "
            + "receipt_opt text, is_official integer, revoke_info text";

    public int getVersion() {
        return 10;
    }

    public String getFirstCreateSql() {
        return "create table notice(" + COMMON_COLUMNS + ", app_id char(128), user_info text, "
                + "receipt_state integer, checked_receipt text, receipt_note text)";
    }

    /**
     * read_people_count and unread_people_count default to -1, like read_count, which keeps them
     * apart from a real count of 0.
     */
    public String getSecondCreateSql() {
        return "create table my_send(" + COMMON_COLUMNS + ", real_send_time char(32), schedule_flag integer default 1, "
                + "read_people_count integer default -1, unread_people_count integer default -1, receipt_count integer, "
                + "unreceipt_count integer, read_people_update_time char(32) default -1, receipt_people_update_time char(32))";
    }

    /** Steps after version 10; none yet. */
    public void upgrade(SQLiteDatabase db, int version) {
    }
}
