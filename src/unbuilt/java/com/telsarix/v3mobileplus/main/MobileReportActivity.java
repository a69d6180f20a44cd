/*
 * Runs a report job in the background and returns the resulting file to the activity that started
 * it. onCreate stores the application context, puts a Handler bound to this instance into a static
 * field, and starts a thread running ReportWorker. Static accessors let outside code, given the
 * activity, run shell commands, compute file MD5s, and get the context and the handler. When
 * message 1 arrives on the main thread, the activity shares reportFile through a FileProvider URI
 * with an OK result, then finishes. It returns a cancelled result instead when returnFile is false
 * or no URI can be built.
 */
package com.telsarix.v3mobileplus.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Formatter;

import o.ReportWorker;

public class MobileReportActivity extends Activity {
    /**
     * It is static so that code without a reference to the activity can post to it through
     * getHandler; each onCreate replaces it with a handler bound to the newest instance.
     */
    private static Handler handler = null;
    /**
     * Must point to the finished report before message 1 is handled, because sendResultAndFinish
     * shares it as is.
     */
    public File reportFile = null;
    /**
     * When false, message 1 produces a cancelled result that carries no file.
     */
    public boolean returnFile = true;
    private final int STATE_IDLE = 1;
    private Context context = null;

    public static String runCommand(MobileReportActivity activity, String[] command) {
        return activity.execCommand(command);
    }

    public static Context getAppContext(MobileReportActivity activity) {
        return activity.context;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static String md5Of(MobileReportActivity activity, String fileName) {
        return activity.computeMd5(fileName);
    }

    private static class ReportHandler extends Handler {
        /**
         * The weak reference lets a finished activity be collected while messages are still
         * queued; a message that arrives after that is dropped.
         */
        private WeakReference<MobileReportActivity> activityReference;

        ReportHandler(MobileReportActivity activity) {
            this.activityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MobileReportActivity activity = this.activityReference.get();
            if (activity != null) {
                activity.dispatchMessage(msg);
            }
        }
    }

    /**
     * Only message code 1 is acted on; every other code is ignored.
     */
    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 1:
                sendResultAndFinish();
                return;
            default:
                return;
        }
    }

    private void sendResultAndFinish() {
        Uri fileUri = null;
        Intent result = new Intent("com.telsarix.v3mobileplus.ACTION_RETURN_FILE");
        if (this.returnFile) {
            try {
                // getUriForFile throws IllegalArgumentException when the file lies outside the
                // paths configured for this authority; the URI then stays null and the cancelled
                // branch runs.
                fileUri = FileProvider.getUriForFile(this, "com.telsarix.v3mobileplus.reportfileprovider", this.reportFile);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            if (fileUri != null) {
                // grant read permission on the returned URI
                result.addFlags(1);
                // -1 is RESULT_OK, and the MIME type is the one the provider reports for the URI.
                result.setDataAndType(fileUri, getContentResolver().getType(fileUri));
                setResult(-1, result);
            } else {
                result.setDataAndType(null, "");
                // 0 is RESULT_CANCELED, sent with no data and an empty type.
                setResult(0, result);
            }
        } else {
            result.setDataAndType(null, "");
            setResult(0, result);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getApplicationContext();
        // The handler is installed before the worker thread starts, so getHandler already returns
        // it when the thread runs.
        handler = new ReportHandler(this);
        startWorkerThread();
    }

    private void startWorkerThread() {
        new Thread(new ReportWorker(this)).start();
    }

    private String computeMd5(String fileName) {
        String md5 = "";
        try {
            // Any failure, such as a missing file or no MD5 provider, yields an empty string
            // instead of an exception.
            return digestFile(MessageDigest.getInstance("MD5"), fileName);
        } catch (Exception e) {
            e.printStackTrace();
            return md5;
        }
    }

    private String toHex(byte[] bytes) {
        Formatter formatter = new Formatter();
        for (byte b : bytes) {
            // Each byte becomes two lowercase hex digits, so a 16-byte MD5 digest gives a
            // 32-character string; %02x prints a Byte as unsigned, so -1 becomes ff.
            formatter.format("%02x", new Object[]{Byte.valueOf(b)});
        }
        String hexStr = formatter.toString();
        formatter.close();
        return hexStr;
    }

    private String digestFile(MessageDigest digest, String fileName) throws IOException {
        // The buffered stream lets the one-byte-at-a-time loop below read from memory rather than
        // from the file on every call.
        DigestInputStream digestInputStream = new DigestInputStream(new BufferedInputStream(new FileInputStream(new File(fileName))), digest);
        // reading the whole stream feeds every byte into the digest
        while (-1 != digestInputStream.read()) {
        }
        digestInputStream.close();
        return toHex(digest.digest());
    }

    private String execCommand(String[] command) {
        String output = "";
        InputStream inputStream = null;
        try {
            // If the process cannot be started, the error is printed and an empty string is
            // returned; only the process's standard output is read.
            inputStream = Runtime.getRuntime().exec(command).getInputStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != inputStream) {
            try {
                byte[] buffer = new byte[256];
                StringBuilder builder = new StringBuilder();
                while (true) {
                    int read = inputStream.read(buffer);
                    // read returns -1 at end of stream, and the loop also stops if a read returns
                    // 0.
                    if (read <= 0) {
                        break;
                    }
                    // Each chunk is decoded separately with the platform default charset.
                    builder.append(new String(buffer, 0, read));
                }
                // If an IOException happens mid-read, output stays empty even when some text was
                // already read.
                output = builder.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return output;
    }
}
