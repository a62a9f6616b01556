package com.taldeza.android.ui;

import android.view.View;

import com.taldeza.TaldeZaAndroidActivity;

/**
 * Sends the splash screen request (e_SplashScreen) through the app, which then starts the app as
 * after the splash, instead of showing the start screen.
 */
public class PFA_PreReleaseAgreementButton extends PFA_NextScreenButton
{
	public PFA_PreReleaseAgreementButton(int button_id)
	{
		super(button_id);
	}

	@Override
	public void onClick(View v) 
	{
		TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
		
		app.RequestScreenChangeMessage(TaldeZaAndroidActivity.e_SplashScreen);
	}
}
