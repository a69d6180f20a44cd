/*
 * Reads the SIM operator string from the platform TelephonyManager and turns it into a numeric
 * value, an int carrier id or a one-letter carrier code, and also maps a store type name to a
 * letter. Every lookup catches exceptions, logs them through Logger2 and falls back to its
 * default. getInstance keeps one instance bound to the first Context, and clearInstance drops it
 * so the next getInstance builds a new one with the context passed then.
 */
package com.igaworks.dfinery.internal.banner2;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.igaworks.dfinery.internal.logging.Logger2;

public class SimOperatorInfo {

    public static SimOperatorInfo instance;

    public Context context;
    public static boolean initialized;

    public String tag = SimOperatorInfo.class.getSimpleName();

    public SimOperatorInfo(Context context) {
        this.context = context;
        this.initialized = false;
    }

    /**
     * Locks on the class for every call, so two threads cannot both create an instance.
     */
    public static SimOperatorInfo getInstance(Context context) {
        synchronized (SimOperatorInfo.class) {
            if (instance == null) {
                instance = new SimOperatorInfo(context);
            }
        }
        return instance;
    }

    /**
     * Returns "P" or "O" for the two recognized type strings and "N" for null or anything else;
     * matching is exact and case-sensitive.
     */
    public String mapStoreCode(String type) {
        if (type != null) {
            if (type.equals("playStore"))
                return "P";
            else if (type.equals("oneStore"))
                return "O";
            else
                return "N";
        }
        return "N";
    }

    /**
     * Parses the operator string as a long, returning 0 when there is no TelephonyManager, when
     * the string is empty, or when parsing throws, for example on a non-numeric string.
     */
    public long getSimOperatorValue() {
        try {
            TelephonyManager myTM = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = "";
            if (myTM != null)
                operator = myTM.getSimOperator();

            if (!operator.equals(""))
                return Long.valueOf(operator);

        } catch (Exception ex) {
            logError(tag, ex);
        }
        return 0;
    }

    /**
     * Matches the operator against three fixed code groups to pick id 1, 2 or 3, keeps 999
     * otherwise, and converts the id through carrierCodeOf.
     */
    public String getCarrierCode() {
        int carrierId = 999; // Unknown
        try {
            TelephonyManager myTM = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
            if (myTM != null) {
                String s = myTM.getSimOperator();
                if (s != null) {
                    if (s.equals("45003") || s.equals("45005")) {
                        // SK Telecom
                        carrierId = 1;

                    } else if (s.equals("45006")) {
                        // LG U+
                        carrierId = 2;

                    } else if (s.equals("45002") || s.equals("45004")
                            || s.equals("45008")) {
                        // KT
                        carrierId = 3;
                    }
                }
            }
        } catch (Exception ex) {
            logError(tag, ex);
        }
        return carrierCodeOf(carrierId);
    }

    /**
     * Maps id 1 to "S", 2 to "L" and 3 to "K"; any other id, including 999, gives "N".
     */
    public String carrierCodeOf(int carrierId) {
        String carrierCode = "N";
        if (carrierId == 1)
            carrierCode = "S";
        else if (carrierId == 3)
            carrierCode = "K";
        else if (carrierId == 2)
            carrierCode = "L";
        return carrierCode;
    }

    public void clearInstance() {

        this.instance = null;

    }

    public final void logError(String tag, Throwable t) {
        Logger2.error(tag, t);
    }

    /**
     * Uses the same operator groups as getCarrierCode but returns the raw id, which is 999 when
     * nothing matches or an exception is caught.
     */
    public int getCarrierId() {
        int carrierId = 999; // Unknown
        try {
            TelephonyManager myTM = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
            if (myTM != null) {
                String s = myTM.getSimOperator();
                if (s != null) {
                    if (s.equals("45003") || s.equals("45005")) {
                        // SK Telecom
                        return 1;
                    } else if (s.equals("45006")) {
                        // LG U+
                        return 2;
                    } else if (s.equals("45002") || s.equals("45004")
                            || s.equals("45008")) {
                        // KT
                        return 3;
                    }
                }
            }
        } catch (Exception ex) {
            logError(tag, ex);
        }
        return carrierId;
    }
}
