/*
 * Reads and changes the payment-card entries held in the default secure element, and hands issue,
 * block and PPSE requests to background workers. The synchronous calls (getCreditCards,
 * getMainCard, setMainCard) first call ensureReady(), which checks component state, the smartcard
 * and permissions. They then refuse to run while a worker is busy, connect, select the payment
 * directory, exchange command APDUs and disconnect in a finally block. getCreditCards fills the
 * shared fields cardAids, cardAidCount and mainCardAid through readPaymentSysStatus() and then
 * readCardAidByIndex(). Worker outcomes come back through the OnWorkerListener callbacks, which
 * post them to the connection listener on m_oHandler.
 */
package com.cysanix.smarttouch.sem.std;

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
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestBlockingApplet;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestIssueMobileCard;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestSetPPSE;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

/**
 * Component to process command relative credit card
 * <ol>
 * <li>get credit card list in default SE</li>
 * <li>get main card in default SE</li>
 * <li>set main card in default SE</li>
 * <li>Check available record space in default SE</li>
 * <li>issue mobile card in default SE</li>
 * <li>block/active applet in default SE</li>
 * <li>set PPSE in default SE</li>
 * </ol>
 */
public class Credit extends AbstractSEM implements AbstractWorker.OnWorkerListener
{
	/** Component Id */
	public static final String COMPONENT_ID						= "STD_CRD";
	
	/**
	 * Status bytes as read from the card: an entry whose status byte is 0x0F or 0xFF counts as a
	 * stored card, 0xFF also marks the main card, and 0x00 marks an empty slot; 0xA5 is the
	 * leading byte that readCardAidByIndex accepts as a direct AID response.
	 */
	public static final byte BYTE_TAG_FCI_TEMPLATE				= (byte)0xA5;
	public static final byte BYTE_PAYMENT_SYS_EXIST				= (byte)0x0F;
	public static final byte BYTE_PAYMENT_SYS_NOEXIST			= (byte)0x00;
	public static final byte BYTE_PAYMENT_SYS_MASTER			= (byte)0xFF;

	/**
	 * Number of payment-system slots queried; it sets the GET DATA expected length (10 * 2 = 20
	 * bytes) and the size of paymentSysStatus.
	 */
	private static final int PAYMENT_SYS_COUNT					= 10;

	/** Instance */
	private static Credit instance								= null;

	/** Payment Directory AID */
	private static final byte[] paymentDirectoryAid				=
	{
		0x32, 0x50, 0x41, 0x59, 0x2E, 0x53, 0x59, 0x53, 0x2E, 0x44, 0x44, 0x46, 0x30, 0x31
	};

	/**
	 * One row per slot, each holding [slot index byte, status byte] copied from the status
	 * response; rows stay as the last successful read left them.
	 */
	private byte[][] paymentSysStatus;
	/**
	 * Set by getMainCard, or as a side effect of getCreditCards when a slot's status is 0xFF.
	 */
	private String mainCardAid;
	/**
	 * Sized to the number of occupied slots counted by readPaymentSysStatus, and filled in slot
	 * order by readCardAidByIndex.
	 */
	private String[] cardAids;
	/**
	 * Occupied-slot count from the last successful status read.
	 */
	private int cardCount;
	/**
	 * Next free position in cardAids; it grows only when an AID is actually stored, so it can end
	 * below cardCount.
	 */
	private int cardAidCount;

	/**
	 * Create an instance
	 * 
	 * @param context
	 *            A Context of the application package implementing this class.
	 * @param compId
	 *            ID of this component
	 */
	private Credit(Context context, String compId)
	{
		super(context, compId);
		// Starts with all-zero rows, so before any status read every slot reads as empty (0x00)
		// and gets skipped.
		paymentSysStatus = new byte[PAYMENT_SYS_COUNT][2];
		LOG.info(">> Credit()");
		LOG.info("++ context : [%s]", context);
		LOG.info("++ compId : [%s]", compId);
	}

	/**
	 * Get Instance
	 * 
	 * @param context
	 *            A Context of the application package implementing this class.
	 * @return Credit instance
	 */
	public static Credit getInstance(final Context context)
	{
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]", context);

		// Only the first call's context builds the instance; later calls return the same object
		// and only log their context.
		if (instance == null)
		{
			instance = new Credit(context, COMPONENT_ID);
		}

		return instance;
	}

	/** @see java.lang.Object#finalize() */
	@Override
	public void finalize()
	{
		LOG.info(">> finalize()");
		super.finalize();
	}

	/** @see com.cysanix.smarttouch.sem.tools.network.AbstractWorker.OnWorkerListener#onTerminateFromWorker(APITypeCode, APIResultCode, Object) */
	@Override
	public void onTerminateFromWorker(final APITypeCode api, final APIResultCode result, final Object resultData)
	{
		LOG.info(">> onTerminateFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ result : [%s]", result);
		LOG.info("++ resultData : [%s]", resultData);

		// The three known request types carry a String result; a ClassCastException from the cast
		// is caught and logged, and the result is still delivered.
		try
		{
			if (APITypeCode.STD_CRD_REQUEST_ISSUE_MOBILE_CARD.equals(api))
			{
				LOG.info("++ tid : [%s]", (String) resultData);
			} else if (APITypeCode.MGR_APPLET_REQUEST_BLOCKING_APPLET.equals(api))
			{
				LOG.info("++ tid : [%s]", (String) resultData);
			} else if (APITypeCode.STD_CRD_REQUEST_SET_PPSE.equals(api))
			{
				LOG.info("++ tid : [%s]", (String) resultData);
			}
		} catch (Exception e)
		{
			LOG.error(e);
		} finally
		{
			// The result is posted to the handler in every case, so the listener sees worker
			// results on the handler's thread, not on the worker's thread.
			if (m_onSEManagerConnection != null)
			{
				m_oHandler.post(new Runnable()
				{
					public void run()
					{
						SEMResultData sem = SEMResultData.getInstance();
						sem.setType(api);
						sem.setResultCode(result);
						sem.setData(resultData);

						m_onSEManagerConnection.onResultAPI(sem);
					}
				});
			}
		}
	}

	/** @see com.cysanix.smarttouch.sem.tools.network.AbstractWorker.OnWorkerListener#onDispatchFromWorker(APITypeCode, String, String) */
	@Override
	public void onDispatchFromWorker(final APITypeCode api, final String status, final String message)
	{
		LOG.info(">> onDispatchFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ status : [%s]", status);
		LOG.info("++ message : [%s]", message);

		// Progress updates are forwarded the same way as results, but with no try block around
		// them.
		if (m_onSEManagerConnection != null)
		{
			m_oHandler.post(new Runnable()
			{
				public void run()
				{
					SEMDispatchData sem = SEMDispatchData.getInstance();
					sem.setType(api);
					sem.setStatus(status);
					sem.setMessage(message);

					m_onSEManagerConnection.onDispatchAPI(sem);
				}
			});
		}
	}

	/**
	 * Get credit card's ID list in default SE
	 * 
	 * @return String[] AID string list
	 */
	public String[] getCreditCards()
	{
		LOG.info(">> getCreditCards()");
		// Clears the shared results first, so a failure before the status read returns null rather
		// than data from an earlier call.
		cardAids = null;
		mainCardAid = null;
		cardAidCount = 0;
		byte[] cmdRes = null;

		boolean blnConnect = false;
		try
		{
			if ((m_strStId == null) || (m_strStId.length() < 1))
			{
				throw new STIllegarStIdException("***** invalid stId");
			}

			ensureReady();

			// Card access is refused while a worker runs, since each worker is given the same
			// m_oSmartcard.
			if (WorkerPoolExecutor.getInstance().isWorking())
			{
				throw new Exception("***** smartcard is working");
			}
			blnConnect = true;

			if (m_oSmartcard.connect() < 0)
			{
				throw new Exception("[ smartCard.connect() failed ]");
			}

			// A null SELECT response leaves cardAids null, so the method returns null without
			// sending any GET DATA.
			cmdRes = m_oSmartcard.cmdSELECT(paymentDirectoryAid);
			if (cmdRes != null)
			{
				// The boolean result is ignored; when the status read fails, cardAids stays null
				// and the slot loop runs over whatever rows are left.
				readPaymentSysStatus();

				// Walks every slot; empty slots are skipped inside readCardAidByIndex, and each
				// stored AID takes the next cardAids position.
				for (int i = 0; i < PAYMENT_SYS_COUNT; i++)
				{
					readCardAidByIndex(paymentSysStatus[i]);
				}
			}
		} catch (Exception e)
		{
			// Any failure, including a NullPointerException from parsing, makes the method return
			// null and discards partial results.
			LOG.error(e);
			cardAids = null;
			cardAidCount = 0;
		} finally
		{
			if (blnConnect && m_oSmartcard != null)
			{
				// The finally block disconnects whenever connect() was attempted, even when it
				// failed.
				m_oSmartcard.disconnect();
			}
		}

		return this.cardAids;
	}

	/**
	 * Get main card AID
	 * 
	 * @return String AID of main card
	 */
	public String getMainCard()
	{
		LOG.info(">> getMainCard()");
		mainCardAid = null;

		boolean blnConnect = false;
		try
		{
			if ((m_strStId == null) || (m_strStId.length() < 1))
			{
				throw new STIllegarStIdException("***** invalid stId");
			}

			ensureReady();

			if (WorkerPoolExecutor.getInstance().isWorking())
			{
				throw new Exception("***** smartcard is working");
			}
			blnConnect = true;

			if (m_oSmartcard.connect() < 0)
			{
				throw new Exception("[ smartCard.connect() failed ]");
			}

			// The boolean result is unused; mainCardAid alone carries the answer, and a null
			// SELECT response ends up here as a caught exception.
			selectAndReadMainCard(paymentDirectoryAid);
		} catch (Exception e)
		{
			LOG.error(e);
			mainCardAid = null;
		} finally
		{
			if (blnConnect && m_oSmartcard != null)
			{
				m_oSmartcard.disconnect();
			}
		}

		return mainCardAid;
	}

	/**
	 * Set main card
	 * 
	 * @param aid
	 *            String AID of main card
	 * @return boolean true-success , false-failure
	 */
	public boolean setMainCard(String aid)
	{
		LOG.info(">> setMainCard()");
		LOG.info("++ aid : [%s]", aid);

		// Never changes; a failure returns false from the catch block instead.
		boolean result = true;

		boolean blnConnect = false;
		try
		{
			if ((aid == null) || (aid.length() < 1))
			{
				throw new IllegalArgumentException("***** aid is invalid !!");
			}

			if ((m_strStId == null) || (m_strStId.length() < 1))
			{
				throw new STIllegarStIdException("***** invalid stId");
			}

			// Unlike the read methods, this also checks that the caller may use this applet AID.
			checkAppletAccess(aid);

			if (WorkerPoolExecutor.getInstance().isWorking())
			{
				throw new Exception("***** smartcard is working");
			}
			blnConnect = true;

			if (m_oSmartcard.connect() < 0)
			{
				throw new Exception("[ smartCard.connect() failed ]");
			}

			// The SELECT response is not checked; the write below goes to whatever application is
			// selected afterwards.
			m_oSmartcard.cmdSELECT(paymentDirectoryAid);

			// The hex AID is turned into bytes and sent as the command body; only a 0 return
			// counts as success.
			if (sendSetMainCardData(BinaryUtil.parseHexString(aid)) != 0)
			{
				throw new Exception("[ CreditcardManager::setMainCard : FALSE!!!! ]");
			}
		} catch (Exception e)
		{
			LOG.error(e);
			return false;
		} finally
		{
			if (blnConnect && m_oSmartcard != null)
			{
				m_oSmartcard.disconnect();
			}
		}

		return result;
	}

	/**
	 * Check available record space in default SE
	 * 
	 * @return A boolean used true-availability, false-non-availability
	 */
	public boolean isAvailableRecord()
	{
		LOG.info(">> isAvailableRecord()");
		String[] ccList = getCreditCards();
		// A null list (no cards, or a failed read) also counts as space available; 10 or more AIDs
		// means the slots are full.
		if (ccList == null || ccList.length < 10)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Issue mobile card in default SE
	 * 
	 * @param aid
	 *            String AID using issue mobile card
	 * @param appletVersion
	 *            String String Applet version using issue mobile card
	 */
	public void requestIssueMCard(final String aid, final String appletVersion)
	{
		LOG.info(">> requestIssueMCard()");
		LOG.info("++ aid : [%s]", aid);
		LOG.info("++ appletVersion : [%s]", appletVersion);

		// Stays SUCCESS only if the worker was submitted; in that case nothing is posted here, and
		// the result arrives later through onTerminateFromWorker.
		APIResultCode apiResultCode = APIResultCode.SUCCESS;

		try
		{
			if ((aid == null) || (aid.length() < 1))
			{
				throw new IllegalArgumentException("***** aid is invalid !!");
			}

			if ((appletVersion == null) || (appletVersion.length() < 1))
			{
				throw new IllegalArgumentException("***** aid is invalid !!");
			}

			if ((m_strStId == null) || (m_strStId.length() < 1))
			{
				throw new STIllegarStIdException("***** invalid stId");
			}

			// Runs the state, smartcard and component checks and then the applet permission check;
			// any of these can throw one of the exceptions mapped below.
			checkAppletAccess(aid);
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			// Each request uses a freshly generated ICCID and the package name registered for this
			// component; the worker reports back to this object.
			WorkerPoolExecutor.getInstance().execute(
					new WorkerToRequestIssueMobileCard(m_oContext, m_oSmartcard, m_strStId, generateIccid(), appInfo.getPkgName(), COMPONENT_ID, aid, appletVersion, this));
		} catch (IllegalArgumentException e)
		{
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_INVALID_PARAM;
		} catch (final STIllegarStIdException e)
		{
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_INVALID_STID;
		} catch (final STIllegarStateException e)
		{
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (final STIllegarSmartCardException e)
		{
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (final STIllegarCompPermissionException e)
		{
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (final STIllegarAidPermissionException e)
		{
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;
		} catch (final Exception e)
		{
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_UNKNOWN;
		} finally
		{
			// Each failure is turned into a result code and posted with null data, so callers get
			// the same callback for early rejection as for worker completion.
			if (!APIResultCode.SUCCESS.equals(apiResultCode))
			{
				final SEMResultData sem = SEMResultData.getInstance(APITypeCode.STD_CRD_REQUEST_ISSUE_MOBILE_CARD, apiResultCode, null);

				m_oHandler.post(new Runnable()
				{
					public void run()
					{
						if (m_onSEManagerConnection != null)
							m_onSEManagerConnection.onResultAPI(sem);
					}
				});
			}
		}
	}

	/**
	 * Block/Active applet in default SE
	 * 
	 * @param aid
	 *            String AID using block/active applet
	 * @param appletVersion
	 *            String Applet version using block/active applet
	 */
	public void requestBlockingApplet(final String aid, final String appletVersion)
	{
		LOG.info(">> requestBlockingApplet()");
		LOG.info("++ aid : [%s]", aid);
		LOG.info("++ appletVersion : [%s]", appletVersion);

		APIResultCode apiResultCode = APIResultCode.SUCCESS;

		try
		{
			if ((aid == null) || (aid.length() < 1))
			{
				throw new IllegalArgumentException("***** aid is invalid !!");
			}

			if ((appletVersion == null) || (appletVersion.length() < 1))
			{
				throw new IllegalArgumentException("***** aid is invalid !!");
			}

			if ((m_strStId == null) || (m_strStId.length() < 1))
			{
				throw new STIllegarStIdException("***** invalid stId");
			}

			checkAppletAccess(aid);
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor.getInstance().execute(new WorkerToRequestBlockingApplet(m_oContext, m_oSmartcard, m_strStId, generateIccid(), appInfo.getPkgName(), COMPONENT_ID, aid, appletVersion, this));
		} catch (IllegalArgumentException e)
		{
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_INVALID_PARAM;
		} catch (final STIllegarStIdException e)
		{
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_INVALID_STID;
		} catch (final STIllegarStateException e)
		{
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (final STIllegarSmartCardException e)
		{
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (final STIllegarCompPermissionException e)
		{
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (final STIllegarAidPermissionException e)
		{
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;
		} catch (final Exception e)
		{
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_UNKNOWN;
		} finally
		{
			if (!APIResultCode.SUCCESS.equals(apiResultCode))
			{
				final SEMResultData sem = SEMResultData.getInstance(APITypeCode.MGR_APPLET_REQUEST_BLOCKING_APPLET, apiResultCode, null);

				m_oHandler.post(new Runnable()
				{
					public void run()
					{
						if (m_onSEManagerConnection != null)
							m_onSEManagerConnection.onResultAPI(sem);
					}
				});
			}
		}
	}

	/**
	 * Set PPSE in default SE
	 * 
	 * @param aid
	 *            String AID using set PPSE
	 * @param appletVersion
	 *            String Applet version using set PPSE
	 */
	public void requestSetPPSE(final String aid, final String appletVersion)
	{
		LOG.info(">> requestSetPPSE()");
		LOG.info("++ aid : [%s]", aid);
		LOG.info("++ appletVersion : [%s]", appletVersion);

		APIResultCode apiResultCode = APIResultCode.SUCCESS;

		try
		{
			// Unlike the issue and block requests, only aid is checked here; appletVersion is
			// passed to the worker as given.
			if ((aid == null) || (aid.length() < 1))
			{
				throw new IllegalArgumentException("***** aid is invalid !!");
			}

			if ((m_strStId == null) || (m_strStId.length() < 1))
			{
				throw new STIllegarStIdException("***** invalid stId");
			}

			checkAppletAccess(aid);
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor.getInstance().execute(new WorkerToRequestSetPPSE(m_oContext, m_oSmartcard, m_strStId, generateIccid(), appInfo.getPkgName(), COMPONENT_ID, aid, appletVersion, this));
		} catch (IllegalArgumentException e)
		{
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_INVALID_PARAM;
		} catch (final STIllegarStIdException e)
		{
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_INVALID_STID;
		} catch (final STIllegarStateException e)
		{
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (final STIllegarSmartCardException e)
		{
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (final STIllegarCompPermissionException e)
		{
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (final STIllegarAidPermissionException e)
		{
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;
		} catch (final Exception e)
		{
			LOG.error(e);
			apiResultCode = APIResultCode.ERROR_UNKNOWN;
		} finally
		{
			if (!APIResultCode.SUCCESS.equals(apiResultCode))
			{
				final SEMResultData sem = SEMResultData.getInstance(APITypeCode.STD_CRD_REQUEST_SET_PPSE, apiResultCode, null);

				m_oHandler.post(new Runnable()
				{
					public void run()
					{
						if (m_onSEManagerConnection != null)
							m_onSEManagerConnection.onResultAPI(sem);
					}
				});
			}
		}
	}

	/**
	 * Used by the AID-based calls: it adds an applet-level permission check on top of
	 * ensureReady().
	 */
	private void checkAppletAccess(String aid) throws STIllegarAidPermissionException, STIllegarCompPermissionException, STIllegarSmartCardException, STIllegarStateException
	{
		LOG.info(">> beforeExecute()");

		ensureReady();
		m_oGlobalRepository.checkPermissionApplets(aid);
	}

	/**
	 * Common precondition for every card call; the checks run in this order: repository, component
	 * state, smartcard, then component permission.
	 */
	private void ensureReady() throws STIllegarCompPermissionException, STIllegarSmartCardException, STIllegarStateException
	{
		LOG.info(">> beforeExecute()");

		if (m_oGlobalRepository == null)
		{
			throw new STIllegarStateException("***** component state is not connected !!");
		}

		// m_oSmartcard is refreshed from the repository on every call, before the state check, so
		// a call that fails later still updates the field.
		m_oSmartcard = m_oGlobalRepository.getISmartcard();

		// 50 is the connected component state
		if (getState() != 50)
		{
			throw new STIllegarStateException("***** component state is not connected !!");
		}

		if (m_oSmartcard == null)
		{
			throw new STIllegarSmartCardException("***** smartcard is not available !!");
		}

		// Checked last, so a permission failure is reported only once the component is connected
		// and has a smartcard.
		m_oGlobalRepository.checkPermissionComponents(getCompID());
	}

	/**
	 * Send CMD get main card data
	 * 
	 * @param byteSelect
	 * @return boolean true-success , false-failure
	 */
	private boolean selectAndReadMainCard(byte[] byteSelect)
	{
		LOG.info(">> cmdSELECTandGetMain()");
		LOG.info("++ aid : [%s]", Util.byteArrayToHexString(byteSelect));

		boolean retVal = false;
		byte[] cmd = m_oSmartcard.cmdSELECT(byteSelect);
		// The response must be longer than 27 bytes; byte 26 gives the AID length, and the AID
		// starts at byte 27. For example, a 40-byte response with byte 26 = 0x07 gives 7 bytes,
		// i.e. 14 hex characters.
		if (cmd.length > 27)
		{
			mainCardAid = BinaryUtil.toHexString(cmd, 27, cmd[26]);
			retVal = true;
		} else
		{
			mainCardAid = null;
		}

		return retVal;
	}

	/**
	 * Send CMD get PPSE data
	 * 
	 * @return
	 */
	private boolean readPaymentSysStatus()
	{
		LOG.info(">> cmdGETDATAforPaymentSysStatus()");

		boolean retVal = false;

		// GET DATA header (CLA 00, INS CA, P1 01, P2 00) with an expected length of
		// PAYMENT_SYS_COUNT * 2 = 20 bytes: one index byte and one status byte per slot.
		byte[] GetDataForPaymentSysStatus =
		{
			(byte) 0x00, (byte) 0xCA, (byte) 0x01, (byte) 0x00, (byte) PAYMENT_SYS_COUNT * 2
		};

		byte[] cmdResp = m_oSmartcard.transmit(GetDataForPaymentSysStatus);

		if (m_oSmartcard.isResponseSuccess(cmdResp))
		{
			int i = 0;
			cardCount = 0;

			for (i = 0; i < PAYMENT_SYS_COUNT; i++)
			{
				// Reads the status byte of each pair. For statuses 0F, FF, 00, ... the count is 2,
				// since both 0x0F and 0xFF count as occupied.
				if ((cmdResp[(i * 2) + 1] == BYTE_PAYMENT_SYS_EXIST) || (cmdResp[(i * 2) + 1] == BYTE_PAYMENT_SYS_MASTER))
				{
					cardCount++;
				}
			}

			LOG.info("++ mCardCount : [%s]", cardCount);
			LOG.info("++ cmdGETDATAforPaymentSysStatus : [%s]", Util.byteArrayToHexString(cmdResp));

			// Allocated only on a successful response; on failure cardAids stays as the caller
			// left it.
			cardAids = new String[cardCount];

			// status 저장
			for (i = 0; i < PAYMENT_SYS_COUNT; i++)
			{
				// Keeps the raw pairs so readCardAidByIndex can use each slot's index byte as P2
				// and its status to find the main card.
				paymentSysStatus[i][0] = cmdResp[i * 2];
				paymentSysStatus[i][1] = cmdResp[(i * 2) + 1];
			}

			retVal = true;
		}

		return retVal;
	}

	/**
	 * Send CMD get card aid by index
	 * 
	 * @return
	 */
	private boolean readCardAidByIndex(byte[] payMentSys)
	{
		LOG.info(">> cmdGETDATAforPaymentSysByIndex()");
		LOG.info("++ status : [%s]", Util.byteArrayToHexString(payMentSys));

		boolean retVal = false;

		// Only 0x00 is skipped; any other status byte makes the slot be read.
		if (payMentSys[1] == BYTE_PAYMENT_SYS_NOEXIST)
		{
			return false;
		}

		// The slot's AID goes to the next free position, not to the slot number, so empty slots
		// leave no gaps in cardAids.
		int aidIndex = cardAidCount;

		byte[] cmdIndex =
		{
			(byte) 0x00, (byte) 0xCA, (byte) 0x01, (byte) 0x00, (byte) 0x00
		};

		byte[] cmdLen =
		{
			(byte) 0x00, (byte) 0xCA, (byte) 0x01, (byte) 0x00, (byte) 0x00
		};

		// Both commands query the same slot: P2 takes the slot's index byte. cmdIndex asks with Le
		// 0, while cmdLen is kept for a retry with the length the card reports.
		cmdIndex[3] = (byte) payMentSys[0];

		cmdLen[3] = (byte) payMentSys[0];

		byte cmdRes[] = m_oSmartcard.transmit(cmdIndex);
		if (cmdRes != null)
		{
			// 6Cxx: wrong length, resend with the length reported by the card
			if (cmdRes[0] == (byte) 0x6C)
			{
				// Le is set to the length the card gave in its second byte. For example, 6C 20
				// resends with Le = 0x20, and success is judged by bytes 32 and 33 of the reply.
				cmdLen[4] = cmdRes[1];
				byte lenRes = cmdLen[4];
				LOG.info("++ lenRes : [%s]", (int) lenRes);

				byte[] cmdLenRes = m_oSmartcard.transmit(cmdLen);
				if (cmdLenRes != null)
				{
					// The status word follows the data, so it is read at offsets lenRes and lenRes
					// + 1 and compared with RESULT_SUCCESS.
					if ((cmdLenRes[lenRes] == AbstractSmartcard.RESULT_SUCCESS[0]) && (cmdLenRes[lenRes + 1] == AbstractSmartcard.RESULT_SUCCESS[1]))
					{
						// Byte 8 of the response gives the AID length, and the AID starts at byte
						// 9; this matches the direct-response branch below.
						int lenAID = cmdLenRes[8];
						LOG.info("++ lenAID : [%s]", lenAID);
						LOG.info("++ aidIndex : [%s]", aidIndex);

						cardAids[aidIndex] = "";
						cardAids[aidIndex] = BinaryUtil.toHexString(cmdLenRes, 9, lenAID);
						LOG.info("++ mCardAids[" + aidIndex + "] SUCCESS!!");

						if (payMentSys[1] == BYTE_PAYMENT_SYS_MASTER)
						{
							mainCardAid = cardAids[aidIndex];
							LOG.info("++ mCardAids[" + aidIndex + "] is MAINCARD!!");
						}

						cardAidCount++;
						retVal = true;
					} else
					{
						LOG.info("++ cmdGETDATAforPaymentSysByIndex-2\n" + BinaryUtil.toHexString(cmdLenRes, 0, cmdLenRes.length));
					}
				}
			} else if (cmdRes[0] == BYTE_TAG_FCI_TEMPLATE)
			{
				// A response whose first byte is 0xA5 already carries the data, so it is parsed at
				// the same offsets without a second command.
				int lenAID = cmdRes[8];
				LOG.info("++ lenAID : [%s]", lenAID);
				LOG.info("++ aidIndex : [%s]", aidIndex);

				cardAids[aidIndex] = "";
				cardAids[aidIndex] = BinaryUtil.toHexString(cmdRes, 9, lenAID);
				LOG.info("++ mCardAids[" + aidIndex + "] SUCCESS!!");

				if (payMentSys[1] == BYTE_PAYMENT_SYS_MASTER)
				{
					mainCardAid = cardAids[aidIndex];
					LOG.info("++ mCardAids[" + aidIndex + "] is MAINCARD!!");
				}

				cardAidCount++;
				retVal = true;
			} else
			{
				// Any other response is only logged; it still returns true but stores nothing and
				// does not move cardAidCount.
				LOG.info("++ cmdGETDATAforPaymentSysByIndex-1\n" + BinaryUtil.toHexString(cmdRes, 0, cmdRes.length));
				retVal = true;
			}
		}

		return retVal;
	}

	/**
	 * Send CMD set main card data
	 * 
	 * @return
	 */
	private int sendSetMainCardData(byte[] byteValue)
	{
		// Builds and sends a PUT DATA-style APDU (INS DA) whose body is the AID; it returns 0 on
		// success and -8 otherwise.
		LOG.info(">> cmdPUTDATAforSetMainCard()");
		LOG.info("++ aid : [%s]", Util.byteArrayToHexString(byteValue));

		// -8 is the result for a null response and for any status word other than success.
		int retVal = -8;
		int len = byteValue.length;

		// Five header bytes plus the body, with Lc = body length. For example, AID "A1B2C3" gives
		// 3 bytes, an 8-byte command and cmd[4] = 3.
		byte[] cmd = new byte[len + 5];
		cmd[0] = (byte) 0x00;
		cmd[1] = (byte) 0xDA;
		cmd[2] = (byte) 0x00;
		cmd[3] = (byte) 0x00;
		cmd[4] = (byte) len;

		for (int i = 0; i < len; i++)
		{
			cmd[5 + i] = byteValue[i];
		}

		byte[] cmResp = m_oSmartcard.transmit(cmd);
		if (cmResp != null)
		{
			LOG.info("++ cmdPUTDATAforSetMainCard : [%s]", Util.byteArrayToHexString(cmResp));

			// Only RESULT_SUCCESS gives 0; each named error status, like any unmatched one, leaves
			// -8.
			if ((cmResp[0] == AbstractSmartcard.RESULT_SUCCESS[0]) && (cmResp[1] == AbstractSmartcard.RESULT_SUCCESS[1]))
			{
				retVal = 0;
			} else if ((cmResp[0] == AbstractSmartcard.ERROR_LENGTH[0]) && (cmResp[1] == AbstractSmartcard.ERROR_LENGTH[1]))
			{
				retVal = -8;
			} else if ((cmResp[0] == AbstractSmartcard.ERROR_P1P2[0]) && (cmResp[1] == AbstractSmartcard.ERROR_P1P2[1]))
			{
				retVal = -8;
			} else if ((cmResp[0] == AbstractSmartcard.ERROR_NOT_FOUND_AID[0]) && (cmResp[1] == AbstractSmartcard.ERROR_NOT_FOUND_AID[1]))
			{
				retVal = -8;
			}
		}

		return retVal;
	}

}
