/*
 * Background service that drives the realtime scan. onStartCommand dispatches the integer extra
 * "realtimescan" to start scan threads, stop and reschedule, open the result screen, scan one
 * installed package, clear results or exit. Found items go into pendingItems, are merged by key
 * into detectedItems, saved to "rts.lst" and handed to the application object in commitResults. A
 * 30-second wakeup alarm aimed at AVRTSPSReceiver restarts scanning after a stop, and most paths
 * cancel that same alarm first. The public static methods take the instance as a parameter, so
 * outside thread and listener classes can reach its private state and actions.
 */
package com.telsarix.v3mobileplus.antivirus;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import com.telsarix.enginesdk.SDKManager;
import com.telsarix.enginesdk.av.ListScanElement;
import com.telsarix.mobilecommon.AntiVirus.AVDetectedItem;
import com.telsarix.v3mobileplus.main.V3MPApplication;
import com.telsarix.v3mobileplus.main.V3MPMainService;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

import internal.ActivityUtil;
import internal.AppLogger;
import internal.BackgroundTaskThread;
import internal.DetectedItemStore;
import internal.EngineHelper;
import internal.InstalledAppScanThread;
import internal.RealtimeScanThread;
import internal.ResultCommitHelper;
import internal.ScanEngine;
import internal.ScanResultListener;

public class AVRTSService extends Service
{
	/**
	 * Current result set. saveDetectedItems replaces entries here by key or appends new ones, and
	 * several commands empty it.
	 */
	private ArrayList<AVDetectedItem> detectedItems = null;			// detected items
	/**
	 * Items waiting to be merged into detectedItems. saveDetectedItems empties it after every
	 * merge, and command 10 and onDestroy clear it too.
	 */
	private ArrayList<AVDetectedItem> pendingItems = null;			// pending items
	/**
	 * Created in initialize and reached from outside only through getPendingPackages; the
	 * concurrent queue can be used from several threads.
	 */
	private ConcurrentLinkedQueue<String> pendingPackages = null;   // pending package list

	/**
	 * Static, so the value is shared by all instances and outlives one service object. Command 11
	 * and setScanRunning are the only writers.
	 */
	private static boolean scanRunning = false;						// scan running flag / realtime scan state에 의해 변경 됨
	/**
	 * Static. runEngineScan sets it, and setScanRequested can reset it from outside.
	 */
	private static boolean scanRequested = false;					// engine scan 요청 flag
	private int runningCount = 0;                                   // 실행 횟수 counter
	private AlarmManager alarmManager = null;						// alarm manager
	/**
	 * Only command 9 clears it. After that, runEngineScan returns before it starts an engine scan.
	 */
	private boolean running = true;  								// service running flag
	private ScanEngine engine = null;								// realtime engine
	private V3MPApplication app = null;
	private ResultCommitHelper commitHelper = null;

    @Override
    public IBinder onBind(Intent arg0)
    {
	    return null;
    }
    
    @Override
    public void onCreate()
    {
	    initialize();
    }
    
    @Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// The intent can be null when the system restarts a sticky service; in that case no
		// command runs and only the super result is returned.
		if(null == intent)
			return super.onStartCommand(intent, flags, startId);
		
		// A missing extra reads as 0, which falls to the default case and does nothing.
		int realtimescanCmd = intent.getIntExtra("realtimescan", 0);

		switch(realtimescanCmd)
		{
			case 2: // start background scan
				startRealtimeScan();
				break;
			case 3: // stop background scan
				stopScan();
				break;
			case 6: // open realtime scan result activity
			case 8:
				openResultActivity();
				break;
			case 7: // installed app check
				scanInstalledApp(intent.getStringExtra("installedApp"));
				break;
			// Clearing running stops later engine scans, and cancelling the alarm keeps
			// AVRTSPSReceiver from starting the service again, before the service stops itself.
			case 9: // exit background scan
				running = false;
				cancelAlarm();
				stopSelf();
				break;
			case 10: // clear realtime scan result
				if(null != pendingItems)
					pendingItems.clear();
				if(null != detectedItems)
					detectedItems.clear();
				cancelAlarm();
				break;
			case 11: // realtime scan state changed
				// The flag is forced true first, so the early return at the top of
				// onRealtimeScanChanged never fires on this path.
				scanRunning = true; // 항상 true
				onRealtimeScanChanged(intent.getBooleanExtra("realtimescanrunning", false));
				break;
			default:
				break;
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		if(null != pendingItems)
			pendingItems.clear();
		if(null != detectedItems)
			detectedItems.clear();
	}

	/**
	 * Turning realtime scan on drops the restart alarm and both result lists, then runs the
	 * result-screen flow, which also starts a background task. Turning it off stops the service.
	 */
	private void onRealtimeScanChanged(boolean realtimescanrunning)
	{
		// service가 실행 중이지 않은 경우
		if(false == scanRunning)
			return;
		
		// real-time scan on
		if(realtimescanrunning)
		{
			cancelAlarm();
			
			if(null != pendingItems)
				pendingItems.clear();
			if(null != detectedItems)
				detectedItems.clear();
			
			// open real-time scan result
			openResultActivity();
		}
		// real-time scan off
		else
		{
			// kill AVRTSService
			stopSelf();
		}
	}
	
	/**
	 * A null package name is ignored. Otherwise each call starts its own InstalledAppScanThread,
	 * so several installs in a row give threads that run side by side.
	 */
	private void scanInstalledApp(String packageName)
	{
		if(null == packageName)
			return;
		
		Thread installedAppScanThread = new InstalledAppScanThread(this, packageName);
		installedAppScanThread.start();
	}
	
	private void startBackgroundTask()
	{
		(new BackgroundTaskThread(this)).start();
	}

	@SuppressWarnings("unused")
	private void restartScan()
	{
		cancelAlarm();
		
		// start background task
		startBackgroundTask();
	}
	
	private void startRealtimeScan()
	{
		Thread realtimeScionThread = new RealtimeScanThread(this);
		realtimeScionThread.start();
	}
	
	// start V3 background scan
	private void runEngineScan()
	{		
		// 이미 요청되었고 scan 중이 아닌 경우 재요청하지 않음
		if(true == scanRequested && false == scanRunning)
			return;
		else
			scanRequested = true;
		
		// detected items init
		if(null == detectedItems)
			return;
		
		// The guard above returns only when a scan was already requested and scanRunning is false;
		// every other call sets scanRequested, so the first call always gets through. A null list
		// means initialize has not run yet. The list is emptied so results from the previous pass
		// do not mix with the new scan.
		detectedItems.clear();
		
		if(!running)
			return;
		
		// Builds a scan request with a null target and the fixed type, level, option and
		// non-recursive settings. Results are delivered to a ScanResultListener that holds this
		// service.
		ListScanElement elem = (
				new ListScanElement.Builder(getApplicationContext())
		            .setTarget(null)
		            .setScanType(2)
		            .setScanLevel(1)
		            .setScanOption(0)
		            .setRecursive(false)
		            .build() );
		
		// A null engine skips the scan without notice, and an engine exception is only printed; in
		// both cases scanRequested stays true.
		try
		{
			if(engine != null)
				engine.scan(elem, new ScanResultListener(this));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs from onCreate, so the lists, queue, helper and engine exist before any command is
	 * handled. commitHelper is fetched only if it is still null.
	 */
	private void initialize()
	{
		// init array lists
		pendingItems = new ArrayList<AVDetectedItem>();
		detectedItems = new ArrayList<AVDetectedItem>();
		//app settings
		app = (V3MPApplication)getApplication();
		pendingPackages = new ConcurrentLinkedQueue<String>();
		if(commitHelper == null)
			commitHelper = ResultCommitHelper.getInstance(this);
		// init engine
		loadEngine();
	}
	
	/**
	 * Clears the alarm and the detected list. The result activity is sent the finish_state flag
	 * only when it is already running. A background task thread is started in either case.
	 */
	private void openResultActivity()
	{
		// cancel alarm
		cancelAlarm();
		
		// detected items clear
		if(null != detectedItems)
			detectedItems.clear();

		String className = "com.telsarix.v3mobileplus.antivirus.V3MPlusAVRTSResultActivity";
		if(true == ActivityUtil.isActivityRunning(AVRTSService.this, className))
		{
			Intent resultintent = new Intent(AVRTSService.this, V3MPlusAVRTSResultActivity.class);
			resultintent.putExtra("finish_state", true);
			// NEW_TASK is needed to start an activity from a service context, and SINGLE_TOP hands
			// the intent to the running instance instead of creating a new one.
			resultintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
										  Intent.FLAG_ACTIVITY_SINGLE_TOP |
										  Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			
			startActivity(resultintent);
		}

		startBackgroundTask();
	}
	
	// stop scan and schedule restart
	private void stopScan()
	{
		// cancel alarm
        cancelAlarm();
		
		// detected items clear
		if(null != detectedItems)
			detectedItems.clear();

		// Cancelling first and then scheduling leaves one pending restart, because both calls
		// build the same receiver intent with request code 0.
		scheduleAlarm();
	}

	/**
	 * The merge and the "rts.lst" save finish before commitHelper.commit and notifyResult are
	 * called.
	 */
	private void commitResults()
	{
		// save App-Data(DetectedItem)
		saveDetectedItems();
		commitHelper.commit();
		commitHelper.notifyResult();
	}
	
	private void saveDetectedItems()
	{
		if(null != pendingItems)
		{
			// save detected items
			if(pendingItems.size() > 0)
			{
				try
				{
					for(int i=0; i<pendingItems.size(); i++)
					{
						// Each pending item overwrites every detected item with the same key, or
						// is appended when no key matches. For example, detected keys {A,B} plus
						// pending {B,C} give {A,B(new),C}.
						if(!replaceDetectedItem(pendingItems.get(i)))
							detectedItems.add(pendingItems.get(i));
					}
				}
				catch(Exception e) { e.printStackTrace(); }

				// The pending list is cleared after the loop whether or not the loop finished.
				pendingItems.clear();
			}
		}

		// The file is written on every call, even when nothing was pending, and the same list is
		// then given to the application object.
		new DetectedItemStore(this).save(detectedItems, "rts.lst");
		
		// v3mp application에 저장
		app.addDetectedItems(detectedItems);
	}
	
	/**
	 * Compares keys with equals and keeps looping after a match, so every entry with that key is
	 * replaced. Returns false for a null or empty list.
	 */
	private boolean replaceDetectedItem(AVDetectedItem item)
	{
		boolean replaced = false;
		
		if(null != detectedItems)
		{
			if(detectedItems.size() > 0)
			{
				for(int i=0; i<detectedItems.size(); i++)
				{
					if(detectedItems.get(i).key.equals(item.key))
					{
						detectedItems.set(i, item);
						replaced = true;
					}
				}
			}
		}
		
		return replaced;
	}

	/**
	 * Sets the AVRTSPSReceiver broadcast for 30000 ms after now on the elapsed-time clock with
	 * device wakeup. API 23 and later use setExactAndAllowWhileIdle so the alarm also fires in
	 * Doze, API 19 to 22 use setExact, and older versions use the inexact set.
	 */
	private void scheduleAlarm()
	{
		/* 30초 후 scan 재개를 alarm manager에 등록 */
        long when = SystemClock.elapsedRealtime();
        
        // alarm manager
        alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        
        // receiver intent
        Intent scanIntent = new Intent(this, AVRTSPSReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent each time, so a new
        // schedule replaces an earlier pending alarm.
        PendingIntent scanPendingIntent = PendingIntent.getBroadcast(this, 0, scanIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        // Set the AlarmManager service
        if(Build.VERSION.SDK_INT >= 23)
        	alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, (when + 30000), scanPendingIntent);
        else if(Build.VERSION.SDK_INT >= 19)
        	alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, (when + 30000), scanPendingIntent);
        else
        	alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, (when + 30000), scanPendingIntent);
	}

	private void cancelAlarm()
	{
		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		// The PendingIntent is rebuilt with the same component and request code as scheduleAlarm,
		// because cancel only removes an alarm whose intent matches.
		am.cancel(PendingIntent.getBroadcast(this, 0, new Intent(this, AVRTSPSReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
	}
	
	// init engine to scan
	private void loadEngine()
	{
		// Uses the existing SDKManager singleton when there is one, and otherwise loads a manager
		// through EngineHelper. If engine 1 is still null, it loads a manager once more and asks
		// again.
		try
		{
			EngineHelper.initialize(getApplicationContext());
			
			SDKManager mSDKManager = SDKManager.getInstance();
			
			if(mSDKManager != null)
				engine = (ScanEngine)mSDKManager.getEngine(1);
			
			else
			{
				mSDKManager = EngineHelper.loadSdkManager(getApplicationContext());
				engine = (ScanEngine)mSDKManager.getEngine(1);
			}
			
			if(engine == null)
			{
				SDKManager mSDKManager1 = EngineHelper.loadSdkManager(getApplicationContext());
				engine = (ScanEngine)mSDKManager1.getEngine(1);
			}
			
			AppLogger.log("AVMPL", "APP1006 - 0");
		}
		catch(IllegalStateException e)
		{
			// After an IllegalStateException it only reloads the SDK manager, and engine keeps
			// whatever value it had.
			e.printStackTrace();
			EngineHelper.loadSdkManager(getApplicationContext());
		}
		catch(Exception e)
		{
			// Any other failure logs -1 and sends command 6 to V3MPMainService.
			AppLogger.log("AVMPL", "APP1006 - " + -1);
			e.printStackTrace();
			Intent mainService = new Intent(getApplicationContext(), V3MPMainService.class);
			mainService.putExtra("CMD_MAIN", 6);
			getApplicationContext().startService(mainService);
		}
	}
	
	// getters
	public static boolean isRunning(AVRTSService service)
	{
		return service.running;
	}
	
	public static int getRunningCount(AVRTSService service)
	{
		return service.runningCount;
	}
	
	/**
	 * Returns the value just assigned.
	 */
	public static V3MPApplication setApplication(AVRTSService service, V3MPApplication app)
	{
		service.app = app;
		return service.app;
	}
	
	public static ArrayList<AVDetectedItem> getDetectedItems(AVRTSService service)
	{
		return service.detectedItems;
	}
	
	public static boolean isScanRunning()
	{
		return scanRunning;
	}
	
	public static boolean setScanRunning(boolean s)
	{
		scanRunning = s;
		return scanRunning;
	}
	
	public static boolean setScanRequested(boolean s)
	{
		scanRequested = s;
		return scanRequested;
	}
	
	public static ConcurrentLinkedQueue<String> getPendingPackages(AVRTSService service)
	{
		return service.pendingPackages;
	}
	
	public static ArrayList<AVDetectedItem> getPendingItems(AVRTSService service)
	{
		return service.pendingItems;
	}
	
	public static ScanEngine getEngine(AVRTSService service)
	{
		return service.engine;
	}
	
	// static method to scan
	public static void startScan(AVRTSService service)
	{		
		service.runEngineScan();
	}
	
	public static void finishScan(AVRTSService service)
	{
		service.commitResults();
	}
	
	public static void cancelAlarmOf(AVRTSService service)
	{
		service.cancelAlarm();
	}
	
	public static void scheduleAlarmOf(AVRTSService service)
	{
		service.scheduleAlarm();
	}

	public static void initEngine(AVRTSService service)
	{
		service.loadEngine();
	}
	
	public static V3MPApplication getApplication2(AVRTSService service)
	{
		return service.app;
	}
	
	public static int incrementRunningCount(AVRTSService service)
	{
		// Post-increment returns the count before the change, for example 0 when the count becomes
		// 1.
		return service.runningCount++;
	}
	
	public static int decrementRunningCount(AVRTSService service)
	{
		// Post-decrement likewise returns the count before it drops.
		return service.runningCount--;
	}
}
