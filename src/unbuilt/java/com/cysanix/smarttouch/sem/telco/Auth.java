/*
 * Auth is a single shared component that sends a subscriber-authentication request to a pooled
 * network worker and reports the outcome to the registered connection listener. authTelcoUser
 * checks its argument, the stored stId and the component state through checkBeforeExecute, then
 * submits WorkerToAuthTelcoUser with this object as the callback. A check that fails is turned
 * into a result code and posted to the listener from the method's finally block. When the worker
 * runs, it reports back through onTerminateFromWorker or onDispatchFromWorker, and both post their
 * data onto m_oHandler so the listener runs on the handler's thread. The stId, repository,
 * smartcard, listener and handler fields it uses are inherited from AbstractSEM.
 */
package com.cysanix.smarttouch.sem.telco;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStIdException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.dao.SEMAppInfo;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.dao.STAuthInfo;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToAuthTelcoUser;

import kr.co.cymetor.utils.LOG;

/**
 * Implementing OnWorkerListener lets authTelcoUser pass this object to the worker as the callback
 * for both completion and progress events.
 */
public class Auth extends AbstractSEM implements AbstractWorker.OnWorkerListener {
    /**
     * TELCO Auth Component ID
     */
    private static final String componentId = "TELCO_AUTH";

    /**
     * Auth instance.
     */
    private static Auth instance = null;



    /**
     * Private constructor
     *
     * @param context   Application Context
     * @param componentId Concrete Component ID. Indicating what component is instantiated.
     */
    private Auth(Context context, String componentId) {

        // The class-wide component ID is passed on, and getInstance is the only place that calls
        // this private constructor.
        super(context, componentId);
        LOG.info(">> USIM()");
        LOG.info("++ context : [%s]", context);
        LOG.info("++ compId : [%s]", componentId);

    }

    /**
     * Get Auth instance
     *
     * @param context       Application Context
     * @return Auth instance
     */
    public static Auth getInstance(Context context) {
        LOG.info(">> getInstance()");
        LOG.info("++ context : [%s]");

        // The object is created on the first call only; later calls ignore their context argument
        // and return the existing instance.
        if (instance == null) instance = new Auth(context, componentId);
        return instance;
    }

    @Override
    public void finalize(){
        LOG.info(">> finalize()");
        super.finalize();
    }



    //--------------------------------------------------------------------------
    //
    //  INTERFACE: AbstractWorker.OnWorkerListener
    //
    //--------------------------------------------------------------------------

    /**
     * 서버와의 통신이 끝났을때 호출.
     *
     * @param apiType SEM API 타입
     * @param apiRetCode SEM 결과 코드
     * @param apiResultData SEM 결과 데이터
     */
    @Override
    public void onTerminateFromWorker(APITypeCode apiType, APIResultCode apiRetCode, final Object apiResultData) {
        LOG.info(">> onTerminateFromWorker()");
        LOG.info("++ api : [%s]", apiType);
        LOG.info("++ result : [%s]", apiRetCode);
        LOG.info("++ resultData : [%s]", apiResultData);

        try {
            // Only the authentication API's payload is cast to STAuthInfo; a payload of another
            // type, or a null one, throws here.
            if( APITypeCode.TELCO_AUTH_AUTH_TELCO_USER.equals(apiType) ) {
                STAuthInfo authData = (STAuthInfo) apiResultData;
                authData.dump(authData);
            }

        } catch (Exception e) {
            // A failed cast or dump is only logged, so the listener is still notified from the
            // finally block.
            LOG.error(e);
        } finally {
            // The values are copied into final locals so the anonymous Runnable can capture them;
            // apiResultData is already final as a parameter.
            final APIResultCode result;
            final APITypeCode api;
            api = apiType;
            result = apiRetCode;

            // With no listener registered, the worker's result is dropped without any further
            // notice.
            if(m_onSEManagerConnection != null) {
                // The post moves the listener call off the worker's thread and onto the thread
                // that m_oHandler serves.
                m_oHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        SEMResultData resultData = SEMResultData.getInstance();
                        resultData.setType(api);
                        resultData.setResultCode(result);
                        resultData.setData(apiResultData);
                        m_onSEManagerConnection.onResultAPI(resultData);
                    }
                });
            }
        }
    }

    /**
     * Dispatch event from the worker
     *
     * @param apiType API TYPE CODE
     * @param status dispatch status
     * @param message dispatch message
     */
    @Override
    public void onDispatchFromWorker(APITypeCode apiType, String status, String message) {
        LOG.info(">> onDispatchFromWorker()");
        LOG.info("++ api : [%s]", apiType);
        LOG.info("++ status : [%s]", status);
        LOG.info("++ message : [%s]", message);

        // This follows the same pattern as onTerminateFromWorker, but it forwards the status and
        // message without touching them, and nothing is posted when no listener is set.
        if(m_onSEManagerConnection != null) {

            final APITypeCode api;
            final String returnStatus;
            final String returnMessage;
            api = apiType;
            returnStatus = status;
            returnMessage = message;

            m_oHandler.post(new Runnable() {
                @Override
                public void run() {
                    SEMDispatchData dispatchData = SEMDispatchData.getInstance();
                    dispatchData.setType(api);
                    dispatchData.setStatus(returnStatus);
                    dispatchData.setMessage(returnMessage);
                    m_onSEManagerConnection.onDispatchAPI(dispatchData);
                }
            });
        }
    }

    //--------------------------------------------------------------------------
    //
    //  SIM card Certification methods
    //
    //--------------------------------------------------------------------------

    /**
     *
     * 가입자 인증
     *
     * @param jumin 주민등록번호
     */
    public void authTelcoUser(String jumin) {
        LOG.info(">> authTelcoUser()");

        // Ready to execute API
        APIResultCode apiCodeParam = APIResultCode.SUCCESS;
        // Each failure kind has its own code variable. The first exception ends the try block and
        // only one catch runs, so at most one of these leaves SUCCESS.
        APIResultCode stIdCode = APIResultCode.SUCCESS;
        APIResultCode stateCode = APIResultCode.SUCCESS;
        APIResultCode smartcardCode = APIResultCode.SUCCESS;
        APIResultCode permissionCode = APIResultCode.SUCCESS;
        APIResultCode exceptionCode = APIResultCode.SUCCESS;

        try {
            // input parameter check
            if( (jumin == null) || (jumin.length() < 1)
                    ) {
                // A null or empty jumin fails first and becomes ERROR_INVALID_PARAM before the
                // stId or component state is checked.
                throw new IllegalArgumentException("***** invalid param");
            }
            // check stid
            if (m_strStId == null || m_strStId.length() < 1) {
                // The stId must already be set on the component; if it is null or empty, the
                // result is ERROR_INVALID_STID.
                throw new STIllegarStIdException("***** invalid stId");
            }

            // This call may throw the state, smartcard or permission exception, and each one maps
            // to its own result code in the catches below.
            checkBeforeExecute();

            // get app info
            SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(componentId);

            // If getAppInfo returns null, the getPkgName call throws, and the catch-all reports it
            // as ERROR_UNKNOWN.
            WorkerPoolExecutor pool = WorkerPoolExecutor.getInstance();
            // The request runs asynchronously from here on. On success this method posts nothing
            // itself, because the worker reports through the two listener methods above.
            pool.execute(
                    new WorkerToAuthTelcoUser(m_oContext, //context
                            m_strStId, //st id
                            generateIccid(), //iccid
                            appInfo.getPkgName(), //app id
                            componentId, //component id
                            jumin, // jumin
                            this)); //callback

        } catch (IllegalArgumentException e) {
            LOG.error(e);
            apiCodeParam = APIResultCode.ERROR_INVALID_PARAM;
        } catch (STIllegarStIdException e) {
            LOG.error(e);
            stIdCode = APIResultCode.ERROR_INVALID_STID;
        } catch (STIllegarStateException e) {
            LOG.error(e);
            stateCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
        } catch (STIllegarSmartCardException e) {
            LOG.error(e);
            smartcardCode = APIResultCode.ERROR_INVALID_SMARTCARD;
        } catch (STIllegarCompPermissionException e) {
            LOG.error(e);
            permissionCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
        } catch(Exception e) {
            LOG.error(e);
            exceptionCode = APIResultCode.ERROR_UNKNOWN;
        } finally {
            //notify callback OnSEManagerConnection
            final SEMResultData result;
            // The branches are tested in the same order as the catches. When every code is still
            // SUCCESS, no branch matches and nothing is posted.
            if (m_onSEManagerConnection == null) {
                LOG.info("++ no connection listener");
            } else if (!APIResultCode.SUCCESS.equals(apiCodeParam)) {
                // The result object is built before posting and is then only delivered inside the
                // Runnable on the handler's thread.
                result = SEMResultData.getInstance(APITypeCode.TELCO_AUTH_AUTH_TELCO_USER, apiCodeParam, false);
                m_oHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // m_onSEManagerConnection is null-checked before posting on this path, as in
                        // the two worker callbacks.
                        m_onSEManagerConnection.onResultAPI(result);
                    }
                });
            } else if (!APIResultCode.SUCCESS.equals(stIdCode)) {
                result = SEMResultData.getInstance(APITypeCode.TELCO_AUTH_AUTH_TELCO_USER, stIdCode, false);
                m_oHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        m_onSEManagerConnection.onResultAPI(result);
                    }
                });
            } else if (!APIResultCode.SUCCESS.equals(stateCode)) {
                result = SEMResultData.getInstance(APITypeCode.TELCO_AUTH_AUTH_TELCO_USER, stateCode, false);
                m_oHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        m_onSEManagerConnection.onResultAPI(result);
                    }
                });
            } else if (!APIResultCode.SUCCESS.equals(smartcardCode)) {
                result = SEMResultData.getInstance(APITypeCode.TELCO_AUTH_AUTH_TELCO_USER, smartcardCode, false);
                m_oHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        m_onSEManagerConnection.onResultAPI(result);
                    }
                });
            } else if (!APIResultCode.SUCCESS.equals(permissionCode)) {
                result = SEMResultData.getInstance(APITypeCode.TELCO_AUTH_AUTH_TELCO_USER, permissionCode, false);
                m_oHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        m_onSEManagerConnection.onResultAPI(result);
                    }
                });
            } else if (!APIResultCode.SUCCESS.equals(exceptionCode)) {
                result = SEMResultData.getInstance(APITypeCode.TELCO_AUTH_AUTH_TELCO_USER, exceptionCode, false);
                m_oHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        m_onSEManagerConnection.onResultAPI(result);
                    }
                });
            }
        }
    }

    //--------------------------------------------------------------------------
    //
    //  PRIVATE METHODS
    //
    //--------------------------------------------------------------------------

    private void checkBeforeExecute() throws STIllegarCompPermissionException,
            STIllegarSmartCardException,STIllegarStateException {
        LOG.info(">> beforeExecute()");

        //check component state
        if (m_oGlobalRepository == null) {
            // A missing repository is reported as a state error, so authTelcoUser returns
            // ERROR_INVALID_COMPONENT_STATE.
            throw new STIllegarStateException("***** component state is not connected !!");
        }
        // The smartcard reference is refreshed from the repository before the state test. It is
        // therefore stored on the component even when the next check throws.
        m_oSmartcard = m_oGlobalRepository.getISmartcard();
        // 50: connected state
        if (getState() != 50) {
            // Any state other than 50 throws here, so a state error takes priority over a missing
            // smartcard.
            throw new STIllegarStateException("***** component state is not connected !!");
        }
        //check smartcard
        if (m_oSmartcard == null) {
            // This check is reached only in state 50. A null smartcard then yields
            // ERROR_INVALID_SMARTCARD in authTelcoUser.
            throw new STIllegarSmartCardException("***** smartcard is not available !!");
        }
        // The permission check runs last, and anything it throws propagates to authTelcoUser.
        // There STIllegarCompPermissionException maps to ERROR_COMPONENT_PERMISSION_FAIL and any
        // other exception to ERROR_UNKNOWN.
        m_oGlobalRepository.checkPermissionComponents(getCompID());
    }
}
