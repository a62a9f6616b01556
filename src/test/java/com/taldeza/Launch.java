package com.taldeza;

import com.taldeza.lib.manager.provider.BluePayProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayServer;

/**
 * The README's start, not a test: starts the gateway and receipt stand-in, launches the app under
 * Robolectric pointed at it, and prints the screen it reached. With -Dactivate=true it then
 * activates the stand-in's merchant account through the activation screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
	/**
	 * Prints the screen number and the simple class name of the current view, or none while no
	 * view is shown yet.
	 */
	private static void report(TaldeZaAndroidActivity app)
	{
		System.out.println("TaldeZa reached screen " + app.GetCurrentScreen() + " ("
			+ (app.GetCurrentView() == null ? "none" : app.GetCurrentView().getClass().getSimpleName()) + ")");
	}

	@Test
	public void start() throws Exception
	{
		AppRunner.newProcess();
		AppRunner.prepareHost();
		GatewayServer gateway = AppRunner.gateway();
		System.out.println("Gateway and receipt stand-in: " + gateway.gatewayUrl() + ", account " + AppRunner.ACCOUNT
			+ ", user " + AppRunner.USER + ", secret key " + AppRunner.SECRET_KEY + ", outbox " + AppRunner.outbox);

		AppRunner runner = new AppRunner();
		TaldeZaAndroidActivity app = runner.start();
		report(app);
		// Boolean.getBoolean reads a system property, so only -Dactivate=true takes this branch;
		// any other value, or none, leaves the app where it started.
		if (Boolean.getBoolean("activate"))
		{
			runner.activate(AppRunner.ACCOUNT, AppRunner.USER, AppRunner.SECRET_KEY);
			// The transaction screen is where a successful activation leads, so the provider's
			// address is read only after activation has finished.
			AppRunner.waitFor(() -> app.GetCurrentScreen() == TaldeZaAndroidActivity.e_TransactionScreen);
			System.out.println("Activated against " + BluePayProvider.GetInstance().getHttpRequest());
			report(app);
		}
	}
}
