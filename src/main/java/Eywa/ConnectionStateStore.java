/*
 * Reads and writes the connection status kept in row 1 of CONNECTIONTB as the strings "true" or
 * "false". Every call opens the database through DatabaseManager's shared helper, so
 * AppState.context must be set first. insertInitialStatus seeds row 1 through save, which replaces
 * a whole row, while set only updates one column of an existing row.
 */
package Eywa;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The stored connection status: row 1 of CONNECTIONTB, holding "true" or "false" in ACTIVE,
 * CONNECTED and ENABLED.
 */
public class ConnectionStateStore {

	/**
	 * The helper is created once; later calls reuse it, whatever context they pass.
	 */
	static SQLiteDatabase db() {
		return DatabaseManager.getHelper(AppState.context).getWritableDatabase();
	}

	public static int getRowCount() {
		try (Cursor c = db().rawQuery("SELECT COUNT(*) FROM CONNECTIONTB", null)) {
			c.moveToFirst();
			// COUNT(*) always returns one row, so moveToFirst succeeds even on an empty table.
			return c.getInt(0);
		}
	}

	/**
	 * Seeds row 1 as inactive, disconnected and enabled; if that row already exists, it is
	 * replaced.
	 */
	public static void insertInitialStatus() {
		SessionRecord first = new SessionRecord();
		first.setId(1L);
		first.setActive("false");
		first.setConnected("false");
		first.setEnabled("true");
		save(first);
	}

	static String get(String column) {
		try (Cursor c = db().query("CONNECTIONTB", new String[] { column }, "_id=?", new String[] { "1" }, null, null, null)) {
			// A missing row 1 reads as "false", whatever the column.
			return c.moveToFirst() ? c.getString(0) : "false";
		}
	}

	static void set(String column, String value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		// Changes nothing when row 1 is missing, because update never inserts.
		db().update("CONNECTIONTB", values, "_id=?", new String[] { "1" });
	}

	public static String getActive() {
		return get("ACTIVE");
	}

	public static String getConnected() {
		return get("CONNECTED");
	}

	public static String getEnabled() {
		return get("ENABLED");
	}

	public static void setActive(String value) {
		set("ACTIVE", value);
	}

	public static void setConnected(String value) {
		set("CONNECTED", value);
	}

	public static void save(SessionRecord record) {
		ContentValues values = new ContentValues();
		values.put("_id", record.id);
		values.put("ACTIVE", record.active);
		values.put("CONNECTED", record.connected);
		values.put("ENABLED", record.enabled);
		// CONFLICT_REPLACE overwrites an existing row with the same _id, so saving row 1 twice
		// leaves one row.
		db().insertWithOnConflict("CONNECTIONTB", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
