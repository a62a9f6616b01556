/*
 * Timer task run when the splash delay ends: activated apps clear the demo build flag and show the
 * transaction screen, others are sent to the intro screen by message.
 */
package com.taldeza.android.ui;

import com.taldeza.PFA_SimpleMessageHandler;
import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.lib.abstracted.util.BuildHelper;

import java.util.TimerTask;

public class PFA_SplashScreen extends TimerTask
{
	PFA_SimpleMessageHandler m_Handler;  // used to send messages to main screen

	public PFA_SplashScreen(PFA_SimpleMessageHandler handler){ m_Handler = handler; }

	@Override
	public void run()
	{
        final TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance(); // Access to resources
        if ( app.IsActivated() ) {

            BuildHelper.GetInstance().SetDemoBuild(false);
            // The task runs on the timer's thread, so the screen change is posted to the UI
            // thread; the other branch goes through the handler instead.
            app.runOnUiThread(new Runnable() { public void run() {
                try {
                    app.ShowTransactionScreen();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }});
        }
        else
        {
            m_Handler.SendInt("ChangeScreen", TaldeZaAndroidActivity.e_IntroScreen);
        }
	}
};
