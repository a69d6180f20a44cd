/*
 * Turns the URI of a local HTTP request into a status string. The query after "/?" is URL-decoded
 * and split into AUTHKEY, TIMEVALUE and CHECK values, which are then validated. The auth key is
 * decrypted with a key built from the time value and the auth key itself. The decrypted value and
 * a mode derived from CHECK go to InterOperationManager, and the CHECK-derived status is returned.
 * Each failure is raised as an exception whose message becomes the returned status, so subclasses
 * only decide how to render that string in their handle().
 */
package com.igaworks.dfinery.internal.webserver;

import android.content.Context;

import com.telsarix.v3mobileplus.interoperation.InterOperationManager;
import com.igaworks.dfinery.internal.crypto.CryptoCipher;
import com.igaworks.dfinery.internal.logging.Logger2;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;

import org.apache.http.protocol.HttpRequestHandler;

public abstract class BaseRequestHandler implements HttpRequestHandler {

    /**
     * Tag for Logger2 output; the logged codes "APP1023 - n" mark which step failed: 0 parsing, 1
     * CHECK, 2 time value, 3 auth key.
     */
    private static final String TAG = "AVMPL";

    protected static final String STATUS_START = "STARTED";
    protected static final String STATUS_FINISH = "FINISHED";
    protected static final String STATUS_KEEPALIVE = "KEEPALIVED";

    /**
     * Starting value of processRequest's result, kept only when neither a status nor a non-null
     * exception message replaces it.
     */
    protected static final String STATUS_FAIL = "UNKNOWN_ERROR";
    protected static final String STATUS_ERROR = "ERROR";

    public final Context context;

    public BaseRequestHandler(final Context context) {
        this.context = context;
    }

    /**
     * Holder for the three parsed query values; any of them stays null when its parameter is
     * absent from the query.
     */
    public static class RequestParams {
        public String authKey = null;
        public String timeValue = null;
        public String check = null;

        public String getAuthKey() {
            return authKey;
        }

        public String getTimeValue() {
            return timeValue;
        }

        /**
         * Maps CHECK to the mode passed to reportToManager: START gives 1, KEEPALIVE gives 4, and
         * FINISH, null or any other text gives 2.
         */
        public int getMode() {
            if(check == null){
                return 2;
            }
            else if (check.equals("START")) {
                return 1;
            }
            else if (check.equals("FINISH")) {
                return 2;
            }
            else if (check.equals("KEEPALIVE")) {
                return 4;
            }
            else {
                return 2;
            }
        }

        /**
         * Returns null for a missing or unknown CHECK, which validateRequest rejects as
         * INVALID_CHECK; the comparison is case-sensitive, so "start" is rejected.
         */
        public String getStatus() {
            if(check == null){
                return null;
            }
            if (check.equals("START")) {
                return STATUS_START;
            }
            else if (check.equals("FINISH")) {
                return STATUS_FINISH;
            }
            else if (check.equals("KEEPALIVE")) {
                return STATUS_KEEPALIVE;
            }
            else {
                return null;
            }
        }

        public void setAuthKey(String authKey) {
            this.authKey = authKey;
        }

        public void setTimeValue(String timeValue) {
            this.timeValue = timeValue;
        }

        public void setCheck(String check) {
            this.check = check;
        }
    }

    /**
     * Steps run in order: parse, then CHECK, then time value. The first failure's message
     * ("INVALID_PARAMS", "INVALID_CHECK" or "INVALID_TIMEVALUE") becomes the status that
     * processRequest returns.
     */
    public final RequestParams validateRequest(final String query) throws Exception {
        RequestParams params = null;

        try {
            // parseQuery throws when a recognised key has no value, e.g. "AUTHKEY=" splits into
            // one piece so index 1 is out of range; that case ends here as INVALID_PARAMS.
            params = parseQuery(query);
        } catch (Exception e) {
            // 예외 작업 동작
            Logger2.info(TAG, "APP1023 - 0");
            throw new Exception("INVALID_PARAMS");
        }

        if (params.getStatus() == null) {
            // 예외 작업 동작
            Logger2.info(TAG, "APP1023 - 1");
            throw new Exception("INVALID_CHECK");
        }

        validateTimeValue(params.getTimeValue());
        return params;
    }

    public final void validateTimeValue(final String timeValue) throws Exception {
        DateFormat dateFormat = null;
        Date date = null;
        // The "hh" field is a 1–12 hour, and SimpleDateFormat is lenient by default, so
        // out-of-range fields roll over instead of failing; only a ParseException or a null date
        // is reported.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd-hh:mm");

        try {
            date = dateFormat.parse(timeValue);
            if (date == null) {
                // 예외 작업 동작
                Logger2.info(TAG, "APP1023 - 2");
                throw new Exception("INVALID_TIMEVALUE");
            }
        } catch (ParseException e) {
            // 예외 작업 동작
            Logger2.info(TAG, "APP1023 - 2");
            throw new Exception("INVALID_TIMEVALUE");
        }

    }

    /**
     * Decodes the whole URI first, then keeps the piece after the first "/?", so "/i/?CHECK=START"
     * gives "CHECK=START". A URI without "/?" yields a single piece, and indexing [1] throws.
     */
    public String extractPath(final String query) throws Exception {
        final String res = URLDecoder.decode(query, "UTF-8");
        return res.split("\\/\\?")[1];
    }

    /**
     * Runs validation, decryption and reporting in sequence. The result is the CHECK status on
     * success, or the exception's message on failure, and is never null because it is only ever
     * replaced by non-null values.
     */
    public String processRequest(final String query) {
        String status = STATUS_FAIL;

        try {
            RequestParams params = validateRequest(extractPath(query));
            String nativeKey = decryptAuthKey(params);
            String statusMsg = finishRequest(params, nativeKey);

            if (statusMsg != null) {
                status = statusMsg;
            }
        } catch (Exception e) {
            String errorDescription = e.getMessage();
            if (errorDescription != null)
                status = errorDescription;
        }

        return status;

    }

    /**
     * Keys are matched by prefix, so "CHECKX=..." also sets check, and "TIMEVALE" is accepted as
     * well as "TIMEVALUE". A repeated key overwrites the earlier one, and "AUTHKEY=a=b" keeps only
     * "a".
     */
    public final RequestParams parseQuery(final String query) {
        final RequestParams params = new RequestParams();

        for (String e : query.split("&")) {
            if (e.startsWith("AUTHKEY")) {
                params.setAuthKey(e.split("=")[1]);
            } else if (e.startsWith("TIMEVALUE")) {
                params.setTimeValue(e.split("=")[1]);
            } else if (e.startsWith("TIMEVALE")) {
                params.setTimeValue(e.split("=")[1]);
            } else if (e.startsWith("CHECK")) {
                params.setCheck(e.split("=")[1]);
            }
        }

        return params;
    }

    public final String finishRequest(final RequestParams params, final String nativeKey) {

        // The manager is notified before the status is returned, so a valid request is reported
        // even if the caller later fails to send its response.
        Logger2.info(TAG, "APP1022 - " + params.getMode());
        reportToManager(params.getMode(), nativeKey);
        return params.getStatus();
    }

    /**
     * AUTHKEY is read as a decimal integer whose bytes form the ciphertext. The cipher key text is
     * the time value followed by the auth key. Any failure, including a null or non-numeric auth
     * key, becomes INVALID_AUTHKEY.
     */
    public final String decryptAuthKey(RequestParams params) throws Exception {
        final String authKey = params.getAuthKey();
        final String timeValue = params.getTimeValue();

        String nativeKey;
        try {
            // toByteArray gives two's-complement bytes and may prepend a sign byte, e.g. "255"
            // becomes {0x00, 0xFF}.
            byte[] data = new BigInteger(authKey).toByteArray();
            CryptoCipher cipher = new CryptoCipher(Cipher.DECRYPT_MODE, (timeValue + authKey));
            byte[] decode = cipher.process(data);
            String temp = new String(decode, Charset.defaultCharset());
            // Keeps the text after the first colon, e.g. "x:abc" gives "abc"; with no colon
            // indexOf returns -1, so the whole text is kept.
            nativeKey = temp.substring(temp.indexOf(":") + 1);
        } catch (Exception e) {
            // 예외 작업 동작
            Logger2.info(TAG, "APP1023 - 3");
            throw new Exception("INVALID_AUTHKEY");
        }

        return nativeKey;
    }

    public final void reportToManager(final int mode, final String nativekey) {
        // Passes the CHECK mode and the decrypted key along with fixed arguments 2, 2 and two
        // nulls.
        InterOperationManager.getInstance().handleRequest(context, mode, 2, 2, nativekey, null, null);
    }
}
