/*
 * Wraps an integer request-manager state, one of three named codes, and treats two instances as
 * equal when their codes match.
 */
package com.taldeza.lib.manager;

public final class PFRequestManagerState {
	
	public static final int REQUEST_MANAGER_STATE_INACTIVE	= 0;
	public static final int REQUEST_MANAGER_STATE_IDLE		= 1;
	public static final int REQUEST_MANAGER_STATE_IN_PROGRESS = 2;

	protected int value;
	
	public PFRequestManagerState(int value)
	{
		this.value = value;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof PFRequestManagerState && value == ((PFRequestManagerState) obj).value) {
			return true;
		}
		return false;
	}
}
