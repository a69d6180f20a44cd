/*
 * Tells the USP service that an applet's second personalisation has finished and reports a boolean
 * outcome to the listener. The flag starts true, is set to whether the post returned a non-null
 * response, and is forced false in both catch blocks. The listener therefore sees true only after
 * a non-null reply with no exception.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;

public class WorkerToPostSecondPersoResult extends AbstractWorker {

    private final APITypeCode apiType = APITypeCode.APPLET_PERSO_POST_SECOND_PERSO_RESULT;
    private String appletAid = null;

    public WorkerToPostSecondPersoResult(Context context, String  stid, String ocspId, String pn, String appVer, String appletAid, OnWorkerListener listener) {
        super(context, stid, ocspId, pn, appVer, listener);
        this.appletAid = appletAid;
    }

    @Override
    public void run() {
        APIResultCode resultCode = APIResultCode.SUCCESS;
        boolean result = true;
        try {
            // A null response makes the flag false but leaves resultCode at SUCCESS, so the
            // listener can receive SUCCESS together with false.
            result = (USPManager.getInstance(m_oContext).postSecondPersoResult(m_strStId, m_strICCID, m_strPkgName, m_strCompId, appletAid) != null);
        } catch (STUspProcException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_USP_INTERACTION_FAIL;
            resultCode.setMessage(e.getErrorCode());
            result = false;
        } catch (Exception e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_USP_INTERACTION_FAIL;
            result = false;
        } finally {
            if (m_onListener != null) {
                m_onListener.onTerminateFromWorker(apiType, resultCode, result);
            }
        }
    }
}
