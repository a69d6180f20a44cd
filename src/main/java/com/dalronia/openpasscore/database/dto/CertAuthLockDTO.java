/*
 * Mutable holder of six values (an int auth type, an int failure count, a long last-failure time,
 * separate remaining minutes and seconds, and a subject DN string), each read and written through
 * a plain getter and setter with no validation or logic between them.
 */
package com.dalronia.openpasscore.database.dto;

public class CertAuthLockDTO
{
    private int mAuthType;
    private int mFailCount;
    /**
     * Held as a long, unlike the String times in the sibling classes; the setter stores whatever
     * number it is given, and a fresh object reads 0.
     */
    private long mLastFailedTime;
    private int mLockReleaseRemainedMin;
    private int mLockReleaseRemainedSecond;
    private String mSubjectDn;

    public int getAuthType()
    {
        return this.mAuthType;
    }

    public int getFailCount()
    {
        return this.mFailCount;
    }

    public long getLastFailedTime()
    {
        return this.mLastFailedTime;
    }

    public int getLockReleaseRemainedMin()
    {
        return this.mLockReleaseRemainedMin;
    }

    public int getLockReleaseRemainedSecond()
    {
        return this.mLockReleaseRemainedSecond;
    }

    public String getSubjectDn()
    {
        return this.mSubjectDn;
    }

    public void setAuthType(int authType)
    {
        this.mAuthType = authType;
    }

    public void setFailCount(int failCount)
    {
        this.mFailCount = failCount;
    }

    public void setLastFailedTime(long lastFailedTime)
    {
        this.mLastFailedTime = lastFailedTime;
    }

    public void setLockReleaseRemainedMin(int lockReleaseRemainedMin)
    {
        this.mLockReleaseRemainedMin = lockReleaseRemainedMin;
    }

    public void setLockReleaseRemainedSecond(int lockReleaseRemainedSecond)
    {
        this.mLockReleaseRemainedSecond = lockReleaseRemainedSecond;
    }

    public void setSubjectDn(String subjectDn)
    {
        this.mSubjectDn = subjectDn;
    }
}
