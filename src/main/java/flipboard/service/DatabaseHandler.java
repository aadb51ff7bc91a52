package flipboard.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * One piece of work on the app's SQLite database. The FlipboardManager runs execute() on the caller's thread
 * (runDatabaseTask, or runDatabaseTransaction inside a transaction) with db and table set; the helpers act on
 * that table, and the column readers read the row the cursor of the last query stands on.
 */
public abstract class DatabaseHandler {

    /** The tables of a user's data, made when the database is created. */
    static final String[] TABLES = {
            "CREATE TABLE sections (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, pos INTEGER, descriptor BLOB,"
                    + " metaData BLOB, items BLOB, sectionId TEXT, title TEXT, service TEXT, image TEXT, remoteId TEXT,"
                    + " unreadRemoteId TEXT, private INTEGER, tocItem BLOB)",
            "CREATE TABLE accounts (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, descriptor BLOB, metaData BLOB,"
                    + " service TEXT, serviceId TEXT, name TEXT, screenName TEXT, email TEXT, image TEXT, profile BLOB)",
            "CREATE TABLE userstate (uid TEXT PRIMARY KEY, state BLOB, syncNeeded INTEGER, lastRefresh INTEGER)",
            "CREATE TABLE magazines (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, contributor INTEGER, descriptor BLOB)",
            "CREATE TABLE boards (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, descriptor BLOB)",
    };

    SQLiteDatabase db;
    String table;
    Cursor cursor;

    protected abstract void execute();

    final void run(SQLiteDatabase db, String table) {
        this.db = db;
        this.table = table;
        try {
            execute();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    public final void query(String sql, String... args) {
        if (cursor != null) {
            cursor.close();
        }
        cursor = db.rawQuery(sql, args);
    }

    /** True when a row changed. */
    public final boolean update(ContentValues values, String where, String[] args) {
        return db.update(table, values, where, args) > 0;
    }

    /** The new row's id, or -1 when the insert failed. */
    public final long insert(ContentValues values) {
        return db.insert(table, null, values);
    }

    /** Deletes the rows that match; a null where deletes every row. */
    public final int delete(String where, String[] args) {
        return db.delete(table, where, args);
    }

    public final boolean tableExists(String name) {
        try (Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{name})) {
            return tables.moveToNext();
        }
    }

    public final byte[] getBlob(String column) {
        return cursor.getBlob(cursor.getColumnIndexOrThrow(column));
    }

    public final long getLong(String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    public final int getInt(String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    public final boolean getBoolean(String column) {
        return getInt(column) != 0;
    }
}
