package com.selvetra.ks;

import com.zenvotro.cert.ca.KSNetException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/** A TCP connection that carries tokens: one type byte, a 4-byte big-endian length, the data. */
public class KSNet {
	private final Socket socket;
	private final DataInputStream in;
	private final DataOutputStream out;

	public KSNet(String host, int port) throws KSNetException {
		try {
			socket = new Socket(host, port);
			socket.setSoTimeout(30000);
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
		} catch (IOException e) {
			throw new KSNetException(e.getMessage());
		}
	}

	public void writeToken(byte[] data, byte type) throws IOException {
		out.writeByte(type);
		out.writeInt(data.length);
		out.write(data);
		out.flush();
	}

	/** The data of the next token, or null when the peer sent an empty one. */
	public byte[] readToken() throws IOException {
		in.readByte();
		int len = in.readInt();
		if (len <= 0) return null;
		byte[] data = new byte[len];
		in.readFully(data);
		return data;
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException ignored) {
		}
	}
}
