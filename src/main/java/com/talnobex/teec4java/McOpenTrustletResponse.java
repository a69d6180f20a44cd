package com.talnobex.teec4java;

import com.talnobex.teec4java.values.MobicoreRetCodes;

/**
 * Object representing the result of the {@link Teec#mcOpenTrustlet} command.
 */
public class McOpenTrustletResponse {
	/**
	 * The defaults of 0 mean an error response carries no usable session or device id.
	 */
	private int sessionId = 0;
	private int deviceId = 0;
	/**
	 * -1 marks a response whose return code was never set; both factories overwrite it.
	 */
	private int returnCode= -1;
	/**
	 * errno is set only by error and stays 0 on success.
	 */
	private int errno;

	/**
	 * Creates an error result
	 * @param returnCode the return code from the operation
	 * @param errno errno from the operation
	 * @return an instance of {@link McOpenTrustletResponse } that represents the outcome of the operation
	 */
	public static McOpenTrustletResponse error(int returnCode, int errno) {
		return new McOpenTrustletResponse()
				.setReturnCode(returnCode)
				.setErrno(errno);
	}

	/**
	 * Instances come only from success or error, so each response is internally consistent.
	 */
	private McOpenTrustletResponse(){};

	private McOpenTrustletResponse setDeviceId(int deviceId) {
		this.deviceId = deviceId;
		return this;
	}

	private McOpenTrustletResponse setErrno(int errno) {
		this.errno = errno;
		return this;
	}

	private McOpenTrustletResponse setReturnCode(int returnCode) {
		this.returnCode = returnCode;
		return this;
	}

	private McOpenTrustletResponse setSessionId(int sessionId) {
		this.sessionId = sessionId;
		return this;
	}

	/**
	 * Creates an object that represents a successful trustlet opening
	 * @param sessionId the ID of the created session
	 * @param deviceId the ID of the device the session was opened on
	 * @return An instance of {@link McOpenTrustletResponse} representing a successful operation.
	 */
	public static McOpenTrustletResponse success(int sessionId, int deviceId) {
		return new McOpenTrustletResponse()
				.setSessionId(sessionId)
				.setDeviceId(deviceId)
				.setReturnCode(MobicoreRetCodes.MC_DRV_OK.getErrorCode());
	}

	/**
	 * @return the ID of the device the session was opened on
	 */
	public int getDeviceId() {
		return deviceId;
	}

	/**
	 * @return the errno of the call
	 */
	public int getErrno() {
		return errno;
	}

	/**
	 * @return the return code of the call
	 */
	public int getReturnCode() {
		return returnCode;
	}

	/**
	 * @return the session ID
	 */
	public int getSessionId() {
		return sessionId;
	}
}
