/*
 * Static helpers for fixed-layout byte buffers treated as C-style zero-terminated strings. They
 * cover little- and big-endian integer packing, ASCII number parsing, copy, compare and length
 * routines in the style of the C library, comma grouping of amounts, hex packing and dumps, and
 * date, hash and random helpers. Most string routines rest on STRLEN, which stops at the first
 * zero byte or at the array end, so copies and comparisons only see bytes before a terminator.
 * Several routines chain: ATOI trims, removes commas and cuts at a decimal point before parsing.
 * The money mode of STRNCPYWithIgnoreZeroChar strips leading '0' characters and hands the integer
 * part to MakeCommaValueFromBytes. No state is shared; every member is static.
 */
package kr.co.cymetor.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

public final class Util {

	// byte to 숫자 (가변 길이)
	public static int BytesToInt(byte[] b, int offset, int len)
	{
		// Little-endian: byte i is shifted to bits i*8, so {0x34,0x12} with len 2 gives 0x1234;
		// len is expected to be 1..4 for an int.
		int v = 0;

		for(int i=0;i<len;i++)
		{
			v |= ( b[offset+i] & 0xff ) << (i*8);
		}
		return v;
	}
	/**
	 * Big-endian counterpart: the first byte is most significant, so {0x12,0x34} with len 2 gives
	 * 0x1234.
	 */
	public static int BytesToIntByBidEndian(byte[] b, int offset, int len)
	{
		int v = 0;

		for(int i=0;i<len;i++)
		{
			v |= ( b[offset+i] & 0xff ) << ((len-i-1)*8);
		}
		return v;
	}

	/**
	 * Parses ASCII decimal text. Leading '0' characters are dropped by the non-money copy, the
	 * rest is trimmed and parsed, and unparsable text yields 0. Example: "0042 " copies "42 ",
	 * which trims to "42" and returns 42; "000" keeps one '0' and returns 0.
	 */
	public static int IntFromBytes(byte[] b, int offset, int len)
	{
		int v = 0;

		byte[] tmp = new byte[len+1];
		int copied = STRNCPYWithIgnoreZeroChar(tmp, 0, b, offset, len, false);
		String sv = new String(tmp, 0, copied).trim();
		try
		{
			v = Integer.parseInt(sv);
		} catch( NumberFormatException e ) {
			v = 0;
		}
		return v;
	}
	
	/**
	 * Same steps as IntFromBytes, parsed as a long.
	 */
	public static long LongFromBytes(byte[] b, int offset, int len)
	{
		long v = 0;

		byte[] tmp = new byte[len+1];
		int copied = STRNCPYWithIgnoreZeroChar(tmp, 0, b, offset, len, false);
		String sv = new String(tmp, 0, copied).trim();
		try
		{
			v = Long.parseLong(sv);
		} catch( NumberFormatException e ) {
			v = 0;
		}
		return v;
	}

	/**
	 * Casting each byte to long before masking lets shifts reach bit 56, so len may go up to 8.
	 */
	public static long BytesToLong(byte[] b, int offset, int len)
	{
		long v = 0;

		for(int i=0;i<len;i++)
		{
			v |= ( (long)b[offset+i] & 0xff ) << (i*8);
		}
		return v;
	}

	// 숫자 to byte (가변 길이)
	public static void IntToBytes(byte[] b, int offset, int len, int v)
	{
		// Writes the low len bytes of v little-endian; v=0x1234 with len 2 stores {0x34,0x12}.
		for(int i = 0; i < len; i++)
		{
			b[offset+i] = (byte)(v >>> (i*8));
		}
	}
	/**
	 * Allocating form of the writer above: returns a new array of len bytes in the same
	 * little-endian order.
	 */
	public static byte [] IntToBytes(int len, int v)
	{
		byte [] b = new byte[len];
		
		for(int i = 0; i < len; i++)
		{
			b[i] = (byte)(v >>> (i*8));
		}
		return b;
	}
	/**
	 * Big-endian writer: v=0x1234 with len 2 stores {0x12,0x34}. Returns the same array it was
	 * given.
	 */
	public static byte[] IntToBytesByBidEndian(byte[] b, int offset, int len, int v)
	{
		for(int i = 0; i < len; i++)
		{
			b[offset+i] = (byte)(v >>> ((len-i-1)*8));
		}
		return b;
	}
	
	// 숫자(4바이트) to byte[], return byte[] (가변 길이)
	public static byte[] NumToBytes(int value)
	{
		// Decimal text in the platform charset, e.g. -5 becomes the bytes '-','5' with no
		// terminator.
		return String.valueOf(value).getBytes();
	}

	// 숫자(4바이트) to byte[] return void
	public static void NumToBytes(byte[] dest, int offset, int value)
	{
		// Unlike the overload above, this one zero-terminates the digits in dest.
		STRCPY(dest, offset, String.valueOf(value));		
	}
	
	/**
	 * Space byte used to pad fixed fields in STRNCPYToSpace and to blank the text column in
	 * DumpPacket.
	 */
	public static final byte PADDING = 0x20;

	public static int ATOI(String num) {
		return ATOI(num.getBytes());
	}

	public static int ATOI(byte[] bNum) {
		return ATOI(bNum, 0, bNum.length);
	}

	/**
	 * len -1 means measure up to the terminator. Trailing spaces are cut, every ',' is removed,
	 * and each '.' becomes 0, so parsing ends at the first decimal point. Example: "1,234.56 "
	 * becomes "1,234.56", then "1234.56", then "1234\0 56", and the result is 1234. Empty or
	 * all-space input and parse failures give 0.
	 */
	public static int ATOI(byte[] bNum, int offset, int len) {
		if(len == -1) len = STRLEN(bNum, offset);
		byte[] bTrim = new byte[len + 1];
		IgnoreRightSpace(bTrim, 0, bNum, offset, len);

		byte[] bRemoved = RemoveChar(bTrim, ',');
		int trimLen = STRLEN(bRemoved);
		byte[] bTmp = ReplaceChar(bRemoved, 0, trimLen, (byte) '.', (byte) 0, null);
		if( STRLEN(bTmp) == 0 ) {
			return 0;
		}

		try {
			return Integer.parseInt(MakeString(bTmp, 0));
		} catch( NumberFormatException e ) {
			return 0;
		}
	}

	public static long ATOL(String num) {
		return ATOL(num.getBytes());
	}

	public static long ATOL(byte[] bNum) {
		return ATOL(bNum, 0, bNum.length);
	}

	/**
	 * No comma or decimal handling: the slice is decoded with the platform charset,
	 * whitespace-trimmed and parsed; anything else gives 0.
	 */
	public static long ATOL(byte[] bNum, int offset, int len) {
		if(len == -1) len = STRLEN(bNum, offset);
		try {
			return Long.parseLong(new String(bNum, offset, len).trim());
		} catch( NumberFormatException e ) {
			return 0L;
		}
	}

	/**
	 * A null src copies nothing. count is capped at src.length, not at the bytes left after sObj.
	 * Returns the number of bytes copied.
	 */
	public static int BYTENCPY(byte[] dest, int dObj, byte[] src, int sObj, int count) {
		if( src == null ) {
			return 0;
		} else {
			count = Math.min(src.length, count);
			System.arraycopy(src, sObj, dest, dObj, count);
			return count;
		}
	}

	/**
	 * Same capping rule as BYTENCPY, with no null check.
	 */
	public static int SHORTNCPY(short[] dest, int dObj, short[] src, int sObj, int count) {
		count = Math.min(src.length, count);
		for(int i=0;i<count;i++) dest[dObj+i] = src[sObj+i];
		return count;
	}

	/**
	 * Copies bytes up to src's terminator, capped at dest.length - 1, and always writes a zero
	 * after them. Returns the copied length, not counting the terminator.
	 */
	public static int STRCPY(byte[] dest, int dObj, byte[] src, int sObj) {
		int len = STRLEN(src, sObj);
		len = Math.min(dest.length-1, len);
		if(len != 0) System.arraycopy(src, sObj, dest, dObj, len);
		dest[dObj+len] = 0;
		return len;
	}

	public static int STRCPY(byte[] dest, int dObj, String src) {
		return STRCPY(dest, dObj, src.getBytes(), 0);
	}

	public static int STRCPY(byte[] dest, String src) {
		return STRCPY(dest, 0, src.getBytes(), 0);
	}

	public static int STRCPY(byte[] dest, byte[] src) {
		return STRCPY(dest, 0, src, 0);
	}
	
	/**
	 * Unlike C strncpy, it writes no terminator and no zero padding. It copies min(string length
	 * at sObj, len) bytes and returns that count.
	 */
	public static int STRNCPY(byte[] dest, int dObj, byte[] src, int sObj, int len) {
		len = Math.min(STRLEN(src, sObj), len);
		if(len == 0) return len;
		System.arraycopy(src, sObj, dest, dObj, len);
		return len;
	}

	/**
	 * Appends at dest's current terminator and returns the new total length.
	 */
	public static int STRCAT(byte[] dest, byte[] src, int sObj) {
		int len = STRLEN(dest);
		return len + STRCPY(dest, len, src, sObj);
	}
	
	public static int STRCAT(byte[] dest, int dObj, byte[] src, int sObj) {
		int dlen = STRLEN(dest, dObj);
		return dlen + STRCPY(dest, dObj+dlen, src, sObj);
	}

	/**
	 * Returns only the appended length, not the total. The text is narrowed with AsciiGetBytes,
	 * while the String overload below uses the platform charset.
	 */
	public static int STRCAT(byte[] dest, int dObj, String src) {
		int dlen = STRLEN(dest, dObj);
		return STRCPY(dest, dObj+dlen, AsciiGetBytes(src), 0);
	}

	public static int STRCAT(byte[] dest, String src) {
		int len = STRLEN(dest);
		return STRCPY(dest, len, src.getBytes(), 0);
	}

	/**
	 * Fixed-width field copy. At most len string bytes are copied, then spaces fill up to len, and
	 * len is returned; "AB" with len 5 writes "AB   ". When the copy exactly reaches dest's end
	 * from dObj, no padding is done and the copied count is returned. No terminator is written.
	 */
	public static int STRNCPYToSpace(byte[] dest, int dObj, byte[] src, int sObj, int len) {
		int slen = STRLEN(src, sObj);
		slen = Math.min(len, Math.min(slen, len));
		System.arraycopy(src, sObj, dest, dObj, slen);

		if( slen == dest.length-dObj ) {
			return slen;
		} else {
			for(int i=slen;i<len;i++) dest[dObj+i] = PADDING;
			return len;
		}
	}

	/**
	 * Right-aligns the string in a field of len bytes with '0' on the left: "42" with len 5 writes
	 * "00042". The string length must not exceed len.
	 */
	public static void STRNCPYToZero(byte[] d, int offset, byte[] s, int sObj, int len) {
		int sLen = STRLEN(s, sObj);
		int zLen = len - sLen;

		MEMSET(d, offset, (byte)'0', zLen);
		System.arraycopy(s, sObj, d, offset+zLen, sLen);
	}

	/**
	 * Zero-padded number field: num 7 with len 3 writes "007".
	 */
	public static void RightAlignedNumericString(byte[] d, int offset, int num, int len) {
		STRNCPYToZero(d, offset, AsciiGetBytes(Integer.toString(num)), 0, len);
	}

	/**
	 * Fills len bytes from offset; a len of zero or less writes nothing.
	 */
	public static void MEMSET(byte[] d, int offset, byte ch, int len) {
		final int L = offset + len;
		for(int i = offset;i < L;i++) d[i] = ch;
	}

	/**
	 * Returns 0 when all len bytes match, otherwise a sign taken from the first differing pair
	 * compared as signed bytes.
	 */
	public static int MEMCMP(byte[] b1, int o1, byte[] b2, int o2, int len) {
		for(int i=0;i<len;i++) {
			if(b1[o1] != b2[o2]) return b1[o1] > b2[o2] ? -1 : 1;
			o1++;
			o2++;
		}
		return 0;
	}
	public static int MEMCPY(byte[] dest, int dObj, byte[] src, int sObj, int len) {
		System.arraycopy(src, sObj, dest, dObj, len);
		return len;
	}

	/**
	 * Compares up to each terminator. A greater first differing byte in b1, or a longer b1 with an
	 * equal prefix, gives -1; the reverse cases give 1. Example: "AB" against "A" gives -1.
	 */
	public static int STRCMP(byte[] b1, byte[] b2) {
		final int n1 = STRLEN(b1);
		final int n2 = STRLEN(b2);
		final int n = Math.min(n1, n2);

		for(int i = 0;i < n;i++) {
			if(b1[i] != b2[i]) return b1[i] > b2[i] ? -1  : 1;
		}

		if(n1 > n2) return -1;
		else if(n1 < n2) return 1;
		else return 0;
	}

	/**
	 * Offset form of the comparison above, with the same sign rules.
	 */
	public static int STRCMP(byte[] b1, int o1, byte[] b2, int o2) {
		final int n1 = STRLEN(b1, o1);
		final int n2 = STRLEN(b2, o2);
		final int n = Math.min(n1, n2);

		for(int i = 0;i < n;i++) {
			if(b1[o1] != b2[o2]) return b1[o1] > b2[o2] ? -1  : 1;
			o1++;
			o2++;
		}

		if(n1 > n2) return -1;
		else if(n1 < n2) return 1;
		else return 0;
	}

	/**
	 * 일치하지 않으면 참이다.
	 * @see String#compareTo(String)
	 * 
	 * @return 같으면 거짓이다. 참이면 다르다.
	 */
	public static boolean STRCMP(String a, String b) {
		return a.compareTo(b) != 0;
	}

	/**
	 * Compares at most len bytes, and here a smaller byte in b1 gives -1. When one string ends
	 * before len, the shorter one sorts first. Example: "AB" against "ABC" gives -1 with len 5 but
	 * 0 with len 2.
	 */
	public static int STRNCMP(byte[] b1, int o1, byte[] b2, int o2, int len) {
		final int n1 = STRLEN(b1, o1);
		final int n2 = STRLEN(b2, o2);
		final int n = Math.min(n1, n2);
		final int n3 = Math.min(n, len);

		for(int i = 0;i < n3;i++) {
			if(b1[o1] != b2[o2]) return b1[o1] < b2[o2] ? -1  : 1;
			o1++;
			o2++;
		}

		if(len > n3) {
			if(n1 < n2) return -1;
			else if(n1 > n2) return 1;
		}
		return 0;
	}

	/**
	 * A null array has length 0. An unterminated buffer yields b.length - offset, because the scan
	 * also stops at the array end.
	 */
	public static int STRLEN(byte[] b, int offset) {
		if( b == null ) {
			return 0;
		}

 		int i = 0;
		final int l = b.length - offset;
		while(i < l && b[offset + i] != 0) i++;
		return i;
	}

	public static int STRLEN(byte[] b) {
		return STRLEN(b, 0);
	}

	public static int STRLEN(String src) {
		return STRLEN(src.getBytes(), 0);
	}
	
	/**
	 * Keeps only the low 8 bits of each char, with no charset lookup. The result has no
	 * terminator.
	 */
	public static byte[] AsciiGetBytes(String s) {
		int l = s.length();
		byte[] bb = new byte[l];
		for(int i=0;i<l;i++) bb[i] = (byte) s.charAt(i);
		return bb;
	}

	/**
	 * The first array receives the result and the third is read. Trailing spaces are trimmed
	 * first, then leading ones: "  AB  " yields the zero-terminated "AB" and returns 2.
	 */
	public static int IgnoreSpace(byte[] src, int sObj, byte[] dest, int dObj, int len) {
		byte[] tmp = new byte[len+1];
		int tLen = IgnoreRightSpace(tmp, 0, dest, dObj, len);
		return IgnoreLeftSpace(src, sObj, tmp, 0, tLen);
	}

	/**
	 * Result goes into the first array and is zero-terminated there, so it needs room for the
	 * trimmed length plus one.
	 */
	public static int IgnoreRightSpace(byte[] src, int sObj, byte[] dest, int dObj, int len) {
		int newsize = STRNCPYWithIgnoreSpace(src, sObj, dest, dObj, len);
		src[sObj+newsize] = 0;
		return newsize;
	}

	/**
	 * Counts leading spaces and shortens len by the same amount, then copies the rest and
	 * terminates it. "  AB" with len 4 yields "AB" and returns 2.
	 */
	public static int IgnoreLeftSpace(byte[] src, int sObj, byte[] dest, int dObj, int len) {
		int off = 0;
		while((dest[dObj+off] == ' ') && (len > 0)) {
			off++;
			len--;
		}

		STRNCPY(src, sObj, dest, dObj+off, len);
		src[sObj+len] = 0;
		return len;
	}

	/**
	 * Copies at most len bytes into a zero-filled scratch buffer, strips trailing spaces there,
	 * then copies the remainder without a terminator.
	 */
	public static int STRNCPYWithIgnoreSpace(byte[] dest, int dObj, byte[] src, int sObj, int len) {
		byte[] tmp = new byte[len+1];

		int newLen = TrimRight(tmp, 0, ' ', STRNCPY(tmp, 0, src, sObj, len));
		STRNCPY(dest, dObj, tmp, 0, newLen);

		return newLen;
	}

	/**
	 * l is the string length, and -1 means measure it. Walking backwards, each chr or zero byte is
	 * zeroed until another byte is met. If the last byte was zeroed, the length is measured again;
	 * otherwise it is the original l. Example: "AB  " with l 4 zeroes indices 3 and 2 and returns
	 * 2.
	 */
	public static int TrimRight( byte[] buffer, int sp, char chr, int l ) {
		if ( l == 0 ) return 0;

		if ( l == -1 ) {
			l = STRLEN( buffer, sp );
			if ( l == 0 ) return 0;
			l = l - 1;
		} else {
			l = l - 1;
		}

		for ( int i = l; i >= 0; i-- ) {
			if ( buffer[ sp + i ] == chr || buffer[ sp + i ] == '\0' )
				buffer[ sp + i ] = 0;
			else
				break;
		}

		l = buffer[ sp + l ] == '\0' ? STRLEN( buffer, sp ) : l + 1;

		return l;
	}

	/**
	 * The first array receives the result and the third is read; a negative len means measure it.
	 * Leading '0' characters are skipped. In money mode the integer part is comma-grouped and any
	 * fraction from the first '.' is appended. The result is written from the start of the first
	 * array, and the byte count is returned.
	 */
	public static int STRNCPYWithIgnoreZeroChar(byte[] src, int sObj, byte[] dest, int dObj, int len, boolean isMoney) {
		int number_off = -1, number_len = 0, srcIdx2;
		if (len < 0)
			len = STRLEN(dest, dObj);

		int end = dObj + len;
		int offset = 0;
		// Example: "001234.50" with len 9 skips two zeros, leaving len 7 starting at '1'.
		while((len > 0) && (dest[dObj+offset] == '0')) {
			offset++;
			len--;
		}
		dObj += offset;

		/* 소수점 처리 */
		if (isMoney == true && dObj < end) {
			if (dest[dObj] == '.') {
				number_off = dObj;
				number_len = end - number_off;
			} else {
				for (srcIdx2 = dObj; srcIdx2 < end; srcIdx2++) {
					if (dest[srcIdx2] == '.') {
						number_off = srcIdx2;
						number_len = end - number_off;
						break;
					}
				}
			}
		}
		/* END 소수점 처리 */

		if (len == 0 || dest[dObj] == '.') {
			// Stepping back one position keeps a single '0' when the field was all zeros, so "000"
			// gives "0", or when the first remaining byte is '.', so "00.5" gives "0.5".
			dObj--;
			len++;
		}

		if(isMoney) {
			String tmp = "";
			byte[] tBytes = new byte[len + 1];

			/* 소수점 처리 */
			if( number_off != -1 ) {
				// Excludes the fraction from the grouped part. In the example, 7 - 3 leaves
				// "1234", which groups to "1,234"; appending ".50" gives "1,234.50", returned as
				// 8.
				len -= number_len;
			}
			/* END 소수점 처리 */

			System.arraycopy(dest, dObj, tBytes, 0, len);
			tBytes[len] = 0;
			tmp = MakeCommaValueFromBytes(tBytes, 0);

			/* 소수점 처리 */
			if( number_off != -1 ) {
				tmp += new String(dest, number_off, number_len);
			}
			/* END 소수점 처리 */
			len = BYTENCPY(src, 0, AsciiGetBytes(tmp), 0, tmp.length());
		} else {
			System.arraycopy(dest, dObj, src, sObj, len);
		}
		return len;
	}

	/**
	 * Null gives null; otherwise the text is read up to the terminator.
	 */
	public static String MakeString(byte[] sData) {
		if (sData == null)
			return null;
		else
			return MakeKSC5601String(sData, 0, STRLEN(sData, 0));
	}
	public static String MakeString(byte[] sData, int nStart) {
		if (sData == null)
			return null;
		else
			return MakeKSC5601String(sData, nStart, STRLEN(sData, nStart));
	}
	/**
	 * Treats each byte of 0x80 or above as the start of a two-byte pair. If the final pair would
	 * run past the end, the last byte is dropped so half a character is never decoded: 'A'
	 * followed by 0xB0 with length 2 decodes only "A". Decoding uses the platform charset.
	 */
	public static String MakeKSC5601String(byte[] szSource, int nStart, int nLength) {
		int cur = nStart;
		int end = nStart + nLength;
		while (cur < end) {
			if ((szSource[cur] & 0xFF) < 0x80) {
				cur++;
			} else {
				cur += 2;
			}
		}
		if (cur > end) {
			nLength--;
		}
		return new String(szSource, nStart, nLength);
	}

	// 특정 Character Remove
	public static byte[] RemoveChar(byte[] source, char removeChar) {
		return RemoveChar(source, 0, removeChar);
	}

	/**
	 * Builds a zero-terminated copy of the string at sObj without any byte equal to the char
	 * narrowed to a byte.
	 */
	public static byte[] RemoveChar(byte[] source, int sObj, char removeChar) {
		int len = STRLEN(source, sObj);
		byte[] dest = new byte[len+1];

		int destPtr = 0;
		for(int i=0;i<len;++i) {
			if(source [sObj+i] != (byte) removeChar) {
				dest[destPtr++] = source[sObj+i];
			}
		}
		dest[destPtr] = 0;
		return dest;
	}

	// 특정 Character를 다른 Character로 Change
	public static byte[] ReplaceChar(byte[] source, int sObj, int len, byte from, byte to, short[] count) {
		short c = 0;
		byte[] dest = CloneBytes(source, sObj, len);

		for(int i=0;i<len;++i) {
			if(dest[i] == from) {
				dest[i] = to;
				++c;
			}
		}
		if( count != null ) count[0] = c;
		return dest;

	}

	/**
	 * 3자리마다 comma(,)를 추가한 ascii byte size로 변경
	 */

	public static String MakeCommaValueFromBytes(byte[] source, int offset) {
		int o = offset;
		byte backup = source[offset];

		if (source[offset] == '-' || source[offset] == '+') {
			offset++;
		}

		int len = STRLEN(source, offset);
		int count3 = len / 3;
		// A length that is a multiple of 3 needs one comma fewer: "123456" gives "123,456".
		if (len % 3 == 0 && count3 > 0) {
			count3--;
		}

		int size = len + count3;
		// A sign was skipped exactly when these two bytes differ, and it needs one more output
		// byte.
		if (source[offset] != source[o]) {
			++size;
		}

		byte[] dest = new byte[size];

		for (int i = 0; i < count3; i++) {
			int destBegin = size - (i + 1) * 3 - i;
			int sourceBegin = offset + len - (i + 1) * 3;
			System.arraycopy(source, sourceBegin, dest, destBegin, 3);
			dest[destBegin - 1] = ',';
		}

		System.arraycopy(source, offset, dest, size - len - count3, len
				- count3 * 3);
		if (offset != o) {
			dest[0] = backup;
		}

		return new String(dest);
	}
	public static String MakeCommaValueFromStr(String value) {
		return MakeCommaValueFromBytes(AsciiGetBytes(value), 0);
	}
	public static String MakeCommaValueFromNum(int value) {
		return MakeCommaValueFromBytes(AsciiGetBytes(String.valueOf(value)), 0);
	}
	public static String MakeCommaValueFromlong(long value) {
		return MakeCommaValueFromBytes(AsciiGetBytes(String.valueOf(value)), 0);
	}

	/**
	 * Returns null rather than an empty array when d is empty.
	 */
	public static final byte[] CloneBytesArray(byte[] d){
        int l = d.length;
        if(l == 0) return null;
        byte[] dd = new byte[l];
        System.arraycopy(d, 0, dd, 0, l);
        return dd;
	}
	public static final byte[] CloneBytes(byte[] d, int offset, int l) {
		byte[] dd = new byte[l];
		System.arraycopy(d, offset, dd, 0, l);
		return dd;
	}
	/**
	 * Returns a new array of newCount elements with the first min(oldCount, newCount) elements
	 * copied from offset. A null d gives an all-default array. The two routines below follow the
	 * same rule.
	 */
	public static final byte[] ReallocBytes(byte[] d, int offset, int oldCount, int newCount) {
		byte newArr[] = new byte[newCount];
		if(d != null) System.arraycopy(d, offset, newArr, 0, Math.min(oldCount, newCount));
		return newArr;
	}
	public static final int[ ] ReallocIntArray(int[ ] d, int offset, int oldCount, int newCount) {
		int newArr[] = new int [newCount];
		if(d != null) System.arraycopy(d, offset, newArr, 0, Math.min(oldCount, newCount));
		return newArr;
	}
	public static final Object[] ReallocObjects (Object[] d, int offset, int oldCount, int newCount) {
		Object[] newArr = new Object[newCount];
		if(d != null) System.arraycopy(d, offset, newArr, 0, Math.min(oldCount, newCount));
		return newArr;
	}
	/**
	 * Copies up to the terminator into an array one byte longer and terminates it; null gives
	 * null.
	 */
	public static byte[] STRDUP(byte[] src) {
		if (src == null) {
			return null;
		}
		int len = STRLEN(src, 0);
		byte[] dest = new byte[len+1];
		System.arraycopy(src, 0, dest, 0, len);
		dest[len] = 0;
		return dest;		
	}

	// 16진수 문자 두 개를 한 바이트로 묶는다.
	public static boolean PackData(byte[] bySecCode, int siSecCodeIdx, byte[] bySecData, int siSecDataIdx, int size ) {
		// size counts output bytes, so 2*size characters are read from siSecDataIdx. 'A'-'Z' and
		// 'a'-'z' map from 10 upward, and any other byte has '0' subtracted: "1F" becomes 0x1F.
		// Returns true in every case.
		int end = siSecCodeIdx + size;

		for( int k = siSecCodeIdx ; k < end ; k++ ) {
			int hi = Util.BytesToInt(bySecData , siSecDataIdx , 1 );
			if( hi >= 0x41 && hi <= 0x5A ) hi = hi - 65 + 10;
			else if( hi >= 0x61 && hi <= 0x7A ) hi = hi - 97 + 10;
			else hi -= 48;

			int lo = Util.BytesToInt(bySecData , siSecDataIdx+1 , 1 );
			if( lo >= 0x41 && lo <= 0x5A ) lo = lo - 65 + 10;
			else if( lo >= 0x61 && lo <= 0x7A ) lo = lo - 97 + 10;
			else lo -= 48;
			
			bySecCode[ k ] = (byte)(hi << 4 | lo);
			
			siSecDataIdx += 2;
		}
		return true;
	}
	
	/**
	 * Each input byte becomes two lowercase hex characters, high nibble first, so k advances by
	 * two per byte: 0xA5 writes 'a','5'.
	 */
	public static void UnPackData(byte[] bySecCode, int siSecCodeIdx, byte[] bySecData, int siSecDataIdx, int size ) {
		for( int i = siSecDataIdx, k = siSecCodeIdx, j = 0 ; j < size ; i++, j++, k++ ) {
			bySecCode[ k ] = (byte)((bySecData[ i ] >> 4) & 0x0f);
			bySecCode[ k ]  = (byte)(0x0f & bySecCode[ k ]);
			bySecCode[ k ]  = (bySecCode[ k ] > 0x09) ? (byte)(bySecCode[ k ]- 10 + 'a') : (byte)(bySecCode[ k ] + '0');

			bySecCode[ ++k ] = (byte)(0x0f & bySecData[ i ]);
			bySecCode[ k ]  = (bySecCode[ k ] > 0x09) ? (byte)(bySecCode[ k ]- 10 + 'a') : (byte)(bySecCode[ k ] + '0');
		}
	}

	public static boolean isEmpty( String s ) {
		return s == null || s.length() == 0;
	}

	/**
	 * Null or empty gives null. An odd trailing character is ignored, and non-hex pairs throw
	 * NumberFormatException.
	 */
	public static byte[] HexToBytes(String src)
	{
		if (src == null || src.length() == 0) return null;
		byte[] buff = new byte[src.length()/2];
		for(int i = 0; i < buff.length; i++)
		{
			buff[i] = (byte)Integer.parseInt(src.substring(i*2, i*2+2), 16);
		}
		return buff;
	}

	public static final void DumpPacket(String title, byte[] string, int len) {
		DumpPacket (title, string, 0, len);
	}

	/**
	 * Each row covers 16 bytes: an 8-digit hex offset relative to packetOff, hex pairs with a
	 * space after every odd absolute index, blanks past the end, then '|' and the bytes as text
	 * with unprintable ones shown as '.'.
	 */
	public static final void DumpPacket(String title, byte[] string, int packetOff, int len) {
		String line = "";
		byte[] appendCharBuff = new byte[17];

		int endPacket = len + packetOff;

		LOG.info(title+"()================================= ,size={ ["+endPacket+"]");
		for(int i=packetOff;i<endPacket;i+=16) {
			for(int j=i;j<i+16;j++) {
				String dword = "  ";

				if(j < endPacket){
					dword = Integer.toHexString((int)string[j] & 0xFF);
					if(dword.length () < 2) dword = "0" + dword;
				}
				line += dword;
				if((j%2) != 0) line += ' ';
			}
			line += "   |";

			// The text buffer is reset to spaces for each row. STRNCPY stops at a zero byte, so
			// from a row's first zero on, the text column shows spaces.
			MEMSET(appendCharBuff, 0, PADDING , 17);

			if(i+16 < endPacket) STRNCPY(appendCharBuff, 0, string, i , 16);
			else STRNCPY(appendCharBuff, 0, string, i , endPacket - i);

			for(int k=0;k<16;k++) {
				int c = Util.BytesToInt(appendCharBuff, k , 1);
				if(toPrintableByte(c) == 0) appendCharBuff[k] = '.';
				
			}
			
			// The offset is right-aligned into a zero-filled field, so row offset 0x30 prints
			// "00000030".
			StringBuffer offset = new StringBuffer("00000000");
			
			String lineNo = Integer.toHexString(i - packetOff);

			// 0으로 채운 버퍼에 오프셋을 오른쪽 정렬로 넣는다.

			int bufferLength = offset.length();
			int lineNoLength = lineNo.length();
			for(int c=1; c<=lineNoLength; c++){
				offset.setCharAt(bufferLength -c, lineNo.charAt(lineNoLength-c));
			}
			
			offset.append("  ");			
			line = offset.toString() + line
			+ new String(appendCharBuff);

			LOG.info(line);
			line = "";
		}
		LOG.info(" ================================= }" + title + "() end!");
	}

	/**
	 * Bytes below 0x20 and the byte 0x25 map to 0, which DumpPacket replaces with '.'.
	 */
	private static int toPrintableByte(int c)
	{
		if( c < 0x20 ) return 0x00;
		else if( c == 0x25 ) return 0x00;
		return c;
	}
	
	/**
	 * Returns false when every character equals the first, or when each character differs from the
	 * first by exactly its position, up or down, as in "1234" or "4321". Otherwise it returns
	 * true. Traces: "1111" gives false, "1357" gives true, "1235" gives true at the third step. A
	 * single character gives false.
	 */
	public static boolean IsPINSuitable(byte[] pin) {
		short i, len;
		boolean isSameNumber = false;
		boolean isSequentialNumber = false;
		char basePinNumber;

		len = (short)Util.STRLEN(pin);
		basePinNumber = (char) pin[0];

		for(i = 1; i < len; i++) {
			if(basePinNumber != (char)pin[i]) {
				isSameNumber = true;
				break;
			}
		}

		if(isSameNumber == false) return false;

		for(i = 0; i < len - 1; i++) {
			short pinDiff = (short)(pin[0] - pin[i+1]);

			if(pinDiff != (i+1) && pinDiff != -(i+1)) {
				isSequentialNumber = true;
				break;
			}
		}

		if(isSequentialNumber == false) return false;
		return true;
	}

	
	/**
	 * ByteBuffer starts big-endian, so putInt already writes the most significant byte first:
	 * 0x01020304 becomes {1,2,3,4}.
	 */
	public static byte[] intToByteArray(int nValue) {
	    ByteBuffer byteBufferObj = ByteBuffer.allocate(4);
	    byteBufferObj.putInt(nValue);
	    byteBufferObj.order(ByteOrder.BIG_ENDIAN);
	        
	    return byteBufferObj.array();
	}
	
	
	/**
	 * Takes the last four bytes, left-padding shorter input with zeros: {0x01,0x02} gives 0x0102,
	 * which is 258.
	 */
	public static int byteArrayToInt(byte[] bufArr) {
	    ByteBuffer byteBufferObj = ByteBuffer.allocate(4);
	    byteBufferObj.order(ByteOrder.BIG_ENDIAN);

	    byte[] bTmp = new byte[4];
	    for(int i = 0; i < 4; i++) {
	    	if(bufArr.length + i < 4) bTmp[i] = 0x00;
	    	else bTmp[i] = bufArr[bufArr.length + i - 4];
	    }

	    ByteBuffer b = ByteBuffer.wrap(bTmp);
	    b.order(ByteOrder.BIG_ENDIAN);

	    return b.getInt();
	}
	
	/*
	 * 2000.01.01 00:00:00 부터 현재까지의 대략적인 시간을 초 단위로 구함
	 */
	public static int getTime() {
		// Approximate seconds: 365-day years and 30-day months, with the zero-based month index as
		// the month count, since +1 and -1 cancel. One year and one month past the base therefore
		// contribute 31536000 + 2592000. Uses the default time zone.
		int result;
		Calendar today = Calendar.getInstance();
		result = (today.get(Calendar.YEAR) - 2000) * 31536000;
		result += (today.get(Calendar.MONTH) + 1 - 1) * 2592000;
		result += (today.get(Calendar.DAY_OF_MONTH) - 1) * 86400;
		result += today.get(Calendar.HOUR_OF_DAY) * 3600;
		result += today.get(Calendar.MINUTE) * 60;
		result += today.get(Calendar.SECOND);
		
		return result;
	}
	
	/**
	 * 현재 날짜를 yyyyMMdd형식으로 받는다.
	 */
	public static void getCurrentDate(byte[] date){
		getCurrentDate(date, 0);
	}
	
	/**
	 * Writes eight "yyyyMMdd" digits and a zero at offset+8, so the caller needs DATE_LENGTH bytes
	 * from offset.
	 */
	public static void getCurrentDate(byte[] date, int offset){
		Calendar today = Calendar.getInstance(TimeZone.getDefault());
		writeCurrentDate( today, date, offset );
	}

	
	private static void writeCurrentDate( Calendar today, byte[] date, int offset ) {
		final StringBuffer mmddyyyy = new StringBuffer(14);
		mmddyyyy.append(today.get(Calendar.YEAR));
		
		// Calendar months are zero-based, hence +1. Single-digit months and days get a leading
		// '0'.
		int zint = today.get(Calendar.MONTH) + 1;
		if (zint < 10){
			mmddyyyy.append('0');
		}
		
		mmddyyyy.append(zint);
		zint = today.get(Calendar.DAY_OF_MONTH);
		if (zint < 10){
			mmddyyyy.append('0');
		}
		
		mmddyyyy.append(zint);
		String tmp = mmddyyyy.toString();
		BYTENCPY(date, offset, tmp.getBytes(), 0, DATE_LENGTH-1);
		date[offset+DATE_LENGTH-1] = '\0';
	}

	
	/**
	 * time is in epoch milliseconds; the date is always written at offset 0.
	 */
	public static void getDate(long time, byte[] date){
		Calendar today = Calendar.getInstance(TimeZone.getDefault());
		today.setTime(new Date(time));
		writeCurrentDate(today, date, 0);
	}
	
	public static long GET_SECONDS()
	{
		// Returns the current time as epoch milliseconds.
		return Calendar.getInstance(TimeZone.getDefault()).getTime().getTime();
	}
	
	public static long TIME_DAY(int day)
	{
		long t = 0;
		// The long literals keep the multiplication in long, and the result is milliseconds: day 1
		// gives 86400000.
		t = day * 24L * 60L * 60L;
		t *= 1000;
		return t;
	}

	public static long TIME_HOUR(int hour)
	{
		long t = 0;
		// Milliseconds per hour count: hour 1 gives 3600000.
		t = hour * 60L * 60L;
		t *= 1000;
		return t;
	}
	
	/**
	 * DATE 길이
	 */
	public static final int DATE_LENGTH = 9;

	/**
	 * SEED 연산 횟수
	 */
	public static final int SEED_OPERATION_NUM = 5;
	
	public static final String newStringUTF8 (byte[] data, int offset, int length){
		// euc-kr로 decode한 뒤 utf-8 바이트로 다시 문자열을 만든다.
		String buf;
		try {
			// Decodes as EUC-KR and re-encodes as UTF-8, then builds a String from those bytes
			// with the platform charset. Null is returned if a charset is unsupported, and the
			// result is trimmed.
			buf = new String(new String(data, offset, length, "euc-kr").getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		return buf.trim();
	}
	
	public static final int encodingUTF8andInteger (byte[] data, int offset, int length){
		String buf;
		// The trimmed text is parsed only if every char is a digit, so signs, blanks and empty
		// text give 0. Digit strings beyond the int range throw NumberFormatException.
		buf = new String(data, offset, length).trim();
		int nTime = isDigit(buf) ? Integer.parseInt(buf) : 0;
		return nTime;
	}
	
	/**
	 * Encodes data as EUC-KR into a space-padded field of length bytes and returns length. Zero
	 * length or null data writes nothing and returns 0.
	 */
	public static final int byteArrayToEuckrWithSpace (String data, byte[] dest, int offset, int length) throws UnsupportedEncodingException{
		if( length == 0 || data == null ) {
			return 0;
		}
		
		byte[] tmp = data.getBytes("euc-kr");
		STRNCPYToSpace( dest, offset, tmp, 0, length );
		return length;
	}
	
	public static boolean isDigit(String str){
		char[] c = str.toCharArray();		
		// Any non-empty string whose chars all satisfy Character.isDigit counts; there is no
		// length limit.
		if(str.equals("")){		// 빈 문자열은 정수가 아님
			return false;
		} else {
			for(int i=0; i<c.length; i++){
				if(!Character.isDigit(c[i])){
					return false;
				}
			}
			return true;
		}
	}
	
	public static String getYearMonthDay(int gamount){
		// Steps back gamount months from the current month, wrapping month 1 to 12 of the previous
		// year, and returns "yyyyMM". Example: month 2 with gamount 3 passes 1 and 12 and ends at
		// 11 of the previous year.
		boolean bFlag = true;		
		int year = ATOI(getYearMonthDay("yyyy"));		
		int mon  = Util.getDateType(1);
		for(int i=0; bFlag == true && i < gamount; i++){
			if(mon <= 1){
				mon = 12; year = year -1;
			} else {
				mon = mon-1;
			}
		}
		
		String rtn_date = Integer.toString(year);
		
		if(mon < 10){
			rtn_date += "0";
		}
		rtn_date += Integer.toString(mon);
		
		return rtn_date;
	}
	
	public static String getYearMonthDay(String format){
		// Formats the current time in the default locale and time zone.
		return (new SimpleDateFormat(format)).format(new Date());
	}
	
	public static int getDateType(int gubun){
		// Reads two digits at index gubun*2+2 of "yyyyMMdd": gubun 1 gives the month, 2 the day,
		// and 0 the last two digits of the year.
		int rtnVal = 0;
		String date = getYearMonthDay("yyyyMMdd");
		if(date == null) 
			return rtnVal; 
		byte[] tmp = new byte[2];
		Util.MEMSET(tmp, 0, (byte)' ', 2);
		System.arraycopy(date.getBytes(), (gubun*2)+2, tmp, 0, 2);
		
		rtnVal = ATOI(tmp);
		
		return rtnVal;	
	}	

	public static String getMoneyString(int amount){
	    return getMoneyString(amount, "거래금액 ");
	}
	public static String getMoneyString(int amount, String title){
	    return getMoneyString(amount, title, " 원");
	}

	public static String getMoneyString(int amount, String title, String won){
	    StringBuffer sb = new StringBuffer();
	    // "#,##0" groups thousands and always shows at least one digit: -1500 gives "-1,500" and 0
	    // gives "0", between title and won.
	    DecimalFormat decimalFormat = new DecimalFormat("#,##0");
	    sb.append(title).append(decimalFormat.format((double) amount)).append(won);
	    return sb.toString();
	}

	/**
	 * Builds a fixed field: str is cut to len chars, written in the platform charset and
	 * zero-filled up to len. The padding is counted in chars, so multi-byte characters make the
	 * result longer than len. A null str gives len zeros, and len <= 0 gives null.
	 */
	public static byte[] getByteString (String str, int len) throws IOException{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		int limit;

		if( len <= 0 ) {
			return null;
		}
		
		if( str == null ) {
			limit = 0;
		} else {
			limit = str.length();
		}

		if( limit > len ) {
			limit = len;
			str = str.substring(0, len);
		}

		if( str != null ) {
			baos.write(str.getBytes());
		}
		
		for( ; limit < len ; ++limit ) {
		    baos.write(0);
		}
		byte[] rtnval = baos.toByteArray();
		baos.close();
		return rtnval;
	}

	
	//입력 바이트 배열의 실제 길이(한글 포함)가 얼마나 되는가 
	public static int getByteStringLen (byte[] bytes){
		// Decodes with the platform charset before counting.
		return getByteStringLen(new String(bytes));
	}
	
	//입력 문자열의 실제 길이(한글 포함)가 얼마나 되는가
	public static int getByteStringLen (String str){
		// Hangul syllables U+AC00..U+D7A3 count 2 and every other char counts 1: "가A" gives 3.
		int length = 0;
	    for( int index = 0 ; index < str.length(); index++){
	        char value = str.charAt(index);
	        if(value >= 0xac00 && 0xd7a3 >= value) length += 2;
	        else length ++;
	    }
	    return length;
	}
	
	/**
	 * Gives the same total as getByteStringLen: each char counts 1 except Hangul syllables, which
	 * count 2. The three counters only split chars into classes.
	 */
	public static final int getByteSizeToComplex( String str ) {
		int count;

		int count1 = 0;
		int count2 = 0;
		int count3 = 0;
		
		char[] ch = str.toCharArray();
		for( int cc=0 ; cc < ch.length ; cc++ ) {
			if( ch[cc] >= 'A' && ch[cc] <= 'z' ) {
				count1++;
			} else if( ch[cc] >= 0xac00 && ch[cc] <= 0xd7a3 ) {
				count2 += 2;
			} else {
				count3++;
			}
		}
		
		count = count1 + count2 + count3;
		
		return count;
		
	}
	
	public static String getHexString(byte[] data) {
        StringBuffer hexString = new StringBuffer();

        for (int i = 0; i < data.length; i++)
               hexString.append(Integer.toString((data[i] & 0xff) + 0x100, 16).substring(1));
        String strHexString = hexString.toString();
        
        return strHexString;
	}

	public static String getHexChar(byte data) {
	  // Single-byte form of the same formatting: 0x0A gives "0a".
	  return Integer.toString((data & 0xff) + 0x100, 16).substring(1);
	}
	
	/**
	 * 랜덤 8자리 숫자 생성
	 */
	public static String getRandom(){
		// nextInt gives 0..99999999, left-padded with '0' to eight chars: 42 gives "00000042". A
		// new Random is made on each call.
		Random random = new Random();
		int ican = random.nextInt(100000000);
		String rt = "";
		rt = "" + ican;
			
		//길이가 8개가 아니면 8개로 만듬
		if (rt.length() != 8){
			int p = 8 - rt.length();
			if (p > 0){
				for (int i = 0; i < p; i++) {
					rt = "0" + rt;
				}
			}
		}
		
		return rt;
	}
	/**
	 * 
	 * MD5 해시함수 사용
	 */
	public static byte[] makeHashMD5 (String password)
	{
		// Null or empty input gives null. Otherwise the platform-charset bytes are hashed to a
		// 16-byte digest. Any exception is printed and null is returned.
		if (password != null && password.length() != 0) {

			byte[] returnValue = null;

			try {

				MessageDigest md5 = MessageDigest.getInstance("MD5");
				md5.update(password.getBytes());
				returnValue = md5.digest();

			} catch (Exception e) {
				e.printStackTrace();
			}

			return returnValue;

		} else {
			return null;
		}
	}
	
	public static byte[] makeHashMD5 (byte[] password)
	{
		// Byte-array form with the same empty, null and failure handling.
		if( password != null && password.length != 0 ) {
			byte[] returnValue = null;
			try {
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				md5.update(password);
				returnValue = md5.digest();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return returnValue;
		} else {
			return null;
		}
	}
	
	public static byte[] hexStringToByteArray(String s) {
	    int len = s.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        // Each pair of characters in either case becomes one byte, and an odd length throws at
	        // charAt(i+1).
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                             + Character.digit(s.charAt(i+1), 16));
	    }
	    return data;
	}
	
	public static String byteArrayToHexString(byte[] data) {
        // Gives the same lowercase two-digit output as getHexString, built by string
        // concatenation.
        String strHexString = "";
        for (int i = 0; i < data.length; i++)
				strHexString += Integer.toString((data[i] & 0xff) + 0x100, 16).substring(1);
        return strHexString;
	}
}
