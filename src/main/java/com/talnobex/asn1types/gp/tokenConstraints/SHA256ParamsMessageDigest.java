package com.talnobex.asn1types.gp.tokenConstraints;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1NULL;
import com.velvefen.pcd.util.asn1.DEREncoder;
import com.talnobex.asn1types.gp.constants.Algorithm;
import com.talnobex.asn1types.gp.privilege.Privilege;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Builds a SHA-256 hash over a list of parameters, appending their encodings to the data being hashed
 * and recording in a bitmap which parameters were digested.<br>
 * Use {@code paramOrNull} to hash an ASN1NULL in place of an absent optional parameter instead of skipping it.
 */
final class SHA256ParamsMessageDigest {
	/**
	 * Bit 0 marks that a command tag was hashed; nextParameter also starts at 1, so the first
	 * digested parameter uses the same bit.
	 */
	private static final int BITWISE_COMMAND_TAG_FLAG = 1;
	private final Algorithm algorithm = Algorithm.TEE_ALG_SHA256;
	private final MessageDigest messageDigest;

	private int bitmap = 0;
	/**
	 * Each digested parameter takes the next bit: 1, 2, 4, 8... Skipped parameters take no bit, so
	 * the bitmap shows which ones were present.
	 */
	private int nextParameter = 1; // Bitmap flag of the next digested parameter.

	public SHA256ParamsMessageDigest() {
		this.messageDigest = getSHA256MessageDigest();
	}

	private SHA256ParamsMessageDigest digestParamBytes(byte[] param) {
		this.messageDigest.update(param);
		this.bitmap = this.bitmap | this.nextParameter;
		// After 31 parameters the shift reaches the sign bit, and after 32 it wraps to 0.
		this.nextParameter = this.nextParameter << 1;
		return this;
	}

	/**
	 * SHA-256 is expected to be available in every Java runtime, so the checked exception is
	 * wrapped as unchecked.
	 */
	public static MessageDigest getSHA256MessageDigest() {
		try {
			return MessageDigest.getInstance("SHA-256");
		}
		catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Algorithm SHA-256 not supported: "+e.getMessage());
		}
	}

	private SHA256ParamsMessageDigest littleEndianTagValue(long tagValue){
		// BigInteger.toByteArray is big-endian, minimal-length and signed; for example, 128 gives
		// 00 80. This method uses no parameter bit.
		this.messageDigest.update(BigInteger.valueOf(tagValue).toByteArray());
		bitmap = bitmap | BITWISE_COMMAND_TAG_FLAG;
		return this;
	}


	/**
	 * Hashes the DER encoding on its own and feeds only the 32-byte hash into the running digest.
	 */
	public SHA256ParamsMessageDigest hashedParamSkipNull(byte[] param){
		if(param == null){
			return this;
		}
		final MessageDigest sha256 = getSHA256MessageDigest();
		sha256.update(com.velvefen.pcd.util.asn1.DEREncoder.getDEREncoded(param));
		byte[] hash= sha256.digest();
		return digestParamBytes(hash);
	}

	public SHA256ParamsMessageDigest param(byte[] param){
		byte[] encodedParam = com.velvefen.pcd.util.asn1.DEREncoder.getDEREncoded(param);
		return digestParamBytes(encodedParam);
	}

	/**
	 * Append param to the MessageDigest only if it is not null.
	 */
	public SHA256ParamsMessageDigest paramSkipNull(ASN1Encodable param){
		if(param == null){
			return this;
		}
		else
		{
			return param(param);
		}
	}


	/**
	 * Only the low 16 bits are kept, high byte first; for example, 0x1234 gives 12 34.
	 */
	public SHA256ParamsMessageDigest tagValue(long tagValue) {
		final byte x = (byte) (tagValue & 0xff);
		final byte y = (byte) ((tagValue & 0xff00) >> 8);
		return digestParamBytes(new byte[]{y,x}); //Big endian conversion
	}


	/**
	 * Append param to the MessageDigest.
	 */
	public SHA256ParamsMessageDigest param(ASN1Encodable param){
		byte[] encodedParam = param.toByteArray();
		return digestParamBytes(encodedParam);
	}


	//
	//	PUBLIC PARAM HASHING API
	//
	/**
	 * Append param to the MessageDigest only if it is not null.
	 */
	public SHA256ParamsMessageDigest paramSkipNull(Integer param){
		if(param == null){
			return this;
		}
		else
		{
			return param(param);
		}
	}

	/**
	 * Append param to the MessageDigest.
	 */
	public SHA256ParamsMessageDigest param(Integer param){
		byte[] encodedParam = com.velvefen.pcd.util.asn1.DEREncoder.getDEREncoded(param);
		return digestParamBytes(encodedParam);
	}

	/**
	 * Append param to the MessageDigest only if it is not null.
	 */
	public SHA256ParamsMessageDigest paramSkipNull(byte[] param){
		if(param == null){
			return this;
		}
		else
		{
			// The bytes are DER encoded, as in param(byte[]).
			return param(param);
		}
	}

	/**
	 * Append param to the MessageDigest.
	 */
	public SHA256ParamsMessageDigest param(List<Privilege> param){
		byte[] encodedParam = DEREncoder.getDEREncoded(param);
		return digestParamBytes(encodedParam);
	}

	//
	//	Getters & co.
	//
	public byte[] digest(){
		return this.messageDigest.digest();
	}

	public Algorithm getAlgorithm() {
		return algorithm;
	}

	public int getBitmap() {
		return bitmap;
	}

	/**
	 * Append the asn1Encodable to the digest or ASN1NULL if the param is null
	 */
	public SHA256ParamsMessageDigest paramOrNull(ASN1Encodable asn1Encodable){
		// Substituting ASN1NULL still uses a bitmap bit, so the positions of later parameters stay
		// fixed.
		if(asn1Encodable == null){
			return this.param(new ASN1NULL());
		}
		else{
			return this.param(asn1Encodable);
		}
	}

	/**
	 * Append the raw byte array to the digest only if it is not null.
	 */
	public SHA256ParamsMessageDigest paramRawSkipNull(byte[] optionalAttributeData){
		if(optionalAttributeData == null){
			return this;
		}
		else{
			return this.digestParamBytes(optionalAttributeData);
		}
	}
}
