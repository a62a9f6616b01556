/*
 * Marker interface with no members; SimpleSortingVector accepts it as its comparator type.
 */
package com.taldeza.lib.abstracted.util;

public interface Comparator
{
}
