/*
 * Turns package-install broadcasts into observer callbacks. A process-wide singleton keeps
 * observers for EVENT_APP_INSTALLED and registers a receiver for ACTION_PACKAGE_ADDED when the
 * first observer is added. It unregisters that receiver when the last observer is removed. Each
 * broadcast's package name is passed to every observer through notifyV3MEvent. The register,
 * unregister and notify methods ignore other event codes.
 */
package com.telsarix.mobilecommon.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

public class V3MEventReceiver implements V3MEventSubject {
	
	/**
	 * Static, so destory does not clear it; observers registered before destory are still present
	 * in the next instance.
	 */
	private static ArrayList<V3MEventObserver> obsAppInstalled = new ArrayList<V3MEventObserver>();
	private static V3MEventReceiver instance = null;
	
	private Context mCtx = null; 
	private BRAppInstaller mBRAppInstaller = null;
	
	private V3MEventReceiver(Context aCtx) {
		mCtx = aCtx;
	}
	
	public static V3MEventReceiver getInstance(Context aCtx){
		if (null == instance){
			synchronized (V3MEventReceiver.class) {
                if (null == instance){
                	instance = new V3MEventReceiver(aCtx);
                }
            }
		}
		return instance;
	}
	
	/**
	 * Returns null before the first getInstance(Context) call and after destory.
	 */
	public static V3MEventReceiver getInstance(){
		return instance;
	}
	
	/**
	 * Unregisters the install receiver and releases the singleton instance.
	 */	
	public void destory() {
		unregisterBRAppInstaller();
		instance = null;
	}
	
	private void registerBRAppInstaller(){
		IntentFilter theFilterIntent = new IntentFilter();
		IntentFilter theFilter = new IntentFilter();
		theFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		theFilter.addDataScheme("package");
		mBRAppInstaller = new BRAppInstaller();
		mCtx.registerReceiver(mBRAppInstaller, theFilter);
	}
	
	private void unregisterBRAppInstaller(){
		if (null != mBRAppInstaller){
			mCtx.unregisterReceiver(mBRAppInstaller);
			mBRAppInstaller = null;
		}
	}
	
	@Override
	public synchronized void registerObserverV3MEvent(V3MEventObserver o,
			int aEvent) {
		switch (aEvent){
		case V3MEventObserver.EVENT_APP_INSTALLED:
			// Registering the same observer again is ignored, so it is notified once per event.
			if (!obsAppInstalled.contains(o))
				obsAppInstalled.add(o);
			if (null == mBRAppInstaller){
				registerBRAppInstaller();
			}
			break;
		}
	}

	@Override
	public synchronized void unregisterObserverV3MEvent(V3MEventObserver o,
			int aEvent) {
		switch (aEvent){
		case V3MEventObserver.EVENT_APP_INSTALLED:
			removeObject(obsAppInstalled, o);
			// Removing the last observer unregisters the receiver; a later registration creates a
			// new one.
			if (obsAppInstalled.isEmpty())
				unregisterBRAppInstaller();
			break;
		}
	}

	@Override
	public synchronized void notifyV3MEvent(int aEvent, String aData) {
		switch (aEvent){
		case V3MEventObserver.EVENT_APP_INSTALLED:
			for(V3MEventObserver object: obsAppInstalled)
			{
				object.onV3Event(aEvent, aData);
			}
			break;
		}
	}

	private void removeObject(ArrayList<V3MEventObserver> list, V3MEventObserver o){
		int i = list.indexOf(o);
		
		if( i>= 0 )
		{
			list.remove(i);
			
		}
	}
	
	class BRAppInstaller extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent){
			// The data URI has the form package:name, so its scheme-specific part is the package
			// name; for example, package:com.example.app gives com.example.app.
			String installedPkgName = intent.getData().getSchemeSpecificPart();            	
			notifyV3MEvent(V3MEventObserver.EVENT_APP_INSTALLED, installedPkgName);
		}
	}
}
