/*
 * Stand-in for the Android platform's hidden interface com.android.internal.util.Predicate, which the
 * image library (Fresco 0.9) uses and which newer Android releases, and so the host, no longer hold.
 */
package com.android.internal.util;

public interface Predicate<T> {
	boolean apply(T t);
}
