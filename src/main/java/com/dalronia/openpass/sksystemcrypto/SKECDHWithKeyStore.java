/*
 * Keeps an encrypted session channel for each peer package. An RSA key pair in the Android
 * KeyStore wraps both an ECDH private key and the derived AES key/IV material, and all of it is
 * stored in one private SharedPreferences file keyed by package name. prepareCipherEnv loads or
 * creates the RSA and ECDH keys. makeCipherEnv runs ECDH with the peer's public key and both
 * nonces, then stores separate encrypt and decrypt key/IV blobs, which encrypt and decrypt unwrap
 * with the RSA private key on every call. mPackageName and the RSA key fields are set only by
 * prepareCipherEnv or restoreCipherEnv, so one of them must run first on each instance.
 */
package com.dalronia.openpass.sksystemcrypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.KeyPairGeneratorSpec;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

public class SKECDHWithKeyStore extends SKSystemECDH {
	/**
	 * The unwrapped 32-byte blob is split into a 16-byte key and a 16-byte IV, so this cipher runs
	 * as AES-128 in CBC mode.
	 */
	private String mCipherAlgorithm  = "AES/CBC/PKCS5Padding";
	/**
	 * These prefixes are joined with the package name, so each peer package gets its own entries
	 * inside the single preferences file named by OPENPASS_PREFERENCE_SESSION_ECDH.
	 */
	private static final String OPENPASS_PREFERENCE_DEC_KEYIV = "OPENPASS_DEC_KEYIV_";
	private static final String OPENPASS_PREFERENCE_ENC_KEYIV = "OPENPASS_ENC_KEYIV_";
	private static final String OPENPASS_PREFERENCE_SESSION_ECDH = "OPENPASS_SESSION_ECDH";
	private static final String OPENPASS_PREFERENCE_SESSION_PRIVATEKEY = "OPENPASS_SESSION_PRIVATEKEY_";
	private static final String OPENPASS_PREFERENCE_SESSION_PUBLICKEY = "OPENPASS_SESSION_PUBLICKEY_";	
	/**
	 * One RSA alias serves every package; if the alias is ever missing, a new key is generated,
	 * and blobs wrapped under the old key can no longer be unwrapped.
	 */
	private static final String OPENPASS_KEYSTORE_RSA_KEY_ALIAS = "OPENPASS_KEYSTORE_RSA_KEY";
	private Context mContext = null;
	private String mCurveName = null;
	/**
	 * Peer nonce from the last public makeCipherEnv call; it feeds the encryption seed.
	 */
	private String mB64OppositeNonce = null;
	/**
	 * Null until prepareCipherEnv or restoreCipherEnv sets it, and validateInternalVariables
	 * reports null as an error.
	 */
	private String mPackageName = null;
	/**
	 * Filled from the AndroidKeyStore by makeOrLoadKeyPairOnKeyStore; encrypt and decrypt need it
	 * to unwrap the key/IV blobs.
	 */
	private PrivateKey mRSAPrivateKey = null;
	private PublicKey mRSAPublicKey = null;
	public static final int NONCE_LENGTH = 20;
	
	/**
	 * Only stores the arguments; no key is loaded or created until prepareCipherEnv runs.
	 */
	public SKECDHWithKeyStore(Context context, String curveName) {
		this.mContext = context;
		this.mCurveName = curveName;
	}

	/**
	 * <pre>
	 * 지정된 앱 기호와 관련된 암복호화 환경 데이터를 SharedPreferences에서 삭제합니다.
	 * </pre>
	 * @param context Context
	 * @param packageName 암복호화를 위한 키 쌍을 확인할 package 이름
	 * @return true 삭제 성공, false 삭제 실패
	 * @see SKSystemECDH
	 */
	public static boolean clearCipherEnv(Context context, String packageName) {
		if ( context != null ) {
			SharedPreferences prefs = context.getSharedPreferences(OPENPASS_PREFERENCE_SESSION_ECDH, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// Removes only this package's four entries; the KeyStore RSA key and the entries of
			// other packages stay in place.
			editor.remove(OPENPASS_PREFERENCE_SESSION_PUBLICKEY + packageName);
			editor.remove(OPENPASS_PREFERENCE_SESSION_PRIVATEKEY + packageName);
			editor.remove(OPENPASS_PREFERENCE_DEC_KEYIV + packageName);
			editor.remove(OPENPASS_PREFERENCE_ENC_KEYIV + packageName);
			return editor.commit();
		}
		return false;
	}

	/**
	 * 모든 암복호화를 위한 데이터를 삭제합니다.
	 * @param context Context
	 * @return true 삭제 성공, false 삭제 실패
	 * @see SKECDHWithKeyStore#clearCipherEnv(Context, String)
	 */
	public static boolean clearAllCipherEnv(Context context) {
		if ( context != null ) {
			SharedPreferences prefs = context.getSharedPreferences(OPENPASS_PREFERENCE_SESSION_ECDH, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// Wipes the entries of every package but leaves the KeyStore RSA alias, so a later
			// prepareCipherEnv reuses the RSA key and regenerates the ECDH keys because
			// haveEccKeyPair then fails.
			return editor.clear().commit();
		}
		return false;
	}

	/**
	 * <pre>
	 * 지정된 앱 기호와 관련된 암복호화 키 쌍이 SharedPrefernces에 저장되어 있는지 확인합니다.
	 * [주의] package 이름에 해당하는 이름으로 개인키와 공개키 쌍이 있는지 확인합니다.
	 * 키 쌍의 유효성과 암복호화 환경의 유효성은 별도로 확인해야 합니다.
	 * </pre>
	 * @param packageName 앱 기호
	 * @return true 키쌍이 저장되어 있음, false 키쌍이 저장되어 있지 않음
	 */
	private boolean haveEccKeyPair(String packageName) {
		SharedPreferences prefs = this.mContext.getSharedPreferences(OPENPASS_PREFERENCE_SESSION_ECDH, Context.MODE_PRIVATE);
		// Both halves must be present; a lone public or private entry counts as missing and makes
		// makeOrLoadKeyPairOnKeyStore generate a fresh pair.
		if ( prefs.contains(OPENPASS_PREFERENCE_SESSION_PUBLICKEY + packageName) &&
			 prefs.contains(OPENPASS_PREFERENCE_SESSION_PRIVATEKEY + packageName) ) {
			return true;
		}
		return false;
	}

	/**
	 * 전역변수에 지정된 앱 기호에 대한 키 쌍을 복호화하여 전역변수에 cache합니다.
	 * @return 0 이면 성공, 아니면 에러
	 */
	private int loadECCKeyPair() {
		if(validateInternalVariables() < 0 ) {
			return this.getLastErrorCode();
		}

		SharedPreferences prefs = mContext.getSharedPreferences(OPENPASS_PREFERENCE_SESSION_ECDH, Context.MODE_PRIVATE);
		String b64EncPrivateKey = prefs.getString(OPENPASS_PREFERENCE_SESSION_PRIVATEKEY + mPackageName, "");
		String b64PublicKeyInfo = prefs.getString(OPENPASS_PREFERENCE_SESSION_PUBLICKEY + mPackageName, "");

		// Empty strings (the getString default) mean missing entries and give -1 without touching
		// the last-error fields.
		if ( b64EncPrivateKey.length() == 0 || b64PublicKeyInfo.length() == 0 )
			return -1;

		// The stored ECDH private key was wrapped with the RSA public key, so the RSA private key
		// loaded just before is passed in together with both stored strings.
		return setEncrytptedKeyPair(mRSAPrivateKey, b64EncPrivateKey, b64PublicKeyInfo);
	}

	/**
	 * 
	 * @param forceRegenerate true 인 경우, 이미 존재하는 키 쌍에 대해서도 다시 생성합니다.
	 * @return 0이면 성공, 아니면 에러
	 */
	private int makeOrLoadKeyPairOnKeyStore(boolean forceRegenerate) {
		try {

			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			// AndroidKeyStore needs load(null) before any alias lookup.
			keyStore.load(null);
			
			boolean alreadyExist = keyStore.containsAlias(OPENPASS_KEYSTORE_RSA_KEY_ALIAS);
			if(alreadyExist) {
				// The KeyStore key is fetched with a null password, and the public key comes from
				// the self-signed certificate stored under the same alias.
				mRSAPrivateKey = (PrivateKey)keyStore.getKey(OPENPASS_KEYSTORE_RSA_KEY_ALIAS, null);
				mRSAPublicKey = keyStore.getCertificate(OPENPASS_KEYSTORE_RSA_KEY_ALIAS).getPublicKey(); 
			}
			else {
				// The generated certificate is valid from now until ten years later, with serial
				// number 1 and subject CN set to the alias.
				Calendar start = Calendar.getInstance();
			    Calendar end = Calendar.getInstance();
			    end.add(Calendar.YEAR, 10);
				KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(mContext)
				        .setAlias(OPENPASS_KEYSTORE_RSA_KEY_ALIAS)
				        .setSubject(new X500Principal("CN="+OPENPASS_KEYSTORE_RSA_KEY_ALIAS))
				        .setSerialNumber(BigInteger.ONE)
				        .setStartDate(start.getTime())
				        .setEndDate(end.getTime())
				        .build();
				
				KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
				kpg.initialize(spec);
				KeyPair kp = kpg.generateKeyPair();
				
				mRSAPublicKey = kp.getPublic();
				mRSAPrivateKey = kp.getPrivate();
			}
			
			// Fresh ECDH keys are made in three cases: when forced, when the RSA key was just
			// created (an older wrapped private key could not be unwrapped by it), or when this
			// package has no stored pair. Otherwise the stored pair is loaded.
			if ( forceRegenerate || !alreadyExist || !haveEccKeyPair(mPackageName) ) {
				makeKeyPair(mCurveName);
				// The private key goes into storage wrapped with the RSA public key, and the
				// public key info is stored as it is.
				saveEccKeyPair(getB64EncryptedPrivateKeyInfo(mRSAPublicKey), getB64MyPublicKeyInfo());
			}
			else if ( loadECCKeyPair() != 0 ) {
				mLastErrorCode = -10000;
				mLastErrorString = "\ud0a4 \uc0dd\uc131/\ubcf5\uc6d0 \uc911 \uc608\uc678\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
				return -10000;
			}
		} catch (Exception e) {
			// Any KeyStore, generator or cast failure ends here with the same generic code as a
			// failed load.
			e.printStackTrace();
			mLastErrorCode = -10000;
			mLastErrorString = "\ud0a4 \uc0dd\uc131/\ubcf5\uc6d0 \uc911 \uc608\uc678\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
			return -10000;
		}
		return 0;
	}

	/**
	 * 지정된 이름으로 키 쌍을 SharedPreferences에 저장합니다.
	 * 
	 * @param b64EncPrivateKeyInfo
	 * @param b64PublicKeyInfo
	 * @return 0 이면 성공, 아니면 에러
	 */
	private int saveEccKeyPair(String b64EncPrivateKeyInfo, String b64PublicKeyInfo) {
		// Entries are keyed by mPackageName, so prepareCipherEnv must have set it before this
		// runs.
		SharedPreferences prefs = mContext.getSharedPreferences(OPENPASS_PREFERENCE_SESSION_ECDH, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// KeyPair :: Public Key - Private Key Pair
		editor.putString(OPENPASS_PREFERENCE_SESSION_PUBLICKEY + mPackageName, b64PublicKeyInfo);
		editor.apply();
		editor.putString(OPENPASS_PREFERENCE_SESSION_PRIVATEKEY + mPackageName, b64EncPrivateKeyInfo);
		editor.commit();

		return 0;
	}

	/**
	 * 내부 변수에 잘못된 값이 설정된 경우, 에러를 반환합니다.
	 * 
	 * @return int 내부 변수의 유효성검사 결과 ( 0, -11303: Context 없음, -10000: package 이름 없음 )
	 */
	private int validateInternalVariables() {
		// Resetting to 0 first keeps a stale error from surviving a passing check; callers treat
		// any negative result as failure.
		mLastErrorCode = 0;

		if ( mContext == null ) {
			mLastErrorCode = ERROR_ThereIsNullValue;
			mLastErrorString = "Context\uac00 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4. SKECDHWithKeyStore\ub97c \uc7ac\uc0dd\uc131\ud558\uc5ec \uc8fc\uc2ed\uc2dc\uc624.";
		}
		else if ( mPackageName == null ) {
			mLastErrorCode = -10000;
			mLastErrorString = "prepareCipherEnv()\ub97c \ud1b5\ud55c \uc554\ubcf5\ud638\ud654 \ud658\uacbd \uc900\ube44\uac00 \uc120\ud589\ub418\uc5b4\uc57c \ud569\ub2c8\ub2e4.";
		}

		return mLastErrorCode;
	}

	//******************************************************************************************************//
	//******************************************* REQUIRED PROCESS *****************************************//
	//** 1. prepareCipherEnv() - 상호 보안을 위한 키 쌍 생성 요청
	//** 2. createB64Nonce() - 상호 보안을 위한 nonce 값 생성 요청
	//** 3. makeCipherEnv() - 암복호화를 위한 단일키 생성
	//** 4. encrypt(), decrypt() - 암호화/복호화 양측 메시지 교환을 위한 암복호화 수행
	//** 5. restoreCipherEnv() - 특정앱과 세션종료 이후 암복호화를 위해 암복호화 환경 재설정
	//**
	//** 추가 : clearCipherEnv() - 지정된 PackageName에 대한 암복호화 환경 데이터를 삭제
	//******************************************************************************************************//

	/**
	 * <pre>
	 * KeyStore의 RSA 키 쌍과 ECDH 키 쌍을 생성하거나, 이미 저장된 키 쌍을 복원합니다.
	 * ECDH 개인키는 RSA 공개키로 암호화되어 저장됩니다.
	 * </pre>
	 * @param packageName 키 쌍을 저장할 package 이름
	 * @param forceRegenerateKeyPairOnKeyStore true 인 경우, 이미 존재하는 키 쌍에 대해서도 다시 생성합니다.
	 * @return 0 이면 성공, 아니면 에러
	 */
	public int prepareCipherEnv(String packageName, boolean forceRegenerateKeyPairOnKeyStore) {

		if ( mContext == null ) {
			mLastErrorCode = ERROR_ThereIsNullValue;
			mLastErrorString = "Context\uac00 null \uc785\ub2c8\ub2e4.";
			return this.getLastErrorCode();
		}

		// The package name is assigned before validation so that the null check in
		// validateInternalVariables covers it.
		mPackageName = packageName;

		if ( this.validateInternalVariables() < 0 )
			return this.getLastErrorCode();

		if ( makeOrLoadKeyPairOnKeyStore(forceRegenerateKeyPairOnKeyStore) < 0 )
			return this.getLastErrorCode();

		return 0;
	}

	/**
	 * <pre>
	 * 지정된 이름으로 저장된 암복호화 환경을 복원합니다.
	 * [주의] <b>본 API는 새로운 암복호화를 위한 newKey와 newIV를 생성하지 않습니다.</b>
	 * 지정된 이름으로 저장된 Key, IV가 없는 경우, 에러를 반환합니다.
	 * </pre>
	 * @param packageName 키 쌍을 확인하기 위한 package 이름
	 * @return 0 이면 성공, 아니면 에러
	 */
	public int restoreCipherEnv(String packageName) {
		mPackageName = packageName;

		if ( this.validateInternalVariables() < 0 )
			return this.getLastErrorCode();

		// Only the presence of both key/IV entries is checked; whether they still unwrap under the
		// current RSA key shows up only later, in encrypt or decrypt.
		boolean bEncKeyIvOK = haveKEYIV(mPackageName);

		if ( bEncKeyIvOK == false ) {
			mLastErrorCode = -10000;
			mLastErrorString = "지정된 이름의 키가 존재하지 않습니다. makeCipherEnv()로 암복호화 환경이 먼저 생성되어야 합니다.";
			return this.getLastErrorCode();
		}

		// Passing false loads the stored keys rather than replacing them, so the existing key/IV
		// blobs stay usable with the RSA key that is loaded.
		if ( makeOrLoadKeyPairOnKeyStore(false) < 0 )
			return this.getLastErrorCode();

		return 0;
	}

	/**
	 * <pre>
	 * 지정된 이름으로 암호화/복호화를 위한 Key, IV가 SharedPreference에 저장되어 있는지 확인합니다.
	 * </pre>
	 * @param packageName 키 쌍이 저장되어 있는지 확인할 package 이름
	 * @return true 암복호화 환경이 모두 유효함, false 암복호화 환경이 모두 유효하지 않음
	 */
	private boolean haveKEYIV(String packageName) {
		// Validation runs against mPackageName, but the lookup uses the packageName argument.
		if ( this.validateInternalVariables() < 0 )
			return false;

		SharedPreferences prefs = mContext.getSharedPreferences(OPENPASS_PREFERENCE_SESSION_ECDH, Context.MODE_PRIVATE);
		if ( prefs.contains(OPENPASS_PREFERENCE_DEC_KEYIV + packageName) &&
			 prefs.contains(OPENPASS_PREFERENCE_ENC_KEYIV + packageName) ) {
			return true;
		}
		return false;
	}

	/**
	 * <pre>
	 * ECDH 결과와 양측의 nonce로 암호화/복호화용 Key, IV를 만들어
	 * RSA 공개키로 암호화한 뒤 지정된 이름으로 저장합니다.
	 * </pre>
	 * @param mRSAPublicKey Key, IV를 암호화할 RSA 공개키
	 * @param packageName Key, IV를 저장할 package 이름
	 * @param b64Nonce 자신의 nonce값
	 * @return 0 이면 성공, 아니면 에러
	 */
	private int makeCipherEnv(PublicKey mRSAPublicKey, String packageName, String b64Nonce) {
		// Create KEY / IV by ECDH
		if ( mBinECDH == null ) return -1;
		// The Base64 text of the shared secret, not the raw bytes, is what gets hashed below.
		String b64ECDH = SKUtil.bin2b64(mBinECDH);

		// Make SHA256/Encrypt/Store KeyIV
		SKSystemHash Hash = new SKSystemHash("SHA256");
		
		// 암호화용 Key/IV는 ( ecdh | 상대측 nonce ), 복호화용 Key/IV는 ( ecdh | 자신의 nonce )의 해시값
		
		byte[] bEncSEED = null;
		byte[] bDecSEED = null;

		// Each digest is 32 bytes (16 key plus 16 IV). A peer that derives the same way with the
		// two nonces swapped gets our decrypt seed as its encrypt seed, and the other way round.
		bEncSEED = Hash.doHash((b64ECDH + mB64OppositeNonce).getBytes());
		bDecSEED = Hash.doHash((b64ECDH + b64Nonce).getBytes());
		
		SKSystemRSA RSA = new SKSystemRSA();
		// Both seeds are wrapped with the RSA public key, so only the KeyStore private key can
		// recover them in encrypt and decrypt.
		byte[] bEncKeyIv = RSA.encryptWithPublicKeyInfo(bEncSEED, mRSAPublicKey.getEncoded());
		byte[] bDecKeyIv = RSA.encryptWithPublicKeyInfo(bDecSEED, mRSAPublicKey.getEncoded());
		
		// The plaintext seeds are zeroed once wrapped, so only the RSA-wrapped copies remain.
		Arrays.fill(bEncSEED, (byte)0);
		Arrays.fill(bDecSEED, (byte)0);
		
		SharedPreferences prefs = mContext.getSharedPreferences(OPENPASS_PREFERENCE_SESSION_ECDH, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// putString replaces any earlier blobs for this package, so a new makeCipherEnv overrides
		// the previous session's keys.
		editor.putString(OPENPASS_PREFERENCE_DEC_KEYIV + packageName, SKUtil.bin2b64(bDecKeyIv));
		editor.putString(OPENPASS_PREFERENCE_ENC_KEYIV + packageName, SKUtil.bin2b64(bEncKeyIv));
		editor.commit();
		return 0;
	}

	/**
	 * <pre>
	 * 상대측 공개키로 ECDH를 수행하고 암복호화를 위한 Key, IV를 생성합니다.
	 * [주의] <b>본 API는 반드시 prepareCipherEnv() 이후에 호출되어야 합니다.</b>
	 * </pre>
	 * 
	 * @param b64PublicKeyInfo 대칭키를 생성/암호화 할 상대측의 공개키
	 * @param b64OppositeNonce 상대측의 nonce
	 * @param b64Nonce 자신의 nonce
	 * @return 0 이면 성공, 아니면 에러
	 */
	public int makeCipherEnv(String b64PublicKeyInfo, String b64OppositeNonce, String b64Nonce) {
		if ( this.validateInternalVariables() < 0 )
			return this.getLastErrorCode();

		if ( b64PublicKeyInfo == null || b64OppositeNonce == null || b64Nonce == null ) {
			mLastErrorCode = ERROR_ThereIsNullValue;
			mLastErrorString = "\ud30c\ub77c\uba54\ud130 \uc911 null \uac12\uc774 \ud3ec\ud568\ub418\uc5b4 \uc788\uc2b5\ub2c8\ub2e4.";
			return this.getLastErrorCode();
		}

		// 상대측 nonce는 멤버 변수에 보관
		mB64OppositeNonce = b64OppositeNonce;

		// This must run before the private overload, which reads the resulting mBinECDH together
		// with the mB64OppositeNonce stored just above.
		if ( makeECDHWithB64PublicKeyInfo(b64PublicKeyInfo) != 0 )
			return this.getLastErrorCode();

		// The RSA public key passed here is loaded by prepareCipherEnv, which is why that call
		// must come first.
		if ( makeCipherEnv(mRSAPublicKey, mPackageName, b64Nonce) != 0 )
			return this.getLastErrorCode();

		return 0;
	}

	/**
	 * <pre>
	 * Nonce 20바이트를 생성하여 Base64로 리턴합니다.
	 * </pre>
	 * @return Nonce[20] Base64String
	 */
	public String createB64Nonce() {
		// Gives 20 fresh random bytes per call; the result serves as this side's b64Nonce in
		// makeCipherEnv, and the peer's value as b64OppositeNonce.
		byte[] bNonce = (new SKSystemRandom()).nextBytes(NONCE_LENGTH);
		return SKUtil.bin2b64(bNonce);
	}

	/**
	 * <pre>
	 *  ECDH 대칭키로 암호화 한다.
	 *	[반드시 ECDH 키 스왑후에 사용할 수 있다]
	 * </pre>
	 * 
	 * @param bSrc 암호화 하려는 평문
	 * @return 암호화 한 암호문 바이트배열
	 */
	public byte[] encrypt(byte[] bSrc) {
		if ( this.validateInternalVariables() < 0 )
			return null;

		SharedPreferences prefs = mContext.getSharedPreferences(OPENPASS_PREFERENCE_SESSION_ECDH, Context.MODE_PRIVATE);
		// A missing entry is read as the empty string.
		String b64EncKeyIv = prefs.getString(OPENPASS_PREFERENCE_ENC_KEYIV + mPackageName, "");
		
		byte[] bEncKeyIv = SKUtil.b642bin(b64EncKeyIv);
		byte[] bEncrypted = null;
		try {
			// The blob is unwrapped on every call, so the plaintext key material exists only while
			// this method runs.
			Cipher KEYSTORECipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			KEYSTORECipher.init(Cipher.DECRYPT_MODE, mRSAPrivateKey);
			byte[] bKeyIv = KEYSTORECipher.doFinal(bEncKeyIv);
			
			// Bytes 0–15 of the 32-byte SHA-256 seed are the AES key, and bytes 16–31 are the IV.
			byte[] bKEY = Arrays.copyOfRange(bKeyIv, 0, 16);
			byte[] bIV = Arrays.copyOfRange(bKeyIv, 16, 32);
			
			SKSystemCipher skCipher = new SKSystemCipher(mCipherAlgorithm);
			skCipher.setKey(bKEY);
			skCipher.setIV(bIV);
			bEncrypted = skCipher.encrypt(bSrc);
			// The unwrapped blob is zeroed once the cipher has been used.
			Arrays.fill(bKeyIv, (byte)0);
		}
		catch (Exception e) { 
			e.printStackTrace(); 
			return null;
		} 
		return bEncrypted;
	}

	/**
	 * <pre>
	 *  ECDH 대칭키로 복호화 한다.
	 *	[반드시 ECDH 키 스왑후에 사용할 수 있다]
	 * </pre>
	 * @param bEnc 복호화 하려는 암호문
	 * @return 복호화 한 평문 바이트배열
	 */
	public byte[] decrypt(byte[] bEnc) {
		if ( this.validateInternalVariables() < 0 )
			return null;

		SharedPreferences prefs = mContext.getSharedPreferences(OPENPASS_PREFERENCE_SESSION_ECDH, Context.MODE_PRIVATE);
		// Decryption uses the DEC entry, which was seeded with this side's own nonce.
		String b64DecKeyIv = prefs.getString(OPENPASS_PREFERENCE_DEC_KEYIV + mPackageName, "");
		byte[] bDecKeyIv = SKUtil.b642bin(b64DecKeyIv);
		byte[] bDecrypted = null;
		
		try {
			Cipher KEYSTORECipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			KEYSTORECipher.init(Cipher.DECRYPT_MODE, mRSAPrivateKey);
			byte[] bKeyIv = KEYSTORECipher.doFinal(bDecKeyIv);
			
			byte[] bKEY = Arrays.copyOfRange(bKeyIv, 0, 16);
			byte[] bIV = Arrays.copyOfRange(bKeyIv, 16, 32);
			
			SKSystemCipher skCipher = new SKSystemCipher(mCipherAlgorithm);
			skCipher.setKey(bKEY);
			skCipher.setIV(bIV);
			bDecrypted = skCipher.decrypt(bEnc);
			Arrays.fill(bKeyIv, (byte)0);
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
		return bDecrypted;
	}

	/**
	 * <pre>
	 *  암복호화를 위한 Key, IV 생성 여부 확인
	 *	[반드시 ECDH 키 스왑 후에 사용할 수 있다]
	 * </pre>
	 * @return true Key, IV가 저장되어 있음, false 저장되어 있지 않음
	 */
	public boolean haveKEYIV() {
		// Validating first makes a missing package name give false instead of a lookup on a null
		// name.
		if ( this.validateInternalVariables() < 0 )
			return false;
		return haveKEYIV(mPackageName);
	}
	
	public String getPackageName() {
		return this.mPackageName;
	}
}
