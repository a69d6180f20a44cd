/*
 * Requests deletion of an applet from the smartcard through the OTA manager and reports the result
 * code and transaction id to the listener. The shared OTAManager is bound to this worker's API
 * type and listeners for the call and cleared afterwards. A transaction id that arrives through
 * m_tidListener overrides the one in the OtaResult, and the listener is called once after the try
 * statement.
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

public class WorkerToRequestDeleteApplet extends AbstractWorker {

    private final APITypeCode apiType = APITypeCode.APPLET_PERSO_REQUEST_DELETE_APPLET;
    private AbstractSmartcard smartcard = null;
    private String appletId = null;
    private String appletParam = null;
    /**
     * Null until a result or the tid listener supplies an id.
     */
    private String tid = null;

    public WorkerToRequestDeleteApplet(Context context, AbstractSmartcard smartcard, String stid, String ocspId, String pn, String appVer, String appletId, String appletParam, OnWorkerListener listener) {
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
            // Taken before the failure check, so a failed deletion still carries its id to the
            // listener.
            tid = result.getTid();
            otaManager.setOnWorkerListener(null, null, null);
            // A failure in the returned result is turned into an exception, giving
            // ERROR_OTA_INTERACTION_FAIL without an error-code message.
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
            // Non-null only if the tid listener received an id during the exchange; that id then
            // replaces the result's.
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
