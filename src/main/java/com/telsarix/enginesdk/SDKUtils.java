/*
 * Static helpers for the engine SDK: URL query encoding, copying and unzipping assets to disk,
 * HTTP download and body transfer, storage and network queries, public-key parsing, and small
 * string and byte conversions. The class has no fields, so the helpers share no state; each works
 * only from its arguments and Android system services. Several report failure as negative int
 * codes rather than exceptions, and the file-writing helpers try to delete the output they were
 * writing when a step fails.
 */
package com.telsarix.enginesdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Process;
import android.os.StatFs;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;

public abstract class SDKUtils {
  /**
   * Both key and value are URL-encoded in UTF-8 and joined with "=", so key "q" and value "a b"
   * give "q=a+b". A null key or value raises IllegalArgumentException; every failure is logged and
   * rethrown unchanged.
   */
  public static String buildQueryParam(String key, String value) throws IllegalArgumentException, UnsupportedEncodingException {
    StringBuilder req = new StringBuilder();

    SDKLogger.writeLog("SDKUtils", "buildRequest start.");

    try {
      if (key == null || value == null)
        throw new IllegalArgumentException("Cannot build requests - invalid key or value.");

      req.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8"));
    } catch (Throwable e) {
      SDKLogger.writeLog("SDKUtils", "buildRequest error. " + e.toString());
      throw e;
    }

    return req.toString();
  }

  public static boolean hasUriPermission(Context context, Uri uri) {
    // Only read access for this process's pid and uid is checked.
    return context.checkUriPermission(
        uri,
        Process.myPid(),
        Process.myUid(),
        Intent.FLAG_GRANT_READ_URI_PERMISSION) == PackageManager.PERMISSION_GRANTED;
  }

  public static void closeQuietly(Closeable closeable) {
    try {
      if (closeable != null)
        closeable.close();
    } catch (Throwable ignored) {
      // ignore
    }
  }

  /**
   * Returns 0 on success, -11 when the parent directory cannot be made, and -252 when opening,
   * copying or stamping fails. A destination with no parent throws NullPointerException inside the
   * try, so it also yields -252. Invalid arguments throw instead of returning a code.
   */
  public static int copyAssetFile(Context context, String asset, String destination, long time) {
    InputStream is = null;
    OutputStream os = null;
    File destFile = null;
    int ret = 0;

    if (context == null || isBlank(asset) || isBlank(destination) || time < 0)
      throw new IllegalArgumentException("Invalid parameter.");

    try {
      destFile = new File(destination);
      destFile.getParentFile().mkdirs();
      // mkdirs also returns false for a directory that already exists, so success is judged by
      // isDirectory instead.
      if (!destFile.getParentFile().isDirectory()) {
        return -11;
      }

      is = context.getAssets().open(new File(asset).getPath());
      os = new FileOutputStream(destFile);

      if (!copyStream(is, os)) {
        throw new IOException("File Copy failed.");
      }

      // A time of 0 keeps the timestamp the copy left.
      if (time != 0 && !destFile.setLastModified(time)) {
        throw new IOException("Change File Time failed.");
      }
    } catch (Exception e) {
      ret = -252;

      // The stream is closed before the delete below so the file handle is released; nulling os
      // stops the finally block from closing it again.
      if (os != null) {
        try {
          os.close();
          os = null;
        } catch (Exception ignore) {
          // ignore
        }
      }

      if (null != destFile) {
        if (!destFile.delete()) {
          SDKLogger.writeAuxLog("SDKUtils", "Copy failed: [" + destination + "], delete failed.");
        } else {
          SDKLogger.writeAuxLog("SDKUtils", "Copy failed: [" + destination + "]");
        }
      }
      e.printStackTrace();
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (Exception ignore) {
          // ignore
        }
      }

      if (null != os) {
        try {
          os.close();
        } catch (Exception ignore) {
          // ignore
        }
      }
    }

    return ret;
  }

  /**
   * Copies in 1 KB chunks and returns true only if the bytes read add up to what is.available()
   * reported at the start. For example, available() of 3000 and reads totalling 3000 leave all_len
   * at 0, giving true. Null streams return false without reading.
   */
  public static boolean copyStream(InputStream is, OutputStream os) throws IOException {
    if (null == is || null == os)
      return false;
    int read_len = 0;
    int all_len = 0;
    byte[] buf = new byte[1024];

    all_len = is.available();

    while ((read_len = is.read(buf)) != -1) {
      os.write(buf, 0, read_len);
      all_len -= read_len;
    }

    if (all_len == 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Deletes depth-first, because File.delete fails on a non-empty directory. It stops at the first
   * child that cannot be deleted or a directory that cannot be listed, returns false and leaves
   * the rest in place.
   */
  public static boolean deleteRecursively(File fileOrDirectory) {
    if (fileOrDirectory == null) {
      return false;
    }

    if (fileOrDirectory.isDirectory()) {
      String[] fileList = fileOrDirectory.list();
      if (fileList == null) {
        return false;
      }

      for (String file : fileList) {
        File sub = new File(fileOrDirectory, file);
        if (!deleteRecursively(sub)) {
          return false;
        }
      }
    }

    return fileOrDirectory.delete();
  }

  /**
   * Two nulls compare equal, and a null never equals a non-null; otherwise source.equals decides.
   */
  public static boolean isEqualSafe(Object source, Object dest) {
    return source == dest || source != null && source.equals(dest);
  }

  /**
   * Entries are unpacked into the parent of filesDir/filename. Returns 0 on success, -231 if that
   * parent is null, and -1 on any failure after removing the entry being written; entries already
   * finished stay on disk.
   */
  public static int extractAssetZip(Context context, String filename) {
    ZipEntry ze = null;
    InputStream is = null;
    ZipInputStream zis = null;
    FileOutputStream fout = null;
    File destination = new File(context.getFilesDir() + File.separator + filename);
    File dstFile = null;

    byte[] buffer = new byte[1024];

    try {
      is = context.getAssets().open(new File(filename).getPath());
      zis = new ZipInputStream(is);
      int readBytes, writtenBytes;
      File tmpFile;
      String path = destination.getParent();
      if (path == null) {
        return -231;
      }

      // The trailing separator makes the prefix test exact, so a sibling directory such as
      // "files2" cannot pass as lying inside "files".
      String pathDest = new File(path).getCanonicalPath() + File.separator;

      while ((ze = zis.getNextEntry()) != null) {
        String fileName = ze.getName();
        tmpFile = new File(pathDest + fileName);
        // the entry currently being extracted, removed again if extraction fails
        dstFile = tmpFile;

        // An entry name such as "../x" canonicalizes to a path outside pathDest; the exception is
        // caught below and the method returns -1.
        if (!tmpFile.getCanonicalPath().startsWith(pathDest)) {
          throw new SecurityException("zip path traversal vulnerability found!");
        }

        if (ze.isDirectory()) {
          tmpFile.mkdirs();
          if (!tmpFile.isDirectory()) {
            throw new IOException("Cannot create directory: " + tmpFile.getPath());
          }
          zis.closeEntry();
          // dstFile is cleared once an entry is complete, so a later failure does not delete
          // finished output.
          dstFile = null;
          continue;
        }

        if (!tmpFile.getParentFile().exists()) {
          if (!tmpFile.getParentFile().mkdirs()) {
            throw new IOException("Failed mkdirs(" + tmpFile + ")");
          }
        }

        fout = new FileOutputStream(tmpFile);

        writtenBytes = 0;

        while ((readBytes = zis.read(buffer)) != -1) {
          fout.write(buffer, 0, readBytes);
          writtenBytes += readBytes;
        }
        // The byte count must equal the size in the entry header; any mismatch counts as a failed
        // write.
        if (writtenBytes != ze.getSize()) {
          throw new IOException("Cannot extract file: " + fileName + ", fwrite failed.");
        }

        fout.close();
        fout = null;

        zis.closeEntry();
        dstFile = null;
      }
    } catch (Throwable e) {
      e.printStackTrace();

      try {
        if (zis != null) {
          zis.closeEntry();
        }
      } catch (Throwable ignore) {
        // ignore
      }

      closeQuietly(fout);

      if (dstFile != null) {
        deleteRecursively(dstFile);
      }

      return -1;
    } finally {
      closeQuietly(zis);
      closeQuietly(is);
      closeQuietly(fout);
    }

    return 0;
  }

  /**
   * Streams an HTTP 200 body to filename in 1 KB chunks and returns 0. A 404 returns -18 without
   * creating the file, and any other status throws ConnectException.
   */
  public static int downloadToFile(HttpsURLConnection http, String filename) throws IOException {
    FileOutputStream fout = null;
    BufferedInputStream bin = null;
    byte[] buffer = new byte[1024];
    int read = 0;

    try {
      int response = http.getResponseCode();

      if (response == HttpURLConnection.HTTP_OK) {
        bin = new BufferedInputStream(http.getInputStream());
        fout = new FileOutputStream(filename);

        while ((read = bin.read(buffer, 0, 1024)) != -1) {
          fout.write(buffer, 0, read);
        }
      } else if (response == HttpURLConnection.HTTP_NOT_FOUND) {
        return -18;
      } else {
        throw new ConnectException("HTTP Error, Response: " + response);
      }
    } finally {
      try {
        if (fout != null) fout.close();
      } catch (IOException ignored) {
      }

      try {
        if (bin != null) bin.close();
      } catch (IOException ignored) {
      }
    }

    return 0;
  }

  /**
   * Returns -1 unless the state is exactly MEDIA_MOUNTED, so read-only or removed media both give
   * -1.
   */
  public static long getExternalAvailableBytes() {
    long result = -1;

    String ext = Environment.getExternalStorageState();

    if (ext.equals(Environment.MEDIA_MOUNTED)) {
      StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());

      result = stat.getAvailableBytes();
    }

    return result;
  }

  public static long getDataAvailableBytes() {
    StatFs stat = new StatFs(Environment.getDataDirectory().getPath());

    return stat.getAvailableBytes();
  }

  /**
   * Maps the active network to TYPE_WIFI, TYPE_MOBILE or 3 for ethernet. It returns -1 for no
   * service, no connected network, no capabilities, any other transport, or an exception. Only a
   * null context throws.
   */
  public static int getNetworkType(Context context) throws IllegalArgumentException {
    final int unknownType = -1;
    int ret = unknownType;

    if (null == context) {
      throw new IllegalArgumentException("Invalid application context.");
    }

    try {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (cm == null) {
        SDKLogger.writeAuxLog("SDKUtils", "connectivity manager is null");
        return unknownType;
      }

      // From Android Q the transport comes from NetworkCapabilities; older releases use the legacy
      // NetworkInfo type.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        Network activeNetwork = cm.getActiveNetwork();
        if (activeNetwork == null) {
          SDKLogger.writeAuxLog("SDKUtils", "current network is null");
          return unknownType;
        }

        NetworkCapabilities cap = cm.getNetworkCapabilities(activeNetwork);
        if (cap == null) {
          SDKLogger.writeAuxLog("SDKUtils", "capabilities are null");
          return unknownType;
        }

        // The checks run in this order, so a network that reports both Wi-Fi and cellular counts
        // as Wi-Fi.
        if (cap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
          ret = ConnectivityManager.TYPE_WIFI;
        } else if (cap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
          ret = ConnectivityManager.TYPE_MOBILE;
        } else if (cap.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
          // ethernet is reported as type 3
          ret = 3;
        } else {
          SDKLogger.writeAuxLog("SDKUtils", "capabilities doesn't have wifi or cellular");
          ret = unknownType;
        }

        SDKLogger.writeAuxLog("SDKUtils", "network type(upper Q): " + ret);
      } else {
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
          ret = networkInfo.getType();
          if (ret == 9) {
            // ethernet is reported as type 3
            ret = 3;
          }
          SDKLogger.writeAuxLog("SDKUtils", "network type: " + ret);
        } else {
          return unknownType;
        }
      }
    } catch (Exception e) {
      SDKLogger.writeAuxLog("SDKUtils", "fail to get network type: " + e.toString());

      return unknownType;
    }

    return ret;
  }

  /**
   * The context is only checked for null; the result is the device-wide ABI list, most preferred
   * first.
   */
  public static String[] getSupportedAbis(Context context) {
    if (null == context) {
      throw new IllegalArgumentException("Invalid application context.");
    }

    try {
      return Build.SUPPORTED_ABIS;
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return null;
  }

  /**
   * The bytes are Base64 text of an X.509 SubjectPublicKeyInfo and are decoded with NO_WRAP before
   * going to the KeyFactory for encryptType, e.g. "RSA". Bad Base64 surfaces as
   * IllegalArgumentException, and an unknown algorithm or malformed key as the declared
   * exceptions.
   */
  public static PublicKey parsePublicKey(byte[] encodedKeyBase64, String encryptType) throws NoSuchAlgorithmException, InvalidKeySpecException {
    final byte[] decBase64 = Base64.decode(encodedKeyBase64, Base64.NO_WRAP);
    final X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decBase64);
    try {
      return KeyFactory.getInstance(encryptType).generatePublic(keySpec);
    } catch (Throwable e) {
      throw e;
    }
  }

  public static long getExternalTotalBytes() {
    long result = -1;

    String ext = Environment.getExternalStorageState();

    if (ext.equals(Environment.MEDIA_MOUNTED)) {
      StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());

      result = stat.getTotalBytes();
    }

    return result;
  }

  public static long getDataTotalBytes() {
    StatFs stat = new StatFs(Environment.getDataDirectory().getPath());

    return stat.getTotalBytes();
  }

  /**
   * Little-endian, lowest byte first: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
   */
  public static byte[] intToBytes(int value) {
    byte[] result = new byte[4];
    result[3] = (byte) (value >> 24);
    result[2] = (byte) (value >> 16);
    result[1] = (byte) (value >> 8);
    result[0] = (byte) value;
    return result;
  }

  /**
   * False when the power service is unavailable.
   */
  public static boolean isDeviceIdleMode(Context context) {
    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

    if (pm != null) {
      return pm.isDeviceIdleMode();
    }
    return false;
  }

  /**
   * Null, empty or whitespace-only strings count as blank: "  " is blank, " a " is not.
   */
  public static boolean isBlank(String str) {
    return null == str || 0 == str.trim().length();
  }

  /**
   * True only when the device and the app's targetSdkVersion are both at least Q, and legacy
   * external storage is off. All-files access also forces false, but only when both device and
   * target are R or later.
   */
  public static boolean isScopedStorage(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
      return false;
    }

    ApplicationInfo applicationInfo = context.getApplicationInfo();
    if (applicationInfo == null) {
      return false;
    }

    int targetVer = applicationInfo.targetSdkVersion;
    if (targetVer < Build.VERSION_CODES.Q) {
      return false;
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
        && targetVer >= Build.VERSION_CODES.R
        && Environment.isExternalStorageManager()) {
      return false;
    }

    if (Environment.isExternalStorageLegacy()) {
      SDKLogger.writeLog("SDKUtils", "LegacyExternalStorage true");
      return false;
    }

    SDKLogger.writeLog("SDKUtils", "ScopedStorage mode");
    return true;
  }

  /**
   * Each character comes from a random index into the character array; a length below 1 throws.
   */
  public static String randomString(int length) {
    String ch = "abcdefghijklmnopqrstuvwxyzABCDEEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    char[] ch_array = ch.toCharArray();

    if (length < 1) {
      throw new IllegalArgumentException("length < 1 ");
    }

    StringBuilder r_str = new StringBuilder();
    Random r = new Random();

    for (int i = 0; i < length; i++) {
      char s = ch_array[r.nextInt(ch_array.length)];
      r_str.append(s);
    }

    return r_str.toString();
  }

  /**
   * Only a 200 status is read, and the lines are joined without their line breaks, so "a\nb" comes
   * back as "ab". The reader uses the platform default charset.
   */
  public static String readResponseBody(HttpURLConnection http) throws IOException {
    StringBuilder builder = new StringBuilder();
    BufferedReader reader = null;

    try {
      int response = http.getResponseCode();
      if (response != HttpURLConnection.HTTP_OK) {
        throw new ConnectException("HTTP Error, Response: [" + response + "]");
      }

      reader = new BufferedReader(new InputStreamReader(http.getInputStream()));

      String line;
      while ((line = reader.readLine()) != null) {
        builder.append(line);
      }

      reader.close();
    } finally {
      try {
        if (reader != null) {
          reader.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return builder.toString();
  }

  /**
   * get reverses hex string for given string
   */
  public static String toReversedHex(String value, int radix) {
    // Parses value in radix, keeps the low 64 bits, reverses their byte order and prints lowercase
    // hex without leading zeros. For example, "0x1234" in radix 16 becomes 0x3412000000000000,
    // giving "3412000000000000". Null or unparsable input returns "".
    if (value == null) {
      return "";
    }
    try {
      // remove the prefix as 0x, 0X if exists
      String num = (value.length() > 2
          && value.startsWith("0x")
          || value.startsWith("0X")) ?
          value.substring(2) : value;
      return Long.toHexString(Long.reverseBytes(
          new BigInteger(num, radix).longValue()));
    } catch (Throwable ex) {
    }
    return "";
  }

  /**
   * The connection must allow output before this is called. The body is written in the platform
   * default charset, and closing the writer flushes it; IOExceptions reach the caller.
   */
  public static void writeRequestBody(HttpURLConnection http, String body) throws IOException {
    BufferedWriter writer = null;

    try {
      try {
        OutputStream os = http.getOutputStream();
        writer = new BufferedWriter(new OutputStreamWriter(os));

        writer.write(body);
        writer.close();
      } catch (IOException e) {
        throw e;
      }
    } finally {
      if (writer != null) {
        try {
          writer.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }
}
