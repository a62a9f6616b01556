package org.json.me;

import java.util.Hashtable;

/**
 * A {@link Hashtable hashtable} with Object keys and values.
 */
public class JSONHashtable extends Hashtable<Object, Object> {

	/**
	 * Creates a new instance of JSONHashtable
	 */
	public JSONHashtable() {
		super();
	}

	/**
	 * Creates a new instance of JSONHashtable
	 * @param size Initial size of JSONHashtable
	 */
	public JSONHashtable(int size) {
		// Hashtable throws IllegalArgumentException for a negative size; zero is allowed.
		super(size);
	}
}
