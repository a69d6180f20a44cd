/*
 * Builds a plain-text diagnostic report on a worker thread and hands it back to the calling
 * activity as a content URI. onCreate puts a ReportHandler in the static handler field and starts
 * generateReportAsync. The worker gathers the app version, an MD5 of the installed package file,
 * `ls -l` listings, engine resource versions, bound app and web entries and a logcat dump. It
 * writes them to files/report/report.txt and posts message 1. The handler then calls
 * sendResultAndFinish, which returns the file through FileProvider or cancels, and finishes.
 * reportFile and reportFileReady are written by the worker and read on the handler's thread.
 */
package com.telsarix.v3mobileplus.interoperation;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.FileProvider;

import com.telsarix.enginesdk.AntiVirus;
import com.igaworks.dfinery.internal.binding.BindingManager;
import com.igaworks.dfinery.internal.binding.CacheEntry;
import com.igaworks.dfinery.internal.binding.LicenseEntry;
import com.igaworks.dfinery.internal.antivirus2.AntivirusHelper;

import java.util.concurrent.ConcurrentHashMap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;
import java.util.Map;

public class MobileReportActivity extends Activity
{
    /**
     * Static and replaced in every onCreate; each report thread keeps the handler that was
     * current when it started.
     */
    public static Handler handler;

    /**
     * Assigned by the worker before it posts message 1, so sendResultAndFinish sees it set once
     * the report flow has run; it stays null until then.
     */
    public File reportFile = null;
    /**
     * Starts true so that an already existing report directory lets the worker go on. It then
     * holds the mkdirs result when the directory had to be created, and afterwards the outcome of
     * the file write. It decides between RESULT_OK and RESULT_CANCELED.
     */
    public boolean reportFileReady = true;

    /**
     * Holds the activity through a WeakReference, so a pending message does not keep a destroyed
     * activity alive.
     */
    public static class ReportHandler extends Handler
    {
        public WeakReference activityRef;

        public ReportHandler(MobileReportActivity activity)
        {
            activityRef = new WeakReference<MobileReportActivity>(activity);
        }

        @Override
        public void handleMessage(Message message)
        {
            super.handleMessage(message);

            // If the activity has been collected, get returns null and the message is dropped
            // without a result being set.
            MobileReportActivity activity = (MobileReportActivity)activityRef.get();
            if (activity != null)
            {
                activity.handleReportMessage(message);
            }
        }
    }

    // 멤버 변수 접근자 (Inner Class 에서 접근 위해).
    public static Handler getHandler()
    {
        return handler;
    }

    // 리포트 파일 동기화 객체.
    public Object reportLock = new Object();

    // 다이제스트 데이터를 Hex 문자열로 변환.
    public final String toHexString(byte[] md)
    {
        // A Formatter with no destination writes into its own StringBuilder. For a Byte, %02x
        // prints negative values as unsigned, so {0x0f, -1} becomes "0fff". Each byte always gives
        // two characters, so a 16-byte MD5 gives 32 characters.
        Formatter stringFormatter = new Formatter();
        for (byte b : md)
        {
            stringFormatter.format("%02x", b);
        }

        String filterString = stringFormatter.toString();
        stringFormatter.close();

        return filterString;
    }

    /**
     * Every byte read through the DigestInputStream updates the digest. A read error is swallowed,
     * so the hash then covers only the bytes read before the failure. A missing file throws
     * FileNotFoundException from the constructor, before the try block. An empty file yields the
     * digest of empty input.
     */
    public final String digestFile(MessageDigest digest, String file) throws FileNotFoundException
    {
        FileInputStream fis = new FileInputStream(new File(file));
        BufferedInputStream bis = new BufferedInputStream(fis);
        DigestInputStream dis = new DigestInputStream(bis, digest);

        try
        {
            // Reads one byte per call and discards it; the buffered stream underneath keeps this
            // from going to the file for every byte.
            while (-1 != dis.read())
                ;
        }
        catch (Exception e)
        {
            // 예외 시 디지스트 계산 오류임.
        }
        finally
        {
            try
            {
                dis.close();
                bis.close();
                fis.close();
            }
            catch (IOException e)
            {
                // 파일 닫기 오류는 무시함.
            }
        }

        // digest() finishes the hash and resets the MessageDigest.
        byte[] digestData = digest.digest();

        return toHexString(digestData);
    }

    // 완료 메시지 발송.
    public final void sendResultAndFinish()
    {
        // The result is set only as RESULT_OK with a readable URI, or as RESULT_CANCELED with no
        // data, and the activity always finishes afterwards.
        Intent intent = new Intent("com.telsarix.v3mobileplus.ACTION_RETURN_FILE");

        if (reportFileReady)
        {
            Uri fileUri = null;

            try
            {
                synchronized (reportLock)
                {
                    // getUriForFile throws IllegalArgumentException when the file lies outside the
                    // paths configured for this authority. That case leaves fileUri null and falls
                    // through to RESULT_CANCELED.
                    fileUri = FileProvider.getUriForFile(
                            this,
                            "com.telsarix.v3mobileplus.reportfileprovider",
                            reportFile);
                }
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }

            if (fileUri != null)
            {
                // Lets the receiving activity read the URI without holding a permission on the
                // provider itself.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(fileUri, getContentResolver().getType(fileUri));
                setResult(Activity.RESULT_OK, intent);
            }
            else
            {
                intent.setDataAndType(null, "");
                setResult(Activity.RESULT_CANCELED, intent);
            }
        }
        else
        {
            intent.setDataAndType(null, "");

            setResult(Activity.RESULT_CANCELED, intent);
        }

        finish();  // 액티비티 종료.
    }

    /**
     * Returns "" on any failure, so the report then shows an empty value after the colon rather
     * than an error.
     */
    public final String md5OfFile(String file)
    {
        String s = "";
        MessageDigest md;

        try
        {
            md = MessageDigest.getInstance("MD5");
            s = digestFile(md, file);
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return s;
    }

    /**
     * Runs the command directly without a shell and reads only its standard output; standard error
     * is not read. It returns "" when exec fails, and whatever text was collected before an
     * IOException when reading fails.
     */
    public final String execAndReadOutput(String[] commands)
    {
        InputStream iStream = null;
        String s = "";

        try
        {
            iStream = Runtime.getRuntime().exec(commands).getInputStream();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (iStream != null)
        {
            try
            {
                byte[] buffer = new byte[256];

                StringBuilder result = new StringBuilder();
                int readBytes;
                // 입력 스트림에서 읽어들임.
                while ((readBytes = iStream.read(buffer)) > 0)
                {
                    // Each chunk of up to 256 bytes is decoded on its own with the platform
                    // default charset.
                    result.append(new String(buffer, 0, readBytes, Charset.defaultCharset()));
                }
                s = result.toString();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (null != iStream)
                {
                    try
                    {
                        iStream.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        return s;
    }

    /**
     * Only what == 1, the completion message, finishes the activity; other message codes are
     * ignored.
     */
    public final void handleReportMessage(Message message)
    {
        // 리포트 완료 일 때만 발송.
        if (message.what == 1)
        {
            sendResultAndFinish();
        }
    }

    public final void generateReportAsync()
    {
        // The handler is read once here. A later onCreate that replaces the static field does not
        // redirect this thread's completion message.
        final Handler reportHandler = getHandler();
        new Thread(
                new Runnable()
                {
                    public synchronized void run()
                    {
                        // 앱이 설치된 디렉토리에 파일 리포트 생성.
                        File reportDir = new File(getFilesDir().getAbsolutePath() + File.separator + "report");

                        // 디렉토리 체크 및 생성.
                        if (!reportDir.exists())
                        {
                            // Runs only when the directory is missing. A failed mkdirs makes
                            // reportFileReady false, which skips all report building but still
                            // sends the completion message.
                            reportFileReady = reportDir.mkdirs();
                        }

                        // 파일 생성.
                        reportFile = new File(reportDir, "report.txt");

                        if (reportFileReady)
                        {
                            // 리포트 파일에 쓸 내용 생성.
                            StringBuilder report = new StringBuilder();
                            report.append("-------------- V3 Mobile Plus Information -------------\n");

                            // 디바이스 및 OS, 버전 정보.
                            PackageInfo pInfo;
                            try
                            {
                                // The third element, the APK path, is filled in only after
                                // getPackageInfo succeeds.
                                String[] lsCommands_appList = new String[3];
                                lsCommands_appList[0] = "ls";
                                lsCommands_appList[1] = "-l";

                                // Only this call throws NameNotFoundException. md5OfFile and
                                // execAndReadOutput report failures as empty strings instead.
                                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

                                String appVerName = pInfo.versionName;
                                int appVerCode = pInfo.versionCode;

                                // V3 Mobile Plus App Version Info
                                report.append("V3 Mobile Plus App Version").append(" : ").append(appVerName).append("(").append(appVerCode).append(")").append("\n");
                                report.append("\n");
                                // V3 Mobile Plus App File Signature Info
                                report.append("V3 Mobile Plus App File Signature (MD5)").append(" : ").append(md5OfFile(pInfo.applicationInfo.publicSourceDir)).append("\n");
                                report.append("\n");
                                // V3 Mobile Plus App File Info
                                report.append("V3 Mobile Plus App File Info").append(" : ").append("\n");
                                lsCommands_appList[2] = pInfo.applicationInfo.publicSourceDir;
                                report.append(execAndReadOutput(lsCommands_appList)).append("\n");
                            }
                            catch (PackageManager.NameNotFoundException e)
                            {
                                // The fallback keeps the same three labels with N/A, so the report
                                // layout stays the same when package info is unavailable.
                                report.append("V3 Mobile Plus App Version").append(" : ").append("N/A").append("\n\n");
                                report.append("V3 Mobile Plus App File Signature (MD5)").append(" : ").append("N/A").append("\n\n");
                                report.append("V3 Mobile Plus App File Info").append(" : ").append("N/A").append("\n\n");
                            }

                            // V3 Mobile Plus Engine Info
                            report.append("V3 Mobile Plus Antivirus Engine Info").append(" : ").append("\n");
                            try
                            {
                                // If resourceMap is null, nothing follows the section header. A
                                // missing key appends the text "null" for that version.
                                AntiVirus av = (AntiVirus) AntivirusHelper.getEngine(getApplicationContext(), 1);
                                if(av != null)
                                {
                                    Map<String, String> resourceMap = av.getResourceMap();
                                    if (resourceMap != null)
                                    {
                                        String engineSDKVer = null, engineVer = null, sadbVer = null;

                                        engineSDKVer = resourceMap.get("libEngineManager.so");
                                        engineVer = resourceMap.get("libavengine.so");
                                        sadbVer = resourceMap.get("v3mobilen.v3d");

                                        // 엔진 SDK 버전
                                        report.append("Engine SDK Version").append(" : ").append(engineSDKVer).append("\n");
                                        // 엔진 버전
                                        report.append("Engine Version").append(" : ").append(engineVer).append("\n");
                                        // 시그니처 버전
                                        report.append("Signature Set Version").append(" : ").append(sadbVer).append("\n");

                                        report.append("\n");
                                    }
                                }
                                else
                                {
                                    // 버전 추출이 정상적으로 되지 않음.
                                    report.append("Extracting Engine Version Failed.").append("\n\n");
                                }
                            }
                            catch (Exception e)
                            {
                                // 버전 추출이 정상적으로 되지 않음.
                                report.append("Extracting Engine Version Failed. Exception occurred.").append("\n\n");
                                e.printStackTrace();
                            }

                            // V3 Mobile Plus Engine File Info
                            report.append("V3 Mobile Plus Engine File Info").append(" : ").append("\n");
                            // The `ls -l` listing of this directory shows the engine files; if the
                            // directory is missing, the output on stdout may be empty.
                            String engineFilesPath = getApplicationContext().getFilesDir().getPath() + "/telsarix/engine/";

                            String[] lsCommands_engineList = new String[3];
                            lsCommands_engineList[0] = "ls";
                            lsCommands_engineList[1] = "-l";
                            lsCommands_engineList[2] = engineFilesPath;
                            report.append(execAndReadOutput(lsCommands_engineList)).append("\n");

                            // Connected Application List
                            report.append("Connected App/Web List").append(" : ").append("\n");
                            if (!BindingManager.getInstance().isEmpty()) {
                                ConcurrentHashMap<String, LicenseEntry> primaryMap = BindingManager.getInstance().getPrimaryMap();
                                for (Map.Entry<String, LicenseEntry> entry : primaryMap.entrySet()) {
                                    // The value is read again by key and checked for null, because
                                    // the map can change while the iterator walks it.
                                    LicenseEntry appInfo = primaryMap.get(entry.getKey());
                                    if (appInfo == null) {
                                        continue;
                                    }
                                    String APPName = appInfo.getAppName();
                                    report.append("APP Name").append(" : ").append(APPName).append(" ").append("License Key").append(" : ").append(entry.getKey()).append("\n");
                                    report.append("\n");

                                }
                                ConcurrentHashMap<String, CacheEntry> cacheMap = BindingManager.getInstance().getCacheMap();
                                for (Map.Entry<String, CacheEntry> entry : cacheMap.entrySet()) {
                                    CacheEntry cacheEntry = cacheMap.get(entry.getKey());
                                    if (cacheEntry == null) {
                                        continue;
                                    }
                                    // Only the entry's server address and its key are written for
                                    // each cached web binding.
                                    String url = cacheEntry.getRecord().getServerAddress();
                                    report.append("Web URL").append(" : ").append(url).append(" ").append("License Key").append(" : ").append(entry.getKey()).append("\n");
                                    report.append("\n");

                                }
                            } else {
                                report.append("N/A").append("\n\n");
                            }

                            // V3 Mobile Plus Logcat List
                            report.append("-------------- V3 Mobile Plus LogCat -------------\n");
                            // -d makes logcat dump the current buffer and exit. Without it the
                            // output stream would never end and the read loop would block this
                            // thread. -v time adds a timestamp to each line.
                            String[] logCommands = new String[4];
                            logCommands[0] = "logcat";
                            logCommands[1] = "-v";
                            logCommands[2] = "time";
                            logCommands[3] = "-d"; // 현재 로그를 덤프하고 종료.
                            report.append(execAndReadOutput(logCommands));

                            FileOutputStream fOutputStream = null;

                            // 생성한 로그 문자열을 파일 스트림에 씀 .
                            try
                            {
                                synchronized (MobileReportActivity.class)
                                {
                                    // false truncates any earlier report, so the file holds only
                                    // this run's output.
                                    fOutputStream = new FileOutputStream(reportFile, false);
                                    fOutputStream.write(report.toString().getBytes(Charset.defaultCharset()));
                                }
                                reportFileReady = true;
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                                // A failed write turns the completion into RESULT_CANCELED; a
                                // partly written file is not returned.
                                reportFileReady = false;
                            }
                            finally
                            {
                                if (fOutputStream != null)
                                {
                                    try
                                    {
                                        // Runs whether or not write threw, as long as the stream
                                        // was opened.
                                        fOutputStream.flush(); // 비워줌.
                                        fOutputStream.close();
                                    }
                                    catch (IOException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        // 리포트 완료 메시지 발송.
                        Message message = reportHandler.obtainMessage(1);
                        // Sent on every path, including a failed directory or write. The activity
                        // therefore always finishes, and reportFileReady picks the result code.
                        reportHandler.sendMessage(message);
                    }
                }
        ).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The handler must exist before the thread starts, because the report reads it through
        // getHandler when it starts.
        handler = new MobileReportActivity.ReportHandler(this);

        // Each creation starts a new worker that rebuilds and overwrites the report file.
        generateReportAsync();
    }
}
