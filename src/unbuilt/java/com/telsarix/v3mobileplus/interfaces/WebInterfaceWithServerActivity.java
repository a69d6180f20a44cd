/*
 * Activity without a UI that acts on a URI carrying key=value fields SU, TI, AK, TIME and CK.
 * After parseParams, AK is decrypted into a license with TIME followed by keyPassword. CK codes
 * 100, 300 and 500 become main-service commands 1, 2 and 4, and 300 and 500 are sent only while
 * V3MPMainService runs. Code 300 also removes the decrypted server URL from the application's
 * string set. When TI is empty and the code is 100 or 500, a ResultCheckThread is started with
 * this activity and the application. fetchResult and the static accessors are public entry points
 * for that side.
 */
package com.telsarix.v3mobileplus.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.telsarix.mobilecommon.Util.Parser.IniParser;
import com.telsarix.v3mobileplus.main.V3MPApplication;
import com.telsarix.v3mobileplus.main.V3MPMainService;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;

import internal.AppLogger;
import internal.CryptoHelper;
import internal.HttpConnector;
import internal.HttpsConnector;
import internal.ResultCheckThread;
import internal.ServiceUtil;

public class WebInterfaceWithServerActivity extends Activity
{
	private final String logTag = "interface/WebInterfaceWithServerActivity";

	// CLIENT <-> SERVER간 약속(입력 요구값)
	private final String serverUrlKey = "SU";
	private final String timeKey = "TI";
	private final String authKeyName = "AK";
	/**
	 * TIME holds the value used to build the decryption key, and TI is a separate parameter.
	 */
	private final String timeValueKey = "TIME";
	private final String checkKey = "CK";

	// CLIENT <-> SERVER간 약속(상태 코드 요구값)
	private final String codeStart = "100"; 
	private final String codeFinish = "300";
	private final String codeKeepAlive = "500"; 

	// 라이센스 복호화용 암호키
	private final String keyPassword = "KEY_PASSWORD_PLACEHOLDER";

	private String serverUrl = null; // 서버 URL
	private String timeParam = null; // TI 파라미터 값
	private String authKey = null; // Authentication Key 값
	private String timeValue = null; // 암호화 Key 생성에 사용될 시간값
	private String checkValue = null; // 명령어 전달값
	private String defaultResult = "A0001=00"; // 기본 결과값
	private String resultCodeKey = "ResultCode"; // Return 값에서 사용될 key키워드
	/**
	 * INI section that holds the ResultCode entry in a server response.
	 */
	private String iniSection = "TelsaRix";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The cast needs the application class to be V3MPApplication; it runs outside the try, so
		// a mismatch is not caught here.
		V3MPApplication app = (V3MPApplication)getApplicationContext();

		try
		{
			Intent receivedIntent = getIntent();
			String recievedData = receivedIntent.getData().getEncodedSchemeSpecificPart();

			int result = parseParams(recievedData);
			AppLogger.log("AVMPL", "APP1024 - " + result);
			if(-1 != result) // 데이터 분리가 성공적
			{
				// Decrypt License
				String licenseData = decryptValue(authKey, false); // 라이센스 데이터
				AppLogger.log("AVMPL", "APP1025 - " + (null == licenseData ? -1 : 0));
				
				if(null != licenseData) // 라이센스 데이터 Decrypt 성공 시
				{
					// 검사 명령에 의한 처리
					// CLIENT-SERVER간 약속된 값에 따른 명령 생성 및 전달
					if(checkValue.equals(codeStart))
					{
						sendCommand(1, licenseData);
					}
					else if(checkValue.equals(codeFinish))
					{
						app.removeFromStringSet(decryptValue(serverUrl, true));
						
						// Finish Command의 경우 MainService가 생성되어
						// 있는 경우에만 처리
						if(true == ServiceUtil.isServiceRunning(this, V3MPMainService.class.getCanonicalName()))
							sendCommand(2, licenseData);
					}
					else if(checkValue.equals(codeKeepAlive))
					{
						// Data 갱신 요청의 경우 MainService가 생성되어
						// 있는 경우에만 처리
						if(true == ServiceUtil.isServiceRunning(this, V3MPMainService.class.getCanonicalName()))
							sendCommand(4, licenseData);
					}
					else
					{
						// 명령 반환 실패
						finish();
					}
				}

				// TI 값이 없고 시작/갱신 요청이면 결과 확인 thread 실행
				if((null == timeParam || 0 >= timeParam.length())
						&& ((checkValue.equals(codeStart)) || (checkValue.equals(codeKeepAlive))))
				{
					// This check is outside the license branch, so the thread starts even if the
					// license failed to decrypt, as long as TI is empty and the code is start or
					// keep-alive.
					final Thread resultThread = new ResultCheckThread(this, app);
					resultThread.start();
				}
			}
		}
		catch(Exception e)
		{
			// 예외 시 아래에서 종료
		}

		// Reached on every path, including exceptions, so the activity never stays open.
		finish(); // 항상 종료
	}

	/**
	 * Returns null for a null URL, a failed connection or an unhandled scheme; otherwise it
	 * returns the ResultCode value read from the response body.
	 */
	public String fetchResult(String serverUrl)
	{
		InputStream response;
		
		if(null == serverUrl)
			return null;
		
		response = openStream(serverUrl);
		
		if(null == response)
		{
			Log.d(logTag, "HTTPS Response null");
			return null;
		}
		
		return parseResultCode(response);
	}
	
	// HTTP CONNECTION
	private InputStream openStream(String serverUrl)
	{
		InputStream response = null;

		if(serverUrl.startsWith("http://"))
		{
			HttpConnector httpClient = new HttpConnector();

			if(0 > httpClient.connect(serverUrl))
				return null;

			response = httpClient.getInputStream();
		}
		else if(serverUrl.startsWith("https://"))
		{
			HttpsConnector httpsClient = new HttpsConnector();

			if(0 > httpsClient.connect(serverUrl))
				return null;

			response = httpsClient.getInputStream();
		}

		return response;
	}

	// HTTP응답 메시지로 부터, 검사 결과 추출
	private String parseResultCode(InputStream in)
	{
		IniParser iniParser = new IniParser();
		String resultCode = null;

		// HTTP response message Ini 파서로 전달
		try
		{
			// A read error while loading the response returns null before any lookup.
			iniParser.load(in);
		}
		catch(IOException ioe)
		{
			return null;
		}

		// 검사 결과 추출
		resultCode = iniParser.getValue(iniSection, resultCodeKey);
		Log.d(logTag, "getRequestResult - resultCode = " + resultCode);
		
		return resultCode;
	}

	private void sendCommand(int cmdMain, String licenseData)
	{
		Intent intentService = new Intent(this, V3MPMainService.class);
		intentService.putExtra("CMD_MAIN", cmdMain);
		intentService.putExtra("DATA_CLIENT_TYPE", 2);
		intentService.putExtra("DATA_LICENSE", licenseData);

		startService(intentService);
	}

	public static String getCheckValue(WebInterfaceWithServerActivity w)
	{
		return w.checkValue;
	}

	public static String decryptWithKey(WebInterfaceWithServerActivity w, String value, boolean onlyTime)
	{
		return w.decryptValue(value, onlyTime);
	}
	
	public static String getServerUrl(WebInterfaceWithServerActivity w)
	{
		return w.serverUrl;
	}
	
	public static String getDefaultResult(WebInterfaceWithServerActivity w)
	{
		return w.defaultResult;
	}
	
	/**
	 * Unlike WebInterfaceActivity, fields may come in any order; they are collected into a map by
	 * key.
	 */
	private int parseParams(String recievedData)
	{
		String[] arrayCommandDataElem;
		String[] arrayKeyValueData;
		Map<String, String> keyMap;

		int i = 0;
		keyMap = new HashMap<String, String>();

		// 외부로 부터 전달받은 값이 없는 경우 에러
		if(null == recievedData)
			return -1;

		// key=value 쌍을 ',' 로 구분하여 파싱
		arrayCommandDataElem = recievedData.split("\\,");

		// 입력 요청 규격
		// CLIENT<->SERVER간 약속
		// - [SU, AK, TIME, CK]
		// - [TI, AK, TIME, CK]

		for(int index = 0; index < arrayCommandDataElem.length; index++)
		{
			arrayKeyValueData = arrayCommandDataElem[index].split("\\=");

			// 값에 포함된 '=' 이후 부분 재결합
			if(2 < arrayKeyValueData.length)
			{
				for(int k = 2; k < arrayKeyValueData.length; k++)
					arrayKeyValueData[1] = arrayKeyValueData[1] + "=" + arrayKeyValueData[k];
			}

			// A field with no '=' or with nothing after it is skipped.
			if(arrayKeyValueData.length < 2)
			{
				Log.d(logTag, "arrayCommandDataElem.length < 2");
				continue;
			}

			// '/' 제거 (SU 값 제외)
			if(true == arrayKeyValueData[0].contains("/"))
				arrayKeyValueData[0] = arrayKeyValueData[0].replaceAll("/", "");
			// Slashes are removed from every key and from the value of any key that does not
			// contain "SU", so the server URL keeps its path; for example, "CK=100/" becomes 100.
			if(false == arrayKeyValueData[0].contains(serverUrlKey))
			{
				if(true == arrayKeyValueData[1].contains("/"))
					arrayKeyValueData[1] = arrayKeyValueData[1].replaceAll("/", "");
			}

			// When a key repeats, the later value wins.
			keyMap.put(arrayKeyValueData[0], arrayKeyValueData[1]);
		}

		serverUrl = keyMap.get(serverUrlKey);
		if(null != serverUrl)
			serverUrl = serverUrl.replace("%3A", ":").replace("%2F", "/").replace("%3B", ";");
		authKey = keyMap.get(authKeyName);
		timeValue = keyMap.get(timeValueKey);
		checkValue = keyMap.get(checkKey);
		timeParam = keyMap.get(timeKey);

		// Returns -1 when AK, TIME or CK is missing or empty, or when TI and SU are both missing
		// or empty; otherwise it returns 0.
		if(null == authKey || 0 == authKey.length())
		{
			i = -1;
		}

		if(null == timeValue || 0 == timeValue.length())
		{
			i = -1;
		}

		if(null == checkValue || 0 == checkValue.length())
		{
			i = -1;
		}

		if(null == timeParam || 0 == timeParam.length())
		{
			if(null == serverUrl || 0 == serverUrl.length())
			{
					i = -1;
			}
		}
		else
		{
			if((null == serverUrl || 0 == serverUrl.length()) && (null == timeParam || 0 == timeParam.length()))
			{
				i = -1;
			}
		}

		if(null == timeValue || 0 == timeValue.length())
		{
			i = validateTime(timeValue);
		}

		return i;
	}

	private int validateTime(String timeValue)
	{
		int i = 0;
		// Parsing is strict, so a value must match yyyy-MM-dd-HH:mm with in-range fields; a month
		// of 13, for example, fails.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm", Locale.KOREA);
		dateFormat.setLenient(false);

		try
		{
			// A null value also throws here and gives -1.
			dateFormat.parse(timeValue);
		}
		catch(Exception e)
		{
			Log.d(logTag, "invalid timeValue format");
			i = -1;
		}

		return i;
	}

	/**
	 * Uses the same scheme as the license: a decimal string to bytes, then decryption keyed by
	 * timeValue followed by keyPassword. With onlyTime false it returns the text after the first
	 * ':', and with true it returns the whole text. Input that is not a number throws
	 * NumberFormatException to the caller.
	 */
	private String decryptValue(String encryptedData, boolean onlyTime)
	{
		if(null == encryptedData)
			return null;

		BigInteger bigIntegerDecryptedData = new BigInteger(encryptedData);
		CryptoHelper des = new CryptoHelper(Cipher.DECRYPT_MODE, timeValue + keyPassword);
		byte[] decryptedData = des.process(bigIntegerDecryptedData.toByteArray());
		String rawData = new String(decryptedData);

		// 수신한 데이터가 라이센스 키
		return (false == onlyTime ? rawData.substring(rawData.indexOf(':') + 1) : rawData); 
	}
}
