/*
 * Implements the client side of a record-based secure channel built on SEED-CBC and HMAC-SHA1.
 * keyInit builds the first handshake message, which carries a random client value, a SHA-1 hash of
 * the server certificate and a fresh 48-byte secret encrypted to that certificate. keyFinal parses
 * the server reply and does one of two things. It either adopts a replacement certificate and
 * returns -100, or it takes a session id, expands the secret into MAC secrets, keys and IVs,
 * checks the server's handshake MAC and returns 1. After that, encrypt/encryptEx and
 * decrypt/decryptEx frame, pad, encrypt and MAC records using the shared keys and the two sequence
 * counters. Failures set mLastErrorCode and mLastErrorString inherited from SKDefine, which each
 * public entry point clears first through reset().
 */
package com.dalronia.openpass.sksystemcrypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SKSecureChannel extends SKDefine 
{
	/**
	 * Static, so it switches every instance at once. When true, padding leaves room for one extra
	 * pad-length byte so the total is a multiple of 16. The version byte in headers becomes 0x01
	 * instead of 0x04, and decryption caps the last padding byte at 0x0f instead of 0x10.
	 */
	public static  boolean isKSCAndSinhanBank_EITC = false;/** 보안서버 구축 가이드를 따르는 보안 채널 사용시 true, 이 가이드를 따르지 않을 경우 무조건 false */
	public static  int numByte = 2;                     /** byte 나누기 , length 2byte 기본*/
	/**
	 * Read only by decrypt, which then delegates to decryptEx; the encrypt side never consults it,
	 * so callers must pick encrypt or encryptEx themselves to match.
	 */
	public static  boolean mIsLength4Byte = false;      /** lenthBye 가변 에 따른 구분 자 */
	
	/**
	 * Server certificate that keyInit RSA-encrypts mSecret to; a content-type 10 reply in keyFinal
	 * replaces it.
	 */
	private byte[] mCertificate;
	/**
	 * 20-byte SHA-1 of mCertificate, or all zeros when there is no certificate; sent at offset 32
	 * of the keyInit message.
	 */
	private byte[] mCertHash;
	/**
	 * 48 random bytes made in keyInit; keyFinal uses it as the HMAC key that yields the
	 * pseudo-random key for expansion.
	 */
	private byte[] mSecret;
	/**
	 * Session id taken from the server reply in keyFinal; written into every outgoing record and
	 * compared byte by byte in every incoming one.
	 */
	private byte[] mSid;
	/**
	 * Copy of the keyInit message without its 5-byte header; keyFinal prepends it to the server
	 * reply when checking the handshake MAC, so keyInit must run before keyFinal.
	 */
	private byte[] mHsKeyInit; 		      // handshake 용
	/**
	 * The six key fields below are cut from the 104-byte expansion in keyFinal at offsets 0, 20,
	 * 40, 56, 72 and 88.
	 */
	private byte[] mClientMacSecret;
	private byte[] mServerMacSecret;
	private byte[] mClientKey;
	private byte[] mServerKey;
	private byte[] mClientIv;
	private byte[] mServerIv;
	/**
	 * Incremented before each record is built, so the first record after keyFinal carries 1.
	 */
	private int mClientSeq;
	/**
	 * Last sequence number accepted from the server; an incoming record must carry a strictly
	 * larger one.
	 */
	private int mServerSeq;	
	private SKSystemRandom mRandom;
	
	String svrCertPath = null;
	
	
	/**
	 * Without a certificate, keyInit later sends a zero hash and no encrypted secret.
	 */
	public SKSecureChannel()
	{
		mCertificate = null;
		mCertHash    = null;
		mSecret      = null;
		mSid         = null;	
		mHsKeyInit =  null;
		mClientMacSecret = null;
		mServerMacSecret = null;
		mClientKey = null;
		mServerKey =  null;
		mClientIv  =  null;
		mServerIv  =  null;
		mClientSeq = 0;
		mServerSeq = 0;
		mRandom =  null;
		
		mRandom = new  SKSystemRandom();
	}
	/**
	 * Copies the array so later changes by the caller do not reach the channel; a null argument
	 * throws NullPointerException on the length access.
	 */
	public  SKSecureChannel(byte[] serverCertificate)
	{
		mCertificate = null;
		mCertHash    = null;
		mSecret      = null;
		mSid         = null;	
		mHsKeyInit =  null;
		mClientMacSecret = null;
		mServerMacSecret = null;
		mClientKey = null;
		mServerKey =  null;
		mClientIv  =  null;
		mServerIv  =  null;
		mClientSeq = 0;
		mServerSeq = 0;
		
		mRandom =  null;
		
		mCertificate = new byte[serverCertificate.length];
		System.arraycopy(serverCertificate, 0, mCertificate, 0, serverCertificate.length);
		mRandom = new  SKSystemRandom();
	}
	
	public  byte[] getSid() {
		return   mSid;
	}
	/**
	 * The path is read once here; later keyInit calls use only the bytes kept in mCertificate.
	 */
	public  SKSecureChannel(String serverCertificateFilePath)
	{
		mCertificate = null;
		mCertHash    = null;
		mSecret      = null;
		mSid         = null;	
		mHsKeyInit =  null;
		mClientMacSecret = null;
		mServerMacSecret = null;
		mClientKey = null;
		mServerKey =  null;
		mClientIv  =  null;
		mServerIv  =  null;
		mClientSeq = 0;
		mServerSeq = 0;
		
		mRandom =  null;
		
		svrCertPath = serverCertificateFilePath;
 		
		byte[] serverCertificate = null;
		try {
			serverCertificate = readFile(serverCertificateFilePath);
		} catch (Exception e) {
			// Any read failure leaves mCertificate null but still creates the random source, so
			// clear and keyInit keep working in no-certificate mode.
			mRandom = new  SKSystemRandom();
			return;
		}
		
		mCertificate = new byte[serverCertificate.length];
		System.arraycopy(serverCertificate, 0, mCertificate, 0, serverCertificate.length);
		mRandom = new  SKSystemRandom();
	}
	
	/**
	 * Wipes a working buffer by passing it to mRandom.nextBytes, so plaintext copies do not stay
	 * in memory; the random source is created lazily if a constructor path left it null.
	 */
	private void clear(byte[] b)
	{
		if (b != null) {
			if (mRandom == null){
				mRandom = new   SKSystemRandom();
			}
			mRandom.nextBytes(b);
		}
	}
	
	/**
	 * RSA-encrypts mSecret with the stored certificate; called only from keyInit, after mSecret
	 * has been filled.
	 */
	private  byte[] encrypt()
	{
		SKSystemRSA rsa = new SKSystemRSA();
		
		return rsa.encryptWithCertificate(mSecret, mCertificate);
	}
	
	/**
	 * SHA-1 yields 20 bytes, which the fixed 20-byte sizes for mCertHash and the handshake check
	 * rely on.
	 */
	private byte[] getHash(byte[] string)
	{
		SKSystemHash hash = new  SKSystemHash("SHA1");
		return  hash.doHash(string);
	}
	
	
	/**
	 * Expands secret into len bytes, TLS P_hash style. A(1) = HMAC(secret, vector); each block is
	 * HMAC(secret, A(i) || vector), then A(i+1) = HMAC(secret, A(i)). The output is rounded up to
	 * whole 20-byte blocks: for len 104, mod is 4, so seqLen is 120 and six blocks are produced,
	 * of which the caller uses the first 104.
	 */
	private  byte[] pHash(int len, byte[] secret, byte[] vector)
	{
		byte[] Ai = this.getMac(secret, vector);
		int seqLen = len;
		int mod = seqLen % 20;
		if (mod != 0) seqLen = seqLen + (20-mod);
		byte[] buff  = new byte[seqLen];
		byte[] cInput = new byte[20+vector.length];
		int p_start = 0;
		
		while (true) {
			System.arraycopy(Ai,0,cInput,0,20);
			System.arraycopy(vector,0,cInput,20,vector.length);
			
			byte[] tmp = this.getMac(secret,cInput);      
			System.arraycopy(tmp,0,buff,p_start,20);
			
			p_start += 20;
			if (seqLen <= p_start) break;
			
			Ai = this.getMac(secret, Ai);  			
		}
		return buff;
	}
	
	/**
	 * Returns null for a zero-length file rather than an empty array; the size comes from
	 * File.length cast to int.
	 */
	private  byte[] readFile(String filePath) throws IOException
	{
		if (filePath == null || filePath.length() == 0)
			throw new IOException("invalid path");
		
		File f = new File(filePath);
		if(!f.exists())
			throw new IOException("no exist file");
		
		int size = (int)f.length();
		byte[] tmpBuf;
		if(size  ==0)
			tmpBuf = null;
		else
		{
			tmpBuf = new byte[size];
			FileInputStream inp =  new FileInputStream(filePath);
			inp.read(tmpBuf);
			inp.close();
		}
		
		return tmpBuf;
	}
	
	/** Description:  암호화 전송 데이터 생성
	 *  @param  plain: 암호화할 데이터
	 *  @return        : 암호화된 데이터(base64로 인코딩 해서 넘김)
	 */
	public  String encryptB64(byte[] plain)
	{
		// Wraps the two-byte-length record from encrypt(byte[]) in base64 text.
		byte[] record = encrypt(plain);
		return new String(SKUtil.bin2b64(record));
	}
	
	/**
	 * Description: encrypt 암호화한다. (length 필드 2byte 레코드)
	 *
	 *  @param plain		평문
	 *
	 *  @return 암호화한 레코드 , 실패 시 null
	 *  
	 */ 
	public  byte[] encrypt(byte[] plain) 
	{
		// The session id, client key, IV and MAC secret must already be set by a keyFinal that
		// returned 1; this method dereferences them directly.
		reset();
		
		if (plain == null || plain.length == 0) 
		{
			mLastErrorCode = -216;
			mLastErrorString = "Invalid Input";
			return null;
		}
		
		// The plaintext length must fit the 2-byte length field inside the encrypted block.
		if (plain.length >= 65536)  
		{
			mLastErrorCode = -216;
			mLastErrorString = "Input is too large (more than 64K)";
			return null;
		}
		int iPad = 0;
		int kscFlag = 0;
		
		if (isKSCAndSinhanBank_EITC)
			kscFlag = 1;
		
		// Seq(4) + Len(2)
		int n = plain.length + (4 + 2);
		// With plain of 10 bytes, n is 16. Normally iPad = 16 - 0 = 16, so a whole block of value
		// 16 is appended, giving 32 bytes. In guide mode iPad = (16 - 17 % 16) % 16 = 15, and 16
		// bytes of value 15 are written, again giving 32. Normal mode therefore always adds 1 to
		// 16 bytes.
		if (isKSCAndSinhanBank_EITC)
			iPad = (16 - (n + 1) % 16) % 16;
		else
			iPad = (16 - n % 16);
		
		byte[] buff = new byte[plain.length + (4 + 2 + iPad + kscFlag)];
		
		// Pre-increment makes the counter match the value sent, and each call consumes one number
		// even though nothing stores the record.
		++mClientSeq;
		buff[0] = (byte) ((mClientSeq >> 24) & 0xff);
		buff[1] = (byte) ((mClientSeq >> 16) & 0xff);
		buff[2] = (byte) ((mClientSeq >> 8) & 0xff);
		buff[3] = (byte) (mClientSeq & 0xff);
		buff[4] = (byte) ((plain.length >> 8) & 0xff);
		buff[5] = (byte) (plain.length & 0xff);
		
		System.arraycopy(plain, 0, buff, 6, plain.length);
		
		if (isKSCAndSinhanBank_EITC)
		{
			for (int i = 0; i < iPad + 1; i++)
				buff[plain.length + 6 + i] = (byte) iPad;
		}
		else
		{
			for (int i = 0; i < iPad; i++)
				buff[plain.length + 6 + i] = (byte) iPad;
		}
		SKSeed seed = new SKSeed();
		
		byte[] encrypt = seed.CBCEncrypt(buff, mClientIv, mClientKey);
		
		// Record layout: 5-byte header, 1-byte sid length, sid, 2-byte ciphertext length,
		// ciphertext, 20-byte HMAC. With a 16-byte sid and 32 bytes of ciphertext that is 76
		// bytes, and the MAC starts at offset 56.
		byte[] rec = new byte[8 + mSid.length + encrypt.length + 20];
		rec[5] = (byte) mSid.length;
		
		System.arraycopy(mSid, 0, rec, 6, mSid.length);
		rec[6 + mSid.length] = (byte) ((encrypt.length >> 8) & 0xff);
		rec[6 + mSid.length + 1] = (byte) (encrypt.length & 0xff);
		System.arraycopy(encrypt, 0, rec, 6 + mSid.length + 2, encrypt.length);
		
		// MAC 대상: sid 길이부터 암호문 끝까지
		byte[] temp = new byte[1 + mSid.length + 2 + encrypt.length];
		System.arraycopy(rec, 5, temp, 0, temp.length);
		
		byte[] mac = null;
		mac = getMac(mClientMacSecret, temp);
		System.arraycopy(mac, 0, rec, 8 + mSid.length + encrypt.length, 20);
		
		// Content type 3 marks application data and 2 is the version; decrypt checks both bytes
		// but ignores byte 2.
		rec[0] = 3;
		rec[1] = 2;
		
		if (isKSCAndSinhanBank_EITC)
			rec[2] = 0x01;
		else
			rec[2] = 0x04;           
		
		// The header length counts everything after the 5-byte header: 76 - 5 = 71 in the example.
		int msgLen = 8 + mSid.length + encrypt.length + 20 - 5;
		
		rec[3] = (byte) ((msgLen >> 8) & 0xff); 
		rec[4] = (byte) ((msgLen) & 0xff);
		
		// Only the internal padded copy is wiped; the caller's plain array is left as is.
		clear(buff);
		
		return rec;
	}
	
	/**
	 * Description: encryptEx 암호화한다. (length 필드 4byte 레코드)
	 *
	 *  @param plain		평문
	 *
	 *  @return 암호화한 레코드 , 실패 시 null
	 *  
	 */ 
	public  byte[] encryptEx(byte[] plain) 
	{
		// Same record as encrypt except that the header, plaintext and ciphertext length fields
		// are 4 bytes, so there is no 64K limit; keyFinal must have succeeded first.
		reset();
		
		if (plain == null || plain.length == 0) 
		{
			mLastErrorCode = -216;
			mLastErrorString = "Invalid input";
			return null;
		}
		
		int iPad = 0;
		int kscFlag = 0;
		
		if (isKSCAndSinhanBank_EITC)
			kscFlag = 1;
		
		// Seq(4) + Len(4)
		int n = plain.length + (4 + 4);
		if (isKSCAndSinhanBank_EITC)
			iPad = (16 - (n + 1) % 16) % 16;
		else
			iPad = (16 - n % 16);
		
		byte[] buff = new byte[plain.length + (4 + 4 + iPad + kscFlag)];
		
		++mClientSeq;
		buff[0] = (byte) ((mClientSeq >> 24) & 0xff);
		buff[1] = (byte) ((mClientSeq >> 16) & 0xff);
		buff[2] = (byte) ((mClientSeq >> 8) & 0xff);
		buff[3] = (byte) (mClientSeq & 0xff);
		buff[4] = (byte) ((plain.length >> 24) & 0xff);
		buff[5] = (byte) ((plain.length >> 16) & 0xff);
		buff[6] = (byte) ((plain.length >> 8) & 0xff);
		buff[7] = (byte) (plain.length & 0xff);
		
		System.arraycopy(plain, 0, buff, 8, plain.length);
		
		if (isKSCAndSinhanBank_EITC)
		{
			for (int i = 0; i < iPad + 1; i++)
				buff[plain.length + 8 + i] = (byte) iPad;
		}
		else
		{
			for (int i = 0; i < iPad; i++)
				buff[plain.length + 8 + i] = (byte) iPad;
		}
		SKSeed seed = new SKSeed();
		
		byte[] encrypt = seed.CBCEncrypt(buff, mClientIv, mClientKey);
		
		// The header grows to 7 bytes, so the sid length sits at offset 7. With a 16-byte sid and
		// 32 bytes of ciphertext the record is 12 + 16 + 32 + 20 = 80 bytes, and the header length
		// is 73.
		byte[] rec = new byte[12 + mSid.length + encrypt.length + 20];
		rec[7] = (byte) mSid.length;
		
		System.arraycopy(mSid, 0, rec, 8, mSid.length);
		rec[8 + mSid.length] = (byte) ((encrypt.length >> 24) & 0xff);
		rec[8 + mSid.length + 1] = (byte) ((encrypt.length >> 16) & 0xff);
		rec[8 + mSid.length + 2] = (byte) ((encrypt.length >> 8) & 0xff);
		rec[8 + mSid.length + 3] = (byte) (encrypt.length & 0xff);
		System.arraycopy(encrypt, 0, rec, 8 + mSid.length + 4, encrypt.length);
		
		// MAC 대상: sid 길이부터 암호문 끝까지
		byte[] temp = new byte[1 + mSid.length + 4 + encrypt.length];
		// MAC input starts at offset 7 and runs up to the MAC: 1 + 16 + 4 + 32 = 53 bytes in the
		// example.
		System.arraycopy(rec, 7, temp, 0, temp.length);
		
		byte[] mac = null;
		mac = getMac(mClientMacSecret, temp);
		System.arraycopy(mac, 0, rec, 12 + mSid.length + encrypt.length, 20);
		
		rec[0] = 3;
		rec[1] = 2;
		
		if (isKSCAndSinhanBank_EITC)
			rec[2] = 0x01;
		else
			rec[2] = 0x04;           
		
		int msgLen = 12 + mSid.length + encrypt.length + 20 - 7;
		
		rec[3] = (byte) ((msgLen >> 24) & 0xff);
		rec[4] = (byte) ((msgLen >> 16) & 0xff);
		rec[5] = (byte) ((msgLen >> 8) & 0xff); 
		rec[6] = (byte) ((msgLen) & 0xff);
		
		clear(buff);
		
		return rec;
	}
		
	/**
	 * Description: decrypt (length 필드 2byte 레코드)
	 * 
	 * mIsLength4Byte가 true이면 decryptEx로 처리한다.
	 * 레코드가 올바르지 않을 경우 -217 오류를 설정한다.
	 *
	 *  @param record	복호화할 레코드
	 *
	 *  @return 복호화한 데이타, 실패 시 null
	 *  
	 */ 
	public  byte[] decrypt(byte[] record)
	{
		
		// The flag is checked after reset so decryptEx still starts from a cleared error state.
		reset();
		if (mIsLength4Byte)
			return  decryptEx(record);
		
		
		if (record == null || record.length == 0) 
		{
			mLastErrorCode = -217;
			mLastErrorString = "Invalid Input";
			return null;
		}
		
		if (record.length < 5) 
		{
			mLastErrorCode = -217;
			mLastErrorString = "Invalid message length";
			return null;
		}
		
		int idx = 0;
		// Checks run from cheap to costly, and the MAC is verified before any decryption, so
		// malformed or altered records are rejected without touching the cipher.
		if (record[idx]  !=  3 ) 
		{
			mLastErrorCode = -217;
			mLastErrorString = "Invalid content type";
			return null;
		}
		++idx;
		
		if (record[idx]  !=  2 ) 
		{
			mLastErrorCode = -217;
			mLastErrorString = "Invalid version";
			return null;
		}
		++idx;
		// Byte 2, the variant byte written by encrypt, is skipped without being validated.
		++idx;
		
		int msgLen = ((record[idx++]) & 0xff) << 8;
		msgLen |= (record[idx++] & 0xff);
		
		// The declared length must match the array exactly; trailing or missing bytes are
		// rejected.
		if (msgLen + 5 != record.length) 
		{
			mLastErrorCode = -217;
			mLastErrorString = "Invalid message length";
			return null;
		}
		// The byte is read signed, so a length byte of 0x80 or above becomes negative and cannot
		// equal mSid.length.
		int sidLen = record[idx++];
		if (mSid.length != sidLen) 
		{
			mLastErrorCode = -217;
			mLastErrorString = "Invalid session id length";
			return null;
		}
		// Guarantees room for the sid length byte, sid, 2-byte ciphertext length and 20-byte MAC
		// before any of them are sliced.
		if (msgLen < 1 + sidLen + 2 + 20) 
		{
			mLastErrorCode = -217;
			mLastErrorString = "Invalid message length";
			return null;
		}
		for (int i = 0; i < sidLen; ++i)
		{
			if (record[idx++] != mSid[i]) 
			{
				mLastErrorCode = -217;
				mLastErrorString = "Invalid session id not matched";
				return null;
			}
		}
		// The MAC covers msgLen - 20 bytes starting at offset 5, the same span encrypt hashed; the
		// received MAC is the final 20 bytes.
		byte[] temp = new byte[msgLen - 20];
		System.arraycopy(record, 5, temp, 0, temp.length);
		byte[] mac = getMac(mServerMacSecret, temp);
		for (int i = 0; i < 20; i++) 
		{
			if (mac[i] != record[5 + temp.length + i]) 
			{
				mLastErrorCode = -217;
				mLastErrorString = "Bad mac";
				return null;
			}
		}
		
		// idx now points just past the sid, which is where the 2-byte ciphertext length sits.
		int encLen = (record[idx++] & 0xff) << 8;
		encLen |= (record[idx++] & 0xff);
		
		if (encLen > record.length - idx - 20) 
		{
			mLastErrorCode = -217;
			mLastErrorString = "Invalid encrypted data length";
			return null;
		}
		
		byte[] enc = new byte[encLen];
		System.arraycopy(record, idx, enc, 0, enc.length);
		
		SKSeed se = new SKSeed();
		byte[] dec = se.CBCDecrypt(enc, mServerIv, mServerKey);
		
		if (dec == null || dec.length < 6) 
		{
			mLastErrorCode = -217;
			mLastErrorString = "Invalid decrypted data length";
			return null;
		}
		
		
		// Only the last byte's upper bound is checked; padding is never stripped byte by byte,
		// because the inner length field selects the plaintext.
		if (isKSCAndSinhanBank_EITC)
		{
			if (dec[dec.length - 1] > 0x0f) 
			{
				mLastErrorCode = -217;
				mLastErrorString = "Invalid padding.padLen = " + dec[dec.length - 1];
				return null;
			}
		}
		else
		{
			if (dec[dec.length - 1] > 0x10) 
			{
				mLastErrorCode = -217;
				mLastErrorString = "Invalid padding.padLen = " + dec[dec.length - 1];
				return null;
			}
		}
		
		int seq = 0;
		for (int i = 0; i < 4; i++) 
		{
			int x = (dec[i] & 0xff);
			seq = (seq << 8) | x;
		}
		// Rejects replayed or reordered records. mServerSeq advances only after this check, so a
		// failed record does not consume a number.
		if (seq <= mServerSeq) 
		{
			mLastErrorCode = -217;
			mLastErrorString = "Invalid sequence number";
			return null;
		}
		mServerSeq = seq;
		
		int msglen = (dec[4] & 0xff) << 8;
		msglen |= (dec[5] & 0xff);
		
		// The inner length must fit in what follows the 6-byte sequence and length prefix; any
		// remaining bytes are padding and are dropped.
		if (msglen > dec.length - 6) 
		{
			mLastErrorCode = -217;
			mLastErrorString = "Invalid data length";
			return null;
		}
		
		byte[] msg = new byte[msglen];
		System.arraycopy(dec, 6, msg, 0, msg.length);
		// The decrypted buffer is wiped once the plaintext has been copied out.
		clear(dec);
		
		return msg;
	}
	
	/** Description:  base64로 인코딩된 레코드를 디코딩하여 복호화
	 *  @param    response	: 복호화할 데이터(base64로 인코딩)
	 */
	public  byte[] decryptB64(String response)
	{
		// Goes through decrypt, so the 4-byte routing flag applies here too.
		byte[] record = SKUtil.b642bin(response);
		return  decrypt(record);
	}
	
	/**
	 * Description: decryptEx (length 필드 4byte 레코드)
	 * 
	 * 레코드가 올바르지 않을 경우 -217 오류를 설정한다.
	 *
	 *  @param record	복호화할 레코드
	 *
	 *  @return 복호화한 데이타, 실패 시 null
	 *  
	 */  
	public  byte[] decryptEx(byte[] record)
	{
		reset();
		
		if (record == null || record.length == 0) 
		{
			mLastErrorCode = -217;
			mLastErrorString = "Invalid input";
			return null;
		}
		
		// At least the 7-byte header must be present before its fields are read.
		if (record.length < 7) 
		{
			mLastErrorCode = -217;
			mLastErrorString = "Invalid message length";
			return null;
		}
		
		int idx = 0;
		if (record[idx]  !=  3 ) 
		{
			mLastErrorCode = -217;
			mLastErrorString = "Invalid content type";
			return null;
		}
		++idx;
		
		if (record[idx]  !=  2 ) 
		{
			mLastErrorCode = -217;
			mLastErrorString = "Invalid version";
			return null;
		}
		++idx;
		++idx;
		
		int msgLen = ((record[idx++]) & 0xff) << 8;
		msgLen |= (record[idx++] & 0xff);
		msgLen = msgLen << 8;
		msgLen |= (record[idx++] & 0xff);
		msgLen = msgLen << 8;
		msgLen |= (record[idx++] & 0xff);
		
		// The 4-byte length can reach the int sign bit. A negative msgLen is caught here only if
		// msgLen + 7 happens to mismatch the array length.
		if (msgLen + 7 != record.length) 
		{
			mLastErrorCode = -217;
			mLastErrorString = "Invalid message length";
			return null;
		}
		
		int sidLen = record[idx++];
		if (mSid.length != sidLen) 
		{
			mLastErrorCode = -217;
			mLastErrorString = "Invalid session id length";
			return null;
		}
		// Room for sid length, sid, 4-byte ciphertext length and MAC.
		if (msgLen < 1 + sidLen + 4 + 20) 
		{
			mLastErrorCode = -217;
			mLastErrorString = "Invalid message length";
			return null;
		}
		for (int i = 0; i < sidLen; ++i)
		{
			if (record[idx++] != mSid[i]) 
			{
				mLastErrorCode = -217;
				mLastErrorString = "Invalid session id not matched";
				return null;
			}
		}
		byte[] temp = new byte[msgLen - 20];
		System.arraycopy(record, 7, temp, 0, temp.length);
		byte[] mac = getMac(mServerMacSecret, temp);
		for (int i = 0; i < 20; i++) 
		{
			if (mac[i] != record[7 + temp.length + i]) 
			{
				mLastErrorCode = -217;
				mLastErrorString = "Bad mac";
				return null;
			}
		}
		
		int encLen = (record[idx++] & 0xff) << 8;
		encLen |= (record[idx++] & 0xff);
		encLen = encLen << 8;
		encLen |= (record[idx++] & 0xff);
		encLen = encLen << 8;
		encLen |= (record[idx++] & 0xff);
		
		// A length field with its top bit set decodes as a negative int, which the first test
		// rejects before it is used as an array size.
		if (encLen < 0 || encLen > record.length - idx - 20) 
		{
			mLastErrorCode = -217;
			mLastErrorString = "Invalid encrypted data length";
			return null;
		}
		
		byte[] enc = new byte[encLen];
		System.arraycopy(record, idx, enc, 0, enc.length);
		
		SKSeed se = new SKSeed();
		byte[] dec = se.CBCDecrypt(enc, mServerIv, mServerKey);
		
		// Needs at least the 4-byte sequence and 4-byte length prefix.
		if (dec == null || dec.length < 8) 
		{
			mLastErrorCode = -217;
			mLastErrorString = "Invalid decrypted data length";
			return null;
		}
		
		
		if (isKSCAndSinhanBank_EITC)
		{
			if (dec[dec.length - 1] > 0x0f)
			{
				mLastErrorCode = -217;
				mLastErrorString = "Invalid padding. padLen = " + dec[dec.length - 1];
				return null;
			} 
		}
		else
		{
			if (dec[dec.length - 1] > 0x10)
			{
				mLastErrorCode = -217;
				mLastErrorString = "Invalid padding. padLen = " + dec[dec.length - 1];
				return null;
			}
		}
		
		int seq = 0;
		for (int i = 0; i < 4; i++) 
		{
			int x = (dec[i] & 0xff);
			seq = (seq << 8) | x;
		}
		if (seq <= mServerSeq) 
		{
			mLastErrorCode = -217;
			mLastErrorString = "Invalid sequence number";
			return null;
		}
		mServerSeq = seq;
		
		
		int msglen = ((dec[4] & 0xff) << 8);
		msglen |= (dec[5] & 0xff);
		msglen = msglen << 8;
		msglen |= (dec[6] & 0xff);
		msglen = msglen << 8;
		msglen |= (dec[7] & 0xff);
		
		// Same sign guard as the ciphertext length, since this field is also a full 4 bytes.
		if (msglen < 0 || msglen > dec.length - 8) 
		{
			mLastErrorCode = -217;
			mLastErrorString = "Invalid data length";
			return null;
		}
		
		byte[] msg = new byte[msglen];
		System.arraycopy(dec, 8, msg, 0, msg.length);
		clear(dec);
		
		return msg;
	}

	
	/** Description: keyFinal, base64로 인코딩된 데이터를 디코딩해서 keyFinal(byte[])호출
	 *  @param finalb64  base64로 인코딩된 데이터
	 * <P> @return   성공시 1, 실패 시 음수(ErrorNumber)	
	 * </P>
	 */
	public  int keyFinal(String finalb64) 
	{ 
		// Base64 wrapper; the binary overload does all the parsing.
		byte[] finalHelloServerKey = SKUtil.b642bin(finalb64);
		return keyFinal(finalHelloServerKey);
	}
	
	/**
	 * HMAC-SHA1, 20-byte output, used for record MACs, key expansion and the handshake check.
	 */
	public byte[] getMac(byte[] key, byte[] plain)
	{
		SKSystemHashMac hashMac = new SKSystemHashMac("HmacSHA1");

		return hashMac.getHashMac(key, plain);
	}
	
	/**
	 * Returns 1 when keys are installed and -100 when the server sent a new certificate, in which
	 * case keyInit must be called again to encrypt to it. Every other result is -212 with
	 * mLastErrorString set. The -100 path does not set mLastErrorCode.
	 */
	public  int keyFinal(byte[] finalHelloServerKey)
	{
		reset();
		
		if (finalHelloServerKey == null || finalHelloServerKey.length < 5) 
		{
			mLastErrorCode = -212;
			mLastErrorString = "Invalid input length";
			return mLastErrorCode;
		}
		
		int idx = 0;
		
		// The content type is read now but tested only after the length check, so either branch
		// can trust that 5 + msgLen bytes exist. Bytes beyond that are tolerated here.
		byte contentType  = finalHelloServerKey[idx++];
		if (finalHelloServerKey[idx++] !=  2 ) 
		{
			mLastErrorCode = -212;
			mLastErrorString = "Invalid version";
			return mLastErrorCode;
		}  
		++idx;
		
		int msgLen = ((finalHelloServerKey[idx++]) & 0xff) << 8;
		msgLen |= (finalHelloServerKey[idx++] & 0xff);
		
		if (5 + msgLen > finalHelloServerKey.length) 
		{
			mLastErrorCode = -212;
			mLastErrorString = "Invalid input length";
			return mLastErrorCode;
		}
		if (contentType !=  2) 
		{
			// Type 10 carries a replacement certificate: a profile length byte and profile to
			// skip, a type byte that must be 1, then a 2-byte certificate length and the
			// certificate.
			if (contentType !=  10) 
			{
				mLastErrorCode = -212;
				mLastErrorString = "Invalid content type (" + contentType + ")";
				return mLastErrorCode;
			}
			if (idx >= finalHelloServerKey.length) 
			{
				mLastErrorCode = -212;
				mLastErrorString = "Invalid input length";
				return mLastErrorCode;
			}
			byte profileLen = finalHelloServerKey[idx++];
			// profileLen is a signed byte, so a value of 0x80 or above moves idx backwards; the
			// following test catches a negative index.
			idx += profileLen;
			if (idx < 0 || idx + 3 > finalHelloServerKey.length) 
			{
				mLastErrorCode = -212;
				mLastErrorString = "Invalid input length";
				return mLastErrorCode;
			}
			if (finalHelloServerKey[idx++] !=  1) 
			{
				mLastErrorCode = -212;
				mLastErrorString = "Invalid new profile type";
				return -212;
			}
			int certLen = (finalHelloServerKey[idx++] & 0xff) << 8;
			certLen |= (finalHelloServerKey[idx++] & 0xff);
			if (certLen > finalHelloServerKey.length - idx) 
			{
				mLastErrorCode = -212;
				mLastErrorString = "Invalid certificate length";
				return mLastErrorCode;
			}
			mCertificate = new byte[certLen];
			System.arraycopy(finalHelloServerKey, idx, mCertificate, 0, certLen);
			mCertHash = getHash(mCertificate);
			return -100;
		} 
		else 
		{
			// Bytes 5 and 6 are read next, so at least 7 bytes are needed.
			if (finalHelloServerKey.length < 7) 
			{
				mLastErrorCode = -212;
				mLastErrorString = "Invalid input length";
				return mLastErrorCode;
			}
			if (finalHelloServerKey[idx++] !=  2) 
			{
				mLastErrorCode = -212;
				mLastErrorString = "Invalid version : " + finalHelloServerKey[idx - 1];
				return mLastErrorCode;
			} 
			else 
			{
				// Byte 6 is skipped. Byte 7 is the random length, and the random value itself is
				// passed over here but later fed into the MAC input.
				++idx;
				byte randomLen = finalHelloServerKey[idx++];
				idx += randomLen & 0xff;
				if (idx >= finalHelloServerKey.length) 
				{
					mLastErrorCode = -212;
					mLastErrorString = "Invalid input length";
					return mLastErrorCode;
				}
				byte sidLen = finalHelloServerKey[idx++];
				// Three more bytes must follow the sid for the profile triple, which matches the
				// values keyInit writes at offsets 29 to 31.
				if (idx + (sidLen & 0xff) + 3 > finalHelloServerKey.length) 
				{
					mLastErrorCode = -212;
					mLastErrorString = "Invalid input length";
					return mLastErrorCode;
				}
				mSid = new byte[sidLen & 0xff];
				System.arraycopy(finalHelloServerKey, idx, mSid, 0, sidLen & 0xff);
				idx += mSid.length;
				// 프로토콜 타입(1), 내부 프로토콜 버전(33), 속성(0)
				if (finalHelloServerKey[idx] == 1 && finalHelloServerKey[idx + 1] == 33 && finalHelloServerKey[idx + 2] == 0) 
				{
					idx += 3;
					// Exactly 40 bytes must remain: 20 bytes that go into the key-derivation
					// input, then the 20-byte handshake MAC. With a 20-byte random and a 16-byte
					// sid, idx is 48 here, so the reply must be 88 bytes.
					if (idx + 40 != finalHelloServerKey.length) 
					{
						mLastErrorCode = -212;
						mLastErrorString = "Invalid input length";
						return mLastErrorCode;
					}
					// The header slice runs from offset 7: random length byte, random, sid length
					// byte and sid. In the example that is 20 + 1 + 16 + 1 = 38 bytes, so omac is
					// 58 bytes.
					int hdrLen = (randomLen & 0xff) + 1 + mSid.length + 1;
					byte[] omac = new byte[hdrLen + 20];
					System.arraycopy(finalHelloServerKey, 7, omac, 0, hdrLen);
					System.arraycopy(finalHelloServerKey, idx, omac, hdrLen, 20);
					idx += 20;
					// The handshake transcript is the stored keyInit body plus the server reply
					// from offset 5 up to, but not including, the final 20 MAC bytes. For the
					// 88-byte reply that is 63 bytes, and idx - 5 gives the same 63.
					byte[] key = new  byte[mHsKeyInit.length + idx - 5];
					System.arraycopy(mHsKeyInit, 0, key, 0, mHsKeyInit.length);
					System.arraycopy(finalHelloServerKey, 5, key, mHsKeyInit.length, finalHelloServerKey.length - 20 - 5);
					byte[] handshakeMac = new byte[20];
					System.arraycopy(finalHelloServerKey, idx, handshakeMac, 0, 20);
					// The secret sent in keyInit is first condensed into a 20-byte key, which then
					// drives the 104-byte expansion: two 20-byte MAC secrets and four 16-byte SEED
					// keys and IVs.
					byte[] prk = getMac(mSecret, omac);
					byte[] mastersecret = pHash(104, prk, omac);
					mClientMacSecret = new byte[20];
					mServerMacSecret = new byte[20];
					mClientKey = new byte[16];
					mServerKey = new byte[16];
					mClientIv = new byte[16];
					mServerIv = new byte[16];
					System.arraycopy(mastersecret, 0, mClientMacSecret, 0, 20);
					System.arraycopy(mastersecret, 20, mServerMacSecret, 0, 20);
					System.arraycopy(mastersecret, 40, mClientKey, 0, 16);
					System.arraycopy(mastersecret, 56, mServerKey, 0, 16);
					System.arraycopy(mastersecret, 72, mClientIv, 0, 16);
					System.arraycopy(mastersecret, 88, mServerIv, 0, 16);
					// Both counters restart, so records from an earlier session cannot pass the
					// sequence check in the new one.
					mClientSeq = 0;
					mServerSeq = 0;
					byte[] myMac = null;
					
					// The server MAC is HMAC under the server MAC secret over the SHA-1 of the
					// transcript, so it proves the server derived the same keys from the same two
					// messages.
					myMac = getMac(mServerMacSecret, getHash(key));
					
					for (int i = 0; i < 20; i++) 
					{
						if (handshakeMac[i] != myMac[i]) 
						{
							mLastErrorCode = -212;
							mLastErrorString = "Invalid handshake MAC";
							return  mLastErrorCode;
						}
					}
					return 1;
				} 
				else 
				{
					mLastErrorCode = -212;
					mLastErrorString = "Invalid profile";
					return  mLastErrorCode;
				}
			}
		}
	}

	
		
	/**
	 * Description:  keyInit  통신용 Data 생성
	 * <P> @return   Server로 전송하여야 할 키 교환 data </P>
	 * */
	public  byte[] keyInit()
	{
		// Without a certificate, no secret is made and only the zero hash and a zero length byte
		// are sent.
		byte[] seckeyEnc = null;
		
		if (mCertificate != null) 
		{
			mCertHash = getHash(mCertificate);
			mSecret = mRandom.nextBytes(48);
			seckeyEnc = encrypt();
		} 
		else {
			if (mCertHash == null) 
			{
				mCertHash = new byte[20];
			}
			for (int i = 0; i < 20; i++)  mCertHash[i] = 0;
		}
		
		// 48 fixed body bytes: 3 leading bytes, the 20-byte random, 4 profile bytes, the 20-byte
		// hash and the 1-byte encrypted-secret length.
		int dataSize = 48;
		
		if (seckeyEnc != null)
		{
			dataSize += seckeyEnc.length;
		}
		
		int totalLength = dataSize + 5;
		byte[] upOut = new byte[totalLength];
		upOut[5] = 2;
		
		if (isKSCAndSinhanBank_EITC)
			upOut[6] = 0x01;
		else
			upOut[6] = 0x04;
		
		upOut[7] = 20;
		
		// 클라이언트 랜덤 생성
		byte[] ClientHello = mRandom.nextBytes(20);
		System.arraycopy(ClientHello, 0, upOut, 8, ClientHello.length);
		upOut[28] = 1;
		upOut[29] = 1;
		upOut[30] =  33; // security key length
		upOut[31] =  0; // security key property
		System.arraycopy(this.mCertHash, 0,upOut, 32, this.mCertHash.length);
		
		if (seckeyEnc != null) {
			// The encrypted secret's length is written as a single byte ahead of the ciphertext.
			upOut[32 + 20] = (byte)seckeyEnc.length;
			System.arraycopy(seckeyEnc, 0, upOut, 33 + 20, seckeyEnc.length);
		} 
		else
		{
			upOut[32 + 20] = 0;
		}
				
		// The copy is taken after the body is complete and before the header bytes are filled, so
		// the transcript holds exactly the body sent.
		mHsKeyInit = new byte[totalLength - 5];
		System.arraycopy(upOut, 5, mHsKeyInit, 0, mHsKeyInit.length);
			
		// Content type 1 is the client handshake. The header length is the body size, 48 plus the
		// encrypted secret length.
		upOut[0] = 1;
		upOut[1] = 2;
		
		
		if (isKSCAndSinhanBank_EITC)
			upOut[2] = 0x01;
		else
			upOut[2] = 0x04;			
		
		upOut[3] = (byte)((mHsKeyInit.length >>> 8) & 0xff);
		upOut[4] = (byte)(mHsKeyInit.length & 0xff);
		
		return upOut;
	}
}
