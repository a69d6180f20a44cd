/*
 * Carries one check result: rule ID, description, detected type, reason code and extra text. The
 * fields are package-private, so same-package code can fill them directly after the no-argument
 * constructor, while outside callers can only read them.
 */
package com.telsarix.enginesdk.rootcheck;

public class RootCheckInfo {
    String description;
    int detectedType;
    int reason;
    String extra;
    int ruleID;

    public String getDescription() {
        return this.description;
    }

    public int getDetectedType() {
        return this.detectedType;
    }

    public String getExtra() {
        return this.extra;
    }

    public int getReason() {
        return this.reason;
    }

    public int getRuleID() {
        return this.ruleID;
    }

    public RootCheckInfo() {

    }

    public RootCheckInfo(int ruleID, String description, int detectedType, int reason, String extra) {
        this.ruleID = ruleID;
        this.description = description;
        this.detectedType = detectedType;
        this.reason = reason;
        this.extra = extra;
    }
}
