/*
 * Ties a ciphered store payload to one fixed decryption key reference and can add an optional
 * RetainInRAM flag. The public constructors build that reference from the KEY_ID string and the
 * ECIES P-256 decrypt parameters, then hand it to the StoreData constructor together with the
 * target UUID and ciphertext. The overridden accessors read and write the same inherited fields as
 * the base versions.
 */
package com.talnobex.asn1types.gp.commands.storedata;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Optional;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Transient;
import com.talnobex.asn1types.gp.KeyRefParameters;
import com.talnobex.asn1types.gp.ObjectId;
import com.talnobex.asn1types.gp.UUID;
import com.talnobex.asn1types.gp.constants.Algorithm;
import com.talnobex.asn1types.gp.constants.TEEOperationMode;
import com.talnobex.asn1types.gp.cryptooperationparameters.CryptoOperationParameters;
import com.talnobex.asn1types.talnobex.RetainInRAM;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 0x55)
public class SessionKeyStoreData extends StoreData {
	/**
	 * Stays null unless a setter or the three-argument constructor sets it; the ASN1Optional
	 * annotation marks it as a field that may be absent.
	 */
	@ASN1Optional
	private RetainInRAM retainInRAM = null;

	/**
	 * ASN1Transient marks this as not being a field of the sequence. Its getBytes() call uses the
	 * platform default charset.
	 */
	@ASN1Transient
	private final static String KEY_ID = "PrK.SP.SD.TK";

	/**
	 * Being private, this constructor cannot be called from outside the class, so no code there
	 * can build an empty instance.
	 */
	private SessionKeyStoreData() {

	}

	public void setRetainInRAM(boolean b) {
		this.retainInRAM=new RetainInRAM(b);
	}

	public void setRetainInRAM(RetainInRAM retainInRAM) {
		this.retainInRAM=retainInRAM;
	}

	/**
	 * Sets only the target and clears the NULL marker, leaving decryptionParams and cipheredText
	 * null.
	 */
	private SessionKeyStoreData(UUID taOrSd) {
		this.decryptionParamsNull =null;
		this.taOrSd=taOrSd;
	}

	/**
	 * clearText and decryptionParamsNull stay null here, so only the encrypted form of StoreData
	 * is filled.
	 */
	public SessionKeyStoreData(UUID taOrSd, byte[] cipheredText) {
		super(taOrSd,
			new KeyRefParameters(
				new ObjectId(KEY_ID.getBytes()),
				new CryptoOperationParameters(Algorithm.TEE_TT_ALG_ECIES_P256,TEEOperationMode.TEE_MODE_DECRYPT)
			), cipheredText);
	}

	public SessionKeyStoreData(UUID taOrSd, byte[] cipheredText, boolean retain) {
		// Delegates first so that the fixed key reference is in place before the flag is set.
		this(taOrSd, cipheredText);
		this.retainInRAM=new RetainInRAM(retain);
	}

	@Override
	public byte[] getCipheredText() {
		return this.cipheredText;
	}

	@Override
	public KeyRefParameters getDecryptionParams() {
		return this.decryptionParams;
	}

	public RetainInRAM getRetainInRAM() {
		return this.retainInRAM;
	}

	@Override
	public UUID getTaOrSd() {
		return this.taOrSd;
	}

	@Override
	public void setCipheredText(byte[] cipheredText) {
		this.cipheredText=cipheredText;
	}

	@Override
	public void setDecryptionParams(KeyRefParameters decryptionParams) {
		this.decryptionParams=decryptionParams;
	}

	@Override
	public void setTaOrSd(UUID taOrSd) {
		this.taOrSd=taOrSd;
	}
}
