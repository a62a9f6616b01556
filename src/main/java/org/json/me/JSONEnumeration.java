package org.json.me;

/**
 * Empty generic placeholder type for enumerations.
 */
public class JSONEnumeration<T, U> {
}
