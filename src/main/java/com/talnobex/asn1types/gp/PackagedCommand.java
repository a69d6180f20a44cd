/*
 * Builds a signed command and keeps it in two forms: the SecurityContainer object and an
 * ObjectIdentifier made from that container's encoded bytes. getAuthorizationTokenPayload
 * assembles the token payload. Once that payload is signed, it and its signature go to one of the
 * two wrapAuthorizationTokenPayload overloads, which nest the token and command inside
 * CmdReqPayload, ContainerContent and SecurityContainer, and refresh both fields. The
 * SecurityContainer constructor fills both fields directly from an existing container instead.
 */
package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Set;
import com.velvefen.pcd.util.asn1.ASN1Transient;
import com.velvefen.pcd.util.asn1.universaltags.ObjectIdentifier;
import com.talnobex.asn1types.gp.commands.UnblockSD;
import com.talnobex.asn1types.gp.commands.storedata.StoreData;
import com.talnobex.asn1types.gp.constants.Algorithm;
import com.talnobex.asn1types.gp.constants.ContainerTypes;
import com.talnobex.asn1types.gp.constants.TEEOperationMode;
import com.talnobex.asn1types.gp.cryptooperationparameters.CryptoOperationParameters;
import com.talnobex.asn1types.gp.tokenConstraints.ConstraintDeviceId;
import com.talnobex.asn1types.gp.tokenConstraints.ConstraintTokenParamsDigest;
import com.talnobex.asn1types.gp.tokenConstraints.TokenConstraints;

import java.util.logging.Level;
import java.util.logging.Logger;

@ASN1Set
public class PackagedCommand extends ASN1Encodable {

	private static final Logger log = Logger.getLogger(PackagedCommand.class.getName());
	/**
	 * Read once when the class loads, so changing the logger level later does not switch the
	 * FINEST dump on or off.
	 */
	private static final boolean debug = log.isLoggable(Level.FINEST);

	private ObjectIdentifier sc; 
	@ASN1Transient
	private SecurityContainer secCont;
	
	public PackagedCommand() {
	}

	/**
	 * Uses no instance state. deviceId and a params digest of (hashAlgorithm, maxSize, firstHash)
	 * become the token constraints. wrapAlgorithm and wrapOptions become crypto parameters paired
	 * with keyOid only, so the KeyRefParameters has no keyID2 and reports the parent SD.
	 */
	public AuthorizationTokenPayload getAuthorizationTokenPayload(
			final UUID uuid,
			final Algorithm hashAlgorithm, 
			final int maxSize, 
			final byte[] firstHash, 
			final Algorithm wrapAlgorithm, 
			final TEEOperationMode wrapOptions, 
			final ObjectId keyOid, 
			final int tokenLifetime, 
			final ConstraintDeviceId deviceId) {

		final TokenConstraints tokenConstraints = new TokenConstraints();
		tokenConstraints.setDeviceId(deviceId);

		tokenConstraints.setParamsDigest(new ConstraintTokenParamsDigest(hashAlgorithm, maxSize, firstHash));

		final CryptoOperationParameters operationParameters = new CryptoOperationParameters(wrapAlgorithm, wrapOptions);
		final KeyRefParameters keyRefParameters = new KeyRefParameters(keyOid, operationParameters);
		final AuthorizationTokenPayload authorizationTokenPayload = new AuthorizationTokenPayload(tokenLifetime, uuid, tokenConstraints,
				keyRefParameters);

		return authorizationTokenPayload;
	}
	
	// in order to build a token for an UnblockSD command, before calling this 
	// method an AuthorizationTokenPayload must be created and signed
	public void wrapAuthorizationTokenPayload(
			final AuthorizationTokenPayload authorizationTokenPayload, 
			final int version, 
			final byte[] authorizationTokenSignature, 
			final UUID sdparam, 
			final ContainerTypes containerType) {
		
		final AuthorizationToken authorizationToken = new AuthorizationToken(authorizationTokenPayload, authorizationTokenSignature);

		final UnblockSD unblockSd = new UnblockSD(sdparam);
		
		// The same version number goes into both the command request and the SecurityContainer
		// below.
		final CmdReqPayload cmdReqPayload = new CmdReqPayload(version, authorizationToken, unblockSd);

		// The header is always null here, which validate accepts for every container type.
		final ContainerContent containerContent = new ContainerContent(containerType, null, cmdReqPayload);

		secCont = new SecurityContainer(version, containerContent);
		
		// sc is recomputed from the new container, so getObjectIdentifier matches getSecCont after
		// this call.
		sc = new ObjectIdentifier(secCont.toByteArray());

		if (debug) {
			log.log(Level.FINEST, "unwrapped unblock command:\n{0}", secCont.toHexString());
		}			
	}
	
	public PackagedCommand(final SecurityContainer securityContainer) {
		this.secCont = securityContainer;
		this.sc = new ObjectIdentifier(securityContainer.toByteArray());
	}
	
	public void wrapAuthorizationTokenPayload(
			final AuthorizationTokenPayload authorizationTokenPayload, 
			final int version, 
			final byte[] authorizationTokenSignature, 
			final StoreData storeData,
			final ContainerTypes containerType) {

		final AuthorizationToken authorizationToken = new AuthorizationToken(authorizationTokenPayload, authorizationTokenSignature);
		
		// Same nesting as the UnblockSD overload, with the StoreData command in place of
		// UnblockSD.
		final CmdReqPayload cmdReqPayload = new CmdReqPayload(version, authorizationToken, storeData);

		final ContainerContent containerContent = new ContainerContent(containerType, null, cmdReqPayload);

		secCont = new SecurityContainer(version, containerContent);
		
		sc = new ObjectIdentifier(secCont.toByteArray());

		if (debug) {
			log.log(Level.FINEST, "unwrapped unblock command:\n{0}", secCont.toHexString());
		}			
	}

	public ObjectIdentifier getObjectIdentifier() {
		
		return sc;
	}

	public SecurityContainer getSecCont() {
		return secCont;
	}	
	
	/**
	 * Replaces only secCont; sc still holds the bytes of the previous container, so the two fields
	 * can then disagree.
	 */
	public void setSecCont(SecurityContainer secCont) {
		this.secCont = secCont;
	}

}
