package com.talnobex.asn1types.gp.privilege;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Optional;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Transient;
import com.velvefen.pcd.util.asn1.BERDecoder;
import com.talnobex.asn1types.gp.constants.WellKnownPrivilegeIDs;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Application tag 0x1B. Only privilegeParams and wkPrivilegeID are encoded. The enum and
 * DepthParams are transient caches.
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 0x1B)
public class Privilege extends ASN1Encodable
{
    @ASN1Transient
    private WellKnownPrivilegeIDs wkPrivilege;
    @ASN1Transient
    private DepthParams           depthParams;
    @ASN1Optional
    private byte[]                privilegeParams;
    private Integer               wkPrivilegeID;

    private Privilege()
    {
    }

    /**
     * Decodes DepthParams lazily from privilegeParams and caches the result. This is needed after
     * decoding, because the transient field is not filled then. Returns null when there are no
     * params.
     */
    public DepthParams getDepthParams() throws IOException
    {
        if (this.depthParams == null && this.privilegeParams != null)
        {
            BERDecoder berdec = new BERDecoder(new ByteArrayInputStream(this.privilegeParams));
            this.depthParams = berdec.readObject(DepthParams.class);
        }
        return this.depthParams;
    }

    private Privilege(final WellKnownPrivilegeIDs wkPrivilege, final DepthParams depthParams)
    {
        this.wkPrivilege = wkPrivilege;
        this.depthParams = depthParams;
        // The depth parameters are stored in their encoded form, because that is the only encoded
        // representation. No depth means the optional field is omitted.
        this.privilegeParams = (depthParams == null) ? null : depthParams.toByteArray();
        // A null wkPrivilege throws here.
        this.wkPrivilegeID = wkPrivilege.getValue();
    }

    /**
     * Builds a SD_MANAGEMENT privilege with the given value for the can
     * control
     * 
     * @param canControlDepth can control flag
     * @return Privilege
     */
    public static Privilege buildSDManagement(final int canConferDepth, final int canControlDepth)
    {
        return Privilege.buildSDManagement(new DepthParams(canConferDepth, canControlDepth));
    }

    /**
     * Builds a SD_MANAGEMENT privilege with the given value for the can
     * control and can delegate
     * 
     * @param canControlDepth can control flag
     * @param canDelegate a boolean value indicating if this privilege can be delegated or not
     * @return Privilege
     */
    public static Privilege buildSDManagement(final int canConferDepth, final int canControlDepth, final boolean canDelegate)
    {
        return Privilege.buildSDManagement(new DepthParams(canConferDepth, canControlDepth, canDelegate));
    }
    
    /**
     * Builds an SD_PERSONALIZATION with {@link DepthParams}
     * 
     * @param canControlDepth
     * @return Privilege
     */
    public static Privilege buildSDPersonalization(final int canConferDepth, final int canControlDepth)
    {
        return Privilege.buildSDPersonalization(new DepthParams(canConferDepth, canControlDepth));
    }
    
    /**
     * Builds an SD_PERSONALIZATION with {@link DepthParams}
     * 
     * @param canControlDepth
     * @param canDelegate a boolean value indicating if this privilege can be delegated or not
     * @return Privilege
     */
    public static Privilege buildSDPersonalization(final int canConferDepth, final int canControlDepth, final boolean canDelegate)
    {
        return Privilege.buildSDPersonalization(new DepthParams(canConferDepth, canControlDepth, canDelegate));
    }    
    
    /**
     * Builds TA_MANAGEMENT with {@link DepthParams}
     * 
     * @param canControlDepth
     * @return Privilege
     */
    public static Privilege buildTAManagement(final int canConferDepth, final int canControlDepth) 
    {
        return Privilege.buildTAManagement(new DepthParams(canConferDepth, canControlDepth));    
    }
    
    /**
     * Builds TA_PERSONALIZATION with {@link DepthParams}
     * 
     * @param canControlDepth
     * @return Privilege
     */
    public static Privilege buildTAPersonalization(final int canConferDepth, final int canControlDepth)
    {
        DepthParams depthParams = new DepthParams(canConferDepth, canControlDepth);
        return new Privilege(WellKnownPrivilegeIDs.TA_PERSONALIZATION, depthParams);
    }
    
    /**
     * Builds the TEE_MANAGEMENT
     * 
     * @return Privilege
     */
    public static Privilege buildTEEManagement() 
    {
        // TEE management carries no depth parameters, so privilegeParams stays null.
        return new Privilege(WellKnownPrivilegeIDs.TEE_MANAGEMENT,
                                  null);
    }
    
    private static Privilege buildTAManagement(final DepthParams depthParams)
    {
        return new Privilege(WellKnownPrivilegeIDs.TA_MANAGEMENT,
                                  depthParams);
    }
    
    private static Privilege buildSDPersonalization(final DepthParams depthParams)
    {
        return new Privilege(WellKnownPrivilegeIDs.SD_PERSONALIZATION,
                                  depthParams);
    }

    private static Privilege buildSDManagement(final DepthParams depthParams)
    {
        return new Privilege(WellKnownPrivilegeIDs.SD_MANAGEMENT, depthParams);
    }
    
    public byte[] getPrivilegeParams()
    {
        return this.privilegeParams;
    }

    /**
     * @return Wk Privilege
     */
    public WellKnownPrivilegeIDs getWkPrivilege()
    {
        if (this.wkPrivilege == null && this.wkPrivilegeID != null)
        {
            for (WellKnownPrivilegeIDs id : WellKnownPrivilegeIDs.values())
            {
                if (this.wkPrivilegeID.equals(id.getValue()))
                {
                    this.wkPrivilege = id;
                    break;
                }
            }
        }
        return this.wkPrivilege;
    }

}
