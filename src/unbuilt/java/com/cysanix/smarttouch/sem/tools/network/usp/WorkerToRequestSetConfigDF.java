/*
 * Sends a set-config-DF request to the card through the OTA manager, using the config AID, key and
 * parameter object given to the constructor. Unlike the lock workers, there is no USP lookup
 * first; run() goes straight to the OTA call. This request's type and listeners are registered on
 * the OTA manager for the length of that call. Any failure becomes ERROR_OTA_INTERACTION_FAIL, and
 * the transaction id comes from the inherited tid listener. The constructor's listener receives
 * the outcome.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOtaProcException;
import com.cysanix.smarttouch.sem.tools.dao.ConfigDFParamData;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.OtaResult;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.LOG;

public class WorkerToRequestSetConfigDF extends AbstractWorker {
	
	/**
	 * Reported with the result so the listener can tell this config-DF request from other OTA
	 * requests.
	 */
	private final APITypeCode apiType = APITypeCode.STD_TRP_REQUEST_SET_CONFIGDF;
	
	private AbstractSmartcard smartcard = null;
	private String configAid = null;
	private String configKey = null;
	/**
	 * Null unless the tid listener returns an id during the OTA call.
	 */
	private String transactionId = null;
	private ConfigDFParamData configParam = null;
	
	public WorkerToRequestSetConfigDF(Context oContext, AbstractSmartcard smartCard, 
			String strStId, String strICCID, String strPkgName, String strCompId,
			String configAid, String configKey, ConfigDFParamData configParam, OnWorkerListener onListener) {

		super(oContext, strStId, strICCID, strPkgName, strCompId, onListener);
		
		this.smartcard = smartCard;
		this.configAid = configAid;
		this.configKey = configKey;
		this.configParam = configParam;
	}
	
	@Override
	public void run() {
		
		// Only the OTA stage can change this, so it is either SUCCESS or
		// ERROR_OTA_INTERACTION_FAIL when the callback runs.
		APIResultCode result = APIResultCode.SUCCESS;
		
		try {
			
			OTAManager otaManager = OTAManager.getInstance(m_oContext);
			// Registration must precede requestSetConfigDF so the manager can report through this
			// worker's listeners while the request runs.
			otaManager.setOnWorkerListener(apiType, m_onListener, m_tidListener);
			
			OtaResult otaResult = otaManager.requestSetConfigDF(smartcard, m_strICCID, m_strStId, m_strCompId, configAid, configKey, configParam);
			otaManager.setOnWorkerListener(null, null, null);

			// A returned failure is rethrown so it shares the generic error path, which sets no
			// message.
			if(otaResult.isFail()){
				throw new Exception("***** ota interaction fail !!");
			}
			
		} catch (STOtaProcException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			result.setMessage(e.getErrorCode());
		} catch (Exception e) {
			LOG.error(e);
			result = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
		}finally{
			
			// Runs after success and after every caught failure, so the callback gets whatever id
			// the listener holds.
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
