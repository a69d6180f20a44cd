/*
 * Defines the int result codes for the FIDO layer as constants grouped by category. The top byte
 * of each value selects a category, whose base code ends in six zero digits, and the low bytes
 * number the specific condition within it. Most categories hold only their base value, while the
 * format, DB and UAF authentication categories have many entries. The class holds no state or
 * methods; callers compare or return these values, so changing a number changes what every caller
 * sees for that condition.
 */
package com.dalronia.openpasscore.FIDO.util;

/**
 * Declaration order does not follow numeric order: DCFORMAT (0x03) is declared after ENVIRONMENT
 * (0x05), and UAF codes are split around TRUSTPKI. A new code must therefore be checked against
 * every entry of its category, not just its neighbours; as written, no two constants share a
 * value.
 */
public class ErrorCodeDefine {

	//Success 
	public static final int E_TYPE_SUCCESS 											= 0x00000000;
	/**
	 * Eight-digit hex text form of E_TYPE_SUCCESS, the same digits String.format("%08X", 0)
	 * produces.
	 */
	public static final String E_TYPE_SUCCESS_STR									= "00000000";
	/**
	 * This hex literal is above Integer.MAX_VALUE, so the stored int is negative (-1717986919) and
	 * a sign test such as code > 0 is false for it. Its top byte 0x99 matches no category base
	 * defined here.
	 */
	public static final int E_TYPE_SUCCESS_WAIT 									= 0x99999999;
	
	//General
	public static final int E_TYPE_GENERAL 		 									= 0x01000000;
	//Communication
	public static final int E_TYPE_COMMUNICATION 									= 0x02000000;
	/**
	 * The 401 and 404 in these names are not carried in the values: the low part is 1 for 401 and
	 * 2 for 404, so that number cannot be read back from the code.
	 */
	public static final int E_TYPE_COMMUNICATION_404 								= 0x02000002;
	public static final int E_TYPE_COMMUNICATION_401 								= 0x02000001;
	//DB
	public static final int E_TYPE_DB 												= 0x04000000;
	/**
	 * DB sub-codes run consecutively from 0x04000001 to 0x0400000C, so the next free value in this
	 * run is 0x0400000D.
	 */
	public static final int E_TYPE_DB_USEREG_ALREADY_EXISTS 						= 0x04000001;
	public static final int E_TYPE_DB_USEREG_ALREADY_EXISTS_ACTIVECODE 				= 0x04000002;
	public static final int E_TYPE_DB_USEREG_NOTEXIST_ACTIVECODELIST 				= 0x04000003;
	public static final int E_TYPE_DB_USEREG_VERIFY_ACTIVECODE 						= 0x04000004;
	public static final int E_TYPE_DB_USEREG_INSERT_BIZSMARTPUSHINFO 				= 0x04000005;
	public static final int E_TYPE_DB_USEREG_NOTEXISTS_BIZSMARTPUSHINFO 			= 0x04000006; 
	public static final int E_TYPE_DB_USEREG_ACTIVECODELIST_NOTEXIST_SESSIONID 		= 0x04000007; 
	public static final int E_TYPE_DB_USEREG_ACTIVECODELIST_DISCORD_MOBILENO 		= 0x04000008;
	public static final int E_TYPE_DB_USEREG_SERVICEKEY_NULL 						= 0x04000009;
	public static final int E_TYPE_DB_USEREG_INSERT_TB_REGISTRATIONLIST_INFO 		= 0x0400000A;
	public static final int E_TYPE_DB_USEREG_APPID_NOTEXIST 						= 0x0400000B;
	public static final int E_TYPE_DB_USEREG_TB_NOTEXIST_REGISTRATIONLIST_ 			= 0x0400000C;
	
	//Environment
	public static final int E_TYPE_ENVIRONMENT 										= 0x05000000;
	//Format
	public static final int E_TYPE_DCFORMAT 										= 0x03000000;
	/**
	 * Format sub-codes are not consecutive. The low part is hex, so 0x03000019 follows 0x03000018
	 * and comes before 0x0300001A, not before 0x03000020.
	 */
	public static final int E_TYPE_DCFORMAT_InternalJsonMessage_INVALID_AGENT_URL 	= 0x03000001;
	public static final int E_TYPE_DCFORMAT_InternalJsonMessage_INVALID_PARSE 		= 0x03000002;
	public static final int E_TYPE_DCFORMAT_InternalJsonMessage_NULL_USERID 		= 0x03000003;
	public static final int E_TYPE_DCFORMAT_InternalJsonMessage_NULL_APPID 			= 0x03000004;
	public static final int E_TYPE_DCFORMAT_InternalJsonMessage_NULL_RPWEBSESSION 	= 0x03000005;
	public static final int E_TYPE_DCFORMAT_InternalJsonMessage_ALREADY_EXISTS_SESSIONID_FROM_AGENTINFO = 0x03000006;
	public static final int E_TYPE_DCFORMAT_InternalJsonMessage_NOT_CONNINFO 		= 0x03000009;
	
	/**
	 * Declared after 0x03000009 but numerically lower; position in the source carries no meaning
	 * for the value.
	 */
	public static final int E_TYPE_DCFORMAT_InternalJsonMessage_NULL_SESSIONID 		= 0x03000008; 
	public static final int E_TYPE_DCFORMAT_InternalJsonMessage_INVALID_AGENTINFO_WEBSESSIONID 		= 0x03000019;

	public static final int E_TYPE_DCFORMAT_InternalJsonMessage_NULL_OPERATION		= 0x03000011;
	
	public static final int E_TYPE_DCFORMAT_InternalJsonMessage_NULL_VERSION	 		= 0x03000014;
	public static final int E_TYPE_DCFORMAT_InternalJsonMessage_NULL_SOURCE	 		= 0x03000015;
	public static final int E_TYPE_DCFORMAT_InternalJsonMessage_NULL_TARGET	 			= 0x03000016;
	public static final int E_TYPE_DCFORMAT_InternalJsonMessage_NULL_REGREQUESTMSG		= 0x03000017;
	public static final int E_TYPE_DCFORMAT_InternalJsonMessage_INVALID_REGISGRAIONREQUESTMSG	= 0x03000018;
	public static final int E_TYPE_DCFORMAT_InternalJsonMessage_INVALID_REGREQUST_PARSE	 = 0x03000013;
	public static final int E_TYPE_DCFORMAT_InternalJsonMessage_FIDOSERVER_NOT_RESPONSE	 = 0x03000012;
	public static final int E_TYPE_DCFORMAT_InternalJsonMessage_NULL_REGRESPONSEMSG	 	 = 0x03000025;
	public static final int E_TYPE_DCFORMAT_InternalJsonMessage_INVALID_REGRESPONSEMSG_B64DEC = 0x03000026;
	public static final int E_TYPE_DCFORMAT_InternalJsonMessage_INVALID_REGRESPONSE_PARSE	 = 0x03000028;
	
	
	/**
	 * Validation failures for individual request fields form the 0x0300003x block, 0x03000031
	 * through 0x03000036.
	 */
	public static final int E_TYPE_DCFORMAT_InternalJsonMessage_INVALID_VERSION				= 0x03000031;
	public static final int E_TYPE_DCFORMAT_InternalJsonMessage_INVALID_MOBILETYPE			= 0x03000032;
	public static final int E_TYPE_DCFORMAT_InternalJsonMessage_INVALID_PUSHID				= 0x03000033;
	public static final int E_TYPE_DCFORMAT_InternalJsonMessage_INVALID_ACTIVECODE			= 0x03000034;
	public static final int E_TYPE_DCFORMAT_InternalJsonMessage_INVALID_MOBILENO			= 0x03000035;
	/**
	 * Belongs to the 0x03 format category even though its name lacks the InternalJsonMessage part,
	 * so masking it yields E_TYPE_DCFORMAT.
	 */
	public static final int E_TYPE_DCFORMAT_CONNINFO_USERID_NULL							= 0x03000036;
	
	public static final int E_TYPE_DCFORMAT_InternalJsonMessage_INVALID_FIDOSERVER_URL				= 0x03000040;
	public static final int E_TYPE_DCFORMAT_InternalJsonMessage_INVALID				= 0x03000051;
	

	/**
	 * ABNORMAL, like GENERAL, ENVIRONMENT and TRUSTPKI, is only a base code with no sub-codes
	 * defined here.
	 */
	public static final int E_TYPE_ABNORMAL		 									= 0x08000000;
	/**
	 * Exception sub-codes count up from 0x06000001, one per kind of failed or null input named
	 * below.
	 */
	public static final int E_TYPE_EXCEPTION 										= 0x06000000;
	public static final int E_TYPE_EXCEPTION_FROMAGENT_RETVAL_NULL 					= 0x06000001;
	public static final int E_TYPE_EXCEPTION_UAF_REGISTRATIONMESSAGE_PARSE 			= 0x06000002; 
	public static final int E_TYPE_EXCEPTION_UAF_AUTHENTICATIONMESSAGE_PARSE 		= 0x06000003;
	public static final int E_TYPE_EXCEPTION_UAF_DEREGISTRATIONMESSAGE_PARSE 		= 0x06000004;
	
	//External Response
	public static final int E_TYPE_EXTERNAL 										= 0x0A000000;
	public static final int E_TYPE_EXTERNAL_BSP_UNKNOWN 							= 0x0A000001;
	public static final int E_TYPE_EXTERNAL_BSP_ERROR 								= 0x0A000002;
	
	/**
	 * UAF sub-codes fall into blocks by low byte: 0x01-0x10 registration message structure,
	 * 0x11-0x1D TLV and attestation layout, 0x21-0x30 authentication message structure, 0x31-0x39
	 * signed data and field checks, and 0x40-0x59 registration assertion checks.
	 */
	public static final int E_TYPE_UAFAUTH 										= 0x07000000;
	public static final int E_TYPE_UAFAUTH_TLVSTRUCTURE_INPARM_NULL 				= 0x07000011;
	public static final int E_TYPE_UAFAUTH_TLVSTRUCTURE_LEN_INVALID 				= 0x07000012;
	public static final int E_TYPE_UAFAUTH_TLV_TAG_INVALID 							= 0x07000013;
	public static final int E_TYPE_UAFAUTH_TLVASSERTION_LEN_INVALID 				= 0x07000014;
	public static final int E_TYPE_UAFAUTH_TLVAKRDTAG_NOTEXIST 						= 0x07000015;
	public static final int E_TYPE_UAFAUTH_TLVKRD_LEN_INVALID 						= 0x07000016;
	public static final int E_TYPE_ASSERTIONINFO_LEN_INVALID 						= 0x0700001D;
	public static final int E_TYPE_ATTESTATIONBASICSURROGATE_TAG_INVALID 			= 0x0700001C;
	public static final int E_TYPE_UAFAUTH_ATTESTATIONBASICFULL_INPARM_NULL 		= 0x07000017;
	public static final int E_TYPE_UAFAUTH_ATTESTATIONBASICFULL_LEN_INVALID 		= 0x07000018;
	public static final int E_TYPE_UAFAUTH_ATTESTATIONBASICFULL_TAG_INVALID 		= 0x07000019;
	public static final int E_TYPE_UAFAUTH_ATTESTATIONBASICSURROGATE_INPARM_NULL 	= 0x0700001A;
	public static final int E_TYPE_UAFAUTH_ATTESTATIONBASICSURROGATE_LEN_INVALID 	= 0x0700001B;
	/**
	 * Authentication-message codes mirror these registration ones at an offset of 0x20. For
	 * example, 0x07000001 PARSE_NULL pairs with 0x07000021, and 0x07000010 SCHEME_INVALID pairs
	 * with 0x07000030. Keep that offset when adding a check to either side.
	 */
	public static final int E_TYPE_UAFAUTH_REGMSG_PARSE_NULL 						= 0x07000001;
	public static final int E_TYPE_UAFAUTH_REGMSG_STR_ONLYONE 						= 0x07000002;
	public static final int E_TYPE_UAFAUTH_REGMSG_HEADER_NULL 						= 0x07000003;
	public static final int E_TYPE_UAFAUTH_REGMSG_HEADER_UPV_NULL 					= 0x07000006;
	public static final int E_TYPE_UAFAUTH_REGMSG_HEADER_OP_NULL 					= 0x07000007;
	public static final int E_TYPE_UAFAUTH_REGMSG_HEADER_OP_INVALID 				= 0x07000008;
	public static final int E_TYPE_UAFAUTH_REGMSG_FCPARAMS_NULL 					= 0x07000004;
	public static final int E_TYPE_UAFAUTH_REGMSG_FCPCLS_NULL 						= 0x07000009;
	public static final int E_TYPE_UAFAUTH_REGMSG_FCPCLS_APPID_NULL 				= 0x0700000A;
	public static final int E_TYPE_UAFAUTH_REGMSG_FCPCLS_CHALLENGE_NULL 			= 0x0700000B;
	public static final int E_TYPE_UAFAUTH_REGMSG_FCPCLS_FACETID_NULL 				= 0x0700000C;
	public static final int E_TYPE_UAFAUTH_REGMSG_FCPCLS_CHANNELBINDING_NULL 		= 0x0700000D;
	public static final int E_TYPE_UAFAUTH_REGMSG_ASSERTIONS_NULL 					= 0x07000005;
	public static final int E_TYPE_UAFAUTH_REGMSG_ASSERTIONS_LESSTHENONE 			= 0x0700000E;
	public static final int E_TYPE_UAFAUTH_REGMSG_ASSERTIONS_SCHEME_NULL 			= 0x0700000F;
	public static final int E_TYPE_UAFAUTH_REGMSG_ASSERTIONS_SCHEME_INVALID 		= 0x07000010;

	/**
	 * Declared in the middle of the UAF block but belongs to its own 0x09 category; the constants
	 * below still carry 0x07.
	 */
	public static final int E_TYPE_TRUSTPKI 										= 0x09000000;

	/**
	 * Values in this run go down in declaration order (0x42, 0x41, 0x40), so a new code here
	 * cannot be picked by incrementing the previous line.
	 */
	public static final int E_TYPE_UAFAUTH_REGMSG_ASSERTIONS_TYPE_INVALID 			= 0x07000042;
	public static final int E_TYPE_UAFAUTH_REGMSG_ASSERTIONS_UAFV1TLV_PARSING_INVALID = 0x07000041;
	public static final int E_TYPE_UAFAUTH_REGMSG_ASSERTIONS_UNSUPPORT_SCHEME 		= 0x07000040;
	
	
	/**
	 * Falls in the 0x0700003x run with the signed-data codes, not beside the other HEADER_UPV code
	 * at 0x07000006.
	 */
	public static final int	E_TYPE_UAFAUTH_REGMSG_HEADER_UPV_INVALID 				= 0x07000034;
	
	/**
	 * These FCP codes (0x35-0x39) are separate values from the FCPCLS codes at 0x0A-0x0D despite
	 * the similar names.
	 */
	public static final int	E_TYPE_UAFAUTH_REGMSG_FCP_APPID_NULL 					= 0x07000035;
    public static final int	E_TYPE_UAFAUTH_REGMSG_FCP_CHALLENGE_NULL 				= 0x07000036;
    public static final int	E_TYPE_UAFAUTH_REGMSG_FCP_FACETID_NULL 					= 0x07000037;
    public static final int	E_TYPE_UAFAUTH_REGMSG_FCP_CHANNELBINDING_INVALID 		= 0x07000038;
    public static final int	E_TYPE_UAFAUTH_REGMSG_FCP_APPID_COMPARE_INVALID 		= 0x07000039;
    
    public static final int	E_TYPE_UAFAUTH_REGMSG_ASSERTIONS_AAID_NULL 				= 0x07000043;
    public static final int	E_TYPE_UAFAUTH_REGMSG_METADATA_WITHAAID_NOTEXIST 		= 0x07000044;
    public static final int	E_TYPE_UAFAUTH_REGMSG_METADATA_WITHAAID_PARSING_INVALID = 0x07000045;
    /**
     * 0x07000046 is declared further down on ASSERTIONSCHEME_NOTMATCH, which completes the
     * 0x40-0x4F run.
     */
    public static final int	E_TYPE_UAFAUTH_REGMSG_ASSERTIONS_ACCEPTPOLICY_AAID_NOTACCEPT = 0x07000047;
    public static final int	E_TYPE_UAFAUTH_REGMSG_ASSERTIONS_DISALLOWEPOLICY_AAID_INCLUSION = 0x07000048;
    public static final int	E_TYPE_UAFAUTH_REGMSG_ASSERTIONS_TAG_REG_ASSERTION_NOTEXIST 		= 0x07000049;
    public static final int	E_TYPE_UAFAUTH_REGMSG_ASSERTIONS_TAG_UAFV1_KRD_NOTEXIST = 0x0700004A;
    public static final int	E_TYPE_UAFAUTH_REGMSG_ASSERTIONS_ATTESTATIONTYPES_NOTMATCH = 0x0700004B;
    public static final int E_TYPE_UAFAUTH_REGMSG_ASSERTIONS_ASSERTIONSCHEME_NOTMATCH = 0x07000046;
    public static final int E_TYPE_UAFAUTH_REGMSG_AUTHENTICATORVERSION_NOTMATCH = 0x0700004E;
    public static final int E_TYPE_UAFAUTH_REGMSG_RegCounter_NOTMATCH = 0x0700004F;
    
    public static final int E_TYPE_UAFAUTH_REGMSG_ATTESTATIONCERTIFICATEPATH_INVALID = 0x07000050;
    /**
     * This code and E_TYPE_DCFORMAT_InternalJsonMessage_INVALID share the low part 0x51 but differ
     * in category, so only the full int identifies the condition.
     */
    public static final int E_TYPE_UAFAUTH_REGMSG_SIGNATURE_VERIFYFAIL = 0x07000051;
    public static final int E_TYPE_UAFAUTH_REGMSG_ROOTCERT_LEASTONE = 0x07000052;
    public static final int E_TYPE_UAFAUTH_REGMSG_PUBKEY_NULL = 0x07000053;
    public static final int E_TYPE_UAFAUTH_REGMSG_SIGNATURE_NULL = 0x07000054;
    
    public static final int E_TYPE_UAFAUTH_REGMSG_SURROGATE_SIGNATURE_VERIFYFAIL = 0x07000056;
    public static final int E_TYPE_UAFAUTH_REGMSG_KRDDATA_NULL = 0x07000055;
    
    
    /**
     * The highest UAF sub-code defined is 0x07000059 on the next line; 0x07000058 below is the
     * registration failure code.
     */
    public static final int E_TYPE_UAFAUTH_REGMSG_CERTTYPE_NOTEXIST = 0x07000057;
    public static final int E_TYPE_UAFAUTH_REGMSG_ASSERTION_NULL = 0x07000059;
    public static final int E_TYPE_UAFAUTH_REGMSG_ASSERTIONS_FCHASH_NULL = 0x0700004C;
    public static final int E_TYPE_UAFAUTH_REGMSG_ASSERTIONS_FCHASH_NOTMATCH = 0x0700004D;
    
    public static final int E_TYPE_UAFAUTH_REGMSG_REGISTRATION_FAILE 	= 0x07000058;
    
	/**
	 * These three signed-data codes take 0x31-0x33, just ahead of 0x07000034.
	 */
	public static final int E_TYPE_UAFAUTH_SIGNEDDATA_LEN_INVALID 		= 0x07000032;
	public static final int E_TYPE_UAFAUTH_SIGNATURETAG_NOTEXIST 		= 0x07000033;
	
	public static final int E_TYPE_UAFAUTH_TLVASIGNEDDATATAG_NOTEXIST 	= 0x07000031;
	
	/**
	 * Authentication-message structure checks use 0x07000021 to 0x07000030. The header UPV and OP
	 * codes (0x26-0x28) are declared before FCPARAMS (0x24) and ASSERTIONS (0x25) but sit
	 * numerically after them.
	 */
	public static final int E_TYPE_UAFAUTH_AUTHMSG_PARSE_NULL 			= 0x07000021;
	public static final int E_TYPE_UAFAUTH_AUTHMSG_STR_ONLYONE 			= 0x07000022;
	public static final int E_TYPE_UAFAUTH_AUTHMSG_HEADER_NULL 			= 0x07000023;
	public static final int E_TYPE_UAFAUTH_AUTHMSG_HEADER_UPV_NULL 		= 0x07000026;
	public static final int E_TYPE_UAFAUTH_AUTHMSG_HEADER_OP_NULL 		= 0x07000027;
	public static final int E_TYPE_UAFAUTH_AUTHMSG_HEADER_OP_INVALID 	= 0x07000028;
	public static final int E_TYPE_UAFAUTH_AUTHMSG_FCPARAMS_NULL 		= 0x07000024;
	public static final int E_TYPE_UAFAUTH_AUTHMSG_FCPCLS_NULL 			= 0x07000029;
	public static final int E_TYPE_UAFAUTH_AUTHMSG_FCPCLS_APPID_NULL 	= 0x0700002A;

	public static final int E_TYPE_UAFAUTH_AUTHMSG_FCPCLS_CHALLENGE_NULL = 0x0700002B;
	public static final int E_TYPE_UAFAUTH_AUTHMSG_FCPCLS_FACETID_NULL 	= 0x0700002C;
	public static final int E_TYPE_UAFAUTH_AUTHMSG_FCPCLS_CHANNELBINDING_NULL = 0x0700002D;
	
	public static final int E_TYPE_UAFAUTH_AUTHMSG_ASSERTIONS_NULL 		= 0x07000025;
	public static final int E_TYPE_UAFAUTH_AUTHMSG_ASSERTIONS_LESSTHENONE = 0x0700002E;
	public static final int E_TYPE_UAFAUTH_AUTHMSG_ASSERTIONS_SCHEME_NULL = 0x0700002F;
	public static final int E_TYPE_UAFAUTH_AUTHMSG_ASSERTIONS_SCHEME_INVALID = 0x07000030;
}
