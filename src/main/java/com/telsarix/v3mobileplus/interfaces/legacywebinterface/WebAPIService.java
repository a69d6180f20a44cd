/*
 * Runs a local server thread inside an Android service, controlled by the "cmd" extra of each
 * non-null start intent. Each such start first copies bundled files into a "www" directory; cmd 0
 * then starts the worker, and cmd 1 stops it and the service. The worker field holds at most one
 * ServerThread. If creating it throws IOException, a retry is posted that raises retryCount and
 * moves on to the next port in PORTS.
 */
package com.telsarix.v3mobileplus.interfaces.legacywebinterface;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.telsarix.v3mobileplus.utils.notification.AntiVirusNotificationUtil;
import com.igaworks.dfinery.internal.logging.FileUtils2;
import com.igaworks.dfinery.internal.logging.Logger2;
import com.igaworks.dfinery.internal.webserver.ServerThread;

import java.io.File;
import java.io.IOException;

public class WebAPIService extends Service {

    private static final int PUSH_FOREGROUND_ID = 19950315;

    public Handler handler = new Handler();

    public ServerThread worker;
    public int retryCount = 0;

    public static final int[] PORTS = {8180, 8280, 8380};

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public final void copyAssets() {
        String wwwPath = FileUtils2.getDirPath(WebAPIService.this, "www") + File.separator;
        // 기본 파일 assets -> internal 복사
        String successImagePath = wwwPath + ImageName.SUCCESS.toString();
        // Copying is skipped once the SUCCESS file exists with content, so the other files are
        // taken to be present as well.
        if (FileUtils2.isNonEmptyFile(successImagePath)) {
            return;
        }

        try {
            ImageName[] names = ImageName.values();
            for (ImageName name : names) {
                FileUtils2.copyStream(getAssets().open(name.getFileName()), new java.io.FileOutputStream(wwwPath + name.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void startWorker(int port) {
        try {
            if (this.worker == null) {
                // Three tries are allowed, at retryCount 0, 1 and 2. A fourth call sees 3 and
                // stops until onStartCommand resets the count.
                if (this.retryCount > 2) {
                    Logger2.info("AVMPL", "APP1020 - 1");    // 명시적으로 재시작하기 전에는 작업을 시작하지 않음
                    return;
                }

                Logger2.info("AVMPL", "APP1021 - " + retryCount);

                int useport = port;
                // Port 0 means pick from PORTS by retry count, so retryCount 1 gives 8280 and 2
                // gives 8380.
                if (useport == 0) {
                    useport = PORTS[retryCount%3];
                }
                this.worker = new ServerThread(this, useport);
                this.worker.setDaemon(false);
                worker.start();

                Logger2.info("AVMPL", "APP1019");
            }
        } catch (IOException e) {
            // The retry is posted rather than run inline, so it runs after this call returns with
            // worker still null. Passing port 0 makes it rotate through PORTS.
            handler.post(new Runnable() {
                public void run() {
                    retryCount++;
                    restartWorker(WebAPIService.this, 0);
                }
            });
        }
    }

    public static void restartWorker(WebAPIService service, int port) {
        service.startWorker(port);
    }

    public final void stopWorker() {
        Logger2.info("AVMPL", "APP1020 - 0");

        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Pending retries are dropped before stopping, so none of them restarts the worker
            // afterwards.
            handler.removeCallbacksAndMessages(null);
        }

        stopWorker();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if(intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        int cmd = intent.getIntExtra("cmd", 0);
        int port = intent.getIntExtra("port", 0);

        copyAssets();

        // 실행
        if (cmd == 0) {
            // From Android O on, a started service must go to the foreground, so a status
            // notification is shown before the worker starts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(PUSH_FOREGROUND_ID, AntiVirusNotificationUtil.buildStatusNotification(this));
            }

            retryCount = 0;
            startWorker(port);
        }
        // 종료
        else if (cmd == 1) {
            stopWorker();
            this.stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
