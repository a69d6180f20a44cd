/*
 * Gives names to integer ids for push commands, registration states, top-level jobs and their
 * sub-steps. Callers work with plain ints through getJobId or matches. Ids repeat across groups,
 * so a number identifies a constant only within one group. For example 1 is REG_OK and also the
 * first sub-step of several jobs, 5 is both CMD_REQ_AUTHENTICATION and REG_ING, and 10 is both
 * CMD_REQ_CANCEL_CAPTCHA and JOB_CMD_PROGRESS.
 */
package com.telsarix.usim.interfaces;

public enum AuthJOB {
	/**
	 * Command ids, from 5 to 29 with gaps.
	 */
	CMD_REQ_AUTHENTICATION(5),
	CMD_REQ_CAPTCHA(6),
	CMD_REQ_CANCEL_REGISTER(9),
	CMD_REQ_CANCEL_CAPTCHA(10),
	CMD_PUSH_GCMID(11),
	CMD_PUSH_SKEY(12),
	CMD_REQ_GCM_TOKEN_SYNC(15),
	CMD_APPLET_DELETE_END(21),
	CMD_APPLET_INSTALL_PROGRESS(22),
	CMD_APPLET_DELETE_PROGRESS(23),
	CMD_REQ_UNREGISTER(25),
	CMD_REQ_USIMINFO(27),
	CMD_GCM_UNREGISTERED(28),
	CMD_RES_STEP_TIMEOUT(29),
	/**
	 * Registration states 1 to 4, plus REG_ING at 5, which matches CMD_REQ_AUTHENTICATION's id.
	 */
	REG_OK(1),
	REG_FAIL(2),
	REG_NONE(3),
	REG_UNREGISTER(4),
	REG_ING(5),
	/**
	 * Job ids: top-level jobs run from 100 to 151, and sub-steps named PARENT__STEP restart at 1
	 * under each parent, so a sub-step id means something only alongside its parent's id.
	 */
	JOB_SUBJOB_NONE(0),
	JOB_CMD_PROGRESS(10), // stand-by(0x0A)
	JOB_CMD_END(20), // stand-by(0x14)
	/**
	 * Action ids form their own block from 230 to 239.
	 */
	JOB_ACTION_END(230), // stand-by(0xE6)
	JOB_ACTION_REG(231),          // 등록
	JOB_ACTION_GCMSYNC(232),      // push
	JOB_ACTION_UNREG(233),        // 해지
	JOB_ACTION_AUTH(234),         // 인증
	JOB_ACTION_CHECK_REGISTER(235),// 등록상태 확인 및 푸시마스터키 복구
	JOB_ACTION_REREG(236),// 재등록
	JOB_ACTION_ERROR(239), // stand-by(0xEF)
	JOB_CHECK_DEVICE(100),  // stand-by(0x64)
	JOB_CHECK_DEVICE__PERMISSION_CHK(1), // stand-by(0x01)
	JOB_CHECK_DEVICE__DEVICE_STATUS(2), // stand-by(0x02)
	JOB_CHECK_DEVICE__DEVICE_MDN(3), // stand-by(0x03)
	JOB_PERMISSION_CHK(101), // stand-by(0x65)
	JOB_SEM_AGENT_CHK(102), // stand-by(0x66)
	JOB_SEM_AGENT_CHK__AGENT_DELETED(1), // stand-by(0x01)
	JOB_SEM_AGENT_CHK__AGENT_DISABLED(2), // stand-by(0x02)
	JOB_DEVICE_STATUS_CHK(103), // stand-by(0x67)
	JOB_DEVICE_STATUS_CHK__SIM_STATE(1), // stand-by(0x01)
	JOB_DEVICE_STATUS_CHK__MDN_STATE(2), // stand-by(0x02)
	JOB_DEVICE_STATUS_CHK__IMEI_VALIDATION(3), // stand-by(0x03)
	JOB_DEVICE_STATUS_CHK__ABLE_MDN(4), // stand-by(0x04)
	JOB_DEVICE_STATUS_CHK__ROAMING(5), // stand-by(0x05)
	JOB_DEVICE_STATUS_CHK__KOREA_CARRIER(6), // stand-by(0x06)
	JOB_APPLET_CHK(104), // stand-by(0x68)
	JOB_APPLET_CHK__START(1), // stand-by(0x01)
	JOB_APPLET_CHK__ROOTING(2), // stand-by(0x02)
	JOB_APPLET_CHK__INIT(3), // stand-by(0x03)
	JOB_CHECK_REGISTER(105), // stand-by(0x69)
	JOB_GCM_CHK(110), // stand-by(0x6E)
	JOB_GCM_CHK__OS_SUPPORT(1), // stand-by(0x01)
	JOB_GCM_CHK__SERVICE_AVAILABLE(2), // stand-by(0x02)
	JOB_GCM_REG_CHK(111), // stand-by(0x6F)
	JOB_USIM_INFO_CHK(112), // stand-by(0x70)
	JOB_AVAILABLE_USIM_CHK(113), // stand-by(0x71)
	JOB_AVAILABLE_USIM_CHK__APPLET_INSTALL(1), // stand-by(0x01)
	JOB_REG01(121), // stand-by(0x79)
	JOB_REG01__I_01(1), // stand-by(0x01)
	JOB_REG01__KEYPAIR(2), // stand-by(0x02)
	/**
	 * Key-pair start and end take 3 and 4, pushing SPUBKEY and NEED_UPDATE to 5 and 6.
	 */
	JOB_REG01__KEYPAIR_START(3),
	JOB_REG01__KEYPAIR_END(4),
	JOB_REG01__SPUBKEY(5), // stand-by(0x05)
	JOB_REG01__NEED_UPDATE(6), // stand-by(0x06)
	JOB_REG02(122), // stand-by(0x7A)
	JOB_REG02__I_02(1), // stand-by(0x01)
	JOB_REG02__GET_TRXID(2), // stand-by(0x02)
	JOB_REG03(123), // stand-by(0x7B)
	/**
	 * Under JOB_REG03, GET_TRXID is step 1, whereas under JOB_REG02 the same step name is 2.
	 */
	JOB_REG03__GET_TRXID(1),
	JOB_REG03__DEVICE_INFO(2),   // < stand-by(0x02)
	JOB_REG03__I_03(3), // stand-by(0x03)
	JOB_REG03__I_03_F96(4),
	JOB_REG04(124), // stand-by(0x7C)
	JOB_REG04__I_04(1), // stand-by(0x01)
	JOB_REG04__NEED_UPDATE(2), // stand-by(0x02)
	JOB_RECV_OTP(130), // stand-by(0x82)
	JOB_RECV_OTP__APPLET_INIT(1), // stand-by(0x01)
	JOB_RECV_OTP__GET_TRXID(2), // stand-by(0x02)
	JOB_RECV_OTP__GET_AUTHINFO(3), // stand-by(0x03)
	JOB_RECV_CAPTCHA(131), // stand-by(0x83)
	JOB_SEND_CAPTCHA(132), // stand-by(0x84)
	JOB_SEND_CAPTCHA__GET_TRXID(1), // stand-by(0x01)
	JOB_UNREG_SERVER(140), // stand-by(0x8C)
	JOB_UNREG_SERVER__I_04(1), // stand-by(0x01)
	JOB_UNREG_GCM(141), // stand-by(0x8D)
	JOB_UNREG_CLEAR_COMPONENT(142), // stand-by(0x8E)
	JOB_FINALIZE(150), // stand-by(0x96)
	JOB_CHANNEL_CLOSE(151), // stand-by(0x97)
	;

	/**
	 * Plain int codes that are independent of the enum ids and declared in no numeric order.
	 */
	public static final int CODE_2 = 2;
	public static final int CODE_1 = 1;
	public static final int CODE_3 = 3;
	public static final int CODE_16 = 16;
	public static final int CODE_17 = 17;
	public static final int CODE_26 = 26;
	public static final int CODE_20 = 20;
	public static final int CODE_30 = 30;
	public static final int CODE_24 = 24;
	public static final int CODE_31 = 31;
	public static final int CODE_34 = 34;
	public static final int CODE_36 = 36;
	public static final int CODE_32 = 32;
	public static final int CODE_35 = 35;
	public static final int CODE_33 = 33;
	public static final int CODE_37 = 37;
	public static final int CODE_13 = 13;
	public static final int CODE_7 = 7;
	public static final int CODE_8 = 8;
	public static final int CODE_18 = 18;
	public static final int CODE_14 = 14;
	public static final int CODE_19 = 19;
	public static final int CODE_4 = 4;
	/**
	 * Assigned once in the constructor and not changed anywhere after.
	 */
	private int jobId;

	AuthJOB(int jobId) {
		this.jobId = jobId;
	}

	public int getJobId() {
		return jobId;
	}

	/**
	 * 주어진 id가 이 항목의 jobId와 같으면 true를 반환한다.
	 */
	public boolean matches(int id) {
		// Compares only the number, so REG_OK.matches(1) and JOB_APPLET_CHK__START.matches(1) both
		// return true; pick the group before matching.
		return id == jobId;
	}
}
