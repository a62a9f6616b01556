/*
 * Collects a customer email for the receipt of the latest transaction. InitControls wires the skip
 * and submit buttons, focuses the email field with the keyboard shown, stamps the stored history
 * entry with the current location, and fills in the email on an external launch. Submit checks the
 * email, saves it on the last history entry, sends it through the activity unless the network
 * warning fires, then opens the transaction results screen; skip goes straight there.
 * SetHistoryEntry must be called before InitControls for the location to be saved.
 */
package com.taldeza.android.ui;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.R;
import com.taldeza.android.util.PFA_LocationManager;
import com.taldeza.lib.PFHashtable;
import com.taldeza.lib.PersistentData;
import com.taldeza.lib.abstracted.net.HttpPostHelperCallback;
import com.taldeza.lib.manager.HistoryEntry;
import com.taldeza.lib.manager.HistoryManager;

import java.io.File;

public class PFA_ReceiptScreen extends PFA_View {

	private EditText m_MerchantName;
	private EditText m_BccEMailAddress;
	private SkipButton m_SkipButton;
	private NextScreenButton m_NextButton;
	/**
	 * Static, so it is shared by every instance and persists until SetHistoryEntry replaces it.
	 */
	protected static HistoryEntry m_HistoryEntry = null;

	public PFA_ReceiptScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void InitControls() {
		m_MerchantName = (EditText) m_App.findViewById(R.id.BusinessNameEditable);
		m_BccEMailAddress = (EditText) m_App.findViewById(R.id.EmailAddress);
		m_SkipButton = new SkipButton(R.id.ReceiptScreenSkipButton);
		m_NextButton = new NextScreenButton(R.id.ReceiptScreenSubmitButton);
		m_BccEMailAddress.setFocusable(true);
		m_BccEMailAddress.requestFocus();
		// Puts the caret after any text already in the field.
		m_BccEMailAddress.setSelection(m_BccEMailAddress.length());
		TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
		app.ShowKeyboard(m_BccEMailAddress);

		// Read merchant name from persistent data
		PersistentData user_settings = PersistentData.GetUserSettings();
		PFHashtable settings_hash_table = user_settings.getContents();
		String merchant_name = (String) settings_hash_table.get("merchantName");

		TextView title_view = (TextView) m_App.findViewById(R.id.headerName);
		if (title_view != null) {
			title_view.setText(app.getResources().getString(
					R.string.EmailaReceipt));
		}

		Location location = PFA_LocationManager.GetInstance(app).GetLocation();

		// Set transaction history entry's GPS location. The transaction is
		// already in
		// the database at this point, so we just need to make a commit that
		// updates
		// the record.
		if (location != null && m_HistoryEntry != null) {
			m_HistoryEntry.SetLatitude(location.getLatitude());
			m_HistoryEntry.SetLongitude(location.getLongitude());
			m_HistoryEntry.commit();
		}

		if (TaldeZaAndroidActivity.WasExternalLaunch()) {
			String cust_email = TaldeZaAndroidActivity
					.GetExternalCustomerEmail();

			// The customer email is filled in only when it is non-null and non-empty, so an empty
			// value leaves the field unchanged.
			if (cust_email != null && cust_email.length() > 0) {
				EditText email_address = (EditText) m_App
						.findViewById(R.id.EmailAddress);
				email_address.setText(cust_email);
			}
		}
	}

	public class SkipButton implements View.OnClickListener {
		Button m_Button;

		public SkipButton(int button_id) {
			m_Button = (Button) m_App.findViewById(button_id);
			m_Button.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			m_App.InitTransactionResultsScreen();
		}
	}

	public class NextScreenButton implements View.OnClickListener {
		private Button m_Button;
		/**
		 * Lets each button object save and send at most once; InitControls creates a new button
		 * object, which starts over.
		 */
		private boolean m_StartedProcessing = false;

		public NextScreenButton(int button_id) {
			m_Button = (Button) m_App.findViewById(button_id);
			m_Button.setOnClickListener(this);
		}

		public class ReceiptPostCallback extends HttpPostHelperCallback {
			View.OnClickListener m_Owner;

			public ReceiptPostCallback(View.OnClickListener owner) {
				super(HttpPostHelperCallback.e_ReceiptCallback);
			}

			/**
			 * Once the response string has been read, it deletes the signature file at the
			 * activity's path; File.delete just returns false if the file is absent.
			 */
			@Override
			public String OnResponse() {
				String response = null;
				GetResponse();
				response = m_Post.GetResponseString();

				TaldeZaAndroidActivity app = TaldeZaAndroidActivity
						.GetInstance();
				File file = new File(app.GetFullSigFilePath());
				file.delete();

				return response;
			}
			
		}

		@Override
		public void onClick(View v) {
			EditText email_address = (EditText) m_App
					.findViewById(R.id.EmailAddress);
			String email_string = email_address.getText().toString();

			// On an invalid address, an error dialog is shown and the screen stays open.
			if (TaldeZaAndroidActivity.isValidEmail(email_string)) {
				HistoryEntry last_entry = HistoryManager.GetInstance()
						.GetLastHistoryEntry();

				if (last_entry != null) {
					if (!m_StartedProcessing) {
						// The email is committed to the entry before the send starts.
						last_entry.SetReceiptEMail(email_string);
						last_entry.commit();

						// When WarnAboutNetwork returns true, the email stays saved but is not
						// sent, and the flag is still set, so later taps on this button will not
						// retry.
						if (!m_App.WarnAboutNetwork()) {
							m_App.SendEmail(email_string, new ReceiptPostCallback(this),
								    m_App.GetHaveSignature(), last_entry, false);
						}

						m_StartedProcessing = true;
					}
				}

				// Navigation happens even when there is no last entry or the receipt was already
				// handled.
				m_App.InitTransactionResultsScreen();
			} else {
				Resources resources = m_App.getResources();
				String msg = resources
						.getString(R.string.InvalidEmailAddressMsg);
				String title = resources
						.getString(R.string.InvalidEmailAddressTitle);
				m_App.ShowErrorDialog(msg, title);
			}
		}
	}

	public static void SetHistoryEntry(HistoryEntry entry) {
		m_HistoryEntry = entry;
	}
}
