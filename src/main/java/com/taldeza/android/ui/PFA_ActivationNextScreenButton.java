/*
 * Starts account activation when the next-screen button is clicked. It turns demo mode off, then
 * reads the account ID, user ID and secret key from three text fields in the activity. If all
 * three have text, it writes them into the current provider, shows a progress dialog and hands the
 * provider's settings to a PFSubmitActivateController. If any field is empty, it shows one error
 * dialog for the first empty field instead.
 */
package com.taldeza.android.ui;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;

import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.R;
import com.taldeza.extension.PFSubmitActivateController;
import com.taldeza.lib.abstracted.util.BuildHelper;
import com.taldeza.lib.abstracted.util.TypeFactory;
import com.taldeza.lib.manager.ProviderManager;
import com.taldeza.lib.manager.provider.ProviderProtocol;
import com.taldeza.lib.manager.provider.ProviderSettingsVector;

public class PFA_ActivationNextScreenButton
	extends PFA_NextScreenButton
{
	public PFA_ActivationNextScreenButton(int button_id)
	{
		super(button_id);
	}

	private AlertDialog.Builder m_Dialog = null;

	@Override
	public void onClick(View v)
	{
		// Demo mode is turned off before the fields are checked, so it stays off even when a field
		// is blank and no activation starts.
		BuildHelper.GetInstance().SetDemoBuild(false);
		TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
		EditText account_id = (EditText)(app.FindView(R.id.AccountIDText));
		EditText user_id = (EditText)(app.FindView(R.id.UserIDText));
		EditText secret_key = (EditText)(app.FindView(R.id.SecretKeyText));
		
		// If any of the items are blank, pop up an error dialog.
		if (account_id.length() > 0 && user_id.length() > 0 && secret_key.length() > 0)
		{
			TypeFactory tf = TypeFactory.GetInstance();
			
			// Get the provider.
			ProviderProtocol pp = ProviderManager.GetInstance().GetCurrentProvider();
			
			// Change the account, user and password settings.
			pp.setSettingValue(1, account_id.getText().toString());
			// Settings 1 and 2 take the account and user IDs, while the secret key goes through
			// setPassword instead of the settings list.
			pp.setSettingValue(2, user_id.getText().toString());
			pp.setPassword(secret_key.getText().toString());
			
			// Fetched only after the three writes above; moving this earlier could give the
			// controller the old values.
			ProviderSettingsVector list_of_settings = pp.getListOfSettings();

			// The controller gets a two-element array with the fixed string first and the settings
			// second; invoke is passed null as its other argument.
			Object p_data[] = { "xrsx-sjfh-aixj", list_of_settings };

			Resources res = app.getResources();
			tf.ShowProgressDialog(res.getString(R.string.ActivatingDialogTitle), res.getString(R.string.ActivatingDialogMessage));
			
			PFSubmitActivateController controller = new PFSubmitActivateController();
			controller.invoke(null, p_data);
		}
		else
		{			
			// Reached when at least one field is empty. Only the first empty field, checked in the
			// order account, user, key, is reported: a blank user ID and key shows only
			// UserIDNull.
			Resources res = app.getResources();
			
			// These warnings need to be improved or unified.
			if (account_id.length() <= 0)
				app.ShowErrorDialog(res.getString(R.string.AccountIDNull));
			else if (user_id.length() <= 0)
				app.ShowErrorDialog(res.getString(R.string.UserIDNull));
			else if (secret_key.length() <= 0)
				app.ShowErrorDialog(res.getString(R.string.SecretKeyNull));
		}
	}
}
