// Stand-in for the map add-on's MapActivity (com.google.android.maps, a renderer backed by a map
// server, not served by any registry): a plain Activity with the member the project overrides.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity
{
	protected abstract boolean isRouteDisplayed();
}
