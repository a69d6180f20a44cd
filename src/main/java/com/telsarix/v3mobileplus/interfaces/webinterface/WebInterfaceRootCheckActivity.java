/*
 * Handles a deep link from a web page by taking a JSON parameter string from the intent and
 * reading the customer key, crypto version and optional fields from it. It then dispatches on the
 * URI scheme to root checking, device info, threat app scanning, always-on scanning or privacy
 * breach scanning. The activity shows no UI, and onCreate finishes it on every path. Long work is
 * handed to managers, coroutines or callbacks that hold the application context rather than the
 * activity. Nothing runs unless BindingManager reports at least one binding.
 */
package com.telsarix.v3mobileplus.interfaces.webinterface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telsarix.v3mobileplus.breachscan.PrivacyBreachResult;
import com.telsarix.v3mobileplus.breachscan.PrivacyBreachScan;
import com.telsarix.v3mobileplus.interoperation.deviceinfo.DeviceInfo;
import com.telsarix.v3mobileplus.interoperation.deviceinfo.DeviceInfoManager;
import com.telsarix.v3mobileplus.interoperation.realtimescan.RealTimeScanManager;
import com.telsarix.v3mobileplus.interoperation.rootchecker.RootCheckScanManager;
import com.telsarix.v3mobileplus.interoperation.rootchecker.ScanResultSendController;
import com.telsarix.v3mobileplus.interoperation.threatappscan.ThreatAppScanType;
import com.telsarix.v3mobileplus.interoperation.threatappscan.ThreatAppScanner;
import com.google.gson.Gson;
import com.igaworks.dfinery.internal.binding.BindingManager;
import com.igaworks.dfinery.internal.rootcheck.ScanRequest;
import com.igaworks.dfinery.internal.logging.TelsarixEngineReporter;
import com.igaworks.dfinery.internal.logging.Logger2;
import com.igaworks.dfinery.internal.logging.ThreatScanner;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import com.igaworks.dfinery.internal.threatscan.ThreatAppScanForWeb;
import com.igaworks.dfinery.internal.antivirus.PackageNameResolver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import kotlinx.coroutines.CoroutineStart;

import org.json.JSONObject;

public class WebInterfaceRootCheckActivity extends Activity {

	public static final String logTag = "WebInterfaceRootCheckActivity";

	/**
	 * Returns null when the intent has no data URI, even if a "data" extra is present. The extra
	 * takes precedence. Otherwise the encoded scheme-specific part loses two leading characters
	 * and one trailing character, so "ab{...}c" becomes "{...}". A part shorter than three
	 * characters makes substring throw, which is logged and yields null.
	 */
	public final String getDataFromIntent(Intent intent)
	{
		try {
			if (intent.getData() == null) {
				return null;
			}

			/* Intent 의 Extra Data 영역에서 TK, CV 정보를 얻음 */
			String data = intent.getStringExtra("data");
			if (data == null) {
				String uriString = intent.getData().getEncodedSchemeSpecificPart();
				data = uriString.substring(2, uriString.length() - 1);
			}
			return data;
		} catch (Exception e) {
			Logger2.error(logTag, e);
		}

		return null;
	}

	/**
	 * TK and CV are required: if the string is not JSON or either key is missing, the whole result
	 * is null. Each optional field is read in its own try so that one missing key does not drop
	 * the others. TS is present with a null value when absent, CI is added only when present and
	 * not JSON null, PR and RM default to "0", and PB defaults to "". For example,
	 * {"TK":"k","CV":"1"} gives TK=k, CV=1, TS=null, PR=0, RM=0, PB="" and no CI key.
	 */
	public final HashMap parseJsonParams(String jsonParams) {

		HashMap extraData = new HashMap();
		extraData.put("TS", null);

		try {
			JSONObject jSon = new JSONObject(jsonParams);
			extraData.put("TK", jSon.getString("TK"));
			extraData.put("CV", jSon.getString("CV"));
			if (!jSon.isNull("CI")) {
				extraData.put("CI", jSon.getString("CI"));
			}
		} catch (Exception e) {
			return null;
		}

		try {
			JSONObject jSon = new JSONObject(jsonParams);
			extraData.put("TS", jSon.getString("TS"));
		} catch (Exception e) {
		}

		try {
			JSONObject jSon = new JSONObject(jsonParams);
			extraData.put("PR", jSon.getString("PR"));
		} catch (Exception e) {
			extraData.put("PR", "0");
		}

		try {
			JSONObject jSon = new JSONObject(jsonParams);
			extraData.put("RM", jSon.getString("RM"));
		} catch (Exception e) {
			extraData.put("RM", "0");
		}

		try {
			JSONObject jSon = new JSONObject(jsonParams);
			extraData.put("PB", jSon.getString("PB"));
		} catch (Exception e) {
			extraData.put("PB", "");
		}

		return extraData;
	}

	/**
	 * This and sendRootScanResultAlt do the same thing; each serves as the result callback for one
	 * of the two ThreatScanner root-check paths in onCreate.
	 */
	public final void sendRootScanResult(ScanRequest request) {
		ScanResultSendController urlRequester = new ScanResultSendController();
		urlRequester.sendRootcheckerDataToServer(getApplicationContext(), request);
	}

	public final void sendRootScanResultAlt(ScanRequest request) {
		ScanResultSendController urlRequester = new ScanResultSendController();
		urlRequester.sendRootcheckerDataToServer(WebInterfaceRootCheckActivity.this.getApplicationContext(), request);
	}

	/**
	 * Builds a request with client type 2. RM "1" selects command type 2 and ignores PR. Any other
	 * RM selects command type 1, and PR "1" then adds an interval time of 10. pr must be non-null
	 * on that path; values from parseJsonParams always are, since PR defaults to "0". The scope is
	 * 191 when the key is active for type 2, otherwise 31. The result of enqueueRootCheckTask is
	 * returned, so the coroutine can suspend there.
	 */
	public final Object runRootCheck(String key, String matchTk, String rm, String pr, String ts, CoroutineScope scope, Continuation continuation) {
		ScanRequest request = new ScanRequest(key, 2, matchTk);
		int internalRequestType;
		if (rm != null && rm.equals("1")) {
			request.setCommandType(2);
		} else {
			request.setCommandType(1);
			if (pr.equals("1")) {
				request.setIntervalTime(10);
			}
		}

		internalRequestType = BindingManager.getInstance().isActiveKey(key, 2) ? 191 : 31;
		request.setScope(internalRequestType);
		if (ts != null) {
			request.setTimeStamp(ts);
		}

		return RootCheckScanManager.INSTANCE.enqueueRootCheckTask(getApplicationContext(), request, true, continuation);
	}

	/**
	 * Posts the Gson-serialized result together with the auth token delivered by getMK, and
	 * returns Unit to satisfy the Kotlin callback type.
	 */
	public final Unit sendPrivacyBreachResult(String guid, PrivacyBreachResult pbResult, String webTK, String authToken) {
		ScanResultSendController urlRequest = new ScanResultSendController();
		urlRequest.sendPrivacyBreachScanDataToServer(getApplicationContext(), guid, new Gson().toJson(pbResult), authToken, webTK);
		return Unit.INSTANCE;
	}

	/**
	 * There are three outcomes. A result of -2 is sent at once, with "-2" in place of an auth
	 * token. A result of -15 fetches a token using this app's own package name. Any other result
	 * resolves a package name from guid with type 2 before fetching the token. For example, a
	 * result of 0 goes to resolve, then getMK, then sendPrivacyBreachResult.
	 */
	public final Unit handlePrivacyBreachResult(String guid, String webTk, PrivacyBreachResult pbResult){
		String returnMessage;
		boolean isEmptyPackageName = pbResult.getResult() == Integer.parseInt("-15");
		boolean isNoAccessibilityEnabled = pbResult.getResult() == -2;
		if(!isEmptyPackageName && isNoAccessibilityEnabled){
			returnMessage = String.valueOf(-2);
			ScanResultSendController urlRequest = new ScanResultSendController();
			urlRequest.sendPrivacyBreachScanDataToServer(getApplicationContext(), guid, new Gson().toJson(pbResult), returnMessage, webTk);
			return Unit.INSTANCE;
		}

		String packageName = isEmptyPackageName ?
				getApplicationContext().getPackageName() :
				PackageNameResolver.resolve(guid, 2);

		PrivacyBreachScan.INSTANCE.getMK(
				getApplicationContext(),
				packageName,
				authToken -> sendPrivacyBreachResult(guid, pbResult, webTk, authToken)
		);
		return Unit.INSTANCE;
	}

	/**
	 * Tries the raw string as JSON first, then its UTF-8 URL-decoded form, so "%7B%22TK%22..." is
	 * parsed as {"TK"...}. Malformed percent escapes throw IllegalArgumentException, which the
	 * generic catch turns into null.
	 */
	public final HashMap parseIntentParams(String intentParams){
		if (intentParams == null) {
			return null;
		}

		// 파라미터가 JSON만 있는 경우
		HashMap jsonHashMap = parseJsonParams(intentParams);
		if(jsonHashMap != null) {
			return jsonHashMap;
		}

		// URL에 JSON이 파라미터로 있는 경우
		try {
			String decodedIntentParams = URLDecoder.decode(intentParams, "utf-8");
			return parseJsonParams(decodedIntentParams);
		} catch (UnsupportedEncodingException e) {
			Logger2.error(logTag, e);
			return null;
		} catch (Exception e) {
			Logger2.error(logTag, e);
			return null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without any binding the activity finishes silently, before the intent is even read.
		if (!BindingManager.getInstance().hasAnyBinding()) {
			finish();
			return;
		}

		// Intent에서 데이터 추출
		Intent intent = this.getIntent();
		final String intentDataParams = getDataFromIntent(intent);
		// Only logged here; parseIntentParams returns null for null input, so this case ends in
		// the error report below.
		if (intentDataParams == null) {
			Logger2.info("AVMPL", "APP1038 - -1");
		}

		// 스킴 추출
		String intentScheme = intent.getScheme();
		if (intentScheme == null) {
			finish();
			return;
		}

		/*
		{
			"TK": "",  // 고객사 Key
			"CV": "",  // Crypto Version
			"CI": ""   // Custom Information
			"TS": ""   // Time Stamp
			"PR": ""   // Request Priority
			"RM": ""   // Root Check Mode
			"PB": ""   // Privacy Breach 검사 대상
		}
		* */
		HashMap intentDataHashMap = parseIntentParams(intentDataParams);
		// An unparseable payload is reported with the scheme so the failing link type can be told
		// apart.
		if(intentDataHashMap == null) {
			TelsarixEngineReporter aer = new TelsarixEngineReporter();
			aer.sendReport(this.getApplicationContext(), 10004, 4202, intentScheme);

			finish();
			return;
		}

		String tk = (String)intentDataHashMap.get("TK");
		String cv = (String)intentDataHashMap.get("CV");
		String ci = (String)intentDataHashMap.get("CI");
		String ts = (String)intentDataHashMap.get("TS");
		String pr = (String)intentDataHashMap.get("PR");
		String rm = (String)intentDataHashMap.get("RM");

		// Unknown schemes fall through to default and simply finish.
		switch (intentScheme) {

			case "v3mobilepluswebrootcheck":
				try {
					// A missing TK or CV breaks out of the switch, and the activity then finishes
					// without scanning.
					if(tk == null || cv == null) {
						Logger2.info("AVMPL", "APP1038 - -1");
						break;
					}

					final String matchTk = cv;
					final String requestV = rm;
					final String key = tk;
					final String tTimeStamp = ts;
					final String tPr = pr;

					// When ThreatScanner is enabled it performs the check and calls back with the
					// request to send. Otherwise runRootCheck is launched on GlobalScope with the
					// default dispatcher, so it outlives this activity's finish.
					if (ThreatScanner.INSTANCE.isEnabled()) {
						if (requestV != null && requestV.equals("1")) {
							ThreatScanner.INSTANCE.checkRootWithList(
									getApplicationContext(),
									key,
									2,
									matchTk,
									request -> sendRootScanResult(request)
							);
						} else {
							ThreatScanner.INSTANCE.checkRootDetection(
									getApplicationContext(),
									key,
									2,
									matchTk,
									request -> sendRootScanResultAlt(request)
							);
						}
					} else {
						BuildersKt.launch(
								GlobalScope.INSTANCE,
								Dispatchers.getDefault(),
								CoroutineStart.DEFAULT,
								(scope, continuation) -> runRootCheck(key, matchTk, requestV, tPr, tTimeStamp, scope, continuation)
						);
					}
				} catch (Exception e) {
					Logger2.error(logTag, e);
				}
				break;
			case "v3mobilepluswebdeviceinfo":
				try {
					if(tk == null || cv == null) {
						Logger2.info("AVMPL", "APP1042 - -1");
						break;
					}

					int clientType = 2;
					final DeviceInfo dInfo = new DeviceInfo(tk, cv);
					dInfo.setClientType(clientType);

					if (ts != null) {
						dInfo.setTimeStamp(ts);
					}

					DeviceInfoManager.Companion.getInstance().processDeviceInfo(getApplicationContext(), dInfo);
				} catch (Exception e) {
					Logger2.error(logTag, e);
				}
				break;
			case "v3mobilepluswebthreatinfo":
				try {
					// These are read before the TK/CV check. Null extras throw and are logged, and
					// missing keys read as 0.
					final int threatInfoScanRequestType = intent.getExtras().getInt("type");
					final int threatInfoScanOption = intent.getExtras().getInt("option");

					if(tk == null || cv == null) {
						Logger2.info("AVMPL", "APP1042 - -1");
						break;
					}

					final String key = tk;
					final String matchTk = cv;

					int correctedThreatInfoOption = threatInfoScanOption;
					// Clears bit 0x100 when it is set and keeps the other bits, so 0x103 becomes
					// 0x3.
					if ((correctedThreatInfoOption & 0x100) == 0x100) {
						correctedThreatInfoOption = correctedThreatInfoOption - 0x100;
					}

					// A type matching none of the three branches is ignored. The first two apply
					// CI and call scanThreatApp; the permission scan ignores CI and uses
					// startScan.
					if (threatInfoScanRequestType == ThreatAppScanType.THREAT_APP_SCAN.getValue()) {
						final ThreatAppScanForWeb request = new ThreatAppScanForWeb(key, "", matchTk, "", ThreatAppScanType.THREAT_APP_SCAN, correctedThreatInfoOption, "0");

						if (ci != null) {
							request.setCustomInfo(ci);
						}

						if (ts != null) {
							request.setTimeStamp(ts);
						}

						ThreatAppScanner.Companion.getInstance().scanThreatApp(getApplicationContext(), request);
					} else if (threatInfoScanRequestType == ThreatAppScanType.THREAT_APP_SCAN_WITH_INFO.getValue()) {
						final ThreatAppScanForWeb request = new ThreatAppScanForWeb(key, "", matchTk, "", ThreatAppScanType.THREAT_APP_SCAN_WITH_INFO, correctedThreatInfoOption, "0");

						if (ci != null) {
							request.setCustomInfo(ci);
						}

						if (ts != null) {
							request.setTimeStamp(ts);
						}

						ThreatAppScanner.Companion.getInstance().scanThreatApp(getApplicationContext(), request);
					} else if (threatInfoScanRequestType == ThreatAppScanType.THREAT_APP_SCAN_PERMISSION.getValue()) {
						final ThreatAppScanForWeb request = new ThreatAppScanForWeb(key, "", matchTk, "", ThreatAppScanType.THREAT_APP_SCAN_PERMISSION, correctedThreatInfoOption, "0");

						if (ts != null) {
							request.setTimeStamp(ts);
						}

						ThreatAppScanner.Companion.getInstance().startScan(getApplicationContext(), request);
					}
				} catch (Exception e) {
					Logger2.error(logTag, e);
				}
				break;
			case "v3mobileplusalwaysonscan":
				try {
					if(tk == null || cv == null) {
						Logger2.info("AVMPL", "APP1042 - -1");
						break;
					}

					final RealTimeScanManager.RealTimeScanData realTimeScanData = new RealTimeScanManager.RealTimeScanData();
					realTimeScanData.setCustomerKey(tk);
					realTimeScanData.setCryptoKeyVersion(cv);

					if (ts != null) {
						realTimeScanData.setTimeStamp(ts);
					}

					RealTimeScanManager.INSTANCE.getRealTimeScanData(getApplicationContext(), realTimeScanData, -1, 2);
				} catch (Exception e) {
					Logger2.error(logTag, e);
				}
				break;
			case "v3mobileplusprivacybreachscan":
				try {
					if(tk == null || cv == null) {
						Logger2.info("AVMPL", "APP1042 - -1");
						break;
					}

					final String key = tk;
					final String webTk = cv;

					String guid = BindingManager.getInstance().getCacheEntry(key).getId();

					String pbSet1 = (String)intentDataHashMap.get("PB");

					// Defaults to 30 both when there are no extras and when the "timeout" key is
					// missing.
					int timeout = 30;
					Bundle bundle = intent.getExtras();
					if(bundle != null) {
						timeout = bundle.getInt("timeout", 30);
					}

					// The callback passes the customer key as guid and CV as the web token to
					// handlePrivacyBreachResult.
					PrivacyBreachScan.INSTANCE.requestPrivacyBreachScan(
							getApplicationContext(),
							pbSet1,
							guid,
							key,
							2,
							timeout,
							pbResult -> handlePrivacyBreachResult(key, webTk, pbResult)
					);
				} catch (Exception e) {
					Logger2.error(logTag, e);
				}
				break;
			default:
				break;
		}

		// Reached after every case, including the early breaks; work started above keeps running
		// through the application context.
		finish();
	}
}
