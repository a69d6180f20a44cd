package com.talnobex.teec4java;

import android.os.Looper;

import com.talnobex.components.thpagent.agent.LogLevel;
import com.talnobex.components.thpagent.agent.Logger;
import com.talnobex.components.thpagent.exception.BlockingCallOnMainThreadException;
import com.talnobex.teec4java.exception.McException;
import com.talnobex.teec4java.values.MobicoreRetCodes;

public class McSession {

	private static final int DEFAULT_DEVICE_ID = 0;
	private static final String LOG_TAG = "MOBICORE4JAVA";
	
	private McOpenTrustletResponse session;
	private SharedBuffer sharedBuffer;
	private boolean deviceOpened;
	private boolean sessionOpened;
	private int sharedBufferSize;

	private byte[] trustletBinary;
	private int retryAttempts = 0;
	private int timeoutInMs = 10000;
	private Logger log;

	public McSession(byte[] binary, int size, Logger logger) {
		sharedBufferSize = size;
		trustletBinary = binary;
		log = new Logger(logger.getLevel(), LOG_TAG, logger.getUseCase());
	}

	private void checkThread() throws BlockingCallOnMainThreadException {
		// With no looper on either side the call counts as off the main thread and is allowed.
		Boolean onMainThread = Looper.myLooper() == null || Looper.getMainLooper() == null ? false : Looper.getMainLooper().equals(Looper.myLooper());
		if (onMainThread) {
			// The message names waitNotification, but mcOpenTrustlet raises the same exception.
			throw new BlockingCallOnMainThreadException("waitNotification is a blocking operation. Please do not call it on the UI thread "); 
		}
	}

	/**
	 * Transforms a mobicore error code into its name if MobicoreRetCodes knows about that error code
	 * or its hexadecimal representation
	 * @param errorCode the error code
	 * @return the name or the hexadecimal representation of errorCode
	 */
	private String errorCodeToName(int errorCode) {
		MobicoreRetCodes error = MobicoreRetCodes.fromReturnCode(errorCode);
		String errorCodeStr = Integer.toHexString(errorCode);
		final String retValue;
		if (error != null) {
			 retValue = error.name() + " (" + errorCodeStr + ")";
		} else {
			retValue = errorCodeStr;
		}
		return retValue;
	}
	
	private void openDevice() throws McException {
		if (!deviceOpened) {
			// The device id is always DEFAULT_DEVICE_ID, whatever the session reports.
			int retCode = Teec.mcOpenDevice(DEFAULT_DEVICE_ID);
			if (retCode != MobicoreRetCodes.MC_DRV_OK.getErrorCode()) {
				// fromReturnCode can return null for an unknown code, which is then treated as a failure.
				MobicoreRetCodes mcError = MobicoreRetCodes.fromReturnCode(retCode);
				// INVALID_OPERATION is taken to mean the device is already open, so it is marked
				// open rather than treated as a failure.
				boolean deviceAlreadyOpen = MobicoreRetCodes.MC_DRV_ERR_INVALID_OPERATION.equals(mcError);
				if (!deviceAlreadyOpen) {
					throw new McException("unable to open device. Native error:" + errorCodeToName(retCode), retCode);
				} else {
					log.trace("the device was already open");
					deviceOpened = true;
				}
			} else {
				deviceOpened = true;
			}
		}
	}

	/**
	 * Closes the session with the trustlet
	 */
	public boolean close() {
		// The session is closed before the device it runs on.
		if (sessionOpened) {
			if (log.isLoggable(LogLevel.TRACE)) {
				log.trace("Calling mcCloseSession with session id %d and device id %d", session.getSessionId(), DEFAULT_DEVICE_ID);
			}
			int retCode = Teec.mcCloseSession(session.getSessionId(), DEFAULT_DEVICE_ID);
			if (retCode != MobicoreRetCodes.MC_DRV_OK.getErrorCode()) {
				// On failure sessionOpened stays true, so a later close retries and this call
				// returns false.
				log.error("unable to close session. Error %s", errorCodeToName(retCode));
			} else {
				sessionOpened = false;
			}
		} else {
			if (log.isLoggable(LogLevel.TRACE)) {
				log.trace("session was already closed");
			}
		}

		if (deviceOpened) {
			if (log.isLoggable(LogLevel.TRACE)) {
				log.trace("Calling mcCloseDevice with device id %d", DEFAULT_DEVICE_ID);
			}
			// close uses DEFAULT_DEVICE_ID rather than the device id from the session response.
			int retCode = Teec.mcCloseDevice(DEFAULT_DEVICE_ID);
			if (retCode != MobicoreRetCodes.MC_DRV_OK.getErrorCode()) {
				log.error("unable to close device. Error %s", errorCodeToName(retCode));
			} else {
				if (log.isLoggable(LogLevel.TRACE)) {
					log.trace("Device %d closed", DEFAULT_DEVICE_ID);
				}
				deviceOpened = false;
			}
		}
		
		// The buffer is released even if closing the session or device failed.
		if (sharedBuffer != null && sharedBuffer.isOpen()) {
			sharedBuffer.close();
		}
		// True only when both the session and the device ended up closed.
		return !sessionOpened && !deviceOpened;
	}

	public SharedBuffer getSharedBuffer() throws McException {
		// The device is opened before a buffer is allocated, and the buffer is then reused for the
		// session's lifetime; after close a new one is allocated.
		if (sharedBuffer == null || !sharedBuffer.isOpen()) {			
			openDevice();	
			sharedBuffer = new SharedBuffer(sharedBufferSize);
		}
		return sharedBuffer;
	}
	
	public void mcNotify() throws IllegalStateException, McException {
		if (!sessionOpened) {
			throw new IllegalStateException("There is no open session. Please call mcOpenTrustlet first");
		}
		// Uses the device id returned when the trustlet was opened, unlike close.
		int retCode = Teec.mcNotify(session.getSessionId(), session.getDeviceId());
		if (retCode != MobicoreRetCodes.MC_DRV_OK.getErrorCode()) {
			throw new McException("mcNotify failed", retCode);
		}
	}

	/**
	 * Open a session with the trustlet.
	 * Note: this is a blocking operation. Please do not call it on the UI thread
	 * @throws com.talnobex.teec4java.exception.McException .
	 */
	public void mcOpenTrustlet() throws McException {
		// Rejects the call on the UI thread before any native work begins.
		checkThread();
		log.trace("Opening device id %d", DEFAULT_DEVICE_ID);
		openDevice();
		log.debug("device is open");
		log.trace("opening session. It will retry %d times waiting %s seconds if there is an error", retryAttempts, timeoutInMs / 1000);
		// Ensures sharedBuffer is non-null before its ByteBuffer is passed to the native open.
		getSharedBuffer();
		session = Teec.mcOpenTrustlet(DEFAULT_DEVICE_ID,
				trustletBinary, sharedBuffer.getSharedBuffer(),
				timeoutInMs,
				retryAttempts
		);
		// On failure the device stays open and session holds the error response; close releases
		// the device.
		if (session.getReturnCode() != MobicoreRetCodes.MC_DRV_OK.getErrorCode()) {
			throw new McException("Unable to open a session to the trustlet", session.getReturnCode());
		} else {
			sessionOpened = true;
			log.debug("session successfully opened");
			log.trace("session id %x", session.getSessionId());
		}
	}

	/**
	 * Waits for a notification from the trustlet.
	 * Note: this is a blocking operation. Please do not call it on the UI thread
	 * @param timeout the timeout passed to the native wait
	 * @throws McException if the wait fails or times out
	 */
	public void mcWaitNotification(int timeout) throws McException {
		// The open-session check comes before the thread check, so a missing session is reported
		// first even on the UI thread.
		if (!sessionOpened) {
			throw new IllegalStateException("There is no open session. Please call mcOpenTrustlet first");
		}
		checkThread();
		int retCode = Teec.mcWaitNotification(this.session.getSessionId(), this.session.getDeviceId(), timeout);
		if (retCode != MobicoreRetCodes.MC_DRV_OK.getErrorCode()) {
			throw new McException("mcWaitNotification failed", retCode);
		}
	}

	/**
	 * Sets the number of retries when opening a session with the trustlet fails
	 * @param numOfRetries the number of retries
	 * @return the {@link McSession} instance
	 * @throws IllegalArgumentException if numOfRetries is &lt;0
	 */
	public McSession setRetryAttempts(int numOfRetries) throws IllegalArgumentException {
		// Zero is accepted and means a single attempt with no retries.
		if (numOfRetries < 0) {
			throw new IllegalArgumentException("the number of attempts must be greater than 0, was " + numOfRetries);
		}
		this.retryAttempts = numOfRetries;
		return this;
	}

	/**
	 * Sets the timeout to open a session with the trustlet
	 * @param timeoutInMs the timeout
	 * @return the {@link McSession} instance
	 * @throws IllegalArgumentException if timeoutInMs &lt;0
	 */
	public McSession setTimeoutInMs(int timeoutInMs) throws IllegalArgumentException {
		// Zero is accepted.
		if (timeoutInMs < 0) {
			throw new IllegalArgumentException("the timeout must be greater than 0, was " + timeoutInMs);
		}
		this.timeoutInMs = timeoutInMs;
		return this;
	}

	/**
	 * @return the current log level
	 */
	public LogLevel getLogLevel() {
		return this.log.getLevel();
	}

	/**
	 * @return the number of retries configured
	 */
	public int getRetryAttempts() {
		return this.retryAttempts;
	}

	/**
	 * @return the timeout
	 */
	public int getTimeoutInMs() {
		return this.timeoutInMs;
	}

	public boolean isSessionOpen() {
		return sessionOpened;
	}

	/**
	 * Sets the log level
	 * @param level the log level
	 * @return the {@link McSession} instance
	 */
	public McSession setLogLevel(LogLevel level) {
		this.log.setLevel(level);
		return this;
	}
}
