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

/**
 * NFC 모바일카드 어플릿을 발급하는 기능을 제공하는 Worker 클래스
 *
 */
public class WorkerToRequestIssueMobileCard extends AbstractWorker {
	private final APITypeCode apiType = APITypeCode.STD_CRD_REQUEST_ISSUE_MOBILE_CARD;

	private AbstractSmartcard smartcard = null;
	private String appletAid = null;
	private String appletParam = null;

	private String tid = null;

	/**
	 * 생성자
	 *
	 * @param context Android ApplicationContext
	 * @param smartcard Abstract Smartcard Object
	 * @param iccid ICCID
	 * @param stId ST Id
	 * @param compId Component Id
	 * @param pkgName Package Name
	 * @param appletAid Applet AID
	 * @param appletParam Applet Parameter
	 * @param listener {@link #OnWorkerListener} 리스너 콜백 인터페이스 정의
	 */
	public WorkerToRequestIssueMobileCard(Context context, AbstractSmartcard smartcard, String iccid, String stId, String compId,
			String pkgName, String appletAid, String appletParam, OnWorkerListener listener) {
		super(context, iccid, stId, compId, pkgName, listener);

		this.smartcard = smartcard;
		this.appletAid = appletAid;
		this.appletParam = appletParam;
	}

	/* (non-Javadoc)
	 * NFC 모바일카드 어플릿을 발급하는 기능을 수행합니다.
	 *
	 * @see java.lang.Runnable#run()
	 * @see OTAManager#requestIssueApplet(AbstractSmartcard, String, String, String, String, String)
	 */
	@Override
	public void run() {
		// This remains SUCCESS unless requestIssueApplet throws or its result reports a failure.
		APIResultCode resultCode = APIResultCode.SUCCESS;

		try {
			OTAManager ota = OTAManager.getInstance(m_oContext);
			// The listeners must be set before the request so that the TID can be captured during
			// the OTA exchange.
			ota.setOnWorkerListener(apiType, m_onListener, m_tidListener);
			OtaResult otaResult = ota.requestIssueApplet(smartcard, m_strICCID, m_strStId, m_strCompId, appletAid, appletParam);
			// This is not reached if the request throws, so the listener registration is left in
			// place.
			ota.setOnWorkerListener(null, null, null);
			if (otaResult.isFail()) {
				// A failed result goes to the generic catch and is reported without an error-code
				// message.
				throw new Exception("***** ota interaction fail");
			}
		} catch (STOtaProcException otaPex) {
			LOG.error(otaPex);
			resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			resultCode.setMessage(otaPex.getErrorCode());
		} catch (Exception ex) {
			LOG.error(ex);
			resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
		} finally {
			/* OTA 결과값에서 확인한 TID를 래퍼로 전달 */
			String resultTId = m_tidListener.getTidFromListener();
			// Here the TID comes only from the listener; tid stays null if the listener never saw
			// one.
			if (resultTId != null)
				tid = resultTId;
		}

		// The listener receives the TID, or null if none was captured.
		if (m_onListener != null)
			m_onListener.onTerminateFromWorker(apiType, resultCode, tid);
	}
}
