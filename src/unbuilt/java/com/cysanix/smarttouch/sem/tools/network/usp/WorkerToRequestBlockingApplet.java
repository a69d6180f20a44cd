/*
 * Asks the OTA manager to block an applet on the given smartcard, then reports the result code and
 * a transaction id to the listener. The OTAManager singleton gets this worker's API type and
 * listeners before the call and is reset to nulls afterwards. A transaction id delivered through
 * m_tidListener during the exchange replaces the one in the returned OtaResult. The final callback
 * sits after the try statement, so it fires once on success or failure.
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

public class WorkerToRequestBlockingApplet extends AbstractWorker {

    private final APITypeCode apiType = APITypeCode.MGR_APPLET_REQUEST_BLOCKING_APPLET;
    private AbstractSmartcard smartcard = null;
    private String appletId = null;
    private String appletParam = null;
    /**
     * Transaction id reported at the end; it stays null if blockingApplet throws before returning
     * a result and the tid listener received nothing.
     */
    private String tid = null;

    public WorkerToRequestBlockingApplet(Context context, AbstractSmartcard smartcard, String stid, String ocspId, String pn, String appVer, String appletId, String appletParam, OnWorkerListener listener) {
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
            OtaResult result = otaManager.blockingApplet(smartcard, m_strICCID, m_strStId, m_strCompId, appletId, appletParam);
            // Read before the failure check so a failed exchange still reports its id.
            tid = result.getTid();
            otaManager.setOnWorkerListener(null, null, null);
            // Sends a returned failure into the generic catch, giving ERROR_OTA_INTERACTION_FAIL
            // with no message.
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
            // An id received by the tid listener wins over the result's id; null means none
            // arrived, so the earlier value is kept.
            String tid4callback = m_tidListener.getTidFromListener();
            if (tid4callback != null) {
                tid = tid4callback;
            }
        }

        if (m_onListener != null) {    // 콜백을 통해 tid 를 받아왔다 하더라도 처리가 끝났다는 의미로 resultcode, tid 를 전달한다.
            m_onListener.onTerminateFromWorker(apiType, resultCode, tid);
        }
    }
}
