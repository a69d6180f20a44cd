package com.dalronia.openpasscore.FIDO.util;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Vector;

/**
 * Request message read from JSON. Unknown fields are dropped, and any field absent from the JSON
 * stays null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthenticationRequest extends TypeDef {
	@JsonProperty("header")
	OperationHeader header;

	@JsonProperty("challenge")
	String challenge;

	@JsonProperty("transaction")
	Vector<Transaction> transaction;

	@JsonProperty("policy")
	Policy policy;

	@JsonProperty("exts")
	Vector<Extension> exts;

	/**
	 * Instantiates a new authentication request.
	 */
	@JsonCreator
	public AuthenticationRequest() {

	}

	/**
	 * Gets the challenge.
	 *
	 * @return the challenge
	 */
	public String getChallenge() {
		return challenge;
	}

	/**
	 * Gets the exts.
	 *
	 * @return the exts
	 */
	public Vector<Extension> getExts() {
		return exts;
	}

	/**
	 * Gets the header.
	 *
	 * @return the header
	 */
	public OperationHeader getHeader() {
		return header;
	}

	/**
	 * Gets the policy.
	 *
	 * @return the policy
	 */
	public Policy getPolicy() {
		return policy;
	}

	/**
	 * Gets the transaction.
	 *
	 * @return the transaction
	 */
	public Vector<Transaction> getTransaction() {
		return transaction;
	}

	/**
	 * Sets the challenge.
	 *
	 * @param ch the new challenge
	 */
	public void setChallenge(String ch) {
		challenge = ch;
	}

	/**
	 * Sets the exts.
	 *
	 * @param exts the new exts
	 */
	public void setExts(Vector<Extension> exts) 
	{
		this.exts = exts;
	}

	/**
	 * Creates a new header from the given values.
	 */
	@JsonIgnore
	public void setHeader(
			short major, short minor, String op, String appID, String serverData) {
		header = new OperationHeader();
		header.setUpv(major, minor);
		header.setOp(op);
		header.setAppID(appID);
		header.setServerData(serverData);
	}

	public void setHeader(OperationHeader header){
		this.header = header;
	}

	/**
	 * Sets the header server data.
	 *
	 * @param serverData the new header server data
	 */
	@JsonIgnore
	public void setHeaderServerData(String serverData) {
		// Needs a header set first, otherwise this throws NullPointerException.
		header.setServerData(serverData);
	}

	/**
	 * Sets the policy.
	 *
	 * @param policy the new policy
	 */
	public void setPolicy(Policy policy) {
		this.policy = policy;
	}

	/**
	 * Sets the transaction.
	 *
	 * @param transaction the new transaction
	 */
	public void setTransaction(Vector<Transaction> transaction) {
		this.transaction = transaction;
	}

}
