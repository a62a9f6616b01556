/*
 * Defines the folder code SENT as 0, for use with Store.list.
 */
package com.taldeza.lib.abstracted.mail;

public class Folder {
	public static final int SENT = 0;
}
