/*
 * Owns the SDK's SQLite file eywa.db through one process-wide helper and creates both tables on
 * first open. Sessions are written by row index, replacing any earlier row with that index.
 * Deleting a session also drops its cached JSON from AppState.sessionCache. reload swaps a fresh
 * map of row id to object id into AppState.sessionIdMap.
 */
package Eywa;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * The SDK's store: INTERACTIVETB holds the interactive sessions, CONNECTIONTB the connection status.
 */
public class DatabaseManager {
	/**
	 * Shared by every instance and by ConnectionStateStore; set once by getHelper.
	 */
	private static SQLiteOpenHelper helper;

	public DatabaseManager(Context ctx) {
		getHelper(ctx);
	}

	/**
	 * Synchronized so two first calls cannot build two helpers; the application context keeps no
	 * activity alive.
	 */
	public static synchronized SQLiteOpenHelper getHelper(Context ctx) {
		if (helper == null) {
			helper = new SQLiteOpenHelper(ctx.getApplicationContext(), "eywa.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					db.execSQL("CREATE TABLE INTERACTIVETB (_id INTEGER PRIMARY KEY, OBJECTID TEXT, WATERMARKID TEXT,"
							+ " CLASS TEXT, TITLE TEXT, SUBTITLE TEXT, LOGO TEXT, RESPONSE TEXT, STARTTIME INTEGER)");
					db.execSQL("CREATE TABLE CONNECTIONTB (_id INTEGER PRIMARY KEY, ACTIVE TEXT, CONNECTED TEXT, ENABLED TEXT)");
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		return helper;
	}

	/**
	 * Uses the helper field directly, so getHelper must have run first, as the constructor
	 * ensures.
	 */
	public void insertSession(InteractiveSession session) {
		ContentValues values = new ContentValues();
		values.put("_id", session.index);
		values.put("OBJECTID", session.objectId);
		values.put("WATERMARKID", session.watermarkId);
		values.put("CLASS", session.className);
		values.put("TITLE", session.title);
		values.put("SUBTITLE", session.subtitle);
		values.put("LOGO", session.logo);
		values.put("RESPONSE", session.response);
		values.put("STARTTIME", session.startTime);
		// Same index means replace: a second session with index 3 overwrites row 3.
		helper.getWritableDatabase().insertWithOnConflict("INTERACTIVETB", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Deletes the row, and the session read from it, so that it is no longer answered. */
	public void deleteSession(Long id) {
		// Matches cached sessions whose "_id" string equals the id; optString gives "" when the
		// key is absent, so those entries stay.
		AppState.sessionCache.values().removeIf(session -> String.valueOf(id).equals(session.optString("_id")));
		helper.getWritableDatabase().delete("INTERACTIVETB", "_id=?", new String[] { String.valueOf(id) });
	}

	/** Reads the stored sessions' row ids and object ids into AppState.sessionIdMap. */
	public void reload() {
		// Built in full before being assigned, so readers of sessionIdMap see either the old map
		// or the complete new one.
		HashMap<String, String> ids = new HashMap<>();
		try (Cursor c = helper.getReadableDatabase().query("INTERACTIVETB", new String[] { "_id", "OBJECTID" }, null, null,
				null, null, null)) {
			// Keys are row ids as strings: row 5 becomes "5".
			while (c.moveToNext())
				ids.put(String.valueOf(c.getLong(0)), c.getString(1));
		}
		AppState.sessionIdMap = ids;
	}
}
