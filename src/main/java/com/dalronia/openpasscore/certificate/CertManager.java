/*
 * Routes certificate work for the app. It starts the issue, import, export and update activities,
 * and turns the certificates cached in TotalCertManager into JSON or UI maps. It saves certificate
 * records through the DAOs and performs signing, random retrieval and user verification. Signing
 * flows from authByKnowledgeBase, authByBiometric or cloudSign into the private genPrivateDataByte
 * overloads, which pick either the local KSSign path (year type 1 with auth type 11) or the
 * SecureStorageWrapper/TapInterface path. Most sign and verify outcomes go to callbacks as a
 * result code, where 0 is success, plus a message. Cert and key pairs can be staged in a
 * preference set by saveCertIntoPreferences and later imported by importCertFromPreferences.
 */
package com.dalronia.openpasscore.certificate;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.biometric.BiometricPrompt;

import com.selvetra.ks.KSCertificate;
import com.selvetra.ks.KSCertificateManager;
import com.zenvotro.cert.ca.KSException;
import com.selvetra.ks.KSSign;
import com.dalronia.cloud.Bio;
import com.dalronia.cloud.KSCertificateExt;
import com.dalronia.openpass.sksystemcrypto.SKAppE2E;
import com.dalronia.openpass.sksystemcrypto.SKUtil;
import com.dalronia.openpasscore.SecureStorageWrapper;
import com.dalronia.openpasscore.TapInterface;
import com.dalronia.openpasscore.application.activity.ActivityMain;
import com.dalronia.openpasscore.common.Constant;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.common.SKCallback;
import com.dalronia.openpasscore.database.dao.CertDetailDAO;
import com.dalronia.openpasscore.database.dao.CertMasterDAO;
import com.dalronia.openpasscore.database.dao.CertUseHistoryDAO;
import com.dalronia.openpasscore.database.dao.OtpMasterDAO;
import com.dalronia.openpasscore.devtool.DebugHelper;
import com.dalronia.openpasscore.service.ClientContext;
import com.dalronia.openpasscore.service.response.ServiceResponser;
import com.dalronia.openpasscore.util.AuthenticationHelper;
import com.dalronia.openpasscore.util.BiometricHelper;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.PreferencesUtil;
import com.dalronia.openpasscore.util.StringUtil;
import com.dalronia.openpasscore.util.Util;
import com.dalronia.openpasscore.webview.JavaScriptApi;
import com.dalronia.openpasscore.webview.JavaScriptInterface;
import com.dalronia.openpasscore.webview.WvPopupHandler;
import com.zenvotro.cert.ca.ProtectedData;
import com.zenvotro.cert.ca.SecureData;
import com.seltavel.cloud.CloudAPIException;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import android.annotation.SuppressLint;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Almost everything is static. getInstance creates one shared instance lazily on the first call,
 * and only the activity-launching request methods need that instance.
 */
public class CertManager {
	private static final String TAG = "CertManager";

	/**
	 * Key alias used for biometric authentication, set by makeFingerCert. It is either the alias
	 * stored in CertDetailDAO or a newly generated 14-digit timestamp alias. It stays set after
	 * the call, and each later makeFingerCert call overwrites it.
	 */
	public static String alias = null;
	/**
	 * Raw RSA public key bytes for alias, either read back from the keystore or returned when a
	 * new key pair is generated in makeFingerCert.
	 */
	public static byte[] fpub = null;

	private static CertManager instance = null;

	public interface CallbackBytes {
		void onResult(int resultCode, String resultMessage, byte[]... bytes);
	}

	/**
	 * vecBytes holds one result per input item, in input order. otherInfos carries extras: the
	 * attestation alias bytes in authByBiometric, and the cloud message bytes in cloudSign for
	 * apiNo 154.
	 */
	public interface CallbackBytesList {
		void onResult(int resultCode, String resultMessage, Vector<byte[]> vecBytes, byte[]... otherInfos);
	}

	public interface Callback {
		void onResult(int resultCode, String resultMessage);
	}

	/**
	 * Receives the single signed result of one private cloudSign call.
	 */
	public interface CallbackBinData {
		void onResult(byte[] binSignData);
	}

	/**
	 * Receives the failure of one private cloudSign call in place of a result.
	 */
	public interface CallbackException {
		void onResult(Exception e);
	}

	public static CertManager getInstance() {
		if (instance == null) {
			instance = new CertManager();
		}
		return instance;
	}

	/**
	 * Takes one of three routes. isToMember registers an OTP through TapInterface and answers at
	 * once through ServiceResponser. yearType 1 or 5 starts a billing activity whose outcome
	 * arrives in onActivityResult with request code 778 or 788. Any other yearType skips billing
	 * entirely. otpPin must be non-null, because equals is called on it in every route except the
	 * last.
	 */
	public void requestCertIssueBilling(String certPwd, String autoBankPwd, String otpPin, int yearType, boolean isToMember) {
		if (isToMember) {
			// The builder carries response code 226. Every outcome in this branch sets a result on
			// it and sends it through the shared ServiceResponser.
			ServiceResponser.Builder svcResponser = new ServiceResponser.Builder(226);
			ServiceResponser svcResp = ServiceResponser.getInstance();

			// When open fails, only the error is sent. TapInterface.close and the clearing of the
			// OTP fields below still run on both paths.
			if (!TapInterface.open()) {
				svcResponser.setResult(-1, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_TAP_ACCESS_FAILED));
				svcResp.response(svcResponser);
			} else {
				SecureData secData;
				// "NEW" selects the new secure data; any other value selects the old one.
				if (otpPin.equals("NEW")) {
					secData = ActivityMain.mSecureDataNew;
				} else {
					secData = ActivityMain.mSecureDataOld;
				}

				try {
					byte[] pin = secData.getData();
					// The OTP id, server public key and server random are held encrypted in
					// JavaScriptInterface static fields and are decrypted here. The id bytes
					// become the subject DN used for every record below.
					byte[] otpId = SKAppE2E.getInstance().decrypt(JavaScriptInterface.mOtpId);
					byte[] svrPubKey = SKAppE2E.getInstance().decrypt(JavaScriptInterface.mOtpSvrPubKey);
					byte[] svrRandom = SKAppE2E.getInstance().decrypt(JavaScriptInterface.mOtpSvrRandom);

					String id = new String(otpId);
					// Any stored certificate under the same id is removed first, so the new OTP
					// record replaces it rather than sitting beside it.
					deleteCertificate(id);

					// A usable result has at least three arrays. Index 0 is stored base64 as the
					// identifier, index 1 goes out as the OTP public key and index 2 as the
					// response data. The pin and server values are zeroed right after the call,
					// whatever it returned.
					byte[][] otp = TapInterface.registerOTP(pin, svrPubKey, svrRandom);
					Util.memFillZero(pin, svrPubKey, svrRandom);
					// A null or short result fails the request and also finishes the current
					// activity, unlike the other failure branches.
					if (otp == null || otp.length < 3) {
						svcResponser.setResult(-1, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_OTP_ISSUE_FAILED));
						svcResp.response(svcResponser);
						Global.getInstance().finishActivity();
					} else {
						ClientContext ctx = Global.getInstance().getClientContext();
						// Saves auth type 12 with category "otp" and store type "tap", with an
						// empty certificate and serial. Because the category is "otp",
						// saveNewCertData also refreshes the cached certificate. Its boolean
						// result is not checked; the response depends only on the OTP master save
						// below.
						saveNewCertData(id, "", "", 12, "",
								SKUtil.bin2b64(otp[0]), "otp", "", "tap");
						OtpMasterDAO dao = new OtpMasterDAO();
						boolean masterRes = dao.saveOrUpdateOtpMasterData(id, ctx.getCompanyID(), ctx.getCompanyName(), ctx.getAppID(), SKUtil.bin2b64(otp[0]));

						// Usage history is submitted only when the OTP master row was saved, and
						// before the success response is sent.
						if (masterRes) {
							SecureStorageWrapper.getInstance().saveAndSubmitUseHistory(Constant.PRODUCT_TYPE.OTP, "tap");
							svcResponser.setResult(0, StringUtil.getMessage(StringUtil.MSG_LIST.COMMON_MSG_COMPLETED))
									.setIdentifier(id).setData(otp[2]).setOtpPublicKey(otp[1]);
							svcResp.response(svcResponser);
						} else {
							svcResponser.setResult(-1, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_OTP_ISSUE_FAILED));
							svcResp.response(svcResponser);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					svcResponser.setResult(-1, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_OTP_ISSUE_FAILED));
					svcResp.response(svcResponser);
				}
			}

			// Runs on every isToMember path, including a failed open and a caught exception, so
			// the OTP fields never outlive one request.
			TapInterface.close();
			JavaScriptInterface.mOtpId = null;
			JavaScriptInterface.mOtpSvrRandom = null;
			JavaScriptInterface.mOtpSvrPubKey = null;
		}
		else if (yearType == 1) {
			Intent intent = new Intent(Global.getInstance().getActivityContext(), ActivityCertIssueBilling.class);
			intent.putExtra("reference", certPwd);
			intent.putExtra("authcode", autoBankPwd);
			if (otpPin.equals("NEW")) {
				intent.putExtra("password", ActivityMain.mSecureDataNew1);
			}
			else {
				intent.putExtra("password", ActivityMain.mSecureDataOld);
			}
			Global.getInstance().getActivity().startActivityForResult(intent, 778);
		} else if (yearType == 5) {
			Intent intent = new Intent(Global.getInstance().getActivityContext(), ActivityCertIssueBillingTZ.class);
			intent.putExtra("reference", certPwd);
			intent.putExtra("authcode", autoBankPwd);
			if (otpPin.equals("NEW")) {
				intent.putExtra("password", ActivityMain.mSecureDataNew);
			}
			else {
				intent.putExtra("password", ActivityMain.mSecureDataOld);
			}
			Global.getInstance().getActivity().startActivityForResult(intent, 788);
		} else {
			// 과금 처리 없이 결과를 바로 전달
			ActivityMain instance = Global.getInstance().getActivityMain();
			// The result code -1 equals Activity.RESULT_OK, so ActivityMain treats the call as a
			// successful 788 billing result. If no ActivityMain is available, nothing happens.
			if (instance != null) {
				instance.onActivityResult(788, -1, null);
			}
		}
	}

	/**
	 * Both import requests share one request code; only the "import" extra (1 or 2) tells the
	 * activity which mode to run.
	 */
	public void requestCertImport1() {
		Intent intent = new Intent(Global.getInstance().getActivityContext(), ActivityICRPImport.class);
		intent.putExtra("import", 1);
		Global.getInstance().getActivity().startActivityForResult(intent, Constant.ACTIVITY_REQUEST_ICRP_IMPORT);
	}

	public void requestCertImport2() {
		Intent intent = new Intent(Global.getInstance().getActivityContext(), ActivityICRPImport.class);
		intent.putExtra("import", 2);
		Global.getInstance().getActivity().startActivityForResult(intent, Constant.ACTIVITY_REQUEST_ICRP_IMPORT);
	}

	/**
	 * The alias is sent as "subjectDn", and the year type, portal id and organ id as num1 to num3.
	 */
	public void requestCertExport(String alias, String yearType, String portalId, String organId) {
		Intent intent = new Intent(Global.getInstance().getActivityContext(), ActivityICRPExport.class);
		intent.putExtra("subjectDn", alias);
		intent.putExtra("num1", yearType);
		intent.putExtra("num2", portalId);
		intent.putExtra("num3", organId);
		Global.getInstance().getActivity().startActivityForResult(intent, Constant.ACTIVITY_REQUEST_ICRP_EXPORT);
	}

	/**
	 * new_password is added only when secDataNew is non-null, so the activity sees the extra as
	 * absent rather than null. The result returns with request code 780.
	 */
	public void requestCertUpdateBilling(String alias, int authType, SecureData secDataOld, SecureData secDataNew) {
		Intent intent = new Intent(Global.getInstance().getActivityContext(), ActivityCertUpdateBilling.class);
		intent.putExtra("subjectDn", alias);
		intent.putExtra("authType", authType);
		intent.putExtra("old_password", secDataOld);
		if (secDataNew != null) {
			intent.putExtra("new_password", secDataNew);
		}
		Global.getInstance().getActivity().startActivityForResult(intent, 780);
	}

	/**
	 * Returns BiometricHelper's support status code unchanged.
	 */
	public static int isFingerPrintSupport() {
		BiometricHelper helper = new BiometricHelper(Global.getInstance().getActivityContext());
		return helper.isBioSupported();
	}

	/**
	 * Returns the constant 0 without any check.
	 */
	public static int isPinSupport() {
		return 0;
	}

	/**
	 * Lists every cached certificate, including expired and cloud ones, as subject DN, serial and
	 * registered auth list. An exception stops the loop, but the entries added so far are still
	 * returned.
	 */
	public static JSONArray getBriefCertsInfo() {
		JSONArray _requestInfoArray = new JSONArray();

		try {
			for (TotalCert cert : TotalCertManager.mCerts) {
				JSONObject certInfo = new JSONObject();
				certInfo.put("subjectDn", cert.getSubjectDn());
				certInfo.put("serial", cert.getSerialNumberInt());
				certInfo.put("regAuthList", cert.getRegisteredAuth());
				_requestInfoArray.put(certInfo);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "[getBriefCertsInfo] ERR: " + e);
			e.printStackTrace();
		}

		return _requestInfoArray;
	}

	/**
	 * Keeps only non-expired, non-cloud certificates and puts the sign certificate and key in hex.
	 * The kmCert and kmKey keys appear only when those arrays are non-null and non-empty. As
	 * above, an exception returns whatever was built before it.
	 */
	public static JSONArray getNpkiCerts() {
		JSONArray certArray = new JSONArray();

		try {
			for (TotalCert cert : TotalCertManager.mCerts) {
				if (!cert.isExpired() && !cert.isCloud()) {
					JSONObject certInfo = new JSONObject();
					certInfo.put("subjectDn", cert.getSubjectDn());
					certInfo.put("serial", cert.getSerialNumberInt());
					certInfo.put("userCert", SKUtil.bin2hex(cert.getBinSignCert()));
					certInfo.put("userKey", SKUtil.bin2hex(cert.getBinSignKey()));
					byte[] binKmCert = cert.getBinKmCert();
					if (binKmCert != null && binKmCert.length > 0) {
						certInfo.put("kmCert", SKUtil.bin2hex(binKmCert));
					}
					byte[] binKmKey = cert.getBinKmKey();
					if (binKmKey != null && binKmKey.length > 0) {
						certInfo.put("kmKey", SKUtil.bin2hex(binKmKey));
					}
					certArray.put(certInfo);
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "[getNpkiCerts] ERR: " + e);
			e.printStackTrace();
		}

		return certArray;
	}

	/**
	 * Returns "$Cert=..$Key=.." plus "$KmCert=..$KmKey=.." when a KM cert exists. Only the local
	 * (kind 0) password certificate is used. A missing local or password entry gets the 1105
	 * response.
	 */
	public static String getP58(String subjectDn) {
		TotalCert totalCert = getCert(subjectDn, 0);
		// Each step can be null: no local TotalCert, no type-11 entry, or an entry without a
		// certificate. All three lead to the same failure branch.
		KSCertificateExt certExt = totalCert == null ? null : totalCert.getCert(11);
		KSCertificate cert = certExt == null ? null : certExt.cert;
		if (cert == null) {
			JavaScriptApi.responseSignFail(1105, "", "", 0);
			return null;
		}
		return "$Cert=" + SKUtil.bin2b64(cert.getCertByteArray()) + "$Key=" + SKUtil.bin2b64(cert.getKeyByteArray())
				+ (cert.getKmCertByteArray() != null
				? "$KmCert=" + SKUtil.bin2b64(cert.getKmCertByteArray()) + "$KmKey=" + SKUtil.bin2b64(cert.getKmKeyByteArray())
				: "");
	}

	/**
	 * The bytes are parsed only to get the subject DN, and the lookup is for the local kind 0. A
	 * parse failure is printed and gives null.
	 */
	public static TotalCert getCert(byte[] binCert) {
		try {
			return TotalCertManager.getTotalCertificate(new KSCertificate(binCert, "").getSubjectDn(), 0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static TotalCert getCert(String subjectDn, int certKind) {
		return TotalCertManager.getTotalCertificate(subjectDn, certKind);
	}

	/**
	 * Looks up both kinds, and a cloud entry (kind 1) wins over a local one (kind 0). With both
	 * stored, the cloud certificate is returned; with neither, null.
	 */
	public static TotalCert getCert(String subjectDn) {
		TotalCert localCert = TotalCertManager.getTotalCertificate(subjectDn, 0);
		TotalCert cloudCert = TotalCertManager.getTotalCertificate(subjectDn, 1);
		if (cloudCert != null) {
			return cloudCert;
		}
		return localCert;
	}

	/**
	 * Returns the certificate only when it holds an entry for authType. For example, a cert with
	 * only a type-11 entry gives null for authType 13.
	 */
	@Nullable
	public static TotalCert getCert(String subjectDn, int authType, int certKind) {
		TotalCert cert = getCert(subjectDn, certKind);
		if (cert != null && cert.hasCert(authType)) {
			return cert;
		}
		return null;
	}

	/**
	 * Each TotalCert chosen by type and roots becomes one UI map, in the order
	 * getTotalCertificateList returns.
	 */
	public static List<Map<String, String>> getCertList(int type, HashSet<String> roots) {
		LogUtil.d(TAG, " > getCertList( " + type + " )");

		List<Map<String, String>> certList = new ArrayList<>();

		for (TotalCert c : TotalCertManager.getTotalCertificateList(type, roots)) {
			certList.add(getCertInfoForUI(c));
		}

		return certList;
	}

	/**
	 * isCloudCert 0 keeps only local certificates and 1 keeps only cloud ones; any other value
	 * returns an empty list.
	 */
	public static List<Map<String, String>> getCertList(int type, int isCloudCert, HashSet<String> roots)
	{
		LogUtil.d(TAG, " > getCertList( " + type + " )");

		List<Map<String, String>> certList = new ArrayList<>();

		for (TotalCert c : TotalCertManager.getTotalCertificateList(type, roots)) {
			if (isCloudCert == 0 && !c.isCloud()) {
				certList.add(getCertInfoForUI(c));
			} else if (isCloudCert == 1 && c.isCloud()) {
				certList.add(getCertInfoForUI(c));
			}
		}

		return certList;
	}

	/**
	 * Every value is a String. isTrustzone and authFailCount are fixed at "0" whatever the
	 * certificate holds. The flags mix formats: isExpired is Y/N, isOTP is 1/0, and isExpiredTime
	 * is the boolean text. passwordYn, pinYn, fingerYn and patternYn report entries for auth types
	 * 11 to 14.
	 */
	public static Map<String, String> getCertInfoForUI(TotalCert cert) {
		LogUtil.d(TAG + " > " + "getCertInfoForUI() : " + cert.getSubjectDn());

		Map<String, String> data = new HashMap<>();

		data.put("isTrustzone", "0");
		data.put("certType", cert.getCertStorageType());
		data.put("version", cert.getVersion());
		data.put("signatureAlgorithm", cert.getSignatureAlgorithm());
		data.put("subjectName", cert.getSubjectName());
		data.put("subjectDn", cert.getSubjectDn());
		data.put("issuerName", cert.getIssuerName());
		data.put("issuerDn", cert.getIssuerDn());
		data.put("issuerCn", cert.getIssuerCn());
		data.put("issuerOrg", cert.getIssuerOrg());
		data.put("notBefore", cert.getNotBefore());
		data.put("notAfter", cert.getNotAfter());
		data.put("isExpiredTime", "" + cert.isExpiredTime());
		data.put("oid", cert.getOID());
		data.put("policy", cert.getPolicy());
		data.put("policyNum", cert.getPolicyNumString());
		data.put("publicKeyHex", cert.getPublicKeyHexUpper());
		data.put("voidMsgHex", cert.getVidMsgHexUpper());
		data.put("certHashHex", cert.getCertHashHex());
		data.put("certHashSha1Hex", cert.getHashedCertHex());
		data.put("serialNumberInt", cert.getSerialNumberInt());
		data.put("isExpired", cert.isExpired() ? "Y" : "N");
		data.put("certUserNotice", cert.getUserNotice());
		data.put("isOTP", cert.isOTP() ? "1" : "0");
		data.put("lastAuthType", "" + cert.getLastAuthType());
		data.put("authFailCount", "0");

		data.put("passwordYn", cert.hasCert(11) ? "Y" : "N");
		data.put("pinYn", cert.hasCert(12) ? "Y" : "N");
		data.put("fingerYn", cert.hasCert(13) ? "Y" : "N");
		data.put("patternYn", (cert.hasCert(14)) ? "Y" : "N");

		return data;
	}

	private static boolean saveCertDetailData(String subjectDn, int authType, @NonNull String authValue, @NonNull String identifier, @NonNull String storeType) {
		CertDetailDAO dao = new CertDetailDAO();
		return dao.saveOrUpdateCertDetailData(subjectDn, authType, authValue, identifier, storeType);
	}

	/**
	 * saveNewCertData passes its category as authValue and its categoryValue as storeType, so
	 * those two DAO columns receive the category pair.
	 */
	private static boolean saveCertMasterData(String subjectDn, String certBase64, String serialNumber, int authType, String authValue, String storeType) {
		CertMasterDAO dao = new CertMasterDAO();
		return dao.saveOrUpdateCertMasterData(subjectDn, certBase64, serialNumber, authType, authValue, storeType);
	}

	/**
	 * Takes the subject DN, base64 certificate and serial from the KSCertificate. A null
	 * identifier is stored as an empty string.
	 */
	public static boolean saveNewCertData(KSCertificate certificate, int authType, @NonNull String authValue, byte[] identifier, @NonNull String category, @NonNull String categoryValue, @NonNull String storeType) {
		String identifierBase64 = identifier == null ? "" : SKUtil.bin2b64(identifier);
		return saveNewCertData(certificate.getSubjectDn(), SKUtil.bin2b64(certificate.getCertByteArray()),
				certificate.getSerialNumberInt(), authType, authValue, identifierBase64, category, categoryValue, storeType);
	}

	private static boolean saveNewCertData(String subjectDn, String certBase64, String serialNumber, int authType, @NonNull String authValue,
			@NonNull String identifier, @NonNull String category, @NonNull String categoryValue, @NonNull String storeType) {
		// A master row is kept only when its detail row also saved; a failed detail save deletes
		// the master before the next try. Example: master saves, detail fails, master is deleted,
		// the loop retries, and a second detail failure returns false.
		boolean saved = false;
		// 최대 2회까지 저장을 시도
		for (int i = 0; i < 2 && !saved; i++) {
			saved = saveCertMasterData(subjectDn, certBase64, serialNumber, authType, category, categoryValue);
			if (saved) {
				saved = saveCertDetailData(subjectDn, authType, authValue, identifier, storeType);
				if (!saved) {
					new CertMasterDAO().deleteCertMasterData(subjectDn);
				}
			}
		}
		// The OTP cache refresh runs whether or not the save succeeded.
		if (category.equals("otp")) {
			TotalCertManager.refreshCert(subjectDn, authType);
		}
		return saved;
	}

	/**
	 * Requires an existing TotalCert of that kind; otherwise it returns false without writing. The
	 * cache is refreshed before the detail row is written: OTP certificates by subject DN, others
	 * by their KSCertificate.
	 */
	public static boolean saveNewCertDetailData(String subjectDn, int authType, @NonNull String authValue, byte[] identifier, int certKind, String storeType) {
		TotalCert cert = getCert(subjectDn, certKind);
		if (cert == null) {
			return false;
		}
		if (cert.isOTP()) {
			TotalCertManager.refreshCert(subjectDn, authType);
		} else {
			TotalCertManager.refreshCert(cert.getCert(), authType);
		}
		return saveCertDetailData(subjectDn, authType, authValue, identifier == null ? "" : SKUtil.bin2b64(identifier), storeType);
	}

	/**
	 * certYearType is passed as the second argument of getTotalCertificate, the same position the
	 * other lookups use for the kind. A missing certificate gives false.
	 */
	public static boolean removeAuthType(String subjectDn, int authType, int certYearType) {
		TotalCert cert = TotalCertManager.getTotalCertificate(subjectDn, certYearType);
		if (cert != null) {
			return cert.deleteCert(authType);
		}
		return false;
	}

	/**
	 * Year type 1 keeps only type 11 and year type 5 keeps only type 12, removing the other three
	 * on the local (kind 0) certificate. Individual removal results are ignored; the method
	 * returns true for 1 or 5 and false for any other value.
	 */
	public static boolean removeOldAuthCertificates(String subjectDn, int certYearType) {
		switch (certYearType) {
			case 1:
				removeAuthType(subjectDn, 13, 0);
				removeAuthType(subjectDn, 12, 0);
				removeAuthType(subjectDn, 14, 0);
				return true;
			case 5:
				removeAuthType(subjectDn, 13, 0);
				removeAuthType(subjectDn, 11, 0);
				removeAuthType(subjectDn, 14, 0);
				return true;
		}
		return false;
	}

	/**
	 * Builds c1, then len-2 copies of c2, then c1, and returns it base64. Example: len 5 gives c1
	 * c2 c2 c2 c1. len must be at least 2: 1 makes Arrays.fill throw because fromIndex 1 exceeds
	 * toIndex 0, and 0 fails at the first index write.
	 */
	public static String generateDummyForHashSign(int len, byte c1, byte c2) {
		byte[] dummy = new byte[len];
		dummy[len - 1] = c1;
		dummy[0] = c1;
		Arrays.fill(dummy, 1, len - 1, c2);
		return SKUtil.bin2b64(dummy);
	}

	/**
	 * Year type 1 with auth type 11 gets the random from KSCertificateManager using the SecureData
	 * itself. All other cases copy the auth value and ask SecureStorageWrapper.vidRandom, then
	 * read its last error. On success each plain item becomes "$dn=<dn>$data=<b64 item>$r=<b64
	 * random>", all sharing one random.
	 */
	public static void getRandom(@NonNull TotalCert cert, int authType, Object authValue, Vector<byte[]> vecPlainData, CallbackBytesList cb) {
		byte[] random = null;
		WvPopupHandler wvPopupHandler = Global.getInstance().getWVPopupHandler();
		byte[] copiedAuthValue = null;
		int errorCode = -1;

		if (cert.getCertYearType() == 1 && 11 == authType) {
			if (!(authValue instanceof SecureData)) {
				cb.onResult(-1, "잘못된 파라메터입니다.", null);
				return;
			}

			SecureData sd = (SecureData)authValue;

			wvPopupHandler.updateSignProgressMsg(WvPopupHandler.SIGN_STEP_SIGNING);
			KSCertificate c = cert.getCert(authType).cert;
			random = KSCertificateManager.getRandom(c, sd);
		}
		else {
			// A getData failure is only logged, and copiedAuthValue stays null, so the parameter
			// check below reports it. For type 14 the converted value replaces the copy, and the
			// copy is zeroed.
			if (AuthenticationHelper.isKnowledgebaseAuthentication(authType)) {
				if (authValue instanceof SecureData) {
					SecureData sd = (SecureData) authValue;
					try {
						copiedAuthValue = sd.getData();
						if (authType == 14) {
							byte[] tmp = AuthenticationHelper.getInstance().convertPatternAuthValue(copiedAuthValue);
							Util.memFillZero(copiedAuthValue);
							copiedAuthValue = tmp;
						}
					} catch (Exception e) {
						LogUtil.e(TAG, e.getMessage());
					}
				}
			} else {
				// Non-knowledge-based values must be byte arrays and are copied; any other type
				// leaves the copy null.
				if (authValue instanceof byte[]) {
					byte[] sd = (byte[]) authValue;
					copiedAuthValue = new byte[sd.length];
					System.arraycopy(authValue, 0, copiedAuthValue, 0, copiedAuthValue.length);
				}
			}

			wvPopupHandler.updateSignProgressMsg(WvPopupHandler.SIGN_STEP_TA_OPEN);
			if (copiedAuthValue == null) {
				cb.onResult(-1, "잘못된 파라메터입니다.", null);
				return;
			}

			wvPopupHandler.updateSignProgressMsg(WvPopupHandler.SIGN_STEP_SIGNING);
			random = SecureStorageWrapper.getInstance().vidRandom(cert, authType, copiedAuthValue);

			// Only copies taken from SecureData are zeroed here.
			if (AuthenticationHelper.isKnowledgebaseAuthentication(authType)) {
				Util.memFillZero(copiedAuthValue);
			}

			errorCode = SecureStorageWrapper.getInstance().getLastErr();
		}

		// 1120 maps to the TAP access message; other codes are shown in brackets. On the
		// year-type-1 path errorCode stays -1, so a failure there reads "(-1)".
		if (random == null) {
			if (1120 == errorCode) {
				cb.onResult(-1, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_TAP_ACCESS_FAILED), null);
			} else {
				cb.onResult(-1, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_RETRIEVE_CERT_RANDOM_FAILED) + "\n(" + errorCode + ")", null);
			}
			return;
		}

		Vector<byte[]> randomData = new Vector<>(vecPlainData.size());
		for (int i = 0; i < vecPlainData.size(); i++) {
			byte[] plainData = vecPlainData.get(i);
			String output = "$dn=" + cert.getSubjectDn() + "$data=" + SKUtil.bin2b64(plainData) + "$r=" + SKUtil.bin2b64(random);

			randomData.add(i, output.getBytes());
		}
		cb.onResult(0, "성공", randomData);
	}

	/**
	 * Signs the items in order through genPrivateDataByte, each with the hash at the same index,
	 * or null when vecHash is null or shorter. Example: 3 items with 1 hash sign items 2 and 3
	 * without a hash. The first failure stops the loop and sends one error callback. The success
	 * callback fires only when every item signed, and the sign timer is reset either way.
	 */
	public static void authByKnowledgeBase(int apiNo, Vector<byte[]> vecPlainData, @NonNull TotalCert cert, int authType, SecureData secData, @Nullable Vector<byte[]> vecHash, CallbackBytesList cb) {
		cert.setLastAuthType(authType);

		Vector<byte[]> signedData = new Vector<>(vecPlainData.size());
		for (int i = 0; i < vecPlainData.size(); i++) {
			try {
				byte[] hash = vecHash != null && vecHash.size() > i ? vecHash.get(i) : null;
				byte[] singleSignedData = genPrivateDataByte(apiNo, cert, authType, vecPlainData.get(i), hash, secData);
				DebugHelper.printElapsedTime(DebugHelper.TIMER_SIGN, null, ": sign completed-" + (i + 1));
				signedData.add(i, singleSignedData);
			} catch (SignException se) {
				signedData = null;
				DebugHelper.printElapsedTime(DebugHelper.TIMER_SIGN, null, ": sign failed-" + (i + 1));
				cb.onResult(se.getCode(), se.getMessage(), null);
				break;
			} catch (Exception ex) {
				DebugHelper.printElapsedTime(DebugHelper.TIMER_SIGN, null, ": sign failed-" + (i + 1));
				LogUtil.e(TAG, ex.toString());

				// Other exceptions report -1 with an OTP-specific message for apiNo 244. They also
				// pass the partial list of items signed before the failure, and only then clear it
				// so the success callback is skipped.
				int errCode = -1;
				String errMsg = (apiNo == 244) ?
						String.format(StringUtil.getMessage(StringUtil.MSG_LIST.ERR_OTP_MAKE_VALUE_FAILED_WITH_DESC), ex.getMessage()) :
						String.format(StringUtil.getMessage(StringUtil.MSG_LIST.ERR_SIGN_FAILED_WITH_DESC), ex.getMessage());
				cb.onResult(errCode, errMsg, signedData);
				signedData = null;
				break;
			}
		}

		if (signedData != null) {
			cb.onResult(0, "성공", signedData);
		}
		DebugHelper.timerReset(DebugHelper.TIMER_SIGN);
	}

	@RequiresApi(23)
	public static void authByBiometric(int apiNo, Vector<byte[]> vecPlainData, @NonNull TotalCert cert, int authType, @Nullable Vector<byte[]> vecHash, CallbackBytesList cb) {
		BiometricHelper bioHelper = new BiometricHelper(Global.getInstance().getActivityContext());
		byte[] keyIdInTA_Bio = cert.getKeyIdInTA(13);
		if (keyIdInTA_Bio == null) {
			cb.onResult(-1, StringUtil.getMessage(StringUtil.MSG_LIST.CERT_NOT_FOUND, authType), null);
			return;
		}

		cert.setLastAuthType(authType);

		// 생체 인증서로 로컬 증명서 생성 후 서명 수행.
		bioHelper.genLocalAttestation(cert, (authResultCode, authResultMessage, vecAlias) -> {
			if (authResultCode != 0 || vecAlias == null || vecAlias.length <= 0) {
				cb.onResult(authResultCode, authResultMessage, null);
			} else {
				byte[] auth = vecAlias[0];

				// Signing runs on a new thread, so every callback after attestation arrives off
				// the thread that called this method. The loop follows the same
				// stop-at-first-failure rule as authByKnowledgeBase, but sends no partial list.
				new Thread(() -> {
					Vector<byte[]> mFuncKsaSignResultData = null;
					if (108 == apiNo) {
						cb.onResult(0, "성공", null);
					} else if (171 == apiNo) {
						// 서명 없이 Success 콜백이 호출되도록 함.
						cb.onResult(0, "성공", null);
					} else {
						Vector<byte[]> _aFuncKsaSignResultData = new Vector<>(vecPlainData.size());
						for (int i = 0; i < vecPlainData.size(); i++) {
							try {
								byte[] plainData = vecPlainData.get(i);
								byte[] hash = vecHash != null && vecHash.size() > i ? vecHash.get(i) : null;
								byte[] resultData = genPrivateDataByte(apiNo, cert, authType, plainData, hash, auth);
								DebugHelper.printElapsedTime(DebugHelper.TIMER_SIGN, null, ": sign completed-" + (i + 1));
								_aFuncKsaSignResultData.add(i, resultData);
							} catch (SignException se) {
								_aFuncKsaSignResultData = null;
								DebugHelper.printElapsedTime(DebugHelper.TIMER_SIGN, null, ": sign failed-" + (i + 1));
								cb.onResult(se.getCode(), se.getMessage(), null);
								break;
							} catch (Exception ex) {
								_aFuncKsaSignResultData = null;
								DebugHelper.printElapsedTime(DebugHelper.TIMER_SIGN, null, ": sign failed-" + (i + 1));
								LogUtil.e(TAG, ex.toString());

								int errCode = -1;
								String errMsg = String.format(StringUtil.getMessage(StringUtil.MSG_LIST.ERR_SIGN_FAILED_WITH_DESC), ex.getMessage());
								cb.onResult(errCode, errMsg, null);
								break;
							}
						}

						mFuncKsaSignResultData = _aFuncKsaSignResultData;

						if (mFuncKsaSignResultData != null) {
							cb.onResult(0, "성공", mFuncKsaSignResultData, auth);
						}
					}

					DebugHelper.timerReset(DebugHelper.TIMER_SIGN);
				}).start();
			}
		});
	}

	@RequiresApi(23)
	public static void cancelFingerprintAuthentication() {
		LogUtil.v(TAG, "cancelFingerprintAuthentication");

		// Uses the application context, unlike the other helpers, which use the activity context.
		BiometricHelper bioHelper = new BiometricHelper(Global.getInstance().getApplicationContext());
		bioHelper.stop();
	}

	@RequiresApi(api = 23)
	public static void cloudBioAuth(int apiNo, String certSubjectDn, Bio.Callback callback) {
		Bio bio = new Bio(Global.getInstance().getActivity(), TotalCertManager.mgr);
		if (bio.getBioErrorCode() != 0) {
			callback.onAuthenticationError(bio.getBioErrorCode(), StringUtil.getBioErrorGuide(bio.getBioErrorCode()));
			return;
		}
		bio.setCallback(callback);
		if (apiNo == 104) {
			bio.getBioCloud(certSubjectDn, Bio.OPERATION.KOSCOMCMSSIGN);
		}
	}

	@RequiresApi(23)
	@SuppressLint("WrongConstant")
	public static void makeFingerCert(String subjectDn, SecureData secData, String testNo, BiometricPrompt.AuthenticationCallback callback) {
		LogUtil.d(TAG, " > makeFingerCert( " + subjectDn + ", " + secData + " )");

		TotalCert totalCert = TotalCertManager.getTotalCertificate(subjectDn, 0);
		if (totalCert == null || (totalCert.getCert(11) == null && totalCert.getCertYearType() == 1) || (totalCert.getCert(12) == null && totalCert.getCertYearType() == 5)) {
			callback.onAuthenticationError(1105, StringUtil.getMessage(StringUtil.MSG_LIST.CERT_NOT_FOUND));
			return;
		}

		// testNo "1" also checks the password against the key file before going on. A cert with
		// no type-11 entry gets the 1503 error.
		if (testNo.equals("1")) {
			KSCertificateExt certExt = totalCert.getCert(11);
			KSCertificate cert = certExt == null ? null : certExt.cert;
			if (cert == null || !cert.isKeyFileExist()) {
				callback.onAuthenticationError(1503, StringUtil.getMessage(StringUtil.MSG_LIST.CERT_NOT_FOUND, 11));
				return;
			}
			if (!KSCertificateManager.checkPwd(cert, secData)) {
				callback.onAuthenticationError(-2, StringUtil.getMessage(StringUtil.MSG_LIST.CERT_AUTH_INVALID_VALUE, 11));
				return;
			}
		}

		BiometricHelper bioHelper = new BiometricHelper(Global.getInstance().getActivityContext());

		CertDetailDAO dao = new CertDetailDAO();
		// The DAO alias and its key land in the static fields and replace whatever an earlier call
		// left there.
		alias = dao.queryKeyAliasForBio();
		if (alias != null) {
			fpub = bioHelper.getRawRSAPubKey(alias);
		}

		if (alias == null || fpub == null) {
			// The alias is the current local time formatted as year, month, day, hour, minute and
			// second: 14 digits.
			alias = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(new Date());
			fpub = bioHelper.genKeyPairInKeystore(alias);
			LogUtil.d(TAG, "RSA Keypair is generated.");
		}

		bioHelper.authenticate(alias, callback);
	}

	/**
	 * Takes three routes. Year type 1 with auth type 11 verifies against the KSCertificate using
	 * the data of type and of serNum. Biometric types first build an attestation, whose first
	 * alias becomes the auth value. Every other type requires serNum to be SecureData. The last
	 * two routes finish in verifyUserTz.
	 */
	public static void verifyUser(TotalCert totalCertificate, int authType, SecureData type, Object serNum, Callback callback) {
		BiometricHelper bioHelper = new BiometricHelper(Global.getInstance().getActivityContext());
		if (totalCertificate.getCertYearType() == 1 && 11 == authType) {
			KSCertificateExt certKsExt = totalCertificate.getCert(authType);
			if (certKsExt == null || certKsExt.cert == null) {
				callback.onResult(-1, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_CERT_NOT_FOUND));
				return;
			}

			if (!(serNum instanceof SecureData)) {
				callback.onResult(1100, "잘못된 파라메터입니다.");
				return;
			}

			try {
				SecureData secureData = (SecureData) serNum;
				byte[] regCode = secureData.getData();
				int errorCode;
				errorCode = KSCertificateManager.userVerify(certKsExt.cert, type.getData(), regCode);
				Util.memFillZero(regCode);

				// Library codes become callback codes: 0 is success, -1001 becomes -2 with the
				// invalid-value message, -3002 the SSN message, and any other code is shown inside
				// the generic error text.
				switch (errorCode) {
					case 0:
						callback.onResult(0, StringUtil.getMessage(StringUtil.MSG_LIST.SELF_VERIFY_SUCCESS));
						break;
					case -1001:
						callback.onResult(-2, StringUtil.getMessage(StringUtil.MSG_LIST.CERT_AUTH_INVALID_VALUE, authType));
						break;
					case -3002:
						callback.onResult(-1, StringUtil.getMessage(StringUtil.MSG_LIST.SELF_VERIFY_SSN_NOT_CORRECT));
						break;
					default:
						callback.onResult(-1, String.format(StringUtil.getMessage(StringUtil.MSG_LIST.SELF_VERIFY_ERROR_DESC), errorCode));
						break;
				}
			} catch (KSException e) {
				callback.onResult(-1, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_SECUREDATA_EXCEPTION));
			}
		} else if (AuthenticationHelper.isBioAuthentication(authType)) {
			// The first alias from the attestation is passed to verifyUserTz as a byte array; an
			// attestation failure forwards its own code and message.
			bioHelper.genLocalAttestation(totalCertificate, (errorCode, errorMessage, vecAlias) -> {
				if (errorCode == 0 && vecAlias != null && vecAlias.length > 0) {
					byte[] auth = vecAlias[0];
					// 이후 작업을 실시
					verifyUserTz(totalCertificate, authType, type, auth, callback);
				} else {
					callback.onResult(errorCode, errorMessage);
				}
			});
		} else {
			if (!(serNum instanceof SecureData)) {
				callback.onResult(1100, "잘못된 파라메터입니다.");
				return;
			}

			verifyUserTz(totalCertificate, authType, type, serNum, callback);
		}
	}

	/**
	 * authValue must be a byte array or SecureData; any other type fails the cast and ends in
	 * ERR_UNEXPECTED. Type 14 values are converted first, and the array they came from is zeroed,
	 * including a caller's byte array. Only values read from SecureData are zeroed after the call.
	 */
	private static void verifyUserTz(@NonNull TotalCert totalCertificate, int authType, SecureData secData, Object authValue, Callback callback) {
		try {
			byte[] account = null;
			if (authValue instanceof byte[]) {
				account = (byte[]) authValue;
			} else {
				SecureData secureData = (SecureData) authValue;
				account = secureData.getData();
			}
			if (authType == 14) {
				byte[] temp = AuthenticationHelper.getInstance().convertPatternAuthValue(account);
				Util.memFillZero(account);
				account = temp;
			}

			int errorCode = SecureStorageWrapper.getInstance().userVerify(totalCertificate, authType, secData.getData(), account);
			if (authValue instanceof SecureData) {
				Util.memFillZero(account);
			}

			// 1120 maps to the TAP access message and 1100 to the SSN message. Every non-zero code
			// reports -1 to the callback.
			if (errorCode == 0) {
				callback.onResult(0, StringUtil.getMessage(StringUtil.MSG_LIST.SELF_VERIFY_SUCCESS));
			} else if (errorCode == 1120) {
				callback.onResult(-1, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_TAP_ACCESS_FAILED));
			} else if (errorCode == 1100) {
				callback.onResult(-1, StringUtil.getMessage(StringUtil.MSG_LIST.SELF_VERIFY_SSN_NOT_CORRECT));
			} else {
				callback.onResult(-1, String.format(StringUtil.getMessage(StringUtil.MSG_LIST.SELF_VERIFY_ERROR_DESC), errorCode));
			}
		} catch (KSException e) {
			callback.onResult(-1, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_SECUREDATA_EXCEPTION));
		} catch (Exception e) {
			callback.onResult(-1, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_UNEXPECTED));
		}
	}

	/**
	 * Raises the type-13 failure count on the local certificate, then reports -2 with "-1001" and
	 * the new count. The count is 0 when no local certificate exists.
	 */
	public static void onAuthenticationError(String subjectDn) {
		TotalCert totalCert = TotalCertManager.getTotalCertificate(subjectDn, 0);
		if (totalCert != null) {
			totalCert.increaseFailCount(13);
		}
		JavaScriptApi.responseSignFail(-2, Integer.toString(-1001), "인증에 실패하였습니다.", totalCert != null ? totalCert.getAuthFailCount(13) : 0);
	}

	public static int saveCertIntoPreferences(Bundle args)
	{
		// userCert and userKey are required, and missing ones return 1100. A missing kmCert or
		// kmKey stores both as the literal text "null", so the two always travel together.
		String uc = args.getString("userCert");
		String uk = args.getString("userKey");
		if (StringUtil.isNull(uc) || StringUtil.isNull(uk)) {
			LogUtil.i(TAG, "uc and/or uk is null");
			return 1100;
		}
		String kc = args.getString("kmCert");
		String kk = args.getString("kmKey");
		if (StringUtil.isNull(kc) || StringUtil.isNull(kk)) {
			LogUtil.i(TAG, "kc and/or kk is null");
			kc = "null";
			kk = "null";
		}

		JSONObject jso = new JSONObject();
		try {
			jso.put("userCert", uc);
			jso.put("userKey", uk);
			jso.put("kmCert", kc);
			jso.put("kmKey", kk);
		} catch (Exception e) {
			LogUtil.e(TAG, "formatting error: " + e);
			e.printStackTrace();
			// This return happens before the preference set is switched, so no restore is needed
			// on this path.
			return -1;
		}

		// All reads and writes until restorePrevSet go to the CERT_IMPORT set; every return after
		// this point must restore the previous set.
		PreferencesUtil.changeSet(PreferencesUtil.SET.CERT_IMPORT);
		PreferencesUtil.getKeys();

		// The key is the current entry count plus one, e.g. entries "1","2" give "3". If that key
		// is already taken, the next free number is used instead.
		int num = PreferencesUtil.getKeys().size() + 1;
		while (PreferencesUtil.getKeys().contains(String.valueOf(num))) {
			num++;
		}
		LogUtil.d(TAG, "count: " + num);
		PreferencesUtil.putString(String.valueOf(num), jso.toString());

		PreferencesUtil.restorePrevSet();
		return 0;
	}

	/**
	 * Each staged entry is handed to KSCertificateManager.saveCertAndKey, with the KM pair only
	 * when both KM values pass StringUtil.isNull. An entry is removed only after a successful
	 * save. A failed or malformed entry is logged and left in place for a later call. The previous
	 * preference set is restored after the loop.
	 */
	public static void importCertFromPreferences()
	{
		PreferencesUtil.changeSet(PreferencesUtil.SET.CERT_IMPORT);
		Set<String> keys = PreferencesUtil.getKeys();
		LogUtil.i(TAG, "certs: " + keys.size());
		for (String key : keys) {
			LogUtil.i(TAG, "Importing cert: " + key);

			try {
				JSONObject o = new JSONObject(PreferencesUtil.getString(key, ""));
				String uc = o.getString("userCert");
				String uk = o.getString("userKey");
				String kc = o.getString("kmCert");
				String kk = o.getString("kmKey");
				boolean ret = true;
				if (StringUtil.isNull(kc) || StringUtil.isNull(kk)) {
					ret = KSCertificateManager.saveCertAndKey(
							SKUtil.b642bin(uc), SKUtil.b642bin(uk),
							Global.getInstance().getContext());
				}
				else {
					ret = KSCertificateManager.saveCertAndKey(
							SKUtil.b642bin(uc), SKUtil.b642bin(uk),
							SKUtil.b642bin(kc), SKUtil.b642bin(kk),
							Global.getInstance().getContext());
				}
				if (ret) {
					// 백업된 인증서 정보를 삭제함
					PreferencesUtil.remove(key);
				}
				else {
					throw new Exception(key + ": saving cert/key failed.");
				}
				LogUtil.i(TAG, "done");
			} catch (Exception e) {
				LogUtil.e(TAG, "error - " + e);
				e.printStackTrace();
			}
		}

		PreferencesUtil.restorePrevSet();
	}


	public static boolean deleteCertificate(String subjectDn) {
		return TotalCertManager.deleteCert(subjectDn);
	}

	/**
	 * This and the cloud methods below pass their arguments straight to TotalCertManager; success
	 * and errors arrive through the given callbacks.
	 */
	public static void uploadCertToCloud(KSCertificate onPremiseCert, Runnable callback, SKCallback.MessageCallback errcallback) {
		TotalCertManager.uploadCert(onPremiseCert, callback, errcallback);
	}

	public static void downloadCertFromCloud(TotalCert cloudCert, ProtectedData kdf_password, ProtectedData password, Runnable callback, SKCallback.MessageCallback errcallback) {
		TotalCertManager.downloadCert(cloudCert, kdf_password, password, callback, errcallback);
	}

	public static void checkCloudCertPin(TotalCert totalCert, ProtectedData password, SKCallback.MessageCallback errcallback) {
		TotalCertManager.checkCloudCertPin(totalCert, password, errcallback);
	}

	public static void unlockCloudCertCert(TotalCert totalCert, SKCallback.MessageCallback errcallback) { // 잠겨있는 클라우드 인증서를 해제
		TotalCertManager.unlockCloudCert(totalCert, errcallback);
	}

	public static void changeCloudCertPin(TotalCert totalCert, ProtectedData oldPin, ProtectedData newPin, SKCallback.MessageCallback errcallback) {
		TotalCertManager.changeCloudCertPin(totalCert, oldPin, newPin, errcallback);
	}

	public static void deleteCloudCertCert(TotalCert totalCert, SKCallback.MessageCallback errcallback) {
		TotalCertManager.deleteCloudCert(totalCert, errcallback);
	}

	/**
	 * The listed API numbers, plus every number accepted by isSignMDRequest, count as sign
	 * requests.
	 */
	public static boolean isSignRequest(int requestType) {
		switch (requestType) {
			case 104:
			case 105:
			case 106:
			case 107:
			case 139:
			case 109:
			case 134:
			case 152:
			case 153:
			case 154:
				return true;
		}

		return isSignMDRequest(requestType);
	}

	/**
	 * Each of these six is routed by genPrivateDataByte to a sign call that takes the precomputed
	 * hash.
	 */
	public static boolean isSignMDRequest(int requestType) {
		switch (requestType) {
			case 135:
			case 136:
			case 137:
			case 138:
			case 150:
			case 151:
				return true;
		}
		return false;
	}

	/**
	 * OTP certificates are always TAP operations. Otherwise it is true unless the cert is cloud or
	 * is the year-type-1/type-11 pair. Example: a local year-5 cert with type 12 gives true, a
	 * local year-1 cert with type 11 gives false, and a null cert gives false.
	 */
	public static boolean isTapOperation(TotalCert totalCert, int authType) {
		return totalCert != null && ((!(totalCert.getCertYearType() == 1 && authType == 11) && !totalCert.isCloud()) || totalCert.isOTP());
	}

	/**
	 * Copies the auth value (SecureData for knowledge-based types, a byte array otherwise), then
	 * signs either locally with KSSign or through the TA. The finally block zeroes the copy for
	 * knowledge-based types. It also records usage history for non-cloud certificates, so failed
	 * attempts are logged too.
	 */
	private static byte[] genPrivateDataByte(int apiNo, TotalCert cert, int authType, @NonNull byte[] planData, @Nullable byte[] hashData, Object authValue) throws SignException {
		byte[] resultData = null;
		byte[] copiedAuthValue = null;
		boolean isSigned = false;
		try {

			if (AuthenticationHelper.isKnowledgebaseAuthentication(authType)) {
				if (!(authValue instanceof SecureData)) {
					throw new SignException(-1, "잘못된 파라메터입니다.");
				}
				SecureData sd = (SecureData)authValue;
				try {
					copiedAuthValue = sd.getData();
					if (authType == 14) {
						byte[] temp = AuthenticationHelper.getInstance().convertPatternAuthValue(copiedAuthValue);
						Util.memFillZero(copiedAuthValue);
						copiedAuthValue = temp;
					}
				} catch (Exception e) {
					throw new SignException(-1, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_SECUREDATA_EXCEPTION));
				}
			} else {
				if (!(authValue instanceof byte[])) {
					throw new SignException(-1, "잘못된 파라메터입니다.");
				}

				byte[] sd = (byte[])authValue;
				copiedAuthValue = new byte[sd.length];
				System.arraycopy(authValue, 0, copiedAuthValue, 0, copiedAuthValue.length);
			}

			WvPopupHandler wvPopupHandler = Global.getInstance().getWVPopupHandler();

			// The local path receives the original SecureData, not the copy, and is the only place
			// isSigned becomes true.
			if (1 == cert.getCertYearType() && 11 == authType) {
				wvPopupHandler.updateSignProgressMsg(WvPopupHandler.SIGN_STEP_SIGNING);
				resultData = genPrivateDataByte(apiNo, cert, planData, hashData, (SecureData) authValue);
				isSigned = true;
				Runtime.getRuntime().gc();
			} else {
				// TA가 준비될 때까지 대기
				while (!PreferencesUtil.getBoolean("TZ_INSTALLED", false) && !Global.getInstance().isTaLoaded()) {
					;
				}

				wvPopupHandler.updateSignProgressMsg(WvPopupHandler.SIGN_STEP_TA_OPEN);

				// Both the sign certificate and the TA key id for this auth type must exist, and
				// either missing gives a 1105 SignException.
				byte[] caCert = cert.getBinSignCert();
				byte[] caKeyId = cert.getKeyIdInTA(authType);

				if (caCert == null) {
					throw new SignException(1105, StringUtil.getMessage(StringUtil.MSG_LIST.CERT_NOT_FOUND, authType));
				}
				if (caKeyId == null) {
					throw new SignException(1105, StringUtil.getMessage(StringUtil.MSG_LIST.CERT_NOT_FOUND, authType));
				}

				wvPopupHandler.updateSignProgressMsg(WvPopupHandler.SIGN_STEP_SIGNING);
				int errorCode = -1;
				// An apiNo not listed leaves resultData null; its outcome then depends on the
				// wrapper's last error read below.
				switch (apiNo) {
					case 104:
					case 109:
						resultData = SecureStorageWrapper.getInstance().zenvotroSign(cert, authType, planData, copiedAuthValue);
						break;
					case 105:
						// 105 is logged as unsupported but still goes on to briefSign.
						LogUtil.e(TAG, "This request is not supported: " + apiNo);
						resultData = SecureStorageWrapper.getInstance().briefSign(cert, authType, planData, copiedAuthValue);
						break;
					case 106:
					case 134:
						resultData = SecureStorageWrapper.getInstance().cmsSign(cert, authType, planData, copiedAuthValue);
						break;
					case 107:
					case 139:
						resultData = SecureStorageWrapper.getInstance().briefSign(cert, authType, planData, copiedAuthValue);
						break;
					case 135:
					case 137:
						resultData = SecureStorageWrapper.getInstance().zenvotroSignHash(cert, authType, hashData, planData, copiedAuthValue);
						break;
					case 136:
					case 138:
						resultData = SecureStorageWrapper.getInstance().cmsSignHash(cert, authType, hashData, planData, copiedAuthValue);
						break;
					case 150:
					case 151:
						resultData = SecureStorageWrapper.getInstance().briefSignHash(cert, authType, hashData, copiedAuthValue);
						break;
					case 152:
						resultData = SecureStorageWrapper.getInstance().cmsSignHashWithSigningTime(cert, authType, hashData, copiedAuthValue);
						break;
					case 153:
					case 154:
						errorCode = -3;
						break;
					// The server values are decrypted only for an app-to-app launch and are used
					// as stored otherwise. The OTP error code comes from TapInterface, not the
					// wrapper.
					case 244:
						byte[] svrPubKey = JavaScriptInterface.mOtpSvrPubKey;
						byte[] svrRandom = JavaScriptInterface.mOtpSvrRandom;
						if (Global.getInstance().getLaunchType() == Constant.LAUNCH_TYPE.APPTOAPP) {
							svrPubKey = SKAppE2E.getInstance().decrypt(svrPubKey);
							svrRandom = SKAppE2E.getInstance().decrypt(svrRandom);
						}
						resultData = TapInterface.makeOTPValue(caKeyId, copiedAuthValue, svrPubKey, svrRandom);
						if (resultData == null) {
							errorCode = TapInterface.getOtpError();
						} else {
							errorCode = 0;
						}
						break;
				}

				// For every API except 244, the TA wrapper's last error overrides the local
				// errorCode. The -3 set for 153/154 is kept, so that branch reports "not
				// supported".
				if (apiNo != 244 && errorCode != -3) {
					errorCode = SecureStorageWrapper.getInstance().getLastErr();
				}

				// Every code turns into a SignException with code -1. -2 becomes -1 here, while
				// the local KSSign path reports -2 for a wrong auth value.
				if (errorCode == -3) {
					throw new SignException(-1, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_NOT_SUPPORT));
				} else if (errorCode == -2) {
					throw new SignException(-1, StringUtil.getMessage(StringUtil.MSG_LIST.CERT_AUTH_INVALID_VALUE, authType));
				} else if (errorCode != 0) {
					if (errorCode == 1105) {
						throw new SignException(-1, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_SECUREDATA_EXCEPTION));
					} else if (errorCode == 1120) {
						throw new SignException(-1, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_TAP_ACCESS_FAILED));
					} else {
						throw new SignException(-1, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_UNEXPECTED, authType));
					}
				}

				// For 151 and 139 the result is replaced with "$dn=<dn>$data=<b64
				// sign>$certificate=<b64 cert>" as bytes.
				if ((apiNo == 151) || (apiNo == 139)) {
					String resultVal = "";
					resultVal = "$dn=" + cert.getSubjectDn();
					resultVal += "$data=" + SKUtil.bin2b64(resultData);
					resultVal += "$certificate=" + SKUtil.bin2b64(cert.getBinSignCert());
					resultData = resultVal.getBytes();
				}
			}
		} catch (Exception e) {
			// SignExceptions thrown inside the try and any other exception leave unchanged through
			// rethrow, without being wrapped.
			throw rethrow(e);
		} finally {
			if (AuthenticationHelper.isKnowledgebaseAuthentication(authType)) {
				Util.memFillZero(copiedAuthValue);
			}
			// 사용내역 저장
			ClientContext ctx = Global.getInstance().getClientContext();
			// History needs a ClientContext; the isSigned flag is true only after the local KSSign
			// path.
			if (ctx != null && !cert.isCloud()) {
				CertUseHistoryDAO dao = new CertUseHistoryDAO();
				dao.saveUseHistory(cert.getSubjectDn(), ctx.getCompanyID(), ctx.getCompanyName(), ctx.getAppID(), ctx.getAppName(), authType, isSigned);
			}
		}

		return resultData;
	}

	/**
	 * Signs with the type-11 KSCertificate through KSSign. A non-null result resets the type-11
	 * failure count. A KSException with -1001 raises that count and maps to -2; other errors map
	 * to -1 with the error text. An apiNo not listed returns null without throwing.
	 */
	private static byte[] genPrivateDataByte(int apiNo, TotalCert cert, @NonNull byte[] planData, @Nullable byte[] hashData, SecureData secData) throws SignException {
		KSCertificate kscert = cert.getCert(11).cert;

		// 서명
		byte[] signedData = null;
		try {
			switch (apiNo) {
				case 104:
				case 109:
					signedData = KSSign.zenvotroSign(kscert, planData, secData);
					break;
				case 105:
					signedData = KSSign.zenvotroBriefSign(kscert, planData, secData);
					break;
				case 106:
				case 134:
					signedData = KSSign.cmsSign(kscert, planData, secData);
					break;
				case 107:
				case 139:
					signedData = KSSign.briefSign(kscert, planData, secData);
					break;
				case 135:
				case 137:
					signedData = KSSign.zenvotroSignHash(kscert, hashData, planData, secData);
					break;
				case 136:
				case 138:
					signedData = KSSign.cmsSignHash(kscert, hashData, planData, secData);
					break;
				case 150:
				case 151:
					signedData = KSSign.briefSignHash(kscert, hashData, secData);
					break;
				case 152:
					signedData = KSSign.cmsSignHashWithSigningTime(kscert, hashData, secData);
					break;
				case 153:
				case 154:
					signedData = KSSign.cmsSignWithSigningTime(kscert, planData, secData, "".getBytes(StandardCharsets.UTF_8));
					break;
			}

			// A null result skips both the count reset and the 151/139 wrapping.
			if (signedData != null) {
				cert.resetFailCount(11);
				if (apiNo == 151 || apiNo == 139) {
					String resultVal = "";
					resultVal = "$dn=" + cert.getSubjectDn();
					resultVal += "$data=" + SKUtil.bin2b64(signedData);
					resultVal += "$certificate=" + SKUtil.bin2b64(cert.getBinSignCert());
					signedData = resultVal.getBytes();
				}
			}
		} catch (KSException e) {
			e.printStackTrace();
			if (e.errorCode == -1001) {
				cert.increaseFailCount(11);
				throw new SignException(-2, StringUtil.getMessage(StringUtil.MSG_LIST.CERT_AUTH_INVALID_VALUE, 11));
			} else {
				throw new SignException(-1, String.format(StringUtil.getMessage(StringUtil.MSG_LIST.ERR_SIGN_FAILED_WITH_DESC), e.errorCode));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SignException(-1, String.format(StringUtil.getMessage(StringUtil.MSG_LIST.ERR_SIGN_FAILED_WITH_DESC), e.getMessage()));
		}

		return signedData;
	}

	/**
	 * apiNo 154 signs the whole vector in one cloud call and returns the message bytes as
	 * otherInfos; only CloudAPIException code 5180 keeps its code, all else is -1. Other apiNo
	 * sign item 1 with a non-cache call, then the rest with cache calls once it succeeds.
	 * vecPlainData must hold at least one item.
	 */
	public static void cloudSign(int apiNo, Vector<byte[]> vecPlainData, @NonNull String certSubjectDn, SecureData secData, CallbackBytesList cb) {
		DebugHelper.printElapsedTime(DebugHelper.TIMER_SIGN, null, ": cloudsign start");

		Vector<byte[]> mFuncKsaSignResultData;
		mFuncKsaSignResultData = new Vector<byte[]>(vecPlainData.size());

		if (154 == apiNo) {
			TotalCertManager.mgr.MydataSign(certSubjectDn, vecPlainData, secData, "", (msg, aSignedData) -> {
				cb.onResult(0, "성공", aSignedData, msg.getBytes(StandardCharsets.UTF_8));
				DebugHelper.printElapsedTime(DebugHelper.TIMER_SIGN, null, ": sign completed");
			}, e -> {
				DebugHelper.printElapsedTime(DebugHelper.TIMER_SIGN, null, ": sign failed");

				int errorCode = -1;
				if (e instanceof CloudAPIException) {
					CloudAPIException cae = (CloudAPIException) e;
					errorCode = cae.getCode() == 5180 ? 5180 : -1;
				}
				cb.onResult(errorCode, StringUtil.getCloudExceptionGuide(e), mFuncKsaSignResultData);
			});
			return;
		}

		// The cache calls run synchronously, so items finish in order, and the final callback
		// fires when the last index completes. Example: 3 items where item 2 fails give -1 with
		// [d1, null, d3]. With one item, success is reported right after the first call.
		cloudSign(apiNo, vecPlainData.get(0), certSubjectDn, secData, false, aData -> {
			DebugHelper.printElapsedTime(DebugHelper.TIMER_SIGN, null, ": sign completed-1");
			mFuncKsaSignResultData.add(0, aData);
			if (vecPlainData.size() == 1) {
				cb.onResult(0, "성공", mFuncKsaSignResultData);
			}
			boolean[] anyFailed = new boolean[1];
			for (int i = 1; i < vecPlainData.size(); i++) {
				int idx = i;
				cloudSign(apiNo, vecPlainData.get(i), certSubjectDn, secData, true, aData2 -> {
					DebugHelper.printElapsedTime(DebugHelper.TIMER_SIGN, null, ": sign completed-" + (idx + 1));
					mFuncKsaSignResultData.add(idx, aData2);
					if (idx == vecPlainData.size() - 1) {
						if (anyFailed[0]) {
							cb.onResult(-1, "서명 처리 중 하나 이상의 오류가 발생했습니다.", mFuncKsaSignResultData);
						} else {
							cb.onResult(0, "성공", mFuncKsaSignResultData);
						}
					}
				}, e -> {
					DebugHelper.printElapsedTime(DebugHelper.TIMER_SIGN, null, ": sign failed-" + (idx + 1));
					e.printStackTrace();
					anyFailed[0] = true;
					mFuncKsaSignResultData.add(idx, null);
					if (idx == vecPlainData.size() - 1) {
						cb.onResult(-1, "서명 처리 중 하나 이상의 오류가 발생했습니다.", mFuncKsaSignResultData);
					}
				});
			}
		}, e -> {
			// A failure of the first item ends the run with -1 and the still-empty result vector;
			// the remaining items are never sent.
			DebugHelper.printElapsedTime(DebugHelper.TIMER_SIGN, null, ": sign failed-1");
			int errorCode = -1;
			cb.onResult(errorCode, StringUtil.getCloudExceptionGuide(e), mFuncKsaSignResultData);
		});
	}

	/**
	 * Only apiNo 104 is handled; for any other value neither callback runs. With isCache the cache
	 * sign call runs synchronously, and its exception goes to errorCallback. Without it, the
	 * asynchronous cloud call receives both callbacks directly.
	 */
	private static void cloudSign(int apiNo, byte[] planData, @NonNull String certSubjectDn, SecureData secData, boolean isCache, CallbackBinData successCallback, CallbackException errorCallback) {
		if (104 == apiNo) {
			if (isCache) {
				try {
					byte[] bytSignedData = TotalCertManager.mgr.zenvotroCMSSignCache(certSubjectDn, planData, secData);
					successCallback.onResult(bytSignedData);
				} catch (Exception e) {
					errorCallback.onResult(e);
				}
			} else {
				TotalCertManager.mgr.zenvotroCMSSign(certSubjectDn, planData, secData,
						successCallback::onResult,
						errorCallback::onResult);
			}
		}
	}

	// 검사 예외를 감싸지 않고 그대로 다시 던짐
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original Throwable is thrown as-is. The
		// RuntimeException return type lets callers write "throw rethrow(e)".
		throw (T) thrown;
	}
}
