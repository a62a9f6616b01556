/*
 * Marker interface with no members for implementers to provide.
 */
package com.taldeza.lib.abstracted.util;

public interface WidgetExtension
{
}
