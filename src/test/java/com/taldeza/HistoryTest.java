/*
 * Checks the history that demo mode starts with, six entries DEMO1 to DEMO6 listed newest first,
 * and what its details screen can do: capture an authorisation, refund a sale and email a receipt.
 * entry finds a stored entry by id and throws AssertionError when none matches. The refund tests
 * go through the refund screen. The quick summary test adds its own entries before entering demo
 * mode, and the restart test checks what a new process reads back.
 */
package com.taldeza;

import static com.taldeza.AppRunner.click;
import static com.taldeza.AppRunner.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.taldeza.android.ui.PFA_ItemizedMapOverlay;
import com.taldeza.android.ui.PFA_MapActivity;
import com.taldeza.android.ui.PFA_QuickSummaryScreen;
import com.taldeza.android.ui.PFA_RefundScreen;
import com.taldeza.android.ui.PFA_TransactionHistoryScreen;
import com.taldeza.android.util.PFA_Date;
import com.taldeza.lib.manager.HistoryEntry;
import com.taldeza.lib.manager.HistoryManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends AppTest
{
	private static HistoryEntry entry(String id)
	{
		for (HistoryEntry entry : HistoryManager.GetInstance().loadTransactionList())
			if (id.equals(entry.getTransIdStr()))
				return entry;
		throw new AssertionError("no entry " + id);
	}

	@Test
	public void historyListsNewestFirstWithIconsAndOpensDetails() throws Exception
	{
		runner.demo();
		click(app, R.id.ProfileButton);
		click(app, R.id.MyTransactionsHLayoutID);
		ListView list = (ListView) app.findViewById(R.id.TransactionListView);
		assertEquals(6, list.getCount());

		String[] ids = {"DEMO6", "DEMO5", "DEMO4", "DEMO3", "DEMO2", "DEMO1"};
		String[] totals = {"$35.00", "$22.25", "$30.00", "$10.00", "$12.50", "$5.55"};
		for (int row = 0; row < 6; row++)
		{
			View view = AppRunner.row(list, row);
			assertEquals("ID: " + ids[row], ((TextView) view.findViewById(R.id.TransactionID)).getText().toString());
			assertEquals(totals[row], ((TextView) view.findViewById(R.id.TransactionCost)).getText().toString());
			int icon = shadowOf(((ImageView) view.findViewById(R.id.TransactionIcon)).getDrawable()).getCreatedFromResId();
			// Row 3 is DEMO3, the only authorisation among the six.
			assertEquals(row == 3 ? R.drawable.preauth_icon : R.drawable.sale_icon, icon);
		}

		list.performItemClick(AppRunner.row(list, 3), 3, 3);
		ActivityController<PFA_MapActivity> details = runner.openMapActivity();
		assertEquals(" DEMO3", AppRunner.text(details.get(), R.id.TransactionID));
		MapView map = (MapView) details.get().findViewById(R.id.mapview);
		PFA_ItemizedMapOverlay marker = (PFA_ItemizedMapOverlay) map.getOverlays().get(0);
		// getLatitudeE6 is degrees times a million, so the marker sits at 43.681963 degrees.
		assertEquals(43681963, marker.getItem(0).getPoint().getLatitudeE6());
		// Capture is offered because the entry is an authorisation.
		assertTrue(details.get().findViewById(R.id.CaptureButton).isShown());
	}

	@Test
	public void authorisationCapturedFromItsDetailsShowsAsCaptured() throws Exception
	{
		runner.demo();
		ActivityController<PFA_MapActivity> details = runner.openHistoryRow(3);
		click(details.get(), R.id.CaptureButton);
		// The capture runs once the app is back in front, and its outcome shows as an alert on the
		// history screen.
		runner.closeMapActivity(details);
		AppRunner.waitFor(() -> "Capture Approved".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertTrue(app.GetCurrentView() instanceof PFA_TransactionHistoryScreen);

		ListView list = (ListView) app.findViewById(R.id.TransactionListView);
		// The capture adds a seventh entry at the top, shown with the captured-authorisation icon,
		// and DEMO3 can no longer be captured.
		assertEquals(7, list.getCount());
		int icon = shadowOf(((ImageView) AppRunner.row(list, 0).findViewById(R.id.TransactionIcon)).getDrawable()).getCreatedFromResId();
		assertEquals(R.drawable.preauth_captured_icon, icon);
		assertFalse(HistoryEntry.CanBeCaptured(entry("DEMO3")));
	}

	/** From the transaction screen: Refund, the transaction id and amount, and Submit. */
	private void refundById(String id, String amount) throws Exception
	{
		// The transaction screen must be showing. The outcome of the Submit click, an alert or the
		// signature screen, is left for the caller to check.
		click(app, R.id.RefundButton);
		AppRunner.waitFor(() -> app.GetCurrentView() instanceof PFA_RefundScreen);
		type(app, R.id.TransactionIDEdit, id);
		type(app, R.id.AmountText, amount);
		click(app, R.id.RefundScreenSubmitButton);
	}

	@Test
	public void refundByTransactionIdIsRefusedAboveWhatIsLeft() throws Exception
	{
		runner.demo();
		// DEMO4's total is $30.00, so 31.00 is refused. 20.00 then goes through and leaves 10.00,
		// so a later 15.00 is refused too.
		refundById("DEMO4", "31.00");
		assertEquals(app.getString(R.string.InvalidRefundTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		type(app, R.id.AmountText, "20.00");
		click(app, R.id.RefundScreenSubmitButton);
		AppRunner.waitFor(() -> app.findViewById(R.id.SignaturePainter) != null);
		assertEquals(20.00f, HistoryEntry.GetAmountRefunded(entry("DEMO4")), 0.001f);

		runner.showTransactionScreen();
		refundById("DEMO4", "15.00");
		assertEquals(app.getString(R.string.InvalidRefundTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void refundGoesToTheTransactionIdTypedLast() throws Exception
	{
		runner.demo();
		refundById("DEMO4", "31.00");
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Retyped after the refusal, DEMO5 ($22.25) takes the 20.00, and DEMO4 has nothing
		// refunded.
		type(app, R.id.TransactionIDEdit, "DEMO5");
		type(app, R.id.AmountText, "20.00");
		click(app, R.id.RefundScreenSubmitButton);
		AppRunner.waitFor(() -> app.findViewById(R.id.SignaturePainter) != null);
		assertEquals(20.00f, HistoryEntry.GetAmountRefunded(entry("DEMO5")), 0.001f);
		assertEquals(0f, HistoryEntry.GetAmountRefunded(entry("DEMO4")), 0.001f);
	}

	@Test
	public void saleChosenFromTheHistoryIsRefunded() throws Exception
	{
		runner.demo();
		// Row 2 is DEMO4, a sale, so the same button offers a refund instead of a capture.
		ActivityController<PFA_MapActivity> details = runner.openHistoryRow(2);
		assertEquals(app.getString(R.string.IssueRefund), AppRunner.text(details.get(), R.id.CaptureButton));
		click(details.get(), R.id.CaptureButton);
		runner.closeMapActivity(details);
		AppRunner.waitFor(() -> app.GetCurrentView() instanceof PFA_RefundScreen);
		// The refund screen arrives filled in with the chosen entry's id.
		assertEquals("DEMO4", AppRunner.text(app, R.id.TransactionIDEdit));
		type(app, R.id.AmountText, "30.00");
		click(app, R.id.RefundScreenSubmitButton);
		AppRunner.waitFor(() -> app.findViewById(R.id.SignaturePainter) != null);
		// The full 30.00 has been refunded, so nothing is left to refund.
		assertFalse(HistoryEntry.CanSaleBeRefunded(entry("DEMO4")));
	}

	@Test
	public void quickSummaryCountsTodayAndThisMonthOnly() throws Exception
	{
		HistoryManager history = HistoryManager.GetInstance();
		PFA_Date lastMonth = new PFA_Date();
		// 40 days back always falls before the current month, since no month has more than 31
		// days.
		lastMonth.add(Calendar.DATE, -40);
		history.CreateDemoEntry(50f, 49.0, -123.0, 1, 0f, 0f, lastMonth);
		history.CreateDemoEntry(10f, 49.0, -123.0, 1, 0f, 0f, new PFA_Date());
		history.CreateDemoEntry(20f, 49.0, -123.0, 1, 1f, 1f, new PFA_Date());
		history.CreateDemoEntry(99f, 49.0, -123.0, 0, 0f, 0f, new PFA_Date());

		runner.demo();
		click(app, R.id.ProfileButton);
		click(app, R.id.QuickSummaryHLayoutID);
		PFA_QuickSummaryScreen summary = (PFA_QuickSummaryScreen) app.findViewById(R.id.QuickSummaryGraph);
		assertNotNull(summary);
		// The host draws the screen, and drawing works the figures out.
		summary.draw(new Canvas(Bitmap.createBitmap(summary.getWidth(), summary.getHeight(), Bitmap.Config.ARGB_8888)));
		// Expected figures: today's 10 and 20 entries count, giving 2. The total is 10 + 20 + 1 +
		// 1 = 32.00, and the average is 32 / 2 = 16.00. The type-0 entry of 99 and the one 40 days
		// old are in neither count, so the month also shows 2 and $32.00.
		assertEquals("2", AppRunner.text(app, R.id.TodaysNumber));
		assertEquals(" $32.00", AppRunner.text(app, R.id.TodaysTotal));
		assertEquals(" $16.00", AppRunner.text(app, R.id.TodaysAverageSize));
		assertEquals("2", AppRunner.text(app, R.id.MonthsNumber));
		assertEquals(" $32.00", AppRunner.text(app, R.id.MonthsTotal));
	}

	@Test
	public void historyAndSettingsSurviveARestart() throws Exception
	{
		runner.keyInDemoSale("9.00", "4111111111111111", "1230", "123");
		AppRunner.waitFor(() -> app.findViewById(R.id.SignaturePainter) != null);
		// The id of the sale just stored, looked up again after the restart.
		String saleId = HistoryManager.GetInstance().GetLastHistoryEntry().getTransIdStr();
		app.SetTaxRate(0.07f);

		AppRunner.newProcess();
		// A new runner is needed, because the old controller's activity belongs to the process
		// that ended.
		TaldeZaAndroidActivity restarted = new AppRunner().start();
		// The six demo entries plus the 9.00 sale.
		assertEquals(7, HistoryManager.GetInstance().loadTransactionList().size());
		assertEquals(9.00f, entry(saleId).GetTotal(), 0.001f);
		assertEquals(0.07f, restarted.GetTaxRate(), 0.0001f);
		assertNotNull(HistoryManager.GetInstance().getHistoryEntry(saleId));
	}

	@Test
	public void receiptIsEmailedFromAnEntrysDetails() throws Exception
	{
		// Started first, so GatewayServer is listening when the receipt is sent.
		AppRunner.gateway();
		runner.demo();
		// Row 0 is DEMO6, the newest entry, with a total of $35.00.
		ActivityController<PFA_MapActivity> details = runner.openHistoryRow(0);
		click(details.get(), R.id.SendReceiptButton);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.EMailAddressEdit)).setText("customer-at-example");
		dialog.findViewById(R.id.OkButton).performClick();
		// An address without an at sign is refused, and the dialog stays open with this title.
		assertEquals(app.getString(R.string.InvalidEmailAddressTitle) + "!", shadowOf(dialog).getTitle());

		// Taken before the send, so the count of existing mails gives this mail's file name.
		File mail = AppRunner.nextMail();
		((TextView) dialog.findViewById(R.id.EMailAddressEdit)).setText("customer@example.com");
		dialog.findViewById(R.id.OkButton).performClick();
		assertFalse(dialog.isShowing());
		AppRunner.waitFor(() -> mail.exists());
		String text = new String(Files.readAllBytes(mail.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("To: customer@example.com"));
		assertTrue(text.contains("transactionid: DEMO6"));
		assertTrue(text.contains("total: $35.00"));
		// The address is also stored on the entry.
		assertEquals("customer@example.com", entry("DEMO6").GetReceiptEMail());
	}
}
