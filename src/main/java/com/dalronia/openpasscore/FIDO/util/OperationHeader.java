package com.dalronia.openpasscore.FIDO.util;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Vector;

/*
 <code>
 {
   "upv":Version,
   "op":string,
   "appID":string,
   "serverData":string,
   "exts":vector<Extension>
 }
 </code>
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class OperationHeader {

    @JsonProperty("upv")
    Version upv;
    @JsonProperty("op")
    String op;
    @JsonProperty("appID")
    public String appID;
    @JsonProperty("serverData")
    String serverData;
    @JsonProperty("exts")
    Vector<Extension> exts;

    private String errormsg;
    private int errorcode;

    /**
     * Extensions start null so that an empty header has no "exts" list until one is added.
     */
    public OperationHeader() {
        exts = null;
    }

    /**
     * Creates the list lazily on first add, so callers need not pre-initialise exts.
     */
    public void addExts(Extension ext) {
        if (exts == null)
            exts = new Vector<Extension>();

        exts.add(ext);
    }

    /**
     * Excluded from JSON so this count is not emitted as a property; returns 0 rather than failing
     * when exts is null.
     */
    @JsonIgnore
    public int getTxtsSize() {
        if (exts == null)
            return 0;

        return exts.size();
    }

    public void setUpv(Version upv) {
        this.upv = upv;
    }

    /**
     * Always replaces upv with a new Version instead of changing the current one.
     */
    public void setUpv(short major, short minor) {
        upv = new Version();

        upv.setMajor(major);
        upv.setMinor(minor);
    }

    /**
     * @return the appID
     */
    public String getAppID() {
        return appID;
    }

    /**
     * @return the errorcode
     */
    @JsonIgnore
    public int getErrorcode() {
        return errorcode;
    }

    /**
     * @return the errormsg
     */
    @JsonIgnore
    public String getErrormsg() {
        return errormsg;
    }

    /**
     * @return the exts
     */
    public Vector<Extension> getExts() {
        return exts;
    }

    /**
     * @return the op
     */
    public String getOp() {
        return op;
    }

    /**
     * @return the serverData
     */
    public String getServerData() {
        return serverData;
    }

    /**
     * @return the upv
     */
    public Version getUpv() {
        return upv;
    }

    /**
     * @param appID the appID to set
     */
    public void setAppID(String appID) {
        this.appID = appID;
    }

    /**
     * @param errorcode the errorcode to set
     */
    @JsonIgnore
    public void setErrorcode(int errorcode) {
        this.errorcode = errorcode;
    }

    /**
     * @param errormsg the errormsg to set
     */
    @JsonIgnore
    public void setErrormsg(String errormsg) {
        this.errormsg = errormsg;
    }

    /**
     * @param exts the exts to set
     */
    public void setExts(Vector<Extension> exts) {
        this.exts = exts;
    }

    /**
     * @param op the op to set
     */
    public void setOp(String op) {
        this.op = op;
    }

    /**
     * @param serverData the serverData to set
     */
    public void setServerData(String serverData) {
        this.serverData = serverData;
    }
}
