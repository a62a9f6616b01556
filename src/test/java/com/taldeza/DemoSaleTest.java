/*
 * Runs sales and authorisations through demo mode and checks both the screens and the history
 * entry each one leaves. newestEntry reads the first entry of loadTransactionList, which these
 * tests treat as the one just stored. Refused cards must leave no entry. The signature test feeds
 * touch events straight to the painter and sends accelerometer readings through the sensor
 * manager's shadow.
 */
package com.taldeza;

import static com.taldeza.AppRunner.click;
import static com.taldeza.AppRunner.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.taldeza.android.ui.PFA_ReceiptScreen;
import com.taldeza.android.ui.PFA_TipScreen;
import com.taldeza.android.ui.PFA_TransactionScreenSubmit;
import com.taldeza.android.util.PFA_SignaturePainter;
import com.taldeza.lib.manager.HistoryEntry;
import com.taldeza.lib.manager.HistoryManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DemoSaleTest extends AppTest
{
	private HistoryEntry newestEntry()
	{
		return HistoryManager.GetInstance().loadTransactionList().get(0);
	}

	@Test
	public void saleWithTaxAndTipIsStoredWithItsTotal() throws Exception
	{
		// Both sales below run in one session, so these settings, and the tax rate changed later,
		// carry over.
		app.SetTaxingEnabled(true);
		app.SetTaxRate(0.08875f);
		app.SetTippingEnabled(true);

		// 8.875% of $12.00 is 1.065, rounded half up as on the path without tipping
		runner.keyInDemoSale("12.00", "4111111111111111", "1230", "123");
		AppRunner.waitFor(() -> app.GetCurrentView() instanceof PFA_TipScreen);
		assertEquals("Tax $1.07", AppRunner.text(app, R.id.TaxTextID));
		runner.showTransactionScreen();

		// Worked through: 5% of 20.00 is 1.00 tax, and a 10 percent tip is 2.00, taken on the
		// 20.00 before tax, so the total is 23.00. Switched to dollars, a 3.00 tip makes 24.00.
		app.SetTaxRate(0.05f);
		runner.keyInSale("20.00", "4111111111111111", "1230", "123");
		AppRunner.waitFor(() -> app.GetCurrentView() instanceof PFA_TipScreen);
		type(app, R.id.TipAmountTextID, "10");
		assertEquals("Tip $2.00", AppRunner.text(app, R.id.TipAmountTextSmallID));
		assertEquals("Total $23.00", AppRunner.text(app, R.id.TotalTextID));
		click(app, R.id.TipDollarButton);
		type(app, R.id.TipAmountTextID, "3.00");
		assertEquals("Tip $3.00", AppRunner.text(app, R.id.TipAmountTextSmallID));
		assertEquals("Total $24.00", AppRunner.text(app, R.id.TotalTextID));
		click(app, R.id.TipScreenSubmitButton);
		AppRunner.waitFor(() -> app.findViewById(R.id.SignaturePainter) != null);

		assertEquals("$24.00", AppRunner.text(app, R.id.TotalText));
		HistoryEntry entry = newestEntry();
		// The authorisation test stores 0, so 1 marks this entry as a sale.
		assertEquals(1, entry.getTransactionType());
		assertEquals(20.00f, entry.getTransAmt(), 0.001f);
		assertEquals(1.00f, entry.GetTax(), 0.001f);
		assertEquals(3.00f, entry.GetTip(), 0.001f);
		assertEquals(24.00f, entry.GetTotal(), 0.001f);
		assertTrue(entry.getResult().toLowerCase().contains("approv"));
	}

	@Test
	public void authorisationIsStoredAsOne() throws Exception
	{
		runner.demo();
		click(app, R.id.AuthButton);
		// The type changes on the main thread once the Auth tap is handled, so the sale keyed next
		// goes through as an authorisation.
		AppRunner.waitFor(() -> app.GetTransactionType().getValue() == 0);
		runner.keyInSale("40.00", "5555555555554444", "1230", "321");
		AppRunner.waitFor(() -> app.findViewById(R.id.SignaturePainter) != null);

		HistoryEntry entry = newestEntry();
		assertEquals(0, entry.getTransactionType());
		assertEquals(40.00f, entry.GetTotal(), 0.001f);
		// Only the last four digits are kept.
		assertEquals("xxxx xxxx xxxx 4444", entry.getCardNumberBlockedOut());
	}

	@Test
	public void amountFieldTakesAClearedOrLongAmount() throws Exception
	{
		runner.demo();
		// A cleared amount reads as zero when the Auth segment is chosen.
		type(app, R.id.AmountText, "");
		click(app, R.id.AuthButton);
		AppRunner.waitFor(() -> app.GetTransactionType().getValue() == 0);

		// "$123456.78" is shown and charged whole.
		runner.keyInSale("123456.78", "4111111111111111", "1230", "123");
		AppRunner.waitFor(() -> app.findViewById(R.id.SignaturePainter) != null);
		// Near 123456.78, floats are 2^-7 = 0.0078125 apart, so the stored value is not exactly
		// 123456.78 and a 0.01 tolerance is needed.
		assertEquals(123456.78f, newestEntry().GetTotal(), 0.01f);
	}

	/**
	 * Must start on the card-entry screen. It checks that a refusal shows the given alert, leaves
	 * the user on that screen and adds no history entry.
	 */
	private void assertRefused(String card, String expiry, String cvc, int title) throws Exception
	{
		int entries = HistoryManager.GetInstance().loadTransactionList().size();
		runner.keyInCard(card, expiry, cvc);
		assertEquals(app.getString(title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		assertTrue(app.GetCurrentView() instanceof PFA_TransactionScreenSubmit);
		assertEquals(entries, HistoryManager.GetInstance().loadTransactionList().size());
	}

	@Test
	public void cardChecksRefuseABadCardAndFormatTheNumber() throws Exception
	{
		// This number differs from the accepted one only in its last digit.
		runner.keyInDemoSale("10.00", "4111111111111112", "1230", "123");
		assertEquals(app.getString(R.string.InvalidCreditCardNumberTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Each call changes one field of an otherwise accepted card: an expiry of 0120, a
		// two-digit code, then a five-digit expiry.
		assertRefused("4111111111111111", "0120", "123", R.string.InvalidExpiryDateTitle);
		assertRefused("4111111111111111", "1230", "12", R.string.InvalidSecurityCodeTitle);
		assertRefused("4111111111111111", "12305", "123", R.string.InvalidExpiryDateTitle);

		type(app, R.id.CardNumberEdit, "4111111111111111");
		// Sixteen digits are grouped 4-4-4-4, and the fifteen-digit number below is grouped 4-6-5.
		assertEquals("4111 1111 1111 1111", AppRunner.text(app, R.id.CardNumberEdit));
		type(app, R.id.CardNumberEdit, "5555555555554444");
		assertEquals("5555 5555 5555 4444", AppRunner.text(app, R.id.CardNumberEdit));
		type(app, R.id.CardNumberEdit, "378282246310005");
		assertEquals("3782 822463 10005", AppRunner.text(app, R.id.CardNumberEdit));
	}

	private static void touch(PFA_SignaturePainter painter, int action, float x, float y)
	{
		// The down time and the event time are the same instant, and the final 0 is the meta
		// state.
		long now = SystemClock.uptimeMillis();
		painter.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void signatureIsSavedAndClearedByButtonOrShake() throws Exception
	{
		runner.keyInDemoSale("5.00", "4111111111111111", "1230", "123");
		AppRunner.waitFor(() -> app.findViewById(R.id.SignaturePainter) != null);
		PFA_SignaturePainter painter = (PFA_SignaturePainter) app.findViewById(R.id.SignaturePainter);
		File sig = new File(app.GetFullSigFilePath());

		touch(painter, MotionEvent.ACTION_DOWN, 10, 10);
		touch(painter, MotionEvent.ACTION_MOVE, 50, 40);
		touch(painter, MotionEvent.ACTION_UP, 90, 20);
		assertTrue(painter.UserSigned());
		click(app, R.id.SignatureScreenClearButton);
		assertFalse(painter.UserSigned());

		touch(painter, MotionEvent.ACTION_DOWN, 10, 10);
		touch(painter, MotionEvent.ACTION_UP, 90, 20);
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The first reading has magnitude sqrt(0 + 0 + 9.8²) = 9.8, about gravity, and leaves the
		// signature alone. The next has magnitude sqrt(64 + 9 + 144) ≈ 14.7 and clears it. Both
		// reach the painter only because the signature screen is current.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 0f, 9.8f}).build());
		assertTrue(painter.UserSigned());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {8f, 3f, 12f}).build());
		assertFalse(painter.UserSigned());

		touch(painter, MotionEvent.ACTION_DOWN, 10, 10);
		touch(painter, MotionEvent.ACTION_UP, 90, 20);
		click(app, R.id.SignatureScreenSubmitButton);
		// Submitting writes the signature to the file at GetFullSigFilePath before the receipt
		// screen shows.
		assertTrue(sig.length() > 0);
		AppRunner.waitFor(() -> app.GetCurrentView() instanceof PFA_ReceiptScreen);
		assertTrue(app.GetHaveSignature());
	}
}
