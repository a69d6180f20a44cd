/*
 * Wraps a native signing and crypto library, loaded once when the class is initialised, behind one
 * shared instance. Most signing operations come in two layers. The path-based wrapper reads the
 * certificate and encrypted key with loadKeyPair, decrypts the key through SignKeyHolder, calls
 * the byte-array layer, and wipes the holder in finally. The byte-array layer derives an algorithm
 * code from the certificate with getSignAlg or getCertSignAlg, calls a native method, and maps a
 * negative result to -1101 and any Exception to -3004. Failures come back as int codes, not
 * exceptions. KSException codes from loading and decryption are passed through unchanged.
 */
package com.selvetra.ks;

import com.zenvotro.cert.ca.KSException;
import com.zenvotro.cert.ca.KSUtil;
import com.zenvotro.cert.ca.KSOid;

import androidx.annotation.NonNull;

import java.io.IOException;

/**
 * The constructor is private, so every instance member is reached through getInstance.
 */
@Deprecated
public class KSNative {

    /**
     * Null until the first getInstance call, then reused for every later call.
     */
    private static KSNative instance = null;

    static {
        // Runs once at class initialisation, before any native method can be used, so
        // KSCertificateManager.InnerNativeLibraryPath must already be set when this class is first
        // touched for the override to apply.
        String libPath = KSCertificateManager.InnerNativeLibraryPath;
        if(libPath != null && !libPath.equals("")) {
            // System.load needs a full file path, while the else branch lets System.loadLibrary
            // resolve the library by its short name. A failure in either throws
            // UnsatisfiedLinkError out of class initialisation.
            System.load(KSCertificateManager.InnerNativeLibraryPath);
        }
        else {
            System.loadLibrary("KeySharp_Android_Core");
        }
    }

    /**
     * Non-static inner class that holds the certificate, the encrypted key read from disk and,
     * once decrypted, the plain key. The path-based wrappers create it through loadKeyPair and
     * wipe it in a finally block.
     */
    public class SignKeyHolder {
        private byte[] certificate;
        private byte[] encryptedKey;
        /**
         * Stays null until decryptPrivateKey succeeds, after which it acts as a cache.
         */
        private byte[] decryptedKey;

        /**
         * Clears all three arrays through KSUtil.removeBytes. The arrays are shared by reference,
         * so this also clears any array already handed out by getCertificate. It must run only
         * after signing has finished.
         */
        public void wipe(){
            KSUtil.removeBytes(certificate);
            KSUtil.removeBytes(encryptedKey);
            KSUtil.removeBytes(decryptedKey);
        }

        /**
         * Decrypts only on the first call. Later calls return the cached array even if a different
         * keyPass is given. Both a null result and any KSException from the PKCS#8 helper surface
         * as the same KSException -1001.
         */
        public byte[] decryptPrivateKey(byte[] keyPass) throws KSException {
            if(decryptedKey == null){
                try {
                    KSPkcs8Util p8u = new KSPkcs8Util();
                    decryptedKey = p8u.getDecryptedPrivateKey(this.encryptedKey, keyPass);
                    if (decryptedKey == null) {
                        throw new KSException(-1001);
                    }
                }catch(KSException e){
                    throw new KSException(-1001);
                }
            }
            return decryptedKey;
        }

        /**
         * Stores the given arrays by reference without copying, so wipe clears the caller's
         * buffers as well.
         */
        public SignKeyHolder(byte[] certificate, byte[] encryptedKey){
            this.certificate = certificate;
            this.encryptedKey = encryptedKey;
            this.decryptedKey = null;
        }

        /**
         * Returns the stored array itself, which wipe later clears.
         */
        public byte[] getCertificate() {
            return certificate;
        }
    }

    /**
     * Reads the certificate first and the key second, from paths built by KSUtil. A null read or
     * an IOException at either step throws KSException -3003. The key file is never read when the
     * certificate read fails.
     */
    private SignKeyHolder loadKeyPair(String certPath) throws KSException{
        try {
            byte[] signCert = KSUtil.readFile(KSUtil.makeSignCertFilePath(certPath));
            if(signCert == null){
                throw new KSException(-3003);
            }

            byte[] signKey = KSUtil.readFile(KSUtil.makeKeyFilePath(certPath));
            if(signKey == null){
                throw new KSException(-3003);
            }

            return new SignKeyHolder(signCert, signKey);
        }catch(IOException e){
            throw new KSException(-3003);
        }
    }

    /**
     * This returns 2 for sha1RSA, 20 for sha256RSA and -1102 for anything else, including a parse
     * failure. Unlike getSignAlg, it never yields the KCDSA types 6 or 9, so the Zenvotro paths pass
     * -1102 for KCDSA certificates.
     */
    private int getCertSignAlg(byte[] cert) {
        try{
            // A parse failure in the KSX509Util constructor lands in the catch below. Unlike
            // getSignAlg, this method never looks at the public-key algorithm.
            KSX509Util x509 = new KSX509Util(cert);
            if(x509.signatureAlgorithm.equals("sha1RSA"))
                return 2;
            if(x509.signatureAlgorithm.equals("sha256RSA"))
                return 20;

            return -1102;
        }catch(KSException e){
            return -1102;
        }
    }

    /**
     * Forwards unchanged to the path-based CMSSignWithSigningTime.
     */
    @Deprecated
    public int CMSByteSignWithSigningTime(byte[] pData, byte[] pOId, String certPath, byte[] keyPass, byte[] pSigned)
    {
        return this.CMSSignWithSigningTime(pData, pOId, certPath, keyPass, pSigned);
    }

    public int CMSSignWithSigningTime(@NonNull byte[] pData, byte[] pOId, String certPath, @NonNull byte[] keyPass, @NonNull byte[] pSigned)
    {
        // The -999 start value is overwritten on every path that returns normally, either by the
        // signing result or by the KSException code.
        int nRet = -999;
        SignKeyHolder holder = null;
        try{
            // Java evaluates arguments left to right, so the certificate is fetched before
            // decryption. If decryption throws, -1001 is returned and the native call is skipped.
            holder = loadKeyPair(certPath);
            nRet = this.CMSSignWithSigningTime(pData, pOId, holder.getCertificate(), holder.decryptPrivateKey(keyPass),pSigned);
        }catch(KSException e){
            nRet = e.errorCode;
        }finally{
            if(holder != null){
                holder.wipe();
            }
        }
        return nRet;
    }

    /**
     * Byte-array layer: the caller supplies an already decrypted key. A negative native result
     * collapses to -1101, and any Exception thrown inside the try becomes -3004.
     */
    public int CMSSignWithSigningTime(@NonNull byte[] pData, byte[] pOId, @NonNull byte[] signCert, @NonNull byte[] decryptedKey, @NonNull byte[] pSigned)
    {
        try{
            // An unrecognised certificate yields -1102, and that value is still passed to the
            // native call as the type. For example, an RSA certificate signed with neither sha1RSA
            // nor sha256RSA reaches CmsSignWithSigningTime with pType -1102.
            int signAlg = getSignAlg(signCert);
            int result = CmsSignWithSigningTime(pData, pOId, signCert, decryptedKey, pSigned, signAlg);
            if(result < 0){
                return -1101;
            }
            return result;
        }catch(Exception e){
            return -3004;
        }
    }

    /**
     * Same load, decrypt, sign and wipe sequence as the other path-based wrappers. Codes -3003 and
     * -1001 come from loading and decryption; every other value comes from CMSSign.
     */
    public int CMSByteSign(byte[] pData, byte[] pOId, String certPath, byte[] keyPass)
    {
        int nRet = -999;
        SignKeyHolder holder = null;
        try{
            holder = loadKeyPair(certPath);
            nRet = this.CMSSign(pData, pOId, holder.getCertificate(), holder.decryptPrivateKey(keyPass));
        }catch(KSException e){
            nRet = e.errorCode;
        }finally{
            if(holder != null){
                holder.wipe();
            }
        }
        return nRet;
    }

    /**
     * Same code mapping as CMSSignWithSigningTime, but no output buffer is passed to the native
     * call.
     */
    public int CMSSign(@NonNull byte[] pData, byte[] pOId, @NonNull byte[] signCert, @NonNull byte[] decryptedKey)
    {
        try{
            int signAlg = getSignAlg(signCert);
            int result = CmsSign(pData, pOId, signCert, decryptedKey, signAlg);
            if(result < 0){
                return -1101;
            }
            return result;
        }catch(Exception e){
            return -3004;
        }
    }

    /**
     * Takes a precomputed hash instead of the data; the load, decrypt and wipe steps match
     * CMSByteSign.
     */
    public int CMSByteSignHashWithSigningTime(byte[] pHashData, byte[] pOId, String certPath, byte[] keyPass)
    {
        int nRet = -999;
        SignKeyHolder holder = null;
        try{
            holder = loadKeyPair(certPath);
            nRet = this.CMSSignHashWithSigningTime(pHashData, pOId, holder.getCertificate(), holder.decryptPrivateKey(keyPass));
        }catch(KSException e){
            nRet = e.errorCode;
        }finally{
            if(holder != null){
                holder.wipe();
            }
        }
        return nRet;
    }

    public int CMSSignHashWithSigningTime(@NonNull byte[] pHashData, byte[] pOId, @NonNull byte[] signCert, @NonNull byte[] decryptedKey)
    {
        try{
            int signAlg = getSignAlg(signCert);
            int result = CmsSignHashWithSigningTime(pHashData, pOId, signCert, decryptedKey, signAlg);
            if(result < 0){
                return -1101;
            }
            return result;
        }catch(Exception e){
            return -3004;
        }
    }

    /**
     * userPubCert is forwarded as the caCert argument of CMSSignHash, while the signing
     * certificate comes from the files at certPath.
     */
    public int CMSByteSignHash(byte[] pHashData, byte[] pOId, byte[] userPubCert,String certPath, byte[] keyPass)
    {
        int nRet = -999;
        SignKeyHolder holder = null;
        try{
            holder = loadKeyPair(certPath);
            nRet = this.CMSSignHash(pHashData, pOId,userPubCert, holder.getCertificate(), holder.decryptPrivateKey(keyPass));
        }catch(KSException e){
            nRet = e.errorCode;
        }finally{
            if(holder != null){
                holder.wipe();
            }
        }
        return nRet;
    }


    /**
     * caCert is passed ahead of signCert, but the algorithm code is derived from signCert alone.
     */
    public int CMSSignHash(@NonNull byte[] pHashData, byte[] pOId, @NonNull byte[] caCert, @NonNull byte[] signCert, @NonNull byte[] decryptedKey)
    {
        try{
            int signAlg = getSignAlg(signCert);
            int result = CmsSignHash(pHashData, pOId, caCert, signCert, decryptedKey, signAlg);
            if(result < 0){
                return -1101;
            }
            return result;
        }catch(Exception e){
            return -3004;
        }
    }

    public int BriefByteSign(byte[] pData, byte[] pOId, String certPath, byte[] keyPass)
    {
        int nRet = -999;
        SignKeyHolder holder = null;
        try{
            holder = loadKeyPair(certPath);
            nRet = this.BriefSign(pData, pOId, holder.getCertificate(), holder.decryptPrivateKey(keyPass));
        }catch(KSException e){
            nRet = e.errorCode;
        }finally{
            if(holder != null){
                holder.wipe();
            }
        }
        return nRet;
    }

    /**
     * Here the -1101 mapping happens inside the five-argument BriefSign overload, which also
     * chooses between GpkiBriefSign and the plain native BriefSign based on signAlg.
     */
    public int BriefSign(@NonNull byte[] pData, byte[] pOId, @NonNull byte[] signCert, @NonNull byte[] decryptedKey)
    {
        try{
            int signAlg = getSignAlg(signCert);

            return this.BriefSign(pData, pOId, signCert, decryptedKey, signAlg);
        }catch(Exception e){
            return -3004;
        }
    }

    public int BriefByteSignHash(byte[] pHashData, byte[] pOId, String certPath, byte[] keyPass)
    {
        int nRet = -999;
        SignKeyHolder holder = null;
        try{
            holder = loadKeyPair(certPath);
            nRet = this.BriefSignHash(pHashData, pOId, holder.getCertificate(), holder.decryptPrivateKey(keyPass));
        }catch(KSException e){
            nRet = e.errorCode;
        }finally{
            if(holder != null){
                holder.wipe();
            }
        }
        return nRet;
    }

    public int BriefSignHash(@NonNull byte[] pHashData, byte[] pOId, @NonNull byte[] signCert, @NonNull byte[] decryptedKey)
    {
        try{
            int signAlg = getSignAlg(signCert);

            return briefSignHashAlg(pHashData, pOId, signCert, decryptedKey, signAlg);
        }catch(Exception e){
            return -3004;
        }
    }

    /**
     * Returns -3603 for a null keyPass before any file is read, and -3003 if either read throws
     * IOException. Nothing here throws KSException. A null file read or a failed decryption
     * reaches the overload below as a null certificate or key, and is reported there.
     */
    public int CMSSignFile(byte[] pPlainText, String pCert, byte[] keyPass, byte[] PEnv, byte[] pSignedData, byte[] checkMsg)
    {
        if(keyPass == null) return -3603;

        byte[] signCert = null;
        byte[] encryptedKey = null;
        try {
            signCert = KSUtil.readFile(KSUtil.makeSignCertFilePath(pCert));
            encryptedKey = KSUtil.readFile(KSUtil.makeKeyFilePath(pCert));
        } catch(IOException e) {
            return -3003;
        }

        // Decryption runs even when signCert is null. The overload then reports -3602 before it
        // looks at the key, and -3607 if getPureKey returned null.
        return CMSSignFile(pPlainText, signCert, getPureKey(encryptedKey, keyPass), PEnv, pSignedData, checkMsg);
    }

    public int CMSSignFile(byte[] pPlainText, byte[] signCert, byte[] pKey, byte[] PEnv, byte[] pSignedData, byte[] checkMsg)
    {
        byte[] pCert = signCert;

        // The checks run in a fixed order, so only the first missing argument is reported. For
        // example, a null key together with a null PEnv returns -3607, not -3606. pPlainText is
        // not checked.
        if(pCert == null) return -3602;
        else if(pKey == null) return -3607;
        else if(PEnv == null) return -3606;
        else if(pSignedData == null) return -3605;
        else if(checkMsg == null) return -3608;

        // Sits outside the try block. A certificate whose parse throws KSException does not throw
        // here, because getSignAlg catches it and returns -1102.
        int type = getSignAlg(pCert);

        try {
            // Each length is read from its own array, which the checks above guarantee to be
            // non-null.
            int nRet = CmsSignFile(pPlainText, pCert, pCert.length, pKey, pKey.length, PEnv, PEnv.length, pSignedData, pSignedData.length, checkMsg, checkMsg.length, type);
            if(nRet < 0)
                return -1101;
            return nRet;
        } catch(Exception e) {
            return -3004;
        }
    }

    /**
     * Codes 6 and 9 go to GpkiBriefSign, the only branch that also receives the certificate. Every
     * other code, -1102 included, goes to the native BriefSign with only the key. A negative
     * result from either becomes -1101.
     */
    public int BriefSign(byte[] pData, byte[] pOid, byte[] pCert, byte[] pKey, int optCert) {
        int nRet = -1101;

        if(optCert == 6 || optCert == 9) {
            nRet = GpkiBriefSign(pData, pOid, pCert, pKey, optCert);
        }
        else {
            nRet = BriefSign(pData, pOid, pKey, optCert);
        }
        if(nRet < 0) nRet = -1101;

        return nRet;
    }

    // GPKI key types (6, 9) are not signed here and yield -1101
    private int briefSignHashAlg(byte[] pHashData, byte[] pOid, byte[] pSignCert, byte[] pKey, int alg) {
        int nRet = -1101;

        if(alg != 6 && alg != 9) {
            // Every code other than 6 and 9, including -1102, reaches the native BriefSignHash.
            nRet = BriefSignHash(pHashData, pOid, pKey, alg);
            if(nRet < 0) nRet = -1101;
        }

        return nRet;
    }

    /**
     * Despite the name, this takes certificate and decrypted key bytes and forwards them to the
     * byte-array CMSSignWithSigningTime, with pEnvIDN in the pSigned position.
     */
    @Deprecated
    public int CMSByteSignWithSigningTime(byte[] pData, byte[] pOid, byte[] pCert, byte[] pKey, byte[] pEnvIDN) {
        return CMSSignWithSigningTime(pData, pOid, pCert, pKey, pEnvIDN);
    }

    /**
     * Path-based wrapper for ZenvotroBriefSign. Like the others, it returns -3003 or -1001 from
     * loading and decryption and wipes the holder afterwards.
     */
    public int ZenvotroByteBriefSign(byte[] pData, byte[] pOid, String certPath, byte[] keyPass)
    {
        int nRet = -999;
        SignKeyHolder holder = null;
        try{
            holder = loadKeyPair(certPath);
            nRet = this.ZenvotroBriefSign(pData, pOid, holder.getCertificate(), holder.decryptPrivateKey(keyPass));
        }catch(KSException e){
            nRet = e.errorCode;
        }finally{
            if(holder != null){
                holder.wipe();
            }
        }
        return nRet;
    }


    public int ZenvotroByteSign(byte[] pData, byte[] pOid,String certPath, byte[] keyPass)
    {
        int nRet = -999;
        SignKeyHolder holder = null;
        try{
            holder = loadKeyPair(certPath);
            nRet = this.ZenvotroSign(pData, pOid, holder.getCertificate(), holder.decryptPrivateKey(keyPass));
        }catch(KSException e){
            nRet = e.errorCode;
        }finally{
            if(holder != null){
                holder.wipe();
            }
        }
        return nRet;
    }

    /**
     * Rejects a null pCert with -3803 before any file is read. pCert is then passed as the CA
     * certificate and the certificate from certPath as the signing one.
     */
    public int ZenvotroByteSignHash(byte[] pHashData, byte[] pOid,byte[] pCert, String certPath, byte[] keyPass)
    {
        if(pCert == null) return -3803;
        int nRet = -999;
        SignKeyHolder holder = null;
        try{
            holder = loadKeyPair(certPath);
            nRet = this.ZenvotroSignHash(pHashData, pOid,pCert, holder.getCertificate(), holder.decryptPrivateKey(keyPass));
        }catch(KSException e){
            nRet = e.errorCode;
        }finally{
            if(holder != null){
                holder.wipe();
            }
        }
        return nRet;
    }


    /**
     * A null key returns -1001, the same code a failed decryption gives in the path-based wrapper.
     * pSignCert only selects the type through getCertSignAlg and is not passed to the native call.
     */
    public int ZenvotroBriefSign(byte[] pData, byte[] pOid, byte[] pSignCert, byte[] pKey)
    {
        if(pKey == null) return -1001;
        try {
            int optCert = getCertSignAlg(pSignCert);
            int nRet = ZenvotroBriefSign(pData, pOid,pKey,optCert);
            if(nRet < 0) nRet = -1101;
            return nRet;
        } catch(Exception e) {
            return -3004;
        }
    }


    /**
     * Same null check, type selection and code mapping as ZenvotroBriefSign, applied to a
     * precomputed hash.
     */
    public int ZenvotroBriefSignHash(byte[] pHashData, byte[] pOId, byte[] pSignCert, byte[] pKey)
    {
        if(pKey == null) return -1001;
        try {
            int optCert = getCertSignAlg(pSignCert);
            int nRet = ZenvotroBriefSignHash(pHashData, pOId,pKey, optCert);
            if(nRet < 0) nRet = -1101;
            return nRet;
        } catch(Exception e) {
            return -3004;
        }
    }

    /**
     * Unlike the brief variants, this has no null check on pKey. pCert is both parsed for the type
     * and passed to the native call.
     */
    public int ZenvotroSign(byte[] pPlainText, byte[] pOId, byte[] pCert, byte[] pKey)
    {
        try {
            int optCert = getCertSignAlg(pCert);
            int nRet = ZenvotroSign(pPlainText, pOId, pCert, pKey, optCert);
            if(nRet < 0) nRet = -1101;
            return nRet;
        } catch(Exception e) {
            return -3004;
        }
    }

    /**
     * The type comes from pSignCert alone; both certificates are then passed to the native method.
     */
    public int ZenvotroSignHash(byte[] pHashData, byte[] pOId, byte[] pCACert, byte[] pSignCert, byte[] pKey)
    {
        try {
            int optCert = getCertSignAlg(pSignCert);
            int nRet = ZenvotroSignHash(pHashData, pOId, pCACert, pSignCert, pKey, optCert);
            if(nRet < 0) nRet = -1101;
            return nRet;
        } catch(Exception e) {
            return -3004;
        }
    }

    /**
     * Supplies the array lengths for the native overload. A null pSignedData or pOId throws
     * NullPointerException before the native call.
     */
    public int checkSign(byte[] pSignedData, byte[] pOId){
        return checkSign(pSignedData, pSignedData.length, pOId, pOId.length);
    }
    /**
     * Forwards each array followed by its own length, in the order given. A null argument throws
     * NullPointerException here.
     */
    public int pkcs1Verify(byte[] pPlainText, byte[] pOId, byte[] pCert){
        return pkcs1Verify(pPlainText, pPlainText.length, pOId, pOId.length, pCert, pCert.length);
    }

    /**
     * Returns whatever KSPkcs8Util produces, or null when it throws KSException. The exception is
     * only printed, so callers must check for null, as CMSSignFile does.
     */
    public byte[] getPureKey(byte[] pEnterdKey, byte[] arrUserPin) {
        KSPkcs8Util p8u = new KSPkcs8Util();
        byte[] random = null;
        try {
            random = p8u.getDecryptedPrivateKey(pEnterdKey, arrUserPin);
        } catch (KSException e) {
            e.printStackTrace();
        }

        return random;
    }

    // 6/9: KCDSA keys signed through GPKI, 2: sha1RSA, 20: sha256RSA, -1102: unknown
    public int getSignAlg(byte[] pSignCert){
        int type = -1102;

        try{
            KSX509Util x509 = new KSX509Util(pSignCert);
            // Compares the start of the public-key algorithm with the whole of
            // KSOid.publickeyIDKCDSA. Only on a match is the key decoded, and then the signature
            // algorithm name is never consulted.
            if(KSCurveutil.compare(x509.publicKeyAlgorithm, 0, KSOid.publickeyIDKCDSA, 0, KSOid.publickeyIDKCDSA.length) == 0){
                int keyType = 0;
                // Chooses the code from the length of the array that KSCurveutil.decode returns: a
                // length of 256 or 257 gives 6, and any other length, for example 128, gives 9.
                keyType = KSCurveutil.decode(x509.publicKey, 0).length;

                if(keyType == 256 || keyType == 257) type = 6;
                else type = 9;
            }
            else{
                // Without a KCDSA key, only the exact names sha1RSA and sha256RSA change the
                // default -1102.
                if(x509.signatureAlgorithm.equals("sha1RSA")) type = 2;
                else if(x509.signatureAlgorithm.equals("sha256RSA")) type = 20;
            }
        }catch(KSException ex){
            type = -1102;
        }

        return type;
    }




    private KSNative() {
        super();
    }


    /**
     * Creates the single instance on the first call and returns the same one afterwards.
     */
    public static KSNative getInstance(){
        if(instance == null) instance = new KSNative();

        return instance;
    }

    /**
     * Lower-level entry point; the Java checkSign overload fills in both lengths.
     */
    public native int checkSign(byte[] pSignedData, int nSignedData, byte[] pOId, int nOId);
    public native int EnvIDNandRandom(byte[] idn, byte[] idn_output, int idn_size, byte[] id2, int id2_size, byte[] outIRan, int nOutIRan);
    public native int EnvIDNandRandomWhitoutIDN(byte[] idn, byte[] idn_output, int idn_size, byte[] outIRan, int nOutIRan);

    // 서명 펑션 뿌리는 곳
    public native int BriefSign(byte[] data, byte[] oid, byte[] pEnvIDN, int pType);
    public native int BriefSignHash(byte[] data, byte[] oid, byte[] pEnvIDN, int pType);
    /**
     * Called only from the five-argument BriefSign, and only for codes 6 and 9.
     */
    public native int GpkiBriefSign(byte[] data, byte[] oid, byte[] pCert, byte[] pEnvIDN, int pType);

    /**
     * Called from CMSSignFile, which passes each length straight from its array.
     */
    public native int CmsSignFile(byte[] pPlainTxt, byte[] signCert, int nSignCert, byte[] envIDN, int nEnvIDN, byte[] oId, int nOId, byte[] pSignedData, int nSignedData, byte[] checkPnMsg, int dwChkLen, int nCheckPnMsg);

    public native int CmsSignWithSigningTime(byte[] pPlainTxt, byte[] oId, byte[] signCert, byte[] envIDN, byte[] pSignedData, int pType);
    public native int CmsSignHashWithSigningTime(byte[] pHashData, byte[] oId, byte[] signCert, byte[] envIDN, int pType);

    public native int CmsSign(byte[] pPlainTxt, byte[] oId, byte[] signCert, byte[] envIDN, int pType);
    public native int CmsSignHash(byte[] pHashData, byte[] oId, byte[] signCert, byte[] envIDN, byte[] pSignedData, int pType);

    public native int ZenvotroBriefSign(byte[] pPlainTxt, byte[] oId, byte[] envIDN, int pType);
    public native int ZenvotroBriefSignHash(byte[] pHashData, byte[] oId, byte[] envIDN, int pType);
    public native int ZenvotroSign(byte[] pPlainText, byte[] oId, byte[] caCert, byte[] envIDN, int pType);
    public native int ZenvotroSignHash(byte[] pHashData, byte[] oId, byte[] caCert, byte[] signCert, byte[] envIDN, int pType);


    // UCPID Request 관련 함수
    public native int UCPIDRequestInfo(byte[] signedData, byte[] UCPIDData, int nUCPIDData, byte[] cnName, int nCnName, byte signCheck, byte[] language, int isRAP);

    public native int qrdecrypt(byte[] qr, byte[] decryptKey, int decryptKeyLen);


    // 표준창 펑션
    public native int AESdecrypt(byte[] ins, byte[] pkey, int nKey, byte[] iv, int nIV, byte[] outs, int nOuts, byte align);
    public native int AESencrypt(byte[] ins, byte[] pkey, int nKey, byte[] iv, int nIV, byte[] outs, int nOuts, byte align);
    public native int getDHK(byte[] dhprivate, byte[] sessionKey);
    public native int getDHPubKey(byte[] public_key);
    public native int SHA256(byte[] ins, byte[] outs, int nOuts);
    public native int SHA1(byte[] ins, byte[] outs, int nouts);
    public native int MD5(byte[] ins, byte[] outs, int nouts);
    public native int afkdf1(byte[] pass, byte[] out, int nOut);
    public native int afkdf2(byte[] pass, byte[] out, int nOut);
    public native int afkdf3(byte[] pass, byte[] out, int nOut);

    public native int KSVerifyChain(byte []pCert, int nCert, byte[] pKey, int nKey);
    /**
     * Element 0 is a status and elements 1 and 2 are output lengths, all read by pkcs10_CertReq.
     */
    public native int[] PKCS10CertReq(byte[] pCert, int nCert, byte[] pKey, int nKey, String pCN, String pOU, String pO, String pL, String pS, String pC, int nKeySize);
    public native int icrpcore(byte[] instruction, byte[] pinCode, byte[] signData, byte[] outData, int dwChkLen);
    public native int icrpcore2(byte[] instruction, byte[] pinCode, byte[] signData, byte[] outData, int dwChkLen);
    public native int TDESCBCdecrypt(byte[] ins, byte[] pkey, int nKey,  byte[] iv, int nIV, byte[] outs, int nouts);

    /**
     * Gives the native decrypt a fresh array of exactly result_len bytes, seeded from result, then
     * copies it back. Bytes past result_len are left untouched: with a 32-byte result and
     * result_len 16, only the first 16 can change. If result is shorter than result_len,
     * System.arraycopy throws before the native call; a negative result_len throws
     * NegativeArraySizeException.
     */
    public int TDES_decrypt(byte[] instruction, byte[] key, int key_len, byte[] iv, int iv_len, byte[] result, int result_len){
        byte result_copy[] = new byte[result_len];

        System.arraycopy(result, 0, result_copy, 0 ,result_len);

        int nRet = TDESCBCdecrypt(instruction, key, key_len, iv, iv_len, result_copy, result_len);
        System.arraycopy(result_copy, 0, result, 0, result_len);
        return nRet;
    }
    public native int SEEDCBCencrypt(byte[] ins, byte[] pkey, int nKey,  byte[] iv, int nIV, byte[] outs, int nouts);
    public native int SEEDCBCdecrypt(byte[] ins, byte[] pkey, int nKey,  byte[] iv, int nIV, byte[] outs, int nouts);
    /**
     * Same copy-in, copy-out buffering as TDES_decrypt, around the native SEED encryption.
     */
    public int SEED_encrypt(byte[] instruction, byte[] key, int key_len, byte[] iv, int iv_len, byte[] result, int result_len){
        byte result_copy[] = new byte[result_len];

        System.arraycopy(result, 0, result_copy, 0 ,result_len);

        int nRet = SEEDCBCencrypt(instruction, key, key_len, iv, iv_len, result_copy, result_len);
        System.arraycopy(result_copy, 0, result, 0, result_len);
        return nRet;
    }

    /**
     * Same copy-in, copy-out buffering as TDES_decrypt, around the native SEED decryption.
     */
    public int SEED_decrypt(byte[] instruction, byte[] key, int key_len, byte[] iv, int iv_len, byte[] result, int result_len){
        byte result_copy[] = new byte[result_len];

        System.arraycopy(result, 0, result_copy, 0 ,result_len);

        int nRet = SEEDCBCdecrypt(instruction, key, key_len, iv, iv_len, result_copy, result_len);
        System.arraycopy(result_copy, 0, result, 0, result_len);
        return nRet;
    }

    public native int makeBillParam(byte[] pUserKey, byte[] param, int nUserKey);

    /**
     * The argument named pPlainText is passed to ZenvotroBriefSignHash as its hash input.
     */
    public int ZenvotroByteBriefSignHash(byte[] pPlainText, byte[] pOid, String certPath, byte[] keyPass)
    {
        int nRet = -999;
        SignKeyHolder holder = null;
        try{
            holder = loadKeyPair(certPath);
            nRet = this.ZenvotroBriefSignHash(pPlainText, pOid, holder.getCertificate(), holder.decryptPrivateKey(keyPass));
        }catch(KSException e){
            nRet = e.errorCode;
        }finally{
            if(holder != null){
                holder.wipe();
            }
        }
        return nRet;
    }

    // cmpIssue 관련 함수
    public native int cmpIssueInit(String pUserName, String pUserPin, byte[] param, int issueType, int bit, int NID, boolean cloud);
    public native int cmpIssueInitBill(String pUserName, String pUserPin, byte[] param, int issueType, int bit, int NID, boolean cloud);
    public native int cmpIssue1(byte[] Maininfo, int cloud);
    public native int cmpIssue2(byte[] runType, byte[] info, int cloud, int NID);
    public native int cmpIssue3(byte[] runType, byte[] info, int cloud, int NID);
    public native int cmpIssueFinal();
    /**
     * Unlike the int-returning cmp* natives around it, this one reports no status code.
     */
    public native void cmpGetErrMsg(byte[] errMsg);
    public native int cmpGetKmCert(byte[] cert);
    public native int cmpGetKmKey(byte[] key);
    public native int cmpGetUserCert(byte[] cert);
    public native int cmpGetUserKey(byte[] key);

    // Update 관련 함수
    public native int cmpUpdateInit(byte[] param, byte[] pUserName, byte[] pUserPin, int MainInfo, int bit, boolean cloud);
    public native int cmpUpdateInitBill(byte[] param, byte[] pUserName, byte[] pUserPin, int MainInfo, int bit, boolean cloud);
    public native int cmpUpdate1(byte[] Maininfo);
    public native int cmpUpdate2(byte[] runType, byte[] info, int len);
    public native int cmpUpdate3(byte[] runType, byte[] info, int len);
    public native int cmpUpdateFinal();


    // Revoke 관련 함수
    public native int cmpRevokeInit(int issueType, byte[] param, byte[] pUserName, byte[] pUserPin, byte[] pMDCode);
    public native int cmpRevoke1(byte[] Maininfo);
    public native int cmpRevoke2(byte[] Maininfo);
    /**
     * Declared void, so the last revoke step reports no status code.
     */
    public native void cmpRevokeFinal();

    /**
     * The request buffer is fixed at 20 KiB and the key buffer is nInput * 8 bytes; for example,
     * nInput 2048 gives 16384 bytes. iRet[0] below zero means failure and returns null. Otherwise
     * iRet[1] and iRet[2] are the request and key lengths to copy. The results go into static
     * fields of KSPkcs10Result, so each call overwrites those of the previous one.
     */
    public KSPkcs10Result pkcs10_CertReq(String commonName, String orgOUName, String orgName, String orgLocation, String orgState, String orgCountry, int nInput){

        KSPkcs10Result result = null;
        byte [] pCert = new byte[20 * 1024];
        // A negative nInput throws NegativeArraySizeException here, before the native call.
        byte [] pKey = new byte[nInput * 8];

        int[] iRet = PKCS10CertReq(pCert, 1, pKey, 1, commonName, orgOUName, orgName, orgLocation, orgState, orgCountry, nInput);

        if(iRet[0] >= 0)
        {
            // The returned object carries no data of its own; the outputs live only in the static
            // fields assigned next.
            result = new KSPkcs10Result();
            // iRet[1] must not exceed 20480 and iRet[2] must not exceed nInput * 8, or the copies
            // below throw IndexOutOfBoundsException.
            KSPkcs10Result.certRequest = new byte[iRet[1]];
            KSPkcs10Result.privateKey = new byte[iRet[2]];

            System.arraycopy(pCert, 0, KSPkcs10Result.certRequest, 0, iRet[1]);
            System.arraycopy(pKey, 0, KSPkcs10Result.privateKey, 0, iRet[2]);
        }
        else return null;

        return result;
    }


    /**
     * The Java pkcs1Verify above computes all three lengths and forwards to this overload.
     */
    public native int pkcs1Verify(byte[] pPlainText, int nPlainText, byte[] pSignedData, int nSignedData,
                                  byte[] pOId, int nOId);

}
