/*
 * Carries one update or patch outcome to a Handler as Message.obj. SmartUpdateMgr queues one
 * instance per request, holding the license and package name, and fills in the result fields when
 * the run ends. SmartPatchMgr creates a fresh instance for each run. Item flags are bit masks that
 * the is...Updated methods test.
 */
package com.telsarix.v3mobileplus.update;

/**
 * 업데이트 수행 결과 저장 클래스.
 */
public class UpdateResult {
	
	public static int ITEM_UPDATE_PROFILE = 0x0001;
	public static int ITEM_UPDATE_FW_RULE = 0x0002;
	public static int ITEM_UPDATE_AV_ENGINE = 0x0004;
	
	/**
	 * Shares the value 0x0001 with ITEM_UPDATE_PROFILE, so isPatchUpdated and isProfileUpdated
	 * answer alike for the same bit.
	 */
	public static int ITEM_PATCH = 0x0001;
	
	// 업데이트 요청한 라이센스.
	private String license;
	// SDK 연동 App의 Package Name
	private String pkgName;
	// 업데이트 결과
	private int result;
	// 에러 타입
	private int errorType;
	// 에러 코드
	private int errorCode;
	// 업데이트 종류
	private int updateItem = 0;

	/**
	 * license 변수 반환
	 * 
	 * @return
	 */
	public String getLicense() {
		return license;
	}

	public void setLicense(String aLicense) {
		license = aLicense;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String aPkgName) {
		pkgName = aPkgName;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int aResult) {
		result = aResult;
	}

	public int getErrorType() {
		return errorType;
	}

	public void setErrorType(int aErrorType) {
		errorType = aErrorType;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int aErrorCode) {
		errorCode = aErrorCode;
	}
	
	public void setUpdateItem(int aUpdateItem) {
		// Uses OR rather than assignment, so flags accumulate and 0 changes nothing. For example,
		// 0x1 then 0x4 gives 0x5: AV and profile read true, FW false.
		updateItem |= aUpdateItem;
	}
	
	public boolean isAVUpdated(){
		boolean ret = false;				
		
		int item = updateItem & ITEM_UPDATE_AV_ENGINE;
		
		if( item > 0 )
		{
			ret = true;
		}
		
		return ret; 
	}
	
	public boolean isFWUpdated(){
		boolean ret = false;				
		
		int item = updateItem & ITEM_UPDATE_FW_RULE;
		
		if( item > 0 )
		{
			ret = true;
		}
		
		return ret; 
	}
	
	public boolean isProfileUpdated(){
		boolean ret = false;				
		
		int item = updateItem & ITEM_UPDATE_PROFILE;
		
		if( item > 0 )
		{
			ret = true;
		}
		
		return ret; 
	}
	
	public boolean isPatchUpdated(){
		boolean ret = false;				
		
		int item = updateItem & ITEM_PATCH;
		
		if( item > 0 )
		{
			ret = true;
		}
		
		return ret; 
	}
}
