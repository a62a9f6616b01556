/*
 * Base for the app's screens, tying each view to the activity singleton. Both constructors read
 * the activity and its two grey colours, then call Init, which makes the view focusable and
 * clickable and registers it as the activity's current view. OnBackButton and ClearAllData are
 * hooks that subclasses override, while the helpers set the header title, attach a back-button
 * listener and send a synthetic back key press.
 */
package com.taldeza.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.R;
import com.taldeza.lib.PersistentData;

/** * A mobile screen where Android data is displayed/handled */
public class PFA_View extends View
{
	protected TaldeZaAndroidActivity m_App;
	protected LinearLayout m_RootLayout;
	protected final int m_LightGrey;
	protected final int m_DarkGrey;
	
	public PFA_View(Context context)
	{
		super(context);
		m_App = TaldeZaAndroidActivity.GetInstance();
		m_LightGrey = m_App.GetLightGrey();
		m_DarkGrey = m_App.GetDarkGrey();
		// Init runs inside the constructor, so a subclass override sees its own fields before
		// their initialisers have run.
		Init();
	}
	
	public PFA_View(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_App = TaldeZaAndroidActivity.GetInstance();
		m_LightGrey = m_App.GetLightGrey();
		m_DarkGrey = m_App.GetDarkGrey();
		Init();
	}
	
	protected void Init()
	{
		requestFocus();
		setFocusable(true);
		setFocusableInTouchMode(true);
		setClickable(true);
		m_App.SetCurrentView(this);
	}
	
	@Override public boolean onKeyDown(int keyCode, KeyEvent msg)
	{
		// Returning false leaves every key unconsumed by this view.
		return false;
	}
	
	public boolean OnBackButton(int keyCode, KeyEvent msg)
	{
		// The default reports the back key as not handled; screens override it to navigate.
		return false;
	}
	
	public void SetTitle( int title_string_id )
	{
		TextView title = (TextView) m_App.FindView(R.id.headerName);
		if( title != null )
		{
			title.setText(title_string_id);
		}
	}
	
	public void SetTitle( String titleStr )
	{
		TextView title = (TextView) m_App.FindView(R.id.headerName);
		if( title != null )
		{
			CharSequence new_title = titleStr.subSequence(0, titleStr.length());
			title.setText(new_title);
		}
	}
	
	public void SetupBackButton( OnClickListener parentView )
	{
		ImageView backBtn = (ImageView) m_App.FindView(R.id.backBtn);
		if( backBtn != null )
			backBtn.setOnClickListener(parentView);
	}
	
	public void SetTitleToMerchantName()
	{
		PersistentData user_settings = PersistentData.GetUserSettings();
		// Reads the merchant name from the persisted user settings map and casts it to String.
		String merchant_name = (String)(user_settings.getContents().get("merchantName"));

		SetTitle(merchant_name);
	}
	
	public void DispatchBackEvent()
	{
		final KeyEvent backEvtDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		final KeyEvent backEvtUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		final TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
		// A down then an up event are sent so the activity sees a complete back key press.
		app.dispatchKeyEvent(backEvtDown);
		app.dispatchKeyEvent(backEvtUp);
	}
	
	public void ClearAllData()
	{
	}
}
