package com.cysanix.smarttouch.sem.manage;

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
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestLockApplet;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestUnLockApplet;

import kr.co.cymetor.utils.LOG;

/**
 * @brief This class provides the features of managing(lock/unlock) the Applet.
 * 
 */
public class Applet extends AbstractSEM implements AbstractWorker.OnWorkerListener {

	/** UICC applet management component ID */
	public static final String COMPONENT_ID = "MGR_APPLET";

	/** Applet instance */
	private static Applet instance = null;

	/**
	 * @brief This constructor is intended pre-initializing member variables.
	 * 
	 */
	private Applet(Context context, String compID) {
		super(context, compID);
		LOG.info(">> Applet()");
		LOG.info("++ context : [%s]", context);
		LOG.info("++ compId : [%s]", compID);
	}

	/**
	 * @brief This method provides singleton instance of Applet class.
	 * @param context
	 *            The context class interface.
	 * @return static instance of Applet Class
	 */
	public static Applet getInstance(Context context) {
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]", context);
		// Not synchronized, and only the first context is kept; later calls return the same
		// instance whatever context they pass.
		if (instance == null) {
			instance = new Applet(context, COMPONENT_ID);
		}
		return instance;
	}

	/** {@inheritDoc} */
	@Override
	public void finalize() {
		LOG.info(">> finalize()");
		super.finalize();
	}

	/**
	 * @brief This method is a kind of worker callback of Applet.
	 * @param apiType
	 *            The API type.
	 * @param resultCode
	 *            The result code.
	 * @param resultData
	 *            A result data object.
	 */
	@Override
	public void onTerminateFromWorker(final APITypeCode apiType, final APIResultCode resultCode, Object resultData) {
		LOG.info(">> onTerminateFromWorker()");
		LOG.info("++ api : [%s]", apiType);
		LOG.info("++ result : [%s]", resultCode);
		LOG.info("++ resultData : [%s]", resultData);
		try {
			// Only the three applet request types are cast; any other type passes its result data
			// through unchanged.
			if (APITypeCode.MGR_APPLET_REQUEST_LOCK_APPLET.equals(apiType)) {
				// A non-String result throws ClassCastException, which is logged, and the original
				// object is still delivered by the finally block.
				resultData = ((String) resultData);
				LOG.info("++ tid : [%s]", resultData);

			} else if (APITypeCode.MGR_APPLET_REQUEST_UNLOCK_APPLET.equals(apiType)) {
				resultData = ((String) resultData);
				LOG.info("++ tid : [%s]", resultData);

			} else if (APITypeCode.MGR_APPLET_REQUEST_ENABLE_APPLET.equals(apiType)) {
				resultData = ((String) resultData);
				LOG.info("++ tid : [%s]", resultData);
			}
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			// The result is always delivered when a listener is set, even if the cast above
			// failed, and it is posted so the listener runs on the handler's thread rather than
			// the worker's.
			if (m_onSEManagerConnection != null) {
				final Object temp = resultData;
				m_oHandler.post(new Runnable() {
					public void run() {
						SEMResultData resultData = SEMResultData.getInstance();
						resultData.setType(apiType);
						resultData.setResultCode(resultCode);
						resultData.setData(temp);
						m_onSEManagerConnection.onResultAPI(resultData);
					}
				});
			}
		}
	}

	/**
	 * @brief This method is a kind of worker callback of Applet.
	 * @param apiType
	 *            The API type.
	 * @param status
	 *            The status of when dispatch message is sent.
	 * @param message
	 *            The message of when dispatch message is sent.
	 */
	@Override
	public void onDispatchFromWorker(final APITypeCode apiType, final String status, final String message) {
		LOG.info(">> onDispatchFromWorker()");
		LOG.info("++ api : [%s]", apiType);
		LOG.info("++ status : [%s]", status);
		LOG.info("++ message : [%s]", message);
		// With no listener registered, dispatch messages are dropped.
		if (m_onSEManagerConnection != null) {
			m_oHandler.post(new Runnable() {
				public void run() {
					SEMDispatchData dispatchData = SEMDispatchData.getInstance();
					dispatchData.setType(apiType);
					dispatchData.setStatus(status);
					dispatchData.setMessage(message);
					m_onSEManagerConnection.onDispatchAPI(dispatchData);
				}
			});
		}

	}

	/**
	 * @brief This method is intended to lock applets.
	 * @param[in] aid
	 *            applet id
	 * @param[in] appletVersion
	 *            applet version
	 */
	public void requestLockApplet(String aid, String appletVersion) {
		LOG.info(">> requestLockApplet()");
		LOG.info("++ aid : [%s]", aid);
		LOG.info("++ appletVersion : [%s]", appletVersion);

		// Stays SUCCESS only if the worker was enqueued; in that case the final result arrives
		// later through onTerminateFromWorker, and the finally block posts nothing.
		APIResultCode result = APIResultCode.SUCCESS;
		try {
			// Argument is validated.
			if (aid == null || aid.length() < 1) {
				throw new IllegalArgumentException("***** aid is invalid !!");
			}

			if (appletVersion == null || appletVersion.length() < 1) {
				throw new IllegalArgumentException("***** appletVersion is invalid !!");
			}

			if (m_strStId == null || m_strStId.length() < 1) {
				throw new STIllegarStIdException("***** invalid stId");
			}

			// This is done just prior to the real operation.
			checkAppletPermission(aid);

			// If no app info is registered for this component, the resulting exception is reported
			// as ERROR_UNKNOWN.
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			WorkerToRequestLockApplet worker = new WorkerToRequestLockApplet(m_oContext, m_oSmartcard, m_strStId,
					generateIccid(), appInfo.getPkgName(), COMPONENT_ID, aid, appletVersion, this);
			// Enqueue to the worker pool
			WorkerPoolExecutor.getInstance().execute(worker);
		} catch (IllegalArgumentException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_PARAM;
			// The return still runs the finally block, which posts the failure code to the
			// listener.
			return;
		} catch (STIllegarStIdException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_STID;
			return;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
			return;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_SMARTCARD;
			return;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
			return;
		} catch (STIllegarAidPermissionException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_AID_PERMISSION_FAIL;
			return;
		} catch (Exception e) {
			LOG.error(e);
			result = APIResultCode.ERROR_UNKNOWN;
			return;
		} finally {
			// Failures are reported asynchronously through the handler with null data, just like
			// worker results.
			if (!APIResultCode.SUCCESS.equals(result)) {
				final SEMResultData resultData = SEMResultData.getInstance(APITypeCode.MGR_APPLET_REQUEST_LOCK_APPLET,
						result, null);
				m_oHandler.post(new Runnable() {
					public void run() {
						if (m_onSEManagerConnection != null) {
							m_onSEManagerConnection.onResultAPI(resultData);
						}
					}
				});
			}
		}
	}

	/**
	 * @brief This method is intended to unlock applets.
	 * @param[in] aid
	 *            applet id
	 * @param[in] appletVersion
	 *            applet version
	 */
	public void requestUnLockApplet(String aid, String appletVersion) {
		LOG.info(">> requestDeleteApplet()");
		LOG.info("++ aid : [%s]", aid);
		LOG.info("++ appletVersion : [%s]", appletVersion);

		// Stays SUCCESS only if the worker was enqueued; the final result then comes from
		// onTerminateFromWorker.
		APIResultCode result = APIResultCode.SUCCESS;
		try {

			// Argument is validated.
			if (aid == null || aid.length() < 1) {
				throw new IllegalArgumentException("***** aid is invalid !!");
			}

			if (appletVersion == null || appletVersion.length() < 1) {
				throw new IllegalArgumentException("***** appletVersion is invalid !!");
			}

			if (m_strStId == null || m_strStId.length() < 1) {
				throw new STIllegarStIdException("***** invalid stId");
			}

			// This is done just prior to the real operation.
			checkAppletPermission(aid);

			// A missing app info entry surfaces as ERROR_UNKNOWN.
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			WorkerToRequestUnLockApplet worker = new WorkerToRequestUnLockApplet(m_oContext, m_oSmartcard, m_strStId,
					generateIccid(), appInfo.getPkgName(), COMPONENT_ID, aid, appletVersion, this);
			// Enqueue to the worker pool
			WorkerPoolExecutor.getInstance().execute(worker);
		} catch (IllegalArgumentException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_PARAM;
			return;
		} catch (STIllegarStIdException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_STID;
			return;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
			return;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_SMARTCARD;
			return;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
			return;
		} catch (STIllegarAidPermissionException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_AID_PERMISSION_FAIL;
			return;
		} catch (Exception e) {
			LOG.error(e);
			result = APIResultCode.ERROR_UNKNOWN;
			return;
		} finally {
			// Only failures are posted here, with null data, through the handler.
			if (!APIResultCode.SUCCESS.equals(result)) {
				final SEMResultData resultData = SEMResultData.getInstance(
						APITypeCode.MGR_APPLET_REQUEST_UNLOCK_APPLET, result, null);
				m_oHandler.post(new Runnable() {
					public void run() {
						if (m_onSEManagerConnection != null) {
							m_onSEManagerConnection.onResultAPI(resultData);
						}
					}
				});
			}
		}
	}

	/**
	 * @brief This method checks the component state and the permission for the given applet.
	 * @throws STIllegarSmartCardException
	 * @throws STIllegarStateException
	 * @throws STIllegarCompPermissionException
	 * @throws STIllegarAidPermissionException
	 */
	private void checkAppletPermission(String aid) throws STIllegarAidPermissionException,
			STIllegarCompPermissionException, STIllegarSmartCardException, STIllegarStateException {
		LOG.info(">> beforeExecute()");

		// Component state and component permission are checked before the applet-specific
		// permission, so a disconnected component reports a state error rather than an AID
		// permission error.
		checkComponentState();

		// Applet permission is validated
		m_oGlobalRepository.checkPermissionApplets(aid);
	}

	/**
	 * @brief This method validates some preconditions to execute the public methods.
	 * @throws STIllegarStateException
	 * @throws STIllegarSmartCardException
	 * @throws STIllegarCompPermissionException
	 */
	private void checkComponentState() throws STIllegarCompPermissionException, STIllegarSmartCardException,
			STIllegarStateException {
		LOG.info(">> beforeExecute()");

		// A missing repository is treated as not connected.
		if (m_oGlobalRepository == null) {
			throw new STIllegarStateException("***** component state is not connected !!");
		}

		// Get smartcard instance
		m_oSmartcard = m_oGlobalRepository.getISmartcard();

		// 50 is the connected state
		if (getState() != 50) {
			throw new STIllegarStateException("***** component state is not connected !!");
		} else if (m_oSmartcard == null) {
			throw new STIllegarSmartCardException("***** smartcard is not available !!");
		}

		// Component permission is validated
		m_oGlobalRepository.checkPermissionComponents(getCompID());
	}
}
