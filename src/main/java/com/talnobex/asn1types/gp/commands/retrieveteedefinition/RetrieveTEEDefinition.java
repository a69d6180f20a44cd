package com.talnobex.asn1types.gp.commands.retrieveteedefinition;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;

/**
 * RetrieveTEEDefinition ::= [APPLICATION 97] SEQUENCE {}: ask for the TEE's definition (as in the
 * Get TEE Definition request NoBundleTAManager sends, 7F 61 00).
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 97)
public class RetrieveTEEDefinition extends ASN1Encodable {

    /**
     * Tag 97 needs the long tag form: 0x40 | 0x20 | 0x1F = 7F, then 97 = 61, then length 00.
     */
    public RetrieveTEEDefinition() {
    }
}
