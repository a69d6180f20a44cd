package com.zenvotro.cert.ca;

/**
 * Object identifiers of the Korean NPKI/GPKI certificate policies and the KCDSA public key
 * algorithm, as compared by KSTranslator and KSNative.
 * Each value holds the DER content octets of the OID (1.2 followed by the arcs given), the form
 * certificate parsers store policyOid and publicKeyAlgorithm in.
 */
public class KSOid {

	/**
	 * Each array is built once at class load and shared by every caller, so callers must not
	 * modify it.
	 */
	public static final byte[] PolicyYessignPersonal = policy("410.200005.1.1.1");
	public static final byte[] PolicyYessignBankBiz = policy("410.200005.1.1.2");
	public static final byte[] PolicyYessignBankInsur = policy("410.200005.1.1.4");
	public static final byte[] PolicyYessignLimitedUsage = policy("410.200005.1.1.5");
	public static final byte[] PolicyYessignCreditCard = policy("410.200005.1.1.6.2");

	public static final byte[] PolicyDalroniaPubPerson = policy("410.200004.5.1.1.5");
	public static final byte[] PolicyDalroniaPubBiz = policy("410.200004.5.1.1.7");
	public static final byte[] PolicyDalroniaBankInsur = policy("410.200004.5.1.1.9");
	public static final byte[] PolicyDalroniaCreditCard = policy("410.200004.5.1.1.9.2");
	public static final byte[] PolicyDalroniaSpecialPerson = policy("410.200004.5.1.1.12.908");
	public static final byte[] PolicyDalroniaSilverPerson = policy("410.200004.5.1.1.10");

	public static final byte[] PolicySigngatePubBiz = policy("410.200004.5.2.1.1");
	public static final byte[] PolicySigngatePubPerson = policy("410.200004.5.2.1.2");
	public static final byte[] PolicySigngateBankPerson = policy("410.200004.5.2.1.7.1");
	public static final byte[] PolicySigngateBankLow = policy("410.200004.5.2.1.7.2");
	public static final byte[] PolicySigngateCreditCard = policy("410.200004.5.2.1.7.3");

	public static final byte[] PolicyCrossCertPubPerson = policy("410.200004.5.4.1.1");
	public static final byte[] PolicyCrossCertPubBiz = policy("410.200004.5.4.1.2");
	public static final byte[] PolicyCrossCertPubServer = policy("410.200004.5.4.1.3");
	public static final byte[] PolicyCrossCertLimitedBank = policy("410.200004.5.4.1.101");
	public static final byte[] PolicyCrossCertLimitedStock = policy("410.200004.5.4.1.102");
	public static final byte[] PolicyCrossCertLimitedClaim = policy("410.200004.5.4.1.103");
	public static final byte[] PolicyCrossCertLimitedPerson = policy("410.200004.5.4.1.104");
	public static final byte[] PolicyCrossCertLimitedBiz = policy("410.200004.5.4.1.105");

	public static final byte[] PolicyTradeSignPubPerson = policy("410.200012.1.1.1");
	public static final byte[] PolicyTradeSignPubBiz = policy("410.200012.1.1.3");
	public static final byte[] PolicyTradeSignPubServer = policy("410.200012.1.1.5");
	public static final byte[] PolicyTradeSignSpecialPerson = policy("410.200012.1.1.7");
	public static final byte[] PolicyTradeSignSpecialBiz = policy("410.200012.1.1.9");
	public static final byte[] PolicyTradeSignSpecialServer = policy("410.200012.1.1.11");
	public static final byte[] PolicyTradeSignLimitedBank = policy("410.200012.1.1.101");
	public static final byte[] PolicyTradeSignLimitedStock = policy("410.200012.1.1.103");
	public static final byte[] PolicyTradeSignLimitedCreditCard = policy("410.200012.1.1.105");
	public static final byte[] PolicyTradeSignLimitedTradePerson = policy("410.200012.1.1.107");
	public static final byte[] PolicyTradeSignLimitedTradeBiz = policy("410.200012.1.1.109");
	public static final byte[] PolicyTradeSignLimitedTradeServer = policy("410.200012.1.1.111");

	public static final byte[] PolicyGpki = policy("410.100001.2.2.1");

	/** KCDSA public key algorithm 1.2.410.200004.1.1 (DER content octets). */
	public static final byte[] publickeyIDKCDSA = policy("410.200004.1.1");

	/** DER content of the OID "1.2." + arcs: 0x2a, then base-128 arcs. */
	static byte[] policy(String arcs) {
		// The prefix 1.2 becomes the single octet 0x2a (40 * 1 + 2). Each later arc is written in
		// base 128, with the high bit set on all but its last octet. For example, 410 = 3 * 128 +
		// 26 gives 0x83 0x1A, and 200004 gives 0x8C 0x9A 0x44.
		return new com.velvefen.pcd.util.asn1.ASN1Oid("1.2." + arcs).getContentOctets();
	}
}
