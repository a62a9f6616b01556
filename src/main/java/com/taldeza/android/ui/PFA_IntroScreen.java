package com.taldeza.android.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.R;
import com.taldeza.android.util.PFA_Date;
import com.taldeza.lib.PFCardData;
import com.taldeza.lib.abstracted.util.BuildHelper;
import com.taldeza.lib.manager.HistoryEntry;
import com.taldeza.lib.manager.HistoryEntryList;
import com.taldeza.lib.manager.HistoryManager;
import com.taldeza.lib.manager.provider.PFTransactionType;

import java.util.Calendar;

/**
 * Class container for a view that allows the user to either Open An Account,
 *  Activate, Demo, or Call contact information.
 *
 */
public class PFA_IntroScreen extends PFA_View
{
	PFCardData cardData;

	/**
	 * Single-bit flags, so several can be combined with | and tested with &.
	 */
	final int kTrack1DataPresent      = 0x01;
	final int kTrack2DataPresent      = 0x02;
	final int kTrack3DataPresent      = 0x04;
	final int kTrack1HashDataPresent  = 0x08;
	final int kTrack2HashDataPresent  = 0x10;
	final int kTrack3HashDataPresent  = 0x20;
	final int kHashValueLength        = 20;
	final int kKSNLength              = 10;
	private final String m_DebugTag = "UniMagCardReader";

    /**
     *  Constructor
     * 
     * @param context The context within which the view is running. It gives views access to the application environment.
     * @param attributes attributes - The attributes associated with this view. These attributes
     *                 specify things such as layout parameters, orientation, etc.
     */
    public PFA_IntroScreen(Context context, AttributeSet attributes)
    {
        super(context, attributes);
    }

    /**
     * Convert hex string into byte array.
     */
    public byte[] hex2Byte(String hex)
    {
        byte[] bts = new byte[hex.length() / 2];

        for (int i = 0; i < bts.length; i++)
        {
            bts[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }

        return bts;
    }

	/**
	 * Sets up the title and the intro screen buttons.
	 */
	public void InitControls()
	{
		// New screen has popped, ensure dollar amount is zero here.
		m_App.ZeroLastSaleAmount();

		// set activity title.
		SetTitle(R.string.brand);
	
		// Call IntroScreen Buttons.
		new DemoButtonListener(m_App.findViewById(R.id.DemoLayout));
		new OpenAccountButtonListener(m_App.findViewById(R.id.OpenAccountLayout));
		new ActivateButtonListener(m_App.findViewById(R.id.ActivateLayout));
		new CallButtonListener(m_App.findViewById(R.id.callBtnLayout));
	}

	/**
	 * Listener for the Demo Button on Intro Screen.
	 * Sends user to the Transaction screen.
	 *
	 */
	public class DemoButtonListener implements View.OnClickListener
	{
		HistoryEntry m_Entry;

		/**
		 * Constructor. 
		 * @param parent
		 */
		public DemoButtonListener(View parent)
		{
			parent.setOnClickListener(this);
		}

		/**
		 * (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		public void onClick(View v)
		{
			//Set IsDemoTransaction to true before doing anything else
			BuildHelper.GetInstance().SetDemoBuild(true);

			try
			{
				SetupDemoTransactionHistory();

				TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();

				//if app is being launched from external source
				if (TaldeZaAndroidActivity.WasExternalLaunch() &&
					TaldeZaAndroidActivity.GetExternalTransDataInput() != null)
				{
					// Authorisations, sales and refunds all open the transaction screen. Any other value leaves the
					// user on this screen.
					switch (TaldeZaAndroidActivity.GetExternalTransDataInput().getTransactionType().getValue())
					{
					case PFTransactionType.e_Authorize:
						app.ShowTransactionScreen();
						break;
					case PFTransactionType.e_Sale:
						app.ShowTransactionScreen();
						break;
					case PFTransactionType.e_Refund:
						app.ShowTransactionScreen();
						break;
					}
				}
				else //app launched normally direct user to transaction screen
					app.ShowTransactionScreen();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Method sets up the Demo History log on the History Screen.
	 * Only runs when the transaction history is empty.
	 */
	public void SetupDemoTransactionHistory()
	{
		HistoryManager history_manager = HistoryManager.GetInstance();
		HistoryEntryList history_entries = history_manager.loadTransactionList();
		
		// Seeds only an empty history, so any existing entries are kept and repeated demo runs do
		// not add duplicates.
		if (history_entries.size() == 0)
		{
			PFA_Date temp_date = new PFA_Date();
			// Six entries on consecutive days, from six days ago up to yesterday. The same date
			// object is advanced after each call.
			temp_date.add(Calendar.DATE, -6);

			history_manager.CreateDemoEntry(5f, 49.262792, -123.114424, PFTransactionType.e_Sale, 0f, 0.55f, temp_date);
			temp_date.add(Calendar.DATE, 1);

			history_manager.CreateDemoEntry(10f, 45.519218, -73.642731, PFTransactionType.e_Sale, 1f, 1.5f, temp_date);
			temp_date.add(Calendar.DATE, 1);

            history_manager.CreateDemoEntry(10f, 43.681963, -79.391069, PFTransactionType.e_Authorize, 0f, 0f, temp_date);
			temp_date.add(Calendar.DATE, 1);

			history_manager.CreateDemoEntry(30f, 51.042878, -114.060745, PFTransactionType.e_Sale, 0f, 0f, temp_date);
			temp_date.add(Calendar.DATE, 1);

            history_manager.CreateDemoEntry(20f, 49.262792, -123.114424, PFTransactionType.e_Sale, 2.25f, 0f, temp_date);
			temp_date.add(Calendar.DATE, 1);

			history_manager.CreateDemoEntry(35f, 48.428239, -123.364513, PFTransactionType.e_Sale, 0f, 0f, temp_date);
		}
	}

	/**
	 * Listener for the Open Account Button on the Intro Screen.
	 * Sends user off in a browser to the 1st stage of the signup process.
	 */
	public class OpenAccountButtonListener implements View.OnClickListener
	{
		/**
		 * Constructor.
		 * @param parent
		 */
		public OpenAccountButtonListener(View parent)
		{
			parent.setOnClickListener(this);
		}

		/**
		 * (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		public void onClick(View v)
		{
			String url = m_App.getString(R.string.openAccountURL);
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			m_App.startActivity(i);
		}
	}

	/**
	 * Listener for the Activate Button on the Intro Screen.
	 * If the user is already activated, sends them to the
	 * Transaction screen.
	 * Otherwise, sends the user to Registration screen.
	 */
	public class ActivateButtonListener implements View.OnClickListener
	{
		/**
		 * Constructor.
		 * 
		 * @param parent
		 */
		public ActivateButtonListener(View parent)
		{
			parent.setOnClickListener(this);
		}

		/**
		 * (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		public void onClick(View v)
		{

			// Demo mode is turned off only for an activated user. An unactivated user goes to
			// the activation screen with the flag unchanged.
			if (m_App.IsActivated())
			{
				//Set IsDemoTransaction to false before doing anything else
				BuildHelper.GetInstance().SetDemoBuild(false);
				m_App.RequestScreenChangeMessage(TaldeZaAndroidActivity.e_TransactionScreen);
			}
			else
			{
				m_App.RequestScreenChangeMessage(TaldeZaAndroidActivity.e_ActivationScreen);
			}
		}
	}

	/**
	 * Listener for the Call Button on the Intro Screen.
	 * Hands off call to android lib.
	 * Sends the user off in their phone app to call the support number.
	 */
	public class CallButtonListener implements View.OnClickListener
	{
		/**
		 * Constructor.
		 * 
		 * @param parent
		 */
		public CallButtonListener(View parent)
		{
			parent.setOnClickListener(this);
		}

		/**
		 * (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		public void onClick(View v)
		{
			String number = "tel:" + m_App.getString(R.string.telNum);
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
			m_App.startActivity(callIntent);
		}
	}

	/**
	 * (non-Javadoc)
	 * @see com.taldeza.android.ui.PFA_View#OnBackButton(int, android.view.KeyEvent)
	 */
	@Override
	public boolean OnBackButton(int keyCode, KeyEvent event)
	{
		//send message to exit this activity.		
		m_App.StopMe();
		// Returning true consumes the back key after asking the activity to stop.
		return true;
	}

}
