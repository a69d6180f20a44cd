/*
 * Records a tid and an outcome flag; success starts true, so a fresh result reads as success and
 * isFail as false until setSuccess(false) is called.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.ota;

public class OtaResult {
	private String tid;
	private boolean success = true;

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isFail() {
		return !success;
	}
}
