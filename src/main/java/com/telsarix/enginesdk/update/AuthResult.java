/*
 * Holds the outcome of an authentication: result code, remaining days, license version and server,
 * HTTP and curl details, all in public fields. Two views of the remaining days switch on
 * licenseVersion against the EngineUpdater.UpdateModes constants: STATE_ALPHA and STATE_BETA read
 * codes 51 to 55, and STATE_GAMMA reads 2000, 2001 and 2004. The getters pass in the stored
 * authResult.
 */
package com.telsarix.enginesdk.update;

import com.telsarix.enginesdk.EngineUpdater;

public class AuthResult {
	public int suarezRet;
	public int httpStatusCode;
	public int curlErrorCode;
	public int payType;
	public int autoPay;
	public int needUserInfo;
	public int alarmLevel;
	public int restrictDay;
	public String expireDate;
	public boolean serverResponsePeriod = false;
	public int authResult;
	public int remainDays;
	public String profileDirPath;
	public int licenseVersion;

    /**
     * Returns -1 for any unlisted code or version. For example, an alpha code 52 with remainDays
     * -3 gives -1, and with 10 gives 10; gamma code 2000 with remainDays 5 and restrictDay 2 gives
     * 7.
     */
    public int computeRemainDays(int authResult) {
	    if (licenseVersion == EngineUpdater.UpdateModes.STATE_ALPHA
                || licenseVersion == EngineUpdater.UpdateModes.STATE_BETA) {
            switch (authResult) {
                case 51:
                case 52:
                case 53:
                case 54:
                    return remainDays < 0 ? -1 : remainDays;
                case 55:
                    return -1043;
                default:
                    return -1;
            }
        }
        if (licenseVersion == EngineUpdater.UpdateModes.STATE_GAMMA) {
            switch (authResult) {
                case 2000:
                case 2001:
                    return remainDays + restrictDay < 0 ? -1 : remainDays + restrictDay;
                case 2004:
                    return -1043;
                default:
                    return -1;
            }
        }
        return -1;
    }

    /**
     * Unlike computeRemainDays, this never returns -1 or -1043. Alpha and beta values are clamped
     * to 0 when negative, except for code 55, e.g. -4 stays -4. Gamma sums are returned as they
     * are, even when negative.
     */
    public int computeEffectiveRemainDays(int authResult) {
	    if (licenseVersion == EngineUpdater.UpdateModes.STATE_ALPHA
                || licenseVersion == EngineUpdater.UpdateModes.STATE_BETA) {
            if (authResult != 55 && remainDays < 0)
                return 0;
            return remainDays;
        }
        if (licenseVersion == EngineUpdater.UpdateModes.STATE_GAMMA) {
            switch (authResult) {
                case 2000:
                case 2001:
                case 2004:
                    return remainDays + restrictDay;
                default:
                    return 0;
            }
        }
        return 0;
    }

	public int getRemainDays() {
		return computeRemainDays(getAuthResult());
	}

    public int getEffectiveRemainDays() {
	    return computeEffectiveRemainDays(getAuthResult());
    }

    public int getLicenseVersion() {
		return licenseVersion;
	}

	public int getAuthResult() {
		return authResult;
	}

	public String getProfileDirPath() {
		return profileDirPath;
	}

	public int getSuarezRet() {
		return suarezRet;
	}

	public boolean isServerResponsePeriod() {
		return serverResponsePeriod;
	}

	public int getHttpStatusCode() {
		return httpStatusCode;
	}

	public int getCurlErrorCode() {
		return curlErrorCode;
	}

	/**
	 * Leaves licenseVersion at 0, so both remain-day methods take whichever branch 0 matches.
	 */
	public AuthResult(int _authResult, int _remainDays, String _profileDirPath) {
		authResult = _authResult;
		remainDays = _remainDays;
		profileDirPath = _profileDirPath;
	}

	public AuthResult(int _authResult, int _remainDays, String _profileDirPath, int _licenseVersion) {
		authResult = _authResult;
		remainDays = _remainDays;
		profileDirPath = _profileDirPath;
		licenseVersion = _licenseVersion;
	}

    public AuthResult() {
	    super();
    }


	/**
	 * Puts one field per line with no newline after the last one; extraInfo-style fields outside
	 * this list are left out.
	 */
	@Override
	public String toString() {
		String authInfo = "";
		authInfo += "auth ret : " + this.authResult + "\n";
		authInfo += "remain days : " + this.remainDays + "\n";
		authInfo += "prifile dir path" + this.profileDirPath + "\n";
		authInfo += "suarez ret : " + this.suarezRet + "\n";
		authInfo += "is server response period : " + this.serverResponsePeriod + "\n";
		authInfo += "http status code : " + this.httpStatusCode + "\n";
		authInfo += "curl error code : " + this.curlErrorCode + "\n";
		authInfo += "license version : "  + this.licenseVersion + "\n";
		authInfo += "pay type : "  + this.payType + "\n";
		authInfo += "is auto pay : "  + this.autoPay + "\n";
		authInfo += "need user info : "  + this.needUserInfo + "\n";
		authInfo += "alarm level : " + this.alarmLevel + "\n";
		authInfo += "restrict day : " + this.restrictDay + "\n";
		authInfo += "expire date : " + this.expireDate;

		return authInfo;
	}

}
