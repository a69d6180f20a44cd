/*
 * Base class for a secure-element module that asks a shared GlobalRepository for a rights check,
 * reports the result to an SEManagerConnection, and reads the SIM's ICCID with APDUs. initialize
 * checks the stId and registers this object as the observer for that check. update, the observer
 * callback, stores the state and posts a connected or disconnected callback through the handler.
 * finalize reports disconnection and releases the repository. generateIccid caches the ICCID once
 * read, and getTagInfo parses one tag-length-value element from a response buffer.
 */
package com.cysanix.smarttouch.sem;

import android.content.Context;
import android.os.Handler;

import com.cysanix.smarttouch.sem.tools.LibraryFeatures;
import com.cysanix.smarttouch.sem.tools.dao.TagInfo;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Telephone;
import kr.co.cymetor.utils.Util;

public abstract class AbstractSEM implements USPObserver{

	protected Context m_oContext = null;
	protected GlobalRepository m_oGlobalRepository = null;
	protected AbstractSmartcard m_oSmartcard = null;
	protected SEManagerConnection m_onSEManagerConnection = null;

	protected String m_strStId = null;
	private String compID = null;
	private String iccid = null;
	/**
	 * Created without a Looper argument, so it posts to the looper of the thread that builds this
	 * object; update delivers its connection callbacks through it.
	 */
	protected Handler m_oHandler = new Handler() {
	};
	/**
	 * Values set in this class: 0 at start and after finalize, -2 for a null stId, -99 for an
	 * empty stId or any other failure, and 50 (via update) for connected.
	 */
	private int state = 0;

	protected AbstractSEM(Context context, String compID) {
		m_oContext = context;
		this.state = 0;
		this.compID = compID;
		m_oGlobalRepository = GlobalRepository.getInstance(m_oContext);
	}

	
	/**
	 * SE 사용 가능한지 검사하기 위하여 SE Manager 로 부터 호출된다.
	 * 
	 * @param compID SE Manager 로부터 할당받은 모듈 식별자
	 * @param stId 적용된 stId
	 * @param connection SE Manager 와의 연결을 위한 객체
	 */
	public void initialize(String compID, String stId,
			SEManagerConnection connection) {
		// The compID argument is not used; callbacks always report the compID given to the
		// constructor.
		initialize(stId, connection);

	}

	public void initialize(String stId, SEManagerConnection connection) {
		LOG.info(">> initialize()");
		LOG.setLogTag("SecureElementManager");
		LOG.setReleaseMode(LibraryFeatures.isRELEASE());
		LOG.info("++ stId : [%s]", stId);
		LOG.info("++ connection : [%s]", connection);

		try {
			// A null stId ends with state -2 and an empty one with -99, both through the
			// IllegalArgumentException handler below.
			if (stId == null || stId.length() < 1) {
				throw new IllegalArgumentException(
						"***** stId is invalid !!");
			}
			m_strStId = stId;
			this.state = 0;
			m_onSEManagerConnection = connection;

			if (m_oGlobalRepository == null) {
				m_oGlobalRepository = GlobalRepository.getInstance(m_oContext);
			}
			// Passes this as the observer, so the outcome of the check arrives through update.
			m_oGlobalRepository.requestRightCheck(this, m_strStId, connection);

		} catch (IllegalArgumentException iae) {
			LOG.error(iae);
			if (stId == null) {
				this.state = -2;
			} else {
				this.state = -99;
			}
			connection.onServiceDisconnected(getCompID(), this.state);
		} catch (Exception e) {
			LOG.error(e);
			this.state = -99;
			connection.onServiceDisconnected(getCompID(), this.state);
		}

	}

	/**
	 * Stop (pause)되었을 때 호출된다.
	 */
	@Override
	public void finalize() {
		LOG.info(">> finalize()");
		this.state = 0;

		try {
			// If initialize was never called the connection is null; the resulting exception is
			// caught and logged, and the repository is still released.
			m_onSEManagerConnection.onServiceDisconnected(this.getCompID(),
					this.state);
		} catch (Exception e) {
			LOG.error(e);
		}

		if (m_oGlobalRepository != null) {
			try {
				m_oGlobalRepository.finalize(this);
				// Cleared so a second finalize skips the release; initialize fetches the
				// repository again when it is null.
				m_oGlobalRepository = null;
			} catch (Exception e) {
				LOG.error(e);
			}
		}
	}

	/**
	 * 생성자에서 전달된 compID를 return한다.
	 * 
	 * @return 생성시 할당 된 component ID.
	 */
	public String getCompID() {
		LOG.info(">> getCompID()");
		return compID;
	}

	/**
	 * SE의 현재 상태를 반환한다.
	 * 
	 * @return SE의 현재상태 반환.
	 */
	public int getState() {
		LOG.info(">> getState()");
		return state;
	}
	
	/**
	 * SE 상태를 정의한다.
	 */

	protected void setState(int state) {
		LOG.info(">> setState : "+state);
		this.state = state;
	}

	/**
	 * SE 상태가 변경될 때 호출된다.
	 * 
	 * @param stateID SE 상태 값.
	 */
	@Override
	public void update(final int stateID) {
		LOG.info(">> update()");
		LOG.info("++ state : [%s]", stateID);
		this.state = stateID;

		// The smartcard is taken lazily on the first update; generateIccid needs it set before it
		// can talk to the card.
		if (m_oSmartcard == null) {
			m_oSmartcard = m_oGlobalRepository.getISmartcard();
		}
		if (m_onSEManagerConnection == null) {
			return ;
		}
		m_oHandler.post(new Runnable() {

			@Override
			public void run() {
				// State 50 means connected; every other value is passed on as the disconnect
				// reason.
				if (stateID == 50) {
					m_onSEManagerConnection.onServiceConnected(getCompID());
				} else {
					m_onSEManagerConnection.onServiceDisconnected(getCompID(),
							stateID);
				}
			}
		});
	}

	/**
	 * ICCID Return
	 * 
	 */

	protected String generateIccid() {
		LOG.info(">> generateIccid()");
		LOG.info("++ iccid(Stored) : [%s]", iccid);

		// Once a non-empty ICCID is stored, later calls return it without touching the card.
		if (iccid != null) {
			return iccid;
		}

		try {

			if (m_oSmartcard.connect() <= 0) {
				throw new Exception("[connect] failed");
			}
			// ICCID_Select
			String strSELECT = "00A4000C" + "02" + "2FE2";
			byte[] baTPDU = BinaryUtil.parseHexString(strSELECT);

			byte[] baRPDU = m_oSmartcard.transmit(baTPDU);
			LOG.info("++ baRPDU : [%s]",
					BinaryUtil.toHexString(baRPDU));

			if (m_oSmartcard.isResponseSuccess(baRPDU) == false) {
				throw new Exception("***** File select failed");
			}

			// ICCID_Read
			String strReadBin = "00B000" + "00" + "0A";
			baTPDU = BinaryUtil.parseHexString(strReadBin);

			baRPDU = m_oSmartcard.transmit(baTPDU);
			LOG.info("++ baRPDU : [%s]",
					BinaryUtil.toHexString(baRPDU));

			if (m_oSmartcard.isResponseSuccess(baRPDU) == false) {
				throw new Exception("***** ICCID read faild");
			}

			// Drops the two trailing status-word bytes, keeping only the data.
			byte[] baICCID = new byte[baRPDU.length - 2];
			System.arraycopy(baRPDU, 0, baICCID, 0, baICCID.length);
			String tmpIccid = BinaryUtil.toHexString(baICCID);

			// Splits the hex text into two-character pairs; for bytes 98 10 the text "9810"
			// becomes pairs [9,8] and [1,0], which the loop below reverses into "8901".
			String[][] tmpArray = new String[tmpIccid.length() / 2][2];
			int iccidSize = 0;
			int count = 0;

			while (iccidSize < tmpIccid.length() / 2) {
				for (count = 0; count < 2; count++) {
					tmpArray[iccidSize][count] = String.format(
							"%c", tmpIccid.charAt(count
									+ iccidSize * 2));
				}

				iccidSize++;
			}

			// swap the two digits of each byte
			iccid = "";
			for (int j = 0; j < tmpArray.length; j++) {

				for (int i = tmpArray[j].length - 1; i >= 0; i--) {
					iccid += tmpArray[j][i];
				}
			}

			LOG.info("++ tmpIccid : [%s]", tmpIccid);

		} catch (Exception ex) {
			LOG.error(ex);
		} finally {
			// Runs on success and failure, so the card connection is always released.
			if (m_oSmartcard != null) {
				m_oSmartcard.disconnect();
			}

			// If the card read failed or gave nothing, the SIM serial number from the telephony
			// service is used instead.
			if (iccid == null || iccid.length() < 1) {
				LOG.info("++ finally m_strIccid : [%s]", iccid);
				iccid = Telephone.getSimSerialNumber(m_oContext);
			}		
		}
		
		LOG.info("-- return iccid : [%s]", iccid);
		return iccid;
	}
	

	/**
	 * size is the offset of the tag's first byte; one element is parsed from there.
	 */
	protected TagInfo getTagInfo(byte[] baData, int size) {
		LOG.info(">> getTagInfo()");
		LOG.debug("offset[" + size + "]");
		byte tTag1byte = 0;
		int incLenByte = 0;
		int dataLen = 0;

		tTag1byte = baData[size];

		LOG.debug("tag1byte[" + BinaryUtil.toHexString(tTag1byte) + "]");

		byte[] tTag2Byte = new byte[2];
		TagInfo tagInfo = new TagInfo();

		// Bit 0x20 of the first tag byte sets the hasTag flag.
		if ((tTag1byte & 0x20) == 0x20) {
			tagInfo.setHasTag(true);
		} else {
			tagInfo.setHasTag(false);
		}

		// When the low five bits are all set, the tag is two bytes, copied from the current
		// offset.
		if ((tTag1byte & 0x1F) == 0x1F) {
			incLenByte = tTag2Byte.length;
			System.arraycopy(baData, size, tTag2Byte, 0, incLenByte);
			size += incLenByte;
			tagInfo.setTag2Byte(tTag2Byte);
		} else {
			size++;
			tagInfo.setTag1Byte(tTag1byte);
		}

		// A length byte with bit 0x80 set is skipped and the next byte is read as the length; for
		// bytes 81 05 the length is 5.
		if ((baData[size] & 0x80) == 0x80) {
			size += 1;
			tagInfo.setSkipLen(true);
		} else {
			tagInfo.setSkipLen(false);
		}

		dataLen = Util.BytesToInt(baData, size, 1);
		size += 1;

		LOG.debug("dataLen[" + dataLen + "]");
		byte[] baResponseData = new byte[dataLen];
		// If the buffer holds fewer bytes than the declared length, arraycopy throws
		// IndexOutOfBoundsException.
		System.arraycopy(baData, size, baResponseData, 0, baResponseData.length);
		Util.DumpPacket("getTagInfo", baResponseData, baResponseData.length);

		tagInfo.setLen(baResponseData.length);
		tagInfo.setBody(baResponseData);
		LOG.debug("getTagInfo");

		return tagInfo;
	}
}
