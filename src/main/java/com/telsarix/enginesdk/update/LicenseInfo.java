/*
 * Holds the download and copy counters, the updated-file list and the status fields of an update
 * run, adding them to the fields it inherits from AuthResult, and can print all of them as a
 * multi-line text dump. Both remain-day getters hand this object's authResult2 to the parent's
 * computation methods and return their result.
 */
package com.telsarix.enginesdk.update;

public class LicenseInfo extends AuthResult implements Cloneable {
	public int downloadCount;
	public int totalDownloadCount;
	public int copyCount;
	public int totalCopyCount;
	public int authResult2;
	public String[] updatedFiles;
	public int resultCode;
	public int percent;
	public String message;
	public int errorCount;
	public int updateMode;
	public boolean restoreRequired;
	
	
	public LicenseInfo() {
		// authResult2 starts at 2; it is the value that both remain-day getters below pass to the
		// parent.
		authResult2 = 2;
		downloadCount = 0;
		totalDownloadCount = 0;
		copyCount = 0;
		totalCopyCount = 0;		
		remainDays = 0;
		updatedFiles = null;
	};

	@Override
	public int getRemainDays() {
		// Delegates to the parent, so the day count depends on authResult2 and on whatever state
		// the parent holds.
		return super.computeRemainDays(authResult2);
	}
	
	@Override
	public int getEffectiveRemainDays() {
		return super.computeEffectiveRemainDays(authResult2);
	}

	public int getCopyCount() {
		return this.copyCount;
	}
	public int getDownloadCount() {
		return this.downloadCount;
	}
	public int getTotalCopyCount() {
		return this.totalCopyCount;
	}
	public int getTotalDownloadCount() {
		return this.totalDownloadCount;
	}
	
	@Override
	public String toString() {
		StringBuilder stringBuffer = new StringBuilder();
		stringBuffer.append("down: ").append(downloadCount)
				.append("\ntotal down: ").append(totalDownloadCount)
				.append("\ncopy: ").append(copyCount)
				.append("\ntotal copy: ").append(totalCopyCount)
				.append("\ntotal copy: ").append(totalCopyCount)
				.append("\nauth result: ").append(authResult2)
				.append("\nremain days: ").append(getEffectiveRemainDays())
				.append("\npay type: ").append(payType)
				.append("\nis auto pay: ").append(autoPay)
				.append("\nneed user info: ").append(needUserInfo)
				.append("\nalarm level: ").append(alarmLevel)
				.append("\nrestrict day: ").append(restrictDay)
				.append("\nexpire date: ").append(expireDate)
				.append("\nlicense version: ").append(licenseVersion);
		
		// Skipped when updatedFiles is null, which is how the constructor leaves it, or when it is
		// empty; otherwise each entry adds one "updated:" line.
		if (updatedFiles != null && updatedFiles.length > 0) {
			for (String updated : updatedFiles) {
				stringBuffer.append("\nupdated: ").append(updated);
			}
		}
		// The parent's own text is added last, under a header line, after this class's fields.
		stringBuffer.append("\nauth result : ")
					.append("\n")
					.append(super.toString());
		return stringBuffer.toString();
	}

}
