/*
 * Asks the USP service which version of an applet can be installed and reports that version string
 * to the listener. The call is synchronous inside run, and the finally block reports either
 * SUCCESS or ERROR_USP_INTERACTION_FAIL once.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;

public class WorkerToGetAppletVersion extends AbstractWorker {

    private final APITypeCode apiType = APITypeCode.APPLET_INFO_GET_APPLET_VERSION;
    private String appletAid = null;

    public WorkerToGetAppletVersion(Context context, String  stid, String ocspId, String pn, String appVer, String appletAid, OnWorkerListener listener) {
        super(context, stid, ocspId, pn, appVer, listener);
        this.appletAid = appletAid;
    }

    @Override
    public void run() {
        APIResultCode resultCode = APIResultCode.SUCCESS;
        String result = null;
        try {
            // Reads one field through the response body. If getBody() returns null, the
            // NullPointerException lands in the generic catch, so the listener gets
            // ERROR_USP_INTERACTION_FAIL and a null version.
            result = USPManager.getInstance(m_oContext).getAppletVersion(m_strStId, m_strICCID, m_strPkgName, m_strCompId, appletAid).getBody().getInstallableAppletVersion();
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
