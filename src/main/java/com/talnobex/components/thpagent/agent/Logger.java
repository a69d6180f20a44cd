package com.talnobex.components.thpagent.agent;

import android.util.Log;

import java.util.Locale;

/**
 * Custom Logger class
 * 
 */
public class Logger {

	private LogLevel level;
	private String tag;
	private UseCases useCase;

	/**
	 * Creates a new instance of Logger: when calling the method of this
	 * instance, only messages with a log level higher or equal to the level of
	 * this instance are printed
	 * 
	 *
	 */
	public Logger(LogLevel level, String tag) {
		this(level, tag, null);
	}
	
	/**
	 * Creates a new instance of Logger: when calling the method of this
	 * instance, only messages with a log level higher or equal to the level of
	 * this instance are printed
	 * 
	 */
	public Logger(LogLevel level, String tag, UseCases useCase) {
		this.level = level;
		this.tag = tag;
		this.useCase = useCase;
	}

	public LogLevel getLevel() {
		return this.level;
	}
	
	public UseCases getUseCase() {
		return this.useCase;
	}

	public boolean isLoggable(LogLevel l) {
		// Higher numeric levels are more severe; a message is logged when its level is at or above
		// this logger's level.
		return l.getLevel() >= this.level.getLevel();
	}

	public Logger setLevel(LogLevel l) {
		this.level = l;
		return this;
	}

	/**
	 * The message is formatted even when nothing will be logged. A format string with unmatched
	 * specifiers throws here.
	 */
	private String getMessage(String message, Object... parameters) {
		String operation = "";
		if (this.useCase != null) {
			// When a use case is set, its lifecycle operation becomes a prefix such as "OP:"
			// before the message.
			operation = this.useCase.getLifecycleOperation() + ":";
		}
		String tmpMessage = String.format(message, parameters);
		StringBuilder logMessageBuilder = new StringBuilder(operation);
		logMessageBuilder.append(tmpMessage);
		return logMessageBuilder.toString();
	}

	/**
	 * Returns whether the level passed the threshold. A level not listed below returns true but
	 * writes nothing.
	 */
	private boolean logMessage(LogLevel targetLogLevel, String message, Object... parameters) {
		String logMessage = getMessage(message, parameters);
		if (isLoggable(targetLogLevel)) {
			if (targetLogLevel.equals(LogLevel.TRACE)) {
				Log.v(tag, logMessage);
			} else if (targetLogLevel.equals(LogLevel.DEBUG)) {
				Log.d(tag, logMessage);
			} else if (targetLogLevel.equals(LogLevel.INFO)) {
				Log.i(tag, logMessage);
			} else if (targetLogLevel.equals(LogLevel.WARNING)) {
				Log.w(tag, logMessage);
			} else if (targetLogLevel.equals(LogLevel.ERROR)) {
				Log.e(tag, logMessage);
			}
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Unlike logMessage, these methods skip formatting when the level is filtered out.
	 */
	public boolean trace(String message, Object... parameters) {
		if (LogLevel.TRACE.getLevel() >= this.level.getLevel()) {
			String tmpMessage = getMessage(message, parameters);
			Log.v(tag, tmpMessage);
			return true;
		}
		return false;
	}

	public boolean debug(String message, Object... parameters) {
		if (LogLevel.DEBUG.getLevel() >= this.level.getLevel()) {
			String tmpMessage = getMessage(message, parameters);
			Log.d(tag, tmpMessage);
			return true;
		}
		return false;
	}

	public boolean info(String message, Object... parameters) {
		if (LogLevel.INFO.getLevel() >= this.level.getLevel()) {
			String tmpMessage = getMessage(message, parameters);
			Log.i(tag, tmpMessage);
			return true;
		}
		return false;
	}

	public boolean warn(String message, Object... parameters) {
		if (LogLevel.WARNING.getLevel() >= this.level.getLevel()) {
			String tmpMessage = getMessage(message, parameters);
			Log.w(tag, tmpMessage);
			return true;
		}
		return false;
	}

	public boolean error(String message, Object... parameters) {
		if (LogLevel.ERROR.getLevel() >= this.level.getLevel()) {
			String tmpMessage = getMessage(message, parameters);
			Log.e(tag, tmpMessage);
			return true;
		}
		return false;
	}

	public boolean debug(Throwable t, String message, Object... parameters) {
		if (LogLevel.DEBUG.getLevel() >= this.level.getLevel()) {
			String tmpMessage = getMessage(message, parameters);
			Log.d(tag, tmpMessage, t);
			return true;
		}
		return false;
	}

	public boolean info(Throwable t, String message, Object... parameters) {
		if (LogLevel.INFO.getLevel() >= this.level.getLevel()) {
			String tmpMessage = getMessage(message, parameters);
			Log.i(tag, tmpMessage, t);
			return true;
		}
		return false;
	}

	public boolean warn(Throwable t, String message, Object... parameters) {
		if (LogLevel.WARNING.getLevel() >= this.level.getLevel()) {
			String tmpMessage = getMessage(message, parameters);
			Log.w(tag, tmpMessage, t);
			return true;
		}
		return false;
	}

	public boolean error(Throwable t, String message, Object... parameters) {
		if (LogLevel.ERROR.getLevel() >= this.level.getLevel()) {
			String tmpMessage = getMessage(message, parameters);
			Log.e(tag, tmpMessage, t);
			return true;
		}
		return false;
	}
	
	/**
	 * Logs the message of the exception and of each of its causes at the given log level
	 * 
	 * @param e
	 *            the Throwable to dump
	 * @param targetLogLevel
	 *            the log level as defined by {@link LogLevel}
	 */
	public void logException(Throwable e, LogLevel targetLogLevel) {
		
		// The check happens up front, so nothing is formatted when the level is filtered out.
		if (!isLoggable(targetLogLevel)) {
			return;
		}
		
		logMessage(targetLogLevel, "top level error message:%s", e.getMessage());
		Throwable cause = e.getCause();
		// Depth counts from 1 for the first cause below the top-level throwable. A cause cycle
		// would loop forever.
		int depth = 1;
		while (cause != null) {
			logMessage(targetLogLevel, "%s", (String.format(Locale.US, "level %d cause: type %s, message %s", depth, cause.getClass().getName(), cause.getMessage())));
			cause = cause.getCause();
			depth++;
		}
	}
}
