/*
 * Activity without a UI that acts on an incoming URI. If the scheme-specific part contains
 * "webapi", it starts WebAPIService with CMD_NONE and the port extra. Otherwise it reads AUTHKEY,
 * a time field and CHECK from comma-separated fields and decrypts the license with the time value
 * followed by keyPassword. It then sends START, FINISH or KEEPALIVE to V3MPMainService as command
 * 1, 2 or 4; FINISH and KEEPALIVE are sent only while that service runs. Every path ends by
 * finishing the activity.
 */
package com.telsarix.v3mobileplus.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telsarix.v3mobileplus.main.V3MPMainService;

import java.math.BigInteger;

import javax.crypto.Cipher;

import internal.AppLogger;
import internal.CryptoHelper;
import internal.ServiceUtil;

public class WebInterfaceActivity extends Activity
{
	private final String authKeyName = "AUTHKEY";
	/**
	 * Both spellings of the time key are accepted; either one fills timeValue.
	 */
	private final String timeValeName = "TIMEVALE";
	private final String timeValueName = "TIMEVALUE";
	private final String checkName = "CHECK";

	private final String startName = "START";
	private final String finishName = "FINISH";
	private final String keepAliveName = "KEEPALIVE";

	// 라이센스 복호화용 암호키
	private final String keyPassword = "KEY_PASSWORD_PLACEHOLDER";

	private String timeValue = null;
	private String authKey = null;
	private String checkCommand = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			Intent receivedIntent = getIntent();
			// If getData returns null, the call throws and lands in the catch, which still reaches
			// finish.
			String httpURL = receivedIntent.getData().getEncodedSchemeSpecificPart();
			boolean startWebAPIService = httpURL.contains(WebAPIService.WEBAPI_NAME);
			
			if(true == startWebAPIService)
			{
				AppLogger.log("AVMPL", "APP1018 - 1");
				Intent webIntent = new Intent(this, WebAPIService.class);
				webIntent.putExtra(WebAPIService.CMD_KEY, WebAPIService.CMD_NONE);
				webIntent.putExtra(WebAPIService.PORT_KEY, receivedIntent.getIntExtra(WebAPIService.PORT_KEY, 0));
				startService(webIntent);
				
				finish();
				return;
			}
			else
			{
				// Command Data 분리
				String commandData = httpURL;
				// A result of -1 skips decryption and every command.
				int result = parseParams(commandData);

				AppLogger.log("AVMPL", "APP1018 - 0");
				// split된 Command정보로 실제 Command 수행
				if(-1 != result) // 데이터 분리 성공 시
				{
					// Decrypt License
					String licenseData = decryptLicense(authKey); // 라이센스 데이터

					AppLogger.log("AVMPL", "APP1016 - " + (null == licenseData ? -1 : 0));
					if(null != licenseData) // 라이센스 데이터 Decrypt 성공 시
					{
						// 검사 명령에 의한 처리
						if(checkCommand.equals(startName))
						{
							// MainService에 Start Command전달
							sendCommand(1, licenseData);
						}
						else if(checkCommand.equals(finishName))
						{
							// Finish Command의 경우 MainService가 생성되어
							// 있는 경우에만 처리
							if(true == ServiceUtil.isServiceRunning(this, V3MPMainService.class.getCanonicalName()))
								sendCommand(2, licenseData);
						}
						else if(checkCommand.equals(keepAliveName))
						{
							// Data 갱신 요청의 경우 MainService가 생성되어
							// 있는 경우에만 처리
							if(true == ServiceUtil.isServiceRunning(this, V3MPMainService.class.getCanonicalName()))
								sendCommand(4, licenseData);
						}
						else
							finish(); // 명령 반환 실패
					}
				}
			}
		}
		catch(Exception e)
		{
			// 예외 시 아래에서 종료
		}

		// Reached on every path except webapi, including exceptions, so the activity never stays
		// open.
		finish(); // 항상 종료
	}

	private void sendCommand(int cmdMain, String licenseData)
	{
		Intent intentService = new Intent(this, V3MPMainService.class);
		intentService.putExtra("CMD_MAIN", cmdMain);
		// Client type 2 and the decrypted license travel as extras together with the command
		// number.
		intentService.putExtra("DATA_CLIENT_TYPE", 2);
		intentService.putExtra("DATA_LICENSE", licenseData);
		startService(intentService);
	}

	/**
	 * Fields are read by position: the first must be AUTHKEY, the second one of the time keys, and
	 * the third CHECK. A field with any other key is skipped but still returns 0. Fewer than three
	 * fields, or a field with no value after '=', throws and returns -1. For example,
	 * AUTHKEY=123,TIMEVALUE=45,CHECK=START sets authKey to 123, timeValue to 45 and checkCommand
	 * to START, then returns 0.
	 */
	private int parseParams(String s)
	{
		int i = -1;
		String[] arrayCommandDataElem;
		if(null == s)
			return i;
		try
		{
			// 데이터 파싱 Ex :
			// AUTHKEY=3780736630990262710567810407691914468984418,TIMEVALE=2101610021,CHECK=START
			// AUTHKEY=3780736630990262710567810407691914468984418,TIMEVALUE=2101610021,CHECK=START
			arrayCommandDataElem = s.split("\\,");
			// 1. AUTHKEY
			if(arrayCommandDataElem[0].split("\\=")[0].equals(authKeyName))
				authKey = arrayCommandDataElem[0].split("\\=")[1];
			// 2. TIMEVALE
			if(arrayCommandDataElem[1].split("\\=")[0].equals(timeValeName))
				timeValue = arrayCommandDataElem[1].split("\\=")[1];
			// 3. TIMEVALUE
			if(arrayCommandDataElem[1].split("\\=")[0].equals(timeValueName))
				timeValue = arrayCommandDataElem[1].split("\\=")[1];
			// 4. CHECK
			if(arrayCommandDataElem[2].split("\\=")[0].equals(checkName))
				checkCommand = arrayCommandDataElem[2].split("\\=")[1];

			// 데이터 정상 파싱 시
			i = 0;
			return i;
		}
		catch(Exception e)
		{
			return i;
		}
	}

	private String decryptLicense(String inputLicenseData)
	{
		if(null == inputLicenseData)
			return null;
		// The decimal string becomes bytes through BigInteger, so the key must contain digits
		// only, or a NumberFormatException reaches onCreate's catch.
		byte byteLicenseData[] = new BigInteger(inputLicenseData).toByteArray();
		CryptoHelper des = new CryptoHelper(Cipher.DECRYPT_MODE, timeValue
				+ keyPassword);
		byte[] decryptedData = des.process(byteLicenseData);
		String licenseData = new String(decryptedData);

		// Returns the text after the first ':'. With no ':', indexOf gives -1, so the whole text
		// is returned.
		return licenseData.substring(licenseData.indexOf(':') + 1); // 라이센스 키가 될 데이터 Return
	}
}
