/*
 * Checked exception that carries an integer code alongside a message, which getMessage() returns
 * instead of the superclass's.
 */
package com.dalronia.openpasscore.certificate;


public class SignException extends Exception
{
	private String mMessage;
	private int mCode;
	
	public SignException( int code, final String message )
	{
		mCode = code;
		mMessage = message;
	}
	
	public int getCode()
	{
		return mCode;
	}
	
	@Override
	public String getMessage()
	{
		return mMessage;
	}
}
