/*
 * Reads membership, coupon and ticket records from a smart card applet and turns them into data
 * objects, through one lazily created instance. Each public getter first checks that the stId is
 * set, runs ensureReady and refuses to run while the worker pool is busy. It then calls a private
 * reader that connects, selects the applet, sends commands through the inner SmartcardCommands
 * class, parses the returned bytes and disconnects. Coupons and tickets take two steps: a search
 * command returns a list of record numbers, and each number is then read. The m_oSmartcard field
 * is assigned in ensureReady and read by every command, so ensureReady must run before any reader.
 */
package com.cysanix.smarttouch.sem.std;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.AppletFeatures;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStIdException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.dao.mtouch.MobileTouchCoupon;
import com.cysanix.smarttouch.sem.tools.dao.mtouch.MobileTouchMembership;
import com.cysanix.smarttouch.sem.tools.dao.mtouch.MobileTouchTicket;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;

import java.util.ArrayList;
import java.util.List;

import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

public class MobileTouch extends AbstractSEM {

	public static final String COMPONENT_ID = "STD_MBT";
	
	private static MobileTouch instance = null;
	private SmartcardCommands commands = null;

	private MobileTouch(Context context, String compId) {
		super(context, compId);
		LOG.info(">> MobileTouch()");
		LOG.info("++ context : [%s]", context);
		LOG.info("++ compId : [%s]", compId);
		commands = new SmartcardCommands();
	}
	
	/**
	 * Creates the instance on the first call only; the context of any later call is logged but
	 * otherwise ignored.
	 */
	public static MobileTouch getInstance(Context context) {
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]", context);
		if (instance == null)
			instance = new MobileTouch(context, COMPONENT_ID);
		return instance;
	}

	@Override
	public void finalize() {
		LOG.info(">> finalize()");
		super.finalize();
	}

	/**
	 * Returns null if the stId, ready-state or busy check fails, since every exception is only
	 * logged; otherwise returns the non-empty records found, possibly an empty list.
	 */
	public List<MobileTouchMembership> getMembershipByAll() {
		LOG.info(">> getMembershipByAll()");
		List<MobileTouchMembership> membershipList = null;
		try {
			// check stId
			if ((this.m_strStId == null) || (this.m_strStId.length() < 1)) {
				throw new STIllegarStIdException("***** invalid stId");
			}

			// check smartcard's ready-state
			ensureReady();

			// check smartcard's working-state
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}

			// get data from applet
			membershipList = new ArrayList<MobileTouchMembership>();
			// Reads record numbers 1 to 31 (i runs from 0 to 0x1F - 1 = 30, plus one). Each call
			// opens and closes its own connection, so one call of this method makes 31
			// connect/disconnect cycles.
			for (int i = 0; i < 0x1F; i++) {
				MobileTouchMembership membership = getMembership((byte) (i + 1));
				// getMembership returns null on any error, and an affiliate ID of -1 marks an
				// unused slot, so both cases are skipped rather than ending the loop.
				if (membership != null && membership.getAffiliateID() != -1) {
					membershipList.add(membership);
					membership.dumpToLogcat();
				}
			}
		} catch (Exception e) {
			LOG.error(e);
		} // end-of-try
		return membershipList;
	}

	@Deprecated
	public List<MobileTouchCoupon> getCouponByAll() {
		LOG.info(">> getCouponByAll()");
		List<MobileTouchCoupon> couponList = null;
		try {
			// check stId
			if ((this.m_strStId == null) || (this.m_strStId.length() < 1)) {
				throw new STIllegarStIdException("***** invalid stId");
			}

			// check smartcard's ready-state
			ensureReady();

			// check smartcard's working-state
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}

			// get data from applet
			couponList = getCoupons((byte) 0x02, (byte) -1, (byte) -1,
					(byte) 0x00);
			if (couponList != null && couponList.size() > 0) {
				for (MobileTouchCoupon cp : couponList) {
					cp.dumpToLogcat();
				}
			} // end-of-if
		} catch (Exception e) {
			LOG.error(e);
			// Any failure yields null, even if some coupons were already parsed.
			couponList = null;
		} // end-of-try
		return couponList;
	}

	@Deprecated
	public List<MobileTouchTicket> getTicketByAll() {
		LOG.info(">> getTicketByAll()");
		List<MobileTouchTicket> ticketList = null;
		try {
			// check stId
			if ((this.m_strStId == null) || (this.m_strStId.length() < 1)) {
				throw new STIllegarStIdException("***** invalid stId");
			}

			// check smartcard's ready-state
			ensureReady();

			// check smartcard's working-state
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}

			// get data from applet
			ticketList = getTickets((byte) 0x02, (byte) -1, (byte) -1, (byte) 0x00);
			if (ticketList != null && ticketList.size() > 0) {
				for (MobileTouchTicket ti : ticketList) {
					ti.dumpToLogcat();
				}
			} // end-of-if
		} catch (Exception e) {
			LOG.error(e);
			ticketList = null;
		} // end-of-try
		return ticketList;
	}

	/**
	 * Any failure is thrown to the caller: no repository, a state other than 50, no smart card, or
	 * a failed component permission check.
	 */
	private void ensureReady() throws STIllegarCompPermissionException,
			STIllegarSmartCardException, STIllegarStateException {
		LOG.info(">> beforeExecute()");
		/* check state of component */
		if (this.m_oGlobalRepository == null) {
			throw new STIllegarStateException(
					"***** component state is not connected !!");
		}

		/* -------- SmartCard Instance --------- */
		this.m_oSmartcard = this.m_oGlobalRepository.getISmartcard();
		// 50: connected state
		if (getState() != 50) {
			throw new STIllegarStateException(
					"***** component state is not connected !!");
		}
		if (this.m_oSmartcard == null) {
			throw new STIllegarSmartCardException(
					"***** smartcard is not available !!");
		}

		/* check component permission */
		this.m_oGlobalRepository.checkPermissionComponents(getCompID());
	}

	/**
	 * recordNo arrives as a byte widened to int, so values above 127 become negative and are
	 * rejected by the check below.
	 */
	private MobileTouchMembership getMembership(int recordNo) {
		LOG.info(">> processGetMembership()");
		LOG.info("++ recordNo : [%s]", recordNo);
		MobileTouchMembership rl = null;
		try {
			if (recordNo < 0) {
				throw new Exception("##### invalid recordNo #####");
			}

			// connect
			if (this.m_oSmartcard.connect() < 0) {
				throw new Exception("[connect] failed");
			}

			// select
			this.commands.selectApplet();
			// readRecord
			byte[] result = commands
					.readRecord(SmartcardCommands.MEMBERSHIP_SFI,
							(byte) recordNo);

			rl = MobileTouchMembership.getParsingMembershipObject(result);
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			// The disconnect in finally also runs when connect failed or the select threw.
			if (this.m_oSmartcard != null) {
				this.m_oSmartcard.disconnect();
			}
		} // end-of-try
		return rl;
	}

	@Deprecated
	private List<MobileTouchCoupon> getCoupons(byte p2, byte partnerID,
			byte affiliateID, byte status) {
		LOG.info(">> processGetCoupon()");
		List<MobileTouchCoupon> rl = null;
		try {
			// connect
			if (this.m_oSmartcard.connect() <= 0) {
				throw new Exception("[connect] failed");
			}

			// select
			this.commands.selectApplet();
			// searchRecord
			byte[] result;
			result = commands.searchRecords(
					SmartcardCommands.SEARCH_COUPON_INS, p2, partnerID,
					status, affiliateID);
			rl = new ArrayList<MobileTouchCoupon>();

			// The last two response bytes are the status word and are dropped. For example, a
			// 4-byte response {03, 07, SW1, SW2} leaves {03, 07}, and records 3 and 7 are then
			// read.
			byte[] _temp = new byte[result.length - 2];
			System.arraycopy(result, 0, _temp, 0, result.length - 2);

			for (byte data : _temp) {
				byte[] tmp = null;
				// Both branches read the same record. Only when p2 is 0 are 0xFF entries skipped
				// as unused.
				if (p2 == 0) {
					if (data == (byte) 0xFF) {
						continue;
					}
					tmp = commands.readRecord(
							SmartcardCommands.COUPON_SFI, data);
				} else {
					tmp = commands.readRecord(
							SmartcardCommands.COUPON_SFI, data);
				}
				byte[] coupon = new byte[tmp.length - 2];
				System.arraycopy(tmp, 0, coupon, 0, tmp.length - 2);

				// A record whose first data byte is 0xFF counts as empty and is not parsed.
				if (coupon[0] != (byte) 0xFF) {
					MobileTouchCoupon parsingCouponObject = MobileTouchCoupon
							.getParsingCouponObject(coupon);
					if (parsingCouponObject != null)
						rl.add(parsingCouponObject);
				} // end-of-if

			} // end-of-for
		} catch (Exception e) {
			LOG.error(e);
			rl = null;
		} finally {
			if (this.m_oSmartcard != null) {
				this.m_oSmartcard.disconnect();
			}
		} // end-of-try
		return rl;
	}

	@Deprecated
	private List<MobileTouchTicket> getTickets(byte p2, byte partnerID,
			byte affiliateID, byte status) {
		LOG.info(">> processGetTicket()");
		LOG.info("++ p2 : [%s]", p2);
		LOG.info("++ partnerID : [%s]", partnerID);
		LOG.info("++ affiliateID : [%s]", affiliateID);
		LOG.info("++ status : [%s]", status);
		List<MobileTouchTicket> rl = null;
		try {
			// connect
			if (this.m_oSmartcard.connect() < 0) {
				throw new Exception("[connect] failed");
			}

			// select
			this.commands.selectApplet();
			// searchRecord
			byte[] result;
			result = commands.searchRecords(
					SmartcardCommands.SEARCH_TICKET_INS, p2, partnerID,
					status, affiliateID);

			// The list is created before the reads, and the catch below does not reset it, so an
			// exception part-way through returns the tickets gathered so far.
			rl = new ArrayList<MobileTouchTicket>();

			byte[] _temp = new byte[result.length - 2];
			System.arraycopy(result, 0, _temp, 0, result.length - 2);

			for (byte data : _temp) {
				byte[] tmp = null;
				if (p2 == 0) {
					if (data == (byte) 0xFF) {
						continue;
					}
					tmp = commands.readRecord(
							SmartcardCommands.TICKET_SFI, data);
				} else {
					tmp = commands.readRecord(
							SmartcardCommands.TICKET_SFI, data);
				}

				byte[] ticket = new byte[tmp.length - 2];
				System.arraycopy(tmp, 0, ticket, 0, tmp.length - 2);

				if (ticket[0] != (byte) 0xFF) {
					MobileTouchTicket parsingTicketObject = MobileTouchTicket
							.getParsingTicketObject(ticket);
					if (parsingTicketObject != null)
						rl.add(parsingTicketObject);
				} // end-of-if

			} // end-of-for
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			if (this.m_oSmartcard != null) {
				this.m_oSmartcard.disconnect();
			}
		} // end-of-try
		return rl;
	}

	/**
	 * Inner non-static class, so each command reaches the outer instance's m_oSmartcard. That
	 * field must already be set by ensureReady.
	 */
	private class SmartcardCommands {
		/** SFI */
		public static final byte MEMBERSHIP_SFI = 0x0C;
		public static final byte COUPON_SFI = 0x14;
		public static final byte TICKET_SFI = 0x2C;

		/* INS */
		public static final byte SEARCH_COUPON_INS = 0x02;
		public static final byte SEARCH_TICKET_INS = 0x05;

		/**
		 * Throws if the select response is not a success, so no read is attempted against another
		 * applet.
		 */
		public byte[] selectApplet() throws Exception {
			LOG.info("###########################################################");
			LOG.info("## select ");
			LOG.info("###########################################################");
			byte[] response = MobileTouch.this.m_oSmartcard
					.cmdSELECT(AppletFeatures.AID_MOBILETOUCH_SMARTPAY);
			LOG.info("++ response : [%s]", Util.byteArrayToHexString(response));
			if (!MobileTouch.this.m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[select] failed");
			}
			return response;
		}

		/**
		 * The parameter names do not match the caller's order: getCoupons and getTickets pass
		 * partnerID as pi, status as pv and affiliateID as pi2. p1 carries the search INS
		 * constant, and p2 picks which parameter bytes follow.
		 */
		public byte[] searchRecords(byte p1, byte p2, byte pi, byte pv,
				byte pi2) throws Exception {
			LOG.info("###########################################################");
			LOG.info("## searchRecord ");
			LOG.info("###########################################################");
			byte[] command = null;
			switch (p2) {
			case 0x00:
				command = new byte[] { (byte) 0xA0, (byte) 0xA2, p1,
						(byte) 0x00 };
				break;
			// For p2 from 1 to 5, the fifth byte gives how many parameter bytes follow (1, 1, 2, 2
			// and 3). For p2 = 0, no count or parameters are sent.
			case 0x01:
				command = new byte[] { (byte) 0xA0, (byte) 0xA2, p1,
						(byte) 0x01, (byte) 0x01, pi };
				break;
			case 0x02:
				command = new byte[] { (byte) 0xA0, (byte) 0xA2, p1,
						(byte) 0x02, (byte) 0x01, pv };
				break;
			case 0x03:
				command = new byte[] { (byte) 0xA0, (byte) 0xA2, p1,
						(byte) 0x03, (byte) 0x02, pi, pv };
				break;
			case 0x04:
				command = new byte[] { (byte) 0xA0, (byte) 0xA2, p1,
						(byte) 0x04, (byte) 0x02, pi, pi2 };
				break;
			case 0x05:
				command = new byte[] { (byte) 0xA0, (byte) 0xA2, p1,
						(byte) 0x05, (byte) 0x03, pi, pi2, pv };
				break;
			}
			byte[] response = MobileTouch.this.m_oSmartcard.transmit(command);
			if (!MobileTouch.this.m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[searchRecord] failed");
			}
			return response;
		}

		/**
		 * Builds a 5-byte command: record number in byte 2, the sfi constant in byte 3, and in
		 * byte 4 a value fixed per record type. An sfi other than the three constants throws
		 * before anything is sent.
		 */
		public byte[] readRecord(byte sfi, byte rec) throws Exception {
			LOG.info("###########################################################");
			LOG.info("## Read Record ");
			LOG.info("###########################################################");
			byte[] command = new byte[5];
			command[0] = 0x00;
			command[1] = (byte) 0xB2;
			command[2] = rec;
			command[3] = sfi;
			if (sfi == MEMBERSHIP_SFI) {
				command[4] = 0x2C;
			} else if (sfi == COUPON_SFI) {
				command[4] = 0x45;
			} else if (sfi == TICKET_SFI) {
				command[4] = 0x5E;
			} else {
				throw new Exception("##### sfi is invalidate #####");
			}
			byte[] response = MobileTouch.this.m_oSmartcard.transmit(command);
			if (!MobileTouch.this.m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[readRecord] failed");
			}
			return response;
		}

		/**
		 * Always sends a 74-byte command, with the 5 header bytes followed by the new record. A
		 * record longer than 69 bytes makes System.arraycopy throw, and a shorter one leaves the
		 * rest of the buffer as zeros.
		 */
		public byte[] updateRecord(byte sfi, byte rec, byte[] newoneRecord)
				throws Exception {
			LOG.info("###########################################################");
			LOG.info("## Update Record ");
			LOG.info("###########################################################");
			byte[] command = new byte[74];
			command[0] = 0x00;
			command[1] = (byte) 0xDC;
			command[2] = rec;
			command[3] = sfi;

			if (sfi == MEMBERSHIP_SFI) {
				command[4] = 0x2C;
			} else if (sfi == COUPON_SFI) {
				command[4] = 0x45;
			} else if (sfi == TICKET_SFI) {
				command[4] = 0x5E;
			} else {
				throw new Exception("##### sfi is invalidate #####");
			}
			System.arraycopy(newoneRecord, 0, command, 5, newoneRecord.length);

			byte[] response = MobileTouch.this.m_oSmartcard.transmit(command);
			if (!MobileTouch.this.m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[readRecord] failed");
			}
			return response;
		}
	}
}
