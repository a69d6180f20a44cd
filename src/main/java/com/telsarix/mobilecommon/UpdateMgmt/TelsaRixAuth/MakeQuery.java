package com.telsarix.mobilecommon.UpdateMgmt.TelsaRixAuth;

import android.os.Build;
import android.util.Base64;

import com.telsarix.mobilecommon.Util.EndeMgr.V3MEnDeManager;

import java.net.URLEncoder;

/**
 * 30c 인증서버 접속 쿼리를 만들어 준다. 
 *
 */
public abstract class MakeQuery {

	private final String TAG="MobileCommon/MakeQuery";
	
	//Query 
	final String QUERY_QUESTION_MARK			= "?";
	final String QUERY_AMPERSAND				= "&";
	//OUT field 
	final String DEVICE_MODEL_FILELD			= "model=";
	final String OS_VERSION_FIELD				= "osver=";
	final String PRODUCT_CODE_FIELD				= "prod=";
	final String PRODUCT_SUBCODE_FIELD			= "subprod=";
	final String PRODUCT_VERSION_FIELD			= "ver=";
	
	//Data field 
	final String DEVICE_ID_FIELD				= "did=";
	final String DATA_FIELD						= "data=";
	final String LIC_KEY_FIELD					= "licensekey=";
	
	// Add field 
	final String DEVICE_OPERATOR_FIELD			= "oper=";
	final String ENGINE_VERSION_FIELD			= "ev=";
	/**
	 * Unlike the other fields these carry no "=", so the getter value follows the name directly.
	 */
	final String PRODUCT_LAST_SCAN_FIELD		= "lsd";
	final String PRODUCT_LAST_UPDATE_FIELD		= "lud";
	final String PRODUCT_RTS_STATE_FIELD		= "ar=";
	final String BUILD_NUMBER_FIELD				= "bu=";

	/**
	 * 인증서버로 전송할 URL를 호출한다.
	 * @return  인증서버로 전송할 URL
	 */
	public String getRequestAuthQuery() {

		StringBuilder openFieldQuery = new StringBuilder();
		StringBuilder dataFieldQuery = new StringBuilder();
		String field = null ;

		// URL
		field = getAuthServerURL();
		if (field != null)	{
			openFieldQuery.append(field);
			openFieldQuery.append(QUERY_QUESTION_MARK);
		}

		// Open data
		//Product code 
		field = getProductCode();
		if (field != null) {
			openFieldQuery.append(PRODUCT_CODE_FIELD);
			openFieldQuery.append(field);
			openFieldQuery.append(QUERY_AMPERSAND);
		}

		//Product subcode
		field = getProductSubCode();
		if (field != null) {
			openFieldQuery.append(PRODUCT_SUBCODE_FIELD);
			openFieldQuery.append(field);
			openFieldQuery.append(QUERY_AMPERSAND);
		}

		//product version 
		field = getProductVersion();
		if (field != null) {
			openFieldQuery.append(PRODUCT_VERSION_FIELD);
			openFieldQuery.append(field);
			openFieldQuery.append(QUERY_AMPERSAND);
		}

		// Mobile Spec column  
		//device model name 
		field = getDeviceModelName();
		if (field != null) {
			openFieldQuery.append(DEVICE_MODEL_FILELD);
			openFieldQuery.append(field);
			openFieldQuery.append(QUERY_AMPERSAND);
		}

		//os version 
		field = getDeviceOSVersion();
		if (field != null) {
			openFieldQuery.append(OS_VERSION_FIELD);
			openFieldQuery.append(field);
			openFieldQuery.append(QUERY_AMPERSAND);
		}

		// Add Column 
		//Operator number
		field = getProductOperatorNumber();
		if (field != null) {
			openFieldQuery.append(DEVICE_OPERATOR_FIELD);
			openFieldQuery.append(field);
			openFieldQuery.append(QUERY_AMPERSAND);
		}	
		
		//engine version 
		field = getProductEngineVersion();
		if (field != null) {
			openFieldQuery.append(ENGINE_VERSION_FIELD);
			openFieldQuery.append(field);
			openFieldQuery.append(QUERY_AMPERSAND);
		}
		
		//Last scan file
		field = getProductLastScan();
		if (field != null) {
			openFieldQuery.append(PRODUCT_LAST_SCAN_FIELD);
			openFieldQuery.append(field);
			openFieldQuery.append(QUERY_AMPERSAND);
		}		
		
		//Last file
		field = getProductLastEngUpdate();
		if (field != null) {
			openFieldQuery.append(PRODUCT_LAST_UPDATE_FIELD);
			openFieldQuery.append(field);
			openFieldQuery.append(QUERY_AMPERSAND);
		}
		
		//RTS 설정 값 
		field = getRTSState();
		if (field != null) {
			openFieldQuery.append(PRODUCT_RTS_STATE_FIELD);
			openFieldQuery.append(field);
			openFieldQuery.append(QUERY_AMPERSAND);
		}	

		//빌드 넘버 
		// Build Number
		field = getProductBuildNumber();
		if (field != null) {
			openFieldQuery.append(BUILD_NUMBER_FIELD);
			openFieldQuery.append(field);
			openFieldQuery.append(QUERY_AMPERSAND);
		}
		
		// Add product value 
        field = addProductQuery();
        if(field != null) {
                openFieldQuery.append(field);
        }

		// Data information column  (open 이 아닌 Seed encrypt  되는 영역이 다음영역) 
		openFieldQuery.append(DATA_FIELD);
		//device id 
		field = getDeviceID();
		if (field != null) {
			dataFieldQuery.append(DEVICE_ID_FIELD);
			dataFieldQuery.append(field);
			dataFieldQuery.append(QUERY_AMPERSAND);
		}

		//license Key (Serial key)
		field = getProductLicenseKey();
		if (field != null) {
			dataFieldQuery.append(LIC_KEY_FIELD);
			dataFieldQuery.append(field);
			dataFieldQuery.append(QUERY_AMPERSAND);
		}

		// Add product value 
		field = addProductDataQuery();
		if(field != null) {
			dataFieldQuery.append(field);
		}

		// seed encrypt 된 Data column 추가 
		field = encryptSeedDataQuery(dataFieldQuery.toString());
		if(field != null) {
			openFieldQuery.append(field);
		}

		return openFieldQuery.toString();
	}	

	//AhnSeedencrypt 
	private String encryptSeedDataQuery(String aDataQuery) {

		V3MEnDeManager ahnSeedEncryptMgr = new V3MEnDeManager(2,null);
		byte[] encrytpedSeedStr = ahnSeedEncryptMgr.getAhnSeedEncryptFromString(aDataQuery);
		String encodedStr = null ;

		try {

				// Both branches encode with android.util.Base64.
				if(android.os.Build.VERSION.SDK_INT >= 8) {
					encodedStr = Base64.encodeToString(encrytpedSeedStr,Base64.DEFAULT);
					encodedStr = URLEncoder.encode(encodedStr, "utf-8");
				} else {

					encodedStr = Base64.encodeToString(encrytpedSeedStr,Base64.DEFAULT);
					encodedStr = URLEncoder.encode(encodedStr, "utf-8");
				}

				
		} catch (Exception e) {
		}

		return encodedStr;
	}

	//----------------------------------- 추상Function -----------------------------------------------------
	// 인증서버 URL
	public abstract String getAuthServerURL();

	// Product code
	public abstract String getProductCode();

	// Product SubCode
	public abstract String getProductSubCode();

	// Product Version
	public abstract String getProductVersion();

	// Device information (Mobile spec)
	public abstract String getDeviceModelName();
	
	// OS version information
	public abstract String getDeviceOSVersion();

	// Engine version 
	public abstract String getProductEngineVersion();
	

	// Device ID  
	public abstract String getDeviceID();
	
	//LicenecKey 
	public abstract String getProductLicenseKey();


	//Added column 
	//Operator Number
	public abstract String getProductOperatorNumber();
	

	//Option 추가 (open data): data 필드 앞에 붙음 
	public abstract String addProductQuery();    

	//Option 추가 (option data)은 데이터 필드에 붙음 
	public abstract String addProductDataQuery();   

	
	//Product Build number 
	public abstract String getProductBuildNumber();
	
	
	// 마지막 검사 날짜 존재하지 않을 경우 null return
	public abstract String getProductLastScan();
	
	//마지막 업데이트 날짜 존재하지 않을 경우 null return
	public abstract String getProductLastEngUpdate();
	
	
	//실시간 감시 설정 값
	public abstract  String getRTSState();
	
            	
}
