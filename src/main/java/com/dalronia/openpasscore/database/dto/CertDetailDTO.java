/*
 * Mutable holder of an int auth type and four strings (a key id, a keystore alias name, a
 * protection type and a subject DN), each exposed by a getter and a setter that assign and return
 * the value directly.
 */
package com.dalronia.openpasscore.database.dto;

public class CertDetailDTO
{
    private int mAuthType;
    private String mKeyIdInTA;
    private String mKeystoreAliasName;
    private String mProtectionType;
    private String mSubjectDn;

    public int getAuthType()
    {
        return this.mAuthType;
    }

    public String getKeyIdInTA()
    {
        return this.mKeyIdInTA;
    }

    public String getKeystoreAliasName()
    {
        return this.mKeystoreAliasName;
    }

    public String getProtectionType()
    {
        return this.mProtectionType;
    }

    public String getSubjectDn()
    {
        return this.mSubjectDn;
    }

    public void setAuthType(int authType)
    {
        this.mAuthType = authType;
    }

    /**
     * Stores the argument unchanged, including null; until this is called, getKeyIdInTA returns
     * null.
     */
    public void setKeyIdInTA(String ketIdInTA)
    {
        this.mKeyIdInTA = ketIdInTA;
    }

    public void setKeystoreAliasName(String keystoreAliasName)
    {
        this.mKeystoreAliasName = keystoreAliasName;
    }

    public void setProtectionType(String protectionType)
    {
        this.mProtectionType = protectionType;
    }

    public void setSubjectDn(String subjectDn)
    {
        this.mSubjectDn = subjectDn;
    }
}
