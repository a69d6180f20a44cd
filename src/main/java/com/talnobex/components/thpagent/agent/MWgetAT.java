/*
 * Wraps the middleware binary in an McSession. start opens the trustlet and blocks until it sends
 * a notification, stop closes the session, and isStarted reports whether a session is open. The
 * session field is set only by start.
 */
package com.talnobex.components.thpagent.agent;

import com.talnobex.components.thpagent.exception.TEEUnavailableException;
import com.talnobex.teec4java.McSession;
import com.talnobex.teec4java.exception.McException;

class MWgetAT {

    private static final int WAIT_FOREVER = -1;
    private static final String LOG_TAG = "MWGETAT_HANDLER";
    private byte[] mwgetatBinary;
    private Logger log;

    private McSession session;

    /**
     * Constructor
     *
     * @param mwgetatBinary the middleware binary
     * @param log the logger whose level and use case are reused
     */
    public MWgetAT(byte[] mwgetatBinary, Logger log) {
        super();

        // Logs under this class's own tag while keeping the caller's level and use case.
        this.log = new Logger(log.getLevel(), LOG_TAG, log.getUseCase());

        this.mwgetatBinary = mwgetatBinary;
    }

    public void start() throws TEEUnavailableException {
        session = new McSession(this.mwgetatBinary, 8, log);
        
        try {
            session.mcOpenTrustlet();
            // block until a notification is received
            session.mcWaitNotification(WAIT_FOREVER);
        } catch (McException e) {
            //graceful exit: no stacktrace
            String msg = "unable to start MWgetAT:" + e.getMessage();
            // On failure an opened session is closed before the error is rethrown as
            // TEEUnavailableException without a stack trace being logged.
            if(session.isSessionOpen()) {
                session.close();
            }
            throw new TEEUnavailableException(msg, e);
        }
    }

    public boolean stop() {
        if (session.isSessionOpen()) {
            if (!session.close()) {
                log.error("unable to stop Middleware");
                return false;
            }
        }
        return true;
    }

    public boolean isStarted() {
       return session != null && session.isSessionOpen();
    }

}
