/*
 * Callback whose update() lets implementers refresh their own views.
 */
package com.garbetra.cgm;

public interface UIUpdater {
	public void update();
}
