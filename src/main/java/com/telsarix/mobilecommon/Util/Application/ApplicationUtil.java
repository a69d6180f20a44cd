/*
 * Starts the system package installer on an APK file path by sending an ACTION_VIEW intent that
 * carries the APK MIME type.
 */
package com.telsarix.mobilecommon.Util.Application;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ApplicationUtil {
	static final String APKURI = "application/vnd.android.package-archive";
	
	public static void installAPK(Context context, String aApkFile)
	{
		File apkFile = new File(aApkFile);
		Uri apkUri = Uri.fromFile(apkFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(apkUri, APKURI);
		context.startActivity(intent);
	}
}
