/*
 * A Hashtable from String to String that also implements Persistable and adds no members.
 */
package com.taldeza.lib;

import com.taldeza.lib.abstracted.system.Persistable;

import java.util.Hashtable;

public class PFStringHashtable extends Hashtable<String, String>
		implements Persistable
{

}
