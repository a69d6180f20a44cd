package com.cysanix.smarttouch.sem.applet;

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
import com.cysanix.smarttouch.sem.tools.dao.STAppletCapVersion;
import com.cysanix.smarttouch.sem.tools.dao.STAppletDetailInfo;
import com.cysanix.smarttouch.sem.tools.dao.STAppletStatus;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToGetAppletCapVersion;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToGetAppletInfo;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToGetAppletLifeCycle;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToGetAppletVersion;

import kr.co.cymetor.utils.LOG;

/**
 * Applet 정보 조회 컴포넌트. WorkerPoolExecutor를 통해 Worker 를 실행시켜서
 * 완성된 결과 값을 전달받는다.
 */
public class Info extends AbstractSEM implements AbstractWorker.OnWorkerListener {
	// 이 컴포넌트가 사용하는 컴포넌트 ID를 정의한다.
	public static final String COMPONENT_ID = "APPLET_INFO";

	// 객체가 한번만 만들어지도록 static 한 instance를 이용한다.
	private static Info instance = null;

	/***
	 * method name: Info
	 * <p>
	 * method Desc: Info 생성
	 * </p>
	 */
	private Info(Context context, String compID) {
		// This is private so that instances come only from getInstance.
		super(context, compID);
		LOG.info(">> Info()");
		LOG.info("++ context : [%s]", context);
		LOG.info("++ compId : [%s]", compID);
	}

	/***
	 * method name: getInstance
	 * <p>
	 * method Desc: Info 생성후 반환
	 * </p>
	 */
	public static Info getInstance(Context context) {
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]", context);
		// This check has no lock, so two threads calling at once can each build an Info. After the
		// first call the context argument is ignored, and the first caller's context is kept.
		if (null == instance) {
			instance = new Info(context, COMPONENT_ID);
		}
		return instance;
	}

	/***
	 * method name: finalize
	 * <p>
	 * method Desc: garbage collection 시에 호출
	 * </p>
	 */
	@Override
	public void finalize() {
		LOG.info(">> finalize()");
		// This is declared public and drops the Throwable from Object.finalize, so the superclass
		// must be shown not to throw it.
		super.finalize();
	}

	/***
	 * method name: onTerminateFromWorker
	 * <p>
	 * method Desc: WorkerPoolExecutor를 통해, Worker 쓰레드 수행이 완료된 후에 호출되는 call-back 함수.
	 * 사용자 UI 제어로 결과가 전달되어야 하는 경우 SEMResultData를 구성해서 전달한다.
	 * </p>
	 * 
	 * @param api
	 *            요청 API 타입
	 * @param code
	 *            결과 코드
	 * @param data
	 *            결과 데이터 ( Object - eg. STXXXX )
	 */
	@Override
	public void onTerminateFromWorker(APITypeCode api, APIResultCode code,
			Object data) {
		LOG.info(">> onTerminateFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ result : [%s]", code);
		LOG.info("++ resultData : [%s]", data);

		// These finals exist because the anonymous Runnable can capture only final locals.
		final APITypeCode apiType = api;
		final APIResultCode result = code; // 결과 코드 변수
		final Object resultData = data; // 요청에 대한 결과 데이터
		Exception type = null; // 요청에 대한 결과 Exception

		try {
			// These casts only log the payload. An api value matched by no branch is still
			// forwarded unchanged in the finally block.
			if (APITypeCode.APPLET_INFO_GET_APPLET_INFO.equals(api)) {
				final STAppletDetailInfo appletInfo = (STAppletDetailInfo) resultData;
				appletInfo.dump(appletInfo);
			} else if (APITypeCode.APPLET_INFO_GET_APPLET_LIFE_CYCLE
					.equals(api)) {
				final STAppletStatus appletStatus = (STAppletStatus) resultData;
				appletStatus.dump(appletStatus);
			} else if (APITypeCode.APPLET_INFO_GET_APPLET_VERSION.equals(api)) {
				final String version = (String) resultData;
				LOG.info("++ version : [%s]", version);
			} else if (APITypeCode.APPLET_INFO_GET_APPLET_CAP_VERSION
					.equals(api)) {
				final STAppletCapVersion appletCapversion = (STAppletCapVersion) resultData;
				LOG.info("++ applet cap version : [%s]", appletCapversion);
			}
		} catch (Exception e) {
			type = e;
			LOG.error(type);
			// Returning here skips nothing: the finally block still posts the result, so a failed
			// cast reaches the listener with the original code and data.
			return;
		}

		finally {
			// The callback runs on a worker thread. Posting to m_oHandler moves delivery to the
			// handler's thread, and the captured finals carry the values across.
			if (null != m_onSEManagerConnection) {
				m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						// A fresh SEMResultData is filled from the captured worker values. The
						// listener sees exactly what the worker reported, even when the logging
						// cast above failed.
						SEMResultData semResultData = SEMResultData.getInstance();
						semResultData.setType(apiType);
						semResultData.setResultCode(result);
						semResultData.setData(resultData);
						m_onSEManagerConnection.onResultAPI(semResultData);
					}
				});
			}
		}
	}

	/***
	 * method name: onDispatchFromWorker
	 * <p>
	 * method Desc: WorkerPoolExecutor를 통해, Worker 쓰레드 수행 중에 호출되는 call-back 함수.
	 * 사용자 UI 제어로 중간 과정이 전달되어야 하는 경우 SEMDispatchData를 구성해서 전달한다.
	 * </p>
	 * 
	 * @param api
	 *            요청 API 타입
	 * @param status
	 *            진행 상태 메시지
	 * @param message
	 *            진행 상의 수치 메시지
	 */
	@Override
	public void onDispatchFromWorker(APITypeCode api, final String status,
			final String message) {
		LOG.info(">> onDispatchFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ status : [%s]", status);
		LOG.info("++ message : [%s]", message);

		final APITypeCode apiType = api;

		// With no listener set, progress is dropped, and nothing is queued for a listener attached
		// later.
		if (null != m_onSEManagerConnection) {
			m_oHandler.post(new Runnable() {
				@Override
				public void run() {
					SEMDispatchData dispatchData = SEMDispatchData
							.getInstance();
					dispatchData.setType(apiType);
					dispatchData.setStatus(status);
					dispatchData.setMessage(message);

					m_onSEManagerConnection.onDispatchAPI(dispatchData);
				}
			});
		}
	}

	/***
	 * method name: getAppletInfo
	 * <p>
	 * method Desc: 명시적으로 요청된 applet 의 현재 정보를 요청하는 함수.
	 * </p>
	 * 
	 * @param aid
	 *            Applet ID
	 */
	public void getAppletInfo(String aid) {
		LOG.info(">> getAppletInfo()");
		LOG.info("++ aid : [%s]", aid);

		String iccId;
		SEMAppInfo appInfo;
		// This type is captured as final so the failure Runnable in finally can report which API
		// failed.
		final APITypeCode apiType = APITypeCode.APPLET_INFO_GET_APPLET_INFO;

		// Any caught exception changes this from SUCCESS, and only that triggers the immediate
		// failure result.
		APIResultCode resultCode = APIResultCode.SUCCESS;
		try {
			// 1. Applet ID Validation 체크
			if (null == aid || aid.length() < 1)
				throw new IllegalArgumentException("***** aid is invalid !!");
			// 2. STId Validation 체크
			if (null == m_strStId || m_strStId.length() < 1)
				throw new STIllegarStIdException("***** invalid stId");
			// 3. Before + Executor 의 BEFORE 호출 - State 및 Permission
			checkBeforeExecute();
			// 4. ICCID 획득
			iccId = generateIccid();
			// 5. AppInfo 획득
			appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			// 6. Worker 를 상속받은 자식 Worker 생성 후 WorkerPoolExecutor 에 실행 요청
			WorkerPoolExecutor
					.getInstance()
					.execute(
							new WorkerToGetAppletInfo(m_oContext, m_strStId,
									iccId, appInfo.getPkgName(),
									COMPONENT_ID, aid, this));

		} catch (IllegalArgumentException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarStIdException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			// A failed request is answered only through this posted result, with null data. On
			// success nothing is posted here, because the worker later calls
			// onTerminateFromWorker.
			if (!APIResultCode.SUCCESS.equals(resultCode)) {
				final SEMResultData resultData = SEMResultData.getInstance(apiType,
						resultCode, null);
				m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						// Like the callbacks, this checks m_onSEManagerConnection for null, so a
						// failed request with no listener set is dropped.
						if (null != m_onSEManagerConnection)
							m_onSEManagerConnection.onResultAPI(resultData);
					}
				});
			}
		}
	}

	/***
	 * method name: getAppletLifeCycle
	 * <p>
	 * method Desc: 명시적으로 요청된 applet 의 현재 life cycle 정보를 요청하는 함수.
	 * </p>
	 * 
	 * @param aid
	 *            Applet ID
	 */
	public void getAppletLifeCycle(String aid) {
		// This follows the same checks and failure reporting as getAppletInfo. Only the worker
		// class and the API type differ.
		LOG.info(">> getAppletLifeCycle()");
		LOG.info("++ aid : [%s]", aid);

		String iccId;
		SEMAppInfo appInfo;
		final APITypeCode apiType = APITypeCode.APPLET_INFO_GET_APPLET_LIFE_CYCLE;

		APIResultCode resultCode = APIResultCode.SUCCESS;
		try {
			// 1. Applet ID Validation 체크
			if (null == aid || aid.length() < 1)
				throw new IllegalArgumentException("***** aid is invalid !!");
			// 2. STId Validation 체크
			if (null == m_strStId || m_strStId.length() < 1)
				throw new STIllegarStIdException("***** invalid stId");
			// 3. Before + Executor 의 BEFORE 호출 - State 및 Permission
			checkBeforeExecute();
			// 4. ICCID 획득
			iccId = generateIccid();
			// 5. AppInfo 획득
			appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			// 6. Worker 를 상속받은 자식 Worker 생성 후 WorkerPoolExecutor 에 실행 요청
			WorkerPoolExecutor
					.getInstance()
					.execute(
							new WorkerToGetAppletLifeCycle(m_oContext,
									m_strStId, iccId, appInfo
											.getPkgName(), COMPONENT_ID, aid,
									this));

		} catch (IllegalArgumentException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarStIdException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (!APIResultCode.SUCCESS.equals(resultCode)) {
				final SEMResultData resultData = SEMResultData.getInstance(apiType,
						resultCode, null);
				m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						if (null != m_onSEManagerConnection)
							m_onSEManagerConnection.onResultAPI(resultData);
					}
				});
			}
		}
	}

	/***
	 * method name: getAppletVersion
	 * <p>
	 * method Desc: 명시적으로 요청된 applet 의 현재 version 정보를 요청하는 함수.
	 * </p>
	 * 
	 * @param aid
	 *            Applet ID
	 */
	public void getAppletVersion(String aid) {
		// This follows the same checks and failure reporting as getAppletInfo. Only the worker
		// class and the API type differ.
		LOG.info(">> getAppletVersion()");
		LOG.info("++ aid : [%s]", aid);

		String iccId;
		SEMAppInfo appInfo;
		final APITypeCode apiType = APITypeCode.APPLET_INFO_GET_APPLET_VERSION;

		APIResultCode resultCode = APIResultCode.SUCCESS;
		try {
			// 1. Applet ID Validation 체크
			if (null == aid || aid.length() < 1)
				throw new IllegalArgumentException("***** aid is invalid !!");
			// 2. STId Validation 체크
			if (null == m_strStId || m_strStId.length() < 1)
				throw new STIllegarStIdException("***** invalid stId");
			// 3. Before + Executor 의 BEFORE 호출 - State 및 Permission
			checkBeforeExecute();
			// 4. ICCID 획득
			iccId = generateIccid();
			// 5. AppInfo 획득
			appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			// 6. Worker 를 상속받은 자식 Worker 생성 후 WorkerPoolExecutor 에 실행 요청
			WorkerPoolExecutor
					.getInstance()
					.execute(
							new WorkerToGetAppletVersion(m_oContext, m_strStId,
									iccId, appInfo.getPkgName(),
									COMPONENT_ID, aid, this));

		} catch (IllegalArgumentException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarStIdException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (!APIResultCode.SUCCESS.equals(resultCode)) {
				final SEMResultData resultData = SEMResultData.getInstance(apiType,
						resultCode, null);
				m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						if (null != m_onSEManagerConnection)
							m_onSEManagerConnection.onResultAPI(resultData);
					}
				});
			}
		}
	}

	/***
	 * method name: getAppletCapVersion
	 * <p>
	 * method Desc: 명시적으로 요청된 applet 의 현재 cap version 정보를 요청하는 함수.
	 * </p>
	 * 
	 * @param aid
	 *            Applet ID
	 */
	public void getAppletCapVersion(String aid) {
		// This follows the same checks and failure reporting as getAppletInfo. Only the worker
		// class and the API type differ.
		LOG.info(">> getAppletCapVersion()");
		LOG.info("++ aid : [%s]", aid);

		String iccId;
		SEMAppInfo appInfo;
		final APITypeCode apiType = APITypeCode.APPLET_INFO_GET_APPLET_CAP_VERSION;

		APIResultCode resultCode = APIResultCode.SUCCESS;
		try {
			// 1. Applet ID Validation 체크
			if (null == aid || aid.length() < 1)
				throw new IllegalArgumentException("***** aid is invalid !!");
			// 2. STId Validation 체크
			if (null == m_strStId || m_strStId.length() < 1)
				throw new STIllegarStIdException("***** invalid stId");
			// 3. Before + Executor 의 BEFORE 호출 - State 및 Permission
			checkBeforeExecute();
			// 4. ICCID 획득
			iccId = generateIccid();
			// 5. AppInfo 획득
			appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			// 6. Worker 를 상속받은 자식 Worker 생성 후 WorkerPoolExecutor 에 실행 요청
			WorkerPoolExecutor
					.getInstance()
					.execute(
							new WorkerToGetAppletCapVersion(m_oContext,
									m_strStId, iccId, appInfo
											.getPkgName(), COMPONENT_ID, aid,
									this));

		} catch (IllegalArgumentException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarStIdException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (!APIResultCode.SUCCESS.equals(resultCode)) {
				final SEMResultData resultData = SEMResultData.getInstance(apiType,
						resultCode, null);
				m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						if (null != m_onSEManagerConnection)
							m_onSEManagerConnection.onResultAPI(resultData);
					}
				});
			}
		}
	}

	private void checkBeforeExecute() throws STIllegarCompPermissionException,
			STIllegarSmartCardException, STIllegarStateException {
		LOG.info(">> beforeExecute()");
		// A null repository counts as not connected. It must be checked first, because every later
		// step dereferences it.
		if (null == m_oGlobalRepository)
			throw new STIllegarStateException(
					"***** component state is not connected !!");
		// 1. Repository 로부터 Smartcard 획득
		m_oSmartcard = m_oGlobalRepository.getISmartcard();
		// 2. Component's state Validation 체크 (50 : 연결 상태)
		if (getState() != 50)
			throw new STIllegarStateException(
					"***** component state is not connected !!");
		// 3. Smartcard Existence Validation 체크
		if (null == m_oSmartcard)
			throw new STIllegarSmartCardException(
					"***** smartcard is not available !!");
		// 4. Component Permission Validation 체크
		m_oGlobalRepository.checkPermissionComponents(getCompID());
	}
}
