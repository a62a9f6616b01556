/*
 * Image-button handler that opens the profile screen through the app singleton when clicked.
 */
package com.taldeza.android.ui;

import android.view.View;

import com.taldeza.TaldeZaAndroidActivity;

public class PFA_ProfileButton extends PFA_NextScreenImageButton
{
	public PFA_ProfileButton(int button_id)
	{
		super(button_id);
	}

	@Override
	public void onClick(View v) 
	{
		TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
		
		app.ShowProfileScreen();
	}
}
