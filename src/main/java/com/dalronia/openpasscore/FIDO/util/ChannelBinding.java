package com.dalronia.openpasscore.FIDO.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The Class ChannelBinding.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChannelBinding {
	@JsonProperty("serverEndPoint")		//Server End Point
	String serverEndPoint;                     	

	@JsonProperty("tlsServerCertificate")
	String tlsServerCertificate;

	@JsonProperty("tlsUnique")			//tls-unique value of relevant TLS session
	String tlsUnique;

	@JsonProperty("cid_pubkey")		//Channel ID PUBKEY
	String cid_pubkey;
	
	
	public String getCid_pubkey() {
		return cid_pubkey;
	}

	/**
	 * Gets the server end point.
	 *
	 * @return the server end point
	 */
	public String getServerEndPoint() {
		return serverEndPoint;
	}

	/**
	 * Gets the tls server certificate.
	 *
	 * @return the tls server certificate
	 */
	public String getTlsServerCertificate() {
		return tlsServerCertificate;
	}

	/**
	 * Gets the tls unique.
	 *
	 * @return the tls unique
	 */
	public String getTlsUnique() {
		return tlsUnique;
	}
	
	public void setCid_pubkey(String cid_pubkey) {
		this.cid_pubkey = cid_pubkey;
	}

	/**
	 * Sets the server end point.
	 *
	 * @param serverEndPoint the new server end point
	 */
	public void setServerEndPoint(String serverEndPoint) {
		this.serverEndPoint = serverEndPoint;
	}

	/**
	 * Sets the tls server certificate.
	 *
	 * @param tlsServerCertificate the new tls server certificate
	 */
	public void setTlsServerCertificate(String tlsServerCertificate) {
		this.tlsServerCertificate = tlsServerCertificate;
	}

	/**
	 * Sets the tls unique.
	 *
	 * @param tlsUnique the new tls unique
	 */
	public void setTlsUnique(String tlsUnique) {
		this.tlsUnique = tlsUnique;
	}
}
