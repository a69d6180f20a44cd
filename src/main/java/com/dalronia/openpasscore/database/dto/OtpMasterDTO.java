/*
 * Mutable holder of an app id, a company id and name, an issue date, a key id and a subject DN,
 * each reachable through a getter and setter that store and return values unchanged.
 */
package com.dalronia.openpasscore.database.dto;

public class OtpMasterDTO
{
    private String mAppId;
    private String mCompanyId;
    private String mCompanyName;
    /**
     * A long, not a String like the other times in this package, so callers must convert when
     * mixing the two; a fresh object holds 0.
     */
    private long mIssueDate;
    private String mKeyIdInTA;
    private String mSubjectDn;

    public String getAppId()
    {
        return this.mAppId;
    }

    public String getCompanyId()
    {
        return this.mCompanyId;
    }

    public String getCompanyName()
    {
        return this.mCompanyName;
    }

    public long getIssueDate()
    {
        return this.mIssueDate;
    }

    public String getKeyIdInTA()
    {
        return this.mKeyIdInTA;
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

    public void setCompanyName(String companyName)
    {
        this.mCompanyName = companyName;
    }

    public void setIssueDate(long issueDate)
    {
        this.mIssueDate = issueDate;
    }

    public void setKeyIdInTA(String keyIdInTA)
    {
        this.mKeyIdInTA = keyIdInTA;
    }

    public void setSubjectDn(String subjectDn)
    {
        this.mSubjectDn = subjectDn;
    }
}
