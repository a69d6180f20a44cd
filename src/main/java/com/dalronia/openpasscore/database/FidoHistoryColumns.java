/*
 * Defines the FIDO history table, listing its column names and its CREATE statement, which
 * DBOpenHelper runs in createDB and uses in its history queries. _ID comes from BaseColumns as
 * "_id".
 */
package com.dalronia.openpasscore.database;

import android.provider.BaseColumns;

public class FidoHistoryColumns implements BaseColumns
{
  public static final String _TABLE_NAME = "TB_FIDO_HISTORY";
  public static final String USER_ID="user_id";
  public static final String AUTH_TYPE="auth_type";
  public static final String APPID="appid";
  public static final String AUTH_DATE="auth_date";
  public static final String AUTH_TIME="auth_time";
  public static final String OPERATION="operation";
  public static final String STATE="state";

  /**
   * Every column except _id is NOT NULL. _id is assigned automatically and never reused.
   */
  public static final String _CREATE =
          "create table "+ _TABLE_NAME+
                  "("+ _ID+" integer primary key autoincrement, "
                  +USER_ID+" text not null , "
                  +APPID+" text not null , "
                  +AUTH_TYPE+" text not null , "
                  +AUTH_DATE+" text not null , "
                  + AUTH_TIME + " text not null , "
                  + OPERATION+" text not null , "
                  + STATE + " text not null "
                  + ");";
}
