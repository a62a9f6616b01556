/*
 * Contract for a thread that is handed HttpPostHelper objects and is begun with start().
 */
package com.taldeza.lib.abstracted.net;

public interface NetworkThread
{
	public void AddNewHelper(HttpPostHelper helper);

	public void start();
}
