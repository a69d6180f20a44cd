/*
 * Collects the parts of one threat report: user info, custom info, a result code, per-category
 * threat app lists, spoofing records, behavior detection info and device status. Only customInfo,
 * ret and mobileDeviceThreatInfo carry @Expose, so a Gson instance that requires @Expose
 * serializes just those three, under their field names rather than the accessor names. Several
 * accessors use other names than their fields (getResult for ret, getSpoofingData for
 * manipulatedCallInfo, getThreatAppData for mobileDeviceThreatInfo). Setters store the given
 * references as they are.
 */
package com.telsarix.v3mobileplus.spoofing.item;

import com.telsarix.database.entity.SpoofingData;
import com.telsarix.v3mobileplus.interoperation.rulechecker.item.BehaviorDetectionInfo;
import com.telsarix.v3mobileplus.interfaces.arsinterface.item.UserInfo;
import com.google.gson.annotations.Expose;

import java.util.List;

public class ThreatInfoItem {
    private UserInfo userInfo;
    @Expose
    private CustomInfoItem customInfo;
    /**
     * The result code reads "0" until setResult stores another string.
     */
    @Expose
    private String ret = "0";
    @Expose
    private List<MsdkItem> mobileDeviceThreatInfo;
    /**
     * Not exposed, so an expose-only Gson leaves this list out, as it does userInfo,
     * behaviorDetectionInfo and deviceStatus.
     */
    private List<SpoofingData> manipulatedCallInfo;
    private BehaviorDetectionInfo behaviorDetectionInfo;
    private DeviceStatus deviceStatus;

    public BehaviorDetectionInfo getBehaviorDetectionInfo() {
        return this.behaviorDetectionInfo;
    }

    public CustomInfoItem getCustomInfoItem() {
        return this.customInfo;
    }

    public DeviceStatus getDeviceStatus() {
        return this.deviceStatus;
    }

    public String getResult() {
        return this.ret;
    }

    public List<SpoofingData> getSpoofingData() {
        return this.manipulatedCallInfo;
    }

    public List<MsdkItem> getThreatAppData() {
        return this.mobileDeviceThreatInfo;
    }

    public UserInfo getUserINfoItem() {
        return this.userInfo;
    }

    public void setBehaviorDetectionInfo(BehaviorDetectionInfo behaviorDetectionInfo) {
        this.behaviorDetectionInfo = behaviorDetectionInfo;
    }

    public void setCustomInfoItem(CustomInfoItem customInfoItem) {
        this.customInfo = customInfoItem;
    }

    public void setDeviceStatus(DeviceStatus deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public void setResult(String result) {
        this.ret = result;
    }

    public void setSpoofingData(List<SpoofingData> spoofingData) {
        this.manipulatedCallInfo = spoofingData;
    }

    public void setThreatAppData(List<MsdkItem> threatAppData) {
        this.mobileDeviceThreatInfo = threatAppData;
    }

    public void setUserINfoItem(UserInfo userInfoItem) {
        this.userInfo = userInfoItem;
    }
}
