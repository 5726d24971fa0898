/*
 * Generic callback delivering a typed value, a boolean result and a string code.
 */
package com.teldaza.interlife.interfaces;

public interface ResponseHandlerInterface<T> {

    void onResultReturn(T t, boolean result, String code);

}
