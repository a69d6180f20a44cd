/*
 * Keeps signing-key rows in a local SQLite table, one row per entry with user name, key id,
 * private key, type and app id. The nested helper creates that table the first time the database
 * is opened, and the outer class holds one writable handle obtained in open(). Callers must call
 * open() before any insert, update, delete or query, and close() when done, because both handles
 * stay null until open() runs. Queries bind their arguments as parameters and hand back the raw
 * Cursor for the caller to read.
 */
package com.dalronia.openpasscore.FIDO.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalronia.openpasscore.util.LogUtil;

public class DBHelper {

    public static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            // Database name and schema version 1; onUpgrade is called only when this number is
            // raised above the version stored on the device.
            super(context, "SIGN_DB", null, 1);
        }

        @Override
        // Create Table
        public void onCreate(SQLiteDatabase db) {
            // Runs once, when the database file is first created. ID uses AUTOINCREMENT, so ids of
            // deleted rows are not handed out again. The other columns carry no UNIQUE or NOT NULL
            // constraint, so several rows may share a USERNAME or KEYID.
            db.execSQL("CREATE TABLE SIGN_TABLE (" +
                    "	ID	INTEGER PRIMARY	KEY AUTOINCREMENT, " +
                    "USERNAME TEXT," +
                    "	KEYID TEXT," +
                    "	PRIVATEKEY TEXT, " +
                    "TYPE TEXT, " +
                    "APPID TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Used only to build the SQLiteOpenHelper in open().
     */
    private final Context mCtx;
    private DatabaseHelper mDbHelper;
    /**
     * Null until open() succeeds; every insert, update, delete and query goes through it.
     */
    private SQLiteDatabase mDb;

    //********************************************************************
    // PURPOSE
    //	Public constructor class DBHelper
    //********************************************************************
    public DBHelper(Context ctx) {
        this.mCtx = ctx;
    }

    //********************************************************************
    // PURPOSE
    //	Insert a row
    //********************************************************************
    public long insert(String userName, String keyId, String privateKey, String type, String appID) {
        ContentValues value = new ContentValues();
        value.put("USERNAME", userName);
        value.put("KEYID", keyId);
        value.put("PRIVATEKEY", privateKey);
        value.put("TYPE", type);
        // Both branches store appID unchanged, but isEmpty() is called on it, so appID must not be
        // null.
        value.put("APPID", appID.isEmpty() ? "" : appID);
        LogUtil.d("DBHelper","insert success!");
        // Returns the new row's ID, or -1 if SQLite rejects the row.
        return mDb.insert("SIGN_TABLE", null, value);
    }

    //********************************************************************
    // PURPOSE
    //	Open the database
    //********************************************************************
    public void open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        // The first call on a device triggers onCreate before the handle is returned.
        mDb = mDbHelper.getWritableDatabase();
    }

    //********************************************************************
    // PURPOSE
    //	update the database
    //********************************************************************
    public long update(String userName, String keyId, String privateKey, String TYPE) {
        ContentValues value = new ContentValues();
        value.put("KEYID", keyId);
        value.put("PRIVATEKEY", privateKey);
        value.put("TYPE", TYPE);
        // Matches every row with this USERNAME, since the column is not unique, and returns how
        // many rows changed.
        return mDb.update("SIGN_TABLE", value, "USERNAME=?", new String[]{userName});
    }
    public long update_pin(String privateKey) {
        ContentValues value = new ContentValues();
        value.put("PRIVATEKEY", privateKey);
        // Rewrites PRIVATEKEY on every row whose TYPE is exactly "PIN", whatever its user name.
        return mDb.update("SIGN_TABLE", value, "TYPE=?", new String[]{"PIN"});
    }
    public long update(String keyId, String privateKey, String TYPE) {
        ContentValues value = new ContentValues();
        value.put("KEYID", keyId);
        value.put("PRIVATEKEY", privateKey);
        value.put("TYPE", TYPE);
        // Matches every row with this KEYID; returns the number changed.
        return mDb.update("SIGN_TABLE", value, "KEYID=?", new String[]{keyId});
    }

    //********************************************************************
    // PURPOSE
    //	Return a Cursor over the list of all collects within the table
    //********************************************************************
    public Cursor AllRows() {
        // All columns and all rows, with no ORDER BY, so row order is whatever SQLite returns.
        Cursor c = mDb.query("SIGN_TABLE", null, null, null, null, null, null);

        return c;
    }

    //********************************************************************
    // PURPOSE
    //	close the database
    //********************************************************************
    public void close() {
        // Closing the helper also closes mDb; calling this before open() throws
        // NullPointerException because mDbHelper is still null.
        mDbHelper.close();
    }

    //********************************************************************
    // PURPOSE
    //	delete all rows
    //********************************************************************
    public boolean deleteAll() {
        // A null where clause deletes every row; true only when at least one row existed, so an
        // empty table gives false.
        return mDb.delete("SIGN_TABLE", null, null) > 0;
    }

    //********************************************************************
    // PURPOSE
    //	delete collect rows
    //********************************************************************
    public boolean deleteRow(String keyId) {
        // False when no row has this KEYID; when several share it, all are removed.
        return mDb.delete("SIGN_TABLE", "KEYID=?", new String[]{keyId}) > 0;
    }

    //********************************************************************
    // PURPOSE
    //	select keyId rows
    //********************************************************************
    public Cursor select_keyid(String KeyId) {
        final String SETSELECT = "SELECT * FROM SIGN_TABLE WHERE KEYID = ?";
        // String.valueOf turns a null KeyId into the text "null", so a null argument matches only
        // rows whose KEYID is literally "null" rather than throwing.
        Cursor c = mDb.rawQuery(SETSELECT, new String[]{String.valueOf(KeyId)});

        return c;
    }

    //********************************************************************
    // PURPOSE
    //	select user_id rows
    //********************************************************************
    public Cursor select_userid(String userId) {
        final String SETSELECT = "SELECT * FROM SIGN_TABLE WHERE USERNAME = ?";
        Cursor c = mDb.rawQuery(SETSELECT, new String[]{String.valueOf(userId)});

        return c;
    }

    //********************************************************************
    // PURPOSE
    //	select TYPE rows
    //********************************************************************
    public Cursor select_type(String TYPE) {
        final String SETSELECT = "SELECT * FROM SIGN_TABLE WHERE TYPE = ?";
        Cursor c = mDb.rawQuery(SETSELECT, new String[]{String.valueOf(TYPE)});

        return c;
    }

    //********************************************************************
    // PURPOSE
    //	select userid type rows
    //********************************************************************
    public Cursor select_userid_type(String userId, String TYPE) {
        final String SETSELECT = "SELECT * FROM SIGN_TABLE WHERE USERNAME = ? AND TYPE = ?";
        // Placeholders are bound in order, userId first and then TYPE; both must match.
        Cursor c = mDb.rawQuery(SETSELECT, new String[]{String.valueOf(userId), String.valueOf(TYPE)});

        return c;
    }

    /**
     * Rows for one user under one app id; an empty appid matches rows inserted with an empty
     * APPID.
     */
    public Cursor select_userid_appid(String userId, String appid) {
        final String SETSELECT = "SELECT * FROM SIGN_TABLE WHERE USERNAME = ? AND APPID = ?";
        Cursor c = mDb.rawQuery(SETSELECT, new String[]{String.valueOf(userId), String.valueOf(appid)});
        return c;
    }

    /**
     * All three conditions must hold, so this returns a subset of both select_userid_type and
     * select_userid_appid.
     */
    public Cursor select_userid_type_appid(String userId, String TYPE, String appid) {
        final String SETSELECT = "SELECT * FROM SIGN_TABLE WHERE USERNAME = ? AND TYPE = ? AND APPID = ?";
        Cursor c = mDb.rawQuery(SETSELECT, new String[]{String.valueOf(userId), String.valueOf(TYPE), String.valueOf(appid)});
        return c;
    }
}
