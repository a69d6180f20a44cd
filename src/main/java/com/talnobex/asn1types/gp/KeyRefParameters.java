/*
 * Pairs one or two ObjectId key ids with CryptoOperationParameters as an ASN.1 SEQUENCE under
 * application tag 6, with an optional keyInAuthorisingSD marker at position 0. The marker's
 * presence is the whole flag: keyIsInAuthorisingSD sets it, keyIsInParentSD clears it back to
 * null, and isKeyInAuthorisingSD tests for non-null. Both public constructors leave it null, so a
 * new object reports the parent SD until keyIsInAuthorisingSD is called.
 */
package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Optional;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.cryptooperationparameters.CryptoOperationParameters;
import com.talnobex.asn1types.talnobex.KeyInAuthorisingSD;

import java.io.IOException;

/**KeyRefParameters.Tag=6
Sequence of (keyInAuthorisingSD KeyInAuthorisingSD OPTIONAL,
keyID1 objectID, cryptoParams,
keyID2 objectID OPTIONAL)
*/
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 6)
public class KeyRefParameters extends ASN1Encodable {

	@ASN1Optional
	@Position(0)
	private KeyInAuthorisingSD keyInAuthorisingSD;
	
    @Position(1)
	private ObjectId keyID1;

    @Position(2)
    private CryptoOperationParameters cryptoParams;
    
    @ASN1Optional
	@Position(3)
    private ObjectId keyID2;
	
    private KeyRefParameters() {    	
    }      
	
    public KeyRefParameters(final ObjectId keyID1, final CryptoOperationParameters cryptoParams) {
		
    	this.keyID1 = keyID1;
    	this.cryptoParams = cryptoParams;    	
	}
    
    /**
     * Takes keyID2 before cryptoParams, although keyID2 sits at position 3 after cryptoParams;
     * callers must catch or declare IOException.
     */
    public KeyRefParameters(final ObjectId keyID1, final ObjectId keyID2, 
    		                final CryptoOperationParameters cryptoParams) throws IOException {
		
    	this.keyID1 = keyID1;
    	this.keyID2 = keyID2;
    	this.cryptoParams = cryptoParams;
	}

	public CryptoOperationParameters getCryptoParams() {
		return cryptoParams;
	}

	public ObjectId getKeyID1() {
		return keyID1;
	}

	public ObjectId getKeyID2() {
		return keyID2;
	}
	
	public boolean isKeyInAuthorisingSD() {
		return keyInAuthorisingSD != null;
	}

	public void keyIsInAuthorisingSD() {

		keyInAuthorisingSD = new KeyInAuthorisingSD(true);		
	}	
	
	public void keyIsInParentSD() {
		
		keyInAuthorisingSD = null;
	}
	
}
