/*
 * Callback that reports which tab was current when a study fragment returns to its host.
 */
package com.teldaza.life.interfaces;

public interface StudyFragmentReturnListener {
	public void studyFragmentReturn(int currentTab);
}
