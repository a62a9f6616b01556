/*
 * Click handler that binds itself to a button and, when pressed, asks the app singleton for the
 * start screen; subclasses override onClick for other targets. If the id lookup finds nothing, it
 * only logs and leaves m_Button null.
 */
package com.taldeza.android.ui;

import android.view.View;
import android.widget.Button;

import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.lib.abstracted.util.DebugLog;

public class PFA_NextScreenButton implements View.OnClickListener
{
	protected Button	m_Button = null;
	protected int		m_ButtonID;
	
	public PFA_NextScreenButton(Integer button_id)
	{
		TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
		
		Button button = (Button) app.FindView(button_id);
		
		if (button != null)
		{
			button.setOnClickListener(this);
			m_ButtonID = button_id;
			m_Button = button;
		}
		else DebugLog.Log("PFA_NextScreenButton", "ERANU! Couldn't find: " + button_id.toString());
	}

	/**
	 * With this constructor m_ButtonID stays 0.
	 */
	public PFA_NextScreenButton(Button button)
	{
		button.setOnClickListener(this);
		m_Button = button;
	}
	
	@Override
	public void onClick(View v) 
	{
		TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
		
		try 
		{
			app.ShowStartScreen();
		} catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
	}

	public void ClearOnClickListener()
	{
		// Needs a bound button; after a failed id lookup m_Button is null.
		m_Button.setOnClickListener(null);
	}
}
