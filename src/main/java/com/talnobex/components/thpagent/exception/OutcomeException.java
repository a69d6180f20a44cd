package com.talnobex.components.thpagent.exception;

import com.talnobex.components.thpagent.event.Outcome;
import com.talnobex.components.thpagent.agent.TEEClients;

/** Ends a lifecycle operation: the cause becomes the exception of the operation's Outcome. */
public class OutcomeException extends Exception {
    public OutcomeException(Throwable cause) {
        // A null cause gives a null message instead of a NullPointerException.
        super(cause == null ? null : cause.getMessage(), cause);
    }

    public OutcomeException(Throwable cause, String message) {
        super(message, cause);
    }

    public Outcome toOutcome(TEEClients teeClient) {
        // Without a cause, this exception itself becomes the Outcome's error.
        return new Outcome(getCause() != null ? getCause() : this, teeClient);
    }
}
