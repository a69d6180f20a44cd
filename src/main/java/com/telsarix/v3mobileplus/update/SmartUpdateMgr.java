package com.telsarix.v3mobileplus.update;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telsarix.mobilecommon.UpdateMgmt.TelsaRixAuth.TelsaRixAuthMgr;
import com.telsarix.mobilecommon.UpdateMgmt.TelsaRixAuth.TelsaRixAuthResultValue;
import com.telsarix.mobilecommon.UpdateMgmt.EngineUpdate.UpdateManager;
import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Process-wide singleton. It queues update requests and runs them one at a time on background
 * threads.
 */
public class SmartUpdateMgr {

	private final String TAG = "V3MobilePlus 2.0/SmartUpdateMgr";

	private static SmartUpdateMgr instance = null;

	// 인증 결과 CODE
	final String AUTH_RESULT_REQ_REG = "50"; // 재등록 요청
	final String AUTH_RESULT_NOT_FOUND = "51"; // License 없음
	final String AUTH_RESULT_REG_OK = "52"; // 정상 검증완료
	final String AUTH_RESULT_BEFORE_EXPIRE = "53"; // License 만료 전
	final String AUTH_RESULT_EXPIRE = "55"; // License 만료
	final String AUTH_RESULT_NOTSERVICE = "56"; // 서비스 미이용중
	final String AUTH_RESULT_NOT_OSVER = "57"; // 미지원 OS 버전

	// [1]Related to update
	final String PROFILE_NAME = "profile.dat";
	final String FW_WHITELIST_NAME = "fwwhitelist.dat";

	// [2]Related to smart update
	final String PRODUCE_CODE = "0x8c";
	final String AHNUI_SECTION_ST = "V3M_ST_ANDROID";

	final String PRVIATE_UPDATE_DIR = "update";
	final String PRVIATE_PATCH_DIR = "patch";

	private Context mContext = null;
	private TelsaRixAuthResultValue mResultValue = null;
	private UpdateManager mCommonUpdateMgr = null;
	private Handler mUpdateResultHandler = null;
	private Queue<UpdateResult> mUpdateQueue = null;
	private boolean isSmartUpdate = false;

	/**
	 * Constructor (Private)
	 * 
	 * @param aCtx
	 *            : Current activity instance
	 */
	private SmartUpdateMgr(Context aCtx) {
		mContext = aCtx;
		mCommonUpdateMgr = new UpdateManager(mContext);
		mCommonUpdateMgr.initUpdateManager(AHNUI_SECTION_ST,
				PRVIATE_UPDATE_DIR);
		mUpdateQueue = new LinkedList<UpdateResult>();
	}

	/**
	 * get instance.
	 * 
	 * @param aCtx
	 *            : Current activity instance
	 * @return SmartUpdateMgr instance
	 */
	public static SmartUpdateMgr getInstance(Context aCtx) {
		if (instance == null) {
			synchronized (SmartUpdateMgr.class) {
				if (instance == null)
					instance = new SmartUpdateMgr(aCtx);
			}
		}

		return instance;
	}

	public synchronized int startUpdate(Handler aResultHandler,
			String aLicenseKey, String aPackageName) {
		int ret = 0;

		// A null or empty license, or a null handler, returns -1 and nothing is queued.
		if ((aLicenseKey != null) && (0 != aLicenseKey.length())
				&& (aResultHandler != null)) 
		{
			mUpdateResultHandler = aResultHandler;
			
			UpdateResult retValue = new UpdateResult();
			retValue.setLicense(aLicenseKey);
			retValue.setPkgName(aPackageName);
			// One queue entry per request. Each finished run polls exactly one entry, which keeps
			// requests and results in FIFO order.
			mUpdateQueue.offer(retValue);

			// Update가 실행 중인지 여부에 따라 Queue만 추가 할지 또는 Update 시작할지 판단.
			if (!isSmartUpdate) 
			{
				startBgSmartUpdate(aLicenseKey);
			}
		} else {
			ret = -1;
		}

		return ret;
	}

	/**
	 * 업데이트 시작 요청
	 * 
	 * @param aLicenseKey
	 * @return 업데이트 시작 결과
	 */
	private int startBgSmartUpdate(final String aLicenseKey) {
		int ret = 0;
		// This flag is set and cleared under the same lock that startUpdate holds, because
		// sendResultValue also takes it on the worker thread.
		isSmartUpdate = true;

		new Thread() {
			public void run() {
				int updateItem = 0;
				int resultErroValue = 0;
				// The result is reset for every run, so a later step never reads the previous
				// run's auth data.
				mResultValue = null;

				// [1]HTTP 주소 읽기
				String queryURL = getMakeQueryURL(aLicenseKey);
				if (queryURL == null) {
					resultErroValue = 104;
				}

				// [2]접속하여 AUTH된 Data 가져 오기
				if ((resultErroValue == 0)
						&& (-1 == requestTelsaRixAuth(queryURL))) {
					resultErroValue = 105;
				}

				// [3]Auth결과 체크 & 에러코드 처리
				if (resultErroValue == 0) {
					// Auth codes 52 and 53 give 0. Other known codes map to 100–103, and unknown
					// codes give 106.
					resultErroValue = getAuthResultValue(mResultValue
							.getTelsaRixAuthResultCode());
				}

				// [4]업데이트 진행
				if (resultErroValue == 0) {
					updateItem = startUpdateFile();
					// Error type 2 means the update stage ran. Error type 1 means the run stopped
					// at query or auth (errors 104–106, 100–103).
					sendResultValue(0,
							2,
							resultErroValue, updateItem);
				} else {
					sendResultValue(-1,
							1,
							resultErroValue, updateItem);
				}
			}
		}.start();

		return ret;
	}

	/**
	 * 업데이트 수행 결과 반환 함수
	 * 
	 * @param aResult
	 * @param aErrorType
	 * @param aErrorCode
	 * @param aUpdateItem
	 */
	private synchronized void sendResultValue(int aResult, int aErrorType, int aErrorCode,
			int aUpdateItem) {
		// Takes the entry added by the matching startUpdate call. The next queued license is then
		// started from this worker thread.
		UpdateResult resultValue = mUpdateQueue.poll();

		resultValue.setResult(aResult);
		resultValue.setErrorType(aErrorType);
		resultValue.setErrorCode(aErrorCode);
		resultValue.setUpdateItem(aUpdateItem);

		// 다운로드 완료 메시지 전달.
		if (mUpdateResultHandler != null) {
			Message msg = mUpdateResultHandler.obtainMessage();
			msg.what = 1;
			msg.obj = resultValue;
			mUpdateResultHandler.sendMessage(msg);
		}
		
		isSmartUpdate = false;
		
		// 처리되지 않은 Queue가 있는지 확인
		if(!mUpdateQueue.isEmpty())
		{
			UpdateResult queuedResult = mUpdateQueue.peek();
			// peek, not poll, because that run's own sendResultValue removes the entry.
			startBgSmartUpdate(queuedResult.getLicense());
		}
	}

	/**
	 * 다운로드 할 파일 정보 지정.
	 */
	private int startUpdateFile() {
		// Each step is reduced to its item bit or 0, so error codes never enter the mask. For
		// example, profile and engine updated gives 0x1 | 0x4 = 5.
		final int NO_UPDATE_ITEM = 0;

		// [1]프로파일 다운로드
		int profileResult = requestProfileDownload();
		profileResult = (profileResult == UpdateResult.ITEM_UPDATE_PROFILE) ? UpdateResult.ITEM_UPDATE_PROFILE
				: NO_UPDATE_ITEM;

		// [2]방화벽 화이트 리스트 다운로드
		int whitelistResult = requestWhiteListDownload();
		whitelistResult = (whitelistResult == UpdateResult.ITEM_UPDATE_FW_RULE) ? UpdateResult.ITEM_UPDATE_FW_RULE
				: NO_UPDATE_ITEM;

		// [3]엔진 다운로드
		int avengResult = requestEngineUpdate();
		avengResult = (avengResult == UpdateResult.ITEM_UPDATE_AV_ENGINE) ? UpdateResult.ITEM_UPDATE_AV_ENGINE
				: NO_UPDATE_ITEM;

		return profileResult | whitelistResult | avengResult;
	}

	/**
	 * Auth 결과 판단
	 * 
	 * @param aAuthResult
	 *            : Auth 결과 code
	 * @return REG OK - 0, 나머지 Error Code
	 */
	private int getAuthResultValue(String aAuthResult) {
		// A null auth code returns -1, which also counts as an error.
		int ret = -1;

		if (aAuthResult != null) {
			if (aAuthResult.equals(AUTH_RESULT_REG_OK)
					|| aAuthResult.equals(AUTH_RESULT_BEFORE_EXPIRE)) {
				ret = 0;
			} else if (aAuthResult.equals(AUTH_RESULT_NOT_FOUND)) {
				ret = 100;
			} else if (aAuthResult.equals(AUTH_RESULT_EXPIRE)) {
				ret = 101;
			} else if (aAuthResult.equals(AUTH_RESULT_NOTSERVICE)) {
				ret = 102;
			} else if (aAuthResult.equals(AUTH_RESULT_NOT_OSVER)) {
				ret = 103;
			} else {
				ret = 106;
			}
		}

		return ret;
	}

	/**
	 * 현재 라이센스 정보와 제품 정보를 이용하여 http Auth주소 생성
	 */
	private String getMakeQueryURL(String aLicenseKey) {
		String ret = null;

		MakeQueryProduct makeQuery = new MakeQueryProduct(aLicenseKey,
				mContext);
		ret = makeQuery.getRequestAuthQuery();

		return ret;
	}

	/**
	 * Auth서버에 접속하여 프로파일 URL, 업데이트 URL, 화이트리스트 URL, 패치 URL 및 버전 정보 획득
	 * 
	 * @param aQueryURL
	 * @return 실패 시 -1, 성공시 0
	 */
	private int requestTelsaRixAuth(String aQueryURL) {
		int ret = 0;

		TelsaRixAuthMgr telsaRixAuth = new TelsaRixAuthMgr();
		mResultValue = telsaRixAuth.startTelsaRixAuth(aQueryURL);

		if (mResultValue != null) {
			PreferenceMgr pMgr = new PreferenceMgr(mContext);
			// The patch URL is stored for SmartPatchMgr, even when it is null.
			pMgr.setStringValue("patchurl",
					mResultValue.getPatchURL());
		} else {
			ret = -1;
		}

		return ret;
	}

	/**
	 * 프로파일 다운로드 및 설치하는 함수
	 */
	private int requestProfileDownload() {
		// 203 means no newer profile. 202 means the download or validation failed. If only the
		// replace fails, the result stays 203.
		int ret = 203;

		File updateDir = mContext.getDir(PRVIATE_UPDATE_DIR,
				Context.MODE_PRIVATE);
		String profilePath = updateDir.getAbsolutePath() + "/" + PROFILE_NAME;

		// [1] 기존 프로파일 버전과 서버의 프로파일 버전을 비교한다.
		if (SmartUpdateFileList.isNewProfileVersion(mContext,
				mResultValue.getProfileVerion())) {
			// [2] 프로파일을 다운로드한다.
			if (-1 != mCommonUpdateMgr.updateFileDownLoad(
					mResultValue.getProfileURL(), PROFILE_NAME, null)) {
				// [3] 올바른 프로파일인지 확인한다.
				if (true == SmartUpdateFileList.isValidFile(profilePath)) {
					// [4] 다운로드한 파일로 교체하고 버전을 저장한다.
					if (-1 != mCommonUpdateMgr.replaceUpdateFile(PROFILE_NAME,
							PROFILE_NAME, null)) {
						PreferenceMgr pMgr = new PreferenceMgr(mContext);
						// The revision is saved only after a successful replace. A failed replace
						// leaves the old revision, so the next run tries again.
						pMgr.setIntValue("profilerevision",
								Integer.valueOf(mResultValue.getProfileVerion()));

						ret = UpdateResult.ITEM_UPDATE_PROFILE;
					}
				} else {
					ret = 202;
				}
			} else {
				ret = 202;
			}

			// The downloaded copy is removed whatever the outcome, once a newer version was
			// attempted.
			new File(profilePath).delete();
		}

		return ret;
	}

	/**
	 * 화이트리스트 다운로드 및 설치하는 함수
	 */
	private int requestWhiteListDownload() {
		// Same scheme as the profile step: 205 means no newer list, and 204 means the download or
		// validation failed.
		int ret = 205;

		File updateDir = mContext.getDir(PRVIATE_UPDATE_DIR,
				Context.MODE_PRIVATE);
		String whitelistPath = updateDir.getAbsolutePath() + "/"
				+ FW_WHITELIST_NAME;

		if (SmartUpdateFileList.isNewWhiteListVersion(mContext,
				mResultValue.getWhiteListVerion())) {
			if (-1 != mCommonUpdateMgr.updateFileDownLoad(
					mResultValue.getWhiteListURL(), FW_WHITELIST_NAME, null)) {
				if (true == SmartUpdateFileList.isValidFile(whitelistPath)) {
					if (-1 != mCommonUpdateMgr.replaceUpdateFile(
							FW_WHITELIST_NAME, FW_WHITELIST_NAME, null)) {
						PreferenceMgr pMgr = new PreferenceMgr(mContext);
						pMgr.setIntValue("whitelistrevision",
								Integer.valueOf(mResultValue
										.getWhiteListVerion()));

						ret = UpdateResult.ITEM_UPDATE_FW_RULE;
					}
				} else {
					ret = 204;
				}
			} else {
				ret = 204;
			}

			new File(whitelistPath).delete();
		}

		return ret;
	}

	/**
	 * 엔진 다운 로드
	 */
	private int requestEngineUpdate() {
		int ret = 0;

		ret = mCommonUpdateMgr.startEngineSmartUpdate(mResultValue
				.getUpdateURL());
		if (-1 != ret) {
			if (true == mCommonUpdateMgr.isExistUpdateFile()) {
				ret = UpdateResult.ITEM_UPDATE_AV_ENGINE;
			}
		} else {
			// 200 marks a failed engine update. A success with no update file returns the
			// manager's own value, which then becomes 0 in the mask.
			ret = 200;
		}

		return ret;
	}

}
