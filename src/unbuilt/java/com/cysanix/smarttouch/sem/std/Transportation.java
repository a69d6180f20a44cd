/*
 * Manages transit-card applets on a secure element for one application component. It reads
 * balances, applet availability and post-pay entries directly over the smartcard channel, and
 * hands issue, lock, enable, delete, list and configuration requests to background workers. Every
 * public entry point first requires a non-empty m_strStId and calls checkComponentState, which
 * also refreshes m_oSmartcard, the card handle that the direct helpers connect, select on and
 * disconnect. Synchronous methods return their value, or -1, false or null on failure. Request
 * methods return nothing: immediate failures are posted as a SEMResultData, and accepted work is
 * submitted to WorkerPoolExecutor with this object as listener, so onTerminateFromWorker and
 * onDispatchFromWorker relay worker outcomes to m_onSEManagerConnection through m_oHandler.
 */
package com.cysanix.smarttouch.sem.std;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarAidPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarPackageNameException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStIdException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.dao.ConfigDFParamData;
import com.cysanix.smarttouch.sem.tools.dao.SEMAppInfo;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.dao.TagInfo;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestDeletePostPay;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestEnableAppletForTrans;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestEnableTransportation;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestIsTransIssued;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestIssueTransportation;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestLockAppletForTmoney;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestLockTransporatation;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestSetConfigDF;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestTransportationList;

import java.util.ArrayList;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

/**
 * <b>교통카드 관련 구현을 위한 컴포넌트</b><br/>
 * 티머니/캐쉬비 타입의 교통카드의 조회 및 발급, 변경등의 로직을 담당하기 위한 클래스 입니다.<br/>
 * <br/>
 * 
 * @see AbstractSEM
 */
public class Transportation extends AbstractSEM implements AbstractWorker.OnWorkerListener {
	/**
	 * Component ID given to the base constructor, used as the key for
	 * m_oGlobalRepository.getAppInfo, passed to every worker, and given to cmdSELECT by the
	 * balance helpers.
	 */
	public static final String COMPONENT_ID = "STD_TRP";

	/**
	 * Type codes accepted by getBalance and requestTransportationEnable; any other int makes
	 * getBalance return -1 and makes requestTransportationEnable post ERROR_INVALID_PARAM.
	 */
	public static final int TYPE_OF_TMONEY = 1;
	public static final int TYPE_OF_CACHBEE = 2;

	/**
	 * Singleton created lazily by getInstance; the Context of the first call is the one the object
	 * keeps.
	 */
	private static Transportation instance = null;

	/**
	 * Applet AIDs: tmoneyAid and cashbeeAid are selected by the balance and availability helpers
	 * and sent as hex strings to the enable and lock workers, while postPayAid is selected before
	 * the post-pay list, set and main-entry commands.
	 */
	private final static byte[] tmoneyAid = new byte[] { (byte) 0xD4, 0x10, 0x00, 0x00, 0x03, 0x00, 0x01 };
	private final static byte[] cashbeeAid = new byte[] { (byte) 0xD4, 0x10, 0x00, 0x00, 0x14, 0x00, 0x01 };
	private final static byte[] postPayAid = new byte[] { (byte) 0xA0, 0x00, 0x00, 0x04, 0x52, 0x00, 0x01 };

	/**
	 * Holds the body of the 4F tag found by selectAndParseTags; getMainPostPayTrans resets it to
	 * null before each read and returns it afterwards, so a failed read or a response without that
	 * tag yields null.
	 */
	private String mainPostPayAid = null;

	/**
	 * Only the application whose package name equals this value may use requestLockTmoney;
	 * checkCashbeePackage compares it with the running context's own package.
	 */
	private final String cashbeePackageName = "com.ebcard.skcashbee";

	/**
	 * Transportation 클래스의 생성자입니다. getInstance 메소드를 통하여 instance를 취득하시기 바랍니다.
	 * 
	 * @param context
	 *            application context
	 * @param compId
	 *            component ID
	 */
	private Transportation(Context context, String compId) {
		// The constructor is private, and getInstance always passes COMPONENT_ID here.
		super(context, compId);

		LOG.info(">> Transportation()");
		LOG.info("++ context : [%s]", context);
		LOG.info("++ compId : [%s]", compId);
	}

	/**
	 * Returns the shared instance, creating it on the first call only; on later calls the context
	 * argument is only logged.
	 */
	public static Transportation getInstance(Context context) {
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]", context);
		if (instance == null) {
			instance = new Transportation(context, COMPONENT_ID);
		}
		return instance;
	}

	/**
	 * Logs and delegates to the base finalize; while the static instance field refers to this
	 * object it stays reachable.
	 */
	@Override
	public void finalize() {
		LOG.info(">> finalize()");
		super.finalize();
	}

	/**
	 * Called by a worker when it ends. The branches only log resultData, and the finally block
	 * relays api, result and resultData unchanged to m_onSEManagerConnection on m_oHandler's
	 * thread; an api code with no branch here is still relayed.
	 */
	@Override
	public void onTerminateFromWorker(final APITypeCode api, final APIResultCode result, final Object resultData) {
		LOG.info(">> onTerminateFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ result : [%s]", result);
		LOG.info("++ resultData : [%s]", resultData);
		try {
			// Each branch casts resultData to String just for logging; a payload of another type
			// throws ClassCastException, which is logged below, and the result is still delivered
			// by the finally block.
			if (APITypeCode.STD_TRP_REQUEST_TRANSPORTATION_ENABLE.equals(api)) {
				String tid = (String) resultData;
				LOG.info("++ tid : [%s]", tid);
			} else if (APITypeCode.STD_TRP_REQUEST_LOCK_TMONEY.equals(api)) {
				String tid = (String) resultData;
				LOG.info("++ tid : [%s]", tid);
			} else if (APITypeCode.STD_TRP_REQUEST_LOCK_CASHBEE.equals(api)) {
				String tid = (String) resultData;
				LOG.info("++ tid : [%s]", tid);
			} else if (APITypeCode.STD_TRP_REQUEST_IS_TRANS_ISSUED.equals(api)) {
				LOG.info("++ STD_TRP_REQUEST_IS_TRANS_ISSUED");
				String tid = (String) resultData;
				LOG.info("++ tid : [%s]", tid);
			} else if (APITypeCode.STD_TRP_REQUEST_ISSUE_TRANSPORTATION.equals(api)) {
				LOG.info("++ STD_TRP_REQUEST_ISSUE_TRANSPORTATION");
				String tid = (String) resultData;
				LOG.info("++ tid : [%s]", tid);
			} else if (APITypeCode.STD_TRP_REQUEST_LOCK_TRANSPORTATION.equals(api)) {
				LOG.info("++ STD_TRP_REQUEST_LOCK_TRANSPORTATION");
				String tid = (String) resultData;
				LOG.info("++ tid : [%s]", tid);
			} else if (APITypeCode.STD_TRP_REQUEST_ENABLE_TRANSPORTATION.equals(api)) {
				LOG.info("++ STD_TRP_REQUEST_ENABLE_TRANSPORTATION");
				String tid = (String) resultData;
				LOG.info("++ tid : [%s]", tid);
			} else if (APITypeCode.STD_TRP_REQUEST_DELETE_POST_PAY.equals(api)) {
				LOG.info("++ STD_TRP_REQUEST_DELETE_POST_PAY");
				String tid = (String) resultData;
				LOG.info("++ tid : [%s]", tid);
			} else if (APITypeCode.STD_TRP_REQUEST_SET_CONFIGDF.equals(api)) {
				LOG.info("++ STD_TRP_REQUEST_SET_CONFIGDF");
				String tid = (String) resultData;
				LOG.info("++ tid : [%s]", tid);
			}
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			if (m_onSEManagerConnection != null) {
				m_oHandler.post(new Runnable() {
					public void run() {
						// The result object is filled inside the Runnable, on the handler's
						// thread, immediately before onResultAPI is called.
						SEMResultData semResultData = SEMResultData.getInstance();
						semResultData.setType(api);
						semResultData.setResultCode(result);
						semResultData.setData(resultData);
						m_onSEManagerConnection.onResultAPI(semResultData);
					}
				});
			}
		}
	}

	/**
	 * Relays a worker's intermediate status and message to m_onSEManagerConnection as
	 * SEMDispatchData, posted on m_oHandler; when no connection is set the update is dropped.
	 */
	@Override
	public void onDispatchFromWorker(final APITypeCode api, final String status, final String message) {
		LOG.info(">> onDispatchFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ status : [%s]", status);
		LOG.info("++ message : [%s]", message);

		if (m_onSEManagerConnection != null) {
			m_oHandler.post(new Runnable() {
				public void run() {
					SEMDispatchData dispatchData = SEMDispatchData.getInstance();
					dispatchData.setType(api);
					dispatchData.setStatus(status);
					dispatchData.setMessage(message);
					m_onSEManagerConnection.onDispatchAPI(dispatchData);
				}
			});
		}
	}

	/**
	 * 교통카드(Tmoney, Cashbee) 잔액을 조회합니다.
	 * 
	 * @param type
	 *            교통카드 타입
	 * @return 교통카드 잔액 (실패 시, -1 리턴)
	 */
	public long getBalance(int type) {
		// Synchronous balance read: after the stId, component-state and idle-worker checks, type
		// selects the helper. Any failure, including an unknown type, is logged and -1 returned.
		// Example: getBalance(TYPE_OF_CACHBEE) runs getCashbeeBalance2, while getBalance(3) throws
		// in the default case and returns -1.
		LOG.info(">> getBalance()");
		LOG.info("++ type : [%s]", type);

		long balance = -1;
		try {
			// check args
			if ((m_strStId == null) || (m_strStId.length() < 1)) {
				throw new STIllegarStIdException("***** invalid stId");
			}

			// checkComponentState must run before the helpers because it loads m_oSmartcard, which
			// they use without reloading it.
			checkComponentState();

			// check smartcard state
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}

			switch (type) {
			case TYPE_OF_TMONEY:
				balance = getTmoneyBalance2();
				break;
			case TYPE_OF_CACHBEE:
				balance = getCashbeeBalance2();
				break;
			default:
				throw new Exception("[ invalid parameter(type) ]");
			}

		} catch (Exception e) {
			LOG.error(e);
		}

		return balance;
	}

	/**
	 * 교통카드의 교통지원 설정여부를 조회합니다.
	 * 
	 * @return 티머니/캐쉬비 중 하나만 사용 가능한 경우 true
	 */
	public boolean getTranitpassYn() {
		// Returns true only when exactly one of the tmoneyAid and cashbeeAid applets can be
		// selected. Both selectable or neither selectable gives false, as does any failed
		// precondition. Example: the tmoney select succeeds and the cashbee select fails, so true
		// != false, nothing throws, and the result stays true.
		LOG.info(">> getTranitpassYn()");

		boolean result = true;
		try {
			// check args
			if ((m_strStId == null) || (m_strStId.length() < 1)) {
				throw new STIllegarStIdException("***** invalid stId");
			}

			checkComponentState();

			// check smartcard state
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}
			// Each helper opens and closes its own session, so the two selects run in separate
			// card connections.
			if (isTmoneyAvailable() == isCashbeeAvailable()) {
				throw new Exception("[ isAvailableTMoney() == isAvailableCashbee() ]");
			}
		} catch (Exception e) {
			LOG.error(e);
			result = false;
		}

		return result;
	}

	/**
	 * 티머니/캐쉬비 사용자 등록 및 사용 가능 설정 합니다.
	 * 
	 * @param type
	 *            교통 사용자 타입
	 * @return 성공 시, 필수값으로 onTerminate콜백에 아래값을 전달합니다.<br>
	 *         --> tid : transaction ID
	 */
	public void requestTransportationEnable(int type) {
		// Validates type and stId, then submits WorkerToRequestEnableAppletForTrans with the
		// chosen applet's AID as a hex string. Success arrives later through
		// onTerminateFromWorker; a failure before submission is posted at once with null data.
		APIResultCode resutlCode = APIResultCode.SUCCESS;
		try {
			// check args
			if ((type != TYPE_OF_TMONEY) && (type != TYPE_OF_CACHBEE))
				throw new IllegalArgumentException("***** invalid type");
			if ((m_strStId == null) || (m_strStId.length() < 1)) {
				throw new STIllegarStIdException("***** invalid stId");
			}

			checkComponentState();

			// check smartcard state
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}

			// getAppInfo(COMPONENT_ID) supplies the package name that is passed to the worker.
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);

			WorkerPoolExecutor woker = WorkerPoolExecutor.getInstance();
			String aidStr = (type == TYPE_OF_TMONEY) ? BinaryUtil.toHexString(tmoneyAid)
					: BinaryUtil.toHexString(cashbeeAid);
			// A fresh generateIccid() value goes with stId to the worker, and this object is
			// registered as its listener.
			woker.execute(new WorkerToRequestEnableAppletForTrans(m_oContext, m_oSmartcard, m_strStId, generateIccid(),
					appInfo.getPkgName(), COMPONENT_ID, aidStr, this));
		} catch (IllegalArgumentException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarStIdException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (STIllegarPackageNameException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_INVALID_PACKAGE;
		} catch (Exception e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			// Only failures are posted here; on SUCCESS the outcome comes solely from the worker's
			// call to onTerminateFromWorker.
			if (!APIResultCode.SUCCESS.equals(resutlCode)) {
				final SEMResultData resultData = SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_TRANSPORTATION_ENABLE,
						resutlCode, null);
				m_oHandler.post(new Runnable() {
					public void run() {
						if (m_onSEManagerConnection != null)
							m_onSEManagerConnection.onResultAPI(resultData);
					}
				});
			}
		}
	}

	/**
	 * 티머니 사용자를 차단합니다. (블록킹한 사용자는 교통 사용자 등록시 복원해야 함)
	 * 
	 * @return 성공 시, 필수값으로 onTerminate콜백에 아래값을 전달합니다.<br>
	 *         --> tid : transaction ID
	 */
	public void requestLockTmoney() {
		// Locks the tmoneyAid applet through WorkerToRequestLockAppletForTmoney, but only when the
		// running application is the one named by cashbeePackageName; otherwise
		// ERROR_INVALID_PACKAGE is posted.
		LOG.info(">> requestLockTmoney()");

		APIResultCode resutlCode = APIResultCode.SUCCESS;
		try {

			if ((m_strStId == null) || (m_strStId.length() < 1)) {
				throw new STIllegarStIdException("***** invalid stId");
			}

			// checkCashbeePackage runs checkComponentState first, so state, smartcard and
			// permission errors are reported before the package check.
			checkCashbeePackage();

			// check smartcard state
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}

			// The worker receives the AID as a hex string, not as raw bytes.
			String aidStr = BinaryUtil.toHexString(tmoneyAid);

			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor woker = WorkerPoolExecutor.getInstance();
			woker.execute(new WorkerToRequestLockAppletForTmoney(m_oContext, m_oSmartcard, m_strStId, generateIccid(),
					appInfo.getPkgName(), COMPONENT_ID, aidStr, this));
		} catch (STIllegarStIdException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (STIllegarPackageNameException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_INVALID_PACKAGE;
		} catch (Exception e) {
			// A PackageManager.NameNotFoundException from the package lookup reaches this handler
			// and is reported as ERROR_UNKNOWN.
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (!APIResultCode.SUCCESS.equals(resutlCode)) {
				final SEMResultData resultData = SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_LOCK_TMONEY, resutlCode,
						null);
				m_oHandler.post(new Runnable() {
					public void run() {
						if (m_onSEManagerConnection != null)
							m_onSEManagerConnection.onResultAPI(resultData);
					}
				});
			}
		}
	}

	/**
	 * Runs the component checks, then reads the PackageInfo of the application's own package and
	 * throws STIllegarPackageNameException unless its name equals cashbeePackageName.
	 */
	private void checkCashbeePackage() throws PackageManager.NameNotFoundException, STIllegarCompPermissionException, STIllegarPackageNameException, STIllegarSmartCardException, STIllegarStateException {
		// check called package
		checkComponentState();
		PackageInfo pkgInfo = m_oContext.getPackageManager().getPackageInfo(m_oContext.getPackageName(), 0);

		if (!cashbeePackageName.equals(pkgInfo.packageName)) {
			throw new STIllegarPackageNameException("***** invalid application use");
		} 
	}

	private void checkAidPermission(String aid) throws STIllegarAidPermissionException, STIllegarCompPermissionException, STIllegarSmartCardException, STIllegarStateException {
		LOG.info(">> beforeExecute()");

		checkComponentState();

		// check applets permission
		m_oGlobalRepository.checkPermissionApplets(aid);
	}

	/**
	 * Shared precondition for the public methods. It requires m_oGlobalRepository, reloads
	 * m_oSmartcard from it, and requires state 50 and a non-null smartcard. It then asks the
	 * repository to verify this component's permission.
	 */
	private void checkComponentState() throws STIllegarCompPermissionException, STIllegarSmartCardException, STIllegarStateException {
		LOG.info(">> beforeExecute()");
		if (m_oGlobalRepository == null) {
			throw new STIllegarStateException("***** component state is not connected !!");
		}
		// m_oSmartcard is reassigned before the state test, so even a failing check leaves the
		// field holding the repository's current smartcard.
		m_oSmartcard = m_oGlobalRepository.getISmartcard();
		// 50 : connected state
		if (getState() != 50) {
			throw new STIllegarStateException("***** component state is not connected !!");
		}
		if (m_oSmartcard == null) {
			throw new STIllegarSmartCardException("***** smartcard is not available !!");
		}
		// check component permission
		m_oGlobalRepository.checkPermissionComponents(getCompID());
	}

	/**
	 * Opens a session, selects tmoneyAid under COMPONENT_ID, sends the five-byte balance command
	 * and converts the first four response bytes with Util.BytesToIntByBidEndian. Any failure
	 * leaves -1, and whenever m_oSmartcard is set the card is disconnected at the end.
	 */
	private long getTmoneyBalance2() {
		LOG.info(">> getTmoneyBalance()");

		long balance = -1;
		try {
			if (m_oSmartcard == null) {
				throw new Exception("[ invalid SmartCard ]");
			}

			// smartcard connect
			long sid = m_oSmartcard.connect();
			// A session id of zero or below counts as a failed connect.
			if (sid <= 0) {
				throw new Exception("[ Smartcard connection failed ]");
			}

			// select command
			byte[] res = m_oSmartcard.cmdSELECT(COMPONENT_ID, tmoneyAid);
			// A failed select skips the balance command, but the finally block still disconnects.
			if (!m_oSmartcard.isResponseSuccess(res)) {
				throw new Exception("[ select failed ]");
			}

			// get balance command
			byte[] cmd = new byte[5];
			cmd[0] = (byte) 0x90;
			cmd[1] = (byte) 0x4C;
			cmd[2] = 0;
			cmd[3] = 0;
			// The trailing 4 matches the four bytes converted from offset 0 below.
			cmd[4] = 4;
			res = m_oSmartcard.transmit(cmd);
			// An unsuccessful status leaves the balance at -1 without throwing.
			if (m_oSmartcard.isResponseSuccess(res)) {
				balance = Util.BytesToIntByBidEndian(res, 0, 4);
				LOG.info("++ balance : [%s]", balance);
			}
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			if (m_oSmartcard != null)
				m_oSmartcard.disconnect();
		}

		return balance;
	}

	/**
	 * Same sequence as getTmoneyBalance2 but with cashbeeAid, and it also logs the whole response
	 * in hex.
	 */
	private long getCashbeeBalance2() {
		LOG.info(">> getCashbeeBalance()");

		long balance = -1;
		try {
			if (m_oSmartcard == null) {
				throw new Exception("[ invalid SmartCard ]");
			}

			// smartcard connect
			long sid = m_oSmartcard.connect();
			if (sid <= 0) {
				throw new Exception("[ Smartcard connection failed ]");
			}

			// select command
			byte[] res = m_oSmartcard.cmdSELECT(COMPONENT_ID, cashbeeAid);
			if (!m_oSmartcard.isResponseSuccess(res)) {
				throw new Exception("[ select failed ]");
			}

			// get balance command
			byte[] cmd = new byte[5];
			cmd[0] = (byte) 0x90;
			cmd[1] = (byte) 0x4C;
			cmd[2] = 0;
			cmd[3] = 0;
			cmd[4] = 4;
			res = m_oSmartcard.transmit(cmd);

			if (m_oSmartcard.isResponseSuccess(res)) {
				balance = Util.BytesToIntByBidEndian(res, 0, 4);
				LOG.info("++ balance : [%s]", balance);
				LOG.info("++ response : [%s]", BinaryUtil.toHexString(res, 0, res.length));
			}
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			if (m_oSmartcard != null)
				m_oSmartcard.disconnect();
		}

		return balance;
	}

	/**
	 * Reports whether tmoneyAid can be selected in a fresh session, using the one-argument
	 * cmdSELECT without COMPONENT_ID. A missing smartcard, a non-positive session id, a failed
	 * select or any exception gives false.
	 */
	private boolean isTmoneyAvailable() {
		LOG.info(">> isAvailableTMoney()");

		boolean result = true;
		try {
			if (m_oSmartcard == null) {
				throw new Exception("[ invalid SmartCard ]");
			}

			// smartcard connect
			long sid = m_oSmartcard.connect();
			if (sid <= 0) {
				throw new Exception("[ Smartcard connection failed ]");
			}

			// select command
			byte[] res = m_oSmartcard.cmdSELECT(tmoneyAid);
			if (!m_oSmartcard.isResponseSuccess(res)) {
				throw new Exception("[ select failed ]");
			}
		} catch (Exception e) {
			LOG.error(e);
			result = false;
		} finally {
			if (m_oSmartcard != null)
				m_oSmartcard.disconnect();
		}

		return result;
	}

	/**
	 * Counterpart of isTmoneyAvailable for cashbeeAid, with the same failure rules.
	 */
	private boolean isCashbeeAvailable() {
		LOG.info(">> isAvailableCashbee()");

		boolean result = true;
		try {
			if (m_oSmartcard == null) {
				throw new Exception("[ invalid SmartCard ]");
			}

			// smartcard connect
			long sid = m_oSmartcard.connect();
			if (sid <= 0) {
				throw new Exception("[ Smartcard connection failed ]");
			}

			// select command
			byte[] res = m_oSmartcard.cmdSELECT(cashbeeAid);
			if (!m_oSmartcard.isResponseSuccess(res)) {
				throw new Exception("[ select failed ]");
			}
		} catch (Exception e) {
			LOG.error(e);
			result = false;
		} finally {
			if (m_oSmartcard != null)
				m_oSmartcard.disconnect();
		}

		return result;
	}

	/**
	 * 교통카드(Tmoney, Cashbee) 교통사용자 등록 여부를 조회합니다.
	 * 
	 * @param aid
	 *            교통카드(Tmoney, Cashbee) APPLET() AID
	 * @return 성공 시, 필수값으로 onTerminate콜백에 아래값을 전달합니다.<br>
	 *         --> tid : transaction ID
	 *         --> Boolean : [true : 교통사용자 등록된 상태, false : 교통사용자 등록 안된 상태]
	 */
	public void requestIsTransIssued(String aid) {
		// Asks WorkerToRequestIsTransIssued whether the applet named by aid is registered; the
		// Boolean comes back through onTerminateFromWorker. Unlike the lock and enable requests,
		// it does not check WorkerPoolExecutor.isWorking and does not pass m_oSmartcard to the
		// worker.
		LOG.info(">> requestIsTransIssued()");
		LOG.info("++ aid : [%s]", aid);

		APIResultCode resutlCode = APIResultCode.SUCCESS;
		try {
			// check args
			if ((aid == null) || (aid.length() < 1)) {
				throw new IllegalArgumentException("***** aid is invalid !!");
			}
			if ((m_strStId == null) || (m_strStId.length() < 1)) {
				throw new STIllegarStIdException("***** invalid stId");
			}

			checkComponentState();

			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor woker = WorkerPoolExecutor.getInstance();

			woker.execute(new WorkerToRequestIsTransIssued(m_oContext, m_strStId, generateIccid(), appInfo.getPkgName(),
					COMPONENT_ID, aid, this));
		} catch (IllegalArgumentException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarStIdException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (STIllegarAidPermissionException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;
		} catch (Exception e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (!APIResultCode.SUCCESS.equals(resutlCode)) {
				// The immediate failure result carries false instead of null, so a listener
				// reading this payload gets a Boolean.
				final SEMResultData resultData = SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_IS_TRANS_ISSUED, resutlCode,
						false);
				m_oHandler.post(new Runnable() {
					public void run() {
						if (m_onSEManagerConnection != null)
							m_onSEManagerConnection.onResultAPI(resultData);
					}
				});
			}
		}
	}

	/**
	 * 교통카드(Tmoney, Cashbee) 사용자 등록 및 사용 가능 설정 합니다.
	 * 
	 * @param aid
	 *            교통카드(Tmoney, Cashbee) APPLET() AID
	 * @return 성공 시, 필수값으로 onTerminate콜백에 아래값을 전달합니다.<br>
	 *         --> tid : transaction ID
	 */
	public void requestIssueTransportation(String aid) {
		// Submits WorkerToRequestIssueTransportation for a non-empty aid, with an empty string as
		// the argument after aid; no isWorking check is made before submission.
		LOG.info(">> requestIssueMCard()");
		LOG.info("++ aid : [%s]", aid);

		APIResultCode resutlCode = APIResultCode.SUCCESS;
		try {
			// check args
			if ((aid == null) || (aid.length() < 1)) {
				throw new IllegalArgumentException("***** aid is invalid !!");
			}
			if ((m_strStId == null) || (m_strStId.length() < 1)) {
				throw new STIllegarStIdException("***** invalid stId");
			}

			checkComponentState();

			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor woker = WorkerPoolExecutor.getInstance();
			woker.execute(new WorkerToRequestIssueTransportation(m_oContext, m_oSmartcard, m_strStId, generateIccid(),
					appInfo.getPkgName(), COMPONENT_ID, aid, "", this));
		} catch (IllegalArgumentException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarStIdException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (STIllegarAidPermissionException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;
		} catch (Exception e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (!APIResultCode.SUCCESS.equals(resutlCode)) {
				final SEMResultData resultData = SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_ISSUE_TRANSPORTATION,
						resutlCode, null);
				m_oHandler.post(new Runnable() {
					public void run() {
						if (m_onSEManagerConnection != null)
							m_onSEManagerConnection.onResultAPI(resultData);
					}
				});
			}
		}
	}

	/**
	 * 교통카드(Tmoney, Cashbee) 등록된 사용자를 차단합니다. (블록킹한 사용자는 교통 사용자 등록시 복원해야 함)
	 * 
	 * @param aid
	 *            교통APPLET() AID
	 *            
	 * @return 성공 시, 필수값으로 onTerminate콜백에 아래값을 전달합니다.<br>
	 *         --> tid : transaction ID
	 */
	public void requestLockTransportation(String aid) {
		// Submits WorkerToRequestLockTransporatation after the stId, state and idle-worker checks.
		// aid is not validated here, so a null or empty value reaches the worker.
		LOG.info(">> requestLockTransportation()");
		LOG.info("++ aid : [%s]", aid);
		
		APIResultCode resutlCode = APIResultCode.SUCCESS;
		try {

			if ((m_strStId == null) || (m_strStId.length() < 1)) {
				throw new STIllegarStIdException("***** invalid stId");
			}
			
			checkComponentState();

			// check smartcard state
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}

			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);

			WorkerPoolExecutor woker = WorkerPoolExecutor.getInstance();
			woker.execute(new WorkerToRequestLockTransporatation(m_oContext, m_oSmartcard, m_strStId, generateIccid(),
					appInfo.getPkgName(), COMPONENT_ID, aid, this));
		} catch (STIllegarStIdException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (STIllegarPackageNameException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_INVALID_PACKAGE;
		} catch (Exception e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (!APIResultCode.SUCCESS.equals(resutlCode)) {
				final SEMResultData resultData = SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_LOCK_TRANSPORTATION, resutlCode,
						null);
				m_oHandler.post(new Runnable() {
					public void run() {
						if (m_onSEManagerConnection != null)
							m_onSEManagerConnection.onResultAPI(resultData);
					}
				});
			}
		}
	}

	/**
	 * 교통카드(Tmoney, Cashbee) APPLET() 사용자 등록 및 사용 가능 설정 합니다.
	 * 
	 * @param aid
	 *            교통APPLET() AID
	 * @return 성공 시, 필수값으로 onTerminate콜백에 아래값을 전달합니다.<br>
	 *         --> tid : transaction ID
	 */
	public void requestEnableTransportation(String aid) {
		// Same guard sequence as requestLockTransportation, submitting
		// WorkerToRequestEnableTransportation; aid is also passed through unchecked.
		LOG.info(">> requestEnableTransportation()");
		LOG.info("++ aid : [%s]", aid);

		APIResultCode resutlCode = APIResultCode.SUCCESS;
		try {

			// check args
			if ((m_strStId == null) || (m_strStId.length() < 1)) {
				throw new STIllegarStIdException("***** invalid stId");
			}

			checkComponentState();

			// check smartcard state
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}

			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor woker = WorkerPoolExecutor.getInstance();
			woker.execute(new WorkerToRequestEnableTransportation(m_oContext, m_oSmartcard, m_strStId, generateIccid(),
					appInfo.getPkgName(), COMPONENT_ID, aid, this));

		} catch (IllegalArgumentException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarStIdException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (STIllegarPackageNameException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_INVALID_PACKAGE;
		} catch (Exception e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (!APIResultCode.SUCCESS.equals(resutlCode)) {
				final SEMResultData resultData = SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_ENABLE_TRANSPORTATION, resutlCode,
						null);
				m_oHandler.post(new Runnable() {
					public void run() {
						if (m_onSEManagerConnection != null)
							m_onSEManagerConnection.onResultAPI(resultData);
					}
				});
			}
		}
	}

	/**
	 * 교통APPLET()) 사용자 목록을 조회합니다.<br>
	 */
	public void requestTransportationList() {
		// Submits WorkerToRequestTransportationList, which gets neither the smartcard nor an AID.
		// The list arrives through onTerminateFromWorker, which has no branch for it but still
		// relays it; immediate failures are posted under STD_TRP_REQUEST_TRANSPORTATION_LIST with
		// null data.
		LOG.info(">> requestTransportationList()");

		APIResultCode resutlCode = APIResultCode.SUCCESS;
		try {

			// check args
			if ((m_strStId == null) || (m_strStId.length() < 1)) {
				throw new STIllegarStIdException("***** invalid stId");
			}

			checkComponentState();
			
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(getCompID());
			WorkerPoolExecutor woker = WorkerPoolExecutor.getInstance();
			woker.execute(new WorkerToRequestTransportationList(m_oContext, m_strStId, generateIccid(),
					appInfo.getPkgName(), COMPONENT_ID, this));

		} catch (STIllegarStIdException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (Exception e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (!APIResultCode.SUCCESS.equals(resutlCode)) {
				final SEMResultData resultData = SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_TRANSPORTATION_LIST, resutlCode,
						null);
				m_oHandler.post(new Runnable() {
					public void run() {
						if (m_onSEManagerConnection != null)
							m_onSEManagerConnection.onResultAPI(resultData);
					}
				});
			}
		}
	}

	/**
	 * 교통카드(Tmoney, Cashbee) 합승 해지 처리 합니다.
	 * 
	 * @param aid
	 *            교통APPLET() AID
	 * @return 성공 시, 필수값으로 onTerminate콜백에 아래값을 전달합니다.<br>
	 *         --> tid : transaction ID
	 */
	public void requestDeletePostPay(String aid) {
		// Submits WorkerToRequestDeletePostPay for a non-empty aid, with an empty string as the
		// following argument; there is no isWorking check.
		LOG.info(">> requestBlockingApplet()");
		LOG.info("++ aid : [%s]", aid);
		
		APIResultCode resutlCode = APIResultCode.SUCCESS;
		try {
			// check args
			if ((aid == null) || (aid.length() < 1)) {
				throw new IllegalArgumentException("***** aid is invalid !!");
			}
			if ((m_strStId == null) || (m_strStId.length() < 1)) {
				throw new STIllegarStIdException("***** invalid stId");
			}

			checkComponentState();
			
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor woker = WorkerPoolExecutor.getInstance();
			woker.execute(new WorkerToRequestDeletePostPay(m_oContext, m_oSmartcard, m_strStId, generateIccid(),
					appInfo.getPkgName(), COMPONENT_ID, aid, "", this));
		} catch (IllegalArgumentException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarStIdException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (STIllegarAidPermissionException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;
		} catch (Exception e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (!APIResultCode.SUCCESS.equals(resutlCode)) {
				final SEMResultData resultData = SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_DELETE_POST_PAY, resutlCode,
						null);
				m_oHandler.post(new Runnable() {
					public void run() {
						if (m_onSEManagerConnection != null)
							m_onSEManagerConnection.onResultAPI(resultData);
					}
				});
			}
		}
	}

	/**
	 * 카드정보설정파일(0D) 값을 설정합니다.(교통카드환경파일 설정값)<br>
	 * 
	 * @param configParam
	 *            설정값 (교통카드(Tmoney, Cashbee) APPLET() AID 포함)
	 * @return 성공 시, 필수값으로 onTerminate콜백에 아래값을 전달합니다.<br>
	 *         --> tid : transaction ID
	 */
	public void requestSetConfigDF(ConfigDFParamData configParam) {
		// Requires a non-null configParam, reads its ADF AID and submits
		// WorkerToRequestSetConfigDF with both that AID and the whole configParam; the AID value
		// itself is not validated here.
		LOG.info(">> requestSetConfigDF()");

		APIResultCode resutlCode = APIResultCode.SUCCESS;
		try {
			// check args
			if (configParam == null) {
				throw new IllegalArgumentException("***** aid is invalid !!");
			}
			if ((m_strStId == null) || (m_strStId.length() < 1)) {
				throw new STIllegarStIdException("***** invalid stId");
			}

			String adfaid = configParam.getADFAID();
			LOG.info("++ aid : [%s]", adfaid);
			
			checkComponentState();

			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);

			WorkerPoolExecutor woker = WorkerPoolExecutor.getInstance();
			woker.execute(new WorkerToRequestSetConfigDF(m_oContext, m_oSmartcard, m_strStId, generateIccid(),
					appInfo.getPkgName(), COMPONENT_ID, adfaid, "", configParam, this));
		} catch (IllegalArgumentException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarStIdException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (STIllegarAidPermissionException e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;
		} catch (Exception e) {
			LOG.error(e);
			resutlCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (!APIResultCode.SUCCESS.equals(resutlCode)) {
				final SEMResultData resultData = SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_SET_CONFIGDF, resutlCode,
						null);
				m_oHandler.post(new Runnable() {
					public void run() {
						if (m_onSEManagerConnection != null)
							m_onSEManagerConnection.onResultAPI(resultData);
					}
				});
			}
		}
	}

	/**
	 * 묶인 후불교통 목록을 조회합니다<br>
	 * 
	 * @return 성공 시, 교통 목록 조회 (실패 또는 목록이 없으면 null)
	 */
	public String[] getPostPayTransList() {
		// Synchronously lists AID entries under postPayAid. It selects that applet and sends a
		// four-byte read command; if the card answers 0x6C, it resends the five-byte form carrying
		// the suggested length. The reply is then scanned for 0x4F entries. The result is null on
		// any failure, on a null response, or when no entry is found.
		LOG.info(">> getPostPayTransList()");

		String[] result = null;

		ArrayList<String> aids = new ArrayList<String>();
		boolean blnConnect = false;
		try {
			// check args
			if ((m_strStId == null) || (m_strStId.length() < 1)) {
				throw new STIllegarStIdException("***** invalid stId");
			}
			
			checkComponentState();

			// check smartcard state
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}
			// Set just before connecting, so the finally block disconnects only when a session was
			// attempted, not after an early precondition failure.
			blnConnect = true;

			// smartcard connect
			long sid = m_oSmartcard.connect();
			// Only a negative session id fails here; zero is accepted, unlike in the balance
			// helpers.
			if (sid < 0) {
				throw new Exception("[ smartCard.connect() failed ]");
			}

			// select command
			byte[] res = m_oSmartcard.cmdSELECT(postPayAid);
			if (!m_oSmartcard.isResponseSuccess(res)) {
				throw new Exception("[ select failed ]");
			}

			byte[] cmd = new byte[4];
			cmd[0] = (byte) 0x80; // cla
			cmd[1] = 0x42;
			cmd[2] = 0;
			cmd[3] = 1;

			byte[] cmd2 = new byte[5];
			cmd2[0] = (byte) 0x80; // cla
			cmd2[1] = 0x42;
			cmd2[2] = 0;
			cmd2[3] = 1;

			// If transmit returns null, nothing is parsed and null is returned without an
			// exception.
			res = m_oSmartcard.transmit(cmd);
			if (res != null) {
				// 0x6C : resend with the length given by the card
				if (res[0] == 0x6C) {
					// The second response byte becomes the length byte of the five-byte cmd2; the
					// four-byte cmd is not changed.
					cmd2[4] = res[1];
					LOG.info("++ lenRes : [%s]", cmd2[4]);
					res = m_oSmartcard.transmit(cmd2);
				}

				if (m_oSmartcard.isResponseSuccess(res)) {
					int cursor = 0;
					String aid = "";
					// The last two bytes are excluded from the scan. Each entry is one tag byte,
					// one length byte and that many value bytes, and only 0x4F values are kept as
					// hex strings. Example: for 4F 02 A1 B2 plus two trailing bytes, the tag is
					// found at 0, len is 2, and the hex of A1 B2 is collected. The cursor then
					// reaches 4 and the loop stops, while an entry such as 50 01 09 would only
					// advance the cursor by 3.
					while (cursor < (res.length - 2)) {
						if (res[cursor++] == 0x4F) {
							int len = res[cursor++];
							aid = BinaryUtil.toHexString(res, cursor, len);
							LOG.info("++ aid : [%s]", aid);
							aids.add(aid);
							cursor += len;
							continue;
						}
						int len = res[cursor++];
						cursor += len;
					}

					// An empty list leaves result null rather than returning a zero-length array.
					if (aids.size() > 0) {
						result = new String[aids.size()];
						result = aids.toArray(result);
					}
				} else {
					throw new Exception("[ read failed ]");
				}
			}
		} catch (Exception e) {
			LOG.error(e);
			result = null;
		} finally {
			// The disconnect runs whether the select or read succeeded or failed, provided a
			// connect was attempted.
			if (blnConnect && m_oSmartcard != null)
				m_oSmartcard.disconnect();
		}

		return result;
	}

	/**
	 * 다중합승개설에서 기본교통 정보를 설정합니다<br>
	 * 
	 * @param aid
	 * @return 성공 시 true, 실패 시 false
	 */
	public boolean setPostPayTransportation(String aid) {
		// Makes aid the default post-pay entry: it selects postPayAid and sends a command whose
		// body is the bytes parsed from aid, returning true only when the card reports success.
		// Example: if aid parses to the two bytes 01 02, cmd is seven bytes with cmd[4] = 2 and
		// cmd[5..6] = 01 02.
		boolean result = false;

		LOG.info(">> setPostPayTransportation()");
		LOG.info("++ aid : [%s]", aid);
		boolean blnConnect = false;
		try {
			// check args
			if ((m_strStId == null) || (m_strStId.length() < 1)) {
				throw new STIllegarStIdException("***** invalid stId");
			}
			
			checkComponentState();

			// check smartcard state
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}
			blnConnect = true;

			// smartcard connect
			long sid = m_oSmartcard.connect();
			if (sid < 0) {
				throw new Exception("[ smartCard.connect() failed ]");
			}

			// select command
			byte[] res = m_oSmartcard.cmdSELECT(postPayAid);
			if (!m_oSmartcard.isResponseSuccess(res)) {
				throw new Exception("[ select failed ]");
			}

			byte[] aidBytes = BinaryUtil.parseHexString(aid);
			int len = aidBytes.length;

			byte[] cmd = new byte[5 + len];
			cmd[0] = (byte) 0x80; // cla
			cmd[1] = 0x48;
			cmd[2] = 0;
			cmd[3] = 0;
			// The length byte is a single byte cast from len, so it only represents bodies of up
			// to 255 bytes.
			cmd[4] = (byte) len;
			
			for(int i = 0; i < len; i++) {
				cmd[5+i] = aidBytes[i];
			}

			res = m_oSmartcard.transmit(cmd);
			// No response data is used; only the status decides the result.
			if (m_oSmartcard.isResponseSuccess(res)) {
				result = true;
			} else {
				throw new Exception("[ read failed ]");
			}
		} catch (Exception e) {
			LOG.error(e);
			result = false;
		} finally {
			if (blnConnect && m_oSmartcard != null)
				m_oSmartcard.disconnect();
		}

		return result;
	}

	/**
	 * 기본으로 설정된 후불교통 ADF AID를 조회합니다.
	 * 
	 * @return 기본 후불교통 ADF AID (실패 시, null)
	 */
	public String getMainPostPayTrans() {
		// Returns the default post-pay AID. It connects and lets selectAndParseTags select
		// postPayAid and store the 4F body in mainPostPayAid, and any exception resets that field
		// to null. The boolean from selectAndParseTags is not consulted, so a response without a
		// 4F tag yields null through the reset made first.
		LOG.info(">> getMainPostPayTrans()");

		mainPostPayAid = null;

		boolean blnConnect = false;
		try {
			// check args
			if ((m_strStId == null) || (m_strStId.length() < 1)) {
				throw new STIllegarStIdException("***** invalid stId");
			}
			
			checkComponentState();

			// check smartcard state
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}
			// As in getPostPayTransList, the flag limits the final disconnect to cases where a
			// connect was attempted.
			blnConnect = true;

			// smartcard connect
			long sid = m_oSmartcard.connect();
			if (sid < 0) {
				throw new Exception("[ smartCard.connect() failed ]");
			}

			selectAndParseTags(postPayAid);
		} catch (Exception e) {
			LOG.error(e);
			mainPostPayAid = null;
		} finally {
			if (blnConnect && m_oSmartcard != null)
				m_oSmartcard.disconnect();
		}

		return mainPostPayAid;
	}

	/**
	 * Selects selectAid and walks the whole response with getTagInfo, logging known tags and
	 * storing the body of tag 4F in mainPostPayAid. It returns true if a 4F tag was seen, and
	 * false otherwise or on an exception. It disconnects the card itself in its finally block.
	 */
	private boolean selectAndParseTags(byte[] selectAid) {

		LOG.info(">> cmdSELECTandGetMain()");
		LOG.info("++ aid : [%s]", Util.byteArrayToHexString(selectAid));

		boolean resultB = false;

		try {
			byte[] res = m_oSmartcard.cmdSELECT(selectAid);
			if (!m_oSmartcard.isResponseSuccess(res)) {
				throw new Exception("[ select failed ]");
			}

			// The walk spans the full response length, status bytes included.
			int len = res.length;
			int pos = 0;

			while (pos < len) {
				TagInfo tagInfo = getTagInfo(res, pos);
			
				String tagStr = tagInfo.getTagStr();
				int skip = 0;
				if(tagStr == null) { // no tag at this position, move on
					pos++;
					continue;
				}
				if (tagStr.equals("84")) {
					LOG.info("[" + tagStr + "] DF Name : " + BinaryUtil.toHexString(tagInfo.getBody()));
				} else if (tagStr.equals("50")) {
					LOG.info("[" + tagStr + "] " + "PayType : " + BinaryUtil.toHexString(tagInfo.getBody()));
				} else if (tagStr.equals("47")) {
					LOG.info("[" + tagStr + "] " + "지원항목 : " + BinaryUtil.toHexString(tagInfo.getBody()));
				} else if (tagStr.equals("43")) {
					LOG.info("[" + tagStr + "] " + "ID Center : " +  BinaryUtil.toHexString(tagInfo.getBody()));
				} else if (tagStr.equals("11")) {
					LOG.info("[" + tagStr + "] " + "잔액조회 명령 : " +  BinaryUtil.toHexString(tagInfo.getBody()));
				} else if (tagStr.equals("4F")) {
					// When several 4F tags appear, each one overwrites the previous value, so the
					// last one is kept.
					mainPostPayAid = BinaryUtil.toHexString(tagInfo.getBody());
					LOG.info("[" + tagStr + "] 교통호환 ADF AID : " + mainPostPayAid);
					resultB = true;
				} else if(tagStr.equals("9F10")) {
					LOG.info("[" + tagStr + "] 부가정보파일 : " +  BinaryUtil.toHexString(tagInfo.getBody()));
				} else if(tagStr.equals("45")) {
					LOG.info("[" + tagStr + "] 카드 소지자 정보 : " +  BinaryUtil.toHexString(tagInfo.getBody()));
				} else if(tagStr.equals("5F24")) {
					LOG.info("[" + tagStr + "] 유효기간 : " +  BinaryUtil.toHexString(tagInfo.getBody()));
				} else if(tagStr.equals("12")) {
					LOG.info("[" + tagStr + "] 카드일련번호 : " +  BinaryUtil.toHexString(tagInfo.getBody()));
				} else if(tagStr.equals("13")) {
					LOG.info("[" + tagStr + "] 카드관리번호 : " +  BinaryUtil.toHexString(tagInfo.getBody()));
				} else if(tagStr.equals("bF0C")) {
					LOG.info("[" + tagStr + "] 카드사업자 임의정보 : " +  BinaryUtil.toHexString(tagInfo.getBody()));
				}

				// The step size comes from TagInfo: with getHasTag true it is getTagGbn() + 1,
				// otherwise getTagGbn() + getLen() + 1, plus one more when getSkipLen is true.
				// Example: getTagGbn 1, getLen 3, getHasTag false and getSkipLen true give 1 + 3 +
				// 1 + 1 = 6.
				if (tagInfo.getHasTag()) {
					skip = tagInfo.getTagGbn() + 1;
				} else {
					skip = tagInfo.getTagGbn() + tagInfo.getLen() + 1;
				}

				if (tagInfo.getSkipLen()) {
					skip++;
				}

				pos += skip;
			}

			// Returning from inside the try still runs the finally disconnect before control goes
			// back to the caller.
			return resultB;
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			if (m_oSmartcard != null) {
				m_oSmartcard.disconnect();
			}
		}

		return resultB;
	}
}
