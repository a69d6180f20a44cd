/*
 * Exposes device information read once from a TEE description blob. The constructor takes the
 * device id as hex, then scans the implementation properties and copies each value whose name
 * matches a known constant into a field. Fields whose property is absent keep their defaults of
 * null, 0 or false. The trusted OS API level is computed after the scan from two collected
 * integers, and either one is 0 when its property is missing.
 */
package com.talnobex.components.thpagent.agent;

import com.talnobex.asn1types.gp.Property;
import com.talnobex.asn1types.gp.Tee;
import com.talnobex.components.thpagent.api.DeviceInfo;

class DefaultDeviceInfo implements DeviceInfo {

	private static final String API_LEVEL_PROPERTY_NAME = "com.talnobex.tee.trustedos.api.level";

	private static final String CERT_PATH_PROPERTY_NAME = "com.talnobex.tee.cert.path";

	private static final String DEV_CERT_PROPERTY_NAME = "com.talnobex.tee.cert.data";

	private static final String KINIBI_VERSION_PROPERTY_NAME = "com.talnobex.tee.productid";

	private static final String PREFIX = "com.talnobex.tee.";

	private static final String SDTA_VERSION_PROPERTY_NAME = "com.talnobex.tee.sdta.version";

	private static final String TLAPI_VERSION_PROPERTY_NAME = "com.talnobex.tee.tlapi.version";

	private static final String TUI_PROPERTY_NAME = "com.talnobex.tee.tui.present";

	private byte[] devCert;

	private int tmfImplementationVersionNumber;

	private String tmfImplementationVersion;

	private final String suid;

	private String kinibiVersion;

	private String certPath = null;

	private boolean TUISupported;

	private final int trustedOsAPILevel;

	public DefaultDeviceInfo(Tee teeBlob) {
		this.suid = teeBlob.getDevice().getId().getValueOctetsAsHexString();
		int kinibiAPILevel = 0;
		int tlApiVersion = 0;
		// Matching uses the exact full property name. If a name repeats, the later property
		// overwrites the earlier one.
		for (Property teeProperty : teeBlob.getTeeImplementationProperties().getProperties()) {
			if (TUI_PROPERTY_NAME.equals(teeProperty.getName().toString())) {
				this.TUISupported = teeProperty.getBooleanValue();
			} else if (SDTA_VERSION_PROPERTY_NAME.equals(teeProperty.getName().toString())) {
				tmfImplementationVersionNumber = teeProperty.getIntegerValue().intValue();
				// The major part is the value shifted right by 16 and the minor part is the lowest
				// 8 bits: 0x00020005 gives "2.5". Bits 8 to 15 do not appear in the string.
				tmfImplementationVersion = ((tmfImplementationVersionNumber >>> 16) + "." + (tmfImplementationVersionNumber & 0xFF));
			} else if (API_LEVEL_PROPERTY_NAME.equals(teeProperty.getName().toString())) {
				kinibiAPILevel = teeProperty.getIntegerValue().intValue();
			} else if (TLAPI_VERSION_PROPERTY_NAME.equals(teeProperty.getName().toString())) {
				tlApiVersion = teeProperty.getIntegerValue().intValue();
			} else if (KINIBI_VERSION_PROPERTY_NAME.equals(teeProperty.getName().toString())) {
				this.kinibiVersion = teeProperty.getUTF8Value().toString();
			} else if (CERT_PATH_PROPERTY_NAME.equals(teeProperty.getName().toString())) {
				this.certPath = teeProperty.getUTF8Value().toString();
			} else if (DEV_CERT_PROPERTY_NAME.equals(teeProperty.getName().toString())) {
				// The raw value is cast to a byte array and stored without copying. A value of any
				// other type would throw ClassCastException.
				this.devCert = (byte[]) teeProperty.getValue();
			}
		}
		// This runs after the loop, so both inputs are final whatever order the properties came
		// in.
		this.trustedOsAPILevel = KinibiApiLevel.getAPILevelFromVersionString(kinibiAPILevel, tlApiVersion);

	}

	@Override
	public String getCertificatePath() {
		return certPath;
	}

	@Override
	public byte[] getDeviceCertificate() {
		// Null when the blob had no certificate data property.
		return devCert;
	}

	@Override
	public String getDeviceId() {
		return suid;
	}

	@Override
	public String getTMFImplementationVersion() {
		return tmfImplementationVersion;
	}

	@Override
	public int getTMFImplementationVersionNumber() {
		return tmfImplementationVersionNumber;
	}

	@Override
	public int getTrustedOSAPILevel() {
		return trustedOsAPILevel;
	}

	@Override
	public String getTrustedOSVersion() {
		return kinibiVersion;
	}

	@Override
	public boolean isTUISupported() {
		return TUISupported;
	}
}
