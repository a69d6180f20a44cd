/*
 * Abstract trustlet session whose instances come only from Teec.openSession. The managed-context
 * factories pass a service name, or null, so that Teec supplies the context, while newInstance
 * uses a context the caller already holds. Each invoke overload sends a command id with zero to
 * four memory references and returns an int.
 */
package com.talnobex.teec4java;

import com.talnobex.components.thpagent.agent.Logger;
import com.talnobex.teec4java.exception.TeeException;

public abstract class Session {
	public static Session newInstanceWithManagedContext(byte[] trustletBinary, Logger log) throws TeeException {
		// The cast selects the String overload, because a bare null would also match the Context
		// overload and the call would not compile.
		return Teec.openSession((String) null, trustletBinary, log);
	}

	public static Session newInstanceWithManagedContext(String serviceName, byte[] trustletBinary, Logger log) throws TeeException {
		return Teec.openSession(serviceName, trustletBinary, log);
	}

	public static Session newInstance(Context ctx, byte[] trustletBinary, Logger log) throws TeeException {
		return Teec.openSession(ctx, trustletBinary, log);
	}

	public abstract void close();

	public abstract int invoke(int cmdId) throws TeeException;

	public abstract int invoke(int cmdId, MemoryReference ref1) throws TeeException;

	public abstract int invoke(int cmdId, MemoryReference ref1, MemoryReference ref2, MemoryReference ref3,
							   MemoryReference ref4) throws TeeException;

	public abstract int invoke(int cmdId, MemoryReference ref1, MemoryReference ref2, MemoryReference ref3)
			throws TeeException;

	public abstract int invoke(int cmdId, MemoryReference ref1, MemoryReference ref2) throws TeeException;

	public abstract boolean isOpen();
}
