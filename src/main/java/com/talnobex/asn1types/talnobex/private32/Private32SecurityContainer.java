/*
 * Wraps a version integer and a Private32ContainerContent as a two-member ASN.1 SEQUENCE under
 * application tag 23, with getters and setters as the only way to fill or read either member.
 */
package com.talnobex.asn1types.talnobex.private32;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;

/**
 * Implements the ContainerContent definition, re-tagged to Application Tag 23.
 */
@ASN1Sequence
@ASN1Tag( _class = ASN1Class.APPLICATION, value = 23 )
public class Private32SecurityContainer extends ASN1Encodable
{
    // ASN.1 Integer 0x02
    @Position( 0 )
    private Integer version;

    // ASN.1 sequence 0x30
    @Position( 1 )
    private Private32ContainerContent containerContent;

    /**
     * Both members start null because no constructor or initializer sets them, so readers should
     * expect null until setContainerContent and setVersion have run.
     */
    public Private32ContainerContent getContainerContent()
    {
        return containerContent;
    }

    public Integer getVersion()
    {
        return version;
    }

    public void setContainerContent( Private32ContainerContent fromContainerContent )
    {
        containerContent = fromContainerContent;
    }

    public void setVersion( Integer fromVersion )
    {
        version = fromVersion;
    }
}
