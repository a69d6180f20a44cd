/*
 * Creates, migrates and queries the app's single SQLite database file. Android's SQLiteOpenHelper
 * calls onCreate for a new file, which builds the full current schema. For an older file it calls
 * onUpgrade, which chains per-version steps from the stored version up to 12. Callers share one
 * helper obtained through getInstance, which is built lazily by the nested holder class. The FIDO
 * methods each get the database from the helper and map rows into FidoUser_Data or FidoHistoryData
 * objects. The history queries read the whole table and filter rows in Java rather than in SQL.
 */
package com.dalronia.openpasscore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.PreferencesUtil;
import com.dalronia.openpasscore.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/*

    DB 테이블 구조

    TB_CERT_MASTER
        subject_dn               Certification Subject DN
        cert_b64                 Certification 값
        auth_type                마지막 인증 종류
        service_type
        serial
        service_detail

    TB_CERT_DETAIL
        subject_dn               Certification Subject DN
        auth_type                인증 종류
        keystore_alias
        ta_key_id                TA 내 키 Id
        protection_type          인증서 보호타입

    TB_CERT_USE_HISTORY
        subject_dn               Certification Subject DN
        company_id               회사 Id
        app_id                   App Id
        auth_type                인증 종류
        sign_success_yn          서명성공(Y), 서명실패(N)
        last_update_time         최종 갱신 시각
        company_name             회사명
        app_name                 App 명

    TB_CERT_AUTH_LOCK
        subject_dn               Certification Subject DN
        auth_type                인증 종류
        fail_count               실패 카운트
        last_update_time         최종 갱신 시각

    TB_OTP_MASTER
        subject_dn               Certification Subject DN
        company_id               회사 Id
        app_id                   App Id
        ta_key_id                TA 내 키 Id
        company_name             회사명
        issue_time               OTP 발급된 시각

    TB_TAP_USE_HISTORY
        hashed_user_id           해싱한 User id
        subject_dn               Certification Subject DN
        company_id               회사 Id
        app_id                   App Id
        last_update_time         최종 갱신 시각
        product                  제품 종류

    TAP_HISTORY_SEND_LOG
        company_id               회사 Id
        product                  제품 종류
        year_month               사용기록의 날짜
        used_dt                  사용기록
        send_status              사용기록의 전송 여부
*/

public class DBOpenHelper extends SQLiteOpenHelper {

  /**
   * Log tag used only by the version-mismatch message in onUpgrade.
   */
  private final String TAG = "DBOpenHelper";

  // If you change the database schema, you must increment the database version
  private static final int DATABASE_VERSION = 12;

  /**
   * File name opened by the shared instance. DATABASE_VERSION (12) is what onUpgrade treats as the
   * latest version, and the last case of its switch reaches it.
   */
  public static final String DATABASE_NAME = "OpenPass.db";

  /**
   * SQLiteOpenHelper does not open the file here. The first getWritableDatabase or
   * getReadableDatabase call opens it and then triggers onCreate or onUpgrade.
   */
  public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
  }

  /**
   * The instance is built when this holder class is first initialised, which happens on the first
   * getInstance call. JVM class initialisation runs it once even with concurrent callers. Global
   * must already be able to supply the application context at that moment.
   */
  public static class Singleton {
    private static final DBOpenHelper instance =
        new DBOpenHelper(
            Global.getInstance().getApplicationContext(),
            DBOpenHelper.DATABASE_NAME,
            null,
            DBOpenHelper.DATABASE_VERSION);

    private Singleton() {}
  }

  /**
   * Returns the same helper on every call. The constructor stays public, so other code can still
   * build separate helpers with their own name or version.
   */
  public static DBOpenHelper getInstance() {
    return Singleton.instance;
  }

  /**
   * Runs on every open, after any onCreate or onUpgrade. It adds nothing beyond the base
   * behaviour.
   */
  @Override
  public void onOpen(SQLiteDatabase db) {
    super.onOpen(db);
  }

  /**
   * Builds every table in its latest form in one pass. New files therefore already have the
   * columns and tables the upgrade steps add: product, serial, service_detail, protection_type and
   * the send-log table. No statement is conditional, so running this against a file that already
   * holds these tables would fail at the first CREATE TABLE.
   */
  private void createDB(SQLiteDatabase db) {
    db.execSQL(DBScheme.CertMaster.QUERY_CREATE_TABLE);
    db.execSQL(DBScheme.CertDetail.QUERY_CREATE_TABLE);
    db.execSQL(DBScheme.CertUseHistory.QUERY_CREATE_TABLE);
    db.execSQL(DBScheme.CertAuthLock.QUERY_CREATE_TABLE);
    db.execSQL(DBScheme.OtpMaster.QUERY_CREATE_TABLE);
    db.execSQL(DBScheme.TapUseHistory.QUERY_CREATE_TABLE);
    db.execSQL(DBScheme.TapUseHistorySendLog.QUERY_CREATE_TABLE);
    db.execSQL(DBScheme.DeviceId.QUERY_CREATE_TABLE);
    db.execSQL(DBScheme.CmsUploadHistory.QUERY_CREATE_TABLE);
    db.execSQL(DBScheme.PushMsgs.QUERY_CREATE_TABLE);
    // The two FIDO tables take their SQL from their own column classes rather than from DBScheme.
    db.execSQL(FidoHistoryColumns._CREATE);
    db.execSQL(FidoUserColumns._CREATE);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // SQLiteOpenHelper calls this only for a file whose stored version is 0. Afterwards it records
    // version 12 without calling onUpgrade, so fresh installs never run the upgrade steps.
    createDB(db);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // A mismatch is only logged. The switch below still runs every step from oldVersion up to 12,
    // regardless of newVersion.
    if (DATABASE_VERSION != newVersion) {
      LogUtil.e(
          TAG,
          "Requested upgrade target version is not the latest version.\nrequested: "
              + newVersion
              + "\nlatest: "
              + DATABASE_VERSION);
    }

    // 각 단계는 다음 단계로 이어서 실행됩니다 (fall through)
    switch (oldVersion) {
      // Example: oldVersion 9 enters case 9 and runs V9→10, then V10→11, then V11→12. An
      // oldVersion below 6, or 12 itself, matches no case and changes nothing. Each step assumes
      // the earlier ones have run, so a new version needs a new case appended at the end.
      case 6:
        upgradeV6toV7(db);
      case 7:
        upgradeV7toV8(db);
      case 8:
        upgradeV8toV9(db);
      case 9:
        upgradeV9toV10(db);
      case 10:
        upgradeV10toV11(db);
      case 11:
        upgradeV11toV12(db);
    }
  }

  // COL_NAME_PRODUCT 칼럼 추가
  private void upgradeV6toV7(SQLiteDatabase db) {
    // The ALTER must come first, because the data step below relies on the upgraded table.
    db.execSQL(DBScheme.TapUseHistory.QUERY_ALTER_ADD_PRODUCT);

    // Reads the "DEV_KEY" preference with an empty default. When StringUtil.isNotNull rejects the
    // value, no row is touched.
    String hashedUserIdInPref = PreferencesUtil.getString("DEV_KEY", "");
    if (StringUtil.isNotNull(hashedUserIdInPref)) {
      ContentValues values = new ContentValues(2);
      values.put(DBScheme.TapUseHistory.COL_NAME_HASHED_USER_ID, hashedUserIdInPref);
      // The null where clause writes the same hashed_user_id into every existing row, overwriting
      // any value already there. For example, three rows all receive the preference value.
      db.update(DBScheme.TableNames.TAP_USE_HISTORY, values, null, null);
    }
  }
  // COL_NAME_CERT_SERIAL 칼럼 추가
  private void upgradeV7toV8(SQLiteDatabase db) {
    // The column is added with a default, so existing rows receive it and the NOT NULL rule holds
    // for them.
    db.execSQL(DBScheme.CertMaster.QUERY_ALTER_ADD_SERIAL);
  }
  // COL_NAME_SERVICE_DETAIL 칼럼 추가
  private void upgradeV8toV9(SQLiteDatabase db) {
    // Existing certificate rows receive the column default "s" defined in
    // QUERY_ALTER_ADD_SERVICE_DETAIL.
    db.execSQL(DBScheme.CertMaster.QUERY_ALTER_ADD_SERVICE_DETAIL);
  }
  // auth_type 이 14 인 TB_CERT_DETAIL 행의 keystore_alias 를 44 로 변경
  private void upgradeV9toV10(SQLiteDatabase db) {
    // Reached only when upgrading from version 9 or below. Files created fresh never get this
    // rewrite.
    db.execSQL(DBScheme.CertDetail.QUERY_UPDATE_OLD_PATTERN_INFO);
  }
  // TAP_HISTORY_SEND_LOG 테이블 생성
  private void upgradeV10toV11(SQLiteDatabase db) {
    // createDB already makes this table for new files. onUpgrade reaches this step only from
    // oldVersion 10 or below, where the table does not exist yet.
    db.execSQL(DBScheme.TapUseHistorySendLog.QUERY_CREATE_TABLE);
  }

  // protection_type 칼럼 추가 (기본값 tap)
  // auth_type 이 11 인 경우 보호타입을 npki 로 설정
  // service_detail 앞뒤 공백 제거
  private void upgradeV11toV12(SQLiteDatabase db) {
    // Order matters: the column must exist before the NPKI update writes to it. Every row the
    // update does not match keeps the default "tap".
    db.execSQL(DBScheme.CertDetail.QUERY_ALTER_ADD_PROTECTION_TYPE);
    db.execSQL(DBScheme.CertDetail.QUERY_UPDATE_PROTECTION_TYPE_NPKI);
    // The update has no WHERE clause, so every certificate row is trimmed. For example, " abc "
    // becomes "abc".
    db.execSQL(DBScheme.CertMaster.QUERY_TRIM_SERVICE_DETAIL);
  }

  public void deleteNotiMessageData() {

  }

  // Fido _user table
  public long insertFidoData(
      String userId, String fidoRawKeyData, String authtype, String fidoServerUrl) throws SQLException {
    // Returns the new row's _id, or -1 when SQLiteDatabase.insert reports a failure. All four
    // columns are NOT NULL, so a null argument makes the insert fail that way.
    SQLiteDatabase db = getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put(FidoUserColumns.USER_ID, userId);
    values.put(FidoUserColumns.B64KEYID, fidoRawKeyData);
    values.put(FidoUserColumns.AUTH_TYPE, authtype);
    values.put(FidoUserColumns.APPID, fidoServerUrl);
    return db.insert(FidoUserColumns._TABLE_NAME, "", values);
  }

  public List<FidoUser_Data> selectAllFidoData() throws SQLException {
    SQLiteDatabase db = getReadableDatabase();
    // Equivalent to SELECT * with no ORDER BY, so rows come back in whatever order SQLite returns
    // them.
    Cursor cursor = db.query(FidoUserColumns._TABLE_NAME, null, null, null, null, null, null);
    List<FidoUser_Data> fidoList = new ArrayList<FidoUser_Data>();

    // On an empty table moveToNext is false at once, and the method returns an empty list.
    while (cursor.moveToNext()) {
      FidoUser_Data data = new FidoUser_Data();
      // Column indexes are looked up by name for each row. _ID is the "_id" column inherited from
      // BaseColumns.
      data.setId(cursor.getInt(cursor.getColumnIndex(FidoUserColumns._ID)));
      data.setUserid(cursor.getString(cursor.getColumnIndex(FidoUserColumns.USER_ID)));
      data.setB64keyid(cursor.getString(cursor.getColumnIndex(FidoUserColumns.B64KEYID)));
      data.setAuthtype(cursor.getString(cursor.getColumnIndex(FidoUserColumns.AUTH_TYPE)));
      data.setAppid(cursor.getString(cursor.getColumnIndex(FidoUserColumns.APPID)));
      fidoList.add(data);
    }
    return fidoList;
  }

  /**
   * Replaces the key id and auth type in every row whose user_id equals userid, and leaves appid
   * unchanged. When no row matches, nothing changes and no error is raised; the affected-row count
   * is discarded.
   */
  public void updateFidodata(String userid, String rawkeyid, String authtype) throws SQLException {
    SQLiteDatabase db = getReadableDatabase();
    ContentValues values = new ContentValues();
    values.put(FidoUserColumns.B64KEYID, rawkeyid);
    values.put(FidoUserColumns.AUTH_TYPE, authtype);
    db.update(FidoUserColumns._TABLE_NAME, values, FidoUserColumns.USER_ID + "=?", new String[] {userid});
  }

  /**
   * Removes every row whose b64keyid equals the argument, whatever its user_id.
   */
  public void deleteFidoKeyID(String rawkeyid) throws SQLException {
    SQLiteDatabase db = this.getWritableDatabase();

    db.delete(
        FidoUserColumns._TABLE_NAME,
        FidoUserColumns.B64KEYID + " = ?",
        new String[] {String.valueOf(rawkeyid)});
  }

  // Fido _history table

  public long insertFidoUseHistoryData(
      String userid,
      String appid,
      String authtype,
      String operation,
      String authdate,
      String authtime,
      boolean state)
      throws SQLException {
    // Returns the new _id, or -1 when the insert fails. Every history column is NOT NULL, so each
    // string argument needs a value.
    SQLiteDatabase db = getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put(FidoHistoryColumns.USER_ID, userid);
    values.put(FidoHistoryColumns.APPID, appid);
    values.put(FidoHistoryColumns.AUTH_TYPE, authtype);
    values.put(FidoHistoryColumns.AUTH_DATE, authdate);
    values.put(FidoHistoryColumns.AUTH_TIME, authtime);
    values.put(FidoHistoryColumns.OPERATION, operation);
    // The boolean is stored as text: true becomes "Y" and false becomes "N".
    values.put(FidoHistoryColumns.STATE, (state) ? "Y" : "N");

    return db.insert(FidoHistoryColumns._TABLE_NAME, "", values);
  }

  public List<FidoHistoryData> selectFIDORegHistoryData() throws SQLException {
    SQLiteDatabase db = getReadableDatabase();
    // Reads the whole history table and keeps only rows whose operation is exactly "reg". For
    // other rows only the operation column is read before the row is skipped.
    Cursor cursor = db.query(FidoHistoryColumns._TABLE_NAME, null, null, null, null, null, null);
    List<FidoHistoryData> fidolist = new ArrayList<FidoHistoryData>();

    while (cursor.moveToNext()) {
      FidoHistoryData data = new FidoHistoryData();
      data.setOperation(cursor.getString(cursor.getColumnIndex(FidoHistoryColumns.OPERATION)));
      // operation is a NOT NULL column, so getOperation() returns a value here.
      if (data.getOperation().equals("reg")) {
        data.setId(cursor.getInt(cursor.getColumnIndex(FidoHistoryColumns._ID)));
        data.setUserid(cursor.getString(cursor.getColumnIndex(FidoHistoryColumns.USER_ID)));
        data.setAppid(cursor.getString(cursor.getColumnIndex(FidoHistoryColumns.APPID)));
        data.setAuthtype(cursor.getString(cursor.getColumnIndex(FidoHistoryColumns.AUTH_TYPE)));
        data.setAuthTime(cursor.getString(cursor.getColumnIndex(FidoHistoryColumns.AUTH_TIME)));
        data.setAuthDate(cursor.getString(cursor.getColumnIndex(FidoHistoryColumns.AUTH_DATE)));
        data.setState(cursor.getString(cursor.getColumnIndex(FidoHistoryColumns.STATE)));
        fidolist.add(data);
      }
    }
    return fidolist;
  }

  public List<FidoHistoryData> selectAllFIDOUseHistoryData() throws SQLException {
    SQLiteDatabase db = getReadableDatabase();
    // Returns every history row, whatever its operation, with all eight fields filled in.
    Cursor cursor = db.query(FidoHistoryColumns._TABLE_NAME, null, null, null, null, null, null);
    List<FidoHistoryData> fidolist = new ArrayList<FidoHistoryData>();

    while (cursor.moveToNext()) {
      FidoHistoryData data = new FidoHistoryData();
      data.setId(cursor.getInt(cursor.getColumnIndex(FidoHistoryColumns._ID)));
      data.setUserid(cursor.getString(cursor.getColumnIndex(FidoHistoryColumns.USER_ID)));
      data.setAppid(cursor.getString(cursor.getColumnIndex(FidoHistoryColumns.APPID)));
      data.setAuthtype(cursor.getString(cursor.getColumnIndex(FidoHistoryColumns.AUTH_TYPE)));
      data.setAuthTime(cursor.getString(cursor.getColumnIndex(FidoHistoryColumns.AUTH_TIME)));
      data.setAuthDate(cursor.getString(cursor.getColumnIndex(FidoHistoryColumns.AUTH_DATE)));
      data.setOperation(cursor.getString(cursor.getColumnIndex(FidoHistoryColumns.OPERATION)));
      data.setState(cursor.getString(cursor.getColumnIndex(FidoHistoryColumns.STATE)));
      fidolist.add(data);
    }
    return fidolist;
  }

  /**
   * Scans every history row and keeps those whose operation is "auth" and whose user id, auth type
   * and app id all equal the arguments exactly, including case.
   */
  public List<FidoHistoryData> selectFIDOAuthHistoryData(String userId, String sAppId, String authType) throws SQLException {
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.query(FidoHistoryColumns._TABLE_NAME, null, null, null, null, null, null);
    List<FidoHistoryData> fidolist = new ArrayList<FidoHistoryData>();

    while (cursor.moveToNext()) {
      FidoHistoryData data = new FidoHistoryData();
      data.setOperation(cursor.getString(cursor.getColumnIndex(FidoHistoryColumns.OPERATION)));
      data.setUserid(cursor.getString(cursor.getColumnIndex(FidoHistoryColumns.USER_ID)));
      data.setAuthtype(cursor.getString(cursor.getColumnIndex(FidoHistoryColumns.AUTH_TYPE)));
      data.setAppid(cursor.getString(cursor.getColumnIndex(FidoHistoryColumns.APPID)));

      // A null argument matches nothing, because equals(null) is false. The row values come from
      // NOT NULL columns, so the getters here return values.
      if (data.getOperation().equals("auth")
          && data.getUserid().equals(userId)
          && data.getAuthtype().equals(authType)
          && data.getAppid().equals(sAppId)) {
        // The auth type was already read before the check and is not set again. User id and app id
        // are re-read with the same values.
        data.setId(cursor.getInt(cursor.getColumnIndex(FidoHistoryColumns._ID)));
        data.setUserid(cursor.getString(cursor.getColumnIndex(FidoHistoryColumns.USER_ID)));
        data.setAppid(cursor.getString(cursor.getColumnIndex(FidoHistoryColumns.APPID)));
        data.setAuthTime(cursor.getString(cursor.getColumnIndex(FidoHistoryColumns.AUTH_TIME)));
        data.setAuthDate(cursor.getString(cursor.getColumnIndex(FidoHistoryColumns.AUTH_DATE)));
        data.setState(cursor.getString(cursor.getColumnIndex(FidoHistoryColumns.STATE)));
        fidolist.add(data);
      }
    }
    return fidolist;
  }
}
