/*
 * Fills slots of the array ST.n with the names of five model classes and their fields, one handler
 * class, and annotated methods. For each class, the class name goes into its slot first. A sample
 * instance then gets distinct marker values, and every declared field is read by reflection and
 * matched to its slot by value. Each class's field pass sits in its own try block, which turns any
 * failure into InstantiationException. All writes go through registerSymbol, which refuses a
 * filled slot, so the whole pass can succeed only once for a given ST.n array.
 */
package com.telsarix.enginesdk.rootcheck;

import android.content.Context;

import com.telsarix.enginesdk.EmptyContext;
import com.telsarix.enginesdk.ItemIndex;
import com.telsarix.enginesdk.SDKUtils;
import com.telsarix.enginesdk.ST;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Maps field and method names to fixed indices in ST.n by matching sample values, so
 * renaming a field does not change its index.
 */
public abstract class SymbolRegistry {
    // Records declared class, field and method names in ST.n under fixed indices.
    public static void registerAllSymbols() throws InstantiationException {
        // RootCheckRequest
        registerSymbol(41, RootCheckRequest.class.getName());
        try {
            Field[] fieldRootCheckRequest = RootCheckRequest.class.getDeclaredFields();
            // Markers 100 to 104 and -1 are distinct ints, and silent true differs from enabled
            // false, so each primitive field matches exactly one branch. Context, properties and
            // requestor_ are compared with ==, so only the field holding that very object matches.
            Object requestTest = new RootCheckRequest(new EmptyContext(),
                    100, 101, 102, new HashMap(), 103, SDKUtils.randomString(10), 104, true, -1, false);

            // Branches are tried in order and the first match wins. A new field therefore needs a
            // marker that no earlier branch matches; otherwise it lands on another field's slot
            // and registerSymbol throws.
            for (Field f : fieldRootCheckRequest) {
                // Needed to read a field whatever its access modifier.
                f.setAccessible(true);
                // Primitive fields come back boxed, which is why they are matched with
                // Integer.valueOf(...).equals or Boolean.valueOf(...).equals rather than ==.
                Object requestField = f.get(requestTest);

                if (((RootCheckRequest)requestTest).context == requestField) {
                    registerSymbol(42, f.getName());
                } else if (Integer.valueOf(((RootCheckRequest)requestTest).scanType).equals(requestField)) {
                    registerSymbol(43, f.getName());

                } else if (Integer.valueOf(((RootCheckRequest)requestTest).ruleGroup).equals(requestField)) {
                    registerSymbol(44, f.getName());

                } else if (Integer.valueOf(((RootCheckRequest)requestTest).flags).equals(requestField)) {
                    registerSymbol(45, f.getName());

                } else if (((RootCheckRequest)requestTest).properties == requestField) {
                    registerSymbol(141, f.getName());

                } else if (Integer.valueOf(((RootCheckRequest)requestTest).resultCode).equals(requestField)) {
                    registerSymbol(185, f.getName());

                } else if (((RootCheckRequest)requestTest).requestor_ == requestField) {
                    registerSymbol(195, f.getName());

                } else if (Integer.valueOf(((RootCheckRequest)requestTest).depth_).equals(requestField)) {
                    registerSymbol(196, f.getName());

                } else if (Boolean.valueOf(((RootCheckRequest)requestTest).silent).equals(requestField)) {
                    registerSymbol(240, f.getName());

                } else if (Integer.valueOf(((RootCheckRequest)requestTest).timeout_).equals(requestField)) {
                    registerSymbol(241, f.getName());

                } else if (Boolean.valueOf(((RootCheckRequest)requestTest).enabled_).equals(requestField)) {
                    registerSymbol(248, f.getName());

                }
            }
        }
        catch (Throwable e) {
            // Wraps any failure inside the pass, including a filled slot reported by
            // registerSymbol, and appends the cause's text to the class name.
            throw new InstantiationException("Cannot get symbol of " + RootCheckRequest.class.getName() + e.toString());
        }

        // RootCheckInfo
        registerSymbol(46, RootCheckInfo.class.getName());
        try {
            Field[] fieldRootCheckInfo = RootCheckInfo.class.getDeclaredFields();
            // Markers are set by direct field writes after the no-argument constructor: ints 100,
            // 101 and 102, plus two separate random strings matched by identity.
            Object infoTest = new RootCheckInfo();
            ((RootCheckInfo)infoTest).ruleID = 100;
            ((RootCheckInfo)infoTest).description = SDKUtils.randomString(10);
            ((RootCheckInfo)infoTest).detectedType = 101;
            ((RootCheckInfo)infoTest).reason = 102;
            ((RootCheckInfo)infoTest).extra = SDKUtils.randomString(10);

            for (Field f : fieldRootCheckInfo) {
                f.setAccessible(true);
                Object infoField = f.get(infoTest);

                if (Integer.valueOf(((RootCheckInfo)infoTest).ruleID).equals(infoField)) {
                    registerSymbol(47, f.getName());

                } else if (((RootCheckInfo)infoTest).description == infoField) {
                    registerSymbol(48, f.getName());

                } else if (Integer.valueOf(((RootCheckInfo)infoTest).detectedType).equals(infoField)) {
                    registerSymbol(49, f.getName());

                } else if (Integer.valueOf(((RootCheckInfo)infoTest).reason).equals(infoField)) {
                    registerSymbol(133, f.getName());

                } else if (((RootCheckInfo)infoTest).extra == infoField) {
                    registerSymbol(242, f.getName());

                }
            }
        }
        catch (Throwable e) {
            throw new InstantiationException("Cannot get symbol of " + RootCheckInfo.class.getName() + e.toString());
        }

        // RuleData
        registerSymbol(50, RuleData.class.getName());
        try {
            Field[] fieldRuleData = RuleData.class.getDeclaredFields();
            // Only code_ and label_ get markers. data_ stays null and encrypted_ stays false,
            // which match no branch, so those two fields get no slot.
            Object ruleDataTest = new RuleData();
            ((RuleData)ruleDataTest).code_ = 100;
            ((RuleData)ruleDataTest).label_ = SDKUtils.randomString(10);

            for (Field f : fieldRuleData) {
                f.setAccessible(true);
                Object ruleData = f.get(ruleDataTest);

                if (Integer.valueOf(((RuleData)ruleDataTest).code_).equals(ruleData)) {
                    registerSymbol(51, f.getName());

                } else if (((RuleData)ruleDataTest).label_ == ruleData) {
                    registerSymbol(52, f.getName());

                }
            }
        }
        catch (Throwable e) {
            throw new InstantiationException("Cannot get symbol of " + RuleData.class.getName() + e.toString());
        }

        // RootCheckOptions
        registerSymbol(103, RootCheckOptions.class.getName());
        try {
            Field[] fieldRootCheckOptions = RootCheckOptions.class.getDeclaredFields();
            Object rootCheckOptionsTest = new RootCheckOptions();
            ((RootCheckOptions)rootCheckOptionsTest).context = new EmptyContext();
            ((RootCheckOptions)rootCheckOptionsTest).scanType = -1;
            ((RootCheckOptions)rootCheckOptionsTest).ruleNames = new String[] {SDKUtils.randomString(17)};
            ((RootCheckOptions)rootCheckOptionsTest).requestor = SDKUtils.randomString(10);
            ((RootCheckOptions)rootCheckOptionsTest).ruleGroup = SDKUtils.randomString(11);
            ((RootCheckOptions)rootCheckOptionsTest).ruleScope = SDKUtils.randomString(12);

            for (Field f : fieldRootCheckOptions) {
                f.setAccessible(true);
                Object rootCheckOptionsField = f.get(rootCheckOptionsTest);

                if (((RootCheckOptions)rootCheckOptionsTest).context == rootCheckOptionsField) {
                    registerSymbol(104, f.getName());

                } else if (Integer.valueOf(((RootCheckOptions)rootCheckOptionsTest).scanType).equals(rootCheckOptionsField)) {
                    registerSymbol(262, f.getName());

                } else if (((RootCheckOptions)rootCheckOptionsTest).ruleNames == rootCheckOptionsField) {
                    registerSymbol(263, f.getName());

                } else if (((RootCheckOptions)rootCheckOptionsTest).requestor == rootCheckOptionsField) {
                    registerSymbol(264, f.getName());

                } else if (((RootCheckOptions)rootCheckOptionsTest).ruleGroup == rootCheckOptionsField) {
                    registerSymbol(265, f.getName());

                } else if (((RootCheckOptions)rootCheckOptionsTest).ruleScope == rootCheckOptionsField) {
                    registerSymbol(266, f.getName());

                }
            }
        }
        catch (Throwable e) {
            throw new InstantiationException("Cannot get symbol of " + RootCheckOptions.class.getName() + e.toString());
        }

        // ScanEnvironment
        registerSymbol(218, ScanEnvironment.class.getName());
        try {
            Field[] fieldScanEnvironment = ScanEnvironment.class.getDeclaredFields();
            // Mode 0 is the int marker and a fresh context is matched by identity; the class
            // declares just these two fields.
            Object scanEnvironmentTest = new ScanEnvironment(new EmptyContext(), 0);

            for (Field f : fieldScanEnvironment) {
                f.setAccessible(true);
                Object scanEnvironmentField = f.get(scanEnvironmentTest);

                if (((ScanEnvironment)scanEnvironmentTest).context_ == scanEnvironmentField) {
                    registerSymbol(219, f.getName());

                } else if (Integer.valueOf(((ScanEnvironment)scanEnvironmentTest).mode_).equals(scanEnvironmentField)) {
                    registerSymbol(220, f.getName());

                }
            }
        }
        catch (Throwable e) {
            throw new InstantiationException("Cannot get symbol of " + ScanEnvironment.class.getName() + e.toString());
        }


        // This registration sits outside any try block, so a filled slot here throws
        // IllegalArgumentException directly.
        registerSymbol(246, RootCheckHandler.class.getName());

        // Creates an anonymous handler whose handle carries ItemIndex 247 and calls it once. Its
        // body returns 0 without using its arguments, so the nulls are never dereferenced, and the
        // result is discarded.
        new RootCheckHandler() {
            @ItemIndex(index = 247)
            @Override public int handle(final Context context, final String selector, final long flags) {
                return 0;
            }
        }.handle(null, null, 0);

        // Scans every declared method of SymbolRegistryMethods, private ones included, and skips
        // methods without ItemIndex. getDeclaredMethods has no fixed order, which does not matter
        // while the annotated indices differ, since each name goes to its own slot.
        Method[] methods = SymbolRegistryMethods.class.getDeclaredMethods();
        int methodCount = methods.length;

        for (int methodIndex = 0; methodIndex < methodCount; ++methodIndex) {
            final Method method = methods[methodIndex];
            method.setAccessible(true);
            final ItemIndex idx = (ItemIndex) method.getAnnotation(ItemIndex.class);
            if (idx != null) {
                // A duplicate index here is not wrapped and surfaces as IllegalArgumentException.
                registerSymbol(idx.index(), method.getName());
            }
        }

    }

    /**
     * Writes name into slot index of the array read from ST.n. An index outside the array throws
     * ArrayIndexOutOfBoundsException, and an already filled slot throws IllegalArgumentException,
     * so a second registerAllSymbols run fails at its first registration, index 41.
     */
    public static void registerSymbol(final int index, final String name) {
        final String[] names_ = ST.n;
        // ST.n must be allocated before any registration.
        if (names_ == null) {
            throw new IllegalStateException("ST.n was not created ");
        }
        if (names_[index] != null) {
            throw new IllegalArgumentException("Symbol Index [" + index + "] " + name + "is already used.");
        }
        names_[index] = name;
    }

}
