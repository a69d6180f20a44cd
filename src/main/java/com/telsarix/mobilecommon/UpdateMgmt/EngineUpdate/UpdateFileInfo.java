package com.telsarix.mobilecommon.UpdateMgmt.EngineUpdate;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One engine file offered by the update server: its name, size, time, copy path, original name,
 * version and CRC, where it is downloaded to, where it is installed, and its download URL.
 */
public class UpdateFileInfo implements Parcelable {
	/**
	 * All fields are final, so an instance never changes after construction or unparceling.
	 */
	private final String mFileName;
	private final String mFileSize;
	private final String mFileTime;
	private final String mCopyPath;
	private final String mOrgName;
	private final String mFileVersion;
	private final String mFileCRC;
	private final String mDownLoadFilePath;
	private final String mUpdateFilePath;
	private final String mFileDownLoadURL;

	public UpdateFileInfo(String aFileName, String aFileSize, String aFileTime, String aCopyPath, String aOrgName,
						  String aFileVersion, String aFileCRC, String aDownLoadFilePath, String aUpdateFilePath,
						  String aFileDownLoadURL) {
		mFileName = aFileName;
		mFileSize = aFileSize;
		mFileTime = aFileTime;
		mCopyPath = aCopyPath;
		mOrgName = aOrgName;
		mFileVersion = aFileVersion;
		mFileCRC = aFileCRC;
		mDownLoadFilePath = aDownLoadFilePath;
		mUpdateFilePath = aUpdateFilePath;
		mFileDownLoadURL = aFileDownLoadURL;
	}

	protected UpdateFileInfo(Parcel in) {
		// Java evaluates arguments left to right, so the ten reads must follow the order
		// writeToParcel writes in, or the fields shift.
		this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
				in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
	}

	public static final Creator<UpdateFileInfo> CREATOR = new Creator<UpdateFileInfo>() {
		@Override
		public UpdateFileInfo createFromParcel(Parcel in) {
			return new UpdateFileInfo(in);
		}

		@Override
		public UpdateFileInfo[] newArray(int size) {
			return new UpdateFileInfo[size];
		}
	};

	public String getFileName() { return mFileName; }
	public String getFileTime() { return mFileTime; }
	public String getFileCRC() { return mFileCRC; }
	public String getDownLoadFilePath() { return mDownLoadFilePath; }
	public String getFileDownLoadURL() { return mFileDownLoadURL; }

	@Override
	public int describeContents() {
		// The parcel holds only strings and no file descriptors, so no content flags.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel writes a null string as null and reads it back as null.
		dest.writeString(mFileName);
		dest.writeString(mFileSize);
		dest.writeString(mFileTime);
		dest.writeString(mCopyPath);
		dest.writeString(mOrgName);
		dest.writeString(mFileVersion);
		dest.writeString(mFileCRC);
		dest.writeString(mDownLoadFilePath);
		dest.writeString(mUpdateFilePath);
		dest.writeString(mFileDownLoadURL);
	}
}
