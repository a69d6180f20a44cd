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

/**
 * 교통카드 어플릿을 활성화하는 기능을 제공하는 Worker 클래스
 *
 */
public class WorkerToRequestEnableTransportation extends AbstractWorker {
	private final APITypeCode apiType = APITypeCode.STD_TRP_REQUEST_ENABLE_TRANSPORTATION;

	private AbstractSmartcard smartcard = null;
	private String appletAid = null;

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
	 * @param listener {@link #OnWorkerListener} 리스너 콜백 인터페이스 정의
	 */
	public WorkerToRequestEnableTransportation(Context context, AbstractSmartcard smartcard, String iccid, String stId, String compId,
			String pkgName, String appletAid, OnWorkerListener listener) {
		super(context, iccid, stId, compId, pkgName, listener);
		this.smartcard = smartcard;
		this.appletAid = appletAid;
	}

	/* (non-Javadoc)
	 * 어플릿  정보를 조회 후 NFC 어플릿을 활성화하는 기능을 수행합니다.
	 *
	 * @see java.lang.Runnable#run()
	 * @see USPManager#getAppletVersion(String, String, String, String, String)
	 * @see OTAManager#enableApplet(AbstractSmartcard, String, String, String, String, String)
	 */
	@Override
	public void run() {
		APIResultCode resultCode = APIResultCode.SUCCESS;

		/* 기존의 설치된 어플릿 Version 정보를 조회합니다. */
		String appletVersion = null;
		try {
			// The version lookup must finish before activation because its result is the last
			// argument to enableApplet.
			USPManager usp = USPManager.getInstance(m_oContext);
			appletVersion = usp.getAppletVersion(m_strStId, m_strICCID, m_strPkgName, m_strCompId, appletAid)
					.getBody().getInstalledAppletVersion();
		} catch (STUspProcException uspPex) {
			LOG.error(uspPex);
			resultCode = APIResultCode.ERROR_USP_INTERACTION_FAIL;
			// The USP error code is kept as the message so the listener can tell USP failures from
			// OTA failures.
			resultCode.setMessage(uspPex.getErrorCode());
		} catch (Exception ex) {
			LOG.error(ex);
			resultCode = APIResultCode.ERROR_USP_INTERACTION_FAIL;
		}
		
		/* NFC 어플릿 활성화  */
		if (APIResultCode.SUCCESS.equals(resultCode)) {
			try {
				OTAManager ota = OTAManager.getInstance(m_oContext);
				ota.setOnWorkerListener(apiType, m_onListener, m_tidListener);
				// appletVersion is passed as is, so a null version from the server is forwarded
				// without a check.
				OtaResult otaResult = ota.enableApplet(smartcard, m_strICCID, m_strStId, m_strCompId, appletAid, appletVersion);
				ota.setOnWorkerListener(null, null, null);
				// A failed result is turned into a plain Exception, so no server error code is
				// attached.
				if (otaResult.isFail()) {
					throw new Exception("***** ota interactioni fail !!");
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
				// Keeps the earlier tid when the listener has none.
				if (resultTId != null)
					tid = resultTId;
			}
		}

		// Reached on both the USP and OTA paths, so the listener is always told when the worker
		// ends.
		if (m_onListener != null)
			m_onListener.onTerminateFromWorker(apiType, resultCode, tid);
	}
}
