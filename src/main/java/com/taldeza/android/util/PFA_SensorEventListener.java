/*
 * Passes accelerometer readings to a subclass's onSensorChanged through a separate listener that
 * the constructor registers at UI rate. That listener checks the app's current screen on every
 * reading. While it is the signature screen, the reading is passed on; the first reading after any
 * other screen shows drops the registration. Each new instance therefore registers afresh and is
 * fed again only until the screen changes.
 */
package com.taldeza.android.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.taldeza.TaldeZaAndroidActivity;

/**
 * Base for listeners that follow the accelerometer while the signature screen is up. The
 * constructor registers for readings; they are handed to onSensorChanged until another screen
 * shows, and the registration is then dropped.
 */
public abstract class PFA_SensorEventListener implements SensorEventListener
{
	// Acceleration apart from gravity, and the last two magnitudes read; at rest both are gravity.
	protected float mAccel = 0.0f;
	protected float mAccelCurrent = SensorManager.GRAVITY_EARTH;
	protected float mAccelLast = SensorManager.GRAVITY_EARTH;

	public PFA_SensorEventListener()
	{
		final TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
		final SensorManager sensor_manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);

		sensor_manager.registerListener(new SensorEventListener()
		{
			public void onSensorChanged(SensorEvent se)
			{
				// Only the inner listener is unregistered here; this object itself was never
				// registered with the sensor manager.
				if( app.GetCurrentScreen() == TaldeZaAndroidActivity.e_SignatureScreen )
					PFA_SensorEventListener.this.onSensorChanged(se);
				else
					sensor_manager.unregisterListener(this);
			}

			public void onAccuracyChanged(Sensor sensor, int accuracy)
			{
			}
		}, sensor_manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
	}

	/**
	 * Accuracy changes are ignored, and the inner listener does not forward them either.
	 */
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
}
