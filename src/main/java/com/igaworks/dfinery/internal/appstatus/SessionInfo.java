/*
 * Holds one session's connection settings and identifiers as public mutable fields with plain
 * getters and setters; string fields start null, operation starts at -1 and primary at false, and
 * callers may use the fields directly or go through the accessors.
 */
package com.igaworks.dfinery.internal.appstatus;

import java.util.concurrent.atomic.AtomicInteger;

public class SessionInfo {
	public String channel = null;
	public String token = null;
	public String licenseKey = null;
	public String interval = null;
	public String serverAddress = null;
	public String customerUserId = null;
	/**
	 * Backs getChannel and setChannel, while the field named channel is written by setCode and has
	 * no getter.
	 */
	public String channel2 = null;
	public String clientVersion = null;
	public String userAgent = null;
	/**
	 * Kept as one AtomicInteger for the object's life: setOperation changes its value in place, so
	 * a reference from getOperation sees later updates.
	 */
	public AtomicInteger operation = new AtomicInteger(-1);
	public boolean primary = false;
	public String note = null;
	public String timestamp = null;

	/**
	 * Returns channel2, the value given to setChannel, not the channel field.
	 */
	public String getChannel() {
		return this.channel2;
	}

	public String getCustomerUserId() {
		return this.customerUserId;
	}

	public String getClientVersion() {
		return this.clientVersion;
	}

	public String getLicenseKey() {
		return this.licenseKey;
	}

	public AtomicInteger getOperation() { return this.operation; }

	public String getServerAddress() {
		return this.serverAddress;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getToken() {
		return this.token;
	}

	public String getInterval() {
		return this.interval;
	}

	public boolean isPrimary() {
		return this.primary;
	}

	public void setCode(String code) {
		this.channel = code;
	}

	public void setChannel(String channel2) {
		this.channel2 = channel2;
	}

	public void setCustomerUserId(String customerUserId) {
		this.customerUserId = customerUserId;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setLicenseKey(String licenseKey) {
		this.licenseKey = licenseKey;
	}

	public void setOperation(int operation) {
		this.operation.set(operation);
	}

	public void setPrimary(boolean primary) {
		this.primary = primary;
	}

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	public void setTimestamp(String timestamp) {this.timestamp = timestamp; }

	public void setToken(String token) {
		this.token = token;
	}

	public void setInterval(String interval) {
		this.interval = interval;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
}
