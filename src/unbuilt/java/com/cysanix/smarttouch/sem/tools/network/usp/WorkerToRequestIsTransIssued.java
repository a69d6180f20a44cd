package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;

/**
 * 교통카드 신청 여부를 확인하는 기능을 제공하는 Worker 클래스
 *
 */
public class WorkerToRequestIsTransIssued extends AbstractWorker {
	private final APITypeCode apiType = APITypeCode.STD_TRP_REQUEST_IS_TRANS_ISSUED;
	
	private String appletAid = null;

	/**
	 * 생성자
	 *
	 * @param context Android ApplicationContext
	 * @param iccid ICCID
	 * @param stId ST Id
	 * @param compId Component Id
	 * @param pkgName Package Name
	 * @param appletAid Applet AID
	 * @param listener {@link #OnWorkerListener} 리스너 콜백 인터페이스 정의
	 */
	public WorkerToRequestIsTransIssued(Context context, String iccid, String stId, String compId,
			String pkgName, String appletAid, OnWorkerListener listener) {
		super(context, iccid, stId, compId, pkgName, listener);
		this.appletAid = appletAid;
	}

	@Override
	public void run() {
		// Only the catch blocks change this value; the finally block reports whatever value it
		// holds at that moment.
		APIResultCode resultCode = APIResultCode.SUCCESS;
		String lifeCycle = null;

		try {
			USPManager usp = USPManager.getInstance(m_oContext);
			// The third listener argument is the applet life cycle, not a TID, and it is null on
			// failure.
			lifeCycle = usp.getAppletLifeCycle(m_strStId, m_strICCID, m_strPkgName, m_strCompId, appletAid)
					.getBody().getAppletLifeCycle();
		} catch (STUspProcException uspPex) {
			LOG.error(uspPex);
			resultCode = APIResultCode.ERROR_USP_INTERACTION_FAIL;
			resultCode.setMessage(uspPex.getErrorCode());
			// The return still runs the finally block, so the listener is notified exactly once on
			// every path.
			return;
		} catch (Exception ex) {
			LOG.error(ex);
			resultCode = APIResultCode.ERROR_USP_INTERACTION_FAIL;
			return;
		} finally {
			// Notification happens in finally, so it fires after success, after a USP exception,
			// and after any other exception.
			if (m_onListener != null)
				m_onListener.onTerminateFromWorker(apiType, resultCode, lifeCycle);
		}
	}
}
