/*
 * Fetches USIM card information from the USP service and returns it to the listener. The request
 * is keyed by a five-character slice of the ICCID rather than an applet AID. Every failure,
 * including a malformed ICCID, is reported from the finally block as ERROR_USP_INTERACTION_FAIL.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.dao.STUsimCardInfo;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;

public class WorkerToGetUsimInfo extends AbstractWorker {

    private final APITypeCode apiType = APITypeCode.MGR_USIM_GET_USIM_INFO;

    public WorkerToGetUsimInfo(Context context, String  stid, String ocspId, String pn, String appVer, OnWorkerListener listener) {
        super(context, stid, ocspId, pn, appVer, listener);
    }

    @Override
    public void run() {
        APIResultCode resultCode = APIResultCode.SUCCESS;
        STUsimCardInfo result = null;
        // substring(6, 11) takes indices 6 to 10, so "0123456789012345678" gives "67890". An ICCID
        // shorter than 11 characters throws StringIndexOutOfBoundsException and a null one throws
        // NullPointerException, and both end in the generic catch.
        try {
            // ICCID 의 7~11번째 자리를 사용한다
            String mnpSpno = m_strICCID.substring(6, 11);
            result = USPManager.getInstance(m_oContext).getUsimInfo(m_strStId, m_strPkgName, m_strCompId, mnpSpno).getBody();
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
