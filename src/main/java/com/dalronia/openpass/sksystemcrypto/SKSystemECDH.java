/*
 * Performs elliptic-curve Diffie-Hellman key agreement through the JCA, mainly on the three curves
 * named by the constants. The own key pair can be loaded in three ways: makeKeyPair, setKeyPair,
 * or an RSA-encrypted pair passed to setEncrytptedKeyPair. Each of these also fixes mCurveName and
 * mKeyLength, which the peer-key setters need to rebuild an encoded key from a raw point or from X
 * and Y. Peer keys come in as base64 or binary, either as full X.509 public key info or as a bare
 * uncompressed point wrapped with the matching curve's prefix. makeECDH then stores the shared
 * secret in mBinECDH for getB64HashOfECDH. Failures are reported through the inherited
 * mLastErrorCode and mLastErrorString, and many entry points call reset() first.
 */
package com.dalronia.openpass.sksystemcrypto;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECKey;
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

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;

public class SKSystemECDH extends SKDefine {

    public static final String EC_SECP256R1 = "secp256r1";
    public static final String EC_SECP384R1 = "secp384r1";
    public static final String EC_SECP521R1 = "secp521r1";

    /**
     * Set only by makeKeyPair. The other ways of loading a key fill mMyPublicKey and mMyPrivateKey
     * directly, so this may stay null or hold an older pair.
     */
    private KeyPair mKeyPair = null;
    /**
     * Chooses the prefix that setBinOppositePublicKey puts before a raw peer point. makeKeyPair
     * sets it even when generation fails.
     */
    private String  mCurveName;

    protected PublicKey  mMyPublicKey  = null;
    protected PublicKey  mOppositePublicKey = null;
    protected PrivateKey mMyPrivateKey = null;

    /**
     * Byte length of one coordinate of the own curve, (fieldSize + 7) / 8: 32, 48 or 66 for the
     * three constants. It stays 0 until a key is loaded, so setBinOppositePublicKeyPoint rejects
     * every non-empty coordinate before then.
     */
    private int mKeyLength = 0;
    
    /**
     * Raw shared secret from the last successful makeECDH.
     */
    protected byte[]     mBinECDH = null;

    // DER SubjectPublicKeyInfo prefixes placed before a raw EC point of each curve
    private final byte[] mHeadSECP256R1 = { 0x30, 0x59, 0x30, 0x13, 0x06, 0x07, 0x2A, (byte) 0x86, 0x48, (byte) 0xCE, 0x3D, 0x02, 0x01, 0x06, 0x08, 0x2A,
                                          (byte) 0x86, 0x48, (byte) 0xCE, 0x3D, 0x03, 0x01, 0x07, 0x03, 0x42, 0x00 };

    private final byte[] mHeadSECP384R1 = { 0x30, 0x76, 0x30, 0x10, 0x06, 0x07, 0x2A, (byte) 0x86, 0x48, (byte) 0xCE, 0x3D, 0x02, 0x01, 0x06, 0x05, 0x2B,
                                          (byte) 0x81, 0x04, 0x00, 0x22, 0x03, 0x62, 0x00 };

    private final byte[] mHeadSECP521R1 = {0x30, (byte) 0x81, (byte) 0x9B, 0x30, 0x10, 0x06, 0x07, 0x2A, (byte) 0x86, 0x48, (byte) 0xCE, 0x3D, 0x02, 0x01, 0x06, 0x05,
                                          0x2B, (byte) 0x81, 0x04, 0x00, 0x23, 0x03, (byte) 0x81, (byte) 0x86, 0x00 };

    public SKSystemECDH() {
    }

    /**
     * Generates a fresh pair at once; failures show only in mLastErrorCode, since a constructor
     * returns nothing.
     */
    public SKSystemECDH(String strECDHType) {
        makeKeyPair(strECDHType);
    }

    /**
     * Loads the own pair from a DER structure. The third element of the outer sequence is parsed
     * again as a sequence: its second element carries the private scalar, and its third, when its
     * tag's low nibble is 1, wraps the public point. Two getValue calls unwrap that wrapper, and a
     * leading 0x00 byte is checked and dropped. Returns 0 on success and -1 on any exception.
     */
    private int importKeyPair(byte[] binKeyPair) {

        byte[] binPublicKey;
        byte[] binPrivateKey;
        byte[] binTemp;
        try {
            Vector vtKeyPair = SKDERSequence.parse(binKeyPair);
            vtKeyPair = SKDERSequence.parse(SKDERBase.getValue((byte[]) vtKeyPair.get(2)));

            binPrivateKey = (byte[]) vtKeyPair.get(1);
            binTemp = (byte[]) vtKeyPair.get(2);

            if ((binTemp[0] & 0x0F) != 0x01)
                binPublicKey = null;
            else {
                binTemp = SKDERBase.getValue(binTemp);
                binTemp = SKDERBase.getValue(binTemp);

                if (binTemp[0] != 0x00)
                    binPublicKey = null;
                else {
                    binPublicKey = new byte[binTemp.length - 1];
                    System.arraycopy(binTemp, 1, binPublicKey, 0, binTemp.length - 1);
                }
            }

            KeyPairGenerator kpgKeyPairGenerator = KeyPairGenerator.getInstance("EC");
            // The curve parameters come from a throwaway pair on the curve matching the size of the
            // imported uncompressed point.
            String strCurve = (binPublicKey.length == 97) ? EC_SECP384R1 : ((binPublicKey.length == 133) ? EC_SECP521R1 : EC_SECP256R1);
            // For example, a 97-byte point (0x04 plus two 48-byte coordinates) selects secp384r1
            // and 133 bytes selects secp521r1. Any other length, such as 65, falls back to
            // secp256r1.
            kpgKeyPairGenerator.initialize(new ECGenParameterSpec(strCurve));

            ECKey tempKey = (ECKey) kpgKeyPairGenerator.generateKeyPair().getPublic();
            ECParameterSpec ecparamspec = tempKey.getParams();

            // The scalar is read as unsigned (signum 1), so a leading byte with its high bit set
            // does not make it negative.
            ECPrivateKeySpec priKeySpec = new ECPrivateKeySpec(new BigInteger(1, SKDERBase.getValue(binPrivateKey)), ecparamspec);
            KeyFactory kf = KeyFactory.getInstance("EC");
            mMyPrivateKey =  kf.generatePrivate(priKeySpec);

            // Drops the leading format byte and splits the rest evenly: a 65-byte point gives a
            // 32-byte X and Y, and 32 then becomes mKeyLength.
            int nXYLength = (binPublicKey.length - 1) / 2;
            byte[] binX = new byte[nXYLength];
            byte[] binY = new byte[nXYLength];
            System.arraycopy(binPublicKey, 1, binX, 0, nXYLength);
            System.arraycopy(binPublicKey, 1 + nXYLength, binY, 0, nXYLength);
            ECPoint ecpoint = new ECPoint(new BigInteger(1, binX), new BigInteger(1, binY));
            ECPublicKeySpec pubKeySpec = new ECPublicKeySpec(ecpoint, ecparamspec);
            kf = KeyFactory.getInstance("EC");
            mMyPublicKey = kf.generatePublic(pubKeySpec);
            mCurveName = strCurve;
            mKeyLength = nXYLength;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return -1;
        }

        return 0;
    }

    /**
     * Combines the own private key with mOppositePublicKey in a single ECDH phase. Only a missing
     * private key is checked up front; a peer key the provider rejects returns
     * ERROR_InvalidKeyException. On any failure mBinECDH keeps its previous value.
     */
    private int makeECDH() {
        reset();

        if (mMyPrivateKey == null) {
            mLastErrorCode = ERROR_NoPrivateKey;
            mLastErrorString = "ERROR_NoPrivateKey";
            return ERROR_NoPrivateKey;
        }

        try {
            KeyAgreement ka = KeyAgreement.getInstance("ECDH");

            ka.init(mMyPrivateKey);
            ka.doPhase(mOppositePublicKey, true);
            mBinECDH = ka.generateSecret();
            // Only this success path and the catch blocks set the code, so a returned 0 means a
            // secret was produced.
            mLastErrorCode = 0;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

            mLastErrorCode = ERROR_NoSuchAlgorithmException;
            mLastErrorString = "ERROR_NoSuchAlgorithmException";
        } catch (InvalidKeyException e) {
            e.printStackTrace();

            mLastErrorCode = ERROR_InvalidKeyException;
            mLastErrorString = "ERROR_InvalidKeyException";
        }

        return mLastErrorCode;
    }

    /**
     * Decodes X.509 public key info into the peer key. On failure the previous peer key is kept.
     * On success it returns whatever mLastErrorCode reset() left, since only the catch blocks
     * assign it here.
     */
    private int setBinOppositePublicKeyInfo(byte[] binPublicKeyInfo) {
        reset();

        try {
            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(binPublicKeyInfo);
            KeyFactory factory = KeyFactory.getInstance("EC");
            mOppositePublicKey = (ECPublicKey) factory.generatePublic(publicKeySpec);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

            mLastErrorCode = ERROR_NoSuchAlgorithmException;
            mLastErrorString = "ERROR_NoSuchAlgorithmException";
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();

            mLastErrorCode = ERROR_InvalidKeySpecException;
            mLastErrorString = "ERROR_InvalidKeySpecException";
        }

        return mLastErrorCode;
    }

    /**
     * Takes the own private key's encoded form and encrypts it with
     * SKSystemRSA.encryptWithPublicKeyInfo, using the given public key's encoded form, then
     * returns the result as base64.
     */
    public String getB64EncryptedPrivateKeyInfo(PublicKey publicKey){

        SKSystemRSA Rsa = new SKSystemRSA();

        byte[] pubkey = publicKey.getEncoded();
        byte[] keyInfo = mMyPrivateKey.getEncoded();
        byte[] binEncryptKeyPair = Rsa.encryptWithPublicKeyInfo(keyInfo, pubkey);

        return SKUtil.bin2b64(binEncryptKeyPair);
    }

    /**
     * Left-pads a big-endian coordinate with zero bytes to the field byte length of the own curve.
     * For example, a 31-byte X on secp256r1 ((256 + 7) / 8 = 32) gains one leading 0x00. Input
     * already that long or longer is returned as is.
     */
    private byte[] padToFieldSize(byte[] binValue) {
        int nLength = (((ECPublicKey) mMyPublicKey).getParams().getCurve().getField().getFieldSize() + 7) / 8;
        if (binValue.length >= nLength) return binValue;
        byte[] binPadded = new byte[nLength];
        System.arraycopy(binValue, 0, binPadded, nLength - binValue.length, binValue.length);
        return binPadded;
    }

    /**
     * Hashes the raw secret with the named digest; returns null before any successful makeECDH. An
     * unknown hash name makes doHash return null.
     */
    public String getB64HashOfECDH(String strHashType) {
        if (mBinECDH == null) return null;

        byte[] binHashOfECDH = new SKSystemHash(strHashType).doHash(mBinECDH);

        return SKUtil.bin2b64(binHashOfECDH);
    }

    /**
     * Returns the own key in X.509 encoded form, the same form that setBinOppositePublicKeyInfo
     * accepts from a peer.
     */
    public byte[] getBinMyPublicKeyInfo() {
        reset();

        if (mMyPublicKey == null) {
            mLastErrorCode = ERROR_NoPublicKey;
            mLastErrorString = "ERROR_NoPublicKey";
            return null;
        }

        return mMyPublicKey.getEncoded();
    }

    public byte[] getBinMyPublickKey() {
        reset();

        if (mMyPublicKey == null) {
            mLastErrorCode = ERROR_NoPublicKey;
            mLastErrorString = "ERROR_NoPublicKey";
            return null;
        }

        byte[] binPublicKeyInfo = mMyPublicKey.getEncoded();
        int nPublicKeyInfoLength = binPublicKeyInfo.length;

        // 설정된 커브 길이를 구해서 해당 길이만큼 Public Key 부를 반환한다
        int nKeyLength = ((((ECPublicKey) mMyPublicKey).getParams().getCurve().getField().getFieldSize() + 7) / 8 * 2) + 1;
        // For secp256r1 that is 32 * 2 + 1 = 65 bytes: the format byte and both coordinates, which
        // close the X.509 encoding.
        byte[] binPublicKey = new byte[nKeyLength];
        binPublicKey = Arrays.copyOfRange(binPublicKeyInfo, nPublicKeyInfoLength - nKeyLength, nPublicKeyInfoLength);

        return binPublicKey;
    }

    public byte[] getBinMyPublickKeyX() {
        reset();

        if (mMyPublicKey == null) {
            mLastErrorCode = ERROR_NoPublicKey;
            mLastErrorString = "ERROR_NoPublicKey";
            return null;
        }

        // toByteArray gives a minimal signed encoding, so the result is padded back to the field
        // size when the coordinate has leading zero bytes.
        byte[] binPublicKeyX = ((ECPublicKey) mMyPublicKey).getW().getAffineX().toByteArray();

        // 부호용 선행 0x00 바이트 제거
        if(binPublicKeyX[0] == 0){
            binPublicKeyX = Arrays.copyOfRange(binPublicKeyX, 1, binPublicKeyX.length);
        }
        binPublicKeyX = padToFieldSize(binPublicKeyX);

        return binPublicKeyX;
    }

    public byte[] getBinMyPublickKeyY() {
        reset();

        if (mMyPublicKey == null) {
            mLastErrorCode = ERROR_NoPublicKey;
            mLastErrorString = "ERROR_NoPublicKey";
            return null;
        }

        // Same steps as for X. On secp256r1, a Y whose top bit is set comes back as 33 bytes and
        // loses its sign byte to give 32. A Y whose top byte is zero comes back shorter and is
        // padded to 32.
        byte[] binPublicKeyY = ((ECPublicKey) mMyPublicKey).getW().getAffineY().toByteArray();

        // 부호용 선행 0x00 바이트 제거
        if(binPublicKeyY[0] == 0){
            binPublicKeyY = Arrays.copyOfRange(binPublicKeyY, 1, binPublicKeyY.length);
        }
        binPublicKeyY = padToFieldSize(binPublicKeyY);

        return binPublicKeyY;
    }

    public PublicKey getPublicKey(){

        return  mMyPublicKey;
    }

    /**
     * Decodes base64 and treats the result as a bare uncompressed point; use
     * makeECDHWithB64PublicKeyInfo for a full X.509 key.
     */
    public int makeECDHWithB64PublicKey(String strB64PublicKey) {
        byte[] binPublicKey = SKUtil.b642bin(strB64PublicKey);

        return makeECDHWithBinPublicKey(binPublicKey);
    }

    public int makeECDHWithB64PublicKeyInfo(String strB64PublicKeyInfo) {
        byte[] binPublicKeyInfo = SKUtil.b642bin(strB64PublicKeyInfo);

        return makeECDHWithBinPublicKeyInfo(binPublicKeyInfo);
    }

    /**
     * binPublicKey must be an uncompressed point for the curve of the own key.
     */
    public int makeECDHWithBinPublicKey(byte[] binPublicKey) {
        reset();

        if (binPublicKey == null) {
            mLastErrorCode = ERROR_InvalidArguement;
            mLastErrorString = "ERROR_InvalidArguement";
            return mLastErrorCode;
        }

        // Wraps the point with the curve prefix and loads it as the peer key. A nonzero code stops
        // here, before makeECDH runs.
        int nResult = setBinOppositePublicKey(binPublicKey);
        if (nResult != 0) return nResult;

        return makeECDH();
    }

    public int makeECDHWithBinPublicKeyInfo(byte[] binPublicKeyInfo) {
        reset();

        if (binPublicKeyInfo == null) {
            mLastErrorCode = ERROR_InvalidArguement;
            mLastErrorString = "ERROR_InvalidArguement";
            return mLastErrorCode;
        }

        // Full X.509 input needs no curve prefix, so this path does not depend on mCurveName.
        int nResult = setBinOppositePublicKeyInfo(binPublicKeyInfo);
        if (nResult != 0) return nResult;

        return makeECDH();
    }

    /**
     * Generates a new pair on the named curve; errors are left in mLastErrorCode rather than
     * returned. mCurveName takes the requested name first. So a name outside the three constants,
     * if the provider accepts it, later makes setBinOppositePublicKey return -1.
     */
    public void makeKeyPair(String strKeyPairType) {
        reset();
        mCurveName  = strKeyPairType;

        try {

            KeyPairGenerator kpgKeyPairGenerator = KeyPairGenerator.getInstance("EC");
            kpgKeyPairGenerator.initialize(new ECGenParameterSpec(strKeyPairType));

            mKeyPair = kpgKeyPairGenerator.generateKeyPair();

            mMyPublicKey = mKeyPair.getPublic();
            mMyPrivateKey = mKeyPair.getPrivate();

            // Derived from the curve's field size, so setBinOppositePublicKeyPoint accepts
            // correctly sized peer coordinates.
            mKeyLength = (((ECPublicKey) mMyPublicKey).getParams().getCurve().getField().getFieldSize() + 7) / 8;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

            mLastErrorCode = ERROR_NoSuchAlgorithmException;
            mLastErrorString = "ERROR_NoSuchAlgorithmException";
        } catch(InvalidAlgorithmParameterException e){
            e.printStackTrace();

            mLastErrorCode = ERROR_InvalidAlgorithmParameterException;
            mLastErrorString = "ERROR_InvalidAlgorithmParameterException";
        }
    }

    /**
     * mCurveName and mKeyLength follow the curve of the given public key, so point-based setters
     * read peer keys on that curve.
     */
    public void setKeyPair(PublicKey publicKey, PrivateKey privateKey) {
        // mKeyPair and the error fields are left untouched.
        mMyPrivateKey = privateKey;
        mMyPublicKey = publicKey;
        mKeyLength = (((ECPublicKey) mMyPublicKey).getParams().getCurve().getField().getFieldSize() + 7) / 8;
        // For example, a P-384 key gives (384 + 7) / 8 = 48 and so secp384r1. Any length other
        // than 48 or 66 maps to secp256r1.
        mCurveName = (mKeyLength == 48) ? EC_SECP384R1 : ((mKeyLength == 66) ? EC_SECP521R1 : EC_SECP256R1);
    }
    
    /**
     * Base64 form of setBinOppositePublicKey; it only stores the key and derives no secret.
     */
    public int setB64OppositePublicKey(String strB64PublicKey) {
        byte[] binPublicKey = SKUtil.b642bin(strB64PublicKey);

        return setBinOppositePublicKey(binPublicKey);
    }

    public int setBinOppositePublicKey(byte[] binPublicKey) {
        byte[] binPublicKeyInfo;

        // mCurveName is set with the own key (makeKeyPair, setKeyPair or an imported pair); with no
        // key the switch on a null string throws NullPointerException.
        switch (mCurveName) {
            case EC_SECP256R1:
                // The point is appended unchecked. Its length and format are validated only when
                // setBinOppositePublicKeyInfo decodes the result.
                binPublicKeyInfo = new byte[mHeadSECP256R1.length + binPublicKey.length];
                System.arraycopy(mHeadSECP256R1, 0, binPublicKeyInfo, 0, mHeadSECP256R1.length);
                System.arraycopy(binPublicKey, 0, binPublicKeyInfo, mHeadSECP256R1.length, binPublicKey.length);

                break;
            case EC_SECP384R1:
                binPublicKeyInfo = new byte[mHeadSECP384R1.length + binPublicKey.length];
                System.arraycopy(mHeadSECP384R1, 0, binPublicKeyInfo, 0, mHeadSECP384R1.length);
                System.arraycopy(binPublicKey, 0, binPublicKeyInfo, mHeadSECP384R1.length, binPublicKey.length);

                break;
            case EC_SECP521R1:
                binPublicKeyInfo = new byte[mHeadSECP521R1.length + binPublicKey.length];
                System.arraycopy(mHeadSECP521R1, 0, binPublicKeyInfo, 0, mHeadSECP521R1.length);
                System.arraycopy(binPublicKey, 0, binPublicKeyInfo, mHeadSECP521R1.length, binPublicKey.length);

                break;
            default:
                // Reached when mCurveName holds some other curve name; no error fields are set for
                // this case.
                return -1;
        }

        return setBinOppositePublicKeyInfo(binPublicKeyInfo);
    }

    /**
     * Checks both coordinates against mKeyLength, then builds an uncompressed point 0x04 || X ||
     * Y, e.g. 1 + 32 + 32 = 65 bytes on secp256r1. Coordinates must be padded to full length, as
     * getBinMyPublickKeyX and getBinMyPublickKeyY produce them.
     */
    public int setBinOppositePublicKeyPoint(byte[] binPublicKeyX, byte[] binPublicKeyY) {

        if ((binPublicKeyX.length != mKeyLength) || (binPublicKeyY.length != mKeyLength)) {
            mLastErrorCode = ERROR_InvalidArguement;
            mLastErrorString = "ERROR_InvalidArguement";

            return ERROR_InvalidArguement;
        }

        byte[] binPublicKey = new byte[binPublicKeyX.length + 1 + binPublicKeyY.length];
        binPublicKey[0] = 0x04;
        System.arraycopy(binPublicKeyX, 0, binPublicKey, 1, binPublicKeyX.length);
        System.arraycopy(binPublicKeyY, 0, binPublicKey, 1 + binPublicKeyX.length, binPublicKeyY.length);

        return setBinOppositePublicKey(binPublicKey);
    }

    /**
     * Decrypts an RSA PKCS#1 v1.5 block with the given RSA private key. It imports the result as
     * the own pair through importKeyPair, which also sets mCurveName and mKeyLength. Returns 0 on
     * success and -2 for any failure; the error fields are not updated.
     */
    public int setEncrytptedKeyPair(PrivateKey privateKey, String strB64EncryptedKeyPair, String strOID) {

        byte[] binEncrytpedKeyPair = SKUtil.b642bin(strB64EncryptedKeyPair);

        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] binKeyPair = cipher.doFinal(binEncrytpedKeyPair);

            if (binKeyPair == null) return -2;

            // A failed import of the decrypted data is reported as -2.
            if (importKeyPair(binKeyPair) != 0) return -2;

            return 0;
        } catch (Exception e) {
            e.printStackTrace();

            return -2;
        }
    }

    /**
     * Raw uncompressed point of the own key, in base64.
     */
    public String getB64MyPublicKey() {
        return SKUtil.bin2b64(getBinMyPublickKey());
    }

    public String getB64MyPublicKeyInfo() {
        return SKUtil.bin2b64(getBinMyPublicKeyInfo());
    }
}
