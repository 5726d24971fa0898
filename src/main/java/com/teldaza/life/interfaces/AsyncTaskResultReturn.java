/*
 * Callback through which an asynchronous task reports that it finished, passing back an integer
 * request code.
 */
package com.teldaza.life.interfaces;

public interface AsyncTaskResultReturn {
	public void taskResultReturn(int requsetCode);
}
