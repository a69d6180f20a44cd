/*
 * Handles royalty operations for one component through a smartcard applet. Issuing and deleting a
 * royalty go to background workers in WorkerPoolExecutor, while reading a partner's membership
 * record talks to the card directly on the caller's thread. Each public request first checks the
 * stId and then calls checkPermissions, which also refreshes the shared m_oSmartcard from the
 * global repository, so that check must come before any card access. Workers get this object as
 * their listener, and its callbacks post SEMResultData or SEMDispatchData to
 * m_onSEManagerConnection on m_oHandler; failures before a worker starts are posted the same way.
 * Direct card reads connect, select the applet, send an APDU built by AppletCommands and
 * disconnect.
 */
package com.cysanix.smarttouch.sem.std;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.AppletFeatures;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarPartnerPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStIdException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.dao.MembershipIssueData;
import com.cysanix.smarttouch.sem.tools.dao.SEMAppInfo;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.dao.mtouch.MobileTouchMembership;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestDeleteRoyalty;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestIssueRoyalty;

import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

public class Royalty extends AbstractSEM implements AbstractWorker.OnWorkerListener {

	/**
	 * Used three ways: as the compId passed to the superclass, as the key for the app info lookup,
	 * and as the component id handed to each worker.
	 */
	public static final String COMPONENT_ID = "STD_RYT";

	/**
	 * Created lazily by getInstance; later calls return the same object and ignore their context,
	 * so the first caller's context is the one kept.
	 */
	private static Royalty instance = null;

	/**
	 * Builds and sends raw APDUs through the outer m_oSmartcard; it is created in the constructor,
	 * so it is never null afterwards.
	 */
	private AppletCommands commands = null;

	private Royalty(Context context, String compId) {
		super(context, compId);
		LOG.info(">> Royalty()");
		LOG.info("++ context : [%s]", context);
		LOG.info("++ compId : [%s]", compId);
		this.commands = new AppletCommands();
	}

	public static Royalty getInstance(Context context) {
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]", context);

		// The null check and assignment are not synchronized, so creation relies on callers
		// reaching getInstance from one thread.
		if (null == Royalty.instance) {
			instance = new Royalty(context, COMPONENT_ID);
		}
		return instance;
	}

	@Override
	public void finalize() {
		LOG.info(">> finalize()");
		super.finalize();
	}

	// ===========================================================================

	@Override
	public void onTerminateFromWorker(final APITypeCode api,
			final APIResultCode result, final Object resultData) {
		LOG.info(">> onTerminateFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ result : [%s]", result);
		LOG.info("++ resultData : [%s]", resultData);

		// resultData is cast by API type: a String for issue and an Integer for delete. A cast
		// failure is caught and logged, and the result is still posted by the finally block.
		try {
			if (APITypeCode.STD_RYT_REQUEST_ISSUE_ROYALTY.equals(api)) {
				String strPartnerId = (String) resultData;
				LOG.info("++ strPartnerId : [%s]", strPartnerId);
			} else if (APITypeCode.STD_RYT_REQUEST_DELETE_ROYALTY.equals(api)) {
				int nPartnerId = (Integer) resultData;
				LOG.info("++ nPartnerId : [%s]", nPartnerId);
			}
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			// Runs whether or not the cast above failed, so a listener gets every worker result;
			// with no connection registered the result is dropped.
			if (null != m_onSEManagerConnection) {
				// Posting through m_oHandler moves delivery onto the handler's thread instead of
				// the worker thread that called this method.
				m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						SEMResultData data = SEMResultData.getInstance();
						data.setType(api);
						data.setResultCode(result);
						data.setData(resultData);
						m_onSEManagerConnection.onResultAPI(data);
					}
				});
			}
		}

	}

	@Override
	public void onDispatchFromWorker(final APITypeCode api,
			final String status, final String message) {
		LOG.info(">> onDispatchFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ status : [%s]", status);
		LOG.info("++ message : [%s]", message);

		// Progress updates pass status and message through unchanged; they are not interpreted
		// here.
		if (null != m_onSEManagerConnection) {
			m_oHandler.post(new Runnable() {
				@Override
				public void run() {
					SEMDispatchData data = SEMDispatchData.getInstance();
					data.setType(api);
					data.setStatus(status);
					data.setMessage(message);
					m_onSEManagerConnection.onDispatchAPI(data);
				}
			});
		}
	}

	// ===========================================================================

	/**
	 * 특정 멤버십의 로얄티 발급을 USP 서버에 요청
	 * 
	 * @param membership
	 */
	public void requestIssueRoyalty(MembershipIssueData membership) {
		LOG.info(">> requestIssueRoyalty()");
		LOG.info("++ membership : [%s]", membership);

		// Stays SUCCESS only when the worker is queued; each catch below replaces it with the
		// matching error code, and the finally block posts only non-SUCCESS results.
		APIResultCode result = APIResultCode.SUCCESS;
		try {
			// Checks run in a fixed order, so the reported code reflects the first failure: a null
			// membership or an empty ptcode, fsercode or trackinfo gives ERROR_INVALID_PARAM
			// before the stId is checked.
			if (null == membership) {
				throw new IllegalArgumentException(
						"***** membership is invalid !!");
			}
			if (null == membership.getPtcode() || 1 > membership.getPtcode().length()) {
				throw new IllegalArgumentException(
						"***** membership.getPtcode() is invalid !!");
			}
			if (null == membership.getFsercode() || 1 > membership.getFsercode().length()) {
				throw new IllegalArgumentException(
						"***** membership.getFsercode() is invalid !!");
			}
			if (null == membership.getTrackinfo() || 1 > membership.getTrackinfo().length()) {
				throw new IllegalArgumentException(
						"***** membership.getTrackinfo() is invalid !!");
			}

			if (null == m_strStId || 1 > m_strStId.length()) {
				throw new STIllegarStIdException("***** invalid stId");
			}

			// Permission 체크
			checkPermissions("MBS", membership.getPtcode());

			// A null app info would fail with a NullPointerException at getPkgName, which the
			// generic catch reports as ERROR_UNKNOWN.
			SEMAppInfo appInfo = m_oGlobalRepository
					.getAppInfo(Royalty.COMPONENT_ID);

			// The request runs asynchronously; its outcome arrives later through
			// onTerminateFromWorker because this object is passed as the worker's listener.
			WorkerPoolExecutor
					.getInstance()
					.execute(
							new WorkerToRequestIssueRoyalty(m_oContext,
									m_oSmartcard, m_strStId, generateIccid(),
									appInfo.getPkgName(),
									Royalty.COMPONENT_ID, membership, this));

			// Returning here still runs the finally block, but result is SUCCESS, so no error is
			// posted.
			return;
		} catch (IllegalArgumentException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarStIdException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (STIllegarPartnerPermissionException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_PARTNER_PERMISSION_FAIL;
		} catch (Exception e) {
			LOG.error(e);
			result = APIResultCode.ERROR_UNKNOWN;
		} finally {
			// A failure is reported through the same onResultAPI callback as a worker result,
			// posted on the handler. m_onSEManagerConnection is null-checked here, as in the
			// worker callbacks.
			if (!APIResultCode.SUCCESS.equals(result)) {
				final SEMResultData data = SEMResultData
						.getInstance(
								APITypeCode.STD_RYT_REQUEST_ISSUE_ROYALTY,
								result, null);
				m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						if (m_onSEManagerConnection != null)
							m_onSEManagerConnection.onResultAPI(data);
					}
				});
			}
		}
	}

	/**
	 * 로얄티를 삭제 요청
	 */
	public void requestDeleteRoyalty(byte nPartnerId) {
		LOG.info(">> requestDeleteRoyalty()");
		LOG.info("++ partnerId : [%s]", nPartnerId);

		// Unlike issue, no argument checks happen first, so an IllegalArgumentException can only
		// come from the calls below.
		APIResultCode result = APIResultCode.SUCCESS;
		try {
			// A missing or empty stId fails before any permission or card check and is reported as
			// ERROR_INVALID_STID.
			if (null == m_strStId || 1 > m_strStId.length()) {
				throw new STIllegarStIdException("***** invalid stId");
			}

			// Permission 체크
			checkPermissions("MBS", Util.getHexChar(nPartnerId));

			SEMAppInfo appInfo = m_oGlobalRepository
					.getAppInfo(Royalty.COMPONENT_ID);
			// The raw partner byte goes to the worker, while only its hex form is used for the
			// permission check above.
			WorkerPoolExecutor.getInstance().execute(
					new WorkerToRequestDeleteRoyalty(m_oContext, m_oSmartcard,
							m_strStId, generateIccid(), appInfo.getPkgName(),
							Royalty.COMPONENT_ID, nPartnerId, this));
			return;
		} catch (IllegalArgumentException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarStIdException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (STIllegarPartnerPermissionException e) {
			LOG.error(e);
			result = APIResultCode.ERROR_PARTNER_PERMISSION_FAIL;
		} catch (Exception e) {
			LOG.error(e);
			result = APIResultCode.ERROR_UNKNOWN;
		} finally {
			// Mirrors the issue path: errors are posted under STD_RYT_REQUEST_DELETE_ROYALTY with
			// null data, and success waits for the worker callback.
			if (!APIResultCode.SUCCESS.equals(result)) {
				final SEMResultData data = SEMResultData
						.getInstance(
								APITypeCode.STD_RYT_REQUEST_DELETE_ROYALTY,
								result, null);
				m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						if (m_onSEManagerConnection != null)
							m_onSEManagerConnection.onResultAPI(data);
					}
				});
			}
		}
	}

	/**
	 * Partner별 멤버십 데이터를 조회
	 */
	public MobileTouchMembership getRoyaltyByPartner(byte byPartner)
			throws STIllegarPartnerPermissionException {
		LOG.info(">> getRoyaltyByPartner()");
		LOG.info("++ byPartner : [%s]", byPartner);

		// Returns null for every failure except a partner permission failure, which is the only
		// exception rethrown to the caller.
		MobileTouchMembership membership = null;
		try {
			if (null == m_strStId || 1 > m_strStId.length()) {
				throw new STIllegarStIdException("***** invalid stId");
			}

			// 권한 검사
			checkPermissions("MBS", Util.getHexChar(byPartner));

			// Refuses to touch the card while the worker pool reports it is busy, so a direct read
			// does not overlap a queued issue or delete.
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}

			// isAppletExist connects, selects and disconnects on its own, so getMembership below
			// opens a second, separate connection.
			if (!isAppletExist()) {
				throw new Exception("[ Applet not exist ]");
			}

			// Masking with 0xFF turns the signed byte into 0 to 255; for example a partner byte of
			// -1 (0xFF) becomes record 255.
			membership = getMembership(byPartner & 0xFF);
		} catch (STIllegarPartnerPermissionException e) {
			LOG.error(e);
			// A new exception is thrown after logging, so the caller only sees the exception type.
			throw new STIllegarPartnerPermissionException();
		} catch (Exception e) {
			LOG.error(e);
			membership = null;
		}

		return membership;
	}

	/**
	 * applet의 존재 여부 확인
	 */
	public boolean isAppletIssued() {
		// Skips checkPermissions, so it uses whatever m_oSmartcard an earlier request set and
		// returns false while that is still null.
		return isAppletExist();
	}

	// ===========================================================================

	/**
	 * 
	 * 
	 * @param type
	 * @param partnerId
	 *            : Hex string
	 * @throws STIllegarCompPermissionException
	 * @throws STIllegarPartnerPermissionException
	 * @throws STIllegarSmartCardException
	 * @throws STIllegarStateException
	 */
	private void checkPermissions(String type, String partnerId)
			throws STIllegarCompPermissionException,
			STIllegarPartnerPermissionException, STIllegarSmartCardException,
			STIllegarStateException {
		// Component state and component permission are checked before partner permission, so a
		// disconnected component is reported even when the partner would also be refused.
		LOG.info(">> beforeExecute()");

		// 컴포넌트 사용 가능 상태인지 체크 및 컴포넌트 권한 체크
		checkComponentState();

		// 파트너 권한 체크
		m_oGlobalRepository.checkPermissionPartners(type, partnerId);
	}

	/**
	 * 
	 * @throws STIllegarCompPermissionException
	 * @throws STIllegarSmartCardException
	 * @throws STIllegarStateException
	 */
	private void checkComponentState()
			throws STIllegarCompPermissionException,
			STIllegarSmartCardException, STIllegarStateException {
		LOG.info(">> beforeExecute()");
		if (null == m_oGlobalRepository) {
			throw new STIllegarStateException(
					"***** component state is not connected !!");
		}

		// Refreshed on every request, which keeps the worker and later card calls on the
		// repository's current smartcard; it happens before the state check, so it is replaced
		// even when the check then fails.
		m_oSmartcard = m_oGlobalRepository.getISmartcard();

		// 50 : connected 상태
		if (getState() != 50) {
			throw new STIllegarStateException(
					"***** component state is not connected !!");
		}

		// Checked after the state check, so a disconnected component with no card reports a state
		// error rather than a smartcard error.
		if (null == m_oSmartcard) {
			throw new STIllegarSmartCardException(
					"***** smartcard is not available !!");
		}
		// Runs last, only once the component is connected and has a card.
		m_oGlobalRepository.checkPermissionComponents(getCompID());
	}

	private boolean isAppletExist() {
		LOG.info(">> isExistApplet()");

		if (null == m_oSmartcard) {
			LOG.error("-- returned : [false]");
			return false;
		}

		// A negative connect result means no connection, so there is nothing to disconnect on this
		// path.
		if (m_oSmartcard.connect() < 0) {
			LOG.error("-- returned : [false]");
			return false;
		}

		byte[] rsp = m_oSmartcard
				.cmdSELECT(AppletFeatures.AID_MOBILETOUCH_SMARTPAY);
		// The select failing is treated the same as the applet being absent; the connection is
		// closed before returning.
		if (!m_oSmartcard.isResponseSuccess(rsp)) {
			m_oSmartcard.disconnect();
			LOG.error("-- returned : [false]");
			return false;
		}

		m_oSmartcard.disconnect();

		return true;
	}

	/**
	 * Reads one membership record from the card, or returns null on any failure; the finally block
	 * disconnects whether or not the read worked.
	 */
	private MobileTouchMembership getMembership(int recordNo) {

		LOG.info(">> processGetMembership()");
		LOG.info("++ recordNo : [%s]", (recordNo));

		try {
			// A negative record number is rejected here; callers pass the partner byte as an
			// unsigned value, so partner ids 0x80 to 0xFF arrive as 128 to 255.
			if (0 > recordNo) {
				throw new Exception("##### invalid recordNo #####");
			}

			// A null m_oSmartcard fails here with a NullPointerException, which the catch turns
			// into a null result.
			if (this.m_oSmartcard.connect() < 0) {
				throw new Exception("[connect] failed");
			}

			this.commands.selectApplet();

			// =========================================
			byte[] rsp2 = this.commands.readRecord((byte) 0x0C, (byte) recordNo);
			// Parsing gets the whole response, as returned by transmit after isResponseSuccess
			// accepted it.
			MobileTouchMembership membership = MobileTouchMembership
					.getParsingMembershipObject(rsp2);

			return membership;

		} catch (Exception e) {
			LOG.error(e);

			return null;
		} finally {
			if (null != this.m_oSmartcard) {
				this.m_oSmartcard.disconnect();
			}
		}
	}

	// ===========================================================================

	private class AppletCommands {

		/**
		 * These are the only SFI values readRecord and updateRecord accept; any other value throws
		 * before anything is sent.
		 */
		public static final byte SFI_FIRST = 0x0C;
		public static final byte SFI_SECOND = 0x14;
		public static final byte SFI_THIRD = 0x2C;

		public AppletCommands() {

		}

		/**
		 * Returns the select response for logging or inspection, and throws instead of returning a
		 * failed response.
		 */
		public byte[] selectApplet() throws Exception {
			LOG.info("###########################################################");
			LOG.info("## select ");
			LOG.info("###########################################################");
			byte[] rsp = m_oSmartcard
					.cmdSELECT(AppletFeatures.AID_MOBILETOUCH_SMARTPAY);
			LOG.info("++ response : [%s]", Util.byteArrayToHexString(rsp));

			if (!m_oSmartcard.isResponseSuccess(rsp)) {
				throw new Exception("[select] failed");
			}

			return rsp;
		}

		public byte[] searchRecord(byte sfi, byte searchType, byte firstType,
				byte secondType, byte thirdType) throws Exception {
			LOG.info("###########################################################");
			LOG.info("## searchRecord ");
			LOG.info("###########################################################");

			// Only search types 0x00 to 0x05 build a command. After the two fixed bytes come the
			// SFI, the search type, a count of tags, and the tags; for example type 0x03 with tags
			// 0x11 and 0x22 gives A0 A2 SFI 03 02 11 22.
			byte[] param = null;

			// --------------------------------------------------------------
			// case 1 : search by reocrd sequence
			// apdu : A0A2 SFI 00
			// --------------------------------------------------------------
			if (0x00 == searchType) {
				param = new byte[4];
				param[0] = (byte) 0xA0;
				param[1] = (byte) 0xA2;
				param[2] = (byte) sfi;
				param[3] = (byte) searchType;
			}
			// --------------------------------------------------------------
			// case 2 : search by TCP1 tag name
			// apdu : A0A2 SFI 01 01 Tag1
			// --------------------------------------------------------------
			else if (0x01 == searchType) {
				param = new byte[6];
				param[0] = (byte) 0xA0;
				param[1] = (byte) 0xA2;
				param[2] = (byte) sfi;
				param[3] = (byte) searchType;
				param[4] = (byte) 0x01;
				param[5] = (byte) firstType;
			}
			// --------------------------------------------------------------
			// case 3 : search by TCP2 tag name
			// apdu : A0A2 SFI 02 01 Tag2
			// --------------------------------------------------------------
			else if (0x02 == searchType) {
				param = new byte[6];
				param[0] = (byte) 0xA0;
				param[1] = (byte) 0xA2;
				param[2] = (byte) sfi;
				param[3] = (byte) searchType;
				param[4] = (byte) 0x01;
				param[5] = (byte) secondType;
			}
			// --------------------------------------------------------------
			// case 4 : search by TCP1 & TCP2 tag name
			// apdu : A0A2 SFI 03 02 Tag1 Tag2
			// --------------------------------------------------------------
			else if (0x03 == searchType) {
				param = new byte[7];
				param[0] = (byte) 0xA0;
				param[1] = (byte) 0xA2;
				param[2] = (byte) sfi;
				param[3] = (byte) searchType;
				param[4] = (byte) 0x02;
				param[5] = (byte) firstType;
				param[6] = (byte) secondType;
			}
			// --------------------------------------------------------------
			// case 5 : search by TCP1 & TCP3 tag name
			// apdu : A0A2 SFI 04 02 Tag1 Tag3
			// --------------------------------------------------------------
			else if (0x04 == searchType) {
				param = new byte[7];
				param[0] = (byte) 0xA0;
				param[1] = (byte) 0xA2;
				param[2] = (byte) sfi;
				param[3] = (byte) searchType;
				param[4] = (byte) 0x02;
				param[5] = (byte) firstType;
				param[6] = (byte) thirdType;
			}
			// --------------------------------------------------------------
			// case 6 : search by TCP1, TCP2 & TCP3 tag name
			// apdu : A0A2 SFI 05 03 Tag1 Tag3 Tag2
			// --------------------------------------------------------------
			else if (0x05 == searchType) {
				param = new byte[8];
				param[0] = (byte) 0xA0;
				param[1] = (byte) 0xA2;
				param[2] = (byte) sfi;
				param[3] = (byte) searchType;
				param[4] = (byte) 0x03;
				param[5] = (byte) firstType;
				param[6] = (byte) thirdType;
				param[7] = (byte) secondType;
			}

			// The whole response is returned only when isResponseSuccess accepts it; otherwise an
			// exception replaces it.
			byte[] rsp = m_oSmartcard.transmit(param);
			if (!m_oSmartcard.isResponseSuccess(rsp)) {
				throw new Exception("[searchRecord] failed");
			}

			return rsp;
		}

		public byte[] readRecord(byte sfi, byte recordNo) throws Exception {
			LOG.info("###########################################################");
			LOG.info("## Read Record ");
			LOG.info("###########################################################");
			// The command is five bytes, with the record number third and the SFI fourth; for
			// example sfi 0x0C and record 3 give 00 B2 03 0C 2C.
			byte[] param = new byte[5];
			param[0] = (byte) 0x00;
			param[1] = (byte) 0xB2;
			param[2] = (byte) recordNo;
			param[3] = (byte) sfi;

			if (SFI_FIRST == sfi) {
				// response data 길이 44 byte
				param[4] = (byte) 0x2C;
			} else if (SFI_SECOND == sfi) {
				// response data 길이 69 byte
				param[4] = (byte) 0x45;
			}
			else if (SFI_THIRD == sfi) {
				// Uses the same length position as the other branches, here 0x5E, which is 94.
				param[4] = (byte) 0x5E;
			}
			else {
				throw new Exception("##### sfi is invalidate #####");
			}

			byte[] rsp = m_oSmartcard.transmit(param);
			if (!m_oSmartcard.isResponseSuccess(rsp)) {
				throw new Exception("[readRecord] failed");
			}

			return rsp;
		}

		public byte[] updateRecord(byte sfi, byte recordNo, byte[] data)
				throws Exception {
			LOG.info("###########################################################");
			LOG.info("## Update Record ");
			LOG.info("###########################################################");
			// header 5byte + data(최대 69byte)
			byte[] param = new byte[74];
			param[0] = (byte) 0x00;
			param[1] = (byte) 0xDC;
			param[2] = (byte) recordNo;
			param[3] = (byte) sfi;
			if (SFI_FIRST == sfi) {
				// data 길이 44 byte
				param[4] = (byte) 0x2C;
			} else if (SFI_SECOND == sfi) {
				// data 길이 69 byte
				param[4] = (byte) 0x45;
			}
			else if (SFI_THIRD == sfi) {
				param[4] = (byte) 0x5E;
			}
			else {
				throw new Exception("##### sfi is invalidate #####");
			}

			// Data starts right after the five header bytes; shorter data leaves the rest of the
			// buffer as zeros.
			System.arraycopy(data, 0, param, 5, data.length);

			byte[] rsp = m_oSmartcard.transmit(param);
			if (!m_oSmartcard.isResponseSuccess(rsp)) {
				throw new Exception("[readRecord] failed");
			}

			return rsp;
		}

		public byte[] verifyAdminPin() throws Exception {
			LOG.info("###########################################################");
			LOG.info("## Verify PIN (Admin) ");
			LOG.info("###########################################################");
			// header + 8byte admin PIN (placeholder)
			byte[] param = { (byte) 0x00, (byte) 0x20, 0x00, (byte) 0x0A, 0x08,
					0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
			// The command bytes are fixed and take no arguments; a response that is not a success
			// throws.
			byte[] rsp = m_oSmartcard.transmit(param);
			if (!m_oSmartcard.isResponseSuccess(rsp)) {
				throw new Exception("[readRecord] failed");
			}

			return rsp;
		}
	}

}
