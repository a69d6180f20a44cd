/*
 * Collects the settings an engine update run needs: the app context, country and network options,
 * client id, server choice and URL, a JSON text that describes the requestor, and feature
 * switches. Callers fill an UpdateConfig.Builder through its chained setters and then call
 * build(), which runs the Builder-taking constructor. That constructor copies the builder's
 * values, takes abi from EngineManagerWrapper, puts the work directory under the app's files
 * directory and checks a storage permission. The requestor JSON is parsed again on every field
 * lookup, and getTruncatedName uses it to shorten names in one way for web entries and another way
 * for all other entries.
 */
package com.telsarix.enginesdk.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.telsarix.enginesdk.EngineUpdater;
import com.telsarix.enginesdk.SDKUtils;
import com.telsarix.enginesdk.SDKLogger;

import java.io.File;

import org.json.JSONObject;

public class UpdateConfig {
	public String workDirectory;
	public String abi = null;
	public Context context;
	/**
	 * Set to the running device's API level; neither constructor changes it.
	 */
	public int sdkVersion = Build.VERSION.SDK_INT;
	public int countryCode;
	public int networkOption;
	public boolean writableSdCard;
	public String clientId;
	public int serialEncryption;
	public int authServer;
	public boolean stableOption = true;
	public boolean earlyAdopterOption = false;
	public boolean earlyAdopter = false;
	public boolean iltEnabled = false;
	public boolean ihltEnabled = false;
	/**
	 * Neither constructor sets this, so it stays idle until setIhltTarget is called.
	 */
	public int ihltTarget = EngineUpdater.StateFlags.STATE_IDLE;
	
	public int selectServer = 1;
	public String updateServerUrl = null;
	public String originalRequestor = null;	/* JSON 타입 문자열 */
	public String serverKey = null;	/* 서버키 */

	/**
	 * Leaves every field at its declared default, so context, workDirectory, clientId and abi stay
	 * null.
	 */
	public UpdateConfig() {
	}

	public String getAbi() {
		return abi;
	}
	public String getWorkDirectory() {
		return workDirectory;
	}

	public int getAuthServer() {
		return authServer;
	}

	public String getClientId() {
		return clientId;
	}

	public Context getContext() {
		return context;
	}

	public int getCountryCode() {
		return countryCode;
	}

	/**
	 * 대상 엔진의 번들 포맷
	 * 
	 * @see EngineUpdater.StateFlags
	 * @return	번들 포맷
	 */
	public int getIhltTarget() {
		return ihltTarget;
	}

	public int getNetworkOption() {
		return networkOption;
	}
	
	/**
	 * originalRequestor에서 지정한 필드값을 반환한다.
	 * 
	 * @param	fieldName	필드명
	 * @return	필드값 (fieldName에 해당 하는 값이 없는 경우, null 반환)
	 */
	public String getOriginalRequestorField(String fieldName) {
		// When no requestor text is stored, the method returns null without parsing anything.
		if (originalRequestor == null) {
			return null;
		} else {
			// The text is parsed anew on each call. Malformed JSON and a missing key both throw;
			// the error is logged and turned into null.
			try {
				JSONObject jsonObject = new JSONObject(originalRequestor);
				return jsonObject.getString(fieldName);
			} catch (Throwable t) {
				SDKLogger.writeAuxLog(AuthParams.class.getSimpleName(), "Fail to parse (" + fieldName + ") originalRequestor: " + originalRequestor);
				return null;
			}
		}
	}
	
	/**
	 * Name 값을 지정한 길이로 자른다.
	 * 
	 * @param	maxLength	최대 길이
	 * @return	Name값 (maxLength 이하)
	 */
	public String getTruncatedName(int maxLength) {
		String name;
		
		// Without a usable name there is nothing to shorten.
		name = getOriginalRequestorField("name");
		if (name == null) return null;
		
		if (SDKUtils.isEqualSafe(getOriginalRequestorField("type"), "web")) {
			/* suspicious url 인 경우 */
			
			String convertedName = name; 

			/* 1. "/"로 끝나는 경우, 날려 버린다. */
			if (convertedName.endsWith("/") == true) {
				// Only one trailing slash is removed.
				convertedName = convertedName.substring(0, (convertedName.length() - 1));
			}

			/* 2. URL 포트부분 날려 버린다. */
			convertedName = convertedName.replaceFirst(":\\d+", "");

			/* 3. '/'를 '_'로 바꾼다. */
			convertedName = convertedName.replace("/", "_");

			/* 4. maxLength를 넘지 않도록 앞부분만 남긴다. */
			if (convertedName.length() > maxLength) {
				// maxLength must not be negative, or substring throws here.
				convertedName = convertedName.substring(0, maxLength);
			}

			return convertedName;
			
		} else {	/* suspicious file, application 인 경우: 뒷부분만 남긴다. */
			
			if (name.length() > maxLength) {
				// Keeps the last maxLength characters. For example, "/sdcard/app.apk" with
				// maxLength 7 gives "app.apk". A negative maxLength makes substring throw.
				name = name.substring(name.length() - maxLength);
			}
			return name;
			
		}
	}

	public int getSdkVersion() {
		return sdkVersion;
	}
	
	public int getSerialEncryption() {
		return serialEncryption; 
	}

	public int getSelectServer() {
		return selectServer;
	}

	public boolean isStableOption() {
		return stableOption;
	}

	public String getUpdateServerUrl() {
		return updateServerUrl;
	}
	
	public boolean isEarlyAdopter() {
		return earlyAdopter;
	}

	public boolean isEarlyAdopterOption() {
		return earlyAdopterOption;
	}

	public boolean isIltEnabled() {
		return iltEnabled;
	}
	
	public boolean isIhltEnabled() {
		return ihltEnabled;
	}
	
	public void setEarlyAdopter(boolean enable) {
		earlyAdopter = enable;
	}

	@Override
	public String toString() {
		// Starts from Object's default text, the class name and hash code, and then appends each
		// setting. context, workDirectory, sdkVersion and serverKey are not included.
		String result =  super.toString() ;
				result += ", country code: " + this.countryCode;
				result += ", network opt: " + this.networkOption;
				result += ", abi: " + this.abi;
				result += ", writable sd: " + this.writableSdCard;
				result += ", client id: " + this.clientId;
				result += ", serial enc: " + this.serialEncryption;
				result += ", ILT on/off: " + this.iltEnabled;
				result += ", IHLT on/off: " + this.ihltEnabled;
				result += ", IHLT target: " + this.ihltTarget;
				result += ", stable opt: " + this.stableOption;
				result += ", early adopter opt: " + this.earlyAdopterOption;
				result += ", early adopter: " + this.earlyAdopter;
				result += ", select server: " + this.selectServer;
				result += ", update server url: " + this.updateServerUrl;
				result += ", original requestor: " + this.originalRequestor;
				result += ", auth server: " + this.authServer;
				
		return result;
	}
	
	public void setIltEnabled(boolean enabled) {
		this.iltEnabled = enabled;
	}

	public void setIhltEnabled(boolean enabled) {
		this.ihltEnabled = enabled;
	}

	/**
	 * 엔진업데이트의 대상 엔진의 번들 포맷 설정
	 * 
	 * @see EngineUpdater.StateFlags
	 * @param	format	번들 포맷
	 */
	public void setIhltTarget(int format) {
		this.ihltTarget = format;
	}
	
	/**
	 * Copies the builder's values. ihltTarget, iltEnabled, ihltEnabled, earlyAdopter and
	 * sdkVersion keep their declared defaults.
	 */
	public UpdateConfig(Builder bd) {
		this.context = Builder.getContext(bd);
		this.countryCode = Builder.getCountryCode(bd);
		this.networkOption = Builder.getNetworkOption(bd);
		// abi is taken from the native engine wrapper, not from the builder.
		this.abi = EngineManagerWrapper.getNativeVersion();
		// The builder's context must not be null, because it is dereferenced here and on the next
		// line. The directory ends with a separator, as in "<files dir>/telsarix/", so file names
		// can be appended directly.
		this.workDirectory = Builder.getContext(bd).getFilesDir() + File.separator + "telsarix" + File.separator;
		int res = context.getPackageManager().checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName()); 
		// True only when the package manager reports that this app holds the
		// write-external-storage permission.
		this.writableSdCard = (res == PackageManager.PERMISSION_GRANTED) ? true : false;
		this.clientId = Builder.getClientId(bd);
		this.serialEncryption = Builder.getSerialEncryption(bd);
		this.stableOption = Builder.isStableOption(bd);
		this.earlyAdopterOption = Builder.isEarlyAdopterOption(bd);
		this.selectServer = Builder.getSelectServer(bd);
		this.updateServerUrl = Builder.getUpdateServerUrl(bd);
		this.originalRequestor = Builder.getOriginalRequestor(bd);
		this.serverKey = Builder.getServerKey(bd);
		this.authServer = Builder.getAuthServer(bd);
	}
	
	/**
	 * The UpdateConfig constructor reads these values through the static getters. Fields without a
	 * setter can still be assigned directly, because they are public.
	 */
	public static final class Builder {
		public Context context;
		public int countryCode;
		/**
		 * These defaults differ from the outer class's: networkOption and authServer become 1
		 * instead of 0, and clientId becomes an empty string instead of null.
		 */
		public int networkOption = 1;
		public int serialEncryption = 0;
		public String clientId = "";
		public boolean stableOption = true;
		public boolean earlyAdopterOption = false;
		public int selectServer = 1;
		public String updateServerUrl = null;
		public String originalRequestor = null;	/* JSON 타입 문자열 */
		public String serverKey = null;
		public int authServer = 1;
		
		public Builder(Context context) {
			this.context = context;
		}
		
		public static Context getContext(Builder bd) {
			return bd.context;
		}
		
		public static int getCountryCode(Builder bd) {
			return bd.countryCode;
		}
		
		public static String getServerKey(Builder bd) {
			return bd.serverKey;
		}

		public static int getAuthServer(Builder bd) {
			return bd.authServer;
		}

		public static int getNetworkOption(Builder bd) {
			return bd.networkOption;
		}
		
		public static String getClientId(Builder bd) {
			return bd.clientId;
		}
		
		public static int getSerialEncryption(Builder bd) {
			return bd.serialEncryption;
		}
		
		public static boolean isStableOption(Builder bd) {
			return bd.stableOption;
		}
		
		public static boolean isEarlyAdopterOption(Builder bd) {
			return bd.earlyAdopterOption;
		}
		
		public static int getSelectServer(Builder bd) {
			return bd.selectServer;
		}
		
		public static String getUpdateServerUrl(Builder bd) {
			return bd.updateServerUrl;
		}
		
		public static String getOriginalRequestor(Builder bd) {
			return bd.originalRequestor;
		}
		
		/**
		 * Each call builds a new UpdateConfig from the builder's current values, so one builder
		 * can produce several configs.
		 */
		public UpdateConfig build() {
			return new UpdateConfig(this);
		}
		/**
		 * Each setter returns the same builder, so calls can be chained before build().
		 */
		public Builder setCountryCode(int countryCode) {
			this.countryCode = countryCode;
			return this;
		}
		public Builder setNetworkOption(int option) {
			this.networkOption = option;
			return this;
		}
		public Builder setOriginalRequestor(String originalRequestor) {
			this.originalRequestor = originalRequestor;
			return this;
		}
		public Builder setStableOption(boolean stableOption) {
			this.stableOption = stableOption;
			return this;
		}
	}

}
