/*
 * Returns an SLF4J logger for the given name from LoggerFactory.
 */
package com.igaworks.dfinery.internal.logging3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class LoggingKt {
    public static final Logger createLogger(String name) {
        return LoggerFactory.getLogger(name);
    }
}
