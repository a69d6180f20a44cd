/*
 * Mutable holder of four strings (an app id, a company id, a last upload time and an upload type),
 * each set and read through a plain getter and setter with no validation.
 */
package com.dalronia.openpasscore.database.dto;

public class CmsUploadHistoryDTO
{
    private String mAppId;
    private String mCompanyId;
    /**
     * Kept as text; a new object returns null here until the setter runs.
     */
    private String mLastUploadTime;
    private String mUploadType;

    public String getAppId()
    {
        return this.mAppId;
    }

    public String getCompanyId()
    {
        return this.mCompanyId;
    }

    public String getLastUploadTime()
    {
        return this.mLastUploadTime;
    }

    public String getUploadType()
    {
        return this.mUploadType;
    }

    public void setAppId(String appId)
    {
        this.mAppId = appId;
    }

    public void setCompanyId(String companyId)
    {
        this.mCompanyId = companyId;
    }

    public void setLastUploadTime(String lastUploadTime)
    {
        this.mLastUploadTime = lastUploadTime;
    }

    public void setUploadType(String uploadType)
    {
        this.mUploadType = uploadType;
    }
}
