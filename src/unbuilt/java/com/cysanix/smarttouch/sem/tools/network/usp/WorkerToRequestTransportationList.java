/*
 * Fetches the list of transportation applets from the USP server and hands it to the listener.
 * run() makes one USP request with the worker's ST id, ICCID, package name and company id, and
 * takes the list from the response body. It then reports the result from a finally block, so the
 * listener is called on success and after any caught failure. Unlike the OTA workers, this one
 * passes the list in the callback instead of a transaction id.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.dao.STAppletInfo;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import java.util.List;

import kr.co.cymetor.utils.LOG;

public class WorkerToRequestTransportationList extends AbstractWorker {
	
	private final APITypeCode apiType = APITypeCode.STD_TRP_REQUEST_TRANSPORTATION_LIST;
	
	public WorkerToRequestTransportationList(Context oContext, String strStId, String strICCID, String strPkgName, String strCompId,	OnWorkerListener onListener) {
		
		super(oContext, strStId, strICCID, strPkgName, strCompId, onListener);
	}

	@Override
	public void run() {
		
		APIResultCode result = APIResultCode.SUCCESS;
		
		// Null unless the whole request-body-list chain succeeds; on any failure the listener
		// receives null together with ERROR_USP_INTERACTION_FAIL.
		List<STAppletInfo> responseBody = null;
		
		try {
			
			USPManager uspManager = USPManager.getInstance(m_oContext);
			// A null response body throws here and is reported as a USP failure without a message.
			responseBody = uspManager.requestTransportationList(m_strStId, m_strICCID, m_strPkgName, m_strCompId).getBody().getList();
			
		} catch (STUspProcException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_USP_INTERACTION_FAIL;
			result.setMessage(e.getErrorCode());
			
		} catch (Exception e) {
			LOG.error(e);
			result = APIResultCode.ERROR_USP_INTERACTION_FAIL;
			
		} finally{
			
			// Calling the listener in finally means a failed request still produces exactly one
			// callback, carrying the error code and a null list.
			if(m_onListener != null){
				m_onListener.onTerminateFromWorker(apiType, result, responseBody);
			}
		}
	}
}
