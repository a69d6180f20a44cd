/*
 * Unlocks an applet on the card through the OTA manager, passing the applet AID and an unlock data
 * string. run() registers this request's type and listeners on the OTA manager, calls unLockApplet
 * once, and clears the registration. A thrown exception or a failed OtaResult sets
 * ERROR_OTA_INTERACTION_FAIL, with an error-code message only for STOtaProcException. The
 * transaction id from the inherited tid listener goes to the constructor's listener together with
 * the result.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOtaProcException;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.OtaResult;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.LOG;

public class WorkerToRequestUnLockApplet extends AbstractWorker {
	
	/**
	 * Manager-category type used both when registering with the OTA manager and in the terminate
	 * callback.
	 */
	private final APITypeCode apiType = APITypeCode.MGR_APPLET_REQUEST_UNLOCK_APPLET;
	
	private AbstractSmartcard smartcard = null;
	private String appletAid = null;
	private String unlockData = null;
	/**
	 * Null unless the tid listener supplies an id during the unlock call.
	 */
	private String transactionId = null;

	public WorkerToRequestUnLockApplet(Context oContext, AbstractSmartcard smartCard, String strStId, String strICCID, String strPkgName, String strCompId, String appletAid, String unlockData, OnWorkerListener onListener) {
		
		super(oContext, strStId, strICCID, strPkgName, strCompId, onListener);
		
		this.smartcard = smartCard;
		this.appletAid = appletAid;
		this.unlockData = unlockData;
	}
	
	@Override
	public void run() {

		APIResultCode result = APIResultCode.SUCCESS;

		try {
			
			OTAManager otaManager = OTAManager.getInstance(m_oContext);
			otaManager.setOnWorkerListener(apiType, m_onListener, m_tidListener);
			
			// Unlike the lock workers, no installed version is looked up first; the
			// caller-supplied unlockData is sent as-is.
			OtaResult otaResult = otaManager.unLockApplet(smartcard, m_strICCID, m_strStId, m_strCompId, appletAid, unlockData);
			otaManager.setOnWorkerListener(null, null, null);

			// A failed OtaResult is rethrown so it reaches the generic catch and is reported as
			// ERROR_OTA_INTERACTION_FAIL with no message.
			if(otaResult.isFail()){
				throw new Exception("**** ota interaction fail !!");
			}
			
		} catch (STOtaProcException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			result.setMessage(e.getErrorCode());
		} catch (Exception e) {
			LOG.error(e);
			result = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
		}finally{
			
			// The finally block captures the id on both success and failure paths before the
			// callback below.
			String tidTemp = m_tidListener.getTidFromListener();
			if(tidTemp != null){
				transactionId = tidTemp;
			}
		}
		
		if(m_onListener != null){
			m_onListener.onTerminateFromWorker(apiType, result, transactionId);
		}
	}
}
