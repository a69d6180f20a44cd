/*
 * Application subclass whose onCreate attaches a TouchOverlayManager to each started activity
 * through lifecycle callbacks and detaches it when the activity stops. attach first registers a
 * preference listener and checks SecureViewPrefs. It returns before registering callbacks if
 * filtering or a temporary disable is on, if isRooted returns false, or if isSecureViewActive
 * returns true. The listener reruns detach or attach whenever the "IF" or "IRED" key changes. With
 * touch blocking enabled, each protected activity also gets a WindowCallbackWrapper, kept in
 * focusCallbacks, whose focus changes call detector.replace.
 */
package com.telsarix.enginesdk.secureview;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.SecureViewPrefs;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * SecureView 설정을 위한 클래스.
 */
public class SecureViewApplication extends Application {
	private static final String TAG = SecureViewApplication.class.getSimpleName();
	private static volatile SecureViewApplication instance = null;
	
	private TouchOverlayManager detector;
	private List excludedClasses;
	
	private boolean detectionEnabled	= true;
	private boolean blockTouchEnabled	= true;
	private boolean flagSecureEnabled	= true;

	
	private final Map<Activity, WindowCallbackWrapper> focusCallbacks = new HashMap<>();
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = null;
	
	/**
	 * instance is only assigned here, so this returns an object made with the constructor, which
	 * is not the instance on which onCreate runs.
	 */
	public static SecureViewApplication getInstance(){
		if (instance == null) {
			synchronized (SecureViewApplication.class) {
				if (instance == null) {
					instance = new SecureViewApplication();
				}
			}
		}
		
		return instance;
	}
	
	public SecureViewApplication() {
	}
	
	/**
	 * Returns false when the class or any superclass equals an excluded class, e.g. excluding a
	 * base activity also excludes every activity extending it.
	 */
	private boolean isTracked(Class clazz) {
		Iterator iterator = excludedClasses.iterator();

		while(iterator.hasNext()) {
			Class excluded = (Class)iterator.next();
			if (clazz.equals(excluded)) {
				return false;
			}
			if (clazz.getSuperclass() != null && !isTracked(clazz.getSuperclass())) {
				return false;
			}
		}

		return true;
	}
	
	/**
	 * An activity without a window is never protected; with no exclusion list, or an empty one,
	 * every other activity is.
	 */
	private boolean shouldProtectActivity(Activity activity) {
		if (activity.getWindow() == null)
			return false;

		List excludedList = excludedClasses;

		if (excludedList != null && excludedList.size() > 0)
			return isTracked(activity.getClass());

		return true;
	}
	
	private boolean attachPreferenceFilter(Context application) {
		preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				// Only the two filter keys react. A filter or temporary disable detaches while
				// keeping this listener registered, so clearing both later reattaches with the
				// stored flags.
				if (key != null && (key.equals("IF") || key.equals("IRED"))) {
					boolean isFiltered	= SecureViewPrefs.isFilterEnabled(application);
					boolean isException	= SecureViewPrefs.isTemporarilyDisabled(application);
					
					if(isFiltered || isException) {
						SDKLogger.writeAuxLog(TAG, "filter listener changed, detach [isFiltered : "+isFiltered+" | isException : "+isException+"]");
						detach(application, false);
					}
					
					// 예외사항 또는 필터 적용상태가 아닐때만, SecureView 적용 처리함
					if(!isException && !isFiltered) {
						SDKLogger.writeAuxLog(TAG, "filter listener changed, attach");
						attach(application, detectionEnabled, blockTouchEnabled, flagSecureEnabled);
					}					
				}
			}
		};
		
		SecureViewPrefs.registerPrefsListener(application, preferenceListener);

		// A true result tells attach to stop before registering lifecycle callbacks.
		if(SecureViewPrefs.isFilterEnabled(application)
				|| SecureViewPrefs.isTemporarilyDisabled(application)
				|| !SecureViewPrefs.isRooted()) {
			SDKLogger.writeAuxLog(TAG, "operation not permitted");
			return true;
		}

		return SecureViewPrefs.isSecureViewActive();
	}
	
	/**
	 * True exactly when isRooted returns false; onActivityStarted then detaches everything.
	 */
	private boolean isNotPermitted(){
		return !SecureViewPrefs.isRooted();
	}
	
	private final ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {
		@Override
		public void onActivityDestroyed(Activity activity) {
			WindowCallbackWrapper callback = focusCallbacks.get(activity);
	
			if (callback != null) {
				int deleted = callback.detach(activity);
	
				// The entry is removed even when detach reports a nonzero result.
				focusCallbacks.remove(activity);
	
				if (deleted != 0) {
					SDKLogger.writeLog(getTag(),"Cannot cancel window focus change : callback not exists");
				}
			}
		}
	
		@Override
		public void onActivityStarted(final Activity activity) {
			// Created lazily, because a started activity may arrive before attach has created the
			// detector.
			if (detector == null)
				detector = new TouchOverlayManager();
			
	
			if (shouldProtectActivity(activity)) {
				// Detaches for the whole application and also unregisters the preference listener.
				if (isNotPermitted()) {
					detach(activity, true);
					
					SDKLogger.writeAuxLog(getTag(), "operation not permitted");
					return;
				}
				
				detector.attach(activity, detectionEnabled, blockTouchEnabled, flagSecureEnabled);
	
				// Without touch blocking, no focus wrapper is registered for the activity.
				if ((!blockTouchEnabled)) {
					SDKLogger.writeAuxLog(getTag(), "No window focus subscribing, current options (block touch disabled)");
					return;
				}
	
				// At most one wrapper per activity; when the window already has a focused view,
				// replace is applied at once instead of waiting for a focus change.
				if (!focusCallbacks.containsKey(activity)) {
					if (activity.getWindow().getCurrentFocus() != null) {
						detector.replace(activity,true, flagSecureEnabled);
					}
	
					WindowCallbackWrapper wrapper = new WindowCallbackWrapper() {
						@Override
						public void onFocusChanged(boolean hasWindowFocus) {
							detector.replace(activity, hasWindowFocus, flagSecureEnabled);
						}
					};
	
					int error = wrapper.attach(activity);
	
					// Stored even when attach reports an error, so onActivityDestroyed still calls
					// detach and removes the entry.
					focusCallbacks.put(activity, wrapper);
	
					if (error != 0) {
						SDKLogger.writeLog(getTag(),"Cannot subscribe window focus change : callback not exists");
					}
				}
			}
		}
	
		@Override
		public void onActivityStopped(Activity activity) {
			// Detaches only when the detector reports this activity's class as attached.
			if (detector != null && detector.isAttached(activity.getClass())) {
				detector.detach(activity);
			}
		}
	
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}
	
		@Override
		public void onActivityResumed(Activity activity) {
		}
	
		@Override
		public void onActivityPaused(Activity activity) {
		}
	
		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}
	};
	
	private void releaseFocusCallbacks(){
		if(focusCallbacks==null) return;
		
		for (Map.Entry<Activity, WindowCallbackWrapper> e : focusCallbacks.entrySet()) {
	        Activity keyActivity	= e.getKey();
	        WindowCallbackWrapper callback	= e.getValue();
	        
	        if(keyActivity!=null && keyActivity.getWindow()!=null) {
				// Wrappers are detached only for activities whose decor view is shown; the rest
				// are simply dropped by the clear below.
				if (!keyActivity.getWindow().getDecorView().isShown()) {// 사용자 비활성화 상태 확인
	
				} else {
					callback.detach(keyActivity);
				}
			}
	    }

		focusCallbacks.clear();
	}
	
	/**
	 * Passing false for registPrefs keeps the preference listener alive so a later preference
	 * change can reattach.
	 */
	public void detach(Context context, boolean registPrefs){
		Application app	= (Application)context.getApplicationContext();

		// Without a detector, nothing has been attached to activities, so only the lifecycle
		// callbacks are removed.
		if (detector == null) {
			if(app!=null) {
				app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
			}
			return;
		}

		detector.detachAll(context);
		
		if(registPrefs){
			SecureViewPrefs.unregisterPrefsListener(context, preferenceListener);
		}

		if(app!=null) {
			app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
		}
		
		releaseFocusCallbacks();
	}
	
	public static String getTag() {
		return TAG;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Runs with the field defaults, all three options true.
		attach(getApplicationContext(), detectionEnabled, blockTouchEnabled, flagSecureEnabled);
	}
	
	@Override
	public void onTerminate() {
		detach(getApplicationContext(), true);
		super.onTerminate();
	}
	
	public int getStatus() {
		// Returns -999 while no detector exists, otherwise the detector's device id.
		return detector == null ? -999 : detector.getDeviceId();
	}
	
	/**
	 * Creates the detector if needed so the id can be set before any activity starts.
	 */
	public void setDeviceId(int deviceId) {
		if (detector == null)
			detector = new TouchOverlayManager();

		SDKLogger.writeAuxLog(TAG, "setDeviceId into : " + deviceId);
		
		detector.setDeviceId(deviceId);
	}

	/*
	 * init TouchOverlayManager
	 */
	public synchronized void attach(Context context, boolean detection, boolean blockTouch, boolean flagSecure) {
		// The flags are stored before the filter check, so the preference listener can reuse them
		// even when this call returns early.
		detectionEnabled = detection;
		blockTouchEnabled = blockTouch;
		flagSecureEnabled = flagSecure;
		
		if(attachPreferenceFilter(context)) {
			return;
		}
		
		SDKLogger.writeAuxLog(TAG, "SecureView not filtered, detection : "+detection+", blockTouch : "+blockTouch+", flagSecure : "+flagSecure);
		
		Application app	= (Application)context.getApplicationContext();

		if (detector == null) {
			detector = new TouchOverlayManager();
		}

		if(app!=null){
			try {
				// Unregistering first keeps repeated attach calls from registering the same
				// callbacks twice.
				app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
				app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
			}catch(RuntimeException re){
				SDKLogger.writeLog(TAG, "Exception while setting secureview : "+re.getMessage());
			}
		}
	}
}
