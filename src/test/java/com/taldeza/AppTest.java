/*
 * Each test runs after newProcess, prepareHost and start, in that order, so the host is ready
 * before the activity is built.
 */
package com.taldeza;

import org.junit.Before;

/** A test of the app as a new process starts it from the launcher, past its splash. */
public abstract class AppTest
{
	protected final AppRunner runner = new AppRunner();
	protected TaldeZaAndroidActivity app;

	@Before
	public void startApp() throws Exception
	{
		AppRunner.newProcess();
		AppRunner.prepareHost();
		app = runner.start();
	}
}
