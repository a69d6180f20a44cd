/*
 * Sends a set-PPSE request for one applet through the OTA manager, with the PPSE data string
 * supplied by the caller. run() registers this request's type and listeners on the OTA manager,
 * makes the single requestSetPpse call, and clears the registration. It maps an exception or a
 * failed OtaResult to ERROR_OTA_INTERACTION_FAIL. The transaction id read from the inherited tid
 * listener is passed to the constructor's listener along with the result.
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

public class WorkerToRequestSetPPSE extends AbstractWorker {
	
	/**
	 * A card-category API type rather than a transportation one; it is what the OTA manager and
	 * callback see for this request.
	 */
	private final APITypeCode apiType = APITypeCode.STD_CRD_REQUEST_SET_PPSE;
	
	private AbstractSmartcard smartcard = null;
	private String appletAid = null;
	private String ppseData = null;
	/**
	 * Set only from the tid listener after the OTA call; stays null if none is reported.
	 */
	private String transactionId = null;
	
	public WorkerToRequestSetPPSE(Context oContext, AbstractSmartcard smartCard, String strStId, String strICCID, String strPkgName, String strCompId, 
			String appletAid, String ppseData, OnWorkerListener onListener) {
		
		super(oContext, strStId, strICCID, strPkgName, strCompId, onListener);
		
		this.smartcard = smartCard;
		this.appletAid = appletAid;
		this.ppseData = ppseData;
	}
	
	@Override
	public void run() {

		APIResultCode result = APIResultCode.SUCCESS;

		try {
			
			OTAManager otaManager = OTAManager.getInstance(m_oContext);
			// Listeners are attached before the request and detached only after requestSetPpse
			// returns normally.
			otaManager.setOnWorkerListener(apiType, m_onListener, m_tidListener);
			
			OtaResult otaResult = otaManager.requestSetPpse(smartcard, m_strICCID, m_strStId, m_strCompId, appletAid, ppseData);
			otaManager.setOnWorkerListener(null, null, null);

			// Converts a returned failure into an exception so returned and thrown failures end in
			// the same result code.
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
			
			// Taken in finally so the id reaches the listener on failure as well as on success.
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
