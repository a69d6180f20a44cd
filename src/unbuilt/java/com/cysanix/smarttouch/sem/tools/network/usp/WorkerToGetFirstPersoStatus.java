/*
 * Reports an applet's first personalisation status. It sends the same USP life-cycle request as
 * the life-cycle worker but passes on only the life-cycle string from the body, tagged with the
 * first-perso API type. Any exception gives ERROR_USP_INTERACTION_FAIL and a null string, and the
 * finally block notifies the listener once.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;

public class WorkerToGetFirstPersoStatus extends AbstractWorker {

    private final APITypeCode apiType = APITypeCode.APPLET_PERSO_GET_FIRST_PERSO_STATUS;
    private String appletAid = null;

    public WorkerToGetFirstPersoStatus(Context context, String  stid, String ocspId, String pn, String appVer, String appletAid, OnWorkerListener listener) {
        super(context, stid, ocspId, pn, appVer, listener);
        this.appletAid = appletAid;
    }

    @Override
    public void run() {
        APIResultCode resultCode = APIResultCode.SUCCESS;
        String result = null;
        try {
            // Only the life-cycle field is kept. A null body throws NullPointerException here,
            // which the generic catch reports as a USP failure.
            result = USPManager.getInstance(m_oContext).getAppletLifeCycle(m_strStId, m_strICCID, m_strPkgName, m_strCompId, appletAid).getBody().getAppletLifeCycle();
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
