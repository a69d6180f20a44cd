/*
 * Holds agent-wide settings such as log level, TEE mode, use case, developer payload and TEE
 * client choice. It keeps the TEE client choice in step with SharedPreferences under the int key
 * "tee". setTeecChoice writes the choice both to the field and to the preferences. getTeecChoice
 * reads the preferences unless ignoreStoredSettings is set, and falls back to the field when the
 * stored code maps to no TEE client. setLogLevel also turns off java.util.logging output from the
 * BER decoder library.
 */
package com.talnobex.components.thpagent.agent;

import android.content.SharedPreferences;

import com.velvefen.pcd.util.asn1.BERDecoder;

import java.security.cert.X509Certificate;
import java.util.List;

import android.annotation.SuppressLint;

class Configuration {

	static final String L2UUID_PLACEHOLDER = "{l2uuid}";

	static final int REACTIVATION_DELAY_IN_DAYS = 30;

	/**
	 * The 24L makes the product a long. Thirty days is 2,592,000,000 ms, which is above the int
	 * maximum of 2,147,483,647, so int arithmetic would overflow.
	 */
	static final long REACTIVATION_DELAY_IN_MS = REACTIVATION_DELAY_IN_DAYS * 24L * 60 * 60 * 1000;

	static final String SUID_PLACEHOLDER = "{suid}";

	static final String SYMMETRIC_KEY_STOREDATA_KEY = "installExtraData";

	static final String TAUUID_PLACEHOLDER = "{tauuid}";

	static final boolean USE_TDP = true;

	static final String UNBLOCK_CMD_KEY = "authorizationResponse";

	private String baseUrl;

	private List<X509Certificate> certificates;

	private List<X509Certificate> deviceCertsRepoCertificates;
	
	private String deviceCertsRepoBaseUrl;

	private String developerPayload;

	private LogLevel logLevel;

	private Logger log;

	private String serverUrl;

	private int serverTimeout = 2000;

	private int retries = 3;

	private TEEMode teeMode = TEEMode.FALLBACK;

	private UseCases useCase;

	private TEEClients teeClient = TEEClients.NO_TEE_CLIENT_USED;

	private boolean ignoreStoredSettings = false;

	private boolean httpsRequired = false;

	public Configuration() {
		this.logLevel = Values.DEFAULT_LOGLEVEL;
		// useCase is still null at this point, because setUseCase can only run after construction,
		// so the logger receives null.
		this.log = new Logger(logLevel, "Configuration", useCase);
	}

	public TEEClients getTeecChoice(SharedPreferences sharedPref) {
		if (ignoreStoredSettings) {
			log.debug("getTeecChoice [ignoreExistingTeeChoice=true]: using " + teeClient);
			return teeClient;
		} else {
			// Reads the stored code under "tee", with 0 used when no value has been written.
			// TEEClients maps the code to a client.
			TEEClients ret = TEEClients.getTEEClientFromCode(sharedPref.getInt("tee", 0));
			log.debug("getTeecChoice [ignoreExistingTeeChoice=false]: got " + ret);
			// A stored NO_TEE_CLIENT_USED counts as having no stored choice. In that case the
			// in-memory field is returned, which is itself NO_TEE_CLIENT_USED unless it has been
			// set.
			return ret == TEEClients.NO_TEE_CLIENT_USED ? teeClient : ret;
		}
	}

	public void setLogLevel(LogLevel logLevel) {
		this.logLevel = logLevel;
		// silence logging coming from the asn1 library
		java.util.logging.Logger l = java.util.logging.Logger.getLogger(BERDecoder.class.getName());
		// This runs on every call, whatever level is passed in.
		l.setLevel(java.util.logging.Level.OFF);
		this.log.setLevel(logLevel);
	}

	@SuppressLint({ "CommitPrefEdits", "ApplySharedPref" })
	public void setTeecChoice(SharedPreferences sharedPref, TEEClients teeChoice) {
		this.teeClient = teeChoice;
		// commit() writes synchronously and returns only after the value is stored, unlike
		// apply(). The lint suppressions above cover this choice.
		sharedPref.edit().putInt("tee", teeChoice.getValue()).commit();
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public LogLevel getLogLevel() {
		return logLevel;
	}

	public TEEMode getTeeMode() {
		return teeMode;
	}

	public UseCases getUseCase() {
		return useCase;
	}

	public boolean isHttpsRequired() {
		return httpsRequired;
	}

	public boolean isIgnoreStoredSettings() {
		return ignoreStoredSettings;
	}

	public void setDeveloperPayload(String developerPayload) {
		this.developerPayload = developerPayload;
	}

	public void setIgnoreStoredSettings(boolean ignoreStoredSettings) {
		this.ignoreStoredSettings = ignoreStoredSettings;
	}

	public void setTeeMode(TEEMode teeMode) {
		this.teeMode = teeMode;
	}

	public void setUseCase(UseCases useCase) {
		this.useCase = useCase;
	}

}
