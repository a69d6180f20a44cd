/*
 * Fetches detail information for one applet from the USP service and reports it to the listener.
 * run makes one synchronous USPManager call and turns any exception into
 * ERROR_USP_INTERACTION_FAIL. The finally block then passes the API type, result code and response
 * body to onTerminateFromWorker once.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.dao.STAppletDetailInfo;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;

public class WorkerToGetAppletInfo extends AbstractWorker {

    /**
     * Tag sent with the callback so a listener shared by several workers can tell which request
     * finished.
     */
    private final APITypeCode apiType = APITypeCode.APPLET_INFO_GET_APPLET_INFO;
    private String appletAid = null;

    public WorkerToGetAppletInfo(Context context, String  stid, String ocspId, String pn, String appVer, String appletAid, OnWorkerListener listener) {
        super(context, stid, ocspId, pn, appVer, listener);
        this.appletAid = appletAid;
    }

    @Override
    public void run() {
        APIResultCode resultCode = APIResultCode.SUCCESS;
        // Stays null when the call throws, so a failed request reaches the listener with a null
        // body.
        STAppletDetailInfo result = null;
        try {
            result = USPManager.getInstance(m_oContext).getAppletInfo(m_strStId, m_strPkgName, m_strCompId, appletAid).getBody();
        } catch (STUspProcException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_USP_INTERACTION_FAIL;
            // Only the USP exception carries an error code to attach as the message; the generic
            // catch below leaves none.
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
