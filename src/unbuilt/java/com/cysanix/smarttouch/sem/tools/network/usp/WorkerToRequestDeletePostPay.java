/*
 * Sends the same requestDeleteApplet OTA call as the applet-deletion worker but tags it with
 * STD_TRP_REQUEST_DELETE_POST_PAY, so the listener sees it as a post-pay deletion. The OTAManager
 * singleton carries this worker's listeners only for the duration of the call. The final
 * transaction id comes from m_tidListener when one was delivered, otherwise from the OtaResult,
 * and the callback fires once after the try statement.
 */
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

public class WorkerToRequestDeletePostPay extends AbstractWorker {

    /**
     * The only thing that sets this worker's callbacks apart from the applet-deletion worker's.
     */
    private final APITypeCode apiType = APITypeCode.STD_TRP_REQUEST_DELETE_POST_PAY;
    private AbstractSmartcard smartcard = null;
    private String appletId = null;
    private String appletParam = null;
    private String tid = null;

    public WorkerToRequestDeletePostPay(Context context, AbstractSmartcard smartcard, String stid, String ocspId, String pn, String appVer, String appletId, String appletParam, OnWorkerListener listener) {
        super(context, stid, ocspId, pn, appVer, listener);
        this.smartcard = smartcard;
        this.appletId = appletId;
        this.appletParam = appletParam;
    }

    @Override
    public void run() {
        APIResultCode resultCode = APIResultCode.SUCCESS;
        try {
            OTAManager otaManager = OTAManager.getInstance(m_oContext);
            otaManager.setOnWorkerListener(apiType, m_onListener, m_tidListener);
            OtaResult result = otaManager.requestDeleteApplet(smartcard, m_strICCID, m_strStId, m_strCompId, appletId, appletParam);
            // Recorded before the failure check so the id survives a failed result.
            tid = result.getTid();
            otaManager.setOnWorkerListener(null, null, null);
            // Moves a returned failure into the generic catch: ERROR_OTA_INTERACTION_FAIL with no
            // message.
            if (result.isFail()) {
                throw new Exception("***** ota interaction fail !!");
            }
        } catch (STOtaProcException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
            resultCode.setMessage(e.getErrorCode());
        } catch (Exception e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
        } finally {
            // A non-null id from the tid listener overrides the result's id.
            String tid4callback = m_tidListener.getTidFromListener();
            if (tid4callback != null) {
                tid = tid4callback;
            }
        }

        if (m_onListener != null) {
            m_onListener.onTerminateFromWorker(apiType, resultCode, tid);
        }
    }
}
