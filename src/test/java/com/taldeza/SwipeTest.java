/*
 * Drives the app through the stubbed uniMagReader. Its static swipe() hands bytes over only while
 * a reader is attached and waiting, and it posts its callbacks to the main looper. That is why
 * each swipe is followed by idling that looper before any result is read. Outcomes are read back
 * from two singletons the app shares: the last card data in RequestManager and the saved
 * transactions in HistoryManager. The app and runner fields come from AppTest. waitFor is used
 * wherever the app moves on only after posted callbacks have run.
 */
package com.taldeza;

import static com.taldeza.AppRunner.click;
import static com.taldeza.AppRunner.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import IDTech.MSR.uniMag.uniMagReader;

import com.taldeza.lib.PFCardData;
import com.taldeza.lib.manager.HistoryEntry;
import com.taldeza.lib.manager.HistoryManager;
import com.taldeza.lib.manager.RequestManager;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The card reader in the headset jack: plugged in, it connects and the app shows the swipe screen;
 * a swipe is parsed into the card and paid for, a swipe that cannot be read is refused, and Manual
 * mode goes back to keyed entry.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeTest extends AppTest
{
	/**
	 * Tracks 1 and 2 in the usual magnetic-stripe layout: the account number, the name as
	 * LAST/FIRST and the expiry as YYMM. The first test expects 2809 back as MMYY 0928, with DOE
	 * as the last name and JANE as the first.
	 */
	private static final String TRACKS = "%B5555555555554444^DOE/JANE^2809101?;5555555555554444=28091010000000000000?";

	/** Demo mode, then the reader plugged into the headset jack, as far as the swipe screen. */
	private void plugInReader() throws Exception
	{
		runner.demo();
		// Android's headset-plug broadcast with state 1 (plugged in) and microphone 1 (the plug
		// has a microphone) is how a reader in the jack shows up.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
		// The reader connects through callbacks posted to the main looper, so the move to the
		// swipe screen is waited for rather than asserted at once.
		AppRunner.waitFor(() -> app.GetCurrentScreen() == TaldeZaAndroidActivity.e_TransactionScreenSwipe);
	}

	private static boolean swipe(String tracks)
	{
		// True means only that a waiting reader took the bytes, not that the card parsed. False
		// means no reader is attached or none is waiting for a swipe.
		boolean taken = uniMagReader.swipe(tracks.getBytes());
		// Runs the callbacks the stub posted, the card data among them, so the app has handled the
		// swipe before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
		return taken;
	}

	private static int historySize()
	{
		return HistoryManager.GetInstance().loadTransactionList().size();
	}

	@Test
	public void swipedCardIsPaidForInADemoSale() throws Exception
	{
		plugInReader();
		// The amount is typed before swiping, because once the card is read the test expects the
		// sale to reach the signature screen with no more input.
		type(app, R.id.AmountText, "12.50");
		assertTrue(swipe(TRACKS));
		AppRunner.waitFor(() -> app.findViewById(R.id.SignaturePainter) != null);

		PFCardData card = RequestManager.GetInstance().getLastCardData();
		assertEquals("5555555555554444", card.getAccountNumber());
		assertEquals("0928", card.getExpiry());
		assertEquals("JANE", card.getFirstName());
		assertEquals("DOE", card.getLastName());
		// Entry 0 is taken as the sale just made.
		HistoryEntry entry = HistoryManager.GetInstance().loadTransactionList().get(0);
		// Only the last four digits survive, in groups of four: 5555555555554444 becomes xxxx xxxx
		// xxxx 4444.
		assertEquals("xxxx xxxx xxxx 4444", entry.getCardNumberBlockedOut());
		assertEquals("0928", entry.getCardExp());
		assertEquals(12.50f, entry.GetTotal(), 0.001f);
		// Matched loosely, in lower case, so any approval message containing approv passes.
		assertTrue(entry.getResult().toLowerCase().contains("approv"));
	}

	@Test
	public void unreadableSwipeIsRefusedAndTheReaderWaitsAgain() throws Exception
	{
		plugInReader();
		type(app, R.id.AmountText, "12.50");
		int entries = historySize();

		// Track 1 alone has too few fields for the parser.
		assertTrue(swipe("%B5555555555554444^DOE/JANE^2809101?"));

		// Robolectric's ShadowDialog keeps every dialog shown so far, so the refusal is found by
		// its exact message.
		assertTrue(ShadowDialog.getShownDialogs().stream()
			.anyMatch(d -> "Card swipe fail!".equals(shadowOf((AlertDialog) d).getMessage())));
		// The refused swipe leaves the app on the swipe screen, with an empty account number in
		// the last card data and no transaction added.
		assertEquals(TaldeZaAndroidActivity.e_TransactionScreenSwipe, app.GetCurrentScreen());
		assertEquals("", RequestManager.GetInstance().getLastCardData().getAccountNumber());
		assertEquals(entries, historySize());
		// Called without idling, this only proves the app has set the reader waiting again, since
		// the stub refuses swipes while not waiting. The follow-up callbacks never run.
		assertTrue(uniMagReader.swipe(TRACKS.getBytes()));
	}

	@Test
	public void manualModeGoesBackToKeyedEntry() throws Exception
	{
		plugInReader();
		click(app, R.id.ManualModeButton);
		AppRunner.waitFor(() -> app.GetCurrentScreen() == TaldeZaAndroidActivity.e_TransactionScreen);

		// False shows that Manual mode stopped the reader from waiting or released it.
		assertFalse("the reader still takes swipes", swipe(TRACKS));
		runner.keyInAmount("8.00");
	}

	@Test
	public void aNewerReadersEncryptedSwipeWithMaskedTrack3IsReadAtItsOffsets() throws Exception
	{
		plugInReader();
		type(app, R.id.AmountText, "12.50");
		// Masked clear tracks, as a reader that encrypts the card sends them. Their lengths go
		// into the header below.
		String t1 = "%B4111********1111^DOE/JANE^2809?", t2 = ";4111********1111=2809?", t3 = ";0123456789?";
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// Header: status, length, KSN length, status, the three track lengths, then which tracks
		// were read (1, 2 and 3) and which are encrypted (1 and 2, with a KSN).
		data.write(new byte[] {2, 0, 0, 10, 0, (byte) t1.length(), (byte) t2.length(), (byte) t3.length(), 0x07, (byte) 0x83});
		// The clear tracks follow the header back to back in track order. Only the header's length
		// bytes tell where each one ends.
		data.write((t1 + t2 + t3).getBytes());
		// Filled with 0x11 and 0x22 so the hex the app extracts can be compared with toHex of the
		// same arrays.
		byte[] t1Enc = new byte[40], t2Enc = new byte[24];
		Arrays.fill(t1Enc, (byte) 0x11);
		Arrays.fill(t2Enc, (byte) 0x22);
		data.write(t1Enc);
		data.write(t2Enc);
		// Ten zero bytes before the KSN. The KSN asserted below matches only if the app skips
		// exactly these.
		data.write(new byte[10]);
		// These ten bytes are expected back as upper-case hex: FF FF 98 76 54 32 10 E0 00 01 gives
		// FFFF9876543210E00001.
		data.write(new byte[] {(byte) 0xFF, (byte) 0xFF, (byte) 0x98, 0x76, 0x54, 0x32, 0x10, (byte) 0xE0, 0, 1});
		assertTrue(uniMagReader.swipe(data.toByteArray()));
		shadowOf(Looper.getMainLooper()).idle();

		PFCardData card = RequestManager.GetInstance().getLastCardData();
		// The masked track 4111********1111 comes back with all but its last four digits masked:
		// ************1111.
		assertEquals("************1111", card.getAccountNumber());
		assertEquals(UniMagCardReader.toHex(t1Enc), card.getT1Enc());
		assertEquals(UniMagCardReader.toHex(t2Enc), card.getT2Enc());
		assertEquals("FFFF9876543210E00001", card.getKSN());
	}

	private static long timerThreads()
	{
		// java.util.Timer names its thread Timer- plus a number by default, so this counts live
		// timers.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void aReaderStillConnectingIsWaitedForOnOneTimer() throws Exception
	{
		runner.demo();
		// As a plugged-in reader does; it connects once the main thread runs its callbacks.
		app.SetAllowSwiping(true, false);
		UniMagCardReader reader = UniMagCardReader.GetInstance();
		long timers = timerThreads();
		reader.StartSwipe();
		Thread.sleep(1000);
		// During that second the count may grow by at most two. Waiting on a reader that has not
		// connected yet must not start a new Timer for each attempt.
		assertTrue(timerThreads() <= timers + 2);

		// TryToConnect runs on its own thread so that the main thread, the only one the reader's
		// connect callbacks run on, stays free for waitFor.
		FutureTask<Boolean> connect = new FutureTask<Boolean>(() -> reader.TryToConnect(5));
		new Thread(connect).start();
		AppRunner.waitFor(connect::isDone);
		assertTrue(connect.get());
	}

	@Test
	public void cardKeyedInManualModeIsReadAfterTheReaderWasPluggedInAtCardEntry() throws Exception
	{
		// A sale whose card is keyed in while the reader is plugged in, then Manual mode and another.
		runner.demo();
		runner.keyInAmount("8.00");
		// The reader is plugged in after the amount, while the app is at card entry. The wait is
		// on IsConnected, since no screen change follows.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
		AppRunner.waitFor(() -> UniMagCardReader.GetInstance().IsConnected());
		// The card is keyed in even though a connected reader is now waiting, and the sale must
		// still reach the signature screen.
		runner.keyInCard("4111111111111111", "1230", "123");
		AppRunner.waitFor(() -> app.findViewById(R.id.SignaturePainter) != null);

		// The second sale starts from the swipe screen and switches to Manual mode before keying
		// the amount and the card.
		runner.showTransactionScreen();
		AppRunner.waitFor(() -> app.GetCurrentScreen() == TaldeZaAndroidActivity.e_TransactionScreenSwipe);
		click(app, R.id.ManualModeButton);
		AppRunner.waitFor(() -> app.GetCurrentScreen() == TaldeZaAndroidActivity.e_TransactionScreen);
		runner.keyInSale("9.00", "4111111111111111", "1230", "123");
		AppRunner.waitFor(() -> app.findViewById(R.id.SignaturePainter) != null);
		// GetLastHistoryEntry is the 9.00 sale. Its masked number shows that the card keyed in
		// Manual mode was the one taken.
		assertEquals("xxxx xxxx xxxx 1111", HistoryManager.GetInstance().GetLastHistoryEntry().getCardNumberBlockedOut());
	}
}
