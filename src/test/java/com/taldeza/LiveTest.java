package com.taldeza;

import static com.taldeza.AppRunner.click;
import static com.taldeza.AppRunner.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.taldeza.android.ui.PFA_MapActivity;
import com.taldeza.android.ui.PFA_ReceiptScreen;
import com.taldeza.android.ui.PFA_RefundScreen;
import com.taldeza.android.ui.PFA_TransactionHistoryScreen;
import com.taldeza.android.util.PFA_SignaturePainter;
import com.taldeza.android.ui.PFA_TransactionScreen;
import com.taldeza.android.ui.PFA_TransactionScreenSubmit;
import com.taldeza.extension.PFCheckForActivation;
import com.taldeza.lib.manager.HistoryEntry;
import com.taldeza.lib.manager.HistoryManager;
import com.taldeza.lib.manager.provider.BluePayProvider;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LiveTest extends AppTest
{
	@Test
	public void activationWithTheGatewaysAccountIsKeptAcrossARestart() throws Exception
	{
		// The success message shows that the gateway accepted this account, user and secret key.
		runner.activate(AppRunner.ACCOUNT, AppRunner.USER, AppRunner.SECRET_KEY);
		assertEquals(app.getString(R.string.ActivationSuccess), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		AppRunner.waitFor(() -> app.GetCurrentView() instanceof PFA_TransactionScreen);

		// The test treats newProcess followed by a fresh AppRunner as a restart. Reaching the
		// transaction screen without activating again, together with isActivated, shows that
		// activation outlived the first activity.
		AppRunner.newProcess();
		TaldeZaAndroidActivity restarted = new AppRunner().start();
		AppRunner.waitFor(() -> restarted.GetCurrentView() instanceof PFA_TransactionScreen);
		assertTrue(PFCheckForActivation.isActivated());
	}

	@Test
	public void activatedAppStartedOfflineWarnsOnTheTransactionScreen() throws Exception
	{
		runner.activate(AppRunner.ACCOUNT, AppRunner.USER, AppRunner.SECRET_KEY);
		AppRunner.newProcess();
		AppRunner offline = new AppRunner();
		// The activity is only built here, not set up, so the network is already off when setup
		// runs its lifecycle and the app first looks at connectivity.
		offline.controller = Robolectric.buildActivity(TaldeZaAndroidActivity.class);
		TaldeZaAndroidActivity restarted = offline.activity();
		ConnectivityManager network = (ConnectivityManager) restarted.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both the active network and every listed network are marked disconnected, so no
		// connectivity check the app makes finds a connection.
		shadowOf(network).setActiveNetworkInfo(null);
		for (NetworkInfo info : network.getAllNetworkInfo())
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		offline.controller.setup();
		AppRunner.waitFor(() -> restarted.GetCurrentView() instanceof PFA_TransactionScreen);
		assertEquals("Please connect to a network in order to process transactions",
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void activationIsRefusedForWrongDetailsOrAnEmptyField() throws Exception
	{
		// A wrong secret key is refused, and the app stays unactivated.
		runner.activate(AppRunner.ACCOUNT, AppRunner.USER, "WRONGKEY");
		assertEquals(app.getString(R.string.ActivationFailed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(PFCheckForActivation.isActivated());

		// An empty secret key gets its own SecretKeyNull message rather than the general
		// activation failure.
		type(app, R.id.SecretKeyText, "");
		click(app, R.id.ActivateButton);
		assertEquals(app.getString(R.string.SecretKeyNull), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// A gateway that cannot be reached fails the activation too.
		type(app, R.id.SecretKeyText, AppRunner.SECRET_KEY);
		// Nothing listens on port 1, so the activation request fails to connect. The failure
		// message arrives asynchronously, hence the waitFor rather than a direct assert.
		BluePayProvider.GetInstance().setHttpRequest("http://127.0.0.1:1/gateway");
		click(app, R.id.ActivateButton);
		AppRunner.waitFor(() -> app.getString(R.string.ActivationFailed).equals(
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertFalse(PFCheckForActivation.isActivated());

		// The merchant leaves, comes back in the same process and tries the demo instead.
		runner.controller.pause().stop().destroy();
		AppRunner back = new AppRunner();
		TaldeZaAndroidActivity again = back.start();
		back.keyInDemoSale("5.00", "4111111111111111", "1230", "123");
		AppRunner.waitFor(() -> again.findViewById(R.id.SignaturePainter) != null);
	}

	/**
	 * Returns the first stored entry whose total equals the given float exactly, and throws an
	 * AssertionError when none does. Exact comparison works because every total these tests use,
	 * such as 25.00f or 30.00f, is exactly representable and differs from the others in the same
	 * test.
	 */
	private static HistoryEntry entryOf(float total)
	{
		for (HistoryEntry entry : HistoryManager.GetInstance().loadTransactionList())
			if (entry.GetTotal() == total)
				return entry;
		throw new AssertionError("no entry of " + total);
	}

	/** From the transaction screen, once it shows: a sale keyed in. */
	private void keyInSale(String amount, String card) throws Exception
	{
		// Activation moves to the transaction screen asynchronously, so the helper waits before
		// keying in.
		AppRunner.waitFor(() -> app.GetCurrentView() instanceof PFA_TransactionScreen);
		runner.keyInSale(amount, card, "1230", "123");
	}

	@Test
	public void liveSaleIsApprovedOrDeclinedByTheGateway() throws Exception
	{
		runner.activate(AppRunner.ACCOUNT, AppRunner.USER, AppRunner.SECRET_KEY);
		keyInSale("25.00", "4111111111111111");
		AppRunner.waitFor(() -> app.findViewById(R.id.SignaturePainter) != null);
		HistoryEntry sale = entryOf(25.00f);
		// An approved sale stores a 12-digit transaction id and a 6-digit auth code, and its
		// result text contains the approval wording.
		assertTrue(sale.getTransIdStr().matches("[0-9]{12}"));
		assertTrue(sale.getAuthCode().matches("[0-9]{6}"));
		assertTrue(sale.getResult().toLowerCase().contains("approv"));

		AppRunner.gateway().declineCard("4000000000000002");
		runner.showTransactionScreen();
		keyInSale("30.00", "4000000000000002");
		// openMapActivity returns the controller of the result activity shown after the declined
		// sale. Its header reads "Sale: " followed by the Declined string, while the dialog title
		// joins them with a space and no colon.
		ActivityController<PFA_MapActivity> result = runner.openMapActivity();
		HistoryEntry declined = entryOf(30.00f);
		assertTrue(declined.getResult().toLowerCase().contains("decl"));
		assertEquals("Sale: " + app.getString(R.string.Declined), AppRunner.text(result.get(), R.id.headerName));
		assertEquals("Sale " + app.getString(R.string.Declined), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("DECLINED", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Entries with different transaction ids sort one before the other, either way asked.
		assertEquals(1, Math.abs(sale.compareTo(declined)));
		assertEquals(-sale.compareTo(declined), declined.compareTo(sale));
	}

	@Test
	public void saleAnsweredWithNoTransactionIdIsDeclined() throws Exception
	{
		// This test adds and activates a separate account, so the key change below touches only
		// this account.
		AppRunner.gateway().addAccount("100200300401", "merchant2", "KEY2");
		runner.activate("100200300401", "merchant2", "KEY2");
		// The merchant's key changes at the gateway, which then refuses the sale with no TRANS_ID.
		AppRunner.gateway().addAccount("100200300401", "merchant2", "NEWKEY2");
		keyInSale("25.00", "4111111111111111");
		ActivityController<PFA_MapActivity> result = runner.openMapActivity();
		// The gateway's error text replaces the usual wording in both the result header and the
		// entry's stored result.
		assertEquals("Sale: SECURITY ERROR", AppRunner.text(result.get(), R.id.headerName));
		assertEquals("SECURITY ERROR", entryOf(25.00f).getResult());

		// An address that answers with no gateway fields at all.
		runner.showTransactionScreen();
		// Swapping the path of the gateway address for the receipt path keeps the same host and
		// port. An answer with no gateway fields is stored as plain Declined.
		BluePayProvider.GetInstance().setHttpRequest(AppRunner.gateway().gatewayUrl().replace("/gateway", "/receipt"));
		keyInSale("15.00", "4111111111111111");
		result = runner.openMapActivity();
		assertEquals("Sale: " + app.getString(R.string.Declined), AppRunner.text(result.get(), R.id.headerName));
		assertEquals("Declined", entryOf(15.00f).getResult());
	}

	@Test
	public void saleThatCannotReachTheGatewayKeepsTheCardForAnotherTry() throws Exception
	{
		runner.activate(AppRunner.ACCOUNT, AppRunner.USER, AppRunner.SECRET_KEY);
		// Nothing listens on port 1, so the sale fails to connect.
		BluePayProvider.GetInstance().setHttpRequest("http://127.0.0.1:1/gateway");
		keyInSale("15.00", "4111111111111111");
		AppRunner.waitFor(() -> app.getString(R.string.connectionFailure).equals(
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// After the connection failure the app stays on the submit screen with the card still
		// filled in. The expiry keyed as 1230 is shown as 12/30, so the merchant can retry without
		// typing it again.
		assertTrue(app.GetCurrentView() instanceof PFA_TransactionScreenSubmit);
		assertEquals("4111111111111111", AppRunner.text(app, R.id.CardNumberEdit));
		assertEquals("12/30", AppRunner.text(app, R.id.ExpiryDateText));

		BluePayProvider.GetInstance().setHttpRequest(AppRunner.gateway().gatewayUrl());
		click(app, R.id.TransactionScreenSubmitButton);
		AppRunner.waitFor(() -> app.findViewById(R.id.SignaturePainter) != null);
		assertTrue(entryOf(15.00f).getResult().toLowerCase().contains("approv"));
	}

	@Test
	public void authorisationIsCapturedFromItsDetails() throws Exception
	{
		runner.activate(AppRunner.ACCOUNT, AppRunner.USER, AppRunner.SECRET_KEY);
		AppRunner.waitFor(() -> app.GetCurrentView() instanceof PFA_TransactionScreen);
		// The auth button is pressed before the card is keyed in, so the entry stored for 40.00 is
		// an authorisation.
		click(app, R.id.AuthButton);
		keyInSale("40.00", "5555555555554444");
		AppRunner.waitFor(() -> app.findViewById(R.id.SignaturePainter) != null);
		HistoryEntry auth = entryOf(40.00f);

		runner.showTransactionScreen();
		// Row 0 of the history is the newest entry, here the authorisation. Its details screen
		// shows the transaction id with a leading space.
		ActivityController<PFA_MapActivity> details = runner.openHistoryRow(0);
		assertEquals(" " + auth.getTransIdStr(), AppRunner.text(details.get(), R.id.TransactionID));
		// The history orders entries to the second, and a capture comes after its authorisation.
		Thread.sleep(1000);
		// The capture button sends a new transaction that refers to the authorisation. Closing the
		// details activity returns to the history screen, where the result dialog appears.
		click(details.get(), R.id.CaptureButton);
		runner.closeMapActivity(details);
		AppRunner.waitFor(() -> "Capture Approved".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertTrue(app.GetCurrentView() instanceof PFA_TransactionHistoryScreen);

		// The capture is now the newest entry. It has transaction type 3 and carries the
		// authorisation's id as its original id, and afterwards CanBeCaptured refuses the
		// authorisation.
		HistoryEntry capture = HistoryManager.GetInstance().loadTransactionList().get(0);
		assertEquals(3, capture.getTransactionType());
		assertEquals(auth.getTransIdStr(), capture.getOrigTransIdStr());
		assertFalse(HistoryEntry.CanBeCaptured(auth));
	}

	@Test
	public void saleIsRefundedByItsTransactionId() throws Exception
	{
		runner.activate(AppRunner.ACCOUNT, AppRunner.USER, AppRunner.SECRET_KEY);
		keyInSale("25.00", "4111111111111111");
		AppRunner.waitFor(() -> app.findViewById(R.id.SignaturePainter) != null);
		HistoryEntry sale = entryOf(25.00f);

		runner.showTransactionScreen();
		click(app, R.id.RefundButton);
		AppRunner.waitFor(() -> app.GetCurrentView() instanceof PFA_RefundScreen);
		// Typing the sale's id fills in its amount, shown as $25.00. The amount is then lowered so
		// that only 10.00 of the 25.00 is refunded.
		type(app, R.id.TransactionIDEdit, sale.getTransIdStr());
		assertEquals("$25.00", AppRunner.text(app, R.id.AmountText));
		type(app, R.id.AmountText, "10.00");
		click(app, R.id.RefundScreenSubmitButton);
		AppRunner.waitFor(() -> app.findViewById(R.id.SignaturePainter) != null);

		// The refund is stored as its own entry of type 2. It is linked to the sale through the
		// sale's transaction id as its original id.
		HistoryEntry refund = entryOf(10.00f);
		assertEquals(2, refund.getTransactionType());
		assertEquals(sale.getTransIdStr(), refund.getOrigTransIdStr());
		assertTrue(refund.getResult().toLowerCase().contains("approv"));
	}

	@Test
	public void receiptIsEmailedWithTheSaleAndItsSignature() throws Exception
	{
		runner.activate(AppRunner.ACCOUNT, AppRunner.USER, AppRunner.SECRET_KEY);
		keyInSale("12.00", "4111111111111111");
		AppRunner.waitFor(() -> app.findViewById(R.id.SignaturePainter) != null);
		HistoryEntry sale = entryOf(12.00f);
		PFA_SignaturePainter painter = (PFA_SignaturePainter) app.findViewById(R.id.SignaturePainter);
		// One down and one up event, from (10,10) to (60,30), give the painter a touch before the
		// signature is submitted.
		long now = SystemClock.uptimeMillis();
		painter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		painter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 60, 30, 0));
		click(app, R.id.SignatureScreenSubmitButton);
		AppRunner.waitFor(() -> app.GetCurrentView() instanceof PFA_ReceiptScreen);

		// nextMail is called before submitting, so the File it returns is the one the waitFor
		// below watches for.
		File mail = AppRunner.nextMail();
		type(app, R.id.EmailAddress, "customer@example.com");
		click(app, R.id.ReceiptScreenSubmitButton);
		// The wait covers both the mail being written and the signature file being gone from
		// GetFullSigFilePath, so the reads below never see a half-finished send.
		AppRunner.waitFor(() -> mail.exists() && !new File(app.GetFullSigFilePath()).exists());

		String text = new String(Files.readAllBytes(mail.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("To: customer@example.com"));
		assertTrue(text.contains("Subject: Transaction TaldeZa " + sale.getTransIdStr()));
		assertTrue(text.contains("amount: $12.00"));
		assertTrue(text.contains("status: Approved"));
		// Only the last four digits of the card appear on the receipt; the rest are masked.
		assertTrue(text.contains("card: xxxx xxxx xxxx 1111"));
		// The signature image sits beside the mail under the same name, with .txt replaced by
		// -signature.png, and it must not be empty.
		assertTrue(new File(mail.getPath().replace(".txt", "-signature.png")).length() > 0);

		// A declined entry has no auth code; its receipt is sent from its details all the same.
		runner.openMapActivity();
		AppRunner.gateway().declineCard("4000000000000002");
		runner.showTransactionScreen();
		// The history orders entries to the second, and the declined sale is to be the newest.
		Thread.sleep(1000);
		keyInSale("30.00", "4000000000000002");
		runner.openMapActivity();
		runner.showTransactionScreen();
		// Row 0 is the declined sale, which is the newest entry because of the pause above.
		ActivityController<PFA_MapActivity> details = runner.openHistoryRow(0);
		click(details.get(), R.id.SendReceiptButton);
		// SendReceiptButton opens a dialog for the address. The mail file is fetched before OK is
		// pressed, because the receipt is sent once OK is pressed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.EMailAddressEdit)).setText("customer@example.com");
		File declinedMail = AppRunner.nextMail();
		dialog.findViewById(R.id.OkButton).performClick();
		AppRunner.waitFor(() -> declinedMail.exists());
		assertTrue(new String(Files.readAllBytes(declinedMail.toPath()), StandardCharsets.UTF_8).contains("status: Declined"));
	}
}
