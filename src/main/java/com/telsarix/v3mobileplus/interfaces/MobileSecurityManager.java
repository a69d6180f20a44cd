/*
 * Connects the host app to an external app's bound service, sends it task requests signed with a
 * fresh auth key, and relays the service's callbacks to registered listener lists. executeRequest
 * is the entry point: it saves requestType and requestData, binds through bindWithRetry, then
 * either runs the task at once or leaves it to serviceConnection's onServiceConnected. That method
 * registers remoteCallback, pushes config, runs the task and sets bindState to 2. getInstance must
 * run first, since it sets the static appContext that binding, package checks and auth key
 * generation read. A pending auth token, once set, is consumed by whichever path runs the task
 * first.
 */
package com.telsarix.v3mobileplus.interfaces;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.igaworks.dfinery.internal.callback.EventCallback;
import com.igaworks.dfinery.internal.callback.ResultCallback;
import com.igaworks.dfinery.internal.callback.MessageCallback;
import com.igaworks.dfinery.internal.callback.ListCallback;
import com.igaworks.dfinery.internal.packages.PackageEnabledChecker;
import com.telsarix.mobilecommon.AuthManager.AuthManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class MobileSecurityManager {
	
	public static MobileSecurityManager instance 		= null;
	/**
	 * Replaced on every getInstance call, so the most recent caller's context is used for later
	 * binding and unbinding.
	 */
	public static Context appContext					= null;
	
	public final String packageName 					= "com.telsarix.v3mobileplus";
	public final String marketUrl 						= "market://details?id=com.telsarix.v3mobileplus";
	
	public final long timeoutMillis						= 60 * 1000;
	/**
	 * Values set in this class: 0 initially, 1 while a type 1 or 4 request waits for the
	 * connection, 2 once onServiceConnected has run the task, and 3 during a type 2 request.
	 */
	public int bindState								= 0;	// 이 객체의 서비스 바인드 상태
	
	/**
	 * executeRequest stores its rootCheckScope argument here for every type except 4; while it is
	 * positive, request failures are also reported through notifyErrorListeners.
	 */
	public int lastErrorCode							= 0;
	public boolean pendingRetry							= false;
	/**
	 * Saved before binding because onServiceConnected runs later and reads these to decide which
	 * task to run.
	 */
	public int requestType								= 1;
	public String requestData							= null;
	
	/**
	 * Null until onServiceConnected runs; unbindCurrentService and onServiceDisconnected reset it
	 * to null, so callers check it and usually binder liveness too.
	 */
	public V3MobilePlusCommand serviceInterface			= null;
	/**
	 * The lists are raw, so each dispatch loop casts its entries: eventListeners to
	 * ResultCallback, threatListListeners to ListCallback, threatAppListeners to MessageCallback
	 * and rootCheckListeners to EventCallback.
	 */
	public ArrayList eventListeners						= null;
	public ArrayList threatListListeners				= null;
	public ArrayList threatAppListeners					= null;
	public ArrayList errorListeners						= null;
	public ArrayList rootCheckListeners					= null;
	public OptionsElementInternal options;
	/**
	 * Holds the appInfoJson of type 1 and 4 requests; a type 2 request unbinds only when this set
	 * is empty, so it does not tear down a session those requests still use.
	 */
	public HashSet pendingTaskKeys						= new HashSet();
	/**
	 * Sent to the service with setConfig on each connect; it carries OPTION_ELEMENT from
	 * setOptions and INTRO_TYPE from setIntroType.
	 */
	public Bundle config								= new Bundle();
	public int rootCheckScope							= -1;
	/**
	 * The token is passed as the package argument of doTaskForPackage and is cleared after its
	 * first use.
	 */
	public boolean hasPendingAuth						= false;
	public String pendingAuthToken						= null;
	
	// subscribe msg from Ext. ThreatApp engine
	public V3MobileRemoteCallBackInternal remoteCallback	= new V3MobileRemoteCallBackInternal.RemoteCallBackInternalStub() {
		
		@Override
		public void notifyScanResult(String packageName, String result) throws RemoteException {
			Log.e("V3PlusDebug", "remoteCallbackThreatAppScanData : " + packageName);
			// Results are delivered only when the reported package is the host app, or when the
			// host app is the external app itself.
			if(appContext.getPackageName().equals(packageName) || appContext.getPackageName().equals("com.telsarix.v3mobileplus")){
				Log.e("V3PlusDebug", "mV3PlusThreatAppListener : " + threatAppListeners.size());
				if (threatAppListeners != null && threatAppListeners.size() > 0) {
					String _result = "";
					// When the options enable filtering, the JSON goes through
					// filterThreatInfoJson first; otherwise listeners receive the raw string.
					if(options != null && options.isFilterEnabled())
						_result = filterThreatInfoJson(result);
					else 
						_result = result;
					Iterator it = threatAppListeners.iterator();
					while (it.hasNext()) {
						MessageCallback listener  = (MessageCallback) it.next();
						listener.onMessage(_result);
					}
				}
			}
		}
		
		@Override
		public void notifyPackage(String packageName) throws RemoteException {
			if (threatAppListeners != null && threatAppListeners.size() > 0) {
				Iterator it = threatAppListeners.iterator();
				while (it.hasNext()) {
					MessageCallback listener = (MessageCallback) it.next();
					if (listener != null) {
						listener.onMessage(packageName);
					}
				}
			}
		}
		
		@Override
		public void notifyCode(int resultCode) throws RemoteException {
			// For type 1 requests, codes are ignored until the task has run on connect (bindState
			// 2); after that, code 2 ends the session.
			if(requestType == 1 && bindState != 2){
				return;
			}
			if (resultCode == 2) {
				unbindCurrentService();
			}
		}
		
		@Override
		public void notifyError(int resultCode, String response)
				throws RemoteException {
			if (eventListeners != null && eventListeners.size() > 0) {
				Iterator it = eventListeners.iterator();
				while (it.hasNext()) {
					ResultCallback eventListener = (ResultCallback) it.next();
					eventListener.onFailure(resultCode, response);
				}
			}
		}
		
		@Override
		public void notifyMalwareList(List payload)
				throws RemoteException {
			if (threatListListeners != null && threatListListeners.size() > 0) {
				Iterator it = threatListListeners.iterator();
				while (it.hasNext()) {
					ListCallback listener = (ListCallback) it.next();
					if (listener != null) {
						listener.deliverList(payload);
					}
				}
			}
		}
		
		@Override
		public void notifyDetail(String packageName, int type, int state,
				String payload) throws RemoteException {
			if (appContext.getPackageName().equals(packageName) || appContext.getPackageName().equals("com.telsarix.v3mobileplus")) {
				// A positive state passes the payload's auth value, an empty result and the state;
				// otherwise the final root result is sent with state 0. A payload lacking "auth"
				// (or "root" in the final case) throws JSONException, which is logged, and no
				// listener is called.
				if (state > 0) {
					if (rootCheckListeners != null && rootCheckListeners.size() > 0) {
						try {
							JSONObject json = new JSONObject(payload);
							String auth = json.getString("auth");
							Iterator it = rootCheckListeners.iterator();
							while (it.hasNext()) {
								EventCallback listener = (EventCallback) it.next();
								listener.onEvent(type, auth, "", state);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					Log.d("V3MobilePlusInternal - AIDL", "remoteCallbackRootCheckScanData = " + payload);
					try {
						JSONObject json = new JSONObject(payload);
						String auth = json.getString("auth");
						// Calling toString on the value gives a string whether "root" holds a
						// boolean, a number or text.
						String rootResult = json.get("root").toString();
						if (rootCheckListeners != null && rootCheckListeners.size() > 0) {
							Iterator it = rootCheckListeners.iterator();
							while (it.hasNext()) {
								EventCallback listener = (EventCallback) it.next();
								listener.onEvent(type, auth, rootResult.toString(), 0);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	public final Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
		
		@Override
		public void handleMessage(Message message) {
			// Reports 110 at most once per arming, because pendingRetry is cleared straight after.
			if (lastErrorCode > 0 && pendingRetry) {
				notifyErrorListeners(110);
				pendingRetry = false;
			}
		}
	};
	
	// binding from Ext. ThreatApp engine
	public ServiceConnection serviceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			serviceInterface = V3MobilePlusCommand.V3MobilePlusCommandStub.asInterface(service);
			
			// requestType is the value executeRequest saved before it started the bind.
			switch (requestType) {
			// Type 4 sets the root-check scope first, preferring the options' scope over the
			// stored field, then falls through to the type 1 path.
			case 4:
				if (serviceInterface != null) {
					try {
						if (options != null)
							serviceInterface
									.setRootCheckScope(options.getRootCheckScope());
						else
							serviceInterface.setRootCheckScope(rootCheckScope);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				// fall through
			case 1:
				if(serviceInterface != null){
					try {
						// The class loader is set so the service can unmarshal the parcelable
						// options stored in the bundle.
						config.setClassLoader(getClass().getClassLoader());
						serviceInterface.setConfig(config);
						serviceInterface.registerCallback(remoteCallback);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if(hasPendingAuth && pendingAuthToken != null){
						doTaskForPackage(requestType, requestData, pendingAuthToken);
						hasPendingAuth = false;
						pendingAuthToken = null;
					} else
						doTaskForSelf(requestType, requestData);
					
					if (eventListeners != null && eventListeners.size() > 0) {
						Iterator it = eventListeners.iterator();
						while (it.hasNext()) {
							ResultCallback eventListener = (ResultCallback) it.next();
							eventListener.onComplete();
						}
					}
					
					// Marks the session as live, so later type 1 or 4 requests run their task
					// directly inside executeRequest instead of waiting for a connection.
					bindState = 2;
				}
				break;
			// Type 2 is one-shot: run the task, then unbind straight away.
			case 2:
				if (serviceInterface != null && serviceInterface.asBinder().isBinderAlive()) {
					if(hasPendingAuth && pendingAuthToken != null){
						doTaskForPackage(requestType, requestData, pendingAuthToken);
						hasPendingAuth = false;
						pendingAuthToken = null;
					}
					else 
						doTaskForSelf(requestType, requestData);
					unbindCurrentService();
				}
				break;
			case 3:
				if (serviceInterface != null && serviceInterface.asBinder().isBinderAlive()) {
					try {
						String scanData = doTaskForSelf(requestType, requestData);
						// For example, the failure default "-1|0" gives "-1", so the service is
						// unbound; a reply starting with "0" keeps the binding.
						String returnCode = (scanData.split("\\|"))[0];
						if(!returnCode.equals("0"))
							unbindCurrentService();
					} catch (Exception e) {
						// do nothing
					}
				}
				break;
			default:
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Only the interface is cleared; bindState keeps its value.
			serviceInterface = null;
		}
	};
	
	/**
	 * The options field is always stored, and filtering and scope use it, but it reaches config
	 * only when the external app is not outdated; otherwise 112 is returned.
	 */
	public int setOptions(OptionsElementInternal options) {
		this.options = options;
		if (false == isAppOutdated(appContext)) {
			config.setClassLoader(getClass().getClassLoader());
			config.putParcelable("OPTION_ELEMENT", options);
		} else
			return 112;
		return 0;
	}
	
	/**
	 * Takes effect the next time config is sent, either on connect or on a type 1/4 request in a
	 * live session.
	 */
	public void setIntroType(int type){
		config.putInt("INTRO_TYPE", type);
	}
	
	public static MobileSecurityManager getInstance(Context context) {
		if (instance == null) {
			synchronized (MobileSecurityManager.class) {
				if (instance == null)
					instance = new MobileSecurityManager();
			}
		}
		// Runs even when the instance already exists, so the context is refreshed on every call.
		appContext = context;
		return instance;
	}
	
	public MobileSecurityManager() {
		eventListeners		= new ArrayList();
		threatListListeners	= new ArrayList();
		threatAppListeners	= new ArrayList();
		errorListeners		= new ArrayList();
		rootCheckListeners	= new ArrayList();
	}
	
	/**
	 * Any failure, including a null serviceInterface, is swallowed.
	 */
	public final void activateProtection(){
		try{
			serviceInterface.activateV3MobilePlus( );
		}
		catch(Exception ignore) {}
	}
	
	/**
	 * Returns -1 when unbound or when a remote call throws; otherwise it returns
	 * checkThreatScanStatus's code, and the scan starts only when that code is 0.
	 */
	public synchronized int startThreatAppScanWithInfo(int type, String appInfoJson) {
		int rv = -1;
		try {
			if (serviceInterface != null && true == serviceInterface.asBinder().isBinderAlive()) {
				if((rv = checkThreatScanStatus(appInfoJson)) == 0){
					serviceInterface.startThreatAppScanWithInfo(appInfoJson, type);
				}
			}
		} catch (Exception e) {
			// do nothing
		}
		return rv;
	}
	
	public final void notifyErrorListeners(int rv) {
		if (errorListeners != null && errorListeners.size() > 0) {
			Iterator it = errorListeners.iterator();
			if (it.hasNext()) {
				it.next();
				throw null;
			}
		}
	}
	
	/**
	 * Generates a new auth key per call and tries the versioned call first, falling back to doTask
	 * when it returns null; a second null or any exception yields "-1|0".
	 */
	public final String doTaskForSelf(int type, String data){
		String authKey = AuthManager.getInstance(appContext).generateAuthKey();
		String rv = null;
		try {
			rv = serviceInterface.doTaskWithVersion(authKey, type, appContext.getPackageName(), data, "2.5.20.181");
			if (null == rv) {
				rv = serviceInterface.doTask(authKey, type, appContext.getPackageName(), data);
				if (null == rv) {
					throw new NullPointerException();
				}
			}
		} catch (Exception e) {
			return "-1|0";
		}
		return rv;
	}
	/**
	 * Same flow as doTaskForSelf, but the caller supplies the package argument instead of the host
	 * app's package name.
	 */
	public final String doTaskForPackage(int type, String data, String packageName) {
		String authKey = AuthManager.getInstance(appContext).generateAuthKey();
		String rv = null;
		try {
			rv = serviceInterface.doTaskWithVersion(authKey, type, packageName, data, "2.5.20.181");
			if (null == rv) {
				rv = serviceInterface.doTask(authKey, type, packageName, data);
				if (null == rv) {
					throw new NullPointerException();
				}
			}
		} catch (Exception e) {
			return "-1|0";
		}
		return rv;
	}
	
	/**
	 * True unless the external package is installed with versionCode above 1964: 1964 counts as
	 * outdated, 1965 does not. A missing package also gives true.
	 */
	public boolean isAppOutdated(Context context) {
		boolean isOutdated = true;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(packageName,
					PackageManager.GET_META_DATA);
			int versionCode = info.versionCode;
			if (versionCode > 1964)
				isOutdated = false;
		} catch (Exception e) {
			e.printStackTrace();
			isOutdated = true;
		}
		return isOutdated;
	}
	
	/**
	 * Duplicates and null are accepted here, unlike addRootCheckListener, which skips duplicates.
	 */
	public synchronized void addEventListener(ResultCallback listener) {
		if (eventListeners != null)
			eventListeners.add(listener);
	}
	
	public synchronized void removeEventListener(ResultCallback listener) {
		if(eventListeners != null && eventListeners.contains(listener)){
			eventListeners.remove(listener);
		}
	}
	
	/**
	 * Returns 108 when the service reports the app unusable, the service's own permission code
	 * when it is usable, and -1 when unbound or a call throws.
	 */
	public synchronized int checkThreatScanStatus(String appInfoJson) {
		if (serviceInterface != null && true == serviceInterface.asBinder().isBinderAlive()) {
			try {
				if(serviceInterface.isThreatAppUsable(appInfoJson))
					return serviceInterface.checkThreatAppScanPermission();
				else 
					return 108;
			} catch (Exception e) {
				// do nothing
			}
		}
		return -1;
	}
	
	/**
	 * Asks the service for permission only when the status is 109; a failing request turns the
	 * result into -1, and other codes pass through unchanged.
	 */
	public synchronized int requestThreatAppScanPermission(String appInfoJson) {
		int rv = checkThreatScanStatus(appInfoJson);
		if(rv == 109){
			try {
				serviceInterface.requestThreatAppScanPermission();
			} catch (Exception e) {
				rv = -1;
			}
		}			
		return rv;
	}
	
	/**
	 * Unlike startThreatAppScanWithInfo, this skips the permission check and returns 0 as soon as
	 * the scan call succeeds.
	 */
	public synchronized int startThreatAppScan(int type, String appInfoJson) {
		int rv = -1;
		try {
			if (serviceInterface != null && true == serviceInterface.asBinder().isBinderAlive()) {
				if(serviceInterface.isThreatAppUsable(appInfoJson)){
					serviceInterface.startThreatAppScan(appInfoJson, type);
					rv = 0;
				}
				else {
					rv = 108;
				}
			}
		} catch (Exception e) {
			rv = -1;
		}
		return rv;
	}
	
	/**
	 * Works without a binding; null is rejected but duplicates are kept.
	 */
	public synchronized boolean addThreatListListener(ListCallback listener) {
		boolean ret = false;
		if (threatListListeners != null && listener != null) {
			threatListListeners.add(listener);
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Needs a live binding; an already registered listener returns true without being added again,
	 * while null or an unbound service returns false.
	 */
	public synchronized boolean addThreatAppListener(MessageCallback listener) {
		if (serviceInterface != null && true == serviceInterface.asBinder().isBinderAlive()) {
			try {
				if(threatAppListeners.contains(listener))
					return true;
				boolean ret = false;
				if (threatAppListeners != null && listener != null) {
					threatAppListeners.add(listener);
					ret = true;
				}
				return ret;
			} catch (Exception e) {
				// do nothing
			}
		}
		return false;
	}
	
	public synchronized void addRootCheckListener(EventCallback listener){
		if(rootCheckListeners != null && !rootCheckListeners.contains(listener))
			rootCheckListeners.add(listener);
	}
	
	public synchronized void removeRootCheckListener(EventCallback listener){
		if(rootCheckListeners != null && rootCheckListeners.contains(listener))
			rootCheckListeners.remove(listener);
	}
	
	public synchronized void removeThreatAppListener(MessageCallback listener){
		if(threatAppListeners != null && threatAppListeners.contains(listener))
			threatAppListeners.remove(listener);
	}
	
	/**
	 * The callback is unregistered before unbinding, and a RemoteException from that step still
	 * lets the unbind go ahead; nothing happens if the binder is already dead.
	 */
	public final void unbindCurrentService() {
		try {
			if (serviceInterface != null && serviceInterface.asBinder().isBinderAlive()) {
				try {
					serviceInterface.unregisterCallback(remoteCallback);					
				} catch (RemoteException re) {
					// do nothing
				}
				serviceInterface = null;
				appContext.unbindService(serviceConnection);
			}
		} catch (Exception e) {
			// do nothing
		}
	}
	
	/**
	 * Binds to the named service inside the external package; 0 means only that the bind started,
	 * and the interface arrives later in onServiceConnected.
	 */
	public final int bindServiceOnce(){

		Intent binderIntent = new Intent();
		binderIntent.setComponent(new ComponentName(packageName,
				"com.telsarix.v3mobileplus.interfaces.InternalAppInterfaceService"));
		if (!appContext.bindService(binderIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
			return 103;
		}
		return 0;
	}
	
	public final boolean isAppInstalled(){
		PackageManager pm = appContext.getPackageManager();
		try {
			pm.getPackageInfo("com.telsarix.v3mobileplus", PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Tries the legacy web activity first and the other one if starting it throws; NEW_TASK is
	 * needed because appContext need not be an activity.
	 */
	public final void launchWebInterface(){
		try{
			Intent newIntent = new Intent();
			newIntent.setComponent(new ComponentName("com.telsarix.v3mobileplus","com.telsarix.v3mobileplus.interfaces.legacywebinterface.WebInterfaceActivity"));
			newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(newIntent);
		} catch(Exception  e){
			try{
				Intent newIntent = new Intent();
				newIntent.setComponent(new ComponentName("com.telsarix.v3mobileplus","com.telsarix.v3mobileplus.interfaces.interface.WebInterfaceActivity"));
				newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(newIntent);
			} catch (Exception ex) {
				// do nothing
			}
		}
	}
	
	/**
	 * Returns 101 when not installed and 0 when already bound; otherwise, after a 103 it launches
	 * the web interface and retries up to three times. For example, four failed binds return 103.
	 */
	public final int bindWithRetry(){
		if(!isAppInstalled()){
			return 101;
		}

		if (serviceInterface != null && true == serviceInterface.asBinder().isBinderAlive()) {
			return 0;
		} else {
			int rv = bindServiceOnce();
			if(rv == 103){
				byte count = 0;
				do{
					launchWebInterface();
					rv = bindServiceOnce();
					count++;
				}while(rv == 103 && count < 3);
			}
			return rv;
		}
	}
	
	public synchronized int requestWithAuthToken(int type, String appInfoJson, int rootCheckScope, String authToken) {
		return setAuthTokenAndExecute(type, appInfoJson, rootCheckScope, authToken);
	}
	
	/**
	 * The token is set before executeRequest, so whichever path runs the task calls
	 * doTaskForPackage with it.
	 */
	public final int setAuthTokenAndExecute(int type, String appInfoJson, int rootCheckScope, String authToken){
		pendingAuthToken = authToken;
		hasPendingAuth = true;
		return executeRequest(type, appInfoJson, rootCheckScope);
	}
	
	public final int executeRequest(int type, String appInfoJson, int rootCheckScope) {
		// Type 4 needs a current external app and stores the scope; other types reuse the scope
		// argument as lastErrorCode.
		if (type == 4) {
			if(isAppOutdated(appContext))
				return 112;
			else {
				this.rootCheckScope = rootCheckScope;
			}
		}
		else {
			lastErrorCode = rootCheckScope;
		}
		
		// A null appInfoJson fails with 104 before any binding is tried.
		if (null == appInfoJson) {
			if (lastErrorCode > 0) {
				notifyErrorListeners(104);
			}
			return 104;
		}
		
		if (!PackageEnabledChecker.isPackageEnabled(appContext, packageName))
			launchWebInterface();
		
		requestType = type;
		requestData = appInfoJson;
		int rv = bindWithRetry();
		// When binding fails and the package is disabled, 107 is returned whatever the bind code
		// was.
		if(rv != 0 && !PackageEnabledChecker.isPackageEnabled(appContext, packageName)) {
			if (lastErrorCode > 0)
				notifyErrorListeners(107);
			return 107;
		}
		if (rv != 0) {// fail to bind
			if (lastErrorCode > 0)
				notifyErrorListeners(rv);
			return rv;
		}
		
		// A bind result of 0 does not guarantee a connection; if serviceInterface is still null,
		// type 2 returns 0 and onServiceConnected runs the task later.
		switch (type) {
		case 2:
			if (serviceInterface != null
					&& serviceInterface.asBinder().isBinderAlive()) {
				pendingTaskKeys.remove(appInfoJson);
				try {
					bindState = 3;
					activateProtection();

					String scanResult = null;
					if(hasPendingAuth && pendingAuthToken != null){
						scanResult = doTaskForPackage(requestType, requestData, pendingAuthToken);
						hasPendingAuth = false;
						pendingAuthToken = null;
					}
					else
						scanResult = doTaskForSelf(requestType, requestData);
					
					// Any reply other than "0" has its second field parsed as the return value;
					// the failed call's default "-1|0" yields 105. A parse failure unbinds and
					// returns 103.
					if(!scanResult.equals("0")) {
						// Example: "1|7" returns 7; the failure default "-1|0" parses to 0, which
						// becomes 105.
						rv = Integer.valueOf((scanResult.split("\\|"))[1]);
						if(rv == 0)
							rv = 105;
					}

					if (pendingTaskKeys.size() == 0) {
						unbindCurrentService();
					}
				} catch (Exception e) {
					unbindCurrentService();
					return 103;
				}
			}
			return rv;
		case 4:
			// When the interface is already present the scope is set here; otherwise
			// onServiceConnected's case 4 sets it.
			if (serviceInterface != null) {
				try {
					if (options != null)
						serviceInterface.setRootCheckScope(options.getRootCheckScope());
					else
						serviceInterface.setRootCheckScope(this.rootCheckScope);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			break;
		case 1:
			break;
		// Types other than 1, 2 and 4 return the bind result without recording a key; type 3 runs
		// its task on connect.
		default:
			return rv;
		}
		
		pendingTaskKeys.add(appInfoJson);
		// Without a live session the task waits for onServiceConnected; in a live session this
		// repeats the connect path: it resends config, re-registers the callback, runs the task
		// and notifies onComplete.
		if (bindState != 2) {
			bindState = 1;
		} else if (serviceInterface != null) { // already bound
			try {
				config.setClassLoader(getClass().getClassLoader());
				serviceInterface.setConfig(config);
				serviceInterface.registerCallback(remoteCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(hasPendingAuth && pendingAuthToken != null){
				doTaskForPackage(requestType, requestData, pendingAuthToken);
				hasPendingAuth = false;
				pendingAuthToken = null;
			}
			else 
				doTaskForSelf(requestType, requestData);
			
			if (eventListeners != null && eventListeners.size() > 0) {
				Iterator it = eventListeners.iterator();
				while (it.hasNext()) {
					ResultCallback eventListener = (ResultCallback) it.next();
					eventListener.onComplete();
				}
			}
		}
		return rv;
	}
	
	/**
	 * Returns 112 when outdated, -1 when unbound or the call throws, and the service's code
	 * otherwise.
	 */
	public synchronized int checkRootCheckPermission(String appInfoJson){
		if(isAppOutdated(appContext))
			return 112;
		int rv = -1;
		if (serviceInterface != null && true == serviceInterface.asBinder().isBinderAlive()) {
			try {
				rv = serviceInterface.checkRootCheckerPermission(appInfoJson);
			} catch (Exception e) {
				rv = -1;
			}
		}
		return rv;
	}
	
	public synchronized int requestRootCheckPermission(String appInfoJson){
		if(isAppOutdated(appContext))
			return 112;
		int rv = -1;
		if (serviceInterface != null && true == serviceInterface.asBinder().isBinderAlive()) {
			try {
				rv = serviceInterface.requestRootCheckerPermission(appInfoJson);
			} catch (Exception e) {
				rv = -1;
			}
		}
		return rv;
	}
	
	/**
	 * Returns 0 only after the remote scan call succeeds; an outdated app gives 112, and an
	 * unbound service or a failure gives -1.
	 */
	public synchronized int startRootCheckScan(int type, String appInfoJson) {
		if(isAppOutdated(appContext))
			return 112;
		int rv = -1;
		try {
			if (serviceInterface != null && true == serviceInterface.asBinder().isBinderAlive()) {
				serviceInterface.startRootCheckScan(appInfoJson, type);
				rv = 0;
			}
		} catch (Exception e) {
			// do nothing
		}
		return rv;
	}
	
	// drops removed entries and entries of apps that are no longer installed
	public final String filterThreatInfoJson(String predetect_result) {
		// Any parse error or missing key returns this original string, because the filtered JSON
		// is serialised only after every entry has been checked.
		String ret_filter_result = predetect_result;
		try {
			JSONObject json = new JSONObject(predetect_result);
			JSONArray infos = json.getJSONArray("mobileDeviceThreatInfo");
			for (int i = 0; i < infos.length(); i++)
			{
				JSONArray items = infos.getJSONObject(i).getJSONArray("data");
				// The walk runs backwards so that remove(j) shifts only entries that have already
				// been checked.
				for (int j = items.length() - 1; j >= 0; j--)
				{
					JSONObject result_value = items.getJSONObject(j);
					if(result_value.getBoolean("removeStatus")) {
						items.remove(j);
					} else if(isAppOutdated(appContext)) {
						if(!result_value.getBoolean("installed"))
							items.remove(j);
					} else {
						if(!result_value.getBoolean("isInstalled")) {
							items.remove(j);
						}
					}
				}
			}
			ret_filter_result = json.toString();
		} catch(Exception e) {
			e.printStackTrace();
		}

		return ret_filter_result;
	}
}
