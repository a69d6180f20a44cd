/*
 * Wraps a list of AuthenticationResponse objects, which the annotation maps to the key
 * "registrationresponse", and turns the list into a JSON array string with null fields omitted.
 * addObject appends to the list and getObject reads the newest entry without removing it. The list
 * starts empty.
 */
package com.dalronia.openpasscore.FIDO.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Vector;

public class AuthenticationResponseMessage {
	@JsonProperty("registrationresponse")
	Vector<AuthenticationResponse> authenticationresponse  = null;

	public AuthenticationResponseMessage() {
		authenticationresponse  = new Vector<AuthenticationResponse>();
	}
	public String getFidoMessage() {
		ObjectMapper mapper =
				new ObjectMapper();

		mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		String fidoMessage = null;
		// The list is null only after setAuthenticationresponse(null). A serialization failure
		// also returns null, after the stack trace is printed.
		if(authenticationresponse == null)
			return fidoMessage;

		try {
			fidoMessage = mapper.writeValueAsString(authenticationresponse);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return fidoMessage;
	}
	public AuthenticationResponse getObject() {
		AuthenticationResponse reg = null;

		if(authenticationresponse == null)
			return reg;

		int size = authenticationresponse.size();

		// Takes the last element: with size 3 it returns elementAt(2). An empty list returns null.
		if(size > 0)
			reg = authenticationresponse.elementAt(size - 1);

		return reg;
	}
	/**
	 * Throws NullPointerException if the setter has replaced the list with null.
	 */
	public void addObject(AuthenticationResponse reg) {
		authenticationresponse.add(reg);
	}
	public Vector<AuthenticationResponse> getAuthenticationresponse() {
		return authenticationresponse;
	}
	public void setAuthenticationresponse(Vector<AuthenticationResponse> authenticationresponse) {
		this.authenticationresponse = authenticationresponse;
	}
}
