/*
 * Walks a demo sale through each screen and checks what every screen shows, including the map
 * marker placed at the runner's location and the entry stored in the history. A second test draws
 * the quick summary graph onto a bitmap-backed canvas and checks the recorded drawing calls
 * against the view's size and the history's totals. Both tests use the runner and app that AppTest
 * sets up. Demo sales need no activation and no gateway.
 */
package com.taldeza;

import static com.taldeza.AppRunner.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.android.maps.MapView;
import com.taldeza.android.ui.PFA_ItemizedMapOverlay;
import com.taldeza.android.ui.PFA_MapActivity;
import com.taldeza.android.ui.PFA_QuickSummaryScreen;
import com.taldeza.android.ui.PFA_ReceiptScreen;
import com.taldeza.android.ui.PFA_TransactionHistoryEntryDetailsScreen;
import com.taldeza.android.ui.PFA_TransactionScreen;
import com.taldeza.android.util.PFA_Date;
import com.taldeza.android.util.PFA_SignaturePainter;
import com.taldeza.lib.manager.HistoryEntry;
import com.taldeza.lib.manager.HistoryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTest
{
	@Test
	public void aDemoSaleShowsEachScreenInTurn() throws Exception
	{
		// Each step waits for its screen: the transaction screen, then card entry.
		runner.keyInDemoSale("12.50", "4111111111111111", "1230", "123");
		// The signature painter appearing marks the card step as done. The total carries over to
		// that screen formatted as $12.50.
		AppRunner.waitFor(() -> app.findViewById(R.id.SignaturePainter) instanceof PFA_SignaturePainter);
		assertEquals("$12.50", AppRunner.text(app, R.id.TotalText));

		click(app, R.id.SignatureScreenSubmitButton);
		AppRunner.waitFor(() -> app.GetCurrentView() instanceof PFA_ReceiptScreen);

		click(app, R.id.ReceiptScreenSkipButton);
		// Skipping the receipt leads to the result activity, whose details view shows the same
		// total.
		ActivityController<PFA_MapActivity> result = runner.openMapActivity();
		assertTrue(result.get().findViewById(R.id.TransactionHistoryDetailsScreen) instanceof PFA_TransactionHistoryEntryDetailsScreen);
		assertEquals("$12.50", AppRunner.text(result.get(), R.id.TotalText));

		// The device's location is marked on the result screen.
		MapView map = (MapView) result.get().findViewById(R.id.mapview);
		// The first overlay's first item holds the point in microdegrees. The expected values are
		// therefore the runner's coordinates times 1E6, truncated by the int cast.
		PFA_ItemizedMapOverlay marker = (PFA_ItemizedMapOverlay) map.getOverlays().get(0);
		assertEquals((int) (AppRunner.LATITUDE * 1E6), marker.getItem(0).getPoint().getLatitudeE6());
		assertEquals((int) (AppRunner.LONGITUDE * 1E6), marker.getItem(0).getPoint().getLongitudeE6());

		// New transaction closes the result activity and returns to the transaction screen. The
		// stored entry keeps the total and the full-precision latitude, checked to within 1e-9.
		click(result.get(), R.id.NewTransactionButton);
		runner.closeMapActivity(result);
		AppRunner.waitFor(() -> app.GetCurrentView() instanceof PFA_TransactionScreen);
		HistoryEntry entry = HistoryManager.GetInstance().loadTransactionList().get(0);
		assertEquals(12.50f, entry.GetTotal(), 0.001f);
		assertEquals(AppRunner.LATITUDE, entry.GetLatitude(), 1e-9);
	}

	@Test
	public void quickSummaryGraphFitsTheViewAndReachesTheBusiestDay() throws Exception
	{
		// Today's two sales add up to more than any single sale.
		HistoryManager.GetInstance().CreateDemoEntry(30f, 49.0, -123.0, 1, 0f, 0f, new PFA_Date());
		HistoryManager.GetInstance().CreateDemoEntry(30f, 49.0, -123.0, 1, 0f, 0f, new PFA_Date());
		runner.demo();
		click(app, R.id.ProfileButton);
		click(app, R.id.QuickSummaryHLayoutID);
		PFA_QuickSummaryScreen summary = (PFA_QuickSummaryScreen) app.findViewById(R.id.QuickSummaryGraph);
		// A bitmap of the view's laid-out width and height gives a canvas whose calls the shadow
		// records.
		Canvas canvas = new Canvas(Bitmap.createBitmap(summary.getWidth(), summary.getHeight(), Bitmap.Config.ARGB_8888));
		summary.draw(canvas);

		// The y axis, drawn first, starts 5% below the view's top; its top label, after the seven
		// days', is today's total.
		assertEquals((int) (summary.getHeight() * 0.05f), shadowOf(canvas).getDrawnLine(0).startY, 0f);
		// Index 13 depends on the drawing order staying as it is. The label carries two decimals
		// and a trailing space.
		assertEquals("60.00 ", shadowOf(canvas).getDrawnTextEvent(13).text);
	}
}
