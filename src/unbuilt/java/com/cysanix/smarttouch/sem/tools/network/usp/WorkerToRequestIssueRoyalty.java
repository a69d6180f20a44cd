/*
 * Runs a membership issue request as a worker task: it registers the listeners on the shared
 * OTAManager instance, asks it to issue the membership data to the smart card, then clears the
 * registration. A failed result or any exception becomes ERROR_COUPON_INTERACTION_FAIL. Whatever
 * happens, the finally block reports the outcome to the listener once.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.AppletFeatures;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOtaProcException;
import com.cysanix.smarttouch.sem.tools.dao.MembershipIssueData;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.OtaResult;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;

/**
 * 모바일카드 내 멤버십 쿠폰을 발급하는 기능을 제공하는 Worker 클래스
 *
 */
public class WorkerToRequestIssueRoyalty extends AbstractWorker {
	private APITypeCode apiType = APITypeCode.STD_RYT_REQUEST_ISSUE_ROYALTY;

	private AbstractSmartcard smartcard = null;
	/**
	 * Supplies the issue payload and the ptcode sent back with the result, so it must not be null.
	 */
	private MembershipIssueData membershipData = null;

	/**
	 * 생성자
	 *
	 * @param context Android ApplicationContext 객체
	 * @param smartcard Abstract Smartcard Object
	 * @param iccid ICCID
	 * @param stId ST ID
	 * @param compId Component Id
	 * @param pkgName Package Name
	 * @param membershipData 멤버십카드 정보
	 * @param listener {@link #OnWorkerListener} 리스너 콜백 인터페이스 정의
	 */
	public WorkerToRequestIssueRoyalty(Context context, AbstractSmartcard smartcard, String iccid, String stId, String compId, String pkgName,
			MembershipIssueData membershipData, OnWorkerListener listener) {
		super(context, iccid, stId, compId, pkgName, listener);
		this.smartcard = smartcard;
		this.membershipData = membershipData;
	}

	@Override
	public void run() {
		// Stays SUCCESS unless one of the catch blocks replaces it.
		APIResultCode resultCode = APIResultCode.SUCCESS;

		try {
			OTAManager ota = OTAManager.getInstance(m_oContext);
			ota.setOnWorkerListener(apiType, m_onListener, m_tidListener);
			// The target AID is always the fixed AppletFeatures value in hex, and the parameter is
			// empty rather than caller-supplied.
			OtaResult otaResult = ota.requestIsuueMembership(smartcard, m_strICCID, m_strStId, m_strCompId, BinaryUtil.toHexString(AppletFeatures.AID_MOBILETOUCH_SMARTPAY), "", membershipData);
			ota.setOnWorkerListener(null, null, null);
			if (otaResult.isFail()) {
				// Turning a failed result into an exception sends it through the general catch, so
				// it gets the error code without a message.
				throw new Exception("***** coupon server interaction fail !!");
			}
		} catch (STOtaProcException otaPex) {
			LOG.error(otaPex);
			resultCode = APIResultCode.ERROR_COUPON_INTERACTION_FAIL;
			// Only OTA processing errors carry their error code in the result message.
			resultCode.setMessage(otaPex.getErrorCode());
		} catch (Exception ex) {
			LOG.error(ex);
			resultCode = APIResultCode.ERROR_COUPON_INTERACTION_FAIL;
		} finally {
			// Unlike the TID-returning workers, this passes the membership ptcode and never reads
			// m_tidListener.
			if (m_onListener != null)
				m_onListener.onTerminateFromWorker(apiType, resultCode, membershipData.getPtcode());
		}
	}
}
