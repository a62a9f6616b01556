/*
 * Runs a single job on a new background thread. GetInstance builds a fresh thread each call and
 * records it in the static field, and AddJob stores the runnable and starts the thread, whose run
 * simply invokes the job. Each instance accepts only one AddJob, because starting a Thread twice
 * throws IllegalThreadStateException.
 */
package com.taldeza.android.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.taldeza.lib.abstracted.net.HttpPostHelper;
import com.taldeza.lib.abstracted.net.NetworkThread;
import com.taldeza.lib.abstracted.util.DebugLog;

/*
 * Runs a single network job on its own thread; GetInstance creates a new thread each call
 */
public class PFA_NetworkThread extends Thread implements NetworkThread
{
	private Handler m_Handler;
	private Runnable m_Job;
	
	public static PFA_NetworkThread GetInstance()
	{		
		m_Instance = new PFA_NetworkThread();	
		return m_Instance;
	}

	static private PFA_NetworkThread m_Instance = null;
	
	@Override
	public void run()
	{
		if(m_Job!=null)
		{
			m_Job.run();
		}
		else
		{
			DebugLog.Log("PFA_NetworkThread", "NULL job!");
		}
	}
	
	private PFA_NetworkThread()
	{
		m_Handler = new MessageHandler();
		// new Handler() binds to the calling thread's Looper, so GetInstance must be called from a
		// thread that has one.
		m_Handler = new Handler();
	}

    public void AddJob(Runnable r)
	{
		m_Job = r;
		start();
	}

	public void RemoveJob(Runnable r)
	{
		// removeCallbacks only drops posts of r still pending on m_Handler's queue.
		m_Handler.removeCallbacks(r);
	}

	@Override
	public void AddNewHelper(HttpPostHelper helper) 
	{
		// Only PFA_HttpPost helpers are accepted; any other HttpPostHelper type throws
		// ClassCastException.
		AddJob((PFA_HttpPost)helper);
	}
	
	
	class MessageHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
		}
		
		public void SendInt( String name, int i )
		{
			// Message.obtain takes a message from the shared pool, and the int travels in its data
			// bundle under the given key.
			Message msg = Message.obtain();
			Bundle b = new Bundle();
			b.putInt(name, i);
			msg.setData(b);
			sendMessage(msg);
		}
	}
}
