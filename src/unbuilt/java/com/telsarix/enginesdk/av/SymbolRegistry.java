/*
 * Fills the shared string table ST.n with the runtime names of classes, fields and methods, each
 * at a fixed integer index. For each class it builds a sample instance and gives each field of
 * interest a distinctive value: integers counting up from 100, random strings, fresh objects. It
 * then walks the declared fields by reflection and records the name of whichever field holds each
 * value. Method names come instead from anonymous subclasses whose overrides carry ItemIndex, read
 * back by reflection. registerSymbol refuses to overwrite a slot, so calling registerSymbols twice
 * on the same table throws at index 0.
 */
package com.telsarix.enginesdk.av;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.telsarix.enginesdk.EmptyContext;
import com.telsarix.enginesdk.ItemIndex;
import com.telsarix.enginesdk.SDKUtils;
import com.telsarix.enginesdk.ST;
import com.telsarix.enginesdk.mdti.SignatureIndex;
import com.telsarix.enginesdk.mdti.ThreatAppInfo;
import com.telsarix.enginesdk.scoped_storage.FdBatchConsumer;
import com.telsarix.enginesdk.scoped_storage.StorageAccessManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Abstract and made only of static methods, so it acts as a namespace and is never instantiated
 * here.
 */
public abstract class SymbolRegistry {

    /**
     * Registers in a fixed order, each class name first and then its members. A failure while
     * reading members is rethrown as InstantiationException naming the class. A clash at a class
     * index, or a null table, escapes unwrapped, because those calls sit outside the try blocks.
     */
    public static void registerSymbols() throws InstantiationException {
        registerSymbol(0, ScanOptions.class.getName());
        ScanOptions scanOptions = new ScanOptions();
        scanOptions.context = new EmptyContext();
        // The integers 100 to 111 are all distinct and the two booleans differ (true, false), so
        // each sample value can point to one field only.
        scanOptions.scanScope = 100;
        scanOptions.recursiveScan = true;
        scanOptions.cloudScanType = 101;
        // Passing the main looper explicitly gives the Handler a Looper without needing one on the
        // calling thread.
        scanOptions.handler = new Handler(Looper.getMainLooper());
        scanOptions.cloudExtraOn = false;
        scanOptions.scanType = 102;
        scanOptions.mdtiOption = 103;
        scanOptions.cloudCode = 104;
        scanOptions.cloudSubCode = 105;
        scanOptions.cloudExtraCode = 106;
        // This string is matched by reference identity below, so only the field holding this exact
        // object is picked.
        scanOptions.originalRequestor = SDKUtils.randomString(10);
        scanOptions.blindPurpose = 107;
        scanOptions.rescanCloud = 108;
        scanOptions.serviceNumber = 109;
        scanOptions.multiDexOn = 110;
        scanOptions.scanPolicyFlag = 111;

        try {
            // getDeclaredFields returns ScanOptions' own fields, private ones included, but not
            // inherited ones; setAccessible lets get read the private ones.
            Field[] declaredFields = ScanOptions.class.getDeclaredFields();
            for (Field field : declaredFields) {
                field.setAccessible(true);
                // field.get boxes primitives, so an int field holding 102 comes back as Integer
                // 102 and Integer.valueOf(102).equals matches it. equals also compares the boxed
                // type, so a boolean or long field never matches an Integer test.
                final Object o = field.get(scanOptions);
                // The branches are tried in order and the first match wins, so each field gets at
                // most one index; a field holding none of the sample values is skipped.
                if(o == scanOptions.context) {
                    registerSymbol(1, field.getName());
                } else if(Integer.valueOf(scanOptions.scanScope).equals(o)) {
                    registerSymbol(2, field.getName());
                } else if(Boolean.valueOf(scanOptions.recursiveScan).equals(o)) {
                    registerSymbol(3, field.getName());
                } else if(Integer.valueOf(scanOptions.multiDexOn).equals(o)) {
                    registerSymbol(245, field.getName());
                } else if(Integer.valueOf(scanOptions.cloudScanType).equals(o)) {
                    registerSymbol(4, field.getName());
                } else if(o == scanOptions.handler) {
                    registerSymbol(5, field.getName());
                } else if(Boolean.valueOf(scanOptions.cloudExtraOn).equals(o)) {
                    registerSymbol(6, field.getName());
                } else if(Integer.valueOf(scanOptions.scanType).equals(o)) {
                    registerSymbol(148, field.getName());
                } else if(Integer.valueOf(scanOptions.mdtiOption).equals(o)) {
                    registerSymbol(178, field.getName());
                } else if(Integer.valueOf(scanOptions.cloudCode).equals(o)) {
                    registerSymbol(183, field.getName());
                } else if(Integer.valueOf(scanOptions.cloudSubCode).equals(o)) {
                    registerSymbol(184, field.getName());
                } else if(Integer.valueOf(scanOptions.cloudExtraCode).equals(o)) {
                    registerSymbol(228, field.getName());
                } else if(o == scanOptions.originalRequestor) {
                    registerSymbol(189, field.getName());
                } else if(Integer.valueOf(scanOptions.blindPurpose).equals(o)) {
                    registerSymbol(197, field.getName());
                } else if(Integer.valueOf(scanOptions.rescanCloud).equals(o)) {
                    registerSymbol(223, field.getName());
                } else if(Integer.valueOf(scanOptions.serviceNumber).equals(o)) {
                    registerSymbol(229, field.getName());
                } else if(Integer.valueOf(scanOptions.multiDexOn).equals(o)) {
                    registerSymbol(245, field.getName());
                } else if (Integer.valueOf(scanOptions.scanPolicyFlag).equals(o)) {
                    registerSymbol(259, field.getName());
                }
            }
        } catch (Throwable e) {
            // Any failure inside the loop, including a duplicate index raised by registerSymbol,
            // ends up here and is wrapped with the class being read.
            throw new InstantiationException("Cannot get symbol of ScanElement, " + e.toString());
        }

        registerSymbol(7, ListScanElement.class.getName());
        ListScanElement listScanElement = new ListScanElement();
        // These values only have to differ within ListScanElement, because each object's fields
        // are compared only with that object's own values; reusing 100 from ScanOptions causes no
        // clash.
        listScanElement.applicationScope = 100;
        listScanElement.targetPath = SDKUtils.randomString(10);
        // targetHandler, targetUris and scopedStorage are matched with equals. FdDetacher above
        // and arrays keep Object's equals, so those two compare by identity.
        listScanElement.targetHandler = new FdDetacher();
        // Even a zero-length array is a distinct object, so identity finds the single field
        // holding it.
        listScanElement.targetUris = new Uri[0];
        listScanElement.scopedStorage = new StorageAccessManager();
        listScanElement.flags = 101;
        listScanElement.scanMalware = 102;
        listScanElement.mdtiScanDown = 103;

        try {
            Field[] declaredFields = ListScanElement.class.getDeclaredFields();
            for (Field field : declaredFields) {
                field.setAccessible(true);
                final Object o = field.get(listScanElement);
                if(Integer.valueOf(listScanElement.applicationScope).equals(o)) {
                    registerSymbol(8, field.getName());
                } else if(o == listScanElement.targetPath) {
                    registerSymbol(9, field.getName());
                } else if(listScanElement.targetHandler.equals(o)) {
                    registerSymbol(150, field.getName());
                } else if(listScanElement.targetUris.equals(o)) {
                    registerSymbol(151, field.getName());
                } else if(listScanElement.scopedStorage.equals(o)) {
                    registerSymbol(147, field.getName());
                } else if(Integer.valueOf(listScanElement.flags).equals(o)) {
                    registerSymbol(160, field.getName());
                } else if(Integer.valueOf(listScanElement.scanMalware).equals(o)) {
                    registerSymbol(161, field.getName());
                } else if(Integer.valueOf(listScanElement.mdtiScanDown).equals(o)) {
                    registerSymbol(190, field.getName());
                }
            }
        } catch (Throwable e) {
            throw new InstantiationException("Cannot get symbol of ListScanElement, " + e.toString());
        }

        registerSymbol(10, FileScanTarget.class.getName());
        FileScanTarget fst = new FileScanTarget();
        // path and packageName get random strings of lengths 10 and 11; they are matched by
        // identity, and the differing lengths also keep them apart by value.
        fst.path = SDKUtils.randomString(10);
        fst.packageName = SDKUtils.randomString(11);
        fst.installed = false;
        // fileDescriptor is the one int given a value here, so Integer 1 singles out that field.
        fst.fileDescriptor = 1;

        try {
            Field[] declaredFields = FileScanTarget.class.getDeclaredFields();
            for (Field field : declaredFields) {
                field.setAccessible(true);
                final Object o = field.get(fst);
                if(o == fst.path) {
                    registerSymbol(11, field.getName());
                } else if(o == fst.packageName) {
                    registerSymbol(12, field.getName());
                } else if(Boolean.valueOf(fst.installed).equals(o)) {
                    registerSymbol(13, field.getName());
                } else if(Integer.valueOf(fst.fileDescriptor).equals(o)) {
                    registerSymbol(153, field.getName());
                }
            }
        } catch (Throwable e) {
            // Wraps any reflection or registration failure for FileScanTarget's fields.
            throw new InstantiationException("Cannot get symbol of SingleScanElement, " + e.toString());
        }

        registerSymbol(14, ListScanResult.class.getName());

        // malwareList and threatAppList are matched by reference identity, so the list objects
        // themselves identify the fields.
        ArrayList<MalwareInfo> infoList = new ArrayList<>();
        infoList.add(new MalwareInfo());
        ListScanResult listScanResult = new ListScanResult();
        listScanResult.malwareList = infoList;
        listScanResult.totalCount = 100;
        listScanResult.scannedCount = 101;
        listScanResult.detectedCount = 102;
        listScanResult.threatScannedCount = 103;
        listScanResult.threatDetectedCount = 104;
        ArrayList<ThreatAppInfo> threatAppInfoList = new ArrayList<>();
        threatAppInfoList.add(new ThreatAppInfo());
        listScanResult.threatAppList = threatAppInfoList;
        try {
            Field[] declaredFields = ListScanResult.class.getDeclaredFields();
            for (Field field : declaredFields) {
                field.setAccessible(true);
                final Object o = field.get(listScanResult);
                if(o == listScanResult.malwareList) {
                    registerSymbol(18, field.getName());
                } else if(Integer.valueOf(listScanResult.totalCount).equals(o)) {
                    registerSymbol(15, field.getName());
                } else if(Integer.valueOf(listScanResult.scannedCount).equals(o)) {
                    registerSymbol(16, field.getName());
                } else if(Integer.valueOf(listScanResult.detectedCount).equals(o)) {
                    registerSymbol(17, field.getName());
                } else if(Integer.valueOf(listScanResult.threatScannedCount).equals(o)) {
                    registerSymbol(162, field.getName());
                } else if(Integer.valueOf(listScanResult.threatDetectedCount).equals(o)) {
                    registerSymbol(163, field.getName());
                } else if(o == listScanResult.threatAppList) {
                    registerSymbol(164, field.getName());
                }
            }
        } catch (Throwable e) {
            throw new InstantiationException("Cannot get symbol of ListScanResult, " + e.toString());
        }

        // The six strings below get random lengths 10 to 15, so no two are equal even by value.
        // This matters for label and ruleVersion, which are compared with equals rather than
        // identity.
        registerSymbol(19, MalwareInfo.class.getName());
        MalwareInfo malwareInfo = new MalwareInfo();
        malwareInfo.signatureId = 100;
        malwareInfo.signatureName = SDKUtils.randomString(10);
        malwareInfo.signatureNameId = 101;
        malwareInfo.malwareType = 102;
        malwareInfo.fileType = 103;
        malwareInfo.detectScope = 104;
        malwareInfo.filePath = SDKUtils.randomString(11);
        malwareInfo.pkgName = SDKUtils.randomString(12);
        malwareInfo.detectDepth = 105;
        malwareInfo.detectScanner = 106;
        malwareInfo.installer = SDKUtils.randomString(13);
        malwareInfo.detectedTime = 107;
        malwareInfo.isInstalledApp = 108;
        malwareInfo.label = SDKUtils.randomString(14);
        malwareInfo.certCrc = 110;
        malwareInfo.ruleVersion = SDKUtils.randomString(15);
        try {
            Field[] declaredFields = MalwareInfo.class.getDeclaredFields();
            for (Field field : declaredFields) {
                field.setAccessible(true);
                final Object o = field.get(malwareInfo);
                // The Long.valueOf branches match only fields whose boxed value is a Long. For
                // example, signatureNameId set to 101 must come back as Long 101, because an
                // Integer 101 fails Long.equals.
                if(Integer.valueOf(malwareInfo.signatureId).equals(o)) {
                    registerSymbol(20, field.getName());
                } else if(o == malwareInfo.signatureName) {
                    registerSymbol(21, field.getName());
                } else if(Long.valueOf(malwareInfo.signatureNameId).equals(o)) {
                    registerSymbol(22, field.getName());
                } else if(Integer.valueOf(malwareInfo.malwareType).equals(o)) {
                    registerSymbol(23, field.getName());
                } else if(Integer.valueOf(malwareInfo.fileType).equals(o)) {
                    registerSymbol(24, field.getName());
                } else if(Integer.valueOf(malwareInfo.detectScope).equals(o)) {
                    registerSymbol(25, field.getName());
                } else if(o == malwareInfo.filePath) {
                    registerSymbol(26, field.getName());
                } else if(o == malwareInfo.pkgName) {
                    registerSymbol(27, field.getName());
                } else if(Integer.valueOf(malwareInfo.detectDepth).equals(o)) {
                    registerSymbol(28, field.getName());
                } else if(Integer.valueOf(malwareInfo.detectScanner).equals(o)) {
                    registerSymbol(29, field.getName());
                } else if(o == malwareInfo.installer) {
                    registerSymbol(249, field.getName());
                } else if(Long.valueOf(malwareInfo.detectedTime).equals(o)) {
                    registerSymbol(250, field.getName());
                } else if(Integer.valueOf(malwareInfo.isInstalledApp).equals(o)) {
                    registerSymbol(251, field.getName());
                } else if(String.valueOf(malwareInfo.label).equals(o)) {
                    registerSymbol(252, field.getName());
                } else if(Long.valueOf(malwareInfo.certCrc).equals(o)) {
                    registerSymbol(253, field.getName());
                } else if(String.valueOf(malwareInfo.ruleVersion).equals(o)) {
                    registerSymbol(254, field.getName());
                }
            }
        } catch (Throwable e) {
            throw new InstantiationException("Cannot get symbol of MalwareInfo, " + e.toString());
        }

        // ScanElement and its Builder are abstract, so only their class names are stored directly;
        // the Builder's method names come from the annotated overrides below.
        registerSymbol(30, ScanElement.class.getName());

        registerSymbol(31, ScanElement.Builder.class.getName());
        // Each override carries the index its Builder method should get. The bodies do nothing and
        // build returns null.
        ScanElement.Builder builder = new ScanElement.Builder() {
            @Override
            @ItemIndex(index = 32)
            public ScanElement.Builder setName(String packageName) {
                return this;
            }

            @Override
            @ItemIndex(index = 33)
            public ScanElement.Builder setCount(int count) {
                return this;
            }

            @Override
            @ItemIndex(index = 34)
            public ScanElement.Builder setSize(int fileSize) {
                return this;
            }

            @Override
            @ItemIndex(index = 35)
            public ScanElement.Builder setPriority(int priority) {
                return this;
            }

            @Override
            @ItemIndex(index = 36)
            public ScanElement.Builder setLevel(int level) {
                return this;
            }

            @Override
            @ItemIndex(index = 37)
            public ScanElement build() {
                return null;
            }
        };
        // The chained result is thrown away; with these no-op overrides the calls change no state.
        builder.setName(SDKUtils.randomString(10))
                .setSize(100)
                .setPriority(101)
                .setCount(102)
                .setLevel(103)
                .build();
        // The anonymous subclass carries the index annotations of the overridden methods
        for (Method method : builder.getClass().getDeclaredMethods()) {
            method.setAccessible(true);
            // getDeclaredMethods lists only methods declared in the anonymous class. Each override
            // has the same name as the Builder method it replaces, so getName yields that name;
            // methods without ItemIndex are skipped.
            final ItemIndex annotation = method.getAnnotation(ItemIndex.class);
            if (annotation != null) {
                registerSymbol(annotation.index(), method.getName());
            }
        }

        registerSymbol(38, ScanEntry.class.getName());
        // label is a random string matched by identity and score is the only int set, 100, so each
        // picks out one field.
        ScanEntry scanInfo = new ScanEntry();
        scanInfo.label = SDKUtils.randomString(10);
        scanInfo.score = 100;
        try {
            Field[] declaredFields = ScanEntry.class.getDeclaredFields();
            for (Field field : declaredFields) {
                field.setAccessible(true);
                final Object o = field.get(scanInfo);
                if(o == scanInfo.label) {
                    registerSymbol(39, field.getName());
                } else if(Integer.valueOf(scanInfo.score).equals(o)) {
                    registerSymbol(40, field.getName());
                }
            }
        } catch (Throwable e) {
            // Wraps any failure while reading ScanEntry's fields.
            throw new InstantiationException("Cannot get symbol of SendingFileProperties, " + e.toString());
        }

        registerSymbol(142, StorageAccessManager.class.getName());
        // Same scheme as the Builder: the no-op overrides carry indices 143 to 146 for
        // StorageAccessManager's scan, stop, start and getFilesCount.
        StorageAccessManager storageManager = new StorageAccessManager() {
            @Override
            @ItemIndex(index = 143)
            public int scan(@NonNull Uri root, @NonNull FdBatchConsumer consumer) {
                return 0;
            }

            @Override
            @ItemIndex(index = 144)
            public void stop() {

            }

            @Override
            @ItemIndex(index = 145)
            public void start() {

            }

            @Override
            @ItemIndex(index = 146)
            public long getFilesCount(Uri subPath) {
                return 0L;
            }
        };
        // Each override is called once with placeholder arguments; the overrides ignore them, so a
        // null subPath and an inline consumer that returns 0 cause no error.
        storageManager.scan(Uri.parse("/sdcard"), new FdBatchConsumer() {
            @Override
            public int consume(int state, Object data) {
                return 0;
            }
        });
        storageManager.getFilesCount(null);
        storageManager.start();
        storageManager.stop();
        for(Method method : storageManager.getClass().getDeclaredMethods()) {
            method.setAccessible(true);
            // The anonymous class declares exactly the four overrides, so only those four carry
            // ItemIndex here.
            final ItemIndex annotation = method.getAnnotation(ItemIndex.class);
            if(annotation != null) {
                registerSymbol(annotation.index(), method.getName());
            }
        }

        // FdDetacher and FdBatchConsumer need only their class names in the table.
        registerSymbol(149, FdDetacher.class.getName());
        registerSymbol(152, FdBatchConsumer.class.getName());

        registerSymbol(157, SignatureIndex.class.getName());
        // SignatureIndex is used through static calls. Unlike the two anonymous classes above, its
        // ItemIndex annotations are read from the class's own declared methods.
        SignatureIndex.add(1L, SDKUtils.randomString(10));
        SignatureIndex.clear();
        for (Method method : SignatureIndex.class.getDeclaredMethods()) {
            method.setAccessible(true);
            final ItemIndex annotation = method.getAnnotation(ItemIndex.class);
            if (annotation != null) {
                registerSymbol(annotation.index(), method.getName());
            }
        }

        registerSymbol(165, ThreatAppInfo.class.getName());
        ThreatAppInfo threatAppInfo = new ThreatAppInfo();
        threatAppInfo.packageName = SDKUtils.randomString(5);
        threatAppInfo.category = 100;
        threatAppInfo.versionCode = 101;
        threatAppInfo.installer = SDKUtils.randomString(6);
        threatAppInfo.detectType = 102;
        // permissions holds a new one-element array matched by identity, so its element 103 never
        // clashes with appType's 103; the array is never equal to an Integer.
        threatAppInfo.permissions = new int[1];
        threatAppInfo.permissions[0] = 103;
        threatAppInfo.appType = 103;
        threatAppInfo.apkPath = SDKUtils.randomString(7);
        // certHash, lastUpdateTime, firstInstallTime, ruleId, detectedTime and digest are tested
        // as Long. Their values 104, 106, 107, 108, 110 and 109 differ from one another. They can
        // coincide with int values, such as severity 105 or appType 103, without a clash, because
        // the boxed types differ.
        threatAppInfo.certHash = 104;
        threatAppInfo.severity = 105;
        threatAppInfo.certSha1 = SDKUtils.randomString(8);
        threatAppInfo.certSha256 = SDKUtils.randomString(9);
        threatAppInfo.lastUpdateTime = 106;
        threatAppInfo.firstInstallTime = 107;
        threatAppInfo.label = SDKUtils.randomString(10);
        threatAppInfo.ruleId = 108;
        threatAppInfo.detectedTime = 110;
        threatAppInfo.scanTime = SDKUtils.randomString(11);
        threatAppInfo.digest = 109;
        try {
            Field[] declaredFields = ThreatAppInfo.class.getDeclaredFields();
            for (Field field : declaredFields) {
                field.setAccessible(true);
                final Object o = field.get(threatAppInfo);
                if(o == threatAppInfo.packageName) {
                    registerSymbol(166, field.getName());
                } else if(Integer.valueOf(threatAppInfo.category).equals(o)) {
                    registerSymbol(167, field.getName());
                } else if(Integer.valueOf(threatAppInfo.versionCode).equals(o)) {
                    registerSymbol(168, field.getName());
                } else if(o == threatAppInfo.installer) {
                    registerSymbol(169, field.getName());
                } else if(Integer.valueOf(threatAppInfo.detectType).equals(o)) {
                    registerSymbol(170, field.getName());
                } else if(o == threatAppInfo.permissions) {
                    registerSymbol(171, field.getName());
                } else if(Integer.valueOf(threatAppInfo.appType).equals(o)) {
                    registerSymbol(172, field.getName());
                } else if(o == threatAppInfo.apkPath) {
                    registerSymbol(173, field.getName());
                } else if(Long.valueOf(threatAppInfo.certHash).equals(o)) {
                    registerSymbol(179, field.getName());
                } else if(Long.valueOf(threatAppInfo.digest).equals(o)) {
                    registerSymbol(239, field.getName());
                } else if(Integer.valueOf(threatAppInfo.severity).equals(o)) {
                    registerSymbol(180, field.getName());
                } else if(o == threatAppInfo.certSha1) {
                    registerSymbol(191, field.getName());
                } else if(o == threatAppInfo.certSha256) {
                    registerSymbol(192, field.getName());
                } else if(Long.valueOf(threatAppInfo.lastUpdateTime).equals(o)) {
                    registerSymbol(221, field.getName());
                } else if(Long.valueOf(threatAppInfo.firstInstallTime).equals(o)) {
                    registerSymbol(222, field.getName());
                } else if(o == threatAppInfo.label) {
                    registerSymbol(224, field.getName());
                } else if(Long.valueOf(threatAppInfo.ruleId).equals(o)) {
                    registerSymbol(230, field.getName());
                } else if(Long.valueOf(threatAppInfo.detectedTime).equals(o)) {
                    registerSymbol(244, field.getName());
                } else if(o == threatAppInfo.scanTime) {
                    registerSymbol(255, field.getName());
                }
            }
        } catch (Throwable e) {
            // Wraps any failure while reading ThreatAppInfo's fields.
            throw new InstantiationException("Cannot get symbol of ThreatAppInfo, " + e.toString());
        }

    }

    /**
     * Writes one name into the shared table. The table must exist and the slot must still be null.
     * An index outside the array's bounds throws ArrayIndexOutOfBoundsException from the array
     * access.
     */
    public static void registerSymbol(int index, String symName) {
        // ST.n is read afresh on every call, and any non-null slot counts as taken, so every slot
        // must start out null.
        final String[] symTable = ST.n;
        if(symTable == null) {
            throw new IllegalStateException("ST.n was not created ");
        } else if(symTable[index] != null) {
            throw new IllegalArgumentException("Symbol Index [" + index + "] " + symName + " is already used.");
        }

        symTable[index] = symName;
    }
}
