/*
 * Delivers the outcome of a service request back to the caller that launched it, choosing the
 * channel by the launch type given to setLaunchType. Builder collects result fields in a Bundle.
 * response(Builder) dumps that Bundle, then sends it down the Bundle path when its version is 1,
 * or converts it to an SKResult for the SKResult path otherwise. Each path switches on the launch
 * type and hands the reply to LibraryAPI, RemoteServiceManager or the GoldenGate browser gate,
 * using encodeData to turn result bytes into text. mOnResponse is true while a reply is in flight,
 * and waitResponseAndFinish polls it to decide when to close the activity.
 */
package com.dalronia.openpasscore.service.response;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dalronia.openpass.sksystemcrypto.SKUtil;
import com.dalronia.openpasscore.application.activity.ActivityMain;
import com.dalronia.openpasscore.certificate.CertManager;
import com.dalronia.openpasscore.certificate.TotalCert;
import com.dalronia.openpasscore.common.Constant;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.common.SKParameter;
import com.dalronia.openpasscore.common.SKResult;
import com.dalronia.openpasscore.network.LibraryAPI;
import com.dalronia.openpasscore.network.RemoteServiceManager;
import com.dalronia.openpasscore.service.ClientContext;
import com.dalronia.openpasscore.util.BuildConfigImpl;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.StringUtil;
import com.dalronia.openpasscore.util.ToastFactory;
import com.dalronia.openpasscore.webview.JavaScriptApi;
import com.seltavel.goldengate.service.GateCallback;
import com.seltavel.goldengate.service.GoldenGate;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;

public class ServiceResponser {
	private final static String TAG = "Response";
	/**
	 * Milliseconds the CountDownTimer in waitResponseAndFinish runs. With its 500 ms tick, that is
	 * about 20 polls of mOnResponse before onFinish.
	 */
	private final int RESPONSE_TIMEOUT = 10000;

	/**
	 * Every field goes into the Bundle under a fixed key that response(Bundle) and buildv2 read
	 * back, and each setter returns this for chaining. The constructor always stores requestCode
	 * and version.
	 */
	public static class Builder {
		Bundle mData;
		/**
		 * Records which setData overload ran last, so buildv2 knows whether to pass the bytes on
		 * as they are or parse them as JSON text. It stays null when setData is never called, and
		 * then result data is left unset.
		 */
		private INPUT_DATA_TYPE mInputType;

		/**
		 * Returns the live Bundle itself, so any setter called afterwards still changes what the
		 * caller holds.
		 */
		public Bundle build() { return mData; }
		/**
		 * resultCode is stored as a string and parsed here with Integer.parseInt, so setResult
		 * must have run first. The Bundle path instead falls back to -1.
		 */
		public SKResult buildv2() {
			SKResult skr = new SKResult(mData.getInt("requestCode"), Integer.parseInt(mData.getString("resultCode")), mData.getString("resultMessage"));
			skr.setVersion(mData.getInt("version"));

			byte[] resultData = mData.getByteArray("resultData");
			// A null or empty array leaves the SKResult without result data. A JSON parse failure
			// does the same after the stack trace is printed.
			if(resultData!=null && resultData.length>0) {
				if(mInputType == INPUT_DATA_TYPE.BYTES) {
					skr.setResultData(resultData);
				} else if(mInputType == INPUT_DATA_TYPE.JSONARRAY) {
					try {
						skr.setResultData(new JSONArray(new String(resultData)));
					} catch(JSONException e) {
						e.printStackTrace();
					}
				}
			}
			skr.setCertificateData(mData.getString("certificateData"));

			String subjectDn = mData.getString("subjectDn");
			TotalCert cert = CertManager.getCert(subjectDn);
			// Basic certificate info is attached only when subjectDn is non-null and CertManager
			// returns a certificate for it.
			if(subjectDn!=null && cert!=null) {
				skr.setBasicCertInfo(subjectDn);
			}

			return skr;
		}

		public int getVersion() {
			return mData.getInt("version");
		}

		public void dump() {
			// Logs only in debug or dev builds. Each key's exception is swallowed so that one bad
			// value does not stop the rest of the dump.
			if(!BuildConfigImpl.getInstance().isDebugMode() && !BuildConfigImpl.getInstance().isDevMode()) return;
			LogUtil.d(TAG, "============== response dump =============");
			for(String key : mData.keySet()) {
				try {
					LogUtil.d(TAG, key + ": " + mData.get(key));
				} catch(Exception e) {
				}
			}
			LogUtil.d(TAG, "=========================================");
		}

		/**
		 * The version comes from the current client context's parameter, or is 1 when there is
		 * none. That choice decides which response path the Builder takes, unless setVersion
		 * overrides it.
		 */
		public Builder(int requestCode)
		{
			mData = new Bundle(5);
			mData.putInt("requestCode", requestCode);

			ClientContext clientContext = Global.getInstance().getClientContext();
			if(clientContext!=null && clientContext.getParameter()!=null) {
				mData.putInt("version", clientContext.getParameter().getVersion());
			} else {
				mData.putInt("version", 1);
			}
		}

		public Builder setCertificateData(String certificateData){
			mData.putString("certificateData", certificateData);
			return this;
		}

		public Builder setData(byte[] resultData)
		{
			mData.putByteArray("resultData", resultData);
			mInputType = INPUT_DATA_TYPE.BYTES;
			return this;
		}

		/**
		 * Serialised to UTF-8 bytes under the same key as the byte overload, so both overloads
		 * share resultData. buildv2 parses the text back into a JSONArray.
		 */
		public Builder setData(JSONArray resultData)
		{
			mData.putByteArray("resultData", resultData.toString().getBytes(StandardCharsets.UTF_8));
			mInputType = INPUT_DATA_TYPE.JSONARRAY;
			return this;
		}

		public Builder setIdentifier(String identifier)
		{
			mData.putString("subjectDn", identifier);
			return this;
		}

		/**
		 * Read by the APPTOAPP OTP branch and by browser request 226.
		 */
		public Builder setOtpPublicKey(byte[] otpPubicKey)
		{
			mData.putByteArray("clientPublicKey", otpPubicKey);
			return this;
		}

		public Builder setResult(int resultCode, String resultMessage)
		{
			mData.putString("resultCode", String.valueOf(resultCode));
			mData.putString("resultMessage", resultMessage);
			return this;
		}

		public Builder setTrustZoneUsage(boolean usage)
		{
			mData.putBoolean("useTrustZone", usage);
			return this;
		}

		public Builder setUsedAuthType(int authType)
		{
			mData.putInt("authType", authType);
			return this;
		}

		public Builder setAddedAuthType(int authType)
		{
			mData.putInt("addedAuthList", authType);
			return this;
		}

		/**
		 * A value of 1 selects the Bundle path in response(Builder). Any other value selects the
		 * SKResult path.
		 */
		public Builder setVersion(int nVersion) {
			mData.putInt("version", nVersion);
			return this;
		}

		public enum INPUT_DATA_TYPE {
			BYTES,
			JSONARRAY
		}
	}

	/**
	 * Set true at the start of each dispatch. Synchronous branches clear it at once; browser
	 * branches clear it only in the gate or toast callbacks.
	 */
	private boolean mOnResponse;
	/**
	 * Starts as UNKNOWN, which falls to the default branch and only logs.
	 */
	private Constant.LAUNCH_TYPE mLaunchType;
	private GoldenGate mGoldenGate;
	private CountDownTimer mFinishTimer;

	private ServiceResponser() {
		mLaunchType = Constant.LAUNCH_TYPE.UNKNOWN;
		mOnResponse = false;
	}

	/**
	 * JVM class initialisation creates the single instance the first time Singleton is touched,
	 * which getInstance does.
	 */
	public static class Singleton {
		private final static ServiceResponser instance = new ServiceResponser();

		private Singleton() {}
	}

	/**
	 * Null or empty data gives "" whatever the code. A code in neither list, such as 128, also
	 * gives "", which the browser path turns into an error.
	 */
	public String encodeData(int requestCode, byte[] resultData) {
		if(resultData==null || resultData.length==0) return "";

		switch (requestCode) {
			// text results are returned as they are
			case 108:
			case 109:
			case 134:
			case 137:
			case 138:
			case 139:
			case 151:
			case 171:
				return new String(resultData);

			// binary results are returned as base64
			case 104:
			case 105:
			case 106:
			case 107:
			case 135:
			case 136:
			case 150:
			case 152:
			case 153:
			case 154:
			case 181:
				return SKUtil.bin2b64(resultData);
		}

		return "";
	}

	/**
	 * Returns true when it has already sent an error response, so the caller should stop; false
	 * means the certificate may be used. authType only selects the message text. For example,
	 * request 171 with a cloud certificate sends -1 with the not-supported message.
	 */
	public boolean responseErrorIfInvalid(TotalCert cert, @NonNull Builder builder) {
		Bundle data = builder.build();

		int requestCode = data.getInt("requestCode");
		int authType = data.getInt("authType");

		if(cert==null) {
			response(requestCode, 1105,
					StringUtil.getMessage(StringUtil.MSG_LIST.CERT_NOT_FOUND, authType));
			return true;
		} else if(	(requestCode == 108 || requestCode == 171) &&
					(cert.getCertYearType() == 5 || cert.isCloud())
				) {
			response(requestCode, -1,
					StringUtil.getMessage(StringUtil.MSG_LIST.CERT_NOT_SUPPORTED, authType));
			return true;
		}
		return false;
	}

	/**
	 * Shortcut for replies that carry only a code and message; the new Builder takes its version
	 * from the client context.
	 */
	public void response(int requestCode, int resultCode, String resultMessage) {
		if(mLaunchType==null) {
			LogUtil.d(".Return", "Null???");
		}

		Builder data = new Builder(requestCode);
		data.setResult(resultCode, resultMessage);
		response(data);
	}

	public void response(@NonNull Builder data) {
		data.dump();
		if(data.getVersion() == 1) response(data.build());
		else response(data.buildv2());
	}

	private void response(@NonNull Bundle data) {
		int requestCode   = data.getInt("requestCode");
		// An absent resultCode becomes -1 instead of failing the parse.
		int resultCode    = data.getString("resultCode")==null ? -1 : Integer.parseInt(data.getString("resultCode"));
		String resultMessage    = data.getString("resultMessage");
		String subjectDn        = data.getString("subjectDn");
		int authType      = data.getInt("authType");
		byte[] resultData = data.getByteArray("resultData");
		String certificateData = data.getString("certificateData");
		boolean useTrustZone = data.getBoolean("useTrustZone");
		String otpId = data.getString("otpId");
		byte[] otpPublicKey = data.getByteArray("clientPublicKey");

		LogUtil.i(TAG, "Responding...");
		mOnResponse = true;

		switch(mLaunchType) {
			case APPTOAPP:
				TotalCert cert = CertManager.getCert(subjectDn);
				// OTP certificates receive raw bytes plus the client public key. Other
				// certificates receive the encodeData text as bytes. In both cases, without result
				// data only the code and message are sent.
				if(cert!=null && cert.isOTP()) {
					if(resultData!=null) {
						LibraryAPI.sendOtpResult(requestCode, resultCode, resultMessage, subjectDn, resultData, otpPublicKey);
					} else {
						LibraryAPI.send(requestCode, resultCode, resultMessage);
					}
				} else {
					if(resultData!=null) {
						LibraryAPI.sendSignResult(requestCode, resultCode, resultMessage, encodeData(requestCode, resultData).getBytes(), certificateData, useTrustZone);
					} else {
						LibraryAPI.send(requestCode, resultCode, resultMessage);
					}
				}
				mOnResponse = false;
				break;

			case PUSH:
				if(resultData!=null) {
					// The encoded data goes with certificateData when present. Otherwise
					// certificateData is sent alone if StringUtil.isNotNull accepts it, and
					// neither is sent if it does not.
					RemoteServiceManager.getInstance().responseAuthResult(resultCode, resultMessage, encodeData(requestCode, resultData), certificateData);
				} else if(StringUtil.isNotNull(certificateData)) {
					RemoteServiceManager.getInstance().responseAuthResult(resultCode, resultMessage, null, certificateData);
				} else {
					RemoteServiceManager.getInstance().responseAuthResult(resultCode, resultMessage, null, null);
				}
				mOnResponse = false;
				break;

			case BROWSER:
				JsonObject returnObj = null;
				// Without a gate, a toast is shown and mOnResponse is cleared in the toast's
				// callback.
				if(mGoldenGate!=null)
				{
					// A payload is built only for result code 0. For a failure returnObj stays
					// null, and responseToBrowser sends just customerId, resultCode and
					// resultMessage.
					if(resultCode==0) {
						returnObj = new JsonObject();

						switch (requestCode) {
							case 104:
							case 105:
							case 106:
							case 107:
							case 108:
							case 109:
							case 134:
							case 135:
							case 136:
							case 137:
							case 138:
							case 139:
							case 150:
							case 151:
							case 152:
							case 153:
							case 154:
							case 171:
								String signCAdES = encodeData(requestCode, resultData);

								LogUtil.d("Service.Browser.Return", "auth: " + authType);
								LogUtil.d("Service.Browser.Return", "return: " + signCAdES);

								// An empty encoding, for example when resultData is null, turns a
								// success into -1 with the unexpected-error message.
								if (StringUtil.isNotNull(signCAdES)) {
									returnObj.addProperty("resultData", signCAdES);
								} else {
									resultCode = -1;
									resultMessage = StringUtil.getMessage(StringUtil.MSG_LIST.ERR_UNEXPECTED);
								}
								break;

							// Sends the OTP id, the OTP value and the client public key, the last
							// two through SKUtil.bin2b64. Request 244 below sends the same minus
							// the key.
							case 226:
								returnObj.addProperty("otpId",         otpId);
								returnObj.addProperty("otpValue",      SKUtil.bin2b64(resultData));
								returnObj.addProperty("clientPubKey",  SKUtil.bin2b64(otpPublicKey));
								break;

							case 244:
								returnObj.addProperty("otpId",         otpId);
								returnObj.addProperty("otpValue",      SKUtil.bin2b64(resultData));
								break;

							case 126:
							case 132:
								returnObj.addProperty("subjectDn", subjectDn);
								break;

							// Success with no extra fields.
							case 128:
								break;

							// An unsupported request is reported to the browser as an error, so
							// the gate callback still clears mOnResponse.
							default:
								// unsupported request: an error is sent back to the browser
								resultCode = -1;
								resultMessage = StringUtil.getMessage(StringUtil.MSG_LIST.ERR_UNEXPECTED);
								break;
						}
					}

					responseToBrowser(resultCode, resultMessage, returnObj);
				} else {
					ToastFactory.showI(Global.getInstance().getActivity(), StringUtil.getMessage(StringUtil.MSG_LIST.ERR_GG_EXPIRED), ()-> {
						mOnResponse = false;
					});
				}
				break;

			// These launch types have no return channel, so the flag is cleared straight away.
			case STANDALONE:
			case CLOUDIF:
				LogUtil.i("Service.App.Return", mLaunchType.name() + " type. nothing to response");
				mOnResponse = false;
				break;

			default:
				LogUtil.e("Service.App.Return", "unknown type");
				mOnResponse = false;
				break;
		}
	}

	/**
	 * SKResult counterpart of the Bundle path. It also handles INAPPSVC, which the Bundle path
	 * sends to its default branch.
	 */
	public void response(@NonNull SKResult result) {
		LogUtil.d(TAG, "response dump: " + result.getResult());

		SKParameter params = Global.getInstance().getClientContext().getParameter();
		// Brief info for all certificates is attached only when bit 0x20 of the process-link value
		// is set.
		if(params!=null && (params.getProcessLink() & 0x20) > 0) {
			result.setBriefCertsInfo(CertManager.getBriefCertsInfo());
		}

		LogUtil.i(TAG, "Responding...");
		mOnResponse = true;

		switch(mLaunchType) {
			case APPTOAPP:
				LibraryAPI.send(result.getRequestCode(), result);
				mOnResponse = false;
				break;

			case PUSH:
				RemoteServiceManager.getInstance().responseAuthResult(result);
				mOnResponse = false;
				break;

			// The flag stays true until one of the gate callbacks, or the exception toast, clears
			// it.
			case BROWSER:
				responseToBrowser(result);
				break;

			case STANDALONE:
			case CLOUDIF:
				LogUtil.i("Service.App.Return", mLaunchType.name() + " type. nothing to response");
				LogUtil.d("Service.App.Return", result.toString());
				mOnResponse = false;
				break;

			case INAPPSVC:
				Global.getInstance().updateRepository(result.getRawResult());
				mOnResponse = false;
				break;

			default:
				LogUtil.e("Service.App.Return", "unknown type");
				mOnResponse = false;
				break;
		}

		// The client context's stored result is cleared after every launch type, even while a
		// browser callback is still pending.
		ClientContext clientContext = Global.getInstance().getClientContext();
		if(clientContext!=null) clientContext.setResult(null);
	}

	private void responseToBrowser(SKResult result) {
		// The loading indicator is shown only when the main activity and its web view exist.
		// Result code 1601 also blanks both ongoing-layer popups.
		if(Global.getInstance().getActivityMain()!=null && ActivityMain.mWebView!=null) {
			JavaScriptApi.showLoading();
			if(result.getResultCode() == 1601) {
				JavaScriptApi.updatePopupMsg("ongoingLayer", "");
				JavaScriptApi.updatePopupMsg("ongoingLayer2", "");
			}
		}

		// Line breaks are flattened before URI encoding. For example, "a\r\nb" first becomes "a\r
		// b" and then "a b".
		result.setResultMessage(result.getResultMessage().replace("\n", " ").replace("\r", ""));

		// Both callbacks end by clearing mOnResponse. onError does so only after its toast
		// finishes, so waitResponseAndFinish keeps waiting while the toast is shown.
		final GateCallback gateCallback = new GateCallback() {
			@Override public void onSuccess() {
				LogUtil.i("Service.Browser.URL", "Success");
				mOnResponse = false;
			}

			@Override public void onError(int errCode, String errMsg) {
				LogUtil.e("Service.Browser.URL", errCode + ": " + errMsg);
				ToastFactory.showI(Global.getInstance().getActivity(),
						"서비스 실행 중 오류가 발생하였습니다.\n다시 시도해주시기 바랍니다.(" + errCode + ")", () -> {
							mOnResponse = false;
						});
			}
		};

		// Any exception thrown while encoding or loading is logged and reported with a toast,
		// whose callback clears mOnResponse.
		try {
			String encParams = StringUtil.encodeURIComponent(result.getResult());
			mGoldenGate.onLoad(encParams.getBytes(), gateCallback);
		} catch(Exception e) {
			LogUtil.e("Service.Browser.URL", "Exception: " + e.getLocalizedMessage());
			e.printStackTrace();
			ToastFactory.showI(Global.getInstance().getActivity(), "연동 중 오류가 발생하였습니다.", ()-> mOnResponse = false);
		}
	}

	private void responseToBrowser(int resultCode, String resultMessage, JsonObject jsonObject) {
		// A null payload is replaced by an empty object, so only the fields added below are sent.
		JsonObject outObj = jsonObject!=null ? jsonObject : new JsonObject();

		final GateCallback gateCallback = new GateCallback() {
			@Override public void onSuccess() {
				LogUtil.i("Service.Browser.URL", "Success");
				mOnResponse = false;
			}

			@Override public void onError(int errCode, String errMsg) {
				LogUtil.e("Service.Browser.URL", errCode + ": " + errMsg);
				ToastFactory.showI(Global.getInstance().getActivity(),
						"서비스 실행 중 오류가 발생하였습니다.\n다시 시도해주시기 바랍니다.(" + errCode + ")", () -> {
							mOnResponse = false;
						});
			}
		};

		// customerId is added only when a client context exists, using its company ID.
		if(Global.getInstance().getClientContext()!=null) {
			outObj.addProperty("customerId", Global.getInstance().getClientContext().getCompanyID());
		}

		try {
			outObj.addProperty("resultCode", resultCode);
			outObj.addProperty("resultMessage", resultMessage.replace("\n", " ").replace("\r", ""));
			// The object is serialised with Gson, URI-encoded, and passed to the gate as bytes.
			String encParams = StringUtil.encodeURIComponent(new Gson().toJson(outObj));
			mGoldenGate.onLoad(encParams.getBytes(), gateCallback);
		} catch(Exception e) {
			LogUtil.e("Service.Browser.URL", "Exception: " + e.getLocalizedMessage());
			e.printStackTrace();
			ToastFactory.showI(Global.getInstance().getActivity(), "연동 중 오류가 발생하였습니다.", ()-> mOnResponse = false);
		}
	}

	public static ServiceResponser getInstance() {
		return Singleton.instance;
	}

	public boolean isOnResponse() {
		return mOnResponse;
	}

	public void setBrowserInterface(GoldenGate goldenGate) {
		mGoldenGate = goldenGate;
	}

	public void setLaunchType(Constant.LAUNCH_TYPE type) {
		mLaunchType = type;
	}

	/**
	 * Cancels any earlier timer so that only one poll runs. A STANDALONE launch has nothing to
	 * wait for, so it finishes at once.
	 */
	public void waitResponseAndFinish() {
		if(mFinishTimer!=null) {
			mFinishTimer.cancel();
			mFinishTimer = null;
		}

		if(Global.getInstance().getClientContext().getType()== Constant.LAUNCH_TYPE.STANDALONE) {
			Global.getInstance().finishActivity();
			mOnResponse = false;
		} else {
			// The timer is created on the UI thread, whose looper delivers its ticks.
			Global.getInstance().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mFinishTimer = new CountDownTimer(RESPONSE_TIMEOUT, 500) {
						@Override
						public void onFinish() {
							// Still waiting at the timeout: a long toast is shown and the activity
							// finishes in its callback. The toast length is restored right after
							// showI returns.
							if (isOnResponse()) {
								LogUtil.i(TAG, "err:timeout");

								ToastFactory.setDuration(Toast.LENGTH_LONG);
								ToastFactory.showI(Global.getInstance().getActivity(), StringUtil.getMessage(StringUtil.MSG_LIST.ERR_NETWORK_TIMEOUT), ()-> {
									Global.getInstance().finishActivity();
								});
								ToastFactory.restoreDuration();
							} else {
								LogUtil.e(TAG, "done");
								Global.getInstance().finishActivity();
							}

							if (mFinishTimer != null) {
								mFinishTimer.cancel();
								mFinishTimer = null;
							}

							mOnResponse = false;
						}

						@Override
						public void onTick(long millisUntilFinished) {
							// On the first tick after the flag clears, the activity finishes and
							// the timer is cancelled, so onFinish does not finish it a second
							// time.
							if (isOnResponse()) {
								LogUtil.i(TAG, "waiting...");
							} else {
								LogUtil.i(TAG, "done");
								Global.getInstance().finishActivity();
								if (mFinishTimer != null) {
									mFinishTimer.cancel();
									mFinishTimer = null;
								}
								mOnResponse = false;
							}
						}
					}.start();
				}
			});
		}
	}
}
