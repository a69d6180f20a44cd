/*
 * Wraps JCA elliptic-curve operations on one named curve: generating or importing a key pair,
 * exporting the public key in several forms, deriving an ECDH shared secret with a peer key, and
 * SHA-256 ECDSA signing and verification. The key fields are set by makeKeyPair, which the
 * one-argument constructor also runs, and they are read by the export, agreement, signing and
 * own-key verify methods. A peer key can arrive as a certificate, a raw uncompressed point, or DER
 * SubjectPublicKeyInfo, and the first two are turned into the third before KeyFactory parses it.
 * Most methods call reset() first and report failure through the inherited mLastErrorCode and
 * mLastErrorString, returning that code or null.
 */
package com.dalronia.openpass.sksystemcrypto;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.ECKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Vector;

import javax.crypto.KeyAgreement;

public class SKSystemECC extends SKDefine {
	public SKSystemECC(){ }
	/**
	 * Generates a key pair at construction; since a constructor returns nothing, a failure shows
	 * only in the inherited error fields.
	 */
	public SKSystemECC(String sCurveName){
		this.makeKeyPair(sCurveName);
	}
	
	/**
	 * Only these three names have a header in PublicKey2PublicKeyInfo. makeKeyPair passes any name
	 * to ECGenParameterSpec, but raw-point import works only for these curves.
	 */
	public static final String EC_SECP256R1 = "secp256r1";
	public static final String EC_SECP384R1 = "secp384r1";
	public static final String EC_SECP521R1 = "secp521r1";
	
	/**
	 * Set only by makeKeyPair. importKeyPair leaves it alone, so raw peer keys are wrapped for the
	 * curve of the last generated pair.
	 */
	private String       mCurveName       = null;
	/**
	 * Kept after import because importKeyPair takes its curve parameters from this pair's public
	 * key.
	 */
	private KeyPair      mKeyPair         = null;
	/**
	 * The current key pair. makeKeyPair fills both fields from mKeyPair, and importKeyPair
	 * replaces both without touching mKeyPair.
	 */
	private ECPublicKey  mPublicKeyInfo   = null;
	private ECPrivateKey mPrivateKeyInfo  = null;
	private int          mKeyLength       = 0;
	/**
	 * The last shared secret from makeECDHWithPublicKeyInfo. It is read by getECDH and
	 * getB64HashOfECDH.
	 */
	protected byte[]     mECDH            = null;
	
	// DER SubjectPublicKeyInfo prefixes that precede the raw uncompressed public key point
	private final byte[] mHeadSECP256R1   = new byte[]{ (byte)0x30,(byte)0x59,(byte)0x30,(byte)0x13,(byte)0x06,(byte)0x07,(byte)0x2A,(byte)0x86,(byte)0x48,(byte)0xCE,(byte)0x3D,(byte)0x02,(byte)0x01,(byte)0x06,(byte)0x08,(byte)0x2A,(byte)0x86,(byte)0x48,(byte)0xCE,(byte)0x3D,(byte)0x03,(byte)0x01,(byte)0x07,(byte)0x03,(byte)0x42,(byte)0x00 };
	private final byte[] mHeadSECP384R1   = new byte[]{ (byte)0x30,(byte)0x76,(byte)0x30,(byte)0x10,(byte)0x06,(byte)0x07,(byte)0x2A,(byte)0x86,(byte)0x48,(byte)0xCE,(byte)0x3D,(byte)0x02,(byte)0x01,(byte)0x06,(byte)0x05,(byte)0x2B,(byte)0x81,(byte)0x04,(byte)0x00,(byte)0x22,(byte)0x03,(byte)0x62,(byte)0x00 };
	private final byte[] mHeadSECP521R1   = new byte[]{ (byte)0x30,(byte)0x81,(byte)0x9B,(byte)0x30,(byte)0x10,(byte)0x06,(byte)0x07,(byte)0x2A,(byte)0x86,(byte)0x48,(byte)0xCE,(byte)0x3D,(byte)0x02,(byte)0x01,(byte)0x06,(byte)0x05,(byte)0x2B,(byte)0x81,(byte)0x04,(byte)0x00,(byte)0x23,(byte)0x03,(byte)0x81,(byte)0x86,(byte)0x00 };
	
	/**
	 * Builds DER SubjectPublicKeyInfo by putting the curve's fixed header in front of a raw
	 * uncompressed point. It returns null if no curve was set or the curve is not one of the three
	 * constants, and callers pass that null on.
	 */
	private byte[] PublicKey2PublicKeyInfo( byte[] vPublicKey ) {
		byte[] vHeader;
		if ( mCurveName == null ) return null;
		switch( mCurveName ) {
		case EC_SECP256R1 : vHeader = mHeadSECP256R1; break;
		case EC_SECP384R1 : vHeader = mHeadSECP384R1; break;
		case EC_SECP521R1 : vHeader = mHeadSECP521R1; break;
		default           : return null;
		}
		
		// The length of vPublicKey is not checked here, so the input must be the full point for
		// the curve, for example 65 bytes on secp256r1.
		byte[] vPublicKeyInfo = new byte[vHeader.length + vPublicKey.length];
		System.arraycopy( vHeader,     0, vPublicKeyInfo, 0             , vHeader.length     );
		System.arraycopy( vPublicKey , 0, vPublicKeyInfo, vHeader.length, vPublicKey.length );
		
		return vPublicKeyInfo;
	}
	
	/**
	 * Hashes the stored ECDH secret with the named algorithm and Base64-encodes it. It returns
	 * null until an agreement has succeeded.
	 */
	public String getB64HashOfECDH( String sHashName ) {
		if ( mECDH == null ) return null;
		return SKUtil.bin2b64(new SKSystemHash(sHashName).doHash(mECDH));
	}
	
	public byte[] getPublicKey() {
		this.reset();
		
		if ( mPublicKeyInfo == null ) {
			mLastErrorCode   = ERROR_NoPublicKey;
			mLastErrorString = "ERROR_NoPublicKey";
			return null;
		}
		
		byte[] tPublicKeyInfo   = mPublicKeyInfo.getEncoded();
		int    length           = tPublicKeyInfo.length;
		// The raw point is the last bytes of the X.509 encoding: 0x04, then X, then Y, each
		// field-size bytes long. For secp256r1 this is (256+7)/8 = 32, and 32*2+1 = 65. For
		// secp521r1 it is (521+7)/8 = 66, giving 133.
		int    publicKeyLen     = ((mPublicKeyInfo.getParams().getCurve().getField().getFieldSize() + 7) / 8 * 2 + 1);
		return Arrays.copyOfRange(tPublicKeyInfo, length-publicKeyLen, length);
	}
	
	/**
	 * Returns the provider's full DER SubjectPublicKeyInfo, the form that
	 * makeECDHWithPublicKeyInfo and verifyWithPublicKeyInfo take.
	 */
	public byte[] getPublicKeyInfo() {
		this.reset();
		
		if ( mPublicKeyInfo == null ) {
			mLastErrorCode   = ERROR_NoPublicKey;
			mLastErrorString = "ERROR_NoPublicKey";
			return null;
		}
		
		return mPublicKeyInfo.getEncoded();
	}
	
	public byte[] getPublicKeyX() {
		this.reset();
		
		if ( mPublicKeyInfo == null ) {
			mLastErrorCode   = ERROR_NoPublicKey;
			mLastErrorString = "ERROR_NoPublicKey";
			return null;
		}
		
		// toByteArray is two's complement, so an X with its top bit set gains a leading 0x00 sign
		// byte, which is removed here. The result is not padded, so an X that starts with zero
		// bits comes out shorter, for example 31 bytes on secp256r1.
		byte[] keyX = mPublicKeyInfo.getW().getAffineX().toByteArray();
		if ( keyX[0] == 0 ) keyX = Arrays.copyOfRange( keyX , 1, keyX.length );
		
		return keyX;
	}
	
	public byte[] getPublicKeyY() {
		this.reset();
		
		if ( mPublicKeyInfo == null ) {
			mLastErrorCode   = ERROR_NoPublicKey;
			mLastErrorString = "ERROR_NoPublicKey";
			return null;
		}
		
		// Same sign-byte removal as getPublicKeyX, so the length of Y can also vary.
		byte[] keyY = mPublicKeyInfo.getW().getAffineY().toByteArray();
		if ( keyY[0] == 0 ) keyY = Arrays.copyOfRange( keyY , 1, keyY.length );
		
		return keyY;
	}
	
	/**
	 * <p><code>importKeyPair</code> is Import Keys with PKCS#8 PrivateKey Information</p>
	 * 
	 * @param keyPair :PrivateKeyInfo (PKCS#8)
	 * @return 0 on success, -1 on failure
	 */
	public int importKeyPair( byte[] keyPair ) {
		try {
			// Element 2 of the PKCS#8 sequence is the privateKey OCTET STRING. Its value is an
			// ECPrivateKey SEQUENCE, which is parsed again.
			Vector<byte[]> vKeyPairInfo        = SKDERSequence.parse( keyPair );
			byte[]         vPrivateKeyInfo     = SKDERBase.getValue( vKeyPairInfo.get(2) );
			Vector<byte[]> vPrivateKeyInfoList = SKDERSequence.parse( vPrivateKeyInfo );
			
			// Element 1 of ECPrivateKey is the private scalar as an OCTET STRING. Any later
			// elements are optional context-tagged fields.
			byte[]         vPrivateKey        = vPrivateKeyInfoList.get(1);
			byte[]         vPublicKey         = null;
			for ( int i = 2; i < vPrivateKeyInfoList.size(); i++ ) {
				byte[] vPublicKeyInObject = vPrivateKeyInfoList.get(i);
				// A tag whose low four bits are 1 is taken as context tag [1], which holds the
				// public key BIT STRING.
				if ( (vPublicKeyInObject[0] & 0x0f) == 0x01 ) {
					byte[] tPublicKeyInfo = SKDERBase.getValue(vPublicKeyInObject); // get public key information from privatekey information
					byte[] tPublicKey     = SKDERBase.getValue(tPublicKeyInfo);     // get public key from public key information
					// vPublicKey is set only when this unused-bits byte is zero.
					if ( tPublicKey[0] == 0 ) { // if first octet of keyvalue(bitstring) is 0, must remove
						vPublicKey    = new byte[tPublicKey.length-1];
						System.arraycopy( tPublicKey, 1, vPublicKey, 0, tPublicKey.length-1 );
					}
				}
			}
			
			// The curve comes from the current key pair and not from the PKCS#8 algorithm field,
			// so makeKeyPair must have run on the same curve before import.
			ECParameterSpec params = ((ECKey)mKeyPair.getPublic()).getParams();
			// Signum 1 keeps a scalar whose top bit is set from being read as negative.
			ECPrivateKeySpec prikey = new ECPrivateKeySpec(  new BigInteger(1, SKDERBase.getValue(vPrivateKey))  , params );
			ECPrivateKey tPrivateKeyInfo = (ECPrivateKey)KeyFactory.getInstance("EC").generatePrivate(prikey);
			
			// The point is 1+2n bytes. For 65 bytes, (65-1)/2 = 32, so X is bytes 1 to 32 and Y is
			// bytes 33 to 64. The leading format byte is skipped.
			byte[] keyX = new byte[(vPublicKey.length-1)/2];
			byte[] keyY = new byte[(vPublicKey.length-1)/2];
			
			System.arraycopy( vPublicKey, 1                , keyX, 0, keyX.length );
			System.arraycopy( vPublicKey, 1+keyX.length    , keyY, 0, keyY.length );
			
			ECPoint pubPoint = new ECPoint( new BigInteger(1, keyX), new BigInteger(1, keyY) );
			ECPublicKeySpec pukey = new ECPublicKeySpec( pubPoint, params );
			// Both fields change only after both keys are built, so a failure keeps the earlier
			// pair.
			mPublicKeyInfo = (ECPublicKey)KeyFactory.getInstance("EC").generatePublic(pukey);
			mPrivateKeyInfo = tPrivateKeyInfo;
			
			return 0;
		} catch ( Exception e ) {
			e.printStackTrace();
			return -1;
		}
	}
	
	public int makeECDHWithCertificate( byte[] certificate ) {
		// SKSystemCertInfo extracts the certificate's SubjectPublicKeyInfo, which is then used as
		// in makeECDHWithPublicKeyInfo.
		SKSystemCertInfo certInfo = new SKSystemCertInfo(certificate);
		return this.makeECDHWithPublicKeyInfo(certInfo.getPublicKeyInfo());
	}
	
	public int makeECDHWithPublicKey( byte[] publicKey ) {
		this.reset();
		
		if ( publicKey == null ) {
			mLastErrorCode = ERROR_InvalidArguement;
			mLastErrorString = "ERROR_InvalidArguement";
			return ERROR_InvalidArguement;
		}
		
		// For a curve without a header, the conversion yields null, which the next call reports as
		// ERROR_InvalidArguement.
		return this.makeECDHWithPublicKeyInfo( PublicKey2PublicKeyInfo( publicKey ) );
	}
	
	public int makeECDHWithPublicKeyInfo( byte[] publicKeyInfo ) {
		this.reset();
		
		// The private key is checked before the argument, so with no key pair a null input still
		// reports ERROR_NoPrivateKey.
		if ( mPrivateKeyInfo == null ) {
			mLastErrorCode = ERROR_NoPrivateKey; 
			mLastErrorString = "ERROR_NoPrivateKey";
			return ERROR_NoPrivateKey; 
		}
		
		if ( publicKeyInfo == null ) {
			mLastErrorCode   = ERROR_InvalidArguement; 
			mLastErrorString = "ERROR_InvalidArguement";
			return ERROR_InvalidArguement; 
		}
		
		try {
			X509EncodedKeySpec  pukeySpecX509 = new X509EncodedKeySpec( publicKeyInfo );
			ECPublicKey theirPublicKey = (ECPublicKey)KeyFactory.getInstance("EC").generatePublic(pukeySpecX509);
			
			// Two-party ECDH needs a single doPhase marked as the last phase. The JCA secret is
			// the x coordinate of the shared point.
			KeyAgreement keyAgreement = KeyAgreement.getInstance("ECDH");
			keyAgreement.init( mPrivateKeyInfo);
			keyAgreement.doPhase( theirPublicKey , true );
			
			mECDH = keyAgreement.generateSecret();
			
			// 0 marks success. The catch blocks below set a nonzero code instead.
			mLastErrorCode = 0;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			mLastErrorCode   = ERROR_NoSuchAlgorithmException;
			mLastErrorString = "ERROR_NoSuchAlgorithmException";
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
			mLastErrorCode   = ERROR_InvalidKeySpecException;
			mLastErrorString = "ERROR_InvalidKeySpecException";
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			mLastErrorCode   = ERROR_InvalidKeyException;
			mLastErrorString = "ERROR_InvalidKeyException";
		}
		
		return mLastErrorCode;
	}
	
	public int makeKeyPair( String curveName ) {
		this.reset();
		
		// The name is stored before generation, so a failed generation still changes the curve
		// used for raw-key wrapping.
		mCurveName = curveName;
		
		try {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
			kpg.initialize(new ECGenParameterSpec(curveName));
			mKeyPair = kpg.generateKeyPair();
			
			mPublicKeyInfo  = (ECPublicKey)mKeyPair.getPublic();
			mPrivateKeyInfo = (ECPrivateKey)mKeyPair.getPrivate();
			
			mKeyLength = (int)Math.ceil(mPublicKeyInfo.getW().getAffineX().bitLength()/8);
			
			mPrivateKeyInfo.getEncoded();
			mPublicKeyInfo .getEncoded();
		} catch ( NoSuchAlgorithmException e) {
			e.printStackTrace();
			mLastErrorCode   = ERROR_NoSuchAlgorithmException;
			mLastErrorString = "ERROR_NoSuchAlgorithmException";
		} catch ( InvalidAlgorithmParameterException e) {
			e.printStackTrace();
			mLastErrorCode   = ERROR_InvalidAlgorithmParameterException;
			mLastErrorString = "ERROR_InvalidAlgorithmParameterException";
		}
		
		// Returns mLastErrorCode, which a catch block sets when generation fails.
		return mLastErrorCode;
	}
	
	/**
	 * Signs with SHA256withECDSA using the current private key. It returns the provider's
	 * DER-encoded signature, or null with the error fields set.
	 */
	public byte[] sign( byte[] sign_data ) {
		this.reset();
		
		try {
			Signature signToken = Signature.getInstance("SHA256withECDSA");
			signToken.initSign( mPrivateKeyInfo );
			signToken.update( sign_data );
			
			return signToken.sign();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			mLastErrorCode   = ERROR_NoSuchAlgorithmException;
			mLastErrorString = "ERROR_NoSuchAlgorithmException";
		} catch (SignatureException e) {
			e.printStackTrace();
			mLastErrorCode = ERROR_SignatureException;
			mLastErrorString = "ERROR_SignatureException";
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			mLastErrorCode = ERROR_InvalidKeyException;
			mLastErrorString = "ERROR_InvalidKeyException";
		}
		
		return null;
	}
	
	/**
	 * Checks a signature against this object's own public key. It returns 0 if the signature
	 * matches, -1 if it does not, or an error code.
	 */
	public int verify( byte[] sign_data, byte[] signature ) {
		this.reset();
		
		try {
			Signature verifyToken = Signature.getInstance("SHA256withECDSA");
			verifyToken.initVerify(mPublicKeyInfo);
			verifyToken.update(sign_data);
			
			return verifyToken.verify( signature ) ? 0: -1;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			mLastErrorCode   = ERROR_NoSuchAlgorithmException;
			mLastErrorString = "ERROR_NoSuchAlgorithmException";
		} catch (SignatureException e) {
			e.printStackTrace();
			mLastErrorCode = ERROR_SignatureException;
			mLastErrorString = "ERROR_SignatureException";
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			mLastErrorCode = ERROR_InvalidKeyException;
			mLastErrorString = "ERROR_InvalidKeyException";
		}
		
		return mLastErrorCode;
	}
	
	/**
	 * Verifies against the public key taken from a certificate by SKSystemCertInfo.
	 */
	public int verifyWithCertificate( byte[] sign_data, byte[] signature, byte[] certificate ) {
		SKSystemCertInfo certInfo = new SKSystemCertInfo( certificate );
		return this.verifyWithPublicKeyInfo(sign_data, signature, certInfo.getPublicKeyInfo());
	}
	
	/**
	 * Wraps a raw point with this object's curve header, so the signer must use the same curve as
	 * mCurveName.
	 */
	public int verifyWithPublicKey( byte[] sign_data, byte[] signature, byte[] public_key ) {
		return this.verifyWithPublicKeyInfo(sign_data, signature, PublicKey2PublicKeyInfo(public_key));
	}
	
	/**
	 * Unlike verify, this method neither calls reset() nor sets the error fields. Each failure is
	 * returned directly as its ERROR_ code.
	 */
	public int verifyWithPublicKeyInfo( byte[] sign_data, byte[] signature, byte[] public_key_info ) {
		try {
			X509EncodedKeySpec  pukeySpecX509 = new X509EncodedKeySpec( public_key_info );
			ECPublicKey theirPublicKey = (ECPublicKey)KeyFactory.getInstance("EC").generatePublic(pukeySpecX509);
			Signature verifyToken = Signature.getInstance("SHA256withECDSA");
			verifyToken.initVerify(theirPublicKey);
			verifyToken.update(sign_data);
			
			return verifyToken.verify( signature ) ? 0: -1;
		} catch ( InvalidKeySpecException e) {
			e.printStackTrace();
			return ERROR_InvalidKeySpecException;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return ERROR_NoSuchAlgorithmException;
		} catch (SignatureException e) {
			e.printStackTrace();
			return ERROR_SignatureException;
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			return ERROR_InvalidKeyException;
		}
	}
	
	/**
	 * Returns the stored array itself, so a caller who changes it also changes what
	 * getB64HashOfECDH hashes.
	 */
	public byte[] getECDH() { 
		return mECDH;
	}
	
	
	
}
