/*
 * Holds one recent-message entry, including a company logo bitmap, as private fields with plain
 * getters and setters and no validation. String fields start empty and the logo starts null until
 * it is set.
 */
package com.elnolio.az.network.vo;

import android.graphics.Bitmap;

public class RecentMSGVO {

    private String msgID = "";

    private String msgText = "";

    private String msgTime = "";

    private String companyID = "";

    private String contentsType = "";

    private String companyName = "";

    /**
     * Stays null until setCompanyLogo is called, so readers of getCompanyLogo must handle a
     * missing logo.
     */
    private Bitmap companyLogo = null;

    public String getCompanyID() {
        return companyID;
    }

    public Bitmap getCompanyLogo() {
        return companyLogo;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getContentsType() {
        return contentsType;
    }

    public String getMsgID() {
        return msgID;
    }

    public String getMsgText() {
        return msgText;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public void setCompanyLogo(Bitmap companyLogo) {
        this.companyLogo = companyLogo;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setContentsType(String contentsType) {
        this.contentsType = contentsType;
    }

    public void setMsgID(String msgID) {
        this.msgID = msgID;
    }

    public void setMsgText(String msgText) {
        this.msgText = msgText;
    }

    /**
     * The parameter is named time but is stored in msgTime.
     */
    public void setMsgTime(String time) {
        this.msgTime = time;
    }

    /**
     * Prints msgTime under the label time. The logo is printed through Bitmap's own toString
     * rather than its pixels, or as null when no logo is set.
     */
    @Override
    public String toString() {
        return "RecentMSGVO{" +
                "msgID='" + msgID + '\'' +
                ", msgText='" + msgText + '\'' +
                ", time='" + msgTime + '\'' +
                ", companyID='" + companyID + '\'' +
                ", contentsType='" + contentsType + '\'' +
                ", companyName='" + companyName + '\'' +
                ", companyLogo=" + companyLogo +
                '}';
    }
}
