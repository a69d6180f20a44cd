/*
 * Supplies the product and device values that the inherited query builder needs: a fixed product
 * code and sub code, the license key given at construction, the device model, OS version and ID, a
 * version string read from preferences, and an auth server URL read from a file in the app's
 * internal storage. SmartUpdateMgr creates one instance per update run and calls the inherited
 * getRequestAuthQuery on it. A null query from that call is reported as error 104. Several
 * overrides here return null.
 */
package com.telsarix.v3mobileplus.update;

import android.content.Context;

import com.telsarix.mobilecommon.UpdateMgmt.TelsaRixAuth.MakeQuery;
import com.telsarix.mobilecommon.Util.DevicesInfo;
import com.telsarix.mobilecommon.Util.Internal.InternalManager;
import com.telsarix.mobilecommon.Util.Internal.ProductInfo;
import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;

public class MakeQueryProduct extends MakeQuery {
	
	final String PRODUCE_CODE = "0x8c";	
	final String PRODUCE_SUB_CODE = "0x1201";
	final String HTTP_AUTH_SERVER = "AMS_AUTH_SERVER";
	final String COUNTRY_CODE = "82";
	final String AMS_DSR_FILE = "ams.dsr";

	private String mLicenseKey = null;
	
	private Context mContext = null;
	
	public MakeQueryProduct(String aLicenseKey, Context aCtx)
	{
		mLicenseKey = aLicenseKey;
		mContext = aCtx;
	}
	
	@Override
	public String addProductDataQuery() {
		return null;
	}

	@Override
	public String addProductQuery() {
		return null;
	}

	@Override
	public String getAuthServerURL() {
		
		String result = null;
		
		String privatePath = InternalManager.getInternalFilesPath(mContext, "/files/");
		// When the internal files path cannot be resolved, the method returns null without reading
		// the file.
		if(null != privatePath)
		{
			// The file name is appended with no separator added, so the path returned above must
			// already end in one.
			result = ProductInfo.getAuthServerURL(privatePath+AMS_DSR_FILE, HTTP_AUTH_SERVER, COUNTRY_CODE);
		}
		
		return result;
	}
	
	@Override
	public String getDeviceModelName() {		
		return DevicesInfo.getModelName(true);
	}

	@Override
	public String getDeviceOSVersion() {
		return DevicesInfo.getAndroidOSVersion();
	}
	
	@Override
	public String getDeviceID() {
		return DevicesInfo.getDeviceIdImei(mContext);
	}

	@Override
	public String getProductVersion() {
		
		final String NOT_AVAILABLE_VERSION = "N/A";
		
		// ui build date read
		PreferenceMgr prefMgr = new PreferenceMgr(mContext);
		// Returns "N/A" when this preference key has never been stored.
		String productVersion = prefMgr.getStringValue("patchahnuibuilddate", NOT_AVAILABLE_VERSION);
		
		return productVersion;

	}


	@Override
	public String getProductCode() {
		return PRODUCE_CODE;
	}	
	
	@Override
	public String getProductSubCode() {		
		return PRODUCE_SUB_CODE;
	}

	@Override
	public String getProductLicenseKey() {		
		return mLicenseKey;
	}

	@Override
	public String getProductOperatorNumber() {
		return null;
	}
	
	
	@Override
	public String getProductBuildNumber() {
		return null;
	}
		
	@Override
	public String getProductEngineVersion() {
		return null;
	}

	@Override
	public String getProductLastEngUpdate() {
		return null;
	}
	
	@Override
	public String getProductLastScan() {
		return null;
	}
	
	@Override
	public String getRTSState() {
		return null;
	}	

}
