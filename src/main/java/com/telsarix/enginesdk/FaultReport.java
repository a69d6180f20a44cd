/*
 * Builds fault reports by two routes that set kind differently. FaultBuilder yields a primary
 * report: its error code is packed from fault type, module id, function id and sub code, and its
 * description is assembled from app metadata that MetadataManager supplies. FaultReportBuilder
 * yields a secondary report that copies codes and texts the caller supplies. Both builders mark
 * unset integers with the sentinel -17, and their build methods throw IllegalStateException when a
 * mandatory field still holds it. The no-argument constructor gives an empty primary report.
 */
package com.telsarix.enginesdk;

public class FaultReport {

	/**
	 * An int equal to this value counts as unset. FaultReportBuilder's setters accept any int, so
	 * an explicit -17 is rejected by build just like a missing value.
	 */
	private static final int NOT_SETTED = -17;

	public static abstract class BitMasks {
		public static int MASK_NONE = 0;
		public static int MASK_LOW  = 1 << 4;        // 0001 0000
		public static int MASK_MID  = 1 << 5;        // 0010 0000
		public static int MASK_HIGH = MASK_LOW | MASK_MID;  // 0011 0000
	}

	/**
	 * The FaultBuilder constructor path sets KIND_PRIMARY and the FaultReportBuilder path sets
	 * KIND_SECONDARY.
	 */
	public static abstract class FaultKinds {
		// Primary Fault Report
		public static int KIND_PRIMARY   = 1;
		// Secondary Fault Report
		public static int KIND_SECONDARY = 2;
	}

	/**
	 * Product code, error code and error code extension must be set before build. The optional
	 * texts become "" on build, and the platform codes stay -17 when setPlatformInfo is never
	 * called.
	 */
	public static class FaultReportBuilder {

		// Product code mandatory
		public int productCode;
		// Error code mandatory
		public int errorCode;
		// Detail mandatory
		public int errorCodeExtension;
		public String description;

		public int platformCode;
		public int osCode;
		public int deviceCode;
		public int appCode;

		public String extraInfo;
		public String contextText;

		public FaultReportBuilder() {
			this.productCode = NOT_SETTED;
			this.errorCode = NOT_SETTED;
			this.errorCodeExtension = NOT_SETTED;
			this.description = null;
			this.platformCode = NOT_SETTED;
			this.osCode = NOT_SETTED;
			this.deviceCode = NOT_SETTED;
			this.appCode = NOT_SETTED;
			this.extraInfo = null;
			this.contextText = null;
		}

		/**
		 * These static readers are how the FaultReport constructor copies the builder's fields.
		 */
		public static int getErrorCode(FaultReportBuilder builder) {
			return builder.errorCode;
		}

		public static int getErrorCodeExtension(FaultReportBuilder builder) {
			return builder.errorCodeExtension;
		}

		public static String getDescriptionText(FaultReportBuilder builder) {
			return builder.description;
		}

		public static int getPlatformCode(FaultReportBuilder builder) {
			return builder.platformCode;
		}

		public static int getOsCode(FaultReportBuilder builder) {
			return builder.osCode;
		}

		public static int getDeviceCode(FaultReportBuilder builder) {
			return builder.deviceCode;
		}

		public static int getAppCode(FaultReportBuilder builder) {
			return builder.appCode;
		}

		public static String getExtraInfo(FaultReportBuilder builder) {
			return builder.extraInfo;
		}

		public static String getContextText(FaultReportBuilder builder) {
			return builder.contextText;
		}

		public static int getProductCode(FaultReportBuilder builder) {
			return builder.productCode;
		}

		public FaultReportBuilder setDescription(final String description) {
			this.description = description;
			return this;
		}

		public FaultReportBuilder setErrorCode(final int errorCode) {
			this.errorCode = errorCode;
			return this;
		}

		public FaultReportBuilder setErrorCodeExtension(final int se) {
			this.errorCodeExtension = se;
			return this;
		}

		public FaultReportBuilder setExtraInfo(final String extraInfo) {
			this.extraInfo = extraInfo;
			return this;
		}

		public FaultReportBuilder setProductCode(final int productCode) {
			this.productCode = productCode;
			return this;
		}

		/**
		 * All four platform codes are always set together; there is no setter for a single one.
		 */
		public FaultReportBuilder setPlatformInfo(final int platformCode, final int osCode, final int deviceCode,
												  final int appCode) {
			this.platformCode = platformCode;
			this.osCode = osCode;
			this.deviceCode = deviceCode;
			this.appCode = appCode;
			return this;
		}

		/**
		 * Checks run in the order product code, error code, extension, so when several are missing
		 * only the first is reported.
		 */
		public FaultReport build() {
			if (this.productCode == NOT_SETTED) {
				throw new IllegalStateException("product code not setted");
			}

			if (this.errorCode == NOT_SETTED) {
				throw new IllegalStateException("error code not setted");
			}

			if (this.errorCodeExtension == NOT_SETTED) {
				throw new IllegalStateException("error code extension not setted");
			}

			// Build fills the builder's own fields, so a second build from the same builder sees
			// "" rather than null.
			if (null == this.description) {
				this.description = "";
			}

			if (null == this.extraInfo) {
				this.extraInfo = "";
			}

			if (null == this.contextText) {
				this.contextText = "";
			}

			return new FaultReport(this);
		}
	}

	/**
	 * Module id, fault type and function id are mandatory. The sub code is optional; left unset it
	 * stays -17, which combineCode masks to the low 16 bits 0xFFEF (65519).
	 */
	public static class FaultBuilder {
		public int moduleId;
		public int faultType;
		public int funcId;
		public int subCode;
		public String detailText;
		public String contextText;
		public int mode;
		public String message;
		public String extraInfo;

		public FaultBuilder() {
			this.moduleId = NOT_SETTED;
			this.faultType = NOT_SETTED;
			this.funcId = NOT_SETTED;
			this.subCode = NOT_SETTED;
			this.detailText = null;
			this.contextText = null;
			// Defaults to 0; the report constructor compares this with STATE_GAMMA to decide where
			// the message comes from.
			this.mode = 0;
			this.message = null;
			this.extraInfo = null;
		}

		public static int getModuleId(FaultBuilder builder) {
			return builder.moduleId;
		}

		public static int getFaultType(FaultBuilder builder) {
			return builder.faultType;
		}

		public static int getFuncId(FaultBuilder builder) {
			return builder.funcId;
		}

		public static int getSubCode(FaultBuilder builder) {
			return builder.subCode;
		}

		public static int getMode(FaultBuilder builder) {
			return builder.mode;
		}

		public static String getMessage(FaultBuilder builder) {
			return builder.message;
		}

		public static String getContextText(FaultBuilder builder) {
			return builder.contextText;
		}

		public static String getExtraInfo(FaultBuilder builder) {
			return builder.extraInfo;
		}

		public static String getDetailText(FaultBuilder builder) {
			return builder.detailText;
		}

		public FaultBuilder setMessage(final String message) {
			this.message = message;
			return this;
		}

		public FaultBuilder setExtraInfo(final String extraInfo) {
			this.extraInfo = extraInfo;
			return this;
		}

		public FaultBuilder setSubCode(final int subCode) {
			this.subCode = subCode;
			return this;
		}

		public FaultBuilder setDetailText(final String detailText) {
			this.detailText = detailText;
			return this;
		}

		/**
		 * Rejecting negatives also means the -17 sentinel can never be set through these three
		 * setters.
		 */
		public FaultBuilder setFaultType(final int faultType) {
			if (faultType < 0) {
				throw new IllegalArgumentException("fault type cannot be negative");
			}
			this.faultType = faultType;
			return this;
		}

		public FaultBuilder setFuncId(final int funcId) {
			if (funcId < 0) {
				throw new IllegalArgumentException("function ID cannot be negative");
			}
			this.funcId = funcId;
			return this;
		}

		/**
		 * Context text and mode are always set together.
		 */
		public FaultBuilder setContext(final String contextText, final int mode) {
			this.contextText = contextText;
			this.mode = mode;
			return this;
		}

		public FaultBuilder setModuleId(final int moduleId) {
			if (moduleId < 0) {
				throw new IllegalArgumentException("module ID cannot be negative");
			}
			this.moduleId = moduleId;
			return this;
		}

		/**
		 * Sub code, texts and mode are not checked; only the three ids must be set.
		 */
		public FaultReport build() {
			if (this.moduleId == NOT_SETTED) {
				throw new IllegalStateException("module id not setted");
			}

			if (this.faultType == NOT_SETTED) {
				throw new IllegalStateException("fault type not setted");
			}

			if (this.funcId == NOT_SETTED) {
				throw new IllegalStateException("func id not setted");
			}

			return new FaultReport(this);
		}
	}

	public int errorCode;
	/**
	 * The primary path leaves this field at the Java default 0; only FaultReportBuilder fills it.
	 */
	public int errorCodeExtension;

	public int productCode;
	public int platformCode;
	public int osCode;
	public int deviceCode;
	public int appCode;

	public String description;
	public String message;
	public String remark;
	public String contextText;

	public final int moduleId;
	public final int faultType;
	public final int funcId;
	/**
	 * Holds the builder's sub code for a primary report and 0 for the other two constructors.
	 */
	public final int detail;
	public int mode;
	public int kind;

	/**
	 * Platform and product codes stay at -17 on this path, because FaultBuilder has no such
	 * fields.
	 */
	public FaultReport(FaultBuilder builder) {
		this.kind = FaultKinds.KIND_PRIMARY;
		this.productCode = NOT_SETTED;
		this.platformCode = NOT_SETTED;
		this.osCode = NOT_SETTED;
		this.deviceCode = NOT_SETTED;
		this.appCode = NOT_SETTED;
		this.message = null;
		this.remark = null;
		this.contextText = null;
		this.mode = 0;

		this.moduleId = FaultBuilder.getModuleId(builder);
		this.faultType = FaultBuilder.getFaultType(builder);
		this.funcId = FaultBuilder.getFuncId(builder);
		this.detail = FaultBuilder.getSubCode(builder);
		this.mode = FaultBuilder.getMode(builder);
		// In STATE_GAMMA mode the message is the text from setMessage. In any other mode it is the
		// context text, which then also appears in the description.
		if (EngineUpdater.UpdateModes.STATE_GAMMA == mode) {
			this.message = FaultBuilder.getMessage(builder);
		} else {
			this.message = FaultBuilder.getContextText(builder);
		}
		// The report's contextText takes the builder's extraInfo, not the builder's contextText.
		this.contextText = FaultBuilder.getExtraInfo(builder);

		this.errorCode = combineCode(this.faultType, this.moduleId, this.funcId, this.detail);

		final int appVersionCode = MetadataManager.getIntValue(MetadataManager.ID.METADATA_ID_APP_VERSION_CODE);
		final String deviceName = MetadataManager.getStringValue(MetadataManager.ID.METADATA_ID_DEVICE_NAME);
		String packageName = MetadataManager.getStringValue(MetadataManager.ID.METADATA_ID_APP_PACKAGE_NAME);
		// Long package names keep only their last 20 characters; a 25-character name keeps
		// characters 5 through 24. A null name stays null.
		if (null != packageName) {
			final int pkgLength = packageName.length();
			if (pkgLength > 20) {
				packageName = packageName.substring(pkgLength - 20);
			}
		}
		// The format is "package;versionCode;device;context", followed by ";detail" only when
		// detail text is set. For example, "app.example;12;devname;ctx;det". A null package,
		// device or context is appended as the text "null".
		final StringBuilder descBuilder = new StringBuilder();
		descBuilder.append(packageName);
		descBuilder.append(';');
		descBuilder.append(appVersionCode);
		descBuilder.append(';');
		descBuilder.append(deviceName);
		descBuilder.append(';');
		descBuilder.append(FaultBuilder.getContextText(builder));
		if (null != FaultBuilder.getDetailText(builder)) {
			descBuilder.append(';');
			descBuilder.append(FaultBuilder.getDetailText(builder));
		}

		this.description = descBuilder.toString();
	}

	/**
	 * Copies the caller's codes as they are. The message takes the builder's extra info, and the
	 * four ids become 0 because there is nothing to pack.
	 */
	public FaultReport(FaultReportBuilder builder) {
		this.kind = FaultKinds.KIND_SECONDARY;
		this.productCode = FaultReportBuilder.getProductCode(builder);
		this.errorCode = FaultReportBuilder.getErrorCode(builder);
		this.errorCodeExtension = FaultReportBuilder.getErrorCodeExtension(builder);
		this.description = FaultReportBuilder.getDescriptionText(builder);
		this.platformCode = FaultReportBuilder.getPlatformCode(builder);
		this.osCode = FaultReportBuilder.getOsCode(builder);
		this.deviceCode = FaultReportBuilder.getDeviceCode(builder);
		this.appCode = FaultReportBuilder.getAppCode(builder);
		this.message = FaultReportBuilder.getExtraInfo(builder);
		this.contextText = FaultReportBuilder.getContextText(builder);

		this.moduleId = 0;
		this.faultType = 0;
		this.funcId = 0;
		this.detail = 0;
	}

	/**
	 * Gives an empty primary report: error code 0, the codes at -17, and null texts.
	 */
	public FaultReport() {
		this.kind = FaultKinds.KIND_PRIMARY;
		this.productCode = NOT_SETTED;
		this.platformCode = NOT_SETTED;
		this.osCode = NOT_SETTED;
		this.deviceCode = NOT_SETTED;
		this.appCode = NOT_SETTED;
		this.message = null;
		this.remark = null;
		this.contextText = null;
		this.mode = 0;

		this.moduleId = 0;
		this.faultType = 0;
		this.funcId = 0;
		this.detail = 0;
		this.description = null;
	}

	/**
	 * Fault type and module id are ORed before the shift, so they share the top byte; function id
	 * is cut to 8 bits and detail to 16. For type 1, module 2, function 5 and detail 0x0103:
	 * (1|2)<<24 = 0x03000000, 5<<16 = 0x00050000, giving 0x03050103. A top byte of 0x80 or more
	 * makes the result negative, and bits above the eighth are shifted out.
	 */
	public static int combineCode(int faultType, int moduleId, int funcId, int detail) {
		return (faultType | moduleId) << 24 |  // fault type and module id in the top byte
				(funcId & 0xFF) << 16 |        // function id in the next byte
				(detail & 0xFFFF);             // detail in the low 16 bits
	}

	public int getErrorCode() {
		return errorCode;
	}

	public int getDetail() {
		return detail;
	}

	public String getDescription() {
		return description;
	}

	public int getFaultType() {
		return faultType;
	}
}
