/*
 * Static helpers that save, read, delete and check signing and key-management certificate files on
 * the device, and that pass password and signature work on to KSPkcs8Util and a native library.
 * Save paths come from the parsed certificate: either an organization directory under NPKI with a
 * USER subdirectory and the subject DN, or the flat GPKI/Certificate/class2 directory, with
 * requireInside checking each built path against its base. The public AllowLegacyCertificate flag,
 * set from app meta-data by initAllowLegacyCertificate, makes several save and delete methods
 * repeat their work on a mirror path under SDCARD_ROOT. The libInitialize variants fill
 * InnerNativeLibraryPath before calling KSNative.getInstance(). The ProtectedData and _T overloads
 * get a byte password, delegate to the deprecated byte[] methods, and wipe the password in a
 * finally block.
 */
package com.selvetra.ks;

import com.zenvotro.cert.ca.KSException;
import com.zenvotro.cert.ca.KSUtil;
import com.zenvotro.cert.ca.KSNetException;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.zenvotro.cert.ca.ProtectedData;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements KSStorageConstants so that SDCARD_ROOT can be used without qualification, as in
 * makeSDCardPathFromAppPath.
 */
public class KSCertificateManager implements KSStorageConstants {
    /**
     * Global, mutable switch read by deleteCert, the Context-based saveCertAndKey overloads and
     * libInitialize through initAllowLegacyCertificate; when true, those methods also write or
     * remove the mirror copy under SDCARD_ROOT.
     */
    public static boolean AllowLegacyCertificate = false;

    /**
     * Assigned only by the libInitialize variants. The Context-based variants set it to null when
     * the default library file is missing; the String-based ones leave it unchanged in that case.
     */
    public static String InnerNativeLibraryPath = null; /*libKeySharp.so 파일의 fullpath*/

    /**
     * ProtectedData form of the password change. A KSException thrown while getting or using the
     * bytes becomes its errorCode, and both passwords are cleared whatever the outcome.
     */
    public static int changePwd(KSCertificate cert, ProtectedData oldPwd, ProtectedData newPwd) {
        int result;
        try {
            result = KSCertificateManager.changePwd(cert, oldPwd.getData(), newPwd.getData());
        } catch (KSException e) {
            result = e.errorCode;
        } finally {
            oldPwd.clear();
            newPwd.clear();
        }

        return result;
    }

    /**
     * Returns false both for a wrong password and for any KSException, so callers cannot tell the
     * two apart; pwd is cleared in every case.
     */
    public static boolean checkPwd(KSCertificate cert, ProtectedData pwd) {
        boolean result;
        try {
            result = KSCertificateManager.checkPwd(cert, pwd.getData());
        } catch (KSException e) {
            result = false;
        } finally {
            pwd.clear();
        }

        return result;
    }

    /**
     * Uses the certificate's cert path as the directory argument of the String overload, which
     * builds the sign certificate file path from it.
     */
    public static String crlVerify(KSCertificate cert, String host, int port) {
        return KSCertificateManager.crlVerify(cert.getCertPath(), host, port);
    }

    /**
     * For GPKI-style paths only the two sign files are removed. Otherwise the whole certificate
     * directory is emptied and removed, unless the cert or key path is itself a directory, in
     * which case deleteCert(String) takes over.
     */
    public static int deleteCert(KSCertificate cert) {
        // -3008 is what the non-GPKI branch returns when emptying or removing the directory fails.
        int retVal = -3008;
        String type = cert.getPath();
        if (type.contains("GPKI")) {
            String srcSignCert = KSUtil.makeSignCertFilePath(cert.getCertPath());
            String srcSignKey = KSUtil.makeKeyFilePath(cert.getKeyPath());

            // Ordered so the key file is only tried after the certificate file is gone; a failed
            // certificate delete returns -3007 and leaves the key untouched.
            if (!(new File(srcSignCert)).delete()) {
                retVal = -3007;
            } else if (!(new File(srcSignKey)).delete()) {
                retVal = -3008;
            } else {
                retVal = 0;
            }
        } else {
            File src_cert = new File(cert.getCertPath());
            File src_key = new File(cert.getKeyPath());

            File src_dir = new File(cert.getDirPath());

            if (!src_cert.isDirectory() && !src_key.isDirectory()) {
                // deleteFolder deletes only regular files and leaves subdirectories, so
                // src_dir.delete() succeeds only when no subdirectory remains.
                if (deleteFolder(src_dir) && src_dir.delete()) {
                    retVal = 0;
                }
                // The mirror copy is removed on a best-effort basis: its results do not affect
                // retVal.
                if (KSCertificateManager.AllowLegacyCertificate) {
                    String path = KSCertificateManager.makeSDCardPathFromAppPath(cert.getDirPath());
                    File dir = new File(path);

                    deleteFolder(dir);
                    dir.delete();
                }
            } else {
                // cert.getPath() is handed to the path-based overload, which strips signCert.der
                // or signPri.key itself.
                return deleteCert(type);
            }
        }

        return retVal;
    }

    /**
     * Reads the file at getCertPath() as given, unlike getCert(String), which derives the file
     * name with KSUtil.makeSignCertFilePath. Returns null when reading throws IOException.
     */
    public static byte[] getCert(KSCertificate cert) {
        String srcSignCert = cert.getCertPath();

        byte[] bCert;
        try {
            bCert = KSUtil.readFile(srcSignCert);
        } catch (IOException e) {
            bCert = null;
        }

        return bCert;
    }

    /**
     * Reads kmCert.der next to the certificate's directory; an IOException gives null.
     */
    public static byte[] getKmCert(KSCertificate cert) {

        String strDirPath = cert.getDirPath();

        byte[] bKmCert;
        try {
            bKmCert = KSUtil.readFile(strDirPath + "/kmCert.der");
        } catch (IOException e) {
            return null;
        }

        if (bKmCert == null) {
            return null;
        } else {
            return bKmCert;
        }
    }

    /**
     * Reads kmPri.key from the certificate's directory; null when reading throws IOException.
     */
    public static byte[] getKmPri(KSCertificate cert) {

        String strDirPath = cert.getDirPath();

        byte[] bKmKey;
        try {
            bKmKey = KSUtil.readFile(strDirPath + "/kmPri.key");
        } catch (IOException e) {
            bKmKey = null;
        }

        return bKmKey;
    }

    /**
     * Reads the private key file at getKeyPath(); null when reading throws IOException.
     */
    public static byte[] getPri(KSCertificate cert) {
        String srcSignKey = cert.getKeyPath();

        byte[] bKey;
        try {
            bKey = KSUtil.readFile(srcSignKey);
        } catch (IOException e) {
            bKey = null;
        }

        return bKey;
    }

    /**
     * Returns null on KSException, and also whatever the byte[] overload returns; the password is
     * cleared afterwards in every case.
     */
    @Nullable
    public static byte[] getRandom(KSCertificate cert, ProtectedData pwd) {
        byte[] result;
        try {
            result = KSCertificateManager.getRandom(cert, pwd.getData());
        } catch (KSException e) {
            result = null;
        } finally {
            pwd.clear();
        }

        return result;
    }

    /**
     * Runs the legacy check and the copy step first, then looks for the core native library in the
     * app's data directory.
     */
    public static int libInitialize(Context ctx) {
        KSCertificateManager.initAllowLegacyCertificate(ctx);

        // Fixed location: <dataDir>/lib/libKeySharp_Android_Core.so.
        KSCertificateManager.InnerNativeLibraryPath = ctx.getApplicationInfo().dataDir + "/lib/libKeySharp_Android_Core.so";

        File lib = new File(KSCertificateManager.InnerNativeLibraryPath);
        // A missing file resets the field to null instead of leaving an earlier value, so
        // KSNative.getInstance() runs with null in that case.
        if (!lib.exists()) {
            KSCertificateManager.InnerNativeLibraryPath = null;
        }
        KSNative.getInstance();
        // -3700 is returned in every case, whether or not the library file was found.
        return -3700;
    }

    /**
     * Same as libInitialize(Context) but skips initAllowLegacyCertificate, so
     * AllowLegacyCertificate keeps its current value and no certificates are copied.
     */
    public static int libInitializeWithoutCopyCert(Context ctx) {
        KSCertificateManager.InnerNativeLibraryPath = ctx.getApplicationInfo().dataDir + "/lib/libKeySharp_Android_Core.so";

        File lib = new File(KSCertificateManager.InnerNativeLibraryPath);
        if (!lib.exists()) {
            KSCertificateManager.InnerNativeLibraryPath = null;
        }
        KSNative.getInstance();
        return -3700;
    }

    /**
     * Saves a signing certificate and key under strPath, with the layout chosen by the certificate
     * itself. Returns false for a null path or for any exception, including a path rejected by
     * requireInside.
     */
    public static boolean saveCertAndKey(String strPath, byte[] bCert, byte[] bKey, Context ctx) {
        if (strPath == null) {
            return false;
        }

        try {
            // Later concatenations such as strPath + "NPKI/" rely on this trailing slash.
            if (!strPath.endsWith("/")) {
                strPath = strPath + "/";
            }

            KSX509Util x509 = new KSX509Util(bCert);

            String strDirPath = "";
            // GPKI certificates go flat into GPKI/Certificate/class2 and are named by subject
            // common name, with no organization or USER level.
            if (x509.isGPKI()) {
                String srcDir = new String(x509.subject.getCommonName());
                // strPath already ends in "/", so this path contains "//"; getCanonicalPath in
                // requireInside collapses it.
                String gpkiDirPath = strPath + "/GPKI/Certificate/class2/";
                File GPKIFile = new File(gpkiDirPath);
                GPKIFile.mkdirs();

                // Both file names come from the certificate's common name, so each is checked
                // against the class2 directory. For example, a name that climbs out with ".."
                // throws IllegalArgumentException and the method returns false.
                KSUtil.saveFileAppend(requireInside(gpkiDirPath, gpkiDirPath + srcDir + "_sig.cer"), bCert, false);
                strDirPath = requireInside(gpkiDirPath, gpkiDirPath + srcDir + "_sig.key");
            } else {
                String organization = new String(x509.subject.getOrganization());
                String dn = x509.getSubjectDn();

                // NPKI layout: <strPath>NPKI/<organization>/<USER>/<subject DN>/signCert.der and
                // signPri.key.
                KSCertificateLoader.createCertificateDirectories(strPath, ctx);
                // The organization string comes from the certificate, so it must stay inside the
                // NPKI directory.
                String strCertDirPath = requireInside(strPath + "NPKI/", strPath + "NPKI/" + organization);

                strCertDirPath = KSCertificateManager.getUserSubdir(strCertDirPath, dn);
                File NPKIFile = new File(strCertDirPath);
                NPKIFile.mkdirs();

                KSUtil.saveFileAppend(strCertDirPath + "/signCert.der", bCert, false);
                strDirPath = strCertDirPath + "/signPri.key";
            }
            // Both branches end here: strDirPath now names the key file, <CN>_sig.key or
            // signPri.key.
            KSUtil.saveFileAppend(strDirPath, bKey, false);

        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }

        return true;
    }

    /**
     * VCard용
     */
    public static boolean saveCertAndKey_ISP(String strCertPem, String strKey, Context ctx)
            throws IOException {
        // Default target is the VCard directory under
        // KSCertificateLoader.getDefaultStorageRoot(ctx).
        return KSCertificateManager.saveCertAndKey_ISP(strCertPem, strKey, KSCertificateLoader.getDefaultStorageRoot(ctx) + "/VCard", ctx);
    }

    //VCard용
    public static boolean saveCertAndKey_ISP(String strCertPem, String strKey, String strPath, Context ctx)
            throws IOException {
        boolean retVal = false;
        try {
            // The PEM text is decoded only to read the subject DN; the PEM string itself is what
            // gets stored.
            KSX509Util x509Cert = new KSX509Util(KSPem.decode(strCertPem));

            // md5Hex yields 32 hex characters, so substring(24) keeps the last 8, that is, the
            // last four digest bytes.
            String generalName = KSCertificateManager.md5Hex(x509Cert.getSubjectDn()).substring(24);

            // Reverses the byte order of those four bytes; for example "a1b2c3d4" becomes
            // "d4c3b2a1", and that becomes the base file name.
            String subName = generalName.substring(6, 8) +
                    generalName.substring(4, 6) +
                    generalName.substring(2, 4) +
                    generalName.substring(0, 2);

            // Creates the directory if needed; if creation fails, the isDirectory check below
            // keeps retVal false.
            File attemp = new File(strPath);
            if (!attemp.exists()) {
                attemp.mkdirs();
            }

            if (attemp.isDirectory()) {
                // Both strings are stored with String.getBytes(), that is, in the platform default
                // charset, as <subName>.cert and <subName>.priv.
                KSUtil.saveFileAppend(strPath + "/" + subName + ".cert", strCertPem.getBytes(), false);
                KSUtil.saveFileAppend(strPath + "/" + subName + ".priv", strKey.getBytes(), false);

                retVal = true;
            }
        } catch (Exception e) {
        }

        // Any exception, including a PEM or certificate parse failure, is swallowed and reported
        // only as false.
        return retVal;
    }

    /**
     * Builds <app root>/<strPath>/, adding a separator only if the root lacks one, then saves
     * there with the usual NPKI or GPKI layout.
     */
    public static boolean saveCertAndKeytoApp(String strPath, byte[] bCert, byte[] bKey,
                                              Context ctx) {
        String appPath = KSCertificateLoader.getAbsolutePath("app", ctx);
        StringBuilder builder = new StringBuilder();
        builder.append(appPath);
        if (!appPath.endsWith("/")) {
            builder.append("/");
        }
        // For example, app root "/x/app" and strPath "sub" give "/x/app/sub/", which
        // saveCertAndKey uses without adding another slash.
        return KSCertificateManager.saveCertAndKey(builder.append(strPath).append("/").toString(), bCert, bKey, ctx);
    }

    /**
     * Saves under the root that KSCertificateLoader returns for "mounted"; a null root makes
     * saveCertAndKey return false.
     */
    public static boolean saveCertAndKeytoSDCard(byte[] bCert, byte[] bKey,
                                                 Context ctx) {
        return KSCertificateManager.saveCertAndKey(KSCertificateLoader.getAbsolutePath(
                "mounted", ctx), bCert, bKey, ctx);
    }

    /**
     * Passes strSign's bytes in the password position of userByteVerify, in the platform default
     * charset.
     */
    @Deprecated
    public static int userVerify(KSCertificate cert, String strSrc, String strSign) {
        return KSCertificateManager.userByteVerify(cert, strSrc.getBytes(), strSign.getBytes());
    }

    /**
     * Lower-case hex MD5 of input.getBytes(); returns null if the MD5 algorithm is unavailable.
     */
    private static String md5Hex(String input) {
        String rtnVal = null;

        StringBuffer md5buf = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());

            byte[] digest = md.digest();

            md5buf = new StringBuffer();

            for (int i = 0; i < digest.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1,
                // giving a zero-padded byte: 0x0A gives 266, "10a", "0a".
                md5buf.append(Integer.toString((digest[i] & 0xFF) + 0x100, 16).substring(1));
            }
            rtnVal = md5buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return rtnVal;
    }

    /**
     * External-storage twin of getCertDirPath: maps an organization name to a directory under
     * SDCARD_ROOT, creates it, and returns it.
     */
    private static String getVendorDirPath(String vendor, String dn, Context ctx) {
        String subName = "yessign";
        String certDirPath = "";
        String tmpSubDir = "";

        // Each listed organization name maps to NPKI/<the same name>; subName just repeats the
        // matched value.
        if (vendor.equals("yessign")) {
            tmpSubDir = KSStorageConstants.SDCARD_ROOT + "/" +
                    "NPKI" + "/" + subName;
        } else if (vendor.equals("DalroNia")) {
            subName = "DalroNia";

            tmpSubDir = KSStorageConstants.SDCARD_ROOT + "/" +
                    "NPKI" + "/" + subName;
        } else if (vendor.equals("KICA")) {
            subName = "KICA";

            tmpSubDir = KSStorageConstants.SDCARD_ROOT + "/" +
                    "NPKI" + "/" + subName;
        } else if (vendor.equals("CrossCert")) {
            subName = "CrossCert";

            tmpSubDir = KSStorageConstants.SDCARD_ROOT + "/" +
                    "NPKI" + "/" + subName;
        } else if (vendor.equals("TradeSign")) {
            subName = "TradeSign";

            tmpSubDir = KSStorageConstants.SDCARD_ROOT + "/" +
                    "NPKI" + "/" + subName;
        } else if (vendor.equals("NCASign")) {
            subName = "NCASign";

            tmpSubDir = KSStorageConstants.SDCARD_ROOT + "/" +
                    "NPKI" + "/" + subName;
        } else if (vendor.equals("INIPASS")) {
            subName = "INIPASS";

            tmpSubDir = KSStorageConstants.SDCARD_ROOT + "/" +
                    "NPKI" + "/" + subName;
        } else if (vendor.equals("Government of Korea") ||
                "Republic of Korea".equals(vendor) ||
                "Public of Korea".equals(vendor) ||
                "Private of Korea".equals(vendor)) {

            // The four government names share GPKI/Certificate/class2 and leave tmpSubDir empty,
            // so no USER/DN level is added below.
            certDirPath = KSStorageConstants.SDCARD_ROOT + "/" +
                    "GPKI" + "/" + "Certificate" + "/" + "class2";

        } else {
            // Unlisted names come from the certificate, so the NPKI/<vendor> path is checked and
            // rejected with IllegalArgumentException if it leaves NPKI.
            tmpSubDir = requireInside(KSStorageConstants.SDCARD_ROOT + "/" + "NPKI",
                    KSStorageConstants.SDCARD_ROOT + "/" +
                    "NPKI" + "/" + vendor);

        }

        // GPKI certificates are stored without a user subdirectory
        if (tmpSubDir.length() != 0) {
            // Only NPKI paths get the USER/<dn> suffix, which appendUserSubdir also checks.
            certDirPath = getUserSubdir(tmpSubDir, dn);
        }
        // mkdirs creates every missing level; its result is not checked.
        new File(certDirPath).mkdirs();

        return certDirPath;
    }

    /**
     * 암호 변경
     */
    @Deprecated
    public static int changePwd(KSCertificate cert, String oldPassword, String newPassword) {
        // Converts both passwords with the default charset and follows the chain changeBytePwd,
        // then changePwd(cert, byte[], byte[]), then KSPkcs8Util.
        return KSCertificateManager.changeBytePwd(cert, oldPassword.getBytes(), newPassword.getBytes());
    }

    @Deprecated
    public static boolean checkPwd(KSCertificate cert, String password) {
        // Resolves to the byte[] overload, which reads the key at cert.getKeyPath().
        return KSCertificateManager.checkPwd(cert, password.getBytes());
    }

    /**
     * Sends the sign certificate to a remote checker over an encrypted KSNet channel and returns a
     * Korean status message for each stage instead of throwing.
     */
    public static String crlVerify(String strCertDirPath, String strServerIP, int nServerPort) {
        KSClient client = new KSClient();
        byte bSignCert[];

        // The file name is derived from the directory path by KSUtil.
        String strSignCert = KSUtil.makeSignCertFilePath(strCertDirPath);


        try {
            // 1. 인증서를 가져온다.
            bSignCert = KSUtil.readFile(strSignCert);
        } catch (IOException e) {
            return "인증서를 로드할 수 없습니다.";
        }

        // 2. 서버와 연결한다.
        KSNet net;
        try {
            net = new KSNet(strServerIP, nServerPort);
        } catch (KSNetException e) {
            return "CRL 검증 서버와 연결할 수 없습니다.";
        }

        int retVal = 0;
        try {
            // The shared client keeps the key state from the exchange and uses it in encrypt
            // below, so the exchange must finish first.
            retVal = KSCertificateManager.exchangeKeys(net, client);
            if (retVal < 0) {
                // Only -100 earns a single second attempt on the same connection; any other
                // negative code, or a second failure, ends with the code in the message.
                if (retVal == -100) {
                    retVal = KSCertificateManager.exchangeKeys(net, client);
                    if (retVal < 0) {
                        return "CRL 검증 서버와 키교환을 실패하였습니다.[" + retVal + "]";
                    }
                } else {
                    return "CRL 검증 서버와 키교환을 실패하였습니다.[" + retVal + "]";
                }
            }
        } catch (Exception e) {
            return "CRL 검증 서버와 키교환을 실패하였습니다.";
        }

        try {
            // Frame = 2-byte length, high byte first, then the DER bytes. A 1234-byte certificate
            // (0x04D2) starts with 0x04, 0xD2.
            byte bInnerMessage[] = new byte[bSignCert.length + 2];

            // 길이를 기록하고,
            bInnerMessage[0] = (byte) ((bSignCert.length >>> 8) & 0xff);
            bInnerMessage[1] = (byte) (bSignCert.length & 0xff);

            // 인증서를 복사한다.
            System.arraycopy(bSignCert, 0, bInnerMessage, 2, bSignCert.length);

            // The framed certificate is encrypted with the exchanged key and sent with token type
            // -16; the key exchange above used type 1.
            byte[] bEncryptedMessage = client.encrypt(bInnerMessage);
            net.writeToken(bEncryptedMessage, (byte) -16);
        } catch (Exception e) {
            return "CRL 검증 서버로 메시지를 전송할 수 없습니다.";
        }

        // 서버로부터 메시지를 수신한다.
        byte bMessage[];
        try {
            bMessage = net.readToken();
        } catch (Exception e) {
            e.printStackTrace();
            return "CRL 검증 서버로부터 메시지를 수신할 수 없습니다.";
        }

        // 결과를 리턴한다.
        if (bMessage == null) {
            // Only a null reply counts as invalid; a non-null reply gives the valid message
            // without its content being read here.
            return "해당 인증서는 유효하지 않은 인증서입니다.";
        }
        return "해당 인증서는 유효한 인증서입니다.";
    }

    /**
     * Delete Certification
     */
    public static int deleteCert(String strPath) {
        // Returns 0 only if the sign certificate is deleted and the key delete does not fail. A
        // failed key delete gives -3008 even after a certificate success, and a failed certificate
        // delete alone leaves -3007.
        int retVal = -3007;

        // Null or empty input returns -3007 and touches no file.
        if (strPath == null || strPath.equals("")) {
            return retVal;
        }

        String strDirPath = strPath;
        // Accepts either a directory or a path ending in one of the two sign file names; the km
        // files and the directory are found from the stripped path.
        if (strDirPath.contains("/signCert.der")) {
            strDirPath = strPath.replace("/signCert.der", "");
        } else if (strDirPath.contains("/signPri.key")) {
            strDirPath = strPath.replace("/signPri.key", "");
        }

        // These use the unstripped strPath; KSUtil decides how the file names are derived.
        String strSignCertPath = KSUtil.makeSignCertFilePath(strPath);
        String strSignKeyPath = KSUtil.makeKeyFilePath(strPath);

        if ((new File(strSignCertPath)).delete()) retVal = 0;

        if (!(new File(strSignKeyPath)).delete()) retVal = -3008;

        // The km pair is optional, so missing files are skipped and failed deletes do not change
        // retVal.
        String strCertPath = strDirPath + "/kmCert.der";
        String strKeyPath = strDirPath + "/kmPri.key";

        File cert = new File(strCertPath);
        if (cert.exists()) {
            cert.delete();
        }

        File key = new File(strKeyPath);
        if (key.exists()) {
            key.delete();
        }

        // GPKI directories are shared by many certificates and are kept; for others, File.delete
        // removes the directory only if it is now empty.
        if (!strPath.contains("GPKI")) {
            File file = new File(strDirPath);
            if (file.exists()) {
                file.delete();
            }
        }

        // Removes the four files and the directory at the mirror location under SDCARD_ROOT;
        // failures are ignored and retVal is unchanged.
        if (KSCertificateManager.AllowLegacyCertificate) {
            String internalPath = KSCertificateManager.makeSDCardPathFromAppPath(strDirPath);

            try {
                cert = new File(internalPath + File.separator + "signCert.der");
                if (cert.exists()) {
                    cert.delete();
                }
                key = new File(internalPath + File.separator + "signPri.key");
                if (key.exists()) {
                    key.delete();
                }
                cert = new File(internalPath + File.separator + "kmCert.der");
                if (cert.exists()) {
                    cert.delete();
                }
                key = new File(internalPath + File.separator + "kmPri.key");
                if (key.exists()) {
                    key.delete();
                }

                File dirs = new File(internalPath);
                if (dirs.exists()) {
                    dirs.delete();
                }
            } catch (Exception e) {
            }
        }

        return retVal;
    }

    /**
     * Get Certification
     */
    public static byte[] getCert(String strDirPath) {
        // Unlike getCert(KSCertificate), the file name is derived from a directory path by
        // KSUtil.makeSignCertFilePath.
        String strSrcSignCert = KSUtil.makeSignCertFilePath(strDirPath);

        byte[] bCert;

        try {
            bCert = KSUtil.readFile(strSrcSignCert);
        } catch (IOException e) {
            bCert = null;
        }

        return bCert;
    }

    /**
     * Get kmCert
     */
    public static byte[] getKmCert(String strDirPath) {

        // Reads <strDirPath>/kmCert.der; IOException gives null.
        byte[] bKmCert;
        try {
            bKmCert = KSUtil.readFile(strDirPath + "/kmCert.der");
        } catch (IOException e) {
            return null;
        }

        if (bKmCert == null) {
            return null;
        } else {
            return bKmCert;
        }
    }

    /**
     * Get kmKey
     */
    public static byte[] getKmPri(String strDirPath) {

        // Reads <strDirPath>/kmPri.key; IOException gives null.
        byte[] bKmKey;
        try {
            bKmKey = KSUtil.readFile(strDirPath + "/kmPri.key");
        } catch (IOException e) {
            bKmKey = null;
        }

        return bKmKey;
    }


    /**
     * Get Private Key
     */
    public static byte[] getPri(String strDirPath) {
        // The key file path is derived by KSUtil.makeKeyFilePath from the given path.
        String strSignKeyCert = KSUtil.makeKeyFilePath(strDirPath);

        byte[] bSignPri;

        try {
            bSignPri = KSUtil.readFile(strSignKeyCert);
        } catch (IOException e) {
            bSignPri = null;
        }

        return bSignPri;
    }

    /**
     * Get Random
     */
    @Deprecated
    public static byte[] getRandom(KSCertificate cert, String strPassword) {
        // Default-charset conversion of the password, then the byte[] overload that reads
        // cert.getKeyPath().
        return KSCertificateManager.getRandom(cert, strPassword.getBytes());
    }

    /**
     * Runs the legacy check first, then expects the library directly in strDirPath, with no lib/
     * subdirectory.
     */
    public static int libInitialize(String strDirPath, Context ctx) {
        KSCertificateManager.initAllowLegacyCertificate(ctx);

        String strLibPath = strDirPath + "/libKeySharp_Android_Core.so";

        File lib = new File(strLibPath);
        if (!lib.exists()) {
            // With no file, the method returns -3703 before touching InnerNativeLibraryPath or
            // KSNative.
            return -3703;
        } else {
            KSCertificateManager.InnerNativeLibraryPath = strLibPath;
        }

        KSNative.getInstance();

        // -3702 is returned whenever the file exists; this variant never returns -3700.
        return -3702;
    }

    /**
     * initialize Library
     */
    public static int libInitializeWithoutCopyCert(String strDirPath) {

        // Like libInitialize(String, Context) without the legacy step; same -3703 and -3702
        // results.
        String strLibPath = strDirPath + "/libKeySharp_Android_Core.so";

        File lib = new File(strLibPath);
        if (!lib.exists()) {
            return -3703;
        } else {
            KSCertificateManager.InnerNativeLibraryPath = strLibPath;
        }

        KSNative.getInstance();

        return -3702;
    }

    /**
     * The result covers only the save into the app's data directory.
     */
    public static boolean saveCertAndKey(byte[] bCert, byte[] bKey, Context ctx) {
        boolean rlt = saveCertAndKey(ctx.getApplicationInfo().dataDir, bCert, bKey, ctx);

        if (KSCertificateManager.AllowLegacyCertificate) {
            // The mirror save under the SD-card storage root is attempted only when the legacy
            // flag is set, and its result is ignored.
            saveCertAndKey(KSCertificateLoader.getSDCardStorageRoot(), bCert, bKey, ctx);
        }

        return rlt;
    }

    /**
     * Stores the key-management pair in the directory that organization and DN select. Internal
     * storage uses getCertDirPath and external storage uses getVendorDirPath; every failure after
     * parsing is rethrown as a bare IOException.
     */
    public static boolean saveCertAndKey_Km(byte[] bKmCert, byte[] bKmKey, Context ctx) throws IOException {
        boolean ret = true;
        KSX509Util x509 = null;

        try {
            x509 = new KSX509Util(bKmCert);
        } catch (KSException e) {
            e.printStackTrace();
        }

        String vendor = new String(x509.subject.getOrganization());
        String dn = x509.getSubjectDn();

        // accessExternalStorage decides both the root passed to createCertificateDirectories and
        // which directory mapper is used.
        if (!KSCertificateLoader.accessExternalStorage(ctx)) {
            try {
                KSCertificateLoader.createCertificateDirectories(ctx.getApplicationInfo().dataDir, ctx);
                String certDirPath = KSCertificateManager.getCertDirPath(vendor, dn, ctx);
                KSUtil.saveFileAppend(certDirPath + "/kmCert.der", bKmCert, false);
                KSUtil.saveFileAppend(certDirPath + "/kmPri.key", bKmKey, false);
            } catch (Exception e) {
                e.printStackTrace();
                // The original exception is printed and not chained into the IOException.
                throw new IOException();
            }
        } else {
            try {
                KSCertificateLoader.createCertificateDirectories(KSStorageConstants.SDCARD_ROOT, ctx);
                String certDirPath = KSCertificateManager.getVendorDirPath(vendor, dn, ctx);
                KSUtil.saveFileAppend(certDirPath + "/kmCert.der", bKmCert, false);
                KSUtil.saveFileAppend(certDirPath + "/kmPri.key", bKmKey, false);
            } catch (Exception e) {
                e.printStackTrace();
                throw new IOException();
            }
        }
        return ret;
    }

    // 인증서 파일 로컬에 저장
    public static boolean saveCertAndKey_Sign_Km(byte[] bSignCert, byte[] bSignKey, byte[] bKmCert, byte[] bKmKey, Context ctx) throws IOException {
        // Same routing as saveCertAndKey_Km, but the signing certificate picks the directory, all
        // four files go into it, and a parse failure returns false instead of throwing.
        boolean ret = true;
        KSX509Util x509 = null;

        try {
            x509 = new KSX509Util(bSignCert);
        } catch (KSException e) {
            e.printStackTrace();
            return false;
        }

        String vendor = new String(x509.subject.getOrganization());
        String dn = x509.getSubjectDn();

        if (!KSCertificateLoader.accessExternalStorage(ctx)) {
            try {
                KSCertificateLoader.createCertificateDirectories(ctx.getApplicationInfo().dataDir, ctx);
                String certDirPath = KSCertificateManager.getCertDirPath(vendor, dn, ctx);
                // Writes all four files in sequence; an exception partway leaves the files already
                // written in place before the IOException is thrown.
                KSUtil.saveFileAppend(certDirPath + "/signCert.der", bSignCert, false);
                KSUtil.saveFileAppend(certDirPath + "/signPri.key", bSignKey, false);
                KSUtil.saveFileAppend(certDirPath + "/kmCert.der", bKmCert, false);
                KSUtil.saveFileAppend(certDirPath + "/kmPri.key", bKmKey, false);
            } catch (Exception e) {
                e.printStackTrace();
                throw new IOException();
            }
        } else {
            try {
                KSCertificateLoader.createCertificateDirectories(KSStorageConstants.SDCARD_ROOT, ctx);
                String certDirPath = KSCertificateManager.getVendorDirPath(vendor, dn, ctx);
                KSUtil.saveFileAppend(certDirPath + "/signCert.der", bSignCert, false);
                KSUtil.saveFileAppend(certDirPath + "/signPri.key", bSignKey, false);
                KSUtil.saveFileAppend(certDirPath + "/kmCert.der", bKmCert, false);
                KSUtil.saveFileAppend(certDirPath + "/kmPri.key", bKmKey, false);
            } catch (Exception e) {
                e.printStackTrace();
                throw new IOException();
            }
        }
        return ret;
    }

    /**
     * Same as the path-taking overload but saves directly at the "app" root.
     */
    public static boolean saveCertAndKeytoApp(byte[] bCert, byte[] bKey,
                                              Context ctx) {

        return KSCertificateManager.saveCertAndKey(KSCertificateLoader.getAbsolutePath(
                "app", ctx), bCert, bKey, ctx);
    }

    /**
     * && short-circuits, so the km pair is saved only if the signing pair was saved.
     */
    public static boolean saveCertAndKeytoSDCard(byte[] bCert, byte[] bKey,
                                                 byte[] bKmCert, byte[] bKmKey, Context ctx) {
        return KSCertificateManager.saveCertAndKey(KSCertificateLoader.getAbsolutePath(
                "mounted", ctx), bCert, bKey, ctx) &&
                KSCertificateManager.savekmCertAndKey(KSCertificateLoader.getAbsolutePath(
                        "mounted", ctx), bKmCert, bKmKey, ctx);
    }

    /**
     * A KSException becomes its errorCode; pwd is cleared in every case.
     */
    public static int userVerify(KSCertificate cert, byte[] bSrc, ProtectedData pwd) {
        int result;
        try {
            result = KSCertificateManager.userVerify(cert, bSrc, pwd.getData());
        } catch (KSException e) {
            result = e.errorCode;
        } finally {
            pwd.clear();
        }

        return result;
    }

    /**
     * Thin alias kept so both directory mappers go through the same suffix logic.
     */
    private static String getUserSubdir(String strCertPathBase, String dn) {
        return appendUserSubdir(strCertPathBase, dn);
    }

    /**
     * One round trip: send keyInit() as token type 1, read the reply, and return keyFinal's code,
     * where negative means failure to crlVerify.
     */
    private static int exchangeKeys(KSNet net, KSClient client) throws Exception {
        net.writeToken(client.keyInit(), (byte) 1);
        return client.keyFinal(net.readToken());
    }

    /**
     * Returns <base>/<USER-dir>/<dn>, reusing an existing USER directory in whatever case it has
     * on disk, or creating "USER" when none exists.
     */
    private static String appendUserSubdir(String strCertPathBase, String dn) {
        StringBuffer strCertDirPath = new StringBuffer();
        Boolean bFlag = false;
        strCertDirPath.append(strCertPathBase);
        if (!strCertPathBase.endsWith(File.separator)) {
            strCertDirPath.append(File.separator);
        }
        File vendorFile = new File(strCertDirPath.toString());
        // If the base does not exist yet, no USER level is added and the result is just
        // <base>/<dn>.
        if (vendorFile.exists() && vendorFile.isDirectory()) {
            String strVendorPathList[] = vendorFile.list();
            if (strVendorPathList != null) {
                for (String cert : strVendorPathList) {
                    // Keeps the on-disk spelling: an existing "user" folder gives .../user/<dn>,
                    // not a second USER folder.
                    if (cert.equalsIgnoreCase("USER")) {
                        bFlag = true;
                        strCertDirPath.append(cert);
                        break;
                    }
                }
            }

            if (!bFlag) {
                strCertDirPath.append("USER");
                File userFile = new File(strCertDirPath.toString());
                // The USER directory is created here; the DN directory is left to the caller's
                // mkdirs.
                userFile.mkdirs();
            }
        }
        // The DN comes from the certificate, so the final path is checked against the base below.
        strCertDirPath.append(File.separator).append(dn);
        return requireInside(strCertPathBase, strCertDirPath.toString());
    }

    /**
     * Returns path unchanged if its canonical form equals base's or lies under it; otherwise, or
     * if canonicalization fails, it throws IllegalArgumentException.
     */
    private static String requireInside(String base, String path) {
        try {
            String root = new File(base).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Comparing against root plus a separator stops siblings with a shared prefix from
            // passing: base "/d/NPKI" accepts "/d/NPKI/X" but rejects "/d/NPKI2".
            String prefix = root.endsWith(File.separator) ? root : root + File.separator;
            if (target.equals(root) || target.startsWith(prefix)) {
                return path;
            }
        } catch (IOException e) {
        }
        throw new IllegalArgumentException(path);
    }

    /**
     * ChangePwd
     *
     * @deprecated use
     * {@link KSCertificateManager#changePwd(KSCertificate, ProtectedData, ProtectedData)}
     */
    @Deprecated
    public static int changePwd(KSCertificate cert, byte[] oldPwd, byte[] newPwd) {
        // The end of the password-change chain: KSPkcs8Util rewrites the key at cert.getKeyPath().
        return new KSPkcs8Util().changeBytePwd(cert.getKeyPath(), oldPwd, newPwd);
    }

    /**
     * checkPwd
     *
     * @deprecated use {@link KSCertificateManager#checkPwd(KSCertificate, ProtectedData)}
     */
    @Deprecated
    public static boolean checkPwd(KSCertificate cert, byte[] pwd) {
        // Checks the password against the key at cert.getKeyPath() through KSPkcs8Util.
        return new KSPkcs8Util().checkBytePwd(cert.getKeyPath(), pwd);
    }

    /**
     * getRandom
     * 개인키에서 랜덤값 나오도록 함.
     *
     * @deprecated use
     * {@link KSCertificateManager#getRandom(KSCertificate, ProtectedData)}
     */
    @Deprecated
    public static byte[] getRandom(KSCertificate cert, byte[] cred) {
        // Lets KSPkcs8Util produce the value from the private key file and the given credential.
        KSPkcs8Util pkcs8 = new KSPkcs8Util();
        return pkcs8.getRandom(cert.getKeyPath(), cred);
    }

    /**
     * Both pairs go into the app's data directory, and the km pair is tried only after the signing
     * pair succeeds; with the legacy flag set, both are also tried under the SD-card storage root,
     * with those results ignored.
     */
    public static boolean saveCertAndKey(byte[] bCert, byte[] bKey, byte[] bKmCert, byte[] bKmKey, Context ctx) {
        boolean ret = saveCertAndKey(ctx.getApplicationInfo().dataDir, bCert, bKey, ctx)
                && savekmCertAndKey(ctx.getApplicationInfo().dataDir, bKmCert, bKmKey, ctx);

        if (KSCertificateManager.AllowLegacyCertificate) {
            saveCertAndKey(KSCertificateLoader.getSDCardStorageRoot(), bCert, bKey, ctx);
            savekmCertAndKey(KSCertificateLoader.getSDCardStorageRoot(), bKmCert, bKmKey, ctx);
        }

        return ret;
    }

    public static boolean saveCertAndKeytoApp(byte[] bCert, byte[] bKey,
                                              byte[] bKmCert, byte[] bKmKey, Context ctx) {

        // Same short-circuit as the SD-card form: no km save unless the signing save succeeded.
        return KSCertificateManager.saveCertAndKey(KSCertificateLoader.getAbsolutePath(
                "app", ctx), bCert, bKey, ctx) && KSCertificateManager.savekmCertAndKey(KSCertificateLoader
                .getAbsolutePath("app", ctx), bKmCert, bKmKey, ctx);
    }

    /**
     * userVerify
     *
     * @deprecated use {@link KSCertificateManager#userVerify(KSCertificate,
     * byte[], ProtectedData)}
     */
    @Deprecated
    public static int userVerify(KSCertificate cert, byte[] strPath, byte[] pwd) {
        // Reads both the certificate and key paths of cert; the second argument is the data,
        // despite its parameter name.
        return new KSPkcs8Util().selfUserByteVerify(cert.getCertPath(), cert.getKeyPath(), strPath, pwd);
    }

    /**
     * Internal-storage directory mapper: the same name table as getVendorDirPath, rooted at the
     * app's data directory.
     */
    private static String getCertDirPath(String vendor, String dn, Context ctx) {
        String subName = "yessign";
        String certDirPath = "";
        String tmpSubDir = "";

        if (vendor.equals("yessign")) {
            tmpSubDir = ctx.getApplicationInfo().dataDir + "/" +
                    "NPKI" + "/" + subName;
        } else if (vendor.equals("DalroNia")) {
            subName = "DalroNia";
            tmpSubDir = ctx.getApplicationInfo().dataDir + "/" +
                    "NPKI" + "/" + subName;
        } else if (vendor.equals("KICA")) {
            subName = "KICA";
            tmpSubDir = ctx.getApplicationInfo().dataDir + "/" +
                    "NPKI" + "/" + subName;
        } else if (vendor.equals("CrossCert")) {
            subName = "CrossCert";
            tmpSubDir = ctx.getApplicationInfo().dataDir + "/" +
                    "NPKI" + "/" + subName;
        } else if (vendor.equals("TradeSign")) {
            subName = "TradeSign";
            tmpSubDir = ctx.getApplicationInfo().dataDir + "/" +
                    "NPKI" + "/" + subName;
        } else if (vendor.equals("INIPASS")) {
            subName = "INIPASS";
            tmpSubDir = ctx.getApplicationInfo().dataDir + "/" +
                    "NPKI" + "/" + subName;
        } else if (vendor.equals("NCASign")) {
            subName = "NCASign";
            tmpSubDir = ctx.getApplicationInfo().dataDir + "/" +
                    "NPKI" + "/" + subName;
        } else if (vendor.equals("Government of Korea") ||
                "Republic of Korea".equals(vendor) ||
                "Public of Korea".equals(vendor) ||
                "Private of Korea".equals(vendor)) {

            // Government names get the flat GPKI class2 directory with no USER/DN suffix.
            certDirPath = ctx.getApplicationInfo().dataDir + "/" +
                    "GPKI" + "/" + "Certificate" + "/" + "class2";

        } else {
            // Unlisted organization names are checked so that NPKI/<vendor> cannot leave the NPKI
            // directory.
            tmpSubDir = requireInside(ctx.getApplicationInfo().dataDir + "/" + "NPKI",
                    ctx.getApplicationInfo().dataDir + "/" +
                    "NPKI" + "/" + vendor);
        }
        // GPKI certificates are stored without a user subdirectory
        if (tmpSubDir.length() != 0) {
            // Only NPKI paths get <USER>/<dn> added, with its own containment check.
            certDirPath = KSCertificateManager.getUserSubdir(tmpSubDir, dn);
        }
        // Creates the final directory, including the DN level that appendUserSubdir does not
        // create.
        File file = new File(certDirPath);
        file.mkdirs();

        return certDirPath;
    }

    /**
     * 암호 변경
     *
     * @param newPath     인증파일경로
     * @param strPassword 현재암호
     * @param strNewPass  변경할암호
     * @deprecated use {@link KSCertificateManager#changePwd(KSCertificate,
     * byte[], byte[])}
     */
    @Deprecated
    public static int changePwd(String newPath, String strPassword, String strNewPass) {
        // Path-based form: the key file path is derived from newPath by KSUtil, and the passwords
        // are passed as strings.
        return new KSPkcs8Util().changePwd(KSUtil.makeKeyFilePath(newPath), strPassword, strNewPass);
    }

    /**
     * checkPwd
     *
     * @deprecated use {@link KSCertificateManager#checkPwd(KSCertificate,
     * byte[])}
     */
    @Deprecated
    public static boolean checkPwd(String strPath, String a_strPassword) {
        // Checks the password against the key file derived from strPath.
        return new KSPkcs8Util().checkPwd(KSUtil.makeKeyFilePath(strPath), a_strPassword);
    }

    /**
     * getRandom
     * 개인키에서 랜덤값 나오도록 함.
     *
     * @deprecated use {@link KSCertificateManager#getRandom(KSCertificate,
     * byte[])}
     */
    @Deprecated
    public static byte[] getRandom(String strPath, String strPass) {
        // Path-based random value from the key file derived from strPath.
        KSPkcs8Util pkcs8 = new KSPkcs8Util();
        return pkcs8.getRandom(KSUtil.makeKeyFilePath(strPath), strPass);
    }

    /**
     * userVerify
     *
     * @deprecated use
     * {@link KSCertificateManager#userVerify(KSCertificate, byte[], ProtectedData)}
     */
    @Deprecated
    public static int userVerify(String strPath, String strSrc, String strSign) {
        // Path-based verify: certificate and key file paths are both derived from strPath.
        KSPkcs8Util pkcs8 = new KSPkcs8Util();
        return pkcs8.selfUserVerify(KSUtil.makeSignCertFilePath(strPath), KSUtil.makeKeyFilePath(strPath), strSrc, strSign);
    }

    /**
     * Delete Certification
     */
    public static boolean DeleteCerts(String strPath) {
        // Deletes a single file, or, for a directory, the certificate-like entries inside it,
        // recursing into entries whose names also match. The directory itself is kept; the result
        // is the AND of every delete.
        boolean bSuccess = true;

        File sSEP = new File(strPath);
        if (!sSEP.exists()) {
            return false;
        }

        // A non-directory is deleted directly, whatever its extension.
        if (!sSEP.isDirectory()) {
            if (sSEP.delete()) {
                return true;
            } else {
                return false;
            }
        } else if (sSEP.isDirectory()) {
            // Only names ending in .der, .cer or .key are listed, so other files and normally
            // named subdirectories are not visited.
            String[] strChildList = sSEP.list(new CertFileFilter());
            for (int i = 0; i < strChildList.length; i++) {
                bSuccess &= DeleteCerts(new File(sSEP, strChildList[i]).getPath());
            }
        }

        return bSuccess;
    }

    @Deprecated
    public static int changeBytePwd(KSCertificate cert, byte[] oldPwd, byte[] newPwd) {
        // Alias for changePwd(cert, byte[], byte[]).
        return KSCertificateManager.changePwd(cert, oldPwd, newPwd);
    }

    /**
     * Decodes both passwords from their encrypted data and key pairs. Either decode failure gives
     * -3501.
     */
    @Deprecated
    public static int changeBytePwdWithComplexity_T(KSCertificate cert, byte[] strEncOldPassword, byte[] strEncOldPasswordKey, byte[] strEncNewPassword, byte[] strEncNewPasswordKey) {

        byte[] oldPassword = null;
        byte[] newPassword = null;

        try {
            oldPassword = KSUtil.getPasswdFromTranskeyEncData(strEncOldPassword, strEncOldPasswordKey);
            newPassword = KSUtil.getPasswdFromTranskeyEncData(strEncNewPassword, strEncNewPasswordKey);
        } catch (KSException e) {
            return -3501;
        }

        int result = 0;
        try {
            // The new password is checked first; a KSException from the check skips the change and
            // its errorCode is returned.
            KSUtil.isValidPassword(newPassword);
            result = KSCertificateManager.changeBytePwd(cert, oldPassword, newPassword);
        } catch (KSException e) {
            result = e.errorCode;
        } finally {
            // Both decoded passwords are wiped whether the change succeeded, failed or threw.
            KSUtil.removeBytes(oldPassword);
            KSUtil.removeBytes(newPassword);
        }

        return result;
    }

    @Deprecated
    public static int changeBytePwd_T(KSCertificate cert, byte[] strEncOldPassword, byte[] strEncOldPasswordKey, byte[] strEncNewPassword, byte[] strEncNewPasswordKey) {
        // Alias for changePwd_T.
        return KSCertificateManager.changePwd_T(cert, strEncOldPassword, strEncOldPasswordKey, strEncNewPassword, strEncNewPasswordKey);
    }

    /**
     * Like changeBytePwdWithComplexity_T but without the validity check on the new password; a
     * decode failure gives -3501.
     */
    @Deprecated
    public static int changePwd_T(KSCertificate cert, byte[] strEncOldPassword, byte[] strEncOldPasswordKey, byte[] strEncNewPassword, byte[] strEncNewPasswordKey) {

        byte[] oldPassword = null;
        byte[] newPassword = null;
        try {
            oldPassword = KSUtil.getPasswdFromTranskeyEncData(strEncOldPassword, strEncOldPasswordKey);
            newPassword = KSUtil.getPasswdFromTranskeyEncData(strEncNewPassword, strEncNewPasswordKey);
        } catch (KSException e) {
            return -3501;
        }

        try {
            return KSCertificateManager.changePwd(cert, oldPassword, newPassword);
        } finally {
            KSUtil.removeBytes(oldPassword);
            KSUtil.removeBytes(newPassword);
        }
    }

    @Deprecated
    public static boolean checkBytePwd(KSCertificate cert, byte[] pwd) {
        // Alias for checkPwd(cert, byte[]).
        return KSCertificateManager.checkPwd(cert, pwd);
    }

    @Deprecated
    public static boolean checkBytePwd_T(KSCertificate cert, byte[] strEncPassword, byte[] strEncPasswordKey) {
        // Alias for checkPwd_T.
        return KSCertificateManager.checkPwd_T(cert, strEncPassword, strEncPasswordKey);
    }

    /**
     * A decode failure gives false, the same answer as a wrong password; the decoded password is
     * wiped after the check.
     */
    @Deprecated
    public static boolean checkPwd_T(KSCertificate cert, byte[] strEncPassword, byte[] strEncPasswordKey) {

        byte[] password = null;
        try {
            password = KSUtil.getPasswdFromTranskeyEncData(strEncPassword, strEncPasswordKey);
        } catch (KSException e) {
            return false;
        }

        try {
            return KSCertificateManager.checkPwd(cert, password);
        } finally {
            KSUtil.removeBytes(password);
        }
    }

    /**
     * Deletes the regular files among the given paths and skips directories and missing paths.
     * Returns false only if an exception escapes the loop; a file that File.delete fails to remove
     * does not change the result.
     */
    public static boolean deleteFiles(List<String> list) {
        try {
            for (String path : list) {
                File target_file = new File(path);
                if (target_file.isFile()) {
                    target_file.delete();
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Collects everything below root with searchFolder and deletes only the files, so the
     * directory tree itself remains.
     */
    public static boolean deleteFolder(File root) {
        List<String> fileList = new LinkedList<String>();

        searchFolder(root, fileList);
        return deleteFiles(fileList);
    }

    /**
     * Returns <root>/NPKI/<vendor> as a string, with root being the app data directory or
     * SDCARD_ROOT as accessExternalStorage decides. Each branch yields the same shape, and this
     * method adds no USER level, containment check or directory creation.
     */
    public static String getCaCertPath(String vendor, Context ctx) {
        String subName = "INIPASS";
        StringBuilder tmpSubDir = null;

        if (!KSCertificateLoader.accessExternalStorage(ctx)) {
            if (vendor.equals("yessign")) {
                subName = "yessign";
                tmpSubDir = new StringBuilder();
                tmpSubDir.append(ctx.getApplicationInfo().dataDir).
                        append("/").
                        append("NPKI").
                        append("/").
                        append(subName);
            } else if (vendor.equals("DalroNia")) {
                subName = "DalroNia";
                tmpSubDir = new StringBuilder();
                tmpSubDir.append(ctx.getApplicationInfo().dataDir).
                        append("/").
                        append("NPKI").
                        append("/").
                        append(subName);
            } else if (vendor.equals("KICA")) {
                subName = "KICA";
                tmpSubDir = new StringBuilder();
                tmpSubDir.append(ctx.getApplicationInfo().dataDir).
                        append("/").
                        append("NPKI").
                        append("/").
                        append(subName);
            } else if (vendor.equals("CrossCert")) {
                subName = "CrossCert";
                tmpSubDir = new StringBuilder();
                tmpSubDir.append(ctx.getApplicationInfo().dataDir).
                        append("/").
                        append("NPKI").
                        append("/").
                        append(subName);
            } else if (vendor.equals("TradeSign")) {
                subName = "TradeSign";
                tmpSubDir = new StringBuilder();
                tmpSubDir.append(ctx.getApplicationInfo().dataDir).
                        append("/").
                        append("NPKI").
                        append("/").
                        append(subName);
            } else if (vendor.equals("NCASign")) {
                subName = "NCASign";

                tmpSubDir = new StringBuilder();
                tmpSubDir.append(ctx.getApplicationInfo().dataDir).
                        append("/").
                        append("NPKI").
                        append("/").
                        append(subName);
            } else if (vendor.equals("INIPASS")) {
                subName = "INIPASS";

                tmpSubDir = new StringBuilder();
                tmpSubDir.append(ctx.getApplicationInfo().dataDir).
                        append("/").
                        append("NPKI").
                        append("/").
                        append(subName);
            } else {
                // Unlisted names are appended as given, without requireInside.
                tmpSubDir = new StringBuilder();
                tmpSubDir.append(ctx.getApplicationInfo().dataDir).
                        append("/").
                        append("NPKI").
                        append("/").
                        append(vendor);
            }
        } else {
            if (vendor.equals("yessign")) {
                subName = "yessign";
                tmpSubDir = new StringBuilder();
                tmpSubDir.append(KSStorageConstants.SDCARD_ROOT).
                        append("/").
                        append("NPKI").
                        append("/").
                        append(subName);
            } else if (vendor.equals("DalroNia")) {
                subName = "DalroNia";

                tmpSubDir = new StringBuilder();
                tmpSubDir.append(KSStorageConstants.SDCARD_ROOT).
                        append("/").
                        append("NPKI").
                        append("/").
                        append(subName);
            } else if (vendor.equals("KICA")) {
                subName = "KICA";

                tmpSubDir = new StringBuilder();
                tmpSubDir.append(KSStorageConstants.SDCARD_ROOT).
                        append("/").
                        append("NPKI").
                        append("/").
                        append(subName);
            } else if (vendor.equals("CrossCert")) {
                subName = "CrossCert";

                tmpSubDir = new StringBuilder();
                tmpSubDir.append(KSStorageConstants.SDCARD_ROOT).
                        append("/").
                        append("NPKI").
                        append("/").
                        append(subName);
            } else if (vendor.equals("TradeSign")) {
                subName = "TradeSign";

                tmpSubDir = new StringBuilder();
                tmpSubDir.append(KSStorageConstants.SDCARD_ROOT).
                        append("/").
                        append("NPKI").
                        append("/").
                        append(subName);
            } else if (vendor.equals("NCASign")) {
                subName = "NCASign";

                tmpSubDir = new StringBuilder();
                tmpSubDir.append(KSStorageConstants.SDCARD_ROOT).
                        append("/").
                        append("NPKI").
                        append("/").
                        append(subName);
            } else if (vendor.equals("INIPASS")) {
                subName = "INIPASS";

                tmpSubDir = new StringBuilder();
                tmpSubDir.append(KSStorageConstants.SDCARD_ROOT).
                        append("/").
                        append("NPKI").
                        append("/").
                        append(subName);
            } else {
                tmpSubDir = new StringBuilder();
                tmpSubDir.append(KSStorageConstants.SDCARD_ROOT).
                        append("/").
                        append("NPKI").
                        append("/").
                        append(vendor);
            }
        }
        String result = tmpSubDir.toString();
        return result;
    }

    /**
     * Get Random
     *
     * @deprecated use {@link KSCertificateManager#getRandom(KSCertificate,
     * byte[])}
     */
    @Deprecated
    public static byte[] getRandom_T(KSCertificate cert, byte[] strEncPass, byte[] strEncPassKey) {

        // A decode failure gives null; otherwise the decoded password is used by the byte[]
        // overload and then wiped.
        byte[] password = null;
        try {
            password = KSUtil.getPasswdFromTranskeyEncData(strEncPass, strEncPassKey);
        } catch (KSException e) {
            return null;
        }
        try {
            return KSCertificateManager.getRandom(cert, password);
        } finally {
            KSUtil.removeBytes(password);
        }
    }

    /**
     * Acts only when accessExternalStorage is true; otherwise AllowLegacyCertificate keeps its
     * current value.
     */
    public static void initAllowLegacyCertificate(Context ctx) {
        if (KSCertificateLoader.accessExternalStorage(ctx)) {

            try {
                Bundle meta = ctx.getPackageManager().getApplicationInfo(
                        ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;

                // Bundle.getBoolean gives false when the key is absent; a null meta-data bundle
                // throws, is caught, and leaves the flag as it was.
                KSCertificateManager.AllowLegacyCertificate = meta.getBoolean("Allow Legacy Certificate");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (KSCertificateManager.AllowLegacyCertificate) {
                File sdcard = new File(KSStorageConstants.SDCARD_ROOT + File.separator + "NPKI");
                File storage = new File(ctx.getApplicationInfo().dataDir + File.separator + "NPKI");

                // With the flag set, the SD-card NPKI directory and the app-data NPKI directory
                // are passed to KSUtil.copyCertificate.
                KSUtil.copyCertificate(sdcard, storage, ctx);
            }
        }
    }

    /**
     * Maps a path to its mirror under SDCARD_ROOT by keeping everything from the first NPKI
     * segment, or the GPKI segment if there is none; returns null when neither appears with
     * separators on both sides.
     */
    public static String makeSDCardPathFromAppPath(String path) {
        StringBuffer sdcardPath = new StringBuffer();

        String sep = File.separator;
        String subPath = "";
        // Matching "/NPKI/" with both separators means a path that merely ends in "/NPKI" is not
        // matched.
        int split_idx = path.indexOf(sep + "NPKI" + sep);

        if (split_idx < 0) {
            split_idx = path.indexOf(sep + "GPKI" + sep);
            if (split_idx < 0) {
                return null;
            } else {
                // split_idx + 1 skips the leading separator, so subPath starts at "GPKI/...".
                subPath = path.substring(split_idx + 1);
            }
        } else {
            subPath = path.substring(split_idx + 1);
        }
        // For example, "/data/data/app/NPKI/Org/USER/cn" becomes SDCARD_ROOT +
        // "/NPKI/Org/USER/cn".
        sdcardPath.append(SDCARD_ROOT).append(sep).append(subPath);

        return sdcardPath.toString();
    }

    /**
     * NPKI-only twin of saveCertAndKey for the km pair: the km certificate's organization and DN
     * pick the directory. Returns false for a null path or any exception.
     */
    public static boolean savekmCertAndKey(String strPath, byte[] bKmCert, byte[] bKmKey, Context ctx) {
        if (strPath == null) {
            return false;
        }

        try {
            if (!strPath.endsWith("/")) {
                strPath = strPath + "/";
            }

            KSX509Util x509 = new KSX509Util(bKmCert);

            String organization = new String(x509.subject.getOrganization());
            String dn = x509.getSubjectDn();

            KSCertificateLoader.createCertificateDirectories(strPath, ctx);
            // The organization directory must stay inside <strPath>NPKI/, or
            // IllegalArgumentException leads to false.
            String strCertDirPath = requireInside(strPath + "NPKI/", strPath + "NPKI/" + organization);

            strCertDirPath = KSCertificateManager.getUserSubdir(strCertDirPath, dn);
            File NPKIFile = new File(strCertDirPath);
            NPKIFile.mkdirs();

            KSUtil.saveFileAppend(strCertDirPath + "/kmCert.der", bKmCert, false);
            KSUtil.saveFileAppend(strCertDirPath + "/kmPri.key", bKmKey, false);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Depth-first walk that adds every entry under root to result, listing a directory's contents
     * before the directory itself; the root is not added.
     */
    public static List<String> searchFolder(File root, List<String> result) {
        File files[] = root.listFiles();
        if (files != null) {
            for (File f : files) {
                // Directories that cannot be read are still added below but not descended into.
                if (f.isDirectory() && f.canRead()) {
                    result = searchFolder(f, result);
                }
                result.add(f.getAbsolutePath());
            }
        }

        return result;
    }

    @Deprecated
    public static int userByteVerify(KSCertificate cert, byte[] strPath, byte[] pwd) {
        // Alias for userVerify(cert, byte[], byte[]).
        return KSCertificateManager.userVerify(cert, strPath, pwd);
    }

    /**
     * A decode failure gives -3501; otherwise userByteVerify runs with the decoded password, which
     * is wiped afterwards.
     */
    @Deprecated
    public static int userByteVerify_T(KSCertificate cert, byte[] strPath, byte[] strEncPassword, byte[] strEncPasswordKey) {

        byte[] password = null;
        try {
            password = KSUtil.getPasswdFromTranskeyEncData(strEncPassword, strEncPasswordKey);
        } catch (KSException e) {
            return -3501;
        }
        try {
            return KSCertificateManager.userByteVerify(cert, strPath, password);
        } finally {
            KSUtil.removeBytes(password);
        }
    }

    /**
     * Same as userByteVerify_T, going straight to userVerify; pass is the data being verified.
     */
    @Deprecated
    public static int userVerify_T(KSCertificate cert, byte[] pass, byte[] strEncPassword, byte[] strEncPasswordKey) {
        byte[] password = null;
        try {
            password = KSUtil.getPasswdFromTranskeyEncData(strEncPassword, strEncPasswordKey);
        } catch (KSException e) {
            return -3501;
        }

        try {
            return KSCertificateManager.userVerify(cert, pass, password);
        } finally {
            KSUtil.removeBytes(password);
        }
    }

    /**
     * Passes both DER arrays and their lengths to the native chain check and returns its code
     * unchanged; null arrays throw before the native call.
     */
    public static int verifyChainCert(byte[] leaf, byte[] ca) {
        return KSNative.getInstance().KSVerifyChain(leaf, leaf.length, ca, ca.length);
    }

    /**
     * Accepts names ending in .der, .cer or .key, case-sensitive; the directory argument is not
     * used.
     */
    public static class CertFileFilter implements FilenameFilter {
        @Override
        public boolean accept(File file, String name) {
            if (name.endsWith(".der")) {
                return true;
            }
            if (name.endsWith(".cer")) {
                return true;
            }
            if (name.endsWith(".key")) {
                return true;
            }

            return false;
        }
    }
}
