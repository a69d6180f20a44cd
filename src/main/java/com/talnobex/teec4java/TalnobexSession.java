/*
 * Wraps a native TEE session handle so commands can be sent to a trusted application, and releases
 * the session once while keeping the owning context's lifetime in step. The constructor and
 * close() pair up context bookkeeping: an unmanaged context gets a reference on creation and gives
 * it back on close, while a managed context is closed outright when the session closes. Every
 * invoke overload funnels into the five-argument form, which logs inputs at trace level and
 * delegates to Teec.invokeCommand.
 */
package com.talnobex.teec4java;

import android.util.Base64;

import com.talnobex.components.thpagent.agent.LogLevel;
import com.talnobex.components.thpagent.agent.Logger;
import com.talnobex.teec4java.exception.TeeException;
import com.talnobex.utils.HexUtils;

public final class TalnobexSession extends Session {
    
    /**
     * True when this session owns its context; decides whether close() closes the context or only
     * drops a reference.
     */
    private final boolean managedContext;
    private byte[] uuid;
    
    private final Context context;
	private boolean open;
    /**
     * Native session address; zeroed in close() so Teec.closeSession and finalize() skip a second
     * native close.
     */
    private long session;
    
    private Logger log;

    public TalnobexSession(boolean managedContext, Context context, long session, byte[] uuid, Logger log) {
        this.managedContext = managedContext;
        this.uuid = uuid;
        this.context = context;
        this.open = true;
        this.session = session;
        this.log = log;
        // A shared context gains a reference here that close() gives back, so it stays open while
        // this session exists.
        if (!managedContext) {
            context.increaseRefCount();
        }
    }

    private void logParameter(MemoryReference param, int index) {
        if (param != null && log.isLoggable(LogLevel.TRACE)) {
            log.trace("parameter %d type is %s", index, param.direction.name());
            // Only buffers of input-direction parameters are dumped, in both Base64 and hex.
            if (param.direction.isInput && param.buffer != null) {
                log.trace("InvokeCommand parameter %d buffer (base64):%s", index,
                        Base64.encodeToString(param.buffer, Base64.NO_WRAP));
                log.trace("InvokeCommand parameter %d buffer (hex): %s", index, HexUtils.toHexString(param.buffer));
            }
        }
    }

    @Override
    public void close() {
        // Repeated calls return here, so the native close and the context release happen once.
        if (!open) {
            return;
        }
        if (log.isLoggable(LogLevel.DEBUG)) {
            log.debug("closing session to %s ", HexUtils.toHexString(uuid));
        }
        Teec.closeSession(this);
        session = 0;
        open = false;
        if (log.isLoggable(LogLevel.DEBUG)) {
            log.debug("closed session to %s ", HexUtils.toHexString(uuid));
        }
        if (context != null) {
            if (!managedContext) {
                context.decreaseRefCount();
            } else {
                log.trace("clearing context");
                context.close();
                log.trace("context cleared");
            }
        }
    }

    @Override
    public void finalize() throws Throwable {
        // Reached with a non-zero address only when close() was not called first, since close()
        // zeroes it.
        if (session != 0) {
            Teec.closeSession(this);
        }
        super.finalize();
        open = false;
    }

    @Override
    public int invoke(int commandId) throws TeeException {
        return invoke(commandId, null, null, null, null);
    }

    @Override
    public int invoke(int commandId, MemoryReference pt_1) throws TeeException {
        return invoke(commandId, pt_1, null, null);
    }

    @Override
    public int invoke(int commandId, MemoryReference pt_1, MemoryReference pt_2) throws TeeException {
        return invoke(commandId, pt_1, pt_2, null, null);
    }

    @Override
    public int invoke(int commandId, MemoryReference pt_1, MemoryReference pt_2, MemoryReference pt_3)
            throws TeeException {
        return invoke(commandId, pt_1, pt_2, pt_3, null);
    }

    @Override
    public int invoke(int commandId, MemoryReference pt_1, MemoryReference pt_2, MemoryReference pt_3, MemoryReference optional) throws TeeException {
        // Parameter slots are logged with indexes 0 to 3 in argument order; logParameter skips
        // null slots.
        if (log.isLoggable(LogLevel.TRACE)) {
            logParameter(pt_1, 0);
            logParameter(pt_2, 1);
            logParameter(pt_3, 2);
            logParameter(optional, 3);
        }
        if (log.isLoggable(LogLevel.DEBUG)) {
            log.debug(String.format("InvokeCommand with command id 0x%X started", commandId));
        }
        int result = Teec.invokeCommand(this, commandId, pt_1, pt_2, pt_3, optional);
        if (log.isLoggable(LogLevel.DEBUG)) {
            log.debug(String.format("InvokeCommand result: 0x%08X", result));
        }
        return result;
    }

    public long getSessionAddress() {
        return session;
    }

	@Override
	public boolean isOpen() {
		return open;
	}
}
