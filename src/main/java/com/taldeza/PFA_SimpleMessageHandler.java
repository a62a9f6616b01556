/*
 * Routes requests to the app activity on the thread whose Looper built the handler, each request
 * carried as a one-entry Bundle made by a Send method. handleMessage checks keys in a fixed
 * priority: error, hardware dialog, plain dialog, timed dialog, saved user settings, screen
 * change, transaction data fetch, swiper text update and lastly a GA completion notice. The first
 * key present wins and the rest are ignored. The activity instance is looked up once at
 * construction and reused for every message.
 */
package com.taldeza;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.taldeza.android.ui.PFA_TransactionScreen;
import com.taldeza.lib.PFHashtable;
import com.taldeza.lib.PersistentData;
import com.taldeza.lib.abstracted.util.BuildHelper;

import java.io.Serializable;

/**  This MessageHandler wraps a simple event handler and is used to request/listen for an event over platform event boundaries */
public class PFA_SimpleMessageHandler extends Handler
{

	TaldeZaAndroidActivity m_App;

	public PFA_SimpleMessageHandler()
	{
		m_App = TaldeZaAndroidActivity.GetInstance();
	}

	public void handleMessage(Message msg)
	{
		Bundle data = msg.getData();

		String error_str = data.getString("error");
		if (error_str != null)
		{
			m_App.ShowErrorDialog(error_str);
		}
		else
		{
			String hardware_dialog_request_message = data.getString("HardWareDialogRequest");
			if (hardware_dialog_request_message != null)
			{
				m_App.ShowHardwareDialog(hardware_dialog_request_message);
			}
			else
			{
				String dialog_request_message = data.getString("DialogRequest");
				if (dialog_request_message != null)
				{
					m_App.CreateDialog(dialog_request_message);
				}
				else
				{
					String timed_dialog_request_message = data.getString("TimedDialogRequest");
					if (timed_dialog_request_message != null)
					{
						m_App.ShowTimedDialog(timed_dialog_request_message);
					}
					else
					{
						// getInt gives 0 when the key is absent, so only a positive id counts as a
						// screen change; saved settings are still checked first.
						int new_screen_id = data.getInt("ChangeScreen");
						Serializable serializable = data.getSerializable("SaveUserSettings");
						if (serializable != null)
						{
							// The value is cast on the assumption that it was put as a
							// PFHashtable, as SendHashtable does.
							PFHashtable user_settings = (PFHashtable) serializable;
							PersistentData.GetUserSettings().setContents(user_settings);
						}
						else if (new_screen_id > 0)
						{
							// The splash screen id starts the app rather than switching screens,
							// and does nothing while the swiper GA is running.
							if (new_screen_id == TaldeZaAndroidActivity.e_SplashScreen)
							{
								if (!m_App.IsSwiperGARunning())
								{
									m_App.Init();

									// An unactivated app that isn't already a demo build is
									// switched to demo mode and shown the intro screen; otherwise
									// a non-demo build opens the transaction screen and a demo
									// build stays where it is.
									if (!m_App.IsActivated() && BuildHelper.GetInstance().GetBuild() != BuildHelper.e_DemoBuild)
									{
										BuildHelper.GetInstance().SetDemoBuild(true);
										m_App.SetCurrentScreen(TaldeZaAndroidActivity.e_IntroScreen);
									}
									else
									{
										try
										{
											if (BuildHelper.GetInstance().GetBuild() != BuildHelper.e_DemoBuild)
												m_App.ShowTransactionScreen();
										}
										catch (InterruptedException e)
										{
											e.printStackTrace();
										}
									}
								}
							}
							else
								m_App.SetCurrentScreen(new_screen_id);
							// Returning here keeps a screen change from also being read as a
							// transaction-data or swiper message.
							return;
						}

						// As with the screen id, an absent key reads as 0, so any positive value
						// starts the fetch.
						if (data.getInt("GetTransactionData") > 0)
						{
							PFA_TransactionScreen.GetTransactionData();
						}
						else
						{
							String swiper_ga_message = data.getString("UpdateSwiperGAText");
							if (swiper_ga_message != null)
							{
								m_App.SetSwiperGAText(swiper_ga_message);
							}
							else
							{
								swiper_ga_message = data.getString("GA");
								// Only the exact text "Finished" ends GA; clearing the running
								// flag lets a later splash screen request pass the
								// IsSwiperGARunning check.
								if (swiper_ga_message != null && swiper_ga_message.equals("Finished"))
								{
									m_App.RequestScreenChangeMessage(TaldeZaAndroidActivity.e_SplashScreen);
									m_App.SetSwiperGARunning(false);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Each Send method posts a fresh message with one key that picks the action in handleMessage,
	 * for example SendInt("ChangeScreen", id).
	 */
	public void SendInt(String name, int value)
	{
		Message msg = Message.obtain();
		Bundle data = new Bundle();
		data.putInt(name, value);
		msg.setData(data);
		this.sendMessage(msg);
	}

	public void SendString(String name, String value)
	{
		Message msg = Message.obtain();
		Bundle data = new Bundle();
		data.putString(name, value);
		msg.setData(data);
		this.sendMessage(msg);
	}

	public void SendDouble(String name, double value)
	{
		Message msg = Message.obtain();
		Bundle data = new Bundle();
		data.putDouble(name, value);
		msg.setData(data);
		this.sendMessage(msg);
	}

	public void SendHashtable(String name, PFHashtable hashTable)
	{
		Message msg = Message.obtain();
		Bundle data = new Bundle();
		data.putSerializable(name, hashTable);
		msg.setData(data);
		this.sendMessage(msg);
	}
}
