/*
 * Button handler that, on click, asks the app to show the transaction screen instead of the start
 * screen; an interruption only prints its stack trace.
 */
package com.taldeza.android.ui;

import android.view.View;

import com.taldeza.TaldeZaAndroidActivity;

public class PFA_NewTransactionButton extends PFA_NextScreenButton
{
	public PFA_NewTransactionButton(int button_id)
	{
		super(button_id);
	}
	
	@Override
	public void onClick(View v) 
	{
		TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
		
		try 
		{
			app.ShowTransactionScreen();
		} catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
	}
}
