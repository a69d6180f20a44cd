/*
 * Checks the integrity of engine files in the app's private files directory by verifying an RSA
 * SHA-256 signature stored in a trailer at the end of each file. initPaths must run first, because
 * it fills the static paths, the ABI and the context. verifyFiles then copies the key file and the
 * EngineManager signature out of assets, builds two public keys and verifies the key file before
 * each listed file. One key is built from a built-in integer table and the other is unwrapped from
 * the key file. The bytes before each trailer go into one shared Signature instance; for the
 * EngineManager library the trailer comes from a separate .rsa file and the whole library is read,
 * either from disk or from inside an APK.
 */
package com.telsarix.enginesdk;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * An instance keeps the two public keys, the key file contents and the verifier between calls, so
 * each verification run depends on the state left by the steps before it.
 */
public class SDKVerify {

  /**
   * Static paths and file groups are set by initPaths and shared by every instance; they are null
   * until it runs.
   */
  public static String keyFilePath;
  public static String engineManagerSignaturePath;
  /**
   * Each array lists files that callers pass together to verifyFiles; the first entry of coreFiles
   * is null when the library path lookup failed.
   */
  public static String[] coreFiles;
  public static String[] updaterFiles;
  public static String[] avEngineFiles;
  public static String[] v3Files;
  public static String[] mdtiFiles;
  public static String[] rootCheckFiles;
  public static String cpuAbi;

  /**
   * Holds the trailer fields read by readCertInfo; it is an inner class, so instances are tied to
   * an enclosing SDKVerify.
   */
  public class CertInfo {
    public int year;
    public int month;
    public int day;
    public int revision;
    public byte[] signature;

    public CertInfo() {
    }
  }

  public static Context appContext;
  /**
   * The RSA-decrypted wrappedKey starts with a 16-byte AES key followed by a 32-byte SHA-256 hash
   * of the decrypted modulus.
   */
  public final int aesKeyLength = 16;
  public final int hashLength = 32;
  /**
   * Set by loadKeyFile from the key file's first block: the AES-encrypted modulus for publicKeyB.
   */
  public byte[] encryptedKeyData;
  /**
   * Set by loadKeyFile from the first block of type 1; it is RSA-decrypted with publicKeyA.
   */
  public byte[] wrappedKey;
  /**
   * Both keys are cached once built; createPublicKey and loadKeyFilePublicKey return the cached
   * value without rebuilding it.
   */
  public PublicKey publicKeyA = null;
  public PublicKey publicKeyB = null;
  /**
   * Created in verifyFiles; every update and verify method below uses it, so calling them earlier
   * meets a null field.
   */
  public Signature signatureVerifier = null;

  public static class IntegrityException extends Exception {
    public IntegrityException(String msg) {
      super(msg);
    }
  }

  public static class InvalidDataException extends Exception {
    public InvalidDataException(String msg) {
      super(msg);
    }
  }

  /**
   * Calls the non-public ClassLoader.findLibrary through reflection to get the path the app's
   * loader resolves for libEngineManager.so. Any failure, including the reflection being refused,
   * is logged and gives null.
   */
  public static String getEngineManagerPath(Context context) {
    try {
      Method findLibraryMethod = ClassLoader.class.getDeclaredMethod("findLibrary", String.class);
      findLibraryMethod.setAccessible(true);
      ClassLoader classLoader = context.getClassLoader();

      return (String)findLibraryMethod.invoke(classLoader, "EngineManager");
    } catch (Throwable e) {
      SDKLogger.writeAuxLog("SDKVerify", "fail to get EngineManager path. " + e.toString());
    }
    return null;
  }

  public static void initPaths(Context context, String cpuAbi) {
    appContext = context;
    // The directory string ends in a slash, so file names are appended directly.
    String engineDataDir = context.getFilesDir().getAbsolutePath() + File.separator + "telsarix/engine/";

    SDKVerify.keyFilePath = engineDataDir + "keyfile";
    String engineManager = getEngineManagerPath(context);
    SDKVerify.engineManagerSignaturePath = engineDataDir + "libEngineManager.so.rsa";
    String avSo = engineDataDir + "libavengine.so";
    String rcSo = engineDataDir + "librcengine.so";
    String updaterSo = engineDataDir + "libupdater.so";
    String v3dPath = engineDataDir + "v3mobiled.v3d";
    String v3d2Path = engineDataDir + "v3mobiled2.v3d";
    String v3d3Path = engineDataDir + "v3mobilen.v3d";
    String mdtiPath = engineDataDir + "mdti.mtd";
    String rcdPath = engineDataDir + "rootchecker2.rcd";

    SDKVerify.coreFiles = new String[] { engineManager, engineDataDir + "code.prod" };
    SDKVerify.avEngineFiles = new String[] { avSo, v3d3Path };
    SDKVerify.updaterFiles = new String[] { updaterSo };
    SDKVerify.v3Files = new String[] { v3dPath, v3d2Path };
    SDKVerify.mdtiFiles = new String[] { mdtiPath };
    SDKVerify.rootCheckFiles = new String[] { rcSo, rcdPath };

    SDKVerify.cpuAbi = cpuAbi;
  }

  /**
   * Reads four bytes as a little-endian int, e.g. bytes 18 01 00 00 give 0x118 = 280. A null
   * buffer gives 0 and a start index that is not a multiple of 4 gives -1; callers here pass only
   * 0, 4, 8 and 12.
   */
  public final int readInt(byte[] buffer, int startIndex) {
    if (buffer == null) {
      return 0;
    }

    if (startIndex % 4 != 0) {
      return -1;
    }

    return ((buffer[startIndex + 3] & 0xff) << 24)
        | ((buffer[startIndex + 2] & 0xff) << 16)
        | ((buffer[startIndex + 1] & 0xff) << 8)
        | (buffer[startIndex] & 0xff);
  }

  /**
   * True only when readCertInfo finds a type-1 trailer with a date in range; a missing or
   * unreadable file gives false.
   */
  public boolean hasSignatureInfo(String path) {
    if (path == null) {
      return false;
    }

    File file = new File(path);
    RandomAccessFile rFile = null;

    try {
      rFile = new RandomAccessFile(file, "r");
      CertInfo certInfo = readCertInfo(rFile,(int) file.length());
      if (certInfo == null) {
        return false;
      }
      return true;
    } catch (Exception e) {
      return false;
    } finally {
      if (rFile != null) {
        try {
          rFile.close();
        } catch (IOException ignore) {
        }
      }
    }
  }

  /**
   * Copies the per-ABI .rsa file from assets to engineManagerSignaturePath, so it needs cpuAbi and
   * appContext from initPaths. A copy failure is logged and rethrown with its cause attached.
   */
  public final void copyEngineManagerSignature() {
    String assetEngineManagerSignatureName = "telsarix/engine/" + SDKVerify.cpuAbi + File.separator + "libEngineManager.so.rsa";
    try {
      long lastModified = AssetInfo.getFileModifiedTime(assetEngineManagerSignatureName);
      SDKUtils.copyAssetFile(SDKVerify.appContext, assetEngineManagerSignatureName, engineManagerSignaturePath, lastModified);
    } catch (IllegalArgumentException e) {
      SDKLogger.writeAuxLog("SDKVerify", "Signature copy failure");
      throw new IllegalArgumentException("libEngineManager signature copy failed", e);
    }
  }

  /**
   * Recopies the key file only when the asset's time is newer than the copy's. A missing copy has
   * lastModified 0, so it is always copied; a non-zero result from the copy becomes an
   * IOException.
   */
  public final void updateKeyFile() throws IOException {
    File copiedKeyFile = new File(keyFilePath);
    long keyFileLastModified = AssetInfo.getFileModifiedTime("telsarix/engine/keyfile");
    if (keyFileLastModified > copiedKeyFile.lastModified()) {
      copiedKeyFile.delete();
      if (0 != SDKUtils.copyAssetFile(SDKVerify.appContext, "telsarix/engine/keyfile", keyFilePath, keyFileLastModified)) {
        SDKLogger.writeAuxLog("SDKVerify", "Copy key file failure");
        throw new IOException("Cannot copy keyfile from assets.");
      }
    }
  }

  /**
   * Matches by suffix and returns the first hit in enumeration order, e.g.
   * "arm64-v8a/libEngineManager.so" matches "lib/arm64-v8a/libEngineManager.so"; null if none
   * match.
   */
  public final ZipEntry findZipEntry(ZipFile zipFile, String subFileName) {
    Enumeration<? extends ZipEntry> iterator = zipFile.entries();
    while (iterator.hasMoreElements()) {
      ZipEntry entry = iterator.nextElement();
      if (entry.getName().endsWith(subFileName))
        return entry;
    }

    return null;
  }

  /**
   * Applies the raw RSA operation with the public key, recovering data that was produced with the
   * matching private key. It also fills or reuses the publicKeyA cache.
   */
  public final byte[] rsaDecrypt(byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    publicKeyA = createPublicKey(Tables.table);
    Cipher cipher = Cipher.getInstance("RSA");
    cipher.init(Cipher.DECRYPT_MODE, publicKeyA);
    byte[] result = cipher.doFinal(data);
    return result;
  }

  /**
   * The last four bytes hold the trailer length, counted from the end. For a 10,000-byte file
   * whose last int is 280, it returns 9,720, the number of leading bytes that were signed; a
   * failed read gives -1.
   */
  public final int getSignatureOffset(RandomAccessFile file, int fileSize) {
    byte[] signatureSizeBuffer = new byte[4];
    int signatureSize = 0;

    try {
      file.seek(fileSize - 4);
      int readSize = file.read(signatureSizeBuffer, 0, 4);
      if (4 != readSize) {
        SDKLogger.writeAuxLog("SDKVerify", "fail to read cert header");
        return -1;
      }

      signatureSize = readInt(signatureSizeBuffer, 0);
    } catch (Throwable e) {
      SDKLogger.writeAuxLog("SDKVerify", "fail to get header position. " + e.getMessage());
      return -1;
    }

    return fileSize - signatureSize;
  }

  /**
   * Packs the ints big-endian, reads them as an unsigned modulus and uses exponent 65537. Once
   * publicKeyA is set, the argument is ignored.
   */
  public final PublicKey createPublicKey(int[] modulus) throws NoSuchAlgorithmException, InvalidKeySpecException {
    if (publicKeyA != null) {
      return publicKeyA;
    }

    byte[] byteModulus = intsToBytes(modulus);
    BigInteger bigModulus = new BigInteger(1, byteModulus);
    BigInteger bigPublicKey = new BigInteger("65537");
    RSAPublicKeySpec rsaKeySpec = new RSAPublicKeySpec(bigModulus, bigPublicKey);
    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
    publicKeyA = keyFactory.generatePublic(rsaKeySpec);

    return publicKeyA;
  }

  /**
   * Needs loadKeyFile to have filled wrappedKey and encryptedKeyData first. It decrypts wrappedKey
   * with key A to get an AES key and an expected hash, then AES-decrypts the modulus and checks
   * its SHA-256 against that hash. Only on a match does it build and cache key B with exponent
   * 65537.
   */
  public final PublicKey loadKeyFilePublicKey() throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    if (publicKeyB != null) {
      return publicKeyB;
    }

    byte[] keyInfo = rsaDecrypt(wrappedKey);
    byte[] key = Arrays.copyOfRange(keyInfo, 0, aesKeyLength);
    byte[] encryptedHash = Arrays.copyOfRange(keyInfo, aesKeyLength, aesKeyLength + hashLength);
    byte[] encryptedModulus = encryptedKeyData;

    Cipher cipher = Cipher.getInstance("AES");
    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
    byte[] decryptedModulus = cipher.doFinal(encryptedModulus);

    // A hash mismatch throws, so a tampered modulus never becomes publicKeyB.
    boolean result = Arrays.equals(encryptedHash, com.igaworks.dfinery.internal.crypto.DigestUtil.sha256OfBytes(decryptedModulus));
    if (!result) {
      SDKLogger.writeAuxLog("SDKVerify", "Fail to verify key file's public key area.");
      throw new InvalidKeyException("Fail to verify key file's public key area.");
    }
    SDKLogger.writeAuxLog("SDKVerify", "key file's public key area verified successfully.");

    BigInteger bigModulus = new BigInteger(1, decryptedModulus);
    BigInteger bigPublicKey = new BigInteger("65537");

    RSAPublicKeySpec rsaKeySpec = new RSAPublicKeySpec(bigModulus, bigPublicKey);
    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
    publicKeyB = keyFactory.generatePublic(rsaKeySpec);

    return publicKeyB;
  }

  /**
   * Trailer layout, counted from the end of the file: 16-byte header at -280 (year, month, day,
   * revision), 256-byte signature at -264, type int at -8, length int at -4. Only type 1 is
   * accepted. Short reads, dates out of range and any exception, such as a negative seek on a file
   * under 280 bytes, give null.
   */
  public final CertInfo readCertInfo(RandomAccessFile file, int fileSize) {
    try {
      CertInfo certInfo = new CertInfo();
      byte[] certLengthBuffer = new byte[4];

      // The length is read only to check that the last four bytes exist; getSignatureOffset
      // decodes it later.
      file.seek(fileSize - 4);
      int readSize = file.read(certLengthBuffer, 0, 4);
      if (4 != readSize) {
        SDKLogger.writeAuxLog("SDKVerify", "Invalid cert length size");
        return null;
      }

      byte[] certTypeBuffer = new byte[4];

      file.seek(fileSize - 8);
      readSize = file.read(certTypeBuffer, 0, 4);
      if (4 != readSize) {
        SDKLogger.writeAuxLog("SDKVerify", "Invalid cert type size");
        return null;
      }

      int certType = readInt(certTypeBuffer, 0);
      if (1 != certType) {
        SDKLogger.writeAuxLog("SDKVerify", "Invalid cert type");
        return null;
      }

      certInfo.signature = new byte[256];
      file.seek(fileSize - 264);
      readSize = file.read(certInfo.signature, 0, 256);

      if (256 != readSize) {
        SDKLogger.writeAuxLog("SDKVerify", "fail to read signature");
        return null;
      }

      byte[] headerBuffer = new byte[16];
      file.seek(fileSize - 280);
      readSize = file.read(headerBuffer, 0, 16);
      if (16 != readSize) {
        SDKLogger.writeAuxLog("SDKVerify", "fail to read cert header");
        return null;
      }

      certInfo.year = readInt(headerBuffer, 0);
      certInfo.month = readInt(headerBuffer, 4);
      certInfo.day = readInt(headerBuffer, 8);
      certInfo.revision = readInt(headerBuffer, 12);

      if (!isValidCertDate(certInfo)) {
        return null;
      }

      return certInfo;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * A blank path throws; a missing trailer or missing file gives -1. Otherwise it returns the
   * signed-content length from getSignatureOffset.
   */
  public int getSignatureStart(String path) {
    if (SDKUtils.isBlank(path)) {
      throw new IllegalArgumentException("filePath cannot be empty.");
    }

    File file = new File(path);
    RandomAccessFile rFile = null;

    try {
      rFile = new RandomAccessFile(file, "r");
      int fileSize = (int) file.length();
      CertInfo certInfo = readCertInfo(rFile, fileSize);
      if (certInfo == null) {
        return -1;
      }

      return getSignatureOffset(rFile, fileSize);

    } catch (FileNotFoundException e) {
      SDKLogger.writeAuxLog("SDKVerify", "fail to get signature start offest." + e.getMessage());

    } finally {
      SDKUtils.closeQuietly(rFile);
    }

    return -1;
  }

  /**
   * Big-endian, unlike readInt: 0x01020304 becomes bytes 01 02 03 04.
   */
  public final byte[] intsToBytes(int[] is) {
    if (is == null) {
      return null;
    }
    byte[] result = new byte[is.length * 4];
    for (int i = 0; i < is.length; ++i) {
      result[i * 4] = (byte) ((is[i] >>> 24) & 0xFF);
      result[i * 4 + 1] = (byte) ((is[i] >>> 16) & 0xFF);
      result[i * 4 + 2] = (byte) ((is[i] >>> 8) & 0xFF);
      result[i * 4 + 3] = (byte) (is[i] & 0xFF);
    }
    return result;
  }

  /**
   * Plain range checks only, so a value such as day 31 with month 2 still passes.
   */
  public final boolean isValidCertDate(CertInfo certInfo) {
    if (certInfo.year < 2016 || certInfo.year > 9999)
      return false;

    if(certInfo.month < 1 || certInfo.month > 12)
      return false;

    if(certInfo.day < 1 || certInfo.day > 31)
      return false;

    if(certInfo.revision < 0 || certInfo.revision > 99)
      return false;

    return true;
  }

  /**
   * Key file format: a 4-byte length L, L bytes of encrypted modulus, a 4-byte block count, then
   * blocks that each have a 12-byte header (type at 0, size at 8) followed by size bytes. Any
   * short read or exception gives false.
   */
  public final boolean loadKeyFile() {
    FileInputStream fin = null;

    try {
      fin = new FileInputStream(keyFilePath);

      byte[] sizeBuffer = new byte[4];
      int readSize = fin.read(sizeBuffer, 0, 4);
      if (readSize != 4) {
        return false;
      }

      int blockSize = readInt(sizeBuffer, 0);

      byte[] keyInfoBuffer = new byte[blockSize];
      readSize = fin.read(keyInfoBuffer, 0, blockSize);
      if (readSize != blockSize) {
        return false;
      }

      encryptedKeyData = keyInfoBuffer;

      byte[] headerBuffer = new byte[4];
      readSize = fin.read(headerBuffer, 0, 4);
      if (readSize != 4) {
        return false;
      }

      // read block count
      int blockCount = readInt(headerBuffer, 0);

      // Blocks of other types are skipped by their size, e.g. type 2 with size 100 skips 100
      // bytes. The first type-1 block is stored as wrappedKey and ends the scan.
      for (int i=0; i< blockCount; ++i) {
        byte[] infoBuffer = new byte[12];
        readSize = fin.read(infoBuffer, 0, 12);
        if (readSize != 12) {
          return false;
        }

        int blockType = readInt(infoBuffer, 0);
        int blockValue = readInt(infoBuffer, 8);
        if (1 == blockType) {
          byte[] valueBuffer = new byte[blockValue];
          readSize = fin.read(valueBuffer, 0, blockValue);
          if (readSize != blockValue) {
            return false;
          }

          wrappedKey = valueBuffer;
          return true;

        } else {
          long skippedSize = fin.skip(blockValue);
          if (skippedSize != blockValue) {
            return false;
          }
        }
      }
    } catch (Throwable e) {
      return false;
    } finally {
      if (fin != null) {
        try {
          fin.close();
        } catch (IOException ignore) {
        }
      }
    }
    return true;
  }

  /**
   * Feeds bytes [0, offset) to the verifier, seeking before each read of up to 1 KB; an offset of
   * 2,500 gives chunks of 1024, 1024 and 452. It returns null without feeding anything when the
   * trailer is invalid, and it logs and rethrows any error.
   */
  public final CertInfo updateSignatureFromFile(String path) throws IOException, SignatureException {
    CertInfo certInfo;
    int updatedSize = 0;
    int readSize = 0;
    int offsetSize = 0;
    RandomAccessFile rFile = null;

    try {
      File file = new File(path);
      rFile = new RandomAccessFile(file, "r");

      int fileSize = (int) file.length();
      certInfo = readCertInfo(rFile,fileSize);
      if (certInfo == null) {
        return certInfo;
      }
      int bufferSize = 1024;
      byte[] signature = new byte[bufferSize];

      offsetSize= getSignatureOffset(rFile, fileSize);

      while (updatedSize < offsetSize) {
        rFile.seek(updatedSize);
        if (offsetSize - updatedSize < bufferSize)
          readSize = rFile.read(signature, 0, offsetSize - updatedSize);
        else
          readSize = rFile.read(signature, 0, bufferSize);
        updatedSize += readSize;
        signatureVerifier.update(signature, 0, readSize);
      }

    } catch (Throwable e) {
      SDKLogger.writeAuxLog("SDKVerify", "parse Signature Info error." + e.toString());
      throw e;
    } finally {
      if(rFile != null) {
        try {
          rFile.close();
        } catch (IOException ignore) {
        }
      }
    }

    return certInfo;
  }

  /**
   * Reads the trailer from the copied .rsa file rather than from path, then feeds the whole
   * library; a path containing ".apk!" is read from inside the APK.
   */
  public final CertInfo updateSignatureFromEngineManager(String path) throws IOException, SignatureException {
    CertInfo certInfo;
    RandomAccessFile rFile = null;

    try {
      File file = new File(engineManagerSignaturePath);
      rFile = new RandomAccessFile(file, "r");

      certInfo = readCertInfo(rFile, (int)file.length());
      if (certInfo == null) {
        return certInfo;
      }

      // libEngineManager.so may be read from inside an APK
      if (path.contains(".apk!")) {
        updateSignatureFromApk(path);
      } else {
        updateSignatureWithFile(path);
      }
    } catch (Throwable e) {
      SDKLogger.writeAuxLog("SDKVerify", "parse Signature Info error." + e.toString());
      throw e;
    } finally {
      if(rFile != null) {
        try {
          rFile.close();
        } catch (IOException ignore) {
        }
      }
    }

    return certInfo;
  }

  /**
   * Feeds the whole file in 1 KB reads until file.length() bytes are counted. Any exception is
   * swallowed, leaving the verifier with whatever bytes it already received.
   */
  public final void updateSignatureWithFile(String path) {
    FileInputStream in = null;
    try {
      File file = new File(path);
      in = new FileInputStream(file);
      int totalFileSize = (int)file.length();

      byte[] buffer = new byte[1024];
      int readBufferSize = 0;

      int readSize;
      while (readBufferSize < totalFileSize) {
        readSize = in.read(buffer);

        readBufferSize += readSize;
        signatureVerifier.update(buffer, 0, readSize);
      }

    } catch (Throwable ignore) {
    } finally {
      try {
        if (in != null)
          in.close();
      } catch (IOException ignore) {
      }
    }
  }

  /**
   * Splits the path at ".apk!". For "/a/base.apk!/lib/arm64-v8a/libEngineManager.so", +4 keeps
   * ".apk" for the archive path and +5 skips the "!"; the leading slash is then trimmed to give
   * "lib/arm64-v8a/libEngineManager.so".
   */
  public final void updateSignatureFromApk(String path) throws IOException, SignatureException {
    ZipFile jarFile = null;
    InputStream in = null;
    try {
      int seperatorIndex = path.indexOf(".apk!");

      String apkPath = path.substring(0, seperatorIndex + 4);
      String libEngineManagerSoPathInApk = path.substring(seperatorIndex + 5);
      if (libEngineManagerSoPathInApk.startsWith("/")) {
        libEngineManagerSoPathInApk = libEngineManagerSoPathInApk.substring(1);
      }

      SDKLogger.writeLog("SDKVerify","libEngineManager.so path in split apk : " + apkPath);
      SDKLogger.writeLog("SDKVerify","libEngineManager.so path : " + libEngineManagerSoPathInApk);

      jarFile = new ZipFile(apkPath);

      // If the entry is not found, it falls back to any entry ending in the ABI folder plus the
      // library name. With neither found, it throws FileNotFoundException.
      ZipEntry entry = findZipEntry(jarFile, libEngineManagerSoPathInApk);
      if (entry == null) {
        SDKLogger.writeAuxLog("SDKVerify", "fail to find entry : " + libEngineManagerSoPathInApk);
        libEngineManagerSoPathInApk = cpuAbi + "/libEngineManager.so";
        entry = findZipEntry(jarFile, libEngineManagerSoPathInApk);
      }

      if ( entry != null) {
        in = jarFile.getInputStream(entry);
      }

      if ( in == null) {
        throw new FileNotFoundException("libEngineManager.so not found in " + path);
      }

      byte[] buffer = new byte[1024];
      int readBufferSize = 0;
      int realFileSize = (int)entry.getSize();
      int readSize;

      // Reads up to the entry's size taken from the archive, so the verifier sees exactly the
      // library's uncompressed bytes.
      while (readBufferSize < realFileSize) {
        readSize = in.read(buffer);

        readBufferSize += readSize;
        signatureVerifier.update(buffer, 0, readSize);
      }

      SDKLogger.writeLog("SDKVerify","update Verifier for : " + path);
    } finally {
      SDKUtils.closeQuietly(in);
      if (jarFile != null) {
        try {
          jarFile.close();
        } catch (IOException ignore) {
        }
      }
    }
  }

  /**
   * A code.prod under 256 bytes is accepted unchecked. Names of code.prod and the native libraries
   * select key A; all other files, including the key file, use key B. initVerify also resets any
   * data left from the previous file. Any exception gives false.
   */
  public final boolean verifyFile(String path) {
    boolean result = false;
    try {
      if (path.contains("code.prod") && new File(path).length() < 256) {
        result = true;
      } else {
        if (path.contains("code.prod")
            || path.contains("libEngineManager.so")
            || path.contains("libavengine.so")
            || path.contains("librcengine.so")
            || path.contains("libupdater.so")) {
          signatureVerifier.initVerify(publicKeyA);
        } else {
          signatureVerifier.initVerify(publicKeyB);
        }

        CertInfo certInfo;
        if (path.contains("libEngineManager.so")) {
          certInfo = updateSignatureFromEngineManager(path);
        } else {
          certInfo = updateSignatureFromFile(path);
        }

        if (certInfo == null) {
          result = false;
        } else {
          result = signatureVerifier.verify(certInfo.signature);
        }
      }
    } catch (Throwable e) {
      result = false;
      SDKLogger.writeAuxLog("SDKVerify", path + "'s integrity check failure");
      return result;

    }

    if(result){
      SDKLogger.writeAuxLog("SDKVerify", path + "'s integrity check success");
    }else{
      SDKLogger.writeAuxLog("SDKVerify", path + "'s integrity check failure");
    }

    return result;
  }

  /**
   * A null list returns true without any check. The steps must run in this order: refresh the key
   * file, copy the .rsa file, parse the key file, build key A, then unwrap key B with it. After
   * that the verifier is created and the key file is verified before every other entry.
   */
  public boolean verifyFiles(String[] fileList) {
    boolean result = false;
    if (fileList == null) {
      return true;
    }

    try {
      updateKeyFile();
      copyEngineManagerSignature();
      // This value is returned only when no listed entry gets verified, e.g. an empty list or one
      // holding only key-file paths; each passing file sets result to true.
      result = loadKeyFile();

      publicKeyA = createPublicKey(Tables.table);
      publicKeyB = loadKeyFilePublicKey();

      if (publicKeyA == null || publicKeyB == null) {
        SDKLogger.writeAuxLog("SDKVerify", "pkA empty : " + (publicKeyA == null) + ", pkB empty : " + (publicKeyB == null));
        return false;
      }

      signatureVerifier = Signature.getInstance("SHA256withRSA");
      if (signatureVerifier == null) {
        SDKLogger.writeAuxLog("SDKVerify", "sigverifier instance failed");
        return false;
      }

      if (!verifyFile(keyFilePath)) {
        return false;
      }

      // Entries containing "keyfile" are skipped because the key file was already checked. A null
      // entry throws, is caught below, and gives false.
      for (String fileName : fileList) {
        if (!fileName.contains("keyfile")) {
          if (!verifyFile(fileName)) {
            SDKLogger.writeAuxLog("SDKVerify", "file " + fileName + " caused failure");
            return false;
          }
          result = true;
        }
      }
    } catch (Throwable e) {
      SDKLogger.writeAuxLog("SDKVerify", "fail to verifyFiles" +
              e.toString());
      return false;
    }

    return result;
  }

}
