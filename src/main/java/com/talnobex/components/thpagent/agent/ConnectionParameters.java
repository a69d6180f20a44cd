/*
 * Builder-style holder for server connection settings: a URL, a retry count, a timeout in
 * milliseconds and TLS certificates. Each setter returns this so calls can be chained. setBaseURL
 * marks the URL as a base and appends a trailing slash. The fixed and deprecated setters store the
 * URL unchanged and clear that mark. validate() gathers every problem it finds into one message
 * and throws a single IllegalArgumentException, so the caller sees all issues at once.
 */
package com.talnobex.components.thpagent.agent;

import com.talnobex.utils.ValidationUtils;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

final class ConnectionParameters {

	private String baseURL;
	private int retries = 3;
	private int timeoutInMs = 2000;
	private List<X509Certificate> tlsCerts;

	private boolean isBaseUrl = true;

	public ConnectionParameters() {
	}

	public ConnectionParameters setBaseURL(String baseURL) {
		ValidationUtils.throwIllegalArgExceptionIfIllegalURL(baseURL);
		if (!baseURL.endsWith("/")) {
			baseURL += "/";
		}
		this.baseURL = baseURL;
		isBaseUrl = true;
		return this;
	}

	@Deprecated
	public ConnectionParameters setDeprecatedTamURL(String tamV2URL) {
		ValidationUtils.throwIllegalArgExceptionIfIllegalURL(tamV2URL);
		// Both the URL and each placeholder are lowercased before comparing, so "{SUID}" or
		// "OTAv2" also pass these checks.
		if (!tamV2URL.toLowerCase().contains("otav2")) {
			throw new IllegalArgumentException("the URL does not contain the \"otav2\" element");
		}
		if (!tamV2URL.toLowerCase().contains("{suid}".toLowerCase())) {
			throw new IllegalArgumentException("the URL is missing the {suid} placeholder");
		}
		if (!tamV2URL.toLowerCase().contains("{l2uuid}".toLowerCase())) {
			throw new IllegalArgumentException("the URL is missing the {l2uuid} placeholder");
		}
		// Only a URL that mentions personalize must also carry the {tauuid} placeholder.
		if (tamV2URL.toLowerCase().contains("personalize")) {
			if (!tamV2URL.toLowerCase().contains("{tauuid}".toLowerCase())) {
				throw new IllegalArgumentException("the URL is missing the {tauuid} placeholder");
			}
		}
		this.baseURL = tamV2URL;
		isBaseUrl = false;
		return this;
	}

	public ConnectionParameters setFixedURL(String fixedURL) {
		ValidationUtils.throwIllegalArgExceptionIfIllegalURL(fixedURL);
		this.baseURL = fixedURL;
		isBaseUrl = false;
		return this;
	}

	public ConnectionParameters setRetries(int retries) {
		ValidationUtils.throwIllegalArgExceptionIfNegative(retries, "connection max retries");
		this.retries = retries;
		return this;
	}

	public ConnectionParameters setTimeoutInMs(int timeout) {
		ValidationUtils.throwIllegalArgExceptionIfNegative(timeout, "client connection timeout in milliseconds");
		this.timeoutInMs = timeout;
		return this;
	}

	public ConnectionParameters setTlsCert(String cert) throws CertificateException {
		// Parses one certificate from the string's bytes, using the platform default charset. Each
		// call appends to the list and creates the list on first use, so several certificates can
		// be added.
		CertificateFactory certFactory = CertificateFactory.getInstance("X509");
		X509Certificate tlsCert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(cert
				.getBytes()));
		if (tlsCerts == null) {
			tlsCerts = new ArrayList<X509Certificate>();
		}
		tlsCerts.add(tlsCert);
		return this;
	}

	public void validate(String exceptionMessagePrefix) {
		// The builder starts with just the prefix, and each failed check appends text. If the
		// builder is unchanged at the end, every check passed.
		StringBuilder exceptionMessage = new StringBuilder(exceptionMessagePrefix);
		if (ValidationUtils.isNull(baseURL)) {
			exceptionMessage.append("URL is null; ");
		} else if (!ValidationUtils.isValidURL(baseURL)) {
			exceptionMessage.append(baseURL).append(" is not a valid URL; ");
		}

		if (ValidationUtils.isNegative(timeoutInMs)) {
			exceptionMessage.append(String.valueOf(timeoutInMs)).append(" is not a valid connection timeout; ");
		}

		if (ValidationUtils.isNegative(retries)) {
			exceptionMessage.append(String.valueOf(retries)).append(" is not a valid value for connection max retries; ");
		}

		// A URL starting with "https" in any case needs at least one certificate. A null list and
		// an empty list are both reported.
		if (!ValidationUtils.isNull(baseURL) && baseURL.toLowerCase().startsWith("https")) {
			if (tlsCerts == null || tlsCerts.isEmpty()) {
				exceptionMessage.append(baseURL).append(" requires HTTPS but no certificates have been provided");
			}
		}
		// Throws only when something was appended after the prefix.
		if (!exceptionMessagePrefix.equals(exceptionMessage.toString())) {
			throw new IllegalArgumentException(exceptionMessage.toString());
		}
	}

	public String getBaseURL() {
		return baseURL;
	}

	public int getRetries() {
		return retries;
	}

	public int getTimeoutInMs() {
		return timeoutInMs;
	}

	public List<X509Certificate> getTlsCerts() {
		return tlsCerts;
	}

	/**
	 * True by default and after setBaseURL; false after setFixedURL or setDeprecatedTamURL.
	 * Whichever of these ran last decides the value.
	 */
	public boolean isBaseUrl() {
		return isBaseUrl;
	}

	public ConnectionParameters setTlsCerts(List<X509Certificate> certs) {
		// Replaces the whole list, including any certificates added through setTlsCert. The given
		// list is stored by reference, so later setTlsCert calls add to that same list.
		this.tlsCerts = certs;
		return this;
	}
}
