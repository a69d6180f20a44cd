package com.telsarix.v3mobileplus.interfaces.parser.json;

/**
 * Extends JSONException with a protected no-argument constructor that passes a null message.
 */
public class JSONPointerException extends JSONException {

	private static final long serialVersionUID = 8872944667561856751L;

	protected JSONPointerException() {
		super((String)null);
	}
}
