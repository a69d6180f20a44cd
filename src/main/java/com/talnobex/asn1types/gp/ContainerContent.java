/*
 * Holds the body of a security container as an ASN.1 SEQUENCE: an integer container type, an
 * optional header, and one of three optional payloads, which are raw bytes, a command request or a
 * command response. Each typed constructor runs validate first, stores the enum's integer value,
 * and fills exactly one payload slot, leaving the other two null. PackagedCommand builds one with
 * a null header around a CmdReqPayload and hands it to SecurityContainer.
 */
package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Optional;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.constants.ContainerTypes;

@ASN1Sequence
public class ContainerContent extends ASN1Encodable {

    @Position(0)	
    private Integer type;

    @ASN1Optional
	@Position(1)
    private byte[] header;

    /**
     * The position numbers run header 1, anyData 2, cmdReqPayload 3, cmdRespPayload 4, which is
     * not the order the fields are declared in.
     */
    @ASN1Optional
	@Position(3)
    private CmdReqPayload cmdReqPayload;

    @ASN1Optional
	@Position(4)
    private CmdRespPayload cmdRespPayload;

    @ASN1Optional
	@Position(2)
    byte[] anyData;
	
    public ContainerContent() {    	
    }    
    
    /**
     * Only ADMIN_GENERIC_CONT_TYPE restricts the header, which must then be null; every other type
     * accepts any header, null included. A null type passes this check and then throws
     * NullPointerException at type.getValue() in the calling constructor.
     */
    private void validate(ContainerTypes type, byte[] header) throws IllegalArgumentException {
		if (type == ContainerTypes.ADMIN_GENERIC_CONT_TYPE) {
			if (header != null) {
				throw new IllegalArgumentException("header must be null if container type" +
			        				               "is " + ContainerTypes.ADMIN_GENERIC_CONT_TYPE.name());
			}
		}
    }
    
    public ContainerContent(final ContainerTypes type, final byte[] header, final CmdReqPayload cmdReqPayload) {
        
        validate(type, header);
    	this.type = type.getValue();
    	this.header = header;
        this.cmdReqPayload = cmdReqPayload;
    }

    public ContainerContent(final ContainerTypes type, final byte[] header, final CmdRespPayload cmdRespPayload) {

        validate(type, header);
        this.type = type.getValue();
        this.header = header;
        this.cmdRespPayload = cmdRespPayload;
    }

    public ContainerContent(final ContainerTypes type, final byte[] header, final byte[] anyData) {

        validate(type, header);
        this.type = type.getValue();
        this.header = header;
        this.anyData = anyData;
    }

	public byte[] getAnyData() {
		return anyData;
	}

	public CmdReqPayload getCmdReqPayload() {
		return cmdReqPayload;
	}

	public CmdRespPayload getCmdRespPayload() {
		return cmdRespPayload;
	}

	public byte[] getHeader() {
		return header;
	}

	public Integer getType() {
		return type;
	}
    
}
