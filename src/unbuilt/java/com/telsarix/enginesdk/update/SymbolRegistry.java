/*
 * Fills the shared symbol table ST.n with the names of the update module's classes, fields and
 * methods, each under a fixed index. For each type, the class name is registered first; then a
 * sample instance is filled with distinct markers and every declared field is matched against
 * them, by identity for references and by boxed equals for primitives, and the matching field's
 * name is stored. Method names come from ItemIndex annotations on the overrides of anonymous
 * subclasses. Every write goes through registerSymbol, which rejects an index already filled, so a
 * second run against the same table fails at index 106, the first one written.
 */
package com.telsarix.enginesdk.update;

import com.telsarix.enginesdk.EmptyContext;
import com.telsarix.enginesdk.SDKUtils;
import com.telsarix.enginesdk.ST;
import com.telsarix.enginesdk.ItemIndex;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Registers the names of this module's classes, fields and methods in the symbol table.
 */
public abstract class SymbolRegistry {

	/**
	 * Finds each field name by setting every field to a distinct marker value and matching by
	 * value or identity, so markers within a class must stay unique; two equal markers would
	 * register one name twice and throw.
	 */
	public static void registerAllSymbols() throws InstantiationException {
		//AuthParams
		registerSymbol(106, AuthParams.class.getName());
		// The anonymous subclass carries the ItemIndex annotations, so the names registered are
		// those of its overriding methods.
		AuthParams ap = new AuthParams() {
			@Override
			@ItemIndex(index = 256)
			public String getShortName(int maxSize) {
				return null;
			}
		};

        // Every string marker is a fresh random string, so the identity checks below tell the
        // fields apart; the numbers 104 to 106 keep the numeric fields distinct.
        ap.licenseNum = SDKUtils.randomString(10);
        ap.profileDirPath = SDKUtils.randomString(10);
        ap.abi = SDKUtils.randomString(10);
        ap.extraInfo = SDKUtils.randomString(10);
        ap.countryCode = 104;
        ap.timeOutValue = 105;
		ap.authServer = 106;


		ap.getOriginalRequestor();
		//field names
		try {
			// Only AuthParams' own declared fields are examined; the anonymous subclass adds none.
			Field[] authElementFieldStr = AuthParams.class.getDeclaredFields();
			for (Field f : authElementFieldStr) {
				f.setAccessible(true);
				Object o = f.get(ap);
				// The strings are compared by reference through their getters, so a field matches
				// only if its getter returns that very instance.
				if (o == ap.getLicenseNum()) {
					registerSymbol(107, f.getName());
				} else if (o == ap.getProfileDirPath()) {
					registerSymbol(108, f.getName());
				} else if (o == ap.abi) {
					registerSymbol(111, f.getName());
				} else if (Integer.valueOf(ap.countryCode).equals(o)) {
					// countryCode is tested before authServer and timeOutValue; with markers 104,
					// 106 and 105, each numeric field can meet only one branch.
					registerSymbol(110, f.getName());
				} else if (Integer.valueOf(ap.getAuthServer()).equals(o)) {
					registerSymbol(275, f.getName());
				} else if (Long.valueOf(ap.getTimeOutValue()).equals(o)) {
					registerSymbol(109, f.getName());
				} else if (o == ap.extraInfo) {
					registerSymbol(257, f.getName());

				}
			}
		} catch (Throwable t) {
			throw new InstantiationException("Cannot get symbol of AuthElement, " + t.toString());
		}

		//method names
		Method[] authElementMethod = ap.getClass().getDeclaredMethods();
		for (Method m : authElementMethod) {
			m.setAccessible(true);
			ItemIndex si = m.getAnnotation(ItemIndex.class);
			if (si != null) {
				registerSymbol(si.index(), m.getName());
			}
		}



		//AuthResult
		registerSymbol(112, AuthResult.class.getName());
		// The int markers run from 100 to 110, one per int field, so each boxed equals check in
		// the loop below can hit only one field; expireDate gets an 8-character random string.
		AuthResult ar = new AuthResult();
		ar.authResult = 100;
		ar.remainDays = 101;
		ar.profileDirPath = SDKUtils.randomString(10);
		ar.suarezRet = 102;
		ar.serverResponsePeriod = false;
		ar.httpStatusCode = 103;
		ar.curlErrorCode = 104;
		ar.licenseVersion = 105;
		ar.payType = 106;
		ar.autoPay = 107;
		ar.needUserInfo = 108;
		ar.alarmLevel = 109;
        ar.restrictDay = 110;
        ar.expireDate = SDKUtils.randomString(8);

		try {
			Field[] authResultFieldStr = AuthResult.class.getDeclaredFields();
			for (Field f : authResultFieldStr) {
				f.setAccessible(true);
				Object o = f.get(ar);
				if (Integer.valueOf(ar.authResult).equals(o)) {
					registerSymbol(113, f.getName());
				} else if (Integer.valueOf(ar.remainDays).equals(o)) {
					registerSymbol(114, f.getName());
				} else if (o == ar.profileDirPath) {
					registerSymbol(115, f.getName());
				} else if (Integer.valueOf(ar.suarezRet).equals(o)) {
					registerSymbol(134, f.getName());
				} else if (Boolean.valueOf(ar.serverResponsePeriod).equals(o)) {
					registerSymbol(186, f.getName());
				} else if (Integer.valueOf(ar.httpStatusCode).equals(o)) {
					registerSymbol(226, f.getName());
				} else if (Integer.valueOf(ar.curlErrorCode).equals(o)) {
					registerSymbol(227, f.getName());
				} else if (Integer.valueOf(ar.licenseVersion).equals(o)) {
					registerSymbol(231, f.getName());
				} else if (Integer.valueOf(ar.payType).equals(o)) {
					registerSymbol(232, f.getName());
				} else if (Integer.valueOf(ar.autoPay).equals(o)) {
					registerSymbol(233, f.getName());
				} else if (Integer.valueOf(ar.needUserInfo).equals(o)) {
					registerSymbol(234, f.getName());
				} else if (Integer.valueOf(ar.alarmLevel).equals(o)) {
					registerSymbol(235, f.getName());
				} else if (Integer.valueOf(ar.restrictDay).equals(o)) {
					registerSymbol(236, f.getName());
				} else if (o == ar.expireDate) {
					registerSymbol(243, f.getName());
				}
			}
		} catch (Throwable t) {
			throw new InstantiationException("Cannot get symbol of AuthResult, " + t.toString());
		}


		//UpdateConfig
		registerSymbol(53, UpdateConfig.class.getName());
		// Each override is tagged with the index under which its name is to be stored; the values
		// they return are not used by the registration.
		UpdateConfig uc = new UpdateConfig() {

			@Override
			@ItemIndex(index = 55)
			public int getCountryCode() {
				return 0;
			}

			@Override
			@ItemIndex(index = 56)
			public String getAbi() {
				return null;
			}

            @Override
            @ItemIndex(index = 105)
            public boolean isStableOption() {
                return false;
            }

            @Override
            @ItemIndex(index = 193)
            public boolean isIhltEnabled() {
                return false;
            }

            @Override
            @ItemIndex(index = 194)
            public int getIhltTarget() {
                return 0;
            }

            @Override
            @ItemIndex(index = 57)
			public String getClientId() {
				return null;
			}

			@Override
			@ItemIndex(index = 58)
			public int getSerialEncryption() {
				return 0;
			}

			@Override
			@ItemIndex(index = 59)
			public String getTruncatedName(int maxSize) {
				return null;
			}

            @Override
            @ItemIndex(index = 119)
            public boolean isIltEnabled() {
                return false;
            }

            @Override
            @ItemIndex(index = 120)
            public boolean isEarlyAdopter() {
                return false;
            }

            @Override
            @ItemIndex(index = 132)
            public String getUpdateServerUrl() {
                return null;
            }

            @Override
            @ItemIndex(index = 131)
            public int getSelectServer() {
                return 1;
            }

            @Override
            @ItemIndex(index = 276)
            public int getAuthServer() {
                return 0;
            }
        };

		// These calls only touch the overrides; their results are unused.
		uc.getCountryCode();
		uc.getAbi();
		uc.getClientId();
		uc.getSerialEncryption();
		uc.isStableOption();
		uc.isIltEnabled();
		uc.isEarlyAdopter();
        uc.getSelectServer();
        uc.getUpdateServerUrl();
        uc.isIhltEnabled();
        uc.getIhltTarget();
        uc.getAuthServer();

		// Only context and serverKey are given markers, and both are matched by identity, so the
		// fresh EmptyContext cannot be taken for any other field.
		uc.context = new EmptyContext();
		uc.serverKey = SDKUtils.randomString(10);

		try {
			Field[] updateElementFieldStr = UpdateConfig.class.getDeclaredFields();
			for (Field f : updateElementFieldStr) {
				f.setAccessible(true);
				Object o = f.get(uc);
				if (o == uc.context) {
					registerSymbol(54, f.getName());
				} else if (o == uc.serverKey) {
					registerSymbol(258, f.getName());
				}
			}
		} catch (Throwable t) {
			throw new InstantiationException("Cannot get symbol of UpdateElement, " + t.toString());
		}

		// As with AuthParams, the anonymous subclass's declared methods are scanned, so each
		// annotated override is registered under its own index, for example getAbi under 56.
		Method[] updateElementMethod = uc.getClass().getDeclaredMethods();
		for (Method m : updateElementMethod) {
			m.setAccessible(true);
			ItemIndex si = m.getAnnotation(ItemIndex.class);
			if (si != null) {
				registerSymbol(si.index(), m.getName());
			}
		}



		//LicenseInfo
		registerSymbol(60, LicenseInfo.class.getName());
		// The int markers 100 to 105 are distinct, and updatedFiles is a new one-element array, so
		// the array field is matched by identity.
		LicenseInfo ur = new LicenseInfo();
		ur.authResult2 = 100;
		ur.remainDays = 101;
		ur.downloadCount = 102;
		ur.totalDownloadCount = 103;
		ur.copyCount = 104;
		ur.totalCopyCount = 105;
		ur.updatedFiles = new String[1];
		ur.updatedFiles[0] = SDKUtils.randomString(10);

		try {
			// remainDays is declared in LicenseInfo's superclass, so that class is scanned first.
			Field[] updateResultFieldStr = ur.getClass().getSuperclass().getDeclaredFields();
			for (Field f : updateResultFieldStr) {
				f.setAccessible(true);
				Object o = f.get(ur);

				// Only remainDays is looked for in the superclass; any other fields declared there
				// match no branch and are left out.
				if (Integer.valueOf(ur.remainDays).equals(o)) {
					registerSymbol(62, f.getName());
				}
			}

			// The remaining markers are matched against the fields declared on LicenseInfo itself.
			updateResultFieldStr = LicenseInfo.class.getDeclaredFields();
			for (Field f : updateResultFieldStr) {
				f.setAccessible(true);
				Object o = f.get(ur);

				if (Integer.valueOf(ur.authResult2).equals(o)) {
					registerSymbol(61, f.getName());
				} else if (Integer.valueOf(ur.downloadCount).equals(o)) {
					registerSymbol(63, f.getName());
				} else if (Integer.valueOf(ur.totalDownloadCount).equals(o)) {
					registerSymbol(64, f.getName());
				} else if (Integer.valueOf(ur.copyCount).equals(o)) {
					registerSymbol(65, f.getName());
				} else if (Integer.valueOf(ur.totalCopyCount).equals(o)) {
					registerSymbol(66, f.getName());
				} else if (o == ur.updatedFiles) {
					registerSymbol(67, f.getName());
				}
			}
		} catch (Throwable t) {
			throw new InstantiationException("Cannot get symbol of UpdateResult, " + t.toString());
		}


		//CallbackInfo
		registerSymbol(68, CallbackInfo.class.getName());
		// Four int markers, 100 to 103, give each of CallbackInfo's int fields its own value to
		// match.
		CallbackInfo ci = new CallbackInfo();
		ci.type = 100;
		ci.code = 101;
		ci.value = 102;
		ci.extra = 103;

		try {
			Field[] callbackInfoFieldStr =CallbackInfo .class.getDeclaredFields();
			for (Field f : callbackInfoFieldStr) {
				f.setAccessible(true);
				Object o = f.get(ci);

				if (Integer.valueOf(ci.type).equals(o)) {
					registerSymbol(69, f.getName());
				} else if (Integer.valueOf(ci.code).equals(o)) {
					registerSymbol(70, f.getName());
				} else if (Integer.valueOf(ci.value).equals(o)) {
					registerSymbol(71, f.getName());
				} else if (Integer.valueOf(ci.extra).equals(o)) {
					registerSymbol(72, f.getName());
				}
			}
		} catch (Throwable t) {
			throw new InstantiationException("Cannot get symbol of CallbackInfo," + t.toString());
		}
	}

	/**
	 * Each index may be written once; reuse throws IllegalArgumentException, and an index beyond
	 * the table throws ArrayIndexOutOfBoundsException. The table must exist before any
	 * registration.
	 */
	public static void registerSymbol(int index, String value) {
		// ST.n is read once into a local, so the null check and the write act on the same array.
		String[] n = ST.n;
		if (n != null){
			// For example, a second registerSymbol(53, ...) finds slot 53 already holding
			// UpdateConfig's name and throws instead of overwriting it.
			if (n[index] != null) {
				throw new IllegalArgumentException("Symbol Index [" + index + "] " + value + " is already used.");
			}
			n[index] = value;
		} else{
			throw new IllegalStateException("ST.n was not created ");
		}

	}
}
