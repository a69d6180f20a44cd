/*
 * Builds the byte encoding of a UAF authentication assertion from values given to the setters, as
 * nested tag-length-value blocks whose tags and field widths come from UAFV1TLVDdataDefine.
 * getContentSigndata writes the inner TLVs (AAID, assertion info, authenticator nonce, final
 * challenge, transaction content hash, key ID, sign counter), getSigndata wraps them in a
 * signed-data TLV, and write wraps that block plus a signature TLV in the outer assertion TLV.
 * Every tag, length and number is stored low byte first by shorttoByteArray or intToByteArray.
 * Callers set every byte-array field, then call set_AuthSignature, which signs the signed-data
 * block, and only then call write.
 */
package com.dalronia.openpasscore.FIDO.TLVStructure.utill;

import com.dalronia.openpasscore.FIDO.TLVStructure.common.UAFV1TLVDdataDefine;
import com.dalronia.openpasscore.TapInterface;
import com.dalronia.openpasscore.util.LogUtil;

public class TLVAuthAssertion {
	
	/**
	 * Byte-array fields start as null and numeric fields as -99, the values chAuthkAssertion
	 * treats as unset. The length and encoding methods call .length on the arrays, so an unset
	 * array makes them throw NullPointerException.
	 */
	byte[] sPAuth_AAID = null;
	short sPAuth_AuthenticationVersion = -99;//short
	byte sPAuth_AuthenticationMode = -99;//1byte
	short sPAuth_SignatureAlgAndEncoding = -99;//short
	short sPAuth_PublicKeyAlgAndEncoding = -99;//short
	byte[] sPAuth_AuthnrNonce = null;
	byte[] sPAuth_FinalChallenge = null;
	byte[] sPAuth_TCHash = null;
	byte[] sPAuth_KeyID = null;
	int  sPAuth_SignCounter = -99 ;//int
	byte[] sPAuth_Signature = null;
	
	private String TAG = "TLVAuthAssertion";
	

	/**
	 * Returns null for a null or empty array; otherwise each byte becomes "0x", two lowercase hex
	 * digits and a trailing space, e.g. {0x0A, (byte)0xFF} gives "0x0a 0xff ".
	 */
	public String byteArrayToHex(byte[] a) {
		if(a == null || a.length == 0) return null;
	    StringBuffer sb = new StringBuffer(a.length * 2);
	    for(int i = 0; i < a.length; i++){
	    	// Masking with 0xff maps a negative byte into 0..255, and the prepended '0' pads
	    	// one-digit values; keeping the last two characters gives exactly two digits, e.g. 10
	    	// -> "a" -> "0a", and 255 -> "ff" -> "0ff" -> "ff".
	    	String out = '0'+Integer.toHexString(a[i] & 0xff);
		    	
	            sb.append("0x"+out.substring(out.length()-2)+" ");
	    }
	        
	    return sb.toString();
	}
	
	
	/**
	 * Logs one line for each field still holding its initial null or -99 value, then returns true
	 * whatever the fields hold.
	 */
	public boolean chAuthkAssertion(){
		
		if(getsPAuth_AAID() == null)LogUtil.d(TAG,"AAID is null.");
		if(getsPAuth_AuthenticationVersion() == -99)LogUtil.d(TAG,"AuthenticationVersion is null.");
		if(getsPAuth_AuthenticationMode() == -99)LogUtil.d(TAG,"AuthenticationMode is null.");
		if(getsPAuth_SignatureAlgAndEncoding() == -99)LogUtil.d(TAG,"SignatureAlgAndEncoding is null.");
		if(getsPAuth_AuthnrNonce() == null)LogUtil.d(TAG,"PublicKeyAlgAndEncoding is null.");
		if(getsPAuth_FinalChallenge() == null)LogUtil.d(TAG,"FinalChallenge is null.");
		if(getsPAuth_TCHash() == null)LogUtil.d(TAG,"PublicKey is null.");
		if(getsPAuth_KeyID() == null)LogUtil.d(TAG,"KeyID is null.");
		if(getsPAuth_SignCounter() == -99)LogUtil.d(TAG,"SignCounter is null.");
		if(getsPAuth_Signature() == null)LogUtil.d(TAG,"Signature is null.");

		return true;
	}
	
	
	/**
	 * Sums the width of one length field, three 16-bit value widths and one 8-bit value width; no
	 * tag width is included.
	 */
	public int getAssetion_infomationLen(){
		int len = 0;
		
		len += UAFV1TLVDdataDefine.N_TAGDATA_LEN;
		len += UAFV1TLVDdataDefine.N_UNIT16_LEN;
		len += UAFV1TLVDdataDefine.N_UNIT8_LEN;
		len += UAFV1TLVDdataDefine.N_UNIT16_LEN;
		len += UAFV1TLVDdataDefine.N_UNIT16_LEN;
		
		return len;
		
	}
	/**
	 * Writes the inner TLVs in a fixed order, each as tag, length field, value. The cursor i is
	 * advanced inside each destination-offset argument, so every copy starts where the previous
	 * one ends. getSigndata copies only the first getSignContentdataLen bytes of the returned
	 * buffer.
	 */
	public byte[] getContentSigndata(){
		
		byte[] Contentsigndata = new byte[getSigned_dataLen()];
		int i =0;
		int Com_len = 0;
		
		//AAID
		System.arraycopy(shorttoByteArray(UAFV1TLVDdataDefine.TAG_AAID), 0, Contentsigndata, i ,UAFV1TLVDdataDefine.N_TAG_LEN);
		// The length field holds the array length cast to short, so a length above Short.MAX_VALUE
		// wraps.
		System.arraycopy(shorttoByteArray((short)getsPAuth_AAID().length), 0, Contentsigndata, i+=UAFV1TLVDdataDefine.N_TAG_LEN, UAFV1TLVDdataDefine.N_TAGDATA_LEN);
		System.arraycopy(getsPAuth_AAID(), 0, Contentsigndata, i+=UAFV1TLVDdataDefine.N_TAGDATA_LEN, getsPAuth_AAID().length);

		//assertion info: AuthenticationVersion, AuthenticationMode, SignatureAlgAndEncoding
		System.arraycopy(shorttoByteArray(UAFV1TLVDdataDefine.TAG_ASSERTION_INFO), 0, Contentsigndata, i+=getsPAuth_AAID().length ,UAFV1TLVDdataDefine.N_TAG_LEN);
		// The assertion-info length is fixed: a 16-bit version, an 8-bit mode and a 16-bit
		// signature algorithm.
		System.arraycopy(shorttoByteArray((short) (UAFV1TLVDdataDefine.N_UNIT16_LEN+UAFV1TLVDdataDefine.N_UNIT8_LEN+UAFV1TLVDdataDefine.N_UNIT16_LEN)), 0, Contentsigndata, i+=UAFV1TLVDdataDefine.N_TAG_LEN, UAFV1TLVDdataDefine.N_TAGDATA_LEN);
		System.arraycopy(shorttoByteArray(getsPAuth_AuthenticationVersion()), 0, Contentsigndata, i+=UAFV1TLVDdataDefine.N_TAGDATA_LEN, UAFV1TLVDdataDefine.N_UNIT16_LEN);
		// The mode byte is widened to short and only the first N_UNIT8_LEN bytes are copied; since
		// shorttoByteArray puts the low byte first, that byte is the mode value itself.
		System.arraycopy(shorttoByteArray((short)getsPAuth_AuthenticationMode()), 0, Contentsigndata, i+=UAFV1TLVDdataDefine.N_UNIT16_LEN, UAFV1TLVDdataDefine.N_UNIT8_LEN);
		System.arraycopy(shorttoByteArray(getsPAuth_SignatureAlgAndEncoding()), 0, Contentsigndata, i+=UAFV1TLVDdataDefine.N_UNIT8_LEN, UAFV1TLVDdataDefine.N_UNIT16_LEN);

		
		//AuthnrNonce
		System.arraycopy(shorttoByteArray(UAFV1TLVDdataDefine.TAG_AUTHENTICATOR_NONCE), 0, Contentsigndata, i+=UAFV1TLVDdataDefine.N_UNIT16_LEN ,UAFV1TLVDdataDefine.N_TAG_LEN);
		System.arraycopy(shorttoByteArray((short)getsPAuth_AuthnrNonce().length), 0, Contentsigndata, i+=UAFV1TLVDdataDefine.N_TAG_LEN, UAFV1TLVDdataDefine.N_TAGDATA_LEN);
		System.arraycopy(getsPAuth_AuthnrNonce(), 0, Contentsigndata, i+=UAFV1TLVDdataDefine.N_TAGDATA_LEN, getsPAuth_AuthnrNonce().length);

		//FinalChallenge
		System.arraycopy(shorttoByteArray(UAFV1TLVDdataDefine.TAG_FINAL_CHALLENGE), 0, Contentsigndata, i+=getsPAuth_AuthnrNonce().length ,UAFV1TLVDdataDefine.N_TAG_LEN);
		System.arraycopy(shorttoByteArray((short)getsPAuth_FinalChallenge().length), 0, Contentsigndata, i+=UAFV1TLVDdataDefine.N_TAG_LEN, UAFV1TLVDdataDefine.N_TAGDATA_LEN);
		System.arraycopy(getsPAuth_FinalChallenge(), 0, Contentsigndata, i+=UAFV1TLVDdataDefine.N_TAGDATA_LEN, getsPAuth_FinalChallenge().length);
		
		//TCHash
		System.arraycopy(shorttoByteArray(UAFV1TLVDdataDefine.TAG_TRANSACTION_CONTENT_HASH), 0, Contentsigndata, i+=getsPAuth_FinalChallenge().length ,UAFV1TLVDdataDefine.N_TAG_LEN);
		System.arraycopy(shorttoByteArray((short)getsPAuth_TCHash().length), 0, Contentsigndata, i+=UAFV1TLVDdataDefine.N_TAG_LEN, UAFV1TLVDdataDefine.N_TAGDATA_LEN);
		System.arraycopy(getsPAuth_TCHash(), 0, Contentsigndata, i+=UAFV1TLVDdataDefine.N_TAGDATA_LEN, getsPAuth_TCHash().length);

		//KEYID
		System.arraycopy(shorttoByteArray(UAFV1TLVDdataDefine.TAG_KEYID), 0, Contentsigndata, i+=getsPAuth_TCHash().length ,UAFV1TLVDdataDefine.N_TAG_LEN);
		System.arraycopy(shorttoByteArray((short)getsPAuth_KeyID().length), 0, Contentsigndata, i+=UAFV1TLVDdataDefine.N_TAG_LEN, UAFV1TLVDdataDefine.N_TAGDATA_LEN);
		System.arraycopy(getsPAuth_KeyID(), 0, Contentsigndata, i+=UAFV1TLVDdataDefine.N_TAGDATA_LEN, getsPAuth_KeyID().length);

		//SIGN COUNTER
		System.arraycopy(shorttoByteArray(UAFV1TLVDdataDefine.TAG_COUNTERS), 0, Contentsigndata, i+=getsPAuth_KeyID().length ,UAFV1TLVDdataDefine.N_TAG_LEN);
		// The counter length is the constant N_UNIT32_LEN, because the counter is always written
		// as a four-byte int.
		System.arraycopy(shorttoByteArray((short)UAFV1TLVDdataDefine.N_UNIT32_LEN), 0, Contentsigndata, i+=UAFV1TLVDdataDefine.N_TAG_LEN, UAFV1TLVDdataDefine.N_TAGDATA_LEN);
		// intToByteArray stores the counter low byte first, e.g. 5 becomes 05 00 00 00.
		System.arraycopy(intToByteArray(getsPAuth_SignCounter()), 0, Contentsigndata, i+=UAFV1TLVDdataDefine.N_TAG_LEN, UAFV1TLVDdataDefine.N_UNIT32_LEN);
		Com_len = UAFV1TLVDdataDefine.N_UNIT32_LEN;

		return Contentsigndata;
	};
	/**
	 * Length-field width plus the challenge bytes, without the tag width; throws if the challenge
	 * is unset.
	 */
	public int getFinalChallengeLen(){
		int len = 0;
		//sPAuth_FinalChallenge
		len +=UAFV1TLVDdataDefine.N_TAGDATA_LEN;
		len += getsPAuth_FinalChallenge().length;
		return len;
	}
	/**
	 * Must equal the bytes getContentSigndata writes: for each of the seven TLVs it adds tag
	 * width, length-field width and value width, where the assertion-info value is two 16-bit
	 * fields and one 8-bit field and the counter value is N_UNIT32_LEN.
	 */
	public int getSignContentdataLen() {

		int len = 0;
		
		//sPAuth_AAID
		len += getsPAuth_AAID().length;
		len += UAFV1TLVDdataDefine.N_TAG_LEN;//AAID
		len += UAFV1TLVDdataDefine.N_TAGDATA_LEN;//AAID Len
		
		//AuthenticationVersion
		len += UAFV1TLVDdataDefine.N_UNIT16_LEN;//AuthenticationVersion 2
		len += UAFV1TLVDdataDefine.N_UNIT8_LEN;//AuthenticationMode 1
		len += UAFV1TLVDdataDefine.N_UNIT16_LEN;//SignatureAlgAndEncoding 2
		len += UAFV1TLVDdataDefine.N_TAG_LEN;//Authenticationassertioninfo
		len += UAFV1TLVDdataDefine.N_TAGDATA_LEN;//Authenticationassertioninfo
		
		//Authentication assertion info
		//AuthnrNonce
		len += getsPAuth_AuthnrNonce().length;
		len += UAFV1TLVDdataDefine.N_TAG_LEN;//AuthnrNonce
		len += UAFV1TLVDdataDefine.N_TAGDATA_LEN;//AuthnrNonce
		
		//FinalChallenge
		len += getsPAuth_FinalChallenge().length;
		len += UAFV1TLVDdataDefine.N_TAG_LEN;//FinalChallenge
		len += UAFV1TLVDdataDefine.N_TAGDATA_LEN;//FinalChallenge
		//TCHash
		len += getsPAuth_TCHash().length;
		len += UAFV1TLVDdataDefine.N_TAG_LEN;//TCHash
		len += UAFV1TLVDdataDefine.N_TAGDATA_LEN;//TCHash
		//KeyID
		len += getsPAuth_KeyID().length;
		len += UAFV1TLVDdataDefine.N_TAG_LEN;//KeyID
		len += UAFV1TLVDdataDefine.N_TAGDATA_LEN;//KeyID
		
		//SignCounter
		len += UAFV1TLVDdataDefine.N_UNIT32_LEN;
		len += UAFV1TLVDdataDefine.N_TAG_LEN;//SignCounter
		len += UAFV1TLVDdataDefine.N_TAGDATA_LEN;//SignCounter

		

		
		return len;
	}
	/**
	 * The same block is passed to TapInterface.getSign and copied into write's output, so both see
	 * identical bytes only if no field changes between the two calls.
	 */
	public byte[] getSigndata() {

		byte[] signdata = new byte[getSigned_dataLen()];
		int i =0;

		//signed data
		System.arraycopy(shorttoByteArray(UAFV1TLVDdataDefine.TAG_UAFV1_SIGNED_DATA), 0, signdata, i, UAFV1TLVDdataDefine.N_TAG_LEN);
		// The content length is cast to short before being stored in the length field.
		System.arraycopy(shorttoByteArray((short)getSignContentdataLen()), 0, signdata, i+=UAFV1TLVDdataDefine.N_TAG_LEN, UAFV1TLVDdataDefine.N_TAGDATA_LEN);
		System.arraycopy(getContentSigndata(), 0, signdata, i+=UAFV1TLVDdataDefine.N_TAGDATA_LEN, getSignContentdataLen());

		i+=getSignContentdataLen();
		return signdata;
	};

	/**
	 * Signed-data tag and length field plus the content; this is the size of getSigndata's result.
	 */
	public int getSigned_dataLen(){
		int len = 0;
		//signed data
		len += UAFV1TLVDdataDefine.N_TAG_LEN;//signed data tag
		len += UAFV1TLVDdataDefine.N_TAGDATA_LEN;//signed data Len
		len += getSignContentdataLen();
		return len;

	};
	/**
	 * Signature tag, length field and signature bytes; requires the signature to be set first.
	 */
	public int getsignatureLen(){
		int len = 0;
		//sPAuth_Signature
		len += UAFV1TLVDdataDefine.N_TAG_LEN;//Signature
		len += UAFV1TLVDdataDefine.N_TAGDATA_LEN;//Signature Len
		len += getsPAuth_Signature().length;
		return len;

	};
	/**
	 * Passes pkey, nonce and the current signed-data block to TapInterface.getSign and stores its
	 * result. Returns false when TapInterface.getFidoError() is non-zero after the call; the
	 * returned signature is stored even then.
	 */
	public boolean set_AuthSignature(byte[] pkey, byte[] nonce) {

		sPAuth_Signature = TapInterface.getSign(pkey, nonce, getSigndata());
		setsPAuth_Signature(sPAuth_Signature);
		if(TapInterface.getFidoError() != 0)
			return false;
		return true;
	}
	/**
	 * Output size is the outer tag, the outer length field, the signed-data TLV and the signature
	 * TLV.
	 */
	public byte[] write(){

		int s_len =0;
		s_len += UAFV1TLVDdataDefine.N_TAG_LEN;

		s_len += UAFV1TLVDdataDefine.N_TAGDATA_LEN;
		s_len += getSigned_dataLen();//sigData
		s_len += getsignatureLen();//sign data

		LogUtil.d(TAG, "ret_len : "+Integer.toString(s_len));
		byte[] authAssertion = new byte[s_len];

		int i = 0;
		//auth assertion: signed data followed by signature
		System.arraycopy(shorttoByteArray(UAFV1TLVDdataDefine.TAG_UAFV1_AUTH_ASSERTION), 0, authAssertion, i, UAFV1TLVDdataDefine.N_TAG_LEN);
		// The outer length covers only the two enclosed TLVs, not the outer header; each part is
		// cast to short, so totals above Short.MAX_VALUE wrap.
		short signed_data_len = 0;
		signed_data_len +=  (short)getSigned_dataLen();
		signed_data_len +=  (short)getsignatureLen();
		System.arraycopy(shorttoByteArray(signed_data_len), 0, authAssertion, i+=UAFV1TLVDdataDefine.N_TAG_LEN, UAFV1TLVDdataDefine.N_TAGDATA_LEN);

		// getSigndata rebuilds the block from the current fields; the signature was computed over
		// an earlier build, so fields must not change after set_AuthSignature.
		System.arraycopy(getSigndata(), 0, authAssertion, i+=UAFV1TLVDdataDefine.N_TAGDATA_LEN, getSigned_dataLen());
		//타입
		System.arraycopy(shorttoByteArray(UAFV1TLVDdataDefine.TAG_SIGNATURE), 0, authAssertion, i+=getSigned_dataLen(), UAFV1TLVDdataDefine.N_TAG_LEN);
		//데이터 길이
		System.arraycopy(shorttoByteArray((short)sPAuth_Signature.length), 0, authAssertion, i+=UAFV1TLVDdataDefine.N_TAG_LEN, UAFV1TLVDdataDefine.N_TAGDATA_LEN);
		//데이터

		int scrPos = i+UAFV1TLVDdataDefine.N_TAGDATA_LEN;
		// scrPos is the offset where the signature bytes begin; it is only logged.
		LogUtil.d(TAG,"scrPos : "+scrPos);
		LogUtil.d(TAG,"sPAuth_Signature_len : "+sPAuth_Signature.length);
		System.arraycopy(sPAuth_Signature, 0, authAssertion, i+=UAFV1TLVDdataDefine.N_TAGDATA_LEN, sPAuth_Signature.length );
		i+=sPAuth_Signature.length;
		// The result is discarded; the call only logs fields still unset.
		chAuthkAssertion();

		return authAssertion;
	};
	/**
	 * Length-field width plus AAID bytes, without the tag width.
	 */
	public int getAAIDLen(){
		int len = 0;
		//sPAuth_AAID
		len +=UAFV1TLVDdataDefine.N_TAGDATA_LEN;
		len += getsPAuth_AAID().length;
		return len;
	}
	/**
	 * Length-field width plus the whole signed-data TLV; the signature TLV is not counted.
	 */
	public int getAuthAssesionLen(){
		int len = 0;
		//AuthAssertion
		len +=UAFV1TLVDdataDefine.N_TAGDATA_LEN;
		len += getSigned_dataLen();
		return len;
	}
	/**
	 * Length-field width plus key ID bytes, without the tag width.
	 */
	public int getKeyIDLen(){
		int len = 0;
		//KeyID
		len +=UAFV1TLVDdataDefine.N_TAGDATA_LEN;
		len += getsPAuth_KeyID().length;
		return len;
	}

	/**
	 * Length-field width plus transaction-hash bytes, without the tag width.
	 */
	public int getTCHashLen(){
		int len = 0;
		//TCHash
		len +=UAFV1TLVDdataDefine.N_TAGDATA_LEN;
		len += getsPAuth_TCHash().length;
		return len;
	}
	public byte[] getsPAuth_AAID() {
		return sPAuth_AAID;
	}
	public byte getsPAuth_AuthenticationMode() {
		return sPAuth_AuthenticationMode;
	}
	public short getsPAuth_AuthenticationVersion() {
		return sPAuth_AuthenticationVersion;
	}
	public byte[] getsPAuth_AuthnrNonce() {
		return sPAuth_AuthnrNonce;
	}
	public byte[] getsPAuth_FinalChallenge() {
		return sPAuth_FinalChallenge;
	}
	public byte[] getsPAuth_KeyID() {
		return sPAuth_KeyID;
	}
	public short getsPAuth_PublicKeyAlgAndEncoding() {
		return sPAuth_PublicKeyAlgAndEncoding;
	}
	public int getsPAuth_SignCounter() {
		return sPAuth_SignCounter;
	}
	public byte[] getsPAuth_Signature() {
		return sPAuth_Signature;
	}
	public short getsPAuth_SignatureAlgAndEncoding() {
		return sPAuth_SignatureAlgAndEncoding;
	}
	public byte[] getsPAuth_TCHash() {
		return sPAuth_TCHash;
	}
	

	/*
	* int(4bytes) -> byte array(4bytes), little-endian
	* */
	public byte[] intToByteArray(int value) 
	{ 
		// Each step shifts right by 8*i bits and keeps the low 8, so index 0 holds the least
		// significant byte, e.g. 0x01020304 -> {04, 03, 02, 01}.
		byte[] b = new byte[4]; 
		for (int i = 0; i < 4; i++)
		{ 
			int offset = i * 8; 
			b[i] = (byte) ((value >> offset) & 0xFF); 
		} 
		return b; 
	} 

	/*
	* short(2bytes) -> byte array(2bytes)
	* */
	public byte[] shorttoByteArray(short value) 
	{ 
		// Low byte first, e.g. 0x1234 -> {0x34, 0x12}, and -2 (0xFFFE) -> {0xFE, 0xFF}.
		byte[] b  = new byte[2]; 
		b[0] = (byte) (value & 0x00FF); 
		// Masking with 0xFF00 before the shift drops the sign-extended upper bits from the int
		// promotion, leaving only bits 8 to 15.
		b[1] = (byte) ((value & 0xFF00) >> 8); 

		return b; 
	} 
	
	/**
	 * Stores the caller's array reference, so later changes to that array change what the encoding
	 * methods write.
	 */
	public void setsPAuth_AAID(byte[] sPAuth_AAID) {
		this.sPAuth_AAID = sPAuth_AAID;
	}
	public void setsPAuth_AuthenticationMode(byte sPAuth_AuthenticationMode) {
		this.sPAuth_AuthenticationMode = sPAuth_AuthenticationMode;
	}
	public void setsPAuth_AuthenticationVersion(short sPAuth_AuthenticationVersion) {
		this.sPAuth_AuthenticationVersion = sPAuth_AuthenticationVersion;
	}
	public void setsPAuth_AuthnrNonce(byte[] sPAuth_AuthnrNonce) {
		this.sPAuth_AuthnrNonce = sPAuth_AuthnrNonce;
	}
	public void setsPAuth_FinalChallenge(byte[] sPAuth_FinalChallenge) {
		this.sPAuth_FinalChallenge = sPAuth_FinalChallenge;
	}
	public void setsPAuth_KeyID(byte[] sPAuth_KeyID) {
		this.sPAuth_KeyID = sPAuth_KeyID;
	}
	public void setsPAuth_PublicKeyAlgAndEncoding(short sPAuth_PublicKeyAlgAndEncoding) {
		this.sPAuth_PublicKeyAlgAndEncoding = sPAuth_PublicKeyAlgAndEncoding;
	}
	public void setsPAuth_SignCounter(int sPAuth_SignCounter) {
		this.sPAuth_SignCounter = sPAuth_SignCounter;
	}
	public void setsPAuth_Signature(byte[] sPAuth_Signature) {
		this.sPAuth_Signature = sPAuth_Signature;
	}
	public void setsPAuth_SignatureAlgAndEncoding(short sPAuth_SignatureAlgAndEncoding) {
		this.sPAuth_SignatureAlgAndEncoding = sPAuth_SignatureAlgAndEncoding;
	}
	public void setsPAuth_TCHash(byte[] sPAuth_TCHash) {
		this.sPAuth_TCHash = sPAuth_TCHash;
	}


	


	
}
