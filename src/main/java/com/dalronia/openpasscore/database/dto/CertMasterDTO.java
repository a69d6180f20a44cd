/*
 * Mutable holder of five strings and one int (a certificate string in mCertB64, a serial, a
 * service detail and type, a subject DN, and a last auth type), with a plain getter and setter for
 * each and no checks.
 */
package com.dalronia.openpasscore.database.dto;

public class CertMasterDTO
{
    /**
     * Kept as the exact text it was set to; nothing in this class decodes or checks it.
     */
    private String mCertB64;
    /**
     * Defaults to 0 until setLastAuthType is called.
     */
    private int mLastAuthType;
    private String mSerial;
    private String mServiceDetail;
    private String mServiceType;
    private String mSubjectDn;

    public String getCertB64()
    {
        return this.mCertB64;
    }

    public int getLastAuthType()
    {
        return this.mLastAuthType;
    }

    public String getSerial()
    {
        return this.mSerial;
    }

    public String getServiceDetail()
    {
        return this.mServiceDetail;
    }

    public String getServiceType()
    {
        return this.mServiceType;
    }

    public String getSubjectDn()
    {
        return this.mSubjectDn;
    }

    public void setCertB64(String certB64)
    {
        this.mCertB64 = certB64;
    }

    public void setLastAuthType(int lastAuthType)
    {
        this.mLastAuthType = lastAuthType;
    }

    public void setSerial(String serial)
    {
        this.mSerial = serial;
    }

    public void setServiceDetail(String serviceDetail)
    {
        this.mServiceDetail = serviceDetail;
    }

    public void setServiceType(String serviceType)
    {
        this.mServiceType = serviceType;
    }

    public void setSubjectDn(String subjectDn)
    {
        this.mSubjectDn = subjectDn;
    }
}
