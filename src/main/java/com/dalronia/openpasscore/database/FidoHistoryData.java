/*
 * Mutable holder for one FIDO history row, filled field by field from a cursor in DBOpenHelper's
 * history queries. Its public fields can also be read directly, bypassing the getters.
 */
package com.dalronia.openpasscore.database;

public class FidoHistoryData
{
  public int id;
  public String userid;
  public String authtype;
  public String appid;
  public String authDate;
  public String authTime;
  /**
   * Holds "reg" or "auth" for the rows the filtered queries keep. state holds "Y" or "N", as
   * written by insertFidoUseHistoryData.
   */
  public String operation;
  public String state;

  public String getAppid()
  {
    return appid;
  }

  public String getAuthDate()
  {
    return authDate;
  }

  public String getAuthTime()
  {
    return authTime;
  }

  public String getAuthtype()
  {
    return authtype;
  }

  public int getId()
  {
    return id;
  }

  public String getOperation()
  {
    return operation;
  }

  public String getState()
  {
    return state;
  }

  public String getUserid()
  {
    return userid;
  }

  public void setAppid( String appid )
  {
    this.appid = appid;
  }
  public void setAuthDate( String authdate )
  {
    this.authDate = authdate;
  }
  public void setAuthTime( String authTime )
  {
    this.authTime = authTime;
  }
  public void setAuthtype( String authtype )
  {
    this.authtype = authtype;
  }
  public void setId( int id )
  {
    this.id = id;
  }
  public void setOperation( String operation )
  {
    this.operation = operation;
  }
  public void setState( String state )
  {
    this.state = state;
  }
  public void setUserid( String userid )
  {
    this.userid = userid;
  }
}
