/*
 * Image-button counterpart of PFA_NextScreenButton: it registers itself as the click listener and
 * shows the app's start screen on click. The id constructor has no null check, so the id must name
 * an existing ImageButton.
 */
package com.taldeza.android.ui;

import android.view.View;
import android.widget.ImageButton;

import com.taldeza.TaldeZaAndroidActivity;

public class PFA_NextScreenImageButton implements View.OnClickListener
{
	protected ImageButton	m_Button = null;
	protected int			m_ButtonID;
	
	public PFA_NextScreenImageButton(int image_button_id)
	{
		TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
		
		ImageButton image_button = (ImageButton) app.FindView(image_button_id);
		image_button.setOnClickListener(this);
		m_ButtonID = image_button_id;
		m_Button = image_button;
	}
	
	public PFA_NextScreenImageButton(ImageButton button)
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
}
