/*
 * Holds a security-domain record as an ASN.1 SEQUENCE tagged APPLICATION 18, with seven components
 * numbered 0 to 6 by Position annotations. Two of them, the parent UUID and the authority, are
 * marked optional, and the rest carry no such mark. The accessors come first and the fields last,
 * so the Position numbers, not the source layout, number the components. Each field is read and
 * written only through its plain getter and setter pair.
 */
package com.talnobex.asn1types.gp.securitydomain.getsddefcmdresp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Optional;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.Authority;
import com.talnobex.asn1types.gp.SDLifecycleState;
import com.talnobex.asn1types.gp.UUID;
import com.talnobex.asn1types.talnobex.private32.Private32AsByte;
import com.talnobex.asn1types.talnobex.private32.Private32AsSecurityContainer;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 18)
public class GetSdDefCmdRespSecurityDomain extends ASN1Encodable {

	public Authority getAuthority() {
		return authority;
	}

	public Private32AsByte getByteValue() {
		return byteValue;
	}

	public Private32AsSecurityContainer getEmbeddedSecurityContainer() {
		return embeddedSecurityContainer;
	}

	public UUID getId() {
		return id;
	}

	public SDLifecycleState getLifecycleState() {
		return lifecycleState;
	}

	public UUID getParent() {
		return parent;
	}

	public Protocols getProtocols() {
		return protocols;
	}

	public void setAuthority(Authority authority) {
		this.authority = authority;
	}

	public void setByteValue(Private32AsByte byteValue) {
		this.byteValue = byteValue;
	}

	public void setEmbeddedSecurityContainer(
			Private32AsSecurityContainer embeddedSecurityContainer) {
		this.embeddedSecurityContainer = embeddedSecurityContainer;
	}

	public void setId(UUID id) {
		this.id = id;
	}

	public void setLifecycleState(SDLifecycleState lifecycleState) {
		this.lifecycleState = lifecycleState;
	}

	public void setParent(UUID parent) {
		this.parent = parent;
	}

	public void setProtocols(Protocols protocols) {
		this.protocols = protocols;
	}

	@Position(0)
	private UUID id;

	/**
	 * Optional and may stay null, while the UUID id at position 0 is not optional, so the two UUID
	 * components are told apart only by their position numbers.
	 */
	@Position(1)
	@ASN1Optional
	private UUID parent;

	@Position(2)
	private SDLifecycleState lifecycleState;

	@Position(3)
	private Private32AsByte byteValue;

	/**
	 * The only other optional component; its two annotations are written in the reverse order to
	 * those on the parent field, which does not change what they mark.
	 */
	@ASN1Optional
	@Position(4)
	private Authority authority;

	@Position(5)
	private Private32AsSecurityContainer embeddedSecurityContainer;

	@Position(6)
	private Protocols protocols;
}
