/*
 * Holds the SQL statements and column-name constants for ten of the app's tables. DBOpenHelper
 * runs the CREATE TABLE strings in createDB and the ALTER and UPDATE strings in its per-version
 * upgrade steps. Each nested class groups one table's statements with its column names. Columns
 * shared by several tables come from CommonColumnNames, so the tables agree on names such as
 * subject_dn or company_id. Every value is a compile-time constant built by string concatenation,
 * so the statements are fixed when the code is compiled.
 */
package com.dalronia.openpasscore.database;

public class DBScheme {

    /**
     * Table names used in the CREATE, ALTER and UPDATE strings below and in DBOpenHelper's direct
     * update call.
     */
    public class TableNames {
        public static final String CERT_MASTER                      = "TB_CERT_MASTER";
        public static final String CERT_DETAIL                      = "TB_CERT_DETAIL";
        public static final String CERT_USE_HISTORY                 = "TB_CERT_USE_HISTORY";
        public static final String CERT_AUTH_LOCK                   = "TB_CERT_AUTH_LOCK";
        public static final String OTP_MASTER                       = "TB_OTP_MASTER";
        public static final String TAP_USE_HISTORY                  = "TB_TAP_USE_HISTORY";
        public static final String TAP_USE_HISTORY_SEND_LOG         = "TAP_HISTORY_SEND_LOG";
        public static final String DEVICE_ID                        = "TB_DEVICE_ID";
        public static final String CMS_UPLOAD_HISTORY               = "TB_CMS_UPLOAD_HISTORY";
        public static final String PUSH_MSGS                        = "TB_PUSH_MSGS";
    }

    /**
     * Column names shared by several tables. Changing one changes the SQL of every table that uses
     * it.
     */
    public class CommonColumnNames {
        public static final String SEQUENCE             = "seq";
        public static final String SUBJECT_DN           = "subject_dn";
        public static final String AUTH_TYPE            = "auth_type";
        public static final String KEY_ID_IN_TA         = "ta_key_id";
        public static final String TYPE                 = "type";
        public static final String COMPANY_ID           = "company_id";
        public static final String APP_ID               = "app_id";
        public static final String LAST_UPDATE_TIME     = "last_update_time";
        public static final String COMPANY_NAME         = "company_name";
        public static final String APP_NAME             = "app_name";
    }


    /**
     * Certificate table keyed on subject_dn alone, so each subject DN has one row. Its CREATE
     * string expands to "CREATE TABLE TB_CERT_MASTER(subject_dn TEXT NOT NULL , cert_b64 TEXT NOT
     * NULL , …,  PRIMARY KEY ( subject_dn ));". Fresh tables give service_detail no default, so
     * inserts into them must supply one.
     */
    public class CertMaster{
        /*  subject_dn 을 Primary key 로 설정 합니다. */
        public static final String QUERY_CREATE_TABLE = "CREATE TABLE" + " "
                + DBScheme.TableNames.CERT_MASTER               + "(" + ""
                + DBScheme.CommonColumnNames.SUBJECT_DN         + " " + "TEXT NOT NULL"         + " , "
                + CertMaster.COL_NAME_CERTB64                   + " " + "TEXT NOT NULL"         + " , "
                + DBScheme.CommonColumnNames.AUTH_TYPE          + " " + "TEXT NOT NULL"         + " , "
                + CertMaster.COL_NAME_SERVICE_TYPE              + " " + "TEXT NOT NULL"         + " , "
                + CertMaster.COL_NAME_CERT_SERIAL               + " " + "TEXT NOT NULL DEFAULT \"\""         + " , "
                + CertMaster.COL_NAME_SERVICE_DETAIL            + " " + "TEXT NOT NULL"         + " , "
                + " " + "PRIMARY KEY"                                                           + " ("
                +                                                       DBScheme.CommonColumnNames.SUBJECT_DN   + " )"
                +                                                                   ")" + ";";

        /**
         * Used by the V7→8 step. SQLite accepts a NOT NULL column in ALTER TABLE ADD only with a
         * non-null default, and that default fills the existing rows.
         */
        public static final String QUERY_ALTER_ADD_SERIAL = "ALTER TABLE" + " "
                + DBScheme.TableNames.CERT_MASTER               + " "
                + "ADD" + " "
                + CertMaster.COL_NAME_CERT_SERIAL               + " "
                + "TEXT NOT NULL DEFAULT \"\"" + " ";

        /**
         * Used by the V8→9 step. Rows that existed before the upgrade receive "s", while fresh
         * tables have no default for this column.
         */
        public static final String QUERY_ALTER_ADD_SERVICE_DETAIL = "ALTER TABLE" + " "
                + DBScheme.TableNames.CERT_MASTER               + " "
                + "ADD" + " "
                + CertMaster.COL_NAME_SERVICE_DETAIL               + " "
                + "TEXT NOT NULL DEFAULT \"s\"" + " ";

        /**
         * Used by the V11→12 step. With no WHERE clause, it rewrites service_detail in every row
         * to the same value with leading and trailing spaces removed.
         */
        public static final String QUERY_TRIM_SERVICE_DETAIL = "UPDATE" + " "
                + DBScheme.TableNames.CERT_MASTER + " " + "SET" + " "
                + CertMaster.COL_NAME_SERVICE_DETAIL + " = " + "trim(service_detail)";

        /**
         * These names are declared after the statements that use them. The qualified forward
         * references still resolve because they are constants inlined at compile time. A
         * non-constant initializer here would leave the statements reading null.
         */
        public static final String COL_NAME_CERTB64 = "cert_b64";
        public static final String COL_NAME_SERVICE_TYPE = "service_type";
        public static final String COL_NAME_CERT_SERIAL = "serial";
        /**
         * The same "auth_type" column as CommonColumnNames.AUTH_TYPE, under a second name.
         */
        public static final String COL_NAME_LAST_AUTH_TYPE = "auth_type";
        public static final String COL_NAME_SERVICE_DETAIL = "service_detail";

    }

    /**
     * Per-auth-type certificate details keyed on (subject_dn, auth_type). One certificate can hold
     * several rows, one for each auth type, while a repeated pair is rejected by the key.
     */
    public class CertDetail {
        public static final String QUERY_CREATE_TABLE = "CREATE TABLE" + " "
                + DBScheme.TableNames.CERT_DETAIL                   + "(" + ""
                + DBScheme.CommonColumnNames.SUBJECT_DN             + " " + "TEXT NOT NULL"         + " , "
                + DBScheme.CommonColumnNames.AUTH_TYPE              + " " + "TEXT NOT NULL"         + " , "
                + CertDetail.COL_NAME_KEYSTORE_ALIAS_NAME           + " " + "TEXT"                  + ", "
                + DBScheme.CommonColumnNames.KEY_ID_IN_TA           + " " + "TEXT"                  + ", "
                + CertDetail.COL_NAME_PROTECTION_TYPE               + " " + "TEXT NOT NULL"         + " , "
                + " " + "PRIMARY KEY"                                                               + " ("
                +                                                           DBScheme.CommonColumnNames.SUBJECT_DN   + ", "
                +                                                           DBScheme.CommonColumnNames.AUTH_TYPE    + " )"
                +                                                                   ")" + ";";

        /**
         * Used by the V11→12 step. Existing rows get "tap" through the default, which also
         * satisfies NOT NULL. Fresh tables declare the column without a default.
         */
        public static final String QUERY_ALTER_ADD_PROTECTION_TYPE = "ALTER TABLE" + " "
                + DBScheme.TableNames.CERT_DETAIL            + " "
                + "ADD" + " "
                + CertDetail.COL_NAME_PROTECTION_TYPE     + " "
                + "TEXT NOT NULL DEFAULT \"tap\"" + " ";

        // auth_type 이 11 (NPKI) 인 경우 보호타입을 npki 로 변경합니다
        public static final String QUERY_UPDATE_PROTECTION_TYPE_NPKI = "UPDATE" + " "
                + DBScheme.TableNames.CERT_DETAIL + " SET"
                + " " + CertDetail.COL_NAME_PROTECTION_TYPE + " = \"npki\" "
                + " WHERE"
                + " " + DBScheme.CommonColumnNames.AUTH_TYPE + " = " + "11" ;

        /**
         * Used by the V9→10 step. auth_type and keystore_alias are TEXT columns, so SQLite applies
         * TEXT affinity: rows whose auth_type is the text 14 match, and the alias is stored as the
         * text 44.
         */
        public static final String QUERY_UPDATE_OLD_PATTERN_INFO = "UPDATE" + " "
                + DBScheme.TableNames.CERT_DETAIL + " SET"
                + " " + CertDetail.COL_NAME_KEYSTORE_ALIAS_NAME + " = 44"
                + " WHERE"
                + " " + DBScheme.CommonColumnNames.AUTH_TYPE + " = " + "14" ;

        /**
         * COL_NAME_KEY_ID_IN_TA is the same "ta_key_id" column as CommonColumnNames.KEY_ID_IN_TA.
         */
        public static final String COL_NAME_KEYSTORE_ALIAS_NAME = "keystore_alias";
        public static final String COL_NAME_KEY_ID_IN_TA        = "ta_key_id";
        public static final String COL_NAME_PROTECTION_TYPE     = "protection_type";
    }

    /**
     * Signing history with no primary key, so identical rows can coexist. company_name and
     * app_name fall back to "-" when an insert omits them.
     */
    public class CertUseHistory {
        public static final String QUERY_CREATE_TABLE = "CREATE TABLE" + " "
                + DBScheme.TableNames.CERT_USE_HISTORY              + "(" + ""
                + DBScheme.CommonColumnNames.SUBJECT_DN             + " " + "TEXT NOT NULL"         + " , "
                + DBScheme.CommonColumnNames.COMPANY_ID             + " " + "TEXT NOT NULL"         + " , "
                + DBScheme.CommonColumnNames.APP_ID                 + " " + "TEXT NOT NULL"         + " , "
                + DBScheme.CommonColumnNames.AUTH_TYPE              + " " + "TEXT NOT NULL"         + " , "
                + CertUseHistory.COL_NAME_SIGN_SUCCESS_YN           + " " + "TEXT NOT NULL"         + " , "
                + DBScheme.CommonColumnNames.LAST_UPDATE_TIME       + " " + "TEXT NOT NULL"         + " , "
                + DBScheme.CommonColumnNames.COMPANY_NAME           + " " + "TEXT NOT NULL DEFAULT \"-\"" + " , "
                + DBScheme.CommonColumnNames.APP_NAME               + " " + "TEXT NOT NULL DEFAULT \"-\""
                + ");";

        public static final String COL_NAME_SIGN_SUCCESS_YN = "sign_success_yn";
    }

    /**
     * One failure counter per (subject_dn, auth_type), enforced by the composite key. fail_count
     * is the only INTEGER column and last_update_time is kept as text.
     */
    public class CertAuthLock {
        public static final String QUERY_CREATE_TABLE = "CREATE TABLE" + " "
                + DBScheme.TableNames.CERT_AUTH_LOCK                + "(" + ""
                + DBScheme.CommonColumnNames.SUBJECT_DN             + " " + "TEXT NOT NULL"         + " , "
                + DBScheme.CommonColumnNames.AUTH_TYPE              + " " + "TEXT NOT NULL"         + " , "
                + CertAuthLock.COL_NAME_FAIL_COUNT                  + " " + "INTEGER NOT NULL"      + " , "
                + DBScheme.CommonColumnNames.LAST_UPDATE_TIME       + " " + "TEXT NOT NULL"         + " , "
                + " " + "PRIMARY KEY" + " ("
                +                                                           DBScheme.CommonColumnNames.SUBJECT_DN   + ", "
                +                                                           DBScheme.CommonColumnNames.AUTH_TYPE    + " )"
                +                                                                   ")" + ";";

        public static final String COL_NAME_FAIL_COUNT = "fail_count";
    }

    /**
     * OTP entries keyed on (subject_dn, company_id, app_id), so one subject may hold several
     * entries across companies and apps. An omitted issue_time is stored as "0".
     */
    public class OtpMaster {
        public static final String QUERY_CREATE_TABLE = "CREATE TABLE" + " "
                + DBScheme.TableNames.OTP_MASTER                    + "(" + " "
                + DBScheme.CommonColumnNames.SUBJECT_DN             + " " + "TEXT NOT NULL"         + " , "
                + DBScheme.CommonColumnNames.COMPANY_ID             + " " + "TEXT NOT NULL"         + " , "
                + DBScheme.CommonColumnNames.APP_ID                 + " " + "TEXT NOT NULL"         + " , "
                + DBScheme.CommonColumnNames.KEY_ID_IN_TA           + " " + "TEXT NOT NULL"         + " , "
                + DBScheme.CommonColumnNames.COMPANY_NAME           + " " + "TEXT NOT NULL DEFAULT \"-\"" + " , "
                + OtpMaster.COL_ISSUE_TIME                          + " " + "TEXT NOT NULL DEFAULT \"0\"" + " , "
                + " " + "PRIMARY KEY" + " ("
                +                                                           DBScheme.CommonColumnNames.SUBJECT_DN   + ", "
                +                                                           DBScheme.CommonColumnNames.COMPANY_ID   + ", "
                +                                                           DBScheme.CommonColumnNames.APP_ID       + " )"
                +                                                                   ")" + ";";

        public static final String COL_ISSUE_TIME = "issue_time";
        /**
         * Same literal as CommonColumnNames.COMPANY_NAME, so both name the one column.
         */
        public static final String COL_COMPANY_NAME = "company_name";
    }

    /**
     * Usage history with no primary key. Every column except last_update_time accepts NULL. Fresh
     * tables already include product, which the V6→7 step adds to older files.
     */
    public class TapUseHistory {
        public static final String QUERY_CREATE_TABLE = "CREATE TABLE" + " "
                + DBScheme.TableNames.TAP_USE_HISTORY               + "(" + ""
                + TapUseHistory.COL_NAME_HASHED_USER_ID             + " " + "TEXT"                  + " , "
                + DBScheme.CommonColumnNames.SUBJECT_DN             + " " + "TEXT"                  + " , "
                + DBScheme.CommonColumnNames.COMPANY_ID             + " " + "TEXT"                  + " , "
                + DBScheme.CommonColumnNames.APP_ID                 + " " + "TEXT"                  + " , "
                + DBScheme.CommonColumnNames.LAST_UPDATE_TIME       + " " + "TEXT NOT NULL"         + ", "
                + TapUseHistory.COL_NAME_PRODUCT                    + " " + "TEXT"                  + " "
                + ");";

        /**
         * Used by the V6→7 step. The column is nullable and has no default, so existing rows hold
         * NULL in product until written.
         */
        public static final String QUERY_ALTER_ADD_PRODUCT = "ALTER TABLE" + " "
                + DBScheme.TableNames.TAP_USE_HISTORY               + " "
                + "ADD" + " "
                + TapUseHistory.COL_NAME_PRODUCT                    + " "
                + "TEXT" + " ";

        public static final String COL_NAME_HASHED_USER_ID = "hashed_user_id";
        public static final String COL_NAME_PRODUCT = "product";
    }

    /**
     * One send record per company, product and year_month, enforced by the composite key. A second
     * record for the same month and product conflicts with the first instead of adding a row.
     */
    public class TapUseHistorySendLog {
        public static final String QUERY_CREATE_TABLE = "CREATE TABLE" + " "
                + DBScheme.TableNames.TAP_USE_HISTORY_SEND_LOG      + "(" + ""
                + DBScheme.CommonColumnNames.COMPANY_ID             + " " + "TEXT"                  + " , "
                + TapUseHistorySendLog.COL_NAME_PRODUCT             + " " + "TEXT"                  + " , "
                + TapUseHistorySendLog.COL_NAME_YEAR_MONTH          + " " + "TEXT"                  + " , "
                + TapUseHistorySendLog.COL_NAME_USED_TIME           + " " + "TEXT"                  + " , "
                + TapUseHistorySendLog.COL_NAME_SEND_STATUS         + " " + "TEXT"                  + ", "
                + " " + "PRIMARY KEY" + " ("
                +                                                           DBScheme.CommonColumnNames.COMPANY_ID   + ", "
                +                                                           TapUseHistorySendLog.COL_NAME_PRODUCT   + ", "
                +                                                           TapUseHistorySendLog.COL_NAME_YEAR_MONTH + " )"
                +                                                                   ")" + ";";

        public static final String COL_NAME_USED_TIME = "used_dt";
        public static final String COL_NAME_YEAR_MONTH = "year_month";
        public static final String COL_NAME_SEND_STATUS = "send_status";
        /**
         * These two aliases reuse the names from CommonColumnNames and TapUseHistory, so this
         * table and the usage history table share the "company_id" and "product" column names.
         */
        public static final String COL_NAME_COMPANY_ID = CommonColumnNames.COMPANY_ID;
        public static final String COL_NAME_PRODUCT = TapUseHistory.COL_NAME_PRODUCT;
    }

    /**
     * Device ids keyed on (device_id, type), so the same id may appear once per type. All three
     * columns are NOT NULL.
     */
    public class DeviceId {
        public static final String QUERY_CREATE_TABLE = "CREATE TABLE" + " "
                + DBScheme.TableNames.DEVICE_ID                     + "(" + ""
                + DeviceId.COL_NAME_DEVICE_ID                       + " " + "TEXT NOT NULL"         + ", "
                + DeviceId.COL_NAME_DEVICE_TYPE                     + " " + "TEXT NOT NULL"         + ", "
                + DeviceId.COL_NAME_LAST_UPDATE                     + " " + "TEXT NOT NULL"         + ", "
                + " " + "PRIMARY KEY" + " ("
                +                                                           DeviceId.COL_NAME_DEVICE_ID                         + ", "
                +                                                           DeviceId.COL_NAME_DEVICE_TYPE                       + " )"
                +                                                                   ")" + ";";

        public static final String COL_NAME_DEVICE_ID = "device_id";
        public static final String COL_NAME_DEVICE_TYPE = "type";
        /**
         * Same literal as CommonColumnNames.LAST_UPDATE_TIME.
         */
        public static final String COL_NAME_LAST_UPDATE = "last_update_time";
    }

    /**
     * Upload records keyed on (company_id, app_id, type), so each company, app and upload type has
     * at most one row.
     */
    public class CmsUploadHistory {
        public static final String QUERY_CREATE_TABLE = "CREATE TABLE" + " "
                + DBScheme.TableNames.CMS_UPLOAD_HISTORY            + "(" + ""
                + DBScheme.CommonColumnNames.COMPANY_ID             + " " + "TEXT NOT NULL"         + ", "
                + DBScheme.CommonColumnNames.APP_ID                 + " " + "TEXT NOT NULL"         + ", "
                + DBScheme.CommonColumnNames.TYPE                   + " " + "TEXT NOT NULL"         + ", "
                + DBScheme.CommonColumnNames.LAST_UPDATE_TIME       + " " + "TEXT NOT NULL"         + ", "
                + " " + "PRIMARY KEY" + " ("
                +                                                           DBScheme.CommonColumnNames.COMPANY_ID           + ", "
                +                                                           DBScheme.CommonColumnNames.APP_ID               + ", "
                +                                                           DBScheme.CommonColumnNames.TYPE                 + " )"
                +                                                                   ")" + ";";

        /**
         * Aliases that map this table's own naming onto the shared column names used in its CREATE
         * string.
         */
        public static final String COL_NAME_COMPANY_ID = DBScheme.CommonColumnNames.COMPANY_ID;
        public static final String COL_NAME_APP_ID = DBScheme.CommonColumnNames.APP_ID;
        public static final String COL_NAME_UPLOAD_TYPE = DBScheme.CommonColumnNames.TYPE;
        public static final String COL_NAME_LAST_UPLOAD_TIME = DBScheme.CommonColumnNames.LAST_UPDATE_TIME;

        // COL_NAME_UPLOAD_TYPE 에 입력할 수 있는 값 목록
        public static final String VALUE_UPLOAD_TYPE_DEVICE_UNIQUE_KEY = "DEVICE_UNIQUE_KEY";
    }

    /**
     * Push messages keyed on an AUTOINCREMENT seq. SQLite never reuses a seq value after rows are
     * deleted. category is the only optional column.
     */
    public class PushMsgs {
        public static final String QUERY_CREATE_TABLE = "CREATE TABLE" + " "
                + DBScheme.TableNames.PUSH_MSGS                     + "(" + ""
                + DBScheme.CommonColumnNames.SEQUENCE               + " " + "INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
                + DBScheme.CommonColumnNames.COMPANY_ID             + " " + "TEXT NOT NULL"         + " , "
                + PushMsgs.COL_NAME_CATEGORY                        + " " + "TEXT"                  + " , "
                + PushMsgs.COL_NAME_TITLE                           + " " + "TEXT NOT NULL"         + " , "
                + PushMsgs.COL_NAME_CONTENT                         + " " + "TEXT NOT NULL"         + " , "
                + DBScheme.CommonColumnNames.LAST_UPDATE_TIME       + " " + "TEXT NOT NULL"         + " "
                + ");";

        public static final String COL_NAME_CATEGORY = "category";
        public static final String COL_NAME_TITLE = "title";
        public static final String COL_NAME_CONTENT = "content";
    }
}
