// Stand-in for the IDTech uniMag card-reader SDK (a device). It behaves as a reader plugged into
// the headset jack: once listened to and configured it powers up and connects, answers the
// serial-number command, waits for a swipe when asked to and times out when none comes. A run
// hands it the raw bytes of a swipe with swipe(); they reach the app's callback as the device's
// would. Callbacks are raised on the main thread.
package IDTech.MSR.uniMag;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

public class uniMagReader
{
	public enum ReaderType { UM, UM_PRO, SHUTTLE, UM_II }

	// The command result the app waits for after asking the serial number.
	private static final int c_SerialNumberCommand = 7;
	/**
	 * Every reader here reports this one serial number, whereas a real device answers with its
	 * own.
	 */
	private static final byte[] c_SerialNumber = "UM2-0000001".getBytes();

	// The reader in the jack: the last one listened to and not released.
	private static uniMagReader s_Attached = null;

	private final uniMagReaderMsg m_Listener;
	private final Handler m_Handler = new Handler(Looper.getMainLooper());
	private String m_ConfigPath = null;
	private boolean m_Configured = false;
	private boolean m_Listening = false;
	private boolean m_Connected = false;
	private boolean m_Swiping = false;
	private int m_SwipeTimeoutSeconds = 20;

	private final Runnable m_SwipeTimeout = new Runnable()
	{
		public void run()
		{
			m_Swiping = false;
			m_Listener.onReceiveMsgTimeout("Swipe card timeout.");
		}
	};

	public uniMagReader(uniMagReaderMsg listener, Context context)
	{
		m_Listener = listener;
	}

	/**
	 * Hands the raw bytes of one swipe to the reader in the jack. Returns false when no reader is
	 * waiting for a swipe.
	 */
	public static boolean swipe(final byte[] cardData)
	{
		final uniMagReader reader = s_Attached;
		if (reader == null || !reader.m_Swiping)
			return false;

		reader.m_Swiping = false;
		reader.m_Handler.removeCallbacks(reader.m_SwipeTimeout);
		reader.post(new Runnable()
		{
			public void run()
			{
				reader.m_Listener.onReceiveMsgProcessingCardData();
				// The flag byte tells how the reader read the card; the stand-in reads it one way.
				reader.m_Listener.onReceiveMsgCardData((byte) 0, cardData);
			}
		});
		return true;
	}

	public void registerListen()
	{
		if (m_Listening)
			return;
		m_Listening = true;
		s_Attached = this;

		// The reader powers up once the app has had the chance to configure it.
		post(new Runnable()
		{
			public void run()
			{
				m_Listener.onReceiveMsgToConnect();
				if (m_Configured)
				{
					m_Connected = true;
					m_Listener.onReceiveMsgConnected();
				}
				else
					m_Listener.onReceiveMsgTimeout("Reader is not configured.");
			}
		});
	}

	public void unregisterListen()
	{
		m_Listening = false;
		stopSwipeCard();
	}

	public void release()
	{
		unregisterListen();
		m_Connected = false;
		m_Handler.removeCallbacksAndMessages(null);
		if (s_Attached == this)
			s_Attached = null;
	}

	public void setXMLFileNameWithPath(String path)
	{
		m_ConfigPath = path;
	}

	/**
	 * Reads the configuration file set with setXMLFileNameWithPath; it must be an XML document.
	 */
	public boolean loadingConfigurationXMLFile(boolean fromServer)
	{
		// fromServer is ignored, and the file is only checked to be well-formed XML. None of its
		// settings reach the reader, as they would in the SDK.
		m_Configured = false;
		if (m_ConfigPath != null)
		{
			try
			{
				DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(m_ConfigPath));
				m_Configured = true;
			}
			catch (Exception e)
			{
				m_Configured = false;
			}
		}
		return m_Configured;
	}

	public boolean getSupportStatus(ReaderType type)
	{
		return true;
	}

	public void setTimeoutOfSwipeCard(int seconds)
	{
		m_SwipeTimeoutSeconds = seconds;
	}

	public boolean startSwipeCard()
	{
		if (!m_Connected)
			return false;

		m_Swiping = true;
		post(new Runnable()
		{
			public void run()
			{
				m_Listener.onReceiveMsgToSwipeCard();
			}
		});
		m_Handler.postDelayed(m_SwipeTimeout, m_SwipeTimeoutSeconds * 1000L);
		return true;
	}

	public void stopSwipeCard()
	{
		m_Swiping = false;
		m_Handler.removeCallbacks(m_SwipeTimeout);
	}

	public boolean sendCommandGetSerialNumber()
	{
		if (!m_Connected)
			return false;

		post(new Runnable()
		{
			public void run()
			{
				m_Listener.onReceiveMsgCommandResult(c_SerialNumberCommand, c_SerialNumber);
			}
		});
		return true;
	}

	/**
	 * The stand-in needs no auto-configuration, so none starts.
	 */
	public boolean startAutoConfig(boolean useDefault)
	{
		return false;
	}

	public void stopAutoConfig()
	{
	}

	public void setSDKToolProxy(Object proxy)
	{
	}

	/**
	 * This switch and setSaveLogEnable are ignored, so no SDK log is written or saved.
	 */
	public void setVerboseLoggingEnable(boolean enable)
	{
	}

	public void setSaveLogEnable(boolean enable)
	{
	}

	public String getInfoManufacture()
	{
		return Build.MANUFACTURER;
	}

	public String getInfoModel()
	{
		return Build.MODEL;
	}

	public String getSDKVersionInfo()
	{
		// A fixed string here, not the version the SDK reports.
		return "stand-in";
	}

	// Callbacks come only while the app listens to the reader.
	private void post(final Runnable callback)
	{
		m_Handler.post(new Runnable()
		{
			public void run()
			{
				if (m_Listening)
					callback.run();
			}
		});
	}
}
