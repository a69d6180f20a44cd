package com.dalronia.cloud;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.selvetra.ks.KSCertificate;
import com.selvetra.ks.KSCertificateManager;
import com.selvetra.ks.KSException;
import com.selvetra.ks.KSHex;
import com.selvetra.ks.KSPkcs8Util;
import com.dalronia.securedata.ProtectedData;
import com.dalronia.securedata.SecureData;
import com.seltavel.cloud.Client;
import com.seltavel.cloud.IncorrectPasscodeException;
import com.seltavel.cloud.InvalidLicenseException;
import com.seltavel.cloud.NotCachedCertificateException;
import com.seltavel.cloud.models.ExportedCertificate;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class KSCertificateManagerExt {
	private KSCmpExt cmp = null;
	public final Client client = new Client();
	private ProtectedData templateIssueParam = null;
	public List<KSCertificateExt> certs = new ArrayList<>();
	private SecureDataImpl secureData = new SecureDataImpl();
	private Context c = null;
	public boolean checkDDay = false;
	public String dDayServerURL = null;
	private Delegate delegateRef = null;

	public enum CodeType {
		NUMBER,
		QWERTY
	}

	public void selfUserVerify(
		@NonNull String id,
		ProtectedData userIdv,
		ProtectedData certPwd,
		@NonNull Runnable completion,
		@NonNull Consumer<Exception> onError
	) {
		boolean idFound = false;
		for (KSCertificateExt cert : certs) {
			if(cert.getId() != null && cert.getId().equals(id)){
				idFound = true;
			}
		}

		// Even on this early exit both inputs are cleared, and the error goes out on the UI thread
		// like every other outcome of this method.
		if(!idFound){
			certPwd.clear();
			userIdv.clear();
			runOnUiThread(() -> selfUserVerifyCertNotFound(onError));
			return;
		}
		final byte[] pwdBytes;
		final byte[] idv;
		// Reading either ProtectedData can throw KSException; when it does, both inputs are
		// cleared and the error is reported on the UI thread instead of being thrown to the
		// caller.
		try {
			pwdBytes = certPwd.getData();
			idv = userIdv.getData();
		} catch (KSException e) {
			certPwd.clear();
			userIdv.clear();
			runOnUiThread(() -> selfUserVerifyReadFailed(onError, e));
			return;
		}
		// The callback receives this copy of the identity bytes, not idv itself, so later changes
		// to idv do not reach the verification step.
		byte[] backIdv = idv.clone();
		// The lookup only answers through these callbacks; both ProtectedData inputs are still
		// live here and are cleared inside the handlers, so a new exit path before this call must
		// clear them itself.
		client.getCertificate(new String[]{id}, pwdBytes, secureData,
			(certificates, cacheOnly) -> onSelfUserVerifyCertificate(certPwd, userIdv, backIdv, completion, id, onError, certificates, cacheOnly),
			e -> onSelfUserVerifyCertificateError(certPwd, userIdv, onError, e));
	}

	/**
	 * Blocking counterpart of selfUserVerify that reads from the cache. It returns the
	 * verification result, and an unknown id becomes KSException(-4002).
	 */
	public int selfUserVerifyCache(
		@NonNull String id,
		ProtectedData userIdv,
		ProtectedData certPwd
	) throws KSException, IncorrectPasscodeException {
		boolean idFound = false;
		for (KSCertificateExt cert : certs) {
			if(cert.getId() != null && cert.getId().equals(id)){
				idFound = true;
			}
		}
		if(!idFound){
			certPwd.clear();
			userIdv.clear();
			throw new KSException(-4002);
		}
		// Unlike selfUserVerify, read failures here leave this method as KSException without
		// clearing certPwd and userIdv.
		final byte[] pwdBytes = certPwd.getData();
		final byte[] idv = userIdv.getData();
		final ExportedCertificate[] certificates;
		// Only the local cache is consulted, with no network call; a cache miss becomes
		// KSException(-4005) after both inputs are cleared.
		try {
			certificates = client.getCachedCertificate(new String[]{id}, pwdBytes,secureData);
		} catch (NotCachedCertificateException e) {
			certPwd.clear();
			userIdv.clear();
			throw new KSException(-4005);
		}

		// Only the first returned certificate is used, because the lookup asked for exactly one
		// id. The key and secret come back in protected form and are opened through secureData
		// first.
		int res = new KSPkcs8Util().selfUserByteVerify(
			certificates[0].getCertificate(),
			secureData.getData(certificates[0].getKey()),
			idv,
			secureData.getData(certificates[0].getSecret())
		);
		// Clearing happens only after verification returns normally; if selfUserByteVerify throws,
		// the inputs are not cleared here.
		certPwd.clear();
		userIdv.clear();
		return res;
	}

	public void update(
		@NonNull String id,
		final ProtectedData certPwd,
		final boolean isTest,
		@NonNull final Consumer<Hashtable<String, Object>> completion
	) {
		final Hashtable<String, Object> result = new Hashtable<String, Object>();
		boolean idFound = false;
		for (KSCertificateExt cert : certs) {
			if(cert.getId() != null && cert.getId().equals(id)){
				idFound = true;
			}
		}
		// NL709 reports an id that is not among the loaded cloud certificates; NL710 below reports
		// a PIN that could not be read.
		if(!idFound){
			result.put("CODE","NL709");
			result.put("MESSAGE","not cloud cert");
			certPwd.clear();
			runOnUiThread(() -> updateNotCloudCert(completion, result));
			return;
		}
		// Sixteen bytes from SecureRandom, drawn fresh for each update and passed on to the
		// certificate handler.
		byte[] mServerRandom = new byte[16];
		new SecureRandom().nextBytes(mServerRandom);
		final byte[] pwd;
		try {
			pwd = certPwd.getData();
		} catch (KSException e) {
			result.put("CODE", "NL710");
			result.put("MESSAGE", "decrypt pin (secure data)");
			certPwd.clear();
			runOnUiThread(() -> updatePinDecryptFailed(completion, result));
			return;
		}
		client.getCertificate(new String[]{id}, pwd, secureData,
			(certificates, cacheOnly) -> onUpdateCertificate(certPwd, result, completion, mServerRandom, isTest, pwd, certificates, cacheOnly),
			e -> onUpdateCertificateError(certPwd, result, completion, e));
	}

	public void updateCloud( // 클라우드 인증서를 수동으로 갱신 함.
							 @NonNull String id,
							 @NonNull ProtectedData pwd, // 인증서 비밀번호
							 int keySize,
							 boolean isTest,
							 @NonNull Consumer<Hashtable<String, Object>> completion // 갱신 완료 콜백
	) {
		// Convenience overload: isTest picks one of two fixed hosts, and port 4099 and CA code 300
		// are always passed.
		updateCloud(id, pwd,isTest ? "203.0.113.10" : "203.0.113.20",4099,300,keySize,completion);
	}

	public void updateLocal( // 로컬 인증서를 수동으로 갱신 함.
							 @NonNull byte[] oldCert, // 로컬 인증서
							 @NonNull byte[] oldKey, // 로컬 인증서
							 @NonNull ProtectedData pwd, // 인증서 비밀번호
							 int keySize,
							 boolean isTest,
							 @NonNull Consumer<Hashtable<String, Object>> completion // 갱신 완료 콜백
	) {
		updateLocal(oldCert, oldKey,pwd,isTest ? "203.0.113.10" : "203.0.113.20",4099,300,keySize,completion);
	}

	private void saveCloud(
		ProtectedData pwd,
		ProtectedData pin,
		@NonNull Runnable completion,
		@NonNull Consumer<Exception> onError
	) {
		// A cloud save needs a certificate and key from a finished issuance. The KM pair is copied
		// only when both halves are present; otherwise both are passed as null.
		if(cmp.cert != null && cmp.key != null) {
			Runnable complete = () -> finishSaveCloud(pin, completion);
			Consumer<Exception> error = e -> onSaveCloudError(pin, onError, e);
			// The buffers are cloned so that the import works on its own copies rather than on the
			// arrays held by cmp.
			byte[] certCopy = cmp.cert.clone();
			byte[] keyCopy = cmp.key.clone();
			byte[] kmcertCopy;
			byte[] kmkeyCopy;
			if(cmp.kmcert != null && cmp.kmkey != null) {
				kmcertCopy = cmp.kmcert.clone();
				kmkeyCopy = cmp.kmkey.clone();
			} else {
				kmcertCopy = null;
				kmkeyCopy = null;
			}
			importCertificate(certCopy, keyCopy, kmcertCopy, kmkeyCopy, pwd, pin, complete, error);
			return;
		}
		// With nothing issued yet, the PIN is cleared and the error is delivered synchronously on
		// the calling thread.
		pin.clear();
		onError.accept(new KSException("인증서 발급을 먼저 진행해주세요."));
	}

	/**
	 * Stores the context, starts the client and the biometric preferences, and reads two manifest
	 * meta-data entries. cmp is created only once across repeated calls.
	 */
	public KSCertificateManagerExt init(Context context, boolean isRealCloudServer) throws InvalidLicenseException {
		try {
			c = context;
			client.init(context, isRealCloudServer);
			BioSharedPreferences.init(c);

			if(cmp == null) {
				cmp = new KSCmpExt();
			}

			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// If no application meta-data Bundle exists, ai.metaData is null and this line throws;
			// rethrow then passes the failure to the caller.
			checkDDay = ai.metaData.getBoolean("Cloud NPKI D-Day Server Check");
			dDayServerURL = ai.metaData.getString("Cloud NPKI D-Day Server URL");
			// An empty or missing URL entry falls back to the built-in default endpoint.
			if(dDayServerURL == null || dDayServerURL.length() == 0) {
				dDayServerURL = "https://dday-server.example:8700/dday/dday.json";
			}
			return this;
		}
		catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	public void issueCloud(
		@NonNull String refNum,
		@NonNull String authCode,
		@NonNull ProtectedData pin,
		String ip,
		int port,
		int caName,
		int keySize,
		int isNew,
		@NonNull Consumer<Hashtable<String, Object>> completion
	) {
		Consumer<Hashtable<String, Object>> completionWrap = (result) -> finishIssueCloud(pin, completion, result);
		// The PIN must pass a NUMBER code check before anything else runs; a failure is reported
		// through the wrapped completion, which also handles the PIN.
		final Hashtable<String, Object> error = checkValidCode(pin, CodeType.NUMBER);
		if(error!=null) {
			completionWrap.accept(error);
			return;
		}
		Consumer<Hashtable<String, Object>> completionClear = (result) -> onIssueCloudResult(pin, completionWrap, completion, result);
		byte[] mServerRandom = new byte[16];
		new SecureRandom().nextBytes(mServerRandom);
		// The template parameter is the 16 random bytes as uppercase hex, so it is 32 ASCII bytes.
		// Each issue or local update replaces the one held by this instance.
		templateIssueParam = new SecureData(KSHex.encodeUpper(mServerRandom).getBytes());
		Runnable next = () -> requestIssueCloud(refNum, authCode, ip, port, caName, keySize, isNew, completionWrap, completionClear);
		// The issue request starts only after the client connects; connect errors go to the raw
		// completion, not the wrapped one.
		client.connect(() -> onIssueCloudConnected(next), error2 -> onIssueCloudConnectError(completion, error2));
	}

	public void issueLocal(
		@NonNull String refNum,
		@NonNull String authCode,
		String ip,
		int port,
		int caName,
		int keySize,
		int isNew,
		@NonNull Consumer<Hashtable<String, Object>> completion
	) {
		AtomicReference<ProtectedData> templateIssueParam2 = new AtomicReference<>();
		AtomicReference<byte[]> backTemplateIssueParam = new AtomicReference<>();
		Consumer<Hashtable<String, Object>> completionClear = (result) -> finishIssueLocal(backTemplateIssueParam, completion, result);

		// Without a delegate this returns silently and the completion is never called.
		if(delegateRef == null) {
			return;
		}
		byte[] mServerRandom = new byte[16];
		new SecureRandom().nextBytes(mServerRandom);
		templateIssueParam = new SecureData(KSHex.encodeUpper(mServerRandom).getBytes());
		Consumer<Hashtable<String, Object>> nextCompletion = (result) -> onIssueLocalResult(templateIssueParam2, backTemplateIssueParam, completionClear, result);
		Consumer<ProtectedData> next = pin -> requestIssueLocal(backTemplateIssueParam, templateIssueParam2, completionClear, refNum, authCode, ip, port, caName, keySize, isNew, nextCompletion, pin);
		Runnable error = () -> onIssueLocalError(completionClear);
		// Reading the PIN may block, so it runs on a new background thread, not on the caller's
		// thread.
		new Thread(() -> readIssueLocalPin(templateIssueParam2, next, error, completionClear)).start();
	}

	public void updateCloud( // 클라우드 인증서를 수동으로 갱신 함.
							 @NonNull String id,
							 @NonNull ProtectedData pin,
							 String ip,
							 int port,
							 int caName,
							 int keySize,
							 @NonNull Consumer<Hashtable<String, Object>> completion // 갱신 완료 콜백
	) {
		final Hashtable<String, Object> result = new Hashtable<String, Object>();
		// Every outcome goes through this consumer, so the PIN is handled on each path, including
		// the unknown-id CC308 case.
		Consumer<Hashtable<String, Object>> error = (result2) -> finishUpdateCloud(pin, completion, result2);
		boolean idFound = false;
		for (KSCertificateExt cert : certs) {
			if(cert.getId() != null && cert.getId().equals(id)){
				idFound = true;
			}
		}
		if(!idFound){
			result.put("CODE","CC308");
			result.put("MESSAGE", "잘못된 인증서 id가 입력되었습니다.");
			error.accept(result);
			return;
		}
		AtomicReference<ExportedCertificate[]> aCertificates = new AtomicReference<>();
		Consumer<Hashtable<String, Object>> clear = (result2) -> finishUpdateCloudRequest(pin, error, result2);
		BiConsumer<ExportedCertificate[], Boolean> success = (certificates, cacheOnly) ->
			onUpdateCloudCertificate(aCertificates, error, ip, port, caName, clear, certificates, cacheOnly);
		Consumer<Exception> error2 = (e) -> onUpdateCloudCertificateError(pin, result, error, e);
		try {
			// pin.getData() runs before the request is sent; when it fails, CC305 is reported and
			// the network is never contacted.
			client.getCertificate(new String[]{id}, pin.getData(), secureData, success, error2);
		} catch (KSException e) {
			Hashtable<String, Object> result2 = new Hashtable<String, Object>();
			result2.put("CODE", "CC305");
			result2.put("MESSAGE", "비밀번호 복호화에 실패했습니다.");
			error.accept(result2);
		}
	}

	public void updateLocal( // 로컬 인증서를 수동으로 갱신 함.
							 @NonNull byte[] oldCert, // 로컬 인증서
							 @NonNull byte[] oldKey, // 로컬 인증서
							 @NonNull ProtectedData pwd, // 인증서 비밀번호
							 String ip,
							 int port,
							 int caName,
							 int keySize,
							 @NonNull Consumer<Hashtable<String, Object>> completion // 갱신 완료 콜백
	) {
		AtomicReference<CodeType> codeType = new AtomicReference<>();
		AtomicReference<ProtectedData> templateIssueParam2 = new AtomicReference<>();
		// Local renewal starts by expecting a QWERTY code; the connect callbacks receive this
		// shared reference.
		codeType.set(CodeType.QWERTY);
		byte[] mServerRandom = new byte[16];
		new SecureRandom().nextBytes(mServerRandom);
		templateIssueParam = new SecureData(KSHex.encodeUpper(mServerRandom).getBytes());
		Consumer<Hashtable<String, Object>> completionClear = (result) -> finishUpdateLocal(pwd, templateIssueParam2, completion, result);
		try {
			// The old key is decrypted only to check the password. A null result and a thrown
			// KSException both become CC305.
			if (decryptPriKey(oldKey, pwd.getData()) == null) {
				Hashtable<String, Object> result2 = new Hashtable<String, Object>();
				result2.put("CODE", "CC305");
				result2.put("MESSAGE", "비밀번호 복호화에 실패했습니다.");
				completionClear.accept(result2);
				return;
			}
		} catch (KSException e) {
			Hashtable<String, Object> result2 = new Hashtable<String, Object>();
			result2.put("CODE", "CC305");
			result2.put("MESSAGE", "비밀번호 복호화에 실패했습니다.");
			completionClear.accept(result2);
			return;
		}
		final String serialNumber;
		try {
			// The serial number is read from the old certificate before any network work; if
			// parsing fails, CC306 is returned and nothing is sent.
			serialNumber = new KSCertificate(oldCert, "").getSerialNumberInt();
		} catch (KSException e) {
			Hashtable<String, Object> result2 = new Hashtable<String, Object>();
			result2.put("CODE", "CC306");
			result2.put("MESSAGE", "인증서 추출에 실패했습니다.");
			completionClear.accept(result2);
			return;
		}
		Consumer<Hashtable<String, Object>> pass = (result) -> onUpdateLocalResult(codeType, pwd, templateIssueParam2, completionClear, completion, result);
		Runnable update = () -> requestUpdateLocal(oldCert, oldKey, pwd, ip, port, caName, serialNumber, completionClear, pass);
		Runnable getPinData = () -> continueUpdateLocal(codeType, update, completionClear);
		Consumer<ProtectedData> issue = pin -> onUpdateLocalPin(templateIssueParam2, codeType, completionClear, update, pin);
		// When the checkDDay() check is false, the update is sent without connecting to the cloud
		// client first. A connect error later also falls back to the plain update.
		if(!checkDDay()) {
			update.run();
		} else {
			client.connect(() -> onUpdateLocalConnected(codeType, issue, getPinData),
				e -> onUpdateLocalConnectError(update, completionClear, e));
		}
	}

	public boolean saveLocal() {
		// Returns false when there is nothing issued to save. The KM pair is written only when
		// cmp.hasKM is set.
		if(cmp.cert != null && cmp.key != null) {
			if(cmp.hasKM) {
				return KSCertificateManager.saveCertAndKey(cmp.cert, cmp.key, cmp.kmcert, cmp.kmkey,c);
			}
			return KSCertificateManager.saveCertAndKey(cmp.cert, cmp.key,c);
		}
		return false;
	}

	/***
	 * 만료된 인증서는 거름
	 * @param certList 체크할 인증서 리스트
	 */
	public static Iterable<KSCertificateExt> FilterByExpiredTime(Iterable<KSCertificateExt> certList){
		List<KSCertificateExt> ret = new ArrayList<KSCertificateExt>();
		Iterator<KSCertificateExt> it = certList.iterator();
		while(it.hasNext()) {
			KSCertificateExt cert = it.next();
			if(!cert.isExpired()) {
				ret.add(cert);
			}
		}
		return  ret;
	}

	public static Vector<KSCertificateExt> issuerCertFilter(Vector<KSCertificateExt> notFilteredCertList, String issuerDN) throws KSException {
		Vector<KSCertificateExt> filteredCertList = new Vector<KSCertificateExt>();
		// A null or empty filter returns the input Vector itself, not a copy. Several values are
		// separated by '|' and compared ignoring case.
		if(issuerDN == null || issuerDN.equals("")){
			return notFilteredCertList;
		}
		String[] dnArr = issuerDN.split("\\|");
		if(dnArr == null || dnArr.length == 0){
			return filteredCertList;
		}
		for(int i = 0; i < notFilteredCertList.size(); i++){
			KSCertificateExt kSCertificateExt = notFilteredCertList.get(i);
			// When a value is listed twice in the filter, a matching certificate is added once for
			// each listing.
			for(int j = 0; j < dnArr.length; j++){
				if(kSCertificateExt.getIssuer().equalsIgnoreCase(dnArr[j])){
					filteredCertList.add(kSCertificateExt);
				}
			}
		}
		return filteredCertList;
	}

	public static Vector<KSCertificateExt> policyOidCertFilter(Vector<KSCertificateExt> notFilteredCertList, String policyOid) throws KSException {
		Vector<KSCertificateExt> filteredCertList = new Vector<KSCertificateExt>();
		// Works like issuerCertFilter but matches each certificate's object id against the
		// '|'-separated list.
		if(policyOid == null || policyOid.equals("")){
			return notFilteredCertList;
		}
		String[] oidArr = policyOid.split("\\|");
		if(oidArr == null || oidArr.length == 0){
			return filteredCertList;
		}
		for(int i = 0; i < notFilteredCertList.size(); i++){
			KSCertificateExt kSCertificateExt = notFilteredCertList.get(i);
			for(int j = 0; j < oidArr.length; j++){
				if(kSCertificateExt.getObjectId().equalsIgnoreCase(oidArr[j])){
					filteredCertList.add(kSCertificateExt);
				}
			}
		}

		return filteredCertList;
	}

	public static Iterable<KSCertificateExt> cnCertFilter(Iterable<KSCertificateExt> certList, String issuerCn){
		//널인 경우 전부 버린다
		List<KSCertificateExt> ret = new ArrayList<KSCertificateExt>();
		// Unlike the other filters, a null or empty CN list returns an empty result instead of
		// passing everything through.
		if("".equals(issuerCn)){
			return ret;
		}
		if(issuerCn == null){
			return ret;
		}
		String[] cnArr = issuerCn.split("\\|");
		if(cnArr == null || cnArr.length == 0){
			return  ret;
		}
		Iterator<KSCertificateExt> it = certList.iterator();
		while(it.hasNext()) {
			KSCertificateExt cert = it.next();
			for(int j = 0; j < cnArr.length; j++){
				if(cert.getIssuerCn().equalsIgnoreCase(cnArr[j])){
					ret.add(cert);
				}
			}
		}
		return  ret;
	}

	// Static entry points that forward to the error reporters of the signing and certificate operations
	public static void callCheckPwdFailed(Consumer onError) {
		checkPwdFailed(onError);
	}

	public static void callMydataSignFailed(Consumer onError) {
		mydataSignFailed(onError);
	}

	public static void callBriefSignFailed(Consumer onError) {
		briefSignFailed(onError);
	}

	public static void callSaveCloudFailed(Consumer onError) {
		saveCloudFailed(onError);
	}

	public static void callZenvotroBriefSignFailed(Consumer onError) {
		zenvotroBriefSignFailed(onError);
	}

	public static void callCmsSignHashWithSigningTimeFailed(Consumer onError) {
		cmsSignHashWithSigningTimeFailed(onError);
	}

	public static void callGetRandomFailed(Consumer onError) {
		getRandomFailed(onError);
	}

	public static void callDeleteCertFailed(Consumer onError) {
		deleteCertFailed(onError);
	}

	public static void callZenvotroCmsSignHashFailed(Consumer onError) {
		zenvotroCmsSignHashFailed(onError);
	}

	public static void callUnlockCertificateFailed(Consumer onError) {
		unlockCertificateFailed(onError);
	}

	public static void callCmsSignFailed(Consumer onError) {
		cmsSignFailed(onError);
	}

	public static void callExportCertificateFailed(Consumer onError) {
		exportCertificateFailed(onError);
	}

	public static void callRequestUpdateLocal(KSCertificateManagerExt manager, byte[] oldCert, byte[] oldKey, ProtectedData pwd, String ip, int port,
			int caName, String serialNumber, Consumer completionClear, Consumer pass) {
		manager.requestUpdateLocal(oldCert, oldKey, pwd, ip, port, caName, serialNumber, completionClear, pass);
	}

	public static void callCmsSignWithSigningTimeFailed(Consumer onError) {
		cmsSignWithSigningTimeFailed(onError);
	}

	private static void cmsSignFailed(final Consumer onError) {
		onError.accept(new KSException(-4004));
	}

	private static void cmsSignCertNotFound(final Consumer onError) {
		onError.accept(new KSException(-4002));
	}

	private static void cmsSignError(final Consumer onError, final KSException e) {
		onError.accept(e);
	}

	private static void cmsSignHashFailed(final Consumer onError) {
		onError.accept(new KSException(-4004));
	}

	private static void cmsSignHashCertNotFound(final Consumer onError) {
		onError.accept(new KSException(-4002));
	}

	private static void cmsSignHashError(final Consumer onError, final KSException e) {
		onError.accept(e);
	}

	private static void cmsSignHashWithSigningTimeFailed(final Consumer onError) {
		onError.accept(new KSException(-4004));
	}

	private static void cmsSignHashWithSigningTimeCertNotFound(final Consumer onError) {
		onError.accept(new KSException(-4002));
	}

	private static void cmsSignHashWithSigningTimeError(final Consumer onError, final KSException e) {
		onError.accept(e);
	}

	private static void cmsSignWithSigningTimeFailed(final Consumer onError) {
		onError.accept(new KSException(-4004));
	}

	private static void cmsSignWithSigningTimeCertNotFound(final Consumer onError) {
		onError.accept(new KSException(-4002));
	}

	private static void cmsSignWithSigningTimeError(final Consumer onError, final KSException e) {
		onError.accept(e);
	}

	private static void mydataSignFailed(final Consumer onError) {
		onError.accept(new KSException(-4004));
	}
}
