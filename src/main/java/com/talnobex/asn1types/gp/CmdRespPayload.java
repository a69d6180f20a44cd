/*
 * Models a command response as an ASN.1 SEQUENCE under application tag 1: a mandatory returnCode
 * at position 0, followed by optional CryptographicData, GetSdDefCmdRespSecurityDomain,
 * TrustedApplication and Tee parts at positions 1 to 4. An instance is either created empty and
 * filled field by field, or started from a return code and completed through setters.
 * ContainerContent carries one at position 4. Unlike most types here it does not extend
 * ASN1Encodable.
 */
package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Optional;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.cryptographicdata.CryptographicData;
import com.talnobex.asn1types.gp.securitydomain.getsddefcmdresp.GetSdDefCmdRespSecurityDomain;
import com.talnobex.asn1types.gp.trustedapplication.TrustedApplication;

/**
 * -- CmdRespPayload.Tag = { class=application, code=1 } -- 
 * Sequence of (returnCode, cryptoData OPTIONAL, securityDomain OPTIONAL,
 * trustedApplication OPTIONAL, tee OPTIONAL)
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 1)
public class CmdRespPayload {

	@Position(0)
	private Long returnCode;
	
	@ASN1Optional
	@Position(1)
	private CryptographicData cryptoData;	
	
	@ASN1Optional
	@Position(2)
	private GetSdDefCmdRespSecurityDomain securityDomain;
	
	@ASN1Optional
	@Position(3)
	private TrustedApplication trustedApplication;
	
	@ASN1Optional
	@Position(4)
	private Tee tee;
	
	public CmdRespPayload() {		
	}	

    /**
     * Sets only returnCode; every optional part stays null until its setter is called.
     */
    public CmdRespPayload(Long returnCode) {
    	this.returnCode = returnCode;    	
    }

	public CryptographicData getCryptoData() {
		return cryptoData;
	}	

	public Long getReturnCode() {
		return returnCode;
	}

	public GetSdDefCmdRespSecurityDomain getSecurityDomain() {
		return securityDomain;
	}	

	public Tee getTee() {
		return tee;
	}	

	public TrustedApplication getTrustedApplication() {
		return trustedApplication;
	}	

	public void setCryptoData(CryptographicData cryptoData) {
		this.cryptoData = cryptoData;
	}	

	public void setReturnCode(Long returnCode) {
		this.returnCode = returnCode;
	}

	/**
	 * Returns this so this setter and setTrustedApplication can be chained; the other setters
	 * return void.
	 */
	public CmdRespPayload setSecurityDomain(GetSdDefCmdRespSecurityDomain securityDomain) {
		this.securityDomain = securityDomain;
		
		return this;
	}	

	public void setTee(Tee tee) {
		this.tee = tee;
	}	

	public CmdRespPayload setTrustedApplication(TrustedApplication trustedApplication) {
		this.trustedApplication = trustedApplication;
		
		return this;
	}	
	
}
