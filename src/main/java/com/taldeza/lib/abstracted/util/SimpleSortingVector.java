/*
 * A Vector whose comparator setter and reSort do nothing, so element order follows the Vector's
 * own add and insert operations.
 */
package com.taldeza.lib.abstracted.util;

import java.util.Vector;

public class SimpleSortingVector<T> extends Vector<T>
{
	public void setSortComparator(Comparator comparator) {}
	public void reSort() {}
}
