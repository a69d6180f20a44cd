/*
 * Holds one assertion that Jackson binds from JSON, with unknown keys ignored, plus an errorcode
 * that isValid fills in when it rejects the scheme. isValid and the errorcode accessors are
 * @JsonIgnore, so neither the code nor a "valid" flag appears in serialized JSON.
 */
package com.dalronia.openpasscore.FIDO.util;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Vector;

/**
 * The Class AuthenticatorRegistrationAssertion.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthenticatorRegistrationAssertion {
	@JsonProperty("assertionScheme")
	String assertionScheme;

	@JsonProperty("assertion")
	String assertion;

	@JsonProperty("tcDisplayPNGCharacteristics")
	Vector<DisplayPNGCharacteristicsDescriptor> tcDisplayPNGCharacteristics;

	@JsonProperty("exts")
	Vector<Extension> exts;

	/**
	 * Starts at 0 and is written only by isValid or setErrorcode. A passing check does not clear
	 * it.
	 */
	int errorcode;

	public String getAssertion() {
		return assertion;
	}
	public String getAssertionScheme() {
		return assertionScheme;
	}
	@JsonIgnore
	public int getErrorcode() {
		return errorcode;
	}
	public Vector<Extension> getExts() {
		return exts;
	}
	public Vector<DisplayPNGCharacteristicsDescriptor> getTcDisplayPNGCharacteristics() {
		return tcDisplayPNGCharacteristics;
	}
	/**
	 * A null scheme fails with one code and any scheme other than "UAFV1TLV" fails with another. "UAFV1TLV" passes
	 * only when assertion is non-null, and in that case no errorcode is set.
	 */
	@JsonIgnore
	public boolean isValid(){
		String scheme = getAssertionScheme();
		if(scheme == null){
			setErrorcode(ErrorCodeDefine.E_TYPE_UAFAUTH_REGMSG_ASSERTIONS_SCHEME_NULL);
			return false;
		}
		// The scheme is upper-cased before the comparison, so "uafv1tlv" and "UafV1Tlv" are
		// accepted as well.
		if(!"UAFV1TLV".equals(scheme.toUpperCase())){
			setErrorcode(ErrorCodeDefine.E_TYPE_UAFAUTH_REGMSG_ASSERTIONS_SCHEME_INVALID);
			return false;
		}
		// A null assertion fails here without setting errorcode, so the code still holds 0 or a
		// value from an earlier call.
		return getAssertion() != null;
	}
	public void setAssertion(String assertion) {
		this.assertion = assertion;
	}
	public void setAssertionScheme(String assertionScheme) {
		this.assertionScheme = assertionScheme;
	}
	@JsonIgnore
	public void setErrorcode(int errorcode) {
		this.errorcode = errorcode;
	}
	public void setExts(Vector<Extension> exts) {
		this.exts = exts;
	}
	public void setTcDisplayPNGCharacteristics(Vector<DisplayPNGCharacteristicsDescriptor> tcDisplayPNGCharacteristics) {
		this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
	}
}
