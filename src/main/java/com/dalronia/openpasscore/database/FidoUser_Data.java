/*
 * Plain holder for one row of user key data: public fields with matching getters and setters, plus
 * getAAID, which derives its value from authtype alone.
 */
package com.dalronia.openpasscore.database;

public class FidoUser_Data {
    public int id;
    public String appid;
    public String userid;
    public String authtype;
    public String b64keyid;

    public int getId() {
        return id;
    }

    public String getAppid() {
        return appid;
    }

    public String getUserid() {
        return userid;
    }

    public String getAuthtype() {
        return authtype;
    }

    public String getB64keyid() {
        return b64keyid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setAuthtype(String type) {
        this.authtype = type;
    }

    public void setB64keyid(String b64keyid) {
        this.b64keyid = b64keyid;
    }

    /**
     * Returns the first fixed string only when authtype equals "FINGER" exactly (case-sensitive),
     * the second for any other non-null authtype, and null when authtype was never set.
     */
    public String getAAID() {
        if(authtype!=null) {
            if(authtype.equals("FINGER"))
                return "0036#0001";
            else
                return "0036#0101";
        }
        else
            return null;
    }
}
