/*
 * Defines the FIDO user table, listing its column names and the CREATE statement run in createDB.
 * All columns except the auto-assigned _id from BaseColumns are NOT NULL.
 */
package com.dalronia.openpasscore.database;

import android.provider.BaseColumns;

public class FidoUserColumns implements BaseColumns
{
  public static final String _TABLE_NAME = "TB_FIDO_USER";
  public static final String USER_ID="user_id";
  public static final String B64KEYID="b64keyid";
  public static final String AUTH_TYPE="auth_type";
  public static final String APPID="appid";

  public static final String _CREATE =
          "create table "+ _TABLE_NAME+
                  "("+ _ID+" integer primary key autoincrement, "
                  +USER_ID+" text not null , "
                  + B64KEYID + " text not null , "
                  + AUTH_TYPE + " text not null , "
                  + APPID+" text not null "
                  + "); ";
}
