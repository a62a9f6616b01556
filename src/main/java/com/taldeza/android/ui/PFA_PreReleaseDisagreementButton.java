/*
 * Button handler that finishes the app's main activity when clicked, rather than moving to another
 * screen.
 */
package com.taldeza.android.ui;

import android.view.View;

import com.taldeza.TaldeZaAndroidActivity;

public class PFA_PreReleaseDisagreementButton extends PFA_NextScreenButton
{
	public PFA_PreReleaseDisagreementButton(int button_id)
	{
		super(button_id);
	}

	@Override
	public void onClick(View v) 
	{
		TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
		
		app.finish();
	}
}
