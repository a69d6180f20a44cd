/*
 * Keeps the antivirus and firewall services in step with a policy profile as clients connect, send
 * keep-alives and disconnect. startTimedOutChecker arms a repeating alarm, and startV3MP loads the
 * profile through MAPolicyManager, marks the caller connected or records it as a temporary client,
 * then starts an update whose results arrive on mControlHandler. finishV3MP, the alarm callback
 * and the handler all call setV3MPFeature to start or stop services. They then call
 * fnishIfNoClient, which shuts everything down and starts a patch check once no client is left.
 * The MAPolicyManager instance is the state these paths read and change.
 */
package com.telsarix.v3mobileplus.main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.telsarix.mobilecommon.AntiVirus.AVRTSService;
import com.telsarix.mobilecommon.Firewall.FWEngInterface;
import com.telsarix.mobilecommon.Firewall.FirewallService;
import com.telsarix.mobilecommon.Util.Application.ApplicationInfoManager;
import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;
import com.telsarix.mobilecommon.Util.ServiceUtil;
import com.telsarix.mobilecommon.Util.V3MEventReceiver;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.antivirus.V3MPlusAVInterface;
import com.telsarix.v3mobileplus.update.SmartPatchMgr;
import com.telsarix.v3mobileplus.update.SmartUpdateMgr;
import com.telsarix.v3mobileplus.update.UpdateResult;
import com.telsarix.v3mobileplus.utils.UTUIMessageManager;

public class MAController {
	
	private final String TAG = "V3MobilePlus 2.0/MAController";
	
	V3MEventReceiver mEventReceiver = null;
	Context mContext = null;
	MAPolicyManager mPolicyManager = null;
	SmartUpdateMgr mUpdateMgr = null;
	Handler mMainHandler = null;
	V3MPlusAVInterface mAVInterface = null;
	
	private final int V3MP_LOGO_VIEW_TIME = 3000;
	 
	/**
	 * Modes for isThereClient: ANY_CLIENT also counts temporary clients, while ANY_FEATURE counts
	 * only connected profile entries that grant AV or FW.
	 */
	public final static int FNISH_MODE_ANY_CLIENT	= 1;
	public final static int FNISH_MODE_ANY_FEATURE	= 2;
	
	/**
	 * fnishIfNoClient returns MAIN_SERVICE_CONTINUE while a client remains and 0 after shutting
	 * down.
	 */
	public static final int MAIN_SERVICE_CONTINUE	= 1;
	public static final int MAIN_SERVICE_STOP 		= 2;
	
	/**
	 * Timeout window in seconds (90). Both the alarm interval and checkTimeOut multiply it by
	 * 1000, giving 90000 ms.
	 */
	final int CLINET_TIMEDOUT_SECOND				= 45 * 2;
	
	/**
	 * mMainHandler is sent message 2 when mControlHandler receives message 2.
	 */
	MAController(Context context, Handler handler)
	{
		mContext = context; 
		mEventReceiver = V3MEventReceiver.getInstance(context);
		mPolicyManager = new MAPolicyManager();;
		mUpdateMgr = SmartUpdateMgr.getInstance(context);
		mMainHandler = handler;
		mAVInterface = new V3MPlusAVInterface(mContext);
	}
	
	/**
	 * Chooses one of four strings. Type 1 formats in the app name resolved from the package plus
	 * the error code, and other types format only the code. The MSG02 variants are used while
	 * isThereClient(ANY_CLIENT) still finds a client, the MSG01 variants when none remains.
	 */
	private void showErrorToastMessage(int aType, String aName, int aErrorCode)
	{
		String errMsg = null;
		
		if (isThereClient(FNISH_MODE_ANY_CLIENT))
		{
			if (aType == 1)
			{
				errMsg = String.format(mContext.getResources().getString(R.string.CFER_MSG02), ApplicationInfoManager.getApplicationName(mContext, aName), aErrorCode);
			}
			else
			{
				errMsg = String.format(mContext.getResources().getString(R.string.CFER_WEB_MSG02), aErrorCode);
			}
		}
		else
		{
			if (aType == 1)
			{
				errMsg = String.format(mContext.getResources().getString(R.string.CFER_MSG01), ApplicationInfoManager.getApplicationName(mContext, aName), aErrorCode);
			}
			else 
			{
				errMsg = String.format(mContext.getResources().getString(R.string.CFER_WEB_MSG01), aErrorCode);
			}
		}

		UTUIMessageManager.showToastMessage(mContext, errMsg, Toast.LENGTH_LONG);
	}
	
	/**
	 * Returns -1 for an empty license, a non-positive type, type 1 without a client name, or a
	 * profile that fails to load; otherwise 0. Type 1 clients are identified by clientName, all
	 * other types by license. The alarm and logo start before the profile loads, so they run even
	 * when loading fails.
	 */
	public int startV3MP(int type, String license, String clientName)
	{
		int ret = 0;
		boolean clientState = false;
		
		if (license == null || license.length() == 0 || type <= 0 || (type == 1 && (clientName == null || clientName.length() == 0)))
		{
			return -1;
		}
		
		startTimedOutChecker();
		showV3MPLogo(mContext, V3MP_LOGO_VIEW_TIME);
		
		ret = mPolicyManager.loadProfile(mContext);
		if (ret != 0)
		{
			return -1;
		}
		
		saveFWRuleVersion();
		
		if (type == 1)
		{
			clientState = mPolicyManager.isAgentAvailable(type, clientName);
		}
		else
		{
			clientState = mPolicyManager.isAgentAvailable(type, license);
		}
		
		// A caller found in the profile is marked connected. One not yet listed is held as a
		// temporary client until an update result or a newer profile resolves it.
		if (clientState)
		{
			if (type == 1)
			{
				mPolicyManager.setConnectionStatus(MAPolicyManager.STATUS_CONNECTED, type, clientName);
			}
			else
			{
				mPolicyManager.setConnectionStatus(MAPolicyManager.STATUS_CONNECTED, type, license);
			}
		}
		else
		{
			if (type == 1)
			{
				mPolicyManager.addTempClient(type, clientName);
			}
			else
			{
				mPolicyManager.addTempClient(type, license);
			}
		}

		// V3M+의 AV 기능과 FW 기능을 Profile에 따라 적용 시킨다.
		setV3MPFeature(mContext);
		
		// App clients pass their package name to the updater and web clients pass only the
		// license; progress returns on mControlHandler.
		if (mUpdateMgr != null)
		{
			if (type == 1)
			{
				mUpdateMgr.startUpdate(mControlHandler, license, clientName);
			}
			else
			{
				mUpdateMgr.startUpdate(mControlHandler, license, null);
			}
		}
		
		return ret;
	}
	
	/**
	 * Marks the client disconnected and stops services that only it needed. It shuts down if
	 * neither a connected feature nor a temporary client remains, and always returns 0.
	 */
	public int finishV3MP(int type, String name)
	{
		mPolicyManager.setConnectionStatus(MAPolicyManager.STATUS_DISCONNECTED, type, name);
		
		// V3M+의 AV 기능과 FW 기능을 Profile에 따라 적용 시킨다.
		setV3MPFeature(mContext);
		
		// 현재 연결 된 Client가 있는지 확인 하고 없으면 서비스를 내린다.
		fnishIfNoClient(FNISH_MODE_ANY_CLIENT);
		
		return 0;
	}
	
    /**
     * Runs the same shutdown steps as fnishIfNoClient's no-client branch, but does so regardless
     * of connected clients.
     */
    public int finishV3Plus()
    {
    	int ret = 0;
    	
    	shutdownService();

		mEventReceiver.destory();
		
		stopTimedOutchecker();
    	
		new SmartPatchMgr(mContext).startPatchFileCheck(mControlHandler);
    	
    	return ret;
    }
    
    public void updateKeepAliveTime(int type, String clientName)
    {
    	if (mPolicyManager != null)
    	{
    		mPolicyManager.updateKeepAliveTime(type, clientName);
    	}
    }
	 
	/**
	 * Runs on each alarm tick. Entries whose keep-alive is older than 90000 ms become
	 * disconnected, then features and shutdown are re-evaluated. For example, a client last heard
	 * from 100 s ago exceeds 90 s and is dropped.
	 */
	public void receiverTimeOutCheckerAlarm()
	{
		if (mPolicyManager != null)
    	{
    		mPolicyManager.checkTimeOut(CLINET_TIMEDOUT_SECOND * 1000);
    		
    		setV3MPFeature(mContext);
    		
    		fnishIfNoClient(FNISH_MODE_ANY_CLIENT);
    	}
	}
	
	/**
	 * The revision from fwwhitelist.dat is stored only when it is positive, so a failed read keeps
	 * the previously saved value.
	 */
	private void saveFWRuleVersion()
	{
		FWEngInterface fwInterface 	= new FWEngInterface(mContext);
		int ver 					= fwInterface.getRevision(mContext.getFilesDir() + "/fwwhitelist.dat");

		if (ver > 0)
		{
			PreferenceMgr pMgr = new PreferenceMgr(mContext);
			pMgr.setIntValue("whitelistrevision", ver);
		}
	}
	
	/**
	 * Sets a repeating broadcast on the elapsed-realtime clock to TimedOutCheckerAlarmReceiver. It
	 * first fires 90 s from now and then every 90 s. ELAPSED_REALTIME alarms do not wake the
	 * device.
	 */
	private void startTimedOutChecker()
	{
		long firstTime = SystemClock.elapsedRealtime();
		firstTime += (CLINET_TIMEDOUT_SECOND * 1000);
		
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(mContext, TimedOutCheckerAlarmReceiver.class);
		PendingIntent timedOutChecker = PendingIntent.getBroadcast(mContext, 0, i, 0);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME, firstTime, (CLINET_TIMEDOUT_SECOND * 1000), timedOutChecker);
	}
	
	/**
	 * The PendingIntent has the same target and request code 0 as in startTimedOutChecker, so it
	 * matches that alarm and cancel removes it.
	 */
	private void stopTimedOutchecker()
	{
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(mContext, TimedOutCheckerAlarmReceiver.class);
		PendingIntent timedOutChecker = PendingIntent.getBroadcast(mContext, 0, i, 0);
		am.cancel(timedOutChecker);
	}
	
	/**
	 * Shares the controller lock with setV3MPFeature, shutdownService and closeController. The
	 * mode decides whether temporary clients keep the service alive.
	 */
	synchronized int fnishIfNoClient(int mode)
	{
		int ret = MAIN_SERVICE_CONTINUE;
		if (isThereClient(mode))
		{
			ret = MAIN_SERVICE_CONTINUE;
		}
		else
		{
			shutdownService();
	    	
			mEventReceiver.destory();
			
			stopTimedOutchecker();
    		
    		new SmartPatchMgr(mContext).startPatchFileCheck(mControlHandler);
			
			ret = 0;
		}
		
		return ret;
	}
	
	synchronized void closeController()
	{
		if (mEventReceiver != null)
		{
			mEventReceiver.destory();
		}
	}
	
	/**
	 * A connected entry with neither AV nor FW does not count as a client.
	 */
	private boolean isThereClient(int mode)
	{	
		boolean ret 			= false;
		boolean profileFeature 	= false;
		
		if (mPolicyManager.isAntivirusAvailable() || mPolicyManager.isFirewallAvailable())
		{
			profileFeature = true;
		}

		boolean tempClient = mPolicyManager.isThereTempClient();
		
		if (mode == FNISH_MODE_ANY_CLIENT)
		{
			if (profileFeature || tempClient)
			{
				ret = true;
			}
		}
		else
		{
			if (profileFeature)
			{
				ret = true;
			}
		}

		return ret;
	}
	
	// V3M+의 기능 설정
	synchronized void setV3MPFeature(Context context)
	{
		boolean runningStateAV = isRunningAVService(context);
		
		if (mPolicyManager.isAntivirusAvailable())
		{
			if (runningStateAV == false)
			{
				// Smart AV 시작
				mAVInterface.onSendStartCommand();
			}
		}
		else
		{
			if (runningStateAV)
			{
				// Smart AV 중지 
				mAVInterface.onSendStopCommand();
			}
		}
		
		boolean runningStateFW = isRunningFWService(context);
		
		if (mPolicyManager.isFirewallAvailable())
		{
			if (runningStateFW == false)
			{
				// Smart FW 시작
				FWEngInterface fwInterface = new FWEngInterface(context);
				// The firewall is given the names of connected app entries plus temporary app
				// clients.
				fwInterface.onSendStartCommand(mPolicyManager.getConnectedAppClient());
			}
		}
		else
		{
			if (runningStateFW)
			{
				// Smart FW 중지 
				FWEngInterface fwInterface = new FWEngInterface(context);
				fwInterface.onSendStopCommand();
			}
		}
	}
	
	private synchronized void shutdownService()
	{
		if (isRunningAVService(mContext))
		{
			mAVInterface.onSendStopCommand();
		}
		
		if (isRunningFWService(mContext))
		{
			FWEngInterface fwInterface = new FWEngInterface(mContext);
			fwInterface.onSendStopCommand();
		}
	}
	
	/**
	 * Shows the layout as a centred toast and posts a status-bar notification with id 0, which
	 * mControlHandler hides on message 2.
	 */
	private void showV3MPLogo(Context context, int millsecs)
	{
		Toast toast = new Toast(context);
		View mFloatingView = null;
		
		LayoutInflater inflate = LayoutInflater.from(context);
		mFloatingView = inflate.inflate(R.layout.v3mplusrunlayout, null);
		toast.setView(mFloatingView);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(V3MP_LOGO_VIEW_TIME);
		toast.show();
		
		UTUIMessageManager.showNotificationOnStatusBar(mContext, 0, context.getResources().getString(R.string.SPLS_DES01), null);
	}
	
	private boolean isRunningAVService(Context context)
    {
    	// A service counts as running when ServiceUtil finds its canonical class name.
    	boolean ret = ServiceUtil.isServiceRunning(context, AVRTSService.class.getCanonicalName());
    	return ret;
    }
	
    private boolean isRunningFWService(Context context)
    {
    	boolean ret = ServiceUtil.isServiceRunning(context, FirewallService.class.getCanonicalName());
    	return ret;
    }
	
	/**
	 * Message 1 carries an UpdateResult to act on. Message 2 clears the notification and forwards
	 * 2 to mMainHandler.
	 */
	Handler mControlHandler = new Handler()
	{
		// Holds the most recent result; each message overwrites it.
		UpdateResult updateResult = null;
		
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 1:
				{
					updateResult = (UpdateResult) msg.obj;

					// On success, a firewall update first saves the new rule revision, then
					// reloads the engine so it uses the new rules.
					if(updateResult.getResult() == 0)
					{
						// FW rule revision 저장
						if (updateResult.isFWUpdated())
						{
							saveFWRuleVersion();
							new FWEngInterface(mContext).onSendReloadCommand();
						}
						
						int type			= -1;
						String pkgName		= null;
						String license 		= null;
						String clientName 	= null;
						
						// A refreshed profile reconciles temporary clients itself. Otherwise the
						// client named in the result leaves the temporary list, and an error toast
						// appears if the profile still lacks it.
						if (updateResult.isProfileUpdated())
						{
							mPolicyManager.refreshProfile(mContext);
						}
						else
						{
							// An empty package name marks a web client keyed by license (type 2);
							// otherwise it is an app client keyed by package (type 1).
							pkgName = updateResult.getPkgName();
							if(pkgName == null || pkgName.length() == 0)
							{
								type = 2;
								license = updateResult.getLicense();
							}
							else
							{
								type = 1;
								clientName = pkgName;
							}

							mPolicyManager.removeTempClient(type, clientName != null ? clientName : license);
							
							boolean clientState 	= mPolicyManager.isAgentAvailable(type, clientName != null ? clientName : license);
							if (clientState == false)
							{
								showErrorToastMessage(type, clientName != null ? clientName : license, updateResult.getErrorCode());
							}
						}
						
						setV3MPFeature(mContext);
						
						// After an antivirus update, a refresh-and-scan is sent along with whether
						// AV is granted. Without an update, a scan runs only when AV is granted.
						if (updateResult.isAVUpdated())
						{
							mAVInterface.onSendRefreshAndScanCommand(mPolicyManager.isAntivirusAvailable());
						}
						else
						{
							if (mPolicyManager.isAntivirusAvailable())
							{
								mAVInterface.onSendScanCommand();
							}
						}
						
						// ANY_FEATURE ignores temporary clients, so the service shuts down when no
						// connected entry grants AV or FW, even if temporary clients remain.
						fnishIfNoClient(FNISH_MODE_ANY_FEATURE);
					}
					else
					{	
						int type			= -1;
						String pkgName		= null;
						String license 		= null;
						String clientName 	= null;
						
						// Error type 1 drops the client: a profiled client is marked disconnected,
						// otherwise its temporary record is removed, then an error toast and
						// shutdown check follow. Other error types show a general message, remove
						// only an unprofiled temporary client and still scan when AV is granted.
						int feature = updateResult.getErrorType();
						pkgName = updateResult.getPkgName();
						if(pkgName == null || pkgName.length() == 0)
						{
							type = 2;
							license = updateResult.getLicense();
						}
						else
						{
							type = 1;
							clientName = pkgName;
						}
						
						if(feature == 1)
						{
							boolean clientState = false;
							
							clientState = mPolicyManager.isAgentAvailable(type, clientName != null ? clientName : license);
							if (clientState)
							{
								mPolicyManager.setConnectionStatus(MAPolicyManager.STATUS_DISCONNECTED, type, clientName != null ? clientName : license);
							}
							else
							{
								mPolicyManager.removeTempClient(type, clientName != null ? clientName : license);
							}
							
							showErrorToastMessage(type, clientName != null ? clientName : license, updateResult.getErrorCode());
							
							fnishIfNoClient(FNISH_MODE_ANY_CLIENT);
						}
						else
						{
							UTUIMessageManager.showToastMessage(mContext, mContext.getResources().getString(R.string.SPLS_MSG01), Toast.LENGTH_LONG);
							
							boolean clientState = mPolicyManager.isAgentAvailable(type, clientName != null ? clientName : license);
							if (clientState == false)
							{
								mPolicyManager.removeTempClient(type, clientName != null ? clientName : license);
							}

							if (mPolicyManager.isAntivirusAvailable())
							{
								mAVInterface.onSendScanCommand();
							}
							
							fnishIfNoClient(FNISH_MODE_ANY_CLIENT);
						}
					}
					break;
				}
				case 2:
				{
					updateResult = (UpdateResult) msg.obj;
					// 알림영역에 V3Plus 업데이트 아이콘 삭제
					UTUIMessageManager.hideNotificationOnStatusBar(mContext, 0);

					mMainHandler.sendEmptyMessage(2);
					break;
				}
			}
		}
	};
}
