package com.cysanix.smarttouch.sem.manage;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStIdException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.dao.STUSIMInfo;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Telephone;

/** 
 * USIMCertifier object is using for USIM Info.
 * 
 */
public class CertiUSIM 
								extends AbstractSEM
								implements AbstractWorker.OnWorkerListener
{
	/** SE Manager Component ID  */
	public static final String COMPONENT_ID = "MGR_CERTI_USIM";
	
	
	/**
	 * CertiUSIM object 
	 */
	private static CertiUSIM sInstance = null;
	
	/**
	 * CertiUSIM Construct
	 * 
	 * @param context - context
	 * @param compId  - component id 
	 * 
	 * @see #getInstance
	 */
	private CertiUSIM(Context context, String compId) {
		super(context, compId);
		LOG.info(">> USIMInfo()");
		LOG.info("++ context : [%s]", context);
		LOG.info("++ compId : [%s]", compId);
	}
	
	/**
	 * Get CertiUSIM object
	 * 
	 * @param context - context in context object 	
	 * @return CertiUSIM object pointer 
	 */
	public static CertiUSIM getInstance(Context context) {
		
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]", context);
		// Lazily creates the single instance without synchronization. The context given on the
		// first call is kept, and later contexts are ignored.
		if (sInstance == null) {
			sInstance = new CertiUSIM(context, COMPONENT_ID);
		}
		return sInstance;
	}
	
	/**
	 * @see AbstractSEM#finalize()
	 */
	@Override 
	public void finalize() {
		
		LOG.info(">> finalize()");
		super.finalize();
	}	
		
	/** ====================================================================================================
	 * Worker Override
	 **/
	
	/**
	 * Invoked when the Worker thread completes processing
	 * 
	 * @see AbstractWorker.OnWorkerListener#onTerminateFromWorker(APITypeCode, APIResultCode, Object)
	 */
	@Override
	public void onTerminateFromWorker(
					final APITypeCode api, 
					final APIResultCode result, 
					final Object resultData) {
		
		LOG.info(">> onTerminateFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ result : [%s]", result);
		LOG.info("++ resultData : [%s]", resultData);
		try {			
			if (APITypeCode.MGR_CERTI_USIM_GET_ICCID.equals(api)) {
				
				// This cast throws if resultData is not an STUSIMInfo. The exception is logged,
				// and the listener still receives the raw data.
				STUSIMInfo info = (STUSIMInfo) resultData;
				info.dump(info);
			} else if (APITypeCode.MGR_CERTI_USIM_GET_IMSI.equals(api)) {
				
				STUSIMInfo info = (STUSIMInfo) resultData;
				info.dump(info);
			}
			
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			
			// The listener is notified in every case, even if the cast or dump threw. The work is
			// posted to m_oHandler, so the callback runs on that handler's thread.
			if (m_onSEManagerConnection != null) {
				
				m_oHandler.post(new Runnable()
				{
					@Override public void run()
					{
						// SEMResultData is obtained through getInstance and then filled in. The
						// same pattern is used for SEMDispatchData in onDispatchFromWorker.
						SEMResultData semResult = SEMResultData.getInstance();
						semResult.setType(api);
						semResult.setResultCode(result);
						semResult.setData(resultData);
							
						m_onSEManagerConnection.onResultAPI(semResult);
					}
				});
			}
		}
	}
	
	/**
	 * Invoked when Worker event occurs
	 * 
	 * @see AbstractWorker.OnWorkerListener#onDispatchFromWorker(APITypeCode, String, String)
	 */
	@Override 
	public void onDispatchFromWorker(
					final APITypeCode api, 
					final String status, 
					final String message) {
		
		LOG.info(">> onDispatchFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ status : [%s]", status);
		LOG.info("++ message : [%s]", message);
		
		if (m_onSEManagerConnection != null) {
			
			m_oHandler.post(new Runnable()
			{
				/**
				 * @see Runnable#run()
				 */
				public void run() {
					
					SEMDispatchData dispatch = SEMDispatchData.getInstance();
					dispatch.setType(api);
					dispatch.setStatus(status);
					dispatch.setMessage(message);
					
					m_onSEManagerConnection.onDispatchAPI(dispatch);
				}
			});
		}
	}

	/** ====================================================================================================
	 * Get ICCID.
	 * <p>
	 * <pre>
	 * 계산식 : 각 바이트의 두 문자를 역순으로 합친 문자열
	 * APDU 명령이 실패하거나 결과가 비어 있으면 SIM 시리얼 번호를 return 한다.
	 * </pre>
	 * 
	 * @return ICCID 값
	 */
	public String getIccid() {
	
		LOG.info(">> getIccid()");
		
		int intIdx = 0;
		int intCntTotal = 0;	
		byte[] baResponse = null;
		String strTmpIccid = null;
		String[][] arrIccid = null;
		String strIccid = null;
		boolean blnConnect = false;
		
		try {
			
			checkReadyState();
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}
			blnConnect = true;
			
			// -- SE connect --
			if (m_oSmartcard.connect() <= 0) {
				throw new Exception("[connect] failed");
			}
			
			baResponse = m_oSmartcard.transmit(BinaryUtil.parseHexString("00A4000C022FE2"));
			LOG.info("++ baRPDU : [%s]", BinaryUtil.toHexString(baResponse));
			
			if (!m_oSmartcard.isResponseSuccess(baResponse)) {
				throw new Exception("***** File select failed");
			}
			
			baResponse = m_oSmartcard.transmit(BinaryUtil.parseHexString("00B000000A"));
			LOG.info("++ baRPDU : [%s]", BinaryUtil.toHexString(baResponse));
			
			if (!m_oSmartcard.isResponseSuccess(baResponse)) {
				throw new Exception("***** ICCID read faild");
			}
			
			// Drops the trailing two-byte status word, so with the 10-byte read below a 12-byte
			// response leaves 10 ICCID bytes. A response shorter than 2 bytes makes the size
			// negative and throws, which lands in the catch and then the SIM serial fallback.
			byte[] baIccid = new byte[baResponse.length - 2];
			System.arraycopy(baResponse, 0, baIccid, 0, baIccid.length);
			
			// -- 2차원 배열에 담기 --
			strTmpIccid = BinaryUtil.toHexString(baIccid);
			// Each byte gives two hex characters, so 10 bytes give 20 characters and 10 pairs. The
			// pairs are swapped below, so bytes "98 10" become "8901".
			intCntTotal = strTmpIccid.length() / 2;
			
			arrIccid = new String[intCntTotal][2];
			
			for (int idx = 0; idx < arrIccid.length; idx++) {
				for (int jdy = 0; jdy < 2; jdy++) {
					arrIccid[idx][jdy] = String.format("%c", strTmpIccid.charAt(intIdx));
					intIdx++;
				}
			}
					
			strIccid = "";
			
			// -- 2차원 배열중 역순으로 문자열 합치기 --
			for (int idx = 0; idx < intCntTotal; idx++) {
				// Inner loop runs from 1 down to 0, so each pair comes out low character first,
				// swapping the nibbles of every byte.
				for (int jdy = 1; jdy >= 0; jdy--) {
					strIccid += arrIccid[idx][jdy];
				}
			}
			LOG.info("++ tmpIccid : [%s]", strTmpIccid);
			
		} catch (Exception e) {
			LOG.error(e);
		} 
		finally {
			// Disconnects whenever connect was attempted, even when connect failed.
			if (blnConnect && m_oSmartcard != null) {
				m_oSmartcard.disconnect();
			}
			// The fallback runs for any failure that leaves no digits, including a failed connect,
			// a failed select or read, or a thrown exception. It never runs when at least one
			// character was built.
			if (strIccid == null || strIccid.length() < 1) {
				LOG.info("++ finally m_strIccid : [%s]", strIccid);	
				strIccid = Telephone.getSimSerialNumber(m_oContext);
			}
		}
		LOG.info("-- return iccid : [%s]", strIccid);
		return strIccid; // return default ICCID
	}

	/**
	 * Get IMSI.
	 * <p>
	 * <pre>
	 * 계산식 : 첫 바이트를 건너뛰고, 두번째 바이트는 한 문자만,
	 * 나머지 바이트는 두 문자를 역순으로 합친 문자열
	 * APDU 명령이 실패하면 null 또는 계산 중이던 값을 return 한다.
	 * </pre>
	 * 
	 * @return IMSI 값 
	 */
	public String getImsi() {
	
		LOG.info(">> getImsi()");
		
		int intIdx = 0;
		int intCntTotal = 0;
		String strImsi = null;
		String[][] arrImsi = null;
		byte[] baResponse = null;
		String strTmpImsi = null;
		boolean blnConnect = false;
		
		try {
			
			if (m_strStId == null || m_strStId.length() < 1) {
				throw new STIllegarStIdException("***** invalid stId");
			}
			// Must run before connect, because it assigns m_oSmartcard from the global repository.
			// getIccid calls it as well.
			checkReadyState();
			// Refuses to touch the card while a pooled worker is using it, so the APDUs do not
			// interleave.
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}
			blnConnect = true;
			// -- SE connect --
			if (m_oSmartcard.connect() < 0) {
				throw new Exception("[ smartCard.connect() failed ]");
			}
			
			// -- aid select --
			baResponse = m_oSmartcard.transmit(
					BinaryUtil.parseHexString("00A4040C10A0000000871002FFFFFFFF89040300FF"));

			LOG.info("++ baRPDU : [%s]", BinaryUtil.toHexString(baResponse));
			
			
			if (!m_oSmartcard.isResponseSuccess(baResponse)) {
				throw new Exception("***** File select failed");
			}
			
			// -- select MF and EF --
			baResponse = m_oSmartcard.transmit(BinaryUtil.parseHexString("00A4090C026F07"));
			LOG.info("++ baRPDU : [%s]", BinaryUtil.toHexString(baResponse));
			
			if (!m_oSmartcard.isResponseSuccess(baResponse)) {
				throw new Exception("***** File select failed");
			}
			
			baResponse = m_oSmartcard.transmit(BinaryUtil.parseHexString("00B0000009"));
			LOG.info("++ baRPDU : [%s]", BinaryUtil.toHexString(baResponse));
			
			if (!m_oSmartcard.isResponseSuccess(baResponse)) {
				throw new Exception("***** IMSI read faild");
			}
			
			// -- data set -- 
			byte[] baMsimi = new byte[baResponse.length - 2];
			System.arraycopy(baResponse, 0, baMsimi, 0, baMsimi.length);

			// -- 2차원 배열에 담기 --
			strTmpImsi = BinaryUtil.toHexString(baMsimi);
			LOG.info("++ tmpImsi :[%s]", strTmpImsi);
			intCntTotal = strTmpImsi.length() / 2;
			arrImsi = new String[intCntTotal][2];
			
			for (int idx = 0; idx < intCntTotal; idx++) {
				for (int jdx = 0; jdx < 2; jdx++) {
					arrImsi[idx][jdx] = 
						String.format("%c", strTmpImsi.charAt(intIdx));
					
					intIdx++;
				}
			}
			strImsi = "";
			
			// Starts at 1, so the first byte of the read is never used.
			for (int jdx = 1; jdx < intCntTotal; jdx++) {
				for (int kdx = 1; kdx >= 0; kdx--) {
					// For the second byte (jdx 1), kdx is forced to 0, so only its first hex
					// character is added and the inner loop then ends. Every later byte adds both
					// characters swapped. For 9 bytes "08 29 ..." that gives "2", then the swapped
					// pairs, so 1 + 7*2 = 15 characters.
					if (jdx == 1) kdx = 0;
					strImsi += arrImsi[jdx][kdx];
				}
			}
			
			LOG.info("++ m_strImsi : [%s]", strImsi);
			
		} catch (Exception e) {
			LOG.error(e);
		} 
		finally {
			
			if (blnConnect && m_oSmartcard != null) {
				m_oSmartcard.disconnect();
			}
		}
		// Returns null if any check or command failed before line 333. It returns the partial
		// string if the failure happened during assembly. There is no SIM serial fallback here,
		// unlike getIccid.
		return strImsi;
	}
	
	/** ====================================================================================================
	 * Private 
	 **/

	/**
	 * Method that checks if com executable or not
	 * 
	 * @throws STIllegarCompPermissionException - if compId is not executable
	 * @throws STIllegarSmartCardException - if Smartcard is not executable
	 * @throws STIllegarStateException - if state is not executable
	 **/
	private void checkReadyState() 
			throws STIllegarCompPermissionException,
					STIllegarSmartCardException,
					STIllegarStateException {
	
		LOG.info(">> beforeExecute()");
		
		if (m_oGlobalRepository == null) {
			throw new STIllegarStateException(
					"***** component state is not connected !!");
		}
		
		// Assigned before the state check, so m_oSmartcard is replaced even when this method then
		// throws.
		m_oSmartcard = m_oGlobalRepository.getISmartcard();
		
		// 50 : connected state
		if (getState() != 50) {
			throw new STIllegarStateException(
					"***** component state is not connected !!");
		}
		if (m_oSmartcard == null) {
			throw new STIllegarSmartCardException(
					"***** smartcard is not available !!");
		}
		// Runs last, so permission is checked only after the state and the smartcard pass.
		m_oGlobalRepository.checkPermissionComponents(getCompID());
	}
}
