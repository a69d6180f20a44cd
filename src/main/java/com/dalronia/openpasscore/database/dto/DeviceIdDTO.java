/*
 * Mutable holder of three strings (a device id, its type and a last upload time), with getters and
 * setters that read and assign the fields directly and accept null.
 */
package com.dalronia.openpasscore.database.dto;

public class DeviceIdDTO
{
    private String mDeviceId;
    private String mDeviceIdType;
    private String mLastUploadTime;

    public String getDeviceId()
    {
        return mDeviceId;
    }

    public String getDeviceIdType()
    {
        return mDeviceIdType;
    }

    public String getLastUploadTime()
    {
        return mLastUploadTime;
    }

    public void setDeviceId(String deviceId)
    {
        mDeviceId = deviceId;
    }

    public void setDeviceIdType(String deviceIdType)
    {
        mDeviceIdType = deviceIdType;
    }

    public void setLastUploadTime(String lastUploadTime)
    {
        mLastUploadTime = lastUploadTime;
    }
}
