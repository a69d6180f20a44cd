/*
 * Holds a current and a previous ID string, both starting as empty strings; the setters store any
 * value, null included, without checks.
 */
package com.telsarix.v3mobileplus.spoofing.item;

public class AndroidId {
    private String currentId = "";
    private String previousId = "";

    public String getCurrentId() {
        return currentId;
    }

    public String getPreviousId() {
        return previousId;
    }

    public void setCurrentId(String currentId) {
        this.currentId = currentId;
    }

    public void setPreviousId(String previousId) {
        this.previousId = previousId;
    }
}
