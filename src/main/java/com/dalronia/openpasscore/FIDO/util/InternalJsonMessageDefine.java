/*
 * Shared constants for the internal JSON messages: operation names, the internal protocol version,
 * JSON key names, direction bit flags, field-type tags and a PIN index. Every member is a public
 * static final literal with no logic, so changing a string value changes the key or value seen by
 * every reader and writer that uses the constant.
 */
package com.dalronia.openpasscore.FIDO.util;

public class InternalJsonMessageDefine {

    /**
     * Lowercase operation names; String.equals comparisons are case-sensitive, so "Reg" would not
     * match OPERATION_REG.
     */
    public static final String OPERATION_REG = "reg";
    public static final String OPERATION_AUTH = "auth";
    public static final String OPERATION_DEREG = "dereg";
    public static final String OPERATION_DSIGN = "dsign";
    public static final String OPERATION_ACTIVECODE = "activecode";

    /**
     * The string form and the two short parts must agree: "1.0" corresponds to major 1 and minor
     * 0. The short type matches the parameters of OperationHeader.setUpv(short, short).
     */
    public static final String INTERNALVERSION = "1.0";
    public static final short MAJOR_VERSION = 1;
    public static final short MINOR_VERSION = 0;


    /**
     * JSON key names; several equal the lowercase field names of InternalJsonMessage (operation,
     * source, target, errorcode, errormessage, userid and so on).
     */
    public static final String FN_ARGS = "args";
    public static final String FN_OPERATION = "operation";
    public static final String FN_SOURCE = "source";
    public static final String FN_TARGET = "target";
    public static final String FN_ERRORCODE = "errorcode";
    public static final String FN_ERRORMESSAGE = "errormessage";

    public static final String FN_MOBILETYPE = "mobiletype";
    public static final String FN_PUSHID = "pushid";
    public static final String FN_USERID = "userid";
    public static final String FN_VERSION = "version";
    public static final String FN_SESSIONID = "sessionid";

    public static final String FN_AAID = "aaid";
    public static final String FN_APPID = "appID";
    public static final String FN_KEYID = "keyID";
    public static final String FN_USERNAME = "username";
    public static final String FN_TITLE = "title";
    public static final String FN_DESCRIPTION = "descroption";
    public static final String FN_ASMVERSION = "asmVersion";
    public static final String FN_ATTESTATIONTYPE = "attestationType";
    public static final String FN_ATTESTATIONTYPES = "attestationTypes";
    public static final String FN_AUTHENTICATIONALGORITHM = "authenticationAlgorithm";
    public static final String FN_ASSERTIONSCHEME = "assertionScheme";
    public static final String FN_USERVERIFICATION = "userVerification";
    public static final String FN_KEYPROTECTION = "keyProtection";
    public static final String FN_MATCHERPROTECTION = "matcherProtection";
    public static final String FN_ISSECONDFACTORONLY = "isSecondFactorOnly";
    public static final String FN_ISROAMINGAUTHENTICATOR = "isRoamingAuthenticator";
    public static final String FN_ATTACHMENTHINT = "attachmentHint";
    public static final String FN_ISUSERENROLLED = "isUserEnrolled";
    public static final String FN_HASSETTINGS = "hasSettings";
    public static final String FN_TCDISPLAY = "tcDisplay";
    public static final String FN_TCDISPLAYCONTENTTYPES = "tcDisplayContentTypes";
    public static final String FN_ICON = "icon";
    /**
     * "authenticatorIndex" differs from FN_AUTHENTICATORINDEX below only by case, and JSON keys
     * are case-sensitive, so the two constants name different keys.
     */
    public static final String FN_AUTHENTICATOR_INDEX = "authenticatorIndex";
    public static final String FN_SUPPORTEDEXTENSIONIDS = "supportedExtensionIDs";
    public static final String FN_MAJOR = "major";
    public static final String FN_MINOR = "minor";
    public static final String FN_FINALCHALLENGE = "finalChallenge";

    public static final String FN_RESPONSEDATA = "responseData";
    public static final String FN_STATUSCODE = "statusCode";
    public static final String FN_REQUESTTYPE = "requestType";
    public static final String FN_REGREQUESTMSG = "regrequestmsg";
    public static final String FN_REGRESPONSEMSG = "regresponsemsg";
    public static final String FN_AUTHREQUESTMSG = "authrequestmsg";
    public static final String FN_AUTHRESPONSEMSG = "authresponsemsg";
    public static final String FN_DEREGREQUEST = "deregrequest";
    public static final String FN_AUTHENTICATORINDEX = "authenticatorindex";

    /**
     * Capitalised strings under the REQUESTTYPE prefix, kept apart from the lowercase OPERATION_
     * names above.
     */
    public static final String FN_AUTHENTICATORS = "Authenticators";
    public static final String FN_REQUESTTYPE_REGISTER = "Register";
    public static final String FN_REQUESTTYPE_AUTHENTICATE = "Authenticate";
    public static final String FN_REQUESTTYPE_DEREGISTER = "Deregister";
    public static final String FN_REQUESTTYPE_GETINFO = "GetInfo";
    public static final String FN_REQUESTTYPE_GETREGISTRATIONS = "GetRegistrations";

    public static final String FN_AGENTURL = "agenturl";
    public static final String FN_RPWEBSESSION = "rpwebsession";
    public static final String FN_ACTIVECODE = "activecode";

    /**
     * Each direction is a distinct single bit, 0x0001 up to 0x0040, so an OR of several stays
     * decodable: BROWSER | FIDOSERVER gives 0x0011, and AND with 0x0010 recovers FIDOSERVER.
     */
    public static final Integer DIRECTION_BROWSER = 0x0001;
    public static final Integer DIRECTION_RPWEBAPP = 0x0002;
    public static final Integer DIRECTION_FIDOSDK = 0x0004;
    public static final Integer DIRECTION_FIDOSERVERAGENT = 0x0008;
    public static final Integer DIRECTION_FIDOSERVER = 0x0010;
    public static final Integer DIRECTION_PUSHSERVER = 0x0020;
    public static final Integer DIRECTION_FIDOCLIENT = 0x0040;

    /**
     * Sequential tags 1 to 3, not bits: OR-ing them is ambiguous, since 1 | 2 equals 3, the BOOL
     * tag.
     */
    public static final int FD_INTEGER = 0x01;
    public static final int FD_STRING = 0x02;
    public static final int FD_BOOL = 0x03;

    public static final short PIN_INDEX = 0x01;

}
