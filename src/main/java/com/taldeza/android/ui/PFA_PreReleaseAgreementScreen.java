/*
 * Wires the agree and disagree buttons of the pre-release agreement screen. InitControls creates
 * both handlers, and each registers itself on a button found through the app. Agreeing sends the
 * splash-screen change request.
 */
package com.taldeza.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.R;

public class PFA_PreReleaseAgreementScreen 
{
	public PFA_PreReleaseAgreementScreen(Context context, AttributeSet attrs) 
	{
			
	}

	public void InitControls()
	{
		// The handler objects aren't stored; each stays reachable through the button it registered
		// on.
		new PFA_AgreeButton(R.id.PreReleaseAgreementButton);
		new PFA_DisagreeButton(R.id.PreReleaseDisAgreeButton);
	}
	
	public class PFA_AgreeButton extends PFA_NextScreenButton
	{
		public PFA_AgreeButton(int button_id)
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
	
	public class PFA_DisagreeButton extends PFA_NextScreenButton
	{
		public PFA_DisagreeButton(int button_id)
		{
			super(button_id);
		}

		@Override
		public void onClick(View v) 
		{

		}
	}
}
