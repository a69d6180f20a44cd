/*
 * Locks an applet on the card over OTA after first asking the USP server for that applet's
 * installed version. run() has two stages in a fixed order: the USP version lookup, then, only if
 * the lookup succeeded, the OTA lock call that carries that version. The OTA manager holds this
 * request's type and listeners only for the length of the lock call. A failure in either stage
 * becomes an error result code, and the transaction id comes from the inherited tid listener. The
 * constructor's listener receives the API type, result code and transaction id at the end.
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

public class WorkerToRequestLockAppletForCashbee extends AbstractWorker {
	
	/**
	 * Fixed API type, passed both to the OTA manager and to the final callback, so the listener
	 * can tell which request finished.
	 */
	private final APITypeCode apiType = APITypeCode.STD_TRP_REQUEST_LOCK_CASHBEE;
	
	private AbstractSmartcard smartcard = null;
	private String appletAid = null;
	/**
	 * Stays null unless the tid listener reports an id during the OTA stage; a failed USP lookup
	 * skips that stage, so the callback then gets null.
	 */
	private String transactionId = null;
	
	public WorkerToRequestLockAppletForCashbee(Context context, AbstractSmartcard smartcard, String stId, String iccId, String pkgName, String compId, 
			String appletAid, OnWorkerListener onWorkerListener) {
		
		super(context, stId, iccId, pkgName, compId, onWorkerListener);
		this.smartcard = smartcard;
		this.appletAid = appletAid;
	}

	@Override
	public void run() {
		
		// Starts as SUCCESS and is replaced by the code of whichever stage fails; the OTA stage
		// only runs while this is still SUCCESS.
		APIResultCode resultCode = APIResultCode.SUCCESS;
		
		String appletVersion = null;
		
		try {
			
			// *******************************************************************
			//	애플릿 버전 조회.
			
			Telephone.getMdn(m_oContext);
			
			// A null body in this chain throws a NullPointerException, which the generic catch
			// maps to the same USP failure code but with no error-code message.
			appletVersion = USPManager.getInstance(m_oContext).getAppletVersion(m_strStId, m_strICCID, m_strPkgName, m_strCompId, appletAid)
					.getBody().getInstalledAppletVersion();
			
		} catch (STUspProcException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_USP_INTERACTION_FAIL;
			resultCode.setMessage(e.getErrorCode());
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_USP_INTERACTION_FAIL;
		}
		
		// The lock request needs the version from the lookup, so it is tried only when the lookup
		// finished without error.
		if(APIResultCode.SUCCESS.equals(resultCode)){
			
			try {
				OTAManager otaManager = OTAManager.getInstance(m_oContext);
				// Registers this request's type and listeners with the OTA manager, and clears
				// them right after lockApplet returns.
				otaManager.setOnWorkerListener(apiType, m_onListener, m_tidListener);
				
				OtaResult otaResult = otaManager.lockApplet(smartcard, m_strICCID, m_strStId, m_strCompId, appletAid, appletVersion);
				otaManager.setOnWorkerListener(null, null, null);

				// A returned failure is rethrown as a plain Exception, so it lands in the generic
				// catch and yields ERROR_OTA_INTERACTION_FAIL with no message set.
				if(otaResult.isFail()){
					
					throw new Exception("***** ota interaction fail !!");
				}
				
			} catch (STOtaProcException e) {
				LOG.error(e);
				resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
				resultCode.setMessage(e.getErrorCode());
			} catch (Exception e) {
				LOG.error(e);
				resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			}finally{
				
				// Runs whether the lock succeeded or failed, so an id assigned before a failure is
				// still reported.
				String tidTemp = m_tidListener.getTidFromListener();
				if(tidTemp != null){
					transactionId = tidTemp;
				}
			}
		}
		
		// With no listener the outcome goes nowhere, because run() has no other way to return it.
		if(m_onListener != null){
			m_onListener.onTerminateFromWorker(apiType, resultCode, transactionId);
		}
	}
}
