/*
 * Holds an ASN.1 SEQUENCE of a container type number followed by a command-response payload; both
 * stay null until their setters run.
 */
package com.talnobex.asn1types.talnobex.private32;

import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.CmdRespPayload;

@ASN1Sequence
public class Private32ContainerContent
{
    public Private32ContainerContent() {;}

    /**
     * Position 0 places this member ahead of commandResponse at position 1, even though fields and
     * methods are interleaved in the source.
     */
    @Position( 0 )
    private Integer containerType = null;

    public Integer getContainerType()
    {
        return containerType;
    }

    @Position( 1 )
    private CmdRespPayload commandResponse = null;

    public CmdRespPayload getCommandResponse()
    {
        return commandResponse;
    }

    public void setCommandResponse( CmdRespPayload fromCommandResponse )
    {
        commandResponse = fromCommandResponse;
    }

    public void setContainerType( Integer fromContainerType )
    {
        containerType = fromContainerType;
    }
}
