/*
 * Reads fields of a parsed X.509 certificate held by the superclass (subject, issuer, dates,
 * serial, policy extension, public key) and turns them into display strings or raw byte arrays.
 * Distinguished names are always assembled in the order cn, OUs (last stored first), o, c, either
 * as text through getDn/getDnUtf8 or as bytes through dnByteLength and getDnByteArray, which must
 * agree on layout. Dates pass from parseDate through copyCalendar to formatDate. Policy OIDs are
 * decoded either generically by getOID or by getPolicyNumString.
 */
package com.selvetra.ks;

import com.zenvotro.cert.ca.KSException;
import com.zenvotro.cert.ca.KSUtil;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.TimeZone;

public class KSX509Util extends KSCertificate2{

	/**
	 * Prefixes and separator used only by the byte-array builders; getDn and getDnUtf8 write their
	 * own literal prefixes but share this separator.
	 */
	private String separator = ",";
	private String cnPrefix = "cn=";
	private String ouPrefix= "ou=";
	private String oPrefix = "o=";
	private String cPrefix = "c=";
	private byte[] cert = null;
	
	public KSX509Util()
	{

	}
	
	/**
	 * The input array is copied, so later changes to the caller's array do not alter what getCert
	 * or getPEMCert return.
	 */
	public KSX509Util(byte[] cert) throws KSException
	{
		super(cert);
		this.cert = new byte[cert.length];
		System.arraycopy(cert, 0, this.cert, 0, cert.length);
	}
	
	private String formatDate(Calendar calendar)
	{
		// Calendar months are zero-based, hence the +1; fields are read in whatever time zone the
		// calendar carries.
		return KSUtil.getTranslator().TranslateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
	}
	
	// Parses a UTCTime value "YYMMDDhhmmss" as a year in the 2000s
	private Calendar parseDate(byte[] value)
	{
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		String str = new String(value);
		// Example: "230115093000" becomes year 2023, month index 0 (January), day 15, 09:30:00
		// UTC. The value must hold at least 12 digit characters or substring/parseInt throws.
		cal.set(Integer.parseInt(str.substring(0, 2)) + 2000, Integer.parseInt(str.substring(2, 4)) - 1,
				Integer.parseInt(str.substring(4, 6)), Integer.parseInt(str.substring(6, 8)),
				Integer.parseInt(str.substring(8, 10)), Integer.parseInt(str.substring(10, 12)));
		return cal;
	}
	
	public String getOID() {
		PolicyInfo p = this.extensions.policyInfo;
		if(p == null){
			return "";
		}else{
			// Returns "" when the policy extension is absent, whereas getOIDBytes returns null in
			// that case.
			return getOID(p.policyOid);
		}
	}
 
	// Decodes DER-encoded object identifier content into dotted notation
	public String getOID(byte[] value) {
		StringBuffer objId = new StringBuffer();
		long num = 0;
		BigInteger bigNum = null;
		boolean first = true;

		for (int i = 0; i != value.length; i++) {
			int b = value[i] & 0xff;

			// Components accumulate in a long until they reach 2^55; after that the rest of that
			// component is built in a BigInteger so further 7-bit shifts cannot overflow.
			if (num < 0x80000000000000L) {
				num = num * 128 + (b & 0x7f);
				if ((b & 0x80) == 0) {
					if (first) {
						// The cast applies to num before the division. The first encoded component
						// packs the first two arcs as 40*X+Y, with X capped at 2, so values of 80
						// and above all go to arc 2.
						int subid = (int) num / 40;
						if (subid == 0) {
							objId.append('0');
						} else if (subid == 1) {
							objId.append('1');
							num -= 40;
						} else {
							objId.append('2');
							num -= 80;
						}
						first = false;
					}

					objId.append('.');
					// Example: bytes 2A 86 48 give 0x2A=42 -> "1.2", then 0x86 continues with 6
					// and 0x48 ends with 6*128+72=840 -> "1.2.840".
					objId.append(num);
					num = 0;
				}
			} else {
				// The first-arc split is only handled in the long branch, so a first component
				// this large is appended without it.
				if (bigNum == null) {
					bigNum = BigInteger.valueOf(num);
				}
				bigNum = bigNum.shiftLeft(7).or(
						BigInteger.valueOf(b & 0x7f));
				if ((b & 0x80) == 0) {
					objId.append('.');
					objId.append(bigNum);
					bigNum = null;
					num = 0;
				}
			}
		}

		return objId.toString();
	}	
	
	public String getOu(DistinguishedName name, String separator)
	{
		StringBuffer dn = new StringBuffer();
		
		// OUs are emitted from the highest index down to zero; with no OUs the result is "".
		for (int i = name.ouCount-1; i >= 0; i--)
		{
			dn.append("ou="+new String(name.organizationalUnits[i])+separator);
		}
		
		return dn.toString();
	}

	public String getOu(DistinguishedName name, String separator, String separator2) throws java.io.UnsupportedEncodingException
	{
		StringBuffer dn = new StringBuffer();
			
		for (int i = name.ouCount-1; i >= 0; i--)
		{
			// The output uses separator2 between entries; the separator argument is not read.
			dn.append("ou="+new String(name.organizationalUnits[i])+separator2);
		}
		
		return dn.toString();

	}

	
	public String getSubjectOu() {
		String dn = getOu(this.subject, ",");
		if (dn.length() == 0) {
			return dn;
		}
		// Drops the single trailing separator character that getOu appends after every OU.
		return dn.substring(0, dn.length()-1);
	}

	public String getSubjectOu(String str) throws java.io.UnsupportedEncodingException {
		return getOu(this.subject, str, ",");
	}

	public String getSubjectOu(String separator2, String separator) throws java.io.UnsupportedEncodingException {
		// Delegates to the two-argument getOu, so the second argument becomes the separator and
		// separator2 is not read.
		return getOu(subject, separator);
	}
	
	private Calendar copyCalendar(Calendar d)
	{
		// The copy uses the default time zone, so getNotAfter and getNotBefore report local time,
		// not the UTC of parseDate.
		Calendar nd = Calendar.getInstance();
		nd.setTimeInMillis(d.getTimeInMillis());
		return nd;
	}
	
	/**
	 * Sizes the buffer for getDnByteArray in the same order; example: cn "ab", no OUs, o "x", c
	 * "KR" gives 6+4+4 = 14 bytes for "cn=ab,o=x,c=KR".
	 */
	private int dnByteLength(DistinguishedName name)
	{
		int sep = this.separator.getBytes().length;
		int len = this.cnPrefix.getBytes().length + name.commonName.length + sep;
		for (int i = name.ouCount-1; i >= 0; i--)
		{
			len += this.ouPrefix.getBytes().length + name.organizationalUnits[i].length + sep;
		}
		len += this.oPrefix.getBytes().length + name.organization.length + sep;
		len += this.cPrefix.getBytes().length + name.country.length;
		return len;
	}
	
	public byte[] getCert() {
		return cert;
	}	
	
	
	public byte[] getCn(DistinguishedName name) throws java.io.UnsupportedEncodingException {
		return  name.commonName;
	}
	
	
	public String getCname(DistinguishedName name) throws java.io.UnsupportedEncodingException {
		return new String(getCn(name));
	}
	
	public String getDn(DistinguishedName name)
	{
		StringBuffer dn = new StringBuffer();
		

		// commonName, organization and country must be non-null, since new String on a null array
		// throws NullPointerException.
		dn.append("cn="+new String(name.commonName)+separator);

		
		for (int i = name.ouCount-1; i >= 0; i--)
		{
			dn.append("ou="+new String(name.organizationalUnits[i])+separator);
		}
		
		dn.append("o="+new String(name.organization)+separator);
		
		dn.append("c="+new String(name.country));

		// Locality and state are appended only when present, and only in this text form; the byte
		// and UTF-8 builders omit them.
		if (name.locality!=null){
			dn.append(separator+"l="+new String(name.locality));
		}
		if( name.state!=null){
			dn.append(separator+"s="+new String(name.state));
		}
		
		return dn.toString();
	}
	
	public byte[] getDnByteArray(DistinguishedName name) throws java.io.UnsupportedEncodingException
	{		
		byte[] byteDn = new byte[dnByteLength(name)];
		int offset = 0;
		System.arraycopy( this.cnPrefix.getBytes(), 0, byteDn, offset, this.cnPrefix.getBytes().length);
		offset = offset + this.cnPrefix.getBytes().length;
		System.arraycopy(name.commonName, 0, byteDn, offset, name.commonName.length);
		offset = offset + name.commonName.length;
		System.arraycopy( this.separator.getBytes(), 0, byteDn, offset, this.separator.getBytes().length);
		offset = offset + this.separator.getBytes().length;

		for (int i = name.ouCount-1; i >= 0; i--)
		{
			System.arraycopy( this.ouPrefix.getBytes(), 0, byteDn, offset, this.ouPrefix.getBytes().length);
			offset = offset + this.ouPrefix.getBytes().length;
			System.arraycopy(name.organizationalUnits[i], 0, byteDn, offset, name.organizationalUnits[i].length);
			offset = offset + name.organizationalUnits[i].length;
			System.arraycopy( this.separator.getBytes(), 0, byteDn, offset, this.separator.getBytes().length);
			offset = offset + this.separator.getBytes().length;
		}
		
		System.arraycopy( this.oPrefix.getBytes() , 0, byteDn, offset,  this.oPrefix.getBytes().length);
		offset = offset + this.oPrefix.getBytes().length;
		System.arraycopy( name.organization, 0, byteDn, offset, name.organization.length);
		offset = offset + name.organization.length;
		System.arraycopy( this.separator.getBytes(), 0, byteDn, offset, this.separator.getBytes().length);
		offset = offset + this.separator.getBytes().length;
		
		System.arraycopy( this.cPrefix.getBytes(), 0, byteDn, offset, this.cPrefix.getBytes().length);
		offset = offset + this.cPrefix.length();
		System.arraycopy( name.country, 0, byteDn, offset, name.country.length);
		offset = offset + name.country.length;
		
		
		// Trims the buffer to the bytes actually written.
		byte[] finalByte = new byte[offset];
		System.arraycopy( byteDn, 0, finalByte, 0, offset);
		
		return finalByte;
	}	

	

	public String getDnUtf8(DistinguishedName name) throws java.io.UnsupportedEncodingException{
		StringBuffer dn = new StringBuffer();
			

		// Decodes each component explicitly as UTF-8, while getDn uses the platform default
		// charset.
		dn.append("cn="+new String(name.commonName, "UTF-8")+separator);

		
		for (int i = name.ouCount-1; i >= 0; i--)
		{
			dn.append("ou="+new String(name.organizationalUnits[i], "UTF-8")+separator);
		}
		
		dn.append("o="+new String(name.organization, "UTF-8")+separator);
		
		dn.append("c="+new String(name.country, "UTF-8"));
		
		return dn.toString();
	}	

	public byte[] getVidMsg()
	{
		byte[] vidSrc = getSubjectAltName();
		if(vidSrc == null) return "".getBytes();
		int vidLen = 0;
		// Selects 20 bytes for the sha1RSA case and 32 for sha256RSA; any other algorithm yields
		// an empty array.
		if(getSignatureAlgorithm() =="sha1RSA"){
			vidLen = 20;
		}else if(getSignatureAlgorithm() == "sha256RSA"){
			vidLen = 32;
		}else{
			vidLen = 0;
		}
		byte[] vid = new byte[vidLen];		
		// Takes the trailing vidLen bytes of the subjectAltName; a value shorter than vidLen makes
		// arraycopy throw IndexOutOfBoundsException.
		System.arraycopy(vidSrc, vidSrc.length-vidLen, vid, 0, vidLen);
		return vid;
	}
	
	public Calendar getExpirationDate()
	{
		return parseDate(this.expirationDate);
	}
	
	public Calendar getIssuedDate()
	{
		return	parseDate(this.issuedDate);
	}

	public byte[] getIssuerDer()
	{
		return this.issuerDer;
	}

	public String getIssuerDn() {
		return getDn(this.issuer);
	}
	
	
	public byte[] getIssuerDnByteArray() {
		try {
			// On an encoding failure the exception is dropped and null is returned.
			return getDnByteArray(this.issuer);
		}
		catch (java.io.UnsupportedEncodingException e) {
		}
		return null;
	}	

	public String getIssuerDnUtf8() {
		try {
			return getDnUtf8(this.issuer);
		}
		catch (java.io.UnsupportedEncodingException e) {
		}
		return null;
	}

	public String getIssuerOrg() throws java.io.UnsupportedEncodingException {
		return getOrg(this.issuer);
	}

	public String getNotAfter()
	{
		// Each call reparses, so callers get a fresh string and never share a Calendar.
		return formatDate(copyCalendar(parseDate(this.expirationDate)));
	}
	
	public String getNotBefore()
	{
		return formatDate(copyCalendar(parseDate(this.issuedDate)));
	}

	public byte[] getOIDBytes() {
		PolicyInfo p = this.extensions.policyInfo;
		if(p == null){
			return null;
		}
		return p.policyOid;
	}

	public String getOrg(DistinguishedName name) throws java.io.UnsupportedEncodingException {
		return new String(name.organization);
	}
	
	
	public String getPEMCert() throws KSException
	{
		return KSPem.encode("CERTIFICATE", this.cert);
	}
	
	public Pkcs1PublicKey getPkcs1PublicKey() throws KSException
	{

		return new Pkcs1PublicKey(this.subjectPublicKeyDer);
	}


	public String getPolicy() throws KSException
	{
		PolicyInfo e = this.extensions.policyInfo;
		byte[] po = null;
		if(e!=null)
			po = e.policyOid;
		// A null policy OID is passed on to the translator when the extension is absent.
		return KSUtil.getTranslator().TranslatePolicy(po);
	} 


	public String getPolicyCode() {
		PolicyInfo e = this.extensions.policyInfo;
		if(e == null){
			return "";
		}else{
			return KSHex.encodeLowerSpace(e.policyOid);
		}
	}
	
	
	// Decodes the policy OID content (after the leading "1.2") into dotted notation,
	// reading at most four base-128 bytes per component
	public String getPolicyNumString() throws KSException{
		PolicyInfo e = this.extensions.policyInfo;
		if(e == null){
			return "";
		}
		
		
		byte[] oid = e.policyOid;
		if(oid == null){
			return "";
		}
		StringBuilder funcOID;
		int i = 0;
		byte[] parts = new byte[64];
		int j = 0;

		// Output always starts with "1.2"; every byte from index 0 begins a new component.
		funcOID = new StringBuilder("1.2");
		
		while( i != oid.length ){
			funcOID.append(".");
			// Up to four 7-bit groups are collected while the high bit says more follow; the
			// fourth byte's high bit is not examined.
			parts[0] = (byte)(oid[i] & 0x007F);
			j = 1;
			if((oid[i++] & 0x80) == 0x80) {
				parts[1] = (byte)(oid[i] & 0x007F);
				j = 2;
				if((oid[i++] & 0x80) == 0x80) {
					parts[2] = (byte)(oid[i] & 0x007F);
					j = 3;
					if(( oid[i++] & 0x80 ) == 0x80 ) {
						parts[3] = (byte)(oid[i++] & 0x007F);
						j = 4;
					}
				}
			}
			
			int tt = 0;
			for( int k=0; k<j ; k++ ){
				// Groups are combined most significant first; example: bytes 83 1A give parts {3,
				// 26}, j=2, so tt = 26 + (3<<7) = 410 and ".410" is appended.
				tt +=  parts[j - (k+1)] << (7*k);
			}
			funcOID.append(Integer.toString(tt));
		}
		
		return funcOID.toString();		
	}
	
	public byte[] getSerialNumberDer() {
		return this.serialNumberDer;
	}
	

	public String getSerialNumberHex() {
		return KSHex.encodeLowerSpace(this.serialNumberBytes);
	}
	
	public String getSerialNumberInt() {
		// Formats serialNumber through string concatenation.
		return new String(serialNumber + "");
	}
	
	public String getSignatureAlgorithm() {
		return this.signatureAlgorithm;
	}
	
	public byte[] getSubjectAltName() {
		return this.extensions.subjectAltName;
	}
	
	public byte[] getSubjectDer() {
		return this.subjectDer;
	}

	public String getSubjectDn() {
		return getDn(this.subject);
	}
	
	public byte[] getSubjectDnByteArray() {
		try {
			return getDnByteArray(this.subject);
		}
		catch (java.io.UnsupportedEncodingException e) {
		}
		return null;
	}
	
	public String getSubjectDnUtf8() {
		try {
			return getDnUtf8(this.subject);
		}
		catch (java.io.UnsupportedEncodingException e) {
		}
		return null;
	}
	
	public String getSubjectNameOnly() {
		// Only this accessor tolerates a missing common name, returning "" instead of throwing.
		if(subject.commonName == null) return "";
		return new String( subject.commonName);
	}

	public String getSubjectOrg() throws java.io.UnsupportedEncodingException{
		return getOrg(this.subject);
	}
		
	public String getSubjectPublicKey() {
		return KSHex.encodeLowerSpace(this.subjectPublicKeyDer);
	}
	
	public byte[] getSubjectPublicKeyDer() {
		return this.subjectPublicKeyDer;
	}
	
	public byte[] getSubjectPublicKey_ByteArray() {
		return this.subjectPublicKeyDer;
	}
	
	public byte[] getUserNotice() throws KSException {
		PolicyInfo e = this.extensions.policyInfo;
		byte[] po = null;
		if(e!=null)
			po = e.userNotice;
		// Null when the certificate has no policy extension.
		return po;
	}

	public String getVersion(){
		return new String("V"+ version);
	}
	
	public boolean isGPKI(){
		boolean bret = false;
		try{
		String org = getIssuerOrg();
		// True only for an exact, case-sensitive match of the issuer organization against these
		// four names.
		if("Private of Korea".equals(org) || "Government of Korea".equals(org) || "Republic of Korea".equals(org) || "Public of Korea".equals(org)){
			bret = true;
		}
		
		}catch(java.io.UnsupportedEncodingException e){
		
		}
		return bret;
	}
	
	
}
