/*
 * Holds the log level and how many calling methods Logger.e appends, defaulting to full logging
 * and two methods.
 */
package com.teldaza.interlife.widget.logger;

/**
 * Logger settings, returned by Logger.init.
 */
public class Settings {

	private int methodCount = 2;
	private LogLevel logLevel = LogLevel.FULL;

	/**
	 * Returns this so calls can be chained after Logger.init.
	 */
	public Settings setMethodCount(int methodCount) {
		this.methodCount = methodCount;
		return this;
	}

	public int getMethodCount() {
		return methodCount;
	}

	public void setLogLevel(LogLevel logLevel) {
		this.logLevel = logLevel;
	}

	public LogLevel getLogLevel() {
		return logLevel;
	}
}
