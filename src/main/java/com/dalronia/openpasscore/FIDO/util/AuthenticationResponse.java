/*
 * Holds one response message that Jackson binds from JSON: an operation header, a
 * Base64url-encoded fcParams string and a list of assertions, with unknown JSON keys ignored.
 * getFCParamsClsObj decodes fcParams into FinalChallengeParams and checks its appID, challenge and
 * facetID, recording the first problem it finds in errorcode, which getErrorcode then returns. The
 * errorcode accessors and the helper methods carry @JsonIgnore, so they stay out of serialized
 * JSON. Each setHeader overload that takes values builds a new OperationHeader and replaces the
 * one already held.
 */
package com.dalronia.openpasscore.FIDO.util;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalronia.openpasscore.util.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthenticationResponse
{
	@JsonProperty("header")
	OperationHeader header = null;

	@JsonProperty("fcParams")
	String fcParams;             //Base64Encoded FinalChallengeParams

 	@JsonProperty("assertions")
	Vector<AuthenticatorRegistrationAssertion> assertions = null;

	private String TAG = "AuthenticationResponse";
	/**
	 * Starts at 0 and is written only by getFCParamsClsObj or setErrorcode. It is never reset, so
	 * a code from an earlier failed call survives a later success.
	 */
	int errorcode;
	@JsonIgnore
	public FinalChallengeParams getFCParamsClsObj() {
		if(fcParams == null){
			setErrorcode(ErrorCodeDefine.E_TYPE_UAFAUTH_REGMSG_FCPARAMS_NULL);
			return null;
		}
		FinalChallengeParams fcp = null;
		try {
			byte [] bDecode64fcParams = Base64Url.decode(fcParams);

			// Java requires every runtime to support UTF-8, so the UnsupportedEncodingException
			// branch is not reached in practice.
			String strDec64fcParams = new String(bDecode64fcParams, "UTF-8");
			ObjectMapper mapper =
					new ObjectMapper();
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

			LogUtil.d(TAG, "strDec64fcParams : " + strDec64fcParams);

			fcp =
					mapper.readValue(strDec64fcParams, FinalChallengeParams.class);
			if(fcp == null){
				LogUtil.d(TAG,"RegistrationResponse.FCParams구조를 분해하는데 실패하였습니다.");
				setErrorcode(ErrorCodeDefine.E_TYPE_UAFAUTH_REGMSG_FCPCLS_NULL);
				return fcp;
			}

			if(fcp.getAppID() == null){
				LogUtil.d(TAG,"FinalChallengeParams.appID필드 값이 널입니다.");
				setErrorcode(ErrorCodeDefine.E_TYPE_UAFAUTH_REGMSG_FCPCLS_APPID_NULL);
				return null;
			}

			if(fcp.getChallenge() == null){
				LogUtil.d(TAG,"FinalChallengeParams.challenge필드 값이 널입니다.");
				setErrorcode(ErrorCodeDefine.E_TYPE_UAFAUTH_REGMSG_FCPCLS_CHALLENGE_NULL);
				return null;
			}

			if(fcp.getFacetID() == null){
				LogUtil.d(TAG,"error FinalChallengeParams.facetID필드 값이 널입니다.");
				setErrorcode(ErrorCodeDefine.E_TYPE_UAFAUTH_REGMSG_FCPCLS_FACETID_NULL);
				return null;
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return  fcp;
	}
	public AuthenticationResponse() {

	}
	public void setHeader(OperationHeader header){
		this.header = header;
	}

	//프로토콜 해더 메세지 생성하는 메소드
	@JsonIgnore
	public void setHeader(
			short upv_major, short upv_minor, String op, String appID, String serverData) {
		// The header is replaced, not updated, so any exts held by the previous header are
		// dropped; only the six-argument overload below sets exts.
		header = new OperationHeader();

		header.setUpv(upv_major, upv_minor);
		header.setOp(op);
		header.setAppID(appID);
		header.setServerData(serverData);
	}

	@JsonIgnore
	public void setHeader(
			short upv_major, short upv_minor, String op, String appID, String serverData, Vector<Extension> exts) {
		header = new OperationHeader();

		header.setUpv(upv_major, upv_minor);
		header.setOp(op);
		header.setAppID(appID);
		header.setServerData(serverData);
		header.setExts(exts);
	}
	public Vector<AuthenticatorRegistrationAssertion> getAssertions() {
		return assertions;
	}
	@JsonIgnore
	public int getErrorcode() {
		return errorcode;
	}
	public String getFcParams() {
		return fcParams;
	}
	public OperationHeader getHeader() {
		return header;
	}

	public void setAssertions(Vector<AuthenticatorRegistrationAssertion> assertions) {
		this.assertions = assertions;
	}
	@JsonIgnore
	public void setErrorcode(int errorcode) {
		this.errorcode = errorcode;
	}
	public void setFcParams(String fcParams) {
		this.fcParams = fcParams;
	}
}
