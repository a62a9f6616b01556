/*
 * Contract notified when activation succeeds, or when it fails along with the reason string.
 */
package com.taldeza.lib.abstracted.util;

public interface ActivationCallback
{
	public boolean OnActivation();
	public boolean OnActivationFailed(String reason);
}
