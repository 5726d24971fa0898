/*
 * Generic result callback that carries a typed payload, a success flag and a description string.
 */
package com.teldaza.life.interfaces;

public interface ResponseHandlerInterface<T> {

	void onResultReturn(T obj, boolean success, String desc);
}
