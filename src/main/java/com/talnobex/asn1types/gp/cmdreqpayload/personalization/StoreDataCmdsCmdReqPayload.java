/*
 * Models the store-data request payload, an ASN.1 SEQUENCE with APPLICATION tag 0 carrying a
 * version, a StoreDataCmdsAuthorizationToken and a StoreData command, in that @Position order.
 * Instances are built with the full constructor or left empty by the public no-argument
 * constructor. Unlike the sibling payload classes, this one has getters but no setters.
 */
package com.talnobex.asn1types.gp.cmdreqpayload.personalization;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.authorizationtoken.personalization.StoreDataCmdsAuthorizationToken;
import com.talnobex.asn1types.gp.commands.storedata.StoreData;

/**
 * <table>
 * <tr><td>StoreDataCmdsCmdReqPayload ::= SEQUENCE {
</td></tr>
 * <tr><td>    cmd_req_version            [0] INTEGER,
</td></tr>
 * <tr><td>    authorization_token        [1] StoreDataCmdsAuthorizationToken,
 * </td></tr>
 * <tr><td>    command                    [2] StoreData
 * </td></tr>
 * <tr><td> }
</td></tr>
 * </table>
 */

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 0)
public class StoreDataCmdsCmdReqPayload extends ASN1Encodable {

	@Position(0)
	private Integer version;

	@Position(1)
	private StoreDataCmdsAuthorizationToken token;

	/**
	 * The explicit null initializer matches the default, so the no-argument constructor leaves all
	 * three fields null.
	 */
	@Position(2)
	private StoreData storeDataCommand = null;

	/**
	 * Public, unlike the private deserialization constructors in the other payload classes, so
	 * callers can create an empty payload directly.
	 */
	public StoreDataCmdsCmdReqPayload() {

	}

	/**
	 * Stores the version, token and command as given.
	 */
	public StoreDataCmdsCmdReqPayload(Integer version2, StoreDataCmdsAuthorizationToken token2,
			StoreData storeDataCommand) {
		this.version = version2;
		this.token = token2;
		this.storeDataCommand = storeDataCommand;

	}

	public StoreData getStoreData() {
		return storeDataCommand;
	}

	public StoreDataCmdsAuthorizationToken getToken() {
		return token;
	}

	public Integer getVersion() {
		return version;
	}

}
