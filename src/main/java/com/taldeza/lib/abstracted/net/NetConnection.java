/*
 * Marker interface with no members, so an implementer has nothing to provide.
 */
package com.taldeza.lib.abstracted.net;

public interface NetConnection
{
}
