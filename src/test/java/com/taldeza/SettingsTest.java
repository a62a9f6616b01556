package com.taldeza;

import static com.taldeza.AppRunner.click;
import static com.taldeza.AppRunner.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.taldeza.android.ui.PFA_ProfileScreen;
import com.taldeza.android.ui.PFA_QuickSummaryScreen;
import com.taldeza.android.ui.PFA_ReceiptScreen;
import com.taldeza.android.ui.PFA_ReceiptSettingsScreen;
import com.taldeza.android.ui.PFA_TaxSettingsScreen;
import com.taldeza.android.ui.PFA_TipScreen;
import com.taldeza.android.ui.PFA_TransactionHistoryScreen;
import com.taldeza.android.ui.PFA_TransactionScreen;
import com.taldeza.lib.PersistentData;
import com.taldeza.lib.manager.HistoryEntry;
import com.taldeza.lib.manager.HistoryManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest
{
	/** Demo from the intro screen, then the header's profile button. */
	private void openProfile() throws Exception
	{
		runner.demo();
		click(app, R.id.ProfileButton);
		AppRunner.waitFor(() -> app.GetCurrentView() instanceof PFA_ProfileScreen);
	}

	/**
	 * Sends the back key straight to the activity's onKeyUp, as a key release, instead of going
	 * through a view.
	 */
	private void pressBack() throws Exception
	{
		app.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppRunner.waitFor(() -> true);
	}


	@Test
	public void taxScreenSavesTheToggleAndRateOnBackAndASaleIsTaxed() throws Exception
	{
		openProfile();
		click(app, R.id.TaxSettingsHLayoutID);
		AppRunner.waitFor(() -> app.GetCurrentView() instanceof PFA_TaxSettingsScreen);
		// A cleared rate is saved as 0.
		type(app, R.id.TaxRateEditable, "");
		click(app, R.id.backBtn);
		AppRunner.waitFor(() -> app.GetCurrentView() instanceof PFA_ProfileScreen);
		// Leaving with an empty field saved a rate of 0 rather than keeping an older value.
		assertEquals(0f, app.GetTaxRate(), 0f);
		click(app, R.id.TaxSettingsHLayoutID);
		AppRunner.waitFor(() -> app.GetCurrentView() instanceof PFA_TaxSettingsScreen);
		// A single click turns taxing on, as the check after leaving the screen shows.
		click(app, R.id.EnableTaxingToggle);
		type(app, R.id.TaxRateEditable, "7.500%");
		// The field keeps the typed text, percent sign included. The saved rate is a fraction, so
		// 7.500% becomes 0.075.
		assertEquals("7.500%", AppRunner.text(app, R.id.TaxRateEditable));
		click(app, R.id.backBtn);
		AppRunner.waitFor(() -> app.GetCurrentView() instanceof PFA_ProfileScreen);
		assertTrue(app.IsTaxingEnabled());
		assertEquals(0.075f, app.GetTaxRate(), 1e-6f);

		pressBack();
		AppRunner.waitFor(() -> app.GetCurrentView() instanceof PFA_TransactionScreen);
		runner.keyInSale("20.00", "4111111111111111", "1230", "123");
		AppRunner.waitFor(() -> app.findViewById(R.id.SignaturePainter) != null);
		// A 7.5% rate on 20.00 gives tax of 1.50 and a total of 21.50. Both are shown on the
		// signature screen and stored with the entry.
		assertEquals("$1.50", AppRunner.text(app, R.id.TaxText));
		assertEquals("$21.50", AppRunner.text(app, R.id.TotalText));
		HistoryEntry entry = HistoryManager.GetInstance().loadTransactionList().get(0);
		assertEquals(1.50f, entry.GetTax(), 0.001f);
		assertEquals(21.50f, entry.GetTotal(), 0.001f);
	}

	@Test
	public void tippingToggleOnTheProfileBringsUpTheTipScreen() throws Exception
	{
		openProfile();
		// The tipping switch on the profile saves at once; no back press comes before the check.
		click(app, R.id.TippingToggleButton);
		assertTrue(app.IsTippingEnabled());

		pressBack();
		AppRunner.waitFor(() -> app.GetCurrentView() instanceof PFA_TransactionScreen);
		runner.keyInSale("10.00", "4111111111111111", "1230", "123");
		// With tipping on, the keyed sale goes to the tip screen instead of straight to the
		// signature screen.
		AppRunner.waitFor(() -> app.GetCurrentView() instanceof PFA_TipScreen);
	}

	@Test
	public void receiptSettingsRefuseABadBccThenSaveAndTheReceiptUsesThem() throws Exception
	{
		AppRunner.gateway();
		openProfile();
		click(app, R.id.ReceiptSettingsHLayoutID);
		AppRunner.waitFor(() -> app.GetCurrentView() instanceof PFA_ReceiptSettingsScreen);
		type(app, R.id.BusinessNameEditable, "Corner Cafe");
		type(app, R.id.BccEmailEditable, "books-at-cafe");
		click(app, R.id.backBtn);
		// An address with no @ is refused with an alert when back is pressed, and the receipt
		// settings screen stays open.
		assertEquals(app.getString(R.string.InvalidEmailAddressMsg),
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		assertTrue(app.GetCurrentView() instanceof PFA_ReceiptSettingsScreen);
		// The refused back saved nothing: the merchant name is still the brand string, even though
		// a business name was typed.
		assertEquals(app.getString(R.string.brand), PersistentData.GetUserSettings().getContents().get("merchantName"));

		// With a valid BCC, back saves both fields and returns to the profile.
		type(app, R.id.BccEmailEditable, "books@cafe.example.com");
		click(app, R.id.backBtn);
		AppRunner.waitFor(() -> app.GetCurrentView() instanceof PFA_ProfileScreen);

		// The name is the transaction screen's title and the receipt's sender; the BCC gets a copy.
		pressBack();
		AppRunner.waitFor(() -> app.GetCurrentView() instanceof PFA_TransactionScreen);
		assertEquals("Corner Cafe", AppRunner.text(app, R.id.headerName));
		runner.keyInSale("9.00", "4111111111111111", "1230", "123");
		AppRunner.waitFor(() -> app.findViewById(R.id.SignaturePainter) != null);
		click(app, R.id.SignatureScreenSubmitButton);
		AppRunner.waitFor(() -> app.GetCurrentView() instanceof PFA_ReceiptScreen);
		File mail = AppRunner.nextMail();
		type(app, R.id.EmailAddress, "customer@example.com");
		click(app, R.id.ReceiptScreenSubmitButton);
		AppRunner.waitFor(() -> mail.exists());

		String text = new String(Files.readAllBytes(mail.toPath()), StandardCharsets.UTF_8);
		String id = HistoryManager.GetInstance().loadTransactionList().get(0).getTransIdStr();
		// The BCC header and the subject, which is built from the saved business name and the
		// newest entry's transaction id, show that the receipt uses the saved settings.
		assertTrue(text.contains("Bcc: books@cafe.example.com"));
		assertTrue(text.contains("Subject: Transaction Corner Cafe " + id));
	}

	@Test
	public void profileRowsOpenHistoryQuickSummaryAndHelp() throws Exception
	{
		openProfile();
		click(app, R.id.MyTransactionsHLayoutID);
		AppRunner.waitFor(() -> app.GetCurrentView() instanceof PFA_TransactionHistoryScreen);
		pressBack();
		AppRunner.waitFor(() -> app.GetCurrentView() instanceof PFA_ProfileScreen);

		click(app, R.id.QuickSummaryHLayoutID);
		AppRunner.waitFor(() -> app.GetCurrentView() instanceof PFA_QuickSummaryScreen);
		pressBack();
		AppRunner.waitFor(() -> app.GetCurrentView() instanceof PFA_ProfileScreen);

		click(app, R.id.HelpHLayoutID);
		// Help starts a view intent whose address is built from two string resources with the
		// language code EN between them.
		Intent help = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals(app.getString(R.string.helpURL_preLang) + "EN/" + app.getString(R.string.helpURL_postLang),
			help.getDataString());
	}

	@Test
	public void introOpenAccountAndCallStartTheBrowserAndThePhone() throws Exception
	{
		// These buttons are on the intro screen and are clicked before any demo or activation.
		click(app, R.id.OpenAccountLayout);
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(app.getString(R.string.openAccountURL), browser.getDataString());

		click(app, R.id.callBtnLayout);
		Intent call = shadowOf(app).getNextStartedActivity();
		// ACTION_CALL places the call to the telNum number directly rather than opening the
		// dialer.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + app.getString(R.string.telNum), call.getDataString());
	}
}
