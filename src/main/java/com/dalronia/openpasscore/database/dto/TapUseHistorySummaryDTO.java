package com.dalronia.openpasscore.database.dto;

/**
 * Mutable holder of five strings (a company id, a hashed user id, a last update time, a product
 * and a use count), read and written through getters and setters.
 */
public class TapUseHistorySummaryDTO
{
    /**
     * These fields have package-private access, so other classes in this package can read or
     * assign them directly, bypassing the setters.
     */
    String mCompanyId;
    String mHashedUserId;
    String mLastUpdateTime;
    String mProduct;
    /**
     * A count held as a String, so arithmetic on it needs parsing first, e.g. Integer.parseInt; it
     * stays null until set.
     */
    String mUseCount;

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

    public String getUseCount()
    {
        return this.mUseCount;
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

    public void setUseCount(String useCount)
    {
        this.mUseCount = useCount;
    }
}
