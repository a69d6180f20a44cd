/*
 * Models a store request, an APPLICATION-tagged sequence with a target UUID at position 0 and
 * content in one of two forms. The encrypted form fills positions 1 and 3 with decryption key
 * parameters and ciphertext. The clear form fills position 2 with an ASN.1 NULL marker and
 * position 4 with a StoredDataObject. The two content constructors each set one form, but the
 * setters allow any mix.
 */
package com.talnobex.asn1types.gp.commands.storedata;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1NULL;
import com.velvefen.pcd.util.asn1.ASN1Optional;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.KeyRefParameters;
import com.talnobex.asn1types.gp.UUID;
import com.talnobex.asn1types.gp.storeddataobject.StoredDataObject;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 0x55)
public class StoreData extends ASN1Encodable {

	/**
	 * Matches the BER identifier of this type: 0x7F means application class, constructed, with the
	 * tag number in the next byte, and 0x55 follows.
	 */
	public static final long TAG_VALUE = 0x7F55;

	@Position(0)
	UUID taOrSd;

	@ASN1Optional
	@Position(1)
	KeyRefParameters decryptionParams;

	/**
	 * Declared before the position 2 field but numbered 3.
	 */
	@ASN1Optional
	@Position(3)
	byte[] cipheredText;

	@ASN1Optional
	@Position(2)
	ASN1NULL decryptionParamsNull;
	
	@ASN1Optional
	@Position(4)
	StoredDataObject clearText;

	public StoreData() {
	}

	public StoreData(UUID taOrSd) {
		this.taOrSd = taOrSd;
	}

	public StoreData(UUID taOrSd, KeyRefParameters decryptionParams, byte[] cipheredText) {
		// Delegates so that taOrSd is set the same way in every constructor with a UUID.
		this(taOrSd);
		
		this.decryptionParams = decryptionParams;
		this.cipheredText = cipheredText;
	}

	public StoreData(UUID taOrSd, StoredDataObject clearText) {
		this(taOrSd);
		
		// The empty NULL value stands in at position 2 in place of decryption parameters and marks
		// the content as clear text.
		this.decryptionParamsNull = new ASN1NULL();
		this.clearText = clearText;
	}

	public byte[] getCipheredText() {
		return cipheredText;
	}

	public StoredDataObject getClearText() {
		return clearText;
	}

	public KeyRefParameters getDecryptionParams() {
		return decryptionParams;
	}

	public ASN1NULL getDecryptionParamsNull() {
		return decryptionParamsNull;
	}

	public UUID getTaOrSd() {
		return taOrSd;
	}

	public void setCipheredText(byte[] cipheredText) {
		this.cipheredText = cipheredText;
	}

	public void setClearText(StoredDataObject clearText) {
		this.clearText = clearText;
	}

	public void setDecryptionParams(KeyRefParameters decryptionParams) {
		this.decryptionParams = decryptionParams;
	}

	public void setDecryptionParamsNull(ASN1NULL decryptionParamsNull) {
		this.decryptionParamsNull = decryptionParamsNull;
	}

	public void setTaOrSd(UUID taOrSd) {
		this.taOrSd = taOrSd;
	}
}
