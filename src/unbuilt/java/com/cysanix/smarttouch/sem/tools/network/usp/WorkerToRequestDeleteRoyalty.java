/*
 * Asks the OTA manager to delete a membership of the given royalty type from the smart-pay applet
 * on the card and reports the outcome to the listener. The applet AID is a constant converted to
 * hex, and the parameter string is empty. Unlike the other OTA workers, no transaction id is kept,
 * failures are reported as ERROR_COUPON_INTERACTION_FAIL, and the finally block passes the royalty
 * type itself as the callback result.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.AppletFeatures;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOtaProcException;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.OtaResult;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;

public class WorkerToRequestDeleteRoyalty extends AbstractWorker {

    private final APITypeCode apiType = APITypeCode.STD_RYT_REQUEST_DELETE_ROYALTY;
    private AbstractSmartcard smartcard = null;
    /**
     * Cast to a byte for the request, so only its low eight bits are sent: 300 becomes 44 and -1
     * becomes 0xFF.
     */
    private int royaltyType = -1;

    public WorkerToRequestDeleteRoyalty(Context context, AbstractSmartcard smartcard, String stid, String ocspId, String pn, String appVer, int royaltyType, OnWorkerListener listener) {
        super(context, stid, ocspId, pn, appVer, listener);
        this.smartcard = smartcard;
        this.royaltyType = royaltyType;
    }

    @Override
    public void run() {
        APIResultCode resultCode = APIResultCode.SUCCESS;
        try {
            OTAManager otaManager = OTAManager.getInstance(m_oContext);
            otaManager.setOnWorkerListener(apiType, m_onListener, m_tidListener);
            // The returned OtaResult is used only for its failure flag; its transaction id is not
            // read.
            OtaResult result = otaManager.requestDeleteMembership(smartcard, m_strICCID, m_strStId, m_strCompId,
                    BinaryUtil.toHexString(AppletFeatures.AID_MOBILETOUCH_SMARTPAY), "", (byte) royaltyType);
            otaManager.setOnWorkerListener(null, null, null);
            if (result.isFail()) {
                // A returned failure joins the generic catch and yields
                // ERROR_COUPON_INTERACTION_FAIL without a message.
                throw new Exception("***** coupon server interaction fail !!");
            }
        } catch (STOtaProcException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_COUPON_INTERACTION_FAIL;
            resultCode.setMessage(e.getErrorCode());
        } catch (Exception e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_COUPON_INTERACTION_FAIL;
        } finally {
            if (m_onListener != null) {
                // Whatever the outcome, the callback carries royaltyType as its result, not the
                // OTA response.
                m_onListener.onTerminateFromWorker(apiType, resultCode, royaltyType);
            }
        }
    }
}
