/*
 * Maps an integer index to a fixed string key held in a static table whose slot 0 is null. getKey
 * and getEncodedKey both return the table entry as stored, without decoding it, so callers such as
 * PreferenceStore use that stored string itself as the preference key.
 */
package com.igaworks.dfinery.internal.preference;

public abstract class PreferenceKeys {
    // slot 0 is unused; valid indices are 1 to 51
    static final String PREFERENCE_KEYS_BASE64[] = {
            null,
            "SU5UX1BSRUZFUkVOQ0VfVkVSU0lPTg==",
            "Qk9PTEVBTl9ERUJVR19NT0RFX0VOQUJMRUQ=",
            "Qk9PTEVBTl9TREtfRElTQUJMRQ==",
            "U1RSSU5HX1NFUlZJQ0VfSUQ",
            "Qk9PTEVBTl9TREtfUEFVU0U=",
            "Qk9PTEVBTl9JTl9BUFBfTUVTU0FHRV9FTkFCTEU=",
            "SU5UX1NFUlZFUl9USU1FX1pPTkVfT0ZGU0VU",
            "U1RSSU5HX0FEVkVSVElTSU5HX0lE",
            "Qk9PTEVBTl9JU19MSU1JVF9BRF9UUkFDS0lOR19FTkFCTEVE",
            "U1RSSU5HX0FQUF9TRVRfSUQ=",
            "U1RSSU5HX01PREVM",
            "U1RSSU5HX0NBUlJJRVI",
            "U1RSSU5HX0xBTkdVQUdF",
            "U1RSSU5HX0xJQl9QTEFURk9STQ",
            "U1RSSU5HX1NES19WRVJTSU9O",
            "SU5UX1RJTUVfWk9ORV9PRkZTRVQ",
            "SU5UX0hBU19URUxFUEhPTkU=",
            "U1RSSU5HX0NPTk5FQ1RJT05fVFlQRQ",
            "U1RSSU5HX0xPQ0FMRQ",
            "U1RSSU5HX1ZFTkRPUg",
            "U1RSSU5HX0FQUF9WRVJTSU9O",
            "U1RSSU5HX09T",
            "U1RSSU5HX09TX1ZFUlNJT04=",
            "U1RSSU5HX1BBQ0tBR0VfTkFNRQ",
            "SU5UX0NBTl9QT1NUX05PVElGSUNBVElPTg==",
            "U1RSSU5HX1VOSUZJRURfSUQ=",
            "U1RSSU5HX0VOQ1JZUFRFRF9BTk9OWU1PVVNfSUQ=",
            "U1RSSU5HX0VOQ1JZUFRFRF9FWFRFUk5BTF9JRA==",
            "U1RSSU5HX0VOQ1JZUFRFRF9QSE9ORV9OTw==",
            "U1RSSU5HX0VOQ1JZUFRFRF9FTUFJTA==",
            "U1RSSU5HX0VOQ1JZUFRFRF9LQUtBT19VU0VSX0lE",
            "U1RSSU5HX0VOQ1JZUFRFRF9MSU5FX1VTRVJfSUQ=",
            "SU5UX0lERU5USVRZX0hBU0g=",
            "TE9OR19FVkVOVF9PUkRFUl9OTw==",
            "TE9OR19TRVNTSU9OX09SREVSX05P",
            "U1RSSU5HX0xBU1RfU1RBUlRfU0VTU0lPTl9JRA==",
            "U1RSSU5HX0xBU1RfRU5EX1NFU1NJT05fSUQ=",
            "TE9OR19MQVNUX1NFU1NJT05fU1RBUlRfVElNRQ==",
            "TE9OR19MQVNUX1NFU1NJT05fRU5EX1RJTUU=",
            "SU5UX1BVU0hfU01BTExfSUNPTl9SRVNfSUQ=",
            "SU5UX1BVU0hfTk9USUZJQ0FUSU9OX0NPTE9S",
            "U1RSSU5HX1JFR0lTVFJBVElPTl9JRA==",
            "U1RSSU5HX0RFRkFVTFRfTk9USUZJQ0FUSU9OX0NIQU5ORUxfSUQ=",
            "SlNPTl9PQkpFQ1RfUkVDRU5UTFlfQ0xJQ0tFRF9QVVNI",
            "TE9OR19JTl9BUFBfTUVTU0FHRV9MQVNUX1JFU1BPTlNFX1RJTUU=",
            "U1RSSU5HX0lOX0FQUF9NRVNTQUdFX0xBU1RfRkVUQ0hfREFURVRJTUU=",
            "SU5UX0lOX0FQUF9NRVNTQUdFX01JTlVURVNfVE9fRVhQSVJZ",
            "U1RSSU5HX0lOX0FQUF9NRVNTQUdFX0NPTU1PTl9KU19VUkw=",
            "U1RSSU5HX0lOX0FQUF9NRVNTQUdFX0NIRUNLU1VN",
            "TE9OR19HRVRfSU5fQVBQX01FU1NBR0VfU1RBVFVTX0xBU1RfUkVTUE9OU0VfVElNRQ",
            "U1RSSU5HX0lOX0FQUF9NRVNTQUdFX1NUQVRVU19NSU5VVEVTX1RPX0VYUElSWQ"
    };

    /**
     * Delegates to getEncodedKey, so it has the same range check and returns the same stored
     * string.
     */
    public static final String getKey(int index) {
        return getEncodedKey(index);
    }

    public static String getEncodedKey(int index) {
        // The check admits 1 up to length minus one (51 here), which also keeps the null slot 0
        // from being returned; an index of 0, a negative index or 52 throws NullPointerException.
        if(index < 1 || index >= PREFERENCE_KEYS_BASE64.length)
            throw new NullPointerException();

        // The entry is returned unchanged; changing any table string changes the key under which
        // earlier-saved values are looked up.
        return PREFERENCE_KEYS_BASE64[index];
    }
}
