package com.dalronia.openpasscore.FIDO.util;

/**
 * Plain holder for one internal message; every field starts null, including the Integer fields, so
 * callers must null-check before unboxing mobiletype, source or target.
 */
public class InternalJsonMessage {

    private String accesskey;
    private String appid;
    private String userid;
    private String customerkey;
    private String sessionid;
    private String deviceuid;
    private String pushid;
    private String deviceid;
    private String appversion;
    private String authtype;
    private String regtoken;

    /**
     * The accessors for this field are named getASMRequestType and setRequestType, not after the
     * field, so bean-based JSON mapping exposes it under names other than "asmrequestType".
     */
    private String asmrequestType;
    private String agenturl;
    private String rpwebsession;
    private String deregflag;

    private String activecode;

    /**
     * Boxed so that an absent value stays null rather than defaulting to 0.
     */
    private Integer mobiletype;
    private String mobileno;
    private String mobilemodel;
    private String mobileversion;

    private String operation;
    private String authresponsemsg;
    private String authrequestmsg;
    private String deregrequestmsg;
    private String regrequestmsg;
    private String regresponsemsg;
    private String errorcode;
    private String errormessage;

    /**
     * Compared against the DIRECTION_* bit values in InternalJsonMessageDefine, which are Integer
     * objects; compare with equals or by unboxing, since == on boxed values is only reliable
     * inside the small-integer cache.
     */
    private Integer source;
    private Integer target;

    private String version;

    /**
     * Accessors use a lowercase "pt" after get/set, so bean introspection derives the property
     * name "ptSign" from getptSign.
     */
    private String ptSign;

    /**
     * Only a getter exists, named getAlert, so this field can be read but never set through the
     * class; it stays null unless set by reflection or field access.
     */
    private String push_alert;

    /**
     * @return the accesskey
     */
    public String getAccesskey() {
        return accesskey;
    }

    /**
     * @param accesskey the accesskey to set
     */
    public void setAccesskey(String accesskey) {
        this.accesskey = accesskey;
    }

    /**
     * @return the appid
     */
    public String getAppid() {
        return appid;
    }

    /**
     * @param appid the appid to set
     */
    public void setAppid(String appid) {
        this.appid = appid;
    }

    /**
     * @return the userid
     */
    public String getUserid() {
        return userid;
    }

    /**
     * @param userid the userid to set
     */
    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * @return the customerkey
     */
    public String getCustomerkey() {
        return customerkey;
    }

    /**
     * @param customerkey the customerkey to set
     */
    public void setCustomerkey(String customerkey) {
        this.customerkey = customerkey;
    }

    /**
     * @return the sessionid
     */
    public String getSessionid() {
        return sessionid;
    }

    /**
     * @param sessionid the sessionid to set
     */
    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    /**
     * @return the deviceuid
     */
    public String getDeviceuid() {
        return deviceuid;
    }

    /**
     * @param deviceuid the deviceuid to set
     */
    public void setDeviceuid(String deviceuid) {
        this.deviceuid = deviceuid;
    }

    /**
     * @return the pushid
     */
    public String getPushid() { return pushid; }

    /**
     * @param pushid the pushid to set
     */
    public void setPushid(String pushid) { this.pushid = pushid; }

    /**
     * @return the deviceid
     */
    public String getDeviceid() { return deviceid; }

    /**
     * @param deviceid the deviceid to set
     */
    public void setDeviceid(String deviceid) { this.deviceid = deviceid; }

    /**
     * @return the appversion
     */
    public String getAppversion() { return appversion; }

    /**
     * @param appversion the appversion to set
     */
    public void setAppversion(String appversion) { this.appversion = appversion; }

    /**
     * @return the authtype
     */
    public String getAuthtype() { return authtype; }

    /**
     * @param authtype the authtype to set
     */
    public void setAuthtype(String authtype) { this.authtype = authtype; }

    /**
     * @return the regtoken
     */
    public String getRegtoken() { return regtoken; }

    /**
     * @param regtoken the regtoken to set
     */
    public void setRegtoken(String regtoken) { this.regtoken = regtoken; }

    /**
     * @return the asmrequestType
     */
    public String getASMRequestType() {
        return asmrequestType;
    }

    /**
     * @param asmrequestType the asmrequestType to set
     */
    public void setRequestType(String asmrequestType) {
        this.asmrequestType = asmrequestType;
    }

    /**
     * @return the agenturl
     */
    public String getAgenturl() {
        return agenturl;
    }

    /**
     * @param agenturl the agenturl to set
     */
    public void setAgenturl(String agenturl) {
        this.agenturl = agenturl;
    }

    /**
     * @return the rpwebsession
     */
    public String getRpwebsession() {
        return rpwebsession;
    }

    /**
     * @param rpwebsession the rpwebsession to set
     */
    public void setRpwebsession(String rpwebsession) {
        this.rpwebsession = rpwebsession;
    }

    /**
     * @return the deregflag
     */
    public String getDeregflag() { return deregflag; }

    /**
     * @param deregflag the deregflag to set
     */
    public void setDeregflag(String deregflag) { this.deregflag = deregflag; }

    /**
     * @return the activecode
     */
    public String getActivecode() {
        return activecode;
    }

    /**
     * @param activecode the activecode to set
     */
    public void setActivecode(String activecode) {
        this.activecode = activecode;
    }

    /**
     * @return the mobiletype
     */
    public Integer getMobiletype() {
        return mobiletype;
    }

    /**
     * @param mobiletype the mobiletype to set
     */
    public void setMobiletype(Integer mobiletype) {
        this.mobiletype = mobiletype;
    }

    /**
     * @return the mobileno
     */
    public String getMobileno() {
        return mobileno;
    }

    /**
     * @param mobileno the mobileno to set
     */
    public void setMobileno(String mobileno) {
        this.mobileno = mobileno;
    }

    /**
     * @return the mobilemodel
     */
    public String getMobilemodel() {
        return mobilemodel;
    }

    /**
     * @param mobilemodel the mobilemodel to set
     */
    public void setMobilemodel(String mobilemodel) {
        this.mobilemodel = mobilemodel;
    }

    /**
     * @return the mobileversion
     */
    public String getMobileversion() {
        return mobileversion;
    }

    /**
     * @param mobileversion the mobileversion to set
     */
    public void setMobileversion(String mobileversion) {
        this.mobileversion = mobileversion;
    }

    /**
     * @return the operation
     */
    public String getOperation() {
        return operation;
    }

    /**
     * @param operation the operation to set
     */
    public void setOperation(String operation) {
        this.operation = operation;
    }

    /**
     * @return the authrequestmsg
     */
    public String getAuthrequestmsg() {
        return authrequestmsg;
    }

    /**
     * @param authrequestmsg the authrequestmsg to set
     */
    public void setAuthrequestmsg(String authrequestmsg) {
        this.authrequestmsg = authrequestmsg;
    }

    /**
     * @return the authresponsemsg
     */
    public String getAuthresponsemsg() {
        return authresponsemsg;
    }

    /**
     * @param authrespnsemsg the authresponsemsg to set
     */
    public void setAuthresponsemsg(String authrespnsemsg) {
        // The parameter name differs in spelling from the field; assignment still targets
        // authresponsemsg.
        this.authresponsemsg = authrespnsemsg;
    }

    /**
     * @return the deregrequestmsg
     */
    public String getDeregrequestmsg() {
        return deregrequestmsg;
    }

    /**
     * @param deregrequestmsg the deregrequestmsg to set
     */
    public void setDeregrequestmsg(String deregrequestmsg) {
        this.deregrequestmsg = deregrequestmsg;
    }

    /**
     * @return the regrequestmsg
     */
    public String getRegrequestmsg() {
        return regrequestmsg;
    }

    /**
     * @param regrequestmsg the regrequestmsg to set
     */
    public void setRegrequestmsg(String regrequestmsg) {
        this.regrequestmsg = regrequestmsg;
    }

    /**
     * @return the regresponsemsg
     */
    public String getRegresponsemsg() {
        return regresponsemsg;
    }

    /**
     * @param regresponsemsg the regresponsemsg to set
     */
    public void setRegresponsemsg(String regresponsemsg) {
        this.regresponsemsg = regresponsemsg;
    }

    /**
     * @return the errorcode
     */
    public String getErrorcode() {
        return errorcode;
    }

    /**
     * @param errorcode the errorcode to set
     */
    public void setErrorcode(String errorcode) {
        this.errorcode = errorcode;
    }

    /**
     * @return the errormessage
     */
    public String getErrormessage() {
        return errormessage;
    }

    /**
     * @param errormessage the errormessage to set
     */
    public void setErrormessage(String errormessage) {
        this.errormessage = errormessage;
    }

    /**
     * @return the source
     */
    public Integer getSource() {
        return source;
    }

    /**
     * @param source the source to set
     */
    public void setSource(Integer source) {
        this.source = source;
    }

    /**
     * @return the target
     */
    public Integer getTarget() {
        return target;
    }

    /**
     * @param target the target to set
     */
    public void setTarget(Integer target) {
        this.target = target;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * @return the ptSign
     */
    public String getptSign() {
        return ptSign;
    }

    /**
     * @param ptSign the ptSign to set
     */
    public void setptSign(String ptSign) {
        this.ptSign = ptSign;
    }

    /**
     * @return the alert
     */
    public String getAlert() { return push_alert; }

}
