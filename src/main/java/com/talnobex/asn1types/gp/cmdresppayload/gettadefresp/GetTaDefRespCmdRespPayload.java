/*
 * Models a response payload pairing a numeric return code with a TrustedApplication, declared for
 * the ASN1 library as a sequence tagged APPLICATION 1. Instances come either from the public
 * constructor for encoding or from the private no-arg constructor when the library decodes, and
 * getters and setters expose both fields without checks.
 */
package com.talnobex.asn1types.gp.cmdresppayload.gettadefresp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.trustedapplication.TrustedApplication;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 1)
public class GetTaDefRespCmdRespPayload extends ASN1Encodable {

    /**
     * Private no-arg constructor used for ASN1 decoding
     */
    private GetTaDefRespCmdRespPayload() {
    }

    /**
     * Both arguments are stored as given, with no null checks.
     */
    public GetTaDefRespCmdRespPayload(final Long returnCode,
            final TrustedApplication trustedApplication) {
        this.returnCode = returnCode;
        this.trustedApplication = trustedApplication;
    }

    /**
     * Position 0 puts the return code ahead of the trusted application at Position 1.
     */
    @Position(0)
    private Long returnCode;
    @Position(1)
    private TrustedApplication trustedApplication;

    /**
     * @return the returnCode
     */
    public Long getReturnCode() {
        return returnCode;
    }

    /**
     * @return the trustedApplication
     */
    public TrustedApplication getTrustedApplication() {
        return trustedApplication;
    }

    /**
     * @param returnCode the returnCode to set
     */
    public void setReturnCode(Long returnCode) {
        this.returnCode = returnCode;
    }

    /**
     * @param trustedApplication the trustedApplication to set
     */
    public void setTrustedApplication(TrustedApplication trustedApplication) {
        this.trustedApplication = trustedApplication;
    }
}
