package com.dalronia.cloud;

/**
 * What the billing screen needs for one CA charge: whether it is for an issue (else a renewal),
 * the reference number or serial the charge is for, and the CA's order numbers (opp, tno).
 */
public class BillInfo {
    public final boolean isIssue;
    public final String param;
    public final String opp;
    public final String tno;

    /**
     * Values are stored as given and none is checked, so a null opp or tno stays null.
     */
    public BillInfo(boolean isIssue, String param, String opp, String tno) {
        this.isIssue = isIssue;
        this.param = param;
        this.opp = opp;
        this.tno = tno;
    }
}
