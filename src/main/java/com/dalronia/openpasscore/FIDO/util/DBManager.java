package com.dalronia.openpasscore.FIDO.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.dalronia.openpasscore.util.LogUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Each call opens and closes its own DBHelper, so no connection is kept between calls.
 */
public class DBManager {
    private String TAG = "DBManager";

    //****************************************************************************************
    //  Purpose	   : SQLITE DB INSERT
    //  Input Data : context   - contextInfo
    //               userID -     userId
    //               keyID   -    keyId
    //               privateKey - privateKey
    //               mode -       mode
    //               appID -      appID
    //  Output     : boolean   - result(true || false)
    //****************************************************************************************
    public boolean dbInsert(Context context, String userID, String keyID, String privateKey, String mode, String appID) {
        // Only SQLiteException is caught; a null appID throws a NullPointerException from insert
        // that passes straight out.
        try {
            //	DB CLASS 호출
            DBHelper dh = new DBHelper(context);
            //	DB OPEN
            dh.open();
            //	데이터 insert
            dh.insert(userID, keyID, privateKey, mode, appID);
            //	DB CLOSE
            dh.close();

            //	로그 PRINT
            LogUtil.d(TAG, "Insert Success");
            // True means no exception, not that a row was added; insert's -1 result is ignored.
            return true;
        } catch (SQLiteException e) {
            //	에러 로그 PRINT
            LogUtil.d(TAG, e.getMessage());
            LogUtil.d(TAG, "Insert Fail");
            return false;
        }
    }

    //********************************************************************
    //  Purpose	   : SQLITE DB SELECT_KEYID
    //  Input Data : context - contextinfo
    //               KeyId - keyId
    //  Output     : cursor - Cursor
    //********************************************************************

    public Cursor dbSelect_keyid(Context context, String KeyId) {
        //	DB CLASS 호출
        DBHelper db = new DBHelper(context);
        //	DB OPEN
        db.open();
        //	데이터 select
        Cursor cursor = db.select_keyid(KeyId);
        // Places the cursor on the first row so callers can read columns at once; on an empty
        // result it sits past the end.
        cursor.moveToFirst();
        //	DB CLOSE
        db.close();

        // The helper is closed before the cursor is read, so reads depend on rows the cursor has
        // already loaded; the caller must close the cursor.
        return cursor;
    }

    //********************************************************************
    //  Purpose	   : SQLITE DB SELECT_USERID
    //  Input Data : context - contextinfo
    //               userId - 유저 아이디
    //  Output     : cursor - Cursor
    //********************************************************************
    public Cursor dbSelect_userid(Context context, String userId) {
        //	DB CLASS 호출
        DBHelper db = new DBHelper(context);
        //	DB OPEN
        db.open();
        //	데이터 select
        Cursor cursor = db.select_userid(userId);
        cursor.moveToFirst();
        //	DB CLOSE
        db.close();

        return cursor;
    }

    //********************************************************************
    //  Purpose	   : SQLITE DB SELECT_TYPE
    //  Input Data : context - contextinfo
    //               TYPE - request type
    //  Output     : cursor - Cursor
    //********************************************************************

    public Cursor dbSelect_type(Context context, String TYPE) {
        //	DB CLASS 호출
        DBHelper db = new DBHelper(context);
        //	DB OPEN
        db.open();
        //	데이터 select
        Cursor cursor = db.select_type(TYPE);
        cursor.moveToFirst();
        //	DB CLOSE
        db.close();
        return cursor;
    }

    //********************************************************************
    //  Purpose	   : SQLITE DB SELECT_USERID_TYPE
    //  Input Data : context - contextinfo
    //               userId - 유저 아이디
    //               TYPE - request type
    //  Output     : cursor - Cursor
    //********************************************************************

    public Cursor dbSelect_userid_type(Context context, String userId, String TYPE) {
        //	DB CLASS 호출
        DBHelper db = new DBHelper(context);
        //	DB OPEN
        db.open();
        //	데이터 select
        Cursor cursor = db.select_userid_type(userId, TYPE);
        cursor.moveToFirst();
        //	DB CLOSE
        db.close();

        return cursor;
    }

    public Cursor dbSelect_userid_appid(Context context, String userId, String appid) {
        DBHelper db = new DBHelper(context);
        db.open();
        Cursor cursor = db.select_userid_appid(userId, appid);
        // Same pattern as the other selects: move to the first row, close the DB, return the
        // cursor.
        cursor.moveToFirst();
        db.close();
        return cursor;
    }

    public Cursor dbSelect_userid_type_appid(Context context, String userId, String TYPE, String appid) {
        DBHelper db = new DBHelper(context);
        db.open();
        Cursor cursor = db.select_userid_type_appid(userId, TYPE, appid);
        cursor.moveToFirst();
        db.close();
        return cursor;
    }

    //********************************************************************
    //  Purpose	   : SQLITE DB DELETE
    //  Input Data : context - contextinfo
    //               keyID - keyId
    //  Output     : boolean   - true || false
    //********************************************************************
    public boolean dbDelete(Context context, String keyID) {
        try {
            //	DB CLASS 호출
            DBHelper dh = new DBHelper(context);
            //	DB OPEN
            dh.open();
            //	데이터 원본 DELETE
            dh.deleteRow(keyID);
            //	DB CLOSE
            dh.close();

            // True even when no row had this keyID, since deleteRow's result is dropped.
            return true;
        } catch (SQLiteException e) {
            //	에러 로그 PRINT
            LogUtil.d(TAG, e.getMessage());
            return false;
        }
    }

    //********************************************************************
    //  Purpose	   : SQLITE DB DELETEALL
    //  Input Data : context - contextinfo
    //  Output     : boolean   - true || false
    //********************************************************************
    public boolean dbDeleteAll(Context context) {
        try {
            //	DB CLASS 호출
            DBHelper dh = new DBHelper(context);
            //	DB OPEN
            dh.open();
            //	데이터 원본 DELETEALL
            dh.deleteAll();
            //	DB CLOSE
            dh.close();

            // True on an already empty table as well.
            return true;
        } catch (SQLiteException e) {
            //	에러 로그 PRINT
            LogUtil.d(TAG, e.getMessage());
            return false;
        }
    }

    //********************************************************************
    //  Purpose	   : SQLITE DB UPDATE
    //  Input Data : context -    contextinfo
    //               userId -      유저 아이디
    //               keyId -       keyID
    //               privateKey -  privateKey
    //               mode -        등록구분
    //  Output     : boolean   - true || false
    //********************************************************************
    public boolean dbUpdate(Context context, String userId, String keyId, String privateKey, String mode) {
        try {
            //	DB CLASS 호출
            DBHelper dh = new DBHelper(context);
            //	DB OPEN
            dh.open();
            //	데이터 원본 UPDATE
            dh.update(userId, keyId, privateKey, mode);
            //	DB CLOSE
            dh.close();
            // The count of updated rows is dropped, so an unknown userId still returns true.
            return true;
        } catch (SQLiteException e) {
            //	에러 로그 PRINT
            LogUtil.d(TAG, e.getMessage());
            return false;
        }
    }

    //********************************************************************
    //  Purpose	   : Return a hash string value
    //  Input Data : str - String
    //  Output     : String - hashed String Value
    //********************************************************************
    public String makeSHA256(String str) {
        MessageDigest digest = null;
        StringBuffer hexString = null;

        try {
            // SHA-256 always gives 32 bytes, so the result is 64 lowercase hex characters.
            digest = MessageDigest.getInstance("SHA-256");
            // getBytes uses the platform default charset, so non-ASCII input hashes as those
            // bytes; null str throws.
            digest.update(str.getBytes());

            byte messageDigest[] = digest.digest();

            hexString = new StringBuffer();

            for (int i = 0; i < messageDigest.length; i++) {
                // Adding 0x100 forces three hex digits, and substring(1) keeps two with a leading
                // zero; byte 0x0A gives "10a", then "0a".
                String hex = Integer.toString((0xFF & messageDigest[i]) + 0x100, 16).substring(1);
                hexString.append(hex);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Null result; callers must check before use.
            return null;
        }

        return hexString.toString();
    }
}
