/*
 * Reads one applet's life-cycle status from the USP service and passes it to the listener. Unlike
 * the applet-info request, this one also sends the card's ICCID. Any failure becomes
 * ERROR_USP_INTERACTION_FAIL with a null status, and the finally block makes sure
 * onTerminateFromWorker is called once either way.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.dao.STAppletStatus;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;

public class WorkerToGetAppletLifeCycle extends AbstractWorker {

    private final APITypeCode apiType = APITypeCode.APPLET_INFO_GET_APPLET_LIFE_CYCLE;
    /**
     * AID of the applet whose status is requested; it is forwarded to the USP call unchanged.
     */
    private String appletAid = null;

    public WorkerToGetAppletLifeCycle(Context context, String  stid, String ocspId, String pn, String appVer, String appletAid, OnWorkerListener listener) {
        super(context, stid, ocspId, pn, appVer, listener);
        this.appletAid = appletAid;
    }

    @Override
    public void run() {
        APIResultCode resultCode = APIResultCode.SUCCESS;
        STAppletStatus result = null;
        try {
            // Runs synchronously on the worker's thread and blocks until the USP exchange returns
            // or throws.
            result = USPManager.getInstance(m_oContext).getAppletLifeCycle(m_strStId, m_strICCID, m_strPkgName, m_strCompId, appletAid).getBody();
        } catch (STUspProcException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_USP_INTERACTION_FAIL;
            resultCode.setMessage(e.getErrorCode());
        } catch (Exception e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_USP_INTERACTION_FAIL;
        } finally {
            if (m_onListener != null) {
                m_onListener.onTerminateFromWorker(apiType, resultCode, result);
            }
        }
    }
}
