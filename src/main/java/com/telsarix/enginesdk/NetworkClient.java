package com.telsarix.enginesdk;

import android.content.Context;

import java.net.URL;
import java.net.URLConnection;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

import javax.crypto.Cipher;
import javax.net.ssl.HttpsURLConnection;

public abstract class NetworkClient {
    public Context appContext;
    public String clientData = "clientData";
    public Future pendingFuture = null;
    
    public NetworkClient(Context context) {
        this.appContext = context;
    }

    /**
     * Encrypt clear text using RSA public key
     * @param clearbuf Clear text string to encrypt
     * @param pemKey Public key data
     * @return Encrypted byte array, or null on failure
     */
    public byte[] encryptRsa(String clearbuf, String pemKey) {
        // Any failure, including a null key or a null text, yields null instead of an exception.
        byte[] result = null;
        PublicKey publicKey = null;
        try {
            publicKey = SDKUtils.parsePublicKey(pemKey.getBytes(), "RSA");
            if (publicKey == null) return result;

            // PKCS#1 v1.5 padding limits the clear text to the key size in bytes minus 11, so
            // longer input fails and returns null.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            if (cipher == null) return result;

            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            result = cipher.doFinal(clearbuf.getBytes());
        }
        catch (Exception e) {}

        return result;
    }

    /**
     * Send message to server
     * @param serverUrl Server URL string
     * @param logMessage Message to send to server
     * @return -15 if the URL is empty, otherwise 0
     */
    public int postToServer(String serverUrl, String logMessage) {
        // Network and I/O errors are only printed, so 0 does not mean the post succeeded.
        int result = 0;
        // A null URL throws NullPointerException here, since only the empty string is checked.
        if (serverUrl.isEmpty()) {
            result = -15;
        }
        else {
            try {
                URL url = new URL(serverUrl);
                URLConnection conn = url.openConnection();
                // A non-HTTPS URL makes this cast throw ClassCastException, which the catch below
                // swallows.
                HttpsURLConnection serverConn = (HttpsURLConnection) conn;
                if (serverConn == null) return result;
                serverConn.setUseCaches(false);
                serverConn.setDoOutput(true);
                serverConn.setConnectTimeout(30000);
                serverConn.setReadTimeout(30000);
                serverConn.setRequestProperty("content-type", "application/x-www-form-urlencoded");

                SDKUtils.writeRequestBody(serverConn, SDKUtils.buildQueryParam(this.clientData, logMessage));

                String serverResponse = SDKUtils.readResponseBody(serverConn);
                SDKLogger.writeLog("EngineLogClient", "server apply message: " + serverResponse);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Build packet from the encrypted key, encrypted log data and log data.
     * Items in order: total length, version (2), type, key size, key,
     * encrypted data size, encrypted data, log data size, log data.
     *
     * @param encKey Encrypted symmetric key
     * @param enc_log_data Encrypted log data
     * @param log_data Log data string
     * @param log_type Log type
     * @return Packet data
     */
    public byte[] buildPacket(byte[] encKey, byte[] enc_log_data, String log_data, int log_type) {
        byte[] packet = null;
        Map<Integer, byte[]> packet_items = new HashMap();

        byte[] version = SDKUtils.intToBytes(2);
        packet_items.put(1, version);
        byte[] type = SDKUtils.intToBytes(log_type);
        packet_items.put(2, type);
        byte[] encKeySize = SDKUtils.intToBytes(encKey.length);
        packet_items.put(3, encKeySize);
        packet_items.put(4, encKey);
        byte[] enc_log_data_size = SDKUtils.intToBytes(enc_log_data.length);
        packet_items.put(5, enc_log_data_size);
        packet_items.put(6, enc_log_data);
        // This size counts the platform-encoded bytes that are written, not chars.
        byte[] log_data_bytes = log_data.getBytes();
        byte[] log_data_size = SDKUtils.intToBytes(log_data_bytes.length);
        packet_items.put(7, log_data_size);
        packet_items.put(8, log_data_bytes);

        // The extra 4 is the total-length field itself, so the stored length covers the whole
        // packet.
        int totalLength = version.length + type.length +
                encKeySize.length + encKey.length +
                enc_log_data_size.length + enc_log_data.length +
                log_data_size.length + log_data_bytes.length + 4;

        byte[] total_len = SDKUtils.intToBytes(totalLength);
        packet_items.put(0, total_len);

        // All keys 0 to 8 are always present, so this check is always true.
        if (packet_items.size() != 9) {
            return packet;
        }

        packet = new byte[totalLength];
        int pos = 0;
        // Keys 0..8 are written in order, making the layout length, version, type, key size, key,
        // data size, data, log size, log.
        for (int i = 0; i < packet_items.size(); ++i) {
            byte[] byte_item = packet_items.get(i);
            System.arraycopy(byte_item, 0, packet, pos, byte_item.length);
            pos += byte_item.length;
        }

        return packet;
    }
}
