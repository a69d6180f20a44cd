/*
 * Records the run state of one function in one module (ids 0 to 3) and writes it with the Android
 * log under tag "MSDK" each time the state changes. start sets status 1 with a given error code,
 * logException sets status 2 with a code mapped from the exception's class and the line of its top
 * stack frame, and reset sets everything back to 0. The logged line is toString's comma-separated
 * field list.
 */
package com.telsarix.enginesdk;

public class CommandLogger {

	public int enabled;
	public int moduleId;
	public int funcId;
	public int status;
	public int errorCode;
	public int lineNumber;

	public CommandLogger(final int moduleId, final boolean enabled,
			final int funcId) {

		// Only module ids 0, 1, 2 and 3 pass; for example 4 or -1 throws.
		if (4 <= moduleId || moduleId < 0) {
			throw new IllegalArgumentException("Invalid Module ID for SDKCommandLogger.");
		}

		this.status = 0;
		this.errorCode = 0;
		this.lineNumber = 0;

		this.moduleId = moduleId;
		this.funcId = funcId;

		// Stored as 1 or 0 so that toString prints the flag as a digit.
		if (enabled) {
			this.enabled = 1;
		} else {
			this.enabled = 0;
		}
	}

	/**
	 * Clears any line number left by an earlier logException.
	 */
	public void start(int errorCode) {
		this.status = 1;
		this.errorCode = errorCode;
		this.lineNumber = 0;

		android.util.Log.i("MSDK", toString());
	}

	public void reset() {
		this.status = 0;
		this.errorCode = 0;
		this.lineNumber = 0;

		android.util.Log.i("MSDK", toString());
	}

	public void logException(final Throwable sourceThrowable) {
		// A null throwable changes no state and logs nothing.
		if (null == sourceThrowable) {
			return;
		}

		this.status = 2;
		saveErrorCode(sourceThrowable);
		saveLineNumber(sourceThrowable);

		android.util.Log.i("MSDK", toString());
	}

	@Override
	public String toString() {
		return moduleId + "," + enabled + "," + funcId + "," + status + "," + errorCode + "," + lineNumber;
	}

	public final void saveLineNumber(Throwable t) {
		// Save line number information
		lineNumber = 0;
		if (null != t){
			final StackTraceElement[] ste = t.getStackTrace();
			if (null != ste && ste.length > 0){
				// The top frame is where the throwable was created; Java reports a negative number
				// here when the line is unknown, and 0 stays when there is no trace.
				lineNumber = ste[0].getLineNumber();
			}
		}
	}

	public final void saveErrorCode(Throwable t) {
		// Map the exception class name to an error code
		final String name = t.getClass().getName();
		if (name.equals("java.lang.IllegalStateException")) {
			this.errorCode = 1;
		} else if (name.equals("java.lang.IllegalArgumentException")) {
			this.errorCode = 2;
		} else if (name.equals("java.security.InvalidParameterException")) {
			this.errorCode = 3;
		} else if (name.equals("java.util.InvalidPropertiesFormatException")) {
			this.errorCode = 4;
		} else if (name.equals("java.lang.UnsupportedOperationException")) {
			this.errorCode = 5;
		} else if (name.equals("java.lang.NullPointerException")) {
			this.errorCode = 6;
		} else if (name.equals("java.lang.Exception")) {
			this.errorCode = 7;
		} else if (name.equals("java.io.IOException")) {
			this.errorCode = 8;
		} else if (name.equals("java.io.FileNotFoundException")) {
			this.errorCode = 9;
		} else if (name.equals("org.json.JSONException")) {
			this.errorCode = 10;
		} else if (name.equals("java.util.NoSuchElementException")) {
			this.errorCode = 11;
		} else if (name.equals("java.security.SignatureException")) {
			this.errorCode = 12;
		} else if (name.equals("java.security.NoSuchAlgorithmException")) {
			this.errorCode = 13;
		} else if (name.equals("java.io.UnsupportedEncodingException")) {
			this.errorCode = 14;
		} else if (name.equals("java.lang.InstantiationException")) {
			this.errorCode = 15;
		} else if (name.equals("java.lang.ExceptionInInitializerError")) {
			this.errorCode = 16;
		} else if (name.equals("android.os.RemoteException")) {
			this.errorCode = 17;
		} else if (name.equals("java.lang.RuntimeException")) {
			this.errorCode = 18;
		} else if (name.equals("java.lang.SecurityException")) {
			this.errorCode = 19;
		} else if (name.equals(ErrorCodes.ExceptionNames.integrityExceptionName)) {
			this.errorCode = 100;
		} else if (name.equals(ErrorCodes.ExceptionNames.invalidDataExceptionName)) {
			this.errorCode = 101;
		} else if (name.equals(ErrorCodes.ExceptionNames.patchRequiredExceptionName)) {
			this.errorCode = 102;
		} else {
			this.errorCode = 0;
		}
	}

}
