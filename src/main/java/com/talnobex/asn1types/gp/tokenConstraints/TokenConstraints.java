/*
 * Collects up to five optional token constraints into one ASN.1 SEQUENCE: model id, device id,
 * minimum version, maximum version and a parameters digest. Every field starts null, and each
 * setter returns this. Callers can therefore chain only the constraints they need, for example new
 * TokenConstraints().setMinVersion(a).setMaxVersion(b).
 */
package com.talnobex.asn1types.gp.tokenConstraints;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Optional;
import com.velvefen.pcd.util.asn1.ASN1Sequence;

@ASN1Sequence
public class TokenConstraints extends ASN1Encodable
{
	@ASN1Optional
	private ConstraintModelId constraintModelId;

	@ASN1Optional
	private ConstraintDeviceId constraintDeviceId;

	@ASN1Optional
	private ConstraintMinVersion constraintMinVersion;

	@ASN1Optional
	private ConstraintMaxVersion constraintMaxVersion;

	@ASN1Optional
	private ConstraintTokenParamsDigest constraintTokenParamsDigest;

	public ConstraintDeviceId getConstraintDeviceId() {
		return constraintDeviceId;
	}

	public ConstraintMaxVersion getConstraintMaxVersion() {
		return constraintMaxVersion;
	}

	public ConstraintMinVersion getConstraintMinVersion() {
		return constraintMinVersion;
	}

	public ConstraintModelId getConstraintModelId() {
		return constraintModelId;
	}

	public ConstraintTokenParamsDigest getConstraintTokenParamsDigest() {
		return constraintTokenParamsDigest;
	}

	/**
	 * The setter names drop the Constraint prefix that the getters and fields use; passing null
	 * clears that constraint again.
	 */
	public TokenConstraints setDeviceId(ConstraintDeviceId deviceId)
	{
		this.constraintDeviceId = deviceId;
		return this;
	}

	public TokenConstraints setMaxVersion(ConstraintMaxVersion maxVersion)
	{
		this.constraintMaxVersion = maxVersion;
		return this;
	}

	public TokenConstraints setMinVersion(ConstraintMinVersion minVersion)
	{
		this.constraintMinVersion = minVersion;
		return this;
	}

	public TokenConstraints setModelId(ConstraintModelId modelId)
	{
		this.constraintModelId = modelId;
		return this;
	}

	/**
	 * Stores the digest object as given; this class neither computes nor checks it.
	 */
	public TokenConstraints setParamsDigest(ConstraintTokenParamsDigest paramsDigest)
	{
		this.constraintTokenParamsDigest = paramsDigest;
		return this;
	}

}
