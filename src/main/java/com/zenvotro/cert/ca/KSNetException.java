/*
 * Network subtype of KSException whose int constructor passes the code on as its decimal text, so
 * 110 becomes "110".
 */
package com.zenvotro.cert.ca;

public class KSNetException extends KSException {
	private static final long serialVersionUID = 1L;

	public KSNetException () {
		super();
	}
	
	public KSNetException(int errorCode) {
		super(Integer.toString(errorCode));
	}
	
	public KSNetException(String reason) {
        super(reason);
	}
}
