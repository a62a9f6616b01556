/*
 * A generic Hashtable that also implements Persistable and adds no members.
 */
package com.taldeza.lib;

import com.taldeza.lib.abstracted.system.Persistable;

import java.util.Hashtable;

public class PFHashtable<T, U> extends Hashtable<T, U>
		implements Persistable {

}
