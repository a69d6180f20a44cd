package com.telsarix.enginesdk;

import android.content.Context;
import android.util.Base64;

import com.igaworks.dfinery.internal.crypto.AesCipher;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Sends a caller-supplied byte payload, encrypted, to the engine log domain, tagged with filterId.
 */
public class LogSender extends NetworkClient {
		
    public LogSender(Context appContext){
        super(appContext);
    }

    /**
     * Returns -15 for null data or a null filterId. It waits at most 60 seconds and returns -1 on
     * timeout or any exception.
     */
    public int sendLogAsync(final byte[] data, final String filterId){
        if(data==null||filterId==null){
            return -15;
        }

        int result = -1;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try{
            pendingFuture = executor.submit(new Callable<Integer>() {
                public Integer call() {
                    String dir = EngineUpdater.getUpDirPath(appContext);
                    TraceManager.TraceToken tk = TraceManager.createCommand(37,dir);
                    int result = LogSender.sendLogStatic(LogSender.this, data, filterId);
                    TraceManager.deleteCommand(tk);
                    return result;
                }
            });

            result = (Integer) pendingFuture.get(60000L, TimeUnit.MILLISECONDS);

        } catch(Exception e){
            e.printStackTrace();
            result = -1;
        } finally{
            pendingFuture = null;
            executor.shutdownNow();
        }
        return result;
    }

    /**
     * Returns -1 when the domain is missing, the packet is null, or an Exception occurs.
     */
    public final int sendLog(byte[] data, String filterId){
        String serverUrl;

        try{
            //get url info
            String suarezLogServerDomain = DomainInfoManager.getEngineLogDomain();
            if(suarezLogServerDomain == null) {
                return -1;
            }
            serverUrl = suarezLogServerDomain + "/collect.jsp";

            //generate key!
            String key = SDKUtils.randomString(16);
            String iv = SDKUtils.randomString(16);

            //encrypt key using RSA!
            byte[] vci = encryptRsa(key, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDJNJoruC9/e7egwU4z+euV6xtMpCgn9e9DhFl2+88mdpq8/UuXa4O7cT7+lgg6Fd1F/D8Z8hXLYKrRM5lUonv75+T3+y4yHAM6xxKvKtuI8UWlRA6y6psNSLV0tLKP4AkAzrx+dVqrySUylFXFi4xrJQDn0Y1HQEHQb1amLKiYgwIDAQAB");
            byte[] skc = encryptRsa(iv, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDJNJoruC9/e7egwU4z+euV6xtMpCgn9e9DhFl2+88mdpq8/UuXa4O7cT7+lgg6Fd1F/D8Z8hXLYKrRM5lUonv75+T3+y4yHAM6xxKvKtuI8UWlRA6y6psNSLV0tLKP4AkAzrx+dVqrySUylFXFi4xrJQDn0Y1HQEHQb1amLKiYgwIDAQAB");

            //encrypt data using AES!
            byte[] encryptedData = AesCipher.encryptAesCbc(data, key.getBytes(), iv.getBytes());

            //make packet!
            byte[] packet = buildPacket(vci, skc, filterId, 5);

            if(packet==null)
                return -1;

            // The header comes first and the AES ciphertext follows. The whole buffer is then
            // Base64-encoded with no wrapping.
            byte[] packetAll = new byte[packet.length+encryptedData.length];
            System.arraycopy(packet, 0, packetAll, 0, packet.length);
            System.arraycopy(encryptedData, 0, packetAll, packet.length, encryptedData.length);

            return postToServer(serverUrl, Base64.encodeToString(packetAll, Base64.NO_WRAP));
        } catch(Exception e){
            e.printStackTrace();
            SDKLogger.writeAuxLog("SuarezLogClient", "Suarez log send request failed");
        }
        return -1;
    }
    
    public static int sendLogStatic(LogSender object, byte[] data, String filterId){
        return object.sendLog(data, filterId);
    }
}
