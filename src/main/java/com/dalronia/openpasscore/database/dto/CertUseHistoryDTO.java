package com.dalronia.openpasscore.database.dto;

/**
 * Mutable holder of one set of usage values (app and company ids and names, an int auth type, a
 * sign-success flag, a last update time kept as a String, and a subject DN), each behind a getter
 * and setter with no logic.
 */
public class CertUseHistoryDTO
{
    private String mAppId;
    private String mAppName;
    private int mAuthType;
    private String mCompanyId;
    private String mCompanyName;
    /**
     * Exposed as isSignSucceeded and setSignSucceeded, following the boolean accessor naming
     * convention rather than a get prefix; a new object reports false.
     */
    private boolean mIsSignSucceeded;
    /**
     * A String rather than a long, so no format or ordering is enforced here; comparing two of
     * these values compares text.
     */
    private String mLastUpdateTime;
    private String mSubjectDn;

    public String getAppId()
    {
        return this.mAppId;
    }

    public String getAppName()
    {
        return this.mAppName;
    }

    public int getAuthType()
    {
        return this.mAuthType;
    }

    public String getCompanyId()
    {
        return this.mCompanyId;
    }

    public String getCompanyName()
    {
        return this.mCompanyName;
    }

    public String getLastUpdateTime()
    {
        return this.mLastUpdateTime;
    }

    public String getSubjectDn()
    {
        return this.mSubjectDn;
    }

    public boolean isSignSucceeded()
    {
        return this.mIsSignSucceeded;
    }

    public void setAppId(String appId)
    {
        this.mAppId = appId;
    }

    public void setAppName(String appName)
    {
        this.mAppName = appName;
    }

    public void setAuthType(int authType)
    {
        this.mAuthType = authType;
    }

    public void setCompanyId(String companyId)
    {
        this.mCompanyId = companyId;
    }

    public void setCompanyName(String companyName)
    {
        this.mCompanyName = companyName;
    }

    public void setLastUpdateTime(String lastUpdateTime)
    {
        this.mLastUpdateTime = lastUpdateTime;
    }

    public void setSignSucceeded(boolean isSignSucceeded)
    {
        this.mIsSignSucceeded = isSignSucceeded;
    }

    public void setSubjectDn(String subjectDn)
    {
        this.mSubjectDn = subjectDn;
    }
}
