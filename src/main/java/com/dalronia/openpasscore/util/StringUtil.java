/*
 * Turns message keys, auth type codes, exceptions and biometric error codes into text for the
 * user, and supplies small string helpers for blank checks, hex output, URI encoding, line-break
 * conversion and integer checks. Most messages come from Android string resources via getString,
 * which reads through the application context held by Global, so those calls need that context to
 * be available. The cloud, extra-exception and biometric guides instead return fixed Korean
 * strings written in the code. getMessage(msg, type) does the core work: the other getMessage
 * overloads call it and may then rewrite line breaks for HTML or native display, and it uses
 * getAuthTypeName to fill in the auth type name. getCloudExceptionGuide falls back to
 * getExtraExceptionGuide for exception types it does not match, and all members are static, with a
 * constant lookup table as the only field.
 */
package com.dalronia.openpasscore.util;

import com.zenvotro.cert.ca.KSException;
import com.dalronia.cloud.Bio;
import com.dalronia.openpasscore.R;
import com.dalronia.openpasscore.common.Global;
import com.seltavel.cloud.CloudAPIException;
import com.seltavel.cloud.IncorrectPasscodeException;
import com.seltavel.cloud.InvalidLicenseException;
import com.seltavel.cloud.InvalidPinException;
import com.seltavel.cloud.NonmemberException;
import com.seltavel.cloud.NotCachedCertificateException;
import com.seltavel.cloud.models.PinFailCount;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import android.annotation.SuppressLint;

import org.json.JSONException;

public class StringUtil {
    /**
     * Keys accepted by getMessage. Each one has its own case in the switch of getMessage(msg,
     * type). A key added here without a matching case there would come back as the generic error
     * text from that method's final fallback.
     */
    public enum MSG_LIST {
        CERT_NOT_FOUND, CERT_NOT_SUPPORTED, CERT_LIST_LOADING_FAILED,
        CERT_DELETE_COMPLETED, CERT_DELETE_FAILED,
        CERT_AUTH_INVALID_VALUE,
        CERT_AUTH_REGISTRATION_COMPLETED, CERT_AUTH_REGISTRATION_FAILED, CERT_AUTH_REGISTRATION_FAILED_UNEXPECTED,
        CERT_AUTH_DELETE_COMPLETED, CERT_AUTH_DELETE_FAILED,
        CERT_AUTH_CHANGE_FAILED_SAME_VALUE,
        AUTH_BIO_NOT_MATCH, AUTH_BIO_ERROR, AUTH_BIO_NOT_SUPPORTED, AUTH_BIO_NOT_REGISTERED,
        AUTH_BIO_KEYINFO_NOT_FOUND, AUTH_BIO_TOO_MANY_ATTEMPTS, AUTH_BIO_LOCKED,
        RULE_CHECK_FAILED_EMPTY_PIN, RULE_CHECk_FAILED_COMPREHENSIVE_GUIDE_PIN,
        RULE_CHECK_FAILED_CONSECUTIVE_PIN, RULE_CHECK_FAILED_LENGTH_PIN, RULE_CHECK_FAILED_SAME_NUMBERS_PIN,
        RULE_CHECK_FAILED_EMPTY_PW, RULE_CHECK_FAILED_EMPTY_PATTERN,
        CERT_UPDATE_ERR, CERT_UPDATE_OUT_OF_PERIOD,
        CERT_ICRP_EXPORT_SUCCESS, CERT_ICRP_IMPORT_SUCCESS, CERT_ICRP_CODE_GENERATED, CERT_ICRP_ERR_INVALID_CODE,
        CERT_ICRP_ERR_EMPTY_CODE, CERT_ICRP_ERR_NOT_ENOUGH_CODE, CERT_ICRP_ERR_WRITE_FAILED,
        CERT_ICRP_ERR_NOT_EXPORTED,
        REMOTE_CHANNEL_ESTABLISHING, REQUEST_COLLISION_CONFIRM, REMOTE_CHANNEL_ESTABLISH_FAILED,
        REMOTE_REGISTER_FCM_ERROR, REMOTE_UESRID_NOT_REGISTERED,
        REMOTE_4DIGIT_CODE_CORRECT, REMOTE_4DIGIT_CODE_INCORRECT, REMOTE_4DIGIT_CODE_EMPTY,
        REMOTE_DEVICE_REGISTER_PHONE_NUMBER_FIRST, REMOTE_DEVICE_REGISTER_PHONE_AUTH_CODE_EMPTY,
        REMOTE_DEVICE_REGISTER_PHONE_AUTH_CODE_INVALID_FORMAT, REMOTE_DEVICE_REGISTER_PHONE_COMPLETED,
        CLOUD_UPLOAD_OK, CLOUD_DOWNLOAD_OK, CLOUD_DISCONNECT_OK, CLOUD_UNREGISTER_OK,
        SCRAPING_COMPLETED, SCRAPING_CANCELLED, SCRAPING_FAILED,
        ERR_FAILED, ERR_WITH_CODE, ERR_UNEXPECTED, ERR_TAP_ACCESS_FAILED, ERR_CANNOT_QUERY_CERT, ERR_RETRIEVE_CERT_RANDOM_FAILED,
        ERR_CERT_NOT_FOUND, ERR_CERT_NOT_FOUND_NEED_IMPORT_MYPASS, ERR_CERT_EXPIRED,
        ERR_AUTH_NOT_FOUND, ERR_AUTH_ALREADY_EXIST, ERR_AUTH_CHECK_RULE_FAILED_PW, ERR_AUTH_INPUTS_ARE_NOT_SAME,
        ERR_SECUREDATA_EXCEPTION, ERR_PERMISSION_REQUIRED, ERR_PERMISSION_IN_SETTINGS, ERR_UI_TEMPLATE_NOT_EXIST, ERR_QR_EXPIRED,
        ERR_CERT_LIB_NOT_FOUND, ERR_DATA_TO_SIGN_NOT_PROVIDED, ERR_SIGN_FAILED, ERR_SIGN_FAILED_WITH_DESC,
        ERR_CALLER_NOT_IDENTIFIED, ERR_EULA_NOT_COMPLETED, ERR_NOT_SUPPORT, ERR_INVALID_REQUEST, ERR_GG_EXPIRED,
        ERR_FCM_TOKEN, ERR_NOTI_DISABLED, ERR_NOTI_DISABLED_GO_SETTINGS,
        ERR_AUTH_CANCELLED, ERR_USER_CANCELLED_OR_FINISHED, ERR_INPUT_TIMEOUT, ERR_CAPTCHA_INPUT_NULL, ERR_NETWORK_TIMEOUT,
        ERR_OTP_ISSUE_FAILED, ERR_OTP_MAKE_VALUE_FAILED_WITH_DESC, ERR_OTP_MAKE_VALUE_FAILED,
        SELF_VERIFY_SUCCESS, SELF_VERIFY_SSN_NOT_CORRECT, SELF_VERIFY_ERROR_DESC,
        ERR_DEVICE_REGISTRATION_DATA_DELETED,
        GUIDE_ALLOW_ESSENTIAL_PERMISSION_IN_SETTINGS, GUIDE_ALLOW_CAMERA_PERMISSION_IN_SETTINGS,
        EXIT_TO_CHANGE_AUTH, CONFIRM_EXIT,
        FORESERVICE_ONGOING, SIGN_SUCCESS,
        COMMON_MSG_COMPLETED
    }

    /**
     * Uppercase hex digits indexed by a nibble value from 0 to 15; bytesToHex reads this table and
     * nothing writes to it.
     */
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    public static String getMessage(MSG_LIST msg) {
        // 10 is not one of the known auth type codes, so the generic auth type name is used
        return getMessage(msg, 10);
    }

    /**
     * True for null, empty, whitespace-only, or the word null in any letter case with optional
     * surrounding spaces. For example, " NULL " and "\t" both count as null, while "nul" does not.
     * Callers such as encodeURIComponent therefore treat the literal text "null" as no value.
     */
    public static boolean isNull(String value) {
        return null == value || "".equals(value) || value.trim().length() == 0 || value.trim().equalsIgnoreCase("null");
    }

    public static boolean isNotNull(String value) {
        return isNull(value) == false;
    }

    /**
     * Each byte becomes two uppercase hex characters, high nibble first, so the output is exactly
     * twice the input length and an empty array gives "". A null array throws NullPointerException
     * at bytes.length.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns the signed byte into a value from 0 to 255. Without the
            // mask, a byte such as -1 would stay negative and v >>> 4 would index far past the
            // table. With the mask, -1 gives v = 255 and the output "FF", and 0x3A gives v = 58
            // and the output "3A".
            int v = bytes[j] & 0xFF;
            // v >>> 4 selects the high nibble and v & 0x0F the low nibble, so each is an index
            // from 0 to 15 into hexArray.
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Turns HTML break tags into newline characters; null comes back as null.
     */
    public static String convNewLineForNative(String orig) {
        return convNewLine(orig, true);
    }

    /**
     * Turns newlines into "<br/>" and removes carriage returns; null comes back as null.
     */
    public static String convNewLineForWeb(String orig) {
        return convNewLine(orig, false);
    }

    /**
     * Produces text shaped like JavaScript encodeURIComponent output. URLEncoder does form
     * encoding in UTF-8, and the replacements below undo the points where form encoding differs.
     * Example: "a b!(x)" becomes "a+b%21%28x%29" from URLEncoder and then "a%20b!(x)" after the
     * replacements.
     */
    public static String encodeURIComponent(String uri) {
        // Null, blank and the literal text "null" all return an empty string here, as decided by
        // isNull, instead of being encoded.
        if (isNull(uri)) {
            return "";
        }

        try {
            String encoded = URLEncoder.encode(uri, "UTF-8");
            // Only spaces can produce "+" at this point, because URLEncoder writes a literal plus
            // sign in the input as "%2B", so this swap cannot alter encoded plus signs. replaceAll
            // takes a regex, which is why "+" is escaped.
            encoded = encoded.replaceAll("\\+", "%20");
            // URLEncoder escapes these five characters while encodeURIComponent keeps them
            // literal, so each escape is turned back into its character. The escapes are matched
            // in uppercase hex, which is the form URLEncoder emits.
            encoded = encoded.replaceAll("\\%21", "!");
            encoded = encoded.replaceAll("\\%27", "'");
            encoded = encoded.replaceAll("\\%28", "(");
            encoded = encoded.replaceAll("\\%29", ")");
            encoded = encoded.replaceAll("\\%7E", "~");

            return encoded;
        } catch (UnsupportedEncodingException e) {
            // Java platforms are required to support UTF-8, so this branch is not expected to run;
            // if it does, the failure is only logged.
            e.printStackTrace();
            LogUtil.e("StringUtil", "encode uri error");
        }
        // Reached only after encoding threw. The caller then gets the raw input back with no sign
        // that encoding failed.
        return uri;
    }

    /**
     * Shared by the two public wrappers: forNative picks the direction of the conversion, and null
     * passes through unchanged.
     */
    private static String convNewLine(String orig, boolean forNative) {
        if (orig == null)
            return null;
        if (forNative) {
            // The three tag spellings are replaced separately because String.replace is literal.
            // None of the spellings contains another, so their order does not change the result.
            orig = orig.replace("<br/>", "\n");
            orig = orig.replace("<br>", "\n");
            orig = orig.replace("</br>", "\n");
        } else {
            // Newlines are converted before carriage returns are dropped, so "a\r\nb" becomes
            // "a\r<br/>b" and then "a<br/>b", giving one tag per Windows line break. A lone "\r"
            // is removed without producing a tag.
            orig = orig.replace("\n", "<br/>");
            orig = orig.replace("\r", "");
        }
        return orig;
    }

    /**
     * Looks up a string resource through the application context held by the Global singleton;
     * every resource-based message in this class goes through here.
     */
    public static String getString(int resId) {
        return Global.getInstance().getApplicationContext().getString(resId);
    }

    /**
     * Accepts an optional single leading minus followed by at least one ASCII digit, so "-12" and
     * "007" pass while "", "-", "+5", " 5" and "1.0" fail. Null returns false instead of throwing.
     */
    public static boolean isInteger(String s) {
        if (s == null) {
            return false;
        }
        if (s.isEmpty()) {
            return false;
        }
        int i = 0;
        if (s.charAt(0) == '-') {
            if (s.length() == 1) {
                return false;
            }
            i = 1;
        }
        char c;
        // Digits are checked one by one with no length limit, so "99999999999" returns true
        // although it does not fit in an int. A true result therefore does not promise that
        // Integer.parseInt will succeed.
        while (i < s.length()) {
            c = s.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
            i++;
        }
        return true;
    }

    /**
     * Uses the generic auth type through getMessage(msg). With forWeb, each newline becomes
     * "<br/>"; otherwise the three break tag spellings become newlines. Unlike convNewLineForWeb,
     * the web branch leaves carriage returns in place.
     */
    public static String getMessage(MSG_LIST msg, boolean forWeb) {
        return forWeb ? getMessage(msg).replace("\n", "<br/>") : getMessage(msg).replace("<br/>", "\n").replace("<br>", "\n").replace("</br>", "\n");
    }

    /**
     * Same conversion as the boolean overload above, but the message is built for the given auth
     * type code, so wording that depends on the auth type follows that code.
     */
    public static String getMessage(MSG_LIST msg, int type, boolean forWeb) {
        return forWeb ? getMessage(msg, type).replace("\n", "<br/>") : getMessage(msg, type).replace("<br/>", "\n").replace("<br>", "\n").replace("</br>", "\n");
    }

    /**
     * Maps a key to its resource text, choosing wording per auth type where the key depends on it.
     * STR_TYPE is resolved first, even for keys that never use it, and is passed to String.format
     * for the resources that name the auth type. For example, ERR_AUTH_NOT_FOUND with type 12
     * formats error_auth_not_found with the PIN type name. A null msg throws NullPointerException
     * at the switch.
     */
    public static String getMessage(MSG_LIST msg, int type) {
        String STR_TYPE = getAuthTypeName(type);

        String ret = null;
        switch (msg) {
            case CERT_NOT_FOUND:
                ret = String.format(getString(R.string.cert_does_not_exist_or_auth_type_not_registered), STR_TYPE);
                break;
            case CERT_LIST_LOADING_FAILED:
                ret = getString(R.string.cert_list_loading_failed);
                break;
            case CERT_NOT_SUPPORTED:
                ret = getString(R.string.cert_not_supported);
                break;
            case CERT_AUTH_INVALID_VALUE:
                // Unlike the other keys, this one picks a different resource for each type code
                // instead of formatting STR_TYPE into one. Any code other than 11 to 14 gets the
                // generic failure text.
                switch (type) {
                    case 11:
                        ret = getString(R.string.cert_authentication_failed_pw);
                        break;
                    case 12:
                        ret = getString(R.string.cert_authentication_failed_pin);
                        break;
                    case 13:
                        ret = getString(R.string.cert_authentication_failed_finger);
                        break;
                    case 14:
                        ret = getString(R.string.cert_authentication_failed_pattern);
                        break;
                    default:
                        ret = getString(R.string.cert_authentication_failed_generic);
                        break;
                }
                break;
            case CERT_DELETE_COMPLETED:
                ret = getString(R.string.cert_delete_completed);
                break;
            case CERT_DELETE_FAILED:
                ret = getString(R.string.cert_delete_failed);
                break;
            case CERT_AUTH_REGISTRATION_COMPLETED:
                ret = getString(R.string.cert_auth_registration_completed);
                break;
            case CERT_AUTH_REGISTRATION_FAILED:
                ret = getString(R.string.cert_auth_registration_failed);
                break;
            case CERT_AUTH_REGISTRATION_FAILED_UNEXPECTED:
                ret = getString(R.string.cert_auth_registration_failed_unexpected);
                break;
            case CERT_AUTH_DELETE_COMPLETED:
                // Deletion results format STR_TYPE into the resource, so the type code passed in
                // decides which auth method the message names.
                ret = String.format(getString(R.string.cert_auth_delete_completed), STR_TYPE);
                break;
            case CERT_AUTH_DELETE_FAILED:
                ret = String.format(getString(R.string.cert_auth_delete_failed), STR_TYPE);
                break;
            case CERT_AUTH_CHANGE_FAILED_SAME_VALUE:
                ret = getString(R.string.cert_auth_change_failed_same_value);
                break;
            case CERT_UPDATE_ERR:
                ret = getString(R.string.cert_update_err);
                break;
            case CERT_UPDATE_OUT_OF_PERIOD:
                ret = getString(R.string.cert_update_err_out_of_period);
                break;
            case CERT_ICRP_ERR_EMPTY_CODE:
                ret = getString(R.string.cert_icrp_err_empty_code);
                break;
            case CERT_ICRP_ERR_INVALID_CODE:
                ret = getString(R.string.cert_icrp_err_invalid_code);
                break;
            case CERT_ICRP_ERR_NOT_ENOUGH_CODE:
                ret = getString(R.string.cert_icrp_err_not_enough_code);
                break;
            case CERT_ICRP_CODE_GENERATED:
                ret = getString(R.string.cert_icrp_code_generated);
                break;
            case CERT_ICRP_EXPORT_SUCCESS:
                ret = getString(R.string.cert_icrp_export_success);
                break;
            case CERT_ICRP_IMPORT_SUCCESS:
                ret = getString(R.string.cert_icrp_import_success);
                break;
            case CERT_ICRP_ERR_WRITE_FAILED:
                // CERT_ICRP_ERR_WRITE_FAILED uses the same process_failed resource as ERR_FAILED,
                // so both show the same text.
                ret = getString(R.string.process_failed);
                break;
            case CERT_ICRP_ERR_NOT_EXPORTED:
                ret = getString(R.string.cert_icrp_err_not_exported);
                break;
            case REMOTE_CHANNEL_ESTABLISHING:
                ret = getString(R.string.remote_channel_establishing);
                break;
            case REQUEST_COLLISION_CONFIRM:
                ret = getString(R.string.request_collision_confirm);
                break;
            case REMOTE_CHANNEL_ESTABLISH_FAILED:
                ret = getString(R.string.remote_channel_establish_failed);
                break;
            case REMOTE_REGISTER_FCM_ERROR:
                ret = getString(R.string.remote_register_fcm_error);
                break;
            case REMOTE_UESRID_NOT_REGISTERED:
                ret = getString(R.string.remote_userid_not_registered);
                break;
            case REMOTE_4DIGIT_CODE_CORRECT:
                ret = getString(R.string.remote_4digit_code_correct);
                break;
            case REMOTE_4DIGIT_CODE_INCORRECT:
                ret = getString(R.string.remote_4digit_code_incorrect);
                break;
            case REMOTE_4DIGIT_CODE_EMPTY:
                ret = getString(R.string.remote_4digit_code_empty);
                break;
            case REMOTE_DEVICE_REGISTER_PHONE_NUMBER_FIRST:
                ret = getString(R.string.remote_device_register_phone_number_first);
                break;
            case REMOTE_DEVICE_REGISTER_PHONE_AUTH_CODE_EMPTY:
                ret = getString(R.string.remote_device_register_phone_auth_code_empty);
                break;
            case REMOTE_DEVICE_REGISTER_PHONE_AUTH_CODE_INVALID_FORMAT:
                ret = getString(R.string.remote_device_register_phone_auth_code_invalid_format);
                break;
            case REMOTE_DEVICE_REGISTER_PHONE_COMPLETED:
                ret = getString(R.string.remote_device_register_phone_completed);
                break;
            case RULE_CHECk_FAILED_COMPREHENSIVE_GUIDE_PIN:
                ret = getString(R.string.cert_pin_validation_failed_comprehensive);
                break;
            case RULE_CHECK_FAILED_LENGTH_PIN:
                ret = getString(R.string.cert_pin_validation_failed_length);
                break;
            case RULE_CHECK_FAILED_EMPTY_PIN:
                ret = getString(R.string.cert_pin_validation_failed_empty);
                break;
            case RULE_CHECK_FAILED_CONSECUTIVE_PIN:
                ret = getString(R.string.cert_pin_validation_failed_consecutive_numbers);
                break;
            case RULE_CHECK_FAILED_SAME_NUMBERS_PIN:
                ret = getString(R.string.cert_pin_validation_failed_same_numbers);
                break;
            case RULE_CHECK_FAILED_EMPTY_PW:
                ret = getString(R.string.cert_pw_validation_failed_empty);
                break;
            case RULE_CHECK_FAILED_EMPTY_PATTERN:
                ret = getString(R.string.cert_pattern_validation_failed_empty);
                break;
            case AUTH_BIO_NOT_MATCH:
                ret = getString(R.string.auth_biometric_not_match);
                break;
            case AUTH_BIO_ERROR:
                ret = getString(R.string.auth_biometric_error);
                break;
            case AUTH_BIO_NOT_SUPPORTED:
                ret = getString(R.string.auth_biometric_not_supported);
                break;
            case AUTH_BIO_NOT_REGISTERED:
                ret = getString(R.string.auth_biometric_not_registered);
                break;
            case AUTH_BIO_KEYINFO_NOT_FOUND:
                ret = getString(R.string.auth_biometric_keyinfo_not_found);
                break;
            case AUTH_BIO_TOO_MANY_ATTEMPTS:
                ret = getString(R.string.auth_biometric_too_many_attempts);
                break;
            case AUTH_BIO_LOCKED:
                ret = getString(R.string.auth_biometric_locked);
                break;
            case SELF_VERIFY_SUCCESS:
                ret = getString(R.string.self_verify_success);
                break;
            case SELF_VERIFY_SSN_NOT_CORRECT:
                ret = getString(R.string.self_verify_ssn_not_correct);
                break;
            case SELF_VERIFY_ERROR_DESC:
                // The "\n(%s)" suffix turns the result into a format template. The caller must
                // pass it through String.format with a detail string, or the literal "(%s)" is
                // shown. The same holds for ERR_SIGN_FAILED_WITH_DESC and
                // ERR_OTP_MAKE_VALUE_FAILED_WITH_DESC.
                ret = getString(R.string.self_verify_error) + "\n(%s)";
                break;
            case SCRAPING_COMPLETED:
                ret = getString(R.string.scraping_completed);
                break;
            case SCRAPING_CANCELLED:
                ret = getString(R.string.scraping_cancelled);
                break;
            case SCRAPING_FAILED:
                ret = getString(R.string.scraping_failed);
                break;
            case FORESERVICE_ONGOING:
                ret = getString(R.string.noti_msg_app_interface);
                break;
            case EXIT_TO_CHANGE_AUTH:
                ret = getString(R.string.exit_to_change_auth);
                break;
            case CONFIRM_EXIT:
                ret = getString(R.string.confirm_exit);
                break;
            case SIGN_SUCCESS:
                ret = getString(R.string.dialog_sign_complete);
                break;
            case CLOUD_UPLOAD_OK:
                ret = getString(R.string.cloud_upload_ok);
                break;
            case CLOUD_DOWNLOAD_OK:
                ret = getString(R.string.cloud_download_ok);
                break;
            case CLOUD_DISCONNECT_OK:
                ret = getString(R.string.cloud_disconnect_ok);
                break;
            case CLOUD_UNREGISTER_OK:
                ret = getString(R.string.cloud_unregister_ok);
                break;
            case ERR_WITH_CODE:
                ret = getString(R.string.dialog_error_with_code);
                break;
            case ERR_UNEXPECTED:
                ret = getString(R.string.dialog_error);
                break;
            case ERR_CERT_NOT_FOUND:
                ret = getString(R.string.error_cert_not_found);
                break;
            case ERR_CERT_NOT_FOUND_NEED_IMPORT_MYPASS:
                ret = getString(R.string.error_cert_not_found_need_import_mypass);
                break;
            case ERR_CERT_EXPIRED:
                ret = getString(R.string.error_cert_expired);
                break;
            case ERR_AUTH_NOT_FOUND:
                ret = String.format(getString(R.string.error_auth_not_found), STR_TYPE);
                break;
            case ERR_AUTH_ALREADY_EXIST:
                ret = String.format(getString(R.string.error_auth_already_exist), STR_TYPE);
                break;
            case ERR_AUTH_CHECK_RULE_FAILED_PW:
                ret = getString(R.string.error_auth_check_rule_failed_pw);
                break;
            case ERR_AUTH_INPUTS_ARE_NOT_SAME:
                ret = getString(R.string.cert_auth_change_failed_inputs_are_not_same);
                break;
            case COMMON_MSG_COMPLETED:
                ret = getString(R.string.common_completed);
                break;
            case ERR_FAILED:
                ret = getString(R.string.process_failed);
                break;
            case ERR_RETRIEVE_CERT_RANDOM_FAILED:
                ret = getString(R.string.error_retrieve_cert_random_failed);
                break;
            case ERR_PERMISSION_REQUIRED:
                ret = getString(R.string.error_permission_required);
                break;
            case ERR_UI_TEMPLATE_NOT_EXIST:
                ret = getString(R.string.error_ui_template_not_exist);
                break;
            case ERR_QR_EXPIRED:
                ret = getString(R.string.error_qr_expired);
                break;
            case ERR_CANNOT_QUERY_CERT:
                ret = getString(R.string.error_cannot_query_cert);
                break;
            case ERR_SECUREDATA_EXCEPTION:
                ret = getString(R.string.error_securedata_may_corrupted);
                break;
            case ERR_CERT_LIB_NOT_FOUND:
                ret = getString(R.string.error_cert_lib_not_found);
                break;
            case ERR_DATA_TO_SIGN_NOT_PROVIDED:
                ret = getString(R.string.error_data_to_sign_not_provided);
                break;
            case ERR_SIGN_FAILED:
                ret = getString(R.string.error_sign_failed);
                break;
            case ERR_SIGN_FAILED_WITH_DESC:
                ret = getString(R.string.error_sign_failed) + "\n(%s)";
                break;
            case ERR_TAP_ACCESS_FAILED:
                ret = getString(R.string.error_tap_access_failed);
                break;
            case ERR_CALLER_NOT_IDENTIFIED:
                ret = getString(R.string.error_caller_not_identified);
                break;
            case ERR_PERMISSION_IN_SETTINGS:
                ret = getString(R.string.error_permission_in_settings);
                break;
            case ERR_NOTI_DISABLED:
                ret = getString(R.string.error_notification_disabled);
                break;
            case ERR_NOTI_DISABLED_GO_SETTINGS:
                ret = getString(R.string.error_notification_disabled_go_settings);
                break;
            case ERR_FCM_TOKEN:
                ret = getString(R.string.error_fcm_token);
                break;
            case ERR_GG_EXPIRED:
                ret = getString(R.string.error_gg_expired);
                break;
            case ERR_NOT_SUPPORT:
                ret = getString(R.string.error_not_support);
                break;
            case ERR_INVALID_REQUEST:
                ret = getString(R.string.error_invalid_request);
                break;
            case ERR_NETWORK_TIMEOUT:
                ret = getString(R.string.error_network_timeout);
                break;
            case ERR_OTP_ISSUE_FAILED:
                ret = getString(R.string.error_otp_issue_failed);
                break;
            case ERR_OTP_MAKE_VALUE_FAILED_WITH_DESC:
                ret = getString(R.string.error_otp_make_value_failed) + "\n(%s)";
                break;
            case ERR_OTP_MAKE_VALUE_FAILED:
                ret = getString(R.string.error_otp_make_value_failed);
                break;
            case ERR_DEVICE_REGISTRATION_DATA_DELETED:
                ret = getString(R.string.error_device_registration_data_deleted);
                break;
            case ERR_EULA_NOT_COMPLETED:
                ret = getString(R.string.error_eula_not_completed);
                break;
            case GUIDE_ALLOW_ESSENTIAL_PERMISSION_IN_SETTINGS:
                ret = getString(R.string.guide_allow_essential_permission_in_settings);
                break;
            case GUIDE_ALLOW_CAMERA_PERMISSION_IN_SETTINGS:
                ret = getString(R.string.guide_allow_camera_permission_in_settings);
                break;
            case ERR_AUTH_CANCELLED:
                ret = getString(R.string.error_auth_canceled);
                break;
            case ERR_USER_CANCELLED_OR_FINISHED:
                ret = getString(R.string.error_user_canceled_or_finished);
                break;
            case ERR_INPUT_TIMEOUT:
                ret = getString(R.string.error_input_timeout);
                break;
            case ERR_CAPTCHA_INPUT_NULL:
                ret = getString(R.string.error_captcha_input_null);
                break;
        }

        // When no case assigned ret, the generic dialog_error text is returned in its place.
        return ret != null ? ret : getString(R.string.dialog_error);
    }

    // auth type codes: 11 password, 12 PIN, 13 fingerprint, 14 pattern
    public static String getAuthTypeName(int type) {
        // Resolves the display name for an auth type code, and getMessage(msg, type) reuses it for
        // every call. Any code outside 11 to 14, such as the 10 passed by getMessage(msg), gets
        // the generic auth type name.
        String STR_TYPE;
        switch (type) {
            case 11:
                STR_TYPE = getString(R.string.auth_type_pw);
                break;
            case 12:
                STR_TYPE = getString(R.string.auth_type_pin);
                break;
            case 13:
                STR_TYPE = getString(R.string.auth_type_finger);
                break;
            case 14:
                STR_TYPE = getString(R.string.auth_type_pattern);
                break;
            default:
                STR_TYPE = getString(R.string.auth_type);
                break;
        }
        return STR_TYPE;
    }

    /**
     * The lint suppression silences the default-locale warning for the String.format calls below,
     * which pass no Locale. Branches are tested in order and the first matching instanceof wins,
     * so an exception that matches more than one type gets the text of the earliest branch.
     */
    @SuppressLint("DefaultLocale")
    public static String getCloudExceptionGuide(Exception exception) {
        if (exception instanceof InvalidLicenseException) {
            return "유효하지 않은 라이선스입니다.\n시스템 관리자에 문의해주세요.";
        } else if (exception instanceof IncorrectPasscodeException) {
            IncorrectPasscodeException e = (IncorrectPasscodeException) exception;
            // Only the first PinFailCount entry is read, and its failed count is shown against a
            // fixed maximum of 5, so a count of 3 adds the suffix "[3/5]". An empty array leaves
            // the message without a count.
            PinFailCount[] pfCount = e.getPinFailCounts();
            if(pfCount.length > 0)
                return "인증서 간편비밀번호가 일치하지 않습니다." + String.format("[%d/5]", pfCount[0].getFailed());
            else
                return "인증서 간편비밀번호가 일치하지 않습니다.";
        } else if (exception instanceof InvalidPinException) {
            InvalidPinException ec = (InvalidPinException) exception;
            // Codes 10001 to 10003 each have their own text. Any other code gets one generic
            // message with the code appended in parentheses, so 10009 produces a message ending in
            // "(10009)".
            switch(ec.getCode()) {
                case 10001:
                    return "PIN을 6자리로 입력해주세요.";
                case 10002:
                    return "같은 숫자가 3번 이상 반복되지 않도록 입력해주세요.";
                case 10003:
                    return "연속된 숫자는 3자리 미만으로 입력해주세요.";
                default:
                    return String.format("제한된 간편비밀번호 형식입니다. 다시 입력해주세요.(%d)", ec.getCode());
            }

        } else if (exception instanceof NonmemberException) {
            return "클라우드 서비스 회원이 아닙니다.";
        } else if (exception instanceof NotCachedCertificateException) {
            return "인증서를 캐시에서 찾을 수 없습니다.";
        } else if (exception instanceof CloudAPIException) {
            // Listed codes get fixed texts, most of them followed by finalFooter, so the text for
            // 5180 ends in "(5180)". Unlisted codes share one generic message that String.format
            // ends with the code in parentheses.
            CloudAPIException cloudAPIException = (CloudAPIException) exception;
            int code = cloudAPIException.getCode();
            String finalFooter = "(" + code + ")";
            switch (code) {
                case 5180:
                    return "PIN 입력 5회 오류로 인증서 사용이 제한됩니다.\n인증서 잠금 해제 후 이용해주세요." + finalFooter;
                case 5210:
                    return "어뷰징 방지를 위해 잦은 시도를 제한하고 있습니다.\n잠시 후 다시 시도해 주세요." + finalFooter;
                case 5110:
                    return "등록되지 않은 기기입니다." + finalFooter;
                case 5121:
                    return "장기 미접속으로 자동연결이 해제되었습니다." + finalFooter;
                case 5120:
                    return "클라우드 연결이 만료되었습니다." + finalFooter;
                case 5153:
                    return "최신 인증서가 이미 클라우드에 업로드 되어 있습니다.\n클라우드 인증서를 이용해주세요.";
                case 5201:
                    return "보내신 문자의 인증코드가 일치하지 않습니다.\n인증코드를 다시 확인하신 후 문자를 전송해주세요." + finalFooter;
                case 5202:
                    return "휴대폰 번호 인증 문자 발송 시간이 지났습니다.\n휴대폰 번호 인증을 다시 진행해주세요." + finalFooter;
                case 5203:
                    return "휴대폰 번호 인증이 진행 중 입니다.\n문자를 발송하신 후 잠시 기다려주세요." + finalFooter;
                case 5204:
                    return "보내신 문자의 인증코드가 더 이상 유효하지 않습니다.\n휴대폰 번호 인증을 다시 진행해주세요." + finalFooter;
                default:
                    return String.format("처리 중 오류가 발생했습니다.(%d)", code);
            }
        }
        // Reached for exceptions that none of the branches above matched. getExtraExceptionGuide
        // may return an empty string, in which case the result ends with the newline after the
        // generic text.
        return "처리 중 오류가 발생했습니다.\n" + getExtraExceptionGuide(exception);
    }

    /**
     * Adds a short hint chosen by exception type: IOException, with UnknownHostException singled
     * out, KSException and JSONException. Any other type, including null, yields "".
     */
    public static String getExtraExceptionGuide(Exception exception) {
        String ret = "";
        if (exception instanceof IOException) {
            // This subtype check sits inside the IOException branch because UnknownHostException
            // extends IOException, so it has to be tested before the plain "(IO)" fallback.
            if (exception instanceof UnknownHostException) {
                ret = "인터넷 연결을 확인해주세요.\n(Unknown host)";
            } else {
                ret = "(IO)";
            }
        } else if (exception instanceof KSException) {
            // The KSException's own message is used as is. If that message is null, this returns
            // null, and the string concatenation in getCloudExceptionGuide then shows the text
            // "null".
            ret = exception.getMessage();
        } else if (exception instanceof JSONException) {
            ret = "(JSON)";
        }
        return ret;
    }

    /**
     * Compares the code against Bio.ERRORCODE values in four groups: no hardware, nothing
     * enrolled, and two keystore-loading groups whose texts end with the raw code in parentheses.
     * Codes outside these groups return null, so callers must supply their own text in that case.
     */
    public static String getBioErrorGuide(int errorCode) {
        if (errorCode == Bio.ERRORCODE.ERROR_NO_HARDWARE.getErrorCode()) {
            return "생체 인증을 지원하지 않는 기기입니다.";
        }
        else if (errorCode == Bio.ERRORCODE.ERROR_NO_ENROLLED_FINGERPRINT.getErrorCode()) {
            return "기기에 생체 인증이 등록되지 않았습니다.\n등록 후 이용해주세요.";
        }
        else if (errorCode == Bio.ERRORCODE.ERROR_KEYSTORE_LOADING.getErrorCode() ||
                errorCode == Bio.ERRORCODE.ERROR_KEYSTORE_LOADING_CERTIFICATE.getErrorCode() ||
                errorCode == Bio.ERRORCODE.ERROR_KEYSTORE_LOADING_IO.getErrorCode()
        ) {
            // Keystore loading, certificate and IO failures share this text. Appending errorCode
            // lets the three causes still be told apart, e.g. a code of 7 would end the message
            // with "(7)".
            return "생체 인증 준비 중 오류가 발생했습니다.\n잠시 후 다시 이용해주세요. (" + errorCode + ")";
        }
        else if (errorCode == Bio.ERRORCODE.ERROR_KEYSTORE_LOADING_NO_SUCH_PROVIDER.getErrorCode() ||
                errorCode == Bio.ERRORCODE.ERROR_KEYSTORE_LOADING_INVALID_ALGORITHM.getErrorCode() ||
                errorCode == Bio.ERRORCODE.ERROR_KEYSTORE_LOADING_NO_SUCH_PADDING.getErrorCode() ||
                errorCode == Bio.ERRORCODE.ERROR_KEYSTORE_LOADING_INVALID_KEY.getErrorCode()
        ) {
            // Provider, algorithm, padding and key failures share a second text, which also ends
            // with the numeric code in parentheses.
            return "생체 인증을 이용할 수 없습니다. 다른 인증수단을 이용해주세요. (" + errorCode + ")";
        }

        return null;
    }
}
