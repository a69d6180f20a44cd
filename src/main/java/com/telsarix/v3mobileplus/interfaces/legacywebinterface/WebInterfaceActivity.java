/*
 * Handles a URI opened from outside the app, turns it into a request to InterOperationManager,
 * then closes itself. onCreate parses the URI's scheme-specific part into authKey, timeValue and
 * check. It then decrypts authKey with a password built from timeValue and maps check to a request
 * layer. parseParams must run first, because decrypt reads timeValue. Any exception is swallowed
 * and the activity still finishes.
 */
package com.telsarix.v3mobileplus.interfaces.legacywebinterface;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.telsarix.v3mobileplus.interoperation.InterOperationManager;
import com.telsarix.v3mobileplus.interoperation.V3MPMainService;
import com.igaworks.dfinery.internal.logging.Logger2;
import com.igaworks.dfinery.internal.logging.ServiceChecker;
import com.igaworks.dfinery.internal.crypto.CryptoCipher;

import java.util.Objects;

import java.math.BigInteger;
import java.nio.charset.Charset;

import javax.crypto.Cipher;

public class WebInterfaceActivity extends Activity {

	public String timeValue = null;
	public String authKey = null;
	public String check = null;
	
	private final int REQ_TYPE_START = 0;
	private final int REQ_TYPE_FINISH = 1;
	private final int REQ_TYPE_KEEPALIVE = 2;

	public final String decrypt(String param) {
		if (param == null)
			return null;
		// authKey arrives as a decimal number, and its two's-complement bytes are the ciphertext.
		byte[] bytes = new BigInteger(param).toByteArray();

		String pwd = this.timeValue + "This is keypasswd!";
		CryptoCipher cipher = new CryptoCipher(Cipher.DECRYPT_MODE, pwd);

		bytes = cipher.process(bytes);
		String ret = new String(bytes, Charset.defaultCharset());
		// Only the text after the first ':' is returned. With no ':', indexOf gives -1 and the
		// whole string comes back.
		return ret.substring(ret.indexOf(':') + 1);
	}

	public final int parseParams(String param) {
		if(param == null) {
			return -1;
		}

		try {
			// Expects three comma-separated key=value pairs in a fixed order, for example
			// "AUTHKEY=123,TIMEVALUE=9,CHECK=START". Fewer elements throw and give -1, and an
			// unmatched key leaves its field unchanged.
			String[] elements = param.split("\\,");

			// 암호화된 기기식별값
			if (elements[0].split("\\=")[0].equals("AUTHKEY"))
				this.authKey = elements[0].split("\\=")[1];

			if (elements[1].split("\\=")[0].equals("TIMEVALE"))
				this.timeValue = elements[1].split("\\=")[1];

			if (elements[1].split("\\=")[0].equals("TIMEVALUE"))
				this.timeValue = elements[1].split("\\=")[1];

			// 스캔요청 상태값
			if (elements[2].split("\\=")[0].equals("CHECK"))
				this.check = elements[2].split("\\=")[1];
			
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}
	
	public final void sendRequest(final int layer, final String guid) {
		// The two middle arguments are always 2 and the last two are null; only layer and guid
		// vary.
		InterOperationManager.getInstance().handleRequest(this.getApplicationContext(), layer, 2,
				2, guid, null, null);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			String param = null;
			Uri data = getIntent().getData();

			param = Objects.requireNonNull(data).getEncodedSchemeSpecificPart();

			int type = this.parseParams(param);

			Logger2.info("AVMPL", "APP1018 - 0");

			if (0 == type) {
				String guid = this.decrypt(this.authKey);

				int code = 0;
				code = guid == null ? -1 : 0;

				Logger2.info("AVMPL", "APP1016 - " + code);

				if (code != -1) {
					// A null check, left when no CHECK pair matched, throws here and ends in the
					// silent catch.
					switch (this.check) {
						case "START":
							code = REQ_TYPE_START;
							break;
						case "FINISH":
							code = REQ_TYPE_FINISH;
							break;
						case "KEEPALIVE":
							code = REQ_TYPE_KEEPALIVE;
							break;
						default:
							code = -1;
							break;
					}

					switch (code) {
						case REQ_TYPE_START:
							sendRequest(1, guid);
							break;
						case REQ_TYPE_FINISH:
							// FINISH and KEEPALIVE are forwarded only while V3MPMainService runs,
							// whereas START (layer 1) is sent regardless.
							if (ServiceChecker.isServiceRunning(this, V3MPMainService.class.getCanonicalName())) {
								sendRequest(2, guid);
							}
							break;
						case REQ_TYPE_KEEPALIVE:
							if (ServiceChecker.isServiceRunning(this, V3MPMainService.class.getCanonicalName())) {
								sendRequest(4, guid);
							}
							break;
						default:
							finish();
							break;
					}
				}
			}
		} catch (Exception e) {
			// do nothing...
		}
		
		finish();
	}
}
