package com.selvetra.ks;

import com.zenvotro.cert.ca.KSException;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * X.509 certificate fields decoded from DER, the base KSX509Util builds its accessors on.
 * Names keep their attribute values as raw bytes; policyOid keeps the OID's DER content octets,
 * the form KSOid holds and KSX509Util.getOID decodes.
 */
public class KSCertificate2 {

	public static class DistinguishedName {
		public byte[] commonName;
		/**
		 * Up to 16 OUs are kept; readName drops any beyond that.
		 */
		public byte[][] organizationalUnits = new byte[16][];
		public int ouCount = 0;
		public byte[] organization;
		public byte[] country;
		public byte[] locality;
		public byte[] state;

		public byte[] getCommonName() {
			return commonName;
		}

		public byte[] getOrganization() {
			return organization;
		}
	}

	public static class PolicyInfo {
		public byte[] policyOid;
		public byte[] userNotice;
	}

	public static class Extensions {
		public PolicyInfo policyInfo;
		public byte[] subjectAltName;
	}

	/** PKCS#1 RSAPublicKey ::= SEQUENCE { modulus INTEGER, publicExponent INTEGER } */
	public static class Pkcs1PublicKey {
		public BigInteger modulus;
		public BigInteger publicExponent;

		/**
		 * Any parsing fault, including a short or cut buffer, becomes KS_INVALID_CERTIFICATE.
		 */
		public Pkcs1PublicKey(byte[] der) throws KSException {
			try {
				Der seq = Der.read(der, 0);
				Der n = Der.read(der, seq.start);
				Der e = Der.read(der, n.end);
				// BigInteger reads the DER INTEGER as two's complement, so a leading 00 byte keeps
				// the modulus positive.
				modulus = new BigInteger(n.content(der));
				publicExponent = new BigInteger(e.content(der));
			} catch (RuntimeException ex) {
				throw new KSException(KSException.KS_INVALID_CERTIFICATE);
			}
		}
	}

	public int version = 1;
	public BigInteger serialNumber;
	public byte[] serialNumberBytes;
	public byte[] serialNumberDer;
	public String signatureAlgorithm;
	public byte[] issuerDer;
	public byte[] subjectDer;
	public DistinguishedName issuer = new DistinguishedName();
	public DistinguishedName subject = new DistinguishedName();
	public byte[] issuedDate;
	public byte[] expirationDate;
	public byte[] publicKeyAlgorithm;
	public byte[] publicKey;
	public byte[] subjectPublicKeyDer;
	public Extensions extensions = new Extensions();

	public KSCertificate2() {
	}

	/**
	 * Der.read throws IndexOutOfBoundsException on cut or overlong data; every RuntimeException
	 * maps to KS_INVALID_CERTIFICATE.
	 */
	public KSCertificate2(byte[] cert) throws KSException {
		try {
			parse(cert);
		} catch (RuntimeException e) {
			throw new KSException(KSException.KS_INVALID_CERTIFICATE);
		}
	}

	private void parse(byte[] b) {
		Der certSeq = Der.read(b, 0);
		Der tbs = Der.read(b, certSeq.start);
		int p = tbs.start;
		Der t = Der.read(b, p);
		// The optional [0] version tag; its value is one less than the version, e.g. 2 gives
		// version 3. Without it the default 1 stays.
		if (t.tag == 0xa0) {
			Der v = Der.read(b, t.start);
			version = new BigInteger(v.content(b)).intValue() + 1;
			p = t.end;
			t = Der.read(b, p);
		}
		serialNumberDer = t.whole(b);
		serialNumberBytes = t.content(b);
		// Two's complement, as with any DER INTEGER; serialNumberBytes keeps the raw content.
		serialNumber = new BigInteger(serialNumberBytes);
		Der sigAlg = Der.read(b, t.end);
		signatureAlgorithm = algName(Der.read(b, sigAlg.start).content(b));
		Der iss = Der.read(b, sigAlg.end);
		issuerDer = iss.whole(b);
		readName(b, iss, issuer);
		Der validity = Der.read(b, iss.end);
		Der nb = Der.read(b, validity.start);
		Der na = Der.read(b, nb.end);
		issuedDate = utcTime(nb, b);
		expirationDate = utcTime(na, b);
		Der subj = Der.read(b, validity.end);
		subjectDer = subj.whole(b);
		readName(b, subj, subject);
		Der spki = Der.read(b, subj.end);
		Der alg = Der.read(b, spki.start);
		publicKeyAlgorithm = Der.read(b, alg.start).content(b);
		Der bits = Der.read(b, alg.end);
		// The first BIT STRING byte is the unused-bits count and is skipped.
		byte[] bc = bits.content(b);
		publicKey = new byte[bc.length - 1];
		System.arraycopy(bc, 1, publicKey, 0, publicKey.length);
		// Both fields refer to the same array.
		subjectPublicKeyDer = publicKey;
		p = spki.end;
		// After the key, only [3] extensions are read; other optional fields are stepped over.
		while (p < tbs.end) {
			Der opt = Der.read(b, p);
			if (opt.tag == 0xa3) {
				readExtensions(b, Der.read(b, opt.start));
			}
			p = opt.end;
		}
	}

	private void readExtensions(byte[] b, Der seq) {
		int p = seq.start;
		while (p < seq.end) {
			Der ext = Der.read(b, p);
			Der oid = Der.read(b, ext.start);
			Der next = Der.read(b, oid.end);
			// The optional critical BOOLEAN is skipped, so value is always the OCTET STRING's
			// content.
			if (next.tag == 0x01) {
				next = Der.read(b, next.end);
			}
			// Later extensions with the same id overwrite earlier ones.
			String id = dotted(oid.content(b));
			byte[] value = next.content(b);
			if ("2.5.29.32".equals(id)) {
				extensions.policyInfo = readPolicy(value);
			} else if ("2.5.29.17".equals(id)) {
				extensions.subjectAltName = value;
			}
			p = ext.end;
		}
	}

	private static PolicyInfo readPolicy(byte[] v) {
		PolicyInfo info = new PolicyInfo();
		Der policies = Der.read(v, 0);
		// Only the first policy is read.
		Der first = Der.read(v, policies.start);
		Der oid = Der.read(v, first.start);
		info.policyOid = oid.content(v);
		if (oid.end < first.end) {
			Der qualifiers = Der.read(v, oid.end);
			int p = qualifiers.start;
			while (p < qualifiers.end) {
				Der q = Der.read(v, p);
				Der qid = Der.read(v, q.start);
				if ("1.3.6.1.5.5.7.2.2".equals(dotted(qid.content(v)))) {
					Der notice = Der.read(v, qid.end);
					int n = notice.start;
					while (n < notice.end) {
						Der part = Der.read(v, n);
						// The notice reference is a SEQUENCE and is skipped; the last other
						// element, the explicit text, wins.
						if (part.tag != 0x30) {
							info.userNotice = part.content(v);
						}
						n = part.end;
					}
				}
				p = q.end;
			}
		}
		return info;
	}

	private static void readName(byte[] b, Der name, DistinguishedName dn) {
		int p = name.start;
		while (p < name.end) {
			Der set = Der.read(b, p);
			int q = set.start;
			// The inner loop covers multi-valued RDNs; a repeated attribute other than OU keeps
			// the last value.
			while (q < set.end) {
				Der atv = Der.read(b, q);
				Der oid = Der.read(b, atv.start);
				Der val = Der.read(b, oid.end);
				String id = dotted(oid.content(b));
				byte[] v = val.content(b);
				if ("2.5.4.3".equals(id)) dn.commonName = v;
				else if ("2.5.4.11".equals(id) && dn.ouCount < dn.organizationalUnits.length) dn.organizationalUnits[dn.ouCount++] = v;
				else if ("2.5.4.10".equals(id)) dn.organization = v;
				else if ("2.5.4.6".equals(id)) dn.country = v;
				else if ("2.5.4.7".equals(id)) dn.locality = v;
				else if ("2.5.4.8".equals(id)) dn.state = v;
				q = atv.end;
			}
			p = set.end;
		}
	}

	/** UTCTime content as is; a GeneralizedTime loses its century digits ("YYYY" to "YY"). */
	private static byte[] utcTime(Der t, byte[] b) {
		byte[] c = t.content(b);
		// Tag 0x18 is GeneralizedTime: "20501231235959Z" gives "501231235959Z". UTCTime (0x17) is
		// returned unchanged.
		if (t.tag == 0x18) {
			byte[] r = new byte[c.length - 2];
			System.arraycopy(c, 2, r, 0, r.length);
			return r;
		}
		return c;
	}

	private static String algName(byte[] oid) {
		String id = dotted(oid);
		if ("1.2.840.113549.1.1.5".equals(id)) return "sha1RSA";
		if ("1.2.840.113549.1.1.11".equals(id)) return "sha256RSA";
		if ("1.2.840.113549.1.1.12".equals(id)) return "sha384RSA";
		if ("1.2.840.113549.1.1.13".equals(id)) return "sha512RSA";
		// Unknown algorithms are returned as their dotted OID.
		return id;
	}

	public static String dotted(byte[] oid) {
		StringBuilder sb = new StringBuilder();
		long v = 0;
		boolean first = true;
		for (byte x : oid) {
			// Base-128 digits; a byte with its high bit set continues the number, e.g. 86 48 gives
			// 6·128+72 = 840.
			v = (v << 7) | (x & 0x7f);
			if ((x & 0x80) == 0) {
				if (first) {
					// The first number holds two arcs: 0x55 = 85 gives 2.5, and 0x2A = 42 gives
					// 1.2. Arc 2 takes any value of 80 or more.
					long a = Math.min(v / 40, 2);
					sb.append(a).append('.').append(v - a * 40);
					first = false;
				} else {
					sb.append('.').append(v);
				}
				v = 0;
			}
		}
		return sb.toString();
	}

	/** One DER tag-length-value: tag, content start and end (exclusive), and TLV start. */
	static final class Der {
		int tag, from, start, end;

		static Der read(byte[] b, int off) {
			Der d = new Der();
			d.from = off;
			d.tag = b[off] & 0xff;
			// Short form gives the length directly. In long form the low bits count the length
			// bytes that follow, e.g. 82 01 2C gives 300.
			int len = b[off + 1] & 0xff;
			int p = off + 2;
			if (len > 0x80) {
				int n = len & 0x7f;
				len = 0;
				for (int i = 0; i < n; i++) {
					len = (len << 8) | (b[p++] & 0xff);
				}
			}
			d.start = p;
			d.end = p + len;
			// The end is checked against the buffer so content() and whole() never copy past it.
			if (d.end > b.length) throw new IndexOutOfBoundsException("DER length");
			return d;
		}

		byte[] content(byte[] b) {
			byte[] r = new byte[end - start];
			System.arraycopy(b, start, r, 0, r.length);
			return r;
		}

		byte[] whole(byte[] b) {
			byte[] r = new byte[end - from];
			System.arraycopy(b, from, r, 0, r.length);
			return r;
		}
	}
}
