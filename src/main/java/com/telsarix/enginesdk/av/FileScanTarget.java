/*
 * Describes one file to scan, given either as a filesystem path or as a content Uri, on top of the
 * shared ScanOptions. The nested Builder collects the path or uri plus the options, and build()
 * rejects a target that has neither. The constructor copies that choice, with uri taking
 * precedence, and for a path checks whether that exact file is an installed app's APK.
 * acquireFileDescriptor() later opens a Uri target read-only and keeps the raw descriptor in
 * fileDescriptor.
 */
package com.telsarix.enginesdk.av;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.telsarix.enginesdk.SDKUtils;

public class FileScanTarget extends ScanOptions {

	public String path;
	public Uri uri;
	public String packageName;
	public boolean installed = false;
	/**
	 * Stays -1 until acquireFileDescriptor succeeds; after that this object holds the detached raw
	 * descriptor.
	 */
	public int fileDescriptor = -1;
	
	/**
	 * Reads the package name from the APK at the builder's path, then fetches the installed
	 * package of that name. It returns the name only when the installed copy's sourceDir equals
	 * the path. A non-APK file, an uninstalled package or any exception gives null.
	 */
	public static String resolvePackageName(Builder builder) {
		Context context = builder.getContext();

		try {
			PackageInfo pkgInfo = context.getPackageManager().getPackageArchiveInfo(Builder.getPath(builder), 8192);
			if(pkgInfo == null)
				return null;
			
			pkgInfo = context.getPackageManager().getPackageInfo(pkgInfo.packageName, 8192);
			if(pkgInfo == null)
				return null;

			// Only report the package when the scanned file is the installed APK itself
			if(!Builder.getPath(builder).equals(pkgInfo.applicationInfo.sourceDir))
				return null;
			
			return pkgInfo.packageName;
		
		} catch (Exception e) {
			return null;
		}
	}

	public static class Builder extends ScanOptionsBuilder {

		public String path = null;
		public Uri uri = null;

		public Builder(Context context) {
			super(context);
		}

		public static Uri getUri(Builder builder) {
			return builder.uri;
		}

		public static String getPath(Builder builder) {
			return builder.path;
		}

		public Builder setPath(String path) {
			if(SDKUtils.isBlank(path))
				throw new IllegalStateException("Scan Target has not been determined.");

			this.path = path;
			return this;
		}

		/**
		 * Either a non-blank path or a non-null uri must be present; uri can only be set through
		 * the public field.
		 */
		public FileScanTarget build() {
			if(SDKUtils.isBlank(path) && uri == null)
				throw new IllegalStateException("Scan Target has not been determined.");

			return new FileScanTarget(this);
		}


		/**
		 * Each chained setter below forwards its value to a ScanOptionsBuilder setter and returns
		 * this.
		 */
		public Builder setLevel(int scanType) {
			super.setScanType(scanType);
			return this;
		}

		public Builder setRecursive(boolean recursive) {
			super.setMultiDexOn(recursive);
			return this;
		}

		public Builder setSkipExcluded(boolean skip) {
			super.setRecursiveScan(skip);
			return this;
		}

		public Builder setTimeout(int timeout) {
			super.setScanScope(timeout);
			return this;
		}
	}

	public FileScanTarget(Builder builder) {
		super(builder);
		// A uri wins over a path when both are set; scanType becomes 2 for a Uri target and 1 for
		// a path target.
		if(Builder.getUri(builder) != null) {
			this.scanType = 2;
			this.uri = Builder.getUri(builder);
		}
		else if(Builder.getPath(builder) != null) {
			this.scanType = 1;

			this.path = Builder.getPath(builder);
			// The constructor is public, so a Builder with a blank path can reach here without
			// build(); such a path is kept, but no package lookup runs.
			if(!SDKUtils.isBlank(path)) {
				// Only resolve package name when plain path is given
				this.packageName = resolvePackageName(builder);
				this.installed = this.packageName != null;
			}
		}
	}

	public String getPath() {
		return path;
	}

	@Override
	public String toString() {
		return "target uri: " + uri + ", " +
				"target path: " + path + ", " +
				"application pkgName: " + packageName + ", " +
				"application installed: " + installed + ", " + super.toString();
	}

	public Uri getUri() {
		return uri;
	}
	
	public boolean isInstalled() {
		return installed;
	}

	/**
	 * Throws for a target without a uri. Otherwise it returns false instead of throwing when the
	 * context or resolver is missing, or when the open fails or yields null.
	 */
	public boolean acquireFileDescriptor() {
		if(uri == null)
			throw new IllegalStateException("target URI can not be null.");

		ParcelFileDescriptor dupFd = null;
		try {
			Context c = context;
			if(c == null) return false;

			ContentResolver r = c.getContentResolver();
			if(r == null) return false;

			dupFd = r.openFileDescriptor(uri, "r");
			if(dupFd == null) return false;
			// detachFd moves ownership of the raw descriptor out of the wrapper, so closing dupFd
			// in finally leaves fileDescriptor open.
			fileDescriptor = dupFd.detachFd();
			return fileDescriptor >= 0;
		} catch (Throwable t) {
			return false;
		} finally {
			if(dupFd != null) {
				try { dupFd.close(); } catch (Throwable t) { }
			}
		}
	}

	public FileScanTarget() {}
}
