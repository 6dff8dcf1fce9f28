/*
 * Stores one user's message history in a per-user SQLite file: incoming notices, sent messages,
 * app messages, system messages, saved sender and app profiles, and a list of collected messages.
 * The constructor takes the database version and two table definitions from the supplied
 * ApiService. onUpgrade applies fixed migration steps in ascending order and then hands the
 * resulting version to that service for its own steps. Writers open a database handle, change rows
 * and close it. Queries return a CloseableCursor that carries the open handle, so each returned
 * cursor must be closed by its caller. Profile saves send a broadcast whenever a profile is new or
 * differs from the stored one.
 */
package com.prirarix.whistle.common.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.baselib.util.CollectionUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.List;

public class HistoryDbHelper extends SqliteHelperBase {

    /**
     * Unlike app_message, this table gives is_cancel no default, so inserted rows need an explicit
     * is_cancel value to be matched by conditions on is_cancel.
     */
    public static String CREATE_SYSTEM_MSG_TABLE =
            "create table system_msg(_id integer primary key autoincrement, msg_id char(10),msg_content text,title text,create_time char(32),msg_type integer,app_id char(128),recv_time char(32),is_cancel integer,is_official integer,is_read integer) ";

    private static final String TAG = HistoryDbHelper.class.getSimpleName();

    /**
     * Created on a fresh install and by the version 5 migration, so every upgraded database has it
     * as well.
     */
    public static String CREATE_RECENT_CONV_TABLE =
            " create table recent_conv(_id integer primary key autoincrement, uid varchar(128), type integer, time char(32),user_info text) ";

    /**
     * msg_id carries no unique constraint; updateCollected keeps one row per msg_id by looking for
     * an existing row before it inserts.
     */
    public static String CREATE_COLLECTED_MSG_TABLE =
            " create table collected_msg(_id integer primary key autoincrement, msg_id char(10), collecte_time char(32)) ";

    /**
     * Holds one JSON-serialized UserBean per uid; buildJoinQuery joins it on send_uid to attach
     * sender details to message rows.
     */
    public static String CREATE_ROSTER_TABLE =
            " create table roster(_id integer primary key autoincrement, uid varchar(128), user_info text) ";

    public static String CREATE_APP_INFO_TABLE =
            " create table app_info(_id integer primary key autoincrement, app_id varchar(128), app_info text) ";


    /**
     * is_cancel defaults to 0 so that the is_cancel!=1 filters in the app message queries match
     * rows inserted without that column.
     */
    private String CREATE_APP_MESSAGE_TABLE = " create table " +
                                                      " app_message(_id integer primary key autoincrement, " +
                                                      "msg_id char(10)," +
                                                      "msg_content text," +
                                                      "title text, " +
                                                      "create_time char(32)," +
                                                      "msg_type integer, " +
                                                      "is_cancel integer default 0, " +
                                                      "app_id char(128)," +
                                                      "recv_time char(32)," +
                                                      "custom_app_msg_content text," +
                                                      "is_read integer) ";

    /**
     * Supplies the version, two table definitions run first in onCreate, and the migration steps
     * after the fixed ones in onUpgrade.
     */
    private ApiService schema;

    public HistoryDbHelper(Context context, String userId, ApiService apiService) {
        // Each user id gets its own directory, so switching users opens a different history.db
        // instead of mixing rows.
        super(new UserDbPathContext(context, "/user/" + userId),
		              "history.db", apiService.getVersion());
        this.schema = apiService;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtils.log(TAG, "oncreate");
        // The schema's two tables are created first; the fixed tables below do not depend on them.
        db.execSQL(schema.getFirstCreateSql());
        db.execSQL(schema.getSecondCreateSql());
        db.execSQL(CREATE_RECENT_CONV_TABLE);
        db.execSQL(CREATE_ROSTER_TABLE);
        db.execSQL(CREATE_APP_INFO_TABLE);
        db.execSQL(CREATE_APP_MESSAGE_TABLE);
        db.execSQL(CREATE_COLLECTED_MSG_TABLE);
        db.execSQL(CREATE_SYSTEM_MSG_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.log(TAG, "onUpgrade   oldVersion:" + oldVersion + "    newVersion:" + newVersion);
        // Each step raises oldVersion to its own number, so the steps run as a chain: a database
        // at version 4 passes through steps 5, 6, 7, 8, 9 and 10 in turn, then schema.upgrade
        // receives 10.
        if (oldVersion < 5) {
            // These ALTERs assume notice and my_send already exist, which holds when they come
            // from the schema's create statements run at install.
            db.execSQL("ALTER TABLE notice ADD collecte_time char(32) DEFAULT 0");

            db.execSQL("ALTER TABLE my_send ADD collecte_time char(32) DEFAULT 0");

            db.execSQL(CREATE_RECENT_CONV_TABLE);
            db.execSQL(CREATE_ROSTER_TABLE);

            db.execSQL("ALTER TABLE my_send ADD read_people_count integer DEFAULT -1");
            db.execSQL("ALTER TABLE my_send ADD unread_people_count integer DEFAULT -1");
            db.execSQL("ALTER TABLE my_send ADD read_count integer DEFAULT -1");
            db.execSQL("ALTER TABLE notice ADD read_count integer DEFAULT -1");
            db.execSQL("ALTER TABLE my_send ADD read_people_update_time char(32) DEFAULT -1");

            oldVersion = 5;
        }
        if (oldVersion < 6) {
            Cursor cursor = null;
            try {
                // Rows are read oldest first, so when one sender appears many times the newest
                // user_info is saved last and wins, because saveRoster updates an existing uid.
                cursor = db.query("notice", null, null, null, null, null, "create_time asc");
                while (cursor.moveToNext()) {
                    String sendUid = cursor.getString(cursor.getColumnIndex("send_uid"));
                    String userInfo = cursor.getString(cursor.getColumnIndex("user_info"));
                    UserBean userBean = null;
                    // A row with empty or unparsable user_info is skipped rather than failing the
                    // whole migration.
                    if (!TextUtils.isEmpty(userInfo)) {
                        try {
                            userBean = WhistleUtils.gson.fromJson(userInfo, UserBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (sendUid != null && userBean != null) {
                        // saveRoster also sends an update broadcast for each new or changed sender
                        // during this migration.
                        saveRoster(db, sendUid, userBean);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            oldVersion = 6;
        }
        if (oldVersion < 7) {
            db.execSQL(CREATE_APP_INFO_TABLE);
            db.execSQL(CREATE_APP_MESSAGE_TABLE);
            oldVersion = 7;
        }

        if (oldVersion < 8) {
            // The collected_msg table is created before the copy below, because updateCollected
            // reads and writes it.
            db.execSQL(CREATE_COLLECTED_MSG_TABLE);
            LogUtils.log(TAG, "upgrade history db to 8");

            Cursor cursor = null;
            try {
                // Collected flags move from per-table columns into collected_msg; notices are
                // copied first, then sent messages.
                cursor = db.query("notice", null, "is_collected=?", new String[]{"1"},	null, null, "collecte_time desc");
                while (cursor.moveToNext()) {
                    String msgId = cursor.getString(cursor.getColumnIndex("msg_id"));
                    String collectTime = cursor.getString(cursor.getColumnIndex("collecte_time"));
                    LogUtils.log(TAG, "update history db to 8, noticeTable  msgId:" + msgId + "    collectTime:" + collectTime);
                    // When the same msg_id is collected in both tables, the second call updates
                    // the existing row's time if that time is non-empty, so no duplicate row is
                    // created.
                    updateCollected(db, msgId, true, collectTime);
                }
                // The first cursor is closed here because the variable is reassigned next and only
                // the second cursor reaches the finally block.
                cursor.close();
                cursor = db.query("my_send", null, "is_collected=?", new String[]{"1"}, null, null, "collecte_time desc");
                while (cursor.moveToNext()) {
                    String msgId = cursor.getString(cursor.getColumnIndex("msg_id"));
                    String collectTime = cursor.getString(cursor.getColumnIndex("collecte_time"));
                    LogUtils.log(TAG, "update history db to 8, mySend  msgId:" + msgId + "    collectTime:" + collectTime);
                    updateCollected(db, msgId, true, collectTime);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            oldVersion = 8;
        }

        if (oldVersion < 9) {
            // New columns get explicit defaults so that existing rows fall outside the
            // is_cancel!=1 filters and no row has to be rewritten.
            db.execSQL("ALTER TABLE my_send ADD is_cancel integer(32) DEFAULT 0");
            db.execSQL("ALTER TABLE my_send ADD schedule_flag integer(32) DEFAULT 1");
            db.execSQL("ALTER TABLE notice ADD is_cancel integer(32) DEFAULT 0");
            oldVersion = 9;
        }

        if (oldVersion < 10) {
            // The new column starts empty and is filled below from each row's create_time, so
            // ordering by real_send_time in queryMySends also covers old rows.
            db.execSQL("ALTER TABLE my_send ADD real_send_time char(32)");
            Cursor cursor = null;
            try {
                cursor = db.query("my_send", null, null, null, null,	null, "create_time desc");
                while (cursor.moveToNext()) {
                    String msgId = cursor.getString(cursor.getColumnIndex("msg_id"));
                    // create_time is declared char(32) but read as a long, so the value written to
                    // real_send_time is numeric.
                    long createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
                    ContentValues values = new ContentValues();
                    values.put("real_send_time", createTime);
                    db.update("my_send", values, "msg_id=?", new String[]{msgId});
                }
            } catch (Throwable throwable) {
                // A failure during the backfill is only printed; the step still ends at version 10
                // and the schema's steps still run.
                throwable.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            oldVersion = 10;
        }

        // The schema's migration gets the version reached so far, which after the fixed steps is
        // at least 10 for any older database.
        schema.upgrade(db, oldVersion);
    }
    
    /**
     * Opens a writable handle, inserts or updates the profile through saveRoster, and closes the
     * handle; a null user leaves the table unchanged.
     */
    public final void saveRosterUser(String uid, UserBean user) {
        SQLiteDatabase db = getDatabase(true);
	    saveRoster(db, uid, user);
	    closeDatabase(db);
    }

    // 以下为收藏消息接口部分
    public final Cursor queryCollectedByMsgId(String msgId) {
        // The handle is not closed here; it is passed into the returned CloseableCursor, so the
        // caller closes both by closing that cursor.
        SQLiteDatabase db = getDatabase(true);
	    Cursor cursor = findCollectedMsg(db, msgId);
	    return new CloseableCursor(cursor, db);
    }

	/**
	 * Shared by the public lookup and by updateCollected, which decides between insert, update and
	 * delete by whether this cursor has a row.
	 */
	private static Cursor findCollectedMsg(SQLiteDatabase db, String msgId) {
		String where = "msg_id=?";
		String[] whereArgs = {msgId};
		return db.query("collected_msg", null, where, whereArgs, null, null, null);
	}

    /**
     * collectTime is stored as given; passing false deletes the collected row whatever collectTime
     * holds.
     */
    public final void setCollected(String msgId, boolean isCollected, String collectTime) {
        SQLiteDatabase db = getDatabase(true);
	    updateCollected(db, msgId, isCollected, collectTime);
	    closeDatabase(db);
    }

	/**
	 * Takes the handle as a parameter so onUpgrade can call it with the database being upgraded
	 * instead of opening another one.
	 */
	private static void updateCollected(SQLiteDatabase db, String msgId, boolean isCollected, String collectTime) {
		if (isCollected) {	// 加入收藏
			Cursor cursor = null;
			try {
				ContentValues cv = new ContentValues();
				cv.put("collecte_time", collectTime);
				cv.put("msg_id", msgId);
				cursor = findCollectedMsg(db, msgId);
				// An existing row only gets a new time when collectTime is non-empty; collecting
				// again with an empty time keeps the earlier time.
				if (cursor.moveToNext()) {
					if (!TextUtils.isEmpty(collectTime)) {
						db.update("collected_msg", cv, "msg_id=?", new String[]{msgId});
					}
				} else {
					// A first-time collect inserts even when collectTime is empty, so a collected
					// row can have an empty time.
					db.insert("collected_msg", null, cv);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else {	// 取消收藏
			Cursor cursor = null;
			try {
				cursor = findCollectedMsg(db, msgId);
				// The delete runs only when a row exists, so uncollecting a message that was never
				// collected does nothing.
				if (cursor.moveToNext()) {
					db.delete("collected_msg", "msg_id=?", new String[]{msgId});
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * Static and driven by the given handle so onUpgrade can reuse it during the version 6
	 * migration.
	 */
	private static void saveRoster(SQLiteDatabase db, String uid, UserBean user) {
		if (user == null) {
			return;
		}
        ContentValues cv = new ContentValues();
        cv.put("uid", uid);
        cv.put("user_info", WhistleUtils.gson.toJson(user));
        // The existing row is read back and parsed so the new profile can be compared by equals
        // before deciding whether to broadcast.
        UserBean oldUser = findRosterUser(db, uid);
        if (oldUser == null) {
	        db.insert("roster", null, cv);
	        // A newly seen user is always broadcast, so listeners hear about both additions and
	        // changes.
	        BroadcastUtils.send("com.prirarix.whistle.update_user", user);
        } else {
            if (!oldUser.equals(user)) {
		        BroadcastUtils.send("com.prirarix.whistle.update_user", user);
            }
	        // The row is rewritten even when the profile is unchanged; only the broadcast depends
	        // on the comparison.
	        db.update("roster", cv, "uid=?", new String[]{uid});
        }
    }

    public final void saveAppInfo(String appId, AppBean appBean) {
        SQLiteDatabase db = getDatabase(true);
	    // A null app profile closes the handle just opened and returns without writing or
	    // broadcasting.
	    if (appBean == null) {
		    closeDatabase(db);
		    return;
	    }
        ContentValues cv = new ContentValues();
        cv.put("app_id", appId);
        cv.put("app_info", WhistleUtils.gson.toJson(appBean));
        // findAppInfo opens and closes a separate read handle for this lookup.
        AppBean oldAppBean = findAppInfo(appId);
        if (oldAppBean == null) {
            db.insert("app_info", null, cv);
	        BroadcastUtils.send("com.prirarix.whistle.app_info_changed", appBean);
        } else {
            // Same rule as for users: every save rewrites the row, but only a new or changed
            // profile is broadcast.
            if (!oldAppBean.equals(appBean)) {
		        BroadcastUtils.send("com.prirarix.whistle.app_info_changed", appBean);
            }
            db.update("app_info", cv, "app_id=?", new String[]{appId});
        }
        closeDatabase(db);
    }

	/**
	 * A null or empty list returns before any database handle is opened.
	 */
	public final void saveAppInfos(List<AppBean> appInfos) {
		if (CollectionUtils.isEmpty(appInfos)) {
			return;
		}
		SQLiteDatabase db = getDatabase(true);
		// All inserts and updates share one transaction, so one exception rolls back the whole
		// batch; the exception itself is swallowed.
		db.beginTransaction();
		try {
			for (AppBean appBean : appInfos) {
				ContentValues cv = new ContentValues();
				cv.put("app_id", appBean.getApp_id());
				cv.put("app_info", WhistleUtils.gson.toJson(appBean));
				AppBean oldAppBean = findAppInfo(appBean.getApp_id());
				if (oldAppBean == null) {
					db.insert("app_info", null, cv);
					BroadcastUtils.send("com.prirarix.whistle.app_info_changed", appBean);
				} else {
					if (!oldAppBean.equals(appBean)) {
						BroadcastUtils.send("com.prirarix.whistle.app_info_changed", appBean);
					}
					db.update("app_info", cv, "app_id=?", new String[]{appBean.getApp_id()});
				}
			}
			db.setTransactionSuccessful();
		} catch (Throwable ignore) {

		} finally {
			db.endTransaction();
		}
		closeDatabase(db);
	}

	/**
	 * Returns null when the uid has no row, its user_info is empty, or the JSON fails to parse.
	 */
	public final UserBean getRosterUser(String uid) {
        SQLiteDatabase db = getDatabase(true);
	    UserBean user = findRosterUser(db, uid);
	    closeDatabase(db);
        return user;
    }

	private static UserBean findRosterUser(SQLiteDatabase db, String uid) {
		// Only the first matching row is used if several rows share the uid.
		Cursor cursor = db.query("roster", null, "uid=?", new String[]{uid}, null, null, null);
		try {
			if (cursor.moveToNext()) {
				String userInfo = cursor.getString(cursor.getColumnIndex("user_info"));
				if (!TextUtils.isEmpty(userInfo)) {
					try {
						return WhistleUtils.gson.fromJson(userInfo, UserBean.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

    /**
     * Unlike findRosterUser this opens its own read handle and closes it in the finally block, so
     * callers do not pass one in.
     */
    private AppBean findAppInfo(String appId) {
	    SQLiteDatabase db = getDatabase(false);
        Cursor cursor = db.query("app_info", null, "app_id=?", new String[]{appId}, null, null, null);
        try {
            if (cursor.moveToNext()) {
                String appInfo = cursor.getString(cursor.getColumnIndex("app_info"));
                if (!TextUtils.isEmpty(appInfo)) {
                    try {
                        return WhistleUtils.gson.fromJson(appInfo, AppBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }
        return null;
    }

	/**
	 * where and orderBy are raw SQL fragments; null or empty values leave out that clause, and the
	 * where fragment's placeholders are bound by the caller's rawQuery.
	 */
	private static String buildJoinQuery(String conversation, String where, String orderBy) {
		String sql = "select *, ";
		// The conversation's own msg_id is selected again under the name msg_id, so a reader can
		// still get the message id when the left join finds no collected row and
		// collected_msg.msg_id is null.
		sql = sql + conversation + ".msg_id as msg_id" + " from " + conversation;
		sql = sql + " left join collected_msg on " + conversation + ".msg_id = collected_msg.msg_id";
		// Rows with no roster entry are kept by the left join, with null roster columns.
		sql = sql + " left join roster on " + conversation + ".send_uid = roster.uid";
		if (!TextUtils.isEmpty(where)) {
			sql = sql + " where " + where;
		}
		if (!TextUtils.isEmpty(orderBy)) {
			sql = sql + " order by " + orderBy;
		}
		return sql;
	}

    private static String buildAppMessageQuery(String where, String orderBy) {
	    // Each app message gets its app's stored JSON profile through app_id; messages whose app
	    // has no stored profile keep null app_info columns.
	    String sql = "select * from app_message left join app_info on app_message.app_id = app_info.app_id";
	    if (!TextUtils.isEmpty(where)) {
		    sql = sql + " where " + where;
	    }
	    if (!TextUtils.isEmpty(orderBy)) {
		    sql = sql + " order by " + orderBy;
	    }
	    return sql;
    }

	/**
	 * Reads the table alone; its fragments follow the same null-or-empty skipping rule as the
	 * other query builders.
	 */
	private static String buildSystemMsgQuery(String where, String orderBy) {
		String sql = "select * from system_msg";
		if (!TextUtils.isEmpty(where)) {
			sql = sql + " where " + where;
		}
		if (!TextUtils.isEmpty(orderBy)) {
			sql = sql + " order by " + orderBy;
		}
		return sql;
	}

    /**
     * values is inserted as given with no validation, so the caller must provide every column the
     * reading queries filter on.
     */
    public final void insertNotice(ContentValues values) {
	    LogUtils.log(TAG, "insert");
        SQLiteDatabase db = getDatabase(true);
        db.insert("notice", null, values);
	    closeDatabase(db);
    }

    public final void insertAppMessage(ContentValues values) {
	    LogUtils.log(TAG, "insertAppMessage");
        SQLiteDatabase db = getDatabase(true);
        db.insert("app_message", null, values);
	    closeDatabase(db);
    }

    public final void insertSystemMessage(ContentValues values) {
	    LogUtils.log(TAG, "insertSystemMessage");
	    SQLiteDatabase db = getDatabase(true);
	    db.insert("system_msg", null, values);
        closeDatabase(db);
    }

	public final Cursor queryNotices() {
        LogUtils.log(TAG, "queryNotice");
		SQLiteDatabase db = getDatabase(false);
		// Cancelled notices, where is_cancel is 1, are left out; rows with is_cancel 0 or any
		// other value are returned.
		String sql = buildJoinQuery("notice", "notice.is_cancel!=1", "create_time desc");
		Cursor cursor = db.rawQuery(sql, null);
		return new CloseableCursor(cursor, db);
    }
    
    public final Cursor queryNoticesByMsgType10087() {
        LogUtils.log(TAG, "queryNoticeWithMsgType type:10087");
		SQLiteDatabase db = getDatabase(false);
		// This query filters by type only and, unlike queryNotices, does not exclude cancelled
		// rows.
		String sql = buildJoinQuery("notice", "msg_type=?", "create_time desc");
		Cursor cursor = db.rawQuery(sql, new String[] {"10087"});
		return new CloseableCursor(cursor, db);
    }

    public final Cursor queryEntryNotices(String appId) {
        LogUtils.log(TAG, "queryNoticeEntry type:10086  appId" + appId);
		SQLiteDatabase db = getDatabase(false);
		String sql = buildJoinQuery("notice", "msg_type=? and app_id=?", "create_time desc");
	    Cursor cursor = db.rawQuery(sql, new String[] {"10086", appId});
	    return new CloseableCursor(cursor, db);
    }

    public final Cursor queryNoticesByTitle(String keyword) {
        LogUtils.log(TAG, "queryNoticeByTitle title:" + keyword);
		SQLiteDatabase db = getDatabase(false);
        // 用 '/' 转义 LIKE 中的特殊字符
        keyword = keyword.replace("/", "//").replace("[", "/[").replace("]", "/]")
            .replace("%", "/%").replace("&", "/&").replace("_", "/_")
            .replace("(", "/(").replace(")", "/)");
        keyword = "%" + keyword + "%";
        // Three selects with the same column count are joined by union all; tb_name is a literal
        // naming the source table, and the sixth column is the app JSON for app messages but
        // msg_content again for notices and sent messages.
        String sql = "select 'app_message'tb_name,msg_id,create_time,title,msg_content,app_info.app_info " +
                "from app_message left join app_info on app_message.app_id=app_info.app_id " +
                "where title like ? escape '/' and is_cancel !=1 " +
                "union all select 'notice'tb_name,msg_id,create_time,title,msg_content,msg_content from notice where title like ? escape '/' and is_cancel !=1 " +
                "union all select 'my_send'tb_name,msg_id,create_time,title,msg_content,msg_content from my_send where title like ? escape '/' and is_cancel !=1";
	    // The same pattern is bound once for each of the three like placeholders.
	    Cursor cursor = db.rawQuery(sql, new String[] {keyword, keyword, keyword});
	    return new CloseableCursor(cursor, db);
    }
    
    public final Cursor queryLastAppMessage(String appId) {
        LogUtils.log(TAG, "queryLastAppMessageById appId: " + appId);
		SQLiteDatabase db = getDatabase(false);
		String sql = buildAppMessageQuery("app_message.app_id=? and app_message.is_cancel!=1",
		                                  "create_time desc limit 1");
	    Cursor cursor = db.rawQuery(sql, new String[] {appId});
	    return new CloseableCursor(cursor, db);
    }

    public final Cursor queryActiveAppMessages() {
        LogUtils.log(TAG, "queryAllAppMessages not contains canceled");
		SQLiteDatabase db = getDatabase(false);
		String sql = buildAppMessageQuery("app_message.is_cancel!=1", "create_time desc");
	    Cursor cursor = db.rawQuery(sql, null);
	    return new CloseableCursor(cursor, db);
    }

	public final Cursor queryAllSystemMessages() {
		LogUtils.log(TAG, "queryAllSystemMessages");
		SQLiteDatabase db = getDatabase(false);
		// A null where fragment makes this return every system message, including any marked
		// cancelled.
		String sql = buildSystemMsgQuery(null, "create_time desc");
		Cursor cursor = db.rawQuery(sql, null);
		return new CloseableCursor(cursor, db);
	}

    public final Cursor queryAppMessagesByAppId(String appId) {
        LogUtils.log(TAG, "queryAllAppMessagesByAppId   appId:" + appId);
		SQLiteDatabase db = getDatabase(false);
        String sql = buildAppMessageQuery("(app_message.app_id=? and app_message.is_cancel!=1)",
                "create_time desc");
	    Cursor cursor = db.rawQuery(sql, new String[] {appId});
	    return new CloseableCursor(cursor, db);
    }

	/**
	 * Both branches give the same column names in the same order so the two selects can be
	 * combined by union; sent messages get fixed values for the receipt columns: the text '0', '0'
	 * and the literal text 'null', not SQL NULL.
	 */
	private static String buildCollectedColumns(String tableName) {
		String columns = "";
		if (TextUtils.equals("notice", tableName)) {
			columns = columns + "collected_msg.msg_id as msg_id, collected_msg.collecte_time as collecte_time, msg_content, title, create_time, " +
					"msg_type, send_uid, roster.user_info as user_info, is_read, read_count, recv_time, is_receipt, receipt_opt";
			columns = columns + ", receipt_state, checked_receipt, receipt_note";
		} else {
			columns = columns + "collected_msg.msg_id as msg_id, collected_msg.collecte_time as collecte_time, msg_content, title, create_time, " +
					"msg_type, send_uid, roster.user_info as user_info, is_read, read_count, recv_time, is_receipt, receipt_opt";
			columns = columns + ", '0' as receipt_state, '0' as checked_receipt, 'null' as receipt_note";
		}
		return columns;
	}

	public final Cursor queryCollectedNotices() {
		LogUtils.log(TAG, "queryCollectedNotice");
		SQLiteDatabase db = getDatabase(false);
		// The query starts from collected_msg, so every collected id gets a row; the msg_content
		// filter drops ids that have no matching row in this table.
		String noticeSql = "select " + buildCollectedColumns("notice") +
				" from collected_msg " +
				"left join notice on notice.msg_id = collected_msg.msg_id " +
				"left join roster on notice.send_uid = roster.uid " +
				"where msg_content is not null";
		String mySendSql = "select " + buildCollectedColumns("my_send") +
				" from collected_msg " +
				"left join my_send on my_send.msg_id = collected_msg.msg_id " +
				"left join roster on my_send.send_uid = roster.uid " +
				"where msg_content is not null";
		// union removes identical rows, and group by msg_id then keeps one row per id, so an id
		// present in both tables appears once; results are newest collection first.
		String unionSql = "select * from (" + noticeSql + " union " + mySendSql + ") group by " +
		              "msg_id order by collecte_time desc";
		Cursor cursor = db.rawQuery(unionSql, null);
		return new CloseableCursor(cursor, db);
	}
    
    public final Cursor queryUnreadNotices() {
        LogUtils.log(TAG, "queryNotice");
        SQLiteDatabase db = getDatabase(false);
	    String sql = buildJoinQuery("notice", "is_read=? and msg_type=?", "create_time desc");
        // Both placeholders are bound to 0: unread rows whose msg_type is 0.
        Cursor cursor = db.rawQuery(sql, new String[]{"0", "0"});
        return new CloseableCursor(cursor, db);
    }

	public final Cursor queryUnreadAppMessages() {
		LogUtils.log(TAG, "queryUnreadAppMessages");
		SQLiteDatabase db = getDatabase(false);
		// Cancelled app messages are not excluded here, so the unread result can include rows with
		// is_cancel 1.
		String sql = buildAppMessageQuery("app_message.is_read=?", "create_time desc");
		Cursor cursor = db.rawQuery(sql, new String[] {"0"});
		return new CloseableCursor(cursor, db);
	}

	public final Cursor queryUnreadAppMessagesByAppId(String appId) {
        LogUtils.log(TAG, "queryUnreadAppMessagesByAppId  appId: " + appId);
        SQLiteDatabase db = getDatabase(false);
        String sql = buildAppMessageQuery(
                "app_message.app_id=? and app_message.is_read=?",
                 "create_time desc");
        // The arguments follow the placeholder order: app id first, then 0 for is_read.
        Cursor cursor = db.rawQuery(sql, new String[]{appId, "0"});
        return new CloseableCursor(cursor, db);
	}

	public final Cursor queryUnreadSystemMessages() {
		LogUtils.log(TAG, "queryUnreadSystemMessages");
		SQLiteDatabase db = getDatabase(false);
		String sql = buildSystemMsgQuery("is_read=?", "create_time desc");
		Cursor cursor = db.rawQuery(sql, new String[] {"0"});
		return new CloseableCursor(cursor, db);
	}
    
    public final Cursor queryNoticeByMsgId(String msgId) {
        LogUtils.log(TAG, "queryNotice msgId:" + msgId);
        SQLiteDatabase db = getDatabase(false);
        String sql = buildJoinQuery("notice", "(notice.msg_id=? and notice.is_cancel!=1)",
                "create_time desc");
        Cursor cursor = db.rawQuery(sql, new String[]{msgId});
        return new CloseableCursor(cursor, db);
    }

	public final Cursor querySendNoticeByMsgId(String msgId) {
		LogUtils.log(TAG, "querySendNotice msgId:" + msgId);
		SQLiteDatabase db = getDatabase(false);
		// A null orderBy leaves out the order by clause.
		String sql = buildJoinQuery("my_send", "(my_send.msg_id=? and my_send.is_cancel!=1)", null);
		Cursor cursor = db.rawQuery(sql, new String[]{msgId});
		return new CloseableCursor(cursor, db);
	}

    public final Cursor queryNoticeIncludingCanceled(String msgId) {
        LogUtils.log(TAG, "query notice contains canceled msgId : " + msgId);
        SQLiteDatabase db = getDatabase(false);
        // No is_cancel filter here, unlike queryNoticeByMsgId, so cancelled notices are returned
        // too.
        String sql = buildJoinQuery("notice", "notice.msg_id=?", "create_time desc");
        Cursor cursor = db.rawQuery(sql, new String[]{msgId});
        return new CloseableCursor(cursor, db);
    }

	public final Cursor queryAppMessageByMsgId(String msgId) {
        LogUtils.log(TAG, "queryAppMessage msgId:" + msgId);
        SQLiteDatabase db = getDatabase(false);
        String sql = buildAppMessageQuery("(app_message.msg_id=? and app_message.is_cancel!=1)",
                "create_time desc");
        Cursor cursor = db.rawQuery(sql, new String[]{msgId});
        return new CloseableCursor(cursor, db);
    }

	public final Cursor queryAppMessageIncludingCanceled(String msgId) {
		LogUtils.log(TAG, "query app message contains canceled msgId : " + msgId);
		SQLiteDatabase db = getDatabase(false);
		// Matches the id with no is_cancel filter, so cancelled app messages are returned too.
		String sql = buildAppMessageQuery("app_message.msg_id=?", "create_time desc");
		Cursor cursor = db.rawQuery(sql, new String[]{msgId});
		return new CloseableCursor(cursor, db);
	}

	public final Cursor querySystemMessageByMsgId(String msgId) {
		LogUtils.log(TAG, "querySystemMessage msgId:" + msgId);
		SQLiteDatabase db = getDatabase(false);
		String sql = buildSystemMsgQuery("system_msg.msg_id=?", "create_time desc");
		Cursor cursor = db.rawQuery(sql, new String[]{msgId});
		return new CloseableCursor(cursor, db);
	}

    public final void updateNotice(String msgId, ContentValues cv) {
        LogUtils.log(TAG, "updateNotice msgId=" + msgId + "  values=" + cv);
        SQLiteDatabase db = getDatabase(true);
        // Only the columns present in cv change; every row with that msg_id is updated.
        db.update("notice", cv, "msg_id=?", new String[]{msgId});
	    closeDatabase(db);
    }
    
    public final void updateAppMessage(String msgId, ContentValues cv) {
        LogUtils.log(TAG, "updateAppMessage msgId=" + msgId + "  values=" + cv);
        SQLiteDatabase db = getDatabase(true);
        db.update("app_message", cv, "msg_id=?", new String[]{msgId});
	    closeDatabase(db);
    }
    
    public final void updateMySend(String msgId, ContentValues cv) {
        LogUtils.log(TAG, "updateMySend msgId=" + msgId + "  values=" + cv);
        SQLiteDatabase db = getDatabase(true);
        db.update("my_send", cv, "msg_id=?", new String[]{msgId});
	    closeDatabase(db);
    }

	public final void markAllAppMessagesRead() {
		LogUtils.log(TAG, "updateAllAppMessageRead  all");
		SQLiteDatabase db = getDatabase(true);
		ContentValues values = new ContentValues();
		values.put("is_read", 1);
		// A null where clause updates every row in the table.
		db.update("app_message", values, null, null);
        closeDatabase(db);
	}

    public final void updateAppMessageCustomContent(String msgId, String customContent) {
        LogUtils.log(TAG, "updateAppMessageCustomContent  msgId: " + msgId + "  customContent:  " +
                customContent);
        SQLiteDatabase db = getDatabase(true);
        ContentValues values = new ContentValues();
        values.put("custom_app_msg_content", customContent);
        db.update("app_message", values, "msg_id=?", new String[]{msgId});
	    closeDatabase(db);
    }
    
    public final void markAppMessagesReadByAppId(String appId) {
        LogUtils.log(TAG, "updateAllAppMessageRead  all");
        SQLiteDatabase db = getDatabase(true);
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        // Unlike markAllAppMessagesRead, only rows of the given app are marked read.
        db.update("app_message", values,"app_id=?", new String[]{appId});
	    closeDatabase(db);
    }

	public final void markAllSystemMessagesRead() {
		LogUtils.log(TAG, "markAllSystemMessageRead  all");
		SQLiteDatabase db = getDatabase(true);
		ContentValues values = new ContentValues();
		values.put("is_read", 1);
		db.update("system_msg", values, null, null);
		closeDatabase(db);
	}

	public final void updateEntryNoticesByAppId(String appId, ContentValues cv) {
		LogUtils.log(TAG, "updateEntryNoticesByAppId type=10086  appId" + appId + "  values=" + cv);
		SQLiteDatabase db = getDatabase(true);
		// Only notices of type 10086 for the given app are changed; other types under that app
		// keep their values.
		db.update("notice", cv, "msg_type=? and app_id=?", new String[] {"10086", appId});
		closeDatabase(db);
	}

	public final void updateNoticesByMsgType(ContentValues cv) {
		LogUtils.log(TAG, "updateNoticesByMsgType type=10087  values=" + cv);
		SQLiteDatabase db = getDatabase(true);
		// Applies cv to every notice of type 10087 regardless of app.
		db.update("notice", cv, "msg_type=?", new String[] {"10087"});
		closeDatabase(db);
	}

    public final boolean deleteNotice(String msgId) {
        LogUtils.log(TAG, "deleteNotice msg_id : " + msgId);
        SQLiteDatabase db = getDatabase(true);
	    // Returns true when at least one row matched and was removed.
	    boolean deleted = db.delete("notice", "msg_id=?", new String[]{msgId}) != 0;
	    closeDatabase(db);
	    return deleted;
    }
    
    public final boolean deleteAppMessage(String msgId) {
        LogUtils.log(TAG, "deleteAppMessage msg_id : " + msgId);
        SQLiteDatabase db = getDatabase(true);
	    boolean deleted = db.delete("app_message", "msg_id=?", new String[]{msgId}) != 0;
	    closeDatabase(db);
	    return deleted;
    }

	public final boolean deleteSystemMessage(String msgId) {
		LogUtils.log(TAG, "deleteSystemMessage msg_id : " + msgId);
		SQLiteDatabase db = getDatabase(true);
		boolean deleted = db.delete("system_msg", "msg_id=?", new String[]{msgId}) != 0;
		closeDatabase(db);
		return deleted;
	}

	public final boolean deleteNoticesByMsgType(int msgType) {
		LogUtils.log(TAG, "deleteNoticesByMsgType type: " + msgType);
		SQLiteDatabase db = getDatabase(true);
		// The int type is bound as its decimal text, for example 10087 becomes "10087".
		boolean deleted = db.delete("notice", "msg_type=?", new String[]{String.valueOf(msgType)}) != 0;
		closeDatabase(db);
		return deleted;
	}

    public final boolean deleteEntryNoticesByAppId(String appId) {
        LogUtils.log(TAG, "deleteNoticesByMsgType type: 10086 appId" + appId);
        SQLiteDatabase db = getDatabase(true);
        // Narrows the delete to type 10086 rows of one app, mirroring queryEntryNotices.
        boolean deleted = db.delete("notice", "msg_type=? and app_id=?", 
                new String[]{"10086", appId}) != 0;
	    closeDatabase(db);
	    return deleted;
    }

    public final void insertMySend(ContentValues values) {
	    LogUtils.log(TAG, "insert");
        SQLiteDatabase db = getDatabase(true);
        db.insert("my_send", null, values);
	    closeDatabase(db);
    }
    
    /**
     * All inserts share one transaction; an exception inside the loop is swallowed and the whole
     * batch is rolled back.
     */
    public final void insertMySends(List<ContentValues> list) {
        SQLiteDatabase db = getDatabase(true);
        db.beginTransaction();
        try {
            for (ContentValues values : list) {
                db.insert("my_send", null, values);
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
        } finally {
            db.endTransaction();
        }
	    closeDatabase(db);
    }

    public final Cursor queryMySends() {
        LogUtils.log(TAG, "queryNoticeByUser");
		SQLiteDatabase db = getDatabase(true);
		// Ordering uses real_send_time, the column added and backfilled in the version 10
		// migration, not create_time.
		String sql = buildJoinQuery("my_send", null, "real_send_time desc");
        Cursor cursor = db.rawQuery(sql, null);
        return new CloseableCursor(cursor, db);
    }

    public final Cursor queryMySendByMsgId(String msgId) {
        LogUtils.log(TAG, "queryNotice msgId:" + msgId);
        SQLiteDatabase db = getDatabase(true);
        String sql = buildJoinQuery("my_send", "my_send.msg_id=?", "create_time desc");
        Cursor cursor = db.rawQuery(sql, new String[]{msgId});
        return new CloseableCursor(cursor, db);
    }

    public final boolean deleteMySend(String msgId) {
        LogUtils.log(TAG, "del msg_id : " + msgId);
        SQLiteDatabase db = getDatabase(true);
	    boolean deleted = db.delete("my_send", "msg_id=?", new String[]{msgId}) != 0;
	    closeDatabase(db);
	    return deleted;
    }

    public final void deleteAllMySends() {
        LogUtils.log(TAG, "deleteAllMySendNotices ");
        SQLiteDatabase db = getDatabase(true);
        // A null where clause removes every sent message; matching collected_msg rows stay in
        // place.
        db.delete("my_send", null, null);
	    closeDatabase(db);
    }

    public final void deleteAppMessagesByAppId(String appId) {
        LogUtils.log(TAG, "deleteAllAppMsgs appId: " + appId);
        SQLiteDatabase db = getDatabase(true);
        // Removes only the messages; the app's stored profile in app_info is kept.
        db.delete("app_message", "app_id=?", new String[]{appId});
	    closeDatabase(db);
    }

	public final void deleteAllSystemMessages() {
		LogUtils.log(TAG, "deleteAllSystemMsgs");
		SQLiteDatabase db = getDatabase(true);
		// Empties the table in one statement.
		db.delete("system_msg", null, null);
		closeDatabase(db);
	}
}
