/*
 * Callback through which an implementer receives a single integer value.
 */
package com.teldaza.interlife.interfaces;

public interface StudyFragmentReturnListener {
	void studyFragmentReturn(int n);
}
