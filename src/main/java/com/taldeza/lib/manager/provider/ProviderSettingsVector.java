/*
 * A Vector of ProviderSetting items used as a provider's settings list.
 */
package com.taldeza.lib.manager.provider;

import java.util.Vector;

// Vector which contains ProviderSettings

public class ProviderSettingsVector extends Vector<ProviderSetting>{

public ProviderSettingsVector() {
		super();
	}
}
