// Stand-in for the map add-on's Overlay: something laid over a MapView.
package com.google.android.maps;

/**
 * It has none of the add-on Overlay's draw or tap callbacks.
 */
public abstract class Overlay
{
}
