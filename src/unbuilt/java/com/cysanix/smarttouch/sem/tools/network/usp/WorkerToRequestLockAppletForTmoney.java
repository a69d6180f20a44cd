/*
 * Performs the same two-stage flow as the Cashbee lock worker, under the TMoney lock API type.
 * First a USP request looks up the installed version of the given applet. Then, only if that
 * lookup succeeded, OTAManager.lockApplet is called with that version, and the OTA manager holds
 * this request's type and listeners for the length of that call. Errors from either stage become
 * result codes. The transaction id is taken from the inherited tid listener, and everything is
 * handed to the constructor's listener at the end.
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

public class WorkerToRequestLockAppletForTmoney extends AbstractWorker {
	
	/**
	 * Identifies this request in the OTA manager registration and in the terminate callback.
	 */
	private final APITypeCode apiType = APITypeCode.STD_TRP_REQUEST_LOCK_TMONEY;
	
	private AbstractSmartcard smartcard = null;
	private String appletAid = null;
	/**
	 * Filled only from the tid listener after the OTA stage, so it is null when the USP lookup
	 * fails or no id is reported.
	 */
	private String transactionId = null;
	
	public WorkerToRequestLockAppletForTmoney(
			Context oContext, AbstractSmartcard smartCard, String strStId,
			String strICCID, String strPkgName, String strCompId, 
			String appletAid, OnWorkerListener onListener) {
		
		super(oContext, strStId, strICCID, strPkgName, strCompId, onListener);
		this.smartcard = smartCard;
		this.appletAid = appletAid;
	}

	@Override
	public void run() {
		
		// SUCCESS until a stage fails; the check after the lookup reads this value to decide
		// whether to lock at all.
		APIResultCode result = APIResultCode.SUCCESS;
		
		String appletVersion = null;
		
		try {
			
			// *******************************************************************
			//	애플릿 버전 조회.
			
			Telephone.getMdn(m_oContext);
			
			// Any failure here, including a null body or list of fields, sets
			// ERROR_USP_INTERACTION_FAIL; only STUspProcException also supplies an error code as
			// the message.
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
		
		// Locking without a known installed version is not attempted; a failed lookup goes
		// straight to the callback.
		if(APIResultCode.SUCCESS.equals(result)){
			
			try {
				OTAManager otaManager = OTAManager.getInstance(m_oContext);
				otaManager.setOnWorkerListener(apiType, m_onListener, m_tidListener);
				
				OtaResult otaResult = otaManager.lockApplet(smartcard, m_strICCID, m_strStId, m_strCompId, appletAid, appletVersion);
				otaManager.setOnWorkerListener(null, null, null);

				// isFail() is turned into an exception so that both thrown and returned OTA
				// failures end in the same catch branch.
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
				
				// A null id from the listener leaves transactionId untouched rather than
				// overwriting it.
				String tidTemp = m_tidListener.getTidFromListener();
				if(tidTemp != null){
					transactionId = tidTemp;
				}
			}
		}
		
		// The listener receives the final result exactly once per run(), after both stages are
		// done.
		if(m_onListener != null){
			m_onListener.onTerminateFromWorker(apiType, result, transactionId);
		}
	}
}
