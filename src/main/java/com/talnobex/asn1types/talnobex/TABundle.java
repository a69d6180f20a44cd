/*
 * Models an ASN.1 SET of thirteen object identifiers, one for each bundle step or item, such as
 * unlocking, installing, locking, updating and uninstalling the TA, the level-1 and level-2 SD
 * install and definition, the TA definition and version, and two key entries. Each field carries a
 * Position index from 0 to 12. The no-argument constructor leaves every field null, and plain
 * setters fill the fields one at a time while matching getters read them back. No method checks
 * that a field has been set, so any member not given a value stays null.
 */
package com.talnobex.asn1types.talnobex;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Set;
import com.velvefen.pcd.util.asn1.Position;
import com.velvefen.pcd.util.asn1.universaltags.ObjectIdentifier;

@ASN1Set
public class TABundle extends ASN1Encodable
{
    /**
     * Position indexes run from 0 in declaration order up to 12 with no gaps; a new member needs
     * the next unused index, since reusing one would give two members the same position.
     */
    @Position( 0 )
    private ObjectIdentifier unlockTA;

    @Position( 1 )
    private ObjectIdentifier l1InstallSD;

    @Position( 2 )
    private ObjectIdentifier l2InstallSD;

    @Position( 3 )
    private ObjectIdentifier l1SDDefinition;

    @Position( 4 )
    private ObjectIdentifier l2SDDefinition;

    @Position( 5 )
    private ObjectIdentifier installTA;

    @Position( 6 )
    private ObjectIdentifier taDefinition;

    @Position( 7 )
    private ObjectIdentifier taVersion;

    @Position( 8 )
    private ObjectIdentifier lockTA;

    @Position( 9 )
    private ObjectIdentifier updateTA;

    @Position( 10 )
    private ObjectIdentifier uninstallTA;

    @Position( 11 )
    private ObjectIdentifier encryptedDecryptionKey;

    /**
     * This is the last position, 12; the getters and setters below are sorted alphabetically, not
     * by position.
     */
    @Position( 12 )
    private ObjectIdentifier storePersoKey;

    //
    // Constructors
    //
    public TABundle()
    {

    }

    //
    // Getters.
    //
    public ObjectIdentifier getEncryptedDecryptionKey()
    {
        // Returns null unless setEncryptedDecryptionKey has been called, as every getter here does
        // for its own member.
        return encryptedDecryptionKey;
    }

    public ObjectIdentifier getInstallTA()
    {
        return installTA;
    }

    public ObjectIdentifier getL1InstallSD()
    {
        return l1InstallSD;
    }

    public ObjectIdentifier getL1SDDefinition()
    {
        return l1SDDefinition;
    }

    public ObjectIdentifier getL2InstallSD()
    {
        return l2InstallSD;
    }

    public ObjectIdentifier getL2SDDefinition()
    {
        return l2SDDefinition;
    }

    public ObjectIdentifier getLockTA()
    {
        return lockTA;
    }

    public ObjectIdentifier getStorePersoKey()
    {
        return storePersoKey;
    }

    public ObjectIdentifier getTaDefinition()
    {
        return taDefinition;
    }

    public ObjectIdentifier getTaVersion()
    {
        return taVersion;
    }

    public ObjectIdentifier getUninstallTA()
    {
        return uninstallTA;
    }

    public ObjectIdentifier getUnlockTA()
    {
        return unlockTA;
    }

    public ObjectIdentifier getUpdateTA()
    {
        return updateTA;
    }
    //
    // Setters
    //

    public void setEncryptedDecryptionKey( ObjectIdentifier fromEncryptedDecryptionKey )
    {
        // Each setter only stores the reference it is passed; passing null clears the member
        // again.
        encryptedDecryptionKey = fromEncryptedDecryptionKey;
    }

    public void setInstallTA( ObjectIdentifier fromInstallTA )
    {
        installTA = fromInstallTA;
    }

    public void setL1InstallSD( ObjectIdentifier fromL1InstallSD )
    {
        l1InstallSD = fromL1InstallSD;
    }

    public void setL1SDDefinition( ObjectIdentifier fromL1SDDefinition )
    {
        l1SDDefinition = fromL1SDDefinition;
    }

    public void setL2InstallSD( ObjectIdentifier fromL2InstallSD )
    {
        l2InstallSD = fromL2InstallSD;
    }

    public void setL2SDDefinition( ObjectIdentifier fromL2SDDefinition )
    {
        l2SDDefinition = fromL2SDDefinition;
    }

    public void setLockTA( ObjectIdentifier fromLockTA )
    {
        lockTA = fromLockTA;
    }

    public void setStorePersoKey( ObjectIdentifier fromStorePersoKey )
    {
        storePersoKey = fromStorePersoKey;
    }

    public void setTaDefinition( ObjectIdentifier fromTaDefinition )
    {
        taDefinition = fromTaDefinition;
    }

    public void setTaVersion( ObjectIdentifier fromTaVersion )
    {
        taVersion = fromTaVersion;
    }

    public void setUninstallTA( ObjectIdentifier fromUninstallTA )
    {
        uninstallTA = fromUninstallTA;
    }

    public void setUnlockTA( ObjectIdentifier fromUnlockTA )
    {
        unlockTA = fromUnlockTA;
    }

    public void setUpdateTA( ObjectIdentifier fromUpdateTA )
    {
        updateTA = fromUpdateTA;
    }
}
