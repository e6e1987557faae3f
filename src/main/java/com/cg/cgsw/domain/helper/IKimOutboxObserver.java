/*
 * Contract for parties that are notified through an argument-less update call.
 */
package com.cg.cgsw.domain.helper;

public interface IKimOutboxObserver {

	public void update();
}
