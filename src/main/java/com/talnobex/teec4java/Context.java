/*
 * Wraps a native context handle from Teec.initializeContext and counts the sessions that rely on
 * it. close refuses while that count is nonzero, then finalizes the context natively and zeroes
 * the handle.
 */
package com.talnobex.teec4java;

import com.talnobex.teec4java.exception.TeeException;

public final class Context {

    private long context;
    private int refCount = 0;
    private final String name;
    
    public Context(long context, String name) {
		this.context = context;
		this.name = name;
	}

	public static Context newInstance() throws TeeException {
        return Teec.initializeContext(null);
    }

    public void close() {
    	if (this.refCount != 0) {
    		throw new IllegalStateException("there are still open sessions relying on this context");
    	}
        Teec.finalizeContext(this);
        // The zero handle stops finalize from releasing the context a second time.
        context = 0;
    }

    @Override
    public void finalize() throws Throwable {
        if (context != 0) {
        	Teec.finalizeContext(this);
        }
        super.finalize();
    }

	public static Context newInstance(String name) throws TeeException {
		return Teec.initializeContext(name);
	}

	public void decreaseRefCount() {
		--refCount;
	}

	public long getContext() {
		return context;
	}

	public void increaseRefCount() {
		++refCount;
	}

	/**
	 * Callers are expected to pair increaseRefCount and decreaseRefCount, since nothing here keeps
	 * the count from going negative.
	 */
	public boolean isCloseable() {
		return (refCount == 0);
	}
}
