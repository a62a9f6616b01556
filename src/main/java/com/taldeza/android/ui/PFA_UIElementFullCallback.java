/*
 * Receives the view id of an input field reported as full.
 */
package com.taldeza.android.ui;

public interface PFA_UIElementFullCallback {
	public void ImFull(int doneID);
}
