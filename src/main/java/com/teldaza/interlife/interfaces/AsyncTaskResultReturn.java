/*
 * Callback contract through which an implementer receives one integer result.
 */
package com.teldaza.interlife.interfaces;

public interface AsyncTaskResultReturn {
	void taskResultReturn(int result);
}
