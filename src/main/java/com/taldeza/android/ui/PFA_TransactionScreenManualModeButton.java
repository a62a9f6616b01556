/*
 * Switches the transaction flow from card swiping to manual entry when its button is tapped.
 * Swiping is disabled in the activity and in the card reader, the reader is stopped, and the
 * transaction screen is shown again. The constructor needs the button id to exist in the current
 * layout, because it attaches the listener without a null check.
 */
package com.taldeza.android.ui;

import android.view.View;
import android.widget.Button;

import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.UniMagCardReader;

public class PFA_TransactionScreenManualModeButton implements View.OnClickListener
{
    protected int m_ButtonID;
    protected Button m_Button = null;

    //----------------------------------------------------------------------------
    public PFA_TransactionScreenManualModeButton( int button_id)
    {
        TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();

        Button button = (Button) app.FindView( button_id);
        button.setOnClickListener( this);

        m_ButtonID = button_id;
        m_Button = button;
    }

    //----------------------------------------------------------------------------
    @Override
    public void onClick( View v )
    {
        TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();

        try
        {
            app.SetAllowSwiping( false, true );

            UniMagCardReader reader = UniMagCardReader.GetInstance();
            reader.StopSwipe();
            UniMagCardReader.SetAllowSwiping( false );

            app.ShowTransactionScreen();
        }
        catch ( InterruptedException e )
        {
            // An interruption is only printed and not passed on.
            e.printStackTrace();
        }//catch
    }//onClick
}//PFA_TransactionScreenManualModeButton
