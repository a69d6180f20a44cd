/*
 * Gives reporting classes shared helpers for sending data: bzip2 compression, Base64 encoding, two
 * AES encryption schemes and an HTTP POST that reports its own failures. One scheme, AES-CBC,
 * builds its key and IV from short strings. The other, AES-GCM, needs a key from generateKey.
 * generateKey makes that key by ECDH between a fresh P-256 key pair and the public key bundled in
 * the app's assets. So generateKey must run before the GCM encrypting overload. Subclasses supply
 * the reporting overloads that decide what gets sent.
 */
package com.telsarix.v3mobileplus.bigbrother

import android.content.Context
import android.util.Base64
import com.telsarix.v3mobileplus.mainwebview.V3MPApplication
import com.igaworks.dfinery.internal.config.RemoteConfigLoader
import com.igaworks.dfinery.internal.logging.TelsarixEngineReporter
import com.igaworks.dfinery.internal.logging.Logger2
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream
import org.apache.commons.io.IOUtils
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.bouncycastle.util.io.pem.PemReader
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.PublicKey
import java.security.Security
import java.security.spec.ECGenParameterSpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

abstract class DataTransfer {

    /**
     * Subclasses send either a single payload or a list with a type number; the result type is
     * left open as Any?.
     */
    abstract suspend fun reporting(context: Context, data: String, config: TransferConfig): Any?
    abstract suspend fun reporting(context: Context, dataList: ArrayList<String>, config: TransferConfig, type: Int): Any?

    // Does nothing by default; subclasses may override.
    open suspend fun reporting(context: Context, config: TransferConfig, type: Int) {
    }

    /**
     * Reads the first PEM block of the public.pem asset and decodes its bytes as an X.509 EC
     * public key. It throws if the asset is missing or holds another key type.
     */
    private fun getPublicKey(): PublicKey {
        val pemInputStream = V3MPApplication.getInstance().applicationContext.assets.open("public.pem")
        val pemReader = PemReader(BufferedReader(InputStreamReader(pemInputStream)))
        val pemObject = pemReader.readPemObject()
        val spec = X509EncodedKeySpec(pemObject.content)
        val keyFactory = KeyFactory.getInstance("EC")
        return keyFactory.generatePublic(spec)
    }

    /**
     * Sends data as a UTF-8 POST body with the optional headers. It returns true only for status
     * 200; any other status or exception returns false after logging and sending a report.
     */
    fun sending(context: Context, data: String, site: String, headers: HashMap<String, String>?=null): Boolean {
        var connection: HttpURLConnection? = null
        var code = 0
        // 1: status URL, 2: other sites, 3: behavior detection
        val type = when {
            // This test comes before the status URL test, so a URL containing /behavior-detection
            // is type 3 even if it equals the status URL. It then gets header APP1066 and error
            // code 10011.
            site.contains("/behavior-detection") -> 3
            site == RemoteConfigLoader.getStatusUrl() -> 1
            else -> 2
        }
        val messageHeader = if (type == 3) "APP1066 - " else "APP1063 - "
        val errorCode = when(type) {
            1 -> 10009
            3 -> 10011
            else -> 10010
        }
        try {
            val url = URL(site)
            connection = url.openConnection() as HttpURLConnection
            headers?.forEach {
                connection.setRequestProperty(it.key, it.value)
            }
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.doInput = true
            // Only the connect timeout is set; reading the response uses the default timeout.
            connection.connectTimeout = 3000

            connection.connect()
            connection.outputStream.use {
                it.write(data.toByteArray(charset = Charsets.UTF_8))
                it.flush()
            }
            // Reading responseCode waits until the response headers have arrived.
            code = connection.responseCode
            if (code != 200) {
                var errorMessage = ""
                connection.errorStream.use { errorStream ->
                    val reader = BufferedReader(InputStreamReader(errorStream, Charsets.UTF_8))
                    // Only the first line of the error body is kept as the message.
                    errorMessage = reader.readLine()
                    // For an HTTP failure the report carries the status code; the catch branch
                    // passes the type number in that place instead.
                    TelsarixEngineReporter().sendReport(context, errorCode, code, errorMessage)
                    Logger2.info("AVMPL", messageHeader + "$type, $code, $errorMessage")
                }
            } else {
                Logger2.info("AVMPL", messageHeader + "$type , 0")
            }
        } catch (e: Exception) {
            Logger2.info("AVMPL", messageHeader + "$type, ${e.message}")
            TelsarixEngineReporter().sendReport(context, errorCode , type, e.message.orEmpty())
        } finally {
            connection?.disconnect()
        }
        // code stays 0 when an exception occurs before the response is read, so the result is then
        // false.
        return code == 200
    }

    /**
     * Null and empty input both give null rather than an empty string; NO_WRAP keeps the output on
     * one line.
     */
    fun b64(bytes: ByteArray?): String? {
        if (bytes == null || bytes.isEmpty()) return null

        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    /**
     * Returns the bzip2-compressed UTF-8 bytes of the text. Null or empty text, an incomplete
     * copy, any exception or OutOfMemoryError gives null.
     */
    fun bzipping(plainText: String?): ByteArray? {
        if (plainText.isNullOrEmpty()) return null

        var byteArrayInputStream: ByteArrayInputStream? = null
        var byteArrayOutputStream: ByteArrayOutputStream? = null
        var bZip2CompressorOutputStream: BZip2CompressorOutputStream? = null
        return try {
            byteArrayInputStream = ByteArrayInputStream(plainText.toByteArray(charset("UTF-8")))
            // For a ByteArrayInputStream, available() is the full byte count; for example "héllo"
            // gives 6.
            val origLength = byteArrayInputStream.available().toLong()
            byteArrayOutputStream = ByteArrayOutputStream()
            bZip2CompressorOutputStream = BZip2CompressorOutputStream(byteArrayOutputStream)
            // The third argument of IOUtils.copy is the buffer size; the byte count it returns is
            // compared so that only a complete copy is accepted.
            if (origLength == IOUtils.copy(byteArrayInputStream, bZip2CompressorOutputStream, origLength.toInt())) {
                // Closing writes the final bzip2 block and end marker; reading the buffer before
                // this would give truncated output.
                bZip2CompressorOutputStream.close()
                val result = byteArrayOutputStream.toByteArray()
                byteArrayOutputStream.close()
                byteArrayInputStream.close()

                return result
            }
            null
        } catch (e: Exception) {
            null
        } catch (e: OutOfMemoryError) {
            null
        } finally {
            // Each close has its own try, so a failure in one does not skip the others.
            try {
                bZip2CompressorOutputStream?.close()
            } catch (e: Exception) {
            } catch (e: OutOfMemoryError) {
            }
            try {
                byteArrayOutputStream?.close()
            } catch (e: Exception) {
            } catch (e: OutOfMemoryError) {
            }
            try {
                byteArrayInputStream?.close()
            } catch (e: Exception) {
            } catch (e: OutOfMemoryError) {
            }
        }
    }

    fun encrypting(key: String?, iv: String?, bytes: ByteArray): ByteArray? {
        // Only a 14-character key and a 2-character IV are accepted; anything else gives null.
        if (key.isNullOrEmpty() || key.length != 14 || iv.isNullOrEmpty() || iv.length != 2) return null

        // 32-byte key from the 14-char value, 16-byte IV from the 2-char value repeated 8 times
        val newKey = key + "00" + key + "99"
        var newIv = iv

        // The loop runs seven times, so the IV holds eight copies; for example "ab" becomes
        // "abababababababab".
        for (i in 0..6) {
            newIv += iv
        }

        // Byte lengths follow the default charset. Non-ASCII characters change them, and then init
        // throws and the method returns null.
        val secretKeySpec = SecretKeySpec(newKey.toByteArray(Charset.defaultCharset()), "AES")
        val ivParameterSpec = IvParameterSpec(newIv.toByteArray(Charset.defaultCharset()))

        try {
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec)

            // PKCS5 padding rounds up to a multiple of 16 bytes; 20 input bytes give 32.
            return cipher.doFinal(bytes)
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Hashes the ECDH shared secret with SHA-256 to get a 32-byte AES key. It returns that key
     * with the freshly generated client public key.
     */
    fun generateKey(): Pair<SecretKey, PublicKey> {
        var publicKeyPem: PublicKey

        // Removing and then adding makes the name "BC" resolve to this BouncyCastle instance for
        // the lookup below.
        Security.removeProvider("BC")
        Security.addProvider(BouncyCastleProvider())

        val kpg: KeyPairGenerator = KeyPairGenerator.getInstance("EC", "BC")
        val ecSpec = ECGenParameterSpec("secp256r1")
        kpg.initialize(ecSpec)
        val clientKeyPair: KeyPair = kpg.genKeyPair()

        val keyAgreement: KeyAgreement = KeyAgreement.getInstance("ECDH", BouncyCastleProvider())
        keyAgreement.init(clientKeyPair.private)

        publicKeyPem = getPublicKey()
        keyAgreement.doPhase(publicKeyPem, true)
        val sharedKey: ByteArray = keyAgreement.generateSecret()

        val hash: MessageDigest = MessageDigest.getInstance("SHA-256")
        hash.update(sharedKey)

        return Pair(SecretKeySpec(hash.digest(), "AES"), clientKeyPair.public)
    }

    /**
     * Uses AES-GCM with a 128-bit tag, so the output is 16 bytes longer than the input; for
     * example 100 bytes give 116. Failures are logged and give null.
     */
    fun encrypting(plainText: ByteArray, secretKeySpec: SecretKey): ByteArray? {
        try {
            val cipher: Cipher = Cipher.getInstance("AES/GCM/NoPadding")
            val gcmParameterSpec = GCMParameterSpec(128, ByteArray(12))
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, gcmParameterSpec)
            return cipher.doFinal(plainText)
        } catch (e: Exception) {
            Logger2.info("AVMPL", "APP1063 - " + " " + "encrypting : ${e.message}")
        }
        return null
    }
}
