package com.telsarix.enginesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Fills the shared symbol table ST.n with the runtime names of classes, fields and methods,
 * keyed by fixed indices.
 */
public abstract class SymbolChecker {

    // Records the runtime names of the reflected classes, fields and methods into the symbol table.
    public static void verifySymbols() throws InstantiationException {
        // Indices 101 and 102 are taken by a placeholder name so they cannot be registered again.
        registerSymbol(101, "unused");
        registerSymbol(102, "unused");
        registerSymbol(73, SmtpConfig.class.getName());
        // Each field gets a distinct random string, so every field can be identified by reference
        // identity (==) below. The lengths differ from 10 to 17.
        SmtpConfig smtpConfig = new SmtpConfig(
                SDKUtils.randomString(10),
                SDKUtils.randomString(11),
                SDKUtils.randomString(12),
                SDKUtils.randomString(13),
                SDKUtils.randomString(14),
                SDKUtils.randomString(15),
                SDKUtils.randomString(16),
                SDKUtils.randomString(17)
        );
        try {
            Field[] fields = SmtpConfig.class.getDeclaredFields();
            // Branches run in order and the first match wins. The sample values must therefore
            // stay distinct, or a field would be recorded under the wrong index.
            for (Field decode : fields) {
                decode.setAccessible(true);
                Object v = decode.get(smtpConfig);
                if (v == smtpConfig.host) {
                    registerSymbol(74, decode.getName());
                }
                else if (v == smtpConfig.userName) {
                    registerSymbol(75, decode.getName());
                }
                else if (v == smtpConfig.password) {
                    registerSymbol(76, decode.getName());
                }
                else if (v == smtpConfig.subject) {
                    registerSymbol(77, decode.getName());
                }
                else if (v == smtpConfig.message) {
                    registerSymbol(78, decode.getName());
                }
                else if (v == smtpConfig.recipient) {
                    registerSymbol(79, decode.getName());
                }
                else if (v == smtpConfig.sender) {
                    registerSymbol(80, decode.getName());
                }
                else if (v == smtpConfig.attachment) {
                    registerSymbol(277, decode.getName());
                }
            }
        }
        catch (Throwable e1) {
            throw new InstantiationException("Cannot get symbol of SMTPClientProperties, " + e1.toString());
        }

        registerSymbol(81, DeviceEnvironment.class.getName());
        // These are static fields that the shared sample values are written into temporarily. They
        // are cleared after the scan.
        final Object osInfo = new DeviceEnvironment();
        DeviceEnvironment.androidIdHex = SDKUtils.randomString(10);
        DeviceEnvironment.appKey = SDKUtils.randomString(11);
        // The sentinels 100 to 102 must differ from each other and from sdkInt. If sdkInt equals
        // one of them, that field is matched earlier and registered under 82.
        DeviceEnvironment.majorVersion = 100;
        DeviceEnvironment.minorVersion = 101;
        DeviceEnvironment.patchVersion = 102;
        try {
            Field[] fields = DeviceEnvironment.class.getDeclaredFields();
            for (Field symbolField : fields) {
                symbolField.setAccessible(true);
                Object fieldValue = symbolField.get(osInfo);
                if (Integer.valueOf(DeviceEnvironment.sdkInt).equals(fieldValue)) {
                    registerSymbol(82, symbolField.getName());
                }
                else if (fieldValue == DeviceEnvironment.buildDisplay) {
                    registerSymbol(83, symbolField.getName());
                }
                else if (fieldValue == DeviceEnvironment.osRelease) {
                    registerSymbol(84, symbolField.getName());
                }
                else if (fieldValue == DeviceEnvironment.androidIdHex) {
                    registerSymbol(85, symbolField.getName());
                }
                else if (fieldValue == DeviceEnvironment.appKey) {
                    registerSymbol(86, symbolField.getName());
                }
                else if (Integer.valueOf(DeviceEnvironment.majorVersion).equals(fieldValue)) {
                    registerSymbol(87, symbolField.getName());
                }
                else if (Integer.valueOf(DeviceEnvironment.minorVersion).equals(fieldValue)) {
                    registerSymbol(88, symbolField.getName());
                }
                else if (Integer.valueOf(DeviceEnvironment.patchVersion).equals(fieldValue)) {
                    registerSymbol(89, symbolField.getName());
                }
            }
            // Resets the statics written above so that the sample values do not stay visible after
            // registration.
            DeviceEnvironment.majorVersion = 0;
            DeviceEnvironment.minorVersion = 0;
            DeviceEnvironment.patchVersion = 0;
            DeviceEnvironment.androidIdHex = null;
            DeviceEnvironment.appKey = null;
        }
        catch (Throwable e1) {
            throw new InstantiationException("Cannot get symbol of OSInformation, " + e1.toString());
        }

        registerSymbol(90, ScanConfig.class.getName());
        // The sample object is also published as ScanConfig.instance so that the static instance
        // field matches itself at index 91. The instance is set back to null after the scan.
        Object scanConfig = new ScanConfig();
        ScanConfig.instance = (ScanConfig) scanConfig;
        ScanConfig.instance.handler = new Handler(Looper.getMainLooper());
        ScanConfig.instance.debug = true;
        // The integer sentinels 100 to 104 and 101 must be unique among the int fields read.
        // Booleans are compared by value, so any true field matches debug and any false field
        // matches fastMode.
        ScanConfig.instance.timeoutSeconds = 100;
        ScanConfig.instance.dataFiles = new String[] {SDKUtils.randomString(10)};
        ScanConfig.instance.errorCode = 101;
        ScanConfig.instance.fastMode = false;
        ScanConfig.instance.offsetX = 102;
        ScanConfig.instance.offsetY = 103;
        ScanConfig.instance.cacheEnabled = 104;
        ScanConfig.instance.excludedPaths = new String[] {SDKUtils.randomString(10)};
        try {
            Field[] fields = ScanConfig.class.getDeclaredFields();
            for (Field symbolField : fields) {
                symbolField.setAccessible(true);
                Object fieldValue = symbolField.get(scanConfig);
                // An unset int field such as runMode (0), or a null String, matches none of the
                // sentinels and is not registered.
                if (fieldValue == ScanConfig.instance) {
                    registerSymbol(91, symbolField.getName());
                }
                else if (fieldValue == ScanConfig.instance.handler) {
                    registerSymbol(92, symbolField.getName());
                }
                else if (Boolean.valueOf(ScanConfig.instance.debug).equals(fieldValue)) {
                    registerSymbol(93, symbolField.getName());
                }
                else if (Boolean.valueOf(ScanConfig.instance.fastMode).equals(fieldValue)) {
                    registerSymbol(177, symbolField.getName());
                }
                else if (Integer.valueOf(ScanConfig.instance.timeoutSeconds).equals(fieldValue)) {
                    registerSymbol(94, symbolField.getName());
                }
                else if (fieldValue == ScanConfig.instance.dataFiles) {
                    registerSymbol(95, symbolField.getName());
                }
                else if (Integer.valueOf(ScanConfig.instance.errorCode).equals(fieldValue)) {
                    registerSymbol(174, symbolField.getName());
                }
                else if (Integer.valueOf(ScanConfig.instance.offsetX).equals(fieldValue)) {
                    registerSymbol(187, symbolField.getName());
                }
                else if (Integer.valueOf(ScanConfig.instance.offsetY).equals(fieldValue)) {
                    registerSymbol(188, symbolField.getName());
                }
                else if (Integer.valueOf(ScanConfig.instance.cacheEnabled).equals(fieldValue)) {
                    registerSymbol(260, symbolField.getName());
                }
                else if (fieldValue == ScanConfig.instance.excludedPaths) {
                    registerSymbol(261, symbolField.getName());
                }
            }
        }
        catch (Throwable e1) {
            throw new InstantiationException("Cannot get symbol of OptionElement, " + e1.toString());
        }
        // Must stay after the scan, because the identity check at index 91 needs the instance to
        // be live.
        ScanConfig.instance = null;

        registerSymbol(96, SDKManager.class.getName());
        // Every declared method with @ItemIndex registers its own index. Two annotated methods
        // that share an index make registerSymbol throw.
        Method[] code_methods = SDKManager.class.getDeclaredMethods();
        for (Method instanceMethod : code_methods) {
            instanceMethod.setAccessible(true);
            ItemIndex code = instanceMethod.getAnnotation(ItemIndex.class);
            if (code != null) {
                registerSymbol(code.index(), instanceMethod.getName());
            }
        }

        registerSymbol(98, RootCheckEngine.class.getName());
        registerSymbol(99, RootCheckEngine.CheckTask.class.getName());
        registerSymbol(100, SymbolChecker.class.getPackage().getName());
        registerSymbol(116, MetadataManager.class.getName());

        // The return values are ignored. Any exception from these calls is not caught and will
        // stop the registration.
        MetadataManager.getIntValueAt(0);
        MetadataManager.getStringValueAt(0);

        code_methods = MetadataManager.class.getDeclaredMethods();
        for (Method instanceMethod : code_methods) {
            instanceMethod.setAccessible(true);
            ItemIndex code = instanceMethod.getAnnotation(ItemIndex.class);
            if (code != null) {
                registerSymbol(code.index(), instanceMethod.getName());
            }
        }

        registerSymbol(121, SDKVerify.class.getName());

        // getDeclaredMethods on an anonymous subclass only sees the methods overridden here, so
        // the annotation on this override supplies index 122.
        final SDKVerify verify = new SDKVerify() {
            @ItemIndex(index = 122)
            @Override
            public boolean verifyFiles(@Nullable String[] arg) {
                return true;
            }
        };

        verify.verifyFiles(null);

        code_methods = verify.getClass().getDeclaredMethods();
        for (Method method : code_methods) {
            method.setAccessible(true);
            ItemIndex code = method.getAnnotation(ItemIndex.class);
            if (code != null) {
                registerSymbol(code.index(), method.getName());
            }
        }
        try {
            // Both statics get distinct random arrays so they can be matched by identity. Only
            // v3Files is reset in the finally block.
            SDKVerify.v3Files = new String[] { SDKUtils.randomString(10)};
            SDKVerify.mdtiFiles = new String[] {SDKUtils.randomString(11)};
            Field[] fields = SDKVerify.class.getDeclaredFields();
            for (Field symbolField : fields) {
                symbolField.setAccessible(true);
                Object fieldValue = symbolField.get(verify);
                if (fieldValue == SDKVerify.v3Files) {
                    registerSymbol(123, symbolField.getName());
                }
                else if (fieldValue == SDKVerify.mdtiFiles) {
                    registerSymbol(154, symbolField.getName());
                }
            }
        }
        catch (Throwable e1) {
            throw new InstantiationException("Cannot get symbol of SDKVerify, " + e1.toString());
        }
        finally {
            SDKVerify.v3Files = null;
        }

        registerSymbol(124, TraceManager.class.getName());
        for (Method method : TraceManager.class.getDeclaredMethods()) {
            method.setAccessible(true);
            ItemIndex code = method.getAnnotation(ItemIndex.class);
            if (code != null) {
                registerSymbol(code.index(), method.getName());
            }
        }

        registerSymbol(127, TraceManager.TraceToken.class.getName());
        registerSymbol(128, FaultReport.class.getName());

        // This subclass supplies indices 129 and 130 through its own overrides. Its fields are
        // scanned separately on a plain FaultReport below.
        final FaultReport faultReportStub = new FaultReport() {
            @Override
            @ItemIndex(index = 129)
            public int getErrorCode() {
                return 0;
            }

            @Override
            @ItemIndex(index = 130)
            public String getDescription() {
                return null;
            }
        };

        faultReportStub.getErrorCode();
        faultReportStub.getDescription();

        code_methods = faultReportStub.getClass().getDeclaredMethods();
        for (Method code_method : code_methods) {
            code_method.setAccessible(true);
            ItemIndex dfstCode = code_method.getAnnotation(ItemIndex.class);
            if (dfstCode != null) {
                registerSymbol(dfstCode.index(), code_method.getName());
            }
        }

        // The int sentinels 101 to 108 are unique, and the two strings have different random
        // lengths. Each field therefore matches exactly one branch.
        Object faultReport = new FaultReport();
        ((FaultReport) faultReport).kind = 101;
        ((FaultReport) faultReport).errorCodeExtension = 102;
        ((FaultReport) faultReport).productCode = 103;
        ((FaultReport) faultReport).platformCode = 104;
        ((FaultReport) faultReport).osCode = 105;
        ((FaultReport) faultReport).deviceCode = 106;
        ((FaultReport) faultReport).appCode = 107;
        ((FaultReport) faultReport).mode = 108;
        ((FaultReport) faultReport).message = SDKUtils.randomString(17);
        ((FaultReport) faultReport).contextText = SDKUtils.randomString(24);

        try {
            Field[] fields = FaultReport.class.getDeclaredFields();
            for (Field symbolField : fields) {
                symbolField.setAccessible(true);
                Object fieldValue = symbolField.get(faultReport);
                if (Integer.valueOf(((FaultReport) faultReport).kind).equals(fieldValue)) {
                    registerSymbol(210, symbolField.getName());
                }
                else if (Integer.valueOf(((FaultReport) faultReport).errorCodeExtension).equals(fieldValue)) {
                    registerSymbol(211, symbolField.getName());
                }
                else if (Integer.valueOf(((FaultReport) faultReport).productCode).equals(fieldValue)) {
                    registerSymbol(212, symbolField.getName());
                }
                else if (Integer.valueOf(((FaultReport) faultReport).platformCode).equals(fieldValue)) {
                    registerSymbol(213, symbolField.getName());
                }
                else if (Integer.valueOf(((FaultReport) faultReport).osCode).equals(fieldValue)) {
                    registerSymbol(214, symbolField.getName());
                }
                else if (Integer.valueOf(((FaultReport) faultReport).deviceCode).equals(fieldValue)) {
                    registerSymbol(215, symbolField.getName());
                }
                else if (Integer.valueOf(((FaultReport) faultReport).appCode).equals(fieldValue)) {
                    registerSymbol(216, symbolField.getName());
                }
                else if (Integer.valueOf(((FaultReport) faultReport).mode).equals(fieldValue)) {
                    registerSymbol(237, symbolField.getName());
                }
                else if (((FaultReport) faultReport).message == fieldValue) {
                    registerSymbol(217, symbolField.getName());
                }
                else if (((FaultReport) faultReport).contextText == fieldValue) {
                    registerSymbol(238, symbolField.getName());
                }
            }
        }
        catch (Throwable e1) {
            throw new InstantiationException("Cannot get symbol of " + FaultReport.class.getName() + e1.toString());
        }

        registerSymbol(135, HttpsRequestClient.class.getName());

        final HttpsRequestClient clientBase = new HttpsRequestClient();
        // An EmptyContext is used as a distinct object, so the context field can be found by
        // reference identity.
        clientBase.context = new EmptyContext();
        try {
            Field[] fields = HttpsRequestClient.class.getDeclaredFields();
            for (Field symbolField : fields) {
                symbolField.setAccessible(true);
                Object fieldValue = symbolField.get(clientBase);
                if (fieldValue == clientBase.context) {
                    registerSymbol(136, symbolField.getName());
                }
            }
        }
        catch (Throwable e1) {
            throw new InstantiationException("Cannot get symbol of TDSClient, " + e1.toString());
        }

        final HttpsRequestClient tdsClient = new HttpsRequestClient() {

            @Override
            @ItemIndex(index = 137)
            public int sendWithTimeout(String arg0, String arg1, String arg2, StringBuffer arg3) {
                return 0;
            }

            @Override
            @ItemIndex(index = 138)
            public String buildRequest(String[] arg0, String[] arg1) {
                return null;
            }

            @Override
            @ItemIndex(index = 139)
            public int cancelPending() {
                return 0;
            }
        };

        // Any failure from these stub calls is ignored. Only the annotations of the overridden
        // methods matter for the scan that follows.
        try {
            tdsClient.sendWithTimeout(null, null, SDKUtils.randomString(12), new StringBuffer());
            tdsClient.buildRequest(new String[] {SDKUtils.randomString(10)}, new String[] {SDKUtils.randomString(11)});
            tdsClient.cancelPending();
        }
        catch (Throwable ignore) {}

        code_methods = tdsClient.getClass().getDeclaredMethods();
        for (Method code_method : code_methods) {
            code_method.setAccessible(true);
            ItemIndex dfstCode = code_method.getAnnotation(ItemIndex.class);
            if (dfstCode != null) {
                registerSymbol(dfstCode.index(), code_method.getName());
            }
        }

        registerSymbol(140, RootCheckEngine.AuthTask.class.getName());
        registerSymbol(155, CommandHandler.class.getName());

        final CommandHandler commandHandler = new CommandHandler() {
            @ItemIndex(index = 156)
            @Override
            public void execute(Context context, String[] arguments) {
                SDKUtils.randomString(10);
            }
        };

        try {
            // Any exception from this call is swallowed, so registration continues afterwards.
            String[] arguments = new String[] { "" };
            commandHandler.execute(new EmptyContext(), arguments);
        }
        catch (Throwable ignore) {}

        code_methods = commandHandler.getClass().getDeclaredMethods();
        for (Method code_method : code_methods) {
            code_method.setAccessible(true);
            ItemIndex dfstCode = code_method.getAnnotation(ItemIndex.class);
            if (dfstCode != null) {
                registerSymbol(dfstCode.index(), code_method.getName());
            }
        }

        registerSymbol(175, TaskRunner.class.getName());
        registerSymbol(181, SDKUtils.class.getName());

        code_methods = SDKUtils.class.getDeclaredMethods();
        for (Method code_method : code_methods) {
            code_method.setAccessible(true);
            ItemIndex dfstCode = code_method.getAnnotation(ItemIndex.class);
            if (dfstCode != null) {
                registerSymbol(dfstCode.index(), code_method.getName());
            }
        }

        registerSymbol(198, DiagnosticOptions.class.getName());

        // The values are given in order as 100 to 108, three random strings of lengths 10 to 12,
        // and 109L. The long fields are compared as Long, so 107L and 109L only match long fields.
        Object options = new DiagnosticOptions(
                100,
                101,
                102,
                103,
                104,
                105,
                106,
                107L,
                108,
                SDKUtils.randomString(10),
                SDKUtils.randomString(11),
                SDKUtils.randomString(12),
                109L
        );

        try {
            Field[] fields = DiagnosticOptions.class.getDeclaredFields();
            for (Field symbolField : fields) {
                symbolField.setAccessible(true);
                Object fieldValue = symbolField.get(options);
                if (Integer.valueOf(((DiagnosticOptions) options).scanStyle).equals(fieldValue)) {
                    registerSymbol(199, symbolField.getName());
                }
                else if (Integer.valueOf(((DiagnosticOptions) options).engineType).equals(fieldValue)) {
                    registerSymbol(200, symbolField.getName());
                }
                else if (Integer.valueOf(((DiagnosticOptions) options).engineVersion).equals(fieldValue)) {
                    registerSymbol(201, symbolField.getName());
                }
                else if (Integer.valueOf(((DiagnosticOptions) options).purpose).equals(fieldValue)) {
                    registerSymbol(202, symbolField.getName());
                }
                else if (Integer.valueOf(((DiagnosticOptions) options).scanLevel).equals(fieldValue)) {
                    registerSymbol(203, symbolField.getName());
                }
                else if (Integer.valueOf(((DiagnosticOptions) options).sampleRate).equals(fieldValue)) {
                    registerSymbol(204, symbolField.getName());
                }
                else if (Integer.valueOf(((DiagnosticOptions) options).flags).equals(fieldValue)) {
                    registerSymbol(205, symbolField.getName());
                }
                else if (Long.valueOf(((DiagnosticOptions) options).timestamp).equals(fieldValue)) {
                    registerSymbol(206, symbolField.getName());
                }
                else if (Integer.valueOf(((DiagnosticOptions) options).logTag).equals(fieldValue)) {
                    registerSymbol(225, symbolField.getName());
                }
                else if (((DiagnosticOptions) options).retryCount == fieldValue) {
                    registerSymbol(207, symbolField.getName());
                }
                else if (((DiagnosticOptions) options).applicationName == fieldValue) {
                    registerSymbol(208, symbolField.getName());
                }
                else if (((DiagnosticOptions) options).packageName == fieldValue) {
                    registerSymbol(209, symbolField.getName());
                }
                else if (Long.valueOf(((DiagnosticOptions) options).serviceNumber).equals(fieldValue)) {
                    registerSymbol(267, symbolField.getName());
                }
            }
        }
        catch (Throwable e1) {
            throw new InstantiationException("Cannot get symbol of " + DiagnosticOptions.class.getName() + e1.toString());
        }
        // Any Exception thrown by this call is ignored. Errors are not caught.
        try {
            SDKManager.f0(null);
        }
        catch (Exception ignore) {}

        registerSymbol(268, DomainInfoManager.class.getName());

        final DomainInfoManager serverInfo = new DomainInfoManager();
        DomainInfoManager.pubKeySpki = SDKUtils.randomString(10);
        DomainInfoManager.gmsDomain = SDKUtils.randomString(11);
        DomainInfoManager.mfsDomain = SDKUtils.randomString(12);
        DomainInfoManager.regionFilePath = SDKUtils.randomString(13);
        // The two int sentinels are 100 and 101, and the four strings are distinct random values
        // matched by identity. These statics are not reset afterwards.
        DomainInfoManager.pubKeyVersion = 100;
        DomainInfoManager.regionCode = 101;

        try {
            Field[] fields = DomainInfoManager.class.getDeclaredFields();
            for (Field symbolField : fields) {
                symbolField.setAccessible(true);
                Object fieldValue = symbolField.get(serverInfo);
                if (Integer.valueOf(DomainInfoManager.pubKeyVersion).equals(fieldValue)) {
                    registerSymbol(270, symbolField.getName());
                }
                if (Integer.valueOf(DomainInfoManager.regionCode).equals(fieldValue)) {
                    registerSymbol(274, symbolField.getName());
                }
                else if (fieldValue == DomainInfoManager.pubKeySpki) {
                    registerSymbol(269, symbolField.getName());
                }
                else if (fieldValue == DomainInfoManager.gmsDomain) {
                    registerSymbol(271, symbolField.getName());
                }
                else if (fieldValue == DomainInfoManager.mfsDomain) {
                    registerSymbol(272, symbolField.getName());
                }
                else if (fieldValue == DomainInfoManager.regionFilePath) {
                    registerSymbol(273, symbolField.getName());
                }
            }
        }
        catch (Throwable e1) {
            throw new InstantiationException("Cannot get symbol of DomainInfoManager, " + e1.toString());
        }
    }

    /**
     * Each index can be written only once. A second write, even with the same name, throws.
     * ST.n must already exist and be long enough for the index, or the array access throws.
     */
    public static void registerSymbol(int index, String name) {
        if (ST.n == null) {
            throw new IllegalStateException("ST.n was not created ");
        }
        else if (ST.n[index] != null) {
            Log.e("fata", "ST.n[" + index + "] = " + ST.n[index]);
            throw new IllegalArgumentException("Symbol Index [" + index + "] " + name + " is already used.");
        }
        else {
            ST.n[index] = name;
        }
    }
}
