/*
 * Starts certificate installation by passing an activity and a result listener to
 * TapInterface.installTa.
 */
package com.dalronia.openpasscore.certificate;

import android.app.Activity;

import com.dalronia.openpasscore.TapInterface;

public class CertInstaller {

	Activity activity;
	private CertInstallerListener listener;

	public CertInstaller(Activity activity, CertInstallerListener listener) {
		this.listener = listener;
		this.activity = activity;
	}

	public interface CertInstallerListener {
		void onCertInstallResult(boolean isSuccess, String certPolicy);
	}
	
	/**
	 * The stored activity and listener are handed over unchanged; returning this lets a caller
	 * construct and start in one expression.
	 */
	public CertInstaller start() {
		TapInterface.installTa(activity, listener);
		return this;
	}
}
