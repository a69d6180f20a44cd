/*
 * Passes package install and replace broadcasts to a new PackageWatcher. It sends the package name
 * and a flag that is false for an added package and true for a replaced one. Removal events and
 * intents without an action are ignored.
 */
package com.telsarix.v3mobileplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import core.PackageWatcher;

public class PackageReceiver extends BroadcastReceiver {

	public PackageReceiver() {
		super();

	}

	/**
	 * package add/modify 이벤트 처리
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent == null)
			return;

		// For package broadcasts the data URI's scheme-specific part is the package name; this
		// runs before the action check, so the intent must carry data.
		String reqApk = intent.getData().getSchemeSpecificPart();

		String action = intent.getAction();

		if (action == null)
			return;

		// A fresh PackageWatcher is built for each event, so no watcher state carries over between
		// broadcasts.
		if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
			(new PackageWatcher(context)).handlePackageChange(reqApk, false);

		} else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
			// removal needs no handling

		} else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
			(new PackageWatcher(context)).handlePackageChange(reqApk, true);

		}
	}

	private void logMessage(String message, String t) {
	}

}
