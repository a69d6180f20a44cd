package com.telsarix.v3mobileplus.interfaces.parser.json;

/**
 * Error of the bundled JSON parser (unchecked, like the rest of this parser package): thrown when
 * a text is not valid JSON or a requested value is missing or of another type.
 */
public class JSONException extends RuntimeException {

	private static final long serialVersionUID = 0;

	public JSONException(final String message) {
		super(message);
	}

	public JSONException(final String message, final Throwable cause) {
		super(message, cause);
	}

	/**
	 * The cause's message becomes this message, so a null cause throws NullPointerException here.
	 */
	public JSONException(final Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
