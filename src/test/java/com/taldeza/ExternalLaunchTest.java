/*
 * Launches the app from a caller's intent instead of the launcher, pays through to the result
 * screen and checks what goes back. Without a callback the result comes back as extras; with one,
 * the callback action is started. setUp only resets and prepares the host, because each test
 * builds the activity from its own intent. payToResult keys the sale, signs, skips the receipt and
 * opens the map activity that the app starts for a result.
 */
package com.taldeza;

import static com.taldeza.AppRunner.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.taldeza.android.ui.PFA_MapActivity;
import com.taldeza.android.ui.PFA_ReceiptScreen;
import com.taldeza.android.util.PFA_SignaturePainter;
import com.taldeza.lib.manager.HistoryManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Another app starts a payment with action com.taldeza.makepayment and gets the result back. */
@RunWith(RobolectricTestRunner.class)
public class ExternalLaunchTest
{
	private final AppRunner runner = new AppRunner();
	private TaldeZaAndroidActivity app;

	@Before
	public void setUp() throws Exception
	{
		AppRunner.newProcess();
		AppRunner.prepareHost();
	}

	/** The caller's intent, as another app sends it. */
	private static Intent payment()
	{
		// The amount travels as a string; one test replaces this extra with null or with text that
		// is not a number.
		return new Intent("com.taldeza.makepayment")
			.putExtra("com.taldeza.input.amount", "20")
			.putExtra("com.taldeza.input.description", "Order 42")
			.putExtra("com.taldeza.input.transaction_type", "sale")
			.putExtra("com.taldeza.input.sending_app", "Shop");
	}

	/** Android builds the activity from the caller's intent; the splash then hands over. */
	private void launch(Intent intent) throws Exception
	{
		app = runner.start(intent);
		// The intro screen's Demo row leads to the transaction screen, already filled from the
		// intent.
		runner.demo();
	}

	/** The filled-in transaction screen's sale, keyed through to the result screen. */
	private ActivityController<PFA_MapActivity> payToResult() throws Exception
	{
		runner.keyInSale("20.00", "4111111111111111", "1230", "123");
		// instanceof is false while the view is absent, so this also waits for the view to exist.
		AppRunner.waitFor(() -> app.findViewById(R.id.SignaturePainter) instanceof PFA_SignaturePainter);
		click(app, R.id.SignatureScreenSubmitButton);
		AppRunner.waitFor(() -> app.GetCurrentView() instanceof PFA_ReceiptScreen);
		click(app, R.id.ReceiptScreenSkipButton);
		return runner.openMapActivity();
	}

	@Test
	public void aSaleReturnsItsResultExtrasToTheCaller() throws Exception
	{
		launch(payment());
		assertEquals("$20.00", AppRunner.text(app, R.id.AmountText));
		assertEquals("Order 42", AppRunner.text(app, R.id.TransactionDescription));
		app.SetTaxingEnabled(true);
		// 5% of 20.00 gives tax 1.00, and with no tip the extras below show a tip of 0.00 and a
		// total of 21.00.
		app.SetTaxRate(0.05f);

		ActivityController<PFA_MapActivity> result = payToResult();
		click(result.get(), R.id.NewTransactionButton);
		runner.closeMapActivity(result);

		assertTrue(app.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(app).getResultCode());
		Intent back = shadowOf(app).getResultIntent();
		assertEquals("20.00", back.getStringExtra("pf_amount"));
		assertEquals("1.00", back.getStringExtra("pf_tax"));
		assertEquals("0.00", back.getStringExtra("pf_tip"));
		assertEquals("21.00", back.getStringExtra("pf_total"));
		assertEquals("Order 42", back.getStringExtra("pf_description"));
		assertEquals("xxxx xxxx xxxx 1111", back.getStringExtra("pf_masked_card"));
		assertEquals(HistoryManager.GetInstance().loadTransactionList().get(0).getTransIdStr(), back.getStringExtra("pf_transaction_id"));
		assertEquals("Approved", back.getStringExtra("pf_result"));
		assertEquals(app.getString(R.string.brand), back.getStringExtra("pf_merchant_name"));
		// The date and time to the minute: a four-digit year, then month, day, hour and minute.
		assertTrue(back.getStringExtra("pf_timestamp").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
		assertEquals("SALE", back.getStringExtra("pf_transaction_type"));
	}

	@Test
	public void withACallbackTheResultStartsTheCallersAction() throws Exception
	{
		launch(payment().putExtra("com.taldeza.input.callback", "com.shop.PAID"));

		ActivityController<PFA_MapActivity> result = payToResult();
		// The button names the sending app taken from the com.taldeza.input.sending_app extra.
		assertEquals(app.getString(R.string.returnToStr) + " Shop", AppRunner.text(result.get(), R.id.NewTransactionButton));
		click(result.get(), R.id.NewTransactionButton);
		runner.closeMapActivity(result);

		assertTrue(app.isFinishing());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("com.shop.PAID", started.getAction());
		assertEquals("Approved", started.getStringExtra("pf_result"));
		assertEquals("20.00", started.getStringExtra("pf_total"));
		// With a callback, the result goes out as a started intent, and none is set for the
		// caller.
		assertNull(shadowOf(app).getResultIntent());
	}

	@Test
	public void withoutAUsableAmountTheUserKeysItIn() throws Exception
	{
		for (String amount : new String[] {null, "twenty"})
		{
			// Each round needs its own process, because the previous round's activity has
			// finished.
			AppRunner.newProcess();
			launch(payment().putExtra("com.taldeza.input.amount", amount));
			assertEquals("Order 42", AppRunner.text(app, R.id.TransactionDescription));

			ActivityController<PFA_MapActivity> result = payToResult();
			click(result.get(), R.id.NewTransactionButton);
			runner.closeMapActivity(result);
			// The 20.00 comes from what payToResult keyed in, not from the intent.
			assertEquals("20.00", shadowOf(app).getResultIntent().getStringExtra("pf_amount"));
		}
	}

	@Test
	public void leavingEarlyReturnsTransactionIncomplete() throws Exception
	{
		launch(payment());
		// userLeaving calls the activity's onUserLeaveHint, as pressing Home does, before any
		// payment has been made.
		runner.controller.userLeaving();

		assertTrue(app.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(app).getResultCode());
		assertEquals("Error 001: Transaction Incomplete", shadowOf(app).getResultIntent().getStringExtra("pf_result"));
	}
}
