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
 * NFC 어플릿을 발급하는 기능을 제공하는 Worker 클래스
 *
 */
public class WorkerToRequestIssueApplet extends AbstractWorker {
	private final APITypeCode apiType = APITypeCode.APPLET_PERSO_REQUEST_ISSUE_APPLET;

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
	public WorkerToRequestIssueApplet(Context context, AbstractSmartcard smartcard, String iccid, String stId, String compId,
			String pkgName, String appletAid, String appletParam, OnWorkerListener listener) {
		super(context, iccid, stId, compId, pkgName, listener);

		this.smartcard = smartcard;
		this.appletAid = appletAid;
		this.appletParam = appletParam;
	}

	/* (non-Javadoc)
	 * NFC 어플릿을 발급하는 기능을 수행합니다.
	 *
	 * @see java.lang.Runnable#run()
	 * @see OTAManager#requestIssueApplet(AbstractSmartcard, String, String, String, String, String)
	 */
	@Override
	public void run() {
		// This remains SUCCESS unless a catch block overwrites it.
		APIResultCode resultCode = APIResultCode.SUCCESS;

		try {
			OTAManager ota = OTAManager.getInstance(m_oContext);
			ota.setOnWorkerListener(apiType, m_onListener, m_tidListener);
			OtaResult otaResult = ota.requestIssueApplet(smartcard, m_strICCID, m_strStId, m_strCompId, appletAid, appletParam);
			// The TID is first taken from the result and is replaced in finally if the listener
			// also provides one.
			tid = otaResult.getTid();
			// This step is skipped when requestIssueApplet throws, so the listeners remain
			// registered on the OTAManager.
			ota.setOnWorkerListener(null, null, null);
			if (otaResult.isFail()) {
				// The failure is rethrown so that the generic catch sets
				// ERROR_OTA_INTERACTION_FAIL.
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
			// The listener's TID takes priority over the one from OtaResult; a null leaves the
			// result's TID in place.
			if (resultTId != null)
				tid = resultTId;
		}

		// The listener is notified after finally has settled tid, with either success or the OTA
		// error.
		if (m_onListener != null)
			m_onListener.onTerminateFromWorker(apiType, resultCode, tid);
	}

}
