/*
 * Sends and receives framed messages over a TCP socket: each frame is one type byte, then a
 * big-endian length of lengthByteNum bytes, then the payload. netOpen must succeed before
 * readToken or writeToken. netClose closes both streams and the socket, and failures are reported
 * through mLastErrorCode.
 */
package com.dalronia.openpass.sksystemcrypto;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class SKNetwork extends SKDefine {
	public Socket			cs = null;
	public DataOutputStream	outBound  = null;
	public DataInputStream	inBound = null;
	/**
	 * Holds the type byte of the last frame that readToken read.
	 */
	public byte				type;
	public int				lengthByteNum = 2;

	public int netClose() {
		try	{
			if ( inBound!=null ) inBound.close();
			if ( outBound!=null ) outBound.close();
			if ( cs!=null ) cs.close();
		}
		catch(IOException e) { 
			e.printStackTrace();
			mLastErrorCode = ERROR_FAIL_TO_NET_CLOSE;
			mLastErrorString = "ERROR_FAIL_TO_NET_CLOSE";
		}				
		return mLastErrorCode;
	}
	
	public int netOpen(String dstIp, int dstPort) { 
		this.reset();
		try {
			InetAddress ia = InetAddress.getByName(dstIp);
			cs = new Socket(ia, dstPort); 
			outBound  = new DataOutputStream(cs.getOutputStream());
			inBound = new DataInputStream(cs.getInputStream());			
		} 
		catch(IOException e) {
			e.printStackTrace();
			mLastErrorCode = ERROR_FAIL_TO_CONNECT;
			mLastErrorString = "ERROR_FAIL_TO_CONNECT";
		}
		return mLastErrorCode;
	}

	public byte[] readToken() {
		byte[] lenByte = new byte[lengthByteNum+1];
		int len;

		try	{
			inBound.readFully(lenByte);
			type = lenByte[0];
			len = 0;
			long maxLen = 1;
			// big-endian length field following the type byte
			for(int i = 1; i<=this.lengthByteNum; i++) { len += (lenByte[this.lengthByteNum-i+1]&0xFF)*maxLen; maxLen<<=8; }

			// Zero-length frames are rejected as read errors.
			if( len <= 0 || len > maxLen ) {
				mLastErrorCode = ERROR_FAIL_TO_READ_MSG;
				mLastErrorString = "ERROR_FAIL_TO_READ_MSG";
				return null; 
			}

			byte[] recvData = new byte[len];
			inBound.readFully(recvData);
		
			return recvData;
		}
		catch(IOException e) { 
			e.printStackTrace();
			mLastErrorCode = ERROR_FAIL_TO_NET_CLOSE;
			mLastErrorString = "ERROR_FAIL_TO_NET_CLOSE";
			return null;
		}	
	}

	public int writeToken(byte[] msg, byte msgType) { 
		try {	
			byte sendData[] = new byte[msg.length + lengthByteNum+1];
						
			sendData[0] = msgType;
			// A payload length of 300 with lengthByteNum 2 writes 0x01 and then 0x2C.
			for (int i = 1; i<=this.lengthByteNum; i++) sendData[i] = (byte)((msg.length>>(8*(this.lengthByteNum-i)))&0xFF);		
			System.arraycopy(msg, 0, sendData, this.lengthByteNum+1, msg.length);
			outBound.write(sendData);
			
			// On success this returns the total bytes sent, which is the payload plus three header
			// bytes.
			return sendData.length;
		} 
		catch(IOException e) {
			e.printStackTrace();
			mLastErrorCode = ERROR_FAIL_TO_WRITE_MSG;
			mLastErrorString = "ERROR_FAIL_TO_WRITE_MSG";
			return mLastErrorCode;
		}
	}
}
