package com.teldaza.interlife.widget.logger;

/**
 * FULL prints every log, NONE prints nothing.
 */
public enum LogLevel {
	FULL, NONE
}
