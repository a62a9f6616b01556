/*
 * Drives the app under Robolectric as a device and user would, as a helper the tests share.
 * newProcess comes first: it lets the previous process drain, then writes every non-final static
 * of the app's classes under target/classes back to a snapshot taken on the first call.
 * prepareHost follows, and then start builds the activity. The step methods press buttons and type
 * into fields, idle the main looper after each action and wait for the screen it leads to, so
 * tests can chain them.
 */
package com.taldeza;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taldeza.android.net.PFA_NetworkThread;
import com.taldeza.android.ui.PFA_MapActivity;
import com.taldeza.android.ui.PFA_TransactionScreen;
import com.taldeza.android.ui.PFA_TransactionScreenSubmit;
import com.taldeza.lib.manager.provider.BluePayProvider;

import standin.GatewayServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts the app under Robolectric as Android would: the host grants the permissions the manifest
 * declares, holds a location fix, then launches the activity. Between tests the app's static state
 * is put back to how a new process finds it, which is also how a test restarts the app.
 */
public final class AppRunner
{
	public static final double LATITUDE = 49.2827;
	public static final double LONGITUDE = -123.1207;

	/** The merchant account the gateway stand-in knows. */
	public static final String ACCOUNT = "100200300400", USER = "merchant1", SECRET_KEY = "S3CR3TKEY";

	/**
	 * Created once and kept across tests; it lives in a test class, outside target/classes, so
	 * newProcess never resets it.
	 */
	private static GatewayServer s_Gateway;
	/**
	 * The temporary directory GatewayServer writes receipt mails into; it stays null until
	 * gateway() first runs.
	 */
	public static File outbox;

	/**
	 * Maps each non-final static field of the app's classes to the value it held when the first
	 * newProcess call ran.
	 */
	private static Map<Field, Object> s_FreshStatics;

	public ActivityController<TaldeZaAndroidActivity> controller;

	/** Puts every static field of the app's classes back to its value in a new process. */
	public static void newProcess() throws Exception
	{
		endProcess();
		// The snapshot is taken only once, so every later call puts back the same values. Only
		// references are restored: an object a field pointed to then comes back as that same
		// object, in whatever state it is in now.
		if (s_FreshStatics == null)
		{
			s_FreshStatics = new HashMap<Field, Object>();
			// Class.forName with initialize set to true runs each class's static initialisers
			// first, so the snapshot holds the values a new process has after loading. The path is
			// relative to the working directory.
			for (Class<?> c : appClasses(new File("target/classes"), ""))
				for (Field f : c.getDeclaredFields())
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()))
					{
						f.setAccessible(true);
						s_FreshStatics.put(f, f.get(null));
					}
		}
		for (Map.Entry<Field, Object> e : s_FreshStatics.entrySet())
			e.getKey().set(null, e.getValue());
	}

	/**
	 * The process before ends as a killed one would: its network threads finish, and the splash
	 * and reader timers that it set (100 ms) go off and what they post runs in it, so that none of
	 * its work reaches the new one. A failure there is the old process's, and what it left queued
	 * still runs in it.
	 */
	private static void endProcess() throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		boolean ended = false;
		do
		{
			// Each round sleeps 150 ms, longer than the 100 ms timers, before idling the main
			// looper; the do-while makes at least one round run even when no network thread is
			// alive.
			Thread.sleep(150);
			try
			{
				// A runtime exception from work the old process posted is dropped, and the next
				// round idles again. After 10 s the loop gives up without failing.
				shadowOf(Looper.getMainLooper()).idle();
				// getAllStackTraces lists only live threads, so this holds once every
				// PFA_NetworkThread has returned from run.
				ended = Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof PFA_NetworkThread);
			}
			catch (RuntimeException e)
			{
			}
		}
		while (!ended && System.currentTimeMillis() < end);
	}

	/**
	 * Walks the tree and turns paths into dotted names: com/taldeza/Foo.class becomes
	 * com.taldeza.Foo once the six characters of ".class" are cut. Nested classes come along as
	 * their own files, and listFiles returns null for a missing directory.
	 */
	private static List<Class<?>> appClasses(File dir, String pkg) throws Exception
	{
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (File f : dir.listFiles())
		{
			String name = pkg.isEmpty() ? f.getName() : pkg + "." + f.getName();
			if (f.isDirectory())
				classes.addAll(appClasses(f, name));
			else if (name.endsWith(".class"))
				classes.add(Class.forName(name.substring(0, name.length() - 6), true, AppRunner.class.getClassLoader()));
		}
		return classes;
	}

	/** The host's part: permissions granted at install, an accelerometer and a location fix. */
	public static void prepareHost()
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO);
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Without this sensor, getDefaultSensor returns null for the accelerometer that
		// PFA_SensorEventListener registers with.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(LATITUDE);
		fix.setLongitude(LONGITUDE);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
	}

	/** The gateway and receipt stand-in, on the port of the app's receiptAddress. */
	public static GatewayServer gateway() throws Exception
	{
		// Started lazily on port 8089 and reused by every test in the JVM, so the account is added
		// only once.
		if (s_Gateway == null)
		{
			outbox = Files.createTempDirectory("outbox").toFile();
			s_Gateway = new GatewayServer(8089, outbox);
			s_Gateway.addAccount(ACCOUNT, USER, SECRET_KEY);
		}
		return s_Gateway;
	}

	/** From the intro screen: Activate, the account's details, and the gateway's answer. */
	public void activate(String account, String user, String secretKey) throws Exception
	{
		TaldeZaAndroidActivity app = activity();
		BluePayProvider.GetInstance().setHttpRequest(gateway().gatewayUrl());
		click(app, R.id.ActivateLayout);
		waitFor(() -> app.findViewById(R.id.AccountIDText) != null);
		type(app, R.id.AccountIDText, account);
		type(app, R.id.UserIDText, user);
		type(app, R.id.SecretKeyText, secretKey);
		// Counts the dialogs shown so far; the wait below ends once at least two more have
		// appeared. For example, if 1 is shown before the click, it waits for 3.
		int dialogs = ShadowDialog.getShownDialogs().size();
		click(app, R.id.ActivateButton);
		waitFor(() -> ShadowDialog.getShownDialogs().size() > dialogs + 1);
	}

	/** Launches the app from the launcher and waits until the splash has handed over. */
	public TaldeZaAndroidActivity start() throws Exception
	{
		return start(null);
	}

	/** Android builds the activity from the caller's intent (null: the launcher's); the splash then hands over. */
	public TaldeZaAndroidActivity start(Intent intent) throws Exception
	{
		// setup runs create, start, postCreate and resume, then makes the activity visible. The
		// wait ends when the current screen is no longer the splash, which needs the splash timer
		// to fire while the looper is idled.
		controller = Robolectric.buildActivity(TaldeZaAndroidActivity.class, intent).setup();
		waitFor(() -> activity().GetCurrentScreen() != TaldeZaAndroidActivity.e_SplashScreen);
		return activity();
	}

	/** From the intro screen: the Demo row, as far as the transaction screen. */
	public void demo() throws Exception
	{
		TaldeZaAndroidActivity app = activity();
		click(app, R.id.DemoLayout);
		waitFor(() -> app.GetCurrentView() instanceof PFA_TransactionScreen);
	}

	/** From the transaction screen: the amount and the card keyed in, as far as the next screen. */
	public void keyInSale(String amount, String card, String expiry, String cvc) throws Exception
	{
		keyInAmount(amount);
		keyInCard(card, expiry, cvc);
	}

	/** From the transaction screen: the amount keyed in, as far as the card-entry screen. */
	public void keyInAmount(String amount) throws Exception
	{
		TaldeZaAndroidActivity app = activity();
		type(app, R.id.AmountText, amount);
		click(app, R.id.TransactionScreenSubmitButton);
		waitFor(() -> app.GetCurrentView() instanceof PFA_TransactionScreenSubmit);
	}

	/** From the card-entry screen: the card keyed in and submitted. */
	public void keyInCard(String card, String expiry, String cvc) throws Exception
	{
		TaldeZaAndroidActivity app = activity();
		type(app, R.id.CardNumberEdit, card);
		type(app, R.id.ExpiryDateText, expiry);
		type(app, R.id.SecurityCodeText, cvc);
		click(app, R.id.TransactionScreenSubmitButton);
	}

	/** From the intro screen: Demo, then a sale keyed in, as far as the screen after the card. */
	public void keyInDemoSale(String amount, String card, String expiry, String cvc) throws Exception
	{
		demo();
		keyInSale(amount, card, expiry, cvc);
	}

	/** The app's own way back to a new transaction, as far as the transaction screen. */
	public void showTransactionScreen() throws Exception
	{
		TaldeZaAndroidActivity app = activity();
		app.ShowTransactionScreen();
		waitFor(() -> app.GetCurrentView() instanceof PFA_TransactionScreen);
	}

	/** The file the receipt stand-in writes the next mail to. */
	public static File nextMail()
	{
		// Counts the .txt files already in the outbox and adds one. With receipt-1.txt and
		// receipt-2.txt present, the next is receipt-3.txt, so call this before the mail is sent.
		return new File(outbox, "receipt-" + (outbox.list((dir, name) -> name.endsWith(".txt")).length + 1) + ".txt");
	}

	public TaldeZaAndroidActivity activity()
	{
		return controller.get();
	}

	/** Runs the main thread until the condition holds, letting the app's timers and threads work. */
	public static void waitFor(BooleanSupplier condition) throws Exception
	{
		// The condition is checked right after each idle, so one that already holds returns
		// without sleeping. The 10 ms sleep gives the app's own threads time to post work, and
		// after 10 s the method throws AssertionError.
		long end = System.currentTimeMillis() + 10000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(10);
		}
	}

	public static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void click(Activity a, int id)
	{
		a.findViewById(id).performClick();
		// Idling right after the click runs whatever the click posted to the main thread before
		// the caller looks at the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity a, int id, String text)
	{
		((EditText) a.findViewById(id)).setText(text);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the app to start the map activity for a result, then opens it over the app. */
	public ActivityController<PFA_MapActivity> openMapActivity() throws Exception
	{
		// peek leaves the request queued and the get below takes it, so a second call waits for a
		// new request.
		waitFor(() -> shadowOf(activity()).peekNextStartedActivityForResult() != null);
		Intent intent = shadowOf(activity()).getNextStartedActivityForResult().intent;
		// The app is paused and stopped as Android does when another activity covers it;
		// closeMapActivity brings it back.
		controller.pause().stop();
		return Robolectric.buildActivity(PFA_MapActivity.class, intent).setup();
	}

	/** From the transaction screen: the profile menu, My transactions, and the given row's details. */
	public ActivityController<PFA_MapActivity> openHistoryRow(int row) throws Exception
	{
		TaldeZaAndroidActivity app = activity();
		click(app, R.id.ProfileButton);
		waitFor(() -> app.findViewById(R.id.MyTransactionsHLayoutID) != null);
		click(app, R.id.MyTransactionsHLayoutID);
		ListView list = (ListView) app.findViewById(R.id.TransactionListView);
		list.performItemClick(row(list, row), row, row);
		return openMapActivity();
	}

	/** A row of a list as the list shows it, whether or not it fits on the screen. */
	public static View row(ListView list, int row)
	{
		return list.getAdapter().getView(row, null, list);
	}

	/** Hands a finished map activity's result back to the app, which comes to the front again. */
	public void closeMapActivity(ActivityController<PFA_MapActivity> map)
	{
		// The shadow is read before destroy, so the result code and intent the map activity set
		// are still at hand.
		ShadowActivity shadow = shadowOf(map.get());
		map.pause().stop().destroy();
		// Passing the map activity's own intent as the request lets the shadow match it to the
		// request code the app used before it calls onActivityResult.
		shadowOf(activity()).receiveResult(map.get().getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		// Replays what Android does when the app comes back to the front; the idle then runs what
		// those callbacks posted.
		controller.restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
