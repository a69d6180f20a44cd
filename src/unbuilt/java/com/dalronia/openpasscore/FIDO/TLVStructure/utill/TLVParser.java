/*
 * Parses one outer assertion TLV. It reads a tag and a little-endian length from the front of the
 * input, checks that the length fits in the remaining bytes, and copies out that many value bytes.
 * The tag then decides whether a registration or an authentication assertion structure parses the
 * value. On success the parser copies the sign-target and certificate type codes from that
 * structure; on any failure it stores a numeric error code and returns false. The getSPAuth_* and
 * getSPReg_* accessors walk into the structure that parse built, so they are only usable after
 * parse returned true for the matching tag.
 */
package com.dalronia.openpasscore.FIDO.TLVStructure.utill;

import com.dalronia.openpasscore.FIDO.TLVStructure.auth.TAG_UAFV1_AUTH_ASSERTION_STRUCTURE;
import com.dalronia.openpasscore.FIDO.TLVStructure.common.UAFV1TLVDdataDefine;
import com.dalronia.openpasscore.FIDO.TLVStructure.reg.TAG_UAFV1_REG_ASSERTION_STRUCTURE;
import com.dalronia.openpasscore.util.LogUtil;

import java.nio.ByteOrder;

public class TLVParser {

	/**
	 * Assigned only when parse sees the registration tag and never cleared, so an object from an
	 * earlier call stays reachable after a later authentication parse.
	 */
	public TAG_UAFV1_REG_ASSERTION_STRUCTURE REG_ASSERTION = null; 
	public TAG_UAFV1_AUTH_ASSERTION_STRUCTURE AUTH_ASSERTION = null; 
	/**
	 * Stays 0 until a failure sets it; a later successful parse does not reset it, so it is
	 * meaningful only after parse returned false.
	 */
	public int errorcode = 0;
	
	
	/**
	 * The assertion type is recorded before the tag is checked, so it holds even an unrecognised
	 * tag; the other two are copied from the inner structure only on success.
	 */
	public short UAFV1_ASSERTION_TYPE;
	public short UAFV1_SIGNTARGETDATA_TYPE;
	public short UAFV1_CERT_TYPE;
	
	//REG 
	byte[] sPReg_KRD_DATA;
	byte[] sPReg_KeyID;
	byte[] sPReg_AAID;
	byte[] sPreg_KRD_DATA;
	byte sPReg_AuthenticationMode;
	short sPReg_AuthenticationVersion;
	short sPReg_PublicKeyAlgAndEncoding;
	int sPReg_RegCounter;
	int sPReg_SignCounter;
	byte[] sPReg_FinalChallenge;
	short sPReg_SignatureAlgAndEncoding;
	int sPReg_basicFull_CertificationSize;
	byte[] sPReg_basicfull_Signature;
	byte[] sPReg_basicSurrogate_Signature;
	byte[] setSPReg_PublicKey;
	
	private String TAG = TLVParser.class.getSimpleName();
	
	public TLVParser() {
		
	}
	
	
	/**
	 * Returns true only when the tag is one of the two known assertion tags and that structure's
	 * parseRead succeeds; every other path returns false with errorcode set.
	 */
	public boolean parse(byte[] baData) {
		
		if (baData == null) {
			setErrorcode(117440529);
			return false;
		}
		
		// The input must hold at least the tag and length fields, otherwise the header reads below
		// would run past the array.
		if (baData.length < (UAFV1TLVDdataDefine.N_TAG_LEN + UAFV1TLVDdataDefine.N_TAGDATA_LEN))
		{
			setErrorcode(117440530);
			return false;
		}
		
		byte[] baTag = new byte[UAFV1TLVDdataDefine.N_TAG_LEN];
		byte[] baLength = new byte[UAFV1TLVDdataDefine.N_TAGDATA_LEN];
		
		int srcPos = 0;
		int desPos = 0;
		
		System.arraycopy(baData, srcPos, baTag, desPos, UAFV1TLVDdataDefine.N_TAG_LEN);
		srcPos += UAFV1TLVDdataDefine.N_TAG_LEN;
		System.arraycopy(baData, srcPos, baLength, desPos, UAFV1TLVDdataDefine.N_TAGDATA_LEN);
		srcPos += UAFV1TLVDdataDefine.N_TAGDATA_LEN;
		
		// The length is read as a signed short, so any two-byte value with the high bit set
		// decodes as negative and is rejected by the next check.
		short sData = Endian.byteToShort(baLength,ByteOrder.LITTLE_ENDIAN);
		
		// Bounds the declared length by the bytes left after the header. For example, a 30-byte
		// input whose header ends at offset 4 accepts lengths 0 to 26. Bytes beyond the declared
		// length are ignored, not reported.
		if (sData < 0 || sData > baData.length - srcPos)
		{
			setErrorcode(117440530);
			return false;
		}
		
		// A declared length of zero gives an empty array, which is still handed to the inner
		// parser.
		byte[] baAssertionData = new byte[sData];
		
		LogUtil.d(TAG,"baData : "+ Integer.toString(baData.length));
		LogUtil.d(TAG,"srcPos : "+ srcPos);
		LogUtil.d(TAG,"baAssertionData : "+ Integer.toString(sData));
		
		
		LogUtil.d(TAG,"srcPos : "+ desPos);
		LogUtil.d(TAG,"desPos : "+ sData);
		System.arraycopy(baData, srcPos, baAssertionData, desPos, sData);
		
		
		
		// The tag uses the same little-endian order as the length, so a tag of 15873 arrives as
		// the bytes 0x01 then 0x3E.
		short sTag = Endian.byteToShort(baTag,ByteOrder.LITTLE_ENDIAN);
		setUAFV1_ASSERTION_TYPE(sTag);
	
		
		
		switch (sTag) {
		
			case 15873: // REG assertion tag
				// The inner structure gets the outer tag and length before parsing; if parseRead
				// fails, its own error code replaces this parser's and the partly filled object
				// stays in REG_ASSERTION.
				REG_ASSERTION = new TAG_UAFV1_REG_ASSERTION_STRUCTURE();
				REG_ASSERTION.setTAG(sTag);
				REG_ASSERTION.setLEN(sData);
				if ( REG_ASSERTION.parseRead(baAssertionData) == false) 
				{
					setErrorcode(REG_ASSERTION.getErrorcode());
					return false;
				}
				else {
					setUAFV1_SIGNTARGETDATA_TYPE(REG_ASSERTION.getUAFV1_SIGNTARGETDATA_TYPE());
					setUAFV1_CERT_TYPE(REG_ASSERTION.getUAFV1_CERT_TYPE());
					return true;
				}	
				
			case 15874: // AUTH assertion tag
			
				// Mirrors the registration branch: on failure the structure's error code is copied
				// up, on success its type codes are copied into this parser.
				AUTH_ASSERTION = new TAG_UAFV1_AUTH_ASSERTION_STRUCTURE();
				AUTH_ASSERTION.setTAG(sTag);
				AUTH_ASSERTION.setLEN(sData);
				if ( AUTH_ASSERTION.parseRead(baAssertionData) == false ) 
				{
					setErrorcode(AUTH_ASSERTION.getErrorcode());
					return false;
				}
				else {
					setUAFV1_SIGNTARGETDATA_TYPE(AUTH_ASSERTION.getUAFV1_SIGNTARGETDATA_TYPE());
					setUAFV1_CERT_TYPE(AUTH_ASSERTION.getUAFV1_CERT_TYPE());
					return true;
				}	
			
			default :
					// An unknown tag builds no structure, so both assertion fields keep whatever
					// earlier calls left in them.
					setErrorcode(117440531);
					break;
		}
		
		return false; 
	}
	
	
	public int getErrorcode() {
		return errorcode;
	}


   // Auth
	public String getSPAuth_AAID()
	{
		// Each authentication accessor dereferences AUTH_ASSERTION directly and throws
		// NullPointerException if no authentication assertion has been parsed yet.
		return AUTH_ASSERTION.getSigneddata().getAaid().getStrAAID();
	}
	
	public byte getSPAuth_AuthenticationMode()
	{
		return AUTH_ASSERTION.getSigneddata().getAssertion_info().getAuthenticationMode();
	}
	
	public short getSPAuth_AuthenticationVersion()
	{
		return AUTH_ASSERTION.getSigneddata().getAssertion_info().getAuthenticatorVersion();
	}
	
	public byte[] getSPAuth_AuthnrNonce()
	{
		return AUTH_ASSERTION.getSigneddata().getAuthenticator_nonce().getAuthnrNonce();
	}
	
	public byte[] getSPAuth_FinalChallenge()
	{
		return AUTH_ASSERTION.getSigneddata().getFinal_challenge().getFinalChallenge();
	}
	
	public byte[] getSPAuth_KeyID()
	{
		return AUTH_ASSERTION.getSigneddata().getKeyid().getKeyID();
	}
	
	public int getSPAuth_SignCounter()
	{
		return AUTH_ASSERTION.getSigneddata().getCounters().getSignCounter();
	}
	
	public byte[] getSPAuth_Signature()
	{
		return AUTH_ASSERTION.getSignature().getSignature();
	}
	
	public short getSPAuth_SignatureAlgAndEncoding()
	{
		return AUTH_ASSERTION.getSigneddata().getAssertion_info().getSignatureAlgAndEncoding();
	}
	
	public byte[] getSPAuth_SignedData()
	{
		// Returns the structure's signed-data bytes as a whole, unlike the other accessors, which
		// return single decoded fields from it.
		return AUTH_ASSERTION.getSignedData();
	}
	
	public byte[] getSPAuth_Transaction_content_TCHash()
	{
		return AUTH_ASSERTION.getSigneddata().getTransaction_content().getTCHash();
	}
	
	
	// REG 
	public String getSPReg_AAID()
	{
		 // Each registration accessor dereferences REG_ASSERTION directly and throws
		 // NullPointerException if no registration assertion has been parsed yet.
		 return REG_ASSERTION.getKrd().getAaid().getStrAAID();
	}
	
	public byte getSPReg_AuthenticationMode()
	{
		return REG_ASSERTION.getKrd().getAssertion_info().getAuthenticationMode();
	}
	
	public short getSPReg_AuthenticationVersion()
	{
		return REG_ASSERTION.getKrd().getAssertion_info().getAuthenticatorVersion();
	}
	
	public byte[] getSPReg_FinalChallenge()
	{
		return REG_ASSERTION.getKrd().getFinal_challenge().getFinalChallenge();
	}
	
	public byte[] getSPReg_KRD_DATA()
	{
		// Returns the key registration data bytes as a whole, while the other accessors read
		// single fields decoded from it.
		return REG_ASSERTION.getKRD_DATA();
	}
	
	public byte[] getSPReg_KeyID()
	{
		return REG_ASSERTION.getKrd().getKeyid().getKeyID();
	}
	
	public byte[] getSPReg_PublicKey()
	{
		return REG_ASSERTION.getKrd().getPub_key().getPublicKey();
	}
	
	public short getSPReg_PublicKeyAlgAndEncoding()
	{
		return REG_ASSERTION.getKrd().getAssertion_info().getPublicKeyAlgAndEncoding();
	}
	
	public int getSPReg_RegCounter()
	{
		return REG_ASSERTION.getKrd().getCounters().getRegCounter();
	}
	
	public int getSPReg_SignCounter()
	{
		return REG_ASSERTION.getKrd().getCounters().getSignCounter();
	}
	
	public short getSPReg_SignatureAlgAndEncoding()
	{
		return REG_ASSERTION.getKrd().getAssertion_info().getSignatureAlgAndEncoding();
	}
	
	public int getSPReg_basicFull_CertificationSize()
	{
		// Reads through the basic-full attestation part of the registration assertion; how many
		// certificates it holds comes from the inner structure.
		return REG_ASSERTION.getAttestation_basic_full().getAttestation_cert().getCertificationSize();
	}
	
	public byte[] getSPReg_basicFull_Signature()
	{
		return REG_ASSERTION.getAttestation_basic_full().getSignature().getSignature();
	}
	
	public byte[] getSPReg_basicFull_getCertificationIdx(int nIndex)
	{
		// nIndex is passed through unchecked, so its valid range is set by the certificate holder
		// inside the registration structure.
		return REG_ASSERTION.getAttestation_basic_full().getAttestation_cert().getCertificationIdx(nIndex);
	}
	
	public byte[] getSPReg_basicSurrogate_Signature()
	{
		// Reads the surrogate attestation signature through the getAttestation_basic_surrocate
		// accessor as it is named.
		return REG_ASSERTION.getAttestation_basic_surrocate().getSignature().getSignature();
	}
	
	public short getUAFV1_ASSERTION_TYPE() {
		return UAFV1_ASSERTION_TYPE;
	}

	public short getUAFV1_CERT_TYPE() {
		return UAFV1_CERT_TYPE;
	}

	public short getUAFV1_SIGNTARGETDATA_TYPE() {
		return UAFV1_SIGNTARGETDATA_TYPE;
	}

	/**
	 * Public, so callers can overwrite the code that parse stored.
	 */
	public void setErrorcode(int nErrorcode) {
		this.errorcode = nErrorcode;
	}
	

	/**
	 * These setters store into this class's own fields; the getSPReg_* getters read from
	 * REG_ASSERTION and never return these values.
	 */
	public void setSPReg_AAID(byte[] sPReg_AAID) {
		this.sPReg_AAID = sPReg_AAID;
	}


	public void setSPReg_AuthenticationMode(byte sPReg_AuthenticationMode) {
		this.sPReg_AuthenticationMode = sPReg_AuthenticationMode;
	}


	public void setSPReg_AuthenticationVersion(short sPReg_AuthenticationVersion) {
		this.sPReg_AuthenticationVersion = sPReg_AuthenticationVersion;
	}


	public void setSPReg_FinalChallenge(byte[] sPReg_FinalChallenge) {
		this.sPReg_FinalChallenge = sPReg_FinalChallenge;
	}


	public void setSPReg_KRD_DATA(byte[] sPReg_KRD_DATA) {
		this.sPReg_KRD_DATA = sPReg_KRD_DATA;
	}


	public void setSPReg_KeyID(byte[] sPReg_KeyID) {
		this.sPReg_KeyID = sPReg_KeyID;
	}


	/**
	 * Stores into the field named setSPReg_PublicKey, not one with the sPReg_ prefix.
	 */
	public void setSPReg_PublicKey(byte[] setSPReg_PublicKey) {
		this.setSPReg_PublicKey = setSPReg_PublicKey;
	}


	public void setSPReg_PublicKeyAlgAndEncoding(short sPReg_PublicKeyAlgAndEncoding) {
		this.sPReg_PublicKeyAlgAndEncoding = sPReg_PublicKeyAlgAndEncoding;
	}


	public void setSPReg_RegCounter(int sPReg_RegCounter) {
		this.sPReg_RegCounter = sPReg_RegCounter;
	}


	public void setSPReg_SignCounter(int sPReg_SignCounter) {
		this.sPReg_SignCounter = sPReg_SignCounter;
	}


	public void setSPReg_SignatureAlgAndEncoding(short sPReg_SignatureAlgAndEncoding) {
		this.sPReg_SignatureAlgAndEncoding = sPReg_SignatureAlgAndEncoding;
	}


	public void setSPReg_basicFull_CertificationSize(
			int sPReg_basicFull_CertificationSize) {
		this.sPReg_basicFull_CertificationSize = sPReg_basicFull_CertificationSize;
	}


	public void setSPReg_basicSurrogate_Signature(byte[] sPReg_basicSurrogate_Signature) {
		this.sPReg_basicSurrogate_Signature = sPReg_basicSurrogate_Signature;
	}


	public void setSPReg_basicfull_Signature(byte[] sPReg_basicfull_Signature) {
		this.sPReg_basicfull_Signature = sPReg_basicfull_Signature;
	}


	/**
	 * parse calls these three setters itself; calling them from outside overwrites the type codes
	 * recorded by the last parse.
	 */
	public void setUAFV1_ASSERTION_TYPE(short uAFV1_ASSERTION_TYPE) {
		UAFV1_ASSERTION_TYPE = uAFV1_ASSERTION_TYPE;
	}


	public void setUAFV1_CERT_TYPE(short uAFV1_CERT_TYPE) {
		UAFV1_CERT_TYPE = uAFV1_CERT_TYPE;
	}


	public void setUAFV1_SIGNTARGETDATA_TYPE(short uAFV1_SIGNTARGETDATA_TYPE) {
		UAFV1_SIGNTARGETDATA_TYPE = uAFV1_SIGNTARGETDATA_TYPE;
	}

	
}
