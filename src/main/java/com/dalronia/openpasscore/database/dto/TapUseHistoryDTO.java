package com.dalronia.openpasscore.database.dto;

/**
 * Mutable holder of six strings (app id, company id, a hashed user id, last update time, product
 * and subject DN), each read and written by a plain getter and setter.
 */
public class TapUseHistoryDTO
{
    private String mAppId;
    private String mCompanyId;
    /**
     * No hashing happens in this class; the setter stores its argument exactly as given.
     */
    private String mHashedUserId;
    /**
     * Text, not a number, so no range or format is checked when it is set.
     */
    private String mLastUpdateTime;
    private String mProduct;
    private String mSubjectDn;

    public String getAppId()
    {
        return this.mAppId;
    }

    public String getCompanyId()
    {
        return this.mCompanyId;
    }

    public String getHashedUserId()
    {
        return this.mHashedUserId;
    }

    public String getLastUpdateTime()
    {
        return this.mLastUpdateTime;
    }

    public String getProduct()
    {
        return this.mProduct;
    }

    public String getSubjectDn()
    {
        return this.mSubjectDn;
    }

    public void setAppId(String appId)
    {
        this.mAppId = appId;
    }

    public void setCompanyId(String companyId)
    {
        this.mCompanyId = companyId;
    }

    public void setHashedUserId(String hashedUserId)
    {
        this.mHashedUserId = hashedUserId;
    }

    public void setLastUpdateTime(String lastUpdateTime)
    {
        this.mLastUpdateTime = lastUpdateTime;
    }

    public void setProduct(String product)
    {
        this.mProduct = product;
    }

    public void setSubjectDn(String subjectDn)
    {
        this.mSubjectDn = subjectDn;
    }
}
