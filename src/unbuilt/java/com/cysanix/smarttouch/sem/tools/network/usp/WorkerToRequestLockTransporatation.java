/*
 * Locks the transportation applet given by AID, by looking up its installed version through USP
 * and then calling OTAManager.lockTrans with that version. The OTA call runs only when the lookup
 * left the result at SUCCESS. It is bracketed by registering and clearing this request's type and
 * listeners on the OTA manager. USP problems map to ERROR_USP_INTERACTION_FAIL and OTA problems to
 * ERROR_OTA_INTERACTION_FAIL. The transaction id from the inherited tid listener is then passed to
 * the constructor's listener together with the result.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOtaProcException;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.OtaResult;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Telephone;

public class WorkerToRequestLockTransporatation extends AbstractWorker {
	
	/**
	 * Sent to the OTA manager and to the terminate callback so the outcome is tied to the
	 * transportation lock request.
	 */
	private final APITypeCode apiType = APITypeCode.STD_TRP_REQUEST_LOCK_TRANSPORTATION;
	
	private AbstractSmartcard smartcard = null;
	private String appletAid = null;
	/**
	 * Null unless the OTA stage ran and the tid listener produced an id.
	 */
	private String transactionId = null;
	
	public WorkerToRequestLockTransporatation(Context oContext, AbstractSmartcard smartCard, String strStId, String strICCID, String strPkgName, String strCompId, String appletAid, OnWorkerListener onListener) {
		
		super(oContext, strStId, strICCID, strPkgName, strCompId, onListener);
		
		this.smartcard = smartCard;
		this.appletAid = appletAid;
	}
	
	@Override
	public void run() {
		
		APIResultCode result = APIResultCode.SUCCESS;
		
		String appletVersion = null;
		
		try {
			
			// *******************************************************************
			//	애플릿 버전 조회.

			Telephone.getMdn(m_oContext);
			
			// The version read here is the only input the lock call needs beyond the constructor
			// arguments; a failure anywhere in the chain leaves it null and marks the USP stage as
			// failed.
			appletVersion = USPManager.getInstance(m_oContext).getAppletVersion(m_strStId, m_strICCID, m_strPkgName, m_strCompId, appletAid)
					.getBody().getInstalledAppletVersion();
			
		} catch (STUspProcException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_USP_INTERACTION_FAIL;
			result.setMessage(e.getErrorCode());
		} catch (Exception e) {
			LOG.error(e);
			result = APIResultCode.ERROR_USP_INTERACTION_FAIL;
		}

		// Skips the OTA stage entirely after a USP failure, keeping the USP error code as the
		// reported result.
		if(APIResultCode.SUCCESS.equals(result)){
			
			try {
				OTAManager otaManager = OTAManager.getInstance(m_oContext);
				otaManager.setOnWorkerListener(apiType, m_onListener, m_tidListener);
				
				// Uses lockTrans rather than lockApplet, with the same argument order: card,
				// ICCID, ST id, company id, AID, version.
				OtaResult otaResult = otaManager.lockTrans(smartcard, m_strICCID, m_strStId, m_strCompId, appletAid, appletVersion);
				otaManager.setOnWorkerListener(null, null, null);

				// A failed OtaResult becomes a plain Exception, reported as
				// ERROR_OTA_INTERACTION_FAIL without an error-code message.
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
				
				// Collected in finally, so an id is reported even when the OTA call threw.
				String tidTemp = m_tidListener.getTidFromListener();
				if(tidTemp != null){
					transactionId = tidTemp;
				}
			}
		}
		
		if(m_onListener != null){
			m_onListener.onTerminateFromWorker(apiType, result, transactionId);
		}
	}
}
