/*
 * Keeps a static queue of pending authentication entries, alerts the user about the entry at the
 * head, and times each entry against a device clock corrected by an SNTP query. Both onCreate and
 * onStartCommand start a thread whose run() asks the platform's NTP server for the time and stores
 * clockOffset, which remainingMillis adds to System.currentTimeMillis. onStartCommand adds,
 * processes or cancels entries according to the intent type. processQueue drops expired head
 * entries, logging a timeout for each, and then alerts for the first entry still inside its
 * window. The static busy flag blocks further processing until clearBusy, setBusy or removeEntry
 * resets it, and because all queue state is static it is shared by every instance of the service.
 */
package com.telsarix.v3mobileplus.smartauth;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import com.igaworks.dfinery.internal.logging.AnalyticsLogger;
import com.igaworks.dfinery.internal.logging.Logger2;

import common.AuthNotification;
import common.SAServiceHandler;
import common.SmartAuthConfig;
import common.SmartAuthManager;
import common.SmartAuthState;

public class SAService extends Service implements Runnable {
   /**
    * elapsedRealtime at the moment the last successful SNTP response arrived.
    */
   private static long lastSyncElapsed;
   /**
    * elapsedRealtime of the last query attempt, used to allow at most one query per 5000 ms; since
    * it starts at 0, a query within the first 5 s after boot returns false.
    */
   private static long lastQueryElapsed;
   /**
    * Round trip in ms minus the server's own processing time (its transmit time minus its receive
    * time).
    */
   private static long roundTripDelay;
   public static final int TYPE_PROCESS = 1002;
   public static final int MSG_TIMEOUT = 1000;
   public static final String EXTRA_TYPE = "extra_type";
   public static final int TYPE_ADD = 1001;
   public static final int TYPE_NONE = -1;
   public static final int TYPE_CANCEL = 1003;
   public static final String EXTRA_DATA = "extra_data";
   public static final int TYPE_RESET = 1004;
   public static final String EXTRA_TIME = "extra_time";
   /**
    * processQueue uses the same 3000 ms as a literal: an entry with less time left is dropped, and
    * the timeout message fires this long before expiry.
    */
   public static final long ALERT_LEAD_MS = 3000L;
   private static final int NTP_PACKET_SIZE = 48;
   private static final int ONE_SECOND_MS = 1000;
   private static final int NTP_PORT = 123;
   private static final int RETRY_COUNT = 3;
   private static final int MAX_ATTEMPTS = 3;
   private static final int ORIGINATE_OFFSET = 32;
   private static final int REFERENCE_OFFSET = 24;
   private static final long NTP_EPOCH_OFFSET = 2208988800L;
   private static final int TRANSMIT_OFFSET = 40;
   /**
    * Corrected wall-clock time in ms at the moment the last SNTP response arrived.
    */
   private static long ntpTimeMillis;
   private static final String TAG = SAService.class.getSimpleName();
   /**
    * Static queue shared by all service instances; onStartCommand never adds two entries with the
    * same authData, and only the head entry is ever alerted on.
    */
   private static ArrayList<SAService.AuthEntry> pendingEntries = new ArrayList();
   /**
    * True while an alert is outstanding; processQueue does nothing until it is reset.
    */
   private static boolean busy = false;
   /**
    * When true, onStartCommand ignores every intent, but it still starts the NTP thread and still
    * sleeps.
    */
   public static boolean disabled = false;
   /**
    * Milliseconds added to System.currentTimeMillis to get server time; stays 0 until a query
    * succeeds.
    */
   private static long clockOffset = 0L;
   private MediaPlayer mediaPlayer = null;
   private Handler handler = new SAServiceHandler(this);

   /**
    * Static bridge so other classes can reach the private instance methods.
    */
   public static void logEvent(SAService service, String category, String event, String detail, long time) {
      service.logEvent(category, event, detail, time);
   }

   public static ArrayList getPendingEntries() {
      return pendingEntries;
   }

   public static void triggerProcessQueue(SAService service) {
      service.processQueue();
   }

   /**
    * Returns its argument, so a caller can set the flag and test it in one expression.
    */
   public static boolean setBusy(boolean value) {
      busy = value;
      return value;
   }

   @Override
   public IBinder onBind(Intent intent) {
      return null;
   }

   @Override
   public void onCreate() {
      super.onCreate();
      (new Thread(this)).start();
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      (new Thread(this)).start();

      // Blocks the calling thread for one second, so the query just started may update clockOffset
      // before any entry is timed.
      try {
         Thread.sleep(1000);
      } catch (InterruptedException e) {
      }

      boolean isDisabled = disabled;
      try {
         if (!isDisabled) {
            // A null intent throws NullPointerException here, which the catch below swallows; type
            // 1004 and unknown types fall to default and change nothing.
            switch (intent.getIntExtra("extra_type", -1)) {
               case 1001: {
                  SAService.AuthEntry newEntry = new SAService.AuthEntry();
                  newEntry.timeText = intent.getStringExtra("extra_time");
                  newEntry.authData = intent.getStringExtra("extra_data");
                  // The validity window is fixed when the entry is added: for example, 30
                  // configured seconds gives 30000 ms.
                  newEntry.offsetMillis = SmartAuthConfig.getAuthTimeoutSeconds(this.getApplicationContext()) * 1000;
                  boolean exists = false;
                  // Duplicates are matched on authData alone; a repeated add is silently ignored.
                  for (int index = 0; index < pendingEntries.size(); ++index) {
                     if (pendingEntries.get(index).authData.equals(newEntry.authData)) {
                        exists = true;
                        break;
                     }
                  }

                  if (!exists) {
                     pendingEntries.add(newEntry);
                     // Processing is started only when the queue goes from empty to one entry; a
                     // later entry waits until the head is removed and processQueue runs again.
                     if (pendingEntries.size() == 1) {
                        // Cleared first so a flag left true by an earlier entry cannot block the
                        // new one.
                        busy = false;
                        this.processQueue();
                     }
                  }
                  break;
               }
               case 1002:
                  this.processQueue();
                  break;
               case 1003:
                  // Cancels only the scheduled timeout messages; the entry itself stays in the
                  // queue.
                  this.handler.removeMessages(1000);
                  break;
               default:
                  break;
            }
         }
      } catch (Exception e) {
      }

      // 1 is START_STICKY, so the platform may restart the service with a null intent, which the
      // catch above handles.
      return 1;
   }

   public static void clearBusy() {
      busy = false;
   }

   public static boolean hasEntry(String authData) {
      if (authData == null) {
         return false;
      } else {
         for(int index = 0; index < pendingEntries.size(); ++index) {
            if (pendingEntries.get(index).authData.equals(authData)) {
               return true;
            }
         }

         return false;
      }
   }

   public static void clearEntries() {
      pendingEntries.clear();
   }

   /**
    * Removes only the first match and resets busy, so the next processQueue call can move on; if
    * nothing matches, busy is left unchanged.
    */
   public static void removeEntry(String authData) {
      if (authData == null) {
         return;
      }
      for(int index = 0; index < pendingEntries.size(); ++index) {
         if (pendingEntries.get(index).authData.equals(authData)) {
            pendingEntries.remove(index);
            busy = false;
            break;
         }
      }
   }

   public static boolean hasPendingEntries() {
      return pendingEntries.size() > 0;
   }

   /**
    * Reads a 14-digit yyyyMMddHHmmss text as UTC; a ParseException yields -1, which
    * remainingMillis turns into a large negative value, so that entry is dropped as timed out.
    */
   public static long parseTimeMillis(String timeText) {
      long millis = -1L;

      try {
         Calendar calendar = Calendar.getInstance();
         SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
         format.setTimeZone(TimeZone.getTimeZone("UTC"));
         calendar.setTime(format.parse(timeText));
         millis = calendar.getTimeInMillis();
      } catch (ParseException e) {
      }
      return millis;
   }

   // Sends one SNTP request (at most every 5 s) and stores the measured clock offset
   private static boolean queryNtpTime(String host, int timeout) {
      DatagramSocket socket = null;

      try {
         // Wall-clock and monotonic times are taken together; the response wall time is later
         // derived from elapsed ticks, so a device clock change during the request does not skew
         // it.
         long requestTime = System.currentTimeMillis();
         long requestTicks = SystemClock.elapsedRealtime();
         if (requestTicks - lastQueryElapsed < 5000L) {
            return false;
         }

         lastQueryElapsed = requestTicks;
         socket = new DatagramSocket();
         socket.setSoTimeout(timeout);
         InetAddress address = InetAddress.getByName(host);
         byte[] buffer = new byte[48];
         DatagramPacket request = new DatagramPacket(buffer, 48, address, 123);
         // 27 is 0x1B, which per SNTP means leap indicator 0, version 3 and mode 3 (client).
         buffer[0] = 27;
         long seconds = requestTime / 1000L;
         // Moves the Unix seconds to the NTP era, which counts from 1900.
         long ntpSeconds = seconds + 2208988800L;
         buffer[40] = (byte)((int)(ntpSeconds >> 24));
         buffer[41] = (byte)((int)(ntpSeconds >> 16));
         buffer[42] = (byte)((int)(ntpSeconds >> 8));
         buffer[43] = (byte)((int)(ntpSeconds >> 0));
         // Scales the millisecond part to a 32-bit binary fraction: 500 ms gives
         // 4294967296*500/1000 = 0x80000000, so byte 44 becomes 0x80; byte 47 is filled with a
         // random value instead.
         long fraction = 4294967296L * (requestTime - 1000L * seconds) / 1000L;
         buffer[44] = (byte)((int)(fraction >> 24));
         buffer[45] = (byte)((int)(fraction >> 16));
         buffer[46] = (byte)((int)(fraction >> 8));
         buffer[47] = (byte)((int)(Math.random() * 255.0D));
         socket.send(request);
         // The reply overwrites the request in the same buffer; receive blocks for at most timeout
         // ms, and a timeout exception makes the method return false.
         socket.receive(new DatagramPacket(buffer, 48));
         long responseTicks = SystemClock.elapsedRealtime();
         long responseTime = requestTime + (responseTicks - requestTicks);
         // In the reply, offset 24 holds our own transmit time echoed back (originate), 32 the
         // server's receive time and 40 the server's transmit time.
         long originateTime = readNtpTimestamp(buffer, 24);
         long receiveTime = readNtpTimestamp(buffer, 32);
         long transmitTime = readNtpTimestamp(buffer, 40);
         // The standard SNTP offset is ((receive - originate) + (transmit - response)) / 2: with
         // originate 1000, receive 1600, transmit 1610 and response 1020, this gives (600 + 590) /
         // 2 = 595 ms added to responseTime.
         ntpTimeMillis = responseTime + (receiveTime - originateTime + (transmitTime - responseTime)) / 2L;
         lastSyncElapsed = responseTicks;
         roundTripDelay = responseTicks - requestTicks - (transmitTime - receiveTime);
         // This equals the offset above, for example 595, and is what remainingMillis adds to the
         // device clock.
         clockOffset = ntpTimeMillis - responseTime;
      } catch (Exception e) {
         return false;
      } finally {
         if (socket != null) {
            socket.close();
         }
      }

      return true;
   }

   // Reads a big-endian unsigned 32-bit value
   private static long readUInt32(byte[] buffer, int offset) {
      byte first = buffer[offset];
      byte second = buffer[offset + 1];
      byte third = buffer[offset + 2];
      byte fourth = buffer[offset + 3];
      // Each signed byte is mapped to 0..255 before shifting: (byte)0xF0 is -16, and (-16 & 0x7f)
      // + 128 = 240; the result reaches at most 4294967295, which fits in a long.
      return ((long)((first & 0x80) == 128 ? (first & 0x7f) + 128 : (int)first) << 24)
            + ((long)((second & 0x80) == 128 ? (second & 0x7f) + 128 : (int)second) << 16)
            + ((long)((third & 0x80) == 128 ? (third & 0x7f) + 128 : (int)third) << 8)
            + ((fourth & 0x80) == 128 ? (fourth & 0x7f) + 128 : (int)fourth);
   }

   // Converts an NTP timestamp (seconds since 1900 plus fraction) to Unix milliseconds
   private static long readNtpTimestamp(byte[] buffer, int offset) {
      long seconds = readUInt32(buffer, offset);
      long fraction = readUInt32(buffer, offset + 4);
      // Subtracting 2208988800 s moves the time to the Unix epoch; a fraction of 0x80000000 adds
      // 1000*2147483648/4294967296 = 500 ms.
      return (seconds - 2208988800L) * 1000L + (1000L * fraction) / 4294967296L;
   }

   public static long remainingMillis(long startMillis, int validMillis) {
      // Example: a start time T with a valid window of 30000 ms, and a corrected clock reading
      // T+10000, leave 20000 ms; the result is negative once the window has passed.
      return validMillis + startMillis - (System.currentTimeMillis() + clockOffset);
   }

   private void logEvent(String category, String event, String detail, long time) {
      AnalyticsLogger.logEnd(this.getApplicationContext(), category, event, detail, time);
   }

   private void processQueue() {
      // Locks only this instance, while the queue and busy are static.
      synchronized (this) {
         if (!busy) {
            // With nothing left, the service records that it is no longer running and stops
            // itself.
            if (pendingEntries.size() == 0) {
               SmartAuthState.getInstance(this.getApplicationContext()).setServiceRunning(false);
               this.stopSelf();
               return;
            }

            Context context = this.getApplicationContext();
            long timeoutMillis = SmartAuthConfig.getAuthTimeoutSeconds(this.getApplicationContext()) * 1000;

            for (int index = 0; index < pendingEntries.size(); ++index) {
               AuthEntry pendingEntry = pendingEntries.get(index);
               // Uses the window stored in the entry, but compares the result against the window
               // configured now.
               long remTime = remainingMillis(parseTimeMillis(pendingEntry.timeText), pendingEntry.offsetMillis);
               // Less than 3000 ms left is too late to act on; more than the configured window
               // means the start time lies ahead of the corrected clock. For example, remTime
               // 20000 with a 30000 ms window passes the check.
               if (remTime >= 3000L && remTime <= timeoutMillis) {
                  // Set before alerting, so later processQueue calls return at once until
                  // something clears the flag.
                  busy = true;
                  boolean locked = this.isKeyguardLocked(this.getApplicationContext());
                  // Unlocked and awake: the service plays a sound, vibrates once for 700 ms and
                  // fires the intent at once, and it schedules no timeout message on this path.
                  if (!locked && this.isDeviceAwake(this.getApplicationContext())) {
                     try {
                        // Type 2 is the default notification sound, played on stream 5
                        // (notification) only when that stream's volume is not 0; an IOException
                        // skips the sound but the vibration still runs.
                        Uri ringtoneUri = RingtoneManager.getDefaultUri(2);
                        this.mediaPlayer = new MediaPlayer();
                        this.mediaPlayer.setDataSource(this, ringtoneUri);
                        if (((AudioManager)this.getSystemService("audio")).getStreamVolume(5) != 0) {
                           this.mediaPlayer.setAudioStreamType(5);
                           this.mediaPlayer.setLooping(false);
                           this.mediaPlayer.prepare();
                           this.mediaPlayer.start();
                        }
                     } catch (IOException e) {
                     }

                     ((Vibrator)this.getSystemService("vibrator")).vibrate(new long[]{0L, 700L}, -1);

                     try {
                        // Builds the notification's intent with request code 1 and sends it right
                        // away; a CanceledException also ends processing, with busy still true.
                        AuthNotification.createPendingIntent(this.getApplicationContext(), 1, pendingEntry.timeText, pendingEntry.authData, pendingEntry.offsetMillis).send();
                        return;
                     } catch (PendingIntent.CanceledException e) {
                        return;
                     }
                  }

                  // Reached when locked or when the screen is off; the last argument is true only
                  // when the device is not locked.
                  AuthNotification.show(this.getApplicationContext(), pendingEntry.timeText, pendingEntry.authData, pendingEntry.offsetMillis, !locked);
                  // Sends MSG_TIMEOUT with arg1 set to the remaining whole seconds and obj set to
                  // authData, 3000 ms before expiry: remTime 20000 gives arg1 20 and a delay of
                  // 17000 ms.
                  this.handler.sendMessageDelayed(this.handler.obtainMessage(1000, (int)(remTime / 1000L), 0, pendingEntry.authData), remTime - 3000L);
                  return;
               }

               // Entry is outside the valid window: report the timeout and drop it
               this.logEvent("AUTHENTICATOR", "AUTH_TIMEOUT",
                     SmartAuthManager.getInstance(context).getSessionId() + "_" + remTime / 1000L,
                     SmartAuthManager.getInstance(context).getSessionTime());
               // The dropped entry is always the head: index goes back to -1, the loop increments
               // it to 0 again, and the new head is examined next.
               --index;
               pendingEntries.remove(0);
            }
         }
      }
   }

   private boolean isKeyguardLocked(Context context) {
      // True while the keyguard restricts input, which means the device is locked.
      return ((KeyguardManager)context.getSystemService("keyguard")).inKeyguardRestrictedInputMode();
   }

   private boolean isDeviceAwake(Context context) {
      PowerManager powerManager = (PowerManager)context.getSystemService("power");
      // isInteractive exists from API 21; older devices fall back to isScreenOn.
      boolean interactiveApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
      return !interactiveApi ? powerManager.isScreenOn() : powerManager.isInteractive();
   }

   @Override
   public void run() {
      try {
         // Looks up the platform's own NTP server and timeout settings by name; if an identifier
         // is missing, getString or getInteger throws, and the error is logged without any query
         // being made.
         int serverId = Resources.getSystem().getIdentifier("config_ntpServer", "string", "android");
         String server = this.getApplicationContext().getResources().getString(serverId);
         int timeoutId = Resources.getSystem().getIdentifier("config_ntpTimeout", "integer", "android");
         queryNtpTime(server, this.getApplicationContext().getResources().getInteger(timeoutId));
      } catch (Exception e) {
         this.logError(TAG, e);
      }
   }

   private void logError(String tag, Throwable error) {
      Logger2.error(tag, error);
   }

   private void logMessage(String tag, String message) {
   }

   /**
    * An inner, non-static class, so each entry holds a reference to the service that created it;
    * the private constructor limits creation to this file.
    */
   public class AuthEntry {
      /**
       * Start time as yyyyMMddHHmmss UTC text, read by parseTimeMillis.
       */
      public String timeText;
      /**
       * Identifies the entry for duplicate checks, removal and the timeout message.
       */
      public String authData;
      /**
       * Length of the validity window in ms, counted from the start time.
       */
      public int offsetMillis;

      private AuthEntry() {
      }
   }

}
