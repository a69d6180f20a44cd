package com.selvetra.icrp;

import android.content.Context;

import com.selvetra.ks.KSCertificateManager;
import com.selvetra.ks.KSNet;
import com.zenvotro.cert.ca.KSICRProtocolTools;
import com.zenvotro.cert.ca.KSNetException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Certificate move between devices through the relay server (ICRP), one transfer per object.
 * Receiving (import1, import2): the server opens a slot and answers its 4-digit index; with 8
 * random digits this makes the 12-digit number the user types on the sending device; import2
 * waits for the sent data and opens it. Sending (export1): the 12-digit number names the slot
 * (first 4 digits) and is the secret the data is encrypted under (PBKDF2 → AES-GCM), so the
 * relay only ever holds ciphertext. Results are tables with CODE/MESSAGE: SC200 slot open
 * (RANDOMNUMBER), SC201 received (CERT, KEY), SC203 received with KM pair (KMCERT, KMKEY) or sent
 * with KM pair, SC202 sent; network errors NT..., data errors NL... and PT...
 */
public class KSICRProtocol {

    /**
     * Token types sent with each KSNet request: open a slot, fetch from it, send into it.
     */
    private static final byte OPEN = 1;
    private static final byte FETCH = 2;
    private static final byte SEND = 3;

    private final String host;
    private final int port;
    private final SecureRandom random = new SecureRandom();
    private KSNet net;
    /**
     * Set by import1 and read by import2: the full 12-digit number, slot index first.
     */
    private String number;

    public KSICRProtocol(String host, int port) {
        this.host = host;
        this.port = port;
    }

    private static Hashtable<String, Object> result(String code, String message) {
        Hashtable<String, Object> r = new Hashtable<>();
        r.put("CODE", code);
        r.put("MESSAGE", message);
        return r;
    }

    /**
     * AES-128 key from the 12-digit number via PBKDF2-HMAC-SHA256 with 10000 rounds and a 128-bit
     * output. Both sides must use the same values, or the tag check fails.
     */
    private static byte[] key(String number, byte[] salt) throws GeneralSecurityException {
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec(number.toCharArray(), salt, 10000, 128)).getEncoded();
    }

    /** Opens a slot on the relay; RANDOMNUMBER is the 12-digit number to type on the sender. */
    public Hashtable<String, Object> import1() {
        try {
            net = new KSNet(host, port);
            // An empty OPEN token asks for a slot. The answer must be exactly 4 bytes, taken as
            // ASCII as is.
            net.writeToken(new byte[0], OPEN);
            byte[] index = net.readToken();
            if (index == null || index.length != 4) {
                // Closing clears net, so a later import2 answers "import1 first".
                close();
                return result(KSICRProtocolTools.CODE_ERR_NULL_INDEX, "no slot index");
            }
            StringBuilder sb = new StringBuilder(new String(index, StandardCharsets.US_ASCII));
            // Eight uniform digits; e.g. index "0417" plus "38205961" gives "041738205961".
            for (int i = 0; i < 8; i++) sb.append((char) ('0' + random.nextInt(10)));
            number = sb.toString();
            Hashtable<String, Object> r = result("SC200", "number made");
            r.put("RANDOMNUMBER", number);
            return r;
        } catch (KSNetException e) {
            return result(KSICRProtocolTools.CODE_ERR_NET_CONNECTION_FAIL, e.toString());
        } catch (IOException e) {
            close();
            return result(KSICRProtocolTools.CODE_ERR_NET_READ, e.toString());
        }
    }

    /** Waits for the sender's data in the slot and opens it with the 12-digit number. */
    public Hashtable<String, Object> import2() {
        // close() clears net on every exit of import2, so each import1 allows only one import2.
        if (net == null || number == null) {
            return result(KSICRProtocolTools.CODE_ERR_NULL_USERRANDOMINPUT, "import1 first");
        }
        try {
            // Only the 4-digit index goes to the relay; the whole number never leaves the device.
            net.writeToken(number.substring(0, 4).getBytes(StandardCharsets.US_ASCII), FETCH);
            byte[] sealed = net.readToken();
            // Received layout: salt (16), IV (12), then ciphertext with its 16-byte GCM tag. That
            // is export1's data after its 4-digit index. Under 44 bytes nothing can be opened.
            if (sealed == null || sealed.length < 16 + 12 + 16) {
                return result("PT115", "no certificate sent");
            }
            byte[] salt = Arrays.copyOfRange(sealed, 0, 16);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key(number, salt), "AES"), new GCMParameterSpec(128, sealed, 16, 12));
            // doFinal checks the tag, so a wrong number or altered data throws and is reported as
            // a decryption error.
            byte[] plain = c.doFinal(sealed, 28, sealed.length - 28);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(plain));
            byte[][] parts = new byte[4][];
            // Four parts in export1's order (cert, key, KM cert, KM key), each a 4-byte big-endian
            // length and then the bytes. Length 0 means absent, so an empty array sent arrives as
            // null.
            for (int i = 0; i < 4; i++) {
                int len = in.readInt();
                parts[i] = len > 0 ? new byte[len] : null;
                if (len > 0) in.readFully(parts[i]);
            }
            // The plaintext is wiped; the parts were copied out by readFully and survive.
            Arrays.fill(plain, (byte) 0);
            if (parts[0] == null || parts[1] == null) {
                return result(KSICRProtocolTools.CODE_ERR_NULL_CERTPLUSKEY, "no certificate in the data");
            }
            // The KM pair counts only when both halves are present.
            boolean km = parts[2] != null && parts[3] != null;
            Hashtable<String, Object> r = result(km ? "SC203" : "SC201", "received");
            r.put("CERT", parts[0]);
            r.put("KEY", parts[1]);
            if (km) {
                r.put("KMCERT", parts[2]);
                r.put("KMKEY", parts[3]);
            }
            return r;
        } catch (IOException e) {
            return result(KSICRProtocolTools.CODE_ERR_NET_READ, e.toString());
        } catch (GeneralSecurityException e) {
            return result(KSICRProtocolTools.CODE_ERR_PT_DECRYPTION, e.toString());
        } finally {
            close();
        }
    }

    public Hashtable<String, Object> export1(byte[] cert, byte[] key, String number) {
        return export1(cert, key, null, null, number);
    }

    /** Sends the certificate (and KM pair) into the slot named by the receiver's 12-digit number. */
    public Hashtable<String, Object> export1(byte[] cert, byte[] key, byte[] kmCert, byte[] kmKey, String number) {
        if (cert == null || key == null) {
            return result(KSICRProtocolTools.CODE_ERR_NULL_CERTPLUSKEY, "no certificate");
        }
        // Only the length is checked; the first four characters are used as the slot index.
        if (number == null || number.length() != 12) {
            return result(KSICRProtocolTools.CODE_ERR_NULL_USERRANDOMINPUT, "12 digits needed");
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] part : new byte[][]{cert, key, kmCert, kmKey}) {
            int len = part == null ? 0 : part.length;
            // The same big-endian form DataInputStream.readInt reads; e.g. 300 bytes gives 00 00
            // 01 2C.
            body.write(len >>> 24);
            body.write(len >>> 16);
            body.write(len >>> 8);
            body.write(len);
            if (part != null) body.write(part, 0, part.length);
        }
        KSNet sendNet = null;
        try {
            byte[] salt = new byte[16];
            byte[] iv = new byte[12];
            // A fresh salt and IV for every send; GCM must never reuse an IV under one key.
            random.nextBytes(salt);
            random.nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(number, salt), "AES"), new GCMParameterSpec(128, iv));
            byte[] sealedBody = c.doFinal(body.toByteArray());
            ByteArrayOutputStream sealed = new ByteArrayOutputStream();
            // The index goes first, in clear, ahead of salt, IV and sealed body.
            sealed.write(number.substring(0, 4).getBytes(StandardCharsets.US_ASCII));
            sealed.write(salt);
            sealed.write(iv);
            sealed.write(sealedBody);
            sendNet = new KSNet(host, port);
            sendNet.writeToken(sealed.toByteArray(), SEND);
            byte[] ack = sendNet.readToken();
            // Only a first byte of 0 counts as accepted; an empty or other answer means no such
            // slot.
            if (ack == null || ack.length == 0 || ack[0] != 0) {
                return result("PT117", "no such slot");
            }
            return result(kmCert != null && kmKey != null ? "SC203" : "SC202", "sent");
        } catch (KSNetException e) {
            return result(KSICRProtocolTools.CODE_ERR_NET_CONNECTION_FAIL, e.toString());
        } catch (IOException e) {
            return result(KSICRProtocolTools.CODE_ERR_NET_WRITE, e.toString());
        } catch (GeneralSecurityException e) {
            return result(KSICRProtocolTools.CODE_ERR_PT_ENCRYPTION, e.toString());
        } finally {
            // export1 uses its own connection, closed here, and leaves net (the receiving side)
            // untouched.
            if (sendNet != null) sendNet.close();
        }
    }

    public boolean saveCertAndKey(byte[] cert, byte[] key, Context context) {
        return KSCertificateManager.saveCertAndKey(cert, key, context);
    }

    public boolean saveCertAndKey(byte[] cert, byte[] key, byte[] kmCert, byte[] kmKey, Context context) {
        return KSCertificateManager.saveCertAndKey(cert, key, kmCert, kmKey, context);
    }

    private void close() {
        if (net != null) {
            net.close();
            net = null;
        }
    }
}
