/*
 * Runs applet personalization requests for one component as a lazily created singleton: each
 * public request checks its arguments, m_strStId, component state and permissions, then gives a
 * network worker to the shared pool with this object as listener. Workers report back through
 * onTerminateFromWorker for results and onDispatchFromWorker for intermediate status, and both
 * forward to m_onSEManagerConnection by posting onto the inherited m_oHandler. A request that
 * fails before its worker is queued maps the exception to an APIResultCode and posts that failure
 * itself, so early failures still reach the listener. The checks read inherited state, so the
 * component must already be in the connected state before any request is made.
 */
package com.cysanix.smarttouch.sem.applet;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarAidPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStIdException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.dao.SEMAppInfo;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToGetFirstPersoStatus;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToPostSecondPersoResult;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestDeleteApplet;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestIssueApplet;

import kr.co.cymetor.utils.LOG;

public class Perso extends AbstractSEM implements AbstractWorker.OnWorkerListener {
    /**
     * Shared instance, created by the first getInstance call and reused afterwards.
     */
    private static Perso instance = null;
    /**
     * Used as the component ID passed to the superclass, as the key for the app info lookup and as
     * an argument to every worker.
     */
    public static final String COMPONENT_ID = "APPLET_PERSO";

    /**
     * Private so that instances are only created through getInstance.
     */
    private Perso (Context oContext, String strCompID) {
        super(oContext, strCompID);

        LOG.info(">> Perso()");
        LOG.info("++ context : [%s]", oContext);
        LOG.info("++ compId : [%s]", strCompID);
    }

    public static Perso getInstance (Context oContext) {
        LOG.info(">> getInstance()");
        LOG.info("++ context : [%s]");

        // The context is used only when the instance is first created; later calls return the
        // existing instance and ignore the context they pass.
        if (null == instance) {
            instance = new Perso(oContext, COMPONENT_ID);
        }
        return instance;
    }

    /**
     * Only logs and then delegates to the superclass finalize.
     */
    @Override
    public void finalize() {
        LOG.info(">> finalize()");

        super.finalize();
    }

    @Override
    public void onTerminateFromWorker(final APITypeCode api, final APIResultCode result, final Object resultData) {
        LOG.info(">> onTerminateFromWorker()");
        LOG.info("++ api : [%s]", api);
        LOG.info("++ result : [%s]", result);
        LOG.info("++ resultData : [%s]", resultData);

        // The branches only cast and log the worker's data per API type; a data object of the
        // wrong type throws ClassCastException, which the catch below logs without stopping
        // delivery.
        try {

            if (APITypeCode.APPLET_PERSO_GET_INSTALLABLE_YN.equals(api)) {
                String strResultData = (String) resultData;
                LOG.info("++ installableYn : [%s]", strResultData);
            }

            else if (APITypeCode.APPLET_PERSO_GET_FIRST_PERSO_STATUS.equals(api)) {
                boolean bResult = (Boolean) resultData;
                LOG.info("++ bResult : [%s]", bResult);
            }

            else if (APITypeCode.APPLET_PERSO_REQUEST_ISSUE_APPLET.equals(api)) {
                String strTransactionId = (String) resultData;
                LOG.info("++ tid : [%s]", strTransactionId);
            }

            else if (APITypeCode.APPLET_PERSO_REQUEST_DELETE_APPLET.equals(api)) {
                String strTransactionId = (String) resultData;
                LOG.info("++ tid : [%s]", strTransactionId);
            }

            else if (APITypeCode.APPLET_PERSO_POST_SECOND_PERSO_RESULT.equals(api)) {
                String strStatusCode = (String) resultData;
                LOG.info("++ status : [%s]", strStatusCode);
            }

        }

        catch (Exception ex) {
            LOG.error(ex);
        }

        finally {
            // The finally block forwards api, result and resultData unchanged even when a cast
            // above failed; with no listener set the result is dropped.
            if (null != m_onSEManagerConnection) {
                m_oHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The result object is filled inside the runnable, so it is built when the
                        // handler runs it, from the final parameters captured here.
                        SEMResultData oResultData = SEMResultData.getInstance();

                        oResultData.setType(api);
                        oResultData.setResultCode(result);
                        oResultData.setData(resultData);

                        m_onSEManagerConnection.onResultAPI(oResultData);
                    }
                });
            }
        }
    }

    @Override
    public void onDispatchFromWorker(final APITypeCode api, final String status, final String message) {
        LOG.info(">> onDispatchFromWorker()");
        LOG.info("++ api : [%s]", api);
        LOG.info("++ status : [%s]", status);
        LOG.info("++ message : [%s]", message);

        // Status updates are forwarded as received, with no per-API handling; with no listener set
        // they are dropped.
        if (null != m_onSEManagerConnection) {
            m_oHandler.post(new Runnable() {
                @Override
                public void run() {
                    SEMDispatchData oDocTrustDispatchData = SEMDispatchData.getInstance();

                    oDocTrustDispatchData.setType(api);
                    oDocTrustDispatchData.setStatus(status);
                    oDocTrustDispatchData.setMessage(message);

                    m_onSEManagerConnection.onDispatchAPI(oDocTrustDispatchData);
                }
            });
        }
    }

    /**
     * Validation runs in a fixed order, AID, then m_strStId, then component state, and the first
     * failing check decides the reported code.
     */
    public void getFirstPersoStatus(String strAID) {
        LOG.info(">> getFirstPersoStatus()");
        LOG.info("++ aid : [%s]", strAID);

        // Stays SUCCESS only when the worker reaches the pool; the real result then arrives later
        // through onTerminateFromWorker, and nothing is posted from this method.
        APIResultCode exceptionResult = APIResultCode.SUCCESS;

        try {
            // A null or empty AID maps to ERROR_INVALID_PARAM in the catch below.
            if (null == strAID || strAID.length() <  1) {
                throw new IllegalArgumentException("***** aid is invalid !!");
            }

            if (null == m_strStId || m_strStId.length() < 1) {
                throw new STIllegarStIdException("***** invalid stId");
            }

            // Only the component checks run here; unlike the other three requests, no AID
            // permission check is made for this call.
            checkComponentState();

            SEMAppInfo oSEMAppInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
            // A null app info makes getPkgName throw NullPointerException, which the generic catch
            // reports as ERROR_UNKNOWN.
            AbstractWorker oWorker = new WorkerToGetFirstPersoStatus(m_oContext, m_strStId, generateIccid(), oSEMAppInfo.getPkgName(), COMPONENT_ID, strAID, this);
            WorkerPoolExecutor.getInstance().execute(oWorker);
        }

        catch (IllegalArgumentException ex) {
            LOG.error(ex);
            exceptionResult = APIResultCode.ERROR_INVALID_PARAM;
        }

        catch (STIllegarStIdException ex) {
            LOG.error(ex);
            exceptionResult = APIResultCode.ERROR_INVALID_STID;
        }
        catch (STIllegarStateException ex) {
            LOG.error(ex);
            exceptionResult = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
        }

        catch (STIllegarSmartCardException ex) {
            LOG.error(ex);
            exceptionResult = APIResultCode.ERROR_INVALID_SMARTCARD;
        }

        catch (STIllegarCompPermissionException ex) {
            LOG.error(ex);
            exceptionResult = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
        }

        catch (STIllegarAidPermissionException ex) {
            LOG.error(ex);
            exceptionResult = APIResultCode.ERROR_AID_PERMISSION_FAIL;
        }

        catch (Exception ex) {
            LOG.error(ex);
            exceptionResult = APIResultCode.ERROR_UNKNOWN;
        }

        finally {
            // Like onTerminateFromWorker, this post checks m_onSEManagerConnection for null, so
            // the failure is dropped if no listener is set.
            if (!APIResultCode.SUCCESS.equals(exceptionResult) && null != m_onSEManagerConnection) {
                // For this API the failure carries false as its data, while the other three
                // requests send null.
                final SEMResultData oResultData = SEMResultData.getInstance(APITypeCode.APPLET_PERSO_GET_FIRST_PERSO_STATUS, exceptionResult, false);

                m_oHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        m_onSEManagerConnection.onResultAPI(oResultData);
                    }
                });
            }
        }
    }

    /**
     * Example: an AID with an empty version throws IllegalArgumentException at the second check,
     * so the listener receives APPLET_PERSO_REQUEST_ISSUE_APPLET with ERROR_INVALID_PARAM and null
     * data, and no worker is queued.
     */
    public void requestIssueApplet(String strAID, String strVersion) {
        LOG.info(">> requestIssueApplet()");
        LOG.info("++ aid : [%s]", strAID);
        LOG.info("++ appletVersion : [%s]", strVersion);

        APIResultCode exceptionResult = APIResultCode.SUCCESS;

        try {
            if (null == strAID || strAID.length() <  1) {
                throw new IllegalArgumentException("***** aid is invalid !!");
            }

            // An empty version is reported the same way as an empty AID, as ERROR_INVALID_PARAM.
            if (null == strVersion || strVersion.length() < 1) {
                throw new IllegalArgumentException("***** aid is invalid !!");
            }

            if (null == m_strStId || m_strStId.length() < 1) {
                throw new STIllegarStIdException("***** invalid stId");
            }

            // This must run before the worker is built, because checkComponentState refreshes
            // m_oSmartcard, which the worker receives on the next lines.
            checkAidPermission(strAID);

            SEMAppInfo oSEMAppInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
            AbstractWorker oWorker = new WorkerToRequestIssueApplet(m_oContext, m_oSmartcard, m_strStId, generateIccid(), oSEMAppInfo.getPkgName(), COMPONENT_ID, strAID, strVersion, this);
            // The pool runs the worker later; results come back through this object's listener
            // methods, not as a return value.
            WorkerPoolExecutor.getInstance().execute(oWorker);
        }

        catch (IllegalArgumentException ex) {
            LOG.error(ex);
            exceptionResult = APIResultCode.ERROR_INVALID_PARAM;
        }

        catch (STIllegarStIdException ex) {
            LOG.error(ex);
            exceptionResult = APIResultCode.ERROR_INVALID_STID;
        }
        catch (STIllegarStateException ex) {
            LOG.error(ex);
            exceptionResult = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
        }

        catch (STIllegarSmartCardException ex) {
            LOG.error(ex);
            exceptionResult = APIResultCode.ERROR_INVALID_SMARTCARD;
        }

        catch (STIllegarCompPermissionException ex) {
            LOG.error(ex);
            exceptionResult = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
        }

        catch (STIllegarAidPermissionException ex) {
            LOG.error(ex);
            exceptionResult = APIResultCode.ERROR_AID_PERMISSION_FAIL;
        }

        catch (Exception ex) {
            LOG.error(ex);
            exceptionResult = APIResultCode.ERROR_UNKNOWN;
        }

        finally {
            if (!APIResultCode.SUCCESS.equals(exceptionResult) && null != m_onSEManagerConnection) {
                final SEMResultData oResultData = SEMResultData.getInstance(APITypeCode.APPLET_PERSO_REQUEST_ISSUE_APPLET, exceptionResult, null);

                m_oHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        m_onSEManagerConnection.onResultAPI(oResultData);
                    }
                });
            }
        }
    }

    /**
     * Follows the same checks and error mapping as requestIssueApplet and differs only in the
     * worker type and the API type of a reported failure.
     */
    public void requestDeleteApplet(String strAID, String strVersion) {
        LOG.info(">> requestDeleteApplet()");
        LOG.info("++ aid : [%s]", strAID);
        LOG.info("++ appletVersion : [%s]", strVersion);

        APIResultCode exceptionResult = APIResultCode.SUCCESS;

        try {
            if (null == strAID || strAID.length() <  1) {
                throw new IllegalArgumentException("***** aid is invalid !!");
            }

            if (null == strVersion || strVersion.length() < 1) {
                throw new IllegalArgumentException("***** aid is invalid !!");
            }

            if (null == m_strStId || m_strStId.length() < 1) {
                throw new STIllegarStIdException("***** invalid stId");
            }

            // Refreshes m_oSmartcard and checks AID permission before the delete worker is given
            // that smartcard.
            checkAidPermission(strAID);

            SEMAppInfo oSEMAppInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
            AbstractWorker oWorker = new WorkerToRequestDeleteApplet(m_oContext, m_oSmartcard, m_strStId, generateIccid(), oSEMAppInfo.getPkgName(), COMPONENT_ID, strAID, strVersion, this);
            WorkerPoolExecutor.getInstance().execute(oWorker);
        }

        catch (IllegalArgumentException ex) {
            LOG.error(ex);
            exceptionResult = APIResultCode.ERROR_INVALID_PARAM;
        }

        catch (STIllegarStIdException ex) {
            LOG.error(ex);
            exceptionResult = APIResultCode.ERROR_INVALID_STID;
        }
        catch (STIllegarStateException ex) {
            LOG.error(ex);
            exceptionResult = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
        }

        catch (STIllegarSmartCardException ex) {
            LOG.error(ex);
            exceptionResult = APIResultCode.ERROR_INVALID_SMARTCARD;
        }

        catch (STIllegarCompPermissionException ex) {
            LOG.error(ex);
            exceptionResult = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
        }

        catch (STIllegarAidPermissionException ex) {
            LOG.error(ex);
            exceptionResult = APIResultCode.ERROR_AID_PERMISSION_FAIL;
        }

        catch (Exception ex) {
            LOG.error(ex);
            exceptionResult = APIResultCode.ERROR_UNKNOWN;
        }

        finally {
            if (!APIResultCode.SUCCESS.equals(exceptionResult) && null != m_onSEManagerConnection) {
                final SEMResultData oResultData = SEMResultData.getInstance(APITypeCode.APPLET_PERSO_REQUEST_DELETE_APPLET, exceptionResult, null);

                m_oHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        m_onSEManagerConnection.onResultAPI(oResultData);
                    }
                });
            }
        }
    }

    /**
     * Uses the full AID permission check, so a smartcard must be available even though this worker
     * is not given m_oSmartcard.
     */
    public void postSecondPersoResult(String strAID) {
        LOG.info(">> postSecondPersoResult()");
        LOG.info("++ aid : [%s]", strAID);

        APIResultCode exceptionResult = APIResultCode.SUCCESS;

        try {
            if (null == strAID || strAID.length() <  1) {
                throw new IllegalArgumentException("***** aid is invalid !!");
            }

            if (null == m_strStId || m_strStId.length() < 1) {
                throw new STIllegarStIdException("***** invalid stId");
            }

            checkAidPermission(strAID);

            SEMAppInfo oSEMAppInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
            // Unlike issue and delete, no smartcard is passed to this worker.
            AbstractWorker oWorker = new WorkerToPostSecondPersoResult(m_oContext, m_strStId, generateIccid(), oSEMAppInfo.getPkgName(), COMPONENT_ID, strAID, this);
            WorkerPoolExecutor.getInstance().execute(oWorker);
        }

        catch (IllegalArgumentException ex) {
            LOG.error(ex);
            exceptionResult = APIResultCode.ERROR_INVALID_PARAM;
        }

        catch (STIllegarStIdException ex) {
            LOG.error(ex);
            exceptionResult = APIResultCode.ERROR_INVALID_STID;
        }
        catch (STIllegarStateException ex) {
            LOG.error(ex);
            exceptionResult = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
        }

        catch (STIllegarSmartCardException ex) {
            LOG.error(ex);
            exceptionResult = APIResultCode.ERROR_INVALID_SMARTCARD;
        }

        catch (STIllegarCompPermissionException ex) {
            LOG.error(ex);
            exceptionResult = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
        }

        catch (STIllegarAidPermissionException ex) {
            LOG.error(ex);
            exceptionResult = APIResultCode.ERROR_AID_PERMISSION_FAIL;
        }

        catch (Exception ex) {
            LOG.error(ex);
            exceptionResult = APIResultCode.ERROR_UNKNOWN;
        }

        finally {
            if (!APIResultCode.SUCCESS.equals(exceptionResult) && null != m_onSEManagerConnection) {
                final SEMResultData oResultData = SEMResultData.getInstance(APITypeCode.APPLET_PERSO_POST_SECOND_PERSO_RESULT, exceptionResult, null);

                m_oHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        m_onSEManagerConnection.onResultAPI(oResultData);
                    }
                });
            }
        }
    }

    /**
     * Component checks run first, so a disconnected component is reported as a state or smartcard
     * error before AID permission is looked at.
     */
    private void checkAidPermission(String strAID) throws STIllegarAidPermissionException, STIllegarCompPermissionException, STIllegarSmartCardException, STIllegarStateException {
        LOG.info(">> beforeExecute()");

        checkComponentState();

        // Any permission exception thrown by the repository propagates to the caller's catch
        // chain, which maps it to a result code.
        m_oGlobalRepository.checkPermissionApplets(strAID);
    }

    private void checkComponentState() throws STIllegarCompPermissionException, STIllegarSmartCardException, STIllegarStateException {
        LOG.info(">> beforeExecute()");

        // Without a repository nothing else can be checked, so this is reported as an invalid
        // component state.
        if (null == m_oGlobalRepository) {
            throw new STIllegarStateException("***** component state is not connected !!");
        }

        // The field is assigned before the state check, so m_oSmartcard is refreshed even when the
        // check below throws.
        m_oSmartcard = m_oGlobalRepository.getISmartcard();
        // 50 is the connected component state
        if (50 != getState()) {
            // Example: if getState returns 40, the request reports ERROR_INVALID_COMPONENT_STATE
            // and the smartcard and permission checks are skipped.
            throw new STIllegarStateException("***** component state is not connected !!");
        }

        // Reached only in the connected state, so a missing smartcard there maps to
        // ERROR_INVALID_SMARTCARD.
        if (null == m_oSmartcard) {
            throw new STIllegarSmartCardException("***** smartcard is not available !!");
        }

        // Runs last, so component permission is checked only once the component is connected and
        // has a smartcard.
        m_oGlobalRepository.checkPermissionComponents(getCompID());
    }
}
