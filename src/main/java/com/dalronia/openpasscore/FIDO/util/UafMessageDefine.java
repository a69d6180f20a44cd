/*
 * Constants for UAF message headers: the three operation names, the assertion scheme string and
 * the protocol version.
 */
package com.dalronia.openpasscore.FIDO.util;

/**
 *  UAF Spec의 Message 형식에 대한 Define
 */
public class UafMessageDefine {
	
	public static final String OPERATION_REG 	= "Reg";
	public static final String OPERATION_AUTH 	= "Auth";
	public static final String OPERATION_DEREG 	= "Dereg";

	public static final String CURVER_ASSERTIONSCHEME = "UAFV1TLV";

	/**
	 * MAJOR and MINOR together give version 1.0; a Version object defaults to 1 and 1 unless it is
	 * set.
	 */
	public static final short MAJOR = 1;
	public static final short MINOR = 0;
}
