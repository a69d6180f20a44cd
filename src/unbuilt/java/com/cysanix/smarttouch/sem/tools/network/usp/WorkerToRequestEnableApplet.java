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
 * NFC 어플릿을 활성화하는 기능을 제공하는 Worker 클래스
 *
 */
public class WorkerToRequestEnableApplet extends AbstractWorker {
	private final APITypeCode apiType = APITypeCode.MGR_APPLET_REQUEST_ENABLE_APPLET;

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
	public WorkerToRequestEnableApplet(Context context, AbstractSmartcard smartcard, String iccid, String stId, String compId,
			String pkgName, String appletAid, String appletParam, OnWorkerListener listener) {
		super(context, iccid, stId, compId, pkgName, listener);
		this.smartcard = smartcard;
		this.appletAid = appletAid;
		this.appletParam = appletParam;
	}

	/* (non-Javadoc)
	 * NFC 어플릿을 활성화하는 기능을 수행합니다.
	 *
	 * @see java.lang.Runnable#run()
	 * @see OTAManager#enableApplet(AbstractSmartcard, String, String, String, String, String)
	 */
	@Override
	public void run() {
		// Starts as SUCCESS and is overwritten only by the catch blocks, so the listener receives
		// SUCCESS only when enableApplet returned without failure.
		APIResultCode resultCode = APIResultCode.SUCCESS;

		try {
			OTAManager ota = OTAManager.getInstance(m_oContext);
			// Listeners must be registered before enableApplet so progress and the TID can be
			// reported while the OTA exchange runs.
			ota.setOnWorkerListener(apiType, m_onListener, m_tidListener);
			OtaResult otaResult = ota.enableApplet(smartcard, m_strICCID, m_strStId, m_strCompId, appletAid, appletParam);
			// Not reached when enableApplet throws, so in that case the listeners stay registered
			// on the shared OTAManager instance.
			ota.setOnWorkerListener(null, null, null);
			if (otaResult.isFail()) {
				// Routes a failed OtaResult into the generic catch, giving
				// ERROR_OTA_INTERACTION_FAIL without an error-code message.
				throw new Exception("***** ota interaction fail !!");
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
			// A TID from the listener replaces any earlier value; a null result leaves tid as it
			// was.
			if (resultTId != null)
				tid = resultTId;
		}

		// Runs after the finally block, so the reported tid already reflects the listener's value.
		if (m_onListener != null)
			m_onListener.onTerminateFromWorker(apiType, resultCode, tid);
	}
}
