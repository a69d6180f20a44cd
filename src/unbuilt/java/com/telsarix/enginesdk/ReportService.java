/*
 * Bound service whose binder lets one approved caller read the engine version, reload the engine,
 * pass reports to the engine, or shut this process down. Each binder call first checks the caller:
 * its UID is matched against the app list cached by onCreate, then the digest of its package name
 * and the digest of its single signing certificate are compared with stored values. A failed check
 * stops the service and throws SecurityException. submitReport then routes by request code and
 * logs both the request and its result.
 */
package com.telsarix.enginesdk;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Arrays;

public class ReportService extends Service {
	
	/**
	 * Filled in onCreate and read on every binder call to map the calling UID to an app; an empty
	 * list makes every caller fail authorization.
	 */
	public ArrayList<ApplicationInfo> installedApplications;
	
	/**
	 * Compared with the digest that sha1OfString produces from the caller's package name.
	 */
	public final static byte[] expectedHash = {29,3,40,64,-114,-89,47,-93,117,-15,-125,98,-126,-5,42,-124,18,-42,-84,-35};
	
	public static byte[] getExpectedHash() {
		return ReportService.expectedHash;
	}

	public final IReportService.ReportServiceStub binder = new IReportService.ReportServiceStub() {
		
		
		@Override
		public int submitReport(int requestCode, ReportData report) {
			if(null == report) {
				throw new IllegalArgumentException();
			}
			
			if(!isCallerAuthorized()) {
				stopSelf();
				throw new SecurityException();
			}
			
			SDKLogger.writeAuxLog("ReportService", "request ( " + requestCode + " ) by (" + report.requester + " )");
			
			int result = 0;
			// Codes 0, 3 and 6 return 0 without any action, code 8 exits without prepareShutdown,
			// and an unknown code such as 9 returns -18. For codes 1, 4, 5 and 8 the process exits
			// inside terminateProcess, so the result is never logged or returned.
			switch (requestCode) {
		
			case 0:
			case 3:
			case 6: 
				break;
				
			case 1:
			case 4:
			case 5:
				SDKManager.prepareShutdown(ReportService.this);
				terminateProcess(requestCode, report);
				break;
				
			case 2:
				SDKManager.reload(ReportService.this);
				break;
			
			case 7:
			case 10:
				result = dispatchEngineRequest(report, requestCode);
				break;
				
			case 8:
				terminateProcess(requestCode, report);
				break;
				
			default: 
				result = -18;
				break;
			}
			
			SDKLogger.writeAuxLog("ReportService", "request ( " + requestCode + " ), result (" + result + " )");
			
			return result;
		}
		
		@Override
		public String formatReport(ReportData report) {
			if(null == report) {
				throw new IllegalArgumentException();
			}
			
			if(!isCallerAuthorized()) {
				ReportService.this.stopSelf();
				throw new SecurityException();
			}
			
			return SDKManager.getEngineVersion();
		}
		
		public final int dispatchEngineRequest(ReportData report, int requestCode) {
			int ret = SDKManager.ensureEngineReady(ReportService.this);
			if(0 > ret) {
				return ret;
			}
			// Only request 10 chooses its own flag, which must be 0 or 1
			int readWriteFlag = report.readWriteFlag;
			// For request 7 a flag of 5 is replaced by 1, while request 10 with flag 5 returns
			// -21; a negative result from ensureEngineReady is returned before either check.
			if(requestCode != 10) {
				readWriteFlag = 1;
			} else {
				if(0 != readWriteFlag && 1 != readWriteFlag) {
					return -21;
				}
			}
			return SDKManager.processReport(ReportService.this, report, readWriteFlag);
		}
		
		// The caller must match the expected package digest and carry exactly one pinned signature
		public final boolean isCallerAuthorized() {
			ApplicationInfo callerApplicationInfo = getCallerApplicationInfo();
			
			if(null == callerApplicationInfo) {
				return false;
			}
			
			try {
				// Any exception, such as an unknown package or a missing signature array, counts
				// as unauthorized.
				byte[] digest = com.igaworks.dfinery.internal.crypto.DigestUtil.sha1OfString(callerApplicationInfo.packageName);
				if(!Arrays.equals(digest,ReportService.getExpectedHash())) {
					return false;
				}
				
				PackageInfo packageInfo = ReportService.this.getPackageManager().getPackageInfo(callerApplicationInfo.packageName, PackageManager.GET_SIGNATURES);
				if( packageInfo.signatures.length != 1 ) {
					return false;
				}
				
				byte[] digest2 = com.igaworks.dfinery.internal.crypto.DigestUtil.sha1OfBytes(packageInfo.signatures[0].toByteArray());
				if( !Arrays.equals(digest2, DigestKeys.digestKey) ) {
					return false;
				}
				
			} catch (Throwable e) {
				return false;
			}
			
			return true;
		}
		
		public final ApplicationInfo getCallerApplicationInfo() {
			ApplicationInfo applicationInfo = null;
			boolean found = false;
			// Binder.getCallingUid gives the remote UID only while a binder call is in progress;
			// apps that share a UID resolve to the first one in the list.
			int fakeUid = Binder.getCallingUid();
			for( ApplicationInfo item : ReportService.this.installedApplications ) {
				if(fakeUid == item.uid) {
					applicationInfo = item;
					found = true;
					break;
				}
			}
			
			if(!found) {
				return null;
			}
			
			return applicationInfo;
		}
		
		public final void terminateProcess(int errorCode, ReportData report) {
			SDKLogger.writeAuxLog("ReportService", "Kestrel Reporter requests to terminate by( " + errorCode + ", " + report.detail + " )");
			ReportService.this.stopSelf();
			// System.exit ends the process, so no code after a call to this method runs.
			System.runFinalization();
			System.exit(0);
		}
		
	};

	
	@Override
	public IBinder onBind(Intent intent) {
		
		return this.binder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		CommandLogger cl = new CommandLogger(0, false, 30);
		try {
			cl.reset();
			
			SDKLogger.initLogFile(BaseEngine.getNormalLogDir(this) + "all.log");
			
			try {
				// The returned list is cast to ArrayList; any exception here, including a failed
				// cast, leaves an empty list.
				installedApplications = (ArrayList<ApplicationInfo>) this.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
			} catch (Exception e) {
				installedApplications = new ArrayList<ApplicationInfo>();
			}
			
			cl.start(0);
		} catch (Throwable e) {
			cl.logException(e);
			throw e;	
		}
	}
}
