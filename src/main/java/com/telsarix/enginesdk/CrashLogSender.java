package com.telsarix.enginesdk;

import android.content.Context;
import android.util.Base64;

import com.igaworks.dfinery.internal.crypto.AesCipher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Sends the crash log found in crashDir, encrypted, to the engine log domain.
 */
public class CrashLogSender extends NetworkClient {
    public String crashDir;

    public CrashLogSender(String crashDir, Context appContext){
        super(appContext);
        this.crashDir = crashDir;
    }

    /**
     * Returns -15 when no crash directory is set. It waits at most 60 seconds and returns -1 on
     * timeout or any error.
     */
    public int sendCrashLogAsync(){
        if(crashDir==null){
            return -15;
        }

        int result = -1;
        try{
            // A new single-thread executor is made on each call.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            pendingFuture = executor.submit(new Callable<Integer>() {
                public Integer call() {
                    String dir = EngineUpdater.getUpDirPath(appContext);
                    // The trace command is created before the send and deleted after it returns
                    // normally.
                    TraceManager.TraceToken tk = TraceManager.createCommand(37,dir);
                    int result = CrashLogSender.this.sendCrashLog();
                    TraceManager.deleteCommand(tk);
                    return result;
                }
            });

            result = (Integer) pendingFuture.get(60000L, TimeUnit.MILLISECONDS);

        } catch(Exception e){
            result = -1;
        } finally{
            pendingFuture = null;
        }
        return result;
    }

    /**
     * Returns -1 when the domain is missing, the packet fails, or any Throwable occurs. Otherwise
     * it returns the postToServer result.
     */
    public final int sendCrashLog(){
        StringBuffer sb = new StringBuffer();
        FileReader fr = null;
        BufferedReader reader = null;
        String serverUrl;

        try{
            //get url info
            String suarezCrashServerDomain = DomainInfoManager.getEngineLogDomain();
            if(suarezCrashServerDomain == null) {
                return -1;
            }
            serverUrl = suarezCrashServerDomain + "/collect.jsp";

            //get crash log file

            File targetfile[] = new File(crashDir).listFiles();
            // Exactly one file must be in the directory. An empty, multi-file or unreadable
            // directory is rejected.
            if(targetfile == null || targetfile.length != 1)
                return -1;

            //generate key!
            String key = SDKUtils.randomString(16);
            String iv = SDKUtils.randomString(16);

            //encrypt key using RSA!
            byte[] vci = encryptRsa(key, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCxJVOMcpP+S6gwTRxzvte61qcOZGhMks0VXzi4gm/qMCdZaXRkEpIXNDh/nrS13Icc32wIAv7ocP0Muzp1X11ZHWg3P6nIVClz0y+/IIrDHzKPrNr+q6E5KHB4TvbnJtTzws/88zO85Nf9IsjivdfQi6/MUXur3dlBnPjgf/QbkQIDAQAB");
            byte[] skc = encryptRsa(iv, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCxJVOMcpP+S6gwTRxzvte61qcOZGhMks0VXzi4gm/qMCdZaXRkEpIXNDh/nrS13Icc32wIAv7ocP0Muzp1X11ZHWg3P6nIVClz0y+/IIrDHzKPrNr+q6E5KHB4TvbnJtTzws/88zO85Nf9IsjivdfQi6/MUXur3dlBnPjgf/QbkQIDAQAB");

            //encrypt data using AES!
            fr = new FileReader(targetfile[0]);
            reader = new BufferedReader(fr);
            String readStr = "";
            while((readStr = reader.readLine())!=null){
                sb.append(readStr);
                sb.append("\n");
            }

            byte[] encryptedData =
                    AesCipher.encryptString(sb.toString(), key.getBytes(), iv.getBytes());

            //make packet!
            byte[] packet = buildPacket(vci, skc, targetfile[0].getName(), 1);

            if(packet==null)
                return -1;

            // The final layout is the header bytes followed directly by the ciphertext, sent as
            // Base64 with no line wraps.
            byte[] packetAll = new byte[packet.length+encryptedData.length];
            System.arraycopy(packet, 0, packetAll, 0, packet.length);
            System.arraycopy(encryptedData, 0, packetAll, packet.length, encryptedData.length);

            return postToServer(serverUrl, Base64.encodeToString(packetAll, Base64.NO_WRAP));
        } catch(Throwable e){
            SDKLogger.writeAuxLog("SuarezCrashClient", "Suarez crash log send request failed");
        } finally{
            SDKUtils.closeQuietly(reader);
            SDKUtils.closeQuietly(fr);
        }
        return -1;
    }

    public static int invokeSend(CrashLogSender object){
        return object.sendCrashLog();
    }
}
